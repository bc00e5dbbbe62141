/*
 * Short reference to a group, album or channel by id, kind and name.
 */
package com.valrebex.api.model;

public class CollectionSummaryData extends IdData {

    public Kind type;
    public String name;

    public enum Kind {
        group, album, channel;
    }
}
