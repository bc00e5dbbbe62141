/*
 * Constants for the AllShare intent actions and the request codes sent with them. The private
 * constructor blocks instantiation.
 */
package com.valrebex.android.util;

public class MediaShareIntent {
	
	public static final String ACTION_CHECK_SERVICE = "allshare.intent.action.CHECK_SERVICE";
	public static final String ACTION_REQUEST_SERVICE = "allshare.intent.action.REQUEST_SERVICE";
	public static final String ACTION_REQUEST_AVPLAYER_LIST = "allshare.intent.action.REQUEST_AVPLAYER_LIST";
	public static final String ACTION_REQUEST_AVPLAYER = "allshare.intent.action.REQUEST_AVPLAYER";

	/**
	 * Two distinct request codes, 101 and 102, for telling the matching results apart.
	 */
	public static final int REQUEST_ALLSHARE_SERVICE = 101;
	public static final int CHECK_ALLSHARE_SERVICE = 102;

	private MediaShareIntent() {
	}

}
