package com.valrebex.android.base;

import android.content.Intent;

/** 
 * Abstract <code>ActivityResultHandler</code> used to handle an activity result.
 * This is used in the shorthand activity start methods for {@link BaseActivity}.
 * To use, implement the {@link #processResult(Intent)} 
 * method to handle the result of the invoked activity. Then pass the result
 * handler into one of the start activity methods as a parameter to invoke.
 * @see BaseActivity#startActivityForResult(Intent, ActivityResultHandler)
 */
public abstract class ActivityResultHandler {

	public static final String RESULT = "result";

	public abstract void processResult (Intent result) throws Exception;

}
