/*
 * Kinds of subscription feed entry, each with a display label that toString returns.
 * tolerantValueOf maps a type name to a constant and falls back to unknown instead of throwing.
 */
package com.valrebex.api.model;

/**
 * Why a video appears in the user's subscriptions feed.
 */
public enum SubscriptionType
{
	channel("Channel"),

	likes("Likes"),

	uploads("Uploads"),

	appears("Appears in"),

	group("Group"),

	album("Album"),

	unknown("Subscription");

	private final String label;

	private SubscriptionType(String label)
	{
		this.label = label;
	}

	public String toString()
	{
		return label;
	}

	public static SubscriptionType tolerantValueOf(String type)
	{
		SubscriptionType result;
		if (type == null)
		{
			result = SubscriptionType.unknown;
		}
		else
		{
			try
			{
				// The match is exact and case-sensitive against constant names: "likes" gives
				// likes, while "Likes" or "" fall back to unknown.
				result = SubscriptionType.valueOf(type);
			}
			catch (IllegalArgumentException x)
			{
				result = SubscriptionType.unknown;
			}
		}
		return result;
	}
}
