/*
 * Fetches an X.509 certificate from an LDAP directory for a certificate-chain location given as a
 * general name. retrieveCertificate turns the location into one or more LDAP URLs: the URI itself,
 * or each configured server base joined to it by makeURL. It passes these in turn to searchURL,
 * which points the shared LDAPS client at the URL's host and port, binds, searches and unbinds.
 * The first non-empty attribute value in a single returned search entry that loads as a
 * certificate becomes the result. supportsLocation reports which locations the class handles, and
 * Destroy frees the server list and the client.
 */
package obnorix.LDAP;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCertificateRetriever;
import obnorix.Base.TElStringList;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBGeneralName;

public class TElLDAPCertificateRetriever extends TElCustomCertificateRetriever {
    /**
     * Single client reused by every searchURL call; each call overwrites its address and port, and
     * getLDAPSClient hands out this same instance.
     */
    protected TElLDAPSClient FLDAPSClient;
    /**
     * Base server URLs, used only when the location is not itself recognised as an LDAP URL; with
     * an empty list such locations produce no URLs and retrieval returns null.
     */
    protected TElStringList FServerList;

    public TElLDAPCertificateRetriever(TSBBaseObject owner) {
        super();
        FLDAPSClient = new TElLDAPSClient();
        FServerList = new TElStringList();

    }

    public TElLDAPCertificateRetriever() {
        super();
        FLDAPSClient = new TElLDAPSClient();
        FServerList = new TElStringList();

    }

    @Override
    public void Destroy() {
        Object[] serverListHolder = {FServerList};
        // Each owned object is freed through a one-element holder and the holder's contents are
        // written back to the field; the base Destroy runs last, after both owned objects are
        // released.
        SBUtils.freeAndNil(serverListHolder);
        FServerList = (TElStringList) serverListHolder[0];
        Object[] clientHolder = {FLDAPSClient};
        SBUtils.freeAndNil(clientHolder);
        FLDAPSClient = (TElLDAPSClient) clientHolder[0];
        super.Destroy();
    }

    /**
     * Runs one LDAP search described entirely by the URL, taking host, port, base DN, scope,
     * filter and requested attribute names from the parsed TElLDAPURL. Returns null if the client
     * is not active after bind; exceptions from parsing, bind or search reach the caller after
     * cleanup.
     */
    protected final TElLDAPResponse searchURL(String url) {
        String[] attributes = new String[0];
        TElLDAPResponse result = null;
        if (!(SBDumper.Dumper == null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "LDAP", "SBLDAPCertRetriever", "TElLDAPCertificateRetriever", "SearchURL", "URL: " + url);
        }
        TElLDAPURL ldapurl = new TElLDAPURL(url);

        try {
            FLDAPSClient.setAddress(ldapurl.getHost());
            // The mask keeps the low 16 bits, so the port always lies in 0..65535 and a value such
            // as 389 passes unchanged.
            FLDAPSClient.setPort(ldapurl.getPort() & 0xffff);

            // Copied into a plain array for the search call; an empty attribute list gives a
            // zero-length array.
            attributes = new String[ldapurl.getAttributes().getCount()];
            for (int ii = 0; ii < ldapurl.getAttributes().getCount(); ii++) {
                attributes[ii] = ldapurl.getAttributes().getString(ii);
            }

            // Unbind sits in a finally after bind, so the connection is closed even when search
            // throws; the search is skipped when bind leaves the client inactive.
            FLDAPSClient.bind();
            try {
                if (FLDAPSClient.getActive()) {
                    result = FLDAPSClient.search(ldapurl.getDN(), ldapurl.getScope(), ldapurl.getFilter(), attributes, false);
                }
            } finally {
                FLDAPSClient.unbind();
            }
        } finally {
            // Cleanup runs on every path, exceptions included, and touches only the URL object and
            // the local attribute array; the response is not freed here, so the caller is
            // responsible for it.
            Object[] urlHolder = {ldapurl};
            SBUtils.freeAndNil(urlHolder);
            ldapurl = (TElLDAPURL) urlHolder[0];
            String[][] attributesHolder = {attributes};
            SBUtils.releaseArray(attributesHolder);
            attributes = attributesHolder[0];
        }
        if (!(SBDumper.Dumper == null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            if (result != null) {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "LDAP", "SBLDAPCertRetriever", "TElLDAPCertificateRetriever", "SearchURL", "Result Count: " + SBStrUtils.intToStr(result.getCount()));
            }
        }
        return result;
    }

