/*
 * Describes a finished class or appointment, with the user id and master location it belongs to
 * and the location name to show.
 */
package com.weldaza.fma.model.views;

/**
 * A finished class or appointment that the signed-in user may review.
 */
public class ReviewEvent {
    /**
     * These are the only two kinds of event a review can concern.
     */
    public enum ReviewEventType {
        CLASS,
        APPOINTMENT
    }

    private long userId;
    private int masterLocationId;
    private String locationName;
    private ReviewEventType type;

    public long getUserId() {
        return userId;
    }

    public int getMasterLocationId() {
        return masterLocationId;
    }

    public String getLocationName() {
        return locationName;
    }

    public ReviewEventType getType() {
        return type;
    }
}
