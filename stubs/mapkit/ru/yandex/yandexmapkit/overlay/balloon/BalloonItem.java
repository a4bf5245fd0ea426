/* A plain stand-in for the Yandex map kit, written for this project from its callers; not the real library. */
package ru.yandex.yandexmapkit.overlay.balloon;

import android.content.Context;

import ru.yandex.yandexmapkit.utils.GeoPoint;

public class BalloonItem {

    public String text;

    public BalloonItem(Context context, GeoPoint point) {
    }

    public void setText(String text) {
        this.text = text;
    }
}
