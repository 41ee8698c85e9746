package obnorix.HTTPClient;

import java.util.Date;

import org.freepascal.rtl.system;
import obnorix.Base.EObnoRixError;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDataStream;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDataEvent;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBHTTPVersion;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBObjectList;
import obnorix.HTTPCommon.TElCookieManager;
import obnorix.HTTPCommon.TElCustomSAMLAdapter;
import obnorix.HTTPCommon.TElHTTPChunkedProcessor;
import obnorix.HTTPCommon.TElHTTPCompressedProcessor;
import obnorix.SSLClient.EElSSLClientConnectionLostError;
import obnorix.SSLClient.EElSocketClientConnectionLostError;
import obnorix.SSLClient.TElCustomSimpleSSLClient;

/**
 * The class implements the HTTPS (SSL-secured HTTP) protocol client.
 */
public class TElHTTPSClient extends TElCustomSimpleSSLClient {
    protected boolean F100ContinueReceived;
    protected int FBasicStep;
    protected TSBHTTPClientConnStage FConnStage;
    protected long FContentLength;
    protected TElCookieManager FCookieManager;
    protected boolean FDataSentInRequest;
    protected int FDigestStep;
    protected long FDownloaded;
    protected boolean FEndOfDocument;
    protected boolean FForceNTLMAuth;
    protected boolean FHeaderParsed;
    protected boolean FIntoDataRedirection;
    protected boolean FMoreAuth;
    protected int FNegotiateStep;
    protected TElStream FOutputStream;
    protected TElCustomSAMLAdapter FSAMLAdapter;
    protected int FServerStatusCode;
    protected boolean FSkipData;
    protected long FToUpload;
    protected long FUploaded;
    protected boolean FUsing100Continue;
    protected TSBDataEvent FOnData = new TSBDataEvent();
    protected TSBHTTPUnsupportedTransferEncoding FOnUnsupportedTransferEncoding = new TSBHTTPUnsupportedTransferEncoding();
    protected String FHTTPProxyHost = "";
    protected int FHTTPProxyPort = 3128;
    protected String FHTTPProxyUsername = "";
    protected String FHTTPProxyPassword = "";
    protected int FHTTPProxyAuthentication = 0;
    protected TSBObjectList FDataStreams = new TSBObjectList();
    protected java.util.Date FDate;
    protected TElHTTPRequestParams FRequestParameters;
    protected TElHTTPChunkedProcessor FReqChunkedProcessor;
    protected boolean FReadUsingEvent;
    protected boolean FChunkedReq;
    protected TElHTTPCompressedProcessor FRequCompressedProcessor;
    protected TElStringList FDoAuthor;
    protected TElStringList FHTTPProxyRequestHeaders;
    protected boolean FSuppressRedirectionContent;
    protected TSBHTTPVersion FVersion;
    protected boolean FAllowHashSignInURL;
    protected boolean FAuthStickToLastURL;

    protected final String encodeUsername(String username, String pwd) {
        String[] res = new String[]{""};
        system.fpc_unicodestr_concat_multi(res, new String[]{username, ":", pwd});
        return (SBEncoding.base64EncodeString(res[0], false));
    }

