/*
 * Builds, posts and cancels system notifications for geofence check-ins and visit reviews.
 * updateNotification is the entry point for check-in state: NEW_CHECKIN and CHECKIN_FAILED post a
 * notification with a quick check-in button that broadcasts to QuickCheckinReceiver, and the other
 * types remove it. Check-in notifications are keyed by an ID derived from the Visit's hash code,
 * so a later post for an equally hashed visit replaces the earlier one and cancelNotification can
 * remove it. Review notifications are keyed by the ReviewEvent's hash code instead and open
 * SplashActivity with the event serialized as JSON. Both posting methods use the user's chosen
 * notification sound and log failures rather than throwing.
 */
package com.weldaza.fma.geofence;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.Html;

import com.weldaza.fma.Application;
import com.weldaza.fma.R;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.model.Visit;
import com.weldaza.fma.model.views.ReviewEvent;
import com.weldaza.fma.util.AnalyticsManager;
import com.weldaza.fma.util.DateFormatHelper;
import com.weldaza.fma.views.SplashActivity;
import com.mindbodyonline.data.services.MBAuth;
import com.mindbodyonline.dexus.util.util.SafeGson;
import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;

import java.text.DateFormat;
import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

public class NotificationFactory {

    /**
     * Extra key under which the Visit is attached to the SplashActivity launch intent when the
     * check-in notification is tapped.
     */
    public static final String EXTRA_VISIT_CHECK_IN = "AlarmReceiver.EXTRA_VISIT_CHECK_IN";
    /**
     * Offset added to a Visit's hash code to form both its notification ID and its PendingIntent
     * request codes.
     */
    public static final int NOTIFICATION_INTENT_ID = 12;

    /**
     * Routes a check-in state change to the notification: the two states that still need user
     * action re-post it, and success, review or any other type clears it. For example,
     * QuickCheckinReceiver passes CHECKIN_FAILED to relabel the button with the retry text, and
     * CHECKIN_SUCCEED to remove the notification.
     */
    public static void updateNotification(Context context, @NonNull Visit visit,
            NotificationType notificationType) {
        switch (notificationType) {
            case NEW_CHECKIN:
            case CHECKIN_FAILED:
                showCheckinNotification(context, visit, notificationType);
                break;
            case CHECKIN_SUCCEED:
            case VISIT_REVIEW:
            default:
                cancelNotification(context, visit);
                break;
        }
    }

