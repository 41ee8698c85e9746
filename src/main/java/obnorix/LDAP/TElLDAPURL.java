package obnorix.LDAP;

import org.freepascal.rtl.TObject;

import obnorix.Base.SBDumper;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBDumperDetailLevel;

public class TElLDAPURL extends TObject {

    /**
     * Holds the URL exactly as given to the constructor, before decoding.
     */
    String FURL;
    /**
     * Set to 389 when the URL names no port; as a signed short, a port of 50000 reads back as
     * -15536.
     */
    short FPort;
    String FHost;
    String FDN;
    /**
     * Created by the URL constructor and released in Destroy; the parameterless constructor leaves
     * it null.
     */
    TElStringList FAttributes;
    TSBLDAPScope FScope;
    String FFilter;
    String FExtensions;

    public TElLDAPURL(String URL) {
        super();
        FURL = URL;
        FAttributes = new TElStringList();
        FHost = "";
        FDN = "";
        FFilter = "";
        FExtensions = "";
        FScope = TSBLDAPScope.scBase;
        // The attributes slot refers to the same list as FAttributes, so the default attribute
        // that parseLdapUrl adds through getAttributes ends up in the list copied back below.
        String[] host = {FHost};
        short[] port = {FPort};
        String[] dn = {FDN};
        TElStringList[] attributes = {FAttributes};
        TSBLDAPScope[] scope = {FScope};
        String[] filter = {FFilter};
        String[] extensions = {FExtensions};
        // Parsing sees the decoded text, while FURL keeps the raw form; an invalid URL throws
        // here, before any result is copied back.
        parseLdapUrl(SBEncoding.urlDecode(URL, false), host, port, dn, attributes, scope, filter, extensions);
        FHost = host[0];
        FPort = port[0];
        FDN = dn[0];
        FAttributes = attributes[0];
        FScope = scope[0];
        FFilter = filter[0];
        FExtensions = extensions[0];
    }

    public TElLDAPURL() {
    }

