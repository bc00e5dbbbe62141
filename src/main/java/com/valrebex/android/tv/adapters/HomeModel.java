/*
 * Builds and keeps up the home screen's vertical list of carousel rows, one VimeoItemAdapter per
 * row. The rows depend on whether the Model reports a logged-in user. Logged out, the rows are
 * login/join actions, staff picks and featured. Logged in, they are featured, uploads, likes,
 * watch later and the user's feed. loadData asks the Model for each feed, and the set methods take
 * the loaded lists, filling rows or inserting and removing rows by position. While zoom1d is set,
 * likes and watch-later row changes are deferred through flags and replayed in onZoomChanged.
 */
package com.valrebex.android.tv.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.valrebex.android.asb.carousel.adapter.BaseCarouselListAdapter;
import com.valrebex.android.asb.carousel.list.BaseCarouselView;
import com.valrebex.android.model.Model;
import com.valrebex.android.tv.Actions;
import com.valrebex.android.tv.R;
import com.valrebex.android.tv.view.CoverItemScroll;
import com.valrebex.api.model.ChannelData;
import com.valrebex.api.model.VideoData;
import com.valrebex.api.model.VimeoItem;

import java.util.ArrayList;
import java.util.List;

public final class HomeModel extends BaseCarouselListAdapter<VimeoItemAdapter> {

    /**
     * Set through onZoomChanged. While it is true, setLikes and setWatchLater never add or remove
     * rows.
     */
    private boolean zoom1d;
    private final Model model;
    private VimeoItemAdapter featured;
    private VimeoItemAdapter staffPicks;
    private VimeoItemAdapter uploaded;
    private VimeoItemAdapter likes;
    private VimeoItemAdapter watchLater;
    private VimeoItemAdapter userFeed;

    /**
     * Marks that a likes update came in during zoom and the row must be rebuilt; onZoomChanged
     * clears it, as it does watchChanged.
     */
    private boolean likeChanged;
    private boolean watchChanged;

    public HomeModel(Context ctx) {
        super(ctx);
        model = Model.getInstance();
        setData(createAdapters());
    }

    private List<VimeoItemAdapter> createAdapters() {
        final List<VimeoItemAdapter> adapters = new ArrayList<VimeoItemAdapter>();
        // The insertion indices in setLikes, setWatchLater and resetFeeds assume exactly these row
        // orders.
        if (!model.isLoggedIn()) {
            adapters.add(createLoginItems());
            adapters.add(staffPicks = createAdapter(R.string.staff_picks, model.getStaffPicks()));
            adapters.add(featured = createAdapter(R.string.featured, model.getFeatured()));
        } else {
            adapters.add(featured = createAdapter(R.string.featured, model.getFeatured()));
            adapters.add(uploaded = createAdapter(R.string.my_videos, model.getUploadedFeed()));
            adapters.add(likes = createAdapter(R.string.likes, model.getLikes()));
            adapters.add(watchLater = createAdapter(R.string.watch_later, model.getWatchLater()));
            adapters.add(userFeed = createAdapter(R.string.my_feed, model.getUserFeed()));
        }
        return adapters;
    }

    private VimeoItemAdapter createLoginItems() {
        List<VimeoItem> loginActions = new ArrayList<VimeoItem>(2);
        loginActions.add(new ActionItem(Actions.LOGIN));
        loginActions.add(new ActionItem(Actions.JOIN));
        // The action row is stored in userFeed, so resetFeeds can tell from its type that the
        // logged-out layout is still showing.
        userFeed = new ActionItemAdapter(ctx, loginActions);
        userFeed.setZoomable(false);
        return userFeed;
    }

    private VimeoItemAdapter createAdapter(int title, List<? extends VimeoItem> data) {
        return new VimeoItemAdapter(ctx, title, (List<VimeoItem>) data);
    }

    public void loadData() {
        // The feeds requested match the rows built in createAdapters; featured is requested in
        // both states.
        if (model.isLoggedIn()) {
            Model.getInstance().loadUploadedFeed();
            Model.getInstance().loadLikes();
            Model.getInstance().loadWatchLater();
            Model.getInstance().loadUserFeed();
        } else {
            Model.getInstance().loadStaffPicks();
        }
        Model.getInstance().loadFeatured();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        CoverItemScroll coverView;
        if (view == null) {
            coverView = new CoverItemScroll(ctx);
        } else {
            coverView = (CoverItemScroll) view;
        }
        coverView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        View oldCarousel = coverView.findViewById(R.id.carousel);
        // Drops the carousel left in a recycled row before attaching the carousel for this
        // position.
        if (oldCarousel != null) {
            coverView.removeView(oldCarousel);
        }
        VimeoItemAdapter itemAdapter = get(position);
        BaseCarouselView carousel = itemAdapter.getCarousel();
        coverView.setZoomable(itemAdapter.isZoomable());
        // Each carousel belongs to its adapter and is reused across calls. It is detached from its
        // previous row because a view can have only one parent.
        ViewGroup oldParent = (ViewGroup) carousel.getParent();
        if (oldParent != null) {
            oldParent.removeView(carousel);
        }
        coverView.addView(carousel);
        coverView.showTombstone(itemAdapter.getTitle());
        return coverView;
    }

