package obnorix.HTTPClient;
import obnorix.Base.EElLicenseError;
import obnorix.Base.SBDumper;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDataStream;
import obnorix.Base.TElStream;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBHTTPVersion;
import obnorix.Base.TSBObjectList;
import obnorix.HTTPCommon.TElCustomSAMLAdapter;
import obnorix.HTTPCommon.TElHTTPSClientParams;
import obnorix.HTTPCommon.TElHTTPUtils;
import obnorix.HTTPCommon.TElWebSocketBase;
import obnorix.SSLClient.EElSSLClientConnectionLostError;
import obnorix.SSLClient.EElSimpleSSLClientError;
import obnorix.SSLClient.TElCustomSimpleSSLClient;
import obnorix.SSLCommon.SBSSLCommon;

public class TElHTTPSClient extends TElCustomSimpleSSLClient {
    protected String FActualCurrURL;
    protected TSBHTTPClientConnStage FConnStage;
    protected boolean FCurrentKeepAlive;
    protected boolean FDataSentInRequest;
    protected boolean FDoReconnect;
    protected boolean FDocumentStarted;
    protected TSBObjectList FDataStreams = new TSBObjectList();
    protected boolean FHeaderParsed;
    protected String FPrevHost;
    protected short FPrevPort;
    protected String FRelocationURL;
    protected int FRequestMethod;
    protected TElHTTPRequestParams FRequestParameters;
    protected TElCustomSAMLAdapter FSAMLAdapter;
    protected int FServerStatusCode;
    protected String FTargetHost;
    protected int FTargetPort;
    protected boolean FReadUsingEvent;
    protected String FCustomRequestMethod;

