/*
 * Group record with its creator stored as flat fields and counts of members, forum topics, files
 * and events.
 */
package com.valrebex.api.model;

import java.util.Date;

public class GroupData extends CollectionData {

    public Date created_on;
    public String creator_id;
    public String creator_display_name;
    public String creator_url;
    public String name;
    public String logo;
    public int total_members;
    public int total_forum_topics;
    public int total_files;
    public int total_events;
    public int total_upcoming_events;

    @Override
    public String getDisplayTitle() {
        return name;
    }

    @Override
    public Type getType() {
        return Type.Group;
    }
    
    /**
     * Returns a new UserData on each call holding only the creator's id, display name and URL, so
     * edits to it are not kept.
     */
    @Override
    public UserData getOwner() {
        UserData result = new UserData();
        result.id = creator_id;
        result.display_name = creator_display_name;
        result.url = creator_url;
        return result;
    }    
}
