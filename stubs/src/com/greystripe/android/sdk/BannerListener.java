// Stand-in for the Greystripe ad SDK's banner callbacks (com.greystripe.android.sdk.BannerListener).
package com.greystripe.android.sdk;

public interface BannerListener {
	void onFailedToReceiveAd(BannerView bannerView);

	void onReceivedAd(BannerView bannerView);
}
