package com.zenrarel.library;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.adwhirl.AdWhirlLayout;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.Locale;
import java.util.Map;

/**
 * Builds the ad banner and reads the other-apps settings from the app's config file (JSON).
 */
public class AdLibrary {
	private static final String TAG = "AdLibrary";

	// key in the params map: the uuid sent with the other-apps page request
	public static final String ADLIB_PARAM_OAPPS_UUID_DEFAULT = "oapps_uuid";

	// other apps
	public static String otherAppsURL = "";
	public static boolean otherAppsOn = false;
	public static int otherAppsFreq = 0;
	// true: show the other apps on every start; the player's "don't show often" sets it false
	// and otherAppsFreqSet true for this session
	public static boolean otherAppsFreqOn = true;
	public static boolean otherAppsFreqSet = false;

	// read by AdWhirlCustomHandler
	public static String adKeywords = "";
	public static boolean ad_testmode = false;
	public static int refreshInterval = 30;
	public static String countryCodeForApp = "";
	public static String customPartnerAdsCCEnabled = "No";
	public static boolean shouldDisplayCustomPartnerAd = false;
	public static String customPartnersAdUrl = "";
	public static boolean ENABLE_FLURRY_EVENTS = true;

	// The banner rotates on its own; it is moved between the screens by the screens.
	public static void onResume() {
	}

	public static void onPause() {
	}

	/**
	 * Returns the banner: an AdWhirlLayout whose custom ad-network callbacks go to an
	 * AdWhirlCustomHandler. Returns null when the config turns ads off or cannot be read.
	 */
	public static View getAd(Activity activity, Map<String, String> params, String configFile) {
		try {
			JSONObject config = new JSONObject(configFile);
			if (!config.optBoolean("ads_on", false)) {
				return null;
			}
			adKeywords = config.optString("ad_keywords", "");
			ad_testmode = config.optBoolean("ad_testmode", false);
			refreshInterval = config.optInt("ad_refresh_interval", 30);
			countryCodeForApp = Locale.getDefault().getCountry();
			customPartnerAdsCCEnabled = config.optString("custom_partner_ads_cc_enabled", "No");
			String[] countries = config.optString("custom_partner_ads_countries", "").split(",");
			shouldDisplayCustomPartnerAd = Arrays.asList(countries).contains(countryCodeForApp);
			customPartnersAdUrl = config.optString("custom_partner_ads_url", "");

			AdWhirlLayout adWhirlLayout = new AdWhirlLayout(activity, config.getString("adwhirl_key"));
			adWhirlLayout.setAdWhirlInterface(new AdWhirlCustomHandler(adWhirlLayout, activity,
					config.optString("greystripe_id", ""), config.optString("mobfox_id", "")));
			return adWhirlLayout;
		} catch (JSONException e) {
			Log.d(TAG, "no ad: " + e.getMessage());
			return null;
		}
	}

	/** Reads the other-apps settings; the page's URL gets the platform and the uuid of params. */
	public static void getOtherApps(Activity activity, Map<String, String> params, String configFile) {
		try {
			JSONObject config = new JSONObject(configFile);
			otherAppsOn = config.optBoolean("other_apps_on", false);
			otherAppsFreq = config.optInt("other_apps_freq", 0);
			otherAppsURL = config.optString("other_apps_url", "");
			if (!otherAppsURL.equals("")) {
				otherAppsURL += (otherAppsURL.contains("?") ? "&" : "?") + "platform=android&uuid="
						+ params.get(ADLIB_PARAM_OAPPS_UUID_DEFAULT);
			}
		} catch (JSONException e) {
			Log.d(TAG, "no other apps: " + e.getMessage());
		}
	}
}
