package com.zenrarel.library;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.adwhirl.AdWhirlLayout;
import com.alrovik.AlroVikNotifier;
import com.alrovik.AlroVikResult;
import com.alrovik.AlroVikView;
import com.flurry.android.FlurryAgent;
import com.greystripe.android.sdk.BannerListener;
import com.greystripe.android.sdk.BannerView;
import com.greystripe.android.sdk.GSSDK;
import com.mobclix.android.sdk.MobclixAdView;
import com.mobclix.android.sdk.MobclixAdViewListener;
import com.mobclix.android.sdk.MobclixMMABannerXLAdView;
import com.mobfox.sdk.MobFoxView;
import com.mobfox.sdk.Mode;
import com.mobfox.sdk.RequestException;
import com.zenrarel.common.HttpRequest;

import java.net.URLDecoder;
import java.util.HashMap;

public class AdWhirlCustomHandler implements AdWhirlLayout.AdWhirlInterface, MobclixAdViewListener, BannerListener, AlroVikNotifier, com.mobfox.sdk.BannerListener {
	
	private boolean alreadyCalled_MobClix = false;
	private MobclixAdView mMobclixAdView = null;
	
	private boolean alreadyCalledGreystripe = false;

	private boolean alreadyCalledAlrovik = false;
	
	private boolean alreadyCalledMobFox = false;
	
	private AdWhirlLayout awLayout;
	private Activity actContext;
	private String greyStripeAPIKey;
	private BannerView myBannerView;
	private String	mobfoxKey;
	private MobFoxView mobFoxView;
	private WebView webview;

	public AdWhirlCustomHandler(AdWhirlLayout layout, Activity context, String GreyStripePublisherID, String mobfoxpublisherId){
		
		this.awLayout = layout;
		this.actContext = context;
		this.greyStripeAPIKey = GreyStripePublisherID;
		this.mobfoxKey = mobfoxpublisherId;
		
	}
	public void adWhirlGeneric() {}
	
	/**
	 * <pre>
	 * Is used to fetch Ad from Mobclix Ad Provider
	 * 
	 * This function is called as a callback from AdWhirl layer.
	 * 
	 * ifThis is the first time CustomMobclixCallback() being called the Mobclix will
	 * create an ads view and add it to the AdwhirView so it can be displayed.
	 * 
	 * If this the subsequent Ad Requests from Mobclix are made and response 
	 * is displayed in the same view.
	 * 
	 * This method also handles the ad-rollover. If there is any failure in
	 * receiving the ads from MobClix then ad is rolled over to different ad network. 
	 * with the help of rotateThreadedNow & rotateThreadedDelayed method.
	 * 
	 * rotateThreadedNow -
	 * 			If rotateThreadedNow then it will take immediate effect.
	 * rotateThreadedDelayed:
	 * 			if we use rotateThreadedDelayed, after such time delay 
	 * 			will check for the method that it has been called, 
	 * 			else will call rotate() method.
	 * </pre>
	 */
	/** Custom callback handler for MobClix **/
	public void customMobclixCallback() {
		try{
			Log.d("AdLibrary","Mobclix Custom Callback Called");

			if (awLayout != null){
				awLayout.removeAllViews();
			}
			Log.d("AdLibrary", "alreadyCalled_MobClix:"+alreadyCalled_MobClix);
			if(!alreadyCalled_MobClix){
				mMobclixAdView = new MobclixMMABannerXLAdView(actContext);
				if (mMobclixAdView != null){	
					Log.d("AdLibrary","MobClix ad is requested for the first time");
					if (awLayout != null){
						awLayout.removeAllViews();
					}
					mMobclixAdView.addMobclixAdViewListener(this);
					mMobclixAdView.setRefreshTime(-1L);
					mMobclixAdView.setShouldRotate(false);
					awLayout.addView(mMobclixAdView);

					alreadyCalled_MobClix = true;
				}else{
					Log.d("AdLibrary","Failed to Create MobClix view");
					awLayout.rollover();
				}

			}
			else {
				Log.e("AdLibrary","MobClix Subsequent time");

				if (awLayout != null){	
					Log.d("AdLibrary","Adwhirl Layout removing views");
					awLayout.removeAllViews();
				}

				mMobclixAdView.addMobclixAdViewListener(this);
				mMobclixAdView.getAd();
				awLayout.addView(mMobclixAdView);
			}
		}catch(Throwable t){
			Log.e("AdLibrary","Exception occured in Mobclix Custom Adaptor. Adwhirl Rollover Called.");
			t.printStackTrace();
			awLayout.rollover();
		}
	}

