/*
 * Entry point that validates the application and starts IndoorPinService. The constructor stores
 * the activity in a static field and hands the delegate to the service. init sends the app and
 * user details to a check service. On success 1 with an application_id, the response's id, UUID
 * list and customer id are saved through Util, and Bluetooth is checked. If Bluetooth is off, the
 * user is asked to turn it on. The service is then started at most once while running stays true.
 * The activity, user and flags are static and shared by all instances.
 */
package com.brisaro.indoorpin.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.StrictMode;
import android.util.Log;
import android.widget.Toast;

import com.brisaro.indoorpin.sdk.delegate.IPCallback;
import com.brisaro.indoorpin.sdk.delegate.IndoorPinDelegate;
import com.brisaro.indoorpin.sdk.helper.JsonReadTaskBase;
import com.brisaro.indoorpin.sdk.helper.Util;
import com.brisaro.indoorpin.sdk.model.IndoorPinUser;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Bu sınıf Indoorpin sınıfı için çağrılma noktasıdır.
 * 
 * @see com.brisaro.indoorpin.sdk.IndoorPinService
 */
public class IndoorPinSDK {
	/**
	 * Set by every constructor, so the last one created wins; indoorpinStart needs it set first.
	 */
	protected static Activity activity;
    private boolean isBluetooth = false;

    public static boolean bind=false;
    /**
     * Guards startService; nothing in this class resets it, so later init calls never start the
     * service again.
     */
    protected static boolean running=false;
    /**
     * Set to true on a valid application response whether or not a customer_id came back;
     * bindService requires it.
     */
    private static boolean controlUser = false;

    /**
     * IndoorPinUser modeli
     * 
     */
    private static IndoorPinUser indoorPinUser;

    private IPCallback ipCallback;

    /**
     * Must run before init, which reads the static activity.
     */
    public IndoorPinSDK(Activity activity, IndoorPinDelegate indoorPinDelegate) {
		IndoorPinSDK.activity = activity;
		IndoorPinService.indoorPinDelegate = indoorPinDelegate;
	}

    /**
     * Indoorpin Sdk Başlat
     *
     * @param indoorPinUser
     * @param apiKey
     */
    public void init(final IndoorPinUser indoorPinUser, final String apiKey){

        indoorpinStart(indoorPinUser,apiKey);

    }

    /**
     * The callback is assigned after the request starts. onPostExecute reads the field when it
     * handles the response, so it sees this value if the response is handled after this line.
     */
    public void init(final IndoorPinUser indoorPinUser, final String apiKey, IPCallback ipCallback ){

        indoorpinStart(indoorPinUser,apiKey);
        this.ipCallback=ipCallback;
    }


