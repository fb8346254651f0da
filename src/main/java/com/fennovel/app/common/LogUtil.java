/*
 * Thin wrappers over android.util.Log that substitute "null" for a null message and the Positioner
 * tag for a null or empty one. log always writes at error level, while the tagged methods write
 * only when isDebug is set.
 */
package com.fennovel.app.common;

import android.util.Log;

public class LogUtil {
	private static final String TAG = "Positioner";
	/**
	 * Private and assigned nowhere in this class, so it stays false and v, d, i, w and e write
	 * nothing.
	 */
	private static boolean isDebug;

	public static void log(String msg)
	{
        Log.e(TAG, (msg == null) ? "null" : msg);
	}

	public static void v(String tag, String msg) {
		if (isDebug)
		{
			Log.v((isStrEmpty(tag)) ? TAG : tag, (msg == null) ? "null" : msg);
		}
	}
	
	public static void v(String msg)
	{
		v(TAG, (msg == null) ? "null" : msg);
	}
	
	public static void d(String tag, String msg)
	{
		if (isDebug)
		{
			// Unlike the other overloads, this one passes msg through without the "null"
			// substitution.
			Log.d((isStrEmpty(tag)) ? TAG : tag, msg);
		}
	}

	public static void d(String msg)
	{
		d(TAG, (msg == null) ? "null" : msg);
	}

	public static void i(String tag, String msg)
	{
		if (isDebug)
		{
			Log.i((isStrEmpty(tag)) ? TAG : tag, (msg == null) ? "null" : msg);
		}
	}
	
	public static void i(String msg)
	{
		i(TAG, (msg == null) ? "null" : msg);
	}
	
	public static void w(String tag, String msg)
	{
		if (isDebug)
		{
			Log.w((isStrEmpty(tag)) ? TAG : tag, (msg == null) ? "null" : msg);
		}
	}
	
	public static void w(String msg)
	{
		w(TAG, (msg == null) ? "null" : msg);
	}
	
	public static void e(String tag, String msg)
	{
		if (isDebug)
		{
			Log.e((isStrEmpty(tag)) ? TAG : tag, (msg == null) ? "null" : msg);
		}
	}
	
	public static void e(String msg)
	{
        e(TAG, (msg == null) ? "null" : msg);
	}
	
	 private static boolean isStrEmpty(String str) {
            return (str == null || str.equals(""));
     }

}
