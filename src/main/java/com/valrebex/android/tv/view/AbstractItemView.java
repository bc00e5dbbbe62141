/*
 * Base for one carousel item view. setItem stores the item and then hands it to the subclass's
 * bind to draw it, and getItem returns it to click handling in subclasses. The mini details show
 * the subclass's summary of the stored item. A Selected view state maps onto the view's selected
 * flag, and the position is kept only for the carousel to read back. The other carousel hooks do
 * nothing here or give defaults: no rollup and no loaded image.
 */
package com.valrebex.android.tv.view;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valrebex.android.asb.carousel.list.ItemRenderer;
import com.valrebex.android.asb.carousel.list.RollupView;
import com.valrebex.android.asb.view.ViewState;
import com.valrebex.android.tv.R;
import com.valrebex.api.model.VimeoItem;

/**
 * One item of a carousel: it shows its item, and says what a click on it does.
 */
public abstract class AbstractItemView extends FrameLayout implements ItemRenderer {

    /**
     * Stays null until setItem is first called, so updateMiniDetailsUi must handle a null item.
     */
    private VimeoItem item;
    private int position;

    public AbstractItemView(Context ctx) {
        super(ctx);
        // Focusable so the carousel item can take focus.
        setFocusable(true);
    }

    /** Shows the item. */
    protected abstract void bind(VimeoItem item);

    /** The facts of the item for its mini details, such as a video's owner, length and plays. */
    protected abstract String summary(VimeoItem item);

    @Override
    public View getView() {
        return this;
    }

    @Override
    public int getMiniDetailsLayoutId() {
        return R.layout.mini_details_layout;
    }

    @Override
    public void onZoomChanged(boolean zoomedIn) {
    }

    @Override
    public void setExpandable(boolean canExpand) {
    }

    @Override
    public boolean isImageLoaded() {
        // Subclasses that show an image override this.
        return false;
    }

    @Override
    public VimeoItem getItem() {
        return item;
    }

    @Override
    public void setItem(VimeoItem item) {
        // Stored before bind, so getItem already returns the new item while bind runs.
        this.item = item;
        bind(item);
    }

    @Override
    public RollupView getRollup() {
        return null;
    }

    @Override
    public void setPosition(int pos) {
        position = pos;
    }

    @Override
    public int getPosition() {
        return position;
    }

    @Override
    public void setViewState(ViewState newState, boolean fromCenter) {
        // Every state other than Selected clears selection, and fromCenter is ignored.
        setSelected(newState == ViewState.Selected);
    }

    @Override
    public void onItemSelect(boolean zoomedIn) {
    }

    /**
     * The given view must hold a TextView with id summary, or the cast fails; with no item set the
     * text is cleared.
     */
    @Override
    public void updateMiniDetailsUi(View view) {
        ((TextView) view.findViewById(R.id.summary)).setText(item == null ? null : summary(item));
    }
}
