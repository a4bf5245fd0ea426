/* A plain stand-in for the Yandex map kit, written for this project from its callers; not the real library. */
package ru.yandex.yandexmapkit;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import ru.yandex.yandexmapkit.map.MapEvent;
import ru.yandex.yandexmapkit.map.OnMapListener;

/**
 * Whoever queues an event in mListYMapEvent does it under synObjectAction and notifies it.
 */
public class MapModel {
    public volatile boolean destroyed;
    public final Object synObjectAction = new Object();
    public final LinkedList<MapEvent> mListYMapEvent = new LinkedList<>();
    public final List<OnMapListener> mYMapListeners = new ArrayList<>();
}
