/*
 * Wraps the app's shared preferences. The constructor detects a first run and a version change and
 * records them, and the getters and setters read or commit single keys. Credentials, the
 * auto-login flag, the terms flag and a user's id, tokens, name and email are all kept under the
 * string keys declared here. saveUser and loadUser pair up through these keys, and loadUser
 * rebuilds a user only when both an id and an access token are stored. Each setter commits at once
 * rather than batching.
 */
package com.valrebex.android.model;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Base64;

import com.sileria.android.Kit;
import com.sileria.android.Resource;
import com.sileria.util.Utils;
import com.valrebex.api.model.UserData;

public class AppSettings
{
    protected static final String   NEW_INSTALL         = "new_install";
    protected static final String   NEW_UPGRADE         = "new_upgrade";
    protected static final String   VERSION_CODE        = "version_code";
    protected static final String   USERNAME            = "username";
    protected static final String   PASSWORD            = "password";
    protected static final String   AUTOLOGIN           = "auto_login";
    protected static final String   LASTLOGIN           = "last_login";
    protected static final String   TERMS_ACCEPTED      = "terms_accepted";

    protected static final String   USER_ID             = "user_id";
    protected static final String   ACCESS_TOKEN        = "access_token";
    protected static final String   TOKEN_SECRET        = "token_secret";
    protected static final String   DISPLAY_NAME        = "display_name";
    protected static final String   AVATAR              = "avatar";
    protected static final String   EMAIL               = "email";

    protected final SharedPreferences   prefs;

    /**
     * Both flags are computed once in the constructor and stay fixed for this object's life, even
     * though the stored values are updated then.
     */
    protected boolean               newInstall;
    protected boolean               newUpgrade;

    public AppSettings()
    {
        prefs = Kit.getPreferences();

        // A missing key means first run; the flag is then stored as false so later instances see
        // an existing install.
        newInstall = prefs.getBoolean(NEW_INSTALL, true);
        SharedPreferences.Editor editor = prefs.edit();
        if (newInstall)
            editor.putBoolean(NEW_INSTALL, false);

        final int currentVersion = Resource.getVersionCode();
        newUpgrade = prefs.getBoolean(NEW_UPGRADE, true);
        int previousVersion = prefs.getInt(VERSION_CODE, 0);
        // Upgrade is decided by comparing versions. With no stored version the previous value is
        // 0, so a first install also counts as an upgrade. Example: stored 12 and current 13 gives
        // true and stores 13.
        newUpgrade = previousVersion < currentVersion;
        if (newUpgrade)
        {
            editor.putBoolean(NEW_UPGRADE, false);
            editor.putInt(VERSION_CODE, currentVersion);
        }

        // The editor is committed only when something changed, so ordinary launches write nothing.
        if (newUpgrade || newInstall)
            editor.commit();
    }

    protected void put(String key, String value)
    {
        prefs.edit().putString(key, value).commit();
    }

    protected void put(String key, boolean value)
    {
        prefs.edit().putBoolean(key, value).commit();
    }

    protected void put(String key, int value)
    {
        prefs.edit().putInt(key, value).commit();
    }

    protected void put(String key, float value)
    {
        prefs.edit().putFloat(key, value).commit();
    }

    protected void put(String key, long value)
    {
        prefs.edit().putLong(key, value).commit();
    }

    /**
     * Stores the Base64 form of the value's bytes in the platform default charset; a null or empty
     * value is stored as null. decrypt reverses this.
     */
    protected void encrypt(Editor prefs, String key, String value)
    {
        prefs.putString(key, Utils.isEmpty(value) ? null : Base64.encodeToString(value.getBytes(), Base64.DEFAULT));
    }

    /**
     * Returns a null or empty stored value as it is; otherwise decodes the Base64 text back to a
     * string.
     */
    protected String decrypt(String key)
    {
        String value = prefs.getString(key, null);
        if (!Utils.isEmpty(value))
            value = new String(Base64.decode(value, Base64.DEFAULT));
        return value;
    }

    public boolean isNewInstall()
    {
        return newInstall;
    }

