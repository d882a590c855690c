// Stand-in for Google Play's in-app billing service, which is not rebuilt here. It always answers
// unpaid: billing is not supported and no purchase or restore request is sent. Only a test may
// report a purchase, through ResponseHandler.purchaseResponse.
package com.zenrarel.untangle.inapp;

import android.content.Context;

public class BillingService {

	public static class RequestPurchase {
		public final String mProductId;

		public RequestPurchase(String productId) {
			mProductId = productId;
		}
	}

	public static class RestoreTransactions {
	}

	private Context mContext;

	public void setContext(Context context) {
		mContext = context;
	}

	/** Billing is not supported; the registered observer is told so. */
	public boolean checkBillingSupported() {
		ResponseHandler.checkBillingSupportedResponse(false);
		return false;
	}

	/** The request is not sent. */
	public boolean requestPurchase(String productId, String developerPayload) {
		return false;
	}

	/** The request is not sent. */
	public boolean restoreTransactions() {
		return false;
	}

	public void unbind() {
		mContext = null;
	}
}
