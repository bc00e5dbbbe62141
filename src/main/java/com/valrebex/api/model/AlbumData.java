/*
 * Album record whose owner is assembled from its flat user fields and whose thumbnail comes from a
 * chosen video when one is set, else from the collection's own thumbnail URL.
 */
package com.valrebex.api.model;

import java.util.Date;

public class AlbumData extends CollectionData {

    public Date created_on;
    public Date last_modified;
    public String title;
    public String user_id;
    public String user_display_name;
    public String user_url;

    private VideoData thumbnail_video;

    @Override
    public String getDisplayTitle() {
        return title;
    }

    @Override
    public Type getType() {
        return Type.Album;
    }
    
    /**
     * A new UserData is made on every call, so changing it does not change this album.
     */
    @Override
    public UserData getOwner() {
        UserData result = new UserData();
        result.id = user_id;
        result.display_name = user_display_name;
        result.url = user_url;
        return result;
    }

    @Override
    public String getThumbnailUrl(int desiredWidth, int desiredHeight) {
        // With a thumbnail video, returns the URL of the image closest in area to the request, or
        // null if none qualifies, without falling back to the collection thumbnail.
        if (thumbnail_video != null)  {
            ImageData result = ImageData.getBestImage(desiredWidth, desiredHeight, thumbnail_video.thumbnails);
            return result == null ? null : result.url;
        }
        return super.getThumbnailUrl(desiredWidth, desiredHeight);
    }    
}
