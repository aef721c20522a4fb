/*
 * Checks that Util.isEmailValid accepts an address with a domain after the @ and rejects one that
 * ends at the @ or has no @, and that Util.cikis starts the home screen, an ACTION_MAIN intent in
 * CATEGORY_HOME, read back from the activity's shadow.
 */
package com.brisaro.indoorpin.sdk.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    @Test
    public void anEmailNeedsADomain() {
        assertTrue(Util.isEmailValid("ayse.yilmaz@example.com"));
        assertFalse(Util.isEmailValid("ayse.yilmaz@"));
        assertFalse(Util.isEmailValid("ayse.yilmaz"));
    }

    @Test
    public void cikisGoesToTheHomeScreen() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Util.cikis(activity);

        // getNextStartedActivity gives the intent that cikis started from this activity.
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }
}
