package obnorix.DAVClient;

import org.freepascal.rtl.system;

import obnorix.Base.EObnoRixError;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomFileSystemAdapter;
import obnorix.Base.TElDiskFileSystemAdapter;
import obnorix.Base.TElDumper;
import obnorix.Base.TElStringList;
import obnorix.Base.TElStringTokenizer;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDataEvent;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.DAVCommon.EElWebDAVClientError;
import obnorix.DAVCommon.SBWebDAVCommon;
import obnorix.DAVCommon.TElWebDAVPropertyInfo;
import obnorix.DAVCommon.TSBWebDAVDepth;
import obnorix.HTTPClient.TElHTTPSClient;
import obnorix.HTTPClient.TSBHTTPDynamicDataNeededEvent;
import obnorix.HTTPClient.TSBHTTPRedirectionEvent;

/**
 * Component to transfer files between the client and the server by using the WebDAV protocol.
 */
public class TElWebDAVClient extends TSBBaseObject  {
    /**
     * File system adapter to load and save files and folders
     */
    protected TElCustomFileSystemAdapter FFileSystemAdapter;

    /**
     * The HTTPS WebDAV client used to send the requests.
     */
    protected TElHTTPSWebDAVClient FHTTPSWebDAVClient;

    /**
     * Server part of the base URL: scheme, host and port.
     */
    protected String FServerURL;

    /**
     * The supported WebDAV classes as a bit mask.
     */
    protected short FSupportedClasses;

    /**
     * Indicates whether the server supports access control.
     */
    protected boolean FSupportsACL;

    /**
     * Indicates whether the address book extension is supported.
     */
    protected boolean FSupportsAddressBook;

    /**
     * Indicates whether the extended make collection operation is supported.
     */
    protected boolean FSupportsExtendedMkCol;

    /**
     * Handler holder for redirection events, created with the client.
     */
    protected TSBHTTPRedirectionEvent FOnRedirection = new TSBHTTPRedirectionEvent();

    /**
     * Handler holder for dynamic-data-needed events, created with the client.
     */
    protected TSBHTTPDynamicDataNeededEvent FOnDynamicDataNeeded = new TSBHTTPDynamicDataNeededEvent();

    /**
     * Handler holder for data events, created with the client.
     */
    protected TSBDataEvent FOnData = new TSBDataEvent();

    /**
     * Base used for relative URLs.
     */
    protected String FBaseURL = SBStrUtils.EmptyString;
    /**
     * Identity of the resources owner
     */
    protected String FOwner = SBStrUtils.EmptyString;
    /**
     * The last URL listed by TElWebDAVClient
     */
    protected String FLastListedURL = SBStrUtils.EmptyString;

    /**
     * Whether back links to the parent folder are included in resultant lists.
     * <p>The property is True by default.</p>
     */
    protected boolean FIncludeBackLinks = true;

    /**
     * This property indicates whether the component performs URL encoding automatically
     * <p>URL encoding replaces special characters with their codes in form '%hex_code'. If the property is set 
     * to True (default), the software applies the transformation automatically.</p>
     */
    protected boolean FEncodeURL = true;

    /**
     * Default filesystem adapter
     */
    protected TElCustomFileSystemAdapter FDefaultFSAdapter = new TElDiskFileSystemAdapter();

    /**
     * True if the current user principal has been read successfully
     */
    protected boolean FAuthenticated = false;

    /**
     * The current user's principal
     */
    protected TElWebDAVPrincipal FCurrentUserPrincipal = null;

    /**
     * Set after detectServerFeatures has run once from readCurrentUserPrincipal, so the DAV
     * headers are not parsed again.
     */
    protected boolean FServerFeaturesDetected = false;

    /**
     * The address book URLs
     */
    protected TElStringList FAddressBookURLs = new TElStringList();

    /**
     * This property determinates whether to allow symbol '#' to be in the URL
     */
    protected boolean FAllowHashSignInURL = false;

