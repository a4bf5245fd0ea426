/*
 * Typed access to the app's default SharedPreferences. Each getter reads one key and falls back to
 * its DEFAULT_ constant, and numeric settings stored as strings are parsed on every read. Writes
 * use commit, so they reach storage before the method returns. Only one change listener at a time
 * is attached through this wrapper, and the ringtone keys come from the Sound enum so both use the
 * same key names.
 */
package com.quanovik.gbr;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.preference.PreferenceManager;

public class Settings {
    public static final String KEY_HOST = "host";
    public static final String KEY_PORT = "port";
    public static final String KEY_TYPE_HTTP = "type_http";
    public static final String KEY_SAVE_PASSWORD = "save_password";
    public static final String KEY_SAVE_LOGIN = "save_login";
    public static final String KEY_SCREEN_DISPLAY_ACTIVE = "screen_display_active";
    public static final String KEY_TIME_REPEAT_REQUEST = "time_repeat";
    public static final String KEY_MARKER_CAPTION_VISIBLE = "marker_caption_visible";
    public static final String KEY_LIST_TYPE_SORT = "list_type_sort";
    public static final String KEY_APP_NIGHT_MODE = "app_night_mode";


    public static final String KEY_TRACKER_USE = "tracker_use";
    public static final String KEY_TRACKER_HOST = "tracker_host";
    public static final String KEY_TRACKER_PORT = "tracker_port";
    public static final String KEY_TRACKER_SETTING_DELAY_TIME = "tracker_time";
    public static final String KEY_TRACKER_SETTING_DELAY_PATH = "tracker_path";
    public static final String KEY_TRACKER_SETTING_DELAY_ANGLE = "tracker_angle";
    public static final String KEY_TRACKER_SETTING_SECYRITY_KEY = "tracker_security_key";
    public static final String KEY_TRACKER_WRITE_LOG = "tracker_write_log";
    //значения, которые типизируются для установки соответствующих параметров из настроек

    public static final String DEFAULT_HOST = "-";
    /**
     * Port, delay and sort defaults are strings because those values are stored as text and parsed
     * with Integer.parseInt by the getters below. A stored value that is not a whole number makes
     * that getter throw NumberFormatException.
     */
    public static final String DEFAULT_PORT = "80";
    public static final String DEFAULT_TRACKER_HOST = "-";
    public static final String DEFAULT_TRACKER_PORT = "6004";
    public static final String DEFAULT_TRACKER_SETTING_DELAY_TIME = "5";
    public static final String DEFAULT_TRACKER_SETTING_DELAY_PATH = "0";
    public static final String DEFAULT_TRACKER_SETTING_DELAY_ANGLE = "0";
    public static final int DEFAULT_REPEAT_REQUEST = 2;
    public static final boolean DEFAULT_TYPE_HTTP = false;
    public static final boolean DEFAULT_SCREEN_DISPLAY_ACTIVE = true;
    public static final boolean DEFAULT_MARKER_CAPTION_VISIBLE = true;
    public static final boolean DEFAULT_TRACKER_USE = false;
    public static final boolean DEFAULT_TRACKER_WRITE_LOG = false;
    public static final String DEFAULT_HISTORY_TYPE_SORT = "1";
    public static final String DEFAULT_TRACKER_SETTING_SECYRITY_KEY = "0123456789ABCDEF0123456789abcdef";
    /**
     * Stored as the decimal text of Configuration.UI_MODE_NIGHT_NO, so getNightMode can parse it
     * back like any saved value.
     */
    public static final String DEFAULT_APP_NIGHT_MODE = String.valueOf(Configuration.UI_MODE_NIGHT_NO);

    /**
     * Taken from Sound, so getUriOnKeySound, which reads sound.getKey(), and any user of these
     * constants address the same preference.
     */
    public static final String KEY_RINGTONE_EVENT_NEW_ALERT = Sound.NEW_ALERT.getKey();
    public static final String KEY_RINGTONE_EVENT_CANCEL_ALERT = Sound.CANCEL_ALERT.getKey();
    public static final String KEY_RINGTONE_EVENT_CONNECT_TO_SERVER = Sound.CONNECT_TO_SERVER.getKey();

    private final SharedPreferences preferences;
    /**
     * Tracks the one registered listener, or null when none is registered.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener listener = null;

    /**
     * Each call builds a new wrapper with its own listener slot. GbrApplication caches one
     * instance, so app code that goes through it shares that slot.
     */
    public static Settings wrap(Context context) {
        return new Settings(PreferenceManager.getDefaultSharedPreferences(context));
    }

