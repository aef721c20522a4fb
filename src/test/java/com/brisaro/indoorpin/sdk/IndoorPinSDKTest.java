/*
 * Checks IndoorPinSDK.init against the backend in four cases: a registered key, Bluetooth off, an
 * unknown key and no network. Each test clears the static running flag, builds a fresh activity
 * and turns the Bluetooth adapter on unless the test turns it off. init reports success through an
 * IPCallback that sets an AtomicBoolean, which Eventually.until polls. Results are read back
 * through Util's stored values and through Robolectric's records of started services, dialogs and
 * toasts, since nothing is launched for real.
 */
package com.brisaro.indoorpin.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.brisaro.indoorpin.sdk.delegate.IPCallback;
import com.brisaro.indoorpin.sdk.helper.Util;
import com.brisaro.indoorpin.sdk.model.IndoorPinUser;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class IndoorPinSDKTest {

    static final String API_KEY = "ip-test-key-0001";

    private Activity activity;
    private final AtomicBoolean successful = new AtomicBoolean();

    /**
     * Shared with the service test. Every field is filled, so the backend receives a complete
     * user.
     */
    static IndoorPinUser user() {
        IndoorPinUser user = new IndoorPinUser();
        user.setCustomer_id("u-42");
        user.setCustomer_name("Ayse");
        user.setCustomer_surname("Yilmaz");
        user.setCustomer_email("ayse@example.com");
        user.setCustomer_sex("F");
        user.setCustomer_date_of_birth("1990-04-01");
        return user;
    }

    @Before
    public void setUp() {
        // running is static, so a value left by an earlier test would carry over.
        IndoorPinSDK.running = false;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    private void init(String apiKey) {
        // The delegate is null; these tests look only at the callback and the stored values.
        new IndoorPinSDK(activity, null).init(user(), apiKey, new IPCallback() {
            @Override
            public void successful() {
                successful.set(true);
            }
        });
    }

    /**
     * Each call takes the next recorded start, so a second call returns null unless another start
     * happened.
     */
    private Intent startedService() {
        return shadowOf(activity.getApplication()).getNextStartedService();
    }

    @Test
    public void aRegisteredKeyStoresTheApplicationAndStartsTheService() throws Exception {
        init(API_KEY);
        Eventually.until("the callback", successful::get);

        // A registered key stores application id 12, the uuids as a JSON array, and a customer id
        // that parses as a positive number, so it is not the user's own id string.
        assertEquals(12, Util.getApplication_id(activity));
        assertEquals("e2c56db5-dffb-48d2-b060-d0f5a71096e0", new JSONArray(Util.getUuids(activity)).getString(0));
        assertTrue(Integer.parseInt(Util.getCustomer_id(activity)) > 0);
        assertEquals(IndoorPinService.class.getName(), startedService().getComponent().getClassName());
    }

    @Test
    public void withBluetoothOffItAsksAndEvetEnablesItAndStartsTheService() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(false);
        init(API_KEY);
        Eventually.until("the Bluetooth question", () -> ShadowAlertDialog.getLatestAlertDialog() != null);

        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Uyarı", shadowOf(question).getTitle());
        // No service is started until the question is answered.
        assertNull(startedService());
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work the click posted, which turns the adapter on and starts the
        // service.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(adapter.isEnabled());
        assertEquals(IndoorPinService.class.getName(), startedService().getComponent().getClassName());
    }

    @Test
    public void anUnknownKeyShowsTheErrorAndStoresNothing() throws Exception {
        init("not-a-key");
        Eventually.until("the error", () -> ShadowAlertDialog.getLatestAlertDialog() != null);

        assertEquals("HATA!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        // -1 and the empty string are what Util returns when nothing has been stored.
        assertEquals(-1, Util.getApplication_id(activity));
        assertEquals("", Util.getUuids(activity));
        assertFalse(successful.get());
        assertNull(startedService());
    }

    @Test
    public void withNoNetworkItAsksToCheckTheConnection() {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network counts as offline. The toast is checked at once, without waiting,
        // so it comes before any request is made.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        init(API_KEY);

        assertEquals("İnternet bağlantınızı kontrol ediniz.", ShadowToast.getTextOfLatestToast());
    }
}
