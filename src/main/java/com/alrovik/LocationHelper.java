/*
 * Finds the device location through the platform location service, either as a live fix or from
 * cached last-known fixes. getLocation registers a listener for each enabled provider, GPS and
 * network. The first fix from either listener is stored, copied into the shared AlroVikSetting,
 * and marks AlroVikService as having a valid location; then both listeners are removed.
 * getLastKnownLocation needs no setting and returns the newer of the two cached fixes. Both
 * methods replace mLocationManager, and setLocationResult writes to the setting only after
 * getLocation has stored one.
 */
package com.alrovik;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import java.util.Date;

public class LocationHelper {
	private LocationManager		mLocationManager;
	private Location			mLocationResult;
	private AlroVikSetting		mAlroVikSetting;

	/**
	 * On its first fix this listener stores the result and unregisters both listeners, so
	 * whichever provider reports first stops further updates from both.
	 */
	LocationListener			locationListenerGps			= new LocationListener() {
																public void onLocationChanged(Location location) {
																	setLocationResult(location);
																	mLocationManager.removeUpdates(this);
																	mLocationManager.removeUpdates(locationListenerNetwork);
																}

																public void onProviderDisabled(String provider) {}

																public void onProviderEnabled(String provider) {}

																public void onStatusChanged(String provider, int status,
																		Bundle extras) {}
															};

	/**
	 * Works like the GPS listener but for the network provider; after its first fix it removes
	 * itself and the GPS listener.
	 */
	LocationListener			locationListenerNetwork		= new LocationListener() {
																public void onLocationChanged(Location location) {
																	setLocationResult(location);
																	mLocationManager.removeUpdates(this);
																	mLocationManager.removeUpdates(locationListenerGps);
																}

																public void onProviderDisabled(String provider) {}

																public void onProviderEnabled(String provider) {}

																public void onStatusChanged(String provider, int status,
																		Bundle extras) {}
															};

	/**
	 * Returns ERROR_LOCATION_DETECTION_DISABLED when neither provider is enabled or readable, else
	 * SUCCESS right after registering. The fix arrives later on a listener, so callers read
	 * getLocationResult or the setting afterward.
	 */
	AlroVikResult getLocation(Context context, AlroVikSetting alroVikSetting) {
		mAlroVikSetting = alroVikSetting;

		mLocationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);

		//exceptions will be thrown if provider is not permitted.
		boolean gps_enabled = false;
		boolean network_enabled = false;

		// A SecurityException leaves the flag false, so a provider without permission is treated
		// like a disabled one.
		try {
			gps_enabled = mLocationManager
					.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (SecurityException e) {
			Log
					.d(
							"AlroVik",
							"Requires appropriate security permission to get locaiton update from GPS Provider");
		}

		try {
			network_enabled = mLocationManager
					.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		} catch (SecurityException e) {
			Log
					.d(
							"AlroVik",
							"Requires appropriate security permission to get locaiton update from Network Provider");
		}

		if (!gps_enabled && !network_enabled) {
			return AlroVikResult.ERROR_LOCATION_DETECTION_DISABLED;
		}

		//only start listeners for enabled providers
		if (gps_enabled) {
			// Zero minimum time and zero distance ask for the first update as soon as the provider
			// has one; the listener unregisters after it arrives.
			mLocationManager.requestLocationUpdates(
					LocationManager.GPS_PROVIDER, 0, 0, locationListenerGps);
		}
		if (network_enabled) {
			mLocationManager.requestLocationUpdates(
					LocationManager.NETWORK_PROVIDER, 0, 0,
					locationListenerNetwork);
		}

		return AlroVikResult.SUCCESS;
	}

	/**
	 * Leaves mAlroVikSetting and the stored result untouched; returns null when both providers are
	 * off or unreadable, or when neither has a cached fix.
	 */
	Location getLastKnownLocation(Context context) {
		mLocationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);

		//exceptions will be thrown if provider is not permitted.
		boolean gps_enabled = false;
		boolean network_enabled = false;

		try {
			gps_enabled = mLocationManager
					.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (SecurityException e) {
			Log
					.d(
							"AlroVik",
							"Requires appropriate security permission to get locaiton update from GPS Provider");
		}

		try {
			network_enabled = mLocationManager
					.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		} catch (SecurityException e) {
			Log
					.d(
							"AlroVik",
							"Requires appropriate security permission to get locaiton update from Network Provider");
		}

		Location net_loc = null, gps_loc = null;

		if (!gps_enabled && !network_enabled) {
			return null;
		}

		if (gps_enabled) {
			gps_loc = mLocationManager
					.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		}

		if (network_enabled) {
			net_loc = mLocationManager
					.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

			//if there are both values use the latest one
			if (gps_loc == null
					|| (net_loc != null && gps_loc.getTime() < net_loc
							.getTime())) {
				return net_loc;
			}
		}
		return gps_loc;
	}

	Location getLocationResult() {
		return mLocationResult;
	}

	/**
	 * Called from the listeners. When getLocation has supplied a setting, this copies latitude and
	 * longitude into it, stamps the update time in milliseconds since the epoch, and flags the
	 * service's location as valid.
	 */
	void setLocationResult(Location locationResult) {
		this.mLocationResult = locationResult;
		if (mAlroVikSetting != null) {
			mAlroVikSetting.setLatitude(locationResult.getLatitude());
			mAlroVikSetting.setLongitude(locationResult.getLongitude());
			mAlroVikSetting.setLastGpsUpdateTime(new Date().getTime());
			AlroVikService.setValidLocation(true);
			Log.d("AlroVik", "Location updated: ("
					+ locationResult.getLatitude() + ", "
					+ locationResult.getLongitude() + ") at "
					+ mAlroVikSetting.getLastGpsUpdateTime());
		}
	}
}
