// Replacement for the sileria toolkit: only the members this project calls.
package com.sileria.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Listeners registered per event type. The list is a flat array of pairs
 * {@code [type0, listener0, type1, listener1, ...]}; a {@code null} type means every event.
 * It is copied on write, so listeners may add or remove themselves while an event is dispatched.
 */
public class TypedListenerList<L, T> {

    private final Class<L> listenerType;
    private Object[] list = new Object[0];

    public TypedListenerList(Class<L> listenerType) {
        this.listenerType = listenerType;
    }

    /** Registers the listener for the given types; no type at all registers it for every event. */
    @SafeVarargs
    public final synchronized void add(L listener, T... types) {
        List<Object> next = new ArrayList<Object>(Arrays.asList(list));
        for (T type : types.length == 0 ? Arrays.<T>asList((T) null) : Arrays.asList(types)) {
            next.add(type);
            next.add(listenerType.cast(listener));
        }
        list = next.toArray();
    }

    /** Removes the listener's pairs for the given types; no type at all removes its every-event pair. */
    @SafeVarargs
    public final synchronized void remove(L listener, T... types) {
        List<Object> next = new ArrayList<Object>(Arrays.asList(list));
        for (T type : types.length == 0 ? Arrays.<T>asList((T) null) : Arrays.asList(types)) {
            for (int i = next.size() - 2; i >= 0; i -= 2) {
                if (next.get(i) == type && next.get(i + 1) == listener) {
                    next.remove(i + 1);
                    next.remove(i);
                    break;
                }
            }
        }
        list = next.toArray();
    }

    /** The current pairs; the array is never changed afterwards. */
    public Object[] getListenerList() {
        return list;
    }
}
