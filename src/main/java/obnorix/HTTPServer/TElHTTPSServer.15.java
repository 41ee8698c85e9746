package obnorix.HTTPServer;

import java.util.Date;

import org.freepascal.rtl.system;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBDumper;
import obnorix.Base.SBHTTPSConstants;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TSBCertificateValidateEvent;
import obnorix.Base.TSBCloseConnectionEvent;
import obnorix.Base.TSBDataEvent;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.HTTPCommon.TElHTTPMultipartReaderList;
import obnorix.HTTPCommon.TElHTTPUtils;
import obnorix.SSLCommon.IElSSLCertificateHandlerContainer;
import obnorix.SSLCommon.TElSSLClass;
import obnorix.SSLCommon.TSBCiphersNegotiatedEvent;
import obnorix.SSLCommon.TSBExtensionsPreparedEvent;
import obnorix.SSLCommon.TSBExtensionsReceivedEvent;
import obnorix.SSLServer.TElSSLServer;
import obnorix.SSLServer.TSBCertificateURLsEvent;
import obnorix.SSLServer.TSBServerKeyNeededEvent;
import obnorix.SSLServer.TSBServerSrpDbNeededEvent;

public class TElHTTPSServer extends TElTransportControlBase implements IElSSLCertificateHandlerContainer {

    protected String FAuthRealm;
    protected boolean FAuthBasic;
    protected boolean FAuthDigest;
    protected int FAuthDigestExpire;
    protected boolean FCloseConnectionOnUnauthorizedData;
    protected boolean FAllowOptionsResponseWithoutAuth;
    protected boolean FAuthWebForm;
    protected String FAuthAllowURL;
    protected String FAuthDenyURL;
    protected String FAuthorizationURL;
    protected String FLoginURL;
    protected String FLogoutURL;
    protected String FAuthorizationDeniedPage;
    protected String FAfterLogoutPage;
    protected String FAuthFormTemplate;
    protected String FAuthFormLoginFieldName;
    protected String FAuthFormPasswordFieldName;
    protected int FLoginRequestSizeLimit;
    protected int FMaxLoginAttempts;
    protected String FCSRFFieldName;
    protected String FConfirmPageTemplate;
    protected boolean FAllowKeepAlive;
    protected TElSSLServer FServer;
    protected TElHTTPOAuth2CustomApplicationStorage FApplicationInfoStorage;
    protected TElHTTPSession FCurrentSession;
    protected TSBServerSrpDbNeededEvent FSRPDbNeeded = new TSBServerSrpDbNeededEvent();
    protected TSBDataEvent FOnData = new TSBDataEvent();
    protected TSBGetUserDigestAuthInfoEvent FOnGetUserDigestAuthInfo = new TSBGetUserDigestAuthInfoEvent();
    protected TSBCiphersNegotiatedEvent FOnCiphersNegotiated = new TSBCiphersNegotiatedEvent();
    protected TSBCertificateValidateEvent FOnCertificateValidate = new TSBCertificateValidateEvent();
    protected TSBExtensionsReceivedEvent FOnExtensionsReceived = new TSBExtensionsReceivedEvent();
    protected TSBExtensionsPreparedEvent FOnExtensionsPrepared = new TSBExtensionsPreparedEvent();
    protected TSBServerKeyNeededEvent FOnKeyNeeded = new TSBServerKeyNeededEvent();
    protected TSBCertificateURLsEvent FOnCertificateURLs = new TSBCertificateURLsEvent();
    protected TSBCloseConnectionEvent FOnCloseConnection = new TSBCloseConnectionEvent();
    protected TSBHTTPAfterAuthorizationEvent FOnAfterAuthorization = new TSBHTTPAfterAuthorizationEvent();
    protected TSBHTTPBeforeWebSocketServerUsedEvent FOnBeforeWebSocketServerUsed = new TSBHTTPBeforeWebSocketServerUsedEvent();
    protected TSBHTTPSessionEvent FOnAuthorizationDenied = new TSBHTTPSessionEvent();
    protected TSBHTTPSessionEvent FOnAuthenticationSucceed = new TSBHTTPSessionEvent();
    protected TSBOAuth2GrantTypeRequestedEvent FOnOAuth2PasswordGrantTypeRequested = new TSBOAuth2GrantTypeRequestedEvent();
    protected TSBOAuth2GrantTypeRequestedEvent FOnOAuth2ClientCredentialsGrantTypeRequested = new TSBOAuth2GrantTypeRequestedEvent();

