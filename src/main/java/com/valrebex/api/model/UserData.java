/*
 * Models a user read from and written to XML, with profile counts, flags, portrait images and
 * stored access credentials. Plain fields are left to the base class's XML handling. readFromXml
 * and writeToXml add the portraits list under a portraits child. The display title and thumbnail
 * lookups fall back through alternatives.
 */
package com.valrebex.api.model;

import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.w3c.dom.Element;

public class UserData extends BaseItem
{
	// XML START : params
	public String username;
	// XML END : params

	// XML START : fields
	public String display_name;
	// XML END : fields

	// XML START : nested
	public List<ImageData> portraits;
	// XML END : nested

	// XML START : attributes
	public int number_of_contacts;
	public int number_of_albums;
	public int number_of_videos;
	public int number_of_videos_appears_in;
	public int number_of_channels;
	public int number_of_groups;
	public int number_of_likes;
	public int number_of_uploads;
	public String location;
	public String url;
	public String bio;

	public boolean is_staff;
	public boolean is_contact;
	public boolean is_plus;
	public boolean is_creator;
	public boolean is_subscribed_to;
	public String role;
	public String videosurl;
	public String profileurl;

	public Date created_on;
	public Date liked_on;

	public String email;

	public String token;
	public String tokenSecret;
	// XML END : attributes

	@Override
	public String getDisplayTitle()
	{
		// Falls back from display name to username to id, then to a fixed placeholder. Only null
		// triggers a fallback, so an empty display name is returned as it is.
		String result = display_name;
		if (result == null)
		{
			result = username;
			if (result == null)
			{
				result = id;
				if (result == null)
				{
					result = "<unknown user>";
				}
			}
		}
		return result;
	}

	@Override
	public String getThumbnailUrl(int desiredWidth, int desiredHeight)
	{
		// Picks the portrait that best matches the requested size; returns null when none is
		// chosen.
		ImageData image = ImageData.getBestImage(desiredWidth, desiredHeight, portraits);
		return image == null ? null : image.url;
	}

	@Override
	public Type getType()
	{
		return Type.User;
	}

	public String getEmail()
	{
		return email;
	}

	public void setEmail(String email)
	{
		this.email = email;
	}

	public String getUsername()
	{
		return username;
	}

	public void setUsername(String username)
	{
		this.username = username;
	}

	public String getDisplayName()
	{
		return display_name;
	}

	public void setDisplayName(String displayName)
	{
		display_name = displayName;
	}

	@Override
	public void readFromXml(Element data)
	{
		super.readFromXml(data);
		// Portraits sit under a portraits child element and are read after the base fields.
		portraits = readChildren(data, "portraits", ImageData.class);
	}

	@Override
	public void writeToXml(Element data)
	{
		super.writeToXml(data);
		writeChildren(data, "portraits", portraits);
	}

	public static final String getUserIDsString(Collection<UserData> users)
	{
		StringBuilder buf = new StringBuilder();
		// Joins ids with comma-space and no trailing separator: ids 5 and 9 give "5, 9", and an
		// empty collection gives an empty string.
		for (UserData user : users)
		{
			if (buf.length() > 0)
			{
				buf.append(", ");
			}
			buf.append(user.id);
		}
		return buf.toString();
	}

	public String getAccessToken()
	{
		return token;
	}

	public String getTokenSecret()
	{
		return tokenSecret;
	}

	public void setAccessToken(String token)
	{
		this.token = token;
	}

	public void setTokenSecret(String tokenSecret)
	{
		this.tokenSecret = tokenSecret;
	}
}
