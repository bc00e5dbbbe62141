/*
 * Tracks one local video being uploaded: its local file details, upload progress, transient status
 * flags and the metadata to apply to the new video. getEditData and apply copy the pending title,
 * tags, description and privacy settings to and from a VideoEditData. reset clears progress,
 * ticket and error so canUpload can allow another attempt, but it leaves isComplete untouched.
 */
package com.valrebex.api.model;

import com.valrebex.api.support.StringUtils;

import java.util.Date;

public class UploadData extends IdData
{
	public transient boolean isUploading;
	public transient boolean isOverlimit;
	public transient boolean isComplete;
	public transient Throwable lastError;

	public int bytesUploaded;

	public String localUrl; // Local content image URI
	public String localFilePath; // Local content file URI
	public String localFileName;

	public String thumbnailUrl;

	public String newVideoId;

	public UploadTicket ticket;

	public String newTitle;
	public String newTags;
	public String newDescription;
	public VideoPrivacy newPrivacy;
	public String newPassword;
	public String newPrivacyUsers;

	public int duration;
	public int size;
	public String mimeType;
	public VideoProfile quality;

	public int width;
	public int height;

	public Date creationDate;

	public UploadData()
	{
	}

	public String toString()
	{
		String endpoint = ticket == null ? null : ticket.endpoint;
		return StringUtils.formatOf("\"{0}\" size={1} bytesUploaded={2}\n" + "  endpoint: {3}\n"
				+ "  uploading={4} completed={5} over={6} error={7}", getDisplayTitle(),
				StringUtils.getByteSize(size), StringUtils.groupedNumber(bytesUploaded),
				endpoint, isUploading, isComplete, isOverlimit, lastError != null);
	}

	public void reset()
	{
		lastError = null;
		bytesUploaded = 0;
		ticket = null;
		isUploading = false;
		isOverlimit = false;
	}

	public VideoEditData getEditData()
	{
		VideoEditData result = new VideoEditData();
		// Uses the display title, so an empty pending title becomes the local file name.
		result.title = getDisplayTitle();
		result.tags = newTags;
		result.description = newDescription;
		result.privacy = newPrivacy;
		result.privacyPassword = newPassword;
		result.privacyUsers = newPrivacyUsers;
		return result;
	}

	public void apply(VideoEditData editData)
	{
		newTitle = editData.title;
		newTags = editData.tags;
		newDescription = editData.description;
		newPrivacy = editData.privacy;
		newPassword = editData.privacyPassword;
		newPrivacyUsers = editData.privacyUsers;
	}

	public boolean isHighDefinition()
	{
		// HD means a width of 1280 or more, or exactly 960x720; 1024x768 does not count.
		return width >= 1280 || width == 960 && height == 720;
	}

	public String getDisplayTitle()
	{
		// An empty or null new title falls back to the local file name.
		return StringUtils.notEmpty(newTitle) ? newTitle : localFileName;
	}

	public boolean canUpload()
	{
		// Needs a positive size, no completion, no over-limit flag and no stored error; reset
		// clears the last two.
		return size > 0 && !isComplete && !isOverlimit && lastError == null;
	}
}
