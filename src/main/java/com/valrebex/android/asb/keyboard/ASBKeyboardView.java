/*
 * Extends the platform KeyboardView so it also paints a header above the keys: a label with an
 * optional icon, a row of field-progress dots, a description or error message, and an input box
 * showing the text typed so far. Setters store header state, set mDrawPending and invalidate, and
 * onDraw then repaints that header into an off-screen bitmap drawn over the keys. The header space
 * comes from the view's top padding, which setShowInputField and checkMultiLineText grow or
 * shrink. setKeyboard finds the back, advance and next action keys and the e-mail shortcut keys on
 * each new keyboard, which later enable, visibility and layout calls act on. Hardware key events
 * forwarded through handleOnKeyDown and handleOnKeyUp press and release the matching on-screen
 * keys, so physical typing shows on the keyboard.
 */
package com.valrebex.android.asb.keyboard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Handler;
import android.os.Message;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.KeyEvent;

import com.valrebex.android.asb.audio.SampleAudioManager;
import com.valrebex.android.tv.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Keyboard view that also draws a text input field above the keys.
 */
public class ASBKeyboardView extends KeyboardView {
    /**
     * Constant string names, plus a comma separator for option lists; none of them is read inside
     * this class.
     */
    public class InputExtras {
        public static final String KEYBOARD_LABEL = "label";
        public static final String KEYBOARD_EDITABLE = "isEditable";
        public static final String KEYBOARD_DESCRIPTION = "description";
        public static final String KEYBOARD_HINT = "hint";
        public static final String KEYBOARD_ERROR_MSG = "errorMessage";
        public static final String KEYBOARD_ALLOW_EMPTY = "allowEmpty";
        public static final String KEYBOARD_TYPE_CREDIT_CARD = "card";
        public static final String KEYBOARD_TYPE_EMAIL = "email";
        public static final String KEYBOARD_TYPE_WIFI = "wifi";
        public static final String KEYBOARD_TYPE_WIFI_LOCKED = "wifiLocked";
        public static final String KEYBOARD_TYPE_NAME = "name";
        public static final String KEYBOARD_FIELD_NUMBER = "fieldNumber";
        public static final String KEYBOARD_FIELD_COUNT = "fieldCount";
        public static final String KEYBOARD_TYPE = "type";
        public static final String KEYBOARD_FIELD_IP = "isFieldIp";
        public static final String KEYBOARD_INPUT_FIELD_VISIBLE = "inputVisible";
        public static final String KEYBOARD_NEXT_VISIBLE = "nextVisible";
        public static final String KEYBOARD_ADVANCE_VISIBLE = "advanceVisible";
        public static final String KEYBOARD_BACK_VISIBLE = "backVisible";
        public static final String KEYBOARD_NEXT_LABEL = "nextLabel";
        public static final String KEYBOARD_ADVANCE_LABEL = "advanceLabel";
        public static final String KEYBOARD_BACK_LABEL = "backLabel";
        public static final String KEYBOARD_OPTIONS = "options";
        public static final String KEYBOARD_OPTIONS_SEPARATOR = ",";
    }

    /**
     * Pixel gap placed between password dots when computing and drawing the censored text.
     */
    private static final int PWD_CHAR_PADDING = 2;
    /**
     * Used with mBottomPadding to set how far the label text is pushed right of the icon.
     */
    private static final int ICON_PICTURE_WIDTH = 30;
    /**
     * Horizontal amount the icon is shifted left of the header origin before drawing, then added
     * back afterwards.
     */
    private static final int ICON_GLOW_WIDTH = 20;
    /**
     * Added to the right edge of the header rectangle, so the header is this many pixels wider
     * than the view width minus both doubled side paddings.
     */
    private static final int HEADER_WIDTH_PIXELPERFECT_ADJUSTMENT = 7;

    /**
     * Indexes into mActionKeys, mActionKeysVisible and the per-key size array in layoutActionKeys;
     * the order back, advance, next is also the left-to-right order the keys are laid out in.
     */
    private static final int ACTION_KEY_BACK = 0;
    private static final int ACTION_KEY_ADVANCE = 1;
    private static final int ACTION_KEY_NEXT = 2;

    /**
     * Names of KeyboardView methods looked up by reflection in getParentMethod; if a name is not
     * found, the color setter returns false.
     */
    private static final String KEYBOARD_METHOD_SETFOCUSEDTEXTCOLOR = "setFocusedTextColor";
    private static final String KEYBOARD_METHOD_SETDISABLEDTEXTCOLOR = "setDisabledTextColor";

    /**
     * Off-screen bitmap holding the painted header; onBufferDraw replaces it and its canvas
     * whenever a redraw is pending.
     */
    private Bitmap mBuffer;
    private Canvas mCanvas;
    private ASBKeyboard mNumericKeyboard = null;
    private ASBKeyboard mOptionKeyboard = null;
    /**
     * Option keys in selection order; index 0 is the initial option key from the static option
     * layout, and further keys are appended by setInputSelectOptions and removed again by
     * clearOptions.
     */
    private List<Keyboard.Key> mOptionKeys = null;
    /**
     * Set by every setter that changes header content; onDraw repaints the buffer only while it is
     * true or no buffer exists, and onBufferDraw clears it.
     */
    private boolean mDrawPending = true;
    private Drawable mLabelIcon = null;
    private String mInputText = null;
    private String mInputDescription;
    private String mInputErrorMsg;
    private String mInputLabel;
    private String mInputHint;
    /**
     * Index 0 holds the shift-off label and index 1 the shift-on label, picked by setShifted from
     * the shifted flag.
     */
    private String[] mShiftLabel = {null, null};
    /**
     * Index 0 is the hidden-password label and index 1 the visible one; setKeyboard passes them as
     * the keyboard's show and hide labels.
     */
    private String[] mPasswordLabel = {null, null};
    /**
     * Position and count drive the progress dots; -1 means unset, and dots are drawn only when the
     * count is above 1.
     */
    private int mInputPosition = -1;
    private int mInputCount = -1;
    private boolean mIsPasswordField = false;
    /**
     * True from a setInputText call with showLastChar until the handler message fires, letting the
     * newest password character show in plain text.
     */
    private boolean mShowLastCharacter = false;
    private boolean mIsEditable = true;
    private boolean mShowInputField = true;
    private boolean mAllowEmpty = true;
    private String[] mInputSelectOptions = null;
    /**
     * Action keys found on the current keyboard by their single key code; an entry stays null if
     * no keyboard has supplied that key yet.
     */
    private Keyboard.Key[] mActionKeys = {null, null, null};
    /**
     * Requested visibility per action key, by default back and next shown and advance hidden;
     * setKeyboard reapplies it to each new keyboard.
     */
    private boolean[] mActionKeysVisible = {true, false, true};
    /**
     * Keys whose code list has more than one code and starts with the at or dot code;
     * checkEmptyText enables or disables them with the next and advance keys.
     */
    private List<Keyboard.Key> mEmailShortcutKeys;

