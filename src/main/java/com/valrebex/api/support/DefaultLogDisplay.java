/*
 * Prints each log message to standard output with a time of day on a 12-hour clock and the level
 * name in front; the exception overload turns the stack trace into an ordinary error message.
 */
package com.valrebex.api.support;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DefaultLogDisplay implements ILogDisplay {
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm:ss");

	@Override
	public void debug(String msg) {
		log("debug", msg);
	}

	@Override
	public void info(String msg) {
		log("info", msg);
	}

	@Override
	public void warn(String msg) {
		log("warn", msg);
	}

	@Override
	public void error(String msg) {
		log("error", msg);
	}

	@Override
	public void error(String msg, Throwable e) {
		// The stack trace text goes through the plain error path, so it gets the same time and
		// level prefix.
		final String fullMsg = StringUtils.formatOf("{0}: {1}", msg, StringUtils.getStackTrace(e));
		error(fullMsg);
	}

	private void log(String kind, String msg) {
		final Date now = new Date();
		final String fullMsg;
		synchronized (dateFormat) { // the format is shared by every thread that logs
			fullMsg = dateFormat.format(now) + " " + kind + ": " + msg;
		}
		System.out.println(fullMsg);
		System.out.flush();
	}
}
