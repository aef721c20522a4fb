/*
 * Checks IPFloorPlanView under Robolectric with native graphics, so drawn pixels can be read back.
 * Each test shows the view in a fresh activity whose stored application id is 12. It waits until
 * the root holds two children, expects the first to be hidden and the second to be a PinView, and
 * compares colours at points of the drawn bitmap. Beacons are fed through the static
 * ipFloorPlanView field instead of a scan.
 */
package com.brisaro.indoorpin.sdk;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.view.View;
import android.view.ViewGroup;

import com.brisaro.indoorpin.sdk.helper.Util;
import com.brisaro.indoorpin.sdk.model.IndoorPinBeacon;
import com.davemorrissey.labs.subscaleview.extension.PinView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IPFloorPlanViewTest {

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The floor plan reads the stored application id; 12 is the id the SDK test stores after
        // init with the registered key.
        Util.setApplication_id(activity, 12);
    }

    private PinView show(IPFloorPlanView floorPlan) throws Exception {
        final ViewGroup root = (ViewGroup) floorPlan.getView();
        activity.setContentView(root);
        // The image loads asynchronously, and the second child appears only once it is in.
        Eventually.until("the floor plan", () -> root.getChildCount() == 2);
        assertEquals(View.GONE, root.getChildAt(0).getVisibility());
        PinView pinView = (PinView) root.getChildAt(1);
        // One draw before returning, so that the view has worked out its scale before the tests
        // map coordinates.
        draw(pinView);
        return pinView;
    }

    private static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void withNoImageItShowsTheFirstFloorAndMovesThePinToTheBeacon() throws Exception {
        IPFloorPlanView floorPlan = new IPFloorPlanView(activity, null);
        IndoorPinBeacon beacon = new IndoorPinBeacon();
        beacon.setBeacon_x(1500);
        beacon.setBeacon_y(900);
        // Before the plan is ready the pin can't be placed; the same position, sent again once it
        // is, places it.
        IPFloorPlanView.ipFloorPlanView.didChangeBeacon(beacon);
        PinView pinView = show(floorPlan);
        // 1981 is the first floor image's width in source pixels; the navigation test scales by
        // it, with a height of 1346.
        assertEquals(1981, pinView.getSWidth());
        // A floor of the plan's first image, zemin.png, not birinci.png.
        assertEquals(0xffe8dcc4, draw(pinView).getPixel(pinView.getWidth() / 2, pinView.getHeight() / 2));

        IPFloorPlanView.ipFloorPlanView.didChangeBeacon(beacon);

        PointF pin = pinView.sourceToViewCoord(1500, 900);
        // The pixel at the mapped beacon position has the marker's colour, which shows that the
        // second call placed the pin.
        assertEquals(0xff1e6fd9, draw(pinView).getPixel((int) pin.x, (int) pin.y));

        // Zoomed in elsewhere, the same position again leaves the view where it is ...
        pinView.setScaleAndCenter(pinView.getMaxScale(), new PointF(400, 300));
        draw(pinView);
        // Real time passes and the view is drawn again, so any move started by the repeated
        // position would show in the centre.
        IPFloorPlanView.ipFloorPlanView.didChangeBeacon(beacon);
        Thread.sleep(2200);
        draw(pinView);
        assertEquals(new PointF(400, 300), pinView.getCenter());

        // ... and a new one moves the view to it.
        beacon.setBeacon_x(1000);
        beacon.setBeacon_y(600);
        IPFloorPlanView.ipFloorPlanView.didChangeBeacon(beacon);
        final PinView view = pinView;
        // The move is animated, so each round draws the view and checks whether the centre has
        // reached the new position exactly.
        Eventually.until("the move", () -> {
            draw(view);
            return new PointF(1000, 600).equals(view.getCenter());
        });
    }

    @Test
    public void aGivenImageIsShownInstead() throws Exception {
        // A url given to the constructor replaces the built-in floor image.
        PinView pinView = show(new IPFloorPlanView(activity, "https://files.example/floors/birinci.png"));

        // A different colour from the first test's, so the centre shows the given image rather
        // than the first floor.
        assertEquals(0xffc4d8e8, draw(pinView).getPixel(pinView.getWidth() / 2, pinView.getHeight() / 2));
    }
}
