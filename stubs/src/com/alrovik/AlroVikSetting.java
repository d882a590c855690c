// Stand-in for the AlroVik ad SDK's settings (com.alrovik.AlroVikSetting): holds the location
// LocationHelper finds for ad targeting.
package com.alrovik;

public class AlroVikSetting {
	private double mLatitude;
	private double mLongitude;
	private long mLastGpsUpdateTime;

	public double getLatitude() {
		return mLatitude;
	}

	public void setLatitude(double latitude) {
		this.mLatitude = latitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	public void setLongitude(double longitude) {
		this.mLongitude = longitude;
	}

	public long getLastGpsUpdateTime() {
		return mLastGpsUpdateTime;
	}

	public void setLastGpsUpdateTime(long lastGpsUpdateTime) {
		this.mLastGpsUpdateTime = lastGpsUpdateTime;
	}
}
