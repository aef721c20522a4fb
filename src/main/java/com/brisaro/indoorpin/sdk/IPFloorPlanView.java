/*
 * Shows a floor plan with a location pin, and moves the pin as beacon positions arrive. The floor
 * image URL either comes from the constructor or is fetched from a floors web service, which
 * supplies the first floor's image name. startUPView then loads a marker bitmap and, after it, the
 * floor bitmap through Picasso. It swaps the progress bar for a zoomable PinView. Callers must add
 * the layout returned by getView(), not this View itself. didChangeBeacon feeds new coordinates to
 * yonlendir, which pins and animates only once the PinView is ready.
 */
package com.brisaro.indoorpin.sdk;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.davemorrissey.labs.subscaleview.extension.PinView;
import com.brisaro.indoorpin.sdk.delegate.IndoorPinDelegate;
import com.brisaro.indoorpin.sdk.helper.JsonReadTaskBase;
import com.brisaro.indoorpin.sdk.helper.Util;
import com.brisaro.indoorpin.sdk.model.IndoorPinBeacon;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.squareup.picasso.Callback;
import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Floor plan view that shows the floor image and moves a pin to the current beacon position.
 */
public class IPFloorPlanView extends View implements IndoorPinDelegate{
	/**
	 * Overwritten by every construction, so it refers to the most recently created instance.
	 */
	protected static IPFloorPlanView ipFloorPlanView;
	
	private Activity activity;
    private LinearLayout rootView;
    private ProgressBar progressBar;
    private PinView pinView;
    private ImageView tamponImage;
    /**
     * Never reassigned in this class, so yonlendir always takes its 2000 ms branch.
     */
    private int position = 3;
    /**
     * -1 means nothing is placed yet, so the first beacon with any other coordinates triggers
     * placement.
     */
    private int oldX = -1,oldY = -1;
	private String floor_image;
	
	public IPFloorPlanView(Activity activity, String floor_image) {
		// This View is never displayed; rootView is the visible part.
		super(activity.getApplicationContext());
		ipFloorPlanView = this;
		
		this.floor_image = floor_image;
		this.activity = activity;
		this.rootView = new LinearLayout(activity.getApplicationContext());
		this.rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
		this.progressBar = new ProgressBar(activity.getApplicationContext());
		this.rootView.setGravity(Gravity.CENTER);
		// The progress bar is the only child until the floor image has loaded.
		this.rootView.addView(this.progressBar);
		
		// A null floor_image means the URL must first be fetched with the stored application id.
		if(floor_image == null){
			new JsonReadTaskBase(){
    			@Override
    			protected void onPreExecute() {
    				super.onPreExecute();
    			}

    			@Override
    			protected void onPostExecute(String result) {
    				super.onPostExecute(result);
                    try {

                        // Parsing the fetched Json String to JSON Object
                        Log.d("result", result);
                        // Any parse failure or missing key lands in the empty catches, and the
                        // progress bar stays visible.
                        JSONObject jsonObject = new JSONObject(result);

                        // Build the image url from the first floor's image name
                        String imageUrl = "https://files.example/floors/" + jsonObject.getJSONArray("floors").getJSONObject(0).getString("floor_image");
                        startUPView(imageUrl);
                    } catch (JSONException e) {
                    }catch (NullPointerException e){
                    }
    			}
    		}.execute("https://api.example/ws/sdk/getFloors.php?application_id="+Util.getApplication_id(activity.getApplicationContext()));		
		}else{
		// A given floor_image is used directly as the image URL.
		startUPView(floor_image);
		}

    }
	
	public View getView() {
		return this.rootView;
	}
	
