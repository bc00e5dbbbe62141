/*
 * Runs a multi-step input form whose steps are WizardField objects joined by next, advance, option
 * and back links, each backed by an EditText in a hidden vertical container. setFirstField walks
 * every field reachable from the head, creates its EditText and writes labels, flags and step
 * numbers into that EditText's input extras Bundle, which the input method receives with each
 * editor session. Editor actions from those EditTexts arrive in onEditorAction, which validates
 * through the WizardListener, moves focus forward, sideways or back, and restarts input so the
 * keyboard reads the refreshed extras. On the last field the texts are copied into the fields and
 * the listener submits the form, with failures reported through an errorMessage extra and an error
 * sound. setFirstField must run before showWizard, because showing a field needs its EditText.
 */
package com.valrebex.android.asb.keyboard;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrebex.android.asb.audio.SampleAudioManager;
import com.valrebex.android.tv.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Registers itself as the editor action listener of every EditText it creates, so all keyboard
 * actions of the form come through one handler.
 */
public class WizardForm implements TextView.OnEditorActionListener {
    //region Textfield types
    public static final int FIELD_TYPE_TEXT = 0;
    public static final int FIELD_TYPE_TEXT_PASSWORD = 1;
    public static final int FIELD_TYPE_TEXT_EMAIL = 2;
    public static final int FIELD_TYPE_NUMBER = 3;
    public static final int FIELD_TYPE_NUMBER_DECIMAL = 4;
    public static final int FIELD_TYPE_NUMBER_PASSWORD = 5;
    public static final int FIELD_TYPE_NUMBER_PHONE = 6;
    public static final int FIELD_TYPE_NUMBER_CREDIT_CARD = 7;
    public static final int FIELD_TYPE_NUMBER_IP = 8;
    /**
     * Fields of this type get their options joined with commas into the options extra, and the
     * chosen option can pick the next field through getOptionNextField.
     */
    public static final int FIELD_TYPE_STATIC_OPTIONS = 9;
    /**
     * Fields of this type are refilled with their stored value and marked not editable each time
     * their extras are rewritten.
     */
    public static final int FIELD_TYPE_CONFIRMATION = 10;
    //endregion

    //region Field icons
    public static final int FIELD_ICON_NONE = 0;
    public static final int FIELD_ICON_WIFI = 1;
    public static final int FIELD_ICON_WIFI_LOCKED = 2;
    public static final int FIELD_ICON_EMAIL = 3;
    public static final int FIELD_ICON_CREDIT_CARD = 4;
    //endregion

    // Form elements
    private HashMap<EditText, WizardField> mFieldsMap;
    private ViewGroup mContainer;
    /**
     * Back label sent to the keyboard on the head field and on any field without a back link.
     */
    private String mFirstBackButtonLabel;

    /**
     * Sent as nextLabel on fields with no next link; null leaves those fields without one.
     */
    private String mDefaultActionLabel = null;

    // Context
    private Context mContext;

    // First field and current field
    private WizardField mHeadField;
    /**
     * Field whose editor last got focus; hideWizard uses its window token to dismiss the keyboard.
     */
    private WizardField mCurrentField;

    private WizardListener mWizardListener;

    public WizardForm(ViewGroup parent, Context context) {
        mContext = context;
        mContainer = createContainer();
        // addView(child, width, height) gives the container zero-by-zero layout params, and it
        // stays hidden until showWizard.
        parent.addView(mContainer, 0, 0);
        mContainer.setVisibility(View.GONE);

        mFirstBackButtonLabel = mContext.getResources().getString(R.string.key_label_first_back);

        mFieldsMap = new HashMap<>();
        // Prepares the audio manager that later plays the error and success sounds.
        SampleAudioManager.initializeAudioContext(context);
    }

    private ViewGroup createContainer() {
        LinearLayout container = new LinearLayout(mContext);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setVisibility(View.GONE);

        return container;
    }

    //region Members setters and getters
    public void setDefaultActionLabel(String defaultActionLabel) {
        mDefaultActionLabel = defaultActionLabel;
        // Before a head field exists there are no EditTexts to label; setFirstField later picks
        // the label up through redefineFieldExtras.
        if(mHeadField != null) {
            defineFieldActionLabel(mHeadField);
        }
    }

    public String getDefaultActionLabel() {
        return mDefaultActionLabel;
    }

    public void setWizardListener(WizardListener listener) {
        mWizardListener = listener;
    }
    public WizardListener getWizardListener() {
        return mWizardListener;
    }
    //endregion

