/*
 * Reads the account's upload quota from XML. Space figures and counters come from an upload_space
 * child, and the two quota-use flags come from the element itself.
 */
package com.valrebex.api.model;

import org.w3c.dom.Element;

public class UploadQuota extends VimeoData
{
	// XML START : fields
	public long spaceFree;
	public long maxSpace;

	public int resets;
	public int used;

	public boolean hasUsedSdQuota;
	public boolean hasUsedHdQuota;
	// XML END : fields

	public UploadQuota()
	{
	}

	@Override
	public void readFromXml(Element data)
	{
		// There is no super call, so every field is read by hand here.
		Element uploadSpaceEl = requiredChildOf(data, "upload_space");
		// Read as doubles, then truncated to long.
		spaceFree = (long) readDoubleAttribute(uploadSpaceEl, "free");
		maxSpace = (long) readDoubleAttribute(uploadSpaceEl, "max");
		resets = readIntAttribute(uploadSpaceEl, "resets");
		used = readIntAttribute(uploadSpaceEl, "used");

		hasUsedHdQuota = readBoolean(data, "hd_quota");
		hasUsedSdQuota = readBoolean(data, "sd_quota");
	}

}
