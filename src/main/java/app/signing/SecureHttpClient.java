/*
 * Adapts a TElHTTPSClient to the base class's hooks. The constructor creates the client and wires
 * its events back into this object: header and document events go through dispatcher objects
 * holding the small listener classes, while progress, redirection, cookie and error events arrive
 * through the callback interfaces this class implements. Most handlers forward to the bound
 * EventSource if there is one; the header and progress handlers also update the header lists,
 * authOptions and the saved server chain. Named options pass through applySetting and readSetting,
 * which handle client and cookie options here and defer every other name to the superclass. Cookie
 * options are also cached in fields so that applyCookieManager can apply them to whatever manager
 * is attached later.
 */
package app.signing;

import org.freepascal.rtl.TObject;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBErrorEvent;
import obnorix.Base.TSBProgressEvent;
import obnorix.Base.TSBString;
import obnorix.HTTPClient.TElHTTPSClient;
import obnorix.HTTPClient.TSBHTTPCookieEvent;
import obnorix.HTTPClient.TSBHTTPKeepAlivePolicy;
import obnorix.HTTPClient.TSBHTTPRedirectionEvent;
import obnorix.HTTPCommon.TElCookieManager;
import obnorix.HTTPCommon.TSBHTTPHeadersEvent;
import obnorix.SSLCommon.TElCustomSSLExtensions;
import obnorix.SSLCommon.TElServerSSLExtensions;
import obnorix.SSLCommon.TSBSSLExtensionDisposition;

/**
 * Wraps a TElHTTPSClient and forwards its TLS, header, progress, cookie, redirection and error
 * events to a EventSource when one is bound; with no listener every event is dropped.
 */
public class SecureHttpClient extends DtlsBase implements TSBErrorEvent.Callback, TSBProgressEvent.Callback, TSBHTTPCookieEvent.Callback, TSBHTTPRedirectionEvent.Callback
{
    /**
     * Shared singleton through which this class reaches the inherited parse and format helpers
     * (parseInt, parseBoolean, formatInt, formatBoolean, asText, formatText, getHost).
     */
    public static class HttpsOptionCodec extends ConnectionInfoHelper
    {
        public static final HttpsOptionCodec instance = new HttpsOptionCodec();

        
        protected HttpsOptionCodec()
        {
        }
    }
    
    
    /**
     * Set only by bindListener; while it is null, every forwarding handler below does nothing.
     */
    protected EventSource listener;
    /**
     * Dispatchers built in initEvents, each holding one listener object that calls back into this
     * instance; storing them in fields keeps them referenced for the client's lifetime.
     */
    protected HeadersDispatcher preparedHeadersHook;
    protected HeadersDispatcher receivingHeadersHook;
    protected EventDispatcher documentBeginHook;
    protected EventDispatcher documentEndHook;
    protected TElHTTPSClient client;
    /**
     * Both header wrappers are built around the same client instance in the constructor.
     */
    protected RequestHeaders requestHeaders;
    protected ResponseHeaders responseHeaders;
    /**
     * Key/value copy of the last prepared request headers; the first entry holds the request line
     * as its key with an empty value.
     */
    protected HostEntryList outgoingHeaders;
    /**
     * Received headers, appended with clear set to false, so they accumulate across responses
     * until beforeOpenSession empties the list.
     */
    protected HostEntryList incomingHeaders;
    /**
     * This object's own cookie manager, created lazily by the Cookies setting or by
     * applyCookieManager in local caching mode; null until then.
     */
    protected TElCookieManager cookieManager;
    protected String tempPath;
    protected boolean keepConnectionOpen;
    /**
     * Cached so that a cookie manager attached later by applyCookieManager receives the same flag.
     */
    protected boolean ignoreCookieSecureFlag;
    /**
     * Cached cookie format: 0 means not set, and 1 to 4 stand for netscape, rfc2109, rfc2965 and
     * rfc6265, the mapping used by applySetting and readSetting.
     */
    protected int defClientCookieFmt;
    
