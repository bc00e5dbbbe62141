/*
 * Drives the home screen through its account flows and checks the outcome through the rows that
 * rows() renders, the header texts, toasts, open dialogs and the Model singleton. Each test first
 * calls startHome(), because rows(), dialog() and headerShows read the activity it sets. A login
 * counts as done only once the rows equal LOGGED_IN, and a logout once they equal LOGGED_OUT.
 * Listener cleanup is checked by reading Model's private listener list through reflection after
 * the screens are destroyed.
 */
package com.valrebex.android.tv;

import static org.junit.Assert.*;

import android.content.Intent;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.sileria.util.TypedListenerList;
import com.valrebex.android.model.Model;
import com.valrebex.android.tv.activities.CarouselPage;
import com.valrebex.android.tv.fragments.JoinFragment;
import com.valrebex.android.tv.fragments.LoginFragment;
import com.valrebex.android.tv.fragments.MenuFragment;
import com.valrebex.android.tv.fragments.QuitFragment;
import com.valrebex.android.tv.fragments.TermsFragment;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The home screen's account jobs: log in, auto-login, log out, join, quit, and the analytics session. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends HomeTestCase {

    /**
     * Rows as rows() renders them once a user is logged in: the row title, a colon, then the
     * display titles. Each list of titles starts with a space, because titles() writes one before
     * the first item.
     */
    private static final List<String> LOGGED_IN = List.of("Featured: Animation, Music Videos, Travel",
            "My Videos: Night Drive, Bass Line", "Watch Later: Bass Line", "Likes: Morning Light",
            "My Feed: Clay Town, Line Dance");
    /**
     * The first row has no title, so string concatenation turns its title into the text null; its
     * two items are the login and join tiles.
     */
    private static final List<String> LOGGED_OUT = List.of("null: Log In, Join Vimeo",
            "Staff Picks: Morning Light, Paper Boats, Night Drive", "Featured: Animation, Music Videos, Travel");

    /**
     * Clicks the first Button under root whose text equals the label. If there is no such button,
     * find returns null and performClick throws, which fails the test right here.
     */
    private static void click(View root, String button) {
        find(root, v -> v instanceof Button && button.contentEquals(((Button) v).getText())).performClick();
    }

    /**
     * Fields are matched by their hint, which stays fixed while their text changes. setText
     * replaces the old text, so typing a second password overwrites the first.
     */
    private static void type(View root, String hint, String text) {
        ((EditText) find(root, v -> v instanceof EditText && hint.contentEquals(((EditText) v).getHint()))).setText(text);
    }

    /** The password field is flagged as one, so that the keyboard neither shows nor learns it. */
    private static void assertPasswordField(View root) {
        EditText pass = (EditText) find(root, v -> v instanceof EditText && "Password".contentEquals(((EditText) v).getHint()));
        // Masking with TYPE_MASK_VARIATION keeps only the variation bits, so the check holds
        // whatever class flag is set beside them.
        assertEquals(InputType.TYPE_TEXT_VARIATION_PASSWORD, pass.getInputType() & InputType.TYPE_MASK_VARIATION);
    }

    /** The listeners of the model's events, each once per event type it asked for. */
    private static List<Object> modelListeners() throws ReflectiveOperationException {
        // The field is private, so it is read by reflection; if the field is renamed,
        // getDeclaredField throws and the test fails.
        Field listeners = Model.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        Object[] pairs = ((TypedListenerList<?, ?>) listeners.get(Model.getInstance())).getListenerList();
        Object[] found = new Object[pairs.length / 2];
        // Keeps every second entry, starting at index 1. For an array of length 4, found[0] comes
        // from index 1 and found[1] from index 3.
        for (int i = 1; i < pairs.length; i += 2)
            found[i / 2] = pairs[i];
        return Arrays.asList(found);
    }

    private boolean headerShows(String text) {
        View view = findText(home.getWindow().getDecorView(), text);
        // Only the view's own visibility is checked; a hidden parent would still let this return
        // true.
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    private void logIn() {
        // Logs in through the model and skips the dialog. Waiting on the rows makes sure the
        // logged-in feeds have loaded before the caller goes on.
        Model.getInstance().doLogin("alice@example.com", "secret");
        await(() -> rows().equals(LOGGED_IN));
    }

    @Test
    public void logInFromTheMenu() {
        startHome();
        press(KeyEvent.KEYCODE_MENU);
        click(dialog(MenuFragment.class).getView(), "Log In");
        View login = dialog(LoginFragment.class).getView();
        assertPasswordField(login);

        // An empty form is refused at once, so the toast is read without waiting.
        click(login, "Log In");
        assertEquals("Please enter your email and password.", ShadowToast.getTextOfLatestToast());

        type(login, "Email address", "alice@example.com");
        type(login, "Password", "wrong");
        click(login, "Log In");
        // A wrong password is refused only after the service answers, hence the wait; the model
        // must still be logged out afterwards.
        await(() -> "Invalid email or password".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(Model.getInstance().isLoggedIn());

        type(login, "Password", "secret");
        click(login, "Log In");
        // A successful login both closes the dialog and reloads the rows, and the header swaps the
        // logged-out tagline for the user's name.
        await(() -> dialog(LoginFragment.class) == null && rows().equals(LOGGED_IN));
        assertTrue(headerShows("Alice Example"));
        assertFalse(headerShows("Watch Vimeo on your TV"));
    }

    @Test
    public void aSecondStartLogsInTheSavedUser() throws Exception {
        startHome();
        logIn();
        controller.pause().stop().destroy();

        // After newProcess() the user comes back logged in and no login dialog shows, so the login
        // has to have been kept across the new process.
        newProcess();
        startHome();
        await(() -> rows().equals(LOGGED_IN) && headerShows("Alice Example"));
        assertNull(dialog(LoginFragment.class));

        controller.pause().stop().destroy();
        startHome(); // launched again in the same process: it starts logged in
        // Logging out through the model brings back the logged-out rows.
        Model.getInstance().doLogout();
        await(() -> rows().equals(LOGGED_OUT));
    }

    @Test
    public void logOutFromTheMenu() {
        startHome();
        logIn();
        press(KeyEvent.KEYCODE_MENU);
        // Log Out in the menu has to restore the logged-out rows and also close the menu.
        click(dialog(MenuFragment.class).getView(), "Log Out");

        await(() -> rows().equals(LOGGED_OUT));
        assertTrue(headerShows("Watch Vimeo on your TV"));
        assertNull(dialog(MenuFragment.class));
    }

    @Test
    public void joinMakesAnAccountAndLogsIn() {
        startHome();
        // On the first row, right moves to the join tile and center opens its dialog.
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        View join = dialog(JoinFragment.class).getView();
        assertPasswordField(join);

        // The terms link opens a TermsFragment above the join form; it is dismissed before the
        // fields are filled.
        findText(join, "By joining you agree to the Terms of Service").performClick();
        dialog(TermsFragment.class).dismiss();

        type(join, "Name", "carol");
        type(join, "Email address", "carol@example.com");
        type(join, "Password", "pass1");
        click(join, "Join");
        // Joining logs the new account in, and the header shows the name that was typed.
        await(() -> Model.getInstance().isLoggedIn() && headerShows("carol"));
        assertEquals("carol@example.com", Model.getInstance().getUser().getEmail());
    }

    @Test
    public void screensStopListeningToTheModelWhenTheyGo() throws Exception {
        startHome();
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        View join = dialog(JoinFragment.class).getView();
        // Each refused Join must leave no extra model listener behind. Resetting the toast between
        // the two rounds lets the second wait see a new toast rather than the first one.
        for (int i = 0; i < 2; i++) {
            click(join, "Join");
            await(() -> "Please give a name, an email address and a password".equals(ShadowToast.getTextOfLatestToast()));
            ShadowToast.reset();
        }
        click(join, "Cancel");
        controller.pause().stop().destroy();
        // A CarouselPage is also created and destroyed, so its listeners have to be removed too;
        // at the end the model must hold no listeners at all.
        Robolectric.buildActivity(CarouselPage.class, new Intent().setClassName("com.valrebex.android.tv",
                CarouselPage.class.getName())).setup().pause().stop().destroy();
        assertEquals(List.of(), modelListeners());
    }

    @Test
    public void backAtTheRowsAsksToQuit() {
        startHome();
        // Back on the rows opens a quit dialog instead of finishing the activity; Cancel keeps it
        // running and Quit finishes it.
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
        // A pause followed by a resume closes the analytics session and opens a new one.
        controller.pause();
        controller.resume();
        StringBuilder log = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Localytics"))
            log.append(item.msg.replaceAll(" \\(.*|;.*", "")).append('\n');
        // The expected order is an open at start, an upload then a close on pause, another upload,
        // and an open on resume.
        assertEquals("session open\nwould upload 1 session events\nsession close\nwould upload 1 session events\nsession open\n", log.toString());
    }
}
