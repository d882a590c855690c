// Stand-in for the AdWhirl ad mediation layout (com.adwhirl.AdWhirlLayout): a plain layout holding
// an AdWhirlInterface. Where the real one fetches its list of ad networks from the AdWhirl servers,
// this one takes the custom events in customEvents and calls them on the interface, by name, as the
// ad host calls a custom event: the first soon after it is made, the next on rollover(), a fresh
// round on rotateThreadedNow() or cycleTime seconds after rotateThreadedDelayed(). No network calls.
package com.adwhirl;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class AdWhirlLayout extends LinearLayout {
	/** The custom events of the ad host's configuration, in the order they are tried. */
	public static String[] customEvents = { "customMobclixCallback", "greystripeCallback", "alroVikCallBack",
			"mobfoxCallback", "customMiscCallback" };
	/** Seconds from rotateThreadedDelayed() to the next ad. */
	public static int cycleTime = 30;

	public interface AdWhirlInterface {
		void adWhirlGeneric();
	}

	public static class AdWhirlManager {
		private int tried = 0;

		public void resetRollover() {
			tried = 0;
		}
	}

	/** Puts an ad network's view up as the ad shown. */
	public static class ViewAdRunnable implements Runnable {
		private final AdWhirlLayout layout;
		private final View nextView;

		public ViewAdRunnable(AdWhirlLayout layout, View nextView) {
			this.layout = layout;
			this.nextView = nextView;
		}

		public void run() {
			layout.removeAllViews();
			if (nextView.getParent() instanceof ViewGroup) {
				((ViewGroup) nextView.getParent()).removeView(nextView);
			}
			layout.addView(nextView);
		}
	}

	public final AdWhirlManager adWhirlManager = new AdWhirlManager();
	public final Handler handler = new Handler(Looper.getMainLooper());
	private AdWhirlInterface adWhirlInterface;
	private int current = -1;

	private final Runnable rotate = new Runnable() {
		public void run() {
			adWhirlManager.resetRollover();
			callNext();
		}
	};

	private final Runnable rollover = new Runnable() {
		public void run() {
			if (adWhirlManager.tried < customEvents.length) {
				callNext();
			} else {
				rotateThreadedDelayed();
			}
		}
	};

	public AdWhirlLayout(Activity context, String keyAdWhirl) {
		super(context);
		handler.post(rotate);
	}

	public void setAdWhirlInterface(AdWhirlInterface adWhirlInterface) {
		this.adWhirlInterface = adWhirlInterface;
	}

	public void rotateThreadedNow() {
		handler.removeCallbacks(rotate);
		handler.post(rotate);
	}

	public void rotateThreadedDelayed() {
		handler.removeCallbacks(rotate);
		handler.postDelayed(rotate, cycleTime * 1000L);
	}

	public void rollover() {
		handler.post(rollover);
	}

	private void callNext() {
		if (customEvents.length == 0) {
			return;
		}
		current = (current + 1) % customEvents.length;
		adWhirlManager.tried++;
		try {
			adWhirlInterface.getClass().getMethod(customEvents[current]).invoke(adWhirlInterface);
		} catch (Exception e) {
			rollover();
		}
	}
}
