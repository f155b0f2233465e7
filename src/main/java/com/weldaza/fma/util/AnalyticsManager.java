package com.weldaza.fma.util;

import java.util.Collections;
import java.util.Map;

import timber.log.Timber;

/**
 * Tracks the app's analytics events. No analytics backend is linked: each event is logged with
 * its properties.
 */
public class AnalyticsManager {
    private static final AnalyticsManager INSTANCE = new AnalyticsManager();

    public static AnalyticsManager getInstance() {
        return INSTANCE;
    }

    public void trackEvent(String event) {
        // Logs the properties as {}.
        trackEvent(event, Collections.<String, String>emptyMap());
    }

    public void trackEvent(String event, Map<String, String> properties) {
        // Output appears only if a tree is planted. Application plants a DebugTree.
        Timber.i("Analytics event %1$s %2$s", event, properties);
    }
}