    private Settings(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    void registerListener(SharedPreferences.OnSharedPreferenceChangeListener newListener) {
        // A second registration while one is active is ignored, not swapped in; call
        // unregisterListener first to replace the listener.
        if (listener == null) {
            preferences.registerOnSharedPreferenceChangeListener(newListener);
            listener = newListener;
        }
    }

    void unregisterListener() {
        // Does nothing when no listener is registered, so it can be called more than once in a
        // row.
        if (listener != null) {
            preferences.unregisterOnSharedPreferenceChangeListener(listener);
            listener = null;
        }
    }

    public SharedPreferences getPreference() {
        return preferences;
    }

    public Uri getUriOnKeySound(Sound sound) {

        // An absent or empty path falls back to the sound's default Uri, which is null for
        // CONNECT_TO_SERVER, so callers must handle a null result.
        String pathToSound = preferences.getString(sound.getKey(), "");

        return (!pathToSound.isEmpty()) ? Uri.parse(pathToSound) : sound.getValueDefault();
    }

    public String getHost() {
        // Combines the http/https flag, port and host into a base URL through
        // Lib.getFullHostFormatted. With the default host "-" the result is "-", but the port is
        // parsed first, so a non-numeric port still throws.
        return Lib.getFullHostFormatted(preferences.getBoolean(Settings.KEY_TYPE_HTTP, Settings.DEFAULT_TYPE_HTTP), Integer.parseInt(getPreference().getString(Settings.KEY_PORT, Settings.DEFAULT_PORT)), preferences.getString(Settings.KEY_HOST, Settings.DEFAULT_HOST));
    }

    public int getRepeatCount() {
        return Integer.parseInt(preferences.getString(Settings.KEY_TIME_REPEAT_REQUEST, String.valueOf(Settings.DEFAULT_REPEAT_REQUEST)));
    }

    public boolean isScreenActivate() {
        return preferences.getBoolean(Settings.KEY_SCREEN_DISPLAY_ACTIVE, Settings.DEFAULT_SCREEN_DISPLAY_ACTIVE);
    }

    public int getTypeHistorySort() {
        return Integer.parseInt(preferences.getString(Settings.KEY_LIST_TYPE_SORT, Settings.DEFAULT_HISTORY_TYPE_SORT));
    }

    public int getNightMode() {
        return Integer.parseInt(preferences.getString(Settings.KEY_APP_NIGHT_MODE, Settings.DEFAULT_APP_NIGHT_MODE));
    }

    public void setNightMode(String newValueMode) {
        // commit writes synchronously; getNightMode later needs a value that Integer.parseInt
        // accepts.
        preferences.edit().putString(Settings.KEY_APP_NIGHT_MODE, newValueMode).commit();
    }

    public boolean isMarkerCaptionVisible() {
        return preferences.getBoolean(Settings.KEY_MARKER_CAPTION_VISIBLE, Settings.DEFAULT_MARKER_CAPTION_VISIBLE);
    }

    public boolean isTrackerUse() {
        return preferences.getBoolean(Settings.KEY_TRACKER_USE, Settings.DEFAULT_TRACKER_USE);
    }

    public void resetTrackerUse() {
        // Writes only when the flag is currently true, so a call while tracking is already off
        // changes nothing.
        if (isTrackerUse()) {
            preferences.edit().putBoolean(Settings.KEY_TRACKER_USE, false).commit();
        }
    }

    public String getTrackerHost() {
        return preferences.getString(Settings.KEY_TRACKER_HOST, Settings.DEFAULT_TRACKER_HOST);
    }

    public int getTrackerPort() {
        return Integer.parseInt(preferences.getString(Settings.KEY_TRACKER_PORT, Settings.DEFAULT_TRACKER_PORT));
    }

    public int getTrackerParametrTime() {
        return Integer.parseInt(preferences.getString(Settings.KEY_TRACKER_SETTING_DELAY_TIME, Settings.DEFAULT_TRACKER_SETTING_DELAY_TIME));
    }

    public int getTrackerParametrPath() {
        return Integer.parseInt(preferences.getString(Settings.KEY_TRACKER_SETTING_DELAY_PATH, Settings.DEFAULT_TRACKER_SETTING_DELAY_PATH));
    }

    public int getTrackerParametrAngle() {
        return Integer.parseInt(preferences.getString(Settings.KEY_TRACKER_SETTING_DELAY_ANGLE, Settings.DEFAULT_TRACKER_SETTING_DELAY_ANGLE));
    }

    public String getTrackerSecurityKey() {
        return preferences.getString(Settings.KEY_TRACKER_SETTING_SECYRITY_KEY, Settings.DEFAULT_TRACKER_SETTING_SECYRITY_KEY);
    }

    public boolean isTrackerWriteLog() {
        return preferences.getBoolean(Settings.KEY_TRACKER_WRITE_LOG, Settings.DEFAULT_TRACKER_WRITE_LOG);
    }


}
