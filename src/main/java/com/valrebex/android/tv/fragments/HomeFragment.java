/*
 * Drives the home screen: a list of carousels fed by the shared Model, a header that switches
 * between app text and the logged-in user's name and avatar, and a drill-down where the zoomed
 * carousel is refilled with one channel's videos. The fragment registers as a Model listener in
 * onActivityCreated and unregisters in onDestroyView, and each model event routes its feed into
 * the HomeModel adapter. showChannel saves the zoomed carousel's state on the stack and starts a
 * channel request, and onSuccess fills the carousel with the result. Releasing Back restores the
 * saved state. loadData may arrive before the adapter exists, in which case createAdapter performs
 * the load.
 */
package com.valrebex.android.tv.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sileria.android.ReflectiveAction;
import com.sileria.android.Tools;
import com.sileria.android.view.LoadingPanel;
import com.sileria.util.AsyncCallback;
import com.valrebex.android.Basekit;
import com.valrebex.android.asb.carousel.BaseCarouselActivity;
import com.valrebex.android.asb.carousel.BaseCarouselListFragment;
import com.valrebex.android.asb.carousel.adapter.CarouselItemAdapter;
import com.valrebex.android.asb.carousel.handler.CarouselZoom;
import com.valrebex.android.asb.carousel.handler.CoverItemListHandler;
import com.valrebex.android.asb.carousel.list.CarouselView;
import com.valrebex.android.model.Model;
import com.valrebex.android.net.Requests;
import com.valrebex.android.tv.Helper;
import com.valrebex.android.tv.R;
import com.valrebex.android.tv.UIFactory;
import com.valrebex.android.tv.adapters.HomeModel;
import com.valrebex.android.tv.view.CoverItemDetail;
import com.valrebex.api.model.ChannelData;
import com.valrebex.api.model.ImageData;
import com.valrebex.api.model.PagedVideoData;
import com.valrebex.api.model.UserData;
import com.valrebex.api.model.VimeoItem;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class HomeFragment extends BaseCarouselListFragment
	implements Model.ModelListener, AsyncCallback<PagedVideoData> {

	/**
	 * Set in onZoomChanged when zooming in and nulled when zooming out, so showChannel and
	 * onSuccess only act on the carousel while zoomed.
	 */
	protected CarouselView zoomedCarousel;
	private MenuFragment menu = new MenuFragment();
	private HomeModel adapter;
	/**
	 * Records a loadData call made before createAdapter ran.
	 */
	private boolean loadDataOnCreate;
	private TextView username, headtxt;
	private ImageView avatar;
	private QuitFragment quit;
	/**
	 * Non-empty while a channel is shown in place of the zoomed carousel's own data; the Back and
	 * Left key handling depends on this.
	 */
	private Queue<Item> stack = new LinkedList<Item>();
	/** The request to download a channel. It is assigned a value only when it's being executed.*/
	AsyncTask<Void, Void, PagedVideoData> reqChannel;

	public HomeFragment(){
		super();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		View view = createHeaderPanel();
		view.setFocusable(false);
		setHeaderView(view);
		// Items start focusable only when no user is logged in; onModelChanged turns item focus
		// off on login.
		startWithItemFocusable = !Model.getInstance().isLoggedIn();
		super.onActivityCreated(savedInstanceState);
		setItemSelectedHandler(new CoverItemListHandler(getActivity(),
				mItemDetailView));

		Model.getInstance().addListener(this);
	}

	@Override
	public void onDestroyView() {
		// Matches the addListener in onActivityCreated so the singleton Model stops calling into
		// this fragment once its views are gone.
		Model.getInstance().removeListener(this);
		super.onDestroyView();
	}

	private View createHeaderPanel(){
		Tools T = new Tools(getActivity());

		LinearLayout frame = new LinearLayout(getActivity());
		frame.setOrientation(LinearLayout.HORIZONTAL);
		frame.setGravity(Gravity.CENTER_VERTICAL | Gravity.FILL_HORIZONTAL);
		frame.setPadding(UIFactory.leftMargin, UIFactory.topMargin, UIFactory.huge, UIFactory.huge);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		params.setMargins(UIFactory.pad, 0, UIFactory.margin, 0);
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// Decodes the logo at its pixel size, without density scaling.
		opts.inScaled = false;
		Bitmap bmp = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.logo, opts);
		ImageView logo = T.newImage(bmp);
		logo.setScaleType(ImageView.ScaleType.CENTER);

		frame.addView(logo, params);
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, UIFactory.pad, UIFactory.pad, 0);
		headtxt = T.newTextLine(R.string.app_text);
		headtxt.setTypeface(UIFactory.font);
		headtxt.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
		headtxt.setIncludeFontPadding(false);
		T.setTextSize(headtxt, UIFactory.textLarge);

		frame.addView(headtxt, params);

		// A zero-width spacer with weight 1 takes the free space and pushes the username and
		// avatar to the right edge.
		frame.addView(T.newView(), Tools.linearParam(0,1,1f));

		// The username reuses the params object of headtxt, with the same margins.
		frame.addView(username = T.newTextLine(), params);
		T.setTextSize(username, UIFactory.textSmall);
		username.setTypeface(UIFactory.font);
		params = Tools.linearParam(UIFactory.avatarWidth, UIFactory.avatarHeight);
		params.setMargins(0, UIFactory.pad, UIFactory.gap, 0);
		frame.addView( avatar = T.newImage(R.drawable.icon), params);
		avatar.setScaleType(ImageView.ScaleType.FIT_CENTER);

		return frame;
	}

	private void updateHeader(){
		Model model = Model.getInstance();
		boolean loggedin = model.isLoggedIn();
		if (loggedin){
			UserData user = model.getUser();
			username.setText(user.getDisplayTitle());
			ImageData thumb = ImageData.getBestImage(UIFactory.avatarWidth, UIFactory.avatarHeight, user.portraits);
			// A null url is passed when the user has no suitable portrait.
			Basekit.getCache().get(thumb != null ? thumb.url : null, avatar);
			// The fade plays only on the switch from logged out, so repeated updates while logged
			// in do not replay it.
			if (username.getVisibility() != View.VISIBLE)
				showLoggedIn();
		}else{
			showLoggedOut();
			username.setText(null);
			avatar.setImageDrawable(null);
		}
	}

	private void showLoggedIn(){
		username.startAnimation(UIFactory.fadeIn);
		avatar.startAnimation(UIFactory.fadeIn);
		headtxt.startAnimation(UIFactory.fadeOut);
		username.setVisibility(View.VISIBLE);
		avatar.setVisibility(View.VISIBLE);
		headtxt.setVisibility(View.GONE);
	}

	private void showLoggedOut(){
		username.startAnimation(UIFactory.fadeOut);
		avatar.startAnimation(UIFactory.fadeOut);
		headtxt.startAnimation(UIFactory.fadeIn);
		username.setVisibility(View.GONE);
		avatar.setVisibility(View.GONE);
		headtxt.setVisibility(View.VISIBLE);
	}

	public HomeModel getAdapter() {
		return adapter;
	}

	@Override
	protected HomeModel createAdapter() {
		adapter = new HomeModel(getActivity());
		// Performs a load that loadData deferred.
		if (loadDataOnCreate)
			adapter.loadData();

		return adapter;
	}

	@Override
	public void loadData() {
		if (adapter != null){
			adapter.loadData();
			loadDataOnCreate = false;
		}else{
			// Example: loadData is called before onActivityCreated, so adapter is null and the
			// flag is set; createAdapter then loads.
			loadDataOnCreate = true;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// A hidden fragment skips fragmentShow on start, while onStop always calls fragmentHide.
		if (!isHidden()) {
			super.fragmentShow();
		}
	}

	@Override
	public void onStop() {
		super.fragmentHide();
		super.onStop();
	}

	@Override
	public void onResume() {
		super.onResume();
		updateHeader();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Context ctx = getActivity();

		FrameLayout frame = new FrameLayout(ctx);
		frame.addView(UIFactory.createWatermark(ctx));
		frame.addView(UIFactory.create1DCarousel(ctx));
		frame.addView(UIFactory.createCarouselList(ctx));

		return frame;
	}

	@Override
	protected void loadScreenData() {
		//nothing
	}

	@Override
	protected Handler getMainHandler() {
		return null;
	}

	@Override
	public Drawable getFragmentBreadCrumbIconDrawable(){
		return getResources().getDrawable(R.drawable.breadcrumb_icon);
	}

	@Override
	public boolean hasControl() {
		return getParent().hasControl();
	}

	protected BaseCarouselActivity getParent(){
		return (BaseCarouselActivity)getActivity();
	}

	@Override
	public void showChannel(ChannelData channel){
		// Ignored unless a carousel is zoomed in and a channel is given.
		if (zoomedCarousel != null && channel != null){
			CarouselItemAdapter ada = zoomedCarousel.getAdapter();
			// Saves the current list, title and selection so that releasing Back can restore them.
			stack.add( new Item(ada.getData(),ada.getTitle(),zoomedCarousel.getSelectedItemPosition()) );

			zoomedCarousel.setSelection(0);

			ada.setTitle(channel.getDisplayTitle());
			// Clears the old videos so they are not shown while the channel loads.
			ada.setData(Collections.emptyList());
			// Kept so that releasing Back can cancel it; onSuccess clears it.
			reqChannel = new Requests.ChannelVideos(channel, this).execute();

			CoverItemDetail detail = (CoverItemDetail)getActivity().findViewById(R.id.carousel_item_detail);
			if (detail != null)
				detail.setTitle(channel.getDisplayTitle());
			// The progress panel stays visible until onSuccess or a Back release hides it.
			LoadingPanel panel = (LoadingPanel)getActivity().findViewById(android.R.id.empty);
			if (panel != null){
				panel.showProgress(null);
				panel.setVisibility(View.VISIBLE);
			}
		}
	}

	public void showHideMenu(){
		if (menu.isVisible())
			menu.dismiss();
		else
			menu.show(getFragmentManager(), Helper.MENU);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		switch(keyCode){
			case KeyEvent.KEYCODE_MENU:
			case KeyEvent.KEYCODE_BUTTON_Y:
				// The menu toggles only at the carousel-list zoom level.
				if (getZoomLevel() == CarouselZoom.TargetZoomState.CAROUSEL_LIST){
					showHideMenu();
				}
				break;
			case KeyEvent.KEYCODE_BACK:
				// While drilled into a channel, Back key-down is consumed and the state is
				// restored on key-up instead.
				if (!stack.isEmpty()) return true;

				if (getZoomLevel() == CarouselZoom.TargetZoomState.CAROUSEL_LIST){
					if (quit == null)
						quit = new QuitFragment();
					quit.show(getFragmentManager(), Helper.DIALOG);
				}
				break;
			case KeyEvent.KEYCODE_DPAD_LEFT:
				// At the first item of a drilled-in channel, Left returns false without reaching
				// the base class handling.
				if (!stack.isEmpty() &&
					zoomedCarousel != null &&
					zoomedCarousel.getSelectedItemPosition() == 0)
					return false;
				break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event){

		switch (keyCode) {

			case KeyEvent.KEYCODE_BACK:
				if (!stack.isEmpty()){
					// cancel(true) keeps onPostExecute from running, so a late channel result
					// cannot overwrite the restored data.
					if (reqChannel != null)
						reqChannel.cancel(true);

					// Takes the saved Item from the head of the queue and restores its data, title
					// and selection.
					Item item = stack.poll();

					CarouselItemAdapter ada = zoomedCarousel.getAdapter();
					ada.setTitle(item.title);
					ada.setData(item.data);
					zoomedCarousel.setSelection(item.selection);

					CoverItemDetail detail = (CoverItemDetail)getActivity().findViewById(R.id.carousel_item_detail);
					if (detail != null)
						detail.setTitle(item.title);
					LoadingPanel panel = (LoadingPanel)getActivity().findViewById(android.R.id.empty);
					if (panel != null){
						panel.hideProgress();
						panel.setVisibility(View.GONE);
					}
					return false;
				}

			// Back also arrives here, through fall-through, when the stack is empty.
			default:
				return super.onKeyUp(keyCode, event);
		}
	}

	@Override
	protected void onZoomChanged(boolean zoomedIn){
		if (!zoomedIn){
			if (zoomedCarousel != null)
				zoomedCarousel.setZoomState(zoomedIn);
			zoomedCarousel = null;
			// Feed changes made while zoomed in trigger a single reload on zoom out, and the flag
			// is then cleared.
			if (Model.getInstance().isFeedsChanged()){
				adapter.loadData();
				Model.getInstance().setFeedsChanged(false);
			}
		}else{
			// Looks up R.id.carousel inside mCarouselFrame; if none is found, it stays null.
			zoomedCarousel = (CarouselView) mCarouselFrame.findViewById(R.id.carousel);
			if (zoomedCarousel != null)
				zoomedCarousel.setZoomState(zoomedIn);
		}
		// The adapter is told of every zoom change, in both directions.
		adapter.onZoomChanged(zoomedIn);
	}

	@Override
	public void onModelChanged(Model model, Model.Event event, Object value) {
		switch(event){
			case User:
				if (model.isLoggedIn()){
					// After login the list items stop taking focus, the reverse of
					// startWithItemFocusable.
					mList.setItemsCanFocus(false);
					model.loadUploadedFeed();
					model.loadLikes();
					model.loadWatchLater();
					model.loadUserFeed();
				}
				// The feeds are reset after the loads are requested; results come back as
				// UploadedFeed, Likes, WatchLater and UserFeed events.
				adapter.resetFeeds();

				updateHeader();

				// The event can arrive while the fragment is detached, and then getActivity
				// returns null.
				if (getActivity() == null) break;
				View view = getActivity().getCurrentFocus();
				if (view != null)
					view.postDelayed(new ReflectiveAction(this, "evSelectFirst"), 10_000);
				break;
			case UploadedFeed:
				adapter.setUploadedFeed(model.getUploadedFeed());
				break;
			case Likes:
				adapter.setLikes(model.getLikes());
				break;
			case WatchLater:
				adapter.setWatchLater(model.getWatchLater());
				break;
			case UserFeed:
				adapter.setUserFeed(model.getUserFeed());
				break;
			case Featured:
				adapter.setFeatured(model.getFeatured());
				break;
			case StaffPicks:
				adapter.setStaffPicks(model.getStaffPicks());
				break;
		}
	}

	@Override
	public void onModelFailure(Model model, Model.Event event, Throwable err) {
		Log.e( "VimeoTv", err.getLocalizedMessage(), err );
	}

	@Override
	public void onSuccess(PagedVideoData result) {
		// The result can arrive after the fragment is detached, hence the getActivity null check.
		LoadingPanel panel = getActivity() == null ? null : (LoadingPanel)getActivity().findViewById(android.R.id.empty);
		if (panel != null){
			panel.hideProgress();
			panel.setVisibility(View.GONE);
		}
		// The request is finished, so releasing Back no longer needs to cancel it.
		reqChannel = null;

		// If the user zoomed out meanwhile, the result is dropped.
		if (zoomedCarousel != null)
			zoomedCarousel.getAdapter().setData(result.pageItems);
	}

	@Override
	public void onFailure(Throwable err) {
		Helper.showError(this, err);
	}

	/** Called by name through ReflectiveAction; selects and focuses the first item of the first carousel. */
	public void evSelectFirst(){
		getListAdapter().getCarousel(0).setSelection(0);
		View first = getListAdapter().getCarousel(0).getChildAt(0);
		if (first != null) // the first row's items may not have arrived yet
			first.requestFocus();
	}

	/**
	 * Snapshot of the zoomed carousel's list, title and selected position, restored when Back is
	 * released.
	 */
	private static class Item {
		private final List<? extends VimeoItem> data;
		private final String title;
		private final int selection;

		private Item(List<? extends VimeoItem> data, String title, int selection){
			this.data = data;
			this.title = title;
			this.selection = selection;
		}
	}
}
