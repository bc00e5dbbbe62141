// Replacement for the sileria toolkit: only the members this project calls.
package com.sileria.android.event;

public interface ActionListener {

    void onAction();
}
