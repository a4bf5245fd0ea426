/*
 * Shows alerts as markers on one shared Yandex map view and lets the user move the map to the
 * current alert. onCreate takes the map from the app service through setMap, which also caches the
 * map's controller and its overlay with id 999. onCreateView detaches that view from any earlier
 * parent and returns it, and onDestroyView detaches it again. update rebuilds the markers in that
 * overlay, building each one with createOverlayItem from getMarker (image plus optional caption)
 * and deltaMarker (offset). The menu item animates the map to the current alert.
 */
package com.quanovik.gbr.activity.fragment.alert;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.quanovik.gbr.R;
import com.quanovik.gbr.entity.Alert;
import com.quanovik.gbr.entity.AlertOverlay;

import ru.yandex.yandexmapkit.MapController;
import ru.yandex.yandexmapkit.MapView;
import ru.yandex.yandexmapkit.OverlayManager;
import ru.yandex.yandexmapkit.overlay.Overlay;
import ru.yandex.yandexmapkit.overlay.OverlayItem;
import ru.yandex.yandexmapkit.overlay.balloon.BalloonItem;
import ru.yandex.yandexmapkit.utils.GeoPoint;

public class MapFragment extends BaseDetailsFragment {
    public static final String NAME = "Карта";

    /**
     * One paint shared by every instance; getMarker draws captions with it and deltaMarker
     * measures them with it, so the caption image and the marker offset agree only while both use
     * this same paint.
     */
    private static final Paint paint = new Paint();
    static {
        paint.setColor(Color.argb(255, 236, 56, 41));
        paint.setTextSize(22);
        paint.setAntiAlias(true);
        paint.setFakeBoldText(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.LEFT);
    }

    private MapController controller;
    private Overlay overlay;
    private MapView map;

    /**
     * Builds a ready map for a context: built-in screen buttons, HD mode, an AlertOverlay added to
     * the overlay manager, and the my-location overlay enabled.
     */
    public static MapView buildMap(Context context) {
        MapView map = new MapView(context, "YOUR_YANDEX_MAPKIT_API_KEY");
        MapController controller = map.getMapController();
        OverlayManager overlayManager = controller.getOverlayManager();
        map.showBuiltInScreenButtons(true);
        controller.setHDMode(true);
        overlayManager.addOverlay(new AlertOverlay(controller));
        overlayManager.getMyLocation().setEnabled(true);
        return map;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // setMap runs only while no map is set, so a map assigned earlier is kept.
        if (isMapNull())
            setMap(getApp().getService().getMapView());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view can have only one parent, and the shared map may still sit in a container from an
        // earlier view; the fragment's container would throw IllegalStateException when adding a
        // view that still has a parent.
        removeMapAtParent();
        return map;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Markers are rebuilt on every view creation so they follow the service's current alert
        // list.
        update();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching here frees the shared map so the next onCreateView, in this or another
        // fragment, can attach it.
        removeMapAtParent();
    }