    /**
     * The listener is taken from serverCert only, and only if it implements EventSource;
     * intermediateCert is passed to bindListener but not used there.
     */
    public SecureHttpClient(Object serverCert, Object intermediateCert)
    {
    
        super(serverCert, intermediateCert);
        // Binding happens before the client exists; only serverCert is examined, and the listener
        // is left null if it is not an EventSource.
        bindListener(serverCert, intermediateCert);
        // The client must exist before initEvents wires its events and before the header wrappers,
        // which are built around it.
        client = new TElHTTPSClient();
        initEvents();
        requestHeaders = new RequestHeaders(client);
        responseHeaders = new ResponseHeaders(client);
        // These providers let authOptions read byte totals back through getBytesSent and
        // getBytesReceived, which return the client's running totals.
        authOptions.setSentBytesProvider(new BytesSentProvider(this));
        authOptions.setReceivedBytesProvider(new BytesReceivedProvider(this));
        outgoingHeaders = new HostEntryList();
        incomingHeaders = new HostEntryList();
        // No cookie manager is created yet; the Cookies setting and local caching mode create one
        // on demand.
        cookieManager = null;
        tempPath = "";
        keepConnectionOpen = false;
        ignoreCookieSecureFlag = false;
        defClientCookieFmt = 0;
    }
    
    /**
     * Ignores sender and returns the client's total bytes sent; BytesSentProvider reaches it
     * through getBytesSent.
     */
    protected long bytesSent(Object sender)
    {
        return client.getTotalBytesSent();
    }
    
    protected void beforeOpenSession()
    {
        // Both lists are emptied at the start of each session; incomingHeaders would otherwise
        // keep growing, because onHeadersReceived appends without clearing.
        outgoingHeaders.clear();
        incomingHeaders.clear();
        syncStorages();
        bindHttpEvents(client);
        // Passes the client itself to the intercept hook, so the hook can see the client before
        // the session opens.
        fireIntercept(0, "HTTPSClient.BeforeOpenSession.HTTPSClient", client);
    }
    
    /**
     * Maps indices 0 to 3 to the policy constants in the order that getKeepAlivePolicyIndex
     * reverses, for example 2 to kapRelyOnServer.
     */
    public void setKeepAlivePolicy(int value)
    {
        TSBHTTPKeepAlivePolicy vString;
        switch (value)
        {
            case 0:
                vString = TSBHTTPKeepAlivePolicy.kapStandardDefined;
                break;
            case 1:
                vString = TSBHTTPKeepAlivePolicy.kapPreferKeepAlive;
                break;
            case 2:
                vString = TSBHTTPKeepAlivePolicy.kapRelyOnServer;
                break;
            case 3:
                vString = TSBHTTPKeepAlivePolicy.kapKeepAlivesDisabled;
                break;
            default:
                // Any other index raises an error through throwIntError, and the return leaves the
                // client's policy unchanged.
                CoreUtils.throwIntError(0x100004, "Unsupported keep-alive policy");
                return;
        }
        client.setKeepAlivePolicy(vString);
    }
    
    public void setRequestHeaders(RequestHeaders reqHeaders)
    {
        // Keeps the requestHeaders instance built around client and passes reqHeaders to its
        // copyFrom instead of replacing the field.
        requestHeaders.copyFrom(reqHeaders);
    }
    
    protected void bindListener(Object ares, Object pc)
    {
        // If ares is not an EventSource, listener keeps its current value.
        if (ares instanceof EventSource)
        {
            listener = (EventSource) ares;
        }
    }
    
    protected void onHeadersReceived(Object sender, TElStringList headers)
    {
        // Appends rather than replaces, then notifies the listener, so the listener can already
        // read the new lines in incomingHeaders.
        copyHeaders(headers, incomingHeaders, false);
        if (listener != null)
        {
            listener.fireHeadersReceived();
        }
    }
    
    @Override
    protected void onTLSShutdown(String host)
    {
        if (listener != null)
        {
            listener.fireTLSShutdown(host);
        }
    }
    
