package com.valrebex.api.model;

import org.w3c.dom.Element;

public class TagData extends IdData
{
	// XML START : params
	public String normalized;
	public String url;
	public int author;
	// XML END : params

	// XML START : fields
	// NONSERIALIZABLE START
	public transient String displayLabel;
	// NONSERIALIZABLE END
	// XML END : fields

	@Override
	protected boolean useAttributesByDefault()
	{
		return true;
	}

	@Override
	public void readFromXml(Element data)
	{
		super.readFromXml(data);
		// The label is the element text while the other fields are attributes. writeToXml writes
		// it the same way, so displayLabel survives a round trip.
		displayLabel = readValue(data);
	}

	@Override
	public void writeToXml(Element data)
	{
		super.writeToXml(data);
		writeValue(data, displayLabel);
	}
}
