/*
 * Assigns SetLockPatternActivity's toolbar and PatternView from the decor view or a given root,
 * throwing if either id is missing; unbind clears them.
 */
package com.zalranix.gohelper.ui;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.eftimoff.patternview.PatternView;
import com.zalranix.batterygohelper.R;

public final class SetLockPatternActivity_ViewBinding implements Unbinder {
    public SetLockPatternActivity target;

    public SetLockPatternActivity_ViewBinding(SetLockPatternActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public SetLockPatternActivity_ViewBinding(SetLockPatternActivity target, View source) {
        this.target = target;
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.patternView = Utils.findRequiredViewAsType(source, R.id.patternView, "field 'patternView'", PatternView.class);
    }

    @Override
    public void unbind() {
        SetLockPatternActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            target.toolbar = null;
            target.patternView = null;
        }
    }
}
