package com.quanovik.gbr.entity.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.quanovik.gbr.entity.location.function.Action;
import com.quanovik.gbr.entity.location.function.ActionLocationChanged;
import com.quanovik.gbr.entity.location.function.ActionStatusLocationChange;

/**
 * Подписка на обновления GPS провайдера {@link LocationManager}. Callbacks run on the main looper.
 */
public class LocationManagerUtil implements LocationListener {

    private final LocationManager locationManager;
    private volatile boolean subscribe = false;
    private volatile StatusLocation statusLocation = StatusLocation.OFF;

    private Action actionProviderDisable, actionProviderEnable;
    private ActionStatusLocationChange actionStatusLocationChange;
    private ActionLocationChanged actionLocationChanged;

    public LocationManagerUtil(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static float getBetweenDistance(Location a, Location b) {
        return a.distanceTo(b);
    }

    // изменение направления в градусах, от 0 до 180
    public static float getBetweenDirection(Location a, Location b) {
        float d = Math.abs(a.getBearing() - b.getBearing());
        return d > 180 ? 360 - d : d;
    }

    public static String getLatitudeInput(Location location) {
        return String.valueOf(location.getLatitude());
    }

    public static String getLongitudeInput(Location location) {
        return String.valueOf(location.getLongitude());
    }

    public void setActionProviderDisable(Action action) {
        actionProviderDisable = action;
    }

    public void setActionProviderEnable(Action action) {
        actionProviderEnable = action;
    }

    public void setActionStatusLocationChange(ActionStatusLocationChange action) {
        actionStatusLocationChange = action;
    }

    public void setActionLocationChanged(ActionLocationChanged action) {
        actionLocationChanged = action;
    }

    public void subscribe() {
        subscribe = true;
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this, Looper.getMainLooper());
    }

    public void unsubscribe() {
        subscribe = false;
        locationManager.removeUpdates(this);
        setStatusLocation(StatusLocation.OFF);
    }

    public boolean isSubscribe() {
        return subscribe;
    }

    public StatusLocation getStatusLocation() {
        return statusLocation;
    }

    private void setStatusLocation(StatusLocation status) {
        StatusLocation old = statusLocation;
        if (old != status) {
            statusLocation = status;
            actionStatusLocationChange.action(old, status);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        setStatusLocation(StatusLocation.AVAILABLE);
        actionLocationChanged.action(location);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        // OUT_OF_SERVICE = 0, TEMPORARILY_UNAVAILABLE = 1, AVAILABLE = 2 идут в enum сразу после OFF
        setStatusLocation(StatusLocation.values()[status + 1]);
    }

    @Override
    public void onProviderEnabled(String provider) {
        // провайдер включен, ждём первую точку
        setStatusLocation(StatusLocation.TEMPORARILY_UNAVAILABLE);
        actionProviderEnable.action();
    }

    @Override
    public void onProviderDisabled(String provider) {
        setStatusLocation(StatusLocation.OFF);
        actionProviderDisable.action();
    }
}
