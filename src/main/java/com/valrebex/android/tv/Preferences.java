/*
 * The app's own AppSettings subtype, which Toolkit.createAppSettings returns.
 */
package com.valrebex.android.tv;

import com.valrebex.android.model.AppSettings;

public final class Preferences extends AppSettings {
}
