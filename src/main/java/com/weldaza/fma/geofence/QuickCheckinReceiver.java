/*
 * Handles the quick check-in button broadcast from the check-in notification: it sends a visit
 * sign-in request and then updates that notification with the outcome. onReceive pulls the Visit
 * from the intent and onCheckMeInButtonClick starts the request. The request's callbacks then call
 * notifyCheckinSucceed or notifyCheckinFailed, which track an analytics event and pass the new
 * state to NotificationFactory.
 */
package com.weldaza.fma.geofence;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldaza.fma.Application;
import com.weldaza.fma.model.UpdateClientVisitsResponse;
import com.weldaza.fma.model.Visit;
import com.weldaza.fma.server.api.xml.AsyncUpdateClientVisitsRequest;
import com.weldaza.fma.util.AnalyticsManager;

public class QuickCheckinReceiver extends BroadcastReceiver {
    /**
     * NotificationFactory builds the quick check-in broadcast with exactly this action and the
     * extra below, both prefixed with the package name.
     */
    public static final String ACTION_QUICK_CHECKIN = Application.PACKAGE_NAME +
            ".ACTION_QUICK_CHECKIN";
    public static final String EXTRA_VISIT = Application.PACKAGE_NAME + ".EXTRA_VISIT";

    /**
     * The request in flight for this receiver instance. Either callback sets it back to null once
     * the request finishes.
     */
    private AsyncUpdateClientVisitsRequest mAsyncUpdateClientVisitsRequest;

    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast without the visit extra is ignored and nothing is tracked for it. A visit
        // extra that unparcels to null is tracked as a press but starts no request.
        if (intent.getExtras() != null && intent.getExtras().containsKey(EXTRA_VISIT)) {
            AnalyticsManager.getInstance().trackEvent("QuickCheckinPressed");
            Visit visit = intent.getExtras().getParcelable(EXTRA_VISIT);
            if (visit != null) {
                onCheckMeInButtonClick(context, visit);
            }
        }
    }

    private void onCheckMeInButtonClick(final Context context, @NonNull final Visit visit) {
        // Cancels an unfinished earlier request held by this instance, so only the newest one
        // reports back.
        if (mAsyncUpdateClientVisitsRequest != null) {
            mAsyncUpdateClientVisitsRequest.cancel();
        }

        long visitId = visit.getId();
        mAsyncUpdateClientVisitsRequest = new AsyncUpdateClientVisitsRequest(visitId,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        notifyCheckinFailed(context, visit);
                        mAsyncUpdateClientVisitsRequest = null;
                    }
                }, new Response.Listener<UpdateClientVisitsResponse>() {
                    @Override
                    public void onResponse(UpdateClientVisitsResponse response) {
                        if (response.isSuccess()) {
                            // On success the first visit in the response is taken as the updated
                            // one, and its sign-in flag decides the outcome. A null flag counts as
                            // a failure, because only Boolean.TRUE matches.
                            Visit updatedVisit = response.getVisits().get(0);
                            if (Boolean.TRUE.equals(updatedVisit.getSignedIn())) {
                                notifyCheckinSucceed(context, updatedVisit);
                            } else {
                                notifyCheckinFailed(context, updatedVisit);
                            }
                        } else {
                            // A non-success response re-shows the notification with the original
                            // visit, because no updated visit is available.
                            notifyCheckinFailed(context, visit);
                        }
                        mAsyncUpdateClientVisitsRequest = null;
                    }
                }
        );
        mAsyncUpdateClientVisitsRequest.execute();
    }

    /**
     * Re-posts the notification in the failed state, which relabels its button as a retry.
     */
    private void notifyCheckinFailed(Context context, @NonNull Visit updatedVisit) {
        AnalyticsManager.getInstance().trackEvent("QuickCheckinFailed");
        NotificationFactory.updateNotification(context, updatedVisit, NotificationFactory
                .NotificationType.CHECKIN_FAILED);
    }

    /**
     * The succeeded state makes NotificationFactory cancel the check-in notification.
     */
    private void notifyCheckinSucceed(Context context, @NonNull Visit updatedVisit) {
        AnalyticsManager.getInstance().trackEvent("QuickCheckinSucceed");
        NotificationFactory.updateNotification(context, updatedVisit, NotificationFactory
                .NotificationType
                .CHECKIN_SUCCEED);
    }

}
