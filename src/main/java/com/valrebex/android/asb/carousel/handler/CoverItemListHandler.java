package com.valrebex.android.asb.carousel.handler;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.valrebex.android.asb.carousel.list.ItemRenderer;
import com.valrebex.android.tv.view.CoverItemDetail;
import com.valrebex.api.model.VimeoItem;

/**
 * A list handler that keeps the cover item detail view, including the item's mini details, in sync with the
 * selected item of the list.
 * When no item is selected the detail view is faded out.
 */
public class CoverItemListHandler extends BaseBrowseListHandler {

    /**
     * Mini-details views, keyed by layout id. Each is inflated and added to the detail view once,
     * then shown or hidden on later selections.
     */
    private final SparseArray<View> mMiniDetailsViews = new SparseArray<>();

    /**
     * The mini-details view shown last, hidden when a different one takes its place.
     */
    private View mPreviousMiniDetails;

    public CoverItemListHandler(Context context, CoverItemDetail details) {
        super(context, details);
    }

    @Override
    public void onItemListChanged(AdapterView<?> carousel) {
        if(details != null) {
            // The selected view must be an ItemRenderer or null, or this cast throws.
            updateDetails(carousel, (ItemRenderer)carousel.getSelectedView());
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        super.onItemSelected(parent, view, position, id);

        if(details != null) {
            updateDetails(parent, (ItemRenderer)view);
        }
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if(details != null) {
            if(hasFocus) {
                // This assumes the focus listener is registered only on AdapterViews.
                AdapterView<?> carousel = (AdapterView<?>)view;
                updateDetails(carousel, (ItemRenderer)carousel.getSelectedView());
                details.setVisibility(View.VISIBLE);
            }
            else {
                details.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onReturnToMiniDetails(AdapterView<?> carousel) {
        if(details != null) {
            updateDetails(carousel, (ItemRenderer)carousel.getSelectedView());
        }
    }

    /**
     * Updates the detail view for the selected item of the list.
     *
     * @param list The list view.
     * @param renderer The selected item's renderer, may be null.
     */
    protected void updateDetails(AdapterView<?> list, ItemRenderer renderer) {
        VimeoItem selectedItem;
        // An empty list clears and hides the detail view.
        if (list.getCount() == 0) {
            details.clearItem();
            details.setVisibility(View.GONE);
        } else {
            details.setVisibility(View.VISIBLE);
            int listSelection = list.getSelectedItemPosition();
            // Covers no selection (a negative position) and a selection left past the end after
            // the list shrank. Both make the details transparent.
            if (listSelection >= 0 && listSelection < list.getCount()) {
                selectedItem = (VimeoItem) list.getItemAtPosition(listSelection);

                if(selectedItem == null) {
                    // A null item keeps the detail view laid out but transparent.
                    details.setAlpha(0f);
                }
                else {
                    // TODO: smooth fade out / in

                    details.setAlpha(1f);

                    // Carousel may be null in some cases
                    if(renderer == null) {
                        // Falls back to the last selection kept by the base handler. That renderer
                        // may belong to a different item than selectedItem.
                        renderer = lastSelection;
                    }

                    details.setItem(selectedItem); // the renderer may be a stale one

                    View itemMiniDetails = null;

                    // A layout id of zero or less means no mini details. The previously shown view
                    // is still hidden below.
                    if(renderer != null && renderer.getMiniDetailsLayoutId() > 0) {
                        itemMiniDetails = mMiniDetailsViews.get(renderer.getMiniDetailsLayoutId());
                        if(itemMiniDetails == null) {
                            itemMiniDetails = LayoutInflater.from(details.getContext()).inflate(renderer.getMiniDetailsLayoutId(), details, false);
                            details.addView(itemMiniDetails);

                            mMiniDetailsViews.put(renderer.getMiniDetailsLayoutId(), itemMiniDetails);
                        }
                        else {
                            itemMiniDetails.setVisibility(View.VISIBLE);
                        }

                        renderer.updateMiniDetailsUi(itemMiniDetails);
                    }

                    // The previous view is hidden only when it differs, otherwise the view just
                    // shown would be hidden again.
                    if(mPreviousMiniDetails != null && mPreviousMiniDetails != itemMiniDetails) {
                        mPreviousMiniDetails.setVisibility(View.GONE);
                    }

                    mPreviousMiniDetails = itemMiniDetails;
                }
            }
            else {
                details.setAlpha(0f); // nothing selected
            }
        }
    }
}
