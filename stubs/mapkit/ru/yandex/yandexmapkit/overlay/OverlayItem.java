/* A plain stand-in for the Yandex map kit, written for this project from its callers; not the real library. */
package ru.yandex.yandexmapkit.overlay;

import android.graphics.drawable.Drawable;

import ru.yandex.yandexmapkit.overlay.balloon.BalloonItem;
import ru.yandex.yandexmapkit.utils.GeoPoint;

public class OverlayItem {

    private final GeoPoint point;
    public final Drawable drawable;
    public BalloonItem balloon;
    public int offsetX;
    public int offsetY;

    public OverlayItem(GeoPoint point, Drawable drawable) {
        this.point = point;
        this.drawable = drawable;
    }

    public GeoPoint getGeoPoint() {
        return point;
    }

    public void setBalloonItem(BalloonItem balloon) {
        this.balloon = balloon;
    }

    public void setOffsetX(int offsetX) {
        this.offsetX = offsetX;
    }

    public void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }
}