	/**
	 * Two loads run in sequence: the floor load starts only in the marker's success callback, so
	 * pinView exists before the floor bitmap is set on it.
	 */
	public void startUPView(final String imageUrl ){
		Log.d(this.getClass().getName(),"imageUrl : "+imageUrl);
		tamponImage = new ImageView(activity);
		navigationImageLoad2(activity,"http://www.imagesturk.net/images/2015/07/28/blue_dot_mylocation.gif08454.png", tamponImage, new Callback() {
			
			@Override
			public void onSuccess() {
				Bitmap b = ((BitmapDrawable) tamponImage.getDrawable()).getBitmap();
				pinView = new PinView(activity.getApplicationContext(),b);
				// Lets the user zoom up to ten times the base scale.
				pinView.setMaxScale(10.f);

				LinearLayout.LayoutParams parentParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
				pinView.setLayoutParams(parentParam);
				// A fresh ImageView is used so the floor load gets its own target, separate from
				// the marker's.
				tamponImage = new ImageView(activity);
				Log.d(this.getClass().getName(), "start image loading");
				navigationImageLoad2(activity,imageUrl, tamponImage, new Callback() {
					
					@Override
					public void onSuccess() {
						Drawable d = tamponImage.getDrawable();

						int w = d.getIntrinsicWidth();
						int h = d.getIntrinsicHeight();
						// w and h are only logged.
						Log.d(this.getClass().getName(), "deneme w : "+w+" - h : "+h);
						Bitmap bitmap = ((BitmapDrawable) tamponImage.getDrawable()).getBitmap();
				        pinView.setImage(ImageSource.bitmap(bitmap));
				        progressBar.setVisibility(View.GONE);
				        // pinView is added beside the progress bar, which stays a child but is
				        // hidden.
				        rootView.addView(pinView);
				        Log.d(this.getClass().getName(), "finish image loading");
					}
					
					@Override
					public void onError() {
					}
				});
			}
			
			@Override
			public void onError() {
			}
		});
		
	}
	
	public void navigationImageLoad(Activity activity,
			String image_url, ImageView img, ImageLoadingListener listener) {

		// Passes the application context rather than the activity to the loader.
		Util.universalImageView(activity.getApplicationContext(), image_url, img, listener);

	}
	
	public void navigationImageLoad2(Activity activity,
									 String image_url, ImageView img, Callback callback) {

		// A new Picasso instance with its own 24000-byte memory cache is built on every call, so
		// the two loads share no cache.
		Picasso p = new Picasso.Builder(activity.getApplicationContext())
				.memoryCache(new LruCache(24000))
				.build();

		// When the callback's onSuccess runs, img already holds the loaded drawable.
		p.load(image_url).into(img, callback);

	}


	  @Override
	  public void didChangeBeacon(IndoorPinBeacon ipBeacon){
		  // Repeated reports of the same coordinates are ignored.
		  if (ipBeacon.getBeacon_x() != oldX || ipBeacon.getBeacon_y() != oldY) {
              Log.d("nvg2","geldim -> x:"+ipBeacon.getBeacon_x()+"-y:"+ipBeacon.getBeacon_y());

              oldX = ipBeacon.getBeacon_x();
			  oldY = ipBeacon.getBeacon_y();
              yonlendir(ipBeacon.getBeacon_x(), ipBeacon.getBeacon_y());
	  }
	  }

    /**
     * Sets the pin at the beacon coordinates and animates to centre on them while keeping the
     * current zoom.
     */
    private void yonlendir(int beacon_x, int beacon_y)
    {
        // The pin view exists only after the marker image has loaded
        if (pinView != null && pinView.isReady()) {
            // Reusing the current scale means only the centre moves.
            float scale = pinView.getScale();

            PointF p = new PointF(beacon_x,beacon_y);
            pinView.setPin(p);
            // The builder does nothing until start() is called.
            SubsamplingScaleImageView.AnimationBuilder animationBuilder = pinView.animateScaleAndCenter(scale,p);
            if (position == 3) {
                // Not interruptible, so touches during the 2 seconds do not stop the pan.
                animationBuilder.withDuration(2000)
                        .withEasing(SubsamplingScaleImageView.EASE_OUT_QUAD)
                        .withInterruptible(false)
                        .start();
            } else {
                animationBuilder.withDuration(750).start();
            }

        } else {
            // Not placed: forget the position, so that the same one is placed once the view is ready.
            oldX = oldY = -1;
        }
    }

    }
