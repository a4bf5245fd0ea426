package com.quanovik.gbr.entity.location;

import android.util.Log;

import com.quanovik.gbr.entity.location.packet.Packet;

/**
 * Writes one line per packet to the system log while writing is on.
 */
public class Logs {

    private static volatile boolean write = false;

    public static void setWrite(boolean b) {
        write = b;
    }

    public static void writeLog(String tag, Packet pkt) {
        writeLog(tag, "", pkt);
    }

    public static void writeLog(String tag, String text, Packet pkt) {
        if (write) Log.i("tracker", tag + " " + text + " " + pkt);
    }
}
