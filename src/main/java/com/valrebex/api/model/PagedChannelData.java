/*
 * Paged list of channels that reports ChannelData as its item class to the generic base.
 */
package com.valrebex.api.model;

public class PagedChannelData extends PagedData<ChannelData> {

    @Override
    protected Class<ChannelData> getItemType() {
        return ChannelData.class;
    }
}
