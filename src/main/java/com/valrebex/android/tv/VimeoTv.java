/*
 * Application entry point that sets up the Toolkit singleton with the application context when the
 * app starts.
 */
package com.valrebex.android.tv;

import android.app.Application;

public class VimeoTv extends Application {
    
    @Override
    public void onCreate(){
        super.onCreate();
        
        Toolkit.init(getApplicationContext());
    }
}