    private void indoorpinStart(IndoorPinUser indoorPinUser, final String apiKey){
        IndoorPinSDK.indoorPinUser=indoorPinUser;
        // Lifts every thread-policy restriction on the calling thread for the rest of its life.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        Log.d(Util.TAG,"start indoorpin sdk");
        // Without a connection only a toast appears; the request is still attempted below.
        if(!Util.isInternet(activity)){
            Toast.makeText(activity, "İnternet bağlantınızı kontrol ediniz.",Toast.LENGTH_SHORT).show();
        }

        //Check application
        JsonReadTaskBase jsonReadTaskBase = new JsonReadTaskBase(){
            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                try {
                    JSONObject jsonObject = new JSONObject(result);

                    // With no success key nothing happens: no callback, no dialog, no service.
                    if (!jsonObject.isNull("success")) {
                        int success = jsonObject.getInt("success");

                        if (success == 1) {
                            // Without an application_id nothing is stored and Bluetooth is not
                            // checked, but the callback below still fires.
                            if (!jsonObject.isNull("application_id")) {
                                int application_id = jsonObject.getInt("application_id");
                                Util.setApplication_id(IndoorPinSDK.activity, application_id);
                                JSONArray jsonArray = jsonObject.getJSONArray("uuids");
                                // Stored as JSON array text, for example ["u1","u2"] for two
                                // UUIDs.
                                String uuidsString = jsonArray.toString();

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    Log.d(Util.TAG, "uuids : " + jsonArray.getString(i));
                                }

                                Util.setUuids(IndoorPinSDK.activity, uuidsString);

                                if (!jsonObject.isNull("customer_id")) {
                                    int customer_id = jsonObject.getInt("customer_id");
                                    // Stored as a string, for example 42 becomes "42".
                                    Util.setCustomer_id(IndoorPinSDK.activity, "" + customer_id);
                                    controlUser = true;
                                } else {
                                    controlUser = true;
                                }
                                // Runs only after the ids are stored, so the service starts with
                                // them in place.
                                bluetoothStart();
                            }

                            if(ipCallback!=null)
                                ipCallback.successful();

                        } else {
                            // Any success value other than 1 shows an alert whose button only
                            // closes it.
                            AlertDialog.Builder alert = new AlertDialog.Builder(IndoorPinSDK.activity);

                            alert.setTitle("HATA!");
                            alert.setMessage("ApiKey ve Bundle Id eşleşmesinin doğru olduğunu kontrol ediniz.");

                            alert.setPositiveButton("Tamam", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            });

                            alert.show();
                        }
                    }
                } catch (Exception e) {

                }
            }
        };

        // The check only runs on API 18 and above; on older devices init just stores the user and
        // changes the thread policy.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Util.setApi_key(activity, apiKey);
            Util.setCustomer_id(activity,indoorPinUser.getCustomer_id());
            // The same values are added here and are also built into the query string below.
            jsonReadTaskBase.addValue("application_bundle_android", activity.getApplicationContext().getPackageName());
            jsonReadTaskBase.addValue("api_key", apiKey);
            jsonReadTaskBase.addValue("id", "" + indoorPinUser.getCustomer_id());
            jsonReadTaskBase.addValue("name", indoorPinUser.getCustomer_name());
            jsonReadTaskBase.addValue("surname", indoorPinUser.getCustomer_surname());
            jsonReadTaskBase.addValue("image", indoorPinUser.getCustomer_image());
            jsonReadTaskBase.addValue("email", indoorPinUser.getCustomer_email());
            jsonReadTaskBase.addValue("sex", indoorPinUser.getCustomer_sex());
            jsonReadTaskBase.addValue("date_of_birth", "" + indoorPinUser.getCustomer_date_of_birth());
            jsonReadTaskBase.addValue("device_information", Util.getDevice_information());

            String id = "";

            // A null customer id becomes an empty id parameter. Other values are concatenated as
            // they are, and Java turns a null into the text "null".
            if(indoorPinUser.getCustomer_id()==null){
                id="";
            }else{
                id = indoorPinUser.getCustomer_id();
            }

            jsonReadTaskBase.execute("https://api.example/ws/sdk/check_application.php?" +
                    "application_bundle_android=" + activity.getApplicationContext().getPackageName()+
                    "&api_key=" + apiKey +
                    "&id=" + id +
                    "&name=" + indoorPinUser.getCustomer_name() +
                    "&surname=" + indoorPinUser.getCustomer_surname() +
                    "&image=" + indoorPinUser.getCustomer_image() +
                    "&email=" + indoorPinUser.getCustomer_email() +
                    "&sex=" + indoorPinUser.getCustomer_sex() +
                    "&date_of_birth=" + indoorPinUser.getCustomer_date_of_birth() +
                    "&device_information=" + Util.getDevice_information().replace(" ", "_"));

            // The api key is saved both before and after starting the request.
            Util.setApi_key(activity, apiKey);
        }
    }

	/**
	 * Despite its name, this starts the service rather than binding to it, and only when it is not
	 * running and the application has been validated.
	 */
	private void bindService() {
		Intent i = new Intent(activity.getApplicationContext(),IndoorPinService.class);
		if(!running && controlUser){
			activity.startService(i);
			running = true;
		}
	}

	/**
	 * Asks the user when the adapter is disabled; otherwise starts the service at once.
	 */
	private void bluetoothStart(){
		final BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();

		if(!bluetooth.isEnabled()){
			bluetoothAlert(bluetooth);
		}else{
			isBluetooth = true;
			bindService();
		}
	}

	/**
	 * "Evet" enables the adapter and starts the service immediately, without waiting for Bluetooth
	 * to finish turning on.
	 */
	private void bluetoothAlert(final BluetoothAdapter bluetooth) {
        AlertDialog.Builder alert = new AlertDialog.Builder(activity);

        alert.setTitle("Uyarı");
        alert.setMessage("Bluetooth kapalı açmak ister misiniz?");

        alert.setPositiveButton("Evet", new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int whichButton) {
        		isBluetooth = true;
        		bluetooth.enable(); 
        		bindService();
        	}
        });

        // The negative choice does nothing, so the service stays stopped until a later init
        // succeeds.
        alert.setNegativeButton("Hayır", new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int whichButton) {
        	}
        });

        alert.show();
    }
}
