/*
 * Sink for log messages at four levels, with an exception overload.
 */
package com.valrebex.api.support;

public interface ILogDisplay {
	void debug(String msg);
	void info(String msg);
	void warn(String msg);
	void error(String msg);
	void error(String msg, Throwable e);
}
