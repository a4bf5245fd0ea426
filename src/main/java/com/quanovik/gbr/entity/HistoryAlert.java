/*
 * Records one timestamped event in an alert's history, with a type code that decides how its text
 * is prefixed. A time built from a server value is converted through LibTime, except for cancel
 * events; the Date and Parcel paths keep the time as given. Entries are equal when their types are
 * equal, whatever else differs.
 */
package com.quanovik.gbr.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.quanovik.gbr.LibTime;

import java.util.Date;

public class HistoryAlert implements Parcelable {

    /**
     * Event type codes; getEventString uses them to choose a prefix, and
     * Alert.getHistoryByEventType looks entries up by them.
     */
    public static final int TYPE_HISTORY_ALARM_REASON = 5;
    public static final int TYPE_HISTORY_INSPECTION_RESULT = 4;
    public static final int TYPE_HISTORY_ARRIVAL_GZ = 3;
    public static final int TYPE_HISTORY_ACCEPT_GZ = 2;
    public static final int TYPE_HISTORY_CALL_GZ = 1;
    public static final int TYPE_HISTORY_CANCEL_GZ = 6;
    private Date date;
    private int type;
    private String event;

    public HistoryAlert(Date date, int type, String event) {
        this.date = date;
        this.type = type;
        this.event = event;
    }

    /**
     * Cancel events carry epoch milliseconds directly. Every other type passes the value through
     * LibTime.getTimeOfGrindvich and treats the result as seconds.
     */
    public HistoryAlert(long timeMillis, int type, String event) {
        if (type == TYPE_HISTORY_CANCEL_GZ) {
            date = new Date(timeMillis);
        } else {
            date = new Date(LibTime.getTimeOfGrindvich(timeMillis) * 1000L);
        }
        this.type = type;
        this.event = event;
    }

    /**
     * Uses the Date constructor so the stored milliseconds come back unchanged; the long
     * constructor would convert them a second time for types other than cancel.
     */
    private HistoryAlert(Parcel p) {
        this(new Date(p.readLong()), p.readInt(), p.readString());
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public String getFormateDate() {
        return getFormateDate("HH:mm");
    }

    public String getFormateDate(String pattern) {
        return LibTime.getFormatDate(date, pattern);
    }

    /**
     * Inspection results and alarm reasons get a label in front of the event text; every other
     * type, including unknown codes, shows the text alone.
     */
    public String getEventString() {
        StringBuilder str = new StringBuilder();
        switch (type) {
            case TYPE_HISTORY_CALL_GZ:
            case TYPE_HISTORY_ACCEPT_GZ:
            case TYPE_HISTORY_ARRIVAL_GZ:
            case TYPE_HISTORY_CANCEL_GZ:
            default:
                str.append(event);
                break;
            case TYPE_HISTORY_INSPECTION_RESULT:
                str.append("Результат осмотра: ").append(event);
                break;
            case TYPE_HISTORY_ALARM_REASON:
                str.append("Причина срабатывания: ").append(event);
                break;
        }
        return str.toString();
    }


    /**
     * Joins the hour-and-minute time and the event text, for example "14:05 - " followed by the
     * event.
     */
    public String getFullString() {
        return getFormateDate() + " - " + getEventString();
    }

    @Override
    public String toString() {
        return getFullString();
    }

    /**
     * Hash and equality look only at type, so two entries of the same type match whatever their
     * date or text; list contains or indexOf therefore finds the first entry of that type.
     */
    @Override
    public int hashCode() {
        return 267 + type;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        final HistoryAlert other = (HistoryAlert) obj;
        return this.type == other.type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Written as date millis, type, then event, matching the read order of the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(date.getTime());
        dest.writeInt(type);
        dest.writeString(event);
    }

    public static final Parcelable.Creator<HistoryAlert> CREATOR = new Parcelable.Creator<HistoryAlert>() {
        public HistoryAlert createFromParcel(Parcel in) {
            return new HistoryAlert(in);
        }

        public HistoryAlert[] newArray(int size) {
            return new HistoryAlert[size];
        }
    };
}
