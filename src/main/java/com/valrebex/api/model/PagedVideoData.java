/*
 * Pages of videos: the paged reader parses each child as VideoData.
 */
package com.valrebex.api.model;

public class PagedVideoData extends PagedData<VideoData>
{
	@Override
	protected Class<VideoData> getItemType()
	{
		return VideoData.class;
	}
}
