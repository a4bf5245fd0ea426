/*
 * Describes packet tags as a number narrowed to short plus a byte size, with three shared
 * instances. NMEA starts at size 0 and gets its size from a string through TagPacketNmea, while
 * the other two tags have fixed sizes.
 */
package com.quanovik.gbr.entity.location.packet;

public class TagPacket {

    public static final TagPacketNmea NMEA;
    public static final TagPacket SYSTEM_TIME;
    public static final TagPacket ALERT;

    public static final int HEADER_SIZE_TAG = 6;

    static {
        NMEA = new TagPacketNmea(1);
        SYSTEM_TIME = new TagPacket(2, 14);
        ALERT = new TagPacket(3, 10);
    }

    protected final short num;
    protected int size;

    protected TagPacket(int aNum) {
        num = (short) aNum;
        size = 0;
    }

    protected TagPacket(int aNum, int aSize) {
        num = (short) aNum;
        size = aSize;
    }

    public short getNum() {
        return num;
    }

    public int getSize() {
        return size;
    }

}
