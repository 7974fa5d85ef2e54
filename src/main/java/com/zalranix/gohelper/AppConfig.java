/*
 * Bundles switches and shared collaborators into one mutable object. The constructor turns the
 * five numbered flags on and points executor at a single static cached thread pool, so every
 * instance shares those threads until the field is reassigned.
 */
package com.zalranix.gohelper;

import android.os.Looper;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AppConfig {
    public boolean firstFlag, secondFlag, thirdFlag, fourthFlag, fifthFlag;
    public boolean debugMode;
    public boolean crashReportingEnabled;
    public boolean analyticsEnabled;
    public ExecutorService executor;
    public RequestHandler requestHandler;
    public Callbacks callbacks;
    public List<ClassResolver> listeners;

    // Max tasks (threads) running is unbounded, but the threads are reused.
    public static final ExecutorService executorService = Executors.newCachedThreadPool();

    public AppConfig() {
        this.firstFlag = true;
        this.secondFlag = true;
        this.thirdFlag = true;
        this.fourthFlag = true;
        this.fifthFlag = true;
        this.executor = executorService;
    }

    /**
     * Gives the main looper, or null when Looper.getMainLooper throws a RuntimeException, so
     * callers test for null instead of catching.
     */
    public Object getMainLooperOrNull() {
        try {
            return Looper.getMainLooper();
        } catch (RuntimeException ignored) {
            return null;
        }
    }
}
