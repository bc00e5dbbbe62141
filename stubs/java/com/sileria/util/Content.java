// Replacement for the sileria toolkit: only the members this project calls.
package com.sileria.util;

/**
 * A loaded content (or the error that stopped it) with the options it was requested with.
 */
public class Content<T, O> {

    public final T content;
    public final O options;

    public Content(T content, O options) {
        this.content = content;
        this.options = options;
    }
}
