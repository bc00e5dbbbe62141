/*
 * Extends the platform Keyboard with lookups by key code, a password show/hide toggle key, and
 * wrappers that reach non-public Keyboard members through reflection. The toggle key is found once
 * by its code and cached in mPwdKey, and its label follows the show/hide labels that callers store
 * here, so those labels should be set before visibility is changed. Each reflective wrapper looks
 * up a method declared directly on Keyboard by name and, optionally, parameter count, makes it
 * accessible and invokes it on this instance. A failure is reported as null, false, 0 or -1, and
 * only the key-creation wrapper logs it.
 */
package com.valrebex.android.asb.keyboard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class ASBKeyboard extends Keyboard {

	/**
	 * These match the character codes of '.', ' ', '0', 'a' and '@', so a key bound to them
	 * produces that character.
	 */
	static public final int KEYCODE_VALUE_DOT = 46;
	static public final int KEYCODE_VALUE_SPACE = 32;
	static public final int KEYCODE_VALUE_0 = 48;
	static public final int KEYCODE_VALUE_A = 97;
	static public final int KEYCODE_VALUE_AT = 64;

	/**
	 * The action codes below are negative, like Keyboard's own action codes, so they cannot clash
	 * with any character code.
	 */
	static public final int KEYCODE_PWD_TOGGLE = -10;
	static public final int KEYCODE_INPUT_CLEAR = -11;
	static public final int KEYCODE_INITIAL_OPTION = -99;
	
    static public final int KEYCODE_PREVIOUS_FIELD = -12;
    static public final int KEYCODE_NEXT_FIELD = -13;
    static public final int KEYCODE_ADVANCED_FIELD = -14;
    
	private static final String KEYBOARD_FIELD_INDEX = "index";
	private static final String KEYBOARD_METHOD_GETFOCUSEDKEY = "getFocusedKey";
	private static final String KEYBOARD_METHOD_SETKEYENABLED = "setKeyEnabled";
	private static final String KEYBOARD_METHOD_SETKEYVISIBLE = "setKeyVisible";
	private static final String KEYBOARD_METHOD_RELAYOUTSURROUNDINGROWS = "relayoutSurroundingRows";
	private static final String KEYBOARD_METHOD_REMOVEKEY = "removeKey";
	private static final String KEYBOARD_METHOD_CREATENEWKEY = "createNewKey";
	private static final String KEYBOARD_METHOD_FOCUSKEY = "focusKey";

	/**
	 * Cached on the first successful lookup in getPwdKey; while no key matches, it stays null and
	 * every call scans again.
	 */
	Key mPwdKey = null;
	String mShowPwdLabel;
	String mHidePwdLabel;
	
	public ASBKeyboard(Context context, int layoutTemplateResId) {
		super(context, layoutTemplateResId);
	}

	public ASBKeyboard(Context context, int layoutTemplateResId, CharSequence characters, int columns, int horizontalPadding) {
		super(context, layoutTemplateResId, characters, columns, horizontalPadding);
	}

	/**
	 * Returns the first key whose primary code, codes[0], is KEYCODE_PWD_TOGGLE, or null if there
	 * is none. Every key is assumed to carry at least one code.
	 */
	public Key getPwdKey() {
		if (mPwdKey == null) {
			for (Key k : getKeys()) {
				if (k.codes[0] == KEYCODE_PWD_TOGGLE) {
					mPwdKey = k;
					break;
				}
			}
		}
		return mPwdKey;		
	}

	public boolean isPasswordVisible() {
		// The key's on flag is the state: on means the password is shown.
		return (getPwdKey() == null || getPwdKey().on);  //No pwd key, so always visible
	}

	public void setPasswordVisible(boolean on) {
		Key pwKey = getPwdKey();
		if (pwKey != null) {
			pwKey.on = on;
			// When shown, the key offers to hide, so it takes the hide label, and the other way
			// round. A label left unset here is null.
			if (on) 
				pwKey.label = mHidePwdLabel;
			else
				pwKey.label = mShowPwdLabel;
		}
	}
	
	public String getShowPasswordLabel() {
		return mShowPwdLabel;
	}

	public void setShowPasswordLabel(String label) {
		mShowPwdLabel = label;
	}
	
	public String getHidePasswordLabel() {
		return mHidePwdLabel;
	}

	public void setHidePasswordLabel(String label) {
		mHidePwdLabel = label;
	}
	
	public Keyboard.Key getShiftKey() {
		Keyboard.Key shiftKey = null;
		List<Keyboard.Key> allKeys = getKeys();
		int shftIdx = getShiftKeyIndex();
		
		// getShiftKeyIndex gives -1 when the layout has no shift key, and the range check turns
		// that into a null result instead of an exception.
		if (shftIdx >= 0 && shftIdx < allKeys.size() && allKeys.get(shftIdx) != null)
			shiftKey = allKeys.get(shftIdx);
		
		return shiftKey;
	}
	
	/**
	 * Linear scan on each key's primary code only; the first match wins and null means no key has
	 * that code.
	 */
	public Key getKeyForCode(int keyCode) {
		Key foundKey = null;

		for (Key k : getKeys()) {
			if (k.codes[0] ==  keyCode) {
				foundKey = k;
				break;
			}
		}
		
		return foundKey;
	}
	
	private Method getParentMethod(final String methodName) {
		return getParentMethod(methodName, -1);
	}

	// A paramCount of -1 matches any number of parameters
	private Method getParentMethod(final String methodName, int paramCount) {
		Method method = null;

		// Only methods declared on Keyboard itself are searched, not its superclasses or this
		// subclass. The first name match in reflection order is taken, so when the count is -1 and
		// several overloads exist, which one is returned is not fixed.
		for (Method m : Keyboard.class.getDeclaredMethods()) {
			if (m.getName().equals(methodName) && (paramCount == -1 || paramCount == m.getParameterTypes().length)) {
				method = m;
				break;
			}
		}

		return method;
	}
	
	public int getAmazonFocusedKeyCode() {
		// 0 is returned when there is no focused key or the lookup fails.
		int code = 0;
		
		Key key = getAmazonFocusedKey();
		if (key != null)
			code = key.codes[0];
		
		return code;
	}
	
	public boolean amazonFocusKeyCode(int code) {
		// An unknown code gives a null key, which amazonFocusKey turns into false without invoking
		// anything.
		return amazonFocusKey(getKeyForCode(code));
	}
	
	public Key getAmazonFocusedKey() {
		Key key = null;

		Method method = getParentMethod(KEYBOARD_METHOD_GETFOCUSEDKEY);
		if (method != null) {
			method.setAccessible(true);
			try {
				// Any reflective failure is swallowed and leaves the result null, the same as
				// having no focused key.
				key = (Key)method.invoke(this);
			} catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException e) {
			}
		}
		
		return key;
	}
	
	public int getAmazonKeyIndex(Key key) {
		int index = -1;
		
		try {
			// Reads the non-public int field "index" declared on Keyboard.Key. -1 means the field
			// does not exist or could not be read.
			Field field = Keyboard.Key.class.getDeclaredField(KEYBOARD_FIELD_INDEX);
			field.setAccessible(true);
			try {
				index = field.getInt(key);
			} catch (IllegalAccessException e) {
			}  
		} catch (NoSuchFieldException e) {
		}
		
		return index;
	}

	
	@SuppressLint("UseValueOf")
	public boolean setAmazonKeyEnabled(Key key, boolean enabled) {
		boolean success = false;
		
		if (key != null) {
			// The parameter count of 2 selects the overload that takes the key and a boolean.
			Method method = getParentMethod(KEYBOARD_METHOD_SETKEYENABLED, 2);
			if (method != null) {
				method.setAccessible(true);
				try {
					method.invoke(this, key, new Boolean(enabled));
					// true only means the call returned without throwing, not that the key
					// actually changed.
					success = true;
				} catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException e) {
				}
			}
		}
		
		return success;
	}
	
	@SuppressLint("UseValueOf")
	public boolean setAmazonKeyVisible(Key key, boolean visible) {
		boolean success = false;
		
		if (key != null) {
			Method method = getParentMethod(KEYBOARD_METHOD_SETKEYVISIBLE, 2);
			if (method != null) {
				method.setAccessible(true);
				try {
					method.invoke(this, key, new Boolean(visible));
					success = true;
				} catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException e) {
				}
			}
		}

		return success;
	}

	@SuppressLint("UseValueOf")
	public boolean amazonRelayoutSurroundingRows(Keyboard.Key key, boolean relayoutKeyRow) {
		boolean success = false;
		
		if (key != null) {
			// Matched by name alone, so if the first match takes other parameters, invoke throws
			// IllegalArgumentException and the result is false.
			Method method = getParentMethod(KEYBOARD_METHOD_RELAYOUTSURROUNDINGROWS);
			if (method != null) {
				method.setAccessible(true);
				try {
					method.invoke(this, key, new Boolean(relayoutKeyRow));
					success = true;
				} catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException e) {
				}
			}
		}

		return success;
	}
	
	public boolean amazonFocusKey(Key key) {
		boolean success = false;

		if (key != null) {
			// Matched by name alone; a key that invoke cannot accept also comes back as false.
			Method method = getParentMethod(KEYBOARD_METHOD_FOCUSKEY);
			if (method != null) {
				method.setAccessible(true);
				try {
					method.invoke(this, key);
					success = true;
				} catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException e) {
				}
			}
		}
		
		return success;
	}

	@SuppressLint("UseValueOf")
	public Key amazonCreateNewKey(boolean addToKeyboard, Key base) {
		Key key = null;
		
		// Arguments go in the order boolean then base key, so the selected two-parameter overload
		// must take them in that order.
		Method method = getParentMethod(KEYBOARD_METHOD_CREATENEWKEY, 2);
		if (method != null) {
			method.setAccessible(true);
			try {
				key = (Key)method.invoke(this, new Boolean(addToKeyboard), base);
			} catch (IllegalArgumentException e) {
				// Unlike the other wrappers, failures here are logged before null is returned.
				Log.e(getClass().getSimpleName(), e.getMessage());
			} catch (IllegalAccessException e) {
				Log.e(getClass().getSimpleName(), e.getMessage());
			} catch (InvocationTargetException e) {
				Log.e(getClass().getSimpleName(), KEYBOARD_METHOD_CREATENEWKEY, e); // it has no message of its own: its cause has
			}
		}
		
		return key;
	}

	//Variations on createNewKey
	public Key amazonCreateNewKey(Key base) {
		return amazonCreateNewKey(true, base);
	}

	public Key amazonCreateNewKey(boolean addToKeyboard) {
		return amazonCreateNewKey(addToKeyboard, null);
	}
	
	public Key amazonCreateNewKey() {
		return amazonCreateNewKey(true, null);
	}

	public boolean amazonRemoveKey(Key key) {
		boolean success = false;

		if (key != null) {
			// The key is passed as the only argument; success again means only that the call did
			// not throw.
			Method method = getParentMethod(KEYBOARD_METHOD_REMOVEKEY);
			if (method != null) {
				method.setAccessible(true);
				try {
					method.invoke(this, key);
					success = true;
				} catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException e) {
				}
			}
		}
		
		return success;
	}

}
