/*
 * Models one step of a form wizard: its type, icon, text, options and value, plus links to back,
 * next and advance steps and a next step per option, which together form a navigable graph.
 * Setters for the displayed properties set a modified flag only when the value really changes, and
 * clearModifications resets it, so a caller can tell when a step needs to be redrawn. An EditText
 * attached through setInputField provides the live text that getCurrentValue and getCurrentOption
 * read, while getInputType and getTextWatcher turn the field type into editor settings. The
 * visited flag and the input field are set only from within the package.
 */
package com.valrebex.android.asb.keyboard;

import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.InputType;
import android.text.TextWatcher;
import android.widget.EditText;

public class WizardField {
	
	private int mFieldType = 0;
	private int mFieldIcon = 0;
	private boolean mAllowEmpty = true;
	
	private String mLabel = "";
	private String mDescription = "";
	private String mHint = "";
	private String[] mOptions = null;
	/**
	 * Parallel to mOptions: entry i is the step to go to when option i is chosen. It stays null
	 * while no options were ever given.
	 */
	private WizardField[] mOptionNextFields;
	/**
	 * The stored value, which is separate from the live text in mInputField.
	 */
	private String mValue = "";

	private EditText mInputField;
	private WizardField mBackField;
	private WizardField mNextField;
	private WizardField mAdvanceField;
	
	private boolean mModified = false;
	private boolean mVisited = false;
	
	public WizardField(int type, String[] options, String value) {
		mFieldType = type;
		mValue = value;
		
		if (options != null) {
			// The options are cloned, so later changes to the caller's array do not reach this
			// field.
			mOptions = options.clone();
			mOptionNextFields = new WizardField[mOptions.length];
			for (int i = 0; i < mOptionNextFields.length; i++) 
				mOptionNextFields[i] = null;
		}
	}

	public WizardField(int type, String[] options) {
		this(type, options, "");
	}
	
	public WizardField(int type, String value) {
		this(type, null, value);
	}
	
	public WizardField(int type) {
		this(type, "");
	}
	
	public int getType() {
		return mFieldType;
	}
	
	public int getInputType() {
		// Text fields keep the text class and OR in a variation; for example, an email field gets
		// TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_EMAIL_ADDRESS, which is 0x21.
		int inputType = InputType.TYPE_CLASS_TEXT;
		
		switch (getType()) {
			case WizardForm.FIELD_TYPE_TEXT_PASSWORD:
				inputType |= InputType.TYPE_TEXT_VARIATION_PASSWORD;
				break;
				
			case WizardForm.FIELD_TYPE_TEXT_EMAIL:
				inputType |= InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
				break;
				
			case WizardForm.FIELD_TYPE_NUMBER:
			case WizardForm.FIELD_TYPE_NUMBER_DECIMAL:
			case WizardForm.FIELD_TYPE_NUMBER_PHONE:
			case WizardForm.FIELD_TYPE_NUMBER_CREDIT_CARD:
				// Number types replace the value instead of ORing into it, so the text class bit
				// is dropped.
				inputType = InputType.TYPE_CLASS_NUMBER;
				break;
				
			case WizardForm.FIELD_TYPE_NUMBER_PASSWORD:
				inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD;
				break;
				
			default:
				// TYPE_TEXT_VARIATION_NORMAL is 0, so the default result is plain TYPE_CLASS_TEXT.
				inputType |= InputType.TYPE_TEXT_VARIATION_NORMAL;
				break;
		}
		
		return inputType;
	}
	
	void setInputField(EditText inputField) {
		mInputField = inputField;
	}
	
	public EditText getInputField() {
		return mInputField;
	}
	
	void setVisited(boolean set) {
		mVisited = set;
	}
	
	boolean isVisited() {
		return mVisited;
	}
	
	public int getIcon() {
		return mFieldIcon;
	}
	
	public void setIcon(int icon) {
		if (mFieldIcon != icon) {
			mFieldIcon = icon;
			setModified();
		}
	}
	
	public boolean getAllowEmpty() {
		return mAllowEmpty;
	}
	
	public void setAllowEmpty(boolean allow) {
		if (mAllowEmpty != allow) {
			mAllowEmpty = allow;
			setModified();
		}
	}
	
	String getInputExtraIcon() {
		// Any icon value without a case here maps to an empty string.
		String ieType = "";
		
		switch (getIcon()) {
			case WizardForm.FIELD_ICON_WIFI:
				ieType = "wifi";
				break;
				
			case WizardForm.FIELD_ICON_WIFI_LOCKED:
				ieType = "wifiLocked";
				break;
				
			case WizardForm.FIELD_ICON_EMAIL:
				ieType = "email";
				break;
			
			case 7:
				ieType = "card";
				break;
		}
		
		return ieType;
	}
	