    /**
     * Runs one logical request, following relocations and reconnects, and returns the HTTP status
     * code. Failures that yield no status are thrown and never returned as -1.
     */
    protected final int performRequest(int method, String URL) {
        try
        {
            int result = -1;
            PerformRequestNestedVars frame = new PerformRequestNestedVars();
            frame.owner = this;
            String tmpURL;
            boolean SentErr = false;
            boolean ContinueRequest = false;
            int errCode = 0;
            // set once a failed open has already closed the connection
            boolean closedOnOpenError = false;

            if ((SBDumper.Dumper != null) && (0 < SBDumper.Dumper.getLevel().fpcOrdinal()))
            {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, frame.owner.getInternalObjectID(), 
                    "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "PerformRequest", 
                    "Method: " + SBStrUtils.intToStr(method));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, frame.owner.getInternalObjectID(), 
                    "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "PerformRequest", 
                    "URL: " + URL);
            }
            SBUtils.checkLicenseKey();
            // The check applies only once a license key is set, and either of the two packages is
            // enough.
            if (SBUtils.swSLicenseKeySet() && (!SBUtils.swSPackageIncluded(11)) && (!SBUtils.swSPackageIncluded(12)))
            {
                throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. " +
                    "Please check if you have a license for the components that you are trying to use.");
            }
            SBRandom.sbRndSeed(SBUtils.emptyArray());
            frame.owner.FDocumentStarted = false;
            frame.owner.resetConnectionComplete();
            frame.owner.resetAuth();
            frame.owner.FRequestMethod = method;
            try
            {
                try 
                {
                    do
                    {
                        if (!SBStrUtils.stringIsEmpty(frame.owner.FRelocationURL))
                        {
                            tmpURL = frame.owner.FRelocationURL;
                        }
                        else
                        {
                            tmpURL = SBStrUtils.stringTrim(URL);
                        }
                        frame.owner.FActualCurrURL = tmpURL;
                        // A connection that is still active but has readable bytes before any
                        // request was sent is handed to resetClosedSocket first. This keeps the
                        // new request off a keep-alive socket whose state no longer matches a
                        // fresh exchange.
                        if ((frame.owner.getActive()) && (frame.owner.FSocket.canReceive((short)(0))))
                        {
                            resetClosedSocket(frame);
                        }
                        // Requests go out through the loop's current URL, so a relocation target
                        // recorded by an earlier pass replaces the caller's URL on every later
                        // pass.
                        frame.owner.initiateRequest(frame.owner.FRequestMethod, tmpURL);
                        frame.owner.initBeforeSending();
                        // ContinueRequest is true only when this pass reuses an already-open
                        // connection. A connection opened inside this pass never earns the single
                        // retry.
                        ContinueRequest = frame.owner.getActive();
                        // Cleared before each exchange so the loop repeats only when
                        // performExchange, or the SAML adapter, sets it again during this pass.
                        frame.owner.FDoReconnect = false;
                        if (!frame.owner.getActive())
                        {
                            try 
                            {
                                frame.owner.open();
                            }
                            catch (EElSSLClientConnectionLostError E)
                            {
                                if ((SBDumper.Dumper != null) && (0 < SBDumper.Dumper.getLevel().fpcOrdinal()))
                                {
                                    SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, frame.owner.getInternalObjectID(), 
                                        "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "PerformRequest", 
                                        E);
                                }
                                // The connection is closed here and closedOnOpenError is set, so
                                // the outer catch does not close it a second time.
                                frame.owner.close(true);
                                closedOnOpenError = true;
                                throw new EElHTTPSConnectionShutdownError(100353, "Connection failed due to error %d", E.getErrorCode());
                            }
                            catch (EElSimpleSSLClientError E2)
                            {
                                if ((SBDumper.Dumper != null) && (0 < SBDumper.Dumper.getLevel().fpcOrdinal()))
                                {
                                    SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, frame.owner.getInternalObjectID(), 
                                        "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "PerformRequest", 
                                        E2);
                                }
                                // Certificate validation failures are reported with their own
                                // message, but both branches throw the same error class and code,
                                // 100353.
                                frame.owner.close(true);
                                closedOnOpenError = true;
                                if (SBSSLCommon.isCertificateValidationError(E2.getErrorCode()))
                                {
                                    throw new EElHTTPSConnectionShutdownError(100353, "TLS certificate validation failed: error %d; " +
                                        "the connection will be terminated", E2.getErrorCode());
                                }
                                else
                                {
                                    throw new EElHTTPSConnectionShutdownError(100353, "Connection failed due to error %d", E2.getErrorCode());
                                }
                            }
                        }
                        frame.owner.FConnStage = TSBHTTPClientConnStage.csRequest;
                        frame.owner.FPrevHost = frame.owner.FTargetHost;
                        frame.owner.FPrevPort = (short)(frame.owner.FTargetPort);
                        errCode = frame.owner.performExchange();
                        if (errCode != 0)
                        {
                            // The request fails for good if the connection was new, if one error
                            // already happened, or if body data has already been sent. Resending
                            // would repeat a body the server may have partly received.
                            if ((!ContinueRequest) || (SentErr) || (frame.owner.FDataSentInRequest))
                            {
                                result = -1;
                                break;
                            }
                            // SentErr limits this path to one try per call. Because `continue` in
                            // a do-while jumps to the loop condition, another pass happens only if
                            // FDoReconnect is set.
                            SentErr = true;
                            frame.owner.resetConnectionPartial();
                            result = -1;
                            continue;
                        }
                        // A finished exchange without a parsed header still yields -1, even when
                        // errCode is 0. That is why the error further down is chosen by errCode
                        // and not by result.
                        if (!frame.owner.FHeaderParsed)
                        {
                            result = -1;
                        }
                        else
                        {
                            result = frame.owner.FServerStatusCode;
                        }
                        // A keep-alive connection, or one already gone, only has its state reset;
                        // a partial reset keeps what the coming reconnect pass needs. Any other
                        // connection is closed without the forced flag.
                        if ((frame.owner.FCurrentKeepAlive) || ((!frame.owner.getActive())))
                        {
                            if (!frame.owner.FDoReconnect)
                            {
                                frame.owner.resetConnectionComplete();
                            }
                            else
                            {
                                frame.owner.resetConnectionPartial();
                            }
                        }
                        else
                        {
                            frame.owner.close(false);
                        }
                        // The SAML adapter sees the state after each exchange, and applySAMLParams
                        // may change the client, for instance the relocation URL or FDoReconnect,
                        // before the loop condition is tested.
                        if (frame.owner.FSAMLAdapter != null)
                        {
                            TElHTTPSClientParams pms = new TElHTTPSClientParams();
                            try
                            {
                                frame.owner.createSAMLParams(pms);
                                frame.owner.FSAMLAdapter.handlePerformExchange(pms);
                                frame.owner.applySAMLParams(pms);
                            }
                            finally
                            {
                                // The parameter object is freed even when the adapter throws, and
                                // the exception then leaves the loop.
                                Object[] tmpObjArray5 = new Object[]{pms};
                                SBUtils.freeAndNil(tmpObjArray5);
                                pms = (TElHTTPSClientParams)tmpObjArray5[0];
                            }
                        }
                    }
                    while (!(!frame.owner.FDoReconnect));
                    if (result != -1)
                    {
                        return result;
                    }
                    // No socket error was reported, yet no status came back, so a shutdown error
                    // is raised with the fixed inner code 100354. A real socket error is raised as
                    // a connection-lost error carrying that code.
                    if (errCode == 0)
                    {
                        throw new EElHTTPSConnectionShutdownError(100363, "Connection lost due to error %d", 100354);
                    }
                    throw new EElSSLClientConnectionLostError(100363, "Connection lost due to error %d", errCode);
                }
                finally
                {
                    // Data streams are freed after every request, whether it succeeds or fails.
                    // Each public request method therefore has to fill FDataStreams again before
                    // it calls performRequest.
                    frame.owner.freeDataStreams();
                    frame.owner.FReadUsingEvent = false;
                }
            }
            catch (Exception failure)
            {
                // Any failure leaves the connection force-closed exactly once, so the next request
                // always starts with a fresh open.
                if (!closedOnOpenError)
                {
                    frame.owner.close(true);
                }
                throw failure;
            }
        }
        catch (Throwable undeclared)
        {
            // lets checked exceptions pass without a throws clause
            throw rethrow(undeclared);
        }
    }

    /**
     * Performs a WebSocket upgrade on a separate client that copies this client's connection,
     * proxy, TLS and event settings. On success the session receives the WebSocket client and the
     * socket. Otherwise the helper connection is closed, the WebSocket client is freed, and the
     * return value is the status code or -1.
     */
    public final int startWS(String URL, TSBWebSocketClientSession session)
        throws ClassNotFoundException
    {
        try
        {
            TElHTTPSClient upgradeClient;
            TElWebSocketClient wsClient;
            String wsKey;
            int result;

            if ((SBDumper.Dumper != null) && (0 < SBDumper.Dumper.getLevel().fpcOrdinal()))
            {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), 
                    "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "StartWS", 
                    "URL: " + URL);
            }
            upgradeClient = new TElHTTPSClient();
            wsClient = null;
            result = -1;
            try 
            {
                upgradeClient.setCertStorage(getCertStorage());
                upgradeClient.setClientCertStorage(getClientCertStorage());
                upgradeClient.setCookieManager(getCookieManager());
                upgradeClient.getDNS().assign(getDNS());
                upgradeClient.setOnDNSKeyNeeded(getOnDNSKeyNeeded());
                upgradeClient.setOnDNSKeyValidate(getOnDNSKeyValidate());
                upgradeClient.setOnDNSResolve(getOnDNSResolve());
                upgradeClient.setAutoValidateCertificates(getAutoValidateCertificates());
                upgradeClient.setHTTPProxyAuthentication(getHTTPProxyAuthentication());
                upgradeClient.setHTTPProxyHost(getHTTPProxyHost());
                upgradeClient.setHTTPProxyPassword(getHTTPProxyPassword());
                upgradeClient.setHTTPProxyPort(getHTTPProxyPort());
                upgradeClient.setHTTPProxyUsername(getHTTPProxyUsername());
                upgradeClient.getHTTPProxyRequestHeaders().assign(getHTTPProxyRequestHeaders());
                upgradeClient.setUseHTTPProxy(getUseHTTPProxy());
                // HTTP/1.1 is forced because the WebSocket upgrade handshake of RFC 6455 is
                // defined only for HTTP/1.1 requests.
                upgradeClient.setHTTPVersion(TSBHTTPVersion.hvHTTP11);
                upgradeClient.setLocalAddress(getLocalAddress());
                upgradeClient.setLocalPort(getLocalPort());
                upgradeClient.setMaxRedirections(getMaxRedirections());
                upgradeClient.setRenegotiationAttackPreventionMode(getRenegotiationAttackPreventionMode());
                upgradeClient.getRequestParameters().setUserAgent(getRequestParameters().getUserAgent());
                upgradeClient.getSocketBinding().assign(getSocketBinding());
                upgradeClient.setSocketTimeout(getSocketTimeout());
                upgradeClient.setSocksAuthentication(getSocksAuthentication());
                upgradeClient.setSocksPassword(getSocksPassword());
                upgradeClient.setSocksPort(getSocksPort());
                upgradeClient.setSocksResolveAddress(getSocksResolveAddress());
                upgradeClient.setSocksServer(getSocksServer());
                upgradeClient.setSocksUseIPv6(getSocksUseIPv6());
                upgradeClient.setSocksUserCode(getSocksUserCode());
                upgradeClient.setSocksVersion(getSocksVersion());
                upgradeClient.setUseSocks(getUseSocks());
                upgradeClient.setSSLEnabled(getSSLEnabled());
                upgradeClient.setSuppressRedirectionContent(getSuppressRedirectionContent());
                upgradeClient.setUseDigestAuth(getUseDigestAuth());
                upgradeClient.setUseIPv6(getUseIPv6());
                upgradeClient.setUseNTLMAuth(getUseNTLMAuth());
                upgradeClient.setVersions(getVersions());
                upgradeClient.setWebTunnelAddress(getWebTunnelAddress());
                upgradeClient.setWebTunnelAuthentication(getWebTunnelAuthentication());
                upgradeClient.setWebTunnelPassword(getWebTunnelPassword());
                upgradeClient.setWebTunnelPort(getWebTunnelPort());
                upgradeClient.getWebTunnelRequestHeaders().assign(getWebTunnelRequestHeaders());
                upgradeClient.setWebTunnelUserId(getWebTunnelUserId());
                upgradeClient.setUseWebTunneling(getUseWebTunneling());
                upgradeClient.setOnCertificateChoose(getOnCertificateChoose());
                upgradeClient.setOnCertificateNeededEx(getOnCertificateNeededEx());
                upgradeClient.setOnCertificateStatus(getOnCertificateStatus());
                upgradeClient.setOnCertificateValidate(getOnCertificateValidate());
                upgradeClient.setOnBeforeWebSocketClientUsed(getOnBeforeWebSocketClientUsed());
                upgradeClient.setOnWebSocketConnectionEstablished(getOnWebSocketConnectionEstablished());
                upgradeClient.setOnCertValidatorPrepared(getOnCertValidatorPrepared());
                upgradeClient.setOnCertValidatorFinished(getOnCertValidatorFinished());
                wsClient = new TElWebSocketClient();
                wsClient.setParentObject(upgradeClient);
                doBeforeWebSocketClientUsed(wsClient, upgradeClient);
                // The same key is kept in wsKey, because the server's Sec-WebSocket-Accept value
                // is checked against a value derived from it.
                wsKey = TElWebSocketClient.createWebSocketKey(TElWebSocketClient.class);
                upgradeClient.getRequestParameters().setConnection("Upgrade");
                upgradeClient.getRequestParameters().getCustomHeaders().add("Upgrade: websocket");
                upgradeClient.getRequestParameters().getCustomHeaders().add("Sec-WebSocket-Version: 13");
                upgradeClient.getRequestParameters().getCustomHeaders().add("Sec-WebSocket-Key: " + wsKey);
                String protocolStr = wsClient.getProtocolStr();
                // The protocol and extension headers are sent only when non-empty; a null string
                // counts as empty.
                if (((protocolStr == null ) ? 0 : protocolStr.length()) > 0)
                {
                    upgradeClient.getRequestParameters().getCustomHeaders().add("Sec-WebSocket-Protocol: " + protocolStr);
                }
                String extensionsStr = wsClient.getExtensionsStr();
                if (((extensionsStr == null ) ? 0 : extensionsStr.length()) > 0)
                {
                    upgradeClient.getRequestParameters().getCustomHeaders().add("Sec-WebSocket-Extensions: " + extensionsStr);
                }
                result = upgradeClient.get(URL);
                // Only status 101 (Switching Protocols) continues the handshake. Any other status
                // is returned unchanged, and the finally block cleans up.
                if (result == 101)
                {
                    String upgr;
                    String conn;

                    upgr = TElHTTPUtils.getHeaderByName(upgradeClient.getResponseHeaders(), "Upgrade");
                    conn = TElHTTPUtils.getHeaderByName(upgradeClient.getResponseHeaders(), "Connection");
                    // Both header values are compared in upper case, so matching is
                    // case-insensitive. A result of 1 or more counts as a match.
                    if ((SBStrUtils.stringIndexOf(SBStrUtils.upperCase(upgr), "WEBSOCKET") >= 1) && (SBStrUtils.stringIndexOf(SBStrUtils.upperCase(conn), "UPGRADE") >= 1))
                    {
                        String serverKey = TElHTTPUtils.getHeaderByName(upgradeClient.getResponseHeaders(), "Sec-WebSocket-Accept");
                        // A mismatched accept key rejects the upgrade even though the status was
                        // 101.
                        if (SBStrUtils.stringEquals(serverKey, TElWebSocketBase.createWebSocketAccept(wsClient.getClass(), wsKey)))
                        {
                            wsClient.setPeerSubProtocolStr(TElHTTPUtils.getHeaderByName(upgradeClient.getResponseHeaders(), "Sec-WebSocket-Protocol"));
                            wsClient.setPeerExtensionsStr(TElHTTPUtils.getHeaderByName(upgradeClient.getResponseHeaders(), "Sec-WebSocket-Extensions"));
                            // From here on the WebSocket client drives the upgraded connection,
                            // and the session owns both it and the socket. For that reason the
                            // finally block frees nothing when result stays 101.
                            wsClient.setControl(upgradeClient.getClient());
                            doWebSocketConnectionEstablished(wsClient);
                            session.WSClient = wsClient;
                            session.Socket = upgradeClient.getInternalSocket();
                        }
                        else
                        {
                            result = -1;
                        }
                    }
                    else
                    {
                        result = -1;
                    }
                }
            }
            finally
            {
                // Every failed outcome, including -1 set after a 101, closes the helper connection
                // and frees the WebSocket client. wsClient may still be null here if setup failed
                // early.
                if (result != 101)
                {
                    upgradeClient.close(true);
                    Object[] tmpObjArray6 = new Object[]{wsClient};
                    SBUtils.freeAndNil(tmpObjArray6);
                    wsClient = (TElWebSocketClient)tmpObjArray6[0];
                }
            }
            return result;
        }
        catch (Throwable undeclared)
        {
            // lets checked exceptions pass without a throws clause
            throw rethrow(undeclared);
        }
    }

    /**
     * No body is sent. Method code 0 tells performRequest to use FCustomRequestMethod as the verb.
     * A content length of -1 is what this class sets whenever no data stream is added.
     */
    public final int customRequest(String URL, String method)
    {
        FDataStreams.clear();
        FRequestParameters.setContentLength(-((long)(1)));
        FCustomRequestMethod = method;
        return performRequest(0, URL);
    }

    public final int customRequest(String URL, String method, String data)
    {
        byte[] tmpRefStr;

        // The string body is sent as UTF-8, so the content length counts bytes, not characters.
        // For example, "é" gives a length of 2.
        tmpRefStr = SBStrUtils.strToUTF8(data);
        FDataStreams.clear();
        FDataStreams.add(new TElDataStream(tmpRefStr));
        FRequestParameters.setContentLength((long)((tmpRefStr != null ) ? tmpRefStr.length : 0));
        FCustomRequestMethod = method;
        return performRequest(0, URL);
    }

    public final int customRequest(String URL, String method, byte[] data)
    {
        FDataStreams.clear();
        FDataStreams.add(new TElDataStream(data));
        // A null array yields a content length of 0.
        FRequestParameters.setContentLength((long)((data != null ) ? data.length : 0));
        FCustomRequestMethod = method;
        return performRequest(0, URL);
    }

    /**
     * When ownsData is true, the data stream wrapper takes the stream, and the finally block in
     * performRequest frees the wrappers after the request. The content length is the stream's size
     * at the moment of this call.
     */
    public final int customRequest(String URL, String method, TElStream data, boolean ownsData)
    {
        FDataStreams.clear();
        FDataStreams.add(new TElDataStream(data, ownsData));
        FRequestParameters.setContentLength(SBStreams.streamSize(data));
        FCustomRequestMethod = method;
        return performRequest(0, URL);
    }

    public final int get(String URL)
    {
        int result = 0;
        if ((SBDumper.Dumper != null) && (0 < SBDumper.Dumper.getLevel().fpcOrdinal()))
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), 
                "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "Get", 
                "URL: " + URL);
        }
        FDataStreams.clear();
        FRequestParameters.setContentLength(-((long)(1)));
        // Method code 1 selects GET; custom verbs go through code 0.
        result = performRequest(1, URL);
        if ((SBDumper.Dumper != null) && (0 < SBDumper.Dumper.getLevel().fpcOrdinal()))
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), 
                "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "Get", 
                "Result: " + SBStrUtils.intToStr(result));
        }
        return result;
    }
}
