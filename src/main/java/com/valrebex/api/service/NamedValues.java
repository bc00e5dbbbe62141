package com.valrebex.api.service;

import com.valrebex.api.support.StringUtils;
import com.valrebex.api.support.XmlData;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;

public class NamedValues extends XmlData {

	public Map<String, String> values;

	@Override
	public void readFromXml(Element data) {
		String body = readString(data);
		values = getNamedValues(body);
	}

	public static Map<String, String> getNamedValues(String body) {
		return getNamedValues(body, "&");
	}

	/**
	 * Convert a string of name=value pairs separated by a separator into a Map.
	 * A trailing newline on a value is dropped.
	 * 
	 * @return the named values
	 */
	public static Map<String, String> getNamedValues(String body, String separator) {
		Map<String, String> values = new HashMap<String, String>();
		int start = 0;
		if (StringUtils.notEmpty(body)) {
			// The separator is a regular expression for String.split, and trailing empty pieces
			// are dropped.
			for (String valueDef : body.split(separator)) {
				int equalsAt = valueDef.indexOf('=');
				// This skips pieces with no '=' or an empty name, so "a=1&b&=x&a=2\n" gives {a=2};
				// a repeated name keeps its last value.
				if (equalsAt > 0) {
					String name = valueDef.substring(0, equalsAt);
					String value = valueDef.substring(equalsAt + 1);
					int valueEndIndex = value.length();
					// This drops only a newline that is the value's first and last; "x\ny\n" keeps
					// its final newline.
					if (valueEndIndex >= start && value.indexOf('\n') == (valueEndIndex - 1)) {
						valueEndIndex -= 1;
					}
					values.put(name, value.substring(start, valueEndIndex));
				}
			}
		}
		return values;
	}

}
