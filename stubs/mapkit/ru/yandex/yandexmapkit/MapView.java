/* A plain stand-in for the Yandex map kit, written for this project from its callers; not the real library. */
package ru.yandex.yandexmapkit;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class MapView extends View {

    private final MapController controller = new MapController(this);

    public MapView(Context context, String apiKey) {
        super(context);
        setBackgroundColor(Color.LTGRAY);
    }

    public MapController getMapController() {
        return controller;
    }

    public void showBuiltInScreenButtons(boolean show) {
    }
}
