/*
 * Video privacy settings, each shown through a readable label from toString.
 */
package com.valrebex.api.model;

public enum VideoPrivacy
{
	anybody("Anyone"),

	nobody("Nobody else"),

	contacts("My contacts"),

	users("People you choose"),

	password("Password protected"),

	disable("Disabled");

	private final String label;

	private VideoPrivacy(String label)
	{
		this.label = label;
	}

	public String toString()
	{
		return label;
	}

	public static VideoPrivacy tolerantValueOf(String privacy)
	{
		VideoPrivacy result;
		// A missing value means anybody; an unrecognized name falls back to disable instead of
		// throwing.
		if (privacy == null)
		{
			result = VideoPrivacy.anybody;
		}
		else
		{
			try
			{
				result = VideoPrivacy.valueOf(privacy);
			}
			catch (IllegalArgumentException x)
			{
				result = VideoPrivacy.disable;
			}
		}
		return result;
	}
}
