/*
 * Base for the API's XML models, adjusting the generic XML mapping. Each element is tagged with
 * the class name, and fields may come from attributes or child elements. Dates are parsed with a
 * fixed zone suffix or as timestamps, and booleans travel as integers.
 */
package com.valrebex.api.model;

import com.valrebex.api.support.StringUtils;
import com.valrebex.api.support.XmlData;

import java.io.Serializable;
import java.text.DateFormat;
import java.util.Date;

public class VimeoData extends XmlData implements Serializable
{
	@Override
	public String getTag()
	{
		return StringUtils.classNameOf(this);
	}

	@Override
	protected boolean readFieldsAsAttributeOrElement()
	{
		return true;
	}

	@Override
	public DateFormat getDateFormat()
	{
		return FULL_DATE_FORMAT;
	}

	@Override
	protected Date dateValueOf(String valueImage)
	{
		Date result;
		DateFormat timestampFormat = getDateFormat();
		if (timestampFormat == null)
		{
			// Subclasses that return no format get timestamp parsing.
			result = dateValueOfTimestamp(valueImage);
		}
		else
		{
			// Hack to enforce EST time zone
			result = parseDate(valueImage + " EST", timestampFormat);
		}
		return result;
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> T simpleValueOf(String valueImage, String fieldName, Class<T> fieldType)
	{
		Object result;
		// A non-empty boolean value is read as a number: "0" is false and "2" is true. Empty
		// values go to the base parser.
		if (StringUtils.notEmpty(valueImage) && boolean.class == fieldType)
		{
			int value = parseInt(valueImage, 0);
			result = new Boolean(value != 0);
		}
		else
		{
			result = super.simpleValueOf(valueImage, fieldName, fieldType);
		}
		return (T) result;
	}

	@Override
	public String simpleImageOf(Object value)
	{
		String result;
		if (value instanceof Boolean)
		{
			boolean bValue = ((Boolean) value).booleanValue();
			// Written as 1 or 0, to match how booleans are read.
			result = bValue ? "1" : "0";
		}
		else
		{
			result = super.simpleImageOf(value);
		}
		return result;
	}
}