    @Override
    public void Destroy() {
        // freeAndNil works on an array slot, and the slot is read back so that FAttributes
        // reflects what the helper left there.
        Object[] attributesRef = {FAttributes};
        SBUtils.freeAndNil(attributesRef);
        FAttributes = (TElStringList) attributesRef[0];
        FHost = "";
        FDN = "";
        FFilter = "";
        FExtensions = "";
        super.Destroy();
    }

// Splits ldap url into its constituent parts. Doesn't perform DN decoding.
    final void parseLdapUrl(String url, String[] vHost, short[] vPort, String[] vDN, TElStringList[] vAttributes, TSBLDAPScope[] vScope, String[] vFilter, String[] vExtensions) {

        // Tracing runs only when a dumper is installed and its level ordinal is nonzero.
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "LDAP", "SBLDAPSClient", "TElLDAPURL", "ParseLdapUrl", "URL: " + (url == null ? "" : url));
        }

        TElStringList tempList = new TElStringList();
        try {
            String[] tempScheme = {""}, tempUserPart = {""}, tempAuthPart = {""};

            String[] tempPath = {""};
            String[] tempFragment = {""};
            String[] tempQuery = {""};
            SBStrUtils.parseURL(url, true, tempScheme, tempUserPart, tempAuthPart, vHost, vPort, tempPath, tempFragment, tempQuery);
            // Default port if not specified is 389
            if (vPort[0] == 0) {
                vPort[0] = 389;
            }

            // The scheme is upper-cased before comparison, so ldap and LDAP pass, while ldaps or
            // http throw.
            if (!"LDAP".equals(SBStrUtils.upperCase(tempScheme[0]))) {
                throw new EElLDAPSClientError(84, "Invalid LDAP URL %s", url);
            }

            // Drops the slash between the authority and the DN so that the first segment is the
            // bare DN.
            if (tempPath[0] != null && tempPath[0].length() > 0 && tempPath[0].charAt(0) == '/') {
                tempPath[0] = SBStrUtils.stringRemove(tempPath[0], 1, 1);
            }

            // Path and query are joined so that a single split on '?' yields DN, attributes,
            // scope, filter and extensions in that order.
            tempPath[0] = (tempPath[0] == null ? "" : tempPath[0]) + (tempQuery[0] == null ? "" : tempQuery[0]);
            TElStringList[] tempListRef = {tempList};
            SBLDAPSClient.split(tempPath[0], '?', new char[0], tempListRef);
            tempList = tempListRef[0];

            if (tempList.getCount() < 1 || tempList.getCount() > 5) {
                throw new EElLDAPSClientError(84, "Invalid LDAP URL %s", url);
            }
            vDN[0] = tempList.getString(0);
            // With no attributes segment, certificateRevocationList alone is requested; it is
            // added through getAttributes rather than vAttributes.
            if (tempList.getCount() < 2) {
                getAttributes().add("certificateRevocationList");
            } else {
                SBLDAPSClient.split(tempList.getString(1), ',', new char[]{' '}, vAttributes);
            }
            
            // A missing scope segment means base; otherwise only the exact lowercase words base,
            // one or sub are accepted, so SUB throws.
            if (tempList.getCount() < 3) {
                vScope[0] = TSBLDAPScope.scBase;
            } else if ("base".equals(tempList.getString(2))) {
                vScope[0] = TSBLDAPScope.scBase;
            } else if ("one".equals(tempList.getString(2))) {
                vScope[0] = TSBLDAPScope.scOneLevel;
            } else if ("sub".equals(tempList.getString(2))) {
                vScope[0] = TSBLDAPScope.scSubTree;
            } else {
                throw new EElLDAPSClientError(84, "Invalid LDAP URL %s", url);
            }

            if (tempList.getCount() >= 4) {
                vFilter[0] = tempList.getString(3);
                int filterLength = vFilter[0] == null ? 0 : vFilter[0].length();
                // Wraps the filter only when it neither starts with '(' nor ends with ')':
                // objectClass=person becomes (objectClass=person), while an empty filter stays
                // empty.
                if (filterLength > 0 && vFilter[0].charAt(0) != '(' && vFilter[0].charAt(filterLength - 1) != ')') {
                    vFilter[0] = "(" + vFilter[0] + ")";
                }
            }

            // Extensions are taken only when all five segments are present.
            if (tempList.getCount() == 5) {
                vExtensions[0] = tempList.getString(4);
            }

        } finally {
            // The split list is freed even when an invalid URL throws.
            SBUtils.freeAndNil(new Object[]{tempList});
        }

        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "LDAP", "SBLDAPSClient", "TElLDAPURL", "ParseLdapUrl", "vHost: " + (vHost[0] == null ? "" : vHost[0]));
            // Masking with 0xffff logs the port unsigned, so a stored -15536 prints as 50000.
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "LDAP", "SBLDAPSClient", "TElLDAPURL", "ParseLdapUrl", "vPort: " + SBStrUtils.intToStr(vPort[0] & 0xffff));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "LDAP", "SBLDAPSClient", "TElLDAPURL", "ParseLdapUrl", "vDN: " + (vDN[0] == null ? "" : vDN[0]));
            if (vAttributes[0] != null) {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "LDAP", "SBLDAPSClient", "TElLDAPURL", "ParseLdapUrl", "vAttributes: " + SBStrUtils.intToStr(vAttributes[0].getCount()));
                for (int i = 0, stop = vAttributes[0].getCount() - 1; i <= stop; i++) {
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "LDAP", "SBLDAPSClient", "TElLDAPURL", "ParseLdapUrl", vAttributes[0].getString(i));
                }
            }
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "LDAP", "SBLDAPSClient", "TElLDAPURL", "ParseLdapUrl", "vScope: " + SBStrUtils.intToStr(vScope[0].fpcOrdinal()));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "LDAP", "SBLDAPSClient", "TElLDAPURL", "ParseLdapUrl", "vFilter: " + (vFilter[0] == null ? "" : vFilter[0]));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "LDAP", "SBLDAPSClient", "TElLDAPURL", "ParseLdapUrl", "vExtensions: " + (vExtensions[0] == null ? "" : vExtensions[0]));
        }
    }

    public TElStringList getAttributes() {
        return FAttributes;
    }

    public String getDN() {
        return FDN;
    }

    public String getExtensions() {
        return FExtensions;
    }

    public String getFilter() {
        return FFilter;
    }

    public String getHost() {
        return FHost;
    }

    public short getPort() {
        return FPort;
    }

    public TSBLDAPScope getScope() {
        return FScope;
    }

    public String getURL() {
        return FURL;
    }

}
