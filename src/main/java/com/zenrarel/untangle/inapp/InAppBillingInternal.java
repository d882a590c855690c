/*
 * Keeps one shared billing session. It holds a BillingService bound to the application context, a
 * looper thread whose InAppPurchaseObserver receives ResponseHandler callbacks, and a set of owned
 * product ids. The static methods forward to the singleton that Initialize creates and write their
 * outcomes into message_log. The observer updates billingSupported and ownedItems as responses
 * arrive, and Stop closes the database, unbinds the service and quits the looper.
 */
package com.zenrarel.untangle.inapp;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

public class InAppBillingInternal {

	/**
	 * Set once by Initialize. The static methods use it without null checks, so Initialize must be
	 * called before any of them.
	 */
	private static InAppBillingInternal sInstance;
	/**
	 * Written from the observer's looper thread when the service answers a support check, and
	 * false until that answer arrives.
	 */
	private static Boolean billingSupported = false;
	/**
	 * Product ids treated as owned, filled from PURCHASED state changes and from database reads.
	 */
	private Set<String> ownedItems = new HashSet<String>();
	
	private static final String DB_INITIALIZED = "db_initialized";
	private static TextView message_log;
	private static Activity activity;
	private static Context context;
	private BillingService billingService;
	private PurchaseDatabase purchaseDatabase;
	private Handler handler;
	private InAppPurchaseObserver inAppBillingPurchaseObserver;
	
	public InAppBillingInternal(Activity activity)
	{
		Log.d("MY_TAG", "Starting billing service");
	    InAppBillingInternal.activity = activity;
	    context = InAppBillingInternal.activity.getApplicationContext();
		billingService = new BillingService();
		billingService.setContext(context);

	    // the purchase observer runs on its own looper thread
	    Thread localThread = new Thread(new Runnable() {
	        public void run() {
	  	        Looper.prepare();
	            handler = new Handler();
	            inAppBillingPurchaseObserver = new InAppPurchaseObserver(handler);
	            ResponseHandler.register(inAppBillingPurchaseObserver);
		        Log.d("MY_TAG", "thread Looping");
	            Looper.loop();
	        }
	    });
	    localThread.start();
	    
	    Log.d("MY_TAG", "Billing service started");	
	}

	public static InAppBillingInternal GetInstance()
	{
		return sInstance;
	}
	
	//activity, txntView - messages logging
	public static void Initialize(Activity activity, TextView txtV)
	{
		// Once the singleton exists, later calls change nothing, including a newly passed
		// TextView.
		if(sInstance == null)
		{
			if(txtV != null)
				message_log = txtV;
			else
				message_log = new TextView(activity.getApplicationContext());
			sInstance = new InAppBillingInternal(activity);
		}
	}
	//activity - messages logging will be in TextView
	//TextView not set at this case
	public static void Initialize(Activity activity)
	{
		if(sInstance == null)
		{
			sInstance = new InAppBillingInternal(activity);
			message_log = new TextView(activity.getApplicationContext());
		}
	}
	public static void Stop()
	{
		Log.d("MY_TAG", "Stopping billing service");
		if(sInstance != null)
		{
			sInstance.purchaseDatabase.close();
			sInstance.billingService.unbind();
			// Quitting the looper ends the observer thread, and no billing callbacks are handled
			// after that.
			sInstance.handler.getLooper().quit();
		}
		else
			Log.d("MY_TAG", "Stopping failed, never initialized");
	}
	public static void IsBillingSupported()
	{
		// This only starts the check, and the answer arrives later through onBillingSupported.
		sInstance.billingService.checkBillingSupported();
	}
	public static boolean getBillingSupported()
	{
		boolean return_val = false;
		// Reports the cached flag and also writes the result to the log.
		if(billingSupported)
		{	message_log.append("Billing supported\n");
			return_val = true;
		}
		else
		{	message_log.append("Billing not supported\n");
			return_val = false;
		}
		return return_val;
	}
	public static boolean RestoreTransaction()
	{
		boolean return_val = false;
		if(sInstance.RestoreTransact())
		{	message_log.append("Transactions restored successfull\n");
			return_val = true;
		}
		else
		{	message_log.append("Transactions restored with errors\n");
			return_val = false;
		}
		return return_val;
	}	
	public static TextView returnTxtView()
	{
		return message_log;
	}
	public static Boolean BuyDummy(Boolean toPurchase)
	{
		Boolean return_val = false;
		if(sInstance.dummy_buy(toPurchase))
		{	
			message_log.append("Dummy bought sent successfull\n");
			return_val = true;
		}
		else
		{	
			message_log.append("Dummy bought sent with errors\n");
			return_val = false;
		}
		return return_val;
	}
	public static Boolean Buy(int itemNumber)
	{
		Boolean return_val = false;
		if(sInstance.buy(itemNumber))
		{	
			message_log.append("Item bought sent successfull\n");
			Log.d("InAppBillingInternal", "request sent for buying");
			return_val = true;
		}
		else
		{	
			message_log.append("Item bought sent with errors\n");
			return_val = false;
		}
		return return_val;
	}	
	
	public static void ReCheckingOwned()
	{
		sInstance.initializeOwnedItems();
	}
	
