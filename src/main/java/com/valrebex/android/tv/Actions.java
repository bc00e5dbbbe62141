/*
 * Defines the app's menu and dialog actions, each pairing an optional activity class, a numeric
 * id, a display name and an icon, and maps an id back to its action.
 */
package com.valrebex.android.tv;

import android.app.Activity;

import com.sileria.android.Resource;
import com.valrebex.android.tv.activities.HomePage;

public enum Actions {
    HOME     (HomePage.class, R.id.home, 0,0),
    BROWSE   (null, R.id.browse, 0, 0),
    
    PLAY     (null, 9100, R.string.play, 0),
    
    LOGIN    (null, 9101, R.string.login, 0),
    JOIN     (null, 9102, R.string.join_vimeo, 0),
    
    OK       (null, 9991, android.R.string.ok, 0),
    CANCEL   (null, 9992, android.R.string.cancel, 0),
    
    QUIT     (null, 9999, 0, 0),
    ;

    public final Class<? extends Activity> CLASS;
    public final int ID;
    public final String NAME;
    public final int ICON;
    
    Actions(Class<? extends Activity> cls, int id, Class<?> name, int icon) {
        this.CLASS = cls;
        this.ID = id;
        this.ICON = icon;
        this.NAME = (name != null ? name.getSimpleName() : cls.getSimpleName());
    }
    
    /**
     * NAME prefers the string resource, then the activity's simple name, else an empty string:
     * HOME gets "HomePage" and QUIT gets "".
     */
    Actions(Class<? extends Activity> cls, int id, int name, int icon) {
        this.CLASS = cls;
        this.ID = id;
        this.ICON = icon;
        
        this.NAME = (name != 0 ? Resource.getString(name) : (this.CLASS != null ? this.CLASS.getSimpleName() : ""));
    }
    
    /**
     * Scans the constants in declaration order and returns the first whose ID matches, or null
     * when none does; for example, 9101 gives LOGIN.
     */
    public static Actions valueOf(int id) {
        for(Actions a : Actions.values()) {
            if(a.ID == id) return a;
        }
        return null;
    }
}
