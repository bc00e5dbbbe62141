/*
 * Subtype with only the default constructor, so it carries no message.
 */
package com.valrebex.api.support;

public class VimeoUserError extends VimeoError
{
	private static final long serialVersionUID = 1L;
}
