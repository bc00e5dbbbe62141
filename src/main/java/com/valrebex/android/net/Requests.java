/*
 * Wraps single VimeoService calls in AbstractTask subclasses so each network request runs in the
 * task's doTask method instead of directly in the caller. Query tasks take an AsyncCallback in
 * their constructor and return the service result as the task result, which AbstractTask hands to
 * that callback. Any argument a request needs is stored in a field at construction and read later
 * in doTask. The two toggle tasks instead take the VideoData as the execute parameter and change
 * its flag in place after the service call returns.
 */
package com.valrebex.android.net;

import com.sileria.android.util.AbstractTask;
import com.sileria.util.AsyncCallback;
import com.sileria.util.Utils;
import com.valrebex.api.model.ChannelData;
import com.valrebex.api.model.PagedChannelData;
import com.valrebex.api.model.PagedVideoData;
import com.valrebex.api.model.UserData;
import com.valrebex.api.model.VideoData;
import com.valrebex.api.model.VideoSortKind;
import com.valrebex.api.service.VimeoService;

/**
 * Requests
 * Async Task wrapping static service method calls.  The user
 * of a Request is responsible for ensuring UI interactions occur on the 
 * UI thread (UI callback on Async Task ensures that it does).
 */
public final class Requests 
{
    //####################
    //# logout
    //####################
    public static void logout()
    {
        // Called directly rather than through a task, so it runs on the caller's thread.
        VimeoService.Auth.logout();
    }

    

    //####################
    //# likes
    //####################
    public static class LikeToggle extends AbstractTask<VideoData, Void, Void>
    {
        /**
         * Sends the opposite of the current like state, then flips is_like locally. Because the
         * flip comes after the call, an exception from setLike leaves the local flag unchanged.
         * For example, is_like false sends setLike(id, true) and then sets is_like to true.
         */
        @Override
        protected Void doTask(VideoData... params) throws Exception 
        {
            // With no execute arguments the task does nothing and completes with a null result.
            // Only params[0] is used; any further videos are ignored.
            if (!Utils.isEmpty(params))
            {
                VideoData video = params[0];
                VimeoService.Videos.setLike(video.id, !video.is_like);
                video.is_like = !video.is_like;
            }
            
            return null;
        }
    }
    
    
    
    //####################
    //# watch later
    //####################
    public static class WatchLaterToggle extends AbstractTask<VideoData, Void, Void>
    {
        /**
         * Chooses remove or add from the current is_watchlater flag, then flips it. A failing
         * service call throws before the flip, so the local flag still matches the last change
         * that was applied.
         */
        @Override
        protected Void doTask(VideoData... params) throws Exception 
        {
            if (!Utils.isEmpty(params))
            {
                VideoData video = params[0];
                if (video.is_watchlater)
                    VimeoService.Albums.removeFromWatchLater(video.id);
                else
                    VimeoService.Albums.addToWatchLater(video.id);
                
                video.is_watchlater = !video.is_watchlater;
            }
            
            return null;
        }
    }
    
    
    
    //####################
    //# channel browsing
    //####################
    
    public static class ChannelVideos extends AbstractTask<Void, Void, PagedVideoData>
    {
        /**
         * Set once in the constructor and read in doTask; only its id is used.
         */
        private ChannelData channel;
        
        public ChannelVideos(ChannelData channel, AsyncCallback<PagedVideoData> callback)
        {
            super(callback);
            this.channel = channel;
        }
        
        @Override
        protected PagedVideoData doTask(Void... params) throws Exception 
        {
            // Always requests page 0 of the channel's videos.
            return VimeoService.Channels.getVideos(channel.id, 0);
        }
    }
    
    
    
    public static class StaffPicks extends AbstractTask<Void, Void, PagedVideoData>
    {
        public StaffPicks(AsyncCallback<PagedVideoData> callback)
        {
            super(callback);
        }
        
        @Override
        protected PagedVideoData doTask(Void... params) throws Exception 
        {
            // Makes two calls in sequence: the channel is looked up by name to get its id, then
            // page 0 of its videos is fetched. A failure in either call throws out of doTask.
            ChannelData channel = VimeoService.Channels.getInfo("staffpicks");
            return VimeoService.Channels.getVideos(channel.id, 0);
        }
    }
    
    
    
    //####################
    //# user browsing
    //####################
    
    public static class UploadedVideos extends AbstractTask<Void, Void, PagedVideoData>
    {
        public UploadedVideos(AsyncCallback<PagedVideoData> callback)
        {
            super(callback);
        }
        
