// Stand-in for the Greystripe ad SDK's entry point (com.greystripe.android.sdk.GSSDK):
// initialize sets nothing up.
package com.greystripe.android.sdk;

import android.content.Context;

public class GSSDK {
	public static GSSDK initialize(Context context, String appId) {
		return new GSSDK();
	}
}
