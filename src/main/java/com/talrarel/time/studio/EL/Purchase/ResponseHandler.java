/*
 * Routes billing results from PurchaseService to the single PurchaseObserver held in a static
 * field; with none registered, every call is silently dropped. Unregister clears the field only
 * for the same observer, so an older activity cannot remove a newer registration.
 */
package com.talrarel.time.studio.EL.Purchase;

import android.app.PendingIntent;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResponseHandler
{
	private static PurchaseObserver sPurchaseObserver = null;

	public static void Register( PurchaseObserver iObserver )
	{
		sPurchaseObserver = iObserver;
	}
	public static void Unregister( PurchaseObserver iObserver )
	{
		if( sPurchaseObserver == iObserver )
			sPurchaseObserver = null;
	}

	static void BillingSupportedResponse( boolean iSupported, String iProductType )
	{
		if( sPurchaseObserver != null )
			sPurchaseObserver.OnBillingSupported(iSupported, iProductType);
	}
	static void BuyPageIntentResponse( PendingIntent iPendingIntent )
	{
		if( sPurchaseObserver != null )
			sPurchaseObserver.StartBuyPageActivity(iPendingIntent);
	}
	static void ResponseCodeReceived( Object iRequest, Consts.ResponseCode iResponseCode )
	{
		if( sPurchaseObserver == null )
			return;
		// Any other request is cast to RestoreTransactions, since PurchaseService only ever stores
		// these two types.
		if( iRequest instanceof PurchaseService.RequestPurchase )
			sPurchaseObserver.OnRequestPurchaseResponse((PurchaseService.RequestPurchase) iRequest, iResponseCode);
		else
			sPurchaseObserver.OnRestoreTransactionsResponse((PurchaseService.RestoreTransactions) iRequest, iResponseCode);
	}
	static void PurchaseStateChanged( JSONArray iOrders )
	{
		// Null orders from a failed verification make the loop run zero times; the observer is
		// checked again on every pass.
		for( int aIndex = 0; sPurchaseObserver != null && iOrders != null && aIndex < iOrders.length(); ++aIndex )
		{
			JSONObject aOrder = iOrders.optJSONObject(aIndex);
			// A missing notificationId or developerPayload gives null, and a missing purchaseState
			// maps to CANCELED through ValueOf(-1).
			sPurchaseObserver.OnPurchaseStateChange(aOrder.optString("notificationId", null), Consts.PurchaseState.ValueOf(aOrder.optInt("purchaseState", -1)), aOrder.optString("productId"), aOrder.optString("orderId"), aOrder.optLong("purchaseTime"), aOrder.optString("developerPayload", null));
		}
	}
}
