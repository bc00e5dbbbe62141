package com.valrebex.android.model;

import android.net.Uri;

import com.valrebex.android.base.BaseActivity;
import com.valrebex.android.event.UploadListener;
import com.valrebex.android.util.AsyncAction;
import com.valrebex.android.util.ErrorMessage;
import com.valrebex.android.view.VimeoProgressBar;
import com.valrebex.api.model.UploadData;
import com.valrebex.api.model.UploadQuota;
import com.valrebex.api.model.VideoPrivacy;
import com.valrebex.api.model.VimeoData;
import com.valrebex.api.service.VimeoService;
import com.valrebex.api.support.Log;
import com.valrebex.api.support.StringUtils;
import com.valrebex.api.support.VimeoError;
import com.valrebex.api.support.XmlData;
import com.valrebex.api.support.XmlSupport;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.NonRepeatableRequestException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Model of the local device's upload queue.
 */
public class UploadQueue {
	private final static boolean debug = false;
	private final static String UPLOADS_FILE	= "uploadQueue.xml";

	public final List<UploadData>	uploads = new ArrayList<UploadData>();

	private UploadQuota				uploadQuota;
	private boolean					gettingQuota;
	private UploadAction			uploadAction;
	private UploadListener			uploadListener;

	/**
	 * Loads the persisted queue. If no saved document exists, the queue starts empty.
	 */
	public UploadQueue(BaseActivity appContext) {
		AppSession session		= AppSession.getInstance();
		Document doc = session.loadXmlData(appContext, UPLOADS_FILE);
		if(doc != null) {
			XmlData.readChildren(uploads, doc.getDocumentElement(), UploadData.class);
		}
	}
	public void saveUploads(BaseActivity appContext) {
		Document doc  = null;

		// save remaining upload queue (or delete the file with no data)
		if(uploads != null && uploads.size() > 0) {
			doc = XmlSupport.newDocument("uploadQueue");
			Element content = doc.getDocumentElement();
			VimeoData vimeo	= new VimeoData();
			for(UploadData upload : uploads) {
				// Completed uploads are not written, so they do not return after a reload.
				if(upload.isComplete)
					continue;

				vimeo.addChildNode("upload", upload, content);
			}
		}

		AppSession.getInstance().saveXmlData(appContext, UPLOADS_FILE, doc);
	}
	
	public boolean isUploading() {
		return (uploadAction != null);
	}
	public void restartUploads(BaseActivity appContext) {
		processUploads(appContext, true);
	}
	public void retryUploads(BaseActivity appContext) {
		cancelUploads();
		removeCompletedUploads(appContext);
		processUploads(appContext);
	}
	public void cancelUploads() {
		if(uploadAction != null) {
			if(!uploadAction.isCancelled())
				uploadAction.cancel(false);
			// Cancelling does not stop the thread at once. The running upload sees isCancelled()
			// in MonitoredInputStream.read and ends its stream.
			uploadAction	= null;
		}
	}
	public void removeAllUploads(BaseActivity appContext, boolean reportIfCancelled) {
		UploadData currUpload	= getCurrentUpload();
		if(currUpload != null) {
			cancelUploads();
			if(reportIfCancelled)
				appContext.showUserMessage("Vimeo uploads cancelled");
		}

		uploads.clear();
		saveUploads(appContext);
		notifyUploadsRefreshed(null);
	}
	public void removeCompletedUploads(BaseActivity appContext) {
		// The loop runs backwards so that remove(u) does not shift items that have not been
		// visited yet. Failed uploads stay in the queue, but their error is reset so they can be
		// retried.
		for(int u = (uploads.size() - 1);u >= 0;u--) {
			UploadData upload	= uploads.get(u);
			if(upload.isComplete)
				uploads.remove(u);
			if(upload.lastError != null)
				upload.reset();
		}

		saveUploads(appContext);
		notifyUploadsRefreshed(null);
	}
	public void removeUpload(BaseActivity appContext, UploadData upload) {
		uploads.remove(upload);

		UploadData currUpload	= getCurrentUpload();
		// When the running upload is removed, it is cancelled and the queue moves on to the next
		// upload.
		if(currUpload == upload) {
			cancelUploads();
			processUploads(appContext);
		} else {
			notifyUploadsRefreshed(currUpload);
		}
	}
	public UploadData getCurrentUpload() {
		return (uploadAction == null) ? null : uploadAction.upload;
	}

