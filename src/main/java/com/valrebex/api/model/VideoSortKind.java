/*
 * Orderings available when listing videos.
 */
package com.valrebex.api.model;

public enum VideoSortKind
{
	newest, oldest,

	most_played, most_commented, most_liked
}