    /**
     * Names match case-insensitively and are tested in sequence; the first match applies the value
     * and returns, and any unmatched name falls through to super.applySetting.
     */
    @Override
    protected void applySetting(String name, String value)
    {
        if (CoreUtils.equalsIgnoreCaseNullable(name, "RequestCompressionLevel"))
        {
            client.setRequestCompressionLevel(HttpsOptionCodec.instance.parseInt(value));
            return;
        }
        if (CoreUtils.equalsIgnoreCaseNullable(name, "RequestCompressionGZip"))
        {
            client.setRequestCompressionGZip(HttpsOptionCodec.instance.parseBoolean(value));
            return;
        }
        if (CoreUtils.equalsIgnoreCaseNullable(name, "MaxRedirections"))
        {
            client.setMaxRedirections(HttpsOptionCodec.instance.parseInt(value));
            return;
        }
        if (CoreUtils.equalsIgnoreCaseNullable(name, "SuppressRedirectionContent"))
        {
            client.setSuppressRedirectionContent(HttpsOptionCodec.instance.parseBoolean(value));
            return;
        }
        if (CoreUtils.equalsIgnoreCaseNullable(name, "SendBufferSize"))
        {
            client.setSendBufferSize(HttpsOptionCodec.instance.parseInt(value));
            return;
        }
        if (CoreUtils.equalsIgnoreCaseNullable(name, "UseCompression"))
        {
            client.setUseCompression(HttpsOptionCodec.instance.parseBoolean(value));
            return;
        }
        if (CoreUtils.equalsIgnoreCaseNullable(name, "Use100Continue"))
        {
            client.setUse100Continue(HttpsOptionCodec.instance.parseBoolean(value));
            return;
        }
        if (CoreUtils.equalsIgnoreCaseNullable(name, "IgnoreUnknownTransferEncodings"))
        {
            client.setIgnoreUnknownTransferEncodings(HttpsOptionCodec.instance.parseBoolean(value));
            return;
        }
        if (CoreUtils.equalsIgnoreCaseNullable(name, "TempPath"))
        {
            // TempPath and KeepConnectionOpen are only stored in fields here and are read back by
            // readSetting.
            tempPath = HttpsOptionCodec.instance.asText(value);
            return;
        }
        if (CoreUtils.equalsIgnoreCaseNullable(name, "KeepConnectionOpen"))
        {
            keepConnectionOpen = HttpsOptionCodec.instance.parseBoolean(value);
            return;
        }
        if (CoreUtils.equalsIgnoreCaseNullable(name, "ForceNTLMAuth"))
        {
            client.setForceNTLMAuth(HttpsOptionCodec.instance.parseBoolean(value));
            return;
        }
        if (CoreUtils.equalsIgnoreCaseNullable(name, "UseKerberosAuth"))
        {
            // Goes through setUseKerberosAuth, which sets the flag on the client.
            setUseKerberosAuth(HttpsOptionCodec.instance.parseBoolean(value));
            return;
        }
        if (CoreUtils.equalsIgnoreCaseNullable(name, "AuthStickToLastURL"))
        {
            client.setAuthStickToLastURL(HttpsOptionCodec.instance.parseBoolean(value));
            return;
        }
        // Fills this object's own manager, the one applyCookieManager attaches when cookie caching
        // is local; a null or empty value clears an existing manager without creating one.
        if (CoreUtils.equalsIgnoreCaseNullable(name, "Cookies"))
        {
            if (CoreUtils.isNullOrEmpty(value))
            {
                if (cookieManager != null)
                {
                    cookieManager.clear();
                }
                return;
            }
            if (cookieManager == null)
            {
                cookieManager = new TElCookieManager();
            }
            // The cookie text is converted to bytes and written into a memory stream so that
            // loadFromStream can parse it.
            byte[] bytes = SBUtils.bytesOfString(value);
            TElMemoryStream stream = new TElMemoryStream();
            try
            {
                SBStreams.streamWrite(stream, bytes);
                // Rewinds to offset 0 after the write; otherwise the stream would be positioned at
                // its end and the load would start reading there.
                SBStreams.setStreamPosition(stream, 0L);
                try
                {
                    cookieManager.loadFromStream(stream);
                }
                catch (Exception ex)
                {
                    // A failure while loading is handed to StreamUtils.wrapAndThrow, and the
                    // finally block still runs for the stream.
                    StreamUtils.wrapAndThrow(ex);
                }
            }
            finally
            {
                CoreUtils.ignore(stream);
            }
            return;
        }
        if (CoreUtils.equalsIgnoreCaseNullable(name, "IgnoreCookieSecureFlag"))
        {
            if (client.getCookieManager() != null)
            {
                // The current field value is passed to parseBoolean as the fallback; the result
                // goes to the client's active manager now and to the field for managers attached
                // later.
                client.getCookieManager().setIgnoreSecureFlag(HttpsOptionCodec.instance.parseBoolean(value, ignoreCookieSecureFlag));
            }
            ignoreCookieSecureFlag = HttpsOptionCodec.instance.parseBoolean(value, ignoreCookieSecureFlag);
            return;
        }
        if (CoreUtils.equalsIgnoreCaseNullable(name, "DefClientCookieFmt"))
        {
            int val = 0;
            // Format names match case-insensitively, for example "RFC6265" gives 4; any other text
            // raises an error through throwIntError.
            if (SBStrUtils.stringCompareIgnoreCase(value, "netscape") == 0)
            {
                val = 1;
            }
            else if (SBStrUtils.stringCompareIgnoreCase(value, "rfc2109") == 0)
            {
                val = 2;
            }
            else if (SBStrUtils.stringCompareIgnoreCase(value, "rfc2965") == 0)
            {
                val = 3;
            }
            else if (SBStrUtils.stringCompareIgnoreCase(value, "rfc6265") == 0)
            {
                val = 4;
            }
            else
            {
                CoreUtils.throwIntError(0x100001, "Invalid value");
            }
            if (client.getCookieManager() != null)
            {
                client.getCookieManager().setDefClientCookieFmt(val);
            }
            // The field is stored even when the client has no manager, so applyCookieManager can
            // apply the format once one is attached.
            defClientCookieFmt = val;
            return;
        }
        super.applySetting(name, value);
    }
    
