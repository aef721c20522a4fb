/*
 * Runs JsonReadTaskBase against service urls through an anonymous subclass that records each
 * result reaching onPostExecute, and waits on that list with Eventually.until instead of reading
 * it right after execute.
 */
package com.brisaro.indoorpin.sdk.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.brisaro.indoorpin.sdk.Eventually;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JsonReadTaskBaseTest {

    private final List<String> results = new ArrayList<String>();

    private JsonReadTaskBase task() {
        return new JsonReadTaskBase() {
            // super runs first so the base class's own handling still happens; null results are
            // recorded as well.
            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                results.add(result);
            }
        };
    }

    @Test
    public void theValuesGoWithTheRequestAsFormFields() throws Exception {
        JsonReadTaskBase task = task();
        task.addValue("application_bundle_android", "com.brisaro.indoorpin.sdk");
        task.addValue("api_key", "ip-test-key-0001");
        // A null value is added alongside the others, and the request must still succeed.
        task.addValue("name", null);
        task.execute("https://api.example/ws/sdk/check_application.php");
        Eventually.until("the answer", () -> !results.isEmpty());

        assertEquals(12, new JSONObject(results.get(0)).getInt("application_id"));
    }

    @Test
    public void aFailedRequestHandsOnNull() throws Exception {
        task().execute("https://api.example/ws/sdk/no_such_service.php");
        task().execute("https://unknown.example/ws/sdk/getFloors.php");
        // Both tasks run at the same time, so their results may arrive in either order; this does
        // not matter because both must be null.
        Eventually.until("both answers", () -> results.size() == 2);

        assertNull(results.get(0));
        assertNull(results.get(1));
    }
}