    /**
     * Action key widths; full equals two half widths plus one key spacing, so a single wide key
     * covers exactly two half keys and the gap between them.
     */
    private int mActionKeySizeFull;
    private int mActionKeySizeNormal;
    private int mActionKeySizeHalf;
    private int mActionKeySizeSmall;

    // Padding
    private int mSidePadding;
    /**
     * Key spacing, reused as inner padding of the input box and as the gap between action keys.
     */
    private int mInputPadding;
    private int mBottomPadding;
    private int mInputHeight;
    private int mDefaultTopPadding;
    /**
     * Input box height for read-only text, grown by one line height per extra text line;
     * checkMultiLineText sets it.
     */
    private int mMultilineHeight;

    // Text Size
    private int mInputLabelSize;
    private int mInputHintSize;
    private int mInputTextSize;
    private int mInputTextNonEditableSize;
    private int mInputDescriptionSize;

    // Drawables
    private Drawable mInputBackground;
    private Drawable mPasswordCensor;
    private Drawable mFieldPast;
    private Drawable mFieldCurrent;
    private Drawable mFieldFuture;
    private Drawable mErrorBackground;

    // Colors
    private int mInputColor;
    private int mInputNonEditableColor;
    private int mInputErrorColor;
    private int mInputDescriptionColor;
    private int mInputBgColor;
    private int mLabelColor;
    private int mHintColor;

    private Paint mPaint;
    private InternalHandler mHandler;

    private int mHighlightTimeMs;
    private int mShowLastCharacterDelayMs;

    /**
     * Both constructors let the superclass read its XML attributes first, then run init to load
     * this view's resources.
     */
    public ASBKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ASBKeyboardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Loads every dimension, drawable, color, integer and string the header painter needs, builds
     * the option keyboard and the shared Paint, and records the starting top padding.
     */
    private void init() {
        Context myContext = getContext();

        // Create audio context
        SampleAudioManager.initializeAudioContext(myContext);

        // Create option keyboard in case we need it
        mOptionKeyboard = new ASBKeyboard(myContext, R.xml.static_options);
        mOptionKeys = new ArrayList<Keyboard.Key>();
        // The initial option key serves as the template that setInputSelectOptions relabels and
        // creates further keys after; if the layout lacks it, the list starts empty.
        Keyboard.Key initialOption = mOptionKeyboard.getKeyForCode(ASBKeyboard.KEYCODE_INITIAL_OPTION);
        if (initialOption != null) {
            mOptionKeys.add(initialOption);
        }

        // Get relevant dimensional values
        Resources res = getResources();
        mSidePadding = res.getDimensionPixelSize(R.dimen.keyboard_side_padding);
        mBottomPadding = res.getDimensionPixelSize(R.dimen.input_field_vertical_gap);
        mInputHeight = res.getDimensionPixelSize(R.dimen.input_field_height);
        mInputPadding = res.getDimensionPixelSize(R.dimen.key_spacing);
        mActionKeySizeNormal = res.getDimensionPixelSize(R.dimen.key_size_4x);
        mActionKeySizeHalf = res.getDimensionPixelSize(R.dimen.key_size_5x);
        // Example: a half width of 100 px and a key spacing of 10 px give a full width of 2 * 100
        // + 10 = 210 px.
        mActionKeySizeFull = mActionKeySizeHalf * 2 + mInputPadding;
        mActionKeySizeSmall = res.getDimensionPixelSize(R.dimen.key_size_2x);

        mInputTextSize = res.getDimensionPixelSize(R.dimen.input_text_size);
        mInputTextNonEditableSize = res.getDimensionPixelSize(R.dimen.input_text_non_editable_size);
        mInputLabelSize = res.getDimensionPixelSize(R.dimen.input_label_size);
        mInputHintSize = res.getDimensionPixelSize(R.dimen.input_hint_size);
        mInputDescriptionSize = res.getDimensionPixelSize(R.dimen.input_description_size);

        // Get relevant drawables
        mInputBackground = res.getDrawable(R.drawable.text_entry_field);
        mPasswordCensor = res.getDrawable(R.drawable.password_censor);
        mFieldPast = res.getDrawable(R.drawable.keyboard_form_indicator_done);
        mFieldCurrent = res.getDrawable(R.drawable.keyboard_form_indicator_current);
        mFieldFuture = res.getDrawable(R.drawable.keyboard_form_indicator_next);
        mErrorBackground = getResources().getDrawable(R.drawable.keyboard_error_bg);

        // Get relevant colors
        mInputColor = res.getColor(R.color.text_input_field);
        mInputNonEditableColor = res.getColor(R.color.text_input_non_editable);
        mInputDescriptionColor = res.getColor(R.color.text_input_description);
        mInputErrorColor = res.getColor(R.color.text_input_error);
        mInputBgColor = res.getColor(R.color.text_input_bg);
        mLabelColor = res.getColor(R.color.text_default);
        mHintColor = res.getColor(R.color.text_input_hint);

        mHighlightTimeMs = res.getInteger(R.integer.highlight_time_ms);
        mShowLastCharacterDelayMs = res.getInteger(R.integer.show_last_char_delay_ms);

        // Grab Strings we may need to render
        mShiftLabel[0] = res.getString(R.string.key_label_shift_off);
        mShiftLabel[1] = res.getString(R.string.key_label_shift_on);
        mPasswordLabel[0] = res.getString(R.string.key_label_password_hidden);
        mPasswordLabel[1] = res.getString(R.string.key_label_password_visible);

        // Setup the paint
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setTextSize(mInputTextSize);
        mPaint.setTextAlign(Paint.Align.LEFT);
        mPaint.setTypeface(Typeface.DEFAULT);
        mPaint.setAlpha(255);

        // The no-argument Handler binds to the looper of the thread that constructs the view, so
        // delayed messages and posted runnables run on that thread.
        mHandler = new InternalHandler();

        // Set the focused and disabled text colors through reflection; failures are ignored.
        setAmazonFocusedTextColor(res.getColor(R.color.text_focused));
        setAmazonDisabledTextColor(res.getColor(R.color.text_disabled));

        mEmailShortcutKeys = new ArrayList<Keyboard.Key>();
        // Captured after init so checkMultiLineText can rebuild the top padding from this base
        // instead of adding extra lines on top of earlier extra lines.
        mDefaultTopPadding = getPaddingTop();
    }

    /**
     * Enables or disables censoring of the input text as a password
     *
     * @param on boolean
     */
    public void setContentCensored(boolean on) {
        // Only marks the header dirty; the censoring itself happens in onBufferDraw, which swaps
        // the characters for password dots.
        mIsPasswordField = on;
        mDrawPending = true;
        invalidate();
    }

    public boolean isContentCensored() {
        return mIsPasswordField;
    }

    /**
     * Sets an icon for the keyboard label
     *
     * @param icon icon
     */
    public void setLabelIcon(Drawable icon) {
        mLabelIcon = icon;
        mDrawPending = true;
        invalidate();
    }

