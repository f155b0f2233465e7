/*
 * Carries one visit's id, name, start time and sign-in flag, and can be passed between components
 * as a Parcel. Identity rests on the id alone, so a visit rebuilt from another source still
 * matches the first one in sets, maps and anything keyed by its hash.
 */
package com.weldaza.fma.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * A booked visit of the signed-in client. Two visits are equal when their ids are, because one
 * visit reaches the notifications as different objects (alarm JSON, parcel, server answer).
 */
public class Visit implements Parcelable {
    private long id;
    private String name;
    private Date startDateTime;
    /**
     * The flag may be null when the sign-in state is unknown, and parceling keeps that null.
     */
    private Boolean signedIn;

    public Visit(long id, String name, Date startDateTime, Boolean signedIn) {
        this.id = id;
        this.name = name;
        this.startDateTime = startDateTime;
        this.signedIn = signedIn;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Date getStartDateTime() {
        return startDateTime;
    }

    public Boolean getSignedIn() {
        return signedIn;
    }

    @Override
    public boolean equals(Object o) {
        // Name, start time and flag are ignored, so a visit with id 5 equals any other visit with
        // id 5 and hashes to 5.
        return o instanceof Visit && ((Visit) o).id == id;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(id);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in the order createFromParcel reads them; changing one order without
        // the other misreads the parcel.
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeSerializable(startDateTime);
        dest.writeValue(signedIn);
    }

    public static final Creator<Visit> CREATOR = new Creator<Visit>() {
        @Override
        public Visit createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the reads run in the same order as the
            // writes.
            return new Visit(in.readLong(), in.readString(), (Date) in.readSerializable(),
                    (Boolean) in.readValue(Boolean.class.getClassLoader()));
        }

        @Override
        public Visit[] newArray(int size) {
            return new Visit[size];
        }
    };
}
