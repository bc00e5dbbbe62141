/*
 * Models a video read from XML, with metadata, owner, counts, thumbnails, tags and typed URLs.
 * After the base read, readFromXml derives the transient fields: privacy, duration in
 * milliseconds, the playback and mobile URLs, and the license from its abbreviation. writeToXml
 * writes duration back in seconds, along with privacy and thumbnails.
 */
package com.valrebex.api.model;

import java.util.Date;
import java.util.List;

import org.w3c.dom.Element;

public class VideoData extends BaseItem
{
	// XML START : fields
	public String title;
	public int width;
	public int height;
	public boolean is_hd;

	public Date upload_date;
	public Date modified_date;

	public UserData owner;

	public String description;

	public int number_of_likes;
	public int number_of_plays;
	public int number_of_comments;
	public List<ImageData> thumbnails;

	public UserData[] cast;

	public boolean is_transcoding;

	public boolean is_watchlater;
	public boolean is_like;

	public SubscriptionData subscription;

	public TagData[] tags;
	// XML END : fields

	// XML START : elements
	public UrlData[] urls;
	// XML END : elements

	// NONSERIALIZABLE START
	public transient int duration;
	public transient String videoUrl;
	public transient String mobileVideoUrl;
	public transient VideoPrivacy privacy;
	public transient License license;
	// NONSERIALIZABLE END

	@Override
	public String getDisplayTitle()
	{
		// Uses the title if present, else "Video " plus the id, else a placeholder.
		return title == null ? (id != null ? "Video " + id : "<Unknown video>") : title;
	}

	@Override
	public String getThumbnailUrl(int desiredWidth, int desiredHeight)
	{
		ImageData image = ImageData.getBestImage(desiredWidth, desiredHeight, thumbnails);
		return image == null ? null : image.url;
	}

	@Override
	public Type getType()
	{
		return Type.Video;
	}

	public String getAllTags()
	{
		StringBuilder buf = new StringBuilder();
		if (tags != null)
		{
			for (TagData tag : tags)
			{
				if (buf.length() > 0)
				{
					buf.append(", ");
				}
				// Joins tag display labels with comma-space; returns an empty string when there
				// are no tags.
				buf.append(tag.displayLabel);
			}
		}
		return buf.toString();
	}

	public VideoEditData getEditData()
	{
		VideoEditData result = new VideoEditData();
		result.title = getDisplayTitle();
		result.tags = getAllTags();
		result.privacy = privacy;
		result.description = description;
		return result;
	}

	@Override
	public void readFromXml(Element data)
	{
		super.readFromXml(data);
		privacy = VideoPrivacy.tolerantValueOf(readAttributeOrElement(data, "privacy", false));
		// Seconds in the XML become milliseconds: 95 gives 95000, and a missing value gives 0.
		duration = readInt(data, "duration", 0) * 1000;
		// Cleared first so that a re-read does not keep URLs from an earlier parse.
		videoUrl = null;
		mobileVideoUrl = null;
		if (urls != null)
		{
			// The last video entry wins for videoUrl. A mobile entry always replaces
			// mobileVideoUrl. A video entry fills mobileVideoUrl only while it is still null.
			for (UrlData urlData : urls)
			{
				if (urlData.type == UrlType.video)
				{
					videoUrl = urlData.url;
					if (mobileVideoUrl == null)
					{
						// fall back to the regular URL until a mobile one is found
						mobileVideoUrl = videoUrl;
					}
				}
				if (urlData.type == UrlType.mobile)
				{
					mobileVideoUrl = urlData.url;
				}
			}
		}
		thumbnails = readChildren(data, "thumbnails", ImageData.class);

		String licenseCode = data.getAttribute("license");
		license = License.fromAbbreviation(licenseCode);
	}

	@Override
	public void writeToXml(Element data)
	{
		super.writeToXml(data);
		// Integer division back to seconds drops any leftover milliseconds.
		writeChild(data, "duration", duration / 1000);
		writeAttribute(data, "privacy", privacy);
		writeChildren(data, "thumbnails", thumbnails);
	}
}
