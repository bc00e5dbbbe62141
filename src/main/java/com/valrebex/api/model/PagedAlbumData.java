/*
 * Paged list of albums that reports AlbumData as its item class to the generic base.
 */
package com.valrebex.api.model;

public class PagedAlbumData extends PagedData<AlbumData> {

    @Override
    protected Class<AlbumData> getItemType() {
        return AlbumData.class;
    }
}
