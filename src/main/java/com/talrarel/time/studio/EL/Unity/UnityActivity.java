/*
 * Activity base that shows a UnityPlayer view as its content, driven by three constructor flags:
 * set up during onCreate or leave SetupActivity to a subclass, keep the screen on, and quit the
 * player on destroy. GetUnityPlayer returns null until SetupActivity has run.
 */
package com.talrarel.time.studio.EL.Unity;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayer;

public class UnityActivity extends Activity
{
	private UnityPlayer mUnityPlayer;
	private boolean mIsSetupOnCreate;
	private boolean mIsKeepScreen;
	private boolean mIsUnityQuitOnDestroy;

	public UnityActivity( boolean iIsSetupOnCreate, boolean iIsKeepScreen, boolean iIsUnityQuitOnDestroy )
	{
		mIsSetupOnCreate = iIsSetupOnCreate;
		mIsKeepScreen = iIsKeepScreen;
		mIsUnityQuitOnDestroy = iIsUnityQuitOnDestroy;
	}

	public void SetupActivity()
	{
		mUnityPlayer = new UnityPlayer(this);
		if( mIsKeepScreen )
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(mUnityPlayer.getView());
	}
	public UnityPlayer GetUnityPlayer()
	{
		return mUnityPlayer;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if( mIsSetupOnCreate )
			SetupActivity();
	}
	@Override
	protected void onDestroy()
	{
		// The null check covers subclasses that never called SetupActivity.
		if( mIsUnityQuitOnDestroy && mUnityPlayer != null )
			mUnityPlayer.quit();
		super.onDestroy();
	}
}
