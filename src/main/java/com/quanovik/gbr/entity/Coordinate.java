package com.quanovik.gbr.entity;

import org.json.JSONObject;

import ru.yandex.yandexmapkit.utils.GeoPoint;

/**
 * Place of an alert. The server gives it as "lat" and "lon" of the alert; without them it stays
 * 0, 0, which counts as empty.
 */
public class Coordinate {

    private final double lat;
    private final double lon;

    public Coordinate(final double lat, final double lon) {
        this.lat = lat;
        this.lon = lon;
    }

    public Coordinate(final JSONObject obj) {
        this(obj.optDouble("lat", 0), obj.optDouble("lon", 0));
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public boolean isEmpty() {
        return lat == 0 && lon == 0;
    }

    public GeoPoint getGeoPoint() {
        return new GeoPoint(lat, lon);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Coordinate && ((Coordinate) o).lat == lat && ((Coordinate) o).lon == lon;
    }

    @Override
    public int hashCode() {
        return Double.valueOf(lat).hashCode() * 31 + Double.valueOf(lon).hashCode();
    }
}