    private void removeMapAtParent() {
        if (map != null) {
            ViewGroup parent = (ViewGroup) map.getParent();
            if (parent != null)
                parent.removeView(map);
        }
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.map, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.location_alarm:
                // An alert with an empty coordinate cannot be centred on, so a long toast is shown
                // instead of moving the map.
                if (getAlert().getCoordinate().isEmpty())
                    Toast.makeText(getActivity(), "Объект не привязан к карте", Toast.LENGTH_LONG).show();
                else
                    jumpAnimate();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public void jumpAnimate() {
        // Moves the map to the current alert with animation; jump does the same without animation.
        // Both require setMap to have set the controller.
        controller.setPositionAnimationTo(getAlert().getCoordinate().getGeoPoint());
    }

    public void jump() {
        controller.setPositionNoAnimationTo(getAlert().getCoordinate().getGeoPoint());
    }

    public void update() {
        // Clearing first keeps repeated updates from stacking duplicate markers; alerts with an
        // empty coordinate get no marker, and each marker's balloon shows the customer number and
        // address.
        overlay.clearOverlayItems();
        for (Alert alertBuf : getApp().getService().getData().getAlertList().values()) {
            if (!alertBuf.getCoordinate().isEmpty()) {
                OverlayItem overlayItem = createOverlayItem(alertBuf);
                BalloonItem alertBalloon = new BalloonItem(getActivity(), overlayItem.getGeoPoint());
                alertBalloon.setText("Объект: " + alertBuf.getCustNum() + "\nАдрес: " + alertBuf.getAddress());
                overlayItem.setBalloonItem(alertBalloon);
                overlay.addOverlayItem(overlayItem);
            }
        }
        // The map is asked to repaint once, after all items are added, so the new markers appear.
        controller.notifyRepaint();
    }

    private OverlayItem createOverlayItem(Alert alert) {
        OverlayItem item = new OverlayItem(new GeoPoint(alert.getCoordinate().getLat(), alert.getCoordinate()
                .getLon()), getMarker(String.valueOf(alert.getCustNum()), getAlert().equals(alert)));
        deltaMarker(item, String.valueOf(alert.getCustNum()));
        return item;
    }

    /**
     * Подсчитывает и устанавливает маркеру оффсет. Если отрисована подпись для
     * маркер то смещение отсчитывается от центра по x получается делением
     * сумму длины геткста и размера маркера с двух сторон. Если подписи нет дельта
     * считается только половина высоты маркера
     */
    private void deltaMarker(OverlayItem item, String text) {
        // Example with a 40x60 marker and a caption measured at 50 (40 of text plus 10 of
        // padding): with captions on, width = 90, height = 65, dx = 45 - 20 = 25, dy = 32, so the
        // offsets are -25 and 32; with captions off, they are 0 and 30.
        Bitmap bitmap = getBitmap(false);
        int dx = 0;
        int dy = bitmap.getHeight() / 2;
        if (getApp().getSettings().isMarkerCaptionVisible()) {
            int width = getSizeText(text, paint).width() + bitmap.getWidth();
            int height = bitmap.getHeight() + 5;
            dx = width / 2 - bitmap.getWidth() / 2;
            dy = height / 2;
        }
        item.setOffsetX(-dx);
        item.setOffsetY(dy);
    }

    private Bitmap getBitmap(boolean selected) {
        // Each call decodes and copies a new mutable ARGB_8888 bitmap, so the caller owns it and
        // may recycle it without affecting other markers.
        return selected ? BitmapFactory.decodeResource(getResources(), R.drawable.marker_alert_selected).copy(Bitmap.Config.ARGB_8888, true)
                : BitmapFactory.decodeResource(getResources(), R.drawable.marker_alert).copy(Bitmap.Config.ARGB_8888, true);
    }

    private Drawable getMarker(String caption, boolean selected) {
        Bitmap sourceMarker = getBitmap(selected);
        BitmapDrawable drawable;
        if (getApp().getSettings().isMarkerCaptionVisible()) {
            int widthText = getSizeText(caption, paint).width();
            int x = sourceMarker.getWidth();
            int y = sourceMarker.getHeight() + 5;
            Bitmap marker = null;
            try {
                // The canvas is the marker plus the caption width wide and 5 pixels taller; the
                // caption starts just right of the marker with its baseline at the bottom edge, so
                // the text sits beside the marker's lower part.
                marker = Bitmap.createBitmap(sourceMarker.getWidth() + widthText, sourceMarker.getHeight() + 5, Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError e) {
                // Without memory for the caption the plain marker is shown.
                return new BitmapDrawable(getResources(), sourceMarker);
            }
            Canvas canvas = new Canvas(marker);
            canvas.drawBitmap(sourceMarker, 0, 0, null);
            canvas.drawText(caption, x, y, paint);
            // The source is recycled only after it has been drawn into the new bitmap; on the
            // OutOfMemoryError path it is not recycled because it is itself the returned image.
            sourceMarker.recycle();
            drawable = new BitmapDrawable(getResources(), marker);
        }
        else
            drawable = new BitmapDrawable(getResources(), sourceMarker);
        return drawable;
    }

    public static Rect getSizeText(String text, Paint paint) {
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        // The right edge is widened by 10 pixels, so both the caption canvas in getMarker and the
        // offset in deltaMarker include a 10-pixel gap after the text.
        bounds.set(bounds.left, bounds.top, bounds.right + 10, bounds.bottom);
        return bounds;
    }

    /**
     * Возвращает истину если карта не определена
     */
    public boolean isMapNull() {
        return map == null;
    }

    public void setMap(MapView map) {
        this.map = map;
        controller = map.getMapController();
        // The first overlay with id 999 becomes the one update fills; if none matches, overlay
        // keeps its previous value, and update needs a matching overlay to have been found.
        for (Object over : controller.getOverlayManager().getOverlays()) {
            if (((Overlay) over).getId() == 999) {
                overlay = (Overlay) over;
                break;
            }
        }
    }
}
