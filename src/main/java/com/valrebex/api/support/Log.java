/*
 * Static facade that formats a message with its arguments through StringUtils and hands it to one
 * shared ILogDisplay, which starts as DefaultLogDisplay.
 */
package com.valrebex.api.support;

public class Log {
	private static ILogDisplay logDisplay = new DefaultLogDisplay();

	public static void register(ILogDisplay value) {
		// Replaces the sink for every caller in the process.
		logDisplay = value;
	}

	public static void debug(String msg, Object... args) {
		logDisplay.debug(StringUtils.formatOf(msg, args));
	}

	public static void info(String msg, Object... args) {
		logDisplay.info(StringUtils.formatOf(msg, args));
	}

	public static void warn(String msg, Object... args) {
		logDisplay.warn(StringUtils.formatOf(msg, args));
	}

	public static void error(String msg, Object... args) {
		logDisplay.error(StringUtils.formatOf(msg, args));
	}

	public static void error(String msg, Throwable e) {
		logDisplay.error(msg, e);
	}

	/**
	 * An exception logged without a message gets the fixed text "exception".
	 */
	public static void error(Throwable e) {
		error("exception", e);
	}

}
