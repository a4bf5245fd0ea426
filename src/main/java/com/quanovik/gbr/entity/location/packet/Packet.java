package com.quanovik.gbr.entity.location.packet;

import android.location.Location;

import com.quanovik.gbr.entity.location.LocationManagerUtil;
import com.quanovik.gbr.entity.location.StatusAlert;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Пакет для информации из @{@link LocationManager}
 */
public class Packet {

    private static final DecimalFormat FORMAT_COORDINATE_NMEA;  //формат координат для NMEA
    private static final DecimalFormat FORMAT_SPEED_AND_BEARING_NMEA;

    static {
        // The decimal separator is forced to '.' so NMEA output does not follow the device locale,
        // which may use a comma.
        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
        otherSymbols.setDecimalSeparator('.');
        // Minutes keep at least two integer digits and up to five fraction digits, e.g. 5.25 is
        // written as "05.25".
        FORMAT_COORDINATE_NMEA = new DecimalFormat("00.#####", otherSymbols);
        FORMAT_SPEED_AND_BEARING_NMEA = new DecimalFormat("0.0", otherSymbols);
    }

    private final Location location;
    private final int alert;
    private final boolean ping;
    /**
     * -1 means the time has not been taken yet; getTime sets it on the first call.
     */
    private long time = -1;
    private byte[] byteTemp = null;

    private Packet(Location aLocation, StatusAlert aStatusAlert, boolean aPing) {
        location = aLocation;
        alert = aStatusAlert.getSendValue();
        ping = aPing;
    }

    public Packet(Location aLocation, StatusAlert aStatusAlert) {
        this(aLocation, aStatusAlert, false);
    }

    /**
     * A ping has no location, so getNmeaString returns null for it.
     */
    public Packet() {
        this(null, StatusAlert.OFF, true);
    }

    /**
     * Returns coordinate in NMEA fromat.
     *
     * @param injectCoordinate coordinate in dec format.
     * @param digitsDegrees width of the degrees.
     * @return coordinate in NMEA format.
     */
    public static String getNmeaCoordinateFormat(double injectCoordinate, int digitsDegrees) {
        // Only the magnitude is encoded; the hemisphere letter comes from getLatitudePrefix or
        // getLongitudePrefix. Degrees are padded to digitsDegrees, 2 for latitude and 3 for
        // longitude. Example: 55.5 gives 55 degrees and 30.0 minutes, written as "5530".
        double coordinate = Math.abs(injectCoordinate);
        int degress = (int) Math.floor(coordinate);
        double rems = (coordinate - degress) * 60;
        return String.format("%1$0" + digitsDegrees + "d%2$s", degress, FORMAT_COORDINATE_NMEA.format(rems));
    }

    /**
     * Returns a notation for NMEA latitude.
     *
     * @param location location.
     * @return "N" or "S".
     */
    public static String getLatitudePrefix(Location location) {
        // Zero counts as north.
        return ((location.getLatitude() >= 0.0) ? "N" : "S");
    }

    /**
     * Returns a notation for NMEA longitude.
     *
     * @param location location.
     * @return "E" or "W".
     */
    public static String getLongitudePrefix(Location location) {
        // Zero counts as east.
        return ((location.getLongitude() >= 0.0) ? "E" : "W");
    }

    /**
     * Returns a NMEA string.
     *
     * @return a NMEA string, or null if no location.
     */
    public String getNmeaString() {
        if (location == null) {
            return null;
        }
        Date sysDate = new Date(location.getTime());
        SimpleDateFormat sdf;
        // Time and date are formatted in UTC, whatever the device time zone is.
        sdf = new SimpleDateFormat("HHmmss.SSS");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        String time = sdf.format(sysDate);
        sdf = new SimpleDateFormat("ddMMyy");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        String datestamp = sdf.format(sysDate);
        // Speed is converted from metres per second to knots (1 m/s = 1.94384 kn). The status
        // field is always "A".
        return "$GPRMC," + time + ",A,"
                + getNmeaCoordinateFormat(location.getLatitude(), 2) + "," + getLatitudePrefix(location) + ","
                + getNmeaCoordinateFormat(location.getLongitude(), 3) + "," + getLongitudePrefix(location) + ","
                + FORMAT_SPEED_AND_BEARING_NMEA.format(location.getSpeed() * 1.94384) + ","
                + FORMAT_SPEED_AND_BEARING_NMEA.format(location.getBearing()) + ","
                + datestamp;
    }

    public int getAlert() {
        return alert;
    }

    public long getTime() {
        // The time is fixed on the first call, not at construction, and later calls return the
        // same value.
        if (time == -1) time = System.currentTimeMillis();
        return time;
    }

    public byte[] getByteTemp() {
        return byteTemp;
    }

    public void setByteTemp(byte[] aByteTemp) {
        byteTemp = aByteTemp;
    }

    /**
     * Возвращает является ли пакет пингом.
     * @return - <code>true</code> - пакет это пинг.
     */
    public boolean isPing() {
        return ping;
    }

    @Override
    public String toString() {
        if (location == null)
            return "Packet{" + "alert=" + alert + ", time=" + new Date(time) + ", ping=" + ping + '}';
        else
            return "Packet{" + "lat=" + LocationManagerUtil.getLatitudeInput(location) + ", lon=" + LocationManagerUtil.getLongitudeInput(location) + ", location=" + location + ", nmea=" + getNmeaString() + ", alert=" + alert + ", time=" + new Date(time) + ", ping=" + ping + '}';
    }

}
