/*
 * Adds one pin to the library's tiling image view. setPin stores a point in source-image pixels
 * and asks for a redraw. After the image is drawn, onDraw converts the point to view coordinates
 * at the current scale and translation and draws the marker centred there.
 */
package com.davemorrissey.labs.subscaleview.extension;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

/**
 * A SubsamplingScaleImageView that draws a marker bitmap centred on the pin's source point.
 */
public class PinView extends SubsamplingScaleImageView {

    private final Bitmap marker;
    private final Paint paint = new Paint();
    private PointF pin;

    public PinView(Context context, Bitmap marker) {
        super(context);
        this.marker = marker;
    }

    public void setPin(PointF pin) {
        this.pin = pin;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until the image is ready, because the source-to-view mapping needs its
        // size and scale.
        if (pin == null || !isReady())
            return;
        PointF point = sourceToViewCoord(pin);
        // The marker is drawn only when its centre falls inside the view, edges included; a marker
        // whose centre is inside can still overhang the edge.
        if (point != null && point.x >= 0 && point.y >= 0 && point.x <= getWidth() && point.y <= getHeight())
            canvas.drawBitmap(marker, point.x - marker.getWidth() / 2f, point.y - marker.getHeight() / 2f, paint);
    }
}
