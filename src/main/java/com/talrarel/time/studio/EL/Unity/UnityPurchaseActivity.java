/*
 * Bridges a billing service and Unity: Unity calls the public purchase methods, and results return
 * as JSON messages to the "EL_PurchaseManager" object. SetupActivity builds the PurchaseService
 * and observer and registers the observer with ResponseHandler. It runs from onCreate only when
 * the constructor flag is set; otherwise a caller must invoke it, and until then every purchase
 * method returns false. The observer is registered in onStart and unregistered in onStop.
 * onDestroy unbinds the service and clears the static instance and Gson.
 */
package com.talrarel.time.studio.EL.Unity;

import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.talrarel.time.studio.EL.Debug;
import com.talrarel.time.studio.EL.Purchase.Consts;
import com.talrarel.time.studio.EL.Purchase.PurchaseObserver;
import com.talrarel.time.studio.EL.Purchase.PurchaseSecurity;
import com.talrarel.time.studio.EL.Purchase.PurchaseService;
import com.talrarel.time.studio.EL.Purchase.ResponseHandler;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;

public class UnityPurchaseActivity extends UnityActivity 
{
	public static UnityPurchaseActivity sInstance = null;
	
	private static final String SEND_MESSAGE_OBJECT_NAME = "EL_PurchaseManager";
	/**
	 * Created in onCreate and nulled in onDestroy; the map overload of UnitySendMessage
	 * dereferences it, so map messages work only between those two calls.
	 */
	private static Gson sGson = null;
	
	/**
	 * Each callback packs its arguments into a map that becomes one JSON object; the map keys are
	 * what the Unity side reads.
	 */
	private class UnityPurchaseObserver extends PurchaseObserver
	{
		public UnityPurchaseObserver(UnityPurchaseActivity iActivity) 
		{
			super(iActivity);
		}
		@Override
		public void OnBillingSupported(boolean iSupported, String iProductType) 
		{
			HashMap<String, Object> aParameters = new HashMap<String, Object>();
			aParameters.put("Supported", iSupported);
			aParameters.put("ProductType", iProductType);
			UnitySendMessage("OnBillingSupported", aParameters);
		}
		@Override
		public void OnPurchaseStateChange(String iNotificationID, Consts.PurchaseState iPurchaseState, String iProductID, String iOrderID, long iPurchaseTime, String iDeveloperPayload) 
		{
			// A null notification ID or payload becomes an empty string, so Unity receives these
			// keys as strings; product and order IDs are passed as given.
			if( iNotificationID == null )
				iNotificationID = "";
			if( iDeveloperPayload == null )
				iDeveloperPayload = "";

			HashMap<String, Object> aParameters = new HashMap<String, Object>();
			aParameters.put("NotificationID", iNotificationID);
			// Enum values travel as their toString text, not as numbers.
			aParameters.put("PurchaseState", iPurchaseState.toString());
			aParameters.put("ProductID", iProductID);
			aParameters.put("OrderID", iOrderID);
			// The long time is boxed and serialized as a JSON number.
			aParameters.put("PurchaseTime", iPurchaseTime);
			aParameters.put("DeveloperPayload", iDeveloperPayload);
			UnitySendMessage("OnPurchaseStateChange", aParameters);
		}
		@Override
		public void OnRequestPurchaseResponse(PurchaseService.RequestPurchase iRequest, Consts.ResponseCode iResponseCode) 
		{
			Debug.LogDebug(getClass(), iRequest.GetProductID() + ":" + iResponseCode);

			HashMap<String, Object> aParameters = new HashMap<String, Object>();
			aParameters.put("ProductID", iRequest.GetProductID());
			aParameters.put("ProductType", iRequest.GetProductType());
			aParameters.put("ResponseCode", iResponseCode.toString());
			UnitySendMessage("OnRequestPurchaseResponse", aParameters);
		}
		@Override
		public void OnRestoreTransactionsResponse(PurchaseService.RestoreTransactions iRequest, Consts.ResponseCode iResponseCode) 
		{
	        Debug.LogDebug(getClass(), "RestoreTransactions:" + iResponseCode);
	        
			HashMap<String, Object> aParameters = new HashMap<String, Object>();
			aParameters.put("ResponseCode", iResponseCode.toString());
			UnitySendMessage("OnRestoreTransactionsResponse", aParameters);
		}
	}	
	
    private PurchaseService mPurchaseService = null;
    private UnityPurchaseObserver mPurchaseObserver = null;
    
