/*
 * Robolectric tests of the quick check-in action on the geofence notification, run against a local
 * WebApiStandIn server. setUp signs in and sends the geofence alarm carrying VISIT as JSON. Each
 * test then fires the first action of the notification returned by checkinNotification. If the
 * server knows the visit, no such notification is expected to remain; if it does not, that
 * action's title is expected to become the retry string.
 */
package com.weldaza.fma.geofence;

import android.app.Notification;
import android.content.Context;

import com.mindbodyonline.dexus.util.util.SafeGson;
import com.weldaza.fma.Application;
import com.weldaza.fma.R;
import com.weldaza.fma.TestApp;
import com.weldaza.fma.services.AlarmReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.WebApiStandIn;

import static com.weldaza.fma.geofence.NotificationJobsTest.VISIT;
import static com.weldaza.fma.geofence.NotificationJobsTest.checkinNotification;

@RunWith(RobolectricTestRunner.class)
public class QuickCheckinReceiverTest {
    private Context context;
    private WebApiStandIn api;

    @Before
    public void setUp() throws Exception {
        context = Application.getInstance();
        api = TestApp.signInAgainstStandIn();
        NotificationJobsTest.sendAlarm(context, AlarmReceiver.ACTION_GEOFENCE_ALARM,
                AlarmReceiver.EXTRA_VISIT_ALARM, SafeGson.toJson(VISIT));
    }

    @After
    public void tearDown() {
        api.stop();
    }

    @Test
    public void quickCheckinOfKnownVisitRemovesNotification() throws Exception {
        // Registering the visit ID is the only difference from failedQuickCheckinOffersRetry,
        // because WebApiStandIn's UpdateClientVisits answers FailedAction "Visit … not found" for
        // IDs it was not given.
        api.addVisit(VISIT.getId(), "Yoga", "2026-12-12T18:00:00");
        checkinNotification(context).actions[0].actionIntent.send();
        TestApp.idleUntil(() -> checkinNotification(context) == null);
    }

    @Test
    public void failedQuickCheckinOffersRetry() throws Exception {
        checkinNotification(context).actions[0].actionIntent.send();
        String retry = context.getString(R.string.geofence_notification_quick_checkin_retry);
        TestApp.idleUntil(() -> {
            Notification notification = checkinNotification(context);
            // The notification is read without a null check, so a failed check-in is expected to
            // leave it posted with a changed first action.
            return retry.equals(notification.actions[0].title.toString());
        });
    }
}
