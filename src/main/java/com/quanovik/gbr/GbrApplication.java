/*
 * Application object that owns process-wide state. It lazily creates the database manager and the
 * Settings wrapper, keeps one shared alert history list and a visibility flag, and passes through
 * to CommandService's static accessor. At startup it wipes the database and all preferences if an
 * outdated key is present, then installs a global uncaught exception handler. A static initializer
 * fixes BUILD_DATE once, when the class loads.
 */
package com.quanovik.gbr;

import android.app.Application;
import android.content.res.Configuration;
import android.util.Log;

import com.quanovik.gbr.db.AlertDAO;
import com.quanovik.gbr.db.ManagerDB;
import com.quanovik.gbr.entity.Alert;
import com.quanovik.gbr.exception.ExceptionHandler;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class GbrApplication extends Application {

    //------------------------------------------------GLOBAL
    public static final String ACTION_BROADCAST = "com.quanovik.gbr.broadcast_main";
    public static final String INET_BROADCAST_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";
    /**
     * Set only by the static initializer at the end of the class, or "-" when the fixed build
     * timestamp cannot be parsed.
     */
    public static String BUILD_DATE;

    private ManagerDB managerDatabase;
    private Settings settings;
    /**
     * volatile, so a value written on one thread is seen by readers on other threads without
     * locking.
     */
    private volatile boolean visibleApp;
    private ArrayList<Alert> historyAlertList;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        // Logs only the night-mode bits of uiMode, read before and after
        // super.onConfigurationChanged, so the resources' configuration can be compared with
        // newConfig at each step.
        Configuration configuration = getResources().getConfiguration();
        Log.d("ttt", String.valueOf(configuration.uiMode & Configuration.UI_MODE_NIGHT_MASK));
        Log.d("ttt", String.valueOf(newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK));

        super.onConfigurationChanged(newConfig);

        Configuration configurationAfter = getResources().getConfiguration();
        Log.d("ttt", String.valueOf(configurationAfter.uiMode & Configuration.UI_MODE_NIGHT_MASK));
    }

    @Override
    public void onCreate() {

        // наличие устаревшего ключа "host_s" - сбрасываем базу и все настройки
        if (getSettings().getPreference().contains("host_s")) {
            // The database is deleted before any ManagerDB is created here, and commit writes the
            // cleared preferences synchronously, so nothing later in startup sees the old values.
            deleteDatabase(ManagerDB.NAME_DB);
            getSettings().getPreference().edit().clear().commit();
        }

        super.onCreate();

        // Every thread that has no handler of its own then reports uncaught exceptions through
        // ExceptionHandler, bound to the application context.
        Thread.setDefaultUncaughtExceptionHandler(ExceptionHandler.inContext(getApplicationContext()));
    }

    public ManagerDB getDB() {

        // Created on first use; later calls return the same instance.
        if (managerDatabase == null)
            managerDatabase = new ManagerDB(this);

        return managerDatabase;
    }

    public AlertDAO getAlertDAO() {
        // A new AlertDAO on each call, all of them sharing the one ManagerDB.
        return new AlertDAO(getDB());
    }

    public CommandService getService() {
        return CommandService.getService();
    }

    public boolean serviceNotExist() {
        return getService() == null;
    }

    public boolean isInternet() {
        return Lib.isInternetConnection(getApplicationContext());
    }

    public Settings getSettings() {

        if (settings == null)
            settings = Settings.wrap(this);

        return settings;
    }

    public boolean isVisibleApp() {
        return visibleApp;
    }

    public void setVisibleApp(boolean visible) {
        visibleApp = visible;
    }

    public ArrayList<Alert> getHistoryAlertList() {

        if (historyAlertList == null)
            historyAlertList = new ArrayList<>();

        return historyAlertList;
    }

    public void addAllHistoryAlertList(ArrayList<Alert> newList) {
        // Clears and refills the existing list instead of replacing it, so anyone holding the
        // reference from getHistoryAlertList sees the new contents. Passing that same list as
        // newList leaves it empty, because it is cleared before addAll.
        getHistoryAlertList().clear();
        getHistoryAlertList().addAll(newList);
    }

    static {

        // Parses a fixed timestamp as UTC, then reformats it in UTC as day, full month name and
        // year followed by "г.". The month name comes from the device's default locale at class
        // load. A parse failure leaves dateCompilation null, so BUILD_DATE becomes "-".
        Date dateCompilation = null;
        String formatCompilation = "yyyy-MM-dd HH:mm";
        try {
            SimpleDateFormat dateFormatSourse = new SimpleDateFormat(formatCompilation);

            dateFormatSourse.setTimeZone(TimeZone.getTimeZone("UTC"));
            String strDate = "2016-06-17 04:15";

            dateCompilation = dateFormatSourse.parse(strDate);
        } catch (ParseException e) {
        }

        if (dateCompilation != null) {
            String pattern = "d MMMM yyyy г.";
            SimpleDateFormat dateFormat =
                    new SimpleDateFormat(pattern);


            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            BUILD_DATE = dateFormat.format(dateCompilation);
        } else {
            BUILD_DATE = "-";
        }
    }
}
