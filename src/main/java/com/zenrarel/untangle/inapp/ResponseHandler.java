/*
 * Forwards billing results to a single registered observer. A purchase report is first written to
 * the purchase database, and the quantity it returns goes to the observer. Buying the upgrade item
 * also sets a shared flag.
 */
package com.zenrarel.untangle.inapp;

import android.content.Context;
import android.util.Log;

/**
 * Passes the billing responses on to the registered PurchaseObserver. A reported purchase is
 * first recorded in the PurchaseDatabase.
 */
public class ResponseHandler {
	private static final String TAG = "ResponseHandler";
	private static final String UPGRADE_ITEM = "unlocklevels_removeads";

	/**
	 * Only one observer is held, and register replaces it. Registering null stops forwarding,
	 * because each callback checks for null first.
	 */
	private static PurchaseObserver sPurchaseObserver;

	public static synchronized void register(PurchaseObserver observer) {
		sPurchaseObserver = observer;
	}

	public static synchronized void checkBillingSupportedResponse(boolean supported) {
		if (sPurchaseObserver != null) {
			sPurchaseObserver.onBillingSupported(supported);
		}
	}

	public static void purchaseResponse(Context context, Consts.PurchaseState purchaseState,
			String productId, String orderId, long purchaseTime, String developerPayload) {
		Log.d(TAG, "purchase " + orderId + ": " + productId + " " + purchaseState);
		PurchaseDatabase db = new PurchaseDatabase(context);
		// The database is opened, updated and closed for each report, outside the class lock.
		int quantity = db.updatePurchase(productId, purchaseState);
		db.close();

		// The screens record the upgrade on their next resume.
		if (purchaseState == Consts.PurchaseState.PURCHASED && UPGRADE_ITEM.equals(productId)) {
			Consts.inAppButtonClicked = 1;
		}

		// Only the read of the observer and the post are locked, so a register call cannot swap
		// the observer between the check and the call.
		synchronized (ResponseHandler.class) {
			if (sPurchaseObserver != null) {
				sPurchaseObserver.postPurchaseStateChange(purchaseState, productId, quantity,
						purchaseTime, developerPayload);
			}
		}
	}
}
