/*
 * Checks LocationHelper against Robolectric's shadow location manager. A GPS fix arriving after
 * getLocation is written into an AlroVikSetting, and later fixes are ignored. With both providers
 * off, the helper returns the disabled error and has no last known location. When both providers
 * have a stored fix, the last known location is the one with the later time.
 */
package com.alrovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class LocationHelperTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private ShadowLocationManager locations;

	@Before
	public void setUp() {
		// Grants both location permissions up front, as on a device where the user has allowed
		// location.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
	}

	@Test
	public void fixFromAnEnabledProviderGoesIntoTheSettingAndBothOffIsRefused() {
		locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		AlroVikSetting setting = new AlroVikSetting();
		LocationHelper helper = new LocationHelper();
		// Only GPS is on here, yet the request succeeds, so a single enabled provider is enough.
		assertEquals(AlroVikResult.SUCCESS, helper.getLocation(app, setting));

		locations.simulateLocation(location(LocationManager.GPS_PROVIDER, 52.5, 13.4, 1000));
		// The simulated fix reaches the listener through the main looper, so the looper is idled
		// before the setting is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(52.5, setting.getLatitude(), 1e-9);
		assertEquals(13.4, setting.getLongitude(), 1e-9);
		// the first fix ends the updates
		locations.simulateLocation(location(LocationManager.GPS_PROVIDER, 1, 2, 2000));
		shadowOf(Looper.getMainLooper()).idle();
		// The latitude is still 52.5, not 1, so the second fix at time 2000 never reached the
		// setting.
		assertEquals(52.5, setting.getLatitude(), 1e-9);

		locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		// Now both providers are off. A fresh helper and setting are used so nothing carries over
		// from the first request.
		assertEquals(AlroVikResult.ERROR_LOCATION_DETECTION_DISABLED, new LocationHelper().getLocation(app, new AlroVikSetting()));
		assertNull(new LocationHelper().getLastKnownLocation(app));
	}

	@Test
	public void lastKnownLocationIsTheNewerOfTheTwoProviders() {
		locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		Location gps = location(LocationManager.GPS_PROVIDER, 1, 1, 5000);
		Location net = location(LocationManager.NETWORK_PROVIDER, 2, 2, 1000);
		locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, gps);
		locations.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, net);
		// The GPS fix (time 5000) is newer than the network fix (time 1000), so latitude 1 is
		// expected.
		assertEquals(gps.getLatitude(), new LocationHelper().getLastKnownLocation(app).getLatitude(), 1e-9);

		net.setTime(9000);
		// The network fix is stored again after its time becomes 9000. It is now the newer one, so
		// latitude 2 is expected.
		locations.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, net);
		assertEquals(net.getLatitude(), new LocationHelper().getLastKnownLocation(app).getLatitude(), 1e-9);
	}

	/**
	 * Builds a fix for one provider. Its time is what decides between providers in the second
	 * test.
	 */
	private static Location location(String provider, double latitude, double longitude, long time) {
		Location location = new Location(provider);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(time);
		return location;
	}
}