    // True to setup the Activity when onCreate is called.
    private boolean mIsSetupOnCreate = false;

    public UnityPurchaseActivity( boolean iIsSetupOnCreate, boolean iIsKeepScreen, boolean iIsUnityQuitOnDestroy )
    {
    	// Passes false as the base's first flag and keeps its own choice in mIsSetupOnCreate,
    	// which onCreate applies.
    	super( false, iIsKeepScreen, iIsUnityQuitOnDestroy );

    	mIsSetupOnCreate = iIsSetupOnCreate;
    	mPurchaseObserver = null;
    	mPurchaseService = null;
    }
    
    @Override
    public void SetupActivity()
    {
    	// The package name is set statically before the service is constructed. The service and
    	// observer exist before the base setup and the OnSetupActivity message, so Unity can issue
    	// purchase calls as soon as it gets that message.
    	mPurchaseObserver = new UnityPurchaseObserver(this);
        PurchaseService.SetPackageName(getPackageName());
        mPurchaseService = new PurchaseService();
        mPurchaseService.SetContext(this);

        // Also registered here because onStart may have run while mPurchaseObserver was still
        // null, when setup happens after creation.
        ResponseHandler.Register(mPurchaseObserver);
        
        super.SetupActivity();

        UnitySendMessage("OnSetupActivity", "");
    }
    
    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        sInstance = this;
        // Created before the optional setup so observer callbacks can serialize their maps.
        sGson = new GsonBuilder().create();
        
        // When false, purchase methods return false until some caller runs SetupActivity.
        if( mIsSetupOnCreate )
        	SetupActivity();
    }
    @Override
    protected void onDestroy() 
    {
        UnitySendMessage("OnDestroyActivity", "");
    	
        super.onDestroy();
        // The service is null if setup never ran, so there is nothing to unbind.
        if( mPurchaseService != null )
        	mPurchaseService.Unbind();
        sInstance = null;
        sGson = null;
    }
    @Override
    protected void onStart()
    {
    	super.onStart();
    	// Ties observer registration to the started state; before setup this passes null.
    	ResponseHandler.Register(mPurchaseObserver);
    }
    @Override
    protected void onStop()
    {
    	super.onStop();
    	ResponseHandler.Unregister(mPurchaseObserver);
    }

    public void SetPublicKey( String iBase64EncodedPublicKey )
    {
    	// Stored statically in PurchaseSecurity, so it is shared by every instance.
    	PurchaseSecurity.SetPublicKey(iBase64EncodedPublicKey);
    }
    
    public boolean CheckBillingSupported_InApp()
    {
    	Debug.LogDebug(getClass(), "CheckBillingSupported_InApp()");
        // && short-circuits to false without touching the service when setup hasn't run; "inapp"
        // and "subs" select the product type.
        return mPurchaseService != null && mPurchaseService.CheckBillingSupported("inapp");
    }
    public boolean CheckBillingSupported_Subscription()
    {
        return mPurchaseService != null && mPurchaseService.CheckBillingSupported("subs");
    }
	public boolean RequestPurchase_InApp( String iProductID )
    {
        return mPurchaseService != null && mPurchaseService.RequestPurchase(iProductID, "inapp");
    }
    public boolean RequestPurchase_Subscription( String iProductID )
    {
        return mPurchaseService != null && mPurchaseService.RequestPurchase(iProductID, "subs");
    }
    public boolean ConfirmNotification( String iNotificationID )
	{
		// Wraps the single ID in a one-element array for the batch call.
		return mPurchaseService != null && mPurchaseService.ConfirmNotifications(new String[] {iNotificationID});
	}
    public boolean RestoreTransactions()
    {
    	return mPurchaseService != null && mPurchaseService.RestoreTransactions();
    }
    
    private static void UnitySendMessage( String iFunction, String iParameter )
    {
    	// Logs every outgoing message before sending it.
    	Debug.LogDebug(UnityPurchaseActivity.class, "UnitySendMessage(" + SEND_MESSAGE_OBJECT_NAME + ", " + iFunction + ", " + iParameter + ")");
        UnityPlayer.UnitySendMessage(SEND_MESSAGE_OBJECT_NAME, iFunction, iParameter);
    }
    private static void UnitySendMessage( String iFunction, HashMap<String, Object> iParameters )
    {
    	// For example, a map holding "ResponseCode" → "X" is sent as {"ResponseCode":"X"}.
    	UnitySendMessage(iFunction, sGson.toJson(iParameters));
    }
}