	// ***Mobclix AdListener Interface Implemented Methods ***
	@Override
	public String keywords() { 
		return AdLibrary.adKeywords; 
	}

	@Override
	public String query() {
		return null;  
	}

	@Override
	public void onAdClick(MobclixAdView view) { 
		Log.d("AdLibrary","MobClix Ad clicked!"); 
	}

	@Override
	public void onCustomAdTouchThrough(MobclixAdView view, String string) {
		Log.d("AdLibrary","MobClix custom ad responded with '" + string + "' when touched!");
	}

	@Override
	public void onFailedLoad(MobclixAdView view, int errorCode) {
		Log.d("AdLibrary","The MobClix ad request failed with error code: " + errorCode);
		awLayout.removeView(mMobclixAdView);
		awLayout.rotateThreadedNow();
	}

	@Override
	public boolean onOpenAllocationLoad(MobclixAdView view, int openAllocationCode) {
		Log.d("AdLibrary","The MobClix ad request returned open allocation code: " + openAllocationCode);
		return false;
	}

	@Override
	public void onSuccessfulLoad(MobclixAdView view) {
		Log.d("AdLibrary","MobClix Ad Success. onSuccessfulLoad() called");
		awLayout.adWhirlManager.resetRollover();
		awLayout.handler.post(new AdWhirlLayout.ViewAdRunnable(awLayout, mMobclixAdView));
		awLayout.rotateThreadedDelayed();
	}
	
	
	/**
	 * <pre>
	 * Is used to fetch Ad from Greystripe Ad Provider
	 * 
	 * Greystripe's initialize() is called every time this function is called,
	 * followed by refresh() of the banner view.
	 *  
	 * This function is called as a callback from AdWhirl layer.
	 * 
	 * if This is the first time CustomGreystripeCallback() being called 
	 * the Greystripe will create an ads view and add it to the AdwhirView 
	 * so it can be displayed.
	 * 
	 * If this the subsequent Ad Requests Than Greystripe ads are receive 
	 * by make call to refresh() is made and response is displayed 
	 * in the same view.
	 * 
	 * This method also handles the ad-rollover. If there is any failure in
	 * receiving the ads from Greystripe then ad is rolled over to different ad network. 
	 * with the help of rollover & rotateThreadedDelayed method.
	 * 
	 * rotateThreadedDelayed:
	 * 			if we use rotateThreadedDelayed, after such time delay 
	 * 			will check for the method that it has been called, 
	 * 			else will call rotate() method.
	 * </pre>
	 */
	/** Custom callback handler for GreyStripe **/
	public void greystripeCallback() 
	{
		Log.d("AdLibrary","greystripeCallback() Called");
		if (awLayout != null){
			awLayout.removeAllViews();
		}
		try{
			//Try to Initialize Greystripe ID At first...
			GSSDK.initialize(actContext, greyStripeAPIKey);

			// if not already been called
			if (!alreadyCalledGreystripe){

				myBannerView = new BannerView(actContext);
				myBannerView.addListener(this);		
				myBannerView.refresh();
				awLayout.addView(myBannerView);

				alreadyCalledGreystripe = true;

			}
			else
			{
				if (awLayout != null){
					awLayout.removeAllViews();
				}
				myBannerView.refresh();
				awLayout.addView(myBannerView);
			}
		}catch(Throwable t){
			Log.e("AdLibrary","Exception occured in Greystripe Custom Adaptor. Adwhirl Rollover Called.");
			awLayout.rollover();
		}
	}

	// *** Implemented methods of BannerListener Interface for Greystripe Ad Provider ***
	@Override
	public void onFailedToReceiveAd(BannerView bannerView) 
	{
		Log.d("AdLibrary","Greystripe failure");
		awLayout.rollover();
	}

	@Override
	public void onReceivedAd(BannerView bannerView) 
	{
		Log.d("AdLibrary","Greystripe success");
		awLayout.adWhirlManager.resetRollover();
		awLayout.handler.post(new AdWhirlLayout.ViewAdRunnable(awLayout, bannerView));
		awLayout.rotateThreadedDelayed();
	}
	
