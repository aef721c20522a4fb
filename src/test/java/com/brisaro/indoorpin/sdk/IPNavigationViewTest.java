/*
 * Checks IPNavigationView, whose root holds a hidden first child and a ZoomView wrapping a layout
 * of the floor image and the pin. The setup shows the view and waits until both layout children
 * exist and the image has been measured, because the pin's position is scaled by the measured
 * size. One test samples the pin's move animation at its end. The other sends synthetic touches to
 * the ZoomView to check the zoom cap and the drag rule, then checks scroolToXY.
 */
package com.brisaro.indoorpin.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;

import com.brisaro.indoorpin.sdk.helper.Util;
import com.brisaro.indoorpin.sdk.helper.ZoomView;
import com.brisaro.indoorpin.sdk.model.IndoorPinBeacon;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IPNavigationViewTest {

    private Activity activity;
    private IPNavigationView navigation;
    private ViewGroup root;
    private ZoomView zoomView;
    private ViewGroup layout;

    @Before
    public void showIt() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Util.setApplication_id(activity, 12);
        navigation = new IPNavigationView(activity);
        root = (ViewGroup) navigation.getView();
        activity.setContentView(root);
        zoomView = (ZoomView) root.getChildAt(1);
        layout = (ViewGroup) zoomView.getChildAt(0);
        // Both conditions are needed: the pin may be added before the image has a measured size.
        Eventually.until("the pin", () -> layout.getChildCount() == 2 && layout.getChildAt(0).getMeasuredWidth() > 0);
    }

    @Test
    public void itShowsTheFirstFloorAndAnimatesThePinToTheScaledBeacon() {
        assertEquals(View.GONE, root.getChildAt(0).getVisibility());
        ImageView image = (ImageView) layout.getChildAt(0);
        BitmapDrawable floor = (BitmapDrawable) image.getDrawable();
        // The same first-floor colour the floor plan test reads at its centre.
        assertEquals(0xffe8dcc4, floor.getBitmap().getPixel(floor.getBitmap().getWidth() / 2, floor.getBitmap().getHeight() / 2));

        // A beacon that comes before the floor image has loaded finds no pin to move yet.
        new IPNavigationView(activity).didChangeBeacon(new IndoorPinBeacon());
        IndoorPinBeacon beacon = new IndoorPinBeacon();
        beacon.setBeacon_x(1500);
        beacon.setBeacon_y(900);
        navigation.didChangeBeacon(beacon);

        // The animation is driven by hand: it is initialised with arbitrary sizes, started at time
        // 0 and sampled at its full duration, so the transformation holds the final translation.
        Animation move = layout.getChildAt(1).getAnimation();
        move.initialize(10, 10, 100, 100);
        move.setStartTime(0);
        Transformation end = new Transformation();
        move.getTransformation(move.computeDurationHint(), end);
        float[] values = new float[9];
        end.getMatrix().getValues(values);
        // The size divisions are done in integers: if the image measured 990 wide, x 1500 would
        // map to 1500 × 990 / 1981 = 749, and the delta of 0 demands that exact value.
        assertEquals(1500 * image.getMeasuredWidth() / 1981, values[Matrix.MTRANS_X], 0);
        assertEquals(900 * image.getMeasuredHeight() / 1346, values[Matrix.MTRANS_Y], 0);
    }

    /**
     * Builds a MotionEvent with one pointer per x,y pair, ids 0 upward in order, and dispatches it
     * to the ZoomView. The caller must give positions for every pointer down at that moment, and
     * the action's pointer index must name one of them.
     */
    private void touch(int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        long now = SystemClock.uptimeMillis();
        zoomView.dispatchTouchEvent(MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void aPinchZoomsNoFurtherThanSevenADragPansAndItScrolls() {
        // The ZoomView starts at zoom 3.
        assertEquals(3.0f, zoomView.getZoom(), 0);
        touch(MotionEvent.ACTION_DOWN, 150, 200);
        // The second finger goes down; its index, 1, is shifted into the action.
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 150, 200, 160, 200);
        // The fingers spread from 10 px apart to 610 px apart in steps of 40 px, far more than
        // zoom 3 needs to pass the cap of 7.
        for (int spread = 20; spread <= 300; spread += 20)
            touch(MotionEvent.ACTION_MOVE, 150 - spread, 200, 160 + spread, 200);
        // Finger 1 lifts first, then finger 0, so ZoomView takes finger 0 as the base for later
        // drags.
        touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), -150, 200, 460, 200);
        touch(MotionEvent.ACTION_UP, -150, 200);
        assertEquals(7.0f, zoomView.getZoom(), 0);

        float focusX = zoomView.getZoomFocusX();
        touch(MotionEvent.ACTION_DOWN, 150, 200);
        // A 35 px drag at zoom 7 shifts the focus by 35 / 7 = 5 against the drag, hence focusX -
        // 5.
        touch(MotionEvent.ACTION_MOVE, 185, 200);
        touch(MotionEvent.ACTION_UP, 185, 200);
        assertEquals(focusX - 5, zoomView.getZoomFocusX(), 0.001);

        // Scrolling is separate from the zoom focus; six seconds of looper time let it finish.
        navigation.scroolToXY(40, 30);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(40, zoomView.getScrollX());
        assertEquals(30, zoomView.getScrollY());
    }
}
