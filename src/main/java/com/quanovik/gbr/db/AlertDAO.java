/*
 * Stores alerts and their event history in SQLite and rebuilds them from it. Each DAO takes a
 * writable database from ManagerDB when it is built, which adds to the manager's connection count,
 * and close() gives it back. Alert rows are matched either by row id or by customer id plus alert
 * date in whole seconds. writeAlert stores the generated row id on the alert only when it inserts,
 * and writeHistory and writeTimerAlert use that id. Reads build alerts from alert rows, then
 * attach events queried by each alert's row id.
 */
package com.quanovik.gbr.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.quanovik.gbr.entity.Alert;
import com.quanovik.gbr.entity.Coordinate;
import com.quanovik.gbr.entity.DescriptionAlert;
import com.quanovik.gbr.entity.HistoryAlert;

import java.util.ArrayList;
import java.util.Date;

public class AlertDAO implements DAO {
    public static final String KEY_ALERT_ID = "id_alert";
    public static final String KEY_ALERT_ID_CUST = "id_cust";
    public static final String KEY_ALERT_CUST_NUM = "num_cust";
    public static final String KEY_ALERT_DATE = "date_alert";
    public static final String KEY_ALERT_NAME_OBJECT = "name_object";
    public static final String KEY_ALERT_ADDRESS = "address";
    public static final String KEY_ALERT_LOOP = "loop";
    public static final String KEY_ALERT_TIME_ARRIVAL = "time_arrival";
    public static final String KEY_ALERT_LAT = "lat";
    public static final String KEY_ALERT_LON = "lon";
    public static final String KEY_ALERT_DESCRIPTION = "description";
    public static final String KEY_ALERT_ROUTE = "route";
    public static final String KEY_EVENT_ID = "id_event";
    public static final String KEY_EVENT_DATE = "date_event";
    public static final String KEY_EVENT_TYPE = "type_event";
    public static final String KEY_EVENT_TEXT = "text_event";

    private final ManagerDB manager;
    private final SQLiteDatabase db;

    public AlertDAO(ManagerDB manager){
        this.manager = manager;
        // Taking the database through the manager counts this DAO as one open connection, which
        // close() later balances.
        db = manager.getWritableDatabase();
    }

    public AlertDAO writeTimerAlert(Alert alert){
        try {
            ContentValues cv = new ContentValues();
            // Times are stored as whole seconds, e.g. 12,345 ms becomes 12.
            cv.put(KEY_ALERT_TIME_ARRIVAL, alert.getTimeArrival().getTime() / 1000);

            // -1 means the alert has no known row id, so the row is found by customer id and alert
            // date in seconds instead.
            if (alert.getIdAlertDB() != -1)
                db.update(ManagerDB.TABLE_ALERT, cv, "id_alert = " + alert.getIdAlertDB(), null);
            else
                db.update(ManagerDB.TABLE_ALERT, cv, "id_cust = " + alert.getIdCust() + " AND date_alert = " + String.valueOf(alert.getDate().getTime()/1000), null);
        } catch (Exception e) {
            // Failures are only logged; the caller still gets this back and sees no error, which
            // holds for every write method here.
            Log.d("ttt", "", e);
        }

        return this;
    }

    public AlertDAO writeHistory(Alert alert, ArrayList<HistoryAlert> listHistory){
        try {
            for (HistoryAlert h : listHistory) {
                // Events the alert's current history already contains, by HistoryAlert equality,
                // are not written again.
                if (!alert.getHistory().contains(h)) {
                    ContentValues cv = new ContentValues();
                    cv.put(KEY_ALERT_ID, alert.getIdAlertDB());
                    cv.put(KEY_ALERT_ID_CUST, alert.getIdCust());
                    cv.put(KEY_EVENT_DATE, h.getDate().getTime() / 1000);
                    cv.put(KEY_EVENT_TYPE, h.getType());
                    cv.put(KEY_EVENT_TEXT, h.getEvent());

                    // Rows are matched by alert row id and event type, so through this method each
                    // type keeps at most one row per alert and a newer event of that type
                    // overwrites it.
                    int row = db.update(ManagerDB.TABLE_EVENT, cv, "id_alert = " + alert.getIdAlertDB() + " AND " + KEY_EVENT_TYPE + " = " + h.getType(), null);

                    // Zero rows updated means no event of this type is stored yet for the alert,
                    // so it is inserted.
                    if (row == 0)
                        db.insert(ManagerDB.TABLE_EVENT, null, cv);
                }
            }
        } catch (Exception e) {
            Log.d("ttt", "", e);
        }

        return this;
    }

    public AlertDAO writeAlert(Alert alert){
        try {
            ContentValues cv = new ContentValues();
            cv.put(KEY_ALERT_ID_CUST, alert.getIdCust());
            cv.put(KEY_ALERT_CUST_NUM, alert.getCustNum());
            cv.put(KEY_ALERT_DATE, alert.getDate().getTime()/1000);
            cv.put(KEY_ALERT_NAME_OBJECT, alert.getName());
            cv.put(KEY_ALERT_ADDRESS, alert.getAddress());
            cv.put(KEY_ALERT_LOOP, alert.getLoop());
            cv.put(KEY_ALERT_LAT, alert.getCoordinate().getLat());
            cv.put(KEY_ALERT_LON, alert.getCoordinate().getLon());
            cv.put(KEY_ALERT_DESCRIPTION, alert.getDescription().getDescriptionAll());
            cv.put(KEY_ALERT_ROUTE, alert.getDescription().getRoute());

            // The row with the same customer id and alert date in seconds is overwritten.
            // time_arrival is not among these values, so only writeTimerAlert sets it.
            int row = db.update(ManagerDB.TABLE_ALERT, cv, "id_cust = " + alert.getIdCust() + " AND " + KEY_ALERT_DATE + " = " + String.valueOf(alert.getDate().getTime()/1000), null);

            if (row == 0){
                long id_alert = db.insert(ManagerDB.TABLE_ALERT, null, cv);
                // Only a fresh insert gives the alert its row id; after an update the alert keeps
                // whatever id it had.
                alert.setIdAlertDB(id_alert);
            }

        } catch (Exception e) {
            Log.d("ttt", "", e);
        }

        return this;
    }

