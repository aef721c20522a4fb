/*
 * Keeps a zoom factor and a focus point in the child's own coordinates; dispatchDraw maps the
 * focus to the centre and scales by the zoom, so the child is never moved or laid out again.
 * onSizeChanged recentres the focus. onTouchEvent feeds pinches to the ScaleGestureDetector and
 * turns single-finger moves into focus shifts. Every change passes through clampFocus, which keeps
 * the zoomed child covering the view and redraws it. The clamp bounds come from the view's own
 * size, so they match the child only when the child fills the view.
 */
package com.brisaro.indoorpin.sdk.helper;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;

/**
 * A FrameLayout that draws its child zoomed about a focus point: the focus, a point of the child,
 * stands at the view's centre. A pinch zooms between 1 and the maximum zoom, a drag pans.
 */
public class ZoomView extends FrameLayout {

    private float zoom = 1.0f;
    private float maxZoom = 2.0f;
    /**
     * The child point drawn at the view's centre, in unzoomed child pixels.
     */
    private float focusX, focusY;
    /**
     * The previous pointer position in view pixels; drags move the focus by the difference.
     */
    private float lastX, lastY;
    private final ScaleGestureDetector scaleDetector;

    public ZoomView(Context context) {
        super(context);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The child's point under the fingers stays under them.
                float offsetX = detector.getFocusX() - getWidth() / 2f;
                float offsetY = detector.getFocusY() - getHeight() / 2f;
                // For example, with a view 300 wide, zoom 2, focusX 150 and fingers at x 250: the
                // offset is 100 and pointX is 200. At zoom 4, focusX becomes 200 - 25 = 175, and
                // 150 + 4 × (200 - 175) = 250, so the point is still drawn under the fingers.
                float pointX = focusX + offsetX / zoom;
                float pointY = focusY + offsetY / zoom;
                // The new zoom is kept within 1 to maxZoom, whatever the gesture's factor.
                zoom = Math.max(1.0f, Math.min(maxZoom, zoom * detector.getScaleFactor()));
                focusX = pointX - offsetX / zoom;
                focusY = pointY - offsetY / zoom;
                clampFocus();
                return true;
            }
        });
    }

    /**
     * The current zoom isn't re-capped here; setStartZoom caps against the maximum in force when
     * it is called, so the order of the two calls matters.
     */
    public void setMaxZoom(float maxZoom) {
        this.maxZoom = maxZoom;
    }

    public void setStartZoom(float startZoom) {
        zoom = Math.min(startZoom, maxZoom);
        clampFocus();
    }

    public float getZoom() {
        return zoom;
    }

    public float getZoomFocusX() {
        return focusX;
    }

    public float getZoomFocusY() {
        return focusY;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Before layout the width is 0, so an earlier clamp pinned the focus to 0; this recentres
        // it.
        focusX = w / 2f;
        focusY = h / 2f;
        clampFocus();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_MOVE:
            // A single finger pans only while no pinch is running. Dividing by zoom turns screen
            // pixels into child pixels: a 35 px drag at zoom 7 moves the focus 5 px against the
            // drag, so the content follows the finger.
            if (event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
                focusX -= (event.getX() - lastX) / zoom;
                focusY -= (event.getY() - lastY) / zoom;
                clampFocus();
            }
            // fall through
        case MotionEvent.ACTION_DOWN:
            // Every move updates the last position, pinch moves included, so the next
            // single-finger move starts from where the finger now is and doesn't jump.
            lastX = event.getX();
            lastY = event.getY();
            break;
        case MotionEvent.ACTION_POINTER_UP:
            // The finger that stays becomes the base for the next delta; with two fingers down,
            // lifting index 0 leaves index 1.
            int staying = event.getActionIndex() == 0 ? 1 : 0;
            lastX = event.getX(staying);
            lastY = event.getY(staying);
            break;
        }
        // Every event is consumed, so the following moves of the gesture keep arriving here.
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.save();
        canvas.translate(getWidth() / 2f, getHeight() / 2f);
        canvas.scale(zoom, zoom);
        // The order of these three calls puts a child point p at centre + zoom × (p - focus).
        canvas.translate(-focusX, -focusY);
        super.dispatchDraw(canvas);
        canvas.restore();
    }

    private void clampFocus() {
        // The zoomed child keeps filling the view.
        float halfWidth = getWidth() / (2 * zoom);
        float halfHeight = getHeight() / (2 * zoom);
        focusX = Math.max(halfWidth, Math.min(getWidth() - halfWidth, focusX));
        focusY = Math.max(halfHeight, Math.min(getHeight() - halfHeight, focusY));
        invalidate();
    }
}