    @Override
    protected void onSignRequest(String signatureAlgorithm, String hashAlgorithm, String hostName, String keyHash, String[] signature)
    {
        // signature is a one-element out array; whatever the listener writes into it is what the
        // caller of this override sees.
        if (listener != null)
        {
            listener.fireExternalSign(signatureAlgorithm, hashAlgorithm, hostName, keyHash, signature);
        }
    }
    
    @Override
    protected void onHandshakeDone(String versionStr, String cipherSuite, String certChain, byte[] firstBytes, boolean[] abort)
    {
        // abort is a one-element out array, so the listener can set it to change the outcome for
        // the caller.
        if (listener != null)
        {
            listener.fireTLSEstablished(versionStr, cipherSuite, certChain, firstBytes, abort);
        }
    }
    
    @Override
    protected void onCertCheck(String version, String hostName, boolean[] result)
    {
        // result is an out array: the listener's verdict on the certificate check is returned
        // through it.
        if (listener != null)
        {
            listener.fireTLSCertValidate(version, hostName, result);
        }
    }
    
    @Override
    protected void onSessionInit(String s, boolean[] isClient)
    {
        if (listener != null)
        {
            listener.fireTLSHandshake(s, isClient);
        }
    }
    
    @Override
    protected void onExtensions(TObject sender, TSBSSLExtensionDisposition disposition)
    {
        // Only the ServerHello disposition is handled, because that is when the peer's server
        // extensions carrying the PSK identity hint are available.
        if (disposition == TSBSSLExtensionDisposition.tedServerHello)
        {
            
            TElCustomSSLExtensions ext = client.getPeerExtensions();
            TElServerSSLExtensions serverExt = (ext instanceof TElServerSSLExtensions) ? (TElServerSSLExtensions) ext : null;
            String hint = serverExt.getPSKIdentityHint();
            // A non-empty hint is saved in authOptions first; the listener then gets a
            // notification followed by a TLSPSK event with the host taken from sender; an empty or
            // null hint triggers nothing.
            if (!CoreUtils.isNullOrEmpty(hint))
            {
                authOptions.setPreSharedIdentityHint(hint);
                if (listener != null)
                {
                    listener.fireNotification("TLSExtensions.PreSharedIdentityHint", hint);
                    listener.fireTLSPSK(HttpsOptionCodec.instance.getHost(sender), hint);
                }
            }
        }
    }
    
    /**
     * Converts raw header lines into entries: the clear flag is true for outgoing headers and
     * false for incoming ones, and a null or empty list adds nothing after the optional clear.
     */
    protected void copyHeaders(TElStringList headers, HostEntryList outList, boolean clear)
    {
        if (clear)
        {
            outList.clear();
        }
        if ((headers == null) || (headers.getCount() == 0))
        {
            return;
        }
        // the first line is stored whole, without a value
        outList.addEntry(headers.getString(0), CoreUtils.emptyString());
        // Each later line is split at ':' by stringSplitPV; the key is trimmed on both sides and
        // the value only at the start, so "X-Id:  42 " gives key "X-Id" and value "42 ".
        int i = 1;
        int iLimit = headers.getCount();
        // With a one-line list the count is 1, so this guard skips the do-while, which would
        // otherwise read index 1 before testing its bound.
        if (1 <= iLimit - 1)
        {
            do
            {
                String key = null;
                String value = null;
                String[] keyAsOut = new String[1];
                String[] valueAsOut = new String[1];
                if (SBStrUtils.stringSplitPV(headers.getString(i), keyAsOut, valueAsOut, ':'))
                {
                    key = keyAsOut[0];
                    value = valueAsOut[0];
                }
                else
                {
                    // A line that does not split is kept whole as a key with an empty value, which
                    // the rebuild in onHeadersPrepared writes back as the bare line.
                    key = headers.getString(i);
                    value = "";
                }
                outList.addEntry(SBStrUtils.stringTrim(key), SBStrUtils.stringTrimStart(value));
                i++;
            }
            while (i != iLimit);
        }
    }
    