    /**
     * Use OPTIONS request to check existence of the resource (FOLDER/FILE)
     */
    protected boolean FUseOptionsForExistenceCheck = false;

    /**
     * Destroys the TElWebDAVClient.
     */
    @Override
    public void Destroy() {
        // freeAndNil takes a one-element holder so it can null the reference, and the field is
        // then reassigned from it, so the freed adapters are left null.
        Object[] adapterHolder = { FDefaultFSAdapter };
        SBUtils.freeAndNil(adapterHolder);
        FDefaultFSAdapter = (TElCustomFileSystemAdapter) adapterHolder[0];
        // The assigned file system adapter is freed here along with the default adapter.
        // FHTTPSWebDAVClient is not freed by this method.
        Object[] fileAdapterHolder = { FFileSystemAdapter };
        SBUtils.freeAndNil(fileAdapterHolder);
        FFileSystemAdapter = (TElCustomFileSystemAdapter) fileAdapterHolder[0];
        {
            String[] baseURLHolder = new String[1];
            system.fpc_initialize_array_unicodestring(baseURLHolder, 0);
            baseURLHolder[0] = FBaseURL;
            SBUtils.releaseString(baseURLHolder);
            FBaseURL = baseURLHolder[0];
        }
        {
            String[] ownerHolder = new String[1];
            system.fpc_initialize_array_unicodestring(ownerHolder, 0);
            ownerHolder[0] = FOwner;
            SBUtils.releaseString(ownerHolder);
            FOwner = ownerHolder[0];
        }
        {
            String[] lastListedHolder = new String[1];
            system.fpc_initialize_array_unicodestring(lastListedHolder, 0);
            lastListedHolder[0] = FLastListedURL;
            SBUtils.releaseString(lastListedHolder);
            FLastListedURL = lastListedHolder[0];
        }
        // FAddressBookURLs is freed before super.Destroy runs.
        Object[] addressBookHolder = { FAddressBookURLs };
        SBUtils.freeAndNil(addressBookHolder);
        FAddressBookURLs = (TElStringList) addressBookHolder[0];
        super.Destroy();
    }

