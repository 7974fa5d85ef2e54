// Stand-in for the crash-reporting SDK's initializer: records that it was initialised and sends
// nothing anywhere.
package com.zalranix.gohelper;

import android.content.Context;

public final class SdkInitializer {
    private static volatile boolean initialized;

    private SdkInitializer() {
    }

    public static void init(Context context, SdkKit sdkKit) {
        initialized = true;
    }
}
