/*
 * Orderings available when listing users.
 */
package com.valrebex.api.model;

public enum UserSortKind
{
	newest, oldest, alphabetical, most_credited
}
