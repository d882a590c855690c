/*
 * Captures the referrer extra from an incoming broadcast and forwards the intent to the analytics
 * library's own receiver. When this receiver's manifest entry enables tracking, it also reports
 * the referrer, package name and device identifiers to a remote endpoint. onReceive builds
 * postBackUrl in a field that the makePostBack thread reads, so the URL is set before the thread
 * starts. Failures fall back to placeholder strings instead of stopping the receiver.
 */
package com.zenrarel.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.android.apps.analytics.AnalyticsReceiver;

import java.net.URLEncoder;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ZenrarelReceiver extends BroadcastReceiver {

	/**
	 * Filled by onReceive and read by makePostBack; "0" marks an identifier that could not be
	 * read.
	 */
	public String postBackUrl = "";
	public String deviceId = "0";
	public String androidId = "0";
	
	private String referrer = "";
	private final String MDOTM_TRACK = "MDOTM_TRACK";
	
	/**
	 * Sends one GET to postBackUrl on a background thread so network I/O stays off the broadcast
	 * thread. Errors and the response are ignored, and a Thread instance can be started only once.
	 */
	private Thread makePostBack = new Thread(){
		public void run(){
			try
			{
				Log.e("ZenrarelReceiver","Sending Postback URL: MDOTM tracking successful");
				HttpClient httpclient = new DefaultHttpClient();
	            HttpGet	   httpGet = new HttpGet(postBackUrl);  
	            httpclient.execute(httpGet);
	        }
			catch(Exception e)
			{
			}
		 }
	};

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.e("ZenrarelReceiver","Receiving broadcast intent");
		try {
			// A missing extra becomes "null_referrer_found", and any failure in this block becomes
			// "exception_found_retrieving_referrer", so referrer is never null when it is encoded.
			referrer = intent.getStringExtra("referrer");
			if(referrer==null)
				referrer = "null_referrer_found";
			AnalyticsReceiver gaReceiver = new AnalyticsReceiver();
			gaReceiver.onReceive(context, intent);
		} catch (Exception e) {
			referrer = "exception_found_retrieving_referrer";
		}
		try {
			String packageName = "undefined";
			try
			{
				packageName =  context.getApplicationInfo().packageName;
			}
			catch(Exception e)
			{ }

			// Looks up this app's receivers together with their meta-data to find the entry
			// declared for this class's package.
			PackageInfo pi = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_RECEIVERS | PackageManager.GET_META_DATA);  

			for ( ActivityInfo item : pi.receivers ) {
				String receiver = item.name;
	            // The first receiver whose name contains this class's package name decides the
	            // outcome; the method returns after it whether or not tracking ran.
	            if(receiver.contains(this.getClass().getPackage().getName())){
	                
	                // Tracking runs only when that entry's meta-data sets MDOTM_TRACK to true; a
	                // missing key reads as false.
	                if (item.metaData.getBoolean(MDOTM_TRACK)){
	                	// Use telephony manager to get the device id
	                	try{
	                		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	                		deviceId = telephonyManager.getDeviceId();
	                		if(deviceId==null)
	                			deviceId = "0";
	                	}
	        			catch(Exception e)
	        			{
	        				deviceId = "0";
	        			}
	                	
	                	// Retrieve the android device id
	                	try{
	                		androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID); 
	                		if(androidId==null)
	                			androidId = "0";
	                	}
	                	catch(Exception e)
	        			{
	        				androidId = "0";
	        			}
	                	
	                	// Each value is URL-encoded so that referrer text containing & or = cannot
	                	// break the query string.
	                	postBackUrl = "http://ads.mdotm.com/ads/receiver.php?" +
	                			"referrer="+URLEncoder.encode(referrer) +
	                			"&package="+URLEncoder.encode(packageName)+
	                			"&deviceid="+URLEncoder.encode(deviceId)+
	                			"&androidid="+URLEncoder.encode(androidId);
	                	
	                	// Create a thread and perform the postback 
	                	makePostBack.start();
	                }
	                return;
	            }
	        }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
