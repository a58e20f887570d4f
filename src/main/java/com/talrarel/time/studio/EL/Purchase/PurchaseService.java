/*
 * Talks to the market's in-app billing in two halves: synchronous requests go through the bound
 * binder, and later answers arrive as broadcasts to this receiver. SetContext must run first to
 * register the receiver and bind. Until onServiceConnected sets mService, every request returns
 * null or false. Requests that the market answers later, purchases and restores, wait by request
 * ID in mSentRequests until their RESPONSE_CODE broadcast arrives, and all results leave through
 * ResponseHandler's static methods.
 */
package com.talrarel.time.studio.EL.Purchase;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IMarketBillingService;

import java.util.HashMap;

public class PurchaseService extends BroadcastReceiver implements ServiceConnection
{
	private static final String ACTION = "com.android.vending.billing.";
	/**
	 * Shared by all instances and sent as PACKAGE_NAME, so it must be set before any request.
	 */
	private static String sPackageName = null;

	public static class RestoreTransactions
	{
	}
	public static class RequestPurchase
	{
		private String mProductID;
		private String mProductType;

		RequestPurchase( String iProductID, String iProductType )
		{
			mProductID = iProductID;
			mProductType = iProductType;
		}
		public String GetProductID()
		{
			return mProductID;
		}
		public String GetProductType()
		{
			return mProductType;
		}
	}

	private Context mContext;
	private IMarketBillingService mService;
	/**
	 * Maps a request ID to the RequestPurchase or RestoreTransactions object awaiting its
	 * RESPONSE_CODE broadcast; an entry leaves only when that broadcast comes.
	 */
	private HashMap<Long, Object> mSentRequests = new HashMap<>();

	public static void SetPackageName( String iPackageName )
	{
		sPackageName = iPackageName;
	}

	public void SetContext( Context iContext )
	{
		mContext = iContext;
		IntentFilter aFilter = new IntentFilter(ACTION + "RESPONSE_CODE");
		aFilter.addAction(ACTION + "IN_APP_NOTIFY");
		aFilter.addAction(ACTION + "PURCHASE_STATE_CHANGED");
		mContext.registerReceiver(this, aFilter);
		// Binding completes asynchronously, so requests made right after this still see a null
		// mService.
		mContext.bindService(new Intent(ACTION + "MarketBillingService.BIND").setPackage("com.android.vending"), this, Context.BIND_AUTO_CREATE);
	}
	public void Unbind()
	{
		// Must follow SetContext; unregistering a receiver that was never registered throws.
		mContext.unregisterReceiver(this);
		mContext.unbindService(this);
		mService = null;
	}

	@Override
	public void onServiceConnected( ComponentName iName, IBinder iService )
	{
		mService = IMarketBillingService.Stub.asInterface(iService);
	}
	@Override
	public void onServiceDisconnected( ComponentName iName )
	{
		mService = null;
	}

	private Bundle SendRequest( String iMethod, String iItemType, String iItemID, String[] iNotifyIDs )
	{
		Bundle aRequest = new Bundle();
		aRequest.putString("BILLING_REQUEST", iMethod);
		aRequest.putInt("API_VERSION", 2);
		aRequest.putString("PACKAGE_NAME", sPackageName);
		aRequest.putString("ITEM_TYPE", iItemType);
		aRequest.putString("ITEM_ID", iItemID);
		aRequest.putStringArray("NOTIFY_IDS", iNotifyIDs);
		try
		{
			return mService == null ? null : mService.sendBillingRequest(aRequest);
		}
		catch( RemoteException iException )
		{
			return null;
		}
	}
	// True when the market took the request; keeps one that it answers later.
	private boolean IsTaken( Bundle iResponse, Object iRequest )
	{
		// A missing code defaults to -1, so it counts as not taken; RESULT_OK.ordinal() is 0.
		if( iResponse == null || iResponse.getInt("RESPONSE_CODE", -1) != Consts.ResponseCode.RESULT_OK.ordinal() )
			return false;
		if( iRequest != null )
			mSentRequests.put(iResponse.getLong("REQUEST_ID"), iRequest);
		return true;
	}

	public boolean CheckBillingSupported( String iProductType )
	{
		Bundle aResponse = SendRequest("CHECK_BILLING_SUPPORTED", iProductType, null, null);
		// Returns whether the market answered at all, while the observer is told whether it
		// answered OK, so a non-OK code still returns true.
		if( aResponse != null )
			ResponseHandler.BillingSupportedResponse(IsTaken(aResponse, null), iProductType);
		return aResponse != null;
	}
	public boolean RequestPurchase( String iProductID, String iProductType )
	{
		Bundle aResponse = SendRequest("REQUEST_PURCHASE", iProductType, iProductID, null);
		// The purchase is recorded before the buy page starts, so the later RESPONSE_CODE
		// broadcast can be matched to it.
		boolean aIsTaken = IsTaken(aResponse, new RequestPurchase(iProductID, iProductType));
		if( aIsTaken )
			ResponseHandler.BuyPageIntentResponse(aResponse.getParcelable("PURCHASE_INTENT"));
		return aIsTaken;
	}
	public boolean ConfirmNotifications( String[] iNotificationIDs )
	{
		return IsTaken(SendRequest("CONFIRM_NOTIFICATIONS", null, null, iNotificationIDs), null);
	}
	public boolean RestoreTransactions()
	{
		return IsTaken(SendRequest("RESTORE_TRANSACTIONS", null, null, null), new RestoreTransactions());
	}

	@Override
	public void onReceive( Context iContext, Intent iIntent )
	{
		String aAction = iIntent.getAction();
		// Actions are matched by suffix, and anything other than RESPONSE_CODE or IN_APP_NOTIFY is
		// treated as a purchase-state change. A notification only triggers
		// GET_PURCHASE_INFORMATION, and the direct result of that call is ignored.
		if( aAction.endsWith("RESPONSE_CODE") )
		{
			// An unknown or already-answered ID gives null and is dropped; removing the entry
			// keeps the map from growing.
			Object aRequest = mSentRequests.remove(iIntent.getLongExtra("request_id", -1));
			if( aRequest != null )
				ResponseHandler.ResponseCodeReceived(aRequest, Consts.ResponseCode.ValueOf(iIntent.getIntExtra("response_code", -1)));
		}
		else if( aAction.endsWith("IN_APP_NOTIFY") )
			SendRequest("GET_PURCHASE_INFORMATION", null, null, new String[] {iIntent.getStringExtra("notification_id")});
		else
			ResponseHandler.PurchaseStateChanged(PurchaseSecurity.VerifyPurchase(iIntent.getStringExtra("inapp_signed_data"), iIntent.getStringExtra("inapp_signature")));
	}
}