    public Drawable getLabelIcon() {
        return mLabelIcon;
    }

    public void setEditable(boolean on) {
        // Editable state changes how text is measured, so checkMultiLineText runs to recompute the
        // read-only box height and top padding before redrawing.
        mIsEditable = on;
        mDrawPending = true;
        checkMultiLineText();
        invalidate();
    }

    public boolean isEditable() {
        return mIsEditable;
    }

    /**
     * The guard makes repeated calls with the same value no-ops, so the input height plus gap is
     * added to or removed from the top padding only on a real change.
     */
    public void setShowInputField(boolean on) {
        if (mShowInputField != on) {
            mShowInputField = on;
            mDrawPending = true;
            // Example: an input height of 60 px and a gap of 12 px move the top of the keys down
            // or up by 72 px.
            int extraSize = getInputHeight() + mBottomPadding;
            int l = getPaddingLeft();
            int t = getPaddingTop();
            int r = getPaddingRight();
            int b = getPaddingBottom();
            if (on) {
                t += extraSize;
            } else {
                t -= extraSize;
            }
            setPadding(l, t, r, b);
            invalidate();
        }
    }

    public boolean isShowingInputField() {
        return mShowInputField;
    }

    public void setNumericKeyboard(ASBKeyboard kb) {
        mNumericKeyboard = kb;
    }

    /**
     * Clearing any pending hide message first restarts the reveal timer on each call, so the
     * newest character stays visible for the full delay after every keystroke.
     */
    public void setInputText(String text, boolean showLastChar) {
        mHandler.removeMessages(InternalHandler.LAST_CHAR_PWD_VISIBLE);
        mInputText = text;
        mDrawPending = true;
        if (showLastChar) {
            mShowLastCharacter = true;
            mHandler.sendEmptyMessageDelayed(InternalHandler.LAST_CHAR_PWD_VISIBLE,
                    mShowLastCharacterDelayMs);
        }
        // Recomputes whether next, advance and the e-mail keys are enabled for the new text, then
        // adjusts height for multi-line read-only text.
        checkEmptyText();
        checkMultiLineText();

        invalidate();
    }

    /**
     * Reveals the last character by default, as a keystroke would.
     */
    public void setInputText(String text) {
        setInputText(text, true);
    }

    public String getInputText() {
        return mInputText;
    }

    public String getInputLabel() {
        return mInputLabel;
    }

    public void setInputLabel(String label) {
        mInputLabel = label;
        mDrawPending = true;
        invalidate();
    }

    public String getInputHint() {
        return mInputHint;
    }

    public void setInputHint(String hint) {
        mInputHint = hint;
        mDrawPending = true;
        invalidate();
    }

    public String getInputDescription() {
        return mInputDescription;
    }

    public void setInputDescription(String description) {
        mInputDescription = description;
        mDrawPending = true;
        invalidate();
    }

    public String getInputErrorMessage() {
        return mInputErrorMsg;
    }

    /**
     * Sets an error message for the text entry field
     *
     * @param errorMessage text of the error message
     */
    public void setInputErrorMessage(String errorMessage) {
        mInputErrorMsg = errorMessage;
        mDrawPending = true;
        invalidate();
    }

    public int getInputPosition() {
        return mInputPosition;
    }

    public void setInputPosition(int pos) {
        mInputPosition = pos;
        mDrawPending = true;
        invalidate();
    }

    public int getInputCount() {
        return mInputCount;
    }

    public void setInputCount(int total) {
        mInputCount = total;
        mDrawPending = true;
        invalidate();
    }

    /**
     * Whether to allow next/advance keys if the text input field is empty
     * @param on true/false
     */
    public void setAllowEmpty(boolean on) {
        mAllowEmpty = on;
        mDrawPending = true;
        invalidateAllKeys();
        invalidate();
    }

    public boolean getAllowEmpty() {
        return mAllowEmpty;
    }

    /**
     * Keys are enabled when empty input is allowed or the text has at least one character; the
     * option keyboard is skipped. A key is redrawn only when the keyboard's enable call returns
     * true, while the back key is always redrawn and its enabled state is never changed here.
     */
    private void checkEmptyText() {
        boolean enabled = (getAllowEmpty() || !getInputText().isEmpty());
        ASBKeyboard kb = (ASBKeyboard)getKeyboard();
        if (kb != mOptionKeyboard) {
            if (kb.setAmazonKeyEnabled(mActionKeys[ACTION_KEY_ADVANCE], enabled)) {
                invalidateKey(kb.getAmazonKeyIndex(mActionKeys[ACTION_KEY_ADVANCE]));
            }
            if (kb.setAmazonKeyEnabled(mActionKeys[ACTION_KEY_NEXT], enabled)) {
                invalidateKey(kb.getAmazonKeyIndex(mActionKeys[ACTION_KEY_NEXT]));
            }
            if (mActionKeys[ACTION_KEY_BACK] != null) {
                invalidateKey(kb.getAmazonKeyIndex(mActionKeys[ACTION_KEY_BACK]));
            }
            for (Keyboard.Key key : mEmailShortcutKeys) {
                if (kb.setAmazonKeyEnabled(key, enabled)) {
                    invalidateKey(kb.getAmazonKeyIndex(key));
                }
            }
        }
    }

    /**
     * Top padding is rebuilt from mDefaultTopPadding rather than from the current padding.
     * Read-only text grows by one line height per newline, while editable text keeps the base
     * input height and leaves the padding untouched.
     */
    private void checkMultiLineText() {
        int l = getPaddingLeft();
        int t = mDefaultTopPadding;
        int r = getPaddingRight();
        int b = getPaddingBottom();

        if (!isEditable()) {
            // Counts lines by splitting on newline; one line gives zero extra lines.
            int extraLines = getInputText().split("\n").length - 1;
            if (extraLines > 0) {
                Paint p = mPaint;
                p.setTextSize(mInputTextNonEditableSize);
                // Example: a text size of 30 px and a descent of 7.5 px give (int) 37.5 = 37 px
                // per line, so three lines add 2 * 37 = 74 px to the top padding and the box
                // height.
                int extraSize = ((int) (p.getTextSize() + p.descent())) * extraLines;
                t = t + extraSize;
                mMultilineHeight = mInputHeight + extraSize;
            } else {
                mMultilineHeight = mInputHeight;
            }
            setPadding(l, t, r, b);
            invalidate();
        } else {
            mMultilineHeight = mInputHeight;
        }
    }

    /**
     * Editable fields always use the fixed height; read-only ones use the multi-line height from
     * checkMultiLineText, so that method must have run for a current value.
     */
    private int getInputHeight() {
        int size = mInputHeight;
        if (!isEditable()) {
            size = mMultilineHeight;
        }

        return size;
    }

