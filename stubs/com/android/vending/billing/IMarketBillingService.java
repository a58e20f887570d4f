// Stand-in for the market's billing interface, for binders in this process.
package com.android.vending.billing;

import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

public interface IMarketBillingService
{
	Bundle sendBillingRequest( Bundle iRequest ) throws RemoteException;

	abstract class Stub
	{
		public static IMarketBillingService asInterface( IBinder iBinder )
		{
			// Plain cast; generated AIDL stubs proxy remote binders.
			return (IMarketBillingService) iBinder;
		}
	}
}
