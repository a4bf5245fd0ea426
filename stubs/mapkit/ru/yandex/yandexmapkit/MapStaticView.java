/* A plain stand-in for the Yandex map kit, written for this project from its callers; not the real library. */
package ru.yandex.yandexmapkit;

import android.content.Context;
import android.view.View;

public class MapStaticView extends View {

    public MapStaticView(Context context) {
        super(context);
    }
}
