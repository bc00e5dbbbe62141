/*
 * Exercises the on-screen keyboard view, the wizard form and the sound manager inside a
 * Robolectric host activity. The keyboard test sends touches to the centres of keys and applies
 * shift, password toggle and letters in its own action listener, then checks the labels the
 * keyboard shows and the text built. The wizard test links two text fields, steps through them
 * with editor actions and checks the validation error and the submitted values. The audio test
 * reaches the manager's SoundPool by reflection to check that a sound plays only after Robolectric
 * reports it loaded.
 */
package com.valrebex.android.asb.keyboard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.media.SoundPool;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;

import com.valrebex.android.ServiceTestCase;
import com.valrebex.android.asb.audio.SampleAudioManager;
import com.valrebex.android.tv.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The on-screen keyboard, its wizard form and its sounds, as an input method uses them. */
@RunWith(RobolectricTestRunner.class)
public class KeyboardTest {

    /**
     * Reuses ServiceTestCase's host activity, but this class does not extend ServiceTestCase, so
     * no server is started and no singletons are reset.
     */
    private final Activity activity = Robolectric.buildActivity(ServiceTestCase.Host.class).setup().get();

    /**
     * Key coordinates are relative to the keyboard, so the view's padding is added to reach the
     * key's centre; for a key at x 40 with width 60 and left padding 10, x is 10 + 40 + 30 = 80. A
     * DOWN and an UP at the same point 50 ms apart make a tap.
     */
    private static void tap(KeyboardView view, Keyboard.Key key) {
        float x = view.getPaddingLeft() + key.x + key.width / 2f, y = view.getPaddingTop() + key.y + key.height / 2f;
        long now = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void theKeyboardTakesKeysShiftAndShowsOrHidesThePassword() {
        ASBKeyboardView view = new ASBKeyboardView(activity, null);
        ASBKeyboard keyboard = new ASBKeyboard(activity, R.xml.password);
        // With previews off, taps do not need a key preview popup.
        view.setPreviewEnabled(false);
        view.setKeyboard(keyboard);
        activity.setContentView(view);
        view.draw(new Canvas(Bitmap.createBitmap(800, 400, Bitmap.Config.ARGB_8888))); // before any label, description or error
        view.setContentCensored(true);
        view.setInputText("");
        // Shift flips the view's shifted state, the password key flips visibility on the keyboard,
        // and any other positive code is appended as a character, upper-cased while shifted;
        // negative codes other than these two do nothing.
        view.setOnKeyboardActionListener(new KeyboardView.OnKeyboardActionListener() {
            public void onKey(int code, int[] codes) {
                if (code == Keyboard.KEYCODE_SHIFT)
                    view.setShifted(!view.isShifted());
                else if (code == ASBKeyboard.KEYCODE_PWD_TOGGLE)
                    keyboard.setPasswordVisible(!keyboard.isPasswordVisible());
                else if (code > 0)
                    view.setInputText(view.getInputText() + (char) (view.isShifted() ? Character.toUpperCase(code) : code));
            }
            public void onPress(int code) {}
            public void onRelease(int code) {}
            public void onText(CharSequence text) {}
            public void swipeLeft() {}
            public void swipeRight() {}
            public void swipeDown() {}
            public void swipeUp() {}
        });

        // The sequence a, shift, b, shift, c gives "aBc"; the shift key's label follows the state,
        // "ABC" while shifted and "abc" after.
        tap(view, keyboard.getKeyForCode('a'));
        tap(view, keyboard.getShiftKey());
        assertEquals("ABC", keyboard.getShiftKey().label);
        tap(view, keyboard.getKeyForCode('b'));
        tap(view, keyboard.getShiftKey());
        assertEquals("abc", keyboard.getShiftKey().label);
        tap(view, keyboard.getKeyForCode('c'));
        assertEquals("aBc", view.getInputText());

        // The password key's label reads "Show" while hidden and "Hide" once visibility is on.
        assertEquals("Show", keyboard.getPwdKey().label);
        tap(view, keyboard.getPwdKey());
        assertEquals("Hide", keyboard.getPwdKey().label);
        assertTrue(keyboard.isPasswordVisible());
    }

    @Test
    public void theWizardStepsThroughItsFieldsAndReportsTheirValues() {
        // The form builds its views inside this parent.
        FrameLayout parent = new FrameLayout(activity);
        activity.setContentView(parent);
        WizardForm form = new WizardForm(parent, activity);
        WizardField name = new WizardField(WizardForm.FIELD_TYPE_TEXT);
        name.setLabel("Name");
        // createNextField links the email field after the name field, so the form steps from name
        // to email.
        WizardField email = name.createNextField(WizardForm.FIELD_TYPE_TEXT_EMAIL);
        email.setLabel("Email");
        // setOptions(null) must not fail on a field without options, and on the options field it
        // leaves getOptions null.
        email.setOptions(null); // a field that never had options
        WizardField choice = new WizardField(WizardForm.FIELD_TYPE_STATIC_OPTIONS, new String[] {"Yes", "No"});
        choice.setOptions(null);
        assertNull(choice.getOptions());
        List<String> reported = new ArrayList<>();
        form.setWizardListener(new WizardListener() {
            // An empty value fails validation and the error names the field's label; submit
            // records "name <email>" and returns true, since adding to an ArrayList returns true.
            public boolean validateField(WizardField field) { return !field.getCurrentValue().isEmpty(); }
            public String getValidateErrorMessage(WizardField field) { return field.getLabel() + " is empty"; }
            public WizardField getSubmitErrorField() { return null; }
            public boolean submitForm() { return reported.add(name.getValue() + " <" + email.getValue() + ">"); }
            public String getSubmitErrorMessage() { return null; }
            public void cancelForm() { reported.add("cancelled"); }
        });
        form.setFirstField(name);
        form.showWizard();
        // Fields are numbered from 1 in their input extras, so the second, email, has fieldNumber
        // 2.
        assertEquals(2, email.getInputField().getInputExtras(false).getInt("fieldNumber"));

        name.getInputField().setText("Carol");
        // NEXT on the filled name field moves focus to the email field.
        name.getInputField().onEditorAction(EditorInfo.IME_ACTION_NEXT);
        assertTrue(email.getInputField().hasFocus());
        // DONE on the empty email fails validation: the error message goes into the field's input
        // extras and nothing is submitted.
        email.getInputField().onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("Email is empty", email.getInputField().getInputExtras(false).getString("errorMessage"));
        assertTrue(reported.isEmpty());

        // With a value in place, DONE passes validation and submits once.
        email.getInputField().setText("carol@example.com");
        email.getInputField().onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(List.of("Carol <carol@example.com>"), reported);
    }

    @Test
    public void theAudioManagerPlaysASoundResource() throws Exception {
        int sound = 0x7f0f0001; // a caller's raw sound resource
        SampleAudioManager.initializeAudioContext(activity);
        // Playing before the sound is loaded must not play it yet; the manager's SoundPool sits in
        // its "mProcessManager" object under "mShortPlayer".
        SampleAudioManager.getManager().playResourceSound(sound);
        SoundPool pool = (SoundPool) field(field(SampleAudioManager.getManager(), "mProcessManager"), "mShortPlayer");
        assertFalse("played once loaded", shadowOf(pool).wasResourcePlayed(sound));

        // Robolectric's load notification for this resource is what makes the pending sound play.
        shadowOf(pool).notifyResourceLoaded(sound, true);
        assertTrue(shadowOf(pool).wasResourcePlayed(sound));
    }

    /**
     * Looks only at fields declared on the owner's own runtime class; a field from a superclass
     * throws NoSuchFieldException.
     */
    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
