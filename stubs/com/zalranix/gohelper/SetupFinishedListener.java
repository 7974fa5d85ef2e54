// Stand-in for the Play Billing connection-setup callback.
package com.zalranix.gohelper;

public interface SetupFinishedListener {
    void onSetupFinished(int resultCode);
}
