/*
 * Connects AppChooserActivity's fields to views in its layout and routes clicks on the launcher
 * row to onLauncherLayout; unbind undoes this once.
 */
package com.zalranix.gohelper.ui;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalranix.batterygohelper.R;

public final class AppChooserActivity_ViewBinding implements Unbinder {
    public AppChooserActivity target;

    /**
     * Launcher row, kept so unbind can detach its click listener.
     */
    public View view7f07006a;

    public AppChooserActivity_ViewBinding(AppChooserActivity target) {
        // Searches the window's decor view, so the content view must already be set.
        this(target, target.getWindow().getDecorView());
    }

    public AppChooserActivity_ViewBinding(AppChooserActivity target, View source) {
        this.target = target;
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        // Each required lookup throws, naming the field, when the id is absent, so a layout
        // missing any of these views fails at bind time.
        View view2 = Utils.findRequiredView(source, R.id.launcherLayout, "field 'launcherLayout' and method 'onLauncherLayout'");
        target.launcherLayout = Utils.castView(view2, R.id.launcherLayout, "field 'launcherLayout'", LinearLayout.class);
        this.view7f07006a = view2;
        // The debouncing listener ignores repeat clicks that arrive before it re-enables itself,
        // so a quick double tap calls onLauncherLayout once.
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onLauncherLayout(clickedView);
            }
        });
        target.iconImageView = Utils.findRequiredViewAsType(source, R.id.iconImageView, "field 'iconImageView'", ImageView.class);
        target.labelTextView = Utils.findRequiredViewAsType(source, R.id.labelTextView, "field 'labelTextView'", TextView.class);
        target.checkBox = Utils.findRequiredViewAsType(source, R.id.checkBox, "field 'checkBox'", CheckBox.class);
        target.listView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'listView'", ListView.class);
    }

    @Override
    public void unbind() {
        AppChooserActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            target.toolbar = null;
            target.launcherLayout = null;
            target.iconImageView = null;
            target.labelTextView = null;
            target.checkBox = null;
            target.listView = null;
            this.view7f07006a.setOnClickListener(null);
            this.view7f07006a = null;
        }
    }
}