    @Override
    protected void applyCookieManager(TElHTTPSClient httpClient)
    {
        // Mode 1 is set by setCookieCaching for "local": this object's own manager is created if
        // needed and attached; any other mode is left to the superclass.
        if (cookieCachingMode == 1)
        {
            if (cookieManager == null)
            {
                cookieManager = new TElCookieManager();
            }
            httpClient.setCookieManager(cookieManager);
        }
        else
        {
            super.applyCookieManager(httpClient);
        }
        // Whichever manager client now holds receives the cached secure-flag setting, plus the
        // cached format when it is not 0; 0 leaves the manager's own format in place.
        if (client.getCookieManager() != null)
        {
            client.getCookieManager().setIgnoreSecureFlag(ignoreCookieSecureFlag);
            if (defClientCookieFmt != 0)
            {
                client.getCookieManager().setDefClientCookieFmt(defClientCookieFmt);
            }
        }
    }
    
    /**
     * Ignores sender and returns the client's total bytes received; BytesReceivedProvider reaches
     * it through getBytesReceived.
     */
    protected long bytesReceived(Object sender)
    {
        return client.getTotalBytesReceived();
    }
    
    @Override
    protected String readSetting(String name)
    {
        if (CoreUtils.equalsIgnoreCaseNullable(name, "RequestCompressionLevel"))
        {
            return HttpsOptionCodec.instance.formatInt(client.getRequestCompressionLevel());
        }
        if (CoreUtils.equalsIgnoreCaseNullable(name, "RequestCompressionGZip"))
        {
            return HttpsOptionCodec.instance.formatBoolean(client.getRequestCompressionGZip());
        }
        if (CoreUtils.equalsIgnoreCaseNullable(name, "MaxRedirections"))
        {
            return HttpsOptionCodec.instance.formatInt(client.getMaxRedirections());
        }
        if (CoreUtils.equalsIgnoreCaseNullable(name, "SuppressRedirectionContent"))
        {
            return HttpsOptionCodec.instance.formatBoolean(client.getSuppressRedirectionContent());
        }
        if (CoreUtils.equalsIgnoreCaseNullable(name, "SendBufferSize"))
        {
            return HttpsOptionCodec.instance.formatInt(client.getSendBufferSize());
        }
        if (CoreUtils.equalsIgnoreCaseNullable(name, "UseCompression"))
        {
            return HttpsOptionCodec.instance.formatBoolean(client.getUseCompression());
        }
        if (CoreUtils.equalsIgnoreCaseNullable(name, "Use100Continue"))
        {
            return HttpsOptionCodec.instance.formatBoolean(client.getUse100Continue());
        }
        if (CoreUtils.equalsIgnoreCaseNullable(name, "IgnoreUnknownTransferEncodings"))
        {
            return HttpsOptionCodec.instance.formatBoolean(client.getIgnoreUnknownTransferEncodings());
        }
        if (CoreUtils.equalsIgnoreCaseNullable(name, "ForceNTLMAuth"))
        {
            return HttpsOptionCodec.instance.formatBoolean(client.getForceNTLMAuth());
        }
        if (CoreUtils.equalsIgnoreCaseNullable(name, "UseKerberosAuth"))
        {
            return HttpsOptionCodec.instance.formatBoolean(isUseKerberosAuth());
        }
        if (CoreUtils.equalsIgnoreCaseNullable(name, "AuthStickToLastURL"))
        {
            return HttpsOptionCodec.instance.formatBoolean(client.getAuthStickToLastURL());
        }
        if (CoreUtils.equalsIgnoreCaseNullable(name, "TempPath"))
        {
            return HttpsOptionCodec.instance.formatText(tempPath);
        }
        // Serializes this object's own manager, not the client's, and returns an empty string when
        // no manager has been created yet.
        if (CoreUtils.equalsIgnoreCaseNullable(name, "Cookies"))
        {
            if (cookieManager != null)
            {
                TElMemoryStream stream = new TElMemoryStream();
                byte[] bytes = null;
                try
                {
                    cookieManager.saveToStream(stream);
                    bytes = SBStreams.streamReadAll(stream);
                }
                finally
                {
                    CoreUtils.ignore(stream);
                }
                return SBUtils.stringOfBytes(bytes);
            }
            return CoreUtils.emptyString();
        }
        if (CoreUtils.equalsIgnoreCaseNullable(name, "KeepConnectionOpen"))
        {
            return HttpsOptionCodec.instance.formatBoolean(keepConnectionOpen);
        }
        if (CoreUtils.equalsIgnoreCaseNullable(name, "IgnoreCookieSecureFlag"))
        {
            // The client's active manager wins over the cached field, so the reply reflects what
            // is actually in effect.
            if (client.getCookieManager() != null)
            {
                return HttpsOptionCodec.instance.formatBoolean(client.getCookieManager().getIgnoreSecureFlag());
            }
            return HttpsOptionCodec.instance.formatBoolean(ignoreCookieSecureFlag);
        }
        if (CoreUtils.equalsIgnoreCaseNullable(name, "DefClientCookieFmt"))
        {
            int fmt;
            if (client.getCookieManager() != null)
            {
                fmt = client.getCookieManager().getDefClientCookieFmt();
            }
            else
            {
                fmt = defClientCookieFmt;
            }
            // Reverses the applySetting mapping; 0 or any other unmapped number reads as
            // "undefined".
            switch (fmt)
            {
                case 1:
                    return "netscape";
                case 2:
                    return "rfc2109";
                case 3:
                    return "rfc2965";
                case 4:
                    return "rfc6265";
                default:
                    return "undefined";
            }
        }
        return super.readSetting(name);
    }
    
