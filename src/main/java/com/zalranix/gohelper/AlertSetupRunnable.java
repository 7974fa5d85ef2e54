package com.zalranix.gohelper;

import android.view.View;

import androidx.appcompat.app.AlertController;

/**
 * Stores the controller and both views so the static call can run whenever run() is invoked.
 */
public class AlertSetupRunnable implements Runnable {
    public final AlertController controller;
    public final View view;
    public final View otherView;

    public AlertSetupRunnable(AlertController controller, View view, View otherView) {
        this.controller = controller;
        this.view = view;
        this.otherView = otherView;
    }

    @Override
    public void run() {
        AlertController.a(controller.A, view, otherView);
    }
}
