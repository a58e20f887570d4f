// Stand-in for the Unity engine's player: a plain view; each message is a log line, tag Unity.
package com.unity3d.player;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout
{
	public UnityPlayer( Context iContext )
	{
		super(iContext);
	}
	public View getView()
	{
		return this;
	}
	/**
	 * Does nothing here; Unity's quit shuts the player down.
	 */
	public void quit()
	{
	}
	public static void UnitySendMessage( String iObject, String iMethod, String iParameter )
	{
		Log.i("Unity", iObject + "." + iMethod + "(" + iParameter + ")");
	}
}