    public boolean isNewUpgrade()
    {
        return newUpgrade;
    }

    public String getUsername()
    {
        return prefs.getString(USERNAME, null);
    }

    public void setUsername(String username)
    {
        put(USERNAME, username);
    }

    public String getPassword()
    {
        return decrypt(PASSWORD);
    }

    public void setPassword(String password)
    {
        Editor editor = prefs.edit();
        encrypt(editor, PASSWORD, password);
        editor.commit();
    }

    public void setUserPass(String username, String password)
    {
        setUserPass(username, password, System.currentTimeMillis());
    }

    public void setUserPass(String username, String password, long lastLogin)
    {
        Editor editor = prefs.edit();
        editor.putString(USERNAME, username);
        encrypt(editor, PASSWORD, password);
        editor.putLong(LASTLOGIN, lastLogin);
        editor.commit();
    }

    /**
     * Checks the stored Base64 text directly, which is empty exactly when the plain password was.
     */
    public boolean hasUserPass()
    {
        return !Utils.isEmpty(getUsername()) && !Utils.isEmpty(prefs.getString(PASSWORD, null));
    }

    /**
     * Putting null for a key removes it from shared preferences, so both entries are dropped; the
     * last login time is kept.
     */
    public void clearUserPass()
    {
        Editor editor = prefs.edit();
        editor.putString(USERNAME, null);
        editor.putString(PASSWORD, null);
        editor.commit();
    }

    public boolean isAutoLogin()
    {
        // Defaults to true, so auto-login is on until it is turned off.
        return prefs.getBoolean(AUTOLOGIN, true);
    }

    public boolean canAutoLogin()
    {
        return hasUserPass() && isAutoLogin();
    }

    public void setAutoLogin(boolean auto)
    {
        put(AUTOLOGIN, auto);
    }

    public void setLastLoginTime(long time)
    {
        put(LASTLOGIN, time);
    }

    public long getLastLoginTime()
    {
        return prefs.getLong(LASTLOGIN, 0L);
    }

    public boolean isTermsAccepted()
    {
        return prefs.getBoolean(TERMS_ACCEPTED, false);
    }

    public void setTermsAccepted(boolean terms)
    {
        put(TERMS_ACCEPTED, terms);
    }

    /**
     * A null user removes the user keys; neither branch touches the stored username or password.
     */
    public void saveUser(UserData user)
    {
        Editor editor = prefs.edit();
        if (user != null)
        {
            editor.putString(USER_ID, user.getId());
            editor.putString(DISPLAY_NAME, user.getDisplayName());
            editor.putString(EMAIL, user.getEmail());
            editor.putString(ACCESS_TOKEN, user.getAccessToken());
            editor.putString(TOKEN_SECRET, user.getTokenSecret());
        }
        else
        {
            editor.remove(USER_ID);
            editor.remove(DISPLAY_NAME);
            editor.remove(ACCESS_TOKEN);
            editor.remove(TOKEN_SECRET);
            editor.remove(EMAIL);
        }

        editor.commit();
    }

    public UserData loadUser()
    {
        UserData user = null;
        String userId =  prefs.getString(USER_ID, null);
        String token =  prefs.getString(ACCESS_TOKEN, null);
        // Both an id and an access token are needed; missing either one returns null. The username
        // is read from the credential key written by setUsername or setUserPass, not by saveUser.
        if (userId != null && token != null)
        {
            user = new UserData();
            user.setId(userId);
            user.setUsername(prefs.getString(USERNAME, null));
            user.setDisplayName(prefs.getString(DISPLAY_NAME, null));
            user.setAccessToken(prefs.getString(ACCESS_TOKEN, null));
            user.setTokenSecret(prefs.getString(TOKEN_SECRET, null));
            user.setEmail(prefs.getString(EMAIL, null));
        }
        return user;
    }

    /**
     * Removes every key, including the install and version markers, so the next AppSettings
     * instance reports a new install.
     */
    public void clear()
    {
        prefs.edit().clear().commit();
    }
}
