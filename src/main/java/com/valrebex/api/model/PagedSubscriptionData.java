/*
 * Pages of subscriptions: the paged reader parses each child as SubscriptionData.
 */
package com.valrebex.api.model;

public class PagedSubscriptionData extends PagedData<SubscriptionData>
{
	@Override
	protected Class<SubscriptionData> getItemType()
	{
		return SubscriptionData.class;
	}
}
