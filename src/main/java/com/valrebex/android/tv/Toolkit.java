/*
 * Holds the app-wide singleton that supplies the base kit with its image cache, settings and
 * player overlay factory, and sets up Vimeo service authentication from a vendor agent. init must
 * run before getInstance, which throws otherwise. init replaces the instance only when the given
 * context object differs from the current one.
 */
package com.valrebex.android.tv;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import com.sileria.android.util.CachedImageLoader;
import com.sileria.android.util.ImageCache;
import com.sileria.util.IO;
import com.valrebex.android.Basekit;
import com.valrebex.android.base.BaseActivity;
import com.valrebex.android.model.AppSettings;
import com.valrebex.android.player.ViewFactory;
import com.valrebex.android.tv.vender.VenderAgent;
import com.valrebex.android.tv.vender.VenderFactory;
import com.valrebex.api.service.VimeoService;

public class Toolkit extends Basekit {

    private static Toolkit instance = null;
    
    private VenderAgent venderAgent;
    
    public static Toolkit getInstance() {
        if(instance == null) {
            throw new IllegalStateException("Toolkit has not been initialized.");
        }
        return instance;
    }
    
    public static void init(Context appctx) {
        // Identity comparison: the same context object keeps the existing instance, while a
        // different one builds a new Toolkit and authenticates again.
        if(instance == null || instance.getAppContext() != appctx) {
            instance = new Toolkit(appctx);
        }
    }
    
    private Toolkit(Context ctx) {
        super(ctx);
        
        VenderAgent agent = getVenderAgent();
        
        // Authentication is configured once per Toolkit instance, using the agent's key and access
        // token.
        VimeoService.initAuth(agent.getAuthKey(), agent.getAccessToken());
    }

    public VenderAgent getVenderAgent() {
        // The agent is fetched from VenderFactory on first use and then reused.
        if(venderAgent == null) {
            venderAgent = VenderFactory.getVenderAgent();
        }
        return venderAgent;
    }
    
    @Override
    protected CachedImageLoader createImageCache() {
        ActivityManager am = (ActivityManager)ctx.getSystemService(Context.ACTIVITY_SERVICE);
        // The first size is min(8, largeMemoryClass/8) MiB: a 256 MB class gives 32, capped to 8
        // MiB, while 48 gives 6 MiB; the second size is a fixed 100 MiB.
        int maxSize = 1024 * 1024 * Math.min(8, (am.getLargeMemoryClass() / 8));
        int limit = 100 * 1024 * 1024;
        CachedImageLoader cache = new CachedImageLoader(ImageCache.createHybridCache(maxSize, limit));
        cache.setPoolSize(2);
        Log.d("VimeoTv", "Creating hybrid cache of size: " + IO.formatByteUnit(maxSize) + ", " + IO.formatByteUnit(limit));
        return cache;
    }
    
    @Override
    protected AppSettings createAppSettings() {
        return new Preferences();
    }
    
    @Override
    public ViewFactory.Overlays createOverlayFactory(BaseActivity ctx) {
        return new UIFactory.OverlaysFactory(ctx);
    }
    
}
