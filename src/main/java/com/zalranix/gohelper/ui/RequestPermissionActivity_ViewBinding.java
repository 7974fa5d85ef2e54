/*
 * Binds RequestPermissionActivity's description text and wires the exit and next buttons to
 * onExitButton and onNextButton. The buttons are held only here, not on the activity, so unbind
 * can detach their listeners.
 */
package com.zalranix.gohelper.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalranix.batterygohelper.R;

public final class RequestPermissionActivity_ViewBinding implements Unbinder {
    public RequestPermissionActivity target;

    /**
     * Exit button, held only so unbind can clear its listener.
     */
    public View view7f07004d;

    /**
     * Next button, held only so unbind can clear its listener.
     */
    public View view7f070091;

    public RequestPermissionActivity_ViewBinding(RequestPermissionActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public RequestPermissionActivity_ViewBinding(RequestPermissionActivity target, View source) {
        this.target = target;
        target.descriptionTextView = Utils.findRequiredViewAsType(source, R.id.descriptionTextView, "field 'descriptionTextView'", TextView.class);
        // Looked up for its click method alone, so no activity field is set.
        View view2 = Utils.findRequiredView(source, R.id.exitButton, "method 'onExitButton'");
        this.view7f07004d = view2;
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onExitButton();
            }
        });
        View view3 = Utils.findRequiredView(source, R.id.nextButton, "method 'onNextButton'");
        this.view7f070091 = view3;
        view3.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onNextButton();
            }
        });
    }

    @Override
    public void unbind() {
        RequestPermissionActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            target.descriptionTextView = null;
            this.view7f07004d.setOnClickListener(null);
            this.view7f07004d = null;
            this.view7f070091.setOnClickListener(null);
            this.view7f070091 = null;
        }
    }
}
