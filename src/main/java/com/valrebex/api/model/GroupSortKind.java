/*
 * Sort orders offered for group lists.
 */
package com.valrebex.api.model;

public enum GroupSortKind {
    newest,
    oldest,
    alphabetical,
    most_videos,
    most_subscribed,
    most_recently_updated
}
