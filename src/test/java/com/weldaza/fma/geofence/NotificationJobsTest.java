/*
 * Checks, under Robolectric, the notifications that alarm broadcasts produce. A visit alarm
 * carrying the visit as JSON gives a check-in notification, a review alarm gives one only for the
 * matching user and master location, and bad input gives none. Each test signs in against a new
 * WebApiStandIn with master location 7 and reads posted notifications through the shadow
 * notification manager. tearDown stops the WebApiStandIn and clears the signed-in user, so no
 * state carries into the next test.
 */
package com.weldaza.fma.geofence;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.mindbodyonline.data.services.MBAuth;
import com.mindbodyonline.dexus.util.util.SafeGson;
import com.weldaza.fma.Application;
import com.weldaza.fma.R;
import com.weldaza.fma.TestApp;
import com.weldaza.fma.model.Visit;
import com.weldaza.fma.services.AlarmReceiver;
import com.weldaza.fma.util.GCMHelper;
import com.weldaza.fma.views.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Date;

import standin.WebApiStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationJobsTest {
    /**
     * The name holds markup, and the check-in test expects the notification text to start with the
     * bare name; id 5 fixes the notification id.
     */
    static final Visit VISIT = new Visit(5, "<b>Yoga</b>", new Date(), null);

    private Context context;
    private ShadowNotificationManager notifications;
    private WebApiStandIn api;

    @Before
    public void setUp() throws Exception {
        context = Application.getInstance();
        notifications = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
        api = TestApp.signInAgainstStandIn();
    }

    @After
    public void tearDown() {
        api.stop();
        MBAuth.setUser(null);
    }

    static void sendAlarm(Context context, String action, String key, String json) {
        context.sendBroadcast(new Intent(context, AlarmReceiver.class).setAction(action).putExtra(key, json));
        // Idling the main looper runs the receiver before the test looks for notifications.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Notification checkinNotification(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id is the visit's hash plus NOTIFICATION_INTENT_ID; Visit hashes by id,
        // so id 5 gives 5 plus that offset.
        return shadowOf(manager).getNotification(VISIT.hashCode() + NotificationFactory.NOTIFICATION_INTENT_ID);
    }

    @Test
    public void checkinAlarmPostsNotificationWithQuickCheckin() throws Exception {
        sendAlarm(context, AlarmReceiver.ACTION_GEOFENCE_ALARM, AlarmReceiver.EXTRA_VISIT_ALARM, SafeGson.toJson(VISIT));

        Notification notification = checkinNotification(context);
        assertEquals("FMA", notification.extras.getString(Notification.EXTRA_TITLE));
        assertTrue(notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith("You are near Yoga,"));
        assertEquals(context.getString(R.string.geofence_notification_quick_checkin), notification.actions[0].title);
        // The tap must open SplashActivity, and FLAG_UPDATE_CURRENT lets a repeated alarm refresh
        // the pending intent's extras.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntents()[0];
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(PendingIntent.FLAG_UPDATE_CURRENT, shadowOf(notification.contentIntent).getFlags());
    }

    @Test
    public void malformedOrMissingVisitPostsNothing() {
        // This broadcast sends broken JSON under the right key.
        sendAlarm(context, AlarmReceiver.ACTION_GEOFENCE_ALARM, AlarmReceiver.EXTRA_VISIT_ALARM, "{not json");
        // This broadcast sends a valid visit under a different extra key.
        sendAlarm(context, AlarmReceiver.ACTION_GEOFENCE_ALARM, "other", SafeGson.toJson(VISIT));
        // This broadcast sends a JSON array where an event object is expected.
        sendAlarm(context, AlarmReceiver.ACTION_REVIEW_NOTIFICATION_ALARM, "ReviewEvent", "[1]");
        assertEquals(0, notifications.size());
    }

    @Test
    public void reviewAlarmPostsNotificationForSignedInUser() {
        MBAuth.setUser(new MBAuth.User(42));
        // User 42 matches the event's userId, and location 7 matches the master location stored at
        // sign-in.
        sendAlarm(context, AlarmReceiver.ACTION_REVIEW_NOTIFICATION_ALARM, "ReviewEvent",
                "{\"userId\":42,\"masterLocationId\":7,\"locationName\":\"Downtown\",\"type\":\"APPOINTMENT\"}");

        Notification notification = notifications.getAllNotifications().get(0);
        // The type APPOINTMENT is expected in lowercase, with the location name, as the string
        // resource's format arguments.
        assertEquals(context.getString(R.string.review_notification_text, "appointment", "Downtown"),
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(PendingIntent.FLAG_UPDATE_CURRENT, shadowOf(notification.contentIntent).getFlags());
    }

    @Test
    public void reviewAlarmForAnotherUserOrLocationPostsNothing() {
        String event = "{\"userId\":42,\"masterLocationId\":%d,\"locationName\":\"Downtown\",\"type\":\"CLASS\"}";
        // No user has been set in this test yet, so there is no signed-in user to match.
        sendAlarm(context, AlarmReceiver.ACTION_REVIEW_NOTIFICATION_ALARM, "ReviewEvent", String.format(event, 7));
        MBAuth.setUser(new MBAuth.User(43));
        // User 43 differs from the event's user 42.
        sendAlarm(context, AlarmReceiver.ACTION_REVIEW_NOTIFICATION_ALARM, "ReviewEvent", String.format(event, 7));
        MBAuth.setUser(new MBAuth.User(42));
        // The user is right, but location 8 differs from the stored 7.
        sendAlarm(context, AlarmReceiver.ACTION_REVIEW_NOTIFICATION_ALARM, "ReviewEvent", String.format(event, 8));
        assertEquals(0, notifications.size());
    }

    @Test
    public void cancellingRemovesNotifications() {
        NotificationFactory.showCheckinNotification(context, VISIT, NotificationFactory.NotificationType.NEW_CHECKIN);
        // This is a different object with the same id but another name, date and flag; cancelling
        // it still removes the notification because the ids match.
        NotificationFactory.cancelNotification(context, new Visit(VISIT.getId(), "Yoga", new Date(), true));
        assertNull(checkinNotification(context));

        NotificationFactory.showCheckinNotification(context, VISIT, NotificationFactory.NotificationType.NEW_CHECKIN);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // An unrelated notification under another id shows that dismissNotifications removes only
        // part of them: there are two before it and one after.
        manager.notify(R.string.app_name, new Notification());
        GCMHelper.dismissNotifications(context);
        assertEquals(1, notifications.size());
        // cancelAllNotification clears the one that remains.
        NotificationFactory.cancelAllNotification(context);
        assertEquals(0, notifications.size());
    }
}
