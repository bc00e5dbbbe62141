// Replacement for the sileria toolkit: only the members this project calls.
package com.sileria.util;

public enum Orientation {
    HORIZONTAL, VERTICAL
}
