/*
 * Defines three response-type codes (unknown, XML, JSON), the media type strings treated as JSON
 * or XML, and a substring test used to match them.
 */
package obnorix.HTTPClient;

import obnorix.Base.SBStrUtils;

public final class SBRESTClient {
    public static final short rrtUnknown = 0;
    public static final short rrtXML = 1;
    public static final short rrtJSON = 2;
    static final String SJSONContent1 = "application/json";
    static final String SJSONContent2 = "application/x-javascript";
    static final String SJSONContent3 = "text/javascript";
    static final String SJSONContent4 = "text/x-javascript";
    static final String SJSONContent5 = "text/x-json";
    static final String SJSONContent6 = "text/json";
    static final String SXMLContent1 = "application/xml";
    static final String SXMLContent2 = "text/xml";

    /**
     * True only when stringIndexOf gives a position of 1 or more; any lower result counts as not
     * found.
     */
    static final boolean contains(String s, String s2) {
        return (SBStrUtils.stringIndexOf(s, s2) >= 1);
    }
}
