package com.valrebex.android.tv;

import static org.junit.Assert.*;

import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.valrebex.android.model.Model;
import com.valrebex.android.tv.fragments.JoinFragment;
import com.valrebex.android.tv.fragments.LoginFragment;
import com.valrebex.android.tv.fragments.MenuFragment;
import com.valrebex.android.tv.fragments.QuitFragment;
import com.valrebex.android.tv.fragments.TermsFragment;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The home screen's account jobs: log in, auto-login, log out, join, quit, and the analytics session. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends HomeTestCase {

    private static final List<String> LOGGED_IN = List.of("Featured: Animation, Music Videos, Travel",
            "My Videos: Night Drive, Bass Line", "Watch Later: Bass Line", "Likes: Morning Light",
            "My Feed: Clay Town, Line Dance");

    private static void click(View root, String button) {
        find(root, v -> v instanceof Button && button.contentEquals(((Button) v).getText())).performClick();
    }

    private static void type(View root, String hint, String text) {
        ((EditText) find(root, v -> v instanceof EditText && hint.contentEquals(((EditText) v).getHint()))).setText(text);
    }

    private boolean headerShows(String text) {
        View view = findText(home.getWindow().getDecorView(), text);
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    private void logIn() {
        Model.getInstance().doLogin("alice@example.com", "secret");
        await(() -> rows().equals(LOGGED_IN));
    }

    @Test
    public void logInFromTheMenu() {
        startHome();
        press(KeyEvent.KEYCODE_MENU);
        click(dialog(MenuFragment.class).getView(), "Log In");
        View login = dialog(LoginFragment.class).getView();

        click(login, "Log In");
        assertEquals("Please enter your email and password.", ShadowToast.getTextOfLatestToast());

        type(login, "Email address", "alice@example.com");
        type(login, "Password", "wrong");
        click(login, "Log In");
        await(() -> "Invalid email or password".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(Model.getInstance().isLoggedIn());

        type(login, "Password", "secret");
        click(login, "Log In");
        await(() -> dialog(LoginFragment.class) == null && rows().equals(LOGGED_IN));
        assertTrue(headerShows("Alice Example"));
        assertFalse(headerShows("Watch Vimeo on your TV"));
    }

    @Test
    public void aSecondStartLogsInTheSavedUser() throws Exception {
        startHome();
        logIn();
        controller.pause().stop().destroy();

        newProcess();
        startHome();
        await(() -> rows().equals(LOGGED_IN) && headerShows("Alice Example"));
        assertNull(dialog(LoginFragment.class));
    }

    @Test
    public void logOutFromTheMenu() {
        startHome();
        logIn();
        press(KeyEvent.KEYCODE_MENU);
        click(dialog(MenuFragment.class).getView(), "Log Out");

        await(() -> rows().equals(List.of("null: Log In, Join Vimeo", "Staff Picks: Morning Light, Paper Boats, Night Drive",
                "Featured: Animation, Music Videos, Travel")));
        assertTrue(headerShows("Watch Vimeo on your TV"));
        assertNull(dialog(MenuFragment.class));
    }

    @Test
    public void joinMakesAnAccountAndLogsIn() {
        startHome();
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        View join = dialog(JoinFragment.class).getView();

        findText(join, "By joining you agree to the Terms of Service").performClick();
        dialog(TermsFragment.class).dismiss();

        type(join, "Name", "carol");
        type(join, "Email address", "carol@example.com");
        type(join, "Password", "pass1");
        click(join, "Join");
        await(() -> Model.getInstance().isLoggedIn() && headerShows("carol"));
        assertEquals("carol@example.com", Model.getInstance().getUser().getEmail());
    }

    @Test
    public void backAtTheRowsAsksToQuit() {
        startHome();
        press(KeyEvent.KEYCODE_BACK);
        click(dialog(QuitFragment.class).getView(), "Cancel");
        assertNull(dialog(QuitFragment.class));
        assertFalse(home.isFinishing());

        press(KeyEvent.KEYCODE_BACK);
        click(dialog(QuitFragment.class).getView(), "Quit");
        assertTrue(home.isFinishing());
    }

    @Test
    public void theAnalyticsSessionFollowsTheScreen() {
        startHome();
        controller.pause();
        controller.resume();
        StringBuilder log = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Localytics"))
            log.append(item.msg.replaceAll(" \\(.*|;.*", "")).append('\n');
        assertEquals("session open\nwould upload 1 session events\nsession close\nwould upload 1 session events\nsession open\n", log.toString());
    }
}
