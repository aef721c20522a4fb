/*
 * Runs in the background, ranging for beacons under each UUID stored in the app's settings, and on
 * each ranging batch it takes the beacon with the strongest signal. It then asks the campaign web
 * service about that beacon's major and minor. A returned campaign is shown as a PopupKampanya
 * screen when IndoorPinSDK.bind is true, or as a system notification otherwise. The resolved
 * beacon then goes to the static delegate and to any live floor plan view. Control runs onCreate,
 * which binds the beacon manager, then onBeaconServiceConnect, which installs the range notifier
 * and starts ranging, then setUp once per batch that holds a beacon.
 */
package com.brisaro.indoorpin.sdk;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.brisaro.indoorpin.sdk.delegate.IndoorPinDelegate;
import com.brisaro.indoorpin.sdk.helper.JsonReadTaskBase;
import com.brisaro.indoorpin.sdk.helper.Util;
import com.brisaro.indoorpin.sdk.model.IndoorPinBeacon;
import com.brisaro.indoorpin.sdk.model.IndoorPinCampaign;

import java.util.Collection;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.json.JSONArray;
import org.json.JSONObject;

public class IndoorPinService extends Service implements BeaconConsumer {

	private BeaconManager beaconManager;
	/**
	 * Static, so it is shared by every service instance and can be set from elsewhere in the
	 * package without a reference to the running service; when null, beacon changes are simply not
	 * reported.
	 */
	protected static IndoorPinDelegate indoorPinDelegate;
	/**
	 * Gates only the verbose size and UUID logs; the major/minor and timing logs below are written
	 * regardless.
	 */
	private boolean DEBUG = true;

