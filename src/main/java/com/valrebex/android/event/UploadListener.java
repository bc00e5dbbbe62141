package com.valrebex.android.event;

import com.valrebex.api.model.UploadData;

/**
 * Interface to implement in order to receive upload progress updates
 * 
 * 
 */
public interface UploadListener {
	/**
	 * Called after uploads are retrieved/refreshed from the Vimeo API
	 * 
	 * @param uploadData
	 */
	public void onUploadsRefreshed (UploadData uploadData);

	/**
	 * called after changes in upload status
	 * 
	 * @param uploadData
	 */
	public void onUploadProgressed (UploadData uploadData);

	/**
	 * called after upload is complete
	 * 
	 * @param uploadData
	 */
	public void onUploadComplete (UploadData uploadData);

	/**
	 * called after an error has occurred
	 * 
	 * @param uploadData
	 */
	public void onUploadError (UploadData uploadData);

	/**
	 * called after all uploads are complete
	 */
	public void onAllUploadsComplete ();
}
