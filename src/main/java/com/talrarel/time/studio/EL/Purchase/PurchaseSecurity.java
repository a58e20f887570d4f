/*
 * Checks market-signed order data against a Base64 X.509 RSA public key, which must be set first
 * with SetPublicKey. PurchaseService passes each purchase-state broadcast through VerifyPurchase
 * and hands the result to ResponseHandler.
 */
package com.talrarel.time.studio.EL.Purchase;

import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

public class PurchaseSecurity
{
	private static String sPublicKey = null;

	public static void SetPublicKey( String iBase64EncodedPublicKey )
	{
		sPublicKey = iBase64EncodedPublicKey;
	}

	// The orders of verified data, else null.
	static JSONArray VerifyPurchase( String iSignedData, String iSignature )
	{
		try
		{
			Signature aSignature = Signature.getInstance("SHA1withRSA");
			aSignature.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(sPublicKey, Base64.DEFAULT))));
			aSignature.update(iSignedData.getBytes("UTF-8"));
			return aSignature.verify(Base64.decode(iSignature, Base64.DEFAULT)) ? new JSONObject(iSignedData).getJSONArray("orders") : null;
		}
		catch( Exception iException )
		{
			// Every failure ends here as null, just like a bad signature: an unset key, bad
			// Base64, unparsable JSON or JSON without orders.
			return null;
		}
	}
}
