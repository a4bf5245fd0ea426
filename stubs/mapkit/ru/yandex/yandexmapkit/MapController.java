/* A plain stand-in for the Yandex map kit, written for this project from its callers; not the real library. */
package ru.yandex.yandexmapkit;

import ru.yandex.yandexmapkit.utils.GeoPoint;

public class MapController {

    private final MapView mapView;
    private final OverlayManager overlayManager = new OverlayManager();
    private GeoPoint mapCenter;

    MapController(MapView mapView) {
        this.mapView = mapView;
    }

    public OverlayManager getOverlayManager() {
        return overlayManager;
    }

    public void setHDMode(boolean hdMode) {
    }

    public void setPositionAnimationTo(GeoPoint point) {
        mapCenter = point;
    }

    public void setPositionNoAnimationTo(GeoPoint point) {
        mapCenter = point;
    }

    /**
     * The last point the map was moved to, null before the first move.
     */
    public GeoPoint getMapCenter() {
        return mapCenter;
    }

    public void notifyRepaint() {
        mapView.invalidate();
    }
}
