package com.valrebex.android.asb.carousel.handler;

import android.widget.AdapterView;

/**
 * This interface represents an event listener for item list events. This type of event compels the receiver to update the ui bound
 * to the list which changed.
 */
public interface ItemListListener {

    /**
     * An item list changed to a new adapter.
     * @param list The new list.
     */
    void onItemListChanged(AdapterView<?> list);

}
