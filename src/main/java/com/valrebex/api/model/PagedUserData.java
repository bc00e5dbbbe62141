/*
 * Pages of users: the paged reader parses each child as UserData.
 */
package com.valrebex.api.model;

public class PagedUserData extends PagedData<UserData>
{
	@Override
	protected Class<UserData> getItemType()
	{
		return UserData.class;
	}
}
