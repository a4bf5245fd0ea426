/*
 * Holds a car's id, call sign and numeric uid, parses the uid from text at construction, sorts
 * cars by call sign, and travels as a Parcel in id, call, uid order.
 */
package com.quanovik.gbr.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class Car implements Parcelable, Comparable<Car> {

    private String call;
    private Integer uid;
    private final int id;

    /**
     * Any string that is not a valid int, including null, becomes -1, so the uid is never null.
     */
    private static Integer parseUID(final String uid) {
        Integer i_uid;
        try {
            i_uid = Integer.parseInt(uid);
        } catch (Exception e) {
            i_uid = -1;
        }
        return i_uid;
    }

    public Car(final int id, final String call, final String uid) {
        this(id, call, parseUID(uid));
    }

    private Car(final int id, final String call, final Integer uid) {
        this.id = id;
        this.call = call;
        this.uid = uid;
    }

    public int getId() {
        return id;
    }

    public String getCall() {
        return call;
    }

    public Integer getUid() {
        return uid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flag) {
        parcel.writeInt(id);
        parcel.writeString(call);
        // Unboxes uid; the -1 fallback from parseUID means a null is never stored here.
        parcel.writeInt(uid);
    }

    public static final Parcelable.Creator<Car> CREATOR = new Parcelable.Creator<Car>() {

        @Override
        public Car createFromParcel(Parcel in) {
            // Integer.valueOf selects the private Integer constructor, so the stored uid is kept
            // as it is without going through parseUID.
            return new Car(in.readInt(), in.readString(), Integer.valueOf(in.readInt()));
        }

        @Override
        public Car[] newArray(int size) {
            return new Car[size];
        }
    };

    @Override
    public String toString() {
        return call;
    }

    @Override
    public int compareTo(final Car o) {
        // A car without a call sign sorts before those with one.
        return (o.getCall() != null && call != null) ? call.compareTo(o.getCall()) : (call == null ? (o.getCall() == null ? 0 : -1) : 1);
    }
}
