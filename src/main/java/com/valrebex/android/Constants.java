/*
 * Holds the app-wide debug flag and the log tag used in logging calls.
 */
package com.valrebex.android;

public final class Constants
{
	public static final boolean DEBUG = false;

	public static final String TAG = "VimeoTv";

}
