/*
 * Acts as a single in-memory store for the logged-in user and the lists of videos and channels the
 * app shows, filled by asynchronous requests. Each load method starts one request. Its callback
 * stores the result in the matching field and then notifies the listeners registered for that
 * event, or reports the failure under the same event. The video getters never return null,
 * substituting an empty list when nothing is loaded. Login and auto-login also persist the user
 * through AppSettings, and logout clears the user-specific lists and the stored user before
 * telling listeners.
 */
package com.valrebex.android.model;

import com.sileria.util.AsyncCallback;
import com.sileria.util.TypedListenerList;
import com.sileria.util.Utils;
import com.valrebex.android.Basekit;
import com.valrebex.android.net.Requests;
import com.valrebex.api.model.ChannelData;
import com.valrebex.api.model.PagedChannelData;
import com.valrebex.api.model.PagedVideoData;
import com.valrebex.api.model.UserData;
import com.valrebex.api.model.VideoData;

import java.util.Collections;
import java.util.List;

public final class Model
{
    /**
     * Taken from Basekit once, when the single instance below is created.
     */
    private final AppSettings                  prefs     = Basekit.getAppSettings();

    /**
     * Package-private so other classes in this package can read or set the cached results
     * directly; each stays null until its request succeeds.
     */
    PagedVideoData                             likes;
    PagedVideoData                             watchLater;
    PagedChannelData                           featured;
    PagedChannelData                           featured2;

    // video feeds
    PagedVideoData                             userFeed;
    PagedVideoData                             uploadedFeed;                   // my uploaded videos
    PagedVideoData                             staffPicks;   

    UserData                                   user;

    /**
     * Created eagerly at class load; the constructor is private, so this is the only instance.
     */
    private static Model instance = new Model();
    private final TypedListenerList<ModelListener, Event> listeners = new TypedListenerList<ModelListener, Event>(ModelListener.class);

    /**
     * Set by callers through setFeedsChanged and read back by isFeedsChanged; nothing else in this
     * class changes it.
     */
    private boolean feedsChanged;

    private Model()
    {
    }

    public static Model getInstance()
    {
        return instance;
    }

    public UserData getUser()
    {
        return user;
    }

    /**
     * Returns pageItems unchanged once loaded, without the null substitution the video getters
     * apply.
     */
    public List<ChannelData> getFeatured()
    {
        return featured == null ? Collections.<ChannelData> emptyList() : featured.pageItems;
    }

    public List<ChannelData> getFeatured2()
    {
        return featured2 == null ? Collections.<ChannelData> emptyList() : featured2.pageItems;
    }

    public List<VideoData> getWatchLater()
    {
        // Empty list both before the first load and when a loaded page has no item list.
        return (watchLater == null ? Collections.<VideoData> emptyList() : Utils.defaultIfNull(watchLater.pageItems, Collections
                .<VideoData> emptyList()));
    }

    public List<VideoData> getLikes()
    {
        return likes == null ? Collections.<VideoData> emptyList() : Utils.defaultIfNull(likes.pageItems, Collections.<VideoData> emptyList());
    }

    public List<VideoData> getStaffPicks()
    {
        return staffPicks == null ? Collections.<VideoData> emptyList() : Utils.defaultIfNull(staffPicks.pageItems, Collections
                .<VideoData> emptyList());
    }

    public List<VideoData> getUserFeed()
    {
        return userFeed == null ? Collections.<VideoData> emptyList() : Utils.defaultIfNull(userFeed.pageItems, Collections.<VideoData> emptyList());
    }

    public List<VideoData> getUploadedFeed()
    {
        return uploadedFeed == null ? Collections.<VideoData> emptyList() : Utils.defaultIfNull(uploadedFeed.pageItems, Collections
                .<VideoData> emptyList());
    }

