package com.valrebex.api.model;

import org.w3c.dom.Element;

public class UrlData extends VimeoData
{
	// XML START : attributes
	public UrlType type;
	// XML END : attributes

	// XML START : content
	// NONSERIALIZABLE START
	public transient String url;
	// NONSERIALIZABLE END
	// XML END : content

	@Override
	protected boolean useAttributesByDefault()
	{
		return true;
	}

	@Override
	public void readFromXml(Element data)
	{
		super.readFromXml(data);
		// The URL is the element text; type stays an attribute through useAttributesByDefault.
		url = readValue(data);
	}

	@Override
	public void writeToXml(Element data)
	{
		super.writeToXml(data);
		writeValue(data, url);
	}
}