    protected void onSessionEnd()
    {
        clearStorages();
    }
    
    protected void onHeadersPrepared(Object sender, TElStringList headers)
    {
        // The list is cleared before copying, so after this call outgoingHeaders holds only the
        // current request's lines.
        copyHeaders(headers, outgoingHeaders, true);
        
        // When the proxy type is 3, the client's web-tunnel response headers and body are copied
        // into optionStore.
        if (optionStore.getProxyType() == 3)
        {
            optionStore.setResponseHeaders(client.getWebTunnelResponseHeaders().getText());
            optionStore.setResponseBody(client.getWebTunnelResponseBody());
        }
        
        // Connection details are refreshed here and again at progress 0, and the server chain is
        // saved into chainCerts only when peers are verified and the connection is secure.
        authOptions.setConnectionInfo(client.getConnectionInfo());
        if (getPolicy().isVerifyPeer() && client.getConnectionInfo().getSecureConnection())
        {
            PgpStorageUtils.saveCertList(client.getConnectionInfo().getServerChain(), chainCerts, true);
        }
        if (listener != null)
        {
            listener.fireHeadersPrepared();
        }
        // The request's list is emptied only after the listener has run, and it is rebuilt from
        // outgoingHeaders, so whatever that list holds after fireHeadersPrepared becomes the
        // request's header lines.
        headers.clear();
        BaseItemList list = outgoingHeaders;
        if (list != null)
        {
            int iLimit = list.count();
            if (iLimit - 1 >= 0)
            {
                int i = 0;
                do
                {
                    String line = null;
                    // a first line whose value starts with "//" is joined back without a space
                    if ((i == 0) && SBStrUtils.stringStartsWith(outgoingHeaders.getEntry(i).getValue(), "//"))
                    {
                        String name = outgoingHeaders.getEntry(i).getKey();
                        line = (name != null) ? name.concat(":") : ":";
                        String value = outgoingHeaders.getEntry(i).getValue();
                        if (value != null)
                        {
                            line = line.concat(value);
                        }
                    }
                    else if (SBStrUtils.stringIsEmpty(outgoingHeaders.getEntry(i).getValue()))
                    {
                        line = outgoingHeaders.getEntry(i).getKey();
                    }
                    else
                    {
                        // All other entries are written as "key: value", with a null key or value
                        // contributing nothing beyond the separator.
                        String name = outgoingHeaders.getEntry(i).getKey();
                        line = (name != null) ? name.concat(": ") : ": ";
                        String value = outgoingHeaders.getEntry(i).getValue();
                        if (value != null)
                        {
                            line = line.concat(value);
                        }
                    }
                    headers.add(line);
                    i++;
                }
                while (i != iLimit);
            }
        }
    }
    
