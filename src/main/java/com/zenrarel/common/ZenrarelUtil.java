/*
 * Static helpers for platform version checks, device identifiers, an analytics session and a
 * one-time launch beacon. The analytics methods share one static tracker: startGASession must run
 * first to create it, and the page-view, dispatch and stop calls act only above API level 3.
 * sendLaunchBeacon combines the identifier helpers with HttpRequest: it sets the shared headers
 * and requests a tracking URL on a background thread. It then records success in the activity's
 * preferences so later launches skip the request.
 */
package com.zenrarel.common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

public class ZenrarelUtil {
	public static final String PLATFORM_STRING = "android";
	
	/**
	 * sendLaunchBeacon appends query parameters straight onto this prefix, so it must end with
	 * "?".
	 */
	public static String BEACON_URL = "http://download-track.example/dtrack?";
	
	public static final int BUILD_FOR_ANDROIDMARKET = 0;
	public static final int BUILD_FOR_AMAZONAPPSTORE = 1;
	public static final int BUILD_FOR_CARRIERS = 2;
	public static final int CARRIERS_OPENFEINT = 3;
	public static final int CARRIERS_NON_OPENFEINT = 4;

	private static GoogleAnalyticsTracker tracker;
	//Utility function for checking build type
	public static boolean isOpenFeintEnabled(int buildType){
		if(buildType==CARRIERS_NON_OPENFEINT)
			return false;
		else
			return true;
	}
	
	/**
	 * Build.VERSION.SDK is the API level as a string; Cupcake is level 3, so this is true from
	 * level 4 up.
	 */
	public static boolean isOverCupcake(){
		return (Integer.parseInt(Build.VERSION.SDK) > Build.VERSION_CODES.CUPCAKE);
	}
	
	public static boolean isOverDonut(){
		return (Integer.parseInt(Build.VERSION.SDK) > Build.VERSION_CODES.DONUT);
	}
    
    /**
     * True from API level 9 up, since Froyo is level 8.
     */
    public static boolean isGingerbread(){
        return (Integer.parseInt(Build.VERSION.SDK) > Build.VERSION_CODES.FROYO);
    }
    
	/**
	 * True for API level 6 and below, since Eclair MR1 is level 7.
	 */
	public static boolean isBelowEclair(){
		return (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.ECLAIR_MR1);
	}
	
	/**
	 * True from API level 14 up, since Honeycomb MR2 is level 13.
	 */
	public static boolean isIceCreamSandwich(){
		return (Integer.parseInt(Build.VERSION.SDK) > Build.VERSION_CODES.HONEYCOMB_MR2);
	}
	
	/**
	 * Returns the secure Android id, or "EMULATOR" when that id is null. A NullPointerException is
	 * logged and leaves the empty string as the result.
	 */
	public static String getAndroidId(Context context){
		String uuid = "";
		try
		{
			uuid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		catch (NullPointerException e)
		{
			ZenrarelLogger.d("Utils", "Null Pointer Exception at getUUID");
		}
		
		if(uuid==null)
			uuid = "EMULATOR";
		
		return uuid;
	}
	
	/**
	 * At API level 3 and below nothing starts and tracker stays unset; other exceptions are logged
	 * using the context's string as the tag.
	 */
	public static void startGASession(Context context,String appSpecificGAid, int GADispatchInterval){
		if(isOverCupcake()){
			try{
				tracker = GoogleAnalyticsTracker.getInstance();
				tracker.startNewSession(appSpecificGAid,GADispatchInterval,context);
				ZenrarelLogger.d("GA TRACKING", "startGASession called");	
			}
			catch(Exception e)
			{
				ZenrarelLogger.w(context.toString(), e.getMessage());
			}
		}
	}
	
	/**
	 * Without a prior startGASession, tracker is null and this call throws; the exception is
	 * printed and swallowed here, as it is in the stop and dispatch methods.
	 */
	public static void trackGAPageViews(String ActivityName){
		try {
			if(isOverCupcake()){
				tracker.trackPageView(ActivityName);
			}
			ZenrarelLogger.d("GA TRACKING", "trackGAPageViews called");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void stopGASession(){
		try {

			if(isOverCupcake()){
				tracker.stopSession();
			}
			ZenrarelLogger.d("GA TRACKING", "stopGASession called");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void dispatchGAData(){
		try {
			if(isOverCupcake()){
				tracker.dispatch();
			}
			ZenrarelLogger.d("GA TRACKING", "Dispatch Data called");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String getVersionName(Context context) {
		PackageInfo packageInfo;
		String versionName = "";
		try {
			// Returns an empty string if the package cannot be found.
			packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return  versionName;

	}

	/**
	 * Prefers the telephony device id, falls back to the secure Android id when that is null or
	 * empty, and uses "EMULATOR" when both are null.
	 */
	public static String getUUIDForSponsorPay(Context context) {
		TelephonyManager telephonyManager;
		telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String uuid = telephonyManager.getDeviceId();

		if(uuid==null || uuid.equals("")){
			try
			{
				uuid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID); 
			}
			catch (NullPointerException e)
			{
				ZenrarelLogger.d("Utils", "Null Pointer Exception at getUUID");
			}
		}
		if(uuid==null)
			uuid = "EMULATOR";
		return uuid;
	}

	/**
	 * context must be an Activity, because both the flag read and the flag write use that
	 * activity's own preferences.
	 */
	public static void sendLaunchBeacon(final Context context, final String versionName, final String appId) {
		boolean bIsBeaconSuccess = ((Activity)context).getPreferences(Activity.MODE_PRIVATE).getBoolean("isBeaconSuccess", false);
		Log.d("ZenrarelUtil", "bIsBeaconSuccess from pref = " + bIsBeaconSuccess);
		// The beacon is sent on every call until one run gets the exact reply "Successful". Any
		// other body, including the empty string HttpRequest returns on failure, leaves the flag
		// false for the next launch.
		if (!bIsBeaconSuccess) {
			Runnable setupBeacon = new Runnable() {
				
				@Override
				public void run() {
					String finalBeaconURL = BEACON_URL;
					String androidId = getAndroidId(context);
					String deviceId = getUUIDForSponsorPay(context);
					finalBeaconURL += "version=" + versionName + "&appid=" + appId + "&platform="
					+ PLATFORM_STRING + "&uuid=" + androidId + "&deviceid=" + deviceId;
					// These header values stay in HttpRequest's static fields and are sent with
					// every later request from any caller.
					HttpRequest.setupHeaders(appId,versionName,PLATFORM_STRING,getAndroidId(context), deviceId);
					String result = HttpRequest.makeHttpRequest(finalBeaconURL);
					Log.d("ZenrarelUtil", "http request sent"); 
					if(result.equals("Successful")){
						Log.d("ZenrarelUtil", "Beacon successful!");
						SharedPreferences mPrefs = ((Activity)context).getPreferences(Activity.MODE_PRIVATE);
						// commit writes the preference synchronously, on this background thread.
						mPrefs.edit().putBoolean("isBeaconSuccess", true).commit();
					}
				}
			};
			// Runs the beacon off the caller's thread so the network request does not block it.
			Thread t = new Thread(null, setupBeacon, "MagentoBackground");
			t.start();
		}

	}
}
