package com.valrebex.android.asb.view;

/**
 * The visual state of an item in a carousel.
 */
public enum ViewState {
    Unselected, Selected
}