    @Override
    protected void onTLSPSK(String host, String identity)
    {
        if (listener != null)
        {
            listener.fireTLSPSK(host, identity);
        }
    }
    
    public void setUseDigestAuth(boolean value)
    {
        client.setUseDigestAuth(value);
    }
    
    /**
     * bindHttpClient runs before any handler is set; each of the header and document events gets
     * its own dispatcher, while progress, redirection, cookie and error events are routed straight
     * to this object's callback methods.
     */
    protected void initEvents()
    {
        bindHttpClient(client);
        receivingHeadersHook = new HeadersDispatcher();
        receivingHeadersHook.addListener(new ReceivingHeadersListener(this));
        client.setOnReceivingHeaders(new TSBHTTPHeadersEvent(receivingHeadersHook));
        preparedHeadersHook = new HeadersDispatcher();
        preparedHeadersHook.addListener(new PreparedHeadersListener(this));
        client.setOnPreparedHeaders(new TSBHTTPHeadersEvent(preparedHeadersHook));
        client.setOnProgress(new TSBProgressEvent(this));
        client.setOnRedirection(new TSBHTTPRedirectionEvent(this));
        client.setOnCookie(new TSBHTTPCookieEvent(this));
        documentBeginHook = new EventDispatcher();
        documentBeginHook.addListener(new DocumentBeginListener(this));
        client.setOnDocumentBegin(new TNotifyEvent(documentBeginHook));
        documentEndHook = new EventDispatcher();
        documentEndHook.addListener(new DocumentEndListener(this));
        client.setOnDocumentEnd(new TNotifyEvent(documentEndHook));
        client.setOnError(new TSBErrorEvent(this));
    }
    
    protected void onDocumentBegin(Object sender)
    {
        if (listener != null)
        {
            listener.fireDocumentBegin();
        }
    }
    
    /**
     * Package-private entry point used by ReceivingHeadersListener.
     */
    void dispatchReceivingHeaders(Object sender, TElStringList headers)
    {
        onHeadersReceived(sender, headers);
    }
    
    @Override
    protected void setCookieCaching(String value)
    {
        // "local" matches case-insensitively and selects mode 1, the mode that applyCookieManager
        // attaches this object's own manager for; other values are handled by the superclass.
        if (SBStrUtils.stringEqualsIgnoreCase(value, "local"))
        {
            cookieCachingMode = 1;
        }
        else
        {
            super.setCookieCaching(value);
        }
    }
    
    @Override
    protected void onNotification(String eventID, String eventParam)
    {
        if (listener != null)
        {
            listener.fireNotification(eventID, eventParam);
        }
    }
    
    public void setUseKerberosAuth(boolean value)
    {
        client.setUseKerberosAuth(value);
    }
    
    public int getStatusCode()
    {
        return client.getServerStatusCode();
    }
    
    protected void onDocumentEnd(Object sender)
    {
        if (listener != null)
        {
            listener.fireDocumentEnd();
        }
    }
    
    /**
     * Package-private entry point used by PreparedHeadersListener.
     */
    void dispatchPreparedHeaders(Object sender, TElStringList headers)
    {
        onHeadersPrepared(sender, headers);
    }
    public void setUseNTLMAuth(boolean value)
    {
        client.setUseNTLMAuth(value);
    }
    
    public String getReasonPhrase()
    {
        return client.getServerReasonPhrase();
    }
    
    void handleDocumentBegin(Object sender)
    {
        onDocumentBegin(sender);
    }
    
    void handleDocumentEnd(Object sender)
    {
        onDocumentEnd(sender);
    }
    
    public boolean isUseNTLMAuth()
    {
        return client.getUseNTLMAuth();
    }
    
    /**
     * Package-private bridges used by BytesSentProvider and BytesReceivedProvider, routed through
     * the overridable bytesSent and bytesReceived.
     */
    long getBytesSent(Object sender)
    {
        return bytesSent(sender);
    }
    
    public boolean isUseDigestAuth()
    {
        return client.getUseDigestAuth();
    }
    
    long getBytesReceived(Object sender)
    {
        return bytesReceived(sender);
    }
    
    public HostEntryList getOutgoingHeaders()
    {
        return outgoingHeaders;
    }
    
