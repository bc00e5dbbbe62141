package com.valrebex.android.event;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.valrebex.android.base.BaseActivity;
import com.valrebex.android.util.AsyncAction;
import com.valrebex.api.model.VideoData;
import com.valrebex.api.model.VideoProfile;
import com.valrebex.api.model.VideoStreamData;
import com.valrebex.api.service.VimeoService;

import java.io.File;

public class VideoDownloader extends BroadcastReceiver {

	private VideoData videoData;
	private String fileName;
	private long downloadID;

	public VideoDownloader (VideoData videoData) {
			this.videoData = videoData;
	}

	public void run (final BaseActivity ctx) {
		AsyncAction<VideoStreamData> getStream = new AsyncAction<VideoStreamData>(ctx, true) {
			@Override
			protected VideoStreamData backgroundAction () throws Exception {
				// request video stream data
				return VimeoService.Videos.getBestStream(videoData.id, VideoProfile.hd);
			}
			@Override
			protected void afterAction (VideoStreamData stream) throws Exception {
				downloadStream(ctx, stream);
			}
		};
		getStream.execute();
	}

	private void downloadStream(Context ctx, VideoStreamData stream) {
		if (stream == null) {
			AlertDialog.Builder alert = new AlertDialog.Builder(ctx);
			alert.setTitle("Error");
			alert.setMessage("Could not start download. No video data stream is available.");
			alert.setIcon(android.R.drawable.ic_dialog_alert);
			alert.setNeutralButton("OK", null);
			alert.show();
		} else {
			String downloadURL = VimeoService.Auth.getAuthorizedUrl(stream.url);
			Uri uri = Uri.parse(downloadURL);

			String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(stream.mime_type);
			fileName = videoData.id + "." + extension;

			// Check the external folder to see if the file exists,
			// incrementing the file counter if necessary
			long count = 0;
			File downloadsFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
			File downloadFile = new File(downloadsFolder, fileName);

			while (downloadFile.exists()) {
				count++;
				fileName = videoData.id + "-" + count + "." + extension;
				downloadFile = new File(downloadsFolder, fileName);
			}

			ctx.getApplicationContext().registerReceiver(this, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)); // outlives the screen

			DownloadManager.Request req = new DownloadManager.Request(uri);
			req.setTitle(videoData.getDisplayTitle());
			req.setDescription(videoData.description);
			req.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
						
			DownloadManager downloadManager= (DownloadManager)ctx.getSystemService(Context.DOWNLOAD_SERVICE);
			downloadID = downloadManager.enqueue(req);
			
			Intent i = new Intent();
			i.setAction(DownloadManager.ACTION_VIEW_DOWNLOADS);
			ctx.startActivity(i);
		}
	}

	@Override
	public void onReceive (Context context, Intent intent) {
		if (isCorrectDownload(intent)) {
			if (isDownloadSuccessful(context)) {
				Toast.makeText(context, "Downloading '" + videoData.getDisplayTitle() + "' completed", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(context, "Download failed", Toast.LENGTH_SHORT).show();
			}
			context.unregisterReceiver(this);
		}
	}

	private boolean isCorrectDownload(Intent intent) {
		long idFromIntent = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
		return idFromIntent == downloadID;
	}
	
	private boolean isDownloadSuccessful(Context context) {
		boolean wasSuccessful = false;
		DownloadManager.Query query = new DownloadManager.Query();
		query.setFilterById(downloadID);
		DownloadManager downloadManager= (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
		Cursor cursor = downloadManager.query(query);
		if (cursor.moveToFirst()) {
			int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
			int status = cursor.getInt(columnIndex);
			wasSuccessful = DownloadManager.STATUS_SUCCESSFUL == status;
		}
		cursor.close();
		return wasSuccessful;
	}
}
