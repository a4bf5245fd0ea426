package com.quanovik.gbr.entity.location;

/**
 * Alarm mode of the tracker; the send value goes into the packet's ALERT tag.
 */
public enum StatusAlert {
    OFF, ON;

    // OFF пишется в пакет как 0, ON как 1
    public int getSendValue() {
        return ordinal();
    }
}
