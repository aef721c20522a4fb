/*
 * Builds a zoomable floor map with a position pin that moves when beacon updates arrive. The
 * constructor assembles a container holding a progress spinner and a ZoomView around a
 * RelativeLayout with the floor image, then starts an asynchronous floor request; the response's
 * first floor image is loaded twice, and the second load creates the pin and hides the spinner.
 * didChangeBeacon rescales each beacon position to the image's measured size and animates the pin
 * there from the last position. Callers display the container returned by getView(), since nothing
 * is added to this view itself.
 */
package com.brisaro.indoorpin.sdk;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.brisaro.indoorpin.sdk.delegate.IndoorPinDelegate;
import com.brisaro.indoorpin.sdk.helper.CustomDrawableView;
import com.brisaro.indoorpin.sdk.helper.JsonReadTaskBase;
import com.brisaro.indoorpin.sdk.helper.Util;
import com.brisaro.indoorpin.sdk.helper.ZoomView;
import com.brisaro.indoorpin.sdk.model.IndoorPinBeacon;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import org.json.JSONException;
import org.json.JSONObject;

public class IPNavigationView extends View implements View.OnTouchListener, IndoorPinDelegate {
    private LinearLayout rootView;
    private Context context;
    private ZoomView zoomView;
    private RelativeLayout layout;
    private ImageView pinImageView;
    private ImageView imageView;
    private CustomDrawableView pin;
    /**
     * Reference height and width of beacon coordinates; didChangeBeacon scales by measured size
     * over these, so an x of 990 on an image measured 1000 wide becomes 990 * 1000 / 1981 = 499 in
     * integer arithmetic.
     */
    private int h = 1346;
    private int w = 1981;
    /**
     * Last pin position in image pixels; it is both the start of the next translation and where
     * the pin is created once the image loads.
     */
    int oldX = 0, oldY = 0;
    int oldX2, oldY2;
    private ProgressBar progressBar;



    public IPNavigationView(Context ctx)
    {
        super(ctx);
        this.context = ctx;
        rootView = new LinearLayout(context);
        zoomView = new ZoomView(context);
        layout = new RelativeLayout(context);
        imageView = new ImageView(context);



        zoomView.setMaxZoom(7.0f);
        zoomView.setOnTouchListener(this);
        zoomView.setStartZoom(3.0f);

        final String url = "https://floorservice.example/ws/sdk/getFloors.php?application_id=" + Util.getApplication_id(ctx);


        layout.addView(imageView);

        pinImageView = new ImageView(context);




        progressBar = new ProgressBar(ctx);
        rootView.setGravity(Gravity.CENTER);
        rootView.addView(progressBar);




        //Initialize And Call
        JsonReadTaskBase task = new JsonReadTaskBase(){

            // Only the first element of "floors" is used; if the response lacks it or isn't valid
            // JSON, the exceptions below are swallowed and the spinner stays visible.
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                try
                {
                    Log.d("result", result);
                    JSONObject jsonObject = new JSONObject(result);

                    final String image = "https://storage.floorservice.example/floors/" + jsonObject.getJSONArray("floors").getJSONObject(0).getString("floor_image");

                    Util.universalImageView(context, image, imageView, null);

                    Util.universalImageView(context, image, pinImageView, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String s, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {

                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                            // Creating the pin at oldX, oldY means beacon updates that arrived
                            // before the image loaded still decide where it first appears.
                            pin = new CustomDrawableView(context, new BitmapDrawable(bitmap), oldX, oldY, "Pin");
                            layout.addView(pin);

                            progressBar.setVisibility(GONE);

                        }

                        @Override
                        public void onLoadingCancelled(String s, View view) {

                        }
                    });


                }
                catch (JSONException e) {

                }
                catch (NullPointerException e)
                {

                }
            }
        };




        // The request runs asynchronously, so the constructor returns before the map and pin
        // exist.
        task.execute(new String[] { url });

        zoomView.addView(layout);

        rootView.addView(zoomView);

    }

    public View getView()
    {
        return rootView;
    }

    /**
     * Only logs zoom and scroll state; returning false leaves the touch for ZoomView's own pan and
     * zoom handling.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        Log.d(Util.TAG, "Zoom :" + Float.toString(zoomView.getZoom()));
        Log.d(Util.TAG, "ScrollX :" + Integer.toString(zoomView.getScrollX()));
        Log.d(Util.TAG, "X :" + Float.toString(zoomView.getX()));
        Log.d(Util.TAG, "ZoomFocusX :" + Float.toString(zoomView.getZoomFocusX()));
        Log.d(Util.TAG, "ZoomFocusY :" + Float.toString(zoomView.getZoomFocusY()));

        return false;
    }

    @Override
    public void didChangeBeacon(IndoorPinBeacon ipBeacon) {


        // Multiplying before dividing keeps integer precision; before layout the measured size is
        // 0, giving 0. The beacon object itself is overwritten with the scaled values.
        int x = ipBeacon.getBeacon_x() * imageView.getMeasuredWidth() / w;
        int y = ipBeacon.getBeacon_y() * imageView.getMeasuredHeight() / h;
        ipBeacon.setBeacon_x(x);
        ipBeacon.setBeacon_y(y);



        // fillAfter keeps the pin drawn at the end point after the move instead of snapping back
        // to its start.
        AnimationSet replaceAnimation = new AnimationSet(false);
        replaceAnimation.setFillAfter(true);
        TranslateAnimation trans = new TranslateAnimation(Animation.ABSOLUTE, oldX, Animation.ABSOLUTE, ipBeacon.getBeacon_x(), Animation.ABSOLUTE, oldY, Animation.ABSOLUTE, ipBeacon.getBeacon_y());

        Log.d(Util.TAG, "fromX:" + oldX + ",toX:" + ipBeacon.getBeacon_x() + "-fromY:" + oldY + ",toY:" + ipBeacon.getBeacon_y());


        trans.setDuration(5000); // 5 seconds
        replaceAnimation.addAnimation(trans);

        // Updated only after the translation is built, so it starts from the previous position and
        // the next update starts from this one.
        oldX = ipBeacon.getBeacon_x();
        oldY = ipBeacon.getBeacon_y();

        // Before the floor image has loaded there is no pin yet; it is created at oldX, oldY.
        if (pin != null)
            pin.startAnimation(replaceAnimation);

        zoomAnimation();

    }

    /**
     * Animates the ZoomView's scrollX and scrollY properties to the given values together over
     * five seconds.
     */
    public void scroolToXY(int x, int y)
    {
        ObjectAnimator xTranslate = ObjectAnimator.ofInt(zoomView, "scrollX", x);
        ObjectAnimator yTranslate = ObjectAnimator.ofInt(zoomView, "scrollY", y);
        AnimatorSet animators = new AnimatorSet();
        animators.setDuration(5000);
        animators.playTogether(xTranslate, yTranslate);
        animators.start();
    }

    public void zoomAnimation()
    {

    }
}