	public int getAvailableUploads() {
		// returns the number of uploads available to the current user
		// the main question is, should file size or default privacy maybe limit the number of uploads?

		int size	= 0;
		for(UploadData upload : uploads) {
			if(upload.canUpload()) {
				size++;
			}
		}
		return size;
	}

	public boolean hasErrors() {
		for(UploadData upload : uploads) {
			if(upload.lastError != null)
				return true;
		}

		return false;
	}
	public UploadQuota getQuota() {
		return uploadQuota;
	}

	public void processUploads(BaseActivity appContext) {
		processUploads(appContext, false);
	}
	private void processUploads(final BaseActivity appContext, final boolean reportIfStarted) {

		// don't process the upload queue when not logged in
		if(!AppSession.getInstance().isLoggedIn())
			return;

		int availableForUpload	= getAvailableUploads();
		if(availableForUpload <= 0) {
			refreshUploadStates(appContext);
		} else if(uploadQuota != null) {
			beginUpload(appContext, reportIfStarted);
		} else {
			// gettingQuota keeps a second quota request from being made while one is in flight.
			// afterAction clears it.
			if(gettingQuota)
				return;		// already fetching the file quota, wait for the upload

			// get the user's current upload quota
			gettingQuota				= true;
			AsyncAction<UploadQuota> getQuota = new AsyncAction<UploadQuota>(appContext, true) {
														@Override
														protected UploadQuota backgroundAction() throws Exception {
															UploadQuota quota = VimeoService.Upload.getQuota();
															return quota;
														}
														@Override
														protected void afterAction(UploadQuota quota) throws Exception {
															uploadQuota					= quota;
															gettingQuota				= false;
															beginUpload(appContext, reportIfStarted);
														}				};
			getQuota.execute();
		}
	}
	public void addNewUpload(final BaseActivity appContext, UploadData newUpload) {
		// add the new upload to the queue (if not duplicate) and process the queue
		if(!isUploading())
			removeCompletedUploads(appContext);
	
		// A duplicate is a pending upload with the same localUrl that can still upload.
		for(int u = (uploads.size() - 1);u >= 0;u--) {
			UploadData upload	= uploads.get(u);
			if(!upload.isComplete) {
				boolean match	= StringUtils.equals(upload.localUrl, newUpload.localUrl);
				if(match && upload.canUpload()) {
					// newUpload is a duplicate of a pending upload, so don't add it to the queue
					newUpload				= null;
					break;
				}
			}
		}

		if(newUpload != null) {
			// add the newUpload to the upload queue
			uploads.add(newUpload);
		}

		saveUploads(appContext);
		notifyUploadsRefreshed(null);
		processUploads(appContext);
	}

