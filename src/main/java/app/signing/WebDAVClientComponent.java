/*
 * Exposes a WebDAV client as a set of string-based operations: connecting, listing, uploading and
 * downloading, copying, moving, renaming, deleting, locking, and reading or changing properties.
 * It does this by driving a WebDAV client that sends its requests through an HTTPS client. Most
 * operations follow the same path. They validate their arguments, call checkConnected and
 * resetState, fire an intercept hook with the WebDAV client, and run the request. Per-item server
 * errors are forwarded through reportErrors, and any exception is rewrapped with an
 * operation-specific message by StreamUtils.throwWithMessage. The shared state includes lockList,
 * which setLocks fills and the modifying requests pass along, and tempPath, which selects memory
 * or temp-file buffering for streams. A listener receives TLS, progress, error and list-entry
 * events. openConnection must succeed before the operations that call checkConnected, and
 * disconnect closes the transport and clears storages.
 */
package app.signing;

import java.io.InputStream;
import java.io.OutputStream;

import org.freepascal.rtl.TObject;

import obnorix.Base.SBDateUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TElTempFileStream;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBErrorEvent;
import obnorix.Base.TSBFileTransferMode;
import obnorix.Base.TSBProgressEvent;
import obnorix.DAVClient.TElHTTPSWebDAVClient;
import obnorix.DAVClient.TElWebDAVClient;
import obnorix.DAVClient.TElWebDAVErrorList;
import obnorix.DAVClient.TElWebDAVLockList;
import obnorix.DAVClient.TElWebDAVObjectList;
import obnorix.DAVClient.TElWebDAVStorageObject;
import obnorix.DAVCommon.TElWebDAVLock;
import obnorix.DAVCommon.TElWebDAVPropertyInfo;
import obnorix.DAVCommon.TElWebDAVPropertyInfoList;
import obnorix.DAVCommon.TSBWebDAVDepth;
import obnorix.DAVCommon.TSBWebDAVLockScope;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

/**
 * ObnoRix WebDAV Client.
 */
