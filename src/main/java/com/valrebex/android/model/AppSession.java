/*
 * Keeps one process-wide session holding the logged-in user, and stores that user as XML in the
 * app's private files so a later launch can restore it. Setting the user writes or deletes that
 * file. getSavedUser reads the file back when no user is in memory. revalidateCurrentUser turns
 * such a saved user into the current one through a background server check, then runs the caller's
 * follow-up. The same private storage also keeps recent search queries as UTF-8 text, one per
 * line, and the instance lazily builds a single upload queue.
 */
package com.valrebex.android.model;

import android.content.Context;

import com.valrebex.android.base.BaseActivity;
import com.valrebex.android.util.AsyncAction;
import com.valrebex.api.model.UserData;
import com.valrebex.api.model.VideoData;
import com.valrebex.api.model.VideoPrivacy;
import com.valrebex.api.service.VimeoService;
import com.valrebex.api.support.VimeoError;
import com.valrebex.api.support.XmlData;
import com.valrebex.api.support.XmlSupport;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;

/**
 * Holds the current user data and persists session related data such as the
 * last user and recent search queries.
 */
public class AppSession
{
    /**
     * Private file holding the last user as XML; it exists only while a user is set.
     */
    private static final String USER_DATA_FILE = "lastUser.xml";
    private static final String PREV_SEARCH_QUERIES_FILE = "prevSearchQueries";
    private static AppSession _instance;
    private UserData currentUser;
    private UploadQueue uploadQueue;

    public static AppSession getInstance()
    {
        if (_instance == null)
        {
            _instance = new AppSession();
        }
        return _instance;
    }

    public UserData getCurrentUser()
    {
        return currentUser;
    }

    public boolean isLoggedIn()
    {
        return currentUser != null;
    }

    public boolean isCurrentUser(String id)
    {
        return currentUser != null && currentUser.isSameItem(id);
    }

    public boolean isCurrentUser(UserData currUser)
    {
        return currUser != null && isCurrentUser(currUser.id);
    }

    /**
     * Only password-protected videos are restricted: any other privacy value passes, and a
     * password video passes only when its owner is the current user.
     */
    public boolean canAccessVideo(VideoData vd)
    {
        return vd.privacy != VideoPrivacy.password || isCurrentUser(vd.owner);
    }

    public void logout(Context ctx)
    {
        // Clearing the user first removes the saved user file, so a later getSavedUser finds
        // nothing to restore.
        setCurrentUser(ctx, null);
        VimeoService.Auth.logout();
    }

    public void setCurrentUser(Context ctx, UserData myUser)
    {
        this.currentUser = myUser;
        // A null user reaches saveXmlData as a null document, which deletes the file instead of
        // writing it.
        saveXmlData(ctx, USER_DATA_FILE, myUser, "lastUser");
    }

    /**
     * The in-memory user wins; the file is read only when no user is set, and a missing or
     * unreadable file yields null.
     */
    public UserData getSavedUser(Context ctx)
    {
        UserData savedUser = currentUser;
        if (savedUser == null)
        {
            Document userData = loadXmlData(ctx, USER_DATA_FILE);
            if (userData != null)
            {
                savedUser = new UserData();
                savedUser.readXml(userData);
            }
        }
        return savedUser;
    }

    /**
     * Runs validUserAction if a user ends up logged in, else invalidUserAction. A background
     * revalidation happens only when no user is in memory but one is saved; in every other case
     * the choice is made at once on the calling thread.
     */
    public void revalidateCurrentUser(final BaseActivity ctx, final Runnable validUserAction, final Runnable invalidUserAction)
    {
        final UserData currUser = getCurrentUser();
        final UserData savedUser = getSavedUser(ctx);
        if (currUser == null && savedUser != null)
        {
            AsyncAction<UserData> getUser = new AsyncAction<UserData>(ctx, true)
            {
                @Override
                protected UserData backgroundAction() throws Exception
                {
                    return VimeoService.Auth.revalidate(savedUser);
                }

                @Override
                protected void afterAction(UserData revalidatedUser) throws Exception
                {
                    // A null result leaves the session logged out, so the invalid action runs
                    // below; the saved file is left as it was.
                    if (revalidatedUser != null)
                    {
                        setCurrentUser(ctx, revalidatedUser);
                    }
                    invokeUserAction(validUserAction, invalidUserAction);
                }
            };
            getUser.execute();
        }
        else
        {
            invokeUserAction(validUserAction, invalidUserAction);
        }
    }

    /**
     * Either action may be null, in which case that outcome does nothing.
     */
    private void invokeUserAction(Runnable validUserAction, Runnable invalidUserAction)
    {
        if (isLoggedIn() && validUserAction != null)
        {
            validUserAction.run();
        }
        else if (!isLoggedIn() && invalidUserAction != null)
        {
            invalidUserAction.run();
        }
    }

    public UploadQueue getUploadQueue(BaseActivity ctx)
    {
        if (uploadQueue == null)
        {
            // Built with the context of the first caller; later calls return the same queue
            // whatever context they pass.
            uploadQueue = new UploadQueue(ctx);
        }
        return uploadQueue;
    }

    /**
     * Any IOException, including a file that does not exist yet, yields null rather than an error.
     */
    public Document loadXmlData(Context ctx, String fileName)
    {
        Document xmlData = null;
        try (FileInputStream fis = ctx.openFileInput(fileName))
        {
            xmlData = XmlSupport.parse(fis);
        }
        catch (IOException e)
        {
        }
        return xmlData;
    }

    public void saveXmlData(Context ctx, String fileName, XmlData data, String tagName)
    {
        saveXmlData(ctx, fileName, data == null ? null : data.toXmlDoc(tagName));
    }

    /**
     * Null data deletes the file; a write failure is rethrown as VimeoError.
     */
    public void saveXmlData(Context ctx, String fileName, Document data)
    {
        if (data == null)
        {
            ctx.deleteFile(fileName);
        }
        else
        {
            try (FileOutputStream fos = ctx.openFileOutput(fileName, Context.MODE_PRIVATE))
            {
                XmlSupport.writeXmlTo(fos, data);
            }
            catch (IOException e)
            {
                throw new VimeoError(e);
            }
        }
    }

    /**
     * Each query is written as one UTF-8 line, so a query containing a line break comes back from
     * loadRecentSearches as several entries.
     */
    public void saveRecentSearches(Context ctx, List<String> recentSearches)
    {
        try
        {
            FileOutputStream fos = ctx.openFileOutput(PREV_SEARCH_QUERIES_FILE, Context.MODE_PRIVATE);
            BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(fos, "UTF-8"));
            for (String query : recentSearches)
            {
                bw.write(query);
                bw.newLine();
            }
            bw.close();
            fos.close();
        }
        catch (IOException e)
        {
            throw new VimeoError(e);
        }
    }

    /**
     * Returns an empty list when the file is missing or cannot be read.
     */
    public List<String> loadRecentSearches(Context ctx)
    {
        List<String> recentSearches = new ArrayList<String>();
        try
        {
            FileInputStream fis = ctx.openFileInput(PREV_SEARCH_QUERIES_FILE);
            BufferedReader br = new BufferedReader(new InputStreamReader(fis, "UTF-8"));
            String query;
            while ((query = br.readLine()) != null)
            {
                recentSearches.add(query);
            }
            br.close();
            fis.close();
        }
        catch (IOException ignored)
        {
        }
        return recentSearches;
    }
}
