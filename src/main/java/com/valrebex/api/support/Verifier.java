/*
 * Throws AssertionError when a condition is false; the varargs form builds its message through
 * formatOf only when it fails.
 */
package com.valrebex.api.support;

public class Verifier
{
	public static void check(boolean condition, String failureDescription)
	{
		if (!condition)
		{
			throw new AssertionError(failureDescription);
		}
	}

	public static void check(boolean condition, String format, Object ... args)
	{
		if (!condition)
		{
			check(condition, StringUtils.formatOf(format, args));
		}
	}
}