    /**
     * The callback assigns the field and passes the same object as the event argument, so
     * listeners receive the new page directly.
     */
    public void loadUserFeed()
    {
        Requests.UserFeed task = new Requests.UserFeed(new AsyncCallback<PagedVideoData>()
        {
            public void onSuccess(PagedVideoData result)
            {
                notifyChanged(Event.UserFeed, userFeed = result);
            }

            public void onFailure(Throwable cause)
            {
                notifyError(Event.UserFeed, cause);
            }
        });
        task.execute();
    }

    public void loadUploadedFeed()
    {
        Requests.UploadedVideos task = new Requests.UploadedVideos(new AsyncCallback<PagedVideoData>()
        {
            public void onSuccess(PagedVideoData result)
            {
                notifyChanged(Event.UploadedFeed, uploadedFeed = result);
            }

            public void onFailure(Throwable cause)
            {
                notifyError(Event.UploadedFeed, cause);
            }
        });
        task.execute();
    }

    public void loadFeatured()
    {
        // Featured and Featured2 use the same request type and differ only in the first argument,
        // 0 or 1.
        Requests.Featured task = new Requests.Featured(0, new AsyncCallback<PagedChannelData>()
        {
            public void onSuccess(PagedChannelData result)
            {
                notifyChanged(Event.Featured, featured = result);
            }

            public void onFailure(Throwable cause)
            {
                notifyError(Event.Featured, cause);
            }
        });
        task.execute();
    }

    public void loadFeatured2()
    {
        Requests.Featured task = new Requests.Featured(1, new AsyncCallback<PagedChannelData>()
        {
            public void onSuccess(PagedChannelData result)
            {
                notifyChanged(Event.Featured2, featured2 = result);
            }

            public void onFailure(Throwable cause)
            {
                notifyError(Event.Featured2, cause);
            }
        });
        task.execute();
    }

    public void loadWatchLater()
    {
        Requests.WatchLater task = new Requests.WatchLater(0, new AsyncCallback<PagedVideoData>()
        {
            public void onSuccess(PagedVideoData result)
            {
                notifyChanged(Event.WatchLater, watchLater = result);
            }

            public void onFailure(Throwable cause)
            {
                notifyError(Event.WatchLater, cause);
            }
        });
        task.execute();
    }

    public void loadLikes()
    {
        Requests.Likes task = new Requests.Likes(0, new AsyncCallback<PagedVideoData>()
        {
            public void onSuccess(PagedVideoData result)
            {
                notifyChanged(Event.Likes, likes = result);
            }

            public void onFailure(Throwable cause)
            {
                notifyError(Event.Likes, cause);
            }
        });
        task.execute();
    }

    public void loadStaffPicks()
    {
        Requests.StaffPicks task = new Requests.StaffPicks(new AsyncCallback<PagedVideoData>()
        {
            public void onSuccess(PagedVideoData result)
            {
                notifyChanged(Event.StaffPicks, staffPicks = result);
            }

            public void onFailure(Throwable cause)
            {
                notifyError(Event.StaffPicks, cause);
            }
        });
        task.execute();
    }

    /**
     * Registration sets the in-memory user but, unlike doLogin, does not save it to AppSettings or
     * change auto-login.
     */
    public void doRegister(String email, String password, String username)
    {
        Requests.Register task = new Requests.Register(email, password, username, new AsyncCallback<UserData>()
        {
            public void onSuccess(UserData result)
            {
                notifyChanged(Event.User, user = result);
            }

            public void onFailure(Throwable cause)
            {
                notifyError(Event.User, cause);
            }
        });
        task.execute();
    }

    public void doLogin(String username, String password)
    {
        Requests.Login task = new Requests.Login(username, password, new AsyncCallback<UserData>()
        {
            public void onSuccess(UserData result)
            {
                // Saves the user and turns auto-login on before notifying, so a listener reacting
                // to the User event already sees the user persisted.
                prefs.saveUser(result);
                prefs.setAutoLogin(true);
                Model.this.notifyChanged(Event.User, Model.this.user = result);
            }

            public void onFailure(Throwable cause)
            {
                Model.this.notifyError(Event.User, cause);
            }
        });
        task.execute();
    }