    /**
     * Posts or replaces the check-in notification for a visit. Its text holds the visit name and
     * formatted start time, tapping it opens SplashActivity with the visit attached, and a quick
     * check-in button is added only for NEW_CHECKIN and CHECKIN_FAILED. Any exception is caught
     * and logged, so callers never see a failure.
     */
    public static void showCheckinNotification(Context context, Visit visit,
            NotificationType notificationType) {
        try {
            DateFormat timeFormatter = DateFormatHelper.getSupportedTimeFormatter();

            // Strip HTML markup from the visit name.
            String visitName = Html.fromHtml(visit.getName()).toString();
            String visitStartTime = timeFormatter.format(visit.getStartDateTime());
            String notificationMessage = context.getString(R.string
                    .geofence_notification_detail_class, visitName, visitStartTime);

            // If the default notification sound pref has been changed by the user,
            // then play the newly selected ringtone here.
            SharedPreferences sharedPreferences = PreferenceManager
                    .getDefaultSharedPreferences
                            (context);

            String sPrefNotificationKey =
                    context.getString(R.string.preference_key_notification_sound);
            // The stored value is parsed as a URI. When the key has never been set, the literal
            // fallback string is parsed instead.
            String sPrefNotificationSoundVal = sharedPreferences.getString
                    (sPrefNotificationKey,
                            "notification_sound");

            Uri notificationSound = Uri.parse(sPrefNotificationSoundVal);

            // Add quick check-in action
            Intent intent = new Intent(QuickCheckinReceiver.ACTION_QUICK_CHECKIN);
            intent.putExtra(QuickCheckinReceiver.EXTRA_VISIT, visit);
            // The request code is the visit's notification ID, and FLAG_UPDATE_CURRENT replaces
            // the extras of a matching existing PendingIntent, so the button always carries the
            // most recently posted Visit.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, getNotificationID
                    (visit), intent, PendingIntent.FLAG_UPDATE_CURRENT);

            // Stays null for any other type, and the builder below then gets no action button.
            String actionName = null;
            switch (notificationType) {
                case NEW_CHECKIN:
                    actionName = context.getString
                            (R.string.geofence_notification_quick_checkin);
                    break;
                case CHECKIN_FAILED:
                    actionName = context.getString
                            (R.string.geofence_notification_quick_checkin_retry);
                    break;
            }

            // Create the Intent that would be launched on clicking the notification.
            // The flags clear the activities above an existing SplashActivity.
            Intent resultIntent = new Intent(context, SplashActivity.class).setFlags
                    (Intent
                            .FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra
                            (EXTRA_VISIT_CHECK_IN, visit);

            // Build a back stack with the parents of SplashActivity
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            stackBuilder.addParentStack(SplashActivity.class);
            stackBuilder.addNextIntent(resultIntent);
            // Shares the broadcast's request code without a clash, because an activity
            // PendingIntent and a broadcast PendingIntent are never treated as the same intent.
            PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(
                    getNotificationID
                            (visit),
                    PendingIntent.FLAG_UPDATE_CURRENT);

            // BigTextStyle shows the full message when expanded, while the content text is what
            // appears collapsed. Only vibration comes from the defaults, so setSound decides the
            // sound, and auto-cancel removes the notification once it is tapped.
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText
                            (notificationMessage))
                    .setLargeIcon(BitmapFactoryInstrumentation.decodeResource(context
                            .getResources(), R.drawable.icon))
                    .setSmallIcon(R.drawable.icon)
                    .setContentTitle(context.getString(R.string.app_name))
                    .setContentText(notificationMessage)
                    .setDefaults(NotificationCompat.DEFAULT_VIBRATE)
                    .setSound(notificationSound)
                    .setAutoCancel(true)
                    .setContentIntent(resultPendingIntent);

            if (actionName != null) {
                // Icon 0 leaves the action without an icon.
                mBuilder.addAction(0, actionName, pendingIntent);
            }

            Map<String, String> properties = new HashMap<>();
            CredentialsManager credentialsManager = CredentialsManager.getInstance(context);
            // Reported as the client ID when there is no credentials manager or it has no client
            // ID.
            String clientId = "Annonymous";
            if (credentialsManager != null && credentialsManager.getClientId() != null) {
                clientId = credentialsManager.getClientId();
            }

            properties.put("ClientID", clientId);
            properties.put("ActionType", notificationType.name());
            // Tracked before posting, so the event is recorded even if the notify call below
            // throws.
            AnalyticsManager.getInstance().trackEvent
                    ("GeofenceNotificationReceived", properties);

            NotificationManager mNotificationManager =
                    (NotificationManager) context.getSystemService
                            (Context.NOTIFICATION_SERVICE);

            // Posting with an ID that is already shown replaces that notification rather than
            // adding a second one.
            mNotificationManager.notify(getNotificationID(visit), mBuilder.build());
        } catch (Exception e) {
            Timber.e(e, "Geofence Alarm Notification failed");
        }
    }

    /**
     * Posts a review prompt for a class or appointment event. It posts only when the signed-in
     * user and the current master location both match the event, and otherwise returns silently.
     * Failures after that check are caught and logged.
     */
    public static void showReviewNotification(Context context,
                                              @NonNull ReviewEvent reviewEvent) {

        // Returns when no user is signed in, or when the event's user ID or master location
        // differs from the current ones, so an event for another account is never shown.
        if (MBAuth.getUser() == null || MBAuth.getUser().getId() != reviewEvent.getUserId() ||
                Application.getInstance().getCredentialsManager().getMasterLocationId() != reviewEvent.getMasterLocationId()) {
            return;
        }

        try {
            String eventString = context.getString(R.string.class_text);
            // The label defaults to the class text and switches to the appointment text only for
            // APPOINTMENT events.
            if (reviewEvent.getType() == ReviewEvent.ReviewEventType.APPOINTMENT) {
                eventString = context.getString(R.string.appointment_text);
            }
            String notificationMessage =
                    context.getString(R.string.review_notification_text,
                            eventString,
                            reviewEvent.getLocationName());

            // If the default notification sound pref has been changed by the user,
            // then play the newly selected ringtone here.
            SharedPreferences sharedPreferences = PreferenceManager
                    .getDefaultSharedPreferences
                            (context);

            String sPrefNotificationKey =
                    context.getString(R.string.preference_key_notification_sound);
            String sPrefNotificationSoundVal = sharedPreferences.getString
                    (sPrefNotificationKey,
                            "notification_sound");

            Uri notificationSound = Uri.parse(sPrefNotificationSoundVal);

            // Create the Intent that would be launched on clicking the notification.
            // The flags clear the activities above an existing SplashActivity.
            Intent resultIntent = new Intent(context, SplashActivity.class).setFlags
                    (Intent
                     .FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK)
                     .putExtra("StartAction", "visitReview")
                     .putExtra("ReviewEvent", SafeGson.toJson(reviewEvent));

            // Build a back stack with the parents of SplashActivity
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            stackBuilder.addParentStack(SplashActivity.class);
            stackBuilder.addNextIntent(resultIntent);
            // The event's hash code is both the request code here and the notification ID below.
            // Each distinct event therefore gets its own notification, and re-posting an equal
            // event replaces it and refreshes the intent's extras.
            PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(
                    reviewEvent.hashCode(),
                    PendingIntent.FLAG_UPDATE_CURRENT);

            // Unlike the check-in notification, this one sets no expanded text style and no action
            // button. Tapping opens the review flow, and auto-cancel then removes it.
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                    .setLargeIcon(BitmapFactoryInstrumentation.decodeResource(context
                            .getResources(), R.drawable.icon))
                    .setSmallIcon(R.drawable.icon)
                    .setContentTitle(context.getString(R.string.app_name))
                    .setContentText(notificationMessage)
                    .setDefaults(NotificationCompat.DEFAULT_VIBRATE)
                    .setSound(notificationSound)
                    .setAutoCancel(true)
                    .setContentIntent(resultPendingIntent);

            NotificationManager mNotificationManager =
                    (NotificationManager) context.getSystemService
                            (Context.NOTIFICATION_SERVICE);

            mNotificationManager.notify(reviewEvent.hashCode(), mBuilder.build());
        } catch (Exception e) {
            Timber.e(e, "Review Alarm Notification failed");
        }
    }

    /**
     * Removes a check-in notification only when this visit hashes the same as the visit that was
     * posted, since the ID comes from hashCode.
     */
    public static void cancelNotification(Context context, Visit visit) {
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService
                        (Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(getNotificationID(visit));
    }

    private static int getNotificationID(Visit visit) {
        // int addition wraps on overflow. For example, a hash of Integer.MAX_VALUE gives
        // Integer.MIN_VALUE + 11, which is still the same ID every time for that hash.
        return visit.hashCode() + NOTIFICATION_INTENT_ID;
    }

    /**
     * Cancels all active notifications for this specific app.
     *
     * @param context The context for the app.
     */
    public static void cancelAllNotification(Context context) {
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService
                        (Context.NOTIFICATION_SERVICE);
        // This also clears review notifications and any other notification the app has posted, not
        // only check-ins.
        mNotificationManager.cancelAll();
    }


    /**
     * Check-in states passed to updateNotification. Only NEW_CHECKIN and CHECKIN_FAILED keep a
     * notification on screen there, and VISIT_REVIEW leads to cancellation, since review
     * notifications go through showReviewNotification.
     */
    public enum NotificationType {
        NEW_CHECKIN,
        CHECKIN_SUCCEED,
        CHECKIN_FAILED,
        VISIT_REVIEW
    }
}
