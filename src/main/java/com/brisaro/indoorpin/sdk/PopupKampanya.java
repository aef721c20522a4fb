/*
 * A full-screen campaign popup, built entirely in code from the campaign JSON passed in the "json"
 * extra, with title, image, description and action button coloured and sized by the campaign's
 * template fields. Tapping the button opens the campaign's action URL, and dragging the layout
 * down far enough slides it off screen and finishes the activity. The "flag_notification" extra
 * records whether it was opened from a notification, and onStart and onStop write that to
 * IndoorPinSDK.bind, which steers how the service presents later campaigns.
 */
package com.brisaro.indoorpin.sdk;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brisaro.indoorpin.sdk.delegate.ImageBackBitmap;
import com.brisaro.indoorpin.sdk.helper.Util;
import com.brisaro.indoorpin.sdk.model.IndoorPinCampaign;

import org.json.JSONObject;

public class PopupKampanya extends Activity implements View.OnClickListener,
		ImageBackBitmap, View.OnTouchListener {
	/**
	 * Static and replaced on every onCreate that receives JSON; onClick reads its action URL.
	 */
	public static IndoorPinCampaign kurbiCampaign;

	private TextView txt_campaign_description;
	private ImageView img_campaign_image;
	private Button btn_campaign_action;
	private TextView txt_campaign_title;
	/**
	 * 1 when launched from a notification and 0 otherwise, including when the extra is absent.
	 */
	private int flag_notification = 0;

	@Override
	@SuppressLint("ResourceAsColor")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		baseLayout = new RelativeLayout(this);
		LinearLayout.LayoutParams dialog_campaign_layout_params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		baseLayout.setLayoutParams(dialog_campaign_layout_params);

		Display display = getWindowManager().getDefaultDisplay();
		int screenWidth = display.getWidth();
		int screenHeight = display.getHeight();
		// The 50-pixel margins are minimums only; the layout params still ask for the full parent
		// size.
		baseLayout.setMinimumHeight(screenHeight - 50);
		baseLayout.setMinimumWidth(screenWidth - 50);

		/****************
		 * Ana Layout
		 * *****************/
		LinearLayout.LayoutParams main_layout_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout main_layout = new LinearLayout(this);
		main_layout.setOrientation(LinearLayout.VERTICAL);
		main_layout.setGravity(Gravity.CENTER);
		main_layout.setLayoutParams(main_layout_params);

		/****************
		 * Kampanya Aksiyon Butonu
		 * *****************/
		LinearLayout btn_campaign_action_layout = new LinearLayout(this);
		btn_campaign_action_layout.setOrientation(LinearLayout.VERTICAL);
		btn_campaign_action = new Button(getApplicationContext());
		btn_campaign_action.setOnClickListener(this);
		btn_campaign_action.setGravity(Gravity.CENTER);
		btn_campaign_action.setPadding(10, 10, 10, 10);
		btn_campaign_action_layout.addView(btn_campaign_action);

		RelativeLayout.LayoutParams btn_campaign_action_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Pins the action button's container to the bottom of the base layout while the main
		// content sits above it.
		btn_campaign_action_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, btn_campaign_action_layout.getId());
		baseLayout.addView(btn_campaign_action_layout, btn_campaign_action_params);

		/****************
		 * Kampanya Başlık
		 * *****************/
		LinearLayout txt_campaign_title_layout = new LinearLayout(this);
		txt_campaign_title_layout.setOrientation(LinearLayout.VERTICAL);
		txt_campaign_title = new TextView(getApplicationContext());
		txt_campaign_title.setGravity(Gravity.CENTER);
		txt_campaign_title.setPadding(10, 10, 10, 10);
		txt_campaign_title_layout.addView(txt_campaign_title);

		RelativeLayout.LayoutParams txt_campaign_title_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		txt_campaign_title_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM ,txt_campaign_title_layout.getId());
		main_layout.addView(txt_campaign_title_layout, txt_campaign_title_params);
		
		/****************
		 * Kampanya resmi
		 * *****************/
		LinearLayout img_campaign_image_layout = new LinearLayout(this);
		img_campaign_image = new ImageView(getApplicationContext());
		LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		imageLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		img_campaign_image.setLayoutParams(imageLayoutParams);
		img_campaign_image.setScaleType(ImageView.ScaleType.FIT_XY);
		img_campaign_image_layout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, (screenHeight / 3)));
		img_campaign_image_layout.addView(img_campaign_image);
		main_layout.addView(img_campaign_image_layout);

		/****************
		 * Kampanya Açıklama
		 * *****************/
		LinearLayout txt_campaign_description_layout = new LinearLayout(this);
		txt_campaign_description = new TextView(getApplicationContext());
		LinearLayout.LayoutParams txt_campaign_description_params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		txt_campaign_description.setLayoutParams(txt_campaign_description_params);
		txt_campaign_description.setGravity(Gravity.CENTER);
		txt_campaign_description.setPadding(10, 10, 10, 10);
		txt_campaign_description_layout.addView(txt_campaign_description);
		main_layout.addView(txt_campaign_description_layout);

		baseLayout.addView(main_layout);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			String json = extras.getString("json");
			flag_notification = extras.getInt("flag_notification", 0);
			if (json != null) {
				// All parsing and styling share one try block, so the first bad value (a malformed
				// colour or size) skips every step after it, leaving later views with default
				// styles.
				try {
					JSONObject jsonObjectKampanya = new JSONObject(json);
					kurbiCampaign = new IndoorPinCampaign();
					kurbiCampaign = kurbiCampaign
							.parseJSONObject(jsonObjectKampanya);

					txt_campaign_title.setText(kurbiCampaign.getEvent_title());
					txt_campaign_description.setText(kurbiCampaign
							.getEvent_description());
					btn_campaign_action.setText(kurbiCampaign
							.getEvent_action_text());
					// The image is fetched by file name from the fixed campaign image location;
					// the view is passed directly, and imageBackBitmap is the other path that can
					// set it.
					Util.universalImageView(
							getApplicationContext(),
							"https://s3.eu-central-1.amazonaws.com/example-bucket/campaigns/"
									+ kurbiCampaign.getEvent_image(),
							img_campaign_image, null);

					Log.d("size", "burdayım1");

					// Burada renklendirlmeler yapilir.
					txt_campaign_title
							.setTextColor(parseRGB(kurbiCampaign
									.getTemplate_title_txt_color()));
					txt_campaign_description
							.setTextColor(parseRGB(kurbiCampaign
									.getTemplate_description_txt_color()));
					btn_campaign_action
							.setTextColor(parseRGB(kurbiCampaign
									.getTemplate_button_txt_color()));
					
					Log.d("size", "burdayım2");

					btn_campaign_action
							.setBackgroundColor(parseRGB(kurbiCampaign
									.getTemplate_button_color()));
					txt_campaign_title_layout
							.setBackgroundColor(Color.WHITE);
					txt_campaign_title_layout
							.setBackgroundColor(parseRGB(kurbiCampaign
									.getTemplate_title_color()));

					img_campaign_image_layout
							.setBackgroundColor(Color.WHITE);
					txt_campaign_description
							.setBackgroundColor(parseRGB(kurbiCampaign
									.getTemplate_description_color()));
					// The base layout takes the description colour so the area around the content
					// matches the description band.
					baseLayout.setBackgroundColor(parseRGB(kurbiCampaign
							.getTemplate_description_color()));

					Log.d("size", "burdayım3");

					// Sizes arrive as strings and are parsed as integers, so a decimal value such
					// as "14.5" throws and skips the remaining sizes.
					btn_campaign_action.setTextSize(Integer
							.parseInt(kurbiCampaign
									.getTemplate_button_size()));
					txt_campaign_title.setTextSize(Integer
							.parseInt(kurbiCampaign
									.getTemplate_title_size()));
					txt_campaign_description.setTextSize(Integer
							.parseInt(kurbiCampaign
									.getTemplate_description_size()));

				} catch (Exception e) {
				}
			}
		}
		setContentView(baseLayout);
		baseLayout.setOnTouchListener(this);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * rgb : "255,234,32" seklinde formatlanacak olan rgb seklini int Renk
	 * seklinde geri donduren metot.
	 */
	public int parseRGB(String rgbString) {

		// Spaces are removed before splitting, so "255, 234, 32" becomes 255, 234 and 32 and
		// yields Color.rgb(255, 234, 32). Fewer than three parts throws an index error, and
		// non-numeric parts throw NumberFormatException; extra parts are ignored.
		String[] rgb = rgbString.replace(" ", "").split(",");
		return Color.rgb(Integer.parseInt(rgb[0]),
				Integer.parseInt(rgb[1]), Integer.parseInt(rgb[2]));

	}

	@Override
	public void onClick(View view) {
		// Any failure, such as a missing URL or no app to handle it, is dropped and the popup
		// stays open.
		try {
			Intent browserIntent = new Intent(Intent.ACTION_VIEW,
					Uri.parse(kurbiCampaign.getEvent_action_url()));
			startActivity(browserIntent);

		} catch (Exception exception) {

		}
	}

	@Override
	public void imageBackBitmap(Bitmap bitmap) {
		this.img_campaign_image.setImageBitmap(bitmap);

	}

	@Override
	public void onStart() {

		super.onStart();

		// onStart and onStop set the same value: false when opened from a notification and true
		// otherwise.
		if (flag_notification == 1) {
			IndoorPinSDK.bind = false;
		} else {
			IndoorPinSDK.bind = true;
		}

	}

	@Override
	public void onStop() {

		super.onStop();

		if (flag_notification == 1) {
			IndoorPinSDK.bind = false;
		} else {
			IndoorPinSDK.bind = true;
		}

	}

	private RelativeLayout baseLayout;
	/**
	 * These fields hold the drag state between touch events: the start height and y come from
	 * ACTION_DOWN, and the direction flags are cleared on ACTION_UP.
	 */
	private int defaultViewHeight = 0;
	private int baseLayoutPosition = 0;
	private int previousFingerPosition = 0;
	private boolean isScrollingUp = false;
	private boolean isScrollingDown = false;
	/**
	 * Once set it stays set, so moves during and after the closing animation are ignored.
	 */
	private boolean isClosing = false;

	/**
	 * Always returns true so the layout keeps receiving the whole gesture. Positions use raw
	 * screen y, which does not change as the layout itself moves.
	 */
	public boolean onTouch(View view, MotionEvent event) {
		int y = (int) event.getRawY();
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// Get the layout's current position and size
			defaultViewHeight = baseLayout.getHeight();
			previousFingerPosition = y;
			baseLayoutPosition = (int) baseLayout.getY();
			break;

		case MotionEvent.ACTION_UP:
			// If the layout is in a scrolling state
			if (isScrollingUp) {
				// Set is as not scrolling anymore and
				// set its y value to 0 so it completely covers the screen
				baseLayout.setY(0);
				isScrollingUp = false;
			}

			// If it's scrolling down then set it back to its normal position
			// along with its height
			if (isScrollingDown) {
				baseLayout.setY(0);
				// Restores the height taken at ACTION_DOWN, undoing the shrinking that went with
				// each downward move.
				baseLayout.getLayoutParams().height = defaultViewHeight;
				baseLayout.requestLayout();
				isScrollingDown = false;
			}
			break;

		case MotionEvent.ACTION_MOVE:
			if (!isClosing) {
				int currentYPosition = (int) baseLayout.getY();

				// If the finger has moved down the screen
				if (previousFingerPosition <= y) {
					if (!isScrollingDown) {
						isScrollingDown = true;
					}

					// Check if the layout should be closed
					boolean shouldClose = Math.abs(baseLayoutPosition
							- currentYPosition) > defaultViewHeight / 6;
					if (shouldClose) {
						closeDownAndDismissDialog(currentYPosition);
						return true;
					}
					// If it it's not time to close the layout yet
					// allow the layout to move down the screen
					// along with its height.
					else {
						// Moves the layout down by the finger's delta and shrinks its height by
						// the same amount, so its bottom edge stays put.
						baseLayout.setY(baseLayout.getY()
								+ (y - previousFingerPosition));
						baseLayout.getLayoutParams().height = baseLayout
								.getHeight() - (y - previousFingerPosition);
						baseLayout.requestLayout();
					}
				}

				// Update the previous finger position to the new Y point
				// for the next update
				previousFingerPosition = y;
			}
			break;
		}
		return true;
	}

	/**
	 * Slides the layout from its current y to one screen height plus its own height below the top
	 * over 300 ms, which puts it fully off screen, and finishes the activity when the animation
	 * ends.
	 */
	public void closeDownAndDismissDialog(int currentPosition) {
		isClosing = true;

		// Get the height of the Screen to determine how far to push
		// the view down to get it off the screen
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int screenHeight = size.y;

		// Positioned the animation of the view so it slides down off the screen
		// from its current position
		ObjectAnimator positionAnimator = ObjectAnimator.ofFloat(baseLayout, "y",
				currentPosition, screenHeight + baseLayout.getHeight());

		positionAnimator.setDuration(300);
		positionAnimator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animator) {
				// When the animation to close the view is done, then finish
				// this activity
				PopupKampanya.this.finish();
			}
		});

		positionAnimator.start();
	}
}