    /**
     * Populates the keyboard with selectable options.
     *
     * @param options        array of selectable options
     * @param initialSelect  initially selected option
     */
    public void setInputSelectOptions(String[] options, String initialSelect) {
        if (options != null) {
            // Format the options keyboard, each new key following the previous one
            Keyboard.Key optKey = mOptionKeys.get(0);
            for (int i = 0; i < options.length; i++) {
                // -1 terminates the code list
                int[] codes = {i + ASBKeyboard.KEYCODE_INITIAL_OPTION, -1};
                if (i > 0) {
                    // Amazon method for adding keys
                    optKey = mOptionKeyboard
                            .amazonCreateNewKey(true, optKey);
                    mOptionKeys.add(optKey);
                }
                optKey.label = options[i];
                optKey.codes = codes;
                // Focus goes to the option whose label equals initialSelect; with no match nothing
                // is focused here.
                if (initialSelect != null && initialSelect.equals(optKey.label)) {
                    mOptionKeyboard.amazonFocusKey(optKey);
                }
            }

            // Append a back key.
            Keyboard.Key backKey = mOptionKeyboard
                    .amazonCreateNewKey(true, optKey);
            Resources res = getResources();
            backKey.codes = new int[] {ASBKeyboard.KEYCODE_PREVIOUS_FIELD};
            backKey.height = res.getDimensionPixelSize(R.dimen.key_special_height);
            backKey.icon = res.getDrawable(R.drawable.key_icon_back);
            backKey.label = res.getString(R.string.key_label_back);
            // The back key is made a special-height key and pushed down by one key spacing to
            // stand apart from the option list.
            backKey.y += mInputPadding;

            setKeyboard(mOptionKeyboard);
            requestLayout();
        }

        mInputSelectOptions = options;
    }

    /**
     * Finds the focused key by identity in mOptionKeys, so its index is also the index into the
     * options array; -1 when the option keyboard is not current, no options are set, or no option
     * key is focused.
     */
    public int getSelectedOptionIndex() {
        int option = -1;
        ASBKeyboard kb = (ASBKeyboard)getKeyboard();
        if (kb == mOptionKeyboard && mInputSelectOptions != null) {
            Keyboard.Key focusedKey = kb.getAmazonFocusedKey();
            for (int i = 0; i < mOptionKeys.size(); i++) {
                if (mOptionKeys.get(i) == focusedKey) {
                    option = i;
                    break;
                }
            }
        }
        return option;
    }

    /**
     * Returns null for any index outside the stored options, including -1 from
     * getSelectedOptionIndex.
     */
    public String getInputOptionValue(int index) {
        String value = null;
        if (mInputSelectOptions != null && index >= 0 && index < mInputSelectOptions.length) {
            value = mInputSelectOptions[index];
        }
        return value;
    }

    public boolean isSelectOptionKeyboard() {
        return mInputSelectOptions != null;
    }

    /**
     * Removes all option keys except the first one, along with the back key
     */
    private void clearOptions() {
        if (mInputSelectOptions != null) {
            while (mOptionKeys.size() > 1) {
                Keyboard.Key key = mOptionKeys.get(mOptionKeys.size() - 1);
                mOptionKeyboard.amazonRemoveKey(key);
                mOptionKeys.remove(key);
            }
            // Get rid of the back key if put in place by setInputSelectOptions()
            mOptionKeyboard.amazonRemoveKey(mActionKeys[ACTION_KEY_BACK]);
        }
    }

    /**
     * Ignored unless the option keyboard is current and the index is within the option keys.
     */
    public void setSelectedOption(int index) {
        ASBKeyboard kb = (ASBKeyboard)getKeyboard();
        if (kb == mOptionKeyboard && index >= 0 && index < mOptionKeys.size()) {
            kb.amazonFocusKey(mOptionKeys.get(index));
        }
    }

    public String[] getInputSelectOptions() {
        return mInputSelectOptions;
    }

    /**
     * Highlights or unhighlights a specific key code within a provided keyboard
     *
     * @param code    Key code
     * @param pressed Highlight the key or not
     */
    private void setKeyCodePressed(int code, boolean pressed, ASBKeyboard keyboard) {
        if (keyboard != null) {
            Keyboard.Key pressedKey = keyboard.getKeyForCode(code);
            if (pressedKey == null) {
                String typedChar = "" + (char) code;
                // Account for case insensitivity
                // NOTE: When supporting other languages, this would need to be changed
                pressedKey = keyboard.getKeyForCode(typedChar.toLowerCase().charAt(0));
            }
            if (pressedKey != null) {
                int keyIndex = keyboard.getAmazonKeyIndex(pressedKey);
                pressedKey.pressed = pressed;
                invalidateKey(keyIndex);
            }
        }
    }

    private void setKeyCodePressed(int code, boolean pressed) {
        setKeyCodePressed(code, pressed, (ASBKeyboard)getKeyboard());
    }

