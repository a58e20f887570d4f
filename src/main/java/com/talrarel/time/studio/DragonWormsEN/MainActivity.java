/*
 * Hosts the Unity player view inside the main layout and reports activity lifecycle events to the
 * Unity object named "Native". onCreate runs the base creation, then SetupActivity, then adds the
 * player view to RootLayout before sending OnCreateActivity, so Unity hears of creation only once
 * its view is attached. GetApplicationURL and OpenReviews build store links from a package name
 * derived from this class's name.
 */
package com.talrarel.time.studio.DragonWormsEN;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.talrarel.time.studio.EL.Unity.UnityActivity;
import com.unity3d.player.UnityPlayer;

public class MainActivity extends UnityActivity 
{
	private static final String UNITY_NATIVE_OBJECT_NAME = "Native";
	private static final String MARKET_URL = "market://details?id=";
	private static final String APPLICATION_URL = "http://play.google.com/store/apps/details?id=";
	
	public static MainActivity sInstance = null;
	/**
	 * One-argument form sends an empty string as the parameter.
	 */
	public static void UnitySendMessage( String iFunction )
	{
		UnitySendMessage(iFunction, "");
	}
	public static void UnitySendMessage( String iFunction, String iParameter )
	{
		UnityPlayer.UnitySendMessage(UNITY_NATIVE_OBJECT_NAME, iFunction, iParameter);
	}
	
	public MainActivity()
	{
		super(false, true, true);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Publishes the live activity to static callers once the base creation has finished.
		sInstance = this;

		// Setup Activity
		SetupActivity();
		
		// Load view
		setContentView(R.layout.main);
		RelativeLayout aRootLayout = findViewById(R.id.RootLayout);
		// MATCH_PARENT in both directions makes the player view fill RootLayout.
		RelativeLayout.LayoutParams aLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		aRootLayout.addView(GetUnityPlayer().getView(), aLayoutParams);
		UnitySendMessage("OnCreateActivity");
	}
	@Override
	public void onDestroy()
	{
		// End Activity
		UnitySendMessage("OnDestroyActivity");
		
		// The OnDestroyActivity message goes out before the base class's teardown runs.
		super.onDestroy();
	}
	

	/**
	 * Uses this class's name, not getPackageName(), dropping the last segment:
	 * "com.talrarel.time.studio.DragonWormsEN.MainActivity" gives
	 * "com.talrarel.time.studio.DragonWormsEN".
	 */
	private String GetApplicationPackage()
	{
		String[] aPackageParts = MainActivity.class.getName().split("\\.");
		String aPackageName = "";
		for(int aIndex=0; aIndex<aPackageParts.length-1; ++aIndex)
		{
			aPackageName += aPackageParts[aIndex];
			// Skips the dot after the last kept segment, which sits at length-2, so there is no
			// trailing separator.
			if( aIndex != aPackageParts.length-2 )
				aPackageName += ".";
		}
		return aPackageName;
	}
	public String GetApplicationURL()
	{
		return APPLICATION_URL + GetApplicationPackage();
	}
	public void OpenReviews()
	{
		// Uses the market scheme, whereas GetApplicationURL builds the http form from the same
		// package name.
		Uri aUri = Uri.parse(MARKET_URL + GetApplicationPackage());
		Intent aMarketIntent = new Intent(Intent.ACTION_VIEW, aUri);
		aMarketIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(aMarketIntent);
    }
}
