/*
 * Base for the app's purchase callbacks. ResponseHandler calls the four abstract methods with
 * decoded billing results, and calls StartBuyPageActivity with the market's pending intent so the
 * buy page opens from the activity held here.
 */
package com.talrarel.time.studio.EL.Purchase;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;

public abstract class PurchaseObserver
{
	private Activity mActivity;

	public PurchaseObserver( Activity iActivity )
	{
		mActivity = iActivity;
	}

	public abstract void OnBillingSupported( boolean iSupported, String iProductType );
	public abstract void OnPurchaseStateChange( String iNotificationID, Consts.PurchaseState iPurchaseState, String iProductID, String iOrderID, long iPurchaseTime, String iDeveloperPayload );
	public abstract void OnRequestPurchaseResponse( PurchaseService.RequestPurchase iRequest, Consts.ResponseCode iResponseCode );
	public abstract void OnRestoreTransactionsResponse( PurchaseService.RestoreTransactions iRequest, Consts.ResponseCode iResponseCode );

	void StartBuyPageActivity( PendingIntent iPendingIntent )
	{
		try
		{
			// Flag masks and extra flags are all zero; a failed send is only printed, so the
			// caller gets no signal that the buy page never opened.
			mActivity.startIntentSender(iPendingIntent.getIntentSender(), new Intent(), 0, 0, 0);
		}
		catch( IntentSender.SendIntentException iException )
		{
			iException.printStackTrace();
		}
	}
}