	private UploadData refreshUploadStates(BaseActivity appContext) {
		boolean extAvailable= appContext.isExternalMediaAvailable();
		UploadData currentUpload = getCurrentUpload();
		long sizeSoFar		= 0;
		for(int u = 0;u < uploads.size();u++) {
			UploadData upload		= uploads.get(u);
			// The flags are recomputed from scratch on every pass, so stale states from an earlier
			// quota never remain.
			upload.isOverlimit	= false;
			upload.isUploading	= false;

			if(!upload.canUpload())
				continue;

			// determine which uploads can continue without going over the user's quota
			sizeSoFar += upload.size;
			// sizeSoFar counts every uploadable item in queue order, including ones already marked
			// over limit. Once hasUsedSdQuota is set, every uploadable item is over limit.
			if(uploadQuota != null && (sizeSoFar > uploadQuota.spaceFree ||
						(upload.isHighDefinition() && uploadQuota.hasUsedHdQuota) || uploadQuota.hasUsedSdQuota)) {
				// exceeds the user's total quota , or is greater than HD quota that's already been used, or SD quota is already used
				upload.isOverlimit	= true;
			} else {
				// Only the first eligible upload is marked as uploading. An upload that is already
				// running keeps that role.
				if(currentUpload != null && currentUpload != upload)
					continue;		// already have one to upload

				if(!extAvailable)
					continue;		// external media not available

				// start (or continue) to upload this file
				upload.isUploading	= true;
				currentUpload		= upload;
			}
		}

		saveUploads(appContext);
		notifyUploadsRefreshed(currentUpload);
		return currentUpload;
	}
	private void beginUpload(final BaseActivity appContext, boolean reportIfStarted) {
		final UploadData currentUpload	= refreshUploadStates(appContext);
		// The uploadAction check keeps a second upload from starting while one is already running.
		if(currentUpload == null || uploadAction != null)
			return;		// nothing to upload right now

		BaseActivity currActivity	= BaseActivity.getCurrentActivity();
		if(reportIfStarted && currActivity != null)
			currActivity.showUserMessage("Vimeo upload resumed.");

		if(currentUpload.ticket != null) {
			uploadAction = new UploadAction(appContext, currentUpload);
			uploadAction.execute();
		} else {
			// fetch a ticket before beginning the uploadAction
			AsyncAction<Void> getTicket = new AsyncAction<Void>(appContext, true) {
														@Override
														protected Void backgroundAction() throws Exception {
															currentUpload.ticket = VimeoService.Upload.getTicket(currentUpload.newVideoId);
															return null;
														}
														@Override
														protected void afterAction(Void nothing) throws Exception {
															// reportIfStarted is false here, so the resumed
															// message is shown at most once per start.
															beginUpload(appContext, false);		// try the upload again
														}				};
			getTicket.execute();
		}
	}
	protected void processFinishedUpload(BaseActivity appContext, final UploadData upload) {
		saveUploads(appContext);
		// This must be cleared before processUploads below, or beginUpload would see an upload in
		// progress and start nothing.
		uploadAction			= null;
		
		if(upload.lastError != null) {
			notifyUploadError(upload);
		} else if(upload.isComplete) {
			// when uploads are successful, adjust the space free so processUploads will work efficiently
			if(uploadQuota != null)
				uploadQuota.spaceFree	-= upload.size;
			notifyUploadComplete(upload);
			processUploads(appContext);

			if(getAvailableUploads() <= 0)
				notifyAllUploadsComplete();
		}
	}

	public void setListener(UploadListener listener) {
		uploadListener		= listener;
	}
	private void notifyUploadsRefreshed(UploadData currentUpload) {
		if(uploadListener != null)
			uploadListener.onUploadsRefreshed(currentUpload);
	}
	private void notifyUploadError(UploadData upload) {
		if(uploadListener != null)
			uploadListener.onUploadError(upload);
	}
	private void notifyUploadProgress(UploadData upload) {
		if(uploadListener != null)
			uploadListener.onUploadProgressed(upload);
	}
	private void notifyUploadComplete(UploadData upload) {
		if(uploadListener != null)
			uploadListener.onUploadComplete(upload);
	}
	private void notifyAllUploadsComplete() {
		if(uploadListener != null)
			uploadListener.onAllUploadsComplete();
	}

	public void setOverallProgress(VimeoProgressBar progress) {
		int bytesUploaded	= 0;
		int bytesTotal		= 0;
		int currUpload		= -1;
		int numComplete		= 0;
		int numLastError	= 0;
		long sumUploaded	= 0, sumTotal = 0;	// the sizes of all uploads may pass the int range

		for(int u = 0;u < uploads.size();u++) {
			UploadData upload	= uploads.get(u);
			sumUploaded			+= upload.bytesUploaded;
			sumTotal			+= upload.size;
			if(upload.lastError != null)
				numLastError++;
			else if(upload.isComplete)
				numComplete++;
			else if(upload.isUploading && currUpload < 0)
				currUpload	= u + 1;
		}
		// Dividing by scale keeps both values inside int. For a 5,000,000,000 byte total, scale is
		// 5,000,000,000 / 2,147,483,647 + 1 = 3, so the bar gets 1,666,666,666. Totals under
		// Integer.MAX_VALUE give a scale of 1.
		long scale		= sumTotal / Integer.MAX_VALUE + 1;	// the bar takes ints, so large totals are scaled down
		bytesUploaded	= (int) (sumUploaded / scale);
		bytesTotal		= (int) (sumTotal / scale);
		if(uploads.size() <= 0) {
			bytesTotal		= 0;
			bytesUploaded	= 0;
			progress.update("No Uploads Available", bytesUploaded, bytesTotal);
		} else if(numComplete == uploads.size()) {
			bytesTotal		= 0;
			progress.update("Upload Complete", bytesUploaded, bytesTotal);
		} else if(numLastError > 0) {
			bytesTotal		= 0;
			progress.update("Upload Error", bytesUploaded, bytesTotal);
		} else if(currUpload >= 0 && isUploading()) {
			progress.update((currUpload + " of " + uploads.size()), bytesUploaded, bytesTotal);
		} else {
			bytesTotal		= 0;
			progress.update("Upload Paused", bytesUploaded, bytesTotal);
		}
	}

