/*
 * Adds an id that is read from and written to XML along with the base data.
 */
package com.valrebex.api.model;

import com.valrebex.api.support.StringUtils;

import org.w3c.dom.Element;

public abstract class IdData extends VimeoData {

    public String id;

    public boolean isSameItem(String aId) {
        return StringUtils.equals(id, aId);
    }

    @Override
    public void readFromXml(Element data) {
        // The id is read first, as an attribute or element, then the base class reads the rest.
        id = readOptionalAttributeOrElement(data, "id");
        super.readFromXml(data);
    }

    @Override
    public void writeToXml(Element data) {
        // No id attribute is written when id is null.
        if (id != null) writeAttribute(data, "id", id);
        super.writeToXml(data);
    }
}
