// Stand-in for the Apperhand device SDK (com.apperhand.device.android.AndroidSDKProvider):
// initSDK does nothing.
package com.apperhand.device.android;

import android.content.Context;

public class AndroidSDKProvider {
	public static void initSDK(Context context) {}
}