    //region Fields operations
    public void setFirstField(WizardField field) {
        // Detaches the EditTexts of any previous form so the fields get fresh ones below.
        clearFields();
        mHeadField = field;
        mCurrentField = field;
        defineField(mHeadField);
        // Both passes use the same visited flag, so it is reset before and after numbering;
        // otherwise numbering would stop at the head and later walks would skip fields.
        clearVisitedFields();
        defineFieldNumbers(mHeadField, 1);
        clearVisitedFields();
    }

    private void clearVisitedFields() {
        for (Map.Entry<EditText, WizardField> pair : mFieldsMap.entrySet()) {
            WizardField field = pair.getValue();
            field.setVisited(false);
        }
    }

    private void clearFields() {
        for (Map.Entry<EditText, WizardField> pair : mFieldsMap.entrySet()) {
            WizardField field = pair.getValue();
            field.setVisited(false);
            // Dropping the EditText lets createInputField build a new one when the field is
            // defined again.
            field.setInputField(null);
        }
        mContainer.removeAllViews();
        mFieldsMap.clear();
    }

    private void redefineFieldExtras(WizardField field) {
        // Extras are only rewritten when the field reports itself modified; otherwise the existing
        // Bundle is left as it is.
        if(field.isModified()) {
            EditText inputField = field.getInputField();
            if (inputField != null) {
                if (field.getType() == FIELD_TYPE_CONFIRMATION) {
                    inputField.setText(field.getValue());
                }
                // getInputExtras(true) creates the Bundle when absent; the input method reads it
                // as the extras of each new editor session.
                Bundle extras = inputField.getInputExtras(true);
                if (extras != null) {
                    extras.putString("type", field.getInputExtraIcon());
                    extras.putBoolean("allowEmpty", field.getAllowEmpty());
                    extras.putString("label", field.getLabel());
                    extras.putString("description", field.getDescription());
                    extras.putString("hint", field.getHint());

                    switch (field.getType()) {
                        case FIELD_TYPE_NUMBER_IP: {
                            extras.putBoolean("isFieldIp", true);
                            break;
                        }
                        case FIELD_TYPE_STATIC_OPTIONS: {
                            if (field.getOptions() != null) {
                                extras.putString("options", TextUtils.join(",", field.getOptions()));
                            }
                            break;
                        }
                        case FIELD_TYPE_CONFIRMATION: {
                            extras.putBoolean("isEditable", false);
                            break;
                        }
                    }

                    // Only the head, or a field without a recorded back link, offers the first
                    // back label; elsewhere the keyboard gets no backLabel.
                    if(field.getBackField() != null && field != mHeadField) {
                        extras.remove("backLabel");
                    }
                    else {
                        extras.putString("backLabel", mFirstBackButtonLabel);
                    }

                    // The default action label replaces the next button only on fields that end a
                    // next chain.
                    if(field.getNextField() == null && mDefaultActionLabel != null) {
                        extras.putString("nextLabel", mDefaultActionLabel);
                    }
                    else {
                        extras.remove("nextLabel");
                    }

                    if(field.getAdvanceField() != null) {
                        extras.putBoolean("advanceVisible", true);
                    }
                    else {
                        extras.putBoolean("advanceVisible", false);
                    }

                }
            }
        }
    }

    private void createInputField(WizardField field) {
        // Keeps an existing EditText when a field is reached more than once.
        if(field.getInputField() == null) {
            EditText inputField = new EditText(mContext);
            inputField.setOnEditorActionListener(this);
            inputField.setInputType(field.getInputType());

            TextWatcher tw = field.getTextWatcher();
            if (tw != null) {
                inputField.addTextChangedListener(tw);
            }

            mFieldsMap.put(inputField, field);
            mContainer.addView(inputField);

            field.setInputField(inputField);
        }
    }

    /**
     * Depth-first walk over next, advance and every option link; the visited flag stops shared or
     * looping links from defining a field twice.
     */
    private void defineField(WizardField field) {
        createInputField(field);
        redefineFieldExtras(field);

        field.setVisited(true);
        if(field.getNextField() != null && !field.getNextField().isVisited()) {
            defineField(field.getNextField());
        }
        if(field.getAdvanceField() != null && !field.getAdvanceField().isVisited()) {
            defineField(field.getAdvanceField());
        }
        for(int i = 0; field.getOptions() != null && i < field.getOptions().length; i++) {
            WizardField optNext = field.getOptionNextField(i);
            if(optNext != null && !optNext.isVisited()) {
                defineField(optNext);
            }
        }
    }

