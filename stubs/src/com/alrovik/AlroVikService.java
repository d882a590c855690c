// Stand-in for the AlroVik ad SDK's service (com.alrovik.AlroVikService): keeps the SDK's setting
// and asks LocationHelper for the location when the SDK is initialised with location detection.
package com.alrovik;

import android.content.Context;
import android.location.Location;

public class AlroVikService {
	private static final AlroVikSetting sSetting = new AlroVikSetting();
	private static final LocationHelper sLocationHelper = new LocationHelper();
	private static boolean sValidLocation = false;

	static AlroVikResult start(Context context, boolean detectLocation) {
		if (!detectLocation) {
			return AlroVikResult.SUCCESS;
		}
		AlroVikResult result = sLocationHelper.getLocation(context, sSetting);
		Location lastKnown = sLocationHelper.getLastKnownLocation(context);
		if (result == AlroVikResult.SUCCESS && lastKnown != null) {
			sLocationHelper.setLocationResult(lastKnown);
		}
		return result;
	}

	public static AlroVikSetting getSetting() {
		return sSetting;
	}

	public static boolean isValidLocation() {
		return sValidLocation;
	}

	public static void setValidLocation(boolean validLocation) {
		sValidLocation = validLocation;
	}
}