    public HostEntryList getIncomingHeaders()
    {
        return incomingHeaders;
    }
    
    public RequestHeaders getRequestHeaders()
    {
        return requestHeaders;
    }
    
    public ResponseHeaders getResponseHeaders()
    {
        return responseHeaders;
    }
    
    /**
     * The inverse of setKeepAlivePolicy: a null or unrecognized policy raises an error, and -1 is
     * returned only if throwIntError returns normally.
     */
    public int getKeepAlivePolicyIndex()
    {
        TSBHTTPKeepAlivePolicy policy = client.getKeepAlivePolicy();
        if (policy != null)
        {
            if (policy == TSBHTTPKeepAlivePolicy.kapStandardDefined)
            {
                return 0;
            }
            if (policy == TSBHTTPKeepAlivePolicy.kapPreferKeepAlive)
            {
                return 1;
            }
            if (policy == TSBHTTPKeepAlivePolicy.kapRelyOnServer)
            {
                return 2;
            }
            if (policy == TSBHTTPKeepAlivePolicy.kapKeepAlivesDisabled)
            {
                return 3;
            }
        }
        CoreUtils.throwIntError(0x1300001, "Unsupported keep-alive policy");
        return -1;
    }
    
    public boolean isUseKerberosAuth()
    {
        return client.getUseKerberosAuth();
    }
    
    @Override
    public final void tsbErrorEventCallback(TObject sender, int errorCode, boolean fatal, boolean remote)
    {
        // Builds text of the form "TLS connection error <decimal> (0x<8 hex digits>) (fatal:
        // <flag>, remote: <flag>)", skipping any piece that converts to null; nothing is built
        // when no listener is bound.
        if (listener != null)
        {
            String message = "TLS connection error ";
            String code = CoreUtils.intToString(errorCode);
            if (code != null)
            {
                message = message.concat(code);
            }
            message = message.concat(" (0x");
            String hex = CoreUtils.formatHex(errorCode, 8);
            if (hex != null)
            {
                message = message.concat(hex);
            }
            message = message.concat(") (fatal: ");
            String fatalText = CoreUtils.booleanToString(fatal);
            if (fatalText != null)
            {
                message = message.concat(fatalText);
            }
            message = message.concat(", remote: ");
            String remoteText = CoreUtils.booleanToString(remote);
            if (remoteText != null)
            {
                message = message.concat(remoteText);
            }
            listener.fireError(errorCode, message.concat(")"));
        }
    }
    
    @Override
    public final void tsbProgressEventCallback(TObject sender, long total, long progress, TSBBoolean canContinue)
    {
        // Progress 0 marks the start of a transfer, so the connection info and server chain are
        // refreshed here, as in onHeadersPrepared.
        if (progress == 0L)
        {
            authOptions.setConnectionInfo(client.getConnectionInfo());
            if (getPolicy().isVerifyPeer() && client.getConnectionInfo().getSecureConnection())
            {
                PgpStorageUtils.saveCertList(client.getConnectionInfo().getServerChain(), chainCerts, true);
            }
        }
        if (listener != null)
        {
            // canContinue is copied into a one-element array, the listener may change it, and the
            // result is written back so the client sees the listener's decision.
            boolean[] abort = CoreUtils.singletonBooleanArray(canContinue.value);
            listener.fireProgress(total, progress, abort);
            canContinue.value = CoreUtils.unpackBoolean(abort);
        }
    }
    
    @Override
    public final void tsbhttpCookieEventCallback(TObject sender, String cookie)
    {
        if (listener != null)
        {
            listener.fireCookie(cookie);
        }
    }
    
    @Override
    public void tsbhttpRedirectionEventCallback(TObject sender, String resource, TSBString redirection, TSBBoolean disablePost_asInput)
    {
        if (listener != null)
        {
            // The redirect target and the disable-POST flag are passed as one-element arrays and
            // written back afterwards, so the listener can change both; with no listener both stay
            // as the client set them.
            String[] redirection_asOut = CoreUtils.singletonStringArray(redirection.value);
            boolean[] disablePost_asOut = CoreUtils.singletonBooleanArray(disablePost_asInput.value);
            listener.fireRedirection(resource, redirection_asOut, disablePost_asOut);
            redirection.value = CoreUtils.unpackString(redirection_asOut);
            disablePost_asInput.value = CoreUtils.unpackBoolean(disablePost_asOut);
        }
    }
}
