// Stand-in for the crash-reporting SDK's kit object passed to SdkInitializer.init; it holds nothing.
package com.zalranix.gohelper;

public class SdkKit {
    public SdkKit() {
    }
}