	@Override
	public void onCreate() {
		super.onCreate();
		try {
			beaconManager = BeaconManager.getInstanceForApplication(this);
			// Registers a frame layout with three identifier fields so that ranged beacons expose
			// getId2 and getId3, which the notifier reads as major and minor.
			beaconManager.getBeaconParsers().add(new BeaconParser().setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24"));
			// Binding is asynchronous; ranging cannot start until the library calls
			// onBeaconServiceConnect.
			beaconManager.bind(this);
		} catch (Exception exception) {
		}
	}

	@Override
	public void onDestroy() {
		beaconManager.unbind(this);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onBeaconServiceConnect() {
		// The notifier must be installed before ranging starts so that no batch arrives without a
		// handler.
		beaconManager.setRangeNotifier(new RangeNotifier() {
			@Override
			public void didRangeBeaconsInRegion(Collection<Beacon> beacons,
					Region region) {
				try {

					if (DEBUG)
						Log.d(Util.TAG, beacons.size() + " ibeacon founded");

					// Rssi gore yakin beacon alinir.
					Beacon ibeacon = null;
					// Starting from Integer.MIN_VALUE means any reading wins the first comparison;
					// with strict greater-than, a tie keeps the beacon met first. An empty batch
					// leaves ibeacon null and nothing else happens.
					int max_rssi = Integer.MIN_VALUE;
					for (Beacon ib : beacons) {
						if (ib.getRssi() > max_rssi) {
							max_rssi = ib.getRssi();
							ibeacon = ib;
						}
					}

					if (ibeacon != null) {
						// The static date is only ever assigned here, on the first batch that
						// holds a beacon, so the logged seconds count time since the first
						// sighting in this process.
						if (date == null) {
							date = new Date();
						}

						Date date2 = new Date();
						long diff = date2.getTime() - date.getTime();
						long seconds = TimeUnit.MILLISECONDS.toSeconds(diff);
						Log.d("date-second", seconds + " second");

						oldMajor = ibeacon.getId2().toInt();
						oldMinor = ibeacon.getId3().toInt();

						Log.d(Util.TAG,
								"major : " + ibeacon.getId2().toInt()
										+ " - minor : "
										+ ibeacon.getId3().toInt()
										+ " -> uygulama ön planda : "
										+ IndoorPinSDK.bind);

						IndoorPinBeacon beacon = new IndoorPinBeacon();
						beacon.setMajor(ibeacon.getId2().toInt());
						beacon.setMinor(ibeacon.getId3().toInt());
						beacon.setDistance(ibeacon.getDistance());
						// The proximity bucket is derived from the library's distance estimate and
						// is later sent to the server as event_proximity.
						beacon.setProximity(getProximity(ibeacon.getDistance()));

						setUp(beacon);
					}

				} catch (Exception e) {
				}
			}
		});
		try {

			// Beacon Scan setting.
			beaconManager.setForegroundScanPeriod(15000);
			// Each cycle scans for 15000 ms and pauses 100 ms, in foreground and background alike,
			// so a ranging batch comes roughly every 15.1 seconds.
			beaconManager.setForegroundBetweenScanPeriod(100);
			beaconManager.setBackgroundScanPeriod(15000);
			beaconManager.setBackgroundBetweenScanPeriod(100);
			// Pushes the new periods to the scanner that is already bound; this call is the one
			// that can throw RemoteException.
			beaconManager.updateScanPeriods();
			beaconUuidChange();
		} catch (RemoteException e) {
		}
	}

	public void beaconUuidChange() {
		try {
			// The UUIDs are kept as a JSON array string; an empty string means none are configured
			// and no ranging starts.
			if (!Util.getUuids(getApplicationContext()).equals("")) {
				JSONArray uuids = new JSONArray(
						Util.getUuids(getApplicationContext()));
				if (DEBUG)
					Log.d(Util.TAG, "before uuid size :"
							+ beaconManager.getRangedRegions().size());

				// Her uuid icin ranging baslatilir.
				for (int i = 0; i < uuids.length(); ++i) {
					if (DEBUG)
						Log.d(Util.TAG,
								"uuids : " + uuids.getString(i));
					// Each region has only its UUID set, with major and minor left null, so it
					// matches every beacon under that UUID; the ids run "uuid-1", "uuid-2" and so
					// on.
					Region region = new Region("uuid-" + (i + 1),
							Identifier.parse(uuids.getString(i)), null,
							null);
					beaconManager.startRangingBeaconsInRegion(region);
				}

				if (DEBUG)
					Log.d(Util.TAG, "after uuid size :"
							+ beaconManager.getRangedRegions().size());
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Buckets a distance in metres: below 1 gives "immediate", 1 up to but not including 10 gives
	 * "near", and anything else gives "far", for example 3.5 gives "near" and 10 gives "far". A
	 * NaN fails both tests and gives "far", and a null argument throws on unboxing.
	 */
	private String getProximity(Double distance) {
		String proximity = "";
		if (distance < 1)
			proximity = "immediate";
		else if (10 > distance && distance >= 1)
			proximity = "near";
		else
			proximity = "far";
		return proximity;
	}

	public void setUp(IndoorPinBeacon indoorPinBeacon) {

		// Runs first, so the service may stop itself here when no customer id is stored, even
		// though the request below still goes out.
		unbindService();

		JsonReadTaskBase jsonReadTaskBase = new JsonReadTaskBase() {
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				try {
					JSONObject jsonRootObject = new JSONObject(result);

					// Only success codes 1 and 2 are acted on; any other code, or a missing one,
					// drops the response silently.
					if (!jsonRootObject.isNull("success")) {
						int success = jsonRootObject.getInt("success");
						if (success == 2 || success == 1) {
							IndoorPinBeacon ipBeacon = new IndoorPinBeacon();
							JSONObject jsonObjectBeacon = jsonRootObject
									.getJSONObject("beacon");
							Log.d(Util.TAG + "beacon",
									jsonObjectBeacon.toString());

							// Each server field is copied only when present and not null, so
							// absent ones keep the model's defaults.
							if (!jsonObjectBeacon.isNull("beacon_id"))
								ipBeacon.setBeacon_id(jsonObjectBeacon
										.getInt("beacon_id"));
							if (!jsonObjectBeacon.isNull("beacon_name"))
								ipBeacon.setBeacon_name(jsonObjectBeacon
										.getString("beacon_name"));
							if (!jsonObjectBeacon.isNull("branch_name"))
								ipBeacon.setBranch_name(jsonObjectBeacon
										.getString("branch_name"));

							if (!jsonObjectBeacon.isNull("floor_id"))
								ipBeacon.setFloor_id(jsonObjectBeacon
										.getInt("floor_id"));

							if (!jsonObjectBeacon.isNull("beacon_x"))
								ipBeacon.setBeacon_x(jsonObjectBeacon
										.getInt("beacon_x"));

							if (!jsonObjectBeacon.isNull("beacon_y"))
								ipBeacon.setBeacon_y(jsonObjectBeacon
										.getInt("beacon_y"));

							IndoorPinCampaign kurbiCampaign = null;
							if (!jsonRootObject.isNull("campaign")) {
								kurbiCampaign = new IndoorPinCampaign();
								JSONObject jsonObjectKampanya = jsonRootObject
										.getJSONObject("campaign");
								kurbiCampaign = kurbiCampaign
										.parseJSONObject(jsonObjectKampanya);
								kurbiCampaign.setJson(jsonObjectKampanya
										.toString());
							}

							Log.d(Util.TAG + "beacon",
									"x:" + ipBeacon.getBeacon_x()
											+ "-" + "y:"
											+ ipBeacon.getBeacon_y());

							// Major, minor, distance and proximity come from the local reading,
							// not from the server reply, so listeners see what was just ranged.
							ipBeacon.setMajor(indoorPinBeacon.getMajor());
							ipBeacon.setMinor(indoorPinBeacon.getMinor());
							ipBeacon.setDistance(indoorPinBeacon.getDistance());
							ipBeacon.setProximity(indoorPinBeacon
									.getProximity());

							if (kurbiCampaign != null) {
								// bind true means the popup is shown directly; it is started as a
								// new task because a service has no activity stack, and flag 0
								// tells the popup it did not come from a notification.
								if (IndoorPinSDK.bind) {
									Intent i = new Intent(getApplication()
											.getApplicationContext(),
											PopupKampanya.class);
									i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
											| Intent.FLAG_ACTIVITY_NEW_TASK);
									i.putExtra("json", kurbiCampaign.getJson());
									i.putExtra("flag_notification", 0);
									getApplication().startActivity(i);
								} else {
									pushNotification(getApplication()
											.getApplicationContext(),
											kurbiCampaign);
								}
							}

							if (indoorPinDelegate != null)
								indoorPinDelegate.didChangeBeacon(ipBeacon);

							if (IPFloorPlanView.ipFloorPlanView != null) {
								IPFloorPlanView.ipFloorPlanView
										.didChangeBeacon(ipBeacon);
							}
						}
					}
				} catch (Exception e) {
				}
			}
		};
		// The query carries the ranged major and minor, the stored application and customer ids,
		// and the proximity bucket.
		String url = "https://campaigns.example/ws/sdk/getCampaignWithMajorMinor.php?major="
				+ indoorPinBeacon.getMajor()
				+ "&minor="
				+ indoorPinBeacon.getMinor()
				+ "&application_id="
				+ Util.getApplication_id(getApplication()
						.getApplicationContext())
				+ "&customer_id="
				+ Util.getCustomer_id(getApplication().getApplicationContext())
				+ "&event_proximity="
				+ indoorPinBeacon.getProximity();
		jsonReadTaskBase.execute(new String[] { url });
	}

	private void pushNotification(Context context,
			IndoorPinCampaign kurbiCampaign) {

		try {
			Uri notification = RingtoneManager
					.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			// The sound is played by hand and any failure here is ignored, so the notification is
			// still posted.
			Ringtone r = RingtoneManager.getRingtone(context, notification);
			r.play();
		} catch (Exception e) {
		}

		NotificationManager mgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Notification note = new Notification(
				context.getApplicationInfo().icon,
				kurbiCampaign.getEvent_description(),
				System.currentTimeMillis());
		Intent notificationIntent = new Intent(getApplication()
				.getApplicationContext(),PopupKampanya.class);
		notificationIntent.putExtra("json", kurbiCampaign.getJson());
		// Flag 1 lets the popup's onStart and onStop set IndoorPinSDK.bind to false.
		notificationIntent.putExtra("flag_notification", 1);
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// Request code is the event id. A pending intent that shares a code is reused, and
		// FLAG_UPDATE_CURRENT replaces its extras, so only the same campaign's is.
		PendingIntent pendingIntent = PendingIntent.getActivity(context,
				kurbiCampaign.getEvent_id(), // requestCode
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		note.flags |= Notification.FLAG_AUTO_CANCEL;
		note.setLatestEventInfo(this, kurbiCampaign.getEvent_title(),
				kurbiCampaign.getEvent_description(), pendingIntent);

		// The event id is also the notification id, so a second sighting of the same campaign
		// replaces its notification rather than adding one.
		mgr.notify(kurbiCampaign.getEvent_id(), note);
	}

	public void unbindService() {

		Intent intent = new Intent(getApplicationContext(), IndoorPinService.class);

		// Stops only when the SDK is marked running and the stored customer id is empty; the
		// running flag is cleared and the manager unbound so ranging ends.
		if (IndoorPinSDK.running) {
			// Servis calisiyor
			if (Util.getCustomer_id(getApplicationContext()).equals("")) {
				// customer_id bos oldugunda stopService calisir.
				getApplication().stopService(intent);
				IndoorPinSDK.running = false;
				beaconManager.unbind(this);
			}
		}

	}

	private static int oldMajor = 0;
	private static int oldMinor = 0;
	private static Date date = null;

}