        @Override
        protected PagedVideoData doTask(Void... params) throws Exception 
        {
            // Passes null as the first argument, with page 0 and newest-first sorting;
            // UploadedFeed below issues the identical call.
            return VimeoService.Videos.getUploaded(null, 0, VideoSortKind.newest);
        }
    }
    
    
    public static class UploadedFeed extends AbstractTask<Void, Void, PagedVideoData>
    {
        public UploadedFeed(AsyncCallback<PagedVideoData> callback)
        {
            super(callback);
        }
        
        @Override
        protected PagedVideoData doTask(Void... params) throws Exception 
        {
            return VimeoService.Videos.getUploaded(null, 0, VideoSortKind.newest);
        }
    }
    
    
    public static class UserFeed extends AbstractTask<Void, Void, PagedVideoData>
    {
        public UserFeed(AsyncCallback<PagedVideoData> callback)
        {
            super(callback);
        }
        
        @Override
        protected PagedVideoData doTask(Void... params) throws Exception 
        {
            // Uses the same arguments as the uploaded requests, but queries the subscriptions
            // listing.
            return VimeoService.Videos.getSubscriptions(null, 0, VideoSortKind.newest);
        }
    }
    
    
    
    public static class Likes extends AbstractTask<Void, Void, PagedVideoData>
    {
        /**
         * The page index is passed straight to the service, with no range check here.
         */
        private int page;
        
        public Likes(int page, AsyncCallback<PagedVideoData> callback)
        {
            super(callback);
            this.page = page;
        }
        
        @Override
        protected PagedVideoData doTask(Void... params) throws Exception
        {
            return VimeoService.Videos.getLikes(this.page, VideoSortKind.newest);
        }
    }
    
    
    
    public static class WatchLater extends AbstractTask<Void, Void, PagedVideoData>
    {
        private int page;
        
        public WatchLater(int page, AsyncCallback<PagedVideoData> callback)
        {
            super(callback);
            this.page = page;
        }
        
        @Override
        protected PagedVideoData doTask(Void... params) throws Exception
        {
            // The watch-later listing takes only a page, with no sort kind.
            return VimeoService.Albums.getWatchLater(this.page);
        }
    }
    
    
    
    public static class Featured extends AbstractTask<Void, Void, PagedChannelData>
    {
        private int page;
        
        public Featured(int page, AsyncCallback<PagedChannelData> callback)
        {
            super(callback);
            this.page = page;
        }
        
        @Override
        protected PagedChannelData doTask(Void... params) throws Exception 
        {
            // Returns channel pages rather than video pages, hence the PagedChannelData result
            // type.
            return VimeoService.Channels.getFeatured(this.page);
        }
    }
    
    
    //####################
    //# authentication
    //####################
    public static class Revalidate extends AbstractTask<Void, Void, UserData>
    {
        private final UserData user;
        
        public Revalidate(UserData user, AsyncCallback<UserData> callback)
        {
            super(callback);
            this.user = user;
        }
        
        @Override
        protected UserData doTask(Void... params) throws Exception
        {
            // The user given at construction is sent to the service, and the UserData it returns
            // becomes the callback result.
            return VimeoService.Auth.revalidate(this.user);
        }
    }
    
    
    
    public static class Login extends AbstractTask<Void, Void, UserData>
    {
        private final String email;
        private final String pass;
        
        public Login(String email, String pass, AsyncCallback<UserData> callback)
        {
            super(callback);
            this.email = email;
            this.pass = pass;
        }
        
        @Override
        protected UserData doTask(Void... params) throws Exception
        {
            return VimeoService.Auth.login(this.email, this.pass);
        }
    }
    
    
    
    public static class Register extends AbstractTask<Void, Void, UserData>
    {
        private final String username;
        private final String email;
        private final String pass;
        
        /**
         * Parameters arrive in the order email, pass, username, while the fields are assigned
         * username first. The assignment order has no effect, but callers must pass arguments in
         * parameter order.
         */
        public Register(String email, String pass, String username, AsyncCallback<UserData> callback)
        {
            super(callback);
            this.username = username;
            this.email = email;
            this.pass = pass;
        }
        
        @Override
        protected UserData doTask(Void... params) throws Exception
        {
            // Forwards the three stored values to the service in email, password, username order.
            return VimeoService.Auth.registerNewUser(this.email, this.pass, this.username);
        }
    }
}
