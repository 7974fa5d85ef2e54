/*
 * Binds UpgradeActivity's three state layouts, progress bar, buttons and error texts, and sends
 * upgrade-button clicks to onUpgradeButtonClick. The retry button is bound as a field only. unbind
 * clears all of it once.
 */
package com.zalranix.gohelper.ui;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lsjwzh.widget.materialloadingprogressbar.CircleProgressBar;
import com.zalranix.batterygohelper.R;

public final class UpgradeActivity_ViewBinding implements Unbinder {
    public UpgradeActivity target;

    /**
     * Upgrade button, kept so unbind can remove its listener.
     */
    public View view7f0700ef;

    public UpgradeActivity_ViewBinding(UpgradeActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public UpgradeActivity_ViewBinding(UpgradeActivity target, View source) {
        this.target = target;
        target.checkStatusLayout = Utils.findRequiredViewAsType(source, R.id.checkStatusLayout, "field 'checkStatusLayout'", LinearLayout.class);
        target.upgradeLayout = Utils.findRequiredViewAsType(source, R.id.upgradeLayout, "field 'upgradeLayout'", LinearLayout.class);
        target.successLayout = Utils.findRequiredViewAsType(source, R.id.successLayout, "field 'successLayout'", LinearLayout.class);
        target.circleProgressBar = Utils.findRequiredViewAsType(source, R.id.circleProgressBar, "field 'circleProgressBar'", CircleProgressBar.class);
        target.retryButton = Utils.findRequiredViewAsType(source, R.id.retryButton, "field 'retryButton'", Button.class);
        // One view fills the field and receives the click listener; castView checks that it is a
        // Button.
        View view2 = Utils.findRequiredView(source, R.id.upgradeButton, "field 'upgradeButton' and method 'onUpgradeButtonClick'");
        target.upgradeButton = Utils.castView(view2, R.id.upgradeButton, "field 'upgradeButton'", Button.class);
        this.view7f0700ef = view2;
        // Debounced, so taps arriving before the listener re-enables itself do not call
        // onUpgradeButtonClick again.
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onUpgradeButtonClick();
            }
        });
        target.upgradeErrorText = Utils.findRequiredViewAsType(source, R.id.upgradeErrorText, "field 'upgradeErrorText'", TextView.class);
        target.checkErrorText = Utils.findRequiredViewAsType(source, R.id.checkErrorText, "field 'checkErrorText'", TextView.class);
    }

    @Override
    public void unbind() {
        UpgradeActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            target.checkStatusLayout = null;
            target.upgradeLayout = null;
            target.successLayout = null;
            target.circleProgressBar = null;
            target.retryButton = null;
            target.upgradeButton = null;
            target.upgradeErrorText = null;
            target.checkErrorText = null;
            this.view7f0700ef.setOnClickListener(null);
            this.view7f0700ef = null;
        }
    }
}
