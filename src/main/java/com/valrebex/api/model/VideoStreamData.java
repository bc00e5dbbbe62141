/*
 * Describes one playable stream: URL, expiry, dimensions, MIME type and quality profile.
 */
package com.valrebex.api.model;

import java.text.DateFormat;
import java.util.Date;

public class VideoStreamData extends VimeoData
{
	public static final String MP4 = "video/mp4";

	// XML START : params
	public String url;
	public Date expires;
	public int width;
	public int height;
	public String mime_type;
	public VideoProfile profile;
	// XML END : params

	@Override
	public DateFormat getDateFormat()
	{
		// Null makes the base date parsing read dates as timestamps.
		return null; // Timestamp format
	}
}