    /**
     * Numbers fields along the next chain and returns the number of its last field. For a chain A
     * to B to C started at 1, C returns 3, so C gets number 3, B number 2 and A number 1, each
     * with count 3.
     */
    private int defineFieldNumbers(WizardField field, int currentCount) {
        int nextCount = currentCount;

        field.setVisited(true);

        if(field.getNextField() != null && !field.getNextField().isVisited()) {
            nextCount = defineFieldNumbers(field.getNextField(), currentCount + 1);
        }

        // Putting final calculated values on all fields
        Bundle extras = field.getInputField().getInputExtras(true);
        if(extras != null) {
            extras.putInt("fieldNumber", currentCount);
            extras.putInt("fieldCount", nextCount);
        }

        // An advance branch is numbered from this field's number plus one, but its result does not
        // change the count returned for this field.
        if(field.getAdvanceField() != null && !field.getAdvanceField().isVisited()) {
            defineFieldNumbers(field.getAdvanceField(), currentCount + 1);
        }

        return nextCount;
    }

    /**
     * Numbers backward along recorded back links, stopping at the head, a missing link or a
     * visited field. Started at 1 on C with links C to B to A and A the head, the walk returns 3;
     * A gets number (3-3)+1 = 1, B gets 2 and C gets 3, each with count 3.
     */
    private int defineLookBackFieldNumbers(WizardField field, int currentCount) {
        int nextCount = currentCount;

        field.setVisited(true);

        if (field.getBackField() != null && field != mHeadField && !field.getBackField().isVisited()) {
            nextCount = defineLookBackFieldNumbers(field.getBackField(), currentCount + 1);
        }

        // Putting final calculated values on all fields
        Bundle extras = field.getInputField().getInputExtras(true);
        if (extras != null) {
            extras.putInt("fieldCount", nextCount);
            extras.putInt("fieldNumber", (nextCount - currentCount) + 1);
        }

        return nextCount;
    }

    /**
     * Follows next links forward to the last field, then numbers backward from there, so the count
     * covers the path already taken plus the fields still ahead.
     */
    private void defineLookBackFieldNumbers(WizardField field) {
        if(field.getNextField() != null) {
            defineLookBackFieldNumbers(field.getNextField());
        }
        else {
            defineLookBackFieldNumbers(field, 1);
        }
        clearVisitedFields();
    }

    /**
     * Walks the next chain and sets nextLabel only on its last field; with no default label
     * nothing changes.
     */
    private void defineFieldActionLabel(WizardField field) {
        if(mDefaultActionLabel != null) {
            if(field.getNextField() == null) {
                Bundle extras = field.getInputField().getInputExtras(true);
                if (extras != null) {
                    extras.putString("nextLabel", mDefaultActionLabel);
                }
            }
            else {
                defineFieldActionLabel(field.getNextField());
            }
        }
    }
    //endregion

