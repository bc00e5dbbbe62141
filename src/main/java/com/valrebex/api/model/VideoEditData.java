/*
 * Holds editable video metadata that the upload and video models exchange; matches compares every
 * field, strings through StringUtils.equals and privacy by identity.
 */
package com.valrebex.api.model;

import com.valrebex.api.support.StringUtils;

public class VideoEditData
{
	public String title;
	public String description;
	public String tags;
	public VideoPrivacy privacy;
	public String privacyPassword;
	public String privacyUsers;

	public boolean matches(VideoEditData other)
	{
		return StringUtils.equals(title, other.title) && StringUtils.equals(tags, other.tags)
				&& StringUtils.equals(description, other.description) && privacy == other.privacy
				&& StringUtils.equals(privacyPassword, other.privacyPassword)
				&& StringUtils.equals(privacyUsers, other.privacyUsers);
	}
}