	/**
	 * Runs one upload in the background. It sends the file's bytes, then finalizes the video with
	 * its ticket and applies any title, tags, description or privacy that were set on the upload.
	 */
	private class UploadAction extends AsyncAction<Void> {
		private final static int SERVER_LATENCY	= 250;		// ms before generating the initial progressUpdate

		public final UploadData			upload;
		
		public UploadAction(BaseActivity ctx, UploadData upload) {
			super(ctx, false);

			this.upload			= upload;
		}

		@Override
		protected Void backgroundAction() throws Exception {
			try {
				try { Thread.sleep(SERVER_LATENCY);
				} catch(InterruptedException err) {}

				uploadBytes();
				
				// A cancelled or failed transfer is never finalized on the server.
				if(!isCancelled() && upload.lastError == null) {
					// bytesUploaded is counted locally from the bytes actually read, so a short
					// stream is caught here.
					if(upload.bytesUploaded != upload.size) {
						upload.lastError = new VimeoError("Upload was incomplete. Please try again.");
					} else {
						// complete the upload using the ticket
						String videoId			= VimeoService.Upload.completeUpload(upload);
						upload.newVideoId	= videoId;

						// set video base metadata (in case they were changed while the video was uploading)
						if(upload.newTitle != null) {
							// if the new title is the same, the server probably won't do anything
							VimeoService.Videos.setTitle(videoId, upload.newTitle);
						}
						if(upload.newTags != null) {
							// first clear any tags that are already set, then add the tags to send
							VimeoService.Videos.clearTags(videoId);
							VimeoService.Videos.addTags(videoId, upload.newTags);
						}
						if(upload.newDescription != null) {
							// if the new description is the same, the server probably won't do anything
							VimeoService.Videos.setDescription(videoId, upload.newDescription);
						}
						// The anybody privacy setting is never sent to the server.
						if(upload.newPrivacy != null && upload.newPrivacy != VideoPrivacy.anybody) {
							// need to send the current password, current list of users who can view, etc
							// just update this one field
							if(upload.newPrivacy == VideoPrivacy.password) {
								VimeoService.Videos.setPasswordPrivacy(videoId, upload.newPassword);
							} else if(upload.newPrivacy == VideoPrivacy.contacts) {
								VimeoService.Videos.setUsersPrivacy(videoId, upload.newPrivacyUsers);
							} else {
								VimeoService.Videos.setPrivacy(videoId, upload.newPrivacy);
							}
						}
						upload.isComplete = true;
					}
				}
			} catch(Throwable err) {
				// Any throwable ends up in lastError, but an error recorded earlier is kept.
				Log.error("unknown upload error for " + upload.localFileName, err);
				// don't overwrite an earlier error
				if(upload.lastError == null)
					upload.lastError	= err;
			}

			return null;
		}
		@Override
		protected void afterAction(Void nothing) throws Exception {
			try {
				// This reports through whichever activity is current, not the one that started the
				// upload.
				processFinishedUpload(BaseActivity.getCurrentActivity(), upload);
			} catch(Throwable err) {
				ErrorMessage.showInCurrentActivity(err);
			}
		}
		@Override
		protected void progressUpdate() throws Exception {
			if(!isCancelled())
				notifyUploadProgress(upload);
		}

		private InputStream getVideoStream() throws IOException {
			final Uri videoUri	= Uri.parse(upload.localUrl);
			InputStream input	= ctx.getContentResolver().openInputStream(videoUri);
			return input;
		}

