/*
 * Common base for items, giving id access and leaf defaults: no children and a null child list.
 */
package com.valrebex.api.model;

import java.util.List;

public abstract class BaseItem extends IdData implements VimeoItem {

    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public boolean equalsId(String id) {
        // Null-safe id comparison in which two null ids count as equal.
        return (this.id != null)? this.id.equals(id) : (id == null);
    }

    @Override
    public List<VimeoItem> getChildren() {
        // Leaf items return null here rather than an empty list, so callers should check
        // hasChildren first.
        return null;
    }
    
    @Override
    public boolean hasChildren() {
        return false;
    }

    @Override
    public abstract String getDisplayTitle();

    @Override
    public abstract String getThumbnailUrl(int desiredWidth, int desiredHeight);
}
