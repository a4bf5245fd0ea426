package unnamed;

/**
 * Receives the gestures that TouchGestureDetector and MultiTouchGestureListener recognise, in view
 * coordinates.
 */
public interface MapGestureListener
{
    void onDown(float x, float y);

    void onUp(float x, float y);

    void onScroll(float dx, float dy, float x, float y);

    void onFling(float velocityX, float velocityY);

    void onSingleTapUp(float x, float y);

    void onDoubleTap(float x, float y);

    void onLongPress(float x, float y);

    void onScaleBegin(float centerX, float centerY);

    void onScale(float centerX, float centerY, float scale);

    void onScaleEnd();

    void onTwoFingersSingleTap(float centerX, float centerY);
}
