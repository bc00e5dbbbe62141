/*
 * Pages of groups: the paged reader parses each child as GroupData.
 */
package com.valrebex.api.model;

public class PagedGroupData extends PagedData<GroupData>
{
	@Override
	protected Class<GroupData> getItemType()
	{
		return GroupData.class;
	}
}
