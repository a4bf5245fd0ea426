/*
 * Creates the SQLite schema for alerts and their events and shares one writable database by
 * counting opens and closes. Each getWritableDatabase call adds one to the count and each closeDB
 * call takes one away. The database is closed once the count drops to zero or below, so the two
 * calls should come in pairs. Both methods are synchronized on the manager, so counting and
 * closing can't interleave.
 */
package com.quanovik.gbr.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.concurrent.atomic.AtomicInteger;

public class ManagerDB extends SQLiteOpenHelper {
    public static final int VERSION_DB = 1;
    public static final String NAME_DB = "gzdb";
    public static final String TABLE_ALERT ="alert";
    public static final String TABLE_EVENT ="event";

    /**
     * Number of getWritableDatabase calls not yet matched by closeDB.
     */
    private final AtomicInteger countConnect = new AtomicInteger();

    public ManagerDB(Context context) {
        super(context, NAME_DB, null, VERSION_DB);
    }

    @Override
    public void onCreate(SQLiteDatabase defaultDB) {
        String script = "create table " + TABLE_ALERT + " (" +
                "id_alert integer primary key autoincrement," +
                "id_cust integer," +
                "num_cust integer," +
                "date_alert integer," +
                "name_object text," +
                "address text," +
                "loop text," +
                "time_arrival integer," +
                "lat real," +
                "lon real," +
                "description text," +
                "route text" +
                ");";

        defaultDB.execSQL(script);

        // Each event row points to its alert through id_alert and also carries the customer id.
        script = "create table " + TABLE_EVENT + " (" +
                "id_event integer primary key autoincrement," +
                "id_alert integer," +
                "id_cust integer," +
                "date_event integer," +
                "type_event integer," +
                "text_event text," +
                "FOREIGN KEY (id_alert) REFERENCES " + TABLE_ALERT + " (id_alert)" +
                ");";

        defaultDB.execSQL(script);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
        countConnect.incrementAndGet();
        return super.getWritableDatabase();
    }

    public synchronized void closeDB(){
        if (countConnect.decrementAndGet() <= 0)
            super.getWritableDatabase().close();
    }
}
