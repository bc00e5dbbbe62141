/*
 * Unchecked subtype whose only constructor takes a message.
 */
package com.valrebex.api.support;

public class VimeoServiceError extends VimeoError
{
	private static final long serialVersionUID = 1L;

	public VimeoServiceError(String reason)
	{
		super(reason);
	}
}
