/*
 * Shows the videos of one channel in a single carousel with a CoverItemDetail view wrapped around
 * it. onCreateView builds the carousel from an adapter that starts with an empty list.
 * onViewCreated then reads the channel and display name from the fragment arguments, starts the
 * channel request and sets the title. The request reports back through onSuccess, which fills the
 * adapter, or through onFailure, which shows an error.
 */
package com.valrebex.android.tv.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.sileria.android.Tools;
import com.sileria.util.AsyncCallback;
import com.sileria.util.Utils;
import com.valrebex.android.asb.carousel.CarouselFragment;
import com.valrebex.android.asb.carousel.list.CarouselView;
import com.valrebex.android.net.Requests;
import com.valrebex.android.tv.Helper;
import com.valrebex.android.tv.R;
import com.valrebex.android.tv.UIFactory;
import com.valrebex.android.tv.adapters.VimeoItemAdapter;
import com.valrebex.android.tv.view.CoverItemDetail;
import com.valrebex.api.model.ChannelData;
import com.valrebex.api.model.PagedVideoData;

import java.util.Collections;

public class BrowseFragment extends CarouselFragment
	implements AsyncCallback<PagedVideoData> {
		
	private ChannelData channel;
	private VimeoItemAdapter adapter;
	private CarouselView carousel;
	private CoverItemDetail details;

    public BrowseFragment(){}
    
    @Override
	public void onViewCreated(View view, Bundle savedInstanceState){
    	
    	// Assumes arguments were supplied; a null bundle throws NullPointerException on the next
    	// line.
    	Bundle bundle = getArguments();
    	channel = (ChannelData)bundle.getSerializable(Helper.CHANNEL);
		
    	// Without a channel no request is made and the carousel stays empty.
    	if (channel != null)
    		new Requests.ChannelVideos(channel, this).execute();

    	// The title comes from an explicit name argument first, then the channel's display title,
    	// then the generic channel string.
    	String name = bundle.getString(Helper.NAME);
    	if (!Utils.isEmpty(name))
    		details.setTitle(name);
    	else if (channel != null)
    		details.setTitle(channel.getDisplayTitle());
    	else
    		details.setTitle(R.string.channel);
    	
		// carousel and details were created in onCreateView, which runs before onViewCreated.
		carousel.requestFocus();
		carousel.setSelection(0);
    }
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	Context ctx = getActivity();
    	
    	adapter = new VimeoItemAdapter(ctx, Collections.emptyList());
    	carousel = adapter.getCarousel();
    	((ViewGroup)carousel.getParent()).removeView(carousel);
    	
		RelativeLayout frame = Tools.id(new RelativeLayout(ctx), R.id.browse);

		FrameLayout browseContainer = Tools.id(new FrameLayout(ctx), R.id.browse_container);

		// The carousel spans the full width and has the fixed height UIFactory.coverItemHeight.
		browseContainer.addView( carousel, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, UIFactory.coverItemHeight) );
		
		UIFactory.wrapDetailView( frame, browseContainer, details = new CoverItemDetail(ctx) );

		frame.setBackgroundColor(UIFactory.bg);

		return frame;
	}

	@Override
	public void onSuccess(PagedVideoData result) {
		// Replaces the empty initial list with the items of the returned page.
		adapter.setData(result.pageItems);
	}

	@Override
	public void onFailure(Throwable err) {
		Helper.showError(this, err);
	}
    	
}
