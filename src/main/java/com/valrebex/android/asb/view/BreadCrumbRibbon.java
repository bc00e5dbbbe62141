/*
 * Builds, in code, a horizontal row of an icon and two text views in the UIFactory font and size:
 * the row's name and an item count. The setters only store the index and the count. The count text
 * changes only when displayUiNavigationState is called.
 */
package com.valrebex.android.asb.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrebex.android.tv.R;
import com.valrebex.android.tv.UIFactory;

/**
 * The ribbon over the one-row carousel: an icon, the row's name and "n of m" for the selected item.
 */
public class BreadCrumbRibbon extends LinearLayout {

    private final ImageView icon;
    private final TextView category;
    private final TextView number;
    /**
     * Zero-based index and count, shown only by displayUiNavigationState.
     */
    private int index;
    private int count;

    public BreadCrumbRibbon(Context ctx) {
        this(ctx, null);
    }

    public BreadCrumbRibbon(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        setId(R.id.breadcrumb);
        setGravity(Gravity.CENTER_VERTICAL);
        icon = new ImageView(ctx);
        category = text(ctx);
        number = text(ctx);
        addView(icon);
        addView(category);
        addView(number);
    }

    /**
     * Both text views share the font, the size and the side padding.
     */
    private static TextView text(Context ctx) {
        TextView text = new TextView(ctx);
        text.setTypeface(UIFactory.font);
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIFactory.textBig);
        text.setPadding(UIFactory.gap, 0, UIFactory.gap, 0);
        return text;
    }

    public void setIconDrawable(Drawable drawable) {
        icon.setImageDrawable(drawable);
    }

    public void setCategoryName(String name) {
        category.setText(name);
    }

    /** The zero-based index of the selected item. */
    public void setItemIndexInCategory(int index) {
        this.index = index;
    }

    public void setNumTitlesInCategory(int count) {
        this.count = count;
    }

    /** Shows the selected item's number and the count. */
    public void displayUiNavigationState() {
        // The format gets the one-based number: index 0 of 12 passes 1 and 12. A count of 0 blanks
        // the text.
        number.setText(count == 0 ? "" : getResources().getString(R.string.title_ribbon_num_titles_format_string, index + 1, count));
    }
}
