// Replacement for the sileria toolkit: only the members this project calls.
package com.sileria.util;

/**
 * Something that can be cancelled.
 */
public interface Cancellable {

    void cancel();
}
