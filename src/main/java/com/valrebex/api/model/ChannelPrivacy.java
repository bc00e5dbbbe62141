/*
 * Channel privacy levels, each shown by its readable label through toString.
 */
package com.valrebex.api.model;

public enum ChannelPrivacy {
    anybody("Anyone"),
    moderators("Moderators only"),
    users("Moderators and chosen people")
    ;

    private final String label;

    private ChannelPrivacy(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }

    /**
     * Null maps to anybody; a name that matches no constant maps to moderators.
     */
    public static ChannelPrivacy tolerantValueOf(String name) {
        return (name == null) ? anybody
             : _tolerantValueOf(name);
    }

    private static ChannelPrivacy _tolerantValueOf(String name) {
        try {
            // valueOf needs the exact constant name, so case differences also fall back to
            // moderators.
            return valueOf(name);
        }
        catch(IllegalArgumentException e) {
            return moderators;
        }
    }
}
