/*
 * Stand-in for the Google Analytics tracker that the app reports its pages and events to: an
 * analytics service is not rebuilt here, so every call only lets the app's code run on.
 */
package com.google.android.apps.analytics;

import android.content.Context;

public class GoogleAnalyticsTracker {
    private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();

    public static GoogleAnalyticsTracker getInstance() {
        return INSTANCE;
    }

    /**
     * This stub records and sends nothing, unlike the real tracker.
     */
    public void startNewSession(String accountId, Context context) {
    }

    public void trackPageView(String page) {
    }

    public void trackEvent(String category, String action, String label, int value) {
    }

    public boolean dispatch() {
        return false;
    }

    public void stopSession() {
    }
}
