/*
 * Backs a horizontal gallery of Vimeo data, drawing each entry as an ImageView filled from a
 * shared image cache, with an optional non-clickable title cell in front. The selected cell is
 * highlighted only while the list has focus. The constructor makes this adapter the list's
 * selection, click and focus listener, so every such event comes back here. Subclasses supply only
 * the thumbnail URL and the click action. With a watermark switcher, each selection loads that
 * item's thumbnail into an ImageBlurFilter, which shows a blurred copy.
 */
package com.valrebex.android.tv.adapters;

import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.TextView;

import com.sileria.android.Resource;
import com.sileria.android.adapter.AbstractListAdapter;
import com.sileria.android.util.ImageOptions;
import com.sileria.android.view.HorzListView;
import com.sileria.util.Utils;
import com.valrebex.android.Basekit;
import com.valrebex.android.tv.R;
import com.valrebex.android.tv.Toolkit;
import com.valrebex.android.tv.UIFactory;
import com.valrebex.api.model.VimeoData;

public abstract class GalleryAdapter<T extends VimeoData> extends AbstractListAdapter<T> implements AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener, View.OnFocusChangeListener {
    protected static final HorzListView.LayoutParams boxParams = new HorzListView.LayoutParams(UIFactory.boxWidth, UIFactory.boxHeight);
    /**
     * This is the same object as boxParams, so selected cells keep the same size and only their
     * background changes.
     */
    protected static final HorzListView.LayoutParams selParams = boxParams;
    protected static final Drawable boxBg = Resource.getImage(R.drawable.bg_box);
    protected static final Drawable selBg = Resource.getImage(R.drawable.bg_sel);

    protected ImageOptions opt = new ImageOptions();

    protected final AdapterView list;
    protected final String name;
    protected final ImageSwitcher watermark;
    protected final boolean showTitle;
    protected final TextView title;
    protected View lastSelection;
    protected int lastIndex;
    /**
     * This is null exactly when watermark is null; every use below sits behind a watermark check.
     */
    private final ImageBlurFilter blur;

    private AdapterView.OnItemSelectedListener selectionDelegate;

    protected GalleryAdapter(final AdapterView list) {
        this(list, null, null);
    }

    protected GalleryAdapter(final AdapterView list, final String title, final ImageSwitcher background) {
        super(list.getContext());

        this.list = list;
        this.name = title;
        this.watermark = background;
        // A null or empty title means there is no title cell, and list positions map one-to-one
        // onto data items.
        this.showTitle = !Utils.isEmpty(title);

        if (showTitle) {
            // The title cell starts out as lastSelection, so the first onItemSelected resets its
            // background.
            lastSelection = this.title = new TextView(ctx);
            this.title.setGravity(Gravity.TOP | Gravity.LEFT);
            this.title.setText(title);
            this.title.setLayoutParams(boxParams);
            this.title.setBackgroundResource(R.drawable.bg_box);
        } else
            this.title = null;

        this.blur = watermark == null ? null : new ImageBlurFilter(watermark);

        list.setOnItemSelectedListener(this);
        list.setOnItemClickListener(this);
        list.setOnFocusChangeListener(this);
        opt.shareDrawable = false;
    }

    protected GalleryAdapter(final AdapterView list, final int title) {
        this(list, title == 0 ? null : Resource.getString(title), null);
    }

    protected GalleryAdapter(final AdapterView list, final ImageSwitcher watermark) {
        this(list, null, watermark);
    }

    protected GalleryAdapter(final AdapterView list, final int title, final ImageSwitcher watermark) {
        this(list, title == 0 ? null : Resource.getString(title), watermark);
    }

    public void setOnItemSelectedListener(final AdapterView.OnItemSelectedListener selListener) {
        this.selectionDelegate = selListener;
    }

    protected abstract String getThumbnail(int index, int width, int height);

    protected String getThumbnail(final int index, final ViewGroup.LayoutParams params) {
        // A negative index, which normalize gives for the title cell, yields no URL instead of
        // reaching the subclass.
        return index < 0 ? null : getThumbnail(index, params.width, params.height);
    }

    @Override
    public int getCount() {
        // The title cell takes one extra position, so 5 items give a count of 6.
        return showTitle ? super.getCount() + 1 : super.getCount();
    }

    @Override
    public View getView(int index, final View view, final ViewGroup parent) {
        // Only the cell at the last selected position is highlighted, and only while the list
        // holds focus.
        final boolean selected = index == lastIndex && list.hasFocus();

        if (showTitle) {
            // Position 0 is the title cell. Every other position shifts down by one, so position 3
            // shows data item 2.
            if (index == 0) {
                title.setBackgroundDrawable(selected ? selBg : boxBg);
                return title;
            } else
                index--;
        }

        ImageView imageView;
        if (view == null) {
            imageView = new ImageView(ctx);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        } else {
            imageView = (ImageView) view;
        }

        final HorzListView.LayoutParams hp = selected ? selParams : boxParams;
        imageView.setLayoutParams(hp);
        imageView.setBackgroundDrawable(selected ? selBg : boxBg);
        // The cache fills the view from a URL sized to the cell's layout params.
        Basekit.getCache().get(getThumbnail(index, hp), imageView, opt);
        return imageView;
    }

    protected final int normalize(final int index) {
        // Maps a list position to a data index. With a title, position 0 becomes -1 and position 4
        // becomes 3.
        return showTitle ? index - 1 : index;
    }

    @Override
    public final void onItemClick(final AdapterView<?> parent, final View view, final int index, final long id) {
        // Clicks on the title cell are dropped, so subclasses only ever see data indices.
        if (!showTitle || index != 0)
            onItemClick(normalize(index));
    }

    protected void onItemClick(final int index) {
    }

    @Override
    public void onItemSelected(final AdapterView<?> parent, final View view, final int index, final long id) {
        // The previous cell is reset first, so at most one cell shows the selected background.
        if (lastSelection != null)
            lastSelection.setBackgroundDrawable(boxBg);

        lastSelection = view;
        if (view != null)
            lastSelection.setBackgroundDrawable(list.hasFocus() ? selBg : boxBg);
        // This keeps the raw list position, which is what getView compares against.
        lastIndex = index;

        if (watermark != null) {
            // For the title cell, normalize gives -1 and getThumbnail returns null, so the blur is
            // cleared instead of loaded.
            final String url = getThumbnail(normalize(index), list.hasFocus() ? selParams : boxParams);
            if (!Utils.isEmpty(url))
                Toolkit.getCache().get(url, opt, blur);
            else
                blur.setBitmapLater(null);
        }

        // The list's own listener slot is held by this adapter, so an outside listener is called
        // here, after this adapter's state is updated.
        if (selectionDelegate != null)
            selectionDelegate.onItemSelected(parent, view, index, id);
    }

    @Override
    public void onNothingSelected(final AdapterView<?> parent) {
        if (lastSelection != null) {
            lastSelection.setBackgroundDrawable(boxBg);
            lastSelection = null;
            lastIndex = -1;
        }
        if (watermark != null)
            blur.setBitmapLater(null);

        if (selectionDelegate != null)
            selectionDelegate.onNothingSelected(parent);
    }

    /**
     * Highlight and watermark depend on hasFocus, so they are reapplied on gaining focus and
     * cleared on losing it.
     */
    @Override
    public void onFocusChange(final View v, final boolean hasFocus) {
        if (hasFocus) // the list's own selection: losing the focus cleared lastSelection
            onItemSelected(list, list.getSelectedView(), list.getSelectedItemPosition(), 0);
        else
            onNothingSelected(list);
    }
}
