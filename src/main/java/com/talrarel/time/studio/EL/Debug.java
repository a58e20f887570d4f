/*
 * Writes a debug log line tagged with the given class's simple name.
 */
package com.talrarel.time.studio.EL;

import android.util.Log;

public class Debug
{
	public static void LogDebug( Class<?> iClass, String iMessage )
	{
		Log.d(iClass.getSimpleName(), iMessage);
	}
}