	/*********************************************************
	 * Below Section Deals with Initialization of AlroVikView and AlroVikResult.
	 * If the AlrovikView is not previously called then one time Initialization and View creation is 
	 * done. AlrovikResult receives the result on the same.
	 * Handling Alrovik Ad rollover.
	 * 
	 */
	private AlroVikView alroVikView;
	private AlroVikResult alroVikResult;
	/**
	 *
	 * We have to initiate the AlroVikView and initialize the sdk.
	 */
	public void alroVikCallBack(){
		try{
			Log.d("AdLibrary","AlroVik Callback Called");
			if (awLayout != null){
				awLayout.removeAllViews();
			}
			if(!alreadyCalledAlrovik){
				alroVikView = new AlroVikView(actContext);
				if (alroVikView != null){	
					Log.d("AdLibrary","AlroVik ad is requested for the first time");

					alroVikResult = AlroVikView.initializeAlroVik(actContext, this, true, AdLibrary.ad_testmode,AdLibrary.refreshInterval*1000);
					if(alroVikResult.compareTo(AlroVikResult.SUCCESS) == 0){
						awLayout.addView(alroVikView);
					}
					else{
						Log.d("AdLibrary","Alrovik ad provider failed to Initialize rolling over:" + alroVikResult.name());
						awLayout.rollover();
					}

					alreadyCalledAlrovik = true;
				}else{
					Log.d("AdLibrary","Failed to Create AlroVik view");
					awLayout.rollover();
				}

			}
			else{
				alroVikView = new AlroVikView(actContext);
				alroVikResult = AlroVikView.initializeAlroVik(actContext, this, true, AdLibrary.ad_testmode,AdLibrary.refreshInterval*1000);
				if(alroVikResult.compareTo(AlroVikResult.SUCCESS) == 0){
					awLayout.addView(alroVikView);
				}
				else{
					Log.d("AdLibrary","Alrovik ad provider failed to Initialize rolling over:" + alroVikResult.name());
					awLayout.rollover();
				}
			}
		}catch(Throwable t){
			Log.e("AdLibrary","Exception occuured in Alrovik custom adapter Adwhirl Rollover");
			t.printStackTrace();
			awLayout.rollover();
		}
	}
	/*
	 * (non-Javadoc)
	 * @see com.alrovik.AlroVikNotifier#getAdFailed()
	 */
	public void getAdFailed() {
		Log.d("AdLibrary","Alrovik ad provider getAdFailed");
		awLayout.rollover();
	}
	/*
	 * (non-Javadoc)
	 * @see com.alrovik.AlroVikNotifier#getAdSucceeded()
	 */
	public void getAdSucceeded() {
		Log.d("AdLibrary","Alrovik ad provider getAdSucceeded");
		awLayout.adWhirlManager.resetRollover();
		awLayout.rotateThreadedDelayed();
	}

	/**
	 * <pre>
	 * Is used to fetch Ad from MobFox Ad Provider
	 * 
	 * If this is first time MobFox's Mobfox View called 
	 * and after that we are just setting the bannerListener every time this function is called.
	 *  
	 * This function is called as a callback from AdWhirl layer.
	 * 
	 * if This is the first time CustomMobfoxCallback() being called 
	 * the MobFox will create an ads view and add it to the AdwhirView 
	 * so it can be displayed.
	 * 
	 * If this the subsequent Ad Requests Then the next ad is loaded into the
	 * same mobfox view, Banner Listener is added and view is added in AdWhirl Layout.
	 * 
	 * This method also handles the ad-rollover. If there is any failure in
	 * receiving the ads from MobFox then ad is rolled over to different ad network. 
	 * with the help of rotateThreadedDelayed method.
	 * 
	 * rotateThreadedDelayed:
	 * 			if we use rotateThreadedDelayed, after such time delay 
	 * 			will check for the method that it has been called, 
	 * 			else will call rotate() method.
	 * </pre>
	 */
	public void mobfoxCallback() {
		try {
			Log.d("AdLibrary","MobFox Callback Called");
			if (awLayout != null){
				awLayout.removeAllViews();
			}
			Mode mode = Mode.LIVE;
			if (AdLibrary.ad_testmode)
				mode = Mode.TEST;
			if(!alreadyCalledMobFox){
				mobFoxView = new MobFoxView(actContext,mobfoxKey,mode,true,true);
				if (mobFoxView != null){	
					mobFoxView.setBannerListener(this);
					awLayout.addView(mobFoxView);
				} 
				alreadyCalledMobFox = true;	
			}
			else{
				mobFoxView.loadNextAd();
				mobFoxView.setBannerListener(this);
				if (awLayout != null){
					awLayout.removeAllViews();
				}
				awLayout.addView(mobFoxView);
			}

		} catch(Throwable t) {
			Log.e("AdLibrary","Exception occurred in MobFox custom adapter .Adwhirl Rollover");
			t.printStackTrace();
			awLayout.rollover();
		}

	}
	/*
	 * (non-Javadoc)
	 * @see com.mobfox.sdk.BannerListener#bannerLoadFailed(com.mobfox.sdk.RequestException)
	 */
	@Override
	public void bannerLoadFailed(RequestException cause) {
		Log.d("AdLibrary","MobFox ad provider bannerLoadFailed");
		awLayout.rollover();
	}
	/*
	 * (non-Javadoc)
	 * @see com.mobfox.sdk.BannerListener#bannerLoadSucceeded()
	 */
	@Override
	public void bannerLoadSucceeded() {
		Log.d("AdLibrary","MobFox ad provider bannerLoadSucceeded");
		awLayout.adWhirlManager.resetRollover();
		awLayout.rotateThreadedDelayed();
	}
	/*
	 * (non-Javadoc)
	 * @see com.mobfox.sdk.BannerListener#noAdFound()
	 */
	@Override
	public void noAdFound() {
		Log.d("AdLibrary","MobFox ad provider noAdFound");
		awLayout.rollover();

	}

