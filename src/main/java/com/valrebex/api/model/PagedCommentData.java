/*
 * Pages of comments: the paged reader parses each child as CommentData.
 */
package com.valrebex.api.model;

public class PagedCommentData extends PagedData<CommentData>
{
	@Override
	protected Class<CommentData> getItemType()
	{
		return CommentData.class;
	}
}
