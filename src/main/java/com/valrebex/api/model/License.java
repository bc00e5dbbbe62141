/*
 * Licenses with a short code, a display description and deed and legal-code URIs. toString returns
 * the short code and fromAbbreviation turns a code back into its constant, so the two round-trip.
 */
package com.valrebex.api.model;

import com.valrebex.api.support.StringUtils;

public enum License {
    ATTRIBUTION("Attribution", "by", 
            "http://creativecommons.org/licenses/by/3.0/",
            "http://creativecommons.org/licenses/by/3.0/legalcode"),
    ATTRIBUTION_SHARE_ALIKE("Attribution - ShareAlike", "by-sa",
            "http://creativecommons.org/licenses/by-sa/3.0/",
            "http://creativecommons.org/licenses/by-sa/3.0/legalcode"),
    ATTRIBUTION_NO_DERIVS("Attribution - NoDerivs", "by-nd",
            "http://creativecommons.org/licenses/by-nd/3.0/",
            "http://creativecommons.org/licenses/by-nd/3.0/legalcode"),
    ATTRIBUTION_NON_COMMERCIAL("Attribution. - NonCommercial", "by-nc",
            "http://creativecommons.org/licenses/by-nc/3.0/",
            "http://creativecommons.org/licenses/by-nc/3.0/legalcode"),
    ATTRIBUTION_NON_COMMERCIAL_SHARE_ALIKE("Attr. - NonCom. ShareAlike", "by-nc-sa",
            "http://creativecommons.org/licenses/by-nc-sa/3.0/",
            "http://creativecommons.org/licenses/by-nc-sa/3.0/legalcode"),
    ATTRIBUTION_NON_COMMERCIAL_NO_DERIVS("Attr. - NonCom. NoDerivs", "by-nc-nd",
            "http://creativecommons.org/licenses/by-nc-nd/3.0/",
            "http://creativecommons.org/licenses/by-nc-nd/3.0/legalcode"),
    /**
     * Has code "0" and no URIs, so both URI getters return null for it.
     */
    UNLICENSED("No license", "0", null, null);

    private String description;
    private String abbreviation;
    private String codeUri;
    private String deedUri;

    /**
     * The deed URI comes before the legal-code URI in each constant and here, so the first URL of
     * each entry is the deed page and the second the legalcode page.
     */
    private License(String description, String abbreviation, String deedUri, String codeUri) {
        this.description = description;
        this.abbreviation = abbreviation;
        this.codeUri = codeUri;
        this.deedUri = deedUri;
    }

    public String getAbbreviation() {
        return abbreviation;
    }

    public String toString() {
        return getAbbreviation();
    }

    public String getDescription() {
        return description;
    }

    public String getLegalCodeURI() {
        return codeUri;
    }

    public String getLicenseDeedURI() {
        return deedUri;
    }

    /**
     * A null or empty code gives null; a code equal to an abbreviation, case-sensitively, gives
     * that constant; any other code throws AssertionError rather than returning null, so callers
     * must pass only known codes.
     */
    public static License fromAbbreviation(String code) {
        if (!StringUtils.isEmpty(code)) {
            for (License lic : values())
                if (lic.getAbbreviation().equals(code))
                    return lic;
            throw new AssertionError("unknown license code: " + code);
        }
        else
            return null;
    }
}
