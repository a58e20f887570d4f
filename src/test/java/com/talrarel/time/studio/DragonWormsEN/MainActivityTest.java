/*
 * Robolectric tests that drive activities through their lifecycle and read back the messages sent
 * to Unity, which UnityPlayer writes as log lines tagged Unity. One test checks the main
 * activity's layout, store links and create/destroy messages. The other runs a purchase activity
 * against the in-process MarketBillingService, plays the market by hand with a fresh RSA key pair
 * and signed broadcasts, and checks the exact message sequence.
 */
package com.talrarel.time.studio.DragonWormsEN;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;

import com.android.vending.billing.MarketBillingService;
import com.talrarel.time.studio.EL.Unity.UnityPurchaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	private static String UnityMessages()
	{
		// Broadcasts run only when the main looper idles, so the looper is drained before the logs
		// are read. The log is never cleared, so each call returns every Unity message so far.
		shadowOf(Looper.getMainLooper()).idle();
		String aMessages = "";
		for( ShadowLog.LogItem aItem : ShadowLog.getLogsForTag("Unity") )
			aMessages += aItem.msg + "\n";
		return aMessages;
	}

	@Test
	public void LaunchReviewsAndClose()
	{
		ActivityController<MainActivity> aController = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity aActivity = aController.get();
		assertEquals(aActivity.findViewById(R.id.RootLayout), aActivity.GetUnityPlayer().getView().getParent());
		assertEquals("http://play.google.com/store/apps/details?id=com.talrarel.time.studio.DragonWormsEN", aActivity.GetApplicationURL());
		aActivity.OpenReviews();
		assertEquals("market://details?id=com.talrarel.time.studio.DragonWormsEN#Intent;launchFlags=0x10000000;end", shadowOf(aActivity).getNextStartedActivity().toUri(0));
		aController.destroy();
		assertEquals("Native.OnCreateActivity()\nNative.OnDestroyActivity()\n", UnityMessages());
	}

	public static class GameActivity extends UnityPurchaseActivity
	{
		public GameActivity()
		{
			super(true, true, true);
		}
	}

	@Test
	public void PurchasesAreAnsweredFromSetupUntilStop() throws Exception
	{
		ActivityController<GameActivity> aController = Robolectric.buildActivity(GameActivity.class);
		GameActivity aActivity = aController.get();
		// Before setup no service is bound, so both requests return false.
		assertFalse(aActivity.CheckBillingSupported_InApp() || aActivity.RequestPurchase_Subscription("S"));
		// From here, bindService for the market package connects to this binder, which answers
		// synchronously.
		shadowOf(aActivity.getApplication()).setComponentNameAndServiceForBindService(new ComponentName("com.android.vending", "Market"), new MarketBillingService(aActivity));
		aController.setup();
		assertTrue(aActivity.CheckBillingSupported_InApp() && aActivity.RequestPurchase_InApp("S") && aActivity.RestoreTransactions() && aActivity.ConfirmNotification("N"));
		// The purchase's PURCHASE_INTENT reached startIntentSender on the activity.
		assertNotNull(shadowOf(aActivity).getLastIntentSenderRequest());

		// The paying market: signed data, then the same signature on other data.
		KeyPair aKeys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		aActivity.SetPublicKey(Base64.encodeToString(aKeys.getPublic().getEncoded(), 0));
		// org.json accepts single quotes; purchaseState 0 decodes to PURCHASED, and the absent IDs
		// show as empty strings in the expected log.
		String aData = "{'orders':[{'orderId':'O','productId':'S','purchaseTime':5,'purchaseState':0}]}";
		Signature aSignature = Signature.getInstance("SHA1withRSA");
		aSignature.initSign(aKeys.getPrivate());
		aSignature.update(aData.getBytes());
		Intent aIntent = new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED").putExtra("inapp_signature", Base64.encodeToString(aSignature.sign(), 0));
		aActivity.sendBroadcast(aIntent.putExtra("inapp_signed_data", aData));
		UnityMessages();
		// Replacing 'O' with 'P' keeps the signature but changes the data, so verification fails
		// and no second OnPurchaseStateChange appears.
		aActivity.sendBroadcast(aIntent.putExtra("inapp_signed_data", aData.replace('O', 'P')));
		UnityMessages();

		// After stop, the subscription check adds no message, and after destroy
		// RestoreTransactions returns false.
		aController.pause().stop();
		aActivity.CheckBillingSupported_Subscription();
		aController.destroy();
		assertFalse(aActivity.RestoreTransactions());
		// Expected order: setup, the billing check, the purchase answered with code 1, the restore
		// answered OK, one verified order, then destroy; ConfirmNotification adds no message.
		assertEquals("OnSetupActivity()\nOnBillingSupported({\"ProductType\":\"inapp\",\"Supported\":true})\n"
			+ "OnRequestPurchaseResponse({\"ResponseCode\":\"RESULT_USER_CANCELED\",\"ProductType\":\"inapp\",\"ProductID\":\"S\"})\n"
			+ "OnRestoreTransactionsResponse({\"ResponseCode\":\"RESULT_OK\"})\n"
			+ "OnPurchaseStateChange({\"PurchaseTime\":5,\"NotificationID\":\"\",\"DeveloperPayload\":\"\",\"ProductID\":\"S\",\"OrderID\":\"O\",\"PurchaseState\":\"PURCHASED\"})\n"
			+ "OnDestroyActivity()\n", UnityMessages().replace("EL_PurchaseManager.", ""));
	}
}
