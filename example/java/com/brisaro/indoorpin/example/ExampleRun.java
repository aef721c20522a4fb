/*
 * Drives the whole example as one Robolectric test. The activity is set up, the service intent
 * that the SDK started is turned into a created service, and a simulated scan of two beacons
 * reaches the delegate and brings a campaign popup. Every wait goes through Eventually.until,
 * which advances the main looper, because backend answers and view loading arrive asynchronously.
 * The steps must run in this order, since the service can only be built from the intent that the
 * SDK records after init succeeds.
 */
package com.brisaro.indoorpin.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brisaro.indoorpin.sdk.Eventually;
import com.brisaro.indoorpin.sdk.IndoorPinService;
import com.brisaro.indoorpin.sdk.PopupKampanya;
import com.brisaro.indoorpin.stubs.BeaconScan;
import com.davemorrissey.labs.subscaleview.extension.PinView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Runs the example under Robolectric, which plays Android's part: it creates ExampleActivity,
 * the service and the popup from the intents that the SDK starts. The scan stand-in plays the
 * device's part: it hears two beacons of the stored uuid. Screens go to target/ as PNG files.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        final Application application = RuntimeEnvironment.getApplication();
        // BLE support and an enabled adapter let init go straight on; the SDK test shows that a
        // disabled adapter brings a question dialog first.
        shadowOf(application.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);

        final ExampleActivity app = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        final Intent[] started = new Intent[1];
        // Robolectric records started services instead of running them. The intent is polled for
        // and kept in a one-element array, because the lambda can't assign a local.
        Eventually.until("the service's start", () -> (started[0] = shadowOf(application).getNextStartedService()) != null);
        // This is Android's part: the recorded intent is turned into a created service, which then
        // ranges the stored uuid.
        Robolectric.buildService(IndoorPinService.class, started[0]).create();
        final ViewGroup floorPlan = (ViewGroup) app.floorPlan.getView();
        // Two children mean the plan has loaded; the floor plan test shows child 0 hidden by then
        // and child 1 the PinView.
        Eventually.until("the floor plan", () -> floorPlan.getChildCount() == 2);
        screen(app, "target/example-floor-plan.png"); // the floor plan's first frame

        String uuid = "e2c56db5-dffb-48d2-b060-d0f5a71096e0";
        // The service tests expect the second beacon, minor 2, to be the one that reaches the
        // delegate.
        new BeaconScan(application).hear(uuid, 1, 1, -59, -80).hear(uuid, 1, 2, -59, -65).end();
        // ExampleActivity set bind in onResume, so the campaign arrives as a started popup
        // activity; started[0] is reused for its intent.
        Eventually.until("the popup", () -> (started[0] = shadowOf(application).getNextStartedActivity()) != null);

        PinView pinView = (PinView) floorPlan.getChildAt(1);
        screen(app, "target/example-floor-plan.png");
        // sourceToViewCoord maps plan pixels to view pixels at the current scale and translation,
        // so the printed view position is where the marker was drawn.
        PointF pin = pinView.sourceToViewCoord(app.lastBeacon.getBeacon_x(), app.lastBeacon.getBeacon_y());
        System.out.println("app: the floor plan's pin stands at x " + app.lastBeacon.getBeacon_x() + ", y "
                + app.lastBeacon.getBeacon_y() + " of the plan, " + Math.round(pin.x) + "," + Math.round(pin.y)
                + " in its view; target/example-floor-plan.png");

        // Robolectric doesn't launch started activities, so the popup is built from the recorded
        // intent.
        PopupKampanya popup = Robolectric.buildActivity(PopupKampanya.class, started[0]).setup().get();
        // A fixed 1.5 s of looper time lets the campaign image load before the screenshot;
        // Eventually serves here only as a clock.
        long loaded = System.currentTimeMillis() + 1500;
        Eventually.until("the campaign image", () -> System.currentTimeMillis() > loaded);
        screen(popup, "target/example-popup.png");
        System.out.println("app: popup \"" + PopupKampanya.kurbiCampaign.getEvent_title() + "\" with button \""
                + PopupKampanya.kurbiCampaign.getEvent_action_text() + "\"; target/example-popup.png");
    }

    /**
     * Draws the window's whole decor view into an ARGB bitmap of its current size and writes it as
     * a lossless PNG. The window must already be laid out, since a zero width or height makes
     * createBitmap throw. The target directory must also exist, or FileOutputStream throws.
     */
    private static void screen(Activity activity, String file) throws Exception {
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