    public void setFeatured(List<ChannelData> feed) {
        featured.setData(feed);
    }

    public void setWatchLater(List<VideoData> feed) {
        // A non-empty feed fills the existing row. Outside zoom, it instead inserts one at 1 when
        // there is no uploads row, or at 2 when there is, since featured sits at 0.
        if (!feed.isEmpty()) {
            if (contains(watchLater)) {
                watchLater.setData(feed);
            } else {
                if (!zoom1d) {
                    if (!contains(uploaded)) {
                        add(1, watchLater = new VimeoItemAdapter(ctx, R.string.watch_later));
                    } else {
                        add(2, watchLater = new VimeoItemAdapter(ctx, R.string.watch_later));
                    }
                    watchLater.setData(feed);
                } else {
                    // No row is inserted during zoom; the flag makes onZoomChanged insert it later
                    // from the Model's current list.
                    watchChanged = true;
                }
            }
        } else {
            // An empty feed removes the row outside zoom. During zoom, the row is emptied now and
            // removed by onZoomChanged.
            if (!zoom1d) {
                remove(watchLater);
            } else {
                watchLater.setData(null);
                watchChanged = true;
            }
        }
    }

    public void setLikes(List<VideoData> feed) {
        // The insert position counts the rows that may come first: 3 with uploads, 2 with watch
        // later but no uploads, 1 with neither.
        if (!feed.isEmpty()) {
            if (contains(likes)) {
                likes.setData(feed);
            } else {
                if (!zoom1d) {
                    if (!contains(uploaded)) {
                        if (!contains(watchLater)) {
                            add(1, likes = new VimeoItemAdapter(ctx, R.string.likes));
                        } else {
                            add(2, likes = new VimeoItemAdapter(ctx, R.string.likes));
                        }
                    } else {
                        add(3, likes = new VimeoItemAdapter(ctx, R.string.likes));
                    }
                    likes.setData(feed);
                } else {
                    likeChanged = true;
                }
            }
        } else {
            if (!zoom1d) {
                remove(likes);
            } else {
                likes.setData(null);
                likeChanged = true;
            }
        }
    }

    public void setStaffPicks(List<VideoData> feed) {
        staffPicks.setData(feed);
    }

    public void setUserFeed(List<VideoData> feed) {
        userFeed.setData(feed);
    }

    public void setUploadedFeed(List<VideoData> feed) {
        // With no uploads the row is removed even during zoom, unlike likes and watch later.
        if (feed.size() > 0) {
            uploaded.setData(feed);
        } else {
            remove(uploaded);
        }
    }

    public void resetFeeds() {
        if (model.isLoggedIn()) {
            // This runs only while the logged-out layout is showing. Its three rows at 0 to 2 are
            // overwritten and two more are appended; the new rows stay empty until their set
            // methods run.
            if (userFeed instanceof ActionItemAdapter) {
                set(0, featured);
                set(1, uploaded = new VimeoItemAdapter(ctx, R.string.my_videos));
                set(2, watchLater = new VimeoItemAdapter(ctx, R.string.watch_later));
                add(3, likes = new VimeoItemAdapter(ctx, R.string.likes));
                add(4, userFeed = new VimeoItemAdapter(ctx, R.string.my_feed));
            }
        } else {
            // Clears the logged-in rows, then rebuilds the logged-out order: actions, staff picks,
            // featured.
            remove(userFeed);
            remove(featured);
            remove(likes);
            remove(watchLater);
            remove(uploaded);
            add(0, createLoginItems());
            if (staffPicks == null) // started logged in: the row was never made
                staffPicks = createAdapter(R.string.staff_picks, model.getStaffPicks());
            add(1, staffPicks);
            add(2, featured);
        }
    }

    public void onZoomChanged(boolean zoom1d) {

        // The flagged rebuilds below run whether zoom has just turned on or off.
        this.zoom1d = zoom1d;
        if (watchChanged) {
            // The Model's current list is used because setWatchLater did not keep the list it was
            // given.
            List<VideoData> feed = Model.getInstance().getWatchLater();
            if (!feed.isEmpty()) {
                // The old row goes first so it is not listed twice; placement follows the same
                // rule as setWatchLater.
                remove(watchLater);
                if (!contains(uploaded)) {
                    add(1, watchLater = new VimeoItemAdapter(ctx, R.string.watch_later));
                } else {
                    add(2, watchLater = new VimeoItemAdapter(ctx, R.string.watch_later));
                }
                watchLater.setData(feed);
            } else {
                remove(watchLater);
            }
            watchChanged = false;
        }
        if (likeChanged) {
            List<VideoData> feed = Model.getInstance().getLikes();
            if (!feed.isEmpty()) {
                // Uses the same placement rule as setLikes, applied after dropping the old row.
                remove(likes);
                if (!contains(uploaded)) {
                    if (!contains(watchLater)) {
                        add(1, likes = new VimeoItemAdapter(ctx, R.string.likes));
                    } else {
                        add(2, likes = new VimeoItemAdapter(ctx, R.string.likes));
                    }
                } else {
                    add(3, likes = new VimeoItemAdapter(ctx, R.string.likes));
                }
                likes.setData(feed);
            } else {
                remove(likes);
            }
            likeChanged = false;
        }

    }

}
