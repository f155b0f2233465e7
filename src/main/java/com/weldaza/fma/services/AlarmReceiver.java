/*
 * Turns alarm broadcasts into notifications. The intent action picks the branch, and the matching
 * extra holds a JSON model that SafeGson parses before NotificationFactory shows it. Review alarms
 * read the "ReviewEvent" extra. Geofence alarms read EXTRA_VISIT_ALARM and post a new check-in
 * notification. Intents with no extras, another action, a missing key or a null parse result
 * produce nothing.
 */
package com.weldaza.fma.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.weldaza.fma.Application;
import com.weldaza.fma.geofence.NotificationFactory;
import com.weldaza.fma.model.Visit;
import com.weldaza.fma.model.views.ReviewEvent;
import com.mindbodyonline.dexus.util.util.SafeGson;

import timber.log.Timber;

/**
 * A broadcast receiver, used by the {@code AlarmManager} to show the check-in or review notifications.
 */
public class AlarmReceiver extends BroadcastReceiver {
    /**
     * Senders must store the Visit here as a JSON string.
     */
    public static final String EXTRA_VISIT_ALARM = "AlarmReceiver.VISIT";
    /**
     * Prefixed with the package name and compared with intent.getAction() in onReceive.
     */
    public static final String ACTION_GEOFENCE_ALARM = Application.PACKAGE_NAME + ".GEOFENCE_ALARM";
    public static final String ACTION_REVIEW_NOTIFICATION_ALARM = Application.PACKAGE_NAME + ".REVIEW_NOTIFICATION_ALARM";

    @Override
    public void onReceive(Context context, Intent intent) {
        Timber.d("Alarm received with Intent=%s", intent);
        Bundle extras = intent.getExtras();

        if (extras != null) {
            if (ACTION_REVIEW_NOTIFICATION_ALARM.equals(intent.getAction())) {
                // Get the review event model
                if (extras.containsKey("ReviewEvent")) {
                    // Review alarms use the literal key "ReviewEvent", not a constant.
                    final ReviewEvent reviewEvent = SafeGson.fromJson(
                            extras.getString("ReviewEvent"),
                            ReviewEvent.class);
                    // A null parse result skips the notification.
                    if (reviewEvent != null) {
                        NotificationFactory.showReviewNotification(context, reviewEvent);
                    }
                }
            } else if (ACTION_GEOFENCE_ALARM.equals(intent.getAction())) {
                if (extras.containsKey(EXTRA_VISIT_ALARM)) {
                    // Get the visit model
                    Visit visit = SafeGson.fromJson(extras.getString(EXTRA_VISIT_ALARM), Visit.class);
                    if (visit != null) {
                        NotificationFactory.updateNotification(context, visit, NotificationFactory.NotificationType.NEW_CHECKIN);
                    }
                }
            }
        }
    }
}
