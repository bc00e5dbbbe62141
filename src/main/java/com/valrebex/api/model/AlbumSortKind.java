/*
 * Sort orders for album lists: newest, oldest or alphabetical.
 */
package com.valrebex.api.model;

public enum AlbumSortKind {
    newest,
    oldest,
    alphabetical
}
