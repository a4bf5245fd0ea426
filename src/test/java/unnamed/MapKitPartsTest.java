/*
 * Exercises the map-kit helper classes in unnamed directly: TileCache buckets,
 * MapEventDispatcher's wait-and-deliver loop on MapModel, StaticViewHandler's redraw message, and
 * the one- and two-finger gesture detectors. Gestures are built as MotionEvents with times
 * relative to a shared down time and passed to handleTouch. A dynamic proxy for MapGestureListener
 * logs each callback as its name plus arguments, so a test compares that log. Long press and
 * double tap run on timers on the main looper, which the tests advance with idleFor.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static android.view.MotionEvent.*;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import ru.yandex.yandexmapkit.MapModel;
import ru.yandex.yandexmapkit.MapStaticView;
import ru.yandex.yandexmapkit.map.MapEvent;
import ru.yandex.yandexmapkit.map.Tile;

/** The map-kit parts in unnamed. */
@RunWith(RobolectricTestRunner.class)
public class MapKitPartsTest {
    private final List<String> calls = new ArrayList<>();
    /**
     * Every listener method is logged and returns null, so the log holds the full order of
     * callbacks.
     */
    private final MapGestureListener recorder = (MapGestureListener) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] {MapGestureListener.class}, (proxy, method, args) -> {
                calls.add(method.getName() + (args == null ? "" : Arrays.toString(args)));
                return null;
            });
    /**
     * Down time shared by every event of the current gesture, set by touch.
     */
    private long down;

    /** An event at t ms into the gesture, with a pointer for each x, y pair. */
    private MotionEvent at(int t, int action, float... xy) {
        // Values are read as x, y pairs, so a trailing odd value is dropped. Pointer ids follow
        // the order of the pairs.
        MotionEvent.PointerProperties[] p = new MotionEvent.PointerProperties[xy.length / 2];
        MotionEvent.PointerCoords[] c = new MotionEvent.PointerCoords[xy.length / 2];
        for (int i = 0; i < p.length; i++) {
            p[i] = new MotionEvent.PointerProperties();
            p[i].id = i;
            c[i] = new MotionEvent.PointerCoords();
            c[i].x = xy[2 * i];
            c[i].y = xy[2 * i + 1];
        }
        // The event time is down + t, for example at(50, …) lands 50 ms after the down. Pressure
        // and size are 1, and the remaining fields are 0.
        return MotionEvent.obtain(down, down + t, action, p.length, p, c, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** A new gesture, a second after the last one's timers. */
    private void touch(TouchGestureDetector d, MotionEvent... events) {
        // Idling a second first lets any pending long-press or double-tap timer from the previous
        // gesture fire before this one starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        down = SystemClock.uptimeMillis();
        // Cleared after the idle, so callbacks fired by the previous gesture's timers are dropped
        // and the log holds only this gesture.
        calls.clear();
        for (MotionEvent e : events)
            d.handleTouch(e);
    }

    @Test
    public void tileCache() {
        TileCache cache = new TileCache(3); // 4 buckets: 1, 5, 9, 13 and 1L << 32 share bucket 1
        long[] keys = {1, 5, 9, 13, 1L << 32, 2};
        for (long key : keys)
            cache.put(key, new Tile(key));
        for (long key : keys)
            assertEquals(key, cache.get(key).l()); // no eviction: a full bucket grows
        assertFalse(cache.contains(17));
        assertNull(cache.get(17));
        // Removing 9 from the shared bucket leaves its neighbours in that bucket reachable.
        cache.remove(9);
        assertFalse(cache.contains(9));
        assertTrue(cache.contains(5) && cache.contains(13) && cache.contains(1L << 32));
        cache.clear();
        for (long key : keys)
            assertFalse(cache.contains(key));
    }

    @Test
    public void dispatcherUntilDestroyed() throws Exception {
        MapModel model = new MapModel();
        List<MapEvent> got = new CopyOnWriteArrayList<>();
        // The listener is registered before the thread starts, so no delivered event is missed.
        model.mYMapListeners.add(got::add);
        Thread thread = new Thread(new MapEventDispatcher(model));
        thread.start();
        MapEvent first = new MapEvent(), second = new MapEvent();
        // Events are queued and notified under synObjectAction, as MapModel requires, so the
        // dispatcher wakes.
        synchronized (model.synObjectAction) {
            model.mListYMapEvent.add(first);
            model.mListYMapEvent.add(second);
            model.synObjectAction.notifyAll();
        }
        // Waits until both events are delivered and the thread is back in wait. It fails after 5
        // s, showing the events seen so far.
        for (long end = System.currentTimeMillis() + 5000; got.size() < 2 || thread.getState() != Thread.State.WAITING; Thread.sleep(10))
            assertTrue(got.toString(), System.currentTimeMillis() < end);
        assertEquals(Arrays.asList(first, second), got);
        assertTrue(model.mListYMapEvent.isEmpty());
        // The flag is set before the notify, so the woken dispatcher sees it and its thread ends.
        model.destroyed = true;
        synchronized (model.synObjectAction) {
            model.synObjectAction.notifyAll();
        }
        thread.join(5000);
        assertFalse(thread.isAlive());
    }

    @Test
    public void staticViewHandlerRedrawsOnZero() {
        int[] redraws = {0};
        // Overriding invalidate counts redraws without drawing anything.
        StaticViewHandler handler = new StaticViewHandler(new MapStaticView(RuntimeEnvironment.getApplication()) {
            @Override
            public void invalidate() {
                redraws[0]++;
            }
        });
        // A message with what 1 causes no redraw; only what 0 does, as the next pair shows.
        handler.sendEmptyMessage(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, redraws[0]);
        handler.sendEmptyMessage(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, redraws[0]);
    }

    @Test
    public void oneFingerGestures() {
        TouchGestureDetector d = new TouchGestureDetector(RuntimeEnvironment.getApplication(), recorder);
        // The finger moves 40 px in 30 ms and lifts. The first two callbacks are onDown and one
        // onScroll, and a fling comes before onUp.
        touch(d, at(0, ACTION_DOWN, 100, 100), at(10, ACTION_MOVE, 120, 100), at(20, ACTION_MOVE, 140, 110), at(30, ACTION_UP, 140, 110));
        assertEquals("[onDown[100.0, 100.0], onScroll[-20.0, -10.0, 120.0, 100.0]]", calls.subList(0, 2).toString());
        assertTrue(calls.toString(), calls.get(2).startsWith("onFling[") && calls.get(3).equals("onUp[140.0, 110.0]"));
        // A lift after 50 ms with no movement gives onSingleTapUp, and no onUp follows it.
        touch(d, at(0, ACTION_DOWN, 100, 100), at(50, ACTION_UP, 100, 100));
        assertEquals("[onDown[100.0, 100.0], onSingleTapUp[100.0, 100.0]]", calls.toString());
        // The second down comes 100 ms after the first lift, and the double tap is reported at the
        // second point.
        touch(d, at(0, ACTION_DOWN, 100, 100), at(50, ACTION_UP, 100, 100), at(150, ACTION_DOWN, 101, 101), at(200, ACTION_UP, 101, 101));
        assertEquals("onDoubleTap[101.0, 101.0]", calls.get(calls.size() - 1));
        touch(d, at(0, ACTION_DOWN, 100, 100));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Holding for a second fires onLongPress before the lift, then the lift gives onUp.
        d.handleTouch(at(1000, ACTION_UP, 100, 100));
        assertEquals("[onDown[100.0, 100.0], onLongPress[100.0, 100.0], onUp[100.0, 100.0]]", calls.toString());
        // a second tap cancelled instead of lifted leaves long presses working
        touch(d, at(0, ACTION_DOWN, 100, 100), at(50, ACTION_UP, 100, 100), at(150, ACTION_DOWN, 101, 101), at(200, ACTION_CANCEL, 101, 101));
        touch(d, at(0, ACTION_DOWN, 100, 100));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The idle runs the long-press timer that the cancelled second tap must not have disabled.
        assertTrue(calls.toString(), calls.contains("onLongPress[100.0, 100.0]"));
    }

    @Test
    public void twoFingerGestures() {
        MultiTouchGestureListener m = new MultiTouchGestureListener(RuntimeEnvironment.getApplication(), recorder);
        // The fingers spread from 100 px to 200 px apart around x 150, which gives scale 2.0 about
        // the focus (150, 100).
        touch(m, at(0, ACTION_DOWN, 100, 100), at(10, ACTION_POINTER_2_DOWN, 100, 100, 200, 100), at(20, ACTION_MOVE, 50, 100, 250, 100),
                at(30, ACTION_POINTER_2_UP, 50, 100, 250, 100), at(40, ACTION_UP, 50, 100));
        assertTrue(calls.toString(), calls.containsAll(Arrays.asList("onScaleBegin[150.0, 100.0]", "onScale[150.0, 100.0, 2.0]", "onScaleEnd")));
        // Two fingers down and up without moving count as one two-finger tap at their midpoint,
        // and not as a one-finger tap.
        touch(m, at(0, ACTION_DOWN, 100, 100), at(10, ACTION_POINTER_2_DOWN, 100, 100, 200, 100), at(30, ACTION_POINTER_2_UP, 100, 100, 200, 100), at(40, ACTION_UP, 100, 100));
        assertTrue(calls.toString(), calls.contains("onTwoFingersSingleTap[150.0, 100.0]"));
        assertFalse(calls.toString(), calls.contains("onSingleTapUp[100.0, 100.0]"));
    }
}
