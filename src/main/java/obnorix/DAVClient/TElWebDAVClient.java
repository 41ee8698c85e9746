/*
 * Implements a WebDAV, CardDAV and WebDAV ACL client on top of a TElHTTPSWebDAVClient, which must
 * be assigned before any request method runs. Most operations point the HTTP client's output
 * stream at a memory buffer, local file or caller stream, send a request with the URL passed
 * through urlEncodeInt, turn a non-success status into EElWebDAVClientError, and parse multistatus
 * bodies into property lists, storage objects, principals or error lists. setBaseURL derives
 * FServerURL, probes the server with OPTIONS to fill the DAV class bits and feature flags, and may
 * then load the current user principal and its address book collections. Report methods come in
 * First/Next/Close triples that share a TElCardDavReportContext holding the parsed response. The
 * HTTP client's request parameters and custom headers are shared state that methods set before a
 * request and reset in finally blocks, and local files go through the assigned file system adapter
 * or, when none is set, the default disk adapter.
 */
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
import org.freepascal.rtl.TObject;
import obnorix.Base.SBStreams;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBString;
import obnorix.DAVCommon.TElVCard;
import obnorix.DAVCommon.TElWebDAVPropertyInfoList;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.Base.TSBObject;
import obnorix.DAVCommon.TElCardDavFilter;
import obnorix.XML.TElXMLDOMNode;
import obnorix.XML.TElXMLDOMNodeList;
import obnorix.Base.TSBInteger;
import obnorix.DAVCommon.TElWebDAVACL;
import obnorix.DAVCommon.TElWebDAVACLRestrictions;
import obnorix.Base.SBDateUtils;
import obnorix.Base.TSBFileType;
import obnorix.Base.TElFileStream;
import obnorix.Base.SBCustomFSAdapter;
import obnorix.Base.TElVFSOutputFileStream;
import obnorix.Base.TSBFileShareMode;
import obnorix.Base.TSBFileTransferMode;
import obnorix.Base.TSBSeekOrigin;
import obnorix.DAVCommon.TElWebDAVLock;
import obnorix.DAVCommon.TSBWebDAVLockScope;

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
     * Handler consulted by doRedirection: while its method code is null, redirects are accepted
     * automatically and rewrite FBaseURL. The getter and setter copy it with fpcDeepCopy, so the
     * stored event is never the caller's object.
     */
    protected TSBHTTPRedirectionEvent FOnRedirection = new TSBHTTPRedirectionEvent();

    /**
     * Handler set on the HTTP client just before the PUT in uploadDynamic, where it supplies the
     * request body; right after that PUT the client gets an empty event back.
     */
    protected TSBHTTPDynamicDataNeededEvent FOnDynamicDataNeeded = new TSBHTTPDynamicDataNeededEvent();

    /**
     * Handler set on the HTTP client for downloadDynamic, which sets no output stream, so the body
     * of that GET reaches the caller only through this event.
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
    // The default disk adapter is used whenever FFileSystemAdapter is null.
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
     * Set after detectServerFeatures has run, either from readBaseParameters after OPTIONS or from
     * readCurrentUserPrincipal; the latter checks it so feature detection runs only once per
     * client unless OPTIONS repeats it.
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
        // Each one-element array lets freeAndNil free the object and write null back, and the
        // field is then reloaded from the array so it ends up null. The assigned
        // FFileSystemAdapter is freed here along with the default one, so an adapter passed to
        // setFileSystemAdapter is released with this client; FHTTPSWebDAVClient is not freed, so
        // whoever assigned it keeps ownership.
        Object[] adapterHolder = { FDefaultFSAdapter };
        SBUtils.freeAndNil(adapterHolder);
        FDefaultFSAdapter = (TElCustomFileSystemAdapter) adapterHolder[0];
        Object[] fileAdapterHolder = { FFileSystemAdapter };
        SBUtils.freeAndNil(fileAdapterHolder);
        FFileSystemAdapter = (TElCustomFileSystemAdapter) fileAdapterHolder[0];
        {
            // Strings use the same holder pattern with releaseString; the array element is
            // initialised first so the helper receives a defined slot.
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
        // FAddressBookURLs, which readCurrentUserPrincipal fills, is freed last, just before the
        // inherited destructor runs.
        Object[] addressBookHolder = { FAddressBookURLs };
        SBUtils.freeAndNil(addressBookHolder);
        FAddressBookURLs = (TElStringList) addressBookHolder[0];
        super.Destroy();
    }

    /**
     * Most request methods route their URLs through here before handing them to the HTTP client.
     * Encoding happens only while FEncodeURL is true, with FAllowHashSignInURL passed through to
     * urlEncodeEx; with encoding off the string is returned as given, so callers must then supply
     * a URL that is already encoded. The value before and after encoding is written to the dumper
     * only when one is installed with a nonzero level.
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
                    // fpc_unicodestr_concat stores the concatenation of its last two arguments in
                    // message[0]; the same call builds strings throughout the class.
                    system.fpc_unicodestr_concat(message, "S: ", s);
                    dumper.writeString(dumperDetailLevel, internalObjectID, "DAVClient", "SBWebDAVClient", "TElWebDAVClient", "URLEncodeInt", message[0]);
                }
            }
            if (FEncodeURL) 
            {
                // The result replaces the parameter, so the second dump line shows the encoded
                // form, or the unchanged input when encoding is off.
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

    public final String getFullURL(String url) 
    {
        String result;
        String lower;
        lower = SBStrUtils.stringToLower(SBStrUtils.stringSubstring(url, 1, 4));
        // The test also treats 'https' as absolute, since its first four characters are 'http'.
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
            // The hash-sign setting reaches the HTTP client only here, so a later
            // setAllowHashSignInURL affects urlEncodeInt at once but the HTTP client only after
            // the next setBaseURL.
            FHTTPSWebDAVClient.setAllowHashSignInURL(FAllowHashSignInURL);
            FBaseURL = SBWebDAVClient.addSlash(l);
            {
                // parseURL fills each output slot through a one-element array; only scheme, host
                // and port are used afterwards, while user name, password, path, anchor and
                // parameters are discarded.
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
                // The port comes back as a Java short, so masking with 0xFFFF reads it unsigned: a
                // stored -1 becomes 65535 instead of a negative port.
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
                system.fpc_unicodestr_concat_multi(serverURL, parts);
                FServerURL = serverURL[0];
            }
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
            // OPTIONS failures end setBaseURL only for errors for which
            // SBWebDAVClient.unauthorized returns true; those propagate. Other EObnoRixError
            // instances are swallowed, and any other exception goes to defaultExceptionHandler,
            // which decides whether it is rethrown. The EObnoRixError clause is listed first so
            // those errors never reach the general clause.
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
                if (SBBaseClasses.defaultExceptionHandler(e2, getInternalObjectID())) 
                {
                    throw e2;
                }
                i = 1;
            }
            // The principal lookup runs when the general-exception path set i to 1, or when the
            // DAV header of the OPTIONS answer listed access-control and set FSupportsACL.
            if ((i != 0) || FSupportsACL) 
            {
                readCurrentUserPrincipal();
            }
    }

    /**
     * Reads DAV:current-user-principal from FBaseURL and, when the server names exactly one
     * principal, loads it with a depth-zero PROPFIND, marks the client authenticated and collects
     * the collections found under each of the principal's address book home URLs into
     * FAddressBookURLs. Feature detection from the last response headers follows if OPTIONS has
     * not already provided it.
     */
    protected final void readCurrentUserPrincipal() {
        TElWebDAVPropertyInfo prop;
        int i;
        prop = readProperty(FBaseURL, "current-user-principal");
        if (prop != null) 
        {
            // Every field of the property is dumped only while a dumper with a nonzero level is
            // installed; the href loop inside this block writes to SBDumper.Dumper directly
            // because the enclosing check already guarantees it exists.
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
            // A stringIndexOf result below 1 is taken as 'not found', the same test
            // getResourceType uses. A value with zero or several hrefs skips the whole lookup, so
            // FAuthenticated stays false and FCurrentUserPrincipal keeps its previous value.
            if ((SBStrUtils.stringIndexOf(prop.getValue(), "unauthenticated") < 1) && (prop.getHrefs().getCount() == 1)) 
            {
                TElWebDAVPrincipalList principals = new TElWebDAVPrincipalList();
                try
                {
                    // The href may be server-relative, so getFullURL adds FServerURL. The
                    // principal is kept as a clone_2 copy because the temporary principal list is
                    // freed in the finally block below.
                    final String principalURL = getFullURL(prop.getHrefs().getString(0));
                    listPrincipals(principalURL, principals, TSBWebDAVDepth.wddZero);
                    if (principals.getCount() == 1) 
                    {
                        FCurrentUserPrincipal = principals.getObject(0).clone_2();
                        FAuthenticated = true;
                        i = -1;
                        if ((FCurrentUserPrincipal.getAddressbookHomeSet().getCount() - 1) >= 0) 
                        {
                            do {
                                i++;
                                // Each home URL gets its own temporary list, freed even when
                                // list() throws.
                                TElWebDAVObjectList fileList = new TElWebDAVObjectList();
                                try
                                {
                                    final String homeSetURL = getFullURL(FCurrentUserPrincipal.getAddressbookHomeSet().getString(i));
                                    TElWebDAVObjectList fileListRef = fileList;
                                    // saveLastURL is false, so this lookup leaves FLastListedURL,
                                    // and with it the target of list(objects), unchanged.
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
                                            // Only entries that are collections and not back links
                                            // are recorded, by full URL; each call appends to
                                            // FAddressBookURLs rather than rebuilding it.
                                            if (fl.getCollection() && !fl.getBackLink()) 
                                            {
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
                // detectServerFeatures reads the DAV header of the most recent response held by
                // the HTTP client, which here is the last PROPFIND sent above rather than an
                // OPTIONS answer.
                if (!FServerFeaturesDetected) 
                {
                    detectServerFeatures();
                    FServerFeaturesDetected = true;
                }
            }
        }
    }

    /**
     * Splits every DAV response header on commas into trimmed, non-empty tokens and maps them:
     * '1', '2' and '3' set bits 1, 2 and 4 of FSupportedClasses, while 'addressbook',
     * 'extended-mkcol' and 'access-control' set their boolean flags. Unknown tokens are ignored
     * and nothing is cleared here, so results add up across calls. Example: 'DAV: 1, 2,
     * access-control' gives FSupportedClasses 3 and FSupportsACL true.
     */
    protected final void detectServerFeatures() {
        int i;
        TElStringList headers = new TElStringList();
        try
        {
            // The headers come from whichever response the shared HTTP client received last, so
            // this has to run right after the request whose headers should be examined.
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
                            // A fresh tokenizer per header line; empty tokens are dropped and
                            // spaces trimmed, so '1,,2 ' yields exactly '1' and '2'. Tokenizer and
                            // token list are freed in the inner finally even when a comparison
                            // throws.
                            tokenizer = new TElStringTokenizer();
                            tokenizer.setSourceString(headers.getString(i));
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
        // Runs the typed-constant initialiser when the class is loaded; the helper's body is
        // empty, so no state is set up here.
        fpc_init_typed_consts_helper();
    }

    /**
     * Sends OPTIONS to FBaseURL with a temporary memory buffer as output stream and derives the
     * server's features from the answer headers. FSupportedClasses is zeroed first so the class
     * bits describe only this answer, whereas the boolean feature flags keep any value set
     * earlier. Example: an answer with 'DAV: 1, 3' leaves FSupportedClasses at 5.
     */
    protected final void readBaseParameters()
    {
        FSupportedClasses = 0;

        Object releaseVar = null;
        releaseVar = new TElMemoryStream();
        try
        {
            FHTTPSWebDAVClient.setOutputStream((TElMemoryStream)releaseVar);

            // FBaseURL is passed as stored, without urlEncodeInt.
            int resp = FHTTPSWebDAVClient.options(FBaseURL);

            if (!SBWebDAVClient.httpSuccess(resp))
                throw new EElWebDAVClientError(178441, resp, "HTTP error", 
                    resp);

            // Feature detection runs only after a success status, so a failed probe leaves
            // FServerFeaturesDetected false and FSupportedClasses at 0.
            detectServerFeatures();

            FServerFeaturesDetected = true;
        }
        finally {
            SBUtils.freeAndNil(new Object[]{releaseVar});
            releaseVar = null;
        }
    }

    /**
     * Bound by name through the event built in setHTTPSWebDAVClient, so renaming it or changing
     * its four parameter types breaks the binding at run time, not at compile time. NewURL and
     * AllowRedirection are mutable holders: a user handler may rewrite them, and the default path
     * writes into them.
     */
    protected final void doRedirection(TObject Sender, String OldURL, TSBString NewURL, 
        TSBBoolean AllowRedirection)
    {
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
        {
            String[] LMsg = new String[]{""};
            system.fpc_unicodestr_concat(LMsg, "OldURL: ", OldURL);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
                getInternalObjectID(), "DAVClient", "SBWebDAVClient", 
                "TElWebDAVClient", "DoRedirection", LMsg[0]);
        }
        // Without a handler the redirection is followed and the new URL becomes the base URL
        if (FOnRedirection.method.code == null)
        {
            // Only FBaseURL moves to the new location; FServerURL keeps the scheme, host and port
            // from setBaseURL, so later relative hrefs are still resolved against the original
            // server part.
            FBaseURL = SBWebDAVClient.addSlash(TSBString.assign(NewURL));
            // Copies true into the caller's AllowRedirection holder through fpcDeepCopy, the only
            // way to change a value passed this way.
            TSBBoolean.assign( true ).fpcDeepCopy(AllowRedirection);
        }
        else
            FOnRedirection.invoke(this, OldURL, NewURL, AllowRedirection);
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
                getInternalObjectID(), "DAVClient", "SBWebDAVClient",
                "TElWebDAVClient", "DoRedirection", TSBString.assign(TSBString.plus("NewURL: ", NewURL)));
            String[] LMsg = new String[]{""};
            system.fpc_unicodestr_concat(LMsg, "AllowRedirection: ", SBUtils.sbBoolToStr(TSBBoolean.assign(AllowRedirection)));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
                getInternalObjectID(), "DAVClient", "SBWebDAVClient",
                "TElWebDAVClient", "DoRedirection", LMsg[0]);
        }
    }

    /**
     * Stores the reference and hooks the client's redirection event to doRedirection on this
     * object, looked up by name with parameter types TObject, String, TSBString and TSBBoolean.
     * Passing null clears the reference and leaves any previously assigned client untouched.
     * setBaseURL and every request method need this to have been called first.
     */
    public final void setHTTPSWebDAVClient(TElHTTPSWebDAVClient Value)
    {
        FHTTPSWebDAVClient = Value;
        if (Value != null)
            Value.setOnRedirection(new TSBHTTPRedirectionEvent(this, "doRedirection", 
                new Class[]{TObject.class,String.class,
                TSBString.class,TSBBoolean.class}));
    }

    /**
     * Sends MKCOL for FullURL with the If header text built from Locks, or an empty header text
     * without locks. The response body goes to a temporary buffer that is discarded, and any
     * non-success status raises EElWebDAVClientError carrying that code.
     */
    public final void createCollection(String FullURL, TElWebDAVLockList Locks)
    {
        if (FHTTPSWebDAVClient == null)
            throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
        String LTo;
        if (Locks == null)
            LTo = "";
        else
            LTo = Locks.getToIfHeader();
        Object releaseVar = null;
        try
        {
            releaseVar = new TElMemoryStream();
            FHTTPSWebDAVClient.setOutputStream((TElMemoryStream)releaseVar);
            // The URL is encoded here; the lock header text is passed as built by getToIfHeader.
            int ResultCode = FHTTPSWebDAVClient.mkCol(urlEncodeInt(FullURL), LTo);
            if (!SBWebDAVClient.httpSuccess(ResultCode))
                throw new EElWebDAVClientError(178441, 
                    ResultCode, "HTTP error", ResultCode);
        }
        finally {
            // The nested finally makes sure the lock header string is released even if freeing the
            // buffer throws.
            try {
                SBUtils.freeAndNil(new Object[]{releaseVar});
                releaseVar = null;
            }
            finally {
                SBUtils.releaseString(new String[]{LTo});
                LTo = null;
            }
        }
    }

    /**
     * Rejects storage objects that are not collections, then appends the new name to the parent's
     * full URL with no separator added and reuses the parent's locks, so the parent URL must
     * already end where the name should start.
     */
    public final void createCollection(TElWebDAVStorageObject ParentCollection, String NewCollectionName)
    {
        if (!ParentCollection.getCollection())
            throw new EElWebDAVClientError(178433, "Collection object or URL is expected as a parameter");
        String[] LFullURL = new String[]{""};
        // Example: a parent URL ending in '/docs/' and the name 'Reports' give a URL ending in
        // '/docs/Reports'.
        system.fpc_unicodestr_concat(LFullURL, ParentCollection.getFullURL(), NewCollectionName);
        createCollection(LFullURL[0], ParentCollection.getLocks());
    }

    /**
     * Reads DAV:principal-collection-set with a depth-zero PROPFIND and appends each href, in
     * server order, to Principals; entries already in the list are kept.
     */
    public final void principalCollectionSet(String Href, TElStringList Principals)
    {
        if (FHTTPSWebDAVClient == null)
            throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
        Object releaseVar = null;
        try
        {
            releaseVar = new TElWebDAVPropertyInfoList();
            ((TElWebDAVPropertyInfoList)releaseVar).add(new TElWebDAVPropertyInfo(
                "DAV:", "principal-collection-set", ""));
            readProperties(Href, (TElWebDAVPropertyInfoList)releaseVar);
            TElWebDAVPropertyInfo Local0 = ((TElWebDAVPropertyInfoList)releaseVar).getItem(0);
            // A propstat status that checkStatusCode rejects raises an error rather than returning
            // an empty list.
            if (!SBWebDAVCommon.checkStatusCode(Local0.getStatus()))
                throw new EElWebDAVClientError(178436, 
                    "Status code error: %s", Local0.getStatus());
            {
                // The loop copies hrefs 0 to count-1 and is skipped for count 0; with two hrefs
                // i__ takes 0 and 1, and the break fires once i__ reaches i_.
                int i_ = Local0.getHrefs().getCount() - 1;
                int i__ = -1;
                while (i_ >= 0)
                {
                    i__++;
                    Principals.add(Local0.getHrefs().getString(i__));
                    if (i_ <= i__)
                        break;
                }
            }
        }
        finally {
            SBUtils.freeAndNil(new Object[]{releaseVar});
            releaseVar = null;
        }
    }

    /**
     * Issues a PROPFIND at the given depth asking for eight principal properties, six in the DAV:
     * namespace and two CardDAV ones, and builds one TElWebDAVPrincipal per multistatus response.
     * Responses that readFromXML rejects are freed; accepted ones are appended to Principals.
     * readCurrentUserPrincipal calls this with depth zero so only the principal resource itself is
     * described.
     */
    public final void listPrincipals(String FullURL, TElWebDAVPrincipalList Principals, TSBWebDAVDepth Depth)
    {
        if (FHTTPSWebDAVClient == null)
            throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
        Object releaseVar = null;
        Object Responses = null;
        Object PropList = null;
        releaseVar = new TElMemoryStream();
        Responses = new TElWebDAVMultistatusResponse();
        PropList = new TElWebDAVPropertyInfoList();
        try
        {
            // The CardDAV namespace URN qualifies the two address book properties requested last.
            String LNS_DAV = "DAV:";
            String LNS_CARDDAV = "urn:ietf:params:xml:ns:carddav";
            ((TElWebDAVPropertyInfoList)PropList).add(new TElWebDAVPropertyInfo(LNS_DAV, "displayname", ""));
            ((TElWebDAVPropertyInfoList)PropList).add(new TElWebDAVPropertyInfo(LNS_DAV, "resourcetype", ""));
            ((TElWebDAVPropertyInfoList)PropList).add(new TElWebDAVPropertyInfo(LNS_DAV, "alternate-URI-set", ""));
            ((TElWebDAVPropertyInfoList)PropList).add(new TElWebDAVPropertyInfo(LNS_DAV, "principal-URL", ""));
            ((TElWebDAVPropertyInfoList)PropList).add(new TElWebDAVPropertyInfo(LNS_DAV, "group-member-set", ""));
            ((TElWebDAVPropertyInfoList)PropList).add(new TElWebDAVPropertyInfo(LNS_DAV, "group-membership", ""));
            ((TElWebDAVPropertyInfoList)PropList).add(new TElWebDAVPropertyInfo(LNS_CARDDAV, "principal-address", ""));
            ((TElWebDAVPropertyInfoList)PropList).add(new TElWebDAVPropertyInfo(LNS_CARDDAV, "addressbook-home-set", ""));
            FHTTPSWebDAVClient.setOutputStream((TElMemoryStream)releaseVar);
            int resp = FHTTPSWebDAVClient.propFind(urlEncodeInt(FullURL), 
                (TElWebDAVPropertyInfoList)PropList, false, Depth);
            // After the status check the buffer is rewound before parsing, since writing the body
            // left its position at the end.
            if (!SBWebDAVClient.httpSuccess(resp))
                throw new EElWebDAVClientError(178441, 
                    resp, "HTTP error", resp);
            ((TElMemoryStream)releaseVar).setPosition(0L);
            ((TElWebDAVMultistatusResponse)Responses).loadFromStream((TElMemoryStream)releaseVar);
            {
                // resps holds the last index; the loop stops once i reaches it and is skipped for
                // an empty multistatus.
                int resps = ((TElWebDAVMultistatusResponse)Responses).getCount() - 1;
                int i = -1;
                TElWebDAVPrincipal prin = null;
                while (resps >= 0)
                {
                    i++;
                    prin = new TElWebDAVPrincipal();
                    // readFromXML returning false means the response did not describe a usable
                    // principal; that object is freed instead of being added.
                    if (!prin.readFromXML(((TElWebDAVMultistatusResponse)Responses).getResponse(i)))
                        SBUtils.freeAndNil(new Object[]{prin});
                    else
                        Principals.add(prin);
                    if (resps <= i)
                        break;
                }
            }
        }
        finally {
            try {
                SBUtils.freeAndNil(new Object[]{releaseVar});
                releaseVar = null;
            }
            finally {
                try {
                    SBUtils.freeAndNil(new Object[]{Responses});
                    Responses = null;
                }
                finally {
                    SBUtils.freeAndNil(new Object[]{PropList});
                    PropList = null;
                }
            }
        }
    }

    /**
     * Creates the collection with an extended MKCOL carrying display name, description and
     * language tag, plus the If header from Locks. A non-success status fails at once; a
     * successful answer with a body is checked further, because the outcome of the property
     * settings is reported inside DAV:mkcol-response/propstat/status. A successful answer with an
     * empty body is accepted as is.
     */
    public final void createAddressBook(String FullURL, String DisplayName,
        String Description, String LangTag, TElWebDAVLockList Locks)
    {
        if (FHTTPSWebDAVClient == null)
            throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
        String LTo;
        if (Locks == null)
            LTo = "";
        else
            LTo = Locks.getToIfHeader();
        Object releaseVar = null;
        Object PropDoc = null;
        try
        {
            releaseVar = new TElMemoryStream();

            FHTTPSWebDAVClient.setOutputStream((TElMemoryStream)releaseVar);

            int resp = FHTTPSWebDAVClient.mkColEx(urlEncodeInt(FullURL), DisplayName, Description, LangTag, LTo);

            if (!SBWebDAVClient.httpSuccess(resp))
                throw new EElWebDAVClientError(178441, resp, 
                    "HTTP error", resp);

            // Each lookup steps one level deeper, and any missing element raises an invalid-XML
            // error.
            if (SBStreams.streamSize((TElMemoryStream)releaseVar) > 0)
            {
                PropDoc = new TElXMLDOMDocument();
                ((TElMemoryStream)releaseVar).setPosition(0L);
                ((TElXMLDOMDocument)PropDoc).loadFromStream((TElMemoryStream)releaseVar);
                Object PropRoot = 
                    SBXMLUtils.findElementByName(((TElXMLDOMDocument)PropDoc).getDocumentElement(), 
                    "mkcol-response", "DAV:");
                if (PropRoot == null)
                    throw new EElWebDAVClientError(178177, "Invalid XML structure");
                Object LTemp;
                if ((LTemp = SBXMLUtils.findElementByName((TElXMLDOMElement)PropRoot, "propstat", 
                    "DAV:")) == null)
                    throw new EElWebDAVClientError(178177, "Invalid XML structure");
                Object LStatus;
                if ((LStatus= SBXMLUtils.findElementByName(((TElXMLDOMElement)LTemp), "status", 
                    "DAV:")) == null)
                    throw new EElWebDAVClientError(178177, "Invalid XML structure");
                // A rejected status text raises an error whose code argument is 0 and whose
                // message contains the status text, since the HTTP status itself was a success.
                if (!SBWebDAVCommon.checkStatusCode(((TElXMLDOMElement)LStatus).getTextContent()))
                {
                    String[] LMsg = new String[]{""};
                    system.fpc_unicodestr_concat(LMsg, "HTTP error: ", ((TElXMLDOMElement)LStatus).getTextContent());
                    throw new EElWebDAVClientError(178441, 0, LMsg[0]);
                }
            }
        }
        finally {
            try {
                SBUtils.freeAndNil(new Object[]{PropDoc});
                PropDoc = null;
            }
            finally {
                try {
                    SBUtils.freeAndNil(new Object[]{releaseVar});
                    releaseVar = null;
                }
                finally {
                    SBUtils.releaseString(new String[]{LTo});
                    LTo = null;
                }
            }
        }
    }

    public final void createAddressBook(String FullURL, String DisplayName,
        String Description, TElWebDAVLockList Locks)
    {
        createAddressBook(FullURL, DisplayName, Description, "en", Locks);
    }

    /**
     * Same collection check and direct URL joining as the collection overload of createCollection,
     * with the parent's locks applied.
     */
    public final void createAddressBook(TElWebDAVStorageObject ParentCollection,
        String NewCollectionName, String DisplayName, String Description, String LangTag)
    {
        if (!ParentCollection.getCollection())
            throw new EElWebDAVClientError(178433, "Collection object or URL is expected as a parameter");
        String[] LFullURL = new String[]{""};
        system.fpc_unicodestr_concat(LFullURL, ParentCollection.getFullURL(), NewCollectionName);
        createAddressBook(LFullURL[0], DisplayName, Description, LangTag, ParentCollection.getLocks());
    }

    public final void createAddressBook(TElWebDAVStorageObject ParentCollection,
        String NewCollectionName, String DisplayName, String Description)
    {
        createAddressBook(ParentCollection, NewCollectionName, DisplayName, Description, "en");
    }

    /**
     * PUTs a vCard with Content-Type text/vcard and a conditional header chosen from ETag: a
     * non-empty ETag goes out as If-Match, so the server replaces the card only if it still has
     * that version, while an empty one sends If-None-Match '*', so the PUT only creates a card
     * that does not exist yet. On success the response ETag header is copied back into ETag for
     * the next update.
     */
    public final void uploadVCard(String Href, TElStream Source, TSBString ETag,
        TElWebDAVErrorList Errors, TElWebDAVLockList Locks)
    {
        if (FHTTPSWebDAVClient == null)
            throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
        Object releaseVar = null;
        String Locktoken = "";
        try
        {
        releaseVar = new TElMemoryStream();
            if (Locks != null)
                Locktoken = Locks.getToIfHeader();
            FHTTPSWebDAVClient.setOutputStream((TElMemoryStream)releaseVar);
            // Content type and precondition headers live in the shared request parameters, so the
            // finally block resets all three.
            FHTTPSWebDAVClient.getRequestParameters().setContentType("text/vcard");

            // A null ETag.value counts the same as an empty string and selects the create-only
            // branch.
            if ((ETag.value == null ? 0 : ETag.value.length()) != 0)
                FHTTPSWebDAVClient.getRequestParameters().setIfMatch(TSBString.assign(ETag));
            else
                FHTTPSWebDAVClient.getRequestParameters().setIfNoneMatch("*");
            // Locktoken is passed to put as its lock argument; without Locks it stays empty.
            int ResultCode = FHTTPSWebDAVClient.put(urlEncodeInt(Href), Source, false, Locktoken);
            ((TElMemoryStream)releaseVar).setPosition(0L);
            // On a 207 answer the multistatus body is parsed into Errors before the success check,
            // so per-resource failures are recorded whether or not an exception follows.
            if ((ResultCode == 207) && (Errors != null))
            {
                Object releaseVar1 = null;
                releaseVar1 = new TElWebDAVMultistatusResponse();
                ((TElWebDAVMultistatusResponse)releaseVar1).loadFromStream((TElMemoryStream)releaseVar);
                try
                {
                        {
                            int resp_ = ((TElWebDAVMultistatusResponse)releaseVar1).getCount() - 1;
                            int i_ = -1;
                            while (resp_ >= 0)
                            {
                                i_++;
                                Errors.add(new TElWebDAVErrorResponse(((TElWebDAVMultistatusResponse)releaseVar1).getResponse(i_)));
                                if (resp_ <= i_)
                                    break;
                            }
                        }
                }
                finally {
                    SBUtils.freeAndNil(new Object[]{releaseVar1});
                    releaseVar1 = null;
                }
            }
            if (!SBWebDAVClient.httpSuccess(ResultCode))
                throw new EElWebDAVClientError(178441, 
                    ResultCode, "HTTP error", ResultCode);
            // The response header value is deep-copied into the caller's holder, replacing the
            // ETag that was sent; a missing header leaves whatever getHeaderByName returns for it.
            TSBString.assign(FHTTPSWebDAVClient.getHeaderByName(FHTTPSWebDAVClient.getResponseHeaders(), 
                "ETag")).fpcDeepCopy(ETag);
        }
        finally {
            try {
                SBUtils.freeAndNil(new Object[]{releaseVar});
                releaseVar = null;
            }
            finally {
                try {
                    // Clearing all three parameters keeps a later request from inheriting the
                    // vCard content type or the precondition headers.
                    FHTTPSWebDAVClient.getRequestParameters().setIfNoneMatch(SBStrUtils.EmptyString);

                    FHTTPSWebDAVClient.getRequestParameters().setIfMatch(SBStrUtils.EmptyString);

                    FHTTPSWebDAVClient.getRequestParameters().setContentType(SBStrUtils.EmptyString);
                }
                finally {
                    SBUtils.releaseString(new String[]{Locktoken});
                    Locktoken = null;
                }
            }
        }
    }

    /**
     * Serialises the card into a memory buffer and rewinds it so the stream overload sends the
     * card from its first byte.
     */
    public final void uploadVCard(String Href, TElVCard Source, TSBString ETag,
        TElWebDAVErrorList Errors, TElWebDAVLockList Locks)
    {
        Object releaseVar = null;
        releaseVar = new TElMemoryStream();
        try
        {
            Source.saveToStream((TElMemoryStream)releaseVar);
            ((TElMemoryStream)releaseVar).setPosition(0L);
            uploadVCard(Href, (TElMemoryStream)releaseVar, ETag, Errors, Locks);
        }
        finally {
            SBUtils.freeAndNil(new Object[]{releaseVar});
            releaseVar = null;
        }
    }

    /**
     * Fetches the resource into memory and parses it as a vCard. The new TElVCard is stored in
     * Dest.Value and not freed here, so the caller owns it; the previous Dest.Value is simply
     * overwritten.
     */
    public final void downloadVCard(String Href, TSBVCardReference Dest,
        TElWebDAVLockList Locks)
    {
        Object releaseVar = null;
        Object NewCard = null;
        releaseVar = new TElMemoryStream();
        try
        {
        // Size 0 with range start -1 means no Range header, so the whole resource is fetched.
        download(Href, (TElMemoryStream)releaseVar, 0, -1L, Locks);
            ((TElMemoryStream)releaseVar).setPosition(0L);
            NewCard = new TElVCard();
            ((TElVCard)NewCard).loadFromStream((TElMemoryStream)releaseVar);
            Dest.Value = (TElVCard)NewCard;
        }
        finally {
            SBUtils.freeAndNil(new Object[]{releaseVar});
            releaseVar = null;
        }
    }

	/**
	 * Reads three CardDAV properties of URL in one depth-zero PROPFIND and copies each whose
	 * propstat status passes checkStatusCode into Info; a failed one leaves the matching Info
	 * field untouched. supported-address-data is reparsed from its stored markup, because
	 * readProperties keeps a value that is not a single text node as outer XML, and each
	 * address-data-type element adds one entry with its content-type and version attributes.
	 */
	public final void getAddressBookInfo(String URL, TElCardDavAddressBookInfo Info)
	{
		TElWebDAVPropertyInfoList Props;
		TElWebDAVPropertyInfo Prop;
		TElXMLDOMDocument Doc;
		TElXMLDOMNodeList Nodes;
		TElCardDavSupportedAddressData Data;
		int i;

		if (FHTTPSWebDAVClient == null)
			throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");

		Props = new TElWebDAVPropertyInfoList();
		try
		{
			Props.add(new TElWebDAVPropertyInfo("urn:ietf:params:xml:ns:carddav", "addressbook-description", ""));
			Props.add(new TElWebDAVPropertyInfo("urn:ietf:params:xml:ns:carddav", "supported-address-data", ""));
			Props.add(new TElWebDAVPropertyInfo("urn:ietf:params:xml:ns:carddav", "max-resource-size", ""));

			readProperties(URL, Props);

			Prop = Props.find("urn:ietf:params:xml:ns:carddav", "addressbook-description");
			// find returns entries here because all three names were added to Props above.
			if (SBWebDAVCommon.checkStatusCode(Prop.getStatus()))
				Info.FDescription = Prop.getValue();

			// max-resource-size goes through strToInt, so a status-accepted but non-numeric value
			// raises instead of being skipped.
			Prop = Props.find("urn:ietf:params:xml:ns:carddav", "max-resource-size");
			if (SBWebDAVCommon.checkStatusCode(Prop.getStatus()))
				Info.FMaxResourceSize = SBStrUtils.strToInt(Prop.getValue());

			Prop = Props.find("urn:ietf:params:xml:ns:carddav", "supported-address-data");
			if (SBWebDAVCommon.checkStatusCode(Prop.getStatus()))
			{
				Doc = new TElXMLDOMDocument();
				try
				{
					// Doc owns the parsed nodes, so they are read only inside this block and Doc
					// is freed afterwards.
					Nodes = SBXMLUtils.parseNodeListFromXMLString(Prop.getValue(), Doc);
					if (Nodes != null)
					{
						// Only element children named address-data-type count, so whitespace text
						// nodes between elements never produce an entry.
						for (i = 0; i <= Nodes.getLength() - 1; i++)
						{
							// node type 1 is an element node
							if ((Nodes.getItem(i).getNodeType() == 1) &&
								(SBStrUtils.stringEquals(Nodes.getItem(i).getLocalName(), "address-data-type")))
							{
								Data = new TElCardDavSupportedAddressData();
								Data.FContentType = ((TElXMLDOMElement)Nodes.getItem(i)).getAttributeNS("urn:ietf:params:xml:ns:carddav", "content-type");
								Data.FVersion = ((TElXMLDOMElement)Nodes.getItem(i)).getAttributeNS("urn:ietf:params:xml:ns:carddav", "version");
								Info.FSupportedAddressData.add_2(Data);
							}
						}
					}
				}
				finally
				{
					Object[] DocHolder = {Doc};
					SBUtils.freeAndNil(DocHolder);
					Doc = (TElXMLDOMDocument)DocHolder[0];
				}
			}
		}
		finally
		{
			Object[] PropsHolder = {Props};
			SBUtils.freeAndNil(PropsHolder);
			Props = (TElWebDAVPropertyInfoList)PropsHolder[0];
		}
	}

	/**
	 * Starts an addressbook-multiget REPORT for Hrefs and fills Properties from the first
	 * response, accepting exactly 207. A multistatus with no entries returns false and leaves Ctx
	 * as it was. Otherwise a new TElCardDavReportContext is written into Ctx and keeps the parsed
	 * multistatus until addressBookMultigetClose, so the caller passes Ctx.value to the Next and
	 * Close methods.
	 */
	public final boolean addressBookMultigetFirst(TSBObject Ctx, String URL, TElWebDAVPropertyInfoList Properties, 
		TElStringList Hrefs, TElStringList ResHrefs, boolean Nested, TSBWebDAVDepth Depth)
	{
		TElWebDAVMultistatusResponse Resp;
		TElMemoryStream stream;
		int HTTPResponseCode;
		TElXMLDOMNode MSResp, Node, PropStat, Prop;
		TElXMLDOMElement ChildEl;
		TElWebDAVPropertyInfo Prop2;
		String Status;

		Status = "";
		if (FHTTPSWebDAVClient == null)
			throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");

		stream = new TElMemoryStream();
		Resp = new TElWebDAVMultistatusResponse();
		try
		{
			FHTTPSWebDAVClient.setOutputStream(stream);

			HTTPResponseCode = FHTTPSWebDAVClient.addressBookReport(urlEncodeInt(URL), Properties, Hrefs, null, 0, 
				ResHrefs, Nested, Depth);

			// Any code other than 207, including other success codes, raises, since the body must
			// be a multistatus.
			if (HTTPResponseCode != 207)
				throw new EElWebDAVClientError(178441, HTTPResponseCode, "HTTP error", HTTPResponseCode);

			stream.setPosition(0L);
			Resp.loadFromStream(stream);

			// Returning here skips the context; Close must then be called with null or not at all.
			if (Resp.getCount() == 0)
				return false;

			// P starts at 1 because response 0 is applied below; Next reads response P and then
			// increments it.
			TSBObject.assign((Object)new TElCardDavReportContext()).fpcDeepCopy(Ctx);
			((TElCardDavReportContext)(Ctx.value)).Resp = Resp;
			((TElCardDavReportContext)(Ctx.value)).P = 1;


			// Each propstat carries one status that applies to every property inside its prop
			// element; a propstat without status or prop raises an invalid-XML error. Other
			// children of the response, such as href, are skipped.
			MSResp = Resp.getResponse(0).getFirstChild();
			Status = "";

			while (MSResp != null)
			{
				if (system.fpc_unicodestr_compare_equal(MSResp.getLocalName(), "propstat") == 0)
				{
					ChildEl = SBXMLUtils.findChildElementByLocalName((TElXMLDOMElement)MSResp, "status");
					if (ChildEl == null)
						throw new EElWebDAVClientError(178177, "Invalid XML structure");
					Status = ChildEl.getTextContent();
					
					PropStat = SBXMLUtils.findChildElementByLocalName((TElXMLDOMElement)MSResp, "prop");
					if (PropStat == null)
						throw new EElWebDAVClientError(178177, "Invalid XML structure");

					Node = PropStat.getFirstChild();

					while (Node != null)
					{
						Prop = Node;

						Prop2 = Properties.find(Prop.getNamespaceURI(), Prop.getLocalName());

						// address-data in the CardDAV namespace is accepted even when the caller
						// did not request it: an entry is created and appended to Properties, so
						// the list can grow by one during this call.
						if (Prop2 == null)
						{
							if ((SBStrUtils.stringEquals(Prop.getNamespaceURI(), "urn:ietf:params:xml:ns:carddav")) &&
								(SBStrUtils.stringEquals(Prop.getLocalName(), "address-data")))
							{
								Prop2 = Properties.find(Prop.getNamespaceURI(), Prop.getLocalName());
								if (Prop2  == null)
								{
									Prop2 = new TElWebDAVPropertyInfo("urn:ietf:params:xml:ns:carddav", "address-data", "");
									Properties.add(Prop2);
								}
								Prop2.setStatus(Status);
								Prop2.setValue(((TElXMLDOMElement)Prop).getTextContent());
							}
						}
						else
						{
							// Requested properties take the status and text content; when the
							// element holds href children they are also collected into the
							// property's href list.
							Prop2.setStatus(Status);
							Prop2.setValue(((TElXMLDOMElement)Prop).getTextContent());

							if (SBXMLUtils.findChildElementByLocalName((TElXMLDOMElement)Prop, "href") != null)
								SBWebDAVClient.hrefsToList((TElXMLDOMElement)Prop, Prop2.getHrefs(), true);
						}

						Node = Node.getNextSibling();
					} // while (Node != null)
				} // if node.localName = "propstat"

				MSResp = MSResp.getNextSibling();
			}  // while (MSResp != null)

			return true;
		}
		finally
		{
			// Only the buffer and the status string are released here; Resp belongs to the context
			// and is freed by addressBookMultigetClose.
			Object[] StreamHolder = {stream};
			SBUtils.freeAndNil(StreamHolder);
			stream = (TElMemoryStream)StreamHolder[0];
			String[] StatusHolder = new String[1];
			system.fpc_initialize_array_unicodestring(StatusHolder, 0);
			StatusHolder[0] = Status;
			SBUtils.releaseString(StatusHolder);
			Status = StatusHolder[0];
		}
	}

	/**
	 * Continues from where First or the previous Next stopped; Ctx must be the context First
	 * stored in its holder. Returns false once P is no longer below the response count, otherwise
	 * applies that response and advances P. Unlike First, unrequested address-data is ignored.
	 * Properties absent from the current response keep values from an earlier one. Example: with
	 * three responses, First handles index 0, two Next calls handle 1 and 2, and a third Next
	 * returns false.
	 */
	public final boolean addressBookMultigetNext(TObject Ctx, TElWebDAVPropertyInfoList Properties)
	{
		TElXMLDOMNode MSResp;
		TElXMLDOMNode Node;
		TElXMLDOMElement PropStatEl, ChildEl2, PropEl;
		TElXMLDOMNode Prop;
		TElWebDAVPropertyInfo Prop2;
		String Status;

		// The result also serves as the return value when no response is left, so nothing in
		// Properties changes in that case.
		boolean result = ((TElCardDavReportContext)(Ctx)).P >= 0 && ((TElCardDavReportContext)(Ctx)).Resp.getCount() > ((TElCardDavReportContext)(Ctx)).P;
		if (!(result))
			return result;

		MSResp = ((TElCardDavReportContext)(Ctx)).Resp.getResponse(((TElCardDavReportContext)(Ctx)).P).getFirstChild();
		((TElCardDavReportContext)(Ctx)).P++;

		while (MSResp != null)
		{
			if (system.fpc_unicodestr_compare_equal(MSResp.getLocalName(), "propstat") == 0)
			{
				PropStatEl = (TElXMLDOMElement)MSResp;
				ChildEl2 = SBXMLUtils.findChildElementByLocalName(PropStatEl, "status");
				if (ChildEl2 == null)
					throw new EElWebDAVClientError(178177, "Invalid XML structure");
				Status = ChildEl2.getTextContent();
				PropEl = SBXMLUtils.findChildElementByLocalName((TElXMLDOMElement)MSResp, "prop");
				if (PropEl == null)
					throw new EElWebDAVClientError(178177, "Invalid XML structure");

				Node = PropEl.getFirstChild();

				while (Node != null)
				{
					Prop = Node;

					Prop2 = Properties.find(Prop.getNamespaceURI(), Prop.getLocalName());

					if (Prop2 != null)
					{
						Prop2.setStatus(Status);
						Prop2.setValue(((TElXMLDOMElement)Prop).getTextContent());

						if (SBXMLUtils.findChildElementByLocalName((TElXMLDOMElement)Prop, "href") != null)
							SBWebDAVClient.hrefsToList((TElXMLDOMElement)Prop, Prop2.getHrefs(), true);
					}

					Node = Node.getNextSibling();
				}
			} // if node.localName = "propstat"

			MSResp = MSResp.getNextSibling();
		}

		return result;
	}

	/**
	 * Frees the parsed multistatus and then the context; a null Ctx, as after a First call that
	 * found no responses, is accepted. The caller's reference is not cleared, so it must not be
	 * used afterwards.
	 */
	public final void addressBookMultigetClose(TObject Ctx)
	{
		if (Ctx == null)
			return;
		Object[] RespHolder = {((TElCardDavReportContext)Ctx).Resp};
		SBUtils.freeAndNil(RespHolder);
		Object[] CtxHolder = {(TElCardDavReportContext)Ctx};
		SBUtils.freeAndNil(CtxHolder);
	}

	/**
	 * Same flow as addressBookMultigetFirst, but the REPORT carries Filters, Filter and Limit and
	 * no href list. An empty result returns false without touching Ctx; otherwise the context in
	 * Ctx owns the parsed response until addressBookQueryClose.
	 */
	public final boolean addressBookQueryFirst(TSBObject Ctx, String URL, TElWebDAVPropertyInfoList Properties, 
		TElStringList Filters, TElCardDavFilter Filter, int Limit, boolean Nested, TSBWebDAVDepth Depth)
	{
		TElWebDAVMultistatusResponse Resp;
		TElMemoryStream stream;
		int HTTPResponseCode;
		TElXMLDOMNode MSResp, Node, PropStat, Prop;
		TElXMLDOMElement ChildEl;
		TElWebDAVPropertyInfo Prop2;
		String Status;

		Status = "";
		if (FHTTPSWebDAVClient == null)
			throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");



		stream = new TElMemoryStream();
		Resp = new TElWebDAVMultistatusResponse();
		try
		{

			FHTTPSWebDAVClient.setOutputStream(stream);

			HTTPResponseCode = FHTTPSWebDAVClient.addressBookReport(urlEncodeInt(URL), Properties, Filters, Filter, Limit, null, Nested, TSBWebDAVDepth.wddOne);

			if (HTTPResponseCode != 207)
				throw new EElWebDAVClientError(178441, HTTPResponseCode, "HTTP error", HTTPResponseCode);

			stream.setPosition(0L);
			Resp.loadFromStream(stream);

			if (Resp.getCount() == 0)
				return false;

			TSBObject.assign((Object)new TElCardDavReportContext()).fpcDeepCopy(Ctx);
			((TElCardDavReportContext)(Ctx.value)).Resp = Resp;
			((TElCardDavReportContext)(Ctx.value)).P = 1;

			MSResp = Resp.getResponse(0).getFirstChild();
			Status = "";

			while (MSResp != null)
			{
				if (system.fpc_unicodestr_compare_equal(MSResp.getLocalName(), "propstat") == 0)
				{
					ChildEl = SBXMLUtils.findChildElementByLocalName((TElXMLDOMElement)MSResp, "status");
					if (ChildEl == null)
						throw new EElWebDAVClientError(178177, "Invalid XML structure");
					Status = ChildEl.getTextContent();
					
					PropStat = SBXMLUtils.findChildElementByLocalName((TElXMLDOMElement)MSResp, "prop");
					if (PropStat == null)
						throw new EElWebDAVClientError(178177, "Invalid XML structure");

					Node = PropStat.getFirstChild();

					while (Node != null)
					{
						Prop = Node;

						Prop2 = Properties.find(Prop.getNamespaceURI(), Prop.getLocalName());

						if (Prop2 == null)
						{
							if ((SBStrUtils.stringEquals(Prop.getNamespaceURI(), "urn:ietf:params:xml:ns:carddav")) &&
								(SBStrUtils.stringEquals(Prop.getLocalName(), "address-data")))
							{
								Prop2 = Properties.find(Prop.getNamespaceURI(), Prop.getLocalName());
								if (Prop2  == null)
								{
									Prop2 = new TElWebDAVPropertyInfo("urn:ietf:params:xml:ns:carddav", "address-data", "");
									Properties.add(Prop2);
								}
								Prop2.setStatus(Status);
								Prop2.setValue(((TElXMLDOMElement)Prop).getTextContent());
							}
						}
						else
						{
							Prop2.setStatus(Status);
							Prop2.setValue(((TElXMLDOMElement)Prop).getTextContent());

							if (SBXMLUtils.findChildElementByLocalName((TElXMLDOMElement)Prop, "href") != null)
								SBWebDAVClient.hrefsToList((TElXMLDOMElement)Prop, Prop2.getHrefs(), true);
						}

						Node = Node.getNextSibling();
					} // while (Node != null)
				}

				MSResp = MSResp.getNextSibling();
			}

			return true;
		}
		finally
		{
			Object[] StreamHolder = {stream};
			SBUtils.freeAndNil(StreamHolder);
			stream = (TElMemoryStream)StreamHolder[0];
			String[] StatusHolder = new String[1];
			system.fpc_initialize_array_unicodestring(StatusHolder, 0);
			StatusHolder[0] = Status;
			SBUtils.releaseString(StatusHolder);
			Status = StatusHolder[0];
		}
	}

	/**
	 * Steps through the remaining responses in the same way as addressBookMultigetNext, updating
	 * only properties already present in Properties and advancing P by one per call.
	 */
	public final boolean addressBookQueryNext(TObject Ctx, TElWebDAVPropertyInfoList Properties)
	{
		TElXMLDOMNode MSResp;
		TElXMLDOMNode Node;
		TElXMLDOMElement PropStatEl, ChildEl2, PropEl;
		TElXMLDOMNode Prop;
		TElWebDAVPropertyInfo Prop2;
		String Status;

		boolean result = ((TElCardDavReportContext)(Ctx)).P >= 0 && ((TElCardDavReportContext)(Ctx)).Resp.getCount() > ((TElCardDavReportContext)(Ctx)).P;
		if (!(result))
			return result;

		MSResp = ((TElCardDavReportContext)(Ctx)).Resp.getResponse(((TElCardDavReportContext)(Ctx)).P).getFirstChild();
		((TElCardDavReportContext)(Ctx)).P++;

		while (MSResp != null)
		{
			if (system.fpc_unicodestr_compare_equal(MSResp.getLocalName(), "propstat") == 0)
			{
				PropStatEl = (TElXMLDOMElement)MSResp;
				ChildEl2 = SBXMLUtils.findChildElementByLocalName(PropStatEl, "status");
				if (ChildEl2 == null)
					throw new EElWebDAVClientError(178177, "Invalid XML structure");
				Status = ChildEl2.getTextContent();
				PropEl = SBXMLUtils.findChildElementByLocalName((TElXMLDOMElement)MSResp, "prop");
				if (PropEl == null)
					throw new EElWebDAVClientError(178177, "Invalid XML structure");

				Node = PropEl.getFirstChild();

				while (Node != null)
				{
					Prop = Node;

					Prop2 = Properties.find(Prop.getNamespaceURI(), Prop.getLocalName());

					if (Prop2 != null)
					{
						Prop2.setStatus(Status);
						Prop2.setValue(((TElXMLDOMElement)Prop).getTextContent());

						if (SBXMLUtils.findChildElementByLocalName((TElXMLDOMElement)Prop, "href") != null)
							SBWebDAVClient.hrefsToList((TElXMLDOMElement)Prop, Prop2.getHrefs(), true);
					}

					Node = Node.getNextSibling();
				}
			} // if node.localName = "propstat"

			MSResp = MSResp.getNextSibling();
		}

		return result;
	}

	/**
	 * Frees the response and context created by addressBookQueryFirst; null is ignored.
	 */
	public final void addressBookQueryClose(TObject Ctx)
	{
		if (Ctx == null)
			return;
		Object[] RespHolder = {((TElCardDavReportContext)Ctx).Resp};
		SBUtils.freeAndNil(RespHolder);
		Object[] CtxHolder = {(TElCardDavReportContext)Ctx};
		SBUtils.freeAndNil(CtxHolder);
	}

	/**
	 * Sends the report built by aclPrincipalPropSetReport for URL and fills Properties from the
	 * first response, requiring exactly 207. Unlike the CardDAV First methods it never adds
	 * properties that were not requested. An empty multistatus returns false and leaves Ctx
	 * untouched; otherwise Ctx receives a context that owns the response for
	 * aclPrincipalPropSetNext and aclPrincipalPropSetClose.
	 */
	public final boolean aclPrincipalPropSetFirst(TSBObject Ctx, String URL, TElWebDAVPropertyInfoList Properties)
	{
		TElWebDAVMultistatusResponse Resp;
		TElMemoryStream stream;
		int HTTPResponseCode;
		TElXMLDOMNode MSResp, Node, PropStat, Prop;
		TElXMLDOMElement ChildEl;
		TElWebDAVPropertyInfo Prop2;
		String Status;

		Status = "";
		if (FHTTPSWebDAVClient == null)
			throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");

		stream = new TElMemoryStream();
		Resp = new TElWebDAVMultistatusResponse();
		try
		{
			FHTTPSWebDAVClient.setOutputStream(stream);

			HTTPResponseCode = FHTTPSWebDAVClient.aclPrincipalPropSetReport(urlEncodeInt(URL), Properties);

			if (HTTPResponseCode != 207)
				throw new EElWebDAVClientError(178441, HTTPResponseCode, "HTTP error", HTTPResponseCode);

			stream.setPosition(0L);
			Resp.loadFromStream(stream);

			if (Resp.getCount() == 0)
				return false;

			TSBObject.assign((Object)new TElCardDavReportContext()).fpcDeepCopy(Ctx);
			((TElCardDavReportContext)(Ctx.value)).Resp = Resp;
			((TElCardDavReportContext)(Ctx.value)).P = 1;


			MSResp = Resp.getResponse(0).getFirstChild();

			while (MSResp != null)
			{
				if (system.fpc_unicodestr_compare_equal(MSResp.getLocalName(), "propstat") == 0)
				{
					ChildEl = SBXMLUtils.findChildElementByLocalName((TElXMLDOMElement)MSResp, "status");
					if (ChildEl == null)
						throw new EElWebDAVClientError(178177, "Invalid XML structure");
					Status = ChildEl.getTextContent();
					
					PropStat = SBXMLUtils.findChildElementByLocalName((TElXMLDOMElement)MSResp, "prop");
					if (PropStat == null)
						throw new EElWebDAVClientError(178177, "Invalid XML structure");

					Node = PropStat.getFirstChild();

					while (Node != null)
					{
						Prop = Node;

						Prop2 = Properties.find(Prop.getNamespaceURI(), Prop.getLocalName());

						if (Prop2 != null)
						{
							Prop2.setStatus(Status);
							Prop2.setValue(((TElXMLDOMElement)Prop).getTextContent());

							if (SBXMLUtils.findChildElementByLocalName((TElXMLDOMElement)Prop, "href") != null)
								SBWebDAVClient.hrefsToList((TElXMLDOMElement)Prop, Prop2.getHrefs(), true);
						}

						Node = Node.getNextSibling();
					} // while (Node != null)
				} // if node.localName = "propstat"

				MSResp = MSResp.getNextSibling();
			}  // while (MSResp != null)

			return true;
		}
		finally
		{
			Object[] StreamHolder = {stream};
			SBUtils.freeAndNil(StreamHolder);
			stream = (TElMemoryStream)StreamHolder[0];
			String[] StatusHolder = new String[1];
			system.fpc_initialize_array_unicodestring(StatusHolder, 0);
			StatusHolder[0] = Status;
			SBUtils.releaseString(StatusHolder);
			Status = StatusHolder[0];
		}
	}

    /**
     * Casts ReportContext to the context created by aclPrincipalPropSetFirst, returns false when P
     * is not a valid response index, and otherwise applies response P to APropertyInfoList before
     * the loop, having advanced P already.
     */
    public final boolean aclPrincipalPropSetNext(TObject ReportContext, TElWebDAVPropertyInfoList APropertyInfoList) {
        boolean result = false;
        TElCardDavReportContext AReportContext;
        AReportContext = (TElCardDavReportContext)ReportContext;
        result = (((AReportContext.P >= 0)) && ((AReportContext.P < AReportContext.Resp.getCount())));
        if (result) {
            TElXMLDOMNode PropNode = AReportContext.Resp.getResponse(AReportContext.P).getFirstChild();
            AReportContext.P++;
            while (PropNode != null) {
                if (system.fpc_unicodestr_compare_equal(PropNode.getLocalName(), "propstat") == 0) {
                    TElXMLDOMElement StatusElement = SBXMLUtils.findChildElementByLocalName((TElXMLDOMElement)PropNode, "status");
                    if (StatusElement == null) {
                        throw new EElWebDAVClientError(178177, "Invalid XML structure");
                    }
                    String Status = StatusElement.getTextContent();
                    TElXMLDOMNode PrList = SBXMLUtils.findChildElementByLocalName((TElXMLDOMElement)PropNode, "prop");
                    if (PrList == null) {
                        throw new EElWebDAVClientError(178177, "Invalid XML structure");
                    }
                    TElXMLDOMNode PropInfoNode = PrList.getFirstChild();
                    while (PropInfoNode != null) {
                        TElWebDAVPropertyInfo PropertyInfo = APropertyInfoList.find(PropInfoNode.getNamespaceURI(), PropInfoNode.getLocalName());
                        if (PropertyInfo != null) {
                            PropertyInfo.setStatus(Status);
                            PropertyInfo.setValue(((TElXMLDOMElement)PropInfoNode).getTextContent());
                            if (SBXMLUtils.findChildElementByLocalName((TElXMLDOMElement)PropInfoNode, "href") != null) {
                                SBWebDAVClient.hrefsToList((TElXMLDOMElement)PropInfoNode, PropertyInfo.getHrefs(), true);
                            }
                        }
                        PropInfoNode = PropInfoNode.getNextSibling();
                    }
                }
                PropNode = PropNode.getNextSibling();
            }
        }
        return result;
    }

    /**
     * Frees the response held by the context and then the context itself; null is ignored.
     */
    public final void aclPrincipalPropSetClose(TObject ReportContext) {
        if (ReportContext != null) {
            TElCardDavReportContext AReportContext;
            AReportContext = (TElCardDavReportContext)ReportContext;
            { Object[] m = { AReportContext.Resp }; SBUtils.freeAndNil( m ); };
            { Object[] m = { AReportContext }; SBUtils.freeAndNil( m ); AReportContext = (TElCardDavReportContext)m[0]; };
        }
    }

    /**
     * Sends the report built by principalPropertySearchReport from APropertyInfoList,
     * APrincipalProperty, AOptionalPropertyInfoList and AllProp, requiring 207. The context is
     * stored in ReportContext before the empty check, so a false result still leaves a context
     * that principalPropertySearchClose must free. Values from the first response are written into
     * AOptionalPropertyInfoList, not APropertyInfoList; principalPropertySearchNext fills
     * whichever list it is given.
     */
    public final boolean principalPropertySearchFirst(TSBObject ReportContext, String Url, TElWebDAVPropertyInfoList APropertyInfoList, TElStringList APrincipalProperty, TElWebDAVPropertyInfoList AOptionalPropertyInfoList, boolean AllProp) {
        boolean result = false;
        TElStream AResonseBody = null;
        TElWebDAVMultistatusResponse Resp = null;
        int StatusCode = 0;
        String Status = "";
        TElWebDAVPropertyInfo PropertyInfo = null;
        TElXMLDOMNode PropNode = null;
        TElXMLDOMNode PropInfoNode = null;
        TElXMLDOMElement StatusElement = null;
        TElXMLDOMNode PropElement = null;
        result = false;
        if (FHTTPSWebDAVClient == null) {
            throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
        }
        AResonseBody = new TElMemoryStream();
        Resp = new TElWebDAVMultistatusResponse();
        try {
            FHTTPSWebDAVClient.setOutputStream(AResonseBody);
            StatusCode = FHTTPSWebDAVClient.principalPropertySearchReport(urlEncodeInt(Url), APropertyInfoList, APrincipalProperty, AOptionalPropertyInfoList, AllProp);
            if (StatusCode != 207) {
                throw new EElWebDAVClientError(178441, StatusCode, "HTTP error", StatusCode);
            }
            AResonseBody.setPosition(0);
            Resp.loadFromStream(AResonseBody);
            TSBObject.assign((Object)( new TElCardDavReportContext())).fpcDeepCopy(ReportContext);
            ((TElCardDavReportContext)(ReportContext.value)).Resp = Resp;
            // the first response is handled here, the Next call continues from the second one
            ((TElCardDavReportContext)(ReportContext.value)).P = 1;
            // Returning false here happens after the context was stored, so
            // principalPropertySearchClose is still needed.
            if (Resp.getCount() == 0) {
                result = false;
                return result;
            }
            PropNode = Resp.getResponse(0).getFirstChild();
            while (PropNode != null) {
                if (system.fpc_unicodestr_compare_equal(PropNode.getLocalName(), "propstat") == 0) {
                    StatusElement = SBXMLUtils.findChildElementByLocalName((TElXMLDOMElement)PropNode, "status");
                    if (StatusElement == null) {
                        throw new EElWebDAVClientError(178177, "Invalid XML structure");
                    }
                    Status = StatusElement.getTextContent();
                    PropElement = SBXMLUtils.findChildElementByLocalName((TElXMLDOMElement)PropNode, "prop");
                    if (PropElement == null) {
                        throw new EElWebDAVClientError(178177, "Invalid XML structure");
                    }
                    PropInfoNode = PropElement.getFirstChild();
                    while (PropInfoNode != null) {
                        PropertyInfo = AOptionalPropertyInfoList.find(PropInfoNode.getNamespaceURI(), PropInfoNode.getLocalName());
                        if (PropertyInfo != null) {
                            PropertyInfo.setStatus(Status);
                            PropertyInfo.setValue(((TElXMLDOMElement)PropInfoNode).getTextContent());
                            if (SBXMLUtils.findChildElementByLocalName((TElXMLDOMElement)PropInfoNode, "href") != null) {
                                SBWebDAVClient.hrefsToList((TElXMLDOMElement)PropInfoNode, PropertyInfo.getHrefs(), true);
                            }
                        }
                        PropInfoNode = PropInfoNode.getNextSibling();
                    }
                }
                PropNode = PropNode.getNextSibling();
            }
            result = true;
        } finally {
            { Object[] m = { AResonseBody }; SBUtils.freeAndNil( m ); AResonseBody = (TElStream)m[0]; };
            { String[] m = { Status }; SBUtils.releaseString( m ); Status = m[0]; };
        }
        return result;
    }

    /**
     * Applies response P of the stored multistatus to APropertyInfoList and advances P; returns
     * false without changes once P reaches the response count.
     */
    public final boolean principalPropertySearchNext(TObject ReportContext, TElWebDAVPropertyInfoList APropertyInfoList) {
        boolean result = false;
        TElCardDavReportContext AReportContext;
        TElXMLDOMNode PropNode = null;
        TElXMLDOMElement StatusElement = null;
        String Status = "";
        TElXMLDOMNode PrList = null;
        TElXMLDOMNode PropInfoNode = null;
        TElWebDAVPropertyInfo PropertyInfo = null;
        AReportContext = (TElCardDavReportContext)ReportContext;
        result = (((AReportContext.P >= 0)) && ((AReportContext.P < AReportContext.Resp.getCount())));
        if (result) {
            PropNode = AReportContext.Resp.getResponse(AReportContext.P).getFirstChild();
            AReportContext.P++;
            while (PropNode != null) {
                if (system.fpc_unicodestr_compare_equal(PropNode.getLocalName(), "propstat") == 0) {
                    StatusElement = SBXMLUtils.findChildElementByLocalName((TElXMLDOMElement)PropNode, "status");
                    if (StatusElement == null) {
                        throw new EElWebDAVClientError(178177, "Invalid XML structure");
                    }
                    Status = StatusElement.getTextContent();
                    PrList = SBXMLUtils.findChildElementByLocalName((TElXMLDOMElement)PropNode, "prop");
                    if (PrList == null) {
                        throw new EElWebDAVClientError(178177, "Invalid XML structure");
                    }
                    PropInfoNode = PrList.getFirstChild();
                    while (PropInfoNode != null) {
                        PropertyInfo = APropertyInfoList.find(PropInfoNode.getNamespaceURI(), PropInfoNode.getLocalName());
                        if (PropertyInfo != null) {
                            PropertyInfo.setStatus(Status);
                            PropertyInfo.setValue(((TElXMLDOMElement)PropInfoNode).getTextContent());
                            if (SBXMLUtils.findChildElementByLocalName((TElXMLDOMElement)PropInfoNode, "href") != null) {
                                SBWebDAVClient.hrefsToList((TElXMLDOMElement)PropInfoNode, PropertyInfo.getHrefs(), true);
                            }
                        }
                        PropInfoNode = PropInfoNode.getNextSibling();
                    }
                }
                PropNode = PropNode.getNextSibling();
            }
        }
        return result;
    }

    /**
     * Frees the response and the context created by principalPropertySearchFirst; null is ignored.
     */
    public final void principalPropertySearchClose(TObject ReportContext) {
        if (ReportContext != null) {
            TElCardDavReportContext AReportContext;
            AReportContext = (TElCardDavReportContext)ReportContext;
            { Object[] m = { AReportContext.Resp }; SBUtils.freeAndNil( m ); };
            { Object[] m = { AReportContext }; SBUtils.freeAndNil( m ); AReportContext = (TElCardDavReportContext)m[0]; };
        }
    }

    /**
     * Runs the report from aclPrincipalMatchReport and turns each multistatus response into a
     * TElWebDAVStorageObject created against Url with the constructor's flag set to true. Entries
     * that readFromXML rejects are freed; the rest are appended to AObjectList. Any status other
     * than 207 raises EElWebDAVClientError.
     */
    public final void principalMatch(String Url, TElWebDAVPropertyInfo APrincipalProperty, TElWebDAVPropertyInfoList APropertyInfoList, TElWebDAVObjectList AObjectList) {
        TElStream AResonseBody = null;
        TElWebDAVMultistatusResponse Resp = null;
        TElWebDAVStorageObject StorageObject = null;
        int I = 0;
        int StatusCode = 0;
        if (FHTTPSWebDAVClient == null) {
            throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
        }
        AResonseBody = new TElMemoryStream();
        Resp = new TElWebDAVMultistatusResponse();
        try {
            FHTTPSWebDAVClient.setOutputStream(AResonseBody);
            StatusCode = FHTTPSWebDAVClient.aclPrincipalMatchReport(urlEncodeInt(Url), APrincipalProperty, APropertyInfoList);
            if (StatusCode != 207) {
                throw new EElWebDAVClientError(178441, StatusCode, "HTTP error", StatusCode);
            }
            AResonseBody.setPosition(0);
            Resp.loadFromStream(AResonseBody);
            for (I = 0; I <= Resp.getCount() - 1; ++ I) {
                // Every response gets a new object, so the list receives one entry per accepted
                // response, in response order.
                StorageObject = new TElWebDAVStorageObject(this, Url, true);
                if (!StorageObject.readFromXML(Resp.getResponse(I))) {
                    { Object[] m = { StorageObject }; SBUtils.freeAndNil( m ); StorageObject = (TElWebDAVStorageObject)m[0]; };
                } else {
                    AObjectList.add(StorageObject);
                }
            }
        } finally {
            { Object[] m = { AResonseBody }; SBUtils.freeAndNil( m ); AResonseBody = (TElStream)m[0]; };
        }
    }

    /**
     * Reads the searchable principal properties and appends one TElWebDAVPropertyInfo per entry
     * with its namespace, local name and description. Each entry needs a DAV:prop for which
     * singleChildElement returns an element and a DAV:description; a missing part raises an
     * invalid-XML error and stops processing, leaving already appended entries in the list.
     */
    public final void principalSearchPropertySet(String Url, TElWebDAVPropertyInfoList APropertyInfoList) {
        TElStream AResonseBody = null;
        TElWebDAVPrincipalSearchPropertySetResponse Resp = null;
        TElXMLDOMNode PropElement = null;
        TElWebDAVPropertyInfo PropertyInfo = null;
        TElXMLDOMElement DescriptionElement = null;
        int I = 0;
        int StatusCode = 0;
        if (FHTTPSWebDAVClient == null) {
            throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
        }
        AResonseBody = new TElMemoryStream();
        Resp = new TElWebDAVPrincipalSearchPropertySetResponse();
        try {
            FHTTPSWebDAVClient.setOutputStream(AResonseBody);
            StatusCode = FHTTPSWebDAVClient.principalSearchPropertySetReport(urlEncodeInt(Url));
            // This report is accepted only with status 200, not 207, and its body is parsed by
            // TElWebDAVPrincipalSearchPropertySetResponse instead of the multistatus reader.
            if (StatusCode != 200) {
                throw new EElWebDAVClientError(178441, StatusCode, "HTTP error", StatusCode);
            }
            AResonseBody.setPosition(0);
            Resp.loadFromStream(AResonseBody);
            for (I = 0; I <= Resp.getCount() - 1; ++ I) {
                PropElement = SBXMLUtils.findElementByName((TElXMLDOMElement)(Resp.getResponse(I)), "prop", "DAV:");
                if (PropElement == null) {
                    throw new EElWebDAVClientError(178177, "Invalid XML structure");
                }
                // The child element of prop, not prop itself, names the searchable property.
                PropElement = SBWebDAVCommon.singleChildElement((TElXMLDOMElement)PropElement);
                if (PropElement == null) {
                    throw new EElWebDAVClientError(178177, "Invalid XML structure");
                }
                DescriptionElement = SBXMLUtils.findElementByName((TElXMLDOMElement)(Resp.getResponse(I)), "description", "DAV:");
                if (DescriptionElement == null) {
                    throw new EElWebDAVClientError(178177, "Invalid XML structure");
                }
                PropertyInfo = new TElWebDAVPropertyInfo(PropElement.getNamespaceURI(), PropElement.getLocalName(), "");
                PropertyInfo.setDescription(DescriptionElement.getTextContent());
                APropertyInfoList.add(PropertyInfo);
            }
        } finally {
            { Object[] m = { AResonseBody }; SBUtils.freeAndNil( m ); AResonseBody = (TElStream)m[0]; };
        }
    }

    /**
     * Reads DAV:inherited-acl-set with a depth-zero PROPFIND, raises on a rejected propstat
     * status, and appends each href to AInheritedAclList in server order.
     */
    public final void inheritedAclSet(String Url, TElStringList AInheritedAclList) {
        TElWebDAVPropertyInfo Prop = null;
        TElWebDAVPropertyInfoList AList = null;
        int I = 0;
        if (FHTTPSWebDAVClient == null) {
            throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
        }
        AList = new TElWebDAVPropertyInfoList();
        try {
            AList.add(new TElWebDAVPropertyInfo("DAV:", "inherited-acl-set", ""));
            readProperties(Url, AList);
            Prop = AList.getItem(0);
            if (!SBWebDAVCommon.checkStatusCode(Prop.getStatus())) {
                throw new EElWebDAVClientError(178436, "Status code error: %s", Prop.getStatus());
            }
            // With no hrefs the loop body never runs and the list is left as it was.
            for (I = 0; I <= Prop.getHrefs().getCount() - 1; ++ I) {
                AInheritedAclList.add(Prop.getHrefs().getString(I));
            }
        } finally {
            { Object[] m = { AList }; SBUtils.freeAndNil( m ); AList = (TElWebDAVPropertyInfoList)m[0]; };
        }
    }

    /**
     * Reads DAV:acl-restrictions with a depth-zero PROPFIND, checks the propstat status and
     * reparses the stored value as XML for ARestrictions.loadFromXML. The value is markup because
     * readProperties keeps content other than a single text node as outer XML.
     */
    public final void aclRestrictions(String Url, TElWebDAVACLRestrictions ARestrictions) {
        TElWebDAVPropertyInfo AclProp = null;
        TElXMLDOMElement Element = null;
        TElWebDAVPropertyInfoList AList = null;
        TElXMLDOMDocument Doc = null;
        if (FHTTPSWebDAVClient == null) {
            throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
        }
        AList = new TElWebDAVPropertyInfoList();
        try {
            AList.add(new TElWebDAVPropertyInfo("DAV:", "acl-restrictions", ""));
            readProperties(Url, AList);
            AclProp = AList.getItem(0);
            if (!SBWebDAVCommon.checkStatusCode(AclProp.getStatus())) {
                throw new EElWebDAVClientError(178436, "Status code error: %s", AclProp.getStatus());
            }
            // The temporary document is freed right after loading, so the element taken from it is
            // valid only inside this block.
            Doc = new TElXMLDOMDocument();
            try {
                Element = SBXMLUtils.parseElementFromXMLString(AclProp.getValue(), Doc);
                ARestrictions.loadFromXML(Element);
            } finally {
                { Object[] m = { Doc }; SBUtils.freeAndNil( m ); Doc = (TElXMLDOMDocument)m[0]; };
            }
        } finally {
            { Object[] m = { AList }; SBUtils.freeAndNil( m ); AList = (TElWebDAVPropertyInfoList)m[0]; };
        }
    }

    /**
     * Reads DAV:supported-privilege-set the same way as aclRestrictions and loads the reparsed
     * element into APrivilegeSet; a rejected propstat status raises before any parsing.
     */
    public final void supportedPrivilegeSet(String Url, TElWebDAVSupportedPrivilegeSet APrivilegeSet) {
        TElWebDAVPropertyInfo AclProp = null;
        TElXMLDOMElement Element = null;
        TElWebDAVPropertyInfoList AList = null;
        TElXMLDOMDocument Doc = null;
        if (FHTTPSWebDAVClient == null) {
            throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
        }
        AList = new TElWebDAVPropertyInfoList();
        try {
            AList.add(new TElWebDAVPropertyInfo("DAV:", "supported-privilege-set", ""));
            readProperties(Url, AList);
            AclProp = AList.getItem(0);
            if (!SBWebDAVCommon.checkStatusCode(AclProp.getStatus())) {
                throw new EElWebDAVClientError(178436, "Status code error: %s", AclProp.getStatus());
            }
            Doc = new TElXMLDOMDocument();
            try {
                Element = SBXMLUtils.parseElementFromXMLString(AclProp.getValue(), Doc);
                APrivilegeSet.loadFromXML(Element);
            } finally {
                { Object[] m = { Doc }; SBUtils.freeAndNil( m ); Doc = (TElXMLDOMDocument)m[0]; };
            }
        } finally {
            { Object[] m = { AList }; SBUtils.freeAndNil( m ); AList = (TElWebDAVPropertyInfoList)m[0]; };
        }
    }

    /**
     * Loads DAV:current-user-privilege-set into a temporary TElWebDAVPrivilegeSet and copies its
     * integer value into the APrivilegeSet holder; the set object is freed, so only that value
     * leaves the method.
     */
    public final void currentUserPrivilegeSet(String Url, TSBInteger APrivilegeSet) {
        TElWebDAVPropertyInfo AclProp = null;
        TElWebDAVPropertyInfoList AList = null;
        TElWebDAVPrivilegeSet PrivSet = null;
        TElXMLDOMDocument Doc = null;
        if (FHTTPSWebDAVClient == null) {
            throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
        }
        AList = new TElWebDAVPropertyInfoList();
        try {
            PrivSet = new TElWebDAVPrivilegeSet();
            try {
                AList.add(new TElWebDAVPropertyInfo("DAV:", "current-user-privilege-set", ""));
                readProperties(Url, AList);
                AclProp = AList.getItem(0);
                if (!SBWebDAVCommon.checkStatusCode(AclProp.getStatus())) {
                    throw new EElWebDAVClientError(178436, "Status code error: %s", AclProp.getStatus());
                }
                Doc = new TElXMLDOMDocument();
                try {
                    PrivSet.loadFromXML(SBXMLUtils.parseElementFromXMLString(AclProp.getValue(), Doc));
                    // fpcDeepCopy writes into the caller's TSBInteger holder, the only way an int
                    // result leaves a void method here.
                    TSBInteger.assign(PrivSet.getValue()).fpcDeepCopy(APrivilegeSet);
                } finally {
                    { Object[] m = { Doc }; SBUtils.freeAndNil( m ); Doc = (TElXMLDOMDocument)m[0]; };
                }
            } finally {
                { Object[] m = { PrivSet }; SBUtils.freeAndNil( m ); PrivSet = (TElWebDAVPrivilegeSet)m[0]; };
            }
        } finally {
            { Object[] m = { AList }; SBUtils.freeAndNil( m ); AList = (TElWebDAVPropertyInfoList)m[0]; };
        }
    }

    /**
     * Reads DAV:acl with a depth-zero PROPFIND, raises on a rejected propstat status, and loads
     * the reparsed markup into ACL; the temporary document is freed right after loading.
     */
    public final void getAcl(String Url, TElWebDAVACL ACL) {
        TElWebDAVPropertyInfo AclProp = null;
        TElWebDAVPropertyInfoList AList = null;
        TElXMLDOMDocument Doc = null;
        if (FHTTPSWebDAVClient == null) {
            throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
        }
        AList = new TElWebDAVPropertyInfoList();
        try {
            AList.add(new TElWebDAVPropertyInfo("DAV:", "acl", ""));
            readProperties(Url, AList);
            AclProp = AList.getItem(0);
            if (!SBWebDAVCommon.checkStatusCode(AclProp.getStatus())) {
                throw new EElWebDAVClientError(178436, "Status code error: %s", AclProp.getStatus());
            }
            Doc = new TElXMLDOMDocument();
            try {
                ACL.loadFromXML(SBXMLUtils.parseElementFromXMLString(AclProp.getValue(), Doc));
            } finally {
                { Object[] m = { Doc }; SBUtils.freeAndNil( m ); Doc = (TElXMLDOMDocument)m[0]; };
            }
        } finally {
            { Object[] m = { AList }; SBUtils.freeAndNil( m ); AList = (TElWebDAVPropertyInfoList)m[0]; };
        }
    }

    // WebDAV client operations: changing ACLs, listing, deleting, copying, moving and renaming
    // objects, and checking whether a resource exists as a file or a directory.
    public final void setAcl(String url, TElWebDAVACL acl) {
        // ACEs flagged protected or inherited are rejected before any request is sent, so a list
        // read with getAcl may need such entries removed before it can be written back. The check
        // walks every ACE from index 0 and stops at the first offending one.
        if (FHTTPSWebDAVClient == null) {
            throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
        }
        int i = acl.getCount() - 1;
        if (i >= 0) {
            int j = -1;
            do {
                j++;
                if (acl.getACE(j).get_Protected() || acl.getACE(j).get_Inherited()) {
                    throw new EElWebDAVClientError(178440, "Protected and inherited ACEs can't be used in ACL change request");
                }
            } while (i > j);
        }
        TElStream stm = new TElMemoryStream();
        TElWebDAVError err = new TElWebDAVError();
        try {
            FHTTPSWebDAVClient.setOutputStream(stm);
            int status = FHTTPSWebDAVClient.acl(urlEncodeInt(url), acl);
            // For any status other than 200 with a non-empty body, the body is parsed as a DAV
            // error element and raised as a precondition failure naming its namespace and value. A
            // non-200 answer with an empty body ends without an exception.
            if ((status != 200) && (SBStreams.streamSize(stm) > 0L)) {
                TElXMLDOMDocument doc = new TElXMLDOMDocument();
                try {
                    stm.setPosition(0L);
                    doc.loadFromStream(stm);
                    err.loadFromXML(doc.getDocumentElement());
                } finally {
                    Object[] oa = {doc};
                    SBUtils.freeAndNil(oa);
                    doc = (TElXMLDOMDocument) oa[0];
                }
                throw new EElWebDAVClientError(178439, "Precondition failed: %s: %s", err.getNS(), err.getValue());
            }
        } finally {
            Object[] oa = {err};
            SBUtils.freeAndNil(oa);
            err = (TElWebDAVError) oa[0];
            oa = new Object[]{stm};
            SBUtils.freeAndNil(oa);
            stm = (TElStream) oa[0];
        }
    }

    /**
     * Sends a PROPFIND asking for the first ten entries of SBWebDAVCommon.WebDAVStandardProperties
     * at the given depth and appends one TElWebDAVStorageObject per accepted response to objects.
     * An entry is kept only when readFromXML succeeds and it is not a back link, unless
     * IncludeBackLinks is true. The dumper receives the parameters before the request and the
     * resulting objects after it.
     */
    protected final void list(String url, TElWebDAVObjectList objects, TSBWebDAVDepth depth, boolean saveLastURL) {
        if ((SBDumper.Dumper != null) && ((SBDumper.Dumper.getLevel()).fpcOrdinal() != 0))
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "DAVClient", "SBWebDAVClient", "TElWebDAVClient", "List", "URL: " + url);
        if ((SBDumper.Dumper != null) && ((SBDumper.Dumper.getLevel()).fpcOrdinal() != 0))
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "DAVClient", "SBWebDAVClient", "TElWebDAVClient", "List", "Depth: " + SBStrUtils.intToStr(depth.fpcOrdinal()));
        if ((SBDumper.Dumper != null) && ((SBDumper.Dumper.getLevel()).fpcOrdinal() != 0))
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "DAVClient", "SBWebDAVClient", "TElWebDAVClient", "List", "SaveLastURL: " + SBUtils.sbBoolToStr(saveLastURL));
        if (FHTTPSWebDAVClient == null) {
            throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
        }
        TElStream stm = new TElMemoryStream();
        TElWebDAVMultistatusResponse resp = null;
        TElWebDAVPropertyInfoList props = null;
        try {
            resp = new TElWebDAVMultistatusResponse();
            props = new TElWebDAVPropertyInfoList();
            // FLastListedURL is updated before the request, so it changes even when the request
            // then fails.
            if (saveLastURL) {
                FLastListedURL = SBWebDAVClient.addSlash(url);
            }
            // WebDAVStandardProperties must hold at least ten entries, or this loop indexes past
            // its end.
            for (int i = 0; i < 10; i++) {
                props.add(new TElWebDAVPropertyInfo("DAV:", SBWebDAVCommon.WebDAVStandardProperties[i], ""));
            }
            FHTTPSWebDAVClient.setOutputStream(stm);
            int status = FHTTPSWebDAVClient.propFind(urlEncodeInt(url), props, false, depth);
            if (!SBWebDAVClient.httpSuccess(status)) {
                throw new EElWebDAVClientError(178441, status, "HTTP error", status);
            }
            stm.setPosition(0L);
            resp.loadFromStream(stm);
            int i = resp.getCount() - 1;
            if (i >= 0) {
                int j = -1;
                do {
                    j++;
                    TElWebDAVStorageObject obj = new TElWebDAVStorageObject(this, url);
                    // A response that fails readFromXML, or a back link while IncludeBackLinks is
                    // false, is freed at once instead of being added.
                    if (obj.readFromXML(resp.getResponse(j)) && (FIncludeBackLinks || (!obj.getBackLink()))) {
                        objects.add(obj);
                    } else {
                        Object[] oa = {obj};
                        SBUtils.freeAndNil(oa);
                        obj = (TElWebDAVStorageObject) oa[0];
                    }
                } while (i > j);
            }
        } finally {
            Object[] oa = {stm};
            SBUtils.freeAndNil(oa);
            stm = (TElStream) oa[0];
            oa = new Object[]{resp};
            SBUtils.freeAndNil(oa);
            resp = (TElWebDAVMultistatusResponse) oa[0];
            oa = new Object[]{props};
            SBUtils.freeAndNil(oa);
            props = (TElWebDAVPropertyInfoList) oa[0];
        }
        // Logging follows the finally block, so the listed objects are reported only when the
        // request completed without an exception.
        if ((SBDumper.Dumper != null) && ((SBDumper.Dumper.getLevel()).fpcOrdinal() != 0)) {
            if (objects != null) {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "DAVClient", "SBWebDAVClient", "TElWebDAVClient", "List", "Objects: " + SBStrUtils.intToStr(objects.getCount()));
                int i = objects.getCount() - 1;
                if (i >= 0) {
                    int j = -1;
                    do {
                        j++;
                        if ((SBDumper.Dumper != null) && ((SBDumper.Dumper.getLevel()).fpcOrdinal() != 0))
                            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "DAVClient", "SBWebDAVClient", "TElWebDAVClient", "List", "URL: " + objects.getObject(j).getURL());
                        if ((SBDumper.Dumper != null) && ((SBDumper.Dumper.getLevel()).fpcOrdinal() != 0))
                            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "DAVClient", "SBWebDAVClient", "TElWebDAVClient", "List", "FullURL: " + objects.getObject(j).getFullURL());
                        if ((SBDumper.Dumper != null) && ((SBDumper.Dumper.getLevel()).fpcOrdinal() != 0))
                            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "DAVClient", "SBWebDAVClient", "TElWebDAVClient", "List", "DisplayName: " + objects.getObject(j).getDisplayName());
                        if ((SBDumper.Dumper != null) && ((SBDumper.Dumper.getLevel()).fpcOrdinal() != 0))
                            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "DAVClient", "SBWebDAVClient", "TElWebDAVClient", "List", "ParentURL: " + objects.getObject(j).getParentURL());
                        if ((SBDumper.Dumper != null) && ((SBDumper.Dumper.getLevel()).fpcOrdinal() != 0))
                            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "DAVClient", "SBWebDAVClient", "TElWebDAVClient", "List", "CreationDate: " + SBDateUtils.dateTimeToString(objects.getObject(j).getCreationDate()));
                    } while (i > j);
                }
            }
        }
    }

    /**
     * The public forms always record the listed URL; readCurrentUserPrincipal is the only caller
     * here that uses the protected form with saveLastURL false.
     */
    public final void list(String url, TElWebDAVObjectList objects, TSBWebDAVDepth depth) {
        list(url, objects, depth, true);
    }

    /**
     * Defaults to depth one, which lists the collection and its immediate members.
     */
    public final void list(String url, TElWebDAVObjectList objects) {
        list(url, objects, TSBWebDAVDepth.wddOne);
    }

    /**
     * Repeats the last listing made through a public list call, or lists FBaseURL when nothing has
     * been listed yet.
     */
    public final void list(TElWebDAVObjectList objects) {
        if (!SBStrUtils.stringIsEmpty(FLastListedURL)) {
            list(FLastListedURL, objects);
        } else {
            list(FBaseURL, objects);
        }
    }

    /**
     * Only collections can be listed; for a back link the object's parent URL is listed instead of
     * its own full URL.
     */
    public final void list(TElWebDAVStorageObject collection, TElWebDAVObjectList objects) {
        if (!collection.getCollection()) {
            throw new EElWebDAVClientError(178433, "Collection object or URL is expected as a parameter");
        }
        if (!collection.getBackLink()) {
            list(collection.getFullURL(), objects);
        } else {
            list(collection.getParentURL(), objects);
        }
    }

    /**
     * Sends DELETE with the If header from locks. A 207 answer is parsed into errors, when a list
     * is given, before the success check; other non-success codes raise EElWebDAVClientError.
     */
    public final void deleteObject(String url, TElWebDAVLockList locks, TElWebDAVErrorList errors) {
        if (FHTTPSWebDAVClient == null) {
            throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
        }
        String ifHdr = "";
        if (locks != null) {
            ifHdr = locks.getToIfHeader();
        } else {
            ifHdr = "";
        }
        TElStream stm = new TElMemoryStream();
        try {
            FHTTPSWebDAVClient.setOutputStream(stm);
            int status = FHTTPSWebDAVClient.delete(urlEncodeInt(url), ifHdr);
            stm.setPosition(0L);
            // The buffer was rewound just above so the multistatus parser reads the body from its
            // start.
            if ((status == 207) && (errors != null)) {
                TElWebDAVMultistatusResponse resp = new TElWebDAVMultistatusResponse();
                resp.loadFromStream(stm);
                try {
                    int i = resp.getCount() - 1;
                    if (i >= 0) {
                        int j = -1;
                        do {
                            j++;
                            errors.add(new TElWebDAVErrorResponse(resp.getResponse(j)));
                        } while (i > j);
                    }
                } finally {
                    Object[] oa = {resp};
                    SBUtils.freeAndNil(oa);
                    resp = (TElWebDAVMultistatusResponse) oa[0];
                }
            }
            // The success check runs after the error list is filled, so a failure still leaves the
            // collected entries in errors.
            if (!SBWebDAVClient.httpSuccess(status)) {
                throw new EElWebDAVClientError(178441, status, "HTTP error", status);
            }
        } finally {
            Object[] oa = {stm};
            SBUtils.freeAndNil(oa);
            stm = (TElStream) oa[0];
        }
    }

    public final void deleteObject(TElWebDAVStorageObject object, TElWebDAVErrorList errors) {
        deleteObject(object.getFullURL(), object.getLocks(), errors);
    }

    /**
     * Copies with depth infinity, encoding both URLs, and passes whether
     * SBWebDAVCommon.collectionURL considers the source a collection. The If header comes from
     * locks, and the per-resource errors of a 207 answer go to errors when a list is given.
     */
    public final void copyObject(String sourceURL, String destURL, boolean overwrite, TElWebDAVLockList locks, TElWebDAVErrorList errors) {
        if (FHTTPSWebDAVClient == null) {
            throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
        }
        String ifHdr = "";
        if (locks != null) {
            ifHdr = locks.getToIfHeader();
        } else {
            ifHdr = "";
        }
        // The collection flag is computed from the unencoded source URL.
        boolean collection = SBWebDAVCommon.collectionURL(sourceURL);
        TElStream stm = new TElMemoryStream();
        try {
            FHTTPSWebDAVClient.setOutputStream(stm);
            int status = FHTTPSWebDAVClient.copy(urlEncodeInt(sourceURL), urlEncodeInt(destURL), TSBWebDAVDepth.wddInfinity, overwrite, collection, ifHdr);
            stm.setPosition(0L);
            if ((status == 207) && (errors != null)) {
                TElWebDAVMultistatusResponse resp = new TElWebDAVMultistatusResponse();
                resp.loadFromStream(stm);
                try {
                    int i = resp.getCount() - 1;
                    if (i >= 0) {
                        int j = -1;
                        do {
                            j++;
                            errors.add(new TElWebDAVErrorResponse(resp.getResponse(j)));
                        } while (i > j);
                    }
                } finally {
                    Object[] oa = {resp};
                    SBUtils.freeAndNil(oa);
                    resp = (TElWebDAVMultistatusResponse) oa[0];
                }
            }
            if (!SBWebDAVClient.httpSuccess(status)) {
                throw new EElWebDAVClientError(178441, status, "HTTP error", status);
            }
        } finally {
            Object[] oa = {stm};
            SBUtils.freeAndNil(oa);
            stm = (TElStream) oa[0];
        }
    }

    /**
     * Only dest's locks are sent; unlike the object overload of moveObject, the source locks are
     * not included.
     */
    public final void copyObject(TElWebDAVStorageObject source, TElWebDAVStorageObject dest, boolean overwrite, TElWebDAVErrorList errors) {
        copyObject(source.getFullURL(), dest.getFullURL(), overwrite, dest.getLocks(), errors);
    }

    /**
     * Moves with depth infinity and the If header from locks; handles a 207 answer and non-success
     * codes the same way as copyObject.
     */
    public final void moveObject(String sourceURL, String destURL, boolean overwrite, TElWebDAVLockList locks, TElWebDAVErrorList errors) {
        if (FHTTPSWebDAVClient == null) {
            throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
        }
        String ifHdr = "";
        if (locks != null) {
            ifHdr = locks.getToIfHeader();
        } else {
            ifHdr = "";
        }
        TElStream stm = new TElMemoryStream();
        try {
            FHTTPSWebDAVClient.setOutputStream(stm);
            int status = FHTTPSWebDAVClient.move(urlEncodeInt(sourceURL), urlEncodeInt(destURL), TSBWebDAVDepth.wddInfinity, overwrite, ifHdr);
            stm.setPosition(0L);
            if ((status == 207) && (errors != null)) {
                TElWebDAVMultistatusResponse resp = new TElWebDAVMultistatusResponse();
                resp.loadFromStream(stm);
                try {
                    int i = resp.getCount() - 1;
                    if (i >= 0) {
                        int j = -1;
                        do {
                            j++;
                            errors.add(new TElWebDAVErrorResponse(resp.getResponse(j)));
                        } while (i > j);
                    }
                } finally {
                    Object[] oa = {resp};
                    SBUtils.freeAndNil(oa);
                    resp = (TElWebDAVMultistatusResponse) oa[0];
                }
            }
            if (!SBWebDAVClient.httpSuccess(status)) {
                throw new EElWebDAVClientError(178441, status, "HTTP error", status);
            }
        } finally {
            Object[] oa = {stm};
            SBUtils.freeAndNil(oa);
            stm = (TElStream) oa[0];
        }
    }

    public final void moveObject(TElWebDAVStorageObject source, TElWebDAVStorageObject dest, boolean overwrite, TElWebDAVErrorList errors) {
        // A clone of the source locks is merged with the destination's so the move request carries
        // tokens for both resources; the clone is freed afterwards and neither object's lock list
        // is changed.
        TElWebDAVLockList locks = source.getLocks().clone_2();
        locks.merge(dest.getLocks());
        try {
            moveObject(source.getFullURL(), dest.getFullURL(), overwrite, locks, errors);
        } finally {
            Object[] oa = {locks};
            SBUtils.freeAndNil(oa);
            locks = (TElWebDAVLockList) oa[0];
        }
    }

    /**
     * With moveResource false only the DAV:displayname property is patched and the URL stays the
     * same. With true the resource is moved, without overwrite, to its parent URL followed by
     * newName, sending the given locks and collecting no per-resource errors.
     */
    public final void rename(String url, String newName, boolean moveResource, TElWebDAVLockList locks) {
        if (FHTTPSWebDAVClient == null) {
            throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
        }
        if (!moveResource) {
            setProperty(url, new TElWebDAVPropertyInfo("DAV:", "displayname", newName), locks);
        } else {
            try {
                moveObject(url, SBWebDAVCommon.urlExtractParent(url) + newName, false, locks, null);
            } catch (EElWebDAVClientError e) {
                // Only an EElWebDAVClientError whose getErrorCode is 403 is swallowed; every other
                // error from the move propagates.
                if (e.getErrorCode() != 403)
                    throw e;
            }
        }
    }

    public final void rename(TElWebDAVStorageObject object, String newName, boolean moveResource) {
        rename(object.getFullURL(), newName, moveResource, object.getLocks());
    }

    /**
     * Probes with HEAD, or OPTIONS when UseOptionsForExistenceCheck is set, and only on status 200
     * issues the extra PROPFIND from getResourceType, which can itself raise when the resourcetype
     * status is rejected.
     */
    public final boolean fileExists(String url) {
        int status = 0;
        TSBFileType type = TSBFileType.sftUnknown;
        if (FHTTPSWebDAVClient == null) {
            throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
        }
        if (!FUseOptionsForExistenceCheck) {
            status = FHTTPSWebDAVClient.head(urlEncodeInt(url));
        } else {
            status = FHTTPSWebDAVClient.options(urlEncodeInt(url));
        }
        // Any status other than 200, including other success codes, yields false without the type
        // lookup.
        if (status == 200) {
            type = getResourceType(url);
        }
        return ((status == 200) && (type.fpcOrdinal() == 1));
    }

    /**
     * Same probing as fileExists; the result differs only in expecting ordinal 2 from
     * getResourceType, so an existing resource of the other type yields false here.
     */
    public final boolean directoryExists(String url) {
        int status = 0;
        TSBFileType type = TSBFileType.sftUnknown;
        if (FHTTPSWebDAVClient == null) {
            throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
        }
        if (!FUseOptionsForExistenceCheck) {
            status = FHTTPSWebDAVClient.head(urlEncodeInt(url));
        } else {
            status = FHTTPSWebDAVClient.options(urlEncodeInt(url));
        }
        if (status == 200) {
            type = getResourceType(url);
        }
        return ((status == 200) && (type.fpcOrdinal() == 2));
    }

	/**
	 * Requests only DAV:resourcetype and looks for 'collection' in its stored value. Since
	 * readProperties keeps element content as outer XML,
	 * '<resourcetype><collection/></resourcetype>' contains the word and gives sftDirectory, while
	 * an empty resourcetype gives sftFile. sftUnknown is never returned: a rejected propstat
	 * status raises EElWebDAVClientError instead.
	 */
	public final TSBFileType getResourceType(String url)
	{
		TSBFileType sftUnknown;
		TElWebDAVPropertyInfoList props;
		TElWebDAVPropertyInfo prop;

		sftUnknown = TSBFileType.sftUnknown;
		if (FHTTPSWebDAVClient == null)
		{
			throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
		}

		sftUnknown = TSBFileType.sftUnknown;
		props = new TElWebDAVPropertyInfoList();
		try 
		{
			props.add(new TElWebDAVPropertyInfo("DAV:", "resourcetype", ""));
			readProperties(url, props);
			prop = props.getItem(0);
			if (!SBWebDAVCommon.checkStatusCode(prop.getStatus())) throw new EElWebDAVClientError(178436, "Status code error: %s", prop.getStatus());
			// stringIndexOf below 1 means 'collection' was not found.
			if (SBStrUtils.stringIndexOf(prop.getValue(), "collection") < 1) return TSBFileType.sftFile;
			else return TSBFileType.sftDirectory;
		}
		finally
		{
			Object[] temp = new Object[] {props};
			SBUtils.freeAndNil(temp);
			props = (TElWebDAVPropertyInfoList) temp[0];
		}
	}

	/**
	 * Sends one PROPPATCH that sets the properties in set and removes those in remove; either list
	 * may be null, as setProperty and removeProperty show. The If header comes from locks, and any
	 * non-success status raises EElWebDAVClientError.
	 */
	public final void changeProperties(String url, TElWebDAVPropertyInfoList set, TElWebDAVPropertyInfoList remove, TElWebDAVLockList locks)
	{
		String ifStr;
		int status;

		if (FHTTPSWebDAVClient == null)
		{
			throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
		}

		if (locks == null) ifStr = "";
		else ifStr = locks.getToIfHeader();
		TElMemoryStream stream = new TElMemoryStream();
		try 
		{
			FHTTPSWebDAVClient.setOutputStream(stream);
			status = FHTTPSWebDAVClient.propPatch(urlEncodeInt(url), set, remove, ifStr);
			if (!SBWebDAVClient.httpSuccess(status)) throw new EElWebDAVClientError(178441, status, "HTTP error", status);
		}
		finally
		{
			Object[] temp = new Object[] {stream};
			SBUtils.freeAndNil(temp);
			stream = (TElMemoryStream) temp[0];
		}
	}

	public final void changeProperties(TElWebDAVStorageObject storageObject, TElWebDAVPropertyInfoList set, TElWebDAVPropertyInfoList remove)
	{
		changeProperties(storageObject.getFullURL(), set, remove, storageObject.getLocks());
	}

	/**
	 * Wraps the single property in a temporary list and sends PROPPATCH with no removal list;
	 * rename uses it to change DAV:displayname.
	 */
	public final void setProperty(String url, TElWebDAVPropertyInfo property, TElWebDAVLockList locks)
	{
		String ifStr;
		int status;
		TElWebDAVPropertyInfoList propList;

		if (FHTTPSWebDAVClient == null)
		{
			throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
		}
		if (locks == null) ifStr = "";
		else ifStr = locks.getToIfHeader();

		TElMemoryStream stream = new TElMemoryStream();
		propList = new TElWebDAVPropertyInfoList();
		try {
			propList.add(property);
			FHTTPSWebDAVClient.setOutputStream(stream);
			status = FHTTPSWebDAVClient.propPatch(urlEncodeInt(url), propList, null, ifStr);
			if (!SBWebDAVClient.httpSuccess(status)) throw new EElWebDAVClientError(178441, status, "HTTP error", status);
		}
		finally
		{
			Object[] temp = new Object[] {stream};
			SBUtils.freeAndNil(temp);
			stream = (TElMemoryStream) temp[0];			
			
			temp = new Object[] {propList};
			SBUtils.freeAndNil(temp);
			propList = (TElWebDAVPropertyInfoList) temp[0];
		}
	}

	public final void setProperty(TElWebDAVStorageObject storageObject, TElWebDAVPropertyInfo property)
	{
		setProperty(storageObject.getFullURL(), property, storageObject.getLocks());
	}

	/**
	 * Wraps the single property in a temporary list and sends PROPPATCH with it as the removal
	 * list and no set list.
	 */
	public final void removeProperty(String url, TElWebDAVPropertyInfo property, TElWebDAVLockList locks)
	{
		String ifStr;
		int status;
		TElWebDAVPropertyInfoList propList;

		if (FHTTPSWebDAVClient == null)
		{
			throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
		}
		if (locks == null) ifStr = "";
		else ifStr = locks.getToIfHeader();

		TElMemoryStream stream = new TElMemoryStream();
		propList = new TElWebDAVPropertyInfoList();
		try 
		{
			propList.add(property);
			FHTTPSWebDAVClient.setOutputStream(stream);
			status = FHTTPSWebDAVClient.propPatch(urlEncodeInt(url), null, propList, ifStr);
			if (!SBWebDAVClient.httpSuccess(status)) throw new EElWebDAVClientError(178441, status, "HTTP error", status);
		}
		finally
		{
			Object[] temp = new Object[] {stream};
			SBUtils.freeAndNil(temp);
			stream = (TElMemoryStream) temp[0];
			
			temp = new Object[] {propList};
			SBUtils.freeAndNil(temp);
			propList = (TElWebDAVPropertyInfoList) temp[0];
		}
	}

	public final void removeProperty(TElWebDAVStorageObject storageObject, TElWebDAVPropertyInfo property)
	{
		removeProperty(storageObject.getFullURL(), property, storageObject.getLocks());
	}

	/**
	 * Asks only for a property in the DAV: namespace and returns a clone of the list entry, which
	 * the caller owns, so the temporary list can be freed. The status is not checked here; callers
	 * such as readCurrentUserPrincipal must inspect the clone's status and value themselves.
	 */
	public final TElWebDAVPropertyInfo readProperty(String url, String propertyName)
	{
		
		TElWebDAVPropertyInfoList props;
		if (FHTTPSWebDAVClient == null)
		{
			throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
		}

		props = new TElWebDAVPropertyInfoList();
		try 
		{
			props.add(new TElWebDAVPropertyInfo("DAV:", propertyName, ""));
			readProperties(url, props);
			// The returned clone is taken before the finally block frees the list.
			return props.getItem(0).clone_2();
		}
		finally
		{
			Object[] temp = new Object[] {props};
			SBUtils.freeAndNil(temp);
			props = (TElWebDAVPropertyInfoList) temp[0];
		}
	}

	public final TElWebDAVPropertyInfo readProperty(TElWebDAVStorageObject storageObject, String propertyName)
	{
		return readProperty(storageObject.getFullURL(), propertyName);
	}

	/**
	 * Sends a depth-zero PROPFIND for the properties in props and processes only the first
	 * response. Each propstat's status text is copied to every matching property inside it,
	 * elements not listed in props are ignored, and properties missing from the answer keep the
	 * status and value they had before.
	 */
	public final void readProperties(String url, TElWebDAVPropertyInfoList props)
	{
		
		int status;
		TElStream stream;
		TElWebDAVPropertyInfo prop;
		String statusStr;
		TElXMLDOMNode reader;
		TElXMLDOMElement propElt;
		TElXMLDOMNode child;
		TElXMLDOMElement element;
		if (FHTTPSWebDAVClient == null)
		{
			throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
		}

		stream = new TElMemoryStream();
		TElWebDAVMultistatusResponse response = new TElWebDAVMultistatusResponse();
		try 
		{
			FHTTPSWebDAVClient.setOutputStream(stream);
			status = FHTTPSWebDAVClient.propFind(urlEncodeInt(url), props, false, TSBWebDAVDepth.wddZero);
			// Exactly 207 is accepted; any other code, successful or not, raises with that code.
			if (status != 207) throw new EElWebDAVClientError(178441, status, "HTTP error", status);
			stream.setPosition(0);
			response.loadFromStream(stream);
			// An empty multistatus raises an invalid-XML error instead of leaving props unchanged.
			if (response.getCount() == 0) throw new EElWebDAVClientError(178177, "Invalid XML structure");
			child = response.getResponse(0).getFirstChild();
			while (child != null)
			{
				// Anything other than a propstat child, such as the response href, is skipped.
				if (system.fpc_unicodestr_compare_equal(child.getLocalName(), "propstat") != 0)
				{
					child = child.getNextSibling();
					continue;
				}

				element = SBXMLUtils.findChildElementByLocalName((TElXMLDOMElement) child, "status");
				if (element == null) throw new EElWebDAVClientError(178177, "Invalid XML structure");
				statusStr = element.getTextContent();
				element = SBXMLUtils.findChildElementByLocalName((TElXMLDOMElement) child, "prop");
				if (element == null) throw new EElWebDAVClientError(178177, "Invalid XML structure");
				reader = element.getFirstChild();
				while (reader != null)
				{
					prop = props.find(reader.getNamespaceURI(), reader.getLocalName());
					if (prop != null)
					{
						prop.setStatus(statusStr);
						propElt = (TElXMLDOMElement) reader;
						// a single text child is stored as plain text, anything else as XML
						if (propElt.getChildNodes().getLength() != 1 || propElt.getChildNodes().getItem(0).getNodeType() != 3)
						{
							prop.setValue(propElt.getOuterXML());
						}

						else
						{
							prop.setValue(propElt.getTextContent());
						}

						// hrefs are collected for any property element with an href child, such as
						// current-user-principal or inherited-acl-set, whichever way its value was
						// stored.
						if (SBXMLUtils.findChildElementByLocalName(propElt, "href") != null) 
							SBWebDAVClient.hrefsToList(propElt, prop.getHrefs(), true);
					}

					reader = reader.getNextSibling();
				}

				child = child.getNextSibling();
			}
		}
		finally
		{
			Object[] temp = new Object[] {stream};
			SBUtils.freeAndNil(temp);
			stream = (TElStream) temp[0];
			
			temp = new Object[] {response};
			SBUtils.freeAndNil(temp);
			response = (TElWebDAVMultistatusResponse) temp[0];
		}
	}

	public final void readProperties(TElWebDAVStorageObject storageObject, TElWebDAVPropertyInfoList props)
	{
		readProperties(storageObject.getFullURL(), props);
	}

	/**
	 * Appends the server's property names to props and then reads all their values in a second
	 * request; entries already in props stay and are read as well.
	 */
	public final void readSupportedProperties(String url, TElWebDAVPropertyInfoList props)
	{
		getSupportedProperties(url, props);
		readProperties(url, props);
	}

	public final void readSupportedProperties(TElWebDAVStorageObject storageObject, TElWebDAVPropertyInfoList props)
	{
		readSupportedProperties(storageObject.getFullURL(), props);
	}

	/**
	 * Sends a PROPFIND with its boolean argument set to true, unlike readProperties, at depth one,
	 * but processes only the first response. Every property element found is stored, creating
	 * entries that props did not yet hold.
	 */
	public final void readAllProperties(String url, TElWebDAVPropertyInfoList props)
	{
		int status;
		TElStream stream;
		TElWebDAVPropertyInfo prop;
		String statusStr;
		String value;
		TElXMLDOMNode reader;
		TElXMLDOMElement propElt;
		TElXMLDOMNode child;
		TElXMLDOMElement element;
		if (FHTTPSWebDAVClient == null)
		{
			throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
		}

		stream = new TElMemoryStream();
		TElWebDAVMultistatusResponse response = new TElWebDAVMultistatusResponse();
		try 
		{
			FHTTPSWebDAVClient.setOutputStream(stream);
			status = FHTTPSWebDAVClient.propFind(urlEncodeInt(url), props, true, TSBWebDAVDepth.wddOne);
			if (status != 207) throw new EElWebDAVClientError(178441, status, "HTTP error", status);
			stream.setPosition(0);
			response.loadFromStream(stream);
			if (response.getCount() == 0) throw new EElWebDAVClientError(178177, "Invalid XML structure");
			child = response.getResponse(0).getFirstChild();
			while (child != null)
			{
				if (system.fpc_unicodestr_compare_equal(child.getLocalName(), "propstat") != 0)
				{
					child = child.getNextSibling();
					continue;
				}

				element = SBXMLUtils.findChildElementByLocalName((TElXMLDOMElement) child, "status");
				if (element == null) throw new EElWebDAVClientError(178177, "Invalid XML structure");
				statusStr = element.getTextContent();
				element = SBXMLUtils.findChildElementByLocalName((TElXMLDOMElement) child, "prop");
				if (element == null) throw new EElWebDAVClientError(178177, "Invalid XML structure");
				reader = element.getFirstChild();
				while (reader != null)
				{
					prop = props.find(reader.getNamespaceURI(), reader.getLocalName());
					// Unknown names are added with the element's namespace and local name, so
					// props grows to cover everything the first response returned.
					if (prop == null)
					{
						prop = new TElWebDAVPropertyInfo(reader.getNamespaceURI(), reader.getLocalName(), "");
						props.add(prop);
					}

					propElt = (TElXMLDOMElement) reader;
					prop.setStatus(statusStr);
					prop.setValue(propElt.getTextContent());
					value = prop.getValue();
					// The value is the text content, or the inner XML when that text is empty, so
					// '<resourcetype><collection/></resourcetype>' is stored as the markup of the
					// collection element alone rather than the outer form readProperties keeps.
					if ((value == null ? 0 : value.length()) == 0) prop.setValue(propElt.getInnerXML());
					if (SBXMLUtils.findChildElementByLocalName(propElt, "href") != null) 
						SBWebDAVClient.hrefsToList(propElt, prop.getHrefs(), true);
					reader = reader.getNextSibling();
				}

				child = child.getNextSibling();
			}
		}
		finally
		{
			Object[] temp = new Object[] {stream};
			SBUtils.freeAndNil(temp);
			stream = (TElStream) temp[0];
			
			temp = new Object[] {response};
			SBUtils.freeAndNil(temp);
			response = (TElWebDAVMultistatusResponse) temp[0];
		}
	}

	public final void readAllProperties(TElWebDAVStorageObject storageObject, TElWebDAVPropertyInfoList props)
	{
		readAllProperties(storageObject.getFullURL(), props);
	}

	/**
	 * Sends a PROPFIND without a property list at depth zero and expects exactly one response.
	 * Only the first propstat's prop element is read, and one TElWebDAVPropertyInfo with an empty
	 * value is appended per child node, holding its namespace and local name, ready for
	 * readProperties.
	 */
	public final void getSupportedProperties(String url, TElWebDAVPropertyInfoList props)
	{
		int status;
		TElXMLDOMNode prop;
		TElXMLDOMElement propstat;
		TElXMLDOMNode propElt;
		TElStream stream;
		if (FHTTPSWebDAVClient == null)
		{
			throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
		}

		stream = new TElMemoryStream();
		TElWebDAVMultistatusResponse response = new TElWebDAVMultistatusResponse();
		try 
		{
			FHTTPSWebDAVClient.setOutputStream(stream);
			status = FHTTPSWebDAVClient.propFind(urlEncodeInt(url), TSBWebDAVDepth.wddZero);
			if (!SBWebDAVClient.httpSuccess(status)) throw new EElWebDAVClientError(178441, status, "HTTP error", status);
			stream.setPosition(0);
			response.loadFromStream(stream);
			// Anything other than exactly one response raises an invalid-XML error.
			if (response.getCount() != 1) throw new EElWebDAVClientError(178177, "Invalid XML structure");
			propstat = SBXMLUtils.findChildElementByLocalName((TElXMLDOMElement) response.getResponse(0), "propstat");
			if (propstat == null) throw new EElWebDAVClientError(178177, "Invalid XML structure");
			propElt = SBXMLUtils.findChildElementByLocalName(propstat, "prop");
			if (propElt == null) throw new EElWebDAVClientError(178177, "Invalid XML structure");
			prop = propElt.getFirstChild();
			while (prop != null)
			{
				// Each child becomes an entry without checking for duplicates, so names already in
				// props appear twice.
				props.add(new TElWebDAVPropertyInfo(prop.getNamespaceURI(), prop.getLocalName(), ""));
				prop = prop.getNextSibling();
			}
		}
		finally
		{
			Object[] temp = new Object[] {stream};
			SBUtils.freeAndNil(temp);
			stream = (TElStream) temp[0];
			
			temp = new Object[] {response};
			SBUtils.freeAndNil(temp);
			response = (TElWebDAVMultistatusResponse) temp[0];
		}

	}

	public final void getSupportedProperties(TElWebDAVStorageObject storageObject, TElWebDAVPropertyInfoList props)
	{
		readSupportedProperties(storageObject.getFullURL(), props);
	}

	/**
	 * A null locks argument falls back to the object's own locks; a given list replaces them.
	 */
	public final void uploadDynamic(TElWebDAVStorageObject storageObject, TElWebDAVLockList locks, TElWebDAVErrorList errors)
	{
		if (locks == null) uploadDynamic(storageObject.getFullURL(), storageObject.getLocks(), errors);
		else uploadDynamic(storageObject.getFullURL(), locks, errors);
	}

	public final void uploadDynamic(TElWebDAVStorageObject storageObject, long sourceSize, TElWebDAVLockList locks, TElWebDAVErrorList errors)
	{
		if (locks == null) uploadDynamic(storageObject.getFullURL(), sourceSize, storageObject.getLocks(), errors);
		else uploadDynamic(storageObject.getFullURL(), sourceSize, locks, errors);
	}

	public final void uploadDynamic(String url, TElWebDAVLockList locks, TElWebDAVErrorList errors)
	{
		uploadDynamic(url, -1, locks, errors);
	}

	/**
	 * Sends a PUT whose body is supplied by the OnDynamicDataNeeded handler, with sourceSize
	 * passed through unchanged, -1 from the shorter overloads. The handler is installed on the
	 * shared HTTP client for the call and replaced by an empty event afterwards.
	 */
	public final void uploadDynamic(String url, long sourceSize, TElWebDAVLockList locks, TElWebDAVErrorList errors)
	{
		
		String ifStr;
		int status;
		TElWebDAVMultistatusResponse response;
		int k;

		int stub = SBUtils.getTimeLen();
		if ((1 - stub) != 0) SBWebDAVClient.tickCounter();
		if (FHTTPSWebDAVClient == null)
		{
			throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
		}

		if (locks == null) ifStr = "";
		else ifStr = locks.getToIfHeader();
		TElMemoryStream stream = new TElMemoryStream();
		try 
		{
			// This put overload takes no lock argument, so the If header is added as a custom
			// header instead.
			if (!SBStrUtils.stringIsEmpty(ifStr))
			{
				FHTTPSWebDAVClient.getRequestParameters().getCustomHeaders().add("If: " + ifStr);
			}

			FHTTPSWebDAVClient.setOutputStream(stream);
			FHTTPSWebDAVClient.setOnDynamicDataNeeded(getOnDynamicDataNeeded());
			status = FHTTPSWebDAVClient.put(urlEncodeInt(url), sourceSize);
			// Only a completed put reaches this reset; the finally block does not restore the data
			// event.
			FHTTPSWebDAVClient.setOnDynamicDataNeeded(new TSBHTTPDynamicDataNeededEvent());
			stream.setPosition(0);
			if (!SBWebDAVClient.httpSuccess(status)) throw new EElWebDAVClientError(178441, status, "HTTP error", status);
			// Here the success check comes before the multistatus parsing, so errors is filled
			// only for a 207 that httpSuccess accepts.
			if (status == 207 && errors != null)
			{
				response = new TElWebDAVMultistatusResponse();
				response.loadFromStream(stream);
				try 
				{
					for (k = 0; k <= response.getCount() - 1; k++) errors.add(new TElWebDAVErrorResponse(response.getResponse(k)));
				}
				finally
				{
					Object[] temp = new Object[] {response};
					SBUtils.freeAndNil(temp);
					response = (TElWebDAVMultistatusResponse) temp[0];
				}
			}
		}
		finally
		{
			// clear() drops every custom header on the client, not only the If line added above,
			// so headers set elsewhere before the call are gone as well.
			FHTTPSWebDAVClient.getRequestParameters().getCustomHeaders().clear();
			Object[] temp = new Object[] {stream};
			SBUtils.freeAndNil(temp);
			stream = (TElMemoryStream) temp[0];
			SBUtils.releaseString(new String[] { ifStr } );
		}

	}

    /**
     * Streams the GET body through the OnData handler: the output stream is set to null so nothing
     * is buffered, and a copy of FOnData is installed on the HTTP client for the request. Lock
     * tokens go out in an If custom header, which the finally block clears along with all other
     * custom headers.
     */
    public final void downloadDynamic(String uRL, TElWebDAVLockList lockList) {
        if ((1L - (SBUtils.getTimeLen() & 4294967295L)) != 0L)
            SBWebDAVClient.tickCounter();
        if (FHTTPSWebDAVClient == null)
            throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
        String ifHeader;
        if (lockList == null)
            ifHeader = SBStrUtils.EmptyString;
        else
            ifHeader = lockList.getToIfHeader();
        try {
            // A null output stream means the body is not kept anywhere except what the data event
            // receives.
            FHTTPSWebDAVClient.setOutputStream(null);
            FHTTPSWebDAVClient.setOnData(getOnData());
            if (!SBStrUtils.stringIsEmpty(ifHeader)) {
                String[] text = new String[1];
                system.fpc_initialize_array_unicodestring(text, 0);
                text[0] = "";
                system.fpc_unicodestr_concat(text, "If: ", ifHeader);
                FHTTPSWebDAVClient.getRequestParameters().getCustomHeaders().add(text[0]);
            }
            int r = FHTTPSWebDAVClient.get(urlEncodeInt(uRL));
            // reset the data handler once the request is done
            FHTTPSWebDAVClient.setOnData(new TSBDataEvent());
            if (!(SBWebDAVClient.httpSuccess(r)))
                throw new EElWebDAVClientError(178441, r, "HTTP error", r);
        } finally {
            FHTTPSWebDAVClient.getRequestParameters().getCustomHeaders().clear();
            String[] text = new String[1];
            system.fpc_initialize_array_unicodestring(text, 0);
            text[0] = ifHeader;
            SBUtils.releaseString(text);
            ifHeader = text[0];
        }
    }

    public final void downloadDynamic(TElWebDAVStorageObject webDAVObject, TElWebDAVLockList lockList) {
        if (lockList == null)
            downloadDynamic(webDAVObject.getFullURL(), webDAVObject.getLocks());
        else
            downloadDynamic(webDAVObject.getFullURL(), lockList);
    }

    /**
     * Opens the local file with mode 'r' through TElFileStream, not the file system adapter, and
     * PUTs it with the If header from lockList. The response is buffered so a 207 answer can be
     * parsed into fails after the success check; both streams are freed in finally.
     */
    public final void upload(String localFileName, String uRL, TElWebDAVLockList lockList,
                             TElWebDAVErrorList fails) {
        if ((1L - (SBUtils.getTimeLen() & 4294967295L)) != 0L)
            SBWebDAVClient.tickCounter();
        if (FHTTPSWebDAVClient == null)
            throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
        String ifHeader;
        if (lockList == null)
            ifHeader = "";
        else
            ifHeader = lockList.getToIfHeader();
        // The file is opened before the try, so an open failure raises before any request and
        // nothing needs freeing.
        TElFileStream F = new TElFileStream(localFileName, "r", false);
        TElMemoryStream M = new TElMemoryStream();
        try {
            FHTTPSWebDAVClient.setOutputStream(M);
            int r = FHTTPSWebDAVClient.put(urlEncodeInt(uRL), F, false, ifHeader);
            M.setPosition(0L);
            if (!(SBWebDAVClient.httpSuccess(r)))
                throw new EElWebDAVClientError(178441, r, "HTTP error", r);
            if ((r == 207) && (fails != null)) {
                //if multistatus
                TElWebDAVMultistatusResponse Resp = new TElWebDAVMultistatusResponse();
                Resp.loadFromStream(M);
                try {
                    for (int i = 0, last = (Resp.getCount() - 1); i <= last; i++) {
                        TElWebDAVErrorResponse obj = new TElWebDAVErrorResponse(Resp.getResponse(i));
                        fails.add(obj);
                    }
                } finally {
                    Object[] object = {Resp};
                    SBUtils.freeAndNil(object);
                    Resp = (TElWebDAVMultistatusResponse) (object[0]);
                }
            }
        } finally {
            Object[] object = {M};
            SBUtils.freeAndNil(object);
            M = (TElMemoryStream) (object[0]);
            Object[] object1 = {F};
            SBUtils.freeAndNil(object1);
            F = (TElFileStream) (object1[0]);
        }
    }

    /**
     * Targets FBaseURL followed by the local file's name part, so 'docs/report.pdf' goes to
     * FBaseURL + 'report.pdf'; FBaseURL comes from setBaseURL or a followed redirect.
     */
    public final void upload(String localFileName, TElWebDAVLockList lockList, TElWebDAVErrorList fails) {
        String[] text = new String[1];
        system.fpc_initialize_array_unicodestring(text, 0);
        text[0] = "";
        system.fpc_unicodestr_concat(text, FBaseURL, SBStrUtils.sbExtractFileName(localFileName));
        upload(localFileName, text[0], lockList, fails);
    }

    /**
     * Requires a collection and sends the file to that object's full URL with its locks.
     */
    public final void upload(String localFileName, TElWebDAVStorageObject webDAVObject,
                             TElWebDAVErrorList fails) {
        if (!webDAVObject.getCollection())
            throw new EElWebDAVClientError(178433,
                    "Collection object or URL is expected as a parameter");
        upload(localFileName, webDAVObject.getFullURL(), webDAVObject.getLocks(), fails);
    }

    /**
     * PUTs count bytes of buffer starting at offset. A resumeOffset above -1 sets the content
     * range to resumeOffset through resumeOffset + count - 1; for example offset 1000 and count
     * 500 give 1000-1499.
     */
    public final void upload(byte[] buffer, int offset, int count, String uRL, long resumeOffset,
                             TElWebDAVLockList lockList, TElWebDAVErrorList fails) {
        if ((1L - (SBUtils.getTimeLen() & 4294967295L)) != 0L)
            SBWebDAVClient.tickCounter();
        if (FHTTPSWebDAVClient == null)
            throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
        String ifHeader;
        if (lockList == null)
            ifHeader = "";
        else
            ifHeader = lockList.getToIfHeader();
        // -1 means no range; 0 and above send a content range even for offset 0.
        boolean hasResumeInfo = resumeOffset > -1L;
        if (hasResumeInfo) {
            (FHTTPSWebDAVClient.getRequestParameters()).setContentRangeStart(resumeOffset);
            (FHTTPSWebDAVClient.getRequestParameters()).setContentRangeEnd(resumeOffset + count - 1L);
        }
        TElMemoryStream M = new TElMemoryStream();
        try {
            FHTTPSWebDAVClient.setOutputStream(M);
            int r = FHTTPSWebDAVClient.put(urlEncodeInt(uRL), buffer, offset, count, ifHeader);
            M.setPosition(0L);
            if (!(SBWebDAVClient.httpSuccess(r)))
                throw new EElWebDAVClientError(178441, r, "HTTP error", r);
            if ((r == 207) && (fails != null)) {
                //if multistatus
                TElWebDAVMultistatusResponse Resp = new TElWebDAVMultistatusResponse();
                Resp.loadFromStream(M);
                try {
                    for (int i = 0, last = (Resp.getCount() - 1); i <= last; i++) {
                        TElWebDAVErrorResponse obj = new TElWebDAVErrorResponse(Resp.getResponse(i));
                        fails.add(obj);
                    }
                } finally {
                    Object[] object = {Resp};
                    SBUtils.freeAndNil(object);
                    Resp = (TElWebDAVMultistatusResponse) (object[0]);
                }
            }
        } finally {
            // Range values go back to -1 so the next request on the shared client carries no
            // range.
            FHTTPSWebDAVClient.getRequestParameters().setContentRangeStart(-1L);
            FHTTPSWebDAVClient.getRequestParameters().setContentRangeEnd(-1L);
            Object[] object = {M};
            SBUtils.freeAndNil(object);
            M = (TElMemoryStream) (object[0]);
        }
    }

    public final void upload(byte[] buffer, int offset, int count, TElWebDAVStorageObject webDAVObject,
                             long resumeOffset, TElWebDAVErrorList fails) {
        if (webDAVObject.getCollection())
            throw new EElWebDAVClientError(178434,
                    "Document object or URL is expected as a parameter");
        upload(buffer, offset, count, webDAVObject.getFullURL(), resumeOffset, webDAVObject.getLocks(),
                fails);
    }

    /**
     * Uploads source from resumeOffset to its end, or without a range when resumeOffset is -1.
     * When the offset is above -1 the stream is positioned there and the content range runs from
     * resumeOffset to size - 1, so a 5000-byte stream resumed at 2000 announces 2000-4999.
     */
    public final void upload(TElStream source, String uRL, long resumeOffset,
                             TElWebDAVLockList lockList, TElWebDAVErrorList fails) {
        if ((1L - (SBUtils.getTimeLen() & 4294967295L)) != 0L)
            SBWebDAVClient.tickCounter();
        if (FHTTPSWebDAVClient == null)
            throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
        String ifHeader;
        if (lockList == null)
            ifHeader = "";
        else
            ifHeader = lockList.getToIfHeader();
        // An offset beyond the stream size raises before any request; an offset equal to the size
        // passes this check.
        if (SBStreams.streamSize(source) < resumeOffset)
            throw new EElWebDAVClientError(178438, "Resume offset %d is too large",
                    (int) (resumeOffset));
        boolean hasResumeInfo = resumeOffset > -1L;
        if (hasResumeInfo) {
            source.setPosition(resumeOffset);
            (FHTTPSWebDAVClient.getRequestParameters()).setContentRangeStart(resumeOffset);
            (FHTTPSWebDAVClient.getRequestParameters())
                    .setContentRangeEnd(SBStreams.streamSize(source) - 1L);
        }
        TElMemoryStream M = new TElMemoryStream();
        try {
            FHTTPSWebDAVClient.setOutputStream(M);
            int r = FHTTPSWebDAVClient.put(urlEncodeInt(uRL), source, false, ifHeader);
            M.setPosition(0L);
            if (!(SBWebDAVClient.httpSuccess(r)))
                throw new EElWebDAVClientError(178441, r, "HTTP error", r);
            if ((r == 207) && (fails != null)) {
                //if multistatus
                TElWebDAVMultistatusResponse Resp = new TElWebDAVMultistatusResponse();
                Resp.loadFromStream(M);
                try {
                    for (int i = 0, last = (Resp.getCount() - 1); i <= last; i++) {
                        TElWebDAVErrorResponse obj = new TElWebDAVErrorResponse(Resp.getResponse(i));
                        fails.add(obj);
                    }
                } finally {
                    Object[] object = {Resp};
                    SBUtils.freeAndNil(object);
                    Resp = (TElWebDAVMultistatusResponse) (object[0]);
                }
            }
        } finally {
            FHTTPSWebDAVClient.getRequestParameters().setContentRangeStart(-1L);
            FHTTPSWebDAVClient.getRequestParameters().setContentRangeEnd(-1L);
            Object[] object = {M};
            SBUtils.freeAndNil(object);
            M = (TElMemoryStream) (object[0]);
        }
    }

    public final void upload(TElStream source, TElWebDAVStorageObject webDAVObject, long resumeOffset,
                             TElWebDAVErrorList fails) {
        if (webDAVObject.getCollection())
            throw new EElWebDAVClientError(178434,
                    "Document object or URL is expected as a parameter");
        upload(source, webDAVObject.getFullURL(), resumeOffset, webDAVObject.getLocks(), fails);
    }

    /**
     * Opens the local file with mode 'rw' through TElFileStream and either truncates it or seeks
     * to its end before the GET writes into it.
     */
    public final void download(String uRL, String localFileName, boolean append) {
        if ((1L - (SBUtils.getTimeLen() & 4294967295L)) != 0L)
            SBWebDAVClient.tickCounter();
        if (FHTTPSWebDAVClient == null)
            throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
        TElFileStream localFile = null;
        try {
            localFile = new TElFileStream(localFileName, "rw", false);
            // Truncation happens before the request, so a failed download leaves the file
            // truncated.
            if (!append) {
                localFile.setLength(0);
            } else {
                localFile.seek(0, TSBSeekOrigin.soFromEnd);
            }
            FHTTPSWebDAVClient.setOutputStream(localFile);
            int r = FHTTPSWebDAVClient.get(urlEncodeInt(uRL));
            if (!(SBWebDAVClient.httpSuccess(r)))
                throw new EElWebDAVClientError(178441, r, "HTTP error", r);
        } finally {
            Object[] object = {localFile};
            SBUtils.freeAndNil(object);
            localFile = (TElFileStream) (object[0]);
        }
    }

    public final void download(TElWebDAVStorageObject webDAVObject, String localFileName,
                               boolean append) {
        if (webDAVObject.getCollection())
            throw new EElWebDAVClientError(178434,
                    "Document object or URL is expected as a parameter");
        download(webDAVObject.getFullURL(), localFileName, append);
    }

    /**
     * Fetches uRL into destStream, optionally as a byte range, with lock tokens in an If custom
     * header.
     */
    public final void download(String uRL, TElStream destStream, int size, long rangeStart,
                               TElWebDAVLockList lockList) {
        if ((1L - (SBUtils.getTimeLen() & 4294967295L)) != 0L)
            SBWebDAVClient.tickCounter();
        if (FHTTPSWebDAVClient == null)
            throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
        String ifHeader;
        if (lockList == null)
            ifHeader = SBStrUtils.EmptyString;
        else
            ifHeader = lockList.getToIfHeader();
        // With rangeStart above -1, size 0 or less asks for 'bytes=rangeStart-' up to the end,
        // otherwise for size bytes: rangeStart 100 and size 50 produce 'Range: bytes=100-149'.
        if (rangeStart > -1L) {
            if (size <= 0) {
                String[] text = new String[1];
                system.fpc_initialize_array_unicodestring(text, 0);
                text[0] = "";
                String[] parts = new String[3];
                system.fpc_initialize_array_unicodestring(parts, 0);
                parts[0] = "Range: bytes=";
                parts[1] = SBStrUtils.intToStr(rangeStart);
                parts[2] = "-";
                system.fpc_unicodestr_concat_multi(text, parts);
                FHTTPSWebDAVClient.getRequestParameters().getCustomHeaders().add(text[0]);
            } else {
                String[] text = new String[1];
                system.fpc_initialize_array_unicodestring(text, 0);
                text[0] = "";
                String[] parts = new String[4];
                system.fpc_initialize_array_unicodestring(parts, 0);
                parts[0] = "Range: bytes=";
                parts[1] = SBStrUtils.intToStr(rangeStart);
                parts[2] = "-";
                parts[3] = SBStrUtils.intToStr(rangeStart + size - 1L);
                system.fpc_unicodestr_concat_multi(text, parts);
                FHTTPSWebDAVClient.getRequestParameters().getCustomHeaders().add(text[0]);
            }
        }
        try {
            FHTTPSWebDAVClient.setOutputStream(destStream);
            if (!SBStrUtils.stringIsEmpty(ifHeader)) {
                String[] text = new String[1];
                system.fpc_initialize_array_unicodestring(text, 0);
                text[0] = "";
                system.fpc_unicodestr_concat(text, "If: ", ifHeader);
                FHTTPSWebDAVClient.getRequestParameters().getCustomHeaders().add(text[0]);
            }
            int r = FHTTPSWebDAVClient.get(urlEncodeInt(uRL));
            if (!SBWebDAVClient.httpSuccess(r))
                throw new EElWebDAVClientError(178441, r, "HTTP error", r);
        } finally {
            // Clears the Range line added before the try as well as the If line.
            FHTTPSWebDAVClient.getRequestParameters().getCustomHeaders().clear();
            String[] text = new String[1];
            system.fpc_initialize_array_unicodestring(text, 0);
            text[0] = ifHeader;
            SBUtils.releaseString(text);
            ifHeader = text[0];
        }
    }

    public final void download(String uRL, TElStream destStream, int size, long rangeStart) {
        download(uRL, destStream, size, rangeStart, (TElWebDAVLockList) (null));
    }

    /**
     * Both object overloads refuse collections and pass the object's full URL on.
     */
    public final void download(TElWebDAVStorageObject webDAVObject, TElStream destStream, int size,
                               long rangeStart, TElWebDAVLockList lockList) {
        if (webDAVObject.getCollection())
            throw new EElWebDAVClientError(178434,
                    "Document object or URL is expected as a parameter");
        download(webDAVObject.getFullURL(), destStream, size, rangeStart, lockList);
    }

    public final void download(TElWebDAVStorageObject webDAVObject, TElStream destStream, int size,
                               long rangeStart) {
        if (webDAVObject.getCollection())
            throw new EElWebDAVClientError(178434,
                    "Document object or URL is expected as a parameter");
        download(webDAVObject.getFullURL(), destStream, size, rangeStart, (TElWebDAVLockList) (null));
    }

    /**
     * Asks the HTTP client to cancel its request; an exception from that call is rethrown only
     * when defaultExceptionHandler says so, otherwise it is dropped.
     */
    public final void cancelRequest() {
        TElHTTPSClient client = FHTTPSWebDAVClient;
        if (client == null)
            throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
        try {
            client.cancelRequest();
        } catch (Exception e) {
            if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
                throw e;
        }
    }

    /**
     * Fallback size lookup for getFileSize: sends HEAD and reads the Content-Length header. The
     * static form takes SBWebDAVClientNestedVars394, whose self field carries the client instance.
     * A missing header gives -1, and an unparsable one gives -1 unless defaultExceptionHandler
     * asks for the exception to be rethrown; a non-success status raises.
     */
    public static final long getFileSize2(SBWebDAVClientNestedVars394 vars, String uRL) {
        if ((SBDumper.Dumper != null) &&
                ((SBDumper.Dumper.getLevel()).fpcOrdinal() != 0)) {
            TElDumper dumper = SBDumper.Dumper;
            TSBDumperDetailLevel level = TSBDumperDetailLevel.ddlDebug;
            String objectID = (vars).self.getInternalObjectID();
            String[] text = new String[1];
            system.fpc_initialize_array_unicodestring(text, 0);
            text[0] = "";
            system.fpc_unicodestr_concat(text, "URL: ", uRL);
            dumper.writeString(level, objectID, "DAVClient", "SBWebDAVClient", "TElWebDAVClient",
                    "GetFileSize2", text[0]);
        }
        TElMemoryStream fBuffer = new TElMemoryStream();
        long ret;
        try {
            (vars).self.FHTTPSWebDAVClient.setOutputStream(fBuffer);
            int r = (vars).self.FHTTPSWebDAVClient.head((vars).self.urlEncodeInt(uRL));
            if (!(SBWebDAVClient.httpSuccess(r)))
                throw new EElWebDAVClientError(178441, r, "HTTP error", r);
            //if result is OK, try getting content-length
            String contentLength = (vars).self.FHTTPSWebDAVClient.getHeaderByName(
                    (vars).self.FHTTPSWebDAVClient.getResponseHeaders(),
                    "Content-Length");
            // ret is set to -1 first so an empty header or a swallowed parse error both end with
            // -1.
            boolean isEmpty = SBStrUtils.stringIsEmpty(contentLength);
            ret = -1L;
            if (!isEmpty) {
                //this value exists, so we'll use it.
                try {
                    ret = SBStrUtils.strToInt64(contentLength);
                } catch (Exception e) {
                    if (SBBaseClasses.defaultExceptionHandler(e, (vars).self.getInternalObjectID()))
                        throw e;
                }
            }
        } finally {
            Object[] object = {fBuffer};
            SBUtils.freeAndNil(object);
            fBuffer = (TElMemoryStream) (object[0]);
        }
        if ((SBDumper.Dumper != null) &&
                ((SBDumper.Dumper.getLevel()).fpcOrdinal() != 0)) {
            TElDumper dumper = SBDumper.Dumper;
            TSBDumperDetailLevel level = TSBDumperDetailLevel.ddlDebug;
            String objectID = (vars).self.getInternalObjectID();
            String[] text = new String[1];
            system.fpc_initialize_array_unicodestring(text, 0);
            text[0] = "";
            system.fpc_unicodestr_concat(text, "Result: ", SBStrUtils.intToStr(ret));
            dumper.writeString(level, objectID, "DAVClient", "SBWebDAVClient", "TElWebDAVClient",
                    "GetFileSize2", text[0]);
        }
        return ret;
    }

    /**
     * Prefers DAV:getcontentlength from a depth-zero PROPFIND and falls back to getFileSize2 only
     * when that value cannot be parsed. A propstat status that checkStatusCode rejects raises
     * instead of falling back.
     */
    public final long getFileSize(String uRL) {
        long ret;
        SBWebDAVClientNestedVars394 vars = new SBWebDAVClientNestedVars394();
        vars.self = this;
        if (vars.self.FHTTPSWebDAVClient == null)
            throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
        TElWebDAVPropertyInfoList Pil = new TElWebDAVPropertyInfoList();
        try {
            Pil.add(new TElWebDAVPropertyInfo("DAV:", "getcontentlength", ""));
            vars.self.readProperties(uRL, Pil);
            TElWebDAVPropertyInfo pi = Pil.getItem(0);
            if (!(SBWebDAVCommon.checkStatusCode(pi.getStatus())))
                throw new EElWebDAVClientError(178436, "Status code error: %s", pi.getStatus());
            // Example: an empty value makes strToInt64 fail, ret becomes -1 and the HEAD request
            // decides the result; if defaultExceptionHandler rethrows, no fallback happens.
            try {
                ret = SBStrUtils.strToInt64(pi.getValue());
            } catch (Exception e) {
                if (SBBaseClasses.defaultExceptionHandler(e, vars.self.getInternalObjectID()))
                    throw e;
                ret = -1L;
            }
        } finally {
            Object[] object = {Pil};
            SBUtils.freeAndNil(object);
            Pil = (TElWebDAVPropertyInfoList) (object[0]);
        }
        // without a usable property value, fall back to the Content-Length of a HEAD request
        if (ret == -1L)
            ret = getFileSize2(vars, uRL);
        return ret;
    }

    public final long getFileSize(TElWebDAVStorageObject webDAVObject) {
        return getFileSize(webDAVObject.getFullURL());
    }

	// Public methods
	public final TElWebDAVLock lock(String url, String owner, TSBWebDAVLockScope scope, TSBWebDAVDepth depth, int timeout)
	{
		
		// The lock method sends LOCK with an empty If header, using owner or, when that is empty,
		// FOwner. The token is taken from the Lock-Token response header, or parsed from the XML
		// body when the header is missing, and returned in a new TElWebDAVLock that the caller
		// owns. Example: an empty owner with FOwner 'admin' locks on behalf of 'admin'.
		String o = null;
		String token = null;
		int code = 0;
		TElMemoryStream response = null;
		
		if (FHTTPSWebDAVClient == null)
		{
			throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
		}
		
		if (!SBStrUtils.stringIsEmpty(owner))
		{
			o = owner;
		}
		else
		{
			o = FOwner;
		}
		
		response = new TElMemoryStream();
		
		try
		{
			FHTTPSWebDAVClient.setOutputStream(response);
			code = FHTTPSWebDAVClient.lock(urlEncodeInt(url), SBStrUtils.EmptyString, o, scope, depth, timeout);
			if (!SBWebDAVClient.httpSuccess(code))
			{
				throw new EElWebDAVClientError(178441, code, "HTTP error", code);
			}
			
			// A header value is preferred; the body is read only when the header is empty.
			token = FHTTPSWebDAVClient.getHeaderByName(FHTTPSWebDAVClient.getResponseHeaders(), "Lock-Token");
			if (SBStrUtils.stringIsEmpty(token))
			{
				// The body buffer is rewound because writing the response left its position at the
				// end.
				response.setPosition(0);
				token = TElWebDAVLock.readTokenFromXML(response);
			}
			
			return new TElWebDAVLock(url, o, scope, depth, timeout, token);
		}
		finally
		{
			Object[] freed = {response};
			SBUtils.freeAndNil(freed);
			response = (TElMemoryStream)freed[0];
		}
	}

	/**
	 * Returns null without sending anything when the object reports support for neither exclusive
	 * nor shared locks.
	 */
	public final TElWebDAVLock lock(TElWebDAVStorageObject obj, String owner, TSBWebDAVLockScope scope, TSBWebDAVDepth depth, int timeout)
	{
		if ((!obj.getSupportsExclusiveLock()) && (!obj.getSupportsSharedLock()))
		{
			return null;
		}
		else
		{
			return lock(obj.getFullURL(), owner, scope, depth, timeout);
		}
	}

	public final void unlock(String url, TElWebDAVLock lock)
	{
		unlock(url, lock, null);
	}

	/**
	 * Sends UNLOCK with the token text from lock.toString(). A 207 answer fills errors when a list
	 * is given, and any non-success status raises after that.
	 */
	public final void unlock(String url, TElWebDAVLock lock, TElWebDAVErrorList errors)
	{
		
		int code = 0;
		TElWebDAVMultistatusResponse response = null;
		TElMemoryStream responseStream = null;
		
		if (FHTTPSWebDAVClient == null)
		{
			throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
		}
		
		responseStream = new TElMemoryStream();
		
		try
		{
			FHTTPSWebDAVClient.setOutputStream(responseStream);
			code = FHTTPSWebDAVClient.unlock(urlEncodeInt(url), lock.toString());
			responseStream.setPosition(0);
			if ((code == 207) && (errors != null))
			{
				response = new TElWebDAVMultistatusResponse();
				response.loadFromStream(responseStream);
				try
				{
					int iteratorCounter = -1;
					int iteratorMax = response.getCount() - 1;
					if (iteratorMax >= 0)
					{
						do
						{
							iteratorCounter++;
							errors.add(new TElWebDAVErrorResponse(response.getResponse(iteratorCounter)));
						} while (iteratorMax != iteratorCounter);
					}
				}
				finally
				{
					Object[] freed = {response};
					SBUtils.freeAndNil(freed);
					response = (TElWebDAVMultistatusResponse)freed[0];
				}
			}
			else
			{
				// Only a 204 answer calls lock.unlock(), so another success code, or a 207 with no
				// error list, leaves the local lock object as it was.
				if (code == 204)
				{
					lock.unlock();
				}
			}
			
			if (!SBWebDAVClient.httpSuccess(code))
			{
				throw new EElWebDAVClientError(178441, code, "HTTP error", code);
			}
		}
		finally
		{
			Object[] freed = {responseStream};
			SBUtils.freeAndNil(freed);
			responseStream = (TElMemoryStream)freed[0];
		}
	}

	/**
	 * Sends LOCK to url with the lock's If header, an empty owner, exclusive scope, infinite depth
	 * and timeout 0; the lock object is not updated from the answer.
	 */
	public final void refreshLock(String url, TElWebDAVLock lock)
	{
		
		int code = 0;
		
		if (FHTTPSWebDAVClient == null)
		{
			throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
		}
		
		TElMemoryStream response = new TElMemoryStream();
		try
		{
			FHTTPSWebDAVClient.setOutputStream(response);
			code = FHTTPSWebDAVClient.lock(urlEncodeInt(url), lock.getToIfHeader(), "", TSBWebDAVLockScope.wlsExclusive, TSBWebDAVDepth.wddInfinity, 0);
			if (!SBWebDAVClient.httpSuccess(code))
			{
				throw new EElWebDAVClientError(178441, code, "HTTP error", code);
			}
			
		}
		finally
		{
			Object[] freed = {response};
			SBUtils.freeAndNil(freed);
			response = (TElMemoryStream)freed[0];
		}
	}

	public final void downloadFile(String url, String filePath)
	{
		downloadFile(url, filePath, TSBFileTransferMode.ftmOverwrite);
	}

	public final void downloadFile(String url, String filePath, TSBFileTransferMode mode)
	{
		downloadFile(url, filePath, mode, -1);
	}

	/**
	 * Opens the local file through currentFSAdapter according to mode, passes the stream to
	 * downloadStream and frees it afterwards. Ordinals 2 and 3 reopen an existing file; any other
	 * mode, or a missing file, creates it. Example: ordinal 3 with no local file takes the create
	 * branch, so downloadStream sees an empty stream, computes start offset 0 and fetches the
	 * whole file.
	 */
	public final void downloadFile(String url, String filePath, TSBFileTransferMode mode, long resumeOffset)
	{
		
		TElStream stream = null;
		TElCustomFileSystemAdapter adapter = null;
		int res = 0;
		TElVFSOutputFileStream vfsStream = new TElVFSOutputFileStream();
		
		adapter = currentFSAdapter();
		
		// mode 1 skips an existing local file
		if ((mode.fpcOrdinal() == 1) && (adapter.fileExists(filePath)))
		{
			// no download required
			return;
		}
		else if (((mode.fpcOrdinal() != 2) && (mode.fpcOrdinal() != 3)) || (!adapter.fileExists(filePath)))
		{
			// create a new local file
			res = adapter.getFileStream(filePath, 4, TSBFileShareMode.ssmDenyWrite, vfsStream);
			stream = vfsStream.Stream;
			if (res != 0)
			{
				SBCustomFSAdapter.raiseVFSAdapterError(res, filePath);
			}
			
		}
		else if (mode.fpcOrdinal() == 3)
		{
			// resume: open the existing local file for appending
			res = adapter.getFileStream(filePath, 10, TSBFileShareMode.ssmDenyWrite, vfsStream);
			stream = vfsStream.Stream;
			if (res != 0)
			{
				SBCustomFSAdapter.raiseVFSAdapterError(res, filePath);
			}
			
			// The stream is freed here because the try/finally that normally frees it has not
			// started yet.
			if ((resumeOffset != -1) && (adapter.fileGetSize(stream) < resumeOffset))
			{
				Object[] freed = {stream};
				SBUtils.freeAndNil(freed);
				stream = (TElStream)freed[0];
				throw new EElWebDAVClientError(178438, "Resume offset %d is too large", (int)resumeOffset);
			}
		}
		else
		{
			// append: open the existing local file for appending
			res = adapter.getFileStream(filePath, 10, TSBFileShareMode.ssmDenyWrite, vfsStream);
			stream = vfsStream.Stream;
			if (res != 0)
			{
				SBCustomFSAdapter.raiseVFSAdapterError(res, filePath);
			}
		}
		
		try
		{
			// The stream is freed even when downloadStream raises.
			downloadStream(url, stream, mode, resumeOffset);
		}
		finally
		{
			Object[] freed = {stream};
			SBUtils.freeAndNil(freed);
			stream = (TElStream)freed[0];
		}
	}

	public final void downloadStream(String url, TElStream stream, TSBFileTransferMode mode)
	{
		downloadStream(url, stream, mode, -1);
	}

	/**
	 * Downloads url into stream after positioning it according to mode: ordinal 2 writes after the
	 * end, ordinal 3 continues from a start offset, and other modes write from the current
	 * position. Example for ordinal 3: local 4096 bytes, remote 10000 and resumeOffset -1 give
	 * start 4096, a seek to the end and 'Range: bytes=4096-9999'.
	 */
	public final void downloadStream(String url, TElStream stream, TSBFileTransferMode mode, long resumeOffset)
	{
		
		int code = 0;
		long startOffset = 0;
		long fileSize = 0;
		
		// advance the tick counter unless getTimeLen() reports exactly 1
		if (1L - (SBUtils.getTimeLen() & 0xffffffffL) != 0L)
		{
			SBWebDAVClient.tickCounter();
		}
		
		if (FHTTPSWebDAVClient == null)
		{
			throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
		}
		
		// init current stream position
		// for append and resume modes
		if (mode.fpcOrdinal() == 2)
		{
			stream.seek(0, TSBSeekOrigin.soFromEnd);
		}
		else if (mode.fpcOrdinal() == 3)
		{
			// The remote size must be known for ordinal 3, since it gives the end of the Range
			// header.
			fileSize = getFileSize(url);
			if (fileSize == -1)
			{
				throw new EElWebDAVClientError(178437, "Can not read file size");
			}
			
			if (resumeOffset == -1)
			{
				startOffset = SBStreams.streamSize(stream);
			}
			else
			{
				startOffset = resumeOffset;
			}
			
			// A start offset beyond the local data is refused, since the bytes before it would be
			// missing from the stream.
			if (stream.getLength() < startOffset)
			{
				throw new EElWebDAVClientError(178438, "Resume offset %d is too large", (int)startOffset);
			}
			
			if (resumeOffset == -1)
			{
				stream.seek(0, TSBSeekOrigin.soFromEnd);
			}
			else
			{
				stream.seek(resumeOffset, TSBSeekOrigin.soFromBeginning);
			}
		}
		
		FHTTPSWebDAVClient.setOutputStream(stream);
		
		// build HTTP range
		// header (if needed)
		if (mode.fpcOrdinal() == 3)
		{
			if (startOffset > 0)
			{
				TElStringList customHeaders = FHTTPSWebDAVClient.getRequestParameters().getCustomHeaders();
				customHeaders.add(SBStrUtils.EmptyString + "Range: bytes=" + SBStrUtils.intToStr(startOffset) + "-" + SBStrUtils.intToStr(fileSize - 1));
			}
		}
		
		try
		{
			code = FHTTPSWebDAVClient.get(urlEncodeInt(url));
		}
		finally
		{
			// Custom headers, including the Range line, are cleared even when get throws, so the
			// next request starts without them.
			FHTTPSWebDAVClient.getRequestParameters().getCustomHeaders().clear();
		}
		
		if (!SBWebDAVClient.httpSuccess(code))
		{
			throw new EElWebDAVClientError(178441, code, "HTTP error", code);
		}
	}

	public final void uploadFile(String filePath, String url, TElWebDAVLockList locks, TElWebDAVErrorList errors)
	{
		uploadFile(filePath, url, TSBFileTransferMode.ftmOverwrite, -1, locks, errors);
	}

	public final void uploadFile(String filePath, String url, TSBFileTransferMode mode, TElWebDAVLockList locks, TElWebDAVErrorList errors)
	{
		uploadFile(filePath, url, mode, -1, locks, errors);
	}

	/**
	 * Opens the local file through currentFSAdapter with deny-write sharing, then delegates to
	 * uploadStream; the stream is freed whatever happens there.
	 */
	public final void uploadFile(String filePath, String url, TSBFileTransferMode mode, long resumeOffset, TElWebDAVLockList locks, TElWebDAVErrorList errors)
	{
		
		TElStream stream = null;
		TElCustomFileSystemAdapter adapter = null;
		int res = 0;
		TElVFSOutputFileStream vfsStream = new TElVFSOutputFileStream();
		
		adapter = currentFSAdapter();
		
		// open the local file for reading
		res = adapter.getFileStream(filePath, 1, TSBFileShareMode.ssmDenyWrite, vfsStream);
		stream = vfsStream.Stream;
		if (res != 0)
		{
			SBCustomFSAdapter.raiseVFSAdapterError(res, filePath);
		}
		
		try
		{
			uploadStream(stream, url, mode, resumeOffset, locks, errors);
		}
		finally
		{
			Object[] freed = {stream};
			SBUtils.freeAndNil(freed);
			stream = (TElStream)freed[0];
		}
	}

	public final void uploadStream(TElStream stream, String url, TSBFileTransferMode mode, TElWebDAVLockList locks, TElWebDAVErrorList errors)
	{
		uploadStream(stream, url, mode, -1, locks, errors);
	}

	/**
	 * Decides from mode and the remote size whether and from where to PUT stream. Ordinals 1 to 3
	 * first ask getFileSize, treating a failure as -1 unless defaultExceptionHandler rethrows; a
	 * remote size of -1 leads to an upload without content range. With a known size, ordinal 1
	 * sends nothing, ordinal 2 appends the whole stream after the remote data, and ordinal 3 sends
	 * only the local tail beyond the resume point.
	 */
	public final void uploadStream(TElStream stream, String url, TSBFileTransferMode mode, long resumeOffset, TElWebDAVLockList locks, TElWebDAVErrorList errors)
	{
		
		boolean reqSent = false;
		int code = 0;
		long fileSize = 0;
		
		String locksHeader = null;
		TElMemoryStream response = null;
		TElWebDAVMultistatusResponse multistatus = null;
		
		// advance the tick counter unless getTimeLen() reports exactly 1
		if (1L - (SBUtils.getTimeLen() & 0xffffffffL) != 0L)
		{
			SBWebDAVClient.tickCounter();
		}
		
		if (FHTTPSWebDAVClient == null)
		{
			throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
		}
		
		if (locks == null)
		{
			locksHeader = SBStrUtils.EmptyString;
		}
		else
		{
			locksHeader = locks.getToIfHeader();
		}
		
		reqSent = true;
		
		// Modes other than these three skip the size lookup and send the stream without a range.
		if ((mode.fpcOrdinal() == 1) || (mode.fpcOrdinal() == 2) || (mode.fpcOrdinal() == 3))
		{
			try
			{
				// try to get file size
				fileSize = getFileSize(url);
			}
			catch (Exception e)
			{
				if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
				throw e;
				fileSize = -1;
			}
			
			if (fileSize != -1)
			{
				if (mode.fpcOrdinal() == 1)
				{
					// skip: the file already exists on the server
					reqSent = false;
					resumeOffset = 0;
				}
				else if (mode.fpcOrdinal() == 2)
				{
					// append after the data already on the server
					reqSent = true;
					resumeOffset = fileSize;
				}
				else
				{
					// Ordinal 3 sends nothing when the local stream is not longer than the remote
					// file. Example: remote 3000 bytes, local 8000, resumeOffset -1: the offset
					// becomes 3000, the stream is positioned there, and the range computed below
					// is 3000-7999.
					reqSent = (stream.getLength() > fileSize);
					if (resumeOffset == -1)
					{
						resumeOffset = fileSize;
					}
					
					// An explicit offset past the remote length is refused, since the server holds
					// no data up to that point.
					if (fileSize < resumeOffset)
					{
						throw new EElWebDAVClientError(178438, "Resume offset %d is too large", (int)resumeOffset);
					}
					
					if (resumeOffset != 0)
					{
						stream.setPosition(resumeOffset);
					}
				}
			}
			else
			{
				resumeOffset = 0;
			}
		}
		else
		{
			resumeOffset = 0;
		}
		
		if (reqSent)
		{
			if (resumeOffset > 0)
			{
				if (mode.fpcOrdinal() == 2)
				{
					// Append announces a range after the remote data that covers the whole local
					// stream: remote 3000 bytes and a 500-byte stream give 3000-3499.
					FHTTPSWebDAVClient.getRequestParameters().setContentRangeStart(resumeOffset);
					FHTTPSWebDAVClient.getRequestParameters().setContentRangeEnd(resumeOffset + SBStreams.streamSize(stream) - 1);
				}
				else if (mode.fpcOrdinal() == 3)
				{
					FHTTPSWebDAVClient.getRequestParameters().setContentRangeStart(resumeOffset);
					// Subtracting the stream position counts only the bytes after it, so the range
					// end matches what put sends from that position.
					long position = stream.getPosition();
					FHTTPSWebDAVClient.getRequestParameters().setContentRangeEnd(resumeOffset + SBStreams.streamSize(stream) - position - 1);
				}
			}
			
			response = new TElMemoryStream();
			try
			{
				FHTTPSWebDAVClient.setOutputStream(response);
				code = FHTTPSWebDAVClient.put(urlEncodeInt(url), stream, false, locksHeader);
				response.setPosition(0);
				if (!SBWebDAVClient.httpSuccess(code))
				{
					throw new EElWebDAVClientError(178441, code, "HTTP error", code);
				}
				
				if ((code == 207) && (errors != null))
				{
					multistatus = new TElWebDAVMultistatusResponse();
					try
					{
						multistatus.loadFromStream(response);
						int iteratorCounter = -1;
						int iteratorMax = multistatus.getCount() - 1;
						if (iteratorMax >= 0)
						{
							do
							{
								iteratorCounter++;
								errors.add(new TElWebDAVErrorResponse(multistatus.getResponse(iteratorCounter)));
							} while (iteratorMax != iteratorCounter);
						}
					}
					finally
					{
						Object[] freed = {multistatus};
						SBUtils.freeAndNil(freed);
						multistatus = (TElWebDAVMultistatusResponse)freed[0];
					}
				}
			}
			finally
			{
				Object[] freed = {response};
				SBUtils.freeAndNil(freed);
				response = (TElMemoryStream)freed[0];
				// All three range values go back to -1 so later PUTs on the shared client carry no
				// range.
				FHTTPSWebDAVClient.getRequestParameters().setContentRangeStart(-1);
				FHTTPSWebDAVClient.getRequestParameters().setContentRangeEnd(-1);
				FHTTPSWebDAVClient.getRequestParameters().setContentRangeFullSize(-1);
			}
		}
	}

	/**
	 * Empty; called from the static initialiser when the class loads.
	 */
	public static void fpc_init_typed_consts_helper() 
	{
	}

	/**
	 * Returns the adapter assigned through setFileSystemAdapter when there is one, otherwise the
	 * built-in disk adapter; downloadFile and uploadFile open local files through it.
	 */
	protected final TElCustomFileSystemAdapter currentFSAdapter()
	{
		if (FFileSystemAdapter != null)
		{
			return FFileSystemAdapter;
		}
		else
		{
			return FDefaultFSAdapter;
		}
	}

	/**
	 * Returns the live list filled by readCurrentUserPrincipal, not a copy, so changes by the
	 * caller show up here.
	 */
	public TElStringList getAddressBookURLs()
	{
		return FAddressBookURLs;
	}

	public boolean getAllowHashSignInURL()
	{
		return FAllowHashSignInURL;
	}

	/**
	 * True only after readCurrentUserPrincipal resolved exactly one principal.
	 */
	public boolean getAuthenticated()
	{
		return FAuthenticated;
	}

	/**
	 * Holds the value set by setBaseURL, or the redirect target after doRedirection accepted a
	 * redirect without a user handler.
	 */
	public String getBaseURL()
	{
		return FBaseURL;
	}

	public TElWebDAVPrincipal getCurrentUserPrincipal()
	{
		return FCurrentUserPrincipal;
	}

	public boolean getEncodeURL()
	{
		return FEncodeURL;
	}

	public TElCustomFileSystemAdapter getFileSystemAdapter()
	{
		return FFileSystemAdapter;
	}

	public TElHTTPSWebDAVClient getHTTPSWebDAVClient()
	{
		return FHTTPSWebDAVClient;
	}

	public boolean getIncludeBackLinks()
	{
		return FIncludeBackLinks;
	}

	/**
	 * Set by public list calls before their request; list(objects) uses it to repeat the last
	 * listing.
	 */
	public String getLastListedURL()
	{
		return FLastListedURL;
	}

	/**
	 * Returns a fresh event holding a copy of the stored handler, so changing the result leaves
	 * FOnData as it is; the other two event getters work the same way.
	 */
	public TSBDataEvent getOnData()
	{
		TSBDataEvent result = new TSBDataEvent();
		FOnData.fpcDeepCopy(result);
		return result;
	}

	public TSBHTTPDynamicDataNeededEvent getOnDynamicDataNeeded()
	{
		TSBHTTPDynamicDataNeededEvent result = new TSBHTTPDynamicDataNeededEvent();
		FOnDynamicDataNeeded.fpcDeepCopy(result);
		return result;
	}

	public TSBHTTPRedirectionEvent getOnRedirection()
	{
		TSBHTTPRedirectionEvent result = new TSBHTTPRedirectionEvent();
		FOnRedirection.fpcDeepCopy(result);
		return result;
	}

	public String getOwner()
	{
		return FOwner;
	}

	/**
	 * Bits 1, 2 and 4 stand for DAV header tokens '1', '2' and '3'; the value stays 0 until a
	 * response with a DAV header has been examined.
	 */
	public short getSupportedClasses()
	{
		return FSupportedClasses;
	}

	public boolean getUseOptionsForExistenceCheck()
	{
		return FUseOptionsForExistenceCheck;
	}

	/**
	 * Takes effect in urlEncodeInt at once, but reaches the HTTP client only at the next
	 * setBaseURL call.
	 */
	public void setAllowHashSignInURL(boolean value)
	{
		FAllowHashSignInURL = value;
	}

	/**
	 * With false, urlEncodeInt returns URLs unchanged.
	 */
	public void setEncodeURL(boolean value)
	{
		FEncodeURL = value;
	}

	/**
	 * Destroy frees whatever adapter is stored here, so an assigned adapter is released together
	 * with this client.
	 */
	public final void setFileSystemAdapter(TElCustomFileSystemAdapter value)
	{
		FFileSystemAdapter = value;
	}

	/**
	 * Read by list for every response, so it affects only listings made after the change.
	 */
	public void setIncludeBackLinks(boolean value)
	{
		FIncludeBackLinks = value;
	}

	/**
	 * Copies the given event into FOnData instead of keeping the argument object.
	 */
	public void setOnData(TSBDataEvent tSBDataEvent)
	{
		tSBDataEvent.fpcDeepCopy(FOnData);
	}

	public void setOnDynamicDataNeeded(TSBHTTPDynamicDataNeededEvent tSBHTTPDynamicDataNeededEvent)
	{
		tSBHTTPDynamicDataNeededEvent.fpcDeepCopy(FOnDynamicDataNeeded);
	}

	public void setOnRedirection(TSBHTTPRedirectionEvent tSBHTTPRedirectionEvent)
	{
		tSBHTTPRedirectionEvent.fpcDeepCopy(FOnRedirection);
	}

	/**
	 * Used by lock whenever its owner argument is empty.
	 */
	public void setOwner(String value)
	{
		FOwner = value;
	}

	/**
	 * Makes fileExists and directoryExists probe with OPTIONS instead of HEAD.
	 */
	public void setUseOptionsForExistenceCheck(boolean value)
	{
		FUseOptionsForExistenceCheck = value;
	}

}
