/*
 * Checks IndoorPinService after a real SDK start. Each test clears the beacon manager's singleton
 * and the SDK's static fields, initialises the SDK with the shared user and key, waits for the
 * callback, then creates and starts the service from the intent the SDK recorded. BeaconScan then
 * delivers a simulated ranging result. The tests watch what follows: the beacons passed to the
 * delegate, started activities, posted notifications and stopped services. The statics are reset
 * because BeaconManager, IndoorPinSDK and IPFloorPlanView keep them across instances.
 */
package com.brisaro.indoorpin.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.brisaro.indoorpin.sdk.delegate.IPCallback;
import com.brisaro.indoorpin.sdk.delegate.IndoorPinDelegate;
import com.brisaro.indoorpin.sdk.helper.Util;
import com.brisaro.indoorpin.sdk.model.IndoorPinBeacon;
import com.brisaro.indoorpin.stubs.BeaconScan;

import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.Region;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class IndoorPinServiceTest {

    static final String UUID = "e2c56db5-dffb-48d2-b060-d0f5a71096e0";

    private Application application;
    private final List<IndoorPinBeacon> delegated = new ArrayList<IndoorPinBeacon>();
    private IndoorPinService service;

    /** The app starts the SDK against the backend; Android then creates the service it starts. */
    @Before
    public void startTheSdkAndItsService() throws Exception {
        // The manager is a singleton per process; without clearing it, regions and consumers from
        // an earlier test would remain.
        Field instance = BeaconManager.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        IndoorPinSDK.running = false;
        IndoorPinSDK.bind = false;
        // Leaves no floor plan from another test in the static field.
        IPFloorPlanView.ipFloorPlanView = null;

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        application = activity.getApplication();
        shadowOf(application.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        final AtomicBoolean successful = new AtomicBoolean();
        new IndoorPinSDK(activity, new IndoorPinDelegate() {
            @Override
            public void didChangeBeacon(IndoorPinBeacon indoorPinBeacon) {
                delegated.add(indoorPinBeacon);
            }
        }).init(IndoorPinSDKTest.user(), IndoorPinSDKTest.API_KEY, new IPCallback() {
            @Override
            public void successful() {
                successful.set(true);
            }
        });
        Eventually.until("the SDK's start", successful::get);
        Intent started = shadowOf(application).getNextStartedService();
        // startCommand(0, 1) runs onStartCommand with no flags and start id 1, as Android would
        // after creating the service.
        service = Robolectric.buildService(IndoorPinService.class, started).create().startCommand(0, 1).get();
    }

    private void scanTwoBeacons() {
        // Both beacons are in major 1; the tests expect minor 2 to be the one that reaches the
        // delegate.
        new BeaconScan(application).hear(UUID, 1, 1, -59, -80).hear(UUID, 1, 2, -59, -65).end();
    }

    @Test
    public void itRangesOneRegionPerStoredUuidUntilItIsDestroyed() throws Exception {
        BeaconManager beaconManager = BeaconManager.getInstanceForApplication(application);
        List<Region> ranged = new ArrayList<Region>(beaconManager.getRangedRegions());

        assertEquals(1, ranged.size());
        // One region per stored uuid, numbered from 1, matching only the uuid: because id2 is
        // null, any major and minor match.
        assertEquals("uuid-1", ranged.get(0).getUniqueId());
        assertEquals(UUID, ranged.get(0).getId1().toString());
        assertNull(ranged.get(0).getId2());

        // The manager's own record of its bound consumers, as it keeps them when its scans run as jobs.
        Field consumers = BeaconManager.class.getDeclaredField("consumers");
        consumers.setAccessible(true);
        assertTrue(((Map<?, ?>) consumers.get(beaconManager)).containsKey(service));
        // onDestroy unbinds the service from the manager, which removes it from the map.
        service.onDestroy();
        assertFalse(((Map<?, ?>) consumers.get(beaconManager)).containsKey(service));
    }

    @Test
    public void theStrongestBeaconReachesTheDelegateAndOpensItsCampaign() throws Exception {
        // With bind set, as ExampleActivity does between onResume and onPause, the campaign starts
        // the popup directly instead of posting a notification.
        IndoorPinSDK.bind = true;
        scanTwoBeacons();
        Eventually.until("the delegate", () -> !delegated.isEmpty());

        IndoorPinBeacon beacon = delegated.get(0);
        // The id, name and position come from the backend for major 1, minor 2; the major, minor,
        // distance and proximity come from the scan.
        assertEquals(102, beacon.getBeacon_id());
        assertEquals("Kasa", beacon.getBeacon_name());
        assertEquals(1500, beacon.getBeacon_x());
        assertEquals(900, beacon.getBeacon_y());
        assertEquals(1, beacon.getMajor());
        assertEquals(2, beacon.getMinor());
        // The distance is estimated from the signal, so only a range is checked.
        assertTrue(beacon.getDistance() > 1 && beacon.getDistance() < 10);
        assertEquals("near", beacon.getProximity());

        Intent popup = shadowOf(application).getNextStartedActivity();
        assertEquals(PopupKampanya.class.getName(), popup.getComponent().getClassName());
        // flag_notification is 0 for a popup opened directly and 1 for one opened from the
        // notification, as the background test shows.
        assertEquals(0, popup.getIntExtra("flag_notification", -1));
        assertEquals("Kasada indirim", new JSONObject(popup.getStringExtra("json")).getString("event_title"));
    }

    @Test
    public void aBeaconThatTheBackendGivesNoPositionStillReachesTheDelegate() throws Exception {
        // Only one beacon is heard, so it is the one passed on.
        new BeaconScan(application).hear(UUID, 1, 3, -59, -65).end();
        Eventually.until("the delegate", () -> !delegated.isEmpty());

        assertEquals(103, delegated.get(0).getBeacon_id());
    }

    @Test
    public void inTheBackgroundTheCampaignIsANotificationThatOpensThePopup() throws Exception {
        scanTwoBeacons();
        Eventually.until("the delegate", () -> !delegated.isEmpty());

        // bind was cleared in the setup, so no activity starts. The notification id, 51, is the
        // campaign's event_id.
        assertNull(shadowOf(application).getNextStartedActivity());
        NotificationManager manager = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(51);
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(PopupKampanya.class.getName(), opens.getComponent().getClassName());
        assertEquals(1, opens.getIntExtra("flag_notification", -1));
        assertEquals(51, new JSONObject(opens.getStringExtra("json")).getInt("event_id"));
    }

    @Test
    public void withNoCustomerIdTheServiceStopsItself() throws Exception {
        // With an empty stored customer id, the service stops itself on the next scan and clears
        // running. No waiting is needed, because the stop is already recorded when end() returns.
        Util.setCustomer_id(application, "");
        scanTwoBeacons();

        Intent stopped = shadowOf(application).getNextStoppedService();
        assertEquals(IndoorPinService.class.getName(), stopped.getComponent().getClassName());
        assertFalse(IndoorPinSDK.running);
    }

    @Test
    public void anEmptyScanSendsNothing() throws Exception {
        // A scan that hears nothing. A second of looper time then passes, to show that nothing is
        // sent later either.
        new BeaconScan(application).end();
        long end = System.currentTimeMillis() + 1000;
        Eventually.until("a second", () -> System.currentTimeMillis() > end);

        assertTrue(delegated.isEmpty());
    }
}