		private void uploadBytes() throws Exception {
			try {
				// The first attempt may throw the retry exception. The second runs with retries
				// off, so a repeat failure is logged and stored in lastError instead of being
				// thrown.
				uploadVideoBytes(true);
			} catch(NonRepeatableRequestException err) {
				// the apache HttpClient failed to stream the post body a second time, so try creating a new request
				Log.info("re-attempting upload of \"{0}\" to {1}", upload.getDisplayTitle(), upload.ticket.endpoint);
				uploadVideoBytes(false);
			}
		}
		private void uploadVideoBytes(boolean allowRetries) throws Exception {
			publishProgress();
			InputStream input	= getVideoStream();

			// This resumes a partial upload. The server's count replaces the local one, and the
			// stream is skipped in a loop because skip may return fewer bytes than asked.
			if(upload.bytesUploaded > 0) {
				// verify how many bytes have been received by the server
				try {
					upload.bytesUploaded	= VimeoService.Upload.verifyUpload(upload);
					long skipped = 0, n;	// skip may stop short of the count
					while(skipped < upload.bytesUploaded && (n = input.skip(upload.bytesUploaded - skipped)) > 0)
						skipped += n;
					publishProgress();
				} catch(VimeoError err) {
					// the server doesn't believe any bytes were uploaded previously, so reset bytesUploaded
					Log.error("verifyUpload error for {0}: {1}", upload.localFileName, err);
					// The stream has not been skipped here, so the whole file is sent again from
					// byte 0.
					upload.bytesUploaded	= 0;
				} catch(IOException | RuntimeException err) {
					// The stream must be closed here, because the finally block that closes it is
					// never reached on this path.
					input.close();
					throw err;
				}
			}

			InputStream monitoredInput	= new MonitoredInputStream(input);
			try {
				VimeoService.Upload.uploadVideoStream(upload, monitoredInput);
			} catch(VimeoError err) {
				NonRepeatableRequestException retry	= VimeoService.possibleNonRepeatableRequestError(err);
				if(allowRetries && retry != null)
					throw retry;
				Log.error("uploadVideoStream error for " + upload.localFileName, err);
				upload.lastError	= err;
			} finally {
				publishProgress();
				// Closing this stream also closes the source stream and publishes a final progress
				// report.
				monitoredInput.close();
			}
		}

		private class MonitoredInputStream extends InputStream {
			private final static int REPORT_DELAY	= 1000;		// ms between progress reports

			private long		nextReport	= System.currentTimeMillis() + REPORT_DELAY;
			private final InputStream	src;

			public MonitoredInputStream(InputStream src) {
				this.src	= src;
			}

			@Override
			public final int read(byte[] bytes) throws IOException {
				return read(bytes, 0, bytes.length);
			}
			@Override
			public int read(byte[] bytes, int offset, int len) throws IOException {
				int count;

				if(isCancelled()) {
					// Ending the stream early stops the request body short. bytesUploaded then
					// stays below size, and backgroundAction skips completion because
					// isCancelled() is true.
					count		= -1;	// cancels the upload, resources released below
				} else {
					count		= src.read(bytes, offset, len);
					if(count > 0)
						upload.bytesUploaded	+= count;

					long now		= System.currentTimeMillis();
					if(now >= nextReport) {
						// This advances by a fixed step rather than from now. After a long stall,
						// each following read publishes until nextReport catches up with the
						// clock.
						nextReport		+= REPORT_DELAY;
						publishProgress();
					}
				}
				return count;
			}
			@Override
			public long skip(long n) throws IOException {
				return src.skip(n);
			}
			@Override
			public int available() throws IOException {
				return src.available();
			}
			@Override
			public void close() throws IOException {
				src.close();
				publishProgress();
			}
			@Override
			public synchronized void mark(int readlimit) {
				src.mark(readlimit);
			}
			@Override
			public synchronized void reset() throws IOException {
				src.reset();
			}
			@Override
			public boolean markSupported() {
				return src.markSupported();
			}
			@Override
			public int read() throws IOException {
				byte[] bytes	= new byte[1];
				int count		= read(bytes);
				// return the byte value (0-255), or -1 at end of stream
				return (count <= 0) ? -1 : (bytes[0] & 0xff);
			}
		}
	}
}
