/*
 * Robolectric tests that start PopupKampanya with a campaign given as a JSON string extra and a
 * notification flag, then find its views by walking the window's view tree for text views that
 * show the campaign's strings. They check that text colors follow the template's "r,g,b" strings
 * and that the action button opens the campaign url. They also check that flag 0 leaves
 * IndoorPinSDK.bind true and flag 1 leaves it false, and that dragging down past a sixth of the
 * layout's height slides the popup out and finishes it.
 */
package com.brisaro.indoorpin.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PopupKampanyaTest {

    /**
     * Builds a new object on every call, so a test can put over one key without touching the
     * others; the button text color keeps spaces after its commas, and the first test still
     * expects it to read as 255,255,0.
     */
    static JSONObject campaign() throws Exception {
        return new JSONObject()
                .put("event_id", 7)
                .put("event_title", "Indirim")
                .put("event_description", "Bugun %20 indirim")
                .put("event_action_text", "Incele")
                .put("event_action_url", "https://shop.example/kampanya")
                .put("event_image", "kampanya.png")
                .put("template_title_color", "255,255,255")
                .put("template_title_txt_color", "200,0,0")
                .put("template_description_color", "240,240,240")
                .put("template_description_txt_color", "0,0,128")
                .put("template_button_color", "0,120,0")
                .put("template_button_txt_color", "255, 255, 0")
                .put("template_title_size", "20")
                .put("template_description_size", "14")
                .put("template_button_size", "16");
    }

    /**
     * setup() takes the activity through create, start and resume and makes it visible, so its
     * views exist when this returns.
     */
    private static PopupKampanya open(JSONObject json, int flag) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PopupKampanya.class);
        intent.putExtra("json", json.toString());
        intent.putExtra("flag_notification", flag);
        return Robolectric.buildActivity(PopupKampanya.class, intent).setup().get();
    }

    /**
     * Depth-first walk that adds the root first and then every descendant in child order; Button
     * extends TextView, so buttons are collected too.
     */
    private static <T extends View> List<T> find(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view))
            found.add(type.cast(view));
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                find(((ViewGroup) view).getChildAt(i), type, found);
        return found;
    }

    /**
     * contentEquals compares the shown CharSequence by its characters, so a styled text still
     * matches; the first match in tree order wins, and a text shown nowhere fails the test with
     * its message.
     */
    private static TextView text(PopupKampanya popup, String text) {
        for (TextView view : find(popup.getWindow().getDecorView(), TextView.class, new ArrayList<TextView>()))
            if (text.contentEquals(view.getText()))
                return view;
        throw new AssertionError("no view shows " + text);
    }

    @Test
    public void showsTheCampaignInItsTemplateAndOpensItsUrl() throws Exception {
        PopupKampanya popup = open(campaign(), 0);

        assertEquals(Color.rgb(200, 0, 0), text(popup, "Indirim").getCurrentTextColor());
        assertEquals(Color.rgb(0, 0, 128), text(popup, "Bugun %20 indirim").getCurrentTextColor());
        Button button = (Button) text(popup, "Incele");
        assertEquals(Color.rgb(255, 255, 0), button.getCurrentTextColor());
        assertTrue(IndoorPinSDK.bind);

        button.performClick();
        Intent started = shadowOf(popup).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://shop.example/kampanya", started.getDataString());
    }

    @Test
    public void aSizeThatIsNoWholeNumberStillLeavesTheTextsShown() throws Exception {
        // The button size 14.5 is not a whole number; the test requires only that the texts are
        // still shown, and that flag 1 leaves bind false.
        PopupKampanya popup = open(campaign().put("template_button_size", "14.5"), 1);

        text(popup, "Indirim");
        text(popup, "Bugun %20 indirim");
        text(popup, "Incele");
        assertFalse(IndoorPinSDK.bind);
    }

    private static void drag(View view, int action, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 50, y, 0));
    }

    @Test
    public void aDragDownPastASixthOfItsHeightSlidesItOutAndFinishesIt() throws Exception {
        PopupKampanya popup = open(campaign(), 0);
        View base = ((ViewGroup) popup.findViewById(android.R.id.content)).getChildAt(0);
        // Integer division: a 600-pixel layout gives 100, so the first drag moves 96 pixels and
        // the second moves 106.
        int sixth = base.getHeight() / 6;

        drag(base, MotionEvent.ACTION_DOWN, 100);
        drag(base, MotionEvent.ACTION_MOVE, 100 + sixth - 5);
        drag(base, MotionEvent.ACTION_MOVE, 100 + sixth - 4);
        // Released short of the threshold, the layout must settle back to y 0 within a second of
        // idle time, and the activity stays open.
        drag(base, MotionEvent.ACTION_UP, 100 + sixth - 4);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, base.getY(), 0);
        assertFalse(popup.isFinishing());

        drag(base, MotionEvent.ACTION_DOWN, 100);
        drag(base, MotionEvent.ACTION_MOVE, 100 + sixth + 5);
        // No ACTION_UP follows, so crossing the threshold during the move alone must be enough to
        // start the slide-out.
        drag(base, MotionEvent.ACTION_MOVE, 100 + sixth + 6);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(base.getY() > base.getHeight());
        assertTrue(popup.isFinishing());
    }
}
