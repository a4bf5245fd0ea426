/* A plain stand-in for the Yandex map kit, written for this project from its callers; not the real library. */
package ru.yandex.yandexmapkit.map;

public class Tile {

    private final long key;

    public Tile(long key) {
        this.key = key;
    }

    /**
     * The tile's key in TileCache.
     */
    public long l() {
        return key;
    }
}
