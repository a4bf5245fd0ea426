/*
 * Adds two-finger pinch zoom and two-finger tap to the single-finger detector. handleTouch records
 * the peak pointer count and, while exactly two fingers are down, both positions. It gives each
 * event to the platform detector first, and otherwise handles masked actions so it sees pointer
 * down and up. A pinch runs from the second finger down until one of the two lifts and reports the
 * current span divided by the starting span. A two-finger tap still counts unless a pinch move
 * arrives more than 250 ms after the pinch began.
 */
package unnamed;

import android.content.Context;
import android.view.MotionEvent;

public class MultiTouchGestureListener extends TouchGestureDetector
{

    public MultiTouchGestureListener(Context context, MapGestureListener gestureListener)
    {
        super(context, gestureListener);
        pinching = false;
        twoFingerTapAllowed = false;
    }

    @Override
    public void handleTouch(MotionEvent event)
    {
        // maxPointers holds the most fingers seen in this gesture, and UP sets it back to 1.
        pointerCount = event.getPointerCount();
        if(pointerCount > maxPointers)
            maxPointers = pointerCount;
        // With three or more fingers the stored pair stays frozen at the last two-finger event.
        if(maxPointers >= 2 && pointerCount == 2)
        {
            firstX = event.getX(0);
            firstY = event.getY(0);
            secondX = event.getX(1);
            secondY = event.getY(1);
        }
        if(listener == null)
            return;
        // A consumed UP, such as a tap or fling, still resets the peak count so the next gesture
        // counts from 1.
        if(gestureDetector.onTouchEvent(event))
        {
            // Masking strips the pointer index, so pointer down and up match their cases.
            switch(event.getAction() & MotionEvent.ACTION_MASK)
            {
            case MotionEvent.ACTION_UP:
                maxPointers = 1;
                break;
            }
            return;
        }
        switch(event.getAction() & MotionEvent.ACTION_MASK)
        {
        case MotionEvent.ACTION_DOWN:
            // Zero coordinates mean no scroll anchor yet; the first MOVE sets one.
            lastY = 0.0F;
            lastX = 0.0F;
            scrolling = true;
            pinching = false;
            longPressAllowed = true;
            return;

        case MotionEvent.ACTION_UP:
            // The platform detector cancels its taps once a second finger comes down, so a
            // two-finger tap ends here instead of in onSingleTapUp.
            if(maxPointers == 2 && twoFingerTapAllowed)
                onSingleTapUp(event);
            listener.onUp(event.getX(), event.getY());
            scrolling = false;
            maxPointers = 1;
            return;

        case MotionEvent.ACTION_MOVE:
            if(pinching)
            {
                // Pinch: scale relative to the distance at which it started
                float dx = firstX - secondX;
                float dy = firstY - secondY;
                float span = (float)Math.sqrt(dx * dx + dy * dy);
                float centerX = (firstX + secondX) / 2.0F;
                float centerY = (firstY + secondY) / 2.0F;
                // Example: fingers starting at (100,100) and (100,200) give initialSpan 100; at
                // (100,50) and (100,250) the span is 200, so onScale(100, 150, 2.0).
                float scale = span / initialSpan;
                listener.onScale(centerX, centerY, scale);
                // Clearing scrolled makes onFling swallow a fling that ends a pinch.
                scrolled = false;
                // twoFingerTapAllowed stays true only for 250 ms after the pinch starts, which lets
                // a quick two-finger tap still count.
                if(System.currentTimeMillis() - pinchStartTime > 250L)
                    twoFingerTapAllowed = false;
                break;
            }
            if(scrolling)
            {
                // First MOVE after an anchor reset only records the position and reports no
                // scroll.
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
                    // Deltas are negated: a finger moving from (10,20) to (15,18) gives
                    // onScroll(-5, 2, 10, 20).
                    listener.onScroll(-dx, -dy, lastX, lastY);
                    lastX = x;
                    lastY = y;
                    scrolled = true;
                }
            }
            return;

        case MotionEvent.ACTION_POINTER_DOWN:
            // Second finger down starts a pinch
            if(pointerCount == 2)
            {
                float dx = firstX - secondX;
                float dy = firstY - secondY;
                initialSpan = (float)Math.sqrt(dx * dx + dy * dy);
                // Fingers at the same point give span 0; using 1 keeps the division in the MOVE
                // step finite.
                if(initialSpan == 0.0F)
                    initialSpan = 1.0F;
                float centerX = (firstX + secondX) / 2.0F;
                float centerY = (firstY + secondY) / 2.0F;
                listener.onScaleBegin(centerX, centerY);
                pinching = true;
                scrolling = false;
                longPressAllowed = false;
                pinchStartTime = System.currentTimeMillis();
                twoFingerTapAllowed = true;
            }
            return;

        case MotionEvent.ACTION_POINTER_UP:
            // Going from two fingers to one ends the pinch and clears the anchor, so the remaining
            // finger scrolls from its next position rather than jumping.
            if(pointerCount == 2)
            {
                pinching = false;
                scrolling = true;
                lastY = 0.0F;
                lastX = 0.0F;
                listener.onScaleEnd();
            }
            return;
        }
    }

    @Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {
        // Flings pass to the base handler only if a scroll step happened since the last pinch
        // move; otherwise they are consumed with no callback.
        if(scrolled)
            return super.onFling(e1, e2, velocityX, velocityY);
        else
            return true;
    }

    @Override
	public boolean onSingleTapUp(MotionEvent event)
    {
        if(listener != null)
            if(maxPointers == 2 && pointerCount == 1 && twoFingerTapAllowed)
            {
                maxPointers = 1;
                float centerX = (firstX + secondX) / 2.0F;
                float centerY = (firstY + secondY) / 2.0F;
                listener.onTwoFingersSingleTap(centerX, centerY);
            } else
            if(maxPointers == 1)
            {
                float x = event.getX();
                float y = event.getY();
                listener.onSingleTapUp(x, y);
            }
        return true;
    }

    protected float firstX;
    protected float firstY;
    protected float secondX;
    protected float secondY;
    protected float initialSpan;
    protected int pointerCount;
    protected int maxPointers;
    protected boolean pinching;
    protected long pinchStartTime;
    protected boolean twoFingerTapAllowed;
}