	/********************************************
	 * Implementation of Custom MISC Adapter
	 * 
	 * -- Every callback from Adwhirl Check for the countryCodeForApp -- 
	 */
	public void customMiscCallback() {
		try { 
			if (awLayout != null){
				awLayout.removeAllViews();
			}
			boolean bCCCheckEnabled = false;
			String countryCodeForApp = AdLibrary.countryCodeForApp;
			if( !("".equalsIgnoreCase(countryCodeForApp)) ) {
				if("Yes".equalsIgnoreCase(AdLibrary.customPartnerAdsCCEnabled)) {
					bCCCheckEnabled= true;
				}

				if(bCCCheckEnabled && AdLibrary.shouldDisplayCustomPartnerAd) {

					String responseStr = HttpRequest.makeHttpRequest(AdLibrary.customPartnersAdUrl);
					if (!"".equalsIgnoreCase(responseStr)) {
						responseStr = TextUtils.htmlEncode(responseStr);
						if (webview != null) webview.destroy(); // the last rotation's partner ad, already removed
						webview = new WebView(actContext);
						webview.setMinimumHeight(50);
						webview.setMinimumWidth(320);
						webview.setWebViewClient(new CustomWebViewPartnerAdScreen());
						webview.setWebChromeClient(new WebChromeClient());
						webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
						webview.getSettings().setJavaScriptEnabled(true);
						webview.setVisibility(WebView.VISIBLE);
						webview.loadUrl(AdLibrary.customPartnersAdUrl);
						webview.setBackgroundColor(0);
						awLayout.addView(webview);
						awLayout.adWhirlManager.resetRollover();
						awLayout.rotateThreadedDelayed();	
					} else {
						awLayout.rollover();
					}	
				} else {
					awLayout.rollover();
				}	
			}else {
				awLayout.rollover();
			}
		} catch(Exception e) {
			e.printStackTrace();
			Log.e("AdLibrary", "Exception occured in Partner Ad determination. Adwhirl Rollover Called.");
			awLayout.rollover();
		}

	}
	/** Dummy implementation just rollover**/
	public void newAdNetwork1Callback() {
		awLayout.rollover();
	}
	/** Dummy implementation just rollover**/
	public void newAdNetwork2Callback() {
		awLayout.rollover();
	}
	/** Dummy implementation just rollover**/
	public void newAdNetwork3Callback() {
		awLayout.rollover();
	}

	private class CustomWebViewPartnerAdScreen extends WebViewClient {

		@Override
		public void onPageFinished(WebView webview, String url) {
		}

		@Override
		public void onReceivedError(WebView webview, int errorCode, String desc, String failingUrl) {
			awLayout.rollover();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String query) {
			boolean bRet =false;
			try {	
				String[] queryStringArr = query.split("&_AP_FLURRY_=");
				String logurl = null;
				String flurry = null;
				if ((queryStringArr != null) && (queryStringArr.length > 0)) {
					logurl = queryStringArr[0];
					logurl = URLDecoder.decode(logurl);
					// the flurry part is only present when the url carries the marker
					if (queryStringArr.length > 1) {
						flurry = queryStringArr[1];
						flurry = URLDecoder.decode(flurry);
					}
				}	
				if (AdLibrary.ENABLE_FLURRY_EVENTS && flurry != null) {
					try {
						if (flurry.contains(" - ")) {
							String[] flurryArr = flurry.split(" - ");
							if (flurryArr.length == 2) {
								HashMap<String, String> parameters = new HashMap<String, String>();
								parameters.put("Banner", flurryArr[1]);

								FlurryAgent.onEvent(flurryArr[0], parameters);
							}
						}
					} catch (Exception e) {
					}
				}
				if (logurl !=null) {
					Intent updateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(logurl));
					actContext.startActivity(updateIntent);
				}
				bRet = true;
			} catch(Exception ex) {
				ex.printStackTrace();
				bRet = false;
			} 
			return bRet;
		} 
	}

}
