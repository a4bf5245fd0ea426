/* A plain stand-in for the Yandex map kit, written for this project from its callers; not the real library. */
package ru.yandex.yandexmapkit.utils;

public class Utils {

    /**
     * Whether the point (px, py) lies in the rectangle with its left top corner at (x, y), edges
     * included.
     */
    public static boolean a(int x, int y, int width, int height, int px, int py) {
        return px >= x && px <= x + width && py >= y && py <= y + height;
    }
}
