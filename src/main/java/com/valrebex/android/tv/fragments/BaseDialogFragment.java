/*
 * Gives dialogs a frameless window whose placement, size, dim and background are set from this
 * fragment's fields. The constructor picks a top or centered template. onCreate casts the host
 * activity and builds a Tools helper for subclasses. initDialogLayout configures the window when
 * the view is created. submit notifies an optional listener and then dismisses, and onDismiss
 * forwards to an optional dismiss listener before the framework's own handling.
 */
package com.valrebex.android.tv.fragments;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.sileria.android.Resource;
import com.sileria.android.Tools;
import com.sileria.util.Side;
import com.valrebex.android.base.BaseActivity;
import com.valrebex.android.tv.R;

public abstract class BaseDialogFragment extends DialogFragment {

	protected BaseActivity ctx;
	protected Tools T;
	/**
	 * Only TOP and CENTER are handled in initDialogLayout; any other Side leaves the window's
	 * gravity and background unchanged.
	 */
	private Side template;
	protected OnDialogSubmitListener submitListener;
	private DialogInterface.OnDismissListener dismissListener;
	/**
	 * Pixel bounds from setBounds, read in initDialogLayout; a value of zero or less keeps the
	 * default offset or wraps content.
	 */
	private int x,y,width,height;
	
	protected BaseDialogFragment(){
		this(Side.TOP);
	}

	protected BaseDialogFragment(Side pos){
		template = pos;
		setStyle(STYLE_NO_FRAME, 0);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		// Throws ClassCastException if the host activity is not a BaseActivity.
		ctx = (BaseActivity)getActivity();
		T = new Tools(ctx);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout view = new LinearLayout(getActivity());
		// This runs before the returned view becomes the dialog content, which
		// requestWindowFeature requires.
		initDialogLayout(getDialog());
		return view;
	}

	public void submit(){
		if (submitListener != null)
			submitListener.onDialogSubmit();
		// Dismisses whether or not a listener is set, after the listener returns.
		dismiss();
	}
	
	@Override
	public void onDismiss(android.content.DialogInterface dialog){
		if (dismissListener != null)
			dismissListener.onDismiss(dialog);
		super.onDismiss(dialog);
	}
	
	protected void setBounds(int x, int y, int w, int h){
		this.x = x;
		this.y = y;
		this.width = w;
		this.height = h;
	}
	
	public void setOnDialogSubmitListener(OnDialogSubmitListener listener) {
		submitListener = listener;
	}
	
	public void setOnDismissListener(DialogInterface.OnDismissListener dismissListener) {
		this.dismissListener = dismissListener;
	}
	
	protected void initDialogLayout(Dialog dialog){
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();
		// Only positive values override, so an offset of 0 cannot be forced over the window's
		// default.
		if (x > 0)
			wlp.x = x;
		if (y > 0)
			wlp.y = y;
		// For example, width 600 gives a 600-pixel window, and width 0 gives WRAP_CONTENT.
		wlp.width = (width > 0) ? width : ViewGroup.LayoutParams.WRAP_CONTENT;
		wlp.height = (height > 0) ? height : ViewGroup.LayoutParams.WRAP_CONTENT;
		// The dim comes from a string resource; a non-numeric value throws NumberFormatException.
		wlp.dimAmount = Float.parseFloat(getResources().getString(R.string.dialog_dim));
		// FLAG_DIM_BEHIND makes dimAmount take effect, and FLAG_LAYOUT_NO_LIMITS lets the window
		// extend past the screen edges.
		wlp.flags = wlp.flags | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		switch(template){
			case TOP:
				wlp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
				window.setBackgroundDrawable(Resource.getImage(R.drawable.bg_dialog));
				break;
			case CENTER:
				wlp.gravity = Gravity.CENTER;
				window.setBackgroundDrawable(Resource.getImage(R.drawable.bg_menu));
				break;
		}
		// The attributes object is written back so the changes apply to the window.
		window.setAttributes(wlp);
	}

	public interface OnDialogSubmitListener {
		public void onDialogSubmit();
	}

}
