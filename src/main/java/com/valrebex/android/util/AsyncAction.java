package com.valrebex.android.util;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;

import com.sileria.util.Cancellable;
import com.valrebex.android.base.BaseActivity;
import com.valrebex.android.player.ViewFactory;
import com.valrebex.api.support.StringUtils;

/**
 * An improved {@link AsyncTask} that can display a "busy" dialog,
 * and automatically displays any {@link Throwable errors} using {@link ErrorMessage}
 * @param <RESULT>
 */
public abstract class AsyncAction<RESULT>
        extends AsyncTask<Void, Void, RESULT>
		implements Cancellable {

	/**
	 * Always resolved to a BaseActivity, because the busy dialog factory is obtained from it.
	 */
	public final BaseActivity ctx;
	public boolean showAsBusy;
	public String description;
	public Throwable actionError;
	
	private Dialog busy;
	
	public AsyncAction(Context ctx, boolean showAsBusy) {
		this(BaseActivity.getActivityOf(ctx), showAsBusy);
	}
	
	public AsyncAction(Context ctx, String description) {
		this(BaseActivity.getActivityOf(ctx), description);
	}
	
	public AsyncAction(BaseActivity ctx, boolean showAsBusy) {
		this.ctx = ctx;
		this.showAsBusy = showAsBusy;
	}
	
	public AsyncAction(BaseActivity ctx, String description) {
		// A busy dialog is shown only when the description is non-empty.
		this(ctx, StringUtils.notEmpty(description));
		this.description = description;
	}
		
	///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * The background action as to be defined by this AsyncAction.
	 * @return the result value to be passed back to {@link #afterAction(Object)} after {@link #backgroundAction()} is complete.
	 * @throws Exception
	 */
	protected RESULT backgroundAction() throws Exception { return null; }
	
	/**
	 * This function is called by Android AFTER {@linkplain #backgroundAction()} AND after the busy dialog is closed.
	 * @param result The return of {@linkplain #backgroundAction() backgroundAction} 
	 * @throws Exception
	 */
	protected void afterAction(RESULT result) throws Exception {}
	
	/**
	 * This function is called automatically by Android.
	 * @throws Exception
	 */
	protected void progressUpdate() throws Exception {}
	
	///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * {@inheritDoc} Overridden here to create and show a "busy" dialog if active.
	 */
	@Override
	protected void onPreExecute() {
		// This runs on the UI thread before the background work; a failure here is stored rather
		// than thrown, so doInBackground skips the work and onPostExecute reports the error.
		try {
            if (showAsBusy) {
                ViewFactory.Dialogs dlgFactory = ctx.getViewFactory().createDialogsFactory(ctx);
                if (dlgFactory != null) {
                    busy = dlgFactory.createBusyDialog(description, this);
                    if (busy != null) busy.show();
                }
            }
		}
		catch (Throwable err) {
            actionError = err;
        }
	}
	
	/**
	 * {@inheritDoc} Overridden here to insure that if an error occurs is stored in field {@link #actionError}.
	 */
	@Override
    protected final RESULT doInBackground(Void... params) {
		RESULT result = null;
		// When onPreExecute already failed, backgroundAction is never called and the result stays
		// null.
		if (actionError == null) try {
			result = backgroundAction();
		}
		catch (Throwable err) { 
			// Any Throwable, Errors included, is kept here and reported later on the UI thread by
			// onPostExecute.
			actionError = err; 
		}
		return result;
	}

	/**
	 * Performs the {@link #onPostExecute(Object)} and {@link #onCancelled()} tasks.
	 * Dismisses the "busy" dialog if active.
	 * @return true if no busy dialog was active or it was dismissed successfully
	 */
	protected boolean stopAction() {
		// Returns false only when dismiss threw; busy is cleared either way, so a second call
		// returns true.
		boolean stopped = true;
		if (busy != null) {
			stopped = false;
			try { 
				busy.dismiss(); 
				stopped = true;
			} 
			catch (Throwable e) {}
			busy = null;
		}
		return stopped;
	}
	
	/**
	 * {@inheritDoc} Overridden here to close the "busy" dialog if appropriate.
	 */
	@Override
	protected void onCancelled() {
		stopAction();
	}
	
	/**
     * {@inheritDoc} Overridden here to close the "busy" dialog if appropriate,
     * then calls {@link #afterAction(Object)} with the returned result value.
     * Also, reports and possible errors that occurred.
     */
    @Override
    protected final void onPostExecute(RESULT result) {
    	boolean stopped = stopAction();  // close busy dialog if active
    	// afterAction and the error report are both skipped only when dismissing the busy dialog
    	// threw.
    	if (stopped) { // we could have been cancelled already
	    	if (actionError != null) ErrorMessage.showInCurrentActivity(actionError);
	        else try {
	            afterAction(result);
	        }
	        catch (Throwable err) {
	        	ErrorMessage.showInCurrentActivity(err); 
	        }
    	}
    }
	
	///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    protected final void onProgressUpdate(Void... values) {
    	// Errors from progressUpdate are shown to the user and never rethrown, so the task keeps
    	// running.
    	try { progressUpdate(); }
    	catch (Throwable err) { 
    		ErrorMessage.showInCurrentActivity(err);
    	}
    }
	
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// AsyncTask subclasses should explicitly support {@link Cancellable}
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	public void cancel() {
		// cancel(true) also interrupts a running background thread; AsyncTask then calls
		// onCancelled instead of onPostExecute, so afterAction never runs.
		cancel(true);
	}
}