public class WebDAVClientComponent extends DtlsBase
        implements TSBErrorEvent.Callback, TSBProgressEvent.Callback {

    /**
     * Converts setting values to and from text.
     */
    public static class ComponentCodec extends DtlsBase.ConnectionInfoHelper {

        /**
         * Shared stateless instance used by applySetting and readSetting to convert setting text
         * to and from ints and booleans.
         */
        public static final ComponentCodec INSTANCE = new ComponentCodec();

        protected ComponentCodec() {
            super();
        }

    }

    /**
     * Set only when the owner passed to the constructor implements OperationEvents; the second
     * constructor argument goes only to the base class, so every event forward is skipped while
     * this is null.
     */
    protected OperationEvents listener;
    /**
     * Holds the entry being reported only while listener.fireListEntry runs inside listObjects; it
     * is reset to null right after, even if the callback throws.
     */
    protected ClaimInfo currentEntry;
    /**
     * Written by tsbErrorEventCallback as 1 for a remote error and 0 otherwise, and also settable
     * through the ErrorOrigin setting.
     */
    protected int errorOrigin;
    /**
     * Written by tsbErrorEventCallback as 2 for a fatal error and 1 otherwise, and also settable
     * through the ErrorSeverity setting.
     */
    protected int errorSeverity;

    /**
     * Transport whose getActive flag is the connection state checked by checkConnected,
     * openConnection, disconnect and isConnected.
     */
    protected TElHTTPSWebDAVClient httpsClient;
    /**
     * Issues the WebDAV requests; the constructor links it to httpsClient, so credentials, base
     * URL and connection state all live in that pair.
     */
    protected TElWebDAVClient davClient;

    protected boolean busy2;
    /**
     * Locks passed to modifying requests; null means no locks are sent, and it stays null until
     * setLocks parses at least one lock.
     */
    protected TElWebDAVLockList lockList;
    /**
     * Integer code mapped by toLockScope in lockFile: 0 is exclusive, 1 is shared, and any other
     * value raises an error there.
     */
    protected int lockScope;
    /**
     * Integer code mapped by toDepth in lockFile: 0 is zero, 1 is one, 2 is infinity, and any
     * other value raises an error there.
     */
    protected int lockDepth;
    /**
     * Passed unchanged as the timeout of the lock request in lockFile; it defaults to 1000000.
     */
    protected int lockTimeout;
    /**
     * Passed to davClient.rename by renameFile.
     */
    protected boolean moveToRename;
    /**
     * Passed as the overwrite flag to copyObject by copyFile.
     */
    protected boolean overwriteOnCopy;
    /**
     * Passed as the overwrite flag to moveObject by moveFile.
     */
    protected boolean overwriteOnMove;
    protected String remoteBase;
    protected String localBase;
    /**
     * When empty, uploadStream and downloadStream buffer in memory; otherwise they buffer through
     * a temporary file created under this path.
     */
    protected String tempPath;

    public WebDAVClientComponent(Object owner, Object listener) {
        super(owner, listener);

        if (owner instanceof OperationEvents) {
            this.listener = (OperationEvents) owner;
        }

        // The HTTPS client is created first so that the WebDAV client can be attached to it on the
        // next lines.
        httpsClient = new TElHTTPSWebDAVClient();
        davClient = new TElWebDAVClient();
        davClient.setHTTPSWebDAVClient(httpsClient);

        // Lets the base class attach its own handling to the transport before this class installs
        // its error and progress handlers.
        bindHttpClient(httpsClient);

        // Error and progress events from the transport are routed to this object's callbacks,
        // which update errorSeverity and errorOrigin and forward to the listener.
        httpsClient.setOnError(new TSBErrorEvent(this));
        httpsClient.setOnProgress(new TSBProgressEvent(this));

        busy2 = false;
        lockList = null;
        lockScope = 0;
        lockDepth = 0;
        lockTimeout = 1000000;
        moveToRename = true;
        overwriteOnCopy = false;
        overwriteOnMove = false;
        remoteBase = "";
        localBase = "";
        tempPath = "";
    }

    /**
     * Dispatches on the method name: PROPFIND goes to readProperties and PROPPATCH goes to
     * changeProperties. Any other method raises an error, so the null assignment exists only to
     * keep the local variable definitely assigned.
     */
    public String sendPropertyRequest(String uri, String method, String input) {
        String result;

        if (SBStrUtils.stringEquals("PROPFIND", method, true)) {
            result = readProperties(uri, input);
        } else if (SBStrUtils.stringEquals("PROPPATCH", method, true)) {
            result = changeProperties(uri, input);
        } else {
            result = null;
            CoreUtils.throwIntError(1048577, "No input data");
        }

        return result;
    }

    /**
     * Non-recursive listing, so the request uses depth one through listObjects.
     */
    public String listDirectory(String uri, boolean includeFiles,
                                boolean includeDirectories) {
        return listObjects(uri, false, includeFiles, includeDirectories);
    }

    /**
     * Returns the full URLs of the kept objects, joined by CRLF. When a listener is present, it
     * also raises one list-entry event per kept object, with currentEntry describing it during the
     * callback.
     */
    protected String listObjects(String path, boolean recursive,
                                 boolean includeFiles, boolean includeDirectories) {

        final String crlf = "\r\n";

        String result = "";

        // Fails before any network work if the transport is not active, then clears the
        // per-request certificate state kept by the base class.
        checkConnected();
        resetState();

        // The object list is released in the finally block whether the listing succeeds, the
        // callback throws, or the request fails.
        TElWebDAVObjectList list = new TElWebDAVObjectList();
        try {
            try {
                fireIntercept(0, "WebDAVClient.BeforeListDirectory.WebDAVClient", davClient);

                TSBWebDAVDepth depth;
                // A recursive request asks the server for infinite depth in one call rather than
                // walking collections one level at a time.
                if (recursive) {
                    depth = TSBWebDAVDepth.wddInfinity;
                } else {
                    depth = TSBWebDAVDepth.wddOne;
                }

                davClient.list(path, list, depth);

                int count = list.getCount();
                for (int i = 0; i != count; i++) {
                    TElWebDAVStorageObject source = list.getObject(i);
                    // Collections are skipped unless includeDirectories is set, and other objects
                    // unless includeFiles is set; with both false, the returned string stays
                    // empty.
                    if (source.getCollection() && !includeDirectories ||
                            !source.getCollection() && !includeFiles) {
                        continue;
                    }

                    String item = source.getFullURL();
                    // Null-tolerant concatenation: a null URL leaves the result unchanged instead
                    // of appending the text "null".
                    result = result == null ? item : (item == null ? result : result.concat(item));
                    if (i < list.getCount() - 1) {
                        result = result == null ? crlf : result.concat(crlf);
                    }

                    if (listener != null) {
                        // The last-modified time is formatted once as UTC text and then used for
                        // all three date slots of the entry.
                        String date = SBDateUtils.dateTimeToUTCTime(
                                source.getLastModified(), false);

                        currentEntry = new ClaimInfo(
                                source.getDisplayName(), date, date, date,
                                source.getContentType(), source.getCollection(),
                                source.getETag(), source.getFullURL(),
                                source.getParentURL(), source.getContentLength(),
                                source.getSupportsExclusiveLock(), source.getSupportsSharedLock(),
                                source.getURL());

                        // The callback error is held so that currentEntry can be released and
                        // cleared first. It is then rethrown, and the outer catch rewraps it with
                        // the enumeration failure message.
                        Throwable pendingError = null;
                        try {
                            listener.fireListEntry(currentEntry.getTitle());
                        } catch (Throwable e) {
                            pendingError = e;
                        }
                        CoreUtils.ignore(currentEntry);
                        currentEntry = null;
                        if (pendingError != null) {
                            throw sneakyThrow(pendingError);
                        }
                    }
                }
            } catch (Exception e) {
                StreamUtils.throwWithMessage(e, "Failed to enumerate directory");
            }
        } finally {
            CoreUtils.ignore(list);
        }

        return result;
    }

    /**
     * Renders each property as one line of ns, name, value and status elements followed by CRLF.
     * For example, ns "DAV:", name "getetag", value "x" and status "200" give
     * "<ns>DAV:</ns><name>getetag</name><value>x</value><status>200</status>" plus CRLF. This is
     * the same element layout that parseProperties reads back, apart from status.
     */
    protected String buildPropertiesXml(TElWebDAVPropertyInfoList list) {
        String entry;

        String result = CoreUtils.emptyString();

        int count = list.getCount();
        for (int i = 0; i != count; i++) {
            entry = CoreUtils.formatString("<ns>%s</ns><name>%s</name><value>%s</value><status>%s</status>",
                    list.getItem(i).getNS(), list.getItem(i).getName(),
                    list.getItem(i).getValue(), list.getItem(i).getStatus());
            result = result == null ? entry : (entry == null ? result : result.concat(entry));
            result = result == null ? "\r\n" : result.concat("\r\n");
        }

        return result;
    }

    /**
     * Maps the integer depth code used by lockDepth to the library enum; the value 2 selects
     * infinity.
     */
    protected TSBWebDAVDepth toDepth(int value) {
        TSBWebDAVDepth result;

        switch (value) {
            case 0:
                result = TSBWebDAVDepth.wddZero;
                break;
            case 1:
                result = TSBWebDAVDepth.wddOne;
                break;
            case 2:
                result = TSBWebDAVDepth.wddInfinity;
                break;
            default:
                // The fallback is assigned before the error call only so that result is definitely
                // assigned at the return.
                result = TSBWebDAVDepth.wddZero;
                CoreUtils.throwIntError(1048577, "Invalid SAML binding type: ");
                break;
        }

        return result;
    }

    /**
     * Guard used by most operations; renameFile and copyFile call resetState without it.
     */
    protected void checkConnected() {
        if (!httpsClient.getActive()) {
            CoreUtils.throwIntError(1048579, "The client is not connected");
        }
    }

    /**
     * Uploads the whole local stream to the remote URL in overwrite mode, sending the current
     * locks. The stream is wrapped in a memory or temp-file stream depending on tempPath.
     */
    public void uploadStream(InputStream local, String remote) {
        TElStream stream;

        // Both arguments are checked before the connection check, so a bad argument is reported
        // even while disconnected.
        if (local == null) {
            CoreUtils.throwIntError(1048577, "No local stream has been provided");
        }

        if (CoreUtils.isNullOrEmpty(remote)) {
            CoreUtils.throwIntError(1048577, "The URL is empty");
        }

        checkConnected();
        resetState();

        if (CoreUtils.isNullOrEmpty(tempPath)) {
            stream = new TElMemoryStream(local);
        } else {
            stream = new TElTempFileStream(tempPath, local);
        }

        try {
            try {
                fireIntercept(0, "WebDAVClient.BeforeUploadStream.WebDAVClient", davClient);

                // The error list collects per-resource failures from the server. reportErrors
                // forwards them to the listener without failing the upload itself.
                TElWebDAVErrorList errors = new TElWebDAVErrorList();
                Throwable pendingError = null;
                try {
                    davClient.uploadStream(stream, remote,
                            TSBFileTransferMode.ftmOverwrite, -1, lockList, errors);
                    reportErrors(errors);
                } catch (Throwable e) {
                    pendingError = e;
                }
                // The error list is released before any upload exception is rethrown, so it is
                // freed on both paths.
                CoreUtils.ignore(errors);
                if (pendingError != null) {
                    throw sneakyThrow(pendingError);
                }
            } catch (Exception e) {
                StreamUtils.throwWithMessage(e, "Failed to upload the file");
            }
        } finally {
            // The wrapper stream is closed and released in every case, including when the
            // intercept or the upload throws.
            stream.close();
            CoreUtils.ignore(stream);
        }
    }

    /**
     * TLS lifecycle hooks from the base class are forwarded only when a listener is present;
     * otherwise they have no effect.
     */
    @Override
    protected void onTLSShutdown(String host) {
        if (listener != null) {
            listener.fireTLSShutdown(host);
        }
    }

    /**
     * Downloads the remote resource into the caller's output stream, buffered in memory or in a
     * temp file under tempPath. Unlike uploadStream, it passes no lock list and collects no
     * per-item errors.
     */
    public void downloadStream(String remote, OutputStream local) {
        TElStream stream;

        if (local == null) {
            CoreUtils.throwIntError(1048577, "No local stream has been provided");
        }

        if (CoreUtils.isNullOrEmpty(remote)) {
            CoreUtils.throwIntError(1048577, "The URL is empty");
        }

        checkConnected();
        resetState();

        if (CoreUtils.isNullOrEmpty(tempPath)) {
            // The null first argument leaves the memory stream with no input side, so it only
            // writes through to local.
            stream = new TElMemoryStream(null, local);
        } else {
            stream = new TElTempFileStream(tempPath, local);
        }

        try {
            try {
                fireIntercept(0, "WebDAVClient.BeforeDownloadFile.WebDAVClient", davClient);
                davClient.downloadStream(remote, stream, TSBFileTransferMode.ftmOverwrite, -1);
            } catch (Exception e) {
                StreamUtils.throwWithMessage(e, "Failed to download the file");
            }
        } finally {
            stream.close();
            CoreUtils.ignore(stream);
        }
    }

    /**
     * Setting names are matched case-insensitively, and unknown names fall through to the base
     * class. UseOptionsForExistenceCheck is stored on davClient rather than in a field of this
     * class.
     */
    @Override
    protected void applySetting(String property, String value) {
        if (CoreUtils.equalsIgnoreCaseNullable(property, "ErrorOrigin")) {
            errorOrigin = ComponentCodec.INSTANCE.parseInt(value);
        } else if (CoreUtils.equalsIgnoreCaseNullable(property, "ErrorSeverity")) {
            errorSeverity = ComponentCodec.INSTANCE.parseInt(value);
        } else if (CoreUtils.equalsIgnoreCaseNullable(property, "TempPath")) {
            tempPath = ComponentCodec.INSTANCE.asText(value);
        } else if (CoreUtils.equalsIgnoreCaseNullable(property, "MoveToRename")) {
            moveToRename = ComponentCodec.INSTANCE.parseBoolean(value);
        } else if (CoreUtils.equalsIgnoreCaseNullable(property, "OverwriteOnCopy")) {
            // The overwrite settings pass false as the parse default, whereas MoveToRename uses
            // the single-argument parse.
            overwriteOnCopy = ComponentCodec.INSTANCE.parseBoolean(value, false);
        } else if (CoreUtils.equalsIgnoreCaseNullable(property, "OverwriteOnMove")) {
            overwriteOnMove = ComponentCodec.INSTANCE.parseBoolean(value, false);
        } else if (CoreUtils.equalsIgnoreCaseNullable(property, "UseOptionsForExistenceCheck")) {
            davClient.setUseOptionsForExistenceCheck(ComponentCodec.INSTANCE.parseBoolean(value, false));
        } else {
            super.applySetting(property, value);
        }
    }

    /**
     * The out array lets the listener hand the signing result back to the base class.
     */
    @Override
    protected void onSignRequest(String scheme, String subject, String extra,
                                 String data, String[] out) {
        if (listener != null) {
            listener.fireExternalSign(scheme, subject, extra, data, out);
        }
    }

    /**
     * frozenThumbprint is a one-element holder the listener may change and the base class then
     * reads.
     */
    @Override
    protected void onHandshakeDone(String sessionConnectionInfo, String version,
                                   String cipher, byte[] certificate, boolean[] frozenThumbprint) {
        if (listener != null) {
            listener.fireTLSEstablished(sessionConnectionInfo, version, cipher,
                    certificate, frozenThumbprint);
        }
    }

    /**
     * The listener decides acceptance by writing accept[0]; without a listener, the base class
     * default stands.
     */
    @Override
    protected void onCertCheck(String info, String exception, boolean[] accept) {
        if (listener != null) {
            listener.fireTLSCertValidate(info, exception, accept);
        }
    }

    /**
     * Reads one property per input line. A line starting with "-" names a property to remove, and
     * others name properties to set. For example, "-<ns>urn:x</ns><name>a</name>" goes to removed,
     * while "<ns>urn:x</ns><name>b</name><value>1</value>" goes to present. When removed is null,
     * dash lines are added to present with the dash already stripped.
     */
    protected void parseProperties(String input, TElWebDAVPropertyInfoList present,
                                   TElWebDAVPropertyInfoList removed) {

        int count;
        String fragment;
        boolean moved;
        String ns;
        String name;
        String value;

        TElXMLDOMElement element;
        TElStringList list = new TElStringList();
        TElXMLDOMDocument xml = new TElXMLDOMDocument();
        try {
            // The input is split into lines, one property per entry.
            list.setText(input);

            count = list.getCount();
            for (int i = 0; i != count; i++) {
                fragment = list.getString(i);

                // The dash counts only when it is the first character; a dash elsewhere stays part
                // of the fragment.
                moved = CoreUtils.indexOf(fragment, "-") == CoreUtils.baseIndex();
                if (moved) {
                    fragment = CoreUtils.substringFrom(fragment, CoreUtils.baseIndex() + 1);
                }

                // Each fragment is wrapped in a prop element, so a line only needs the child
                // elements and still parses as a single root.
                fragment = fragment == null ? "<prop>" : "<prop>".concat(fragment);
                fragment = fragment == null ? "</prop>" : fragment.concat("</prop>");

                // Every line is parsed against the same DOM document, which is released once in
                // the finally block.
                element = SBXMLUtils.parseElementFromXMLString(fragment, xml);

                TElXMLDOMElement specifier = SBXMLUtils.findChildElementByLocalName(element, "ns");
                if (specifier != null) {
                    ns = specifier.getTextContent();
                } else {
                    ns = CoreUtils.emptyString();
                }

                specifier = SBXMLUtils.findChildElementByLocalName(element, "name");
                if (specifier != null) {
                    name = specifier.getTextContent();
                } else {
                    name = CoreUtils.emptyString();
                }

                specifier = SBXMLUtils.findChildElementByLocalName(element, "value");
                if (specifier != null) {
                    value = specifier.getTextContent();
                } else {
                    value = CoreUtils.emptyString();
                }

                // Namespace and name are mandatory and an empty value is allowed, so a PROPFIND
                // request line can omit the value element.
                if (SBStrUtils.stringIsEmpty(name) || SBStrUtils.stringIsEmpty(ns)) {
                    CoreUtils.throwIntError(1048577, "Wrong input data format");
                }

                TElWebDAVPropertyInfo property = new TElWebDAVPropertyInfo(ns, name, value);

                if (moved && removed != null) {
                    removed.add(property);
                } else {
                    present.add(property);
                }
            }
        } finally {
            CoreUtils.ignore(xml);
            CoreUtils.ignore(list);
        }
    }

    @Override
    protected void onSessionInit(String message, boolean[] override) {
        if (listener != null) {
            listener.fireTLSHandshake(message, override);
        }
    }

    /**
     * Forwards each server-reported failure to the listener. A null list is ignored, and with no
     * listener the errors are dropped without making the operation fail.
     */
    protected void reportErrors(TElWebDAVErrorList list) {

        int count;

        if (list != null) {
            count = list.getCount();
            for (int i = 0; i != count; i++) {
                if (listener != null) {
                    listener.fireOperationError(list.getObject(i).getURL(),
                            list.getObject(i).getStatus(), list.getObject(i).getError(),
                            list.getObject(i).getDescription());
                }
            }
        }
    }

    public void setEncodeUrl(boolean value) {
        davClient.setEncodeURL(value);
    }

    /**
     * Mirrors applySetting for the same case-insensitive names and defers every other name to the
     * base class.
     */
    @Override
    protected String readSetting(String property) {
        if (CoreUtils.equalsIgnoreCaseNullable(property, "ErrorOrigin")) {
            return ComponentCodec.INSTANCE.formatInt(errorOrigin);
        }
        if (CoreUtils.equalsIgnoreCaseNullable(property, "ErrorSeverity")) {
            return ComponentCodec.INSTANCE.formatInt(errorSeverity);
        }
        if (CoreUtils.equalsIgnoreCaseNullable(property, "TempPath")) {
            return ComponentCodec.INSTANCE.asIs(tempPath);
        }
        if (CoreUtils.equalsIgnoreCaseNullable(property, "MoveToRename")) {
            return ComponentCodec.INSTANCE.formatBoolean(moveToRename);
        }
        if (CoreUtils.equalsIgnoreCaseNullable(property, "OverwriteOnCopy")) {
            return ComponentCodec.INSTANCE.formatBoolean(overwriteOnCopy);
        }
        if (CoreUtils.equalsIgnoreCaseNullable(property, "OverwriteOnMove")) {
            return ComponentCodec.INSTANCE.formatBoolean(overwriteOnMove);
        }
        if (CoreUtils.equalsIgnoreCaseNullable(property, "UseOptionsForExistenceCheck")) {
            return ComponentCodec.INSTANCE.formatBoolean(davClient.getUseOptionsForExistenceCheck());
        }
        return super.readSetting(property);
    }

    /**
     * Recursive listing in a single request with infinite depth.
     */
    public String listDirectoryRecursively(String uri, boolean includeFiles,
                                           boolean includeDirectories) {
        return listObjects(uri, true, includeFiles, includeDirectories);
    }

    /**
     * Maps the integer scope code used by lockScope: 0 is exclusive and 1 is shared.
     */
    protected TSBWebDAVLockScope toLockScope(int value) {
        TSBWebDAVLockScope result;

        switch (value) {
            case 0:
                result = TSBWebDAVLockScope.wlsExclusive;
                break;
            case 1:
                result = TSBWebDAVLockScope.wlsShared;
                break;
            default:
                result = TSBWebDAVLockScope.wlsExclusive;
                // The fallback is assigned before the error call only to keep result definitely
                // assigned.
                CoreUtils.throwIntError(1048577, "Invalid SAML binding type: ");
                break;
        }

        return result;
    }

    /**
     * Run before each request so that certificate chain state from an earlier request does not
     * carry into the next one's validation.
     */
    protected void resetState() {
        certIndex = 0;
        chainCerts.clear();
        syncStorages();
    }

    @Override
    protected void onTLSPSK(String host, String identity) {
        if (listener != null) {
            listener.fireTLSPSK(host, identity);
        }
    }

    public void setMoveToRename(boolean value) {
        moveToRename = value;
    }

    protected void captureConnectionInfo() {
        // Tunnel response headers and body are copied into the option store only for proxy type 3;
        // connection info is loaded in every case.
        if (optionStore.getProxyType() == 3) {
            optionStore.setResponseHeaders(httpsClient.getWebTunnelResponseHeaders().getText());
            optionStore.setResponseBody(httpsClient.getWebTunnelResponseBody());
        }
        authOptions.loadConnectionInfo(httpsClient.getConnectionInfo());
    }

    public void setOverwriteOnCopy(boolean value) {
        overwriteOnCopy = value;
    }

    public void setLockTimeout(int value) {
        lockTimeout = value;
    }

    /**
     * Credentials are read from and written to the request parameters of the HTTPS client reached
     * through davClient.
     */
    public String getUsername() {
        return davClient.getHTTPSWebDAVClient().getRequestParameters().getUsername();
    }

    /**
     * An empty input asks the server for all properties. Otherwise the listed properties are
     * requested and filled in place, and the result is rendered by buildPropertiesXml in either
     * case.
     */
    protected String readProperties(String uri, String input) {

        String result;

        TElWebDAVPropertyInfoList list = null;
        try {
            if (SBStrUtils.stringIsEmpty(input)) {
                list = new TElWebDAVPropertyInfoList();
                davClient.readAllProperties(uri, list);
            } else {
                list = parsePropertyList(input);
                davClient.readProperties(uri, list);
            }

            result = buildPropertiesXml(list);
        } finally {
            CoreUtils.ignore(list);
        }

        return result;
    }

    /**
     * Parses one serialized lock, the format produced by lockFile, into a lock object; the DOM
     * document is released even if loading fails.
     */
    protected TElWebDAVLock parseLock(String input) {
        TElXMLDOMDocument xml = new TElXMLDOMDocument();
        TElWebDAVLock result = null;
        try {
            result = TElWebDAVLock.loadFromXML(SBXMLUtils.parseElementFromXMLString(input, xml));
        } finally {
            CoreUtils.ignore(xml);
        }
        return result;
    }

    public void setOverwriteOnMove(boolean value) {
        overwriteOnMove = value;
    }

    public String getPassword() {
        return davClient.getHTTPSWebDAVClient().getRequestParameters().getPassword();
    }

    /**
     * Sets the present properties and removes the dash-marked ones in one request, sending the
     * current locks. Both lists are released before any error is rethrown, and the returned string
     * carries nothing from the server.
     */
    protected String changeProperties(String uri, String input) {
        String result = CoreUtils.emptyString();

        TElWebDAVPropertyInfoList present = new TElWebDAVPropertyInfoList();
        TElWebDAVPropertyInfoList removed = new TElWebDAVPropertyInfoList();
        Throwable pendingError = null;
        try {
            parseProperties(input, present, removed);
            davClient.changeProperties(uri, present, removed, lockList);
        } catch (Throwable e) {
            pendingError = e;
        }
        CoreUtils.ignore(present);
        CoreUtils.ignore(removed);
        if (pendingError != null) {
            throw sneakyThrow(pendingError);
        }

        return result;
    }

    /**
     * Passing null for the removed list makes dash-marked lines land in the same list, so a
     * PROPFIND input may use either form.
     */
    protected TElWebDAVPropertyInfoList parsePropertyList(String input) {

        TElWebDAVPropertyInfoList list = new TElWebDAVPropertyInfoList();
        parseProperties(input, list, null);
        return list;
    }

    public String getOwner() {
        return davClient.getOwner();
    }

    public void setUsername(String value) {
        davClient.getHTTPSWebDAVClient().getRequestParameters().setUsername(value);
    }

    /**
     * Uploads a file by path, sending the current locks and reporting per-item server errors to
     * the listener.
     */
    public void uploadFile(String local, String remote) {
        if (CoreUtils.isNullOrEmpty(local)) {
            CoreUtils.throwIntError(1048577, "Local filename is empty");
        }

        if (CoreUtils.isNullOrEmpty(remote)) {
            CoreUtils.throwIntError(1048577, "The URL is empty");
        }

        checkConnected();
        resetState();

        try {
            fireIntercept(0, "WebDAVClient.BeforeUploadFile.WebDAVClient", davClient);

            TElWebDAVErrorList errors = new TElWebDAVErrorList();
            Throwable pendingError = null;
            try {
                davClient.uploadFile(local, remote, lockList, errors);
                reportErrors(errors);
            } catch (Throwable e) {
                pendingError = e;
            }
            CoreUtils.ignore(errors);
            if (pendingError != null) {
                throw sneakyThrow(pendingError);
            }
        } catch (Exception e) {
            StreamUtils.throwWithMessage(e, "Failed to upload the file");
        }
    }

    public String getBaseUrl() {
        return davClient.getBaseURL();
    }

    public void setPassword(String value) {
        davClient.getHTTPSWebDAVClient().getRequestParameters().setPassword(value);
    }

    /**
     * The local path is validated before the URL, so "Local filename is empty" takes precedence
     * when both are missing.
     */
    public void downloadFile(String remote, String local) {
        if (CoreUtils.isNullOrEmpty(local)) {
            CoreUtils.throwIntError(1048577, "Local filename is empty");
        }

        if (CoreUtils.isNullOrEmpty(remote)) {
            CoreUtils.throwIntError(1048577, "The URL is empty");
        }

        checkConnected();
        resetState();

        try {
            fireIntercept(0, "WebDAVClient.BeforeDownloadFile.WebDAVClient", davClient);
            davClient.downloadFile(remote, local);
        } catch (Exception e) {
            StreamUtils.throwWithMessage(e, "Failed to download the file");
        }
    }

    public void setOwner(String value) {
        davClient.setOwner(value);
    }

    /**
     * Renames using the moveToRename flag and the current locks.
     */
    public void renameFile(String source, String target) {
        if (CoreUtils.isNullOrEmpty(source)) {
            CoreUtils.throwIntError(1048577, "The source URL is empty");
        }

        if (CoreUtils.isNullOrEmpty(target)) {
            CoreUtils.throwIntError(1048577, "The destination URL is not set");
        }

        resetState();

        try {
            fireIntercept(0, "WebDAVClient.BeforeRenameFile.WebDAVClient", davClient);
            davClient.rename(source, target, moveToRename, lockList);
        } catch (Exception e) {
            StreamUtils.throwWithMessage(e, "Operation failed");
        }
    }

    public int getLockScope() {
        return lockScope;
    }

    public void setLocks(String value) {
        // The old lock list is released before the new value is checked, so an empty or null value
        // leaves no locks. The field itself is reset to null here.
        CoreUtils.ignore(lockList);
        lockList = null;

        if (CoreUtils.isNullOrEmpty(value)) {
            return;
        }

        // Each line of the value is parsed as one lock. For example, two lock strings separated by
        // a line break produce a list of two locks, and any parse error is rethrown after the
        // string list is released.
        TElStringList list = new TElStringList(value);
        Throwable pendingError = null;
        try {
            // A value that yields no lines leaves lockList null rather than an empty list.
            if (list.getCount() != 0) {
                lockList = new TElWebDAVLockList();

                int count = list.getCount();
                for (int i = 0; i != count; i++) {
                    TElWebDAVLock lock = parseLock(list.getString(i));
                    lockList.add(lock);
                }
            }
        } catch (Throwable e) {
            pendingError = e;
        }
        CoreUtils.ignore(list);
        if (pendingError != null) {
            throw sneakyThrow(pendingError);
        }
    }

    /**
     * Copies with overwriteOnCopy and the current locks, reporting per-item failures to the
     * listener.
     */
    public void copyFile(String source, String target) {
        if (CoreUtils.isNullOrEmpty(source)) {
            CoreUtils.throwIntError(1048577, "The source URL is empty");
        }

        if (CoreUtils.isNullOrEmpty(target)) {
            CoreUtils.throwIntError(1048577, "The destination URL is not set");
        }

        resetState();

        try {
            fireIntercept(0, "WebDAVClient.BeforeRenameFile.WebDAVClient", davClient);

            TElWebDAVErrorList errors = new TElWebDAVErrorList();
            Throwable pendingError = null;
            try {
                davClient.copyObject(source, target, overwriteOnCopy, lockList, errors);
                reportErrors(errors);
            } catch (Throwable e) {
                pendingError = e;
            }
            CoreUtils.ignore(errors);
            if (pendingError != null) {
                throw sneakyThrow(pendingError);
            }
        } catch (Exception e) {
            StreamUtils.throwWithMessage(e, "Operation failed");
        }
    }

    public int getLockDepth() {
        return lockDepth;
    }

    /**
     * Rejects an empty URL and an already active transport. It then binds the HTTP events, syncs
     * storages and sets the base URL, which the surrounding code treats as the connection step.
     */
    public void openConnection(String uri) {
        if (CoreUtils.isNullOrEmpty(uri)) {
            CoreUtils.throwIntError(1048577, "The URL is empty");
        }

        if (httpsClient.getActive()) {
            CoreUtils.throwIntError(1048579, "The component is already connected");
        }

        bindHttpEvents(httpsClient);

        syncStorages();
        Throwable pendingError = null;
        try {
            try {
                fireIntercept(0, "WebDAVClient.BeforeOpenConnection.WebDAVClient", davClient);
                davClient.setBaseURL(uri);
                // Connection info is captured only after the base URL has been set successfully;
                // the chain certificates gathered during the handshake are then cleared.
                captureConnectionInfo();
                chainCerts.clear();
            } catch (Exception e) {
                StreamUtils.throwWithMessage(e, "Connection failed");
            }
        } catch (Throwable e) {
            pendingError = e;
        }
        // Tunnel response data is copied whether the connection succeeded or failed, so the
        // proxy's reply is available after a failed connect before the error is rethrown.
        if (optionStore.getProxyType() == 3) {
            optionStore.setResponseHeaders(httpsClient.getWebTunnelResponseHeaders().getText());
            optionStore.setResponseBody(httpsClient.getWebTunnelResponseBody());
        }
        if (pendingError != null) {
            throw sneakyThrow(pendingError);
        }
    }

    public int getLockTimeout() {
        return lockTimeout;
    }

    /**
     * Uses the same deleteObject call as deleteDirectory; only the intercept name differs.
     */
    public void deleteFile(String remote) {
        if (CoreUtils.isNullOrEmpty(remote)) {
            CoreUtils.throwIntError(1048577, "The URL is empty");
        }

        checkConnected();
        resetState();

        try {
            fireIntercept(0, "WebDAVClient.BeforeDeleteFile.WebDAVClient", davClient);

            TElWebDAVErrorList errors = new TElWebDAVErrorList();
            Throwable pendingError = null;
            try {
                davClient.deleteObject(remote, lockList, errors);
                reportErrors(errors);
            } catch (Throwable e) {
                pendingError = e;
            }
            CoreUtils.ignore(errors);
            if (pendingError != null) {
                throw sneakyThrow(pendingError);
            }
        } catch (Exception e) {
            StreamUtils.throwWithMessage(e, "Operation failed");
        }
    }

    /**
     * Moves with overwriteOnMove and the current locks, reporting per-item failures to the
     * listener.
     */
    public void moveFile(String source, String target) {
        if (CoreUtils.isNullOrEmpty(source)) {
            CoreUtils.throwIntError(1048577, "The source URL is empty");
        }

        if (CoreUtils.isNullOrEmpty(target)) {
            CoreUtils.throwIntError(1048577, "The destination URL is not set");
        }

        checkConnected();
        resetState();

        try {
            fireIntercept(0, "WebDAVClient.BeforeRenameFile.WebDAVClient", davClient);

            TElWebDAVErrorList errors = new TElWebDAVErrorList();
            Throwable pendingError = null;
            try {
                davClient.moveObject(source, target, overwriteOnMove, lockList, errors);
                reportErrors(errors);
            } catch (Throwable e) {
                pendingError = e;
            }
            CoreUtils.ignore(errors);
            if (pendingError != null) {
                throw sneakyThrow(pendingError);
            }
        } catch (Exception e) {
            StreamUtils.throwWithMessage(e, "Operation failed");
        }
    }

    /**
     * Serializes the current locks, one per element, separated by CRLF with no trailing separator;
     * with no lock list it returns an empty string.
     */
    public String getLockXml() {

        final String crlf = "\r\n";

        String value;

        if (lockList == null) {
            return "";
        }

        int count = lockList.getCount();
        String result = "";
        for (int i = 0; i != count; i++) {
            // The serialization uses davClient's hash-sign setting, as lockFile does.
            value = lockList.getLockByIndex(i).toXML(
                    true, "", true, davClient.getAllowHashSignInURL());
            result = result == null ? value : (value == null ? result : result.concat(value));

            if (i < lockList.getCount() - 1) {
                result = result == null ? crlf : result.concat(crlf);
            }
        }

        return result;
    }

    public void deleteDirectory(String remote) {
        if (CoreUtils.isNullOrEmpty(remote)) {
            CoreUtils.throwIntError(1048577, "The URL is empty");
        }

        checkConnected();
        resetState();

        try {
            fireIntercept(0, "WebDAVClient.BeforeDeleteDir.WebDAVClient", davClient);

            TElWebDAVErrorList errors = new TElWebDAVErrorList();
            Throwable pendingError = null;
            try {
                davClient.deleteObject(remote, lockList, errors);
                reportErrors(errors);
            } catch (Throwable e) {
                pendingError = e;
            }
            CoreUtils.ignore(errors);
            if (pendingError != null) {
                throw sneakyThrow(pendingError);
            }
        } catch (Exception e) {
            StreamUtils.throwWithMessage(e, "Operation failed");
        }
    }

    /**
     * Parses the lock string and asks the server to release it. The inner handler releases the
     * error list and the outer one the parsed lock, each before any error moves outward.
     */
    public void unlockFile(String uri, String lock) {
        if (CoreUtils.isNullOrEmpty(uri)) {
            CoreUtils.throwIntError(1048577, "The URL is empty");
        }

        if (CoreUtils.isNullOrEmpty(lock)) {
            CoreUtils.throwIntError(1048577, "No lock string specified");
        }

        checkConnected();
        resetState();

        try {
            fireIntercept(0, "WebDAVClient.BeforeDownloadFile.Unlock", davClient);

            TElWebDAVLock value = parseLock(lock);
            Throwable pendingError = null;
            try {
                TElWebDAVErrorList errors = new TElWebDAVErrorList();
                Throwable unlockError = null;
                try {
                    davClient.unlock(uri, value, errors);
                    reportErrors(errors);
                } catch (Throwable e) {
                    unlockError = e;
                }
                CoreUtils.ignore(errors);
                if (unlockError != null) {
                    throw unlockError;
                }
            } catch (Throwable e) {
                pendingError = e;
            }
            CoreUtils.ignore(value);
            if (pendingError != null) {
                throw sneakyThrow(pendingError);
            }
        } catch (Exception e) {
            StreamUtils.throwWithMessage(e, "Operation failed");
        }
    }

    /**
     * Non-null only while a list-entry callback is running inside listObjects.
     */
    public ClaimInfo getCurrentEntry() {
        return currentEntry;
    }

    /**
     * Parses the lock string and refreshes that lock on the server; the parsed lock is released
     * before any error is rethrown.
     */
    public void refreshLock(String uri, String lock) {
        if (CoreUtils.isNullOrEmpty(uri)) {
            CoreUtils.throwIntError(1048577, "The URL is empty");
        }

        if (CoreUtils.isNullOrEmpty(lock)) {
            CoreUtils.throwIntError(1048577, "No lock string specified");
        }

        checkConnected();
        resetState();

        try {
            fireIntercept(0, "WebDAVClient.BeforeDownloadFile.RefreshLock", davClient);

            TElWebDAVLock value = parseLock(lock);
            Throwable pendingError = null;
            try {
                davClient.refreshLock(uri, value);
            } catch (Throwable e) {
                pendingError = e;
            }
            CoreUtils.ignore(value);
            if (pendingError != null) {
                throw sneakyThrow(pendingError);
            }
        } catch (Exception e) {
            StreamUtils.throwWithMessage(e, "Operation failed");
        }
    }

    /**
     * The false initial value is returned only if the request completes without throwing, since a
     * failure is rethrown with the operation message.
     */
    public boolean directoryExists(String uri) {
        boolean result;

        if (CoreUtils.isNullOrEmpty(uri)) {
            CoreUtils.throwIntError(1048577, "The URL is empty");
        }

        checkConnected();
        resetState();

        result = false;
        try {
            fireIntercept(0, "WebDAVClient.BeforeDirExists.WebDAVClient", davClient);
            result = davClient.directoryExists(uri);
        } catch (Exception e) {
            StreamUtils.throwWithMessage(e, "Operation failed");
        }

        return result;
    }

    public boolean isConnected() {
        return davClient.getHTTPSWebDAVClient().getActive();
    }

    public boolean fileExists(String uri) {
        boolean result;

        if (CoreUtils.isNullOrEmpty(uri)) {
            CoreUtils.throwIntError(1048577, "The URL is empty");
        }

        checkConnected();
        resetState();

        result = false;
        try {
            fireIntercept(0, "WebDAVClient.BeforeFileExists.WebDAVClient", davClient);
            result = davClient.fileExists(uri);
        } catch (Exception e) {
            StreamUtils.throwWithMessage(e, "Operation failed");
        }

        return result;
    }

    /**
     * The -1 initial value is replaced by the server's answer; a failed request throws instead of
     * returning it.
     */
    public long getFileSize(String uri) {
        long result;

        if (CoreUtils.isNullOrEmpty(uri)) {
            CoreUtils.throwIntError(1048577, "The URL is empty");
        }

        checkConnected();
        resetState();

        result = -1;
        try {
            fireIntercept(0, "WebDAVClient.BeforeGetFileSize.WebDAVClient", davClient);
            result = davClient.getFileSize(uri);
        } catch (Exception e) {
            StreamUtils.throwWithMessage(e, "Operation failed");
        }

        return result;
    }

    public boolean isEncodeUrl() {
        return davClient.getEncodeURL();
    }

    /**
     * Creates the collection, sending the current locks.
     */
    public void createDirectory(String uri) {
        if (CoreUtils.isNullOrEmpty(uri)) {
            CoreUtils.throwIntError(1048577, "The URL is empty");
        }

        checkConnected();
        resetState();

        try {
            fireIntercept(0, "WebDAVClient.BeforeMakeDir.WebDAVClient", davClient);
            davClient.createCollection(uri, lockList);
        } catch (Exception e) {
            StreamUtils.throwWithMessage(e, "Operation failed");
        }
    }

    public boolean isMoveToRename() {
        return moveToRename;
    }

    /**
     * Requests a lock using davClient's owner, the mapped scope and depth codes, and lockTimeout.
     * It returns the lock serialized as XML, the form accepted by unlockFile, refreshLock and
     * setLocks.
     */
    public String lockFile(String uri) {
        String result = "";

        if (CoreUtils.isNullOrEmpty(uri)) {
            CoreUtils.throwIntError(1048577, "The URL is empty");
        }

        checkConnected();
        resetState();

        try {
            fireIntercept(0, "WebDAVClient.BeforeDownloadFile.Lock", davClient);

            TElWebDAVLock value;

            value = davClient.lock(uri, davClient.getOwner(),
                    toLockScope(lockScope), toDepth(lockDepth), lockTimeout);
            Throwable pendingError = null;
            try {
                result = value.toXML(true, "", true, davClient.getAllowHashSignInURL());
            } catch (Throwable e) {
                pendingError = e;
            }
            // The lock object is released after serialization, so only the returned string carries
            // the lock forward.
            CoreUtils.ignore(value);
            if (pendingError != null) {
                throw sneakyThrow(pendingError);
            }
        } catch (Exception e) {
            StreamUtils.throwWithMessage(e, "Operation failed");
        }

        return result;
    }

    public boolean isOverwriteOnCopy() {
        return overwriteOnCopy;
    }

    public boolean isOverwriteOnMove() {
        return overwriteOnMove;
    }

    /**
     * Cancels any pending request and closes the transport when active. Storages are cleared in
     * every case, and a close failure is rethrown only after that clearing.
     */
    public void disconnect() {
        boolean proceed = true;
        Throwable pendingError = null;
        try {
            if (!httpsClient.getActive()) {
                proceed = false;
            } else {
                try {
                    davClient.cancelRequest();
                    httpsClient.close(true);
                } catch (Exception e) {
                    StreamUtils.throwWithMessage(e, "Disconnect failed");
                }
            }
        } catch (Throwable e) {
            pendingError = e;
        }
        clearStorages();
        if (proceed && pendingError != null) {
            throw sneakyThrow(pendingError);
        }
    }

    /**
     * A fatal error sets severity 2 and any other sets 1; a remote error sets origin 1 and a local
     * one sets 0. The listener then receives the error code with an empty message.
     */
    @Override
    public final void tsbErrorEventCallback(TObject sender, int errorCode, boolean fault, boolean remote) {
        if (fault) {
            errorSeverity = 2;
        } else {
            errorSeverity = 1;
        }

        errorOrigin = remote ? 1 : 0;

        if (listener != null) {
            listener.fireError(errorCode, "");
        }
    }

    @Override
    public final void tsbProgressEventCallback(TObject sender, long done, long total, TSBBoolean abort) {
        if (listener != null) {
            // The abort flag is wrapped in a one-element array so the listener can set it, and it
            // is copied back so the transfer sees the request to stop.
            boolean[] abortWrapper = CoreUtils.singletonBooleanArray(abort.value);
            listener.fireProgress(done, total, abortWrapper);
            abort.value = CoreUtils.unpackBoolean(abortWrapper);
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast is erased at runtime, so the original throwable leaves unchanged. The
        // RuntimeException return type lets callers write "throw sneakyThrow(e)", so the compiler
        // treats that point as unreachable afterward.
        throw (T) thrown;
    }
}
