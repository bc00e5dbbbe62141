/*
 * Common view of any listed item: its id and kind, a thumbnail for a given size, a display title
 * and child items.
 */
package com.valrebex.api.model;

import java.util.List;

public interface VimeoItem
{
	public enum Type
	{
		User, Video, Channel, Group, Album, Action
	}

	String getId();

	Type getType();

	boolean equalsId(String id);

	String getThumbnailUrl(int desiredWidth, int desiredHeight);

	String getDisplayTitle();

	boolean hasChildren();

	List<VimeoItem> getChildren();
}
