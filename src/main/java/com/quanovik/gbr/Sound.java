/*
 * Names each event sound with a numeric type, the preference key that holds a user-chosen
 * ringtone, and a default Uri used when none is set.
 */
package com.quanovik.gbr;

import android.net.Uri;

public enum Sound {

    NOTHING(0, null, null),

    NEW_ALERT(1, "ringtone_event_new_alert", "content://settings/system/notification_sound"),

    CANCEL_ALERT(2, "ringtone_event_cancel_alert", "content://settings/system/notification_sound"),

    CONNECT_TO_SERVER(3, "ringtone_event_connect_to_server", null);

    private final String key;
    private final Uri valueDefault;
    private final int type;

    Sound(int type, String key, String pathToSound) {
        this.key = key;
        this.type = type;
        // A null path leaves the default Uri null; Uri.parse runs once per constant, when the enum
        // loads.
        if (pathToSound != null) {
            this.valueDefault = Uri.parse(pathToSound);
        } else {
            this.valueDefault = null;
        }
    }

    public Uri getValueDefault() {
        return valueDefault;
    }

    public String getKey() {
        return key;
    }

    public int getType() {
        return type;
    }
}