    /**
     * Encoding is applied only when FEncodeURL is set. FAllowHashSignInURL is passed through, so
     * '#' is either kept or encoded depending on it. The input and output are dumped at debug
     * level only when a dumper with a nonzero level is installed.
     */
    protected final String urlEncodeInt(String s) {
            if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) 
            {
                TElDumper dumper = SBDumper.Dumper;
                TSBDumperDetailLevel dumperDetailLevel = TSBDumperDetailLevel.ddlDebug;
                String internalObjectID = this.getInternalObjectID();
                {
                    String[] message = new String[1];
                    system.fpc_initialize_array_unicodestring(message, 0);
                    message[0] = "";
                    system.fpc_unicodestr_concat(message, "S: ", s);
                    dumper.writeString(dumperDetailLevel, internalObjectID, "DAVClient", "SBWebDAVClient", "TElWebDAVClient", "URLEncodeInt", message[0]);
                }
            }
            if (FEncodeURL) 
            {
                s = SBWebDAVCommon.urlEncodeEx(s, FAllowHashSignInURL);
            }
            if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) 
            {
                TElDumper dumper = SBDumper.Dumper;
                TSBDumperDetailLevel dumperDetailLevel = TSBDumperDetailLevel.ddlDebug;
                String internalObjectID = this.getInternalObjectID();
                {
                    String[] message = new String[1];
                    system.fpc_initialize_array_unicodestring(message, 0);
                    message[0] = "";
                    system.fpc_unicodestr_concat(message, "Result: ", s);
                    dumper.writeString(dumperDetailLevel, internalObjectID, "DAVClient", "SBWebDAVClient", "TElWebDAVClient", "URLEncodeInt", message[0]);
                }
            }
            return s;
    }

    /**
     * URLs whose lowercased prefix is "http" (this also matches "https") are returned unchanged.
     * Anything else is treated as server-relative and appended to FServerURL with no separator, so
     * it needs its leading '/'. FServerURL is set by setBaseURL.
     */
    public final String getFullURL(String url) 
    {
        String result;
        String lower;
        lower = SBStrUtils.stringToLower(SBStrUtils.stringSubstring(url, 1, 4));
        if (!SBStrUtils.stringEquals(lower, "http")) 
        {
            {
                String[] fullURL = new String[1];
                system.fpc_initialize_array_unicodestring(fullURL, 0);
                fullURL[0] = "";
                system.fpc_unicodestr_concat(fullURL, FServerURL, url);
                result = fullURL[0];
            }
        }
        else
        {
            result = url;
        }
    {
        String[] lowerHolder = new String[1];
        system.fpc_initialize_array_unicodestring(lowerHolder, 0);
        lowerHolder[0] = lower;
        SBUtils.releaseString(lowerHolder);
        lower = lowerHolder[0];
    }
        return result;
    }

    public final void setBaseURL(String value) {
            String scheme;
            String host;
            int port;
            String l;
            if (FHTTPSWebDAVClient == null) 
            {
                // FHTTPSWebDAVClient must be assigned before the base URL, because the scheme
                // default, the hash-sign setting and the base-parameter requests below all go
                // through it.
                throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
            }
            // stays 1 when reading the base parameters failed
            int i = 0;
            l = SBStrUtils.stringTrim(value);
            if (!SBStrUtils.stringStartsWith(l, "http", true)) 
            {
                if (!FHTTPSWebDAVClient.getSSLEnabled()) 
                {
                    {
                        String[] urlHolder = new String[1];
                        system.fpc_initialize_array_unicodestring(urlHolder, 0);
                        urlHolder[0] = l;
                        system.fpc_unicodestr_concat(urlHolder, "http://", l);
                        l = urlHolder[0];
                    }
                }
                else
                {
                    {
                        String[] urlHolder = new String[1];
                        system.fpc_initialize_array_unicodestring(urlHolder, 0);
                        urlHolder[0] = l;
                        system.fpc_unicodestr_concat(urlHolder, "https://", l);
                        l = urlHolder[0];
                    }
                }
            }
            // The hash-sign setting is pushed to the HTTPS client before any request below is
            // sent, so both sides parse URLs the same way.
            FHTTPSWebDAVClient.setAllowHashSignInURL(FAllowHashSignInURL);
            // FBaseURL stores the trimmed URL with its scheme, normalized by addSlash; FServerURL
            // below keeps only scheme, host and port.
            FBaseURL = SBWebDAVClient.addSlash(l);
            {
                String[] schemeOut = new String[1];
                system.fpc_initialize_array_unicodestring(schemeOut, 0);
                schemeOut[0] = "";
                String[] userNameOut = new String[1];
                system.fpc_initialize_array_unicodestring(userNameOut, 0);
                userNameOut[0] = "";
                String[] passwordOut = new String[1];
                system.fpc_initialize_array_unicodestring(passwordOut, 0);
                passwordOut[0] = "";
                String[] hostOut = new String[1];
                system.fpc_initialize_array_unicodestring(hostOut, 0);
                hostOut[0] = "";
                short[] portOut = new short[1];
                String[] pathOut = new String[1];
                system.fpc_initialize_array_unicodestring(pathOut, 0);
                pathOut[0] = "";
                String[] anchorOut = new String[1];
                system.fpc_initialize_array_unicodestring(anchorOut, 0);
                anchorOut[0] = "";
                String[] parametersOut = new String[1];
                system.fpc_initialize_array_unicodestring(parametersOut, 0);
                parametersOut[0] = "";
                SBStrUtils.parseURL(FBaseURL, true, schemeOut, userNameOut, passwordOut, hostOut, portOut, pathOut, anchorOut, parametersOut);
                scheme = schemeOut[0];
                host = hostOut[0];
                // The port comes back as a signed short, and the mask reads it as unsigned. For
                // example, 65535 arrives as -1 and is restored to 65535.
                port = portOut[0] & 0xFFFF;
            }
            {
                String[] serverURL = new String[1];
                system.fpc_initialize_array_unicodestring(serverURL, 0);
                serverURL[0] = FServerURL;
                String[] parts = new String[3];
                system.fpc_initialize_array_unicodestring(parts, 0);
                parts[0] = scheme;
                parts[1] = "://";
                parts[2] = host;
                // FServerURL is rebuilt from scratch here, and any earlier value is discarded.
                system.fpc_unicodestr_concat_multi(serverURL, parts);
                FServerURL = serverURL[0];
            }
            // Port 0 means no port was given. For https, ":443" is appended, so scheme "https" and
            // host "h" give "https" + "://" + "h" + ":443". For http, nothing is appended. Any
            // other port is appended as given, for example ":8080".
            if (port == 0) 
            {
                if (SBStrUtils.stringEquals(SBStrUtils.stringToLower(scheme), "https")) 
                {
                    {
                        String[] serverURL = new String[1];
                        system.fpc_initialize_array_unicodestring(serverURL, 0);
                        serverURL[0] = FServerURL;
                        system.fpc_unicodestr_concat(serverURL, FServerURL, ":443");
                        FServerURL = serverURL[0];
                    }
                }
            }
            else
            {
                {
                    String[] serverURL = new String[1];
                    system.fpc_initialize_array_unicodestring(serverURL, 0);
                    serverURL[0] = FServerURL;
                    String[] parts = new String[3];
                    system.fpc_initialize_array_unicodestring(parts, 0);
                    parts[0] = FServerURL;
                    parts[1] = ":";
                    parts[2] = SBStrUtils.intToStr(port);
                    system.fpc_unicodestr_concat_multi(serverURL, parts);
                    FServerURL = serverURL[0];
                }
            }
            // readBaseParameters runs only after FServerURL is complete, since relative hrefs are
            // resolved against it.
            try 
            {
                readBaseParameters();
                i = 0;
            }
            catch (EObnoRixError e)
            {
                if (SBWebDAVClient.unauthorized(e)) 
                {
                    throw e;
                }
                i = 0;
            }
            catch (Exception e2)
            {
                // Other exceptions propagate when the default handler returns true. Otherwise i
                // becomes 1 and the principal lookup below is still attempted.
                if (SBBaseClasses.defaultExceptionHandler(e2, getInternalObjectID())) 
                {
                    throw e2;
                }
                i = 1;
            }
            // The current user principal is read only when base parameters failed with a
            // non-library error, or when the server reported ACL support.
            if ((i != 0) || FSupportsACL) 
            {
                readCurrentUserPrincipal();
            }
    }

    /**
     * Reads the current-user-principal property of the base URL. A null result leaves
     * FAuthenticated, FCurrentUserPrincipal and FAddressBookURLs untouched.
     */
    protected final void readCurrentUserPrincipal() {
        TElWebDAVPropertyInfo prop;
        int i;
        prop = readProperty(FBaseURL, "current-user-principal");
        if (prop != null) 
        {
            if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) 
            {
                {
                    TElDumper dumper = SBDumper.Dumper;
                    TSBDumperDetailLevel dumperDetailLevel = TSBDumperDetailLevel.ddlDebug;
                    String internalObjectID = this.getInternalObjectID();
                    {
                        String[] message = new String[1];
                        system.fpc_initialize_array_unicodestring(message, 0);
                        message[0] = "";
                        system.fpc_unicodestr_concat(message, "Prop NS: ", prop.getNS());
                        dumper.writeString(dumperDetailLevel, internalObjectID, "DAVClient", "SBWebDAVClient", "TElWebDAVClient", "ReadCurrentUserPrincipal", message[0]);
                    }
                }
                {
                    TElDumper dumper2 = SBDumper.Dumper;
                    TSBDumperDetailLevel dumperDetailLevel2 = TSBDumperDetailLevel.ddlDebug;
                    String internalObjectID2 = this.getInternalObjectID();
                    {
                        String[] message = new String[1];
                        system.fpc_initialize_array_unicodestring(message, 0);
                        message[0] = "";
                        system.fpc_unicodestr_concat(message, "Prop Name: ", prop.getName());
                        dumper2.writeString(dumperDetailLevel2, internalObjectID2, "DAVClient", "SBWebDAVClient", "TElWebDAVClient", "ReadCurrentUserPrincipal", message[0]);
                    }
                }
                {
                    TElDumper dumper3 = SBDumper.Dumper;
                    TSBDumperDetailLevel dumperDetailLevel3 = TSBDumperDetailLevel.ddlDebug;
                    String internalObjectID3 = this.getInternalObjectID();
                    {
                        String[] message = new String[1];
                        system.fpc_initialize_array_unicodestring(message, 0);
                        message[0] = "";
                        system.fpc_unicodestr_concat(message, "Prop Value: ", prop.getValue());
                        dumper3.writeString(dumperDetailLevel3, internalObjectID3, "DAVClient", "SBWebDAVClient", "TElWebDAVClient", "ReadCurrentUserPrincipal", message[0]);
                    }
                }
                {
                    TElDumper dumper4 = SBDumper.Dumper;
                    TSBDumperDetailLevel dumperDetailLevel4 = TSBDumperDetailLevel.ddlDebug;
                    String internalObjectID4 = this.getInternalObjectID();
                    {
                        String[] message = new String[1];
                        system.fpc_initialize_array_unicodestring(message, 0);
                        message[0] = "";
                        system.fpc_unicodestr_concat(message, "Prop Status: ", prop.getStatus());
                        dumper4.writeString(dumperDetailLevel4, internalObjectID4, "DAVClient", "SBWebDAVClient", "TElWebDAVClient", "ReadCurrentUserPrincipal", message[0]);
                    }
                }
                {
                    TElDumper dumper5 = SBDumper.Dumper;
                    TSBDumperDetailLevel dumperDetailLevel5 = TSBDumperDetailLevel.ddlDebug;
                    String internalObjectID5 = this.getInternalObjectID();
                    {
                        String[] message = new String[1];
                        system.fpc_initialize_array_unicodestring(message, 0);
                        message[0] = "";
                        system.fpc_unicodestr_concat(message, "Prop Hrefs: ", SBStrUtils.intToStr(prop.getHrefs().getCount()));
                        dumper5.writeString(dumperDetailLevel5, internalObjectID5, "DAVClient", "SBWebDAVClient", "TElWebDAVClient", "ReadCurrentUserPrincipal", message[0]);
                    }
                }
                i = -1;
                // The do-while with i starting at -1 and a count-1 >= 0 guard walks indexes
                // 0..count-1 and skips an empty list. The same pattern is used for every loop in
                // this class.
                if ((prop.getHrefs().getCount() - 1) >= 0) 
                {
                    do {
                        i++;
                        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "DAVClient", "SBWebDAVClient", "TElWebDAVClient", "ReadCurrentUserPrincipal", prop.getHrefs().getString(i));
                    }             while (i != (prop.getHrefs().getCount() - 1));
                }
                {
                    TElDumper dumper6 = SBDumper.Dumper;
                    TSBDumperDetailLevel dumperDetailLevel6 = TSBDumperDetailLevel.ddlDebug;
                    String internalObjectID6 = this.getInternalObjectID();
                    {
                        String[] message = new String[1];
                        system.fpc_initialize_array_unicodestring(message, 0);
                        message[0] = "";
                        system.fpc_unicodestr_concat(message, "Prop Description: ", prop.getDescription());
                        dumper6.writeString(dumperDetailLevel6, internalObjectID6, "DAVClient", "SBWebDAVClient", "TElWebDAVClient", "ReadCurrentUserPrincipal", message[0]);
                    }
                }
            }
            // The principal is accepted only when stringIndexOf finds no "unauthenticated" in the
            // value (it returns below 1) and exactly one href is present. Zero or several hrefs
            // are ignored.
            if ((SBStrUtils.stringIndexOf(prop.getValue(), "unauthenticated") < 1) && (prop.getHrefs().getCount() == 1)) 
            {
                TElWebDAVPrincipalList principals = new TElWebDAVPrincipalList();
                try
                {
                    final String principalURL = getFullURL(prop.getHrefs().getString(0));
                    // Depth zero asks for the principal resource alone, without its children.
                    listPrincipals(principalURL, principals, TSBWebDAVDepth.wddZero);
                    // Anything other than exactly one principal leaves the client unauthenticated.
                    if (principals.getCount() == 1) 
                    {
                        // A clone is stored because the principals list, and the objects it holds,
                        // are freed in the finally block below.
                        FCurrentUserPrincipal = principals.getObject(0).clone();
                        FAuthenticated = true;
                        i = -1;
                        // Each address-book home set is listed one level deep. Only child
                        // collections that are not back links are added as address books.
                        if ((FCurrentUserPrincipal.getAddressbookHomeSet().getCount() - 1) >= 0) 
                        {
                            do {
                                i++;
                                TElWebDAVObjectList fileList = new TElWebDAVObjectList();
                                try
                                {
                                    final String homeSetURL = getFullURL(FCurrentUserPrincipal.getAddressbookHomeSet().getString(i));
                                    TElWebDAVObjectList fileListRef = fileList;
                                    list(homeSetURL, fileListRef, TSBWebDAVDepth.wddOne, false);
                                    fileList = fileListRef;
                                    {
                                        String[] homeSetURLHolder = new String[1];
                                        system.fpc_initialize_array_unicodestring(homeSetURLHolder, 0);
                                        homeSetURLHolder[0] = homeSetURL;
                                        SBUtils.releaseString(homeSetURLHolder);
                                    }
                                    int i2 = -1;
                                    if ((fileList.getCount() - 1) >= 0) 
                                    {
                                        do {
                                            i2++;
                                            TElWebDAVStorageObject fl = fileList.getObject(i2);
                                            if (fl.getCollection() && !fl.getBackLink()) 
                                            {
                                                // Entries are appended. FAddressBookURLs is not
                                                // cleared in this method, so a repeated call adds
                                                // the same URLs again.
                                                FAddressBookURLs.add(fl.getFullURL());
                                            }
                                        }                 while (i2 != (fileList.getCount() - 1));
                                    }
                                }
                                finally
                                {
                                    Object[] fileListHolder = { fileList };
                                    SBUtils.freeAndNil(fileListHolder);
                                    fileList = (TElWebDAVObjectList) fileListHolder[0];
                                }
                            }                     while (i != (FCurrentUserPrincipal.getAddressbookHomeSet().getCount() - 1));
                        }
                    }
                }
                finally
                {
                    Object[] principalsHolder = { principals };
                    SBUtils.freeAndNil(principalsHolder);
                    principals = (TElWebDAVPrincipalList) principalsHolder[0];
                }
                // Feature detection reads the DAV headers of the most recent response, so it must
                // run right after the requests above. The flag is set only after detection
                // returns, so a failure leaves it false and detection is retried on the next call.
                if (!FServerFeaturesDetected) 
                {
                    detectServerFeatures();
                    FServerFeaturesDetected = true;
                }
            }
        }
    }

    /**
     * Parses every DAV response header of the last request on FHTTPSWebDAVClient. This method only
     * sets flags and bits and never clears them.
     */
    protected final void detectServerFeatures() {
        int i;
        TElStringList headers = new TElStringList();
        try
        {
            TElHTTPSClient httpClient = FHTTPSWebDAVClient;
            httpClient.getHeadersByName(httpClient.getResponseHeaders(), "DAV", headers);
            if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) 
            {
                TElDumper dumper = SBDumper.Dumper;
                TSBDumperDetailLevel dumperDetailLevel = TSBDumperDetailLevel.ddlDebug;
                String internalObjectID = this.getInternalObjectID();
                {
                    String[] message = new String[1];
                    system.fpc_initialize_array_unicodestring(message, 0);
                    message[0] = "";
                    system.fpc_unicodestr_concat(message, "Headers: ", SBStrUtils.intToStr(headers.getCount()));
                    dumper.writeString(dumperDetailLevel, internalObjectID, "DAVClient", "SBWebDAVClient", "TElWebDAVClient", "DetectServerFeatures", message[0]);
                }
            }
            if (headers.getCount() > 0) 
            {
                i = -1;
                if ((headers.getCount() - 1) >= 0) 
                {
                    do {
                        i++;
                        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) 
                        {
                            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "DAVClient", "SBWebDAVClient", "TElWebDAVClient", "DetectServerFeatures", headers.getString(i));
                        }
                        TElStringList values = null;
                        TElStringTokenizer tokenizer = null;
                        try
                        {
                            tokenizer = new TElStringTokenizer();
                            tokenizer.setSourceString(headers.getString(i));
                            // Empty tokens are dropped and spaces trimmed, so "1,
                            // 2,,access-control" yields the three tokens "1", "2" and
                            // "access-control".
                            tokenizer.setReturnEmptyTokens(false);
                            tokenizer.setTrimSpaces(true);
                            tokenizer.setDelimiters(",");
                            values = tokenizer.getAll();
                            int j = -1;
                            if ((values.getCount() - 1) >= 0) 
                            {
                                do {
                                    j++;
                                    // fpc_unicodestr_compare_equal returns 0 when the strings are equal
                                    if (system.fpc_unicodestr_compare_equal(values.getString(j), "1") != 0) 
                                    {
                                        if (system.fpc_unicodestr_compare_equal(values.getString(j), "2") != 0) 
                                        {
                                            if (system.fpc_unicodestr_compare_equal(values.getString(j), "3") != 0) 
                                            {
                                                if (system.fpc_unicodestr_compare_equal(values.getString(j), "addressbook") != 0) 
                                                {
                                                    if (system.fpc_unicodestr_compare_equal(values.getString(j), "extended-mkcol") != 0) 
                                                    {
                                                        if (system.fpc_unicodestr_compare_equal(values.getString(j), "access-control") == 0) 
                                                        {
                                                            FSupportsACL = true;
                                                        }
                                                    }
                                                    else
                                                    {
                                                        FSupportsExtendedMkCol = true;
                                                    }
                                                }
                                                else
                                                {
                                                    FSupportsAddressBook = true;
                                                }
                                            }
                                            else
                                            {
                                                // Classes "1", "2" and "3" map to bits 1, 2 and 4.
                                                // For example, "1, 2, 3" gives FSupportedClasses =
                                                // 7, and "1, 3" gives 5. Unknown tokens are ignored.
                                                FSupportedClasses = (short) (FSupportedClasses | 4);
                                            }
                                        }
                                        else
                                        {
                                            FSupportedClasses = (short) (FSupportedClasses | 2);
                                        }
                                    }
                                    else
                                    {
                                        FSupportedClasses = (short) (FSupportedClasses | 1);
                                    }
                                }                         while (j != (values.getCount() - 1));
                            }
                        }
                        finally
                        {
                            Object[] valuesHolder = { values };
                            SBUtils.freeAndNil(valuesHolder);
                            values = (TElStringList) valuesHolder[0];
                            Object[] tokenizerHolder = { tokenizer };
                            SBUtils.freeAndNil(tokenizerHolder);
                            tokenizer = (TElStringTokenizer) tokenizerHolder[0];
                        }
                    }                 while (i != (headers.getCount() - 1));
                }
            }
        }
        finally
        {
            Object[] headersHolder = { headers };
            SBUtils.freeAndNil(headersHolder);
            headers = (TElStringList) headersHolder[0];
        }
    }

    static {
        fpc_init_typed_consts_helper();
    }

}