    //Здесь читаем сообщения из Cursor
    private ArrayList<Alert> getAlerts(Cursor cursor) {
        // Any exception ends the reading, and the alerts built up to that point are still
        // returned.
        ArrayList<Alert> fromDB = new ArrayList<>();

        try {
            // Column indexes are looked up once by name, so the query may return its columns in
            // any order.
            int idAlertBD = cursor.getColumnIndex(KEY_ALERT_ID);
            int idCust = cursor.getColumnIndex(KEY_ALERT_ID_CUST);
            int custNum = cursor.getColumnIndex(KEY_ALERT_CUST_NUM);
            int date = cursor.getColumnIndex(KEY_ALERT_DATE);
            int nameObject = cursor.getColumnIndex(KEY_ALERT_NAME_OBJECT);
            int address = cursor.getColumnIndex(KEY_ALERT_ADDRESS);
            int loop = cursor.getColumnIndex(KEY_ALERT_LOOP);
            int timeArrival = cursor.getColumnIndex(KEY_ALERT_TIME_ARRIVAL);
            int lat = cursor.getColumnIndex(KEY_ALERT_LAT);
            int lon = cursor.getColumnIndex(KEY_ALERT_LON);
            int description = cursor.getColumnIndex(KEY_ALERT_DESCRIPTION);
            int route = cursor.getColumnIndex(KEY_ALERT_ROUTE);

            if (cursor.moveToFirst()) {
                do {
                    // Stored seconds become milliseconds again, e.g. 12 becomes 12,000; the long
                    // literal keeps that product from overflowing int. Status is not stored, so
                    // each loaded alert starts as UNKNOWN.
                    fromDB.add(new Alert(
                            cursor.getInt(idAlertBD),
                            cursor.getInt(idCust),
                            cursor.getInt(custNum),
                            cursor.getString(address),
                            cursor.getInt(timeArrival)*1000L,
                            cursor.getInt(date)*1000L,
                            Alert.Status.UNKNOWN,
                            true,
                            new Coordinate(cursor.getDouble(lat), cursor.getDouble(lon)),
                            cursor.getString(nameObject),
                            cursor.getString(loop),
                            new DescriptionAlert(
                                    ).setDescriptionAlert(cursor.getString(description)
                                    ).setRoute(cursor.getString(route))
                    ));
                } while (cursor.moveToNext());
            }

            for (Alert a : fromDB){
                // One query per alert; try-with-resources closes each event cursor even when
                // reading it fails.
                try (Cursor crEvent = db.query(ManagerDB.TABLE_EVENT, null, "id_alert = " + a.getIdAlertDB(), null, null, null, null)){
                    ArrayList<HistoryAlert> listHistory = new ArrayList<>();

                    if (crEvent.moveToFirst()) {
                        int dateEvent = crEvent.getColumnIndex(KEY_EVENT_DATE);
                        int text = crEvent.getColumnIndex(KEY_EVENT_TEXT);
                        int type = crEvent.getColumnIndex(KEY_EVENT_TYPE);

                        do {
                            // Event dates are also kept in seconds and scaled back to
                            // milliseconds.
                            listHistory.add(new HistoryAlert(new Date(crEvent.getInt(dateEvent)*1000L), crEvent.getInt(type), crEvent.getString(text)));
                        } while (crEvent.moveToNext());
                    }

                    // An alert with no stored events gets an empty list, not null.
                    a.setHistory(listHistory);
                }
            }
        } catch (Exception e) {
            Log.d("ttt", "", e);
        }

        return fromDB;
    }

    public Alert getAlert(Alert alert){
        // Looks up by the same key writeAlert matches on: customer id and alert date in whole
        // seconds.
        try (Cursor cursor = db.query(ManagerDB.TABLE_ALERT, null, "id_cust = " + String.valueOf(alert.getIdCust()) + " AND date_alert = " + String.valueOf(alert.getDate().getTime()/1000), null, null, null, null)){
            ArrayList<Alert> fromDB = getAlerts(cursor);

            for (Alert a : fromDB){
                // Rows from the query are filtered again by customer id and the date in whole
                // seconds, as it is stored.
                if (a.getIdCust() == alert.getIdCust() && a.getDate().getTime() / 1000 == alert.getDate().getTime() / 1000) return a;
            }

            // Null means no stored alert matches, including when reading the rows failed.
            return null;
        }
    }

    public ArrayList<Alert> getAlertList() {
        // Loads every stored alert with its events; the cursor is closed once getAlerts has
        // returned.
        try (Cursor cursor = db.query(ManagerDB.TABLE_ALERT, null, null, null, null, null, null)){
            return getAlerts(cursor);
        }
    }

    public void close(){
        // Gives back this DAO's share of the connection; the database itself closes only when the
        // manager's count reaches zero.
        manager.closeDB();
    }
}
