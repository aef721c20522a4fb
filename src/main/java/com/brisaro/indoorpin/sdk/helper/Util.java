/*
 * Static helpers: a connectivity check, an email pattern test, a jump to the launcher home screen,
 * device description strings, and settings kept in a private SharedPreferences file named by TAG.
 * Each settings setter writes both a static field and the preferences. Each getter reloads the
 * stored value into that field before returning it, so the preferences file is what counts.
 * universalImageView configures the Universal Image Loader singleton and then starts an
 * asynchronous load of a URL into an ImageView.
 */
package com.brisaro.indoorpin.sdk.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Util {
    /**
     * Also used as the SharedPreferences file name, so changing it hides every previously saved
     * setting.
     */
    public static String TAG = "IndoorPin";

    public static final String HOME_URL = "http://api.example/ws/";

    public static final String FLOOR_PHOTO_URL = "https://storage.example/floors/";

    /**
     * Static copies of the stored settings; getters overwrite them on every read, so they only
     * mirror the last value read or written.
     */
    private static String uuids;
    private static String customer_id;
    private static String api_key;
    private static int application_id;


    /**
     * Returns true only when there is an active network and it reports connected.
     * getActiveNetworkInfo gives null when there is no default network, which yields false.
     */
    public static boolean isInternet(Context context)
    {
        ConnectivityManager connMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected())
            return true;
        return false;
    }

    public static boolean isEmailValid(String email) {
        boolean isValid = false;

        String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";
        CharSequence inputStr = email;

        // CASE_INSENSITIVE lets [A-Z] accept lowercase endings; matches() must cover the whole
        // string, and a null email makes matcher() throw NullPointerException.
        Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(inputStr);
        if (matcher.matches()) {
            isValid = true;
        }
        return isValid;
    }

    /**
     * Brings the launcher home screen to the front with an ACTION_MAIN/CATEGORY_HOME intent; the
     * given activity is not finished. FLAG_ACTIVITY_NEW_TASK starts the launcher in its own task.
     */
    public static void cikis(Activity activity) {

        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);

    }

    /**
     * Builds "Android <release> , <brand> <model>": release 12, brand "brand", model "X1" gives
     * "Android 12 , brand X1". Package-private, with the same result as getDevice_information.
     */
    static String getDeviceInformation(){
        String _RELEASE = Build.VERSION.RELEASE;
        String _MODEL = Build.MODEL;
        String _BRAND = Build.BRAND;
        return "Android "+_RELEASE+" , "+_BRAND+" "+_MODEL;
    }

    public static String getUuids(Context context) {
        SharedPreferences prefSettings = context.getSharedPreferences(TAG, context.MODE_PRIVATE);
        uuids = prefSettings.getString("uuids","");
        return uuids;
    }

    public static void setUuids(Context context, String uuids) {
        Util.uuids = uuids;

        SharedPreferences prefSettings = context.getSharedPreferences(TAG, context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefSettings.edit();
        editor.putString("uuids",uuids);
        // commit() writes to disk synchronously on the calling thread and returns whether it
        // succeeded; that result is ignored here.
        editor.commit();
    }

    public static String getCustomer_id(Context context) {
        SharedPreferences prefSettings = context.getSharedPreferences(TAG, context.MODE_PRIVATE);
        customer_id = prefSettings.getString("customer_id","");
        return customer_id;
    }

    public static void setCustomer_id(Context context, String customer_id) {
        Util.customer_id = customer_id;

        SharedPreferences prefSettings = context.getSharedPreferences(TAG, context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefSettings.edit();
        editor.putString("customer_id",customer_id);
        editor.commit();
    }

    public static String getApi_key(Context context) {
        SharedPreferences prefSettings = context.getSharedPreferences(TAG, context.MODE_PRIVATE);
        api_key = prefSettings.getString("api_key","");
        return api_key;
    }

    public static void setApi_key(Context context, String api_key) {
        Util.api_key = api_key;

        SharedPreferences prefSettings = context.getSharedPreferences(TAG, context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefSettings.edit();
        editor.putString("api_key",api_key);
        editor.commit();
    }

    public static int getApplication_id(Context context) {
        SharedPreferences prefSettings = context.getSharedPreferences(TAG, context.MODE_PRIVATE);
        // Defaults to -1 when no id has been stored, which marks an id that was never set.
        application_id = prefSettings.getInt("application_id",-1);
        return application_id;
    }

    public static void setApplication_id(Context context, int application_id) {
        Util.application_id = application_id;

        SharedPreferences prefSettings = context.getSharedPreferences(TAG, context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefSettings.edit();
        editor.putInt("application_id",application_id);
        editor.commit();
    }

    public static String getDevice_information(){
        String _RELEASE = Build.VERSION.RELEASE;
        String _MODEL = Build.MODEL;
        String _BRAND = Build.BRAND;
        return "Android "+_RELEASE+" , "+_BRAND+" "+_MODEL;
    }

    /**
     * Builds a loader configuration and passes it to init on every call before starting the
     * display; imageLoadingListener may be null.
     */
    public static void universalImageView(Context context, String url, ImageView imageview, ImageLoadingListener imageLoadingListener)
    {
        new DisplayImageOptions.Builder()
                .cacheOnDisc(true)
                .cacheInMemory(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .displayer(new FadeInBitmapDisplayer(500))
                .build();

        File cacheDir = StorageUtils.getCacheDirectory(context);

        // Memory cache is frequency-limited at 8 * 1024 * 1024 = 8,388,608 bytes, with images
        // decoded at most 480 x 800 for it. Disk cache is unbounded in the app cache directory
        // with hashed file names. Three low-priority threads take tasks first-in first-out.
        final ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .memoryCacheExtraOptions(480, 800)
                .taskExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
                .taskExecutorForCachedImages(AsyncTask.THREAD_POOL_EXECUTOR)
                .threadPoolSize(3)
                .threadPriority(Thread.MIN_PRIORITY)
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new UsingFreqLimitedMemoryCache(8 * 1024 * 1024))
                .memoryCacheSize(8 * 1024 * 1024)
                .discCache(new UnlimitedDiscCache(cacheDir))
                .discCacheSize(100 * 1024 * 1024)
                .discCacheFileCount(100)
                .discCacheFileNameGenerator(new HashCodeFileNameGenerator())
                .imageDownloader(new BaseImageDownloader(context))
                .imageDecoder(new BaseImageDecoder(true))
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .build();

        ImageLoader.getInstance().init(config);

        ImageLoader imageLoader = ImageLoader.getInstance();
        // Per-call options: cache in memory and on disk, clear the ImageView before loading so an
        // old image is not shown during the load, and decode to ARGB_8888, which uses 4 bytes per
        // pixel.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc()
                .resetViewBeforeLoading(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .build();

        // The only difference is the listener overload; both calls return at once and load on the
        // loader's threads.
        if ( imageLoadingListener == null ) {
            imageLoader.displayImage(url, imageview, options);
        } else {
            imageLoader.displayImage(url, imageview, options, imageLoadingListener);
        }

    }
}