    /**
     * True for a URI-type name whose upper-cased text matches LDAP at index 1, or for any
     * directory name whatever its text. retrieveCertificate's own guard is looser: it also accepts
     * URI-type names that fail the LDAP test and joins them to the server list.
     */
    @Override
    public boolean supportsLocation(TSBGeneralName nameType, String uri) {
        if (!(SBDumper.Dumper == null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "LDAP", "SBLDAPCertRetriever", "TElLDAPCertificateRetriever", "SupportsLocation", "NameType: " + SBStrUtils.intToStr(nameType.fpcOrdinal()));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "LDAP", "SBLDAPCertRetriever", "TElLDAPCertificateRetriever", "SupportsLocation", "URI: " + uri);
        }
        // ordinal 4: URI with an LDAP scheme, ordinal 2: directory name
        boolean result = ((nameType.fpcOrdinal() == 4) && (SBStrUtils.stringIndexOf(SBStrUtils.upperCase(uri), "LDAP") == 1)) || (nameType.fpcOrdinal() == 2);
        if (!(SBDumper.Dumper == null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "LDAP", "SBLDAPCertRetriever", "TElLDAPCertificateRetriever", "SupportsLocation", "Result: " + SBUtils.sbBoolToStr(result));
        }
        return result;
    }

    /**
     * Joins a server base and a path, adding a slash only when the server lacks a trailing one:
     * server "srv" and path "cn=x" give "srv/cn=x", while "srv/" is used as is. A null or empty
     * server yields an empty string rather than a bare path.
     */
    public static final String makeURL(SBLDAPCertRetrieverVars7 vars, String server, String path) {
        String result = "";
        if ((server != null ? server.length() : 0) > 0) {
            // The index expression reduces to length minus one, so this tests the last character
            // against '/' (char 47).
            if (server.charAt(((server != null ? server.length() : 0) - 1) + 1 - 1) != (char) 47) {
                server += "/";
            }
            result = server + path;
        }
        return result;
    }

    /**
     * Returns null without any network access unless the name type is a URI or a directory name
     * and the URI is non-empty. Otherwise it tries each candidate URL in order and stops at the
     * first certificate found; a URL whose search throws is skipped unless the default exception
     * handler asks to rethrow.
     */
    @Override
    public TElX509Certificate retrieveCertificate(TElX509Certificate chainCert, TSBGeneralName nameType, String uri) {
        SBLDAPCertRetrieverVars7 vars = new SBLDAPCertRetrieverVars7();
        TElX509Certificate result = null;

        if (!(SBDumper.Dumper == null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "LDAP", "SBLDAPCertRetriever", "TElLDAPCertificateRetriever", "RetrieveCertificate", "NameType: " + SBStrUtils.intToStr(nameType.fpcOrdinal()));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "LDAP", "SBLDAPCertRetriever", "TElLDAPCertificateRetriever", "RetrieveCertificate", "URL: " + uri);
        }
        if (((nameType.fpcOrdinal() != 4) && (nameType.fpcOrdinal() != 2)) || SBStrUtils.stringIsEmpty(uri)) {
            return result;
        }

        try {
            TElStringList urlList = new TElStringList();

            try {
                // A location that fails the same LDAP test supportsLocation uses is combined with
                // every configured server; a recognised LDAP URL is searched directly.
                if ((SBStrUtils.stringIndexOf(SBStrUtils.upperCase(uri), "LDAP") != 1)) {
                    for (int i = 0; i < (FServerList.getCount()); i++) {
                        urlList.add(makeURL(vars, FServerList.getString(i), uri));
                    }
                } else {
                    urlList.add(uri);
                }

                for (int i = 0; i < (urlList.getCount()); i++) {
                    TElLDAPResponse resp;
                    try {
                        resp = searchURL(urlList.getString(i));
                    } catch (Exception e) {
                        if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID())) {
                            throw e;
                        }
                        continue;
                    }

                    if (resp != null) {
                        // A response is examined only when it holds exactly one message and that
                        // message is a search entry; anything else leaves result null and moves on
                        // to the next URL.
                        if (resp.getCount() == 1) {
                            switch (resp.getMessage(0).getCode()) {
                            // search result entry
                            case 100:
                                try {
                                    for (int j = 0; j < ((TElLDAPSearchEntryMessage) resp.getMessage(0)).getCount(); j++) {
                                        // Missing or empty attributes are skipped rather than
                                        // treated as a failure.
                                        if (((TElLDAPSearchEntryMessage) resp.getMessage(0)).getAttribute(j) == null || ((TElLDAPSearchEntryMessage) resp.getMessage(0)).getAttribute(j).getCount() == 0) {
                                            continue;
                                        }
                                        for (int k = 0; k < ((TElLDAPSearchEntryMessage) resp.getMessage(0)).getAttribute(j).getCount(); k++) {
                                            byte[] buffer;

                                            buffer = ((TElLDAPSearchEntryMessage) resp.getMessage(0)).getAttribute(j).getValue(k).getValue();
                                            // Each non-empty value is tried as a certificate in
                                            // whatever encoding loadFromBufferAuto detects; the
                                            // first value that loads ends the value loop through
                                            // the break below.
                                            if ((buffer != null ? buffer.length : 0) != 0) {
                                                result = new TElX509Certificate();
                                                try {
                                                    result.loadFromBufferAuto(buffer, 0, (buffer != null ? buffer.length : 0), "");

                                                    if (!(SBDumper.Dumper == null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                                                        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "LDAP", "SBLDAPCertRetriever", "TElLDAPCertificateRetriever", "RetrieveCertificate", "Result Value:");
                                                        SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "LDAP", "SBLDAPCertRetriever", "TElLDAPCertificateRetriever", "RetrieveCertificate", buffer, 0, (buffer != null ? buffer.length : 0));
                                                    }
                                                    break;
                                                } catch (Exception e) {
                                                    if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID())) {
                                                        throw e;
                                                    }
                                                    // A value that fails to load frees the partly built
                                                    // certificate and resets result, so the next value
                                                    // gets a fresh attempt; if the handler rethrows
                                                    // instead, the exception reaches the outer handler.
                                                    Object[] certHolder = {result};
                                                    SBUtils.freeAndNil(certHolder);
                                                    result = (TElX509Certificate) certHolder[0];
                                                }
                                            }
                                        }
                                        // Carries the success out of the attribute loop; without
                                        // this break a later attribute could overwrite result.
                                        if (result != null) {
                                            break;
                                        }
                                    }
                                } finally {
                                    // The response is freed only on this search-entry path, after
                                    // the attribute loop finishes or throws.
                                    Object[] respHolder = {resp};
                                    SBUtils.freeAndNil(respHolder);
                                    resp = (TElLDAPResponse) respHolder[0];
                                }
                                break;
                            default: {
                                break;
                            }
                            }
                        }
                    }
                    // Stops at the first URL that produced a certificate, so later servers are
                    // never contacted.
                    if (result != null) {
                        break;
                    }
                }
            } finally {
                Object[] listHolder = {urlList};
                SBUtils.freeAndNil(listHolder);
                urlList = (TElStringList) listHolder[0];
            }
        } catch (Exception e) {
            // Errors escaping the loop, including rethrows from the inner handlers, are offered to
            // the handler once more; if it does not rethrow, whatever result holds is returned.
            if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID())) {
                throw e;
            }
        }
        return result;
    }

    public static void fpc_init_typed_consts_helper() {
    }

    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * Returns the same instance that searchURL configures and binds, so settings changed on it
     * apply to every later lookup, apart from address and port, which each search overwrites.
     */
    public TElLDAPSClient getLDAPSClient() {
        return FLDAPSClient;
    }

    /**
     * Returns the live list, so entries a caller adds become the servers that retrieveCertificate
     * combines with non-LDAP locations.
     */
    public TElStringList getServerList() {
        return FServerList;
    }

}
