/*
 * Builds a user profile, starts the SDK with it and API_KEY, and takes beacon changes as the SDK's
 * delegate. The floor plan view is created only inside the init callback, so floorPlan stays null
 * until the SDK reports success. onResume and onPause switch the static IndoorPinSDK.bind flag;
 * the service tests show that this flag decides whether a campaign opens as the popup or as a
 * notification. lastBeacon keeps the latest beacon so that the run can find where the pin was
 * drawn.
 */
package com.brisaro.indoorpin.example;

import android.app.Activity;
import android.os.Bundle;

import com.brisaro.indoorpin.sdk.IPFloorPlanView;
import com.brisaro.indoorpin.sdk.IndoorPinSDK;
import com.brisaro.indoorpin.sdk.delegate.IPCallback;
import com.brisaro.indoorpin.sdk.delegate.IndoorPinDelegate;
import com.brisaro.indoorpin.sdk.model.IndoorPinBeacon;
import com.brisaro.indoorpin.sdk.model.IndoorPinUser;

/**
 * Example: an app's part. It starts the SDK with the stand-in backend's registered key, prints
 * what the SDK tells it, and once the SDK has started shows the floor plan.
 */
public class ExampleActivity extends Activity implements IndoorPinDelegate {

    static final String API_KEY = "ip-test-key-0001";

    /**
     * Null until successful() runs; ExampleRun reads it after the SDK has started.
     */
    IPFloorPlanView floorPlan;
    IndoorPinBeacon lastBeacon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IndoorPinUser user = new IndoorPinUser();
        user.setCustomer_id("u-42");
        user.setCustomer_name("Ayse");
        user.setCustomer_surname("Yilmaz");
        user.setCustomer_email("ayse@example.com");

        // The activity is passed as both context and delegate, so didChangeBeacon below receives
        // the SDK's beacon updates.
        new IndoorPinSDK(this, this).init(user, API_KEY, new IPCallback() {
            @Override
            public void successful() {
                System.out.println("app: IPCallback.successful()");
                floorPlan = new IPFloorPlanView(ExampleActivity.this, null);
                setContentView(floorPlan.getView());
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        IndoorPinSDK.bind = true;
    }

    @Override
    protected void onPause() {
        IndoorPinSDK.bind = false;
        super.onPause();
    }

    @Override
    public void didChangeBeacon(IndoorPinBeacon beacon) {
        // Kept so that ExampleRun can map the same plan position to view pixels after the scan.
        lastBeacon = beacon;
        System.out.println("app: didChangeBeacon " + beacon.getBeacon_name() + " (id " + beacon.getBeacon_id()
                + ", " + beacon.getBranch_name() + ", floor " + beacon.getFloor_id() + ") at x " + beacon.getBeacon_x()
                + ", y " + beacon.getBeacon_y() + "; major " + beacon.getMajor() + ", minor " + beacon.getMinor()
                + ", " + String.format("%.2f", beacon.getDistance()) + " m, " + beacon.getProximity());
    }
}
