/*
 * Holds one alert as a mutable record that can be built from a server JSON object, rebuilt from an
 * Android Parcel, or created directly with every field. The JSON path leaves the database id at -1
 * and fills name and loop with "-". updateField then merges a fresh copy into an existing alert
 * and reports whether a shown field changed. History is sorted by date whenever addHistory or
 * setHistory runs. The arrival timer is a Calendar holding elapsed milliseconds, seeded by
 * setTimeMillisArrival and advanced by addSecondAtTimer. writeToParcel and the private Parcel
 * constructor must keep the same field order.
 */
package com.quanovik.gbr.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.quanovik.gbr.LibTime;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class Alert implements Parcelable {

    /**
     * Alert state with a display text and a numeric type; getType and getStatus convert between
     * the two, which is how the status crosses a Parcel.
     */
    public enum Status {
        UNKNOWN("", -1),
        NEW("Новая тревога", 1),
        ACCEPT("Принято", 2),
        ARRIVED("Прибытие", 3),
        CANCEL("Отбой", 4);
        private final String text;
        private final int type;

        Status(String str, int t) {
            text = str;
            type = t;
        }

        public String getText() {
            return text;
        }

        public int getType() {
            return type;
        }

        /**
         * Maps 1 to 4 back to their constants; any other number, including the -1 of UNKNOWN,
         * gives UNKNOWN, so no input throws.
         */
        public static Status getStatus(int type) {
            Status status;
            switch (type) {
                case 1:
                    status = Alert.Status.NEW;
                    break;
                case 2:
                    status = Alert.Status.ACCEPT;
                    break;
                case 3:
                    status = Alert.Status.ARRIVED;
                    break;
                case 4:
                    status = Alert.Status.CANCEL;
                    break;
                default:
                    status = Alert.Status.UNKNOWN;
                    break;
            }
            return status;
        }
    }

    /**
     * Set from the argument by the full constructor, but stays -1 for alerts made from JSON until
     * setIdAlertDB assigns it.
     */
    private long idAlertDB;
    private int idCust;
    private int custNum;
    private String address;
    /**
     * Holds an elapsed duration in milliseconds rather than a wall-clock time once
     * setTimeMillisArrival() has run.
     */
    private Calendar timeArrival;
    private Date date;
    private Status status;
    /**
     * updateField keeps this in step with status: true goes with ACCEPT, false with NEW.
     */
    private boolean accept;
    private Coordinate coordinate;
    private final DescriptionAlert description;
    private String name;
    private String loop;
    private ArrayList<HistoryAlert> history;

    /**
     * Both long time arguments are epoch milliseconds, used as they are; history starts empty.
     */
    public Alert(long idAlertDB, int idCust, int custNum, String address, long timeArrival, long dateAlert, Status status, boolean accept, Coordinate coordinate, String name, String loop, final DescriptionAlert description) {
        this.idAlertDB = idAlertDB;
        this.idCust = idCust;
        this.custNum = custNum;
        this.address = address;
        this.timeArrival = Calendar.getInstance();
        this.timeArrival.setTimeInMillis(timeArrival);
        this.date = new Date(dateAlert);
        this.status = status;
        this.accept = accept;
        this.coordinate = coordinate;
        this.name = name;
        this.loop = loop;
        this.description = description;
        history = new ArrayList<HistoryAlert>();
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; Java evaluates arguments left
     * to right, so the order of the reads in this call is the wire format. A description of "-"
     * keeps the DescriptionAlert defaults.
     */
    private Alert(Parcel p) {
        this(p.readLong(), p.readInt(), p.readInt(), p.readString(), p.readLong(), p.readLong(), Alert.Status.getStatus(p.readInt()), p.readInt() == 1, new Coordinate(p.readDouble(), p.readDouble()), p.readString(), p.readString(), new DescriptionAlert().setDescriptionAlert(p.readString()));
        // history was created empty by the delegated constructor and is filled from the parcel
        // here.
        p.readTypedList(history, HistoryAlert.CREATOR);
    }

    /**
     * Needs id, custnum, addr, accept and date, plus whatever Coordinate reads; addr is trimmed
     * and an accept value of 1 means true.
     */
    public Alert(JSONObject obj) throws JSONException {
        idAlertDB = -1;
        try {
            this.idCust = obj.getInt("id");
            this.custNum = obj.getInt("custnum");
            this.address = obj.getString("addr").trim();
            this.accept = obj.getInt("accept") == 1;
            coordinate = new Coordinate(obj);
            // The server value goes through LibTime.getTimeOfGrindvich, and the result is read as
            // seconds, so it is scaled to milliseconds.
            date = new Date(LibTime.getTimeOfGrindvich(obj.getLong("date")) * 1000L);
            // The timer starts at the current moment until setTimeMillisArrival turns it into an
            // elapsed time.
            timeArrival = Calendar.getInstance();
            name = "-";
            loop = "-";
        } catch (JSONException ex) {
            Logger.getLogger(Alert.class.getName()).log(Level.SEVERE, null, ex);
            // A missing or mistyped field goes to the caller, so no alert is left half built.
            throw ex;
        }
        description = new DescriptionAlert();
        history = new ArrayList<HistoryAlert>();
    }

    /**
     * Copies changed fields from a newer copy of the same alert. The address is compared ignoring
     * case, so a change only in letter case is not copied. A changed accept flag also resets
     * status. Coordinates are copied when they differ but do not make the method return true, so a
     * move alone reports no update.
     */
    public boolean updateField(Alert alert) {
        boolean update = false;
        if (custNum != alert.getCustNum()) {
            custNum = alert.getCustNum();
            update = true;
        }
        if (!address.equalsIgnoreCase(alert.getAddress())) {
            address = alert.getAddress();
            update = true;
        }
        if (!date.equals(alert.getDate())) {
            date = alert.getDate();
            update = true;
        }
        if (accept != alert.isAccept()) {
            accept = alert.isAccept();
            if (accept) {
                setStatus(Status.ACCEPT);
            } else {
                setStatus(Status.NEW);
            }
            update = true;
        }
        if (!coordinate.equals(alert.getCoordinate())) {
            coordinate = alert.getCoordinate();
        }
        return update;
    }

    public ArrayList<HistoryAlert> getHistory() {
        return history;
    }

    /**
     * Returns the first entry of the given type in date order, or null when none matches.
     */
    public HistoryAlert getHistoryByEventType(int type) {
        HistoryAlert ret = null;
        for (HistoryAlert h : history) {
            if (h.getType() == type) {
                ret = h;
                break;
            }
        }
        return ret;
    }

    /**
     * Appends and then re-sorts so entries stay oldest first; Long.signum reduces the millisecond
     * difference to -1, 0 or 1.
     */
    public void addHistory(ArrayList<HistoryAlert> history) {
        this.history.addAll(history);
        Collections.sort(this.history, new Comparator<HistoryAlert>() {
            public int compare(HistoryAlert left, HistoryAlert right) {
                return Long.signum(left.getDate().getTime() - right.getDate().getTime());
            }
        });
    }

    /**
     * Keeps the caller's list itself rather than a copy and sorts it in place, so the caller sees
     * the new order.
     */
    public void setHistory(ArrayList<HistoryAlert> history) {
        this.history = history;
        Collections.sort(this.history, new Comparator<HistoryAlert>() {
            public int compare(HistoryAlert left, HistoryAlert right) {
                return Long.signum(left.getDate().getTime() - right.getDate().getTime());
            }
        });
    }

    public int getIdCust() {
        return idCust;
    }

    public void setIdCust(int idCust) {
        this.idCust = idCust;
    }

    public int getCustNum() {
        return custNum;
    }

    public void setCustNum(int custNum) {
        this.custNum = custNum;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public Date getDate() {
        return date;
    }

    /**
     * Picks the pattern from LibTime.compareToday: -1 shows "yesterday at" with the time, 1 shows
     * only the time, and any other result shows the time and the full date.
     */
    public String getFormatDate() {
        String formatDate;
        switch (LibTime.compareToday(date)) {
            case -1:
                formatDate = LibTime.getFormatDate(date, "вчера в HH:mm:ss");
                break;
            case 1:
                formatDate = LibTime.getFormatDate(date, "HH:mm:ss");
                break;
            default:
                formatDate = LibTime.getFormatDate(date, "HH:mm:ss dd.MM.yyyy");
        }
        return formatDate;
    }

    /**
     * Stores the time elapsed since the alert as milliseconds. For example, an alert dated
     * 10:00:00 and read at 10:02:30 gives 150000, which getTimeArrival returns as a Date that many
     * milliseconds from the epoch.
     */
    public void setTimeMillisArrival() {
        timeArrival.setTimeInMillis(System.currentTimeMillis() - date.getTime());
    }

    public void setTimeMillisArrival(long timeArrival) {
        this.timeArrival.setTimeInMillis(timeArrival);
    }

    public Date getTimeArrival() {
        return timeArrival.getTime();
    }

    /**
     * Calling this once per second after setTimeMillisArrival keeps the elapsed value current.
     */
    public void addSecondAtTimer() {
        timeArrival.add(Calendar.SECOND, 1);
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public boolean isAccept() {
        return accept;
    }

    public void setAccept(boolean accept) {
        this.accept = accept;
    }

    public Coordinate getCoordinate() {
        return coordinate;
    }

    public DescriptionAlert getDescription() {
        return description;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLoop() {
        return loop;
    }

    public void setLoop(String loop) {
        this.loop = loop;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public long getIdAlertDB() {
        return idAlertDB;
    }

    public void setIdAlertDB(long idAlertDB) {
        this.idAlertDB = idAlertDB;
    }

    /**
     * Uses only idCust, which equals also compares, so equal alerts always share a hash code.
     */
    @Override
    public int hashCode() {
        return 553 + idCust;
    }

    /**
     * Identity is the customer id, the customer number and the accept flag; address, date, status
     * and history are ignored.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        final Alert other = (Alert) obj;
        return idCust == other.idCust && custNum == other.custNum && accept == other.accept;
    }

    @Override
    public String toString() {
        return idAlertDB + " : " + idCust + " : " + date.getTime();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The field order here is the wire format read back by the private Parcel constructor, so a
     * new field must go in the same position in both. Only the raw description text is written;
     * its parsed parts are rebuilt on read.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(idAlertDB);
        dest.writeInt(idCust);
        dest.writeInt(custNum);
        dest.writeString(address);
        dest.writeLong(timeArrival.getTimeInMillis());
        dest.writeLong(date.getTime());
        dest.writeInt(getStatus().getType());
        dest.writeInt(isAccept() ? 1 : 0);
        dest.writeDouble(getCoordinate().getLat());
        dest.writeDouble(getCoordinate().getLon());
        dest.writeString(name);
        dest.writeString(loop);
        dest.writeString(getDescription().getDescriptionAll());
        dest.writeTypedList(history);
    }

    /**
     * Rebuilds alerts through the private Parcel constructor.
     */
    public static final Parcelable.Creator<Alert> CREATOR = new Parcelable.Creator<Alert>() {
        public Alert createFromParcel(Parcel in) {
            return new Alert(in);
        }

        public Alert[] newArray(int size) {
            return new Alert[size];
        }
    };


}
