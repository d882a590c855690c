/*
 * Static entry points for in-app billing that forward to the InAppBillingInternal singleton. Init
 * or Initialize must run first, because they create that singleton and start a billing-support
 * check that the other calls depend on. Results come back as booleans and as text appended to a
 * TextView, which MessageView reads.
 */
package com.zenrarel.untangle.inapp;

import android.app.Activity;
import android.widget.TextView;

public class InAppBilling {

	//TextView - receives the log messages
	public static void Init(Activity activity, TextView txtV)
	{
		InAppBillingInternal.Initialize(activity, txtV);
	    InAppBillingInternal.IsBillingSupported();
	}

	public static void Initialize(Activity activity)
	{
		InAppBillingInternal.Initialize(activity);
	    InAppBillingInternal.IsBillingSupported();
	}
	
	public static void Stop()
	{
		InAppBillingInternal.Stop();
	}
	
	public static boolean IsBillingSupported()
	{
		// A new check is only started here, and the observer sets the flag later, so the value
		// returned may come from an earlier answer.
		InAppBillingInternal.IsBillingSupported();
		return InAppBillingInternal.getBillingSupported();
	}
	
	public static boolean RestoreTransaction()
	{
		return InAppBillingInternal.RestoreTransaction();
	}
	//Dummy purchase
	public static boolean DummybuyPurchase()
	{
		return InAppBillingInternal.BuyDummy(true);
	}
	//purchase request
	public static boolean buyPurchase(int itemNumber)
	{
		return InAppBillingInternal.Buy(itemNumber);
	}
	//Dummy refund
	public static boolean DummybuyRefund()
	{
		return InAppBillingInternal.BuyDummy(false);
	}
	
	//Show messages from last calls
	public static String MessageView()
	{
		String msg_return = "";
		try
		{
			// If no TextView has been set up yet, the caller gets the exception's message instead
			// of the log text.
			msg_return =InAppBillingInternal.returnTxtView().getText().toString();
		}
		catch(Exception e)
		{
			msg_return = e.getMessage();
		}
		return msg_return;		
	}
	//refresh Owned item
	public static void CheckOwnedIntems()
	{
		InAppBillingInternal.ReCheckingOwned();
	}
}
