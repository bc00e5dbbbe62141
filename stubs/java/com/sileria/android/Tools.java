// Replacement for the sileria toolkit: only the members this project calls.
package com.sileria.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * View builders (each new view gets a unique id) and layout parameter helpers.
 */
public class Tools {

    private static int textUnit;

    private final Context ctx;

    public Tools(Context ctx) {
        this.ctx = ctx;
    }

    /** Sets the unit ({@link android.util.TypedValue} COMPLEX_UNIT_*) used by {@link #setTextSize}. */
    public static void initTextUnit(int unit) {
        textUnit = unit;
    }

    public static <V extends View> V id(V view, int id) {
        view.setId(id);
        return view;
    }

    public static LinearLayout.LayoutParams linearParam(int w, int h) {
        return new LinearLayout.LayoutParams(w, h);
    }

    public static LinearLayout.LayoutParams linearParam(int w, int h, float weight) {
        return new LinearLayout.LayoutParams(w, h, weight);
    }

    public static FrameLayout.LayoutParams frameParam(int w, int h, int gravity) {
        return new FrameLayout.LayoutParams(w, h, gravity);
    }

    public static RelativeLayout.LayoutParams relativeParam(int w, int h) {
        return new RelativeLayout.LayoutParams(w, h);
    }

    /** A null anchor makes the rule a parent rule (RelativeLayout.TRUE). */
    public static RelativeLayout.LayoutParams relativeParam(int w, int h, int verb, View anchor) {
        RelativeLayout.LayoutParams params = relativeParam(w, h);
        params.addRule(verb, anchor == null ? RelativeLayout.TRUE : anchor.getId());
        return params;
    }

    public static RelativeLayout.LayoutParams relativeParam(int w, int h, int verb1, View anchor1, int verb2, View anchor2) {
        RelativeLayout.LayoutParams params = relativeParam(w, h, verb1, anchor1);
        params.addRule(verb2, anchor2 == null ? RelativeLayout.TRUE : anchor2.getId());
        return params;
    }

    public static RelativeLayout.LayoutParams relativeRules(int verb, View anchor) {
        return relativeParam(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT, verb, anchor);
    }

    public static RelativeLayout.LayoutParams relativeRules(int verb1, View anchor1, int verb2, View anchor2) {
        return relativeParam(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT, verb1, anchor1, verb2, anchor2);
    }

    /** Screen width in pixels. */
    public int width() {
        return ctx.getResources().getDisplayMetrics().widthPixels;
    }

    /** Screen height in pixels. */
    public int height() {
        return ctx.getResources().getDisplayMetrics().heightPixels;
    }

    public int px(float dips) {
        return (int) (dips * ctx.getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setTextSize(TextView v, int size) {
        v.setTextSize(textUnit, size);
    }

    public View newView() {
        return id(new View(ctx));
    }

    public TextView newText() {
        return id(new TextView(ctx));
    }

    public TextView newText(int resId) {
        TextView text = newText();
        text.setText(resId);
        return text;
    }

    public TextView newTextLine() {
        TextView text = newText();
        text.setSingleLine();
        return text;
    }

    public TextView newTextLine(int resId) {
        TextView text = newTextLine();
        text.setText(resId);
        return text;
    }

    public EditText newEdit() {
        return id(new EditText(ctx));
    }

    public EditText newEditLine() {
        EditText edit = newEdit();
        edit.setSingleLine();
        return edit;
    }

    public Button newButton(int resId, View.OnClickListener action) {
        Button button = id(new Button(ctx));
        button.setText(resId);
        button.setOnClickListener(action);
        return button;
    }

    public ImageView newImage(int resId) {
        ImageView image = id(new ImageView(ctx));
        image.setImageResource(resId);
        return image;
    }

    public ImageView newImage(Bitmap bmp) {
        ImageView image = id(new ImageView(ctx));
        image.setImageBitmap(bmp);
        return image;
    }

    public ImageView newImage(Drawable d, View.OnClickListener action) {
        ImageView image = id(new ImageView(ctx));
        image.setImageDrawable(d);
        image.setOnClickListener(action);
        return image;
    }

    public ScrollView newScroll(View child) {
        ScrollView scroll = id(new ScrollView(ctx));
        scroll.addView(child);
        return scroll;
    }

    public FrameLayout newFrame(View... children) {
        FrameLayout frame = id(new FrameLayout(ctx));
        for (View child : children)
            frame.addView(child);
        return frame;
    }

    private static <V extends View> V id(V view) {
        return id(view, View.generateViewId());
    }
}
