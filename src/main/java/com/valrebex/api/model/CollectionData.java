/*
 * Base for albums, channels and groups with shared URL, description and video count, and one
 * thumbnail URL returned for any size unless a subclass overrides it.
 */
package com.valrebex.api.model;

public abstract class CollectionData extends BaseItem {

    public String url;
    public String description;
    public int total_videos;

    protected String thumbnail_url;

    @Override
    public String getThumbnailUrl(int desiredWidth, int desiredHeight) {
        return thumbnail_url;
    }

    @Override
    public abstract String getDisplayTitle();

    public abstract UserData getOwner();
}