    public void autoLogin()
    {
        // The stored user comes from loadUser, which is null when no id or access token has been
        // saved.
        Requests.Revalidate task = new Requests.Revalidate(prefs.loadUser(), new AsyncCallback<UserData>()
        {
            public void onSuccess(UserData result)
            {
                // Fetches settings again from Basekit rather than using the field; the stored id,
                // name, email and tokens are replaced by the revalidated user's.
                AppSettings prefs = Basekit.getAppSettings();
                prefs.saveUser(result);
                Model.this.notifyChanged(Event.User, Model.this.user = result);
            }

            public void onFailure(Throwable cause)
            {
                Model.this.notifyError(Event.User, cause);
            }
        });
        task.execute();
    }

    public void doLogout()
    {
        // Persisted user and auto-login are cleared first, then the user-specific lists; featured
        // channels and staff picks stay cached. Listeners then get a User event with a null
        // argument.
        prefs.saveUser(null);
        prefs.setAutoLogin(false);

        user = null;
        watchLater = null;
        likes = null;
        userFeed = null;
        uploadedFeed = null;

        Requests.logout();
        notifyChanged(Event.User);
    }

    /**
     * Depends only on the in-memory user, so it is false after a restart until login or autoLogin
     * succeeds, even if AppSettings still holds a user.
     */
    public boolean isLoggedIn()
    {
        return user != null;
    }

    /**
     * Listener storage is a flat array of pairs, with the event at the even index and the listener
     * at the odd one, walked from the end toward the start. A pair whose event is null matches
     * every event, so such a listener hears all changes.
     */
    private void notifyChanged(Event e)
    {
        Object[] listeners = this.listeners.getListenerList();

        for (int i = listeners.length - 2; i >= 0; i -= 2)
            if (listeners[i] == e || listeners[i] == null)
                ((ModelListener) listeners[i + 1]).onModelChanged(this, e, null);
    }

    private void notifyChanged(Event e, Object arg)
    {
        Object[] listeners = this.listeners.getListenerList();

        for (int i = listeners.length - 2; i >= 0; i -= 2)
            if (listeners[i] == e || listeners[i] == null)
                ((ModelListener) listeners[i + 1]).onModelChanged(this, e, arg);
    }
    
    /**
     * Uses the same pair walk as notifyChanged but calls onModelFailure with the cause.
     */
    private void notifyError(Event e, Throwable error)
    {
        Object[] listeners = this.listeners.getListenerList();

        for (int i = listeners.length - 2; i >= 0; i -= 2)
            if (listeners[i] == e || listeners[i] == null)
                ((ModelListener) listeners[i + 1]).onModelFailure(this, e, error);
    }

    public void addListener(ModelListener listener, Event e)
    {
        listeners.add(listener, e);
    }

    public void removeListener(ModelListener listener, Event e)
    {
        listeners.remove(listener, e);
    }

    public void addListener(ModelListener listener, Event... events)
    {
        listeners.add(listener, events);
    }

    public void removeListener(ModelListener listener, Event... events)
    {
        listeners.remove(listener, events);
    }

    /**
     * If you change feeds content, call this method
     */
    public void setFeedsChanged(boolean feedsChanged)
    {
        this.feedsChanged = feedsChanged;
    }

    /**
     * check feeds for changes
     */
    public boolean isFeedsChanged()
    {
        return feedsChanged;
    }

    /**
     * Both methods are called from the request callbacks and doLogout; arg is the newly stored
     * object, or null for a logout.
     */
    public static interface ModelListener
    {
        void onModelChanged(Model source, Event e, Object arg);
        void onModelFailure(Model source, Event e, Throwable error);
    }

    public enum Event
    {
        /**
         * Each load method reports under its own constant; User covers registration, login,
         * auto-login and logout.
         */
        UserFeed, UploadedFeed, Featured, Featured2, StaffPicks, Recommended, WatchLater, Likes, User
    }
}
