/* A plain stand-in for the Yandex map kit, written for this project from its callers; not the real library. */
package ru.yandex.yandexmapkit;

import java.util.ArrayList;
import java.util.List;

import ru.yandex.yandexmapkit.overlay.Overlay;

public class OverlayManager {

    private final List<Overlay> overlays = new ArrayList<>();
    private final MyLocation myLocation = new MyLocation();

    public void addOverlay(Overlay overlay) {
        overlays.add(overlay);
    }

    public List<Overlay> getOverlays() {
        return overlays;
    }

    public MyLocation getMyLocation() {
        return myLocation;
    }

    public static class MyLocation {
        public boolean enabled;

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }
    }
}
