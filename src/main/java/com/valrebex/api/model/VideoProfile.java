/*
 * Video quality profiles whose toString gives a readable label.
 */
package com.valrebex.api.model;

public enum VideoProfile
{
	mobile("Mobile"), sd("Standard Definition"), hd("High Definition");

	private final String label;

	private VideoProfile(String label)
	{
		this.label = label;
	}

	public String toString()
	{
		return label;
	}
}
