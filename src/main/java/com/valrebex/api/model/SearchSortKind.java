/*
 * Orderings a search can request, from relevance to most liked.
 */
package com.valrebex.api.model;

public enum SearchSortKind
{
	relevant, newest, oldest,

	most_played, most_commented, most_liked
}