    //region Visibility operations
    public void showWizard(WizardField field) {
        // Overwrites every EditText with its field's stored value, so text typed since the last
        // save is dropped before the form reappears.
        resetInputFields();
        mContainer.setVisibility(View.VISIBLE);
        field.getInputField().requestFocus();

        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(field.getInputField(), 0);
        mCurrentField = field;
    }
    public void showWizard() { showWizard(mHeadField); }
    public void showWizardWithError(String errorMessage, WizardField field) {
        // The error is attached only when the message is non-empty and the field has an EditText;
        // the wizard is shown either way.
        if(errorMessage != null && !errorMessage.isEmpty() && field != null) {
            EditText editField = field.getInputField();
            if(editField != null) {
                Bundle extras = editField.getInputExtras(true);
                if(extras != null) {
                    extras.putString("errorMessage", errorMessage);
                }
            }
        }
        showWizard(field);
    }
    public void showWizardWithError(String errorMessage) {
        showWizardWithError(errorMessage, mHeadField);
    }
    public void hideWizard() {
        mContainer.setVisibility(View.GONE);
        // Without a current EditText there is no window token, so the keyboard is left alone.
        if(mCurrentField != null && mCurrentField.getInputField() != null) {
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mCurrentField.getInputField().getWindowToken(), 0);
        }
    }
    //endregion

    //region Listener operations
    private boolean checkValidation(WizardField field) {
        // With no listener every field passes.
        boolean isValid = true;
        if(getWizardListener() != null) {
            EditText editField = field.getInputField();
            Bundle extras = editField.getInputExtras(true);
            isValid = getWizardListener().validateField(field);
            if(isValid == false) {
                SampleAudioManager.getManager().playErrorSound();
                extras.putString("errorMessage", getWizardListener().getValidateErrorMessage(field));
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                // restartInput starts a new keyboard session on the same field so it reads the
                // errorMessage just written.
                imm.restartInput(editField);
            }
        }
        return isValid;
    }

    private boolean checkSubmit(WizardField field) {
        boolean isValid = true;
        if(getWizardListener() != null) {
            isValid = getWizardListener().submitForm();
            if(isValid == false) {
                SampleAudioManager.getManager().playErrorSound();
                EditText editField;
                WizardField errorField = getWizardListener().getSubmitErrorField();
                // The listener's error field is used only if its EditText belongs to this form;
                // otherwise the error goes to the field that triggered submit.
                if(errorField != null && errorField.getInputField() != null && mFieldsMap.containsKey(errorField.getInputField())) {
                    editField = errorField.getInputField();
                }
                else {
                    editField = field.getInputField();
                    errorField = field;
                }

                Bundle extras = editField.getInputExtras(true);
                extras.putString("errorMessage", getWizardListener().getSubmitErrorMessage());

                restartEditor(errorField);
            }
        }
        return isValid;
    }

    /**
     * Refreshes the field's extras, focuses it and restarts input so the keyboard shows the new
     * field, then records it as current; does nothing if the field or its EditText is missing.
     */
    private void restartEditor(WizardField field) {
        if(field != null && field.getInputField() != null) {
            redefineFieldExtras(field);
            field.getInputField().requestFocus();
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.restartInput(field.getInputField());
            mCurrentField = field;
        }
    }
    //endregion

    //region Save/reset all input fields
    private void saveInputFields() {
        // Copies each EditText's text into its field, including fields off the path taken.
        for (Map.Entry<EditText, WizardField> pair : mFieldsMap.entrySet()) {
            EditText inputField = pair.getKey();
            WizardField field = pair.getValue();
            field.setValue(inputField.getText().toString());
        }
    }

    private void resetInputFields() {
        for (Map.Entry<EditText, WizardField> pair : mFieldsMap.entrySet()) {
            EditText inputField = pair.getKey();
            WizardField field = pair.getValue();
            inputField.setText(field.getValue());
        }
    }
    //endregion

    //region TextView.OnEditorActionListener implementation
    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        // Views not in the map are ignored, yet the action is still consumed by the return below.
        if(mFieldsMap.containsKey(textView)) {
            WizardField field = mFieldsMap.get(textView);
            Bundle extras = field.getInputField().getInputExtras(true);
            if(extras != null) {
                switch (actionId) {
                    // Any action id other than unspecified and previous, such as next or done,
                    // moves forward.
                    default: {
                        if(checkValidation(field)) {
                            extras.putString("errorMessage", "");
                            // A current option of -1 means none is chosen and nextField stays
                            // null. For a static options field with option 2 chosen and an option
                            // link at index 2, that link wins over the next link; other field
                            // types go to their next link.
                            int curOpt = field.getCurrentOption();
                            WizardField nextField = null;
                            if(curOpt != -1) {
                                nextField = field.getOptionNextField(curOpt);
                            }
                            if (field.getType() == FIELD_TYPE_STATIC_OPTIONS && nextField != null) {
                                // Recording the back link before renumbering lets the backward
                                // walk and the previous action follow the path actually taken.
                                nextField.setBackField(field);
                                defineLookBackFieldNumbers(nextField);
                                restartEditor(nextField);
                            }
                            else if (field.getNextField() != null) {
                                field.getNextField().setBackField(field);
                                defineLookBackFieldNumbers(field.getNextField());
                                restartEditor(field.getNextField());
                            } else {
                                // Values are saved before checkSubmit so the listener sees the
                                // current texts; the wizard hides only when submission succeeds.
                                saveInputFields();
                                if (checkSubmit(field)) {
                                    SampleAudioManager.getManager().playSuccessSound();
                                    hideWizard();
                                }
                            }
                        }
                        break;
                    }
                    // Goes sideways to the advance field after validation; without an advance
                    // field focus stays where it is.
                    case EditorInfo.IME_ACTION_UNSPECIFIED: {
                        if(checkValidation(field) && field.getAdvanceField() != null) {
                            field.getAdvanceField().setBackField(field);
                            defineLookBackFieldNumbers(field.getAdvanceField());
                            restartEditor(field.getAdvanceField());
                        }
                        break;
                    }
                    case EditorInfo.IME_ACTION_PREVIOUS: {
                        // Goes to the recorded back field except on the head; on the head or
                        // without a back link the form is cancelled and hidden.
                        if(field.getBackField() != null && field != mHeadField) {
                            extras.putString("errorMessage", "");
                            restartEditor(field.getBackField());
                        }
                        else {
                            if(getWizardListener() != null) {
                                getWizardListener().cancelForm();
                            }
                            hideWizard();
                        }
                        break;
                    }
                }
            }
        }


        // Returning true consumes every editor action, so the EditText's own handling never runs.
        return true;
    }
    //endregion

}
