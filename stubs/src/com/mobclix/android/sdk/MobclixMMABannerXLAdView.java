// Stand-in for the Mobclix ad SDK's 320x50 banner (com.mobclix.android.sdk.MobclixMMABannerXLAdView).
package com.mobclix.android.sdk;

import android.content.Context;

public class MobclixMMABannerXLAdView extends MobclixAdView {
	public MobclixMMABannerXLAdView(Context context) {
		super(context);
	}
}
