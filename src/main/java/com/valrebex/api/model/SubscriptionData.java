package com.valrebex.api.model;

import org.w3c.dom.Element;

public class SubscriptionData extends VimeoData
{
	// XML START : fields
	public String subject;
	public String subject_id;
	public String action;
	// XML END : fields

	// XML START : attributes
	// NONSERIALIZABLE START
	public transient SubscriptionType type;
	// NONSERIALIZABLE END
	// XML END : attributes

	@Override
	public void readFromXml(Element data)
	{
		super.readFromXml(data);
		// type is transient and rebuilt on every read. A missing type attribute reaches
		// tolerantValueOf as an empty string, not null.
		type = SubscriptionType.tolerantValueOf(data.getAttribute("type"));
	}
}