    /**
     * Builds the raw HTTP response header block from ResponseParams and returns it as bytes ending
     * in an empty line. The FReal* flags, not the requested options, decide the Connection,
     * chunking and encoding headers.
     */
    protected final byte[] composeResponseHeader(TElHTTPServerResponseParams ResponseParams) {
        byte[] result;
        ComposeHeaderVars o = new ComposeHeaderVars();
        String StatusLine;

        o.self = this;
        TElStringList ResponseHeader = new TElStringList();
        try
        {
            StatusLine = ResponseParams.getReasonPhrase();
            // An empty or null reason phrase falls back to the default phrase for the status code.
            // The status line then becomes version, code and phrase, for example "HTTP/1.1 404 Not
            // Found".
            if (0 == ((StatusLine == null) ? 0 : StatusLine.length()))
                StatusLine = SBHTTPSServer.getDefaultReasonPhrase(ResponseParams.getStatusCode());

            StatusLine = SBHTTPSConstants.HTTPVersionStrings[ResponseParams.FHTTPVersion.fpcOrdinal()] + " " + 
                SBStrUtils.intToStr(ResponseParams.getStatusCode()) + " " + StatusLine;
            ResponseHeader.add(StatusLine);

            // A WebSocket response always carries the Upgrade pair, whatever the keep-alive state.
            // Keep-alive decides the Connection header only for ordinary responses.
            if (!ResponseParams.getWebSocketResponse())
            {
                if (!ResponseParams.FRealKeepAlive)
                {
                    // Ordinal 0 of the HTTP version gets no "Connection: close" header even when
                    // keep-alive is off. Every other version gets it explicitly.
                    if (ResponseParams.FHTTPVersion.fpcOrdinal() != 0)
                        ResponseHeader.add("Connection: close");
                }
                else
                    ResponseHeader.add("Connection: keep-alive");
            }
            else
            {
                ResponseHeader.add("Connection: Upgrade");
                ResponseHeader.add("Upgrade: websocket");
            }

            if (((ResponseParams.getLocation() == null) ? 0 : ResponseParams.getLocation().length()) > 0)
                ResponseHeader.add("Location: " + ResponseParams.getLocation());

            if (((ResponseParams.getServer() == null) ? 0 : ResponseParams.getServer().length()) > 0)
                ResponseHeader.add("Server: " + ResponseParams.getServer());

            // A date equal to the epoch, new Date(0L), means "not set", and its header is omitted.
            // The same rule applies to Last-Modified and Expires below.
            if (!ResponseParams.getDate().equals(new Date(0L)))
                ResponseHeader.add("Date: " + TElHTTPUtils.dateTimeToHTTPTime(ResponseParams.getDate()));

            if (!ResponseParams.getLastModified().equals(new Date(0L)))
                ResponseHeader.add("Last-Modified: " + TElHTTPUtils.dateTimeToHTTPTime(ResponseParams.getLastModified()));
                
            if (!ResponseParams.getExpires().equals(new Date(0L)))
                ResponseHeader.add("Expires: " + TElHTTPUtils.dateTimeToHTTPTime(ResponseParams.getExpires()));
                
            if (((ResponseParams.getContentType() == null) ? 0 : ResponseParams.getContentType().length()) > 0)
                ResponseHeader.add("Content-Type: " + ResponseParams.getContentType());

            // Content-Length is left out when chunked transfer is actually used, because the body
            // length is then given by the chunks. A negative length also leaves it out.
            if ((ResponseParams.getContentLength() >= 0) && (!ResponseParams.FRealChunked))
                ResponseHeader.add("Content-Length: " + SBStrUtils.intToStr(ResponseParams.getContentLength()));

            if ((!ResponseParams.getAcceptRanges()))
                ResponseHeader.add("Accept-Ranges: none");
            else
                ResponseHeader.add("Accept-Ranges: bytes");

            if (ResponseParams.FRealChunked)
                ResponseHeader.add("Transfer-Encoding: chunked");
                
            if (ResponseParams.FRealCompressed)
            {
                // When the client accepts both gzip and deflate, FPreferGzip decides between them.
                // With only one accepted, gzip is chosen if FGZipped is set, and deflate
                // otherwise.
                if ((ResponseParams.FGZipped && ResponseParams.FDeflated) ? (ResponseParams.FPreferGzip) : (ResponseParams.FGZipped))
                    ResponseHeader.add("Content-Encoding: gzip");
                else
                    ResponseHeader.add("Content-Encoding: deflate");
            }

            // A Content-Range line is emitted only for a start of 0 or more and an end above 0.
            // The total size is written as "*" when it is -1. For example, start 0, end 499 and
            // full size 1000 give "Content-Range: bytes 0-499/1000".
            if (ResponseParams.getContentRangeStart() >= 0 && ResponseParams.getContentRangeEnd() > 0)
            {
                StatusLine = "Content-Range: bytes " + SBStrUtils.intToStr(ResponseParams.getContentRangeStart()) + "-" + SBStrUtils.intToStr(ResponseParams.getContentRangeEnd()) + "/";
                if (ResponseParams.getContentRangeFullSize() != -1)
                    StatusLine += SBStrUtils.intToStr(ResponseParams.getContentRangeFullSize());
                else
                    StatusLine += "*";

                ResponseHeader.add(StatusLine);
            }

            // Cookie lines go in at index 1, directly after the status line and ahead of
            // Connection and the other headers, so the status line always stays first.
            StatusLine = getResponseCookies(o);
            if (((StatusLine == null) ? 0 : StatusLine.length()) > 0)
                ResponseHeader.insert(1, StatusLine);

            for (int i = 0, stop_1 = ResponseParams.getCustomHeaders().getCount() - 1; i <= stop_1; i++)
                ResponseHeader.add(ResponseParams.getCustomHeaders().getString(i));

            // The handler runs after all standard and custom headers are in the list, so it can
            // edit, add or remove any line before serialization. An exception from it is rethrown
            // only when the default exception handler asks for that; otherwise it is swallowed and
            // the list as it stands is sent.
            if (o.self.FOnPreparedHeaders.method.code != null)
            {
                try
                {
                    o.self.FOnPreparedHeaders.invoke(o.self, ResponseHeader);
                }
                catch (Exception E)
                {
                    if (SBBaseClasses.defaultExceptionHandler(E, o.self.getInternalObjectID()))
                        throw E;
                }
            }

            // Every header line is encoded as UTF-8 and followed by CRLF. The extra CRLF after the
            // loop forms the blank line that ends the header block.
            result = SBUtils.emptyArray();
            for (int i = 0, stop_2 = ResponseHeader.getCount() - 1; i <= stop_2; i++)
                result = SBBufferUtils.sbConcatArrays(result, SBStrUtils.strToUTF8(ResponseHeader.getString(i)), TByteArrayConst.assign(SBConstants.CRLFByteArray));

            result = SBBufferUtils.sbConcatArrays(result, TByteArrayConst.assign(SBConstants.CRLFByteArray));
        }
        finally
        {
            SBUtils.freeAndNil(new Object[] {ResponseHeader});
        }

        // Both body processors are reset once the header bytes are built, so the body that follows
        // starts with a fresh compression and chunking state. This step is skipped if an exception
        // escapes above.
        o.self.FRespCompressedProcessor.initialize(true);
        o.self.FRespChunkedProcessor.initialize(true);

        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, o.self.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ComposeResponseHeader", "Result:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, o.self.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ComposeResponseHeader", result, 0, (result != null ? result.length : 0));
        }

