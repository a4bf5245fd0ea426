package unnamed;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Adds two-finger pinch and two-finger tap on top of single-finger handling. maxPointers is the
 * most fingers seen since the last full lift.
 */
public class MultiTouchGestureListener extends TouchGestureDetector
{

    public MultiTouchGestureListener(Context context, MapGestureListener gestureListener)
    {
        super(context, gestureListener);
        tapArmed = false;
        scaleActive = false;
    }

    @Override
    public void handleTouch(MotionEvent event)
    {
        pointerCount = event.getPointerCount();
        if(pointerCount > maxPointers)
            maxPointers = pointerCount;
        // Stores the first two pointers on every two-finger event. The pinch and two-finger tap
        // code work from these values.
        if(maxPointers >= 2 && pointerCount == 2)
        {
            firstX = event.getX(0);
            firstY = event.getY(0);
            secondX = event.getX(1);
            secondY = event.getY(1);
        }
        if(listener == null)
            return;
        // If the platform detector consumed the event, the only thing done here is resetting
        // maxPointers on lift.
        if(gestureDetector.onTouchEvent(event))
        {
            // Masked action: 0 down, 1 up, 2 move, 5 second pointer down, 6 pointer up.
            switch(event.getAction() & 0xff)
            {
            case 1:
                maxPointers = 1;
                break;
            }
            return;
        }
        switch(event.getAction() & 0xff)
        {
        case 0:
            lastY = 0.0F;
            lastX = 0.0F;
            scrolling = true;
            tapArmed = false;
            longPressAllowed = true;
            return;

        case 1:
            // The platform detector cancels its taps once a second finger comes down, so a
            // two-finger tap ends here instead of in onSingleTapUp.
            if(maxPointers == 2 && scaleActive)
                onSingleTapUp(event);
            listener.onUp(event.getX(), event.getY());
            scrolling = false;
            maxPointers = 1;
            return;

        case 2:
            // tapArmed is set when the second finger goes down, so here it means a pinch is in
            // progress.
            if(tapArmed)
            {
                // Pinch: scale relative to the distance at which it started
                float dx = firstX - secondX;
                float dy = firstY - secondY;
                float span = (float)Math.sqrt((dx * dx + dy * dy));
                float centerX = (firstX + secondX) / 2.0F;
                float centerY = (firstY + secondY) / 2.0F;
                // Example: fingers 300 px apart at the start and 150 px now give a scale of 0.5.
                float scale = span / initialSpan;
                listener.onScale(centerX, centerY, scale);
                scrolled = false;
                // scaleActive stays true only for 250 ms after the pinch starts, which lets a
                // quick two-finger tap still count.
                if(System.currentTimeMillis() - lastScaleTime > 250L)
                    scaleActive = false;
                break;
            }
            if(scrolling)
            {
                // (0,0) means there is no previous point yet. A move landing exactly at (0,0) sets
                // a new baseline instead of scrolling.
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
                    // The deltas are negated: dragging right scrolls by a negative x.
                    listener.onScroll(-dx, -dy, lastX, lastY);
                    lastX = x;
                    lastY = y;
                    scrolled = true;
                }
            }
            return;

        case 5:
            // Second finger down starts a pinch
            if(pointerCount == 2)
            {
                float dx = firstX - secondX;
                float dy = firstY - secondY;
                initialSpan = (float)Math.sqrt((dx * dx + dy * dy));
                // Fingers on the same point would make the scale a division by zero.
                if(initialSpan == 0.0F)
                    initialSpan = 1.0F;
                float centerX = (firstX + secondX) / 2.0F;
                float centerY = (firstY + secondY) / 2.0F;
                listener.onScaleBegin(centerX, centerY);
                tapArmed = true;
                scrolling = false;
                longPressAllowed = false;
                lastScaleTime = System.currentTimeMillis();
                scaleActive = true;
            }
            return;

        case 6:
            // Going from two fingers to one ends the pinch. Scrolling resumes from a fresh
            // baseline.
            if(pointerCount == 2)
            {
                tapArmed = false;
                scrolling = true;
                lastY = 0.0F;
                lastX = 0.0F;
                listener.onScaleEnd();
            }
            return;
        }
    }

    @Override
	public boolean onFling(MotionEvent motionevent, MotionEvent motionevent1, float velocityX, float velocityY)
    {
        // A fling after a pinch is swallowed unless a scroll happened after it.
        if(scrolled)
            return super.onFling(motionevent, motionevent1, velocityX, velocityY);
        else
            return true;
    }

    @Override
	public boolean onSingleTapUp(MotionEvent motionevent)
    {
        if(listener != null)
            if(maxPointers == 2 && pointerCount == 1 && scaleActive)
            {
                maxPointers = 1;
                float centerX = (firstX + secondX) / 2.0F;
                float centerY = (firstY + secondY) / 2.0F;
                listener.onTwoFingersSingleTap(centerX, centerY);
            } else
            if(maxPointers == 1)
            {
                float x = motionevent.getX();
                float y = motionevent.getY();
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
    protected boolean tapArmed;
    protected long lastScaleTime;
    protected boolean scaleActive;
}
