package com.quanovik.gbr.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Kernel (pult) of the server with a numeric id and a name; the name is what the spinner shows.
 */
public class Kernel implements Parcelable {

    private final int id;
    private final String name;

    public Kernel(final int id, final String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flag) {
        parcel.writeInt(id);
        parcel.writeString(name);
    }

    public static final Parcelable.Creator<Kernel> CREATOR = new Parcelable.Creator<Kernel>() {

        @Override
        public Kernel createFromParcel(Parcel in) {
            return new Kernel(in.readInt(), in.readString());
        }

        @Override
        public Kernel[] newArray(int size) {
            return new Kernel[size];
        }
    };

    @Override
    public String toString() {
        return name;
    }
}
