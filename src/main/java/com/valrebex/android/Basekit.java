/*
 * Builds one process-wide toolkit object that the rest of the app reaches through static
 * accessors. The constructor sets up the shared toolkit, creates the settings, and reads the
 * display density and size. It then builds a hybrid memory and disk image cache, registers the app
 * and device with VimeoService, and installs a logger. The protected factory methods are called
 * from the constructor, so an overriding subclass runs them before its own fields are initialized.
 * The settings and cache accessors need init to have run first, and destroy clears the instance.
 */
package com.valrebex.android;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import com.sileria.android.Kit;
import com.sileria.android.Logger;
import com.sileria.android.Resource;
import com.sileria.android.Tools;
import com.sileria.android.util.CachedImageLoader;
import com.sileria.android.util.ImageCache;
import com.sileria.util.IO;
import com.sileria.util.Log;
import com.valrebex.android.base.BaseActivity;
import com.valrebex.android.model.AppSettings;
import com.valrebex.android.player.ViewFactory;
import com.valrebex.api.service.VimeoService;

public class Basekit implements ViewFactory
{
    private static Basekit instance = null;

    public static Basekit getInstance()
    {
        if ( instance == null )
            throw new IllegalStateException( "Toolkit has not been initialized." );
        return instance;
    }

    protected final Context ctx;

    protected Basekit( Context ctx )
    {
        // The instance is assigned before setup finishes, so code reached from later in the
        // constructor can already obtain this object through getInstance.
        instance = this;
        
        //Initialize Android toolkit.

        Kit.init( ctx );
        this.ctx = ctx;
        prefs = createAppSettings();

        DisplayMetrics dm = new DisplayMetrics();
        Kit.getDisplay().getMetrics(dm);
        density = dm.density;
        screenSize = (float)Kit.calcDisplaySize();

        Tools.initTextUnit( 0 );

        // This must stay after the ctx assignment, because createImageCache reads ctx to get the
        // ActivityManager.
        cache = createImageCache();

        String appVersion = Resource.getVersionName();
        String androidVersion = String.format( "Android ver=%s sdk=%d; Model %s %s", 
                Build.VERSION.RELEASE, Build.VERSION.SDK_INT, Build.MANUFACTURER, Build.MODEL );

        VimeoService.registerApplication( "VimeoAndroid", appVersion, androidVersion );
        Log.setLogger(new Logger());
    }

    public static void init( Context appContext )
    {
        // The contexts are compared by reference, so passing a different Context object builds a
        // whole new toolkit and repeats every setup step.
        if ( instance == null || getInstance().getAppContext() != appContext )
            instance = new Basekit( appContext );
    }

    protected CachedImageLoader createImageCache()
    {
        ActivityManager mgr = (ActivityManager)ctx.getSystemService( Context.ACTIVITY_SERVICE );
        int memClass = mgr.getMemoryClass();

        // The pool is 1 only when the memory class is 24 or less and the SDK is below Honeycomb;
        // in every other case it is 2.
        int poolSize = memClass <= 24 ? ( Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? 1 : 2 ) : 2;
        // The memory cache gets one sixteenth of the per-app memory class, with a floor of 1 MiB.
        // For example, memClass 64 gives 4 MiB, and memClass 12 gives 768 KiB, which is raised to
        // 1 MiB.
        int memLimit = Math.max( 1<<20, 1024*1024*memClass/16 );
        // The disk cache is fixed at 40 MiB, whatever the device memory.
        int diskLimit = 40<<20;

        CachedImageLoader cache = new CachedImageLoader( ImageCache.createHybridCache( memLimit, diskLimit) );
        cache.setPoolSize( poolSize );

        android.util.Log.d( Constants.TAG, "Creating hybrid cache of size: " + IO.formatByteUnit( memLimit ) + ", " + IO.formatByteUnit( diskLimit ) );

        return cache;
    }

    protected AppSettings createAppSettings()
    {
        return new AppSettings();
    }


    public static void destroy()
    {
        instance = null;
        Kit.destroy();
    }

    public Context getAppContext() { return ctx; }

    public static AppSettings getAppSettings() 
    { 
        if ( instance == null )
            throw new IllegalStateException( "Toolkit.init( appContext ) MUST be called to initialize." );
        return getInstance().prefs; 
    }

    protected final AppSettings prefs;

    public static CachedImageLoader getCache() 
    { 
        // This reads instance directly with no check, so init must have run first.
        return instance.cache;
    }
    private CachedImageLoader cache;

    private final float density;
    public float getDensity() { return density; }

    private final float screenSize;
    public float getScreenSize() { return screenSize; }

    //Add re-usable views here
    @Override
    public Overlays createOverlayFactory( BaseActivity ctx )
    {
        //Hook a factory here
        return null;
    }

    //Add re-usable views here
    @Override
    public Dialogs createDialogsFactory( BaseActivity ctx )
    {
        //Hook a factory here
        return null;
    }
    
    /**
     * Flag indicates that playback has been started and UI should wait on a
     * callback.
     */
    private boolean playerLaunching;

    public boolean isPlayerLaunching() {
        return playerLaunching;
    }

    public void setPlayerLaunching(boolean playerLaunching) {
        this.playerLaunching = playerLaunching;
    }    
}