        return result;
    }

    /**
     * Parses the provided data buffer as multipart MIME data.
     * @param ContentType MIME content type of the data.
     * @param Data Buffer to parse.
     * @return A TElHTTPMultipartReaderList containing the data parsed from the input buffer.
     */
    public final TElHTTPMultipartReaderList parseMultipartFormData(String ContentType, byte[] Data) {
        TElHTTPMultipartReaderList result;

        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ParseMultipartFormData", "ContentType: " + ContentType);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ParseMultipartFormData", "Buffer:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ParseMultipartFormData", Data, 0, (Data != null ? Data.length : 0));
        }
        result = new TElHTTPMultipartReaderList();
        try
        {
            // A null buffer is passed with length 0. If parsing fails, the partly filled list is
            // freed before the exception is rethrown, so the caller never receives a half-built
            // result.
            result.parse(ContentType, Data, 0, (Data != null ? Data.length : 0));
        }
        catch (Throwable E)
        {
            SBUtils.freeAndNil(new Object[] {result});
            throw E;
        }

        return result;
    }

    /**
     * Parses the provided stream as multipart MIME data.
     * The function loads stream data into memory and invokes
     * {@link #parseMultipartFormData(String, byte[]) ParseMultipartFormData}.
     * 
     * @param ContentType MIME content type of the data.
     * @param Data Stream to parse.
     * @return  A TElHTTPMultipartReaderList containing the data parsed from the input stream. */
    public final TElHTTPMultipartReaderList parseMultipartFormData(String ContentType, TElStream Data) {
        byte[] buf = new byte[0];

        buf = (byte[])system.fpc_setlength_dynarr_generic(buf, new byte[(int)Data.getSize()], false, true);
        Data.read(buf, 0, (buf != null ? buf.length : 0));

        TElHTTPMultipartReaderList result = parseMultipartFormData(ContentType, buf);
        // The buffer is released only after parsing has returned normally, so an exception from
        // the parser leaves it to the garbage collector.
        SBUtils.releaseArray(new byte[][] {buf});
        return result;
    }

    /**
     * Parses the provided stream as multipart MIME data.
     * @param ContentType MIME content type of the data.
     * @param Data Stream to parse.
     * @param FirstLoadToMemory If set, the data is loaded into memory first.
     * @return A TElHTTPMultipartReaderList containing the data parsed from the input stream.*/
    public final TElHTTPMultipartReaderList parseMultipartFormData(String ContentType, TElStream Data, boolean FirstLoadToMemory) {
        TElHTTPMultipartReaderList result;

        // Without in-memory loading, the list parses straight from the stream, and on failure the
        // list is freed before the exception is rethrown. With it, the call goes to the overload
        // that buffers the whole stream first.
        if (!FirstLoadToMemory)
        {
            result = new TElHTTPMultipartReaderList();
            try
            {
                result.parseStream(ContentType, Data);
            }
            catch (Throwable E)
            {
                SBUtils.freeAndNil(new Object[] {result});
                throw E;
            }
        }
        else
            result = parseMultipartFormData(ContentType, Data);

        return result;
    }

    public String getAfterLogoutPage() {
        return FAfterLogoutPage;
    }

    public boolean getAllowKeepAlive() {
        return FAllowKeepAlive;
    }

    public boolean getAllowOptionsResponseWithoutAuth() {
        return FAllowOptionsResponseWithoutAuth;
    }

    public TElHTTPOAuth2CustomApplicationStorage getApplicationInfoStorage() {
        return FApplicationInfoStorage;
    }

    public String getAuthAllowURL() {
        return FAuthAllowURL;
    }

    public boolean getAuthBasic() {
        return FAuthBasic;
    }

    public String getAuthDenyURL() {
        return FAuthDenyURL;
    }

    public boolean getAuthDigest() {
        return FAuthDigest;
    }

    public int getAuthDigestExpire() {
        return FAuthDigestExpire;
    }

    public String getAuthFormLoginFieldName() {
        return FAuthFormLoginFieldName;
    }

    public String getAuthFormPasswordFieldName() {
        return FAuthFormPasswordFieldName;
    }

    public String getAuthFormTemplate() {
        return FAuthFormTemplate;
    }

    public String getAuthRealm() {
        return FAuthRealm;
    }

    public boolean getAuthWebForm() {
        return FAuthWebForm;
    }

    public String getAuthorizationDeniedPage() {
        return FAuthorizationDeniedPage;
    }

    public String getAuthorizationURL() {
        return FAuthorizationURL;
    }

    public String getCSRFFieldName() {
        return FCSRFFieldName;
    }

    public boolean getCloseConnectionOnUnauthorizedData() {
        return FCloseConnectionOnUnauthorizedData;
    }

    public String getConfirmPageTemplate() {
        return FConfirmPageTemplate;
    }

    /**
     * Returns the underlying TLS server component that this HTTP layer runs on.
     */
    @Override
    public final TElSSLClass getControl() {
        return FServer;
    }

    public TElHTTPSession getCurrentSession() {
        return FCurrentSession;
    }

    public int getLoginRequestSizeLimit() {
        return FLoginRequestSizeLimit;
    }

    public String getLoginURL() {
        return FLoginURL;
    }

    public String getLogoutURL() {
        return FLogoutURL;
    }

    public int getMaxLoginAttempts() {
        return FMaxLoginAttempts;
    }

    /**
     * Each event getter returns a deep copy, so changing the returned object does not change the
     * handler stored in this server.
     */
    public TSBHTTPAfterAuthorizationEvent getOnAfterAuthorization() {
        TSBHTTPAfterAuthorizationEvent result = new TSBHTTPAfterAuthorizationEvent();
        FOnAfterAuthorization.fpcDeepCopy(result);
        return result;
    }

    public TSBHTTPSessionEvent getOnAuthenticationSucceed() {
        TSBHTTPSessionEvent result = new TSBHTTPSessionEvent();
        FOnAuthenticationSucceed.fpcDeepCopy(result);
        return result;
    }

    public TSBHTTPSessionEvent getOnAuthorizationDenied() {
        TSBHTTPSessionEvent result = new TSBHTTPSessionEvent();
        FOnAuthorizationDenied.fpcDeepCopy(result);
        return result;
    }

    public TSBHTTPBeforeWebSocketServerUsedEvent getOnBeforeWebSocketServerUsed() {
        TSBHTTPBeforeWebSocketServerUsedEvent result = new TSBHTTPBeforeWebSocketServerUsedEvent();
        FOnBeforeWebSocketServerUsed.fpcDeepCopy(result);
        return result;
    }

    public TSBCertificateURLsEvent getOnCertificateURLs() {
        TSBCertificateURLsEvent result = new TSBCertificateURLsEvent();
        FOnCertificateURLs.fpcDeepCopy(result);
        return result;
    }

    public TSBCertificateValidateEvent getOnCertificateValidate() {
        TSBCertificateValidateEvent result = new TSBCertificateValidateEvent();
        FOnCertificateValidate.fpcDeepCopy(result);
        return result;
    }

    public TSBCiphersNegotiatedEvent getOnCiphersNegotiated() {
        TSBCiphersNegotiatedEvent result = new TSBCiphersNegotiatedEvent();
        FOnCiphersNegotiated.fpcDeepCopy(result);
        return result;
    }

    public TSBCloseConnectionEvent getOnCloseConnection() {
        TSBCloseConnectionEvent result = new TSBCloseConnectionEvent();
        FOnCloseConnection.fpcDeepCopy(result);
        return result;
    }

    public TSBDataEvent getOnData() {
        TSBDataEvent result = new TSBDataEvent();
        FOnData.fpcDeepCopy(result);
        return result;
    }

    public TSBExtensionsPreparedEvent getOnExtensionsPrepared() {
        TSBExtensionsPreparedEvent result = new TSBExtensionsPreparedEvent();
        FOnExtensionsPrepared.fpcDeepCopy(result);
        return result;
    }

    public TSBExtensionsReceivedEvent getOnExtensionsReceived() {
        TSBExtensionsReceivedEvent result = new TSBExtensionsReceivedEvent();
        FOnExtensionsReceived.fpcDeepCopy(result);
        return result;
    }

    public TSBServerSrpDbNeededEvent getOnGetSrpDb() {
        TSBServerSrpDbNeededEvent result = new TSBServerSrpDbNeededEvent();
        FSRPDbNeeded.fpcDeepCopy(result);
        return result;
    }

    public TSBGetUserDigestAuthInfoEvent getOnGetUserDigestAuthInfo() {
        TSBGetUserDigestAuthInfoEvent result = new TSBGetUserDigestAuthInfoEvent();
        FOnGetUserDigestAuthInfo.fpcDeepCopy(result);
        return result;
    }

    public TSBServerKeyNeededEvent getOnKeyNeeded() {
        TSBServerKeyNeededEvent result = new TSBServerKeyNeededEvent();
        FOnKeyNeeded.fpcDeepCopy(result);
        return result;
    }

    public TSBOAuth2GrantTypeRequestedEvent getOnOAuth2ClientCredentialsGrantTypeRequested() {
        TSBOAuth2GrantTypeRequestedEvent result = new TSBOAuth2GrantTypeRequestedEvent();
        FOnOAuth2ClientCredentialsGrantTypeRequested.fpcDeepCopy(result);
        return result;
    }

    public TSBOAuth2GrantTypeRequestedEvent getOnOAuth2PasswordGrantTypeRequested() {
        TSBOAuth2GrantTypeRequestedEvent result = new TSBOAuth2GrantTypeRequestedEvent();
        FOnOAuth2PasswordGrantTypeRequested.fpcDeepCopy(result);
        return result;
    }

    public static void fpc_init_typed_consts_helper() {
    }

}