    /**
     * Passes one block of received body data to the SAML adapter, the OnData handler and the
     * output stream in that order, then counts it toward FDownloaded and reports progress; a null
     * buf is treated as zero bytes.
     */
    protected final void handleReadyData(byte[] buf) {
        TSBBoolean cancel = new TSBBoolean();
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "HandleReadyData", "Buf:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "HandleReadyData", buf, 0, (buf != null) ? (buf.length) : (0));
        }
        cancel = TSBBoolean.assign(false);
        // While FSkipData is set the block is dropped entirely and is not counted in FDownloaded.
        if (!FSkipData) {
            // With FSuppressRedirectionContent on, the body of a 301, 302, 303, 307 or 308
            // response goes to no consumer and is not counted toward progress.
            if (FSuppressRedirectionContent) {
                if ((FServerStatusCode == 301 || FServerStatusCode == 302 || FServerStatusCode == 303 || FServerStatusCode == 307 || FServerStatusCode == 308)) {
                    return;
                }
            }
            if (FSAMLAdapter != null) {
                FSAMLAdapter.handleReadyData(buf);
            }
            if (FOnData.method.code != null) {
                FOnData.invoke(this, buf);
            }
            if (FOutputStream != null) {
                FOutputStream.write(buf, 0, (buf != null) ? (buf.length) : (0));
            }
            // FDownloaded is compared with FContentLength in doProgress; FContentLength may be -1
            // when the length is not known.
            FDownloaded = FDownloaded + ((buf != null) ? (buf.length) : (0));
            doProgress(FContentLength, FDownloaded, cancel);
            // A cancel returned by the progress handler stops the request only after the current
            // block has already been delivered.
            if (TSBBoolean.assign(cancel)) {
                cancelRequest();
            }
        }
    }

    /**
     * Cleans up after a lost connection and decides whether the document ended normally;
     * if not, the error code is stored in CloseCode[0].
     */
    public static final void handleConnCloseException(ExchangeState AState, Exception e, int errorcode, int[] CloseCode) {
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, AState.owner.getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "PerformExchange", e);
        }
        // Request methods 3, 7 and 4 are treated as carrying no body; every other method code is
        // treated as having one.
        if (((AState.owner.FRequestMethod == 3) || (AState.owner.FRequestMethod == 7) || (AState.owner.FRequestMethod == 4))) {
            AState.ReqWithBody = false;
        } else {
            AState.ReqWithBody = true;
        }
        // The close counts as a normal end of document unless the connection was keep-alive or a
        // body of known length was expected; a keep-alive request without a body whose header was
        // already parsed also counts as normal.
        if ((AState.owner.FCurrentKeepAlive || ((AState.owner.FContentLength != -1L) && AState.ReqWithBody)) && !(AState.owner.FCurrentKeepAlive && !AState.ReqWithBody && AState.owner.FHeaderParsed)) {
            // Even then, a close is accepted when a reconnect is requested and a non-empty
            // relocation URL is pending.
            if (AState.owner.FDoReconnect && (((AState.owner.FRelocationURL == null) ? (0) : (AState.owner.FRelocationURL.length())) != 0)) {
                AState.CloseOK = true;
            } else {
                AState.CloseOK = false;
            }
        } else {
            AState.CloseOK = true;
        }
        // On a normal end all authentication step counters go back to zero, so the next request
        // starts authentication from the beginning.
        if (AState.CloseOK) {
            AState.owner.FEndOfDocument = true;
            AState.owner.FNTLMStep = 0;
            AState.owner.FDigestStep = 0;
            AState.owner.FBasicStep = 0;
            AState.owner.FNegotiateStep = 0;
            // doDocumentEnd fires only if the document was started, and FDocumentStarted is
            // cleared so it cannot fire twice.
            if (AState.owner.FDocumentStarted) {
                AState.owner.doDocumentEnd();
            }
            AState.owner.FDocumentStarted = false;
        }
        if (!AState.owner.FIntoDataRedirection) {
            AState.owner.moveStreamsToSent(true, true);
        }
        AState.owner.freeAfterReceiving();
        AState.owner.close(true);
        // CloseCode keeps the caller's value on a normal end and receives errorcode only when the
        // document did not end.
        if (!AState.owner.FEndOfDocument) {
            CloseCode[0] = errorcode;
        }
    }

    /**
     * Sends the queued request data streams and pumps incoming data until the document ends;
     * returns 0 or an error code, and 0x12001 when the message loop stops.
     */
    protected final int performExchange() {
        int result = 0;
        byte[] res = new byte[0];
        TSBInteger IntLen = new TSBInteger();
        TSBBoolean cancel = new TSBBoolean();
        int rc;
        byte[] b;
        int toBeSent;
        long Chunks;
        boolean Finished;
        boolean Failure;
        int Errc;
        boolean Synched;
        byte[] InBuf;
        int Start;
        byte[] OutBuf;
        int WaitTime;
        java.util.Date startt;
        ExchangeState state = new ExchangeState();
        state.hiddenCloseOK = false;
        state.hiddenReqWithBody = false;
        state.owner = this;
        cancel = TSBBoolean.assign(false);
        IntLen = TSBInteger.assign(0);
        res = SBUtils.emptyArray();
        // The send buffer has exactly getSendBufferSize() bytes; toBeSent counts how much of it is
        // filled.
        res = (byte[])system.fpc_setlength_dynarr_generic(res, new byte[state.owner.getSendBufferSize()], false, true);
        b = res;
        try {
            toBeSent = 0;
            rc = 0;
            state.owner.FLastOpTick = (int)(SBDateUtils.getTickCount());
            Failure = false;
            Errc = 0;
            Chunks = 0;
            Finished = false;
            Synched = false;
            WaitTime = 0;
            // Progress is reported once with zero uploaded before any data is sent, and a cancel
            // at that point returns 0 without sending.
            state.owner.doProgress(state.owner.FToUpload, 0, cancel);
            if (TSBBoolean.assign(cancel)) {
                state.owner.cancelRequest();
                return result;
            }
            while (!(state.owner.FEndOfDocument)) {
                if (state.owner.doMessageLoop(true)) {
                    if (state.owner.FEndOfDocument) {
                        break;
                    }
                } else {
                    return 0x12001;
                }
                // A parsed 101 status ends the exchange at once and leaves the connection open to
                // the caller.
                if (state.owner.FHeaderParsed && (state.owner.FServerStatusCode == 101)) {
                    break;
                }
                // With event-driven upload, once the first stream is finished, more data is pulled
                // from doDynamicDataNeeded; a zero length marks the end and sets Synched.
                if ((state.owner.FReadUsingEvent && Chunks != 0) && !Synched) {
                    state.owner.doDynamicDataNeeded(b, (b != null) ? (b.length) : (0), IntLen);
                    Synched = TSBInteger.equal(IntLen, 0);
                    TElMemoryStream mem = new TElMemoryStream();
                    // A zero-length reply still queues an empty stream, so the loop below
                    // completes and moves it to the sent list.
                    if (TSBInteger.greater(IntLen, 0)) {
                        mem.write(b, 0, TSBInteger.assign(IntLen));
                        mem.setPosition(0);
                    }
                    state.owner.FDataStreams.add(new TElDataStream(mem, true));
                }
                try {
                    if ((state.owner.FDataStreams.getCount() > 0) && !Failure) {
                        // While more authentication is pending, only the first chunk is sent;
                        // later data waits until authentication finishes.
                        if (!state.owner.FMoreAuth || Chunks == 0) {
                            if (!state.owner.FChunkedReq) {
                                // Without chunked encoding a read never goes past the end of the
                                // current stream, so each send stays inside one stream's data.
                                rc = (int)(SBUtils.min(state.owner.getSendBufferSize() - toBeSent, SBStreams.streamSize(((TElDataStream)(state.owner.FDataStreams.getItem(0))).getStream()) - ((TElDataStream)(state.owner.FDataStreams.getItem(0))).getStream().getPosition()));
                            } else {
                                rc = state.owner.getSendBufferSize() - toBeSent;
                            }
                            rc = ((TElDataStream)(state.owner.FDataStreams.getItem(0))).getStream().read(b, toBeSent, rc);
                            toBeSent += rc;
                            // A stream read to its end is moved to the sent list; Chunks counts
                            // finished streams and decides when chunk encoding starts.
                            if (SBStreams.streamPosition(((TElDataStream)(state.owner.FDataStreams.getItem(0))).getStream()) == SBStreams.streamSize(((TElDataStream)(state.owner.FDataStreams.getItem(0))).getStream())) {
                                state.owner.moveStreamsToSent(false, false);
                                Chunks++;
                                Finished = true;
                            }
                            // keep filling the buffer while more data is pending and nothing forces a send
                            if ((state.owner.FDataStreams.getCount() > 0) && !state.owner.FMoreAuth && (state.owner.getSendBufferSize() > toBeSent) && !state.owner.FUsing100Continue && !(state.owner.FChunkedReq && Synched)) {
                                continue;
                            }
                            try {
                                // Chunk and compression encoding apply only after more than one
                                // stream has finished; the first stream, which holds the request
                                // header, goes out unencoded.
                                if (state.owner.FChunkedReq && (Chunks > 1)) {
                                    if ((state.owner.getUseCompression() && (state.owner.FRequCompressedProcessor.getDeflated() || state.owner.FRequCompressedProcessor.getGzipped())) && (toBeSent > 0)) {
                                        InBuf = state.owner.FRequCompressedProcessor.encodeData(b, 0, toBeSent);
                                        Start = ((InBuf != null) ? (InBuf.length) : (0));
                                    } else {
                                        InBuf = b;
                                        Start = toBeSent;
                                    }
                                    // The final chunk marker is written only when no streams
                                    // remain and the event source has reported the end of data.
                                    if ((state.owner.FDataStreams.getCount() == 0) && Synched) {
                                        OutBuf = state.owner.FReqChunkedProcessor.encodeLastData(InBuf, 0, Start);
                                    } else {
                                        OutBuf = state.owner.FReqChunkedProcessor.encodeData(InBuf, 0, Start);
                                    }
                                    rc = ((OutBuf != null) ? (OutBuf.length) : (0));
                                } else {
                                    OutBuf = b;
                                    rc = toBeSent;
                                }
                                if (rc > 0) {
                                    state.owner.doSendData(OutBuf, 0, rc);
                                    state.owner.sendData(OutBuf, 0, rc);
                                    // An encoder output buffer is released after sending; b is
                                    // kept because it is reused and released in the finally block.
                                    if (b != OutBuf) {
                                        byte[][] arr = new byte[][]{OutBuf};
                                        system.fpc_initialize_array_dynarr(arr, 0);
                                        arr[0] = OutBuf;
                                        SBUtils.releaseArray(arr);
                                    }
                                    state.owner.FDataSentInRequest = true;
                                    state.owner.FUploaded = state.owner.FUploaded + rc;
                                    state.owner.doProgress(state.owner.FToUpload, state.owner.FUploaded, cancel);
                                    if (TSBBoolean.assign(cancel)) {
                                        state.owner.cancelRequest();
                                    }
                                }
                                // toBeSent is cleared even when nothing was sent, so the next pass
                                // starts filling the buffer from its start.
                                toBeSent = 0;
                            } catch (EObnoRixError ee) {
                                if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                                    SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, state.owner.getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "PerformExchange", ee);
                                }
                                // A send failure is recorded rather than raised; it becomes a
                                // connection-lost error when the socket has nothing more to read.
                                Errc = ee.getErrorCode();
                                Failure = true;
                            } catch (Exception ee) {
                                if (SBBaseClasses.defaultExceptionHandler(ee, this.getInternalObjectID())) {
                                    throw ee;
                                }
                                Failure = true;
                            }
                            // wait for the server's 100-Continue reply
                            if (state.owner.FUsing100Continue) {
                                // A socket timeout of 0 means wait with no limit; otherwise
                                // WaitTime adds up the milliseconds spent, rounded up, until it
                                // reaches the timeout.
                                while (!(state.owner.F100ContinueReceived) && (((state.owner.getSocketTimeout() > WaitTime) || (state.owner.getSocketTimeout() == 0)))) {
                                    startt = SBDateUtils.utcNow();
                                    if (!state.owner.doMessageLoop(true)) {
                                        throw new EElSSLClientConnectionLostError(0x12001, "");
                                    }
                                    // While waiting, a recorded send failure is raised only when
                                    // no data is pending, so a reply already sent by the server is
                                    // still read.
                                    if ((!state.owner.FSocket.canReceive(200))) {
                                        if (Failure) {
                                            throw new EElSSLClientConnectionLostError(Errc, "");
                                        }
                                    } else {
                                        state.owner.FClient.dataAvailable();
                                    }
                                    WaitTime += Math.round(SBDateUtils.utcNow().getTime() - startt.getTime() + 0.5F);
                                }
                            }
                            // The request counts as fully sent only when every stream is gone and,
                            // for event-driven upload, the end of data was reported; the stage
                            // then becomes csResponse.
                            if ((state.owner.FDataStreams.getCount() == 0) && (!state.owner.FReadUsingEvent || Synched)) {
                                state.owner.dataRequestSent();
                                state.owner.FConnStage = TSBHTTPClientConnStage.csResponse;
                                // If the response header arrived while the body was still
                                // uploading, an empty call makes the parser handle what it has
                                // already buffered.
                                if (state.owner.FHeaderParsed) {
                                    state.owner.handleIncomingData(state.owner.FClient, SBUtils.emptyArray());
                                }
                            }
                        }
                    }
                    // In stage ordinal 2 the socket is polled for up to 200 ms; in any other stage
                    // the check returns at once so sending can go on.
                    if (!state.owner.FSocket.canReceive(((state.owner.FConnStage.fpcOrdinal() == 2) ? (200) : (0)))) {
                        if (Failure) {
                            throw new EElSSLClientConnectionLostError(Errc, "");
                        }
                    } else {
                        state.owner.FClient.dataAvailable();
                    }
                } catch (EElSocketClientConnectionLostError e) {
                    // Errc is passed in and read back so that a normal close keeps the earlier
                    // code and an abnormal one takes the exception's code.
                    int[] CloseCode = new int[]{Errc};
                    handleConnCloseException(state, e, e.getErrorCode(), CloseCode);
                    Errc = CloseCode[0];
                    break;
                } catch (EElSSLClientConnectionLostError e) {
                    int[] CloseCode = new int[]{Errc};
                    handleConnCloseException(state, e, e.getErrorCode(), CloseCode);
                    Errc = CloseCode[0];
                    break;
                } catch (Exception e) {
                    // Any other exception releases the streams and closes the connection before it
                    // is thrown again.
                    state.owner.moveStreamsToSent(true, true);
                    state.owner.freeAfterReceiving();
                    state.owner.close(true);
                    throw e;
                }
            }
            // During a data redirection the sent streams are put back so the request body can be
            // sent again to the new location.
            if (!state.owner.FIntoDataRedirection) {
                return Errc;
            }
            state.owner.returnSentStreams();
            return Errc;
        } finally {
            // The work buffer is released on every exit path, including the early returns.
            byte[][] arr = new byte[][]{b};
            system.fpc_initialize_array_dynarr(arr, 0);
            arr[0] = b;
            SBUtils.releaseArray(arr);
        }
    }

    /**
     * Clears all authentication state and pending authorization headers, and turns FSkipData off
     * so response data is delivered again.
     */
    protected final void resetAuth() {
        FDigestStep = 0;
        FBasicStep = 0;
        FNegotiateStep = 0;
        FMoreAuth = false;
        FSkipData = false;
        this.getAuthorizationRequest().clear();
        this.getProxyAuthRequest().clear();
    }

    /**
     * Copies the given request parameters into the client's request parameters.
     */
    public final void setRequestParameters(TElHTTPRequestParams parameters) {
        FRequestParameters.assign(parameters);
    }

    /**
     * Handles unsupported transfer encoding.
     * Internal method.
     */
    protected final void doUnsupportedTransferEncoding(String scheme, TSBHTTPEncodingProcessorRef encoding, TSBBoolean success) {
        // The handler gets its own copy of the encoding reference.
        TSBHTTPEncodingProcessorRef localobj_encoding = new TSBHTTPEncodingProcessorRef();
        encoding.fpcDeepCopy(localobj_encoding);
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "DoUnsupportedTransferEncoding", "Encoding: " + scheme);
        }
        if (FOnUnsupportedTransferEncoding.method.code != null) {
            FOnUnsupportedTransferEncoding.invoke(this, scheme, localobj_encoding, success);
        }
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "DoUnsupportedTransferEncoding", "Success: " + SBUtils.sbBoolToStr(TSBBoolean.assign(success)));
        }
    }

    public static void fpc_init_typed_consts_helper() {
    }

    /**
     * Called once the whole request has been sent.
     * Internal method.
     */
    protected final void dataRequestSent() {
    }

    protected final void freeAfterReceiving() {
    }

    /**
     * Returns whether the '#' character is allowed in the request URL.
     */
    public boolean getAllowHashSignInURL() {
        return FAllowHashSignInURL;
    }

    /**
     * Returns whether authorization information is re-submitted after a redirection.
     */
    public boolean getAuthStickToLastURL() {
        return FAuthStickToLastURL;
    }

    protected TElStringList getAuthorizationRequest() {
        return FDoAuthor;
    }

    /**
     * Returns the size of the data returned by the server in this request.
     * Corresponds to the "Content-Length" header.
     */
    public long getContentLength() {
        return FContentLength;
    }

    /**
     * The cookie manager object that handles incoming cookies and sends back
     * proper cookies to the server.
     */
    public TElCookieManager getCookieManager() {
        return FCookieManager;
    }

    /**
     * The time provided by the server via the "Date" HTTP header.
     */
    public java.util.Date getDate() {
        return FDate;
    }

    /**
     * If this property is True, NTLM is used for HTTP authentication even when Negotiate authentication is switched on.
     */
    public boolean getForceNTLMAuth() {
        return FForceNTLMAuth;
    }

    /**
     * The authentication method to be used with the HTTP proxy server.
     */
    public int getHTTPProxyAuthentication() {
        return FHTTPProxyAuthentication;
    }

    /**
     * The host name of the HTTP proxy server.
     */
    public String getHTTPProxyHost() {
        return FHTTPProxyHost;
    }

    /**
     * The password to be used when connecting to an HTTP proxy server.
     */
    public String getHTTPProxyPassword() {
        return FHTTPProxyPassword;
    }

    /**
     * The port number to be used when connecting to an HTTP proxy server.
     */
    public int getHTTPProxyPort() {
        return FHTTPProxyPort;
    }

    /**
     * Additional headers that accompany the requests sent to the proxy.
     */
    public TElStringList getHTTPProxyRequestHeaders() {
        return FHTTPProxyRequestHeaders;
    }

    /**
     * The username for the HTTP proxy server.
     */
    public String getHTTPProxyUsername() {
        return FHTTPProxyUsername;
    }

    /**
     * The HTTP version to be used by the client.
     */
    public TSBHTTPVersion getHTTPVersion() {
        return FVersion;
    }

}
