/*
 * Map overlay for the MapKit controller that always reports the fixed id 999, in place of the base
 * Overlay's id.
 */
package com.quanovik.gbr.entity;

import ru.yandex.yandexmapkit.MapController;
import ru.yandex.yandexmapkit.overlay.Overlay;

public class AlertOverlay extends Overlay {

    public AlertOverlay(MapController mapController) {
        super(mapController);

    }

    /**
     * Принудительно переопределяем ид
     */
    @Override
    public int getId() {
        return 999;
    }
}
