/*
 * Wraps one Actions value as a leaf VimeoItem of type Action, so choices such as login and join
 * can sit in a carousel row beside media items. Its id is the action's numeric ID as text, and its
 * title is the action's NAME.
 */
package com.valrebex.android.tv.adapters;

import com.valrebex.android.tv.Actions;
import com.valrebex.api.model.VimeoItem;

import java.util.List;

public class ActionItem implements VimeoItem {

    private final Actions action;

    public ActionItem(Actions action) {
        // Null is rejected here, so every getter can use action without checking it.
        if (action == null) {
            throw new NullPointerException("action cannot be null.");
        }
        this.action = action;
    }

    @Override
    public String getId() {
        return Integer.toString(action.ID);
    }

    @Override
    public boolean equalsId(String id) {
        return getId().equals(id);
    }

    @Override
    public String getDisplayTitle() {
        return action.NAME;
    }

    @Override
    public String getThumbnailUrl(int desiredWidth, int desiredHeight) {
        return null;
    }

    @Override
    public List<VimeoItem> getChildren() {
        return null;
    }

    @Override
    public boolean hasChildren() {
        return false;
    }

    @Override
    public Type getType() {
        return Type.Action;
    }

    public Actions getAction() {
        return action;
    }

}
