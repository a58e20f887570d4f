// Stand-in for the market's billing service. It answers unpaid: each purchase is cancelled.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;

public class MarketBillingService extends Binder implements IMarketBillingService
{
	private Context mContext;
	private long mLastRequestID;

	public MarketBillingService( Context iContext )
	{
		mContext = iContext;
	}
	@Override
	public Bundle sendBillingRequest( Bundle iRequest )
	{
		Bundle aResponse = new Bundle();
		aResponse.putInt("RESPONSE_CODE", 0);
		aResponse.putLong("REQUEST_ID", ++mLastRequestID);
		String aMethod = iRequest.getString("BILLING_REQUEST");
		boolean aIsPurchase = aMethod.equals("REQUEST_PURCHASE");
		if( aIsPurchase )
			aResponse.putParcelable("PURCHASE_INTENT", PendingIntent.getActivity(mContext, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
		// Answers at once and never sends IN_APP_NOTIFY; the real market answers a purchase after
		// its buy page.
		if( aIsPurchase || aMethod.equals("RESTORE_TRANSACTIONS") )
			mContext.sendBroadcast(new Intent("com.android.vending.billing.RESPONSE_CODE").putExtra("request_id", mLastRequestID).putExtra("response_code", aIsPurchase ? 1 : 0));
		return aResponse;
	}
}