	private boolean RestoreTransact()
	{
		return billingService.restoreTransactions();
	}
	private boolean dummy_buy(Boolean toPurchase)
	{
		// true sends the test product that completes as purchased, and false sends the one that
		// completes as refunded.
		if (toPurchase)
			return billingService.requestPurchase("android.test.purchased", null);
		else
			return billingService.requestPurchase("android.test.refunded", null);
	}
	private boolean buy(int itemNumber)
	{
		// Only item number 1 maps to a product, and any other number returns false without
		// contacting the service.
		if (itemNumber == 1)
			return billingService.requestPurchase("unlocklevels_removeads", null);
		else
			return false;
	}
	private void restoreDatabase()
	{
		// Transactions are restored only while DB_INITIALIZED is unset, and exceptions are
		// swallowed so the support callback still completes.
		try{
			SharedPreferences prefs =  getPreferences(Context.MODE_PRIVATE);
			boolean initialized = prefs.getBoolean(DB_INITIALIZED, false);
			if (!initialized)
			{
				billingService.restoreTransactions();
			}
		}
		catch(Exception e)
		{
		};
	}
		
	private void initializeOwnedItems() {
		// The database is read on a separate thread while the listing runs at once, so the listing
		// shows the set as it was before this read merges.
		Thread localThread = new Thread(new Runnable() {
            public void run() {
                doInitializeOwnedItems();
            }
        });
		localThread.start();
		ListOwnedIntems();
    }
	private void ListOwnedIntems()
	{
		// The count is printed in binary, so three items appear as "11".
		message_log.append("OwnedIntemsCount: " + Integer.toBinaryString(ownedItems.size()) + ": \n");
		for (String productId : ownedItems)
		{
			message_log.append("Intem: " + productId+"\n");
		}	
	}

    private void doInitializeOwnedItems() {
        Cursor cursor = purchaseDatabase.queryAllPurchasedItems();
        if (cursor == null) {
            return;
        }

        // Ids are first gathered into a local set and then merged through the handler, so the
        // shared field is only extended on the observer's looper thread.
        final Set<String> ownedItems = new HashSet<String>();
        try {
            // The product id comes from the "_id" column, and the call throws if that column is
            // missing.
            int productIdCol = cursor.getColumnIndexOrThrow("_id");
            while (cursor.moveToNext()) {
                String productId = cursor.getString(productIdCol);
                ownedItems.add(productId);
            }
        } finally {
            // The cursor is closed even when the column lookup or a row read throws.
            cursor.close();
        }

        handler.post(new Runnable() {

            public void run() {
                InAppBillingInternal.this.ownedItems.addAll(ownedItems);
            }
        });

    }

	private class InAppPurchaseObserver extends PurchaseObserver {
	    public InAppPurchaseObserver(Handler handler) {
	        super(activity, handler);
	    }
	
	    @Override
	    public void onBillingSupported(boolean supported) {
	        if (supported) {
	            Log.d("MY_TAG", "Billing suported");
	            billingSupported = true;
                // Once billing is supported, earlier purchases are restored unless a previous
                // restore already succeeded.
                restoreDatabase();
	        } else {
	        	billingSupported = false;
	            Log.d("MY_TAG", "Billing NOT suported");
	        }
	    }
	
	    @Override
	    public void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId,
	            int quantity, long purchaseTime, String developerPayload) {
	    	if (developerPayload == null)
	        {	message_log.append(itemId + " " +purchaseState +"\n");	       
	        }
	        else {
	        	message_log.append(itemId + " " +purchaseState +"\n");
	        }
	        // Only PURCHASED adds an id, and no other state removes one from the set.
	        if (purchaseState == Consts.PurchaseState.PURCHASED) {
	        	ownedItems.add(itemId);
	        }
	    }
	
	    @Override
	    public void onRequestPurchaseResponse(BillingService.RequestPurchase request,
	            Consts.ResponseCode responseCode) {
	        Log.d("InAppBillingInternal", request.mProductId + ": " + responseCode);
	        // RESULT_OK means the request reached the server, not that the purchase finished. The
	        // final state arrives later through onPurchaseStateChange.
	        if (responseCode == Consts.ResponseCode.RESULT_OK) {
	            Log.i("InAppBillingInternal", "purchase was successfully sent to server");
	            message_log.append(request.mProductId + ": sending purchase request");
	        } else if (responseCode == Consts.ResponseCode.RESULT_USER_CANCELED) {
	            Log.i("InAppBillingInternal", "user canceled purchase");
	            message_log.append(request.mProductId + ": dismissed purchase dialog");
	        } else {
	            Log.i("InAppBillingInternal", "purchase failed");
	            message_log.append(request.mProductId + ": request purchase returned " + responseCode);
	        }
	    }
	
	    @Override
	    public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
	            Consts.ResponseCode responseCode) {
	        // The flag is set only on success, so a failed restore is tried again the next time
	        // billing is reported as supported.
	        if (responseCode == Consts.ResponseCode.RESULT_OK) {
	            // Update the shared preferences so that we don't perform
	            // a RestoreTransactions again.
	            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
	            SharedPreferences.Editor edit = prefs.edit();
	            edit.putBoolean(DB_INITIALIZED, true);
	            edit.commit();
	        } else {
	            Log.d("InAppBillingInternal", "RestoreTransactions error: " + responseCode);
	        }
	    }
	
	}
	private SharedPreferences getPreferences(int modePrivate) {
		return null;
	}
	
}
