/*
 * Channel record that fills its name and three size-graded thumbnail URLs from XML, then picks
 * among those URLs by the requested width.
 */
package com.valrebex.api.model;

import java.util.Date;

import org.w3c.dom.Element;

public class ChannelData extends CollectionData {

    public String name;
    public String badge_url;
    public String logo_url;
    public String theme;
    public String layout;
    public boolean is_featured;
    public boolean is_sponsored;
    public Date created;
    public Date modified;
    public int total_subscribers;

    public UserData creator;
    public transient ChannelPrivacy privacy;

    private String thumbnail_medium;
    private String thumbnail_large;

    @Override
    public String getDisplayTitle() {
        return name;
    }

    @Override
    public UserData getOwner() {
        return creator;
    }

    @Override
    public void readFromXml(Element data) {
        super.readFromXml(data);

        // The title element is used only when name was not already filled.
        if (name == null) name = readString(data, "title");

        if (thumbnail_url == null) {
            thumbnail_url = readAttributeOrElement(data, "thumbnail_url_small", false);
            if (thumbnail_url !=null && thumbnail_url.length() != 0) {
            	// Medium and large URLs replace the text between the last underscore and the last
            	// dot; for example a_100.jpg gives a_295.jpg and a_640.jpg. Without that shape all
            	// three sizes share the same URL.
            	int b = thumbnail_url.lastIndexOf("_") + 1;
            	int e = thumbnail_url.lastIndexOf(".");
            	if (b > 1 && e > b) {
                	thumbnail_medium = thumbnail_url.substring(0, b) + "295" + thumbnail_url.substring(e);
                	thumbnail_large = thumbnail_url.substring(0, b) + "640" + thumbnail_url.substring(e);
            	}
            	else
            		thumbnail_large = thumbnail_medium = thumbnail_url;
            }
        }

        // A missing privacy value means anybody, and an unknown one means moderators.
        privacy = ChannelPrivacy.tolerantValueOf(readAttributeOrElement(data, "privacy", false));
    }

    @Override
    public Type getType() {
        return Type.Channel;
    }

    @Override
    public String getThumbnailUrl(int desiredWidth, int desiredHeight) {
        // Widths of 350 or more get the large URL, 201 to 349 the medium one, and smaller widths
        // the small one; medium and large stay null unless derived while reading XML.
        return desiredWidth >= 350 ? thumbnail_large : desiredWidth > 200 ? thumbnail_medium : thumbnail_url;
    }
}