    /**
     * Simulates keyboard interaction for a specific key code in response to
     * hardware keyboard interaction
     *
     * @param code Key code
     */
    private void highlightKeyCode(final int code) {
        // The keyboard is captured now so the delayed release targets the same keyboard even if
        // another keyboard has been set by then.
        final ASBKeyboard kb = (ASBKeyboard)getKeyboard();
        setKeyCodePressed(code, true, kb);
        // Presses the key at once and releases it after mHighlightTimeMs, giving a brief flash for
        // keys with no matching key-up handling.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setKeyCodePressed(code, false, kb);
            }
        }, mHighlightTimeMs);
    }

    /**
     * Handle on key pressed events sent from parent to simulate hardware keyboard
     * interaction
     */
    public void handleOnKeyDown(int keyCode, KeyEvent event) {
        // Only the first down event of a press counts, so holding a hardware key does not press
        // its on-screen key again.
        if (event.getRepeatCount() == 0) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                case KeyEvent.KEYCODE_ESCAPE:
                    // Navigation keys first release shift, so a shift shown pressed from the
                    // keyboard's shift or menu key does not stay lit when moving between fields.
                    setKeyCodePressed(Keyboard.KEYCODE_SHIFT, false);
                    // Back key
                    highlightKeyCode(ASBKeyboard.KEYCODE_PREVIOUS_FIELD);
                    break;
                case KeyEvent.KEYCODE_SHIFT_LEFT:
                case KeyEvent.KEYCODE_SHIFT_RIGHT:
                    setKeyCodePressed(Keyboard.KEYCODE_SHIFT, true);
                    break;
                case KeyEvent.KEYCODE_TAB:
                    setKeyCodePressed(Keyboard.KEYCODE_SHIFT, false);
                    // Shift+Tab flashes the back key and plain Tab flashes the next key.
                    if (event.isShiftPressed()) {
                        // Back key
                        highlightKeyCode(ASBKeyboard.KEYCODE_PREVIOUS_FIELD);
                    } else {
                        // Next key
                        highlightKeyCode(ASBKeyboard.KEYCODE_NEXT_FIELD);
                    }
                    break;
                case KeyEvent.KEYCODE_SPACE:
                case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                    setKeyCodePressed(ASBKeyboard.KEYCODE_VALUE_SPACE, true);
                    break;
                case KeyEvent.KEYCODE_DEL:
                case KeyEvent.KEYCODE_MEDIA_REWIND:
                    setKeyCodePressed(Keyboard.KEYCODE_DELETE, true);
                    break;
                case KeyEvent.KEYCODE_MENU:
                    setKeyCodePressed(Keyboard.KEYCODE_SHIFT, true);
                    break;
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    setKeyCodePressed(Keyboard.KEYCODE_SHIFT, false);
                    // Next key
                    highlightKeyCode(ASBKeyboard.KEYCODE_NEXT_FIELD);
                    break;
                default:
                    // Any other printing key presses the key whose code equals the event's Unicode
                    // character; handleOnKeyUp releases it by the same rule.
                    if (event.isPrintingKey()) {
                        int newCode = event.getUnicodeChar();
                        setKeyCodePressed(newCode, true);
                    }
                    break;
            }
        }
    }

    /**
     * Handle on key up events sent from parent to simulate hardware keyboard
     * interaction
     */
    public void handleOnKeyUp(int keyCode, KeyEvent event) {
        // Releases keys pressed in handleOnKeyDown; back, escape, tab and play are absent because
        // highlightKeyCode releases those on its own timer. Unlike key-down there is no repeat
        // check.
        switch (keyCode) {
            case KeyEvent.KEYCODE_SHIFT_LEFT:
            case KeyEvent.KEYCODE_SHIFT_RIGHT:
                setKeyCodePressed(Keyboard.KEYCODE_SHIFT, false);
                break;
            case KeyEvent.KEYCODE_SPACE:
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                setKeyCodePressed(ASBKeyboard.KEYCODE_VALUE_SPACE, false);
                break;
            case KeyEvent.KEYCODE_DEL:
            case KeyEvent.KEYCODE_MEDIA_REWIND:
                setKeyCodePressed(Keyboard.KEYCODE_DELETE, false);
                break;
            case KeyEvent.KEYCODE_MENU:
                setKeyCodePressed(Keyboard.KEYCODE_SHIFT, false);
                break;
            default:
                if (event.isPrintingKey()) {
                    int newCode = event.getUnicodeChar();
                    setKeyCodePressed(newCode, false);
                }
                break;
        }
    }

    public void setActionVisibility(boolean back, boolean advance, boolean next) {
        ASBKeyboard kb = (ASBKeyboard)getKeyboard();
        // The option keyboard never shows a next key, whatever the caller asks for.
        if (kb == mOptionKeyboard) {
            next = false;
        }
        mActionKeysVisible[ACTION_KEY_BACK] = back;
        mActionKeysVisible[ACTION_KEY_ADVANCE] = advance;
        mActionKeysVisible[ACTION_KEY_NEXT] = next;

        if (kb != null) {
            kb.setAmazonKeyVisible(mActionKeys[ACTION_KEY_BACK], mActionKeysVisible[ACTION_KEY_BACK]);
            kb.setAmazonKeyVisible(mActionKeys[ACTION_KEY_ADVANCE], mActionKeysVisible[ACTION_KEY_ADVANCE]);
            kb.setAmazonKeyVisible(mActionKeys[ACTION_KEY_NEXT], mActionKeysVisible[ACTION_KEY_NEXT]);
        }
        layoutActionKeys();
    }

    /**
     * Counts action keys that both exist on the current keyboard and are marked visible;
     * layoutActionKeys picks widths from this count.
     */
    private int getActionButtonsCount() {
        int length = 0;
        if (mActionKeys[ACTION_KEY_BACK] != null && mActionKeysVisible[ACTION_KEY_BACK]) {
            length++;
        }
        if (mActionKeys[ACTION_KEY_ADVANCE] != null && mActionKeysVisible[ACTION_KEY_ADVANCE]) {
            length++;
        }
        if (mActionKeys[ACTION_KEY_NEXT] != null && mActionKeysVisible[ACTION_KEY_NEXT]) {
            length++;
        }
        return length;
    }

    /**
     * Lays out the action keys at the keyboard bottom based on their visibility.
     */
    private void layoutActionKeys() {
        ASBKeyboard kb = (ASBKeyboard)getKeyboard();
        if (kb != null) {
            int visibleCount = getActionButtonsCount();

            int[] keySizes = new int[] {mActionKeySizeNormal, mActionKeySizeSmall, mActionKeySizeNormal};
            List<Keyboard.Key> keys = kb.getKeys();

            int x = 0;
            if (!keys.isEmpty()) {
                x = keys.get(0).gap;
            }

            if (visibleCount == 1) {
                keySizes[ACTION_KEY_BACK] = mActionKeySizeFull;

            } else if (visibleCount == 2) {
                keySizes[ACTION_KEY_BACK] = mActionKeySizeHalf;
                keySizes[ACTION_KEY_NEXT] = mActionKeySizeHalf;
            }
            Keyboard.Key anActionKey = null;
            for (int i = 0; i < mActionKeys.length; i++) {
                if (mActionKeys[i] != null && mActionKeysVisible[i]) {
                    mActionKeys[i].x = x;
                    mActionKeys[i].width = keySizes[i];
                    // Example: two visible keys with half width 100 and spacing 10 starting at gap
                    // 5 land at x = 5 and x = 115.
                    x += keySizes[i] + mInputPadding;
                    if (anActionKey == null) {
                        anActionKey = mActionKeys[i];
                    }
                }
            }
            // The first visible action key is the reference the keyboard uses to relayout the rows
            // around the action row; it is null when no action key is visible.
            kb.amazonRelayoutSurroundingRows(anActionKey, true);
            invalidateAllKeys();
            invalidate();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Plays the navigation sound once per D-pad press, then always hands the event to the
        // superclass for the real focus movement.
        if (event.getRepeatCount() == 0) {
            // Play a navigation sound for D-pad movement
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_DPAD_DOWN:
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    SampleAudioManager.getManager().playNavigationSound();
                    break;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Ensure the keyboard is reformatted each time a new keyboard is set
     */
    @Override
    public void setKeyboard(Keyboard keyboard) {
        ASBKeyboard kb;
        kb = (ASBKeyboard)getKeyboard();
        // Option keys added for the previous selection are removed before leaving the option
        // keyboard, so later calls start from only the template key.
        if (kb == mOptionKeyboard) {
            clearOptions();
        }
        super.setKeyboard(keyboard);

        kb = (ASBKeyboard)getKeyboard();
        if (kb != null) {
            // The show label is the hidden-state string and the hide label the visible-state
            // string; the current visibility is then applied again on the new keyboard.
            kb.setShowPasswordLabel(mPasswordLabel[0]);
            kb.setHidePasswordLabel(mPasswordLabel[1]);
            kb.setPasswordVisible(kb.isPasswordVisible());

            // Collect the action keys and the e-mail shortcut keys of the new keyboard.
            mEmailShortcutKeys.clear();
            for (Keyboard.Key key : kb.getKeys()) {
                // Counts codes up to the first -1 terminator, so codeCount is the real number of
                // codes on the key.
                int codeCount = 0;
                for (int code : key.codes) {
                    if (code != -1) {
                        codeCount++;
                    } else {
                        break;
                    }
                }
                // Single-code keys are matched to the back, advance and next slots; a slot keeps
                // its earlier key when the new keyboard has no key with that code.
                if (codeCount == 1) {
                    switch (key.codes[0]) {
                        case ASBKeyboard.KEYCODE_PREVIOUS_FIELD:
                            mActionKeys[ACTION_KEY_BACK] = key;
                            break;
                        case ASBKeyboard.KEYCODE_ADVANCED_FIELD:
                            mActionKeys[ACTION_KEY_ADVANCE] = key;
                            break;
                        case ASBKeyboard.KEYCODE_NEXT_FIELD:
                            mActionKeys[ACTION_KEY_NEXT] = key;
                            break;
                    }
                } else if (codeCount > 1 && (key.codes[0] == ASBKeyboard.KEYCODE_VALUE_AT || key.codes[0] == ASBKeyboard.KEYCODE_VALUE_DOT)) {
                    mEmailShortcutKeys.add(key);
                }
            }
            // The stored visibility is applied to the freshly found action keys before they are
            // laid out.
            kb.setAmazonKeyVisible(mActionKeys[ACTION_KEY_BACK], mActionKeysVisible[ACTION_KEY_BACK]);
            kb.setAmazonKeyVisible(mActionKeys[ACTION_KEY_ADVANCE], mActionKeysVisible[ACTION_KEY_ADVANCE]);
            kb.setAmazonKeyVisible(mActionKeys[ACTION_KEY_NEXT], mActionKeysVisible[ACTION_KEY_NEXT]);
            layoutActionKeys();
        }
    }

    /**
     * Updates the shift key label to match the shift state
     */
    @Override
    public boolean setShifted(boolean shifted) {
        // The label changes before the superclass call, so any redraw it triggers already shows
        // the new text.
        ASBKeyboard kb = (ASBKeyboard)getKeyboard();
        if (kb != null) {
            Keyboard.Key shftKey = kb.getShiftKey();
            if (shftKey != null) {
                shftKey.label = mShiftLabel[(shifted ? 1 : 0)];
            }
        }

        return super.setShifted(shifted);
    }

    /*
     * Reports long presses to the listener; a long press on delete is sent as a long-delete code.
     */
    @Override
    protected boolean onLongPress(Keyboard.Key key) {
        // Long-press on delete is sent as the input-clear code, in both the primary code and a
        // copy of the code list, so the key's own codes stay unchanged. The method returns false,
        // reporting the long press as not consumed.
        KeyboardView.OnKeyboardActionListener listener = getOnKeyboardActionListener();
        if (listener != null) {
            int code = key.codes[0];
            int[] codes = key.codes.clone();
            if (key.codes[0] == Keyboard.KEYCODE_DELETE) {
                code = ASBKeyboard.KEYCODE_INPUT_CLEAR;
                codes[0] = ASBKeyboard.KEYCODE_INPUT_CLEAR;
            }
            listener.onKey(code, codes);
        }
        return false;
    }


    @Override
    public void onDraw(Canvas canvas) {
        // The superclass draws the keys first, then the header bitmap is drawn over the whole view
        // at the origin.
        super.onDraw(canvas);
        if (mDrawPending || mBuffer == null) {
            onBufferDraw();
        }
        canvas.drawBitmap(mBuffer, 0, 0, null);
    }

    /**
     * Draws the input field header and text on a buffer bitmap canvas.
     */
    @SuppressLint("NewApi")
    private void onBufferDraw() {
        int width = Math.max(1, getWidth());
        int height = Math.max(1, getHeight());
        if (mBuffer == null || mDrawPending) {
            mBuffer = Bitmap.createBitmap(getResources().getDisplayMetrics(), width, height, Bitmap.Config.ARGB_8888);
            mCanvas = new Canvas(mBuffer);
        }
        Canvas canvas = mCanvas;
        Drawable inputBg = mInputBackground;
        Drawable iconLbl = mLabelIcon;
        Drawable fieldIndicatorPrev = mFieldPast;
        Drawable fieldIndicatorCurr = mFieldCurrent;
        Drawable fieldIndicatorNext = mFieldFuture;
        Drawable errorBackground = mErrorBackground;
        Paint paint = mPaint;

        float advance = 0;
        // Header spans from twice the side padding on the left to the view width plus the
        // adjustment minus twice the side padding; its bottom is the top padding less the gap
        // below the input box when the box is shown.
        Rect r = new Rect(mSidePadding * 2, 0, width + HEADER_WIDTH_PIXELPERFECT_ADJUSTMENT - (mSidePadding * 2), getPaddingTop()
                - (mShowInputField ? mBottomPadding : 0));
        // Moves the origin to the top-left of the input box, or to the header bottom when the box
        // is hidden.
        canvas.translate(r.left, r.bottom - (mShowInputField ? getInputHeight() : 0));

        // Draw Label and Icon
        float transHeight = mBottomPadding + paint.descent() / 2;
        paint.setTextSize(mInputLabelSize);
        paint.setColor(mLabelColor);
        canvas.translate(0, -transHeight);
        if (iconLbl != null) {
            // Move cursor left from edge of keys and up to center of Label.
            int intrinsicHeight = iconLbl.getIntrinsicHeight();
            int intrinsicWidth = iconLbl.getIntrinsicWidth();
            float fontHeight = paint.getTextSize();
            // Moves left by the glow width and up by half the icon plus half the font height, so
            // the icon's middle lines up with the label text.
            canvas.translate(-ICON_GLOW_WIDTH, -(intrinsicHeight / 2 + (fontHeight / 2)));
            advance = mBottomPadding + ICON_PICTURE_WIDTH;

            iconLbl.setBounds(0, 0, intrinsicWidth, intrinsicHeight);
            iconLbl.draw(canvas);
            // Undoes the offset and steps right by advance, so the label text starts after the
            // icon; the translate after the text removes that step again.
            canvas.translate(ICON_GLOW_WIDTH + advance, intrinsicHeight / 2 + (fontHeight / 2));
        }
        if (mInputLabel != null) canvas.drawText(mInputLabel, 0, 0, paint);
        canvas.translate(-advance, 0);

        // Draw Progress Indicator
        if (mInputCount > 1) {
            int dotX = r.width();
            int intrinsicHeight = fieldIndicatorPrev.getIntrinsicHeight();
            int intrinsicWidth = fieldIndicatorPrev.getIntrinsicWidth();
            fieldIndicatorPrev.setBounds(0, 0, intrinsicWidth, intrinsicHeight);
            fieldIndicatorCurr.setBounds(0, 0, intrinsicWidth, intrinsicHeight);
            fieldIndicatorNext.setBounds(0, 0, intrinsicWidth, intrinsicHeight);

            // Move the cursor to the right end of the field indicators.
            int shift = 8;
            canvas.translate(dotX, -intrinsicHeight);

            for (int i = mInputCount; i > 0; --i) {
                if (i < mInputCount) {
                    dotX += shift;
                    canvas.translate(shift, 0);
                }
                dotX -= intrinsicWidth;
                canvas.translate(-intrinsicWidth, 0);
                if (i < mInputPosition) {
                    fieldIndicatorPrev.draw(canvas);
                } else if (i > mInputPosition) {
                    fieldIndicatorNext.draw(canvas);
                } else {
                    fieldIndicatorCurr.draw(canvas);
                }
            }
            // dotX tracks the total horizontal offset, so translating by -dotX returns the origin
            // to the left edge of the header.
            canvas.translate(-dotX, intrinsicHeight);
        }

        // Draw Description / Error message
        if ((mInputDescription != null && !mInputDescription.isEmpty()) || (mInputErrorMsg != null && !mInputErrorMsg.isEmpty())) {
            TextPaint tPaint = new TextPaint();
            tPaint.setAntiAlias(true);
            tPaint.setTextSize(mInputDescriptionSize);
            boolean isError = false;
            StaticLayout sLayout;
            float transSpace = paint.getTextSize() + mInputPadding;
            if (mInputErrorMsg != null && !mInputErrorMsg.isEmpty()) {
                tPaint.setColor(mInputErrorColor);
                sLayout = new StaticLayout(mInputErrorMsg, tPaint, r.width(),
                        Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);

                isError = true;
                Rect bounds = new Rect();
                int errorWidth = 0;
                // The error background is sized to the widest line, measured per line because
                // StaticLayout wraps only at the header width.
                for (String line : mInputErrorMsg.split("\n")) {
                    tPaint.getTextBounds(line, 0, line.length(), bounds);
                    if (bounds.width() > errorWidth) {
                        errorWidth = bounds.width();
                    }
                }
                // A message with no measurable line width, such as one made only of newlines,
                // falls back to measuring the whole string.
                if (errorWidth == 0) {
                    tPaint.getTextBounds(mInputErrorMsg, 0, mInputErrorMsg.length(), bounds);
                    errorWidth = bounds.width();
                }
                // Background width is the text width plus twice the side padding and one key
                // spacing; it is drawn shifted left by one side padding so the text sits inset
                // within it.
                errorBackground.setBounds(0, 0, (mSidePadding * 2) + errorWidth + mInputPadding,
                        sLayout.getHeight());
                transSpace += tPaint.descent();
            } else {
                tPaint.setColor(mInputDescriptionColor);
                sLayout = new StaticLayout(mInputDescription, tPaint, r.width(),
                        Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
            }

            // The block sits above the label by the label size, one key spacing, the wrapped text
            // height and, for errors, one descent; the origin is moved back down after drawing.
            transSpace += sLayout.getHeight();
            canvas.translate(0, -transSpace);
            if (isError) {
                canvas.translate(-mSidePadding, -tPaint.descent());
                errorBackground.draw(canvas);
                canvas.translate(mSidePadding, tPaint.descent());
            }
            sLayout.draw(canvas);
            canvas.translate(0, transSpace);
        }

        // Draw input text box
        canvas.translate(0, transHeight);
        if (mIsEditable && mShowInputField) {
            inputBg.setBounds(0, 0, r.width(), getInputHeight());
            inputBg.draw(canvas);
        }

        advance = 0;
        if (mShowInputField && mInputText != null && !mInputText.isEmpty()) {
            Rect bounds = new Rect();
            // Usable text width is the header width minus the box padding on both sides.
            int maxWidth = r.width() - (mInputPadding << 1);

            // Draw the input text.
            int inputTextColor;
            if (mIsEditable) {
                inputTextColor = mInputColor;
            } else {
                inputTextColor = mInputNonEditableColor;
            }
            String inputText = mInputText;

            paint.setTextSize(mIsEditable ? mInputTextSize : mInputTextNonEditableSize);
            if (isEditable()) {
                // Centers the baseline vertically: example height 60, text size 30 and descent 8
                // give 60 - (60 - 30) / 2 - 8 / 2 = 41.
                canvas.translate(mInputPadding, getInputHeight() - (getInputHeight() - paint.getTextSize()) / 2 - paint.descent() / 2);
            }

            paint.getTextBounds(inputText, 0, inputText.length(), bounds);
            if (mIsPasswordField) {
                // If there is password, change the text into a series of dots.
                Drawable pwdChar = mPasswordCensor;
                int intrinsicHeight = pwdChar.getIntrinsicHeight();
                int intrinsicWidth = pwdChar.getIntrinsicWidth();
                int textLen = inputText.length();
                // total length of the dots including the padding between them
                int pwdLength = textLen * intrinsicWidth + (textLen - 1) * PWD_CHAR_PADDING;
                pwdChar.setBounds(0, 0, intrinsicWidth, intrinsicHeight);

                // Draw the password field from its left most dot.
                if (pwdLength > maxWidth) {
                    // When the dots exceed the width, advance becomes negative so the last dot
                    // ends at the right edge and the first dots fall off the left.
                    advance = maxWidth - pwdLength;
                }
                canvas.translate(advance, -intrinsicHeight);
                for (int i = 0; i < textLen; ++i) {
                    int shift = i * (intrinsicWidth + PWD_CHAR_PADDING);

                    // Dots left of the box start are skipped; with advance -18 and a 12 px step,
                    // dots 0 and 1 land at -18 and -6 and are skipped, and dot 2 at 6 is drawn.
                    if (shift + advance >= 0) {
                        // Draw the password field only when the dot is within the text area.
                        canvas.translate(shift, 0);

                        // Draw the last character in password field.
                        if (i == textLen - 1 && mShowLastCharacter) {
                            canvas.translate(0, intrinsicHeight);
                            paint.setColor(inputTextColor);
                            canvas.drawText(inputText.substring(textLen - 1, textLen), 0, 0, paint);
                            canvas.translate(0, -intrinsicHeight);
                        } else {
                            pwdChar.draw(canvas);
                        }
                        canvas.translate(-shift, 0);
                    }
                }
                canvas.translate(-advance, intrinsicHeight);

                // On overflow, a rectangle from the box background color to transparent is painted
                // over the leftmost dots, so they fade into the box behind the ellipsis drawn
                // below.
                if (advance != 0) {
                    // There is overflow.
                    paint.getTextBounds("...", 0, "...".length(), bounds);

                    // Integrate the region with the input background.
                    int startColor = Color.argb(0, Color.red(mInputBgColor),
                            Color.green(mInputBgColor), Color.blue(mInputBgColor));
                    int startX = bounds.width() + mInputPadding;
                    int endX = startX + bounds.width() + mInputPadding;
                    Shader shader = new LinearGradient(startX, 0, endX, 0, mInputBgColor,
                            startColor, Shader.TileMode.CLAMP);
                    paint.setColor(mInputBgColor);
                    paint.setShader(shader);

                    canvas.translate(0, -(intrinsicHeight * 1.5f));
                    canvas.drawRect(0, 0, endX, intrinsicHeight * 2, paint);
                    canvas.translate(0, intrinsicHeight * 1.5f);
                }
            } else {
                // Draw regular text.
                if (isEditable()) {
                    // Long editable text is shifted left by the overflow so its end stays visible,
                    // and a gradient shader fades the text from transparent at the ellipsis width
                    // to full color at eight key spacings.
                    if (bounds.width() > maxWidth) {
                        // Overflow happen. So we make the text scroll right.
                        advance = maxWidth - bounds.width();

                        paint.getTextBounds("...", 0, "...".length(), bounds);

                        int startColor = Color.argb(0, Color.red(inputTextColor),
                                Color.green(inputTextColor), Color.blue(inputTextColor));
                        int startX = bounds.width();
                        int endX = mInputPadding * 8;
                        Shader shader = new LinearGradient(startX, 0, endX, 0, startColor,
                                inputTextColor, Shader.TileMode.CLAMP);
                        paint.setShader(shader);
                    } else {
                        paint.setColor(inputTextColor);
                    }
                    canvas.drawText(inputText, advance, 0, paint);
                } else {
                    // Full text view
                    canvas.translate(mInputPadding, mInputPadding);
                    TextPaint tPaint = new TextPaint(paint);
                    tPaint.setColor(inputTextColor);
                    StaticLayout sLayout = new StaticLayout(inputText, tPaint, r.width(),
                            Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
                    sLayout.draw(canvas);
                }
            }

            // Runs only when one of the overflow branches made advance non-zero; the shader is
            // cleared first so the ellipsis is drawn in plain text color.
            if (advance != 0) {
                // Draw '...' for the text field overflow.
                paint.setShader(null);
                paint.setColor(inputTextColor);
                canvas.drawText("...", 0, 0, paint);
            }
        } else if(mShowInputField && mIsEditable) {
            // draw hint with right alignment
            paint.setTextSize(mInputHintSize);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.translate(r.width() - mInputPadding, getInputHeight() - (getInputHeight() - paint.getTextSize()) / 2 - paint.descent() / 2);
            paint.setColor(mHintColor);
            canvas.drawText(mInputHint, 0, 0, paint);

            // mPaint is shared across draws, so alignment and text size are restored for the next
            // pass.
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setTextSize(mInputTextSize);
        }

        mDrawPending = false;
    }

    protected boolean onExitingThroughLeft() {
        return true;
    }

    protected boolean onExitingThroughRight() {
        return true;
    }

    protected boolean onExitingThroughTop() {
        return true;
    }

    protected boolean onExitingThroughBottom() {
        return true;
    }

    /**
     * Returns the numeric key width for one-character labels on the numeric keyboard, the password
     * width for the password toggle and advance keys, the e-mail width for multi-code keys, and -1
     * for every other key.
     */
    protected int getSpecialKeySize(String label, int primaryCode, int[] keyCodes) {
        int size = 0;
        int codeLength = 0;

        // Return key widths called out in resources
        if (getKeyboard() == mNumericKeyboard && label.length() == 1) {
            size = getResources().getDimensionPixelSize(R.dimen.key_numeric_size);
        } else if (primaryCode == ASBKeyboard.KEYCODE_PWD_TOGGLE || primaryCode == ASBKeyboard.KEYCODE_ADVANCED_FIELD) {
            size = getResources().getDimensionPixelSize(R.dimen.key_password_size);
        } else {
            // Counts codes up to the -1 terminator, as setKeyboard does.
            for (int code : keyCodes) {
                if (code != -1) {
                    codeLength++;
                } else {
                    break;
                }
            }

            if (codeLength > 1) {
                size = getResources().getDimensionPixelSize(R.dimen.key_email_size);
            } else {
                size = -1;
            }
        }
        return size;
    }

    /**
     * Back, next and advance keys get a fresh special background drawable; every other key gets
     * null.
     */
    protected Drawable getSpecialBackground(String label, int primaryCode, int[] keyCodes) {
        Drawable buttonBG = null;
        // Provide a distinct background for the back, next and advance keys
        if (primaryCode == ASBKeyboard.KEYCODE_PREVIOUS_FIELD
                || primaryCode == ASBKeyboard.KEYCODE_NEXT_FIELD
                || primaryCode == ASBKeyboard.KEYCODE_ADVANCED_FIELD) {
            buttonBG = getResources().getDrawable(R.drawable.key_special_background);
        } else {
            buttonBG = null;
        }
        return buttonBG;
    }

    /**
     * Returns the first method declared directly on KeyboardView whose name matches and whose
     * parameter count equals paramCount, or any count when paramCount is -1; null if none matches.
     */
    private Method getParentMethod(String methodName, int paramCount) {
        Method parentMethod = null;
        for (Method parentClassMethod : KeyboardView.class.getDeclaredMethods()) {
            if (parentClassMethod.getName().equals(methodName)
                    && (paramCount == -1 || paramCount == parentClassMethod.getParameterTypes().length)) {
                parentMethod = parentClassMethod;
                break;
            }
        }
        return parentMethod;
    }

    private Method getParentMethod(String methodName) {
        return getParentMethod(methodName, -1);
    }

    /**
     * Use reflection to call the KeyboardView's setFocusedTextColor() method
     *
     * @param color The color to be used
     * @return true if the method was found and invoked, else false
     */
    public boolean setAmazonFocusedTextColor(int color) {
        boolean methodSuccess = false;
        // Looks the method up with any parameter count, so the first declared method of that name
        // is the one invoked.
        Method parentMethod = getParentMethod(KEYBOARD_METHOD_SETFOCUSEDTEXTCOLOR);
        if (parentMethod != null) {
            // The lookup can return a non-public method, so access is opened before invoking; any
            // invoke failure is caught and the method returns false.
            parentMethod.setAccessible(true);
            try {
                parentMethod.invoke(this, new Integer(color));
                methodSuccess = true;
            } catch (IllegalArgumentException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
        }
        return methodSuccess;
    }

    /**
     * Use reflection to call the KeyboardView's setDisabledTextColor() method
     *
     * @param color The color to be used
     * @return true if the method was found and invoked, else false
     */
    public boolean setAmazonDisabledTextColor(int color) {
        boolean methodSuccess = false;
        Method parentMethod = getParentMethod(KEYBOARD_METHOD_SETDISABLEDTEXTCOLOR);
        if (parentMethod != null) {
            parentMethod.setAccessible(true);
            try {
                parentMethod.invoke(this, new Integer(color));
                methodSuccess = true;
            } catch (IllegalArgumentException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
        }
        return methodSuccess;
    }

    /**
     * Runs on the thread whose looper was current when init built it; its one message ends the
     * password last-character reveal.
     */
    private class InternalHandler extends Handler {

        static final private int LAST_CHAR_PWD_VISIBLE = 1;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LAST_CHAR_PWD_VISIBLE: {
                    // Hide the last character in password field.
                    mShowLastCharacter = false;
                    mDrawPending = true;
                    invalidate();
                    break;
                }
            }
        }
    }
}