	public String getLabel() {
		return mLabel;
	}
	
	public void setLabel(String label) {
		if (!mLabel.equals(label)) {
			mLabel = label;
			setModified();
		}
	}
	
	public int getFieldType() {
		return mFieldType;
	}
	
	public String getDescription() {
		return mDescription;
	}
	
	public void setDescription(String description) {
		if (!mDescription.equals(description)) {
			mDescription = description;
			setModified();
		}
	}
	
	public String getHint() {
		return mHint;
	}
	
	public void setHint(String hint) {
		if (!mHint.equals(hint)) {
			mHint = hint;
			setModified();
		}
	}
	
	public String[] getOptions() {
		return mOptions;
	}
	
	public void setOptions(String[] options) {
		boolean isDiff = false;
		
		// The arrays count as different when exactly one of them is null or their lengths differ;
		// otherwise they are compared element by element below. Two nulls count as equal.
		if ((mOptions == null && options != null) || 
			(mOptions != null && options == null) || 
			(mOptions != null && mOptions.length != options.length))
			isDiff = true;
		
		if (!isDiff && options != null) {
			for (int i = 0; i < options.length; i++) {
				// For example, replacing ["a","b"] with ["a","c"] differs at i = 1.
				if (!options[i].equals(mOptions[i])) {
					isDiff = true;
					break;
				}
			}
		}
		
		if (isDiff) {
			mOptions = options == null ? null : options.clone();
			// A real change discards every per-option next link, so links must be set again after
			// the options change. Passing identical options keeps them.
			mOptionNextFields = new WizardField[mOptions == null ? 0 : mOptions.length];
			for (int i = 0; i < mOptionNextFields.length; i++) 
				mOptionNextFields[i] = null;

			setModified();
		}
	}
	
	public void setOptionNext(int optionIdx, WizardField nextField) {
		// An index outside the options is ignored without error.
		if (optionIdx >= 0 && optionIdx < mOptionNextFields.length)
			mOptionNextFields[optionIdx] = nextField;
	}

	public WizardField getOptionNextField(int optionIdx) {
		WizardField nextField = null;
		
		if (optionIdx >= 0 && optionIdx < mOptionNextFields.length)
			nextField = mOptionNextFields[optionIdx];
		
		return nextField;
	}
	
	public int getCurrentOption() {
		int idx = -1;
		
		if (mOptions != null) {
			// Matching uses the live text of the input field, not mValue. Without an input field
			// this text is null, nothing equals it, and the result is -1.
			String currText = getCurrentValue();
			
			for (int i = 0; i < mOptions.length; i++) {
				if (mOptions[i].equals(currText)) {
					idx = i;
					break;
				}
			}
		}
		
		return idx;
	}
	
	public String getValue() {
		return mValue;
	}
	
	public void setValue(String value) {
		if (!value.equals(mValue)) {
			mValue = value;
			setModified();
		}
	}
	
	public boolean isModified() {
		return mModified;
	}
	
	public void clearModifications() {
		mModified = false;
	}
	
	private void setModified() {
		mModified = true;
	}
	
	public String getCurrentValue() {
		String currValue = null;
		
		// null when no input field is attached, which is different from an empty string.
		if (getInputField() != null) {
			currValue = getInputField().getText().toString();
		}
		
		return currValue;
	}
	
	public WizardField getBackField() {
		return mBackField;
	}
	
	public void setBackField(WizardField backField) {
		mBackField = backField;
	}
	
	public WizardField getNextField() {
		return mNextField;
	}
	
	public void setNextField(WizardField nextField) {
		mNextField = nextField;
	}
	
	public WizardField createNextField(int type) {
		// The new field gets no back link; the caller has to set that itself if it needs one.
		WizardField nextField = new WizardField(type);
		setNextField(nextField);
		
		return nextField;
	}
	
	public WizardField getAdvanceField() {
		return mAdvanceField;
	}
	
	public void setAdvanceField(WizardField nextField) {
		mAdvanceField = nextField;
	}
	
	public WizardField createAdvanceField(int type) {
		WizardField advanceField = new WizardField(type);
		setAdvanceField(advanceField);
		
		return advanceField;
	}
	
	public TextWatcher getTextWatcher() {
		TextWatcher textWatcher = null;
		
		switch (getType()) {
			case WizardForm.FIELD_TYPE_NUMBER_PHONE:
				// Only phone-number fields get a watcher, and a new one is made on each call;
				// every other type gets null.
				textWatcher = new PhoneNumberFormattingTextWatcher();
				break;
		}

		return textWatcher;
	}

}
