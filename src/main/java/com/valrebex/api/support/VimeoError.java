/*
 * Unchecked exception that adds an optional title, set only by the two-string constructor or
 * setTitle, to the usual message and cause.
 */
package com.valrebex.api.support;

public class VimeoError extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	/**
	 * Follows getCause links to the innermost throwable, stopping at a cause that points to
	 * itself; a null error throws NullPointerException.
	 */
	public static Throwable getRootCause(Throwable error)
	{
		Throwable cause = error;
		while (cause.getCause() != null && cause.getCause() != cause)
		{
			cause = cause.getCause();
		}
		return cause;
	}

	private String title;

	public VimeoError()
	{
		super();
	}

	public VimeoError(String reason)
	{
		super(reason);
	}

	public VimeoError(Throwable e)
	{
		super(e);
	}

	public VimeoError(String reason, Throwable e)
	{
		super(reason, e);
	}

	public VimeoError(String title, String reason)
	{
		super(reason);
		setTitle(title);
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String value)
	{
		this.title = value;
	}
}
