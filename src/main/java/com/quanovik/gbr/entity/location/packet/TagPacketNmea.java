/*
 * Gives an NMEA tag's size as the 6-byte tag header plus the string length, or 0 for a null
 * string.
 */
package com.quanovik.gbr.entity.location.packet;

public class TagPacketNmea extends TagPacket {

    public TagPacketNmea(int aNum) {
        super(aNum);
    }

    /**
     * The computed size is also stored, so a later plain getSize() returns it.
     */
    public int getSize(String aNmeaString) {
        if (aNmeaString == null)
            size = 0;
        else
            size = HEADER_SIZE_TAG + aNmeaString.length();
        return size;
    }

}
