/*
 * Turns raw MotionEvents into map gestures for a MapGestureListener. handleTouch first gives each
 * event to a platform GestureDetector, which calls back into this object for taps, double taps,
 * long presses and flings. Only events the detector does not consume reach the manual down, move
 * and up handling, which keeps the last finger position and reports scrolls as deltas. The flags
 * and last position are shared by the callbacks and the subclass, so the order of events decides
 * which gesture wins.
 */
package unnamed;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

import ru.yandex.yandexmapkit.utils.Utils;

public class TouchGestureDetector
    implements android.view.GestureDetector.OnDoubleTapListener, android.view.GestureDetector.OnGestureListener
{

    public TouchGestureDetector(Context context, MapGestureListener gestureListener)
    {
        longPressAllowed = false;
        scrolling = false;
        scrolled = false;
        lastX = 0.0F;
        lastY = 0.0F;
        doubleTapPending = false;
        doubleTapArmed = false;
        // This object also implements OnDoubleTapListener, so the detector uses it for double taps
        // too.
        gestureDetector = new GestureDetector(context, this);
        listener = gestureListener;
    }

    public void handleTouch(MotionEvent event)
    {
        if(listener != null && !gestureDetector.onTouchEvent(event))
            switch(event.getAction())
            {
            case MotionEvent.ACTION_DOWN:
                lastY = 0.0F;
                lastX = 0.0F;
                scrolling = true;
                longPressAllowed = true;
                break;

            case MotionEvent.ACTION_UP:
                listener.onUp(event.getX(), event.getY());
                scrolling = false;
                break;

            case MotionEvent.ACTION_MOVE:
                if(scrolling)
                {
                    // Zero coordinates mean no anchor yet; that MOVE only records the position.
                    if(lastX == lastY && lastY == 0.0F)
                    {
                        lastX = event.getX();
                        lastY = event.getY();
                    } else
                    {
                        float x = event.getX();
                        float y = event.getY();
                        float dx = x - lastX;
                        float dy = y - lastY;
                        // Example: a move from (10,20) to (15,18) reports onScroll(-5, 2, 10, 20).
                        listener.onScroll(-dx, -dy, lastX, lastY);
                        lastX = x;
                        lastY = y;
                        scrolled = true;
                    }
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture, such as a cancelled second tap, ends a pending double tap.
                doubleTapArmed = false;
                doubleTapPending = false;
                break;
            }
    }

    /**
     * Consumes the double tap; the real handling is in onDoubleTapEvent.
     */
    public boolean onDoubleTap(MotionEvent event)
    {
        return true;
    }

    public boolean onDoubleTapEvent(MotionEvent event)
    {
        switch(event.getAction())
        {
        default:
            return true;

        // The second tap's down position anchors the check, and both flags are raised so a long
        // press is suppressed.
        case MotionEvent.ACTION_DOWN:
            downX = (int)event.getX();
            downY = (int)event.getY();
            doubleTapArmed = true;
            doubleTapPending = true;
            return true;

        case MotionEvent.ACTION_UP:
            // Reports the double tap only if the finger stayed near the second down position.
            if(doubleTapArmed)
                listener.onDoubleTap(event.getX(), event.getY());
            doubleTapArmed = false;
            doubleTapPending = false;
            return true;

        case MotionEvent.ACTION_MOVE:
            // Moving out of a 10x10 box around the second tap cancels the double tap
            int x = (int)event.getX();
            int y = (int)event.getY();
            if(!Utils.a(downX - 5, downY - 5, 10, 10, x, y))
            {
                doubleTapArmed = false;
                doubleTapPending = true;
            }
            break;
        }
        // Returning false on MOVE lets the event fall through to manual scrolling.
        return false;
    }

    public boolean onDown(MotionEvent event)
    {
        listener.onDown(event.getX(), event.getY());
        // Returning false leaves DOWN unconsumed, so handleTouch also resets the anchor and sets
        // scrolling.
        return false;
    }

    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {
        if(listener != null)
        {
            listener.onFling(velocityX, velocityY);
            // The detector consumes the UP that ends a fling, so onUp is reported here instead of
            // in handleTouch.
            listener.onUp(e2.getX(), e2.getY());
        }
        return true;
    }

    public void onLongPress(MotionEvent event)
    {
        // Suppressed during a double tap or when a pinch has cleared longPressAllowed.
        if(listener != null && !doubleTapPending && longPressAllowed)
        {
            float x = event.getX();
            float y = event.getY();
            listener.onLongPress(x, y);
            // Anchoring at the press point makes the next MOVE scroll from there.
            lastX = x;
            lastY = y;
        }
    }

    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
    {
        // Returning false leaves MOVE unconsumed so handleTouch does the scrolling.
        return false;
    }

    public void onShowPress(MotionEvent event)
    {
    }

    public boolean onSingleTapConfirmed(MotionEvent event)
    {
        // Taps are reported at once from onSingleTapUp, so the confirmed callback does nothing.
        return false;
    }

    public boolean onSingleTapUp(MotionEvent event)
    {
        // Also fires for the first tap of a double tap; returning true consumes that UP, so no
        // onUp follows a tap.
        if(listener != null)
        {
            float x = event.getX();
            float y = event.getY();
            listener.onSingleTapUp(x, y);
        }
        return true;
    }

    protected GestureDetector gestureDetector;
    protected MapGestureListener listener;
    protected boolean longPressAllowed;
    protected boolean scrolling;
    protected boolean scrolled;
    protected float lastX;
    protected float lastY;
    /**
     * Pending blocks long press; armed means the second tap may still fire onDoubleTap.
     */
    boolean doubleTapPending;
    boolean doubleTapArmed;
    int downX;
    int downY;
}
