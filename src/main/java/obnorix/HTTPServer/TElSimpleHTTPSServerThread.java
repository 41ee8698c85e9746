/*
 * Runs one client connection of the simple HTTPS server. It configures an HTTPS transport from the
 * owning server's settings, routes the transport's events to its own handler methods, and turns
 * each request into a response. Request headers reset the per-request state and open a temporary
 * stream for the body. Once the body is in, or at once when there is none and the client is
 * authenticated, processRequest calls the owner's OnRequest handler, builds a data stream from
 * what the handler set, and sends headers and data. The response setters and request getters are
 * called from inside that handler and throw once the connection has switched to WebSocket mode.
 * With no socket, the generic-request methods feed prepared input through the same transport and
 * collect its output.
 */
package obnorix.HTTPServer;

import java.io.File;
import java.util.Date;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.EConvertError;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomUser;
import obnorix.Base.TElFileStream;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElMultiStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TElThread;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCertificateValidateEvent;
import obnorix.Base.TSBCloseConnectionEvent;
import obnorix.Base.TSBCloseReason;
import obnorix.Base.TSBDataEvent;
import obnorix.Base.TSBErrorEvent;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBOpenConnectionEvent;
import obnorix.Base.TSBReceiveEvent;
import obnorix.Base.TSBSendEvent;
import obnorix.Base.TSBString;
import obnorix.HTTPCommon.TElHTTPMultipartWriterList;
import obnorix.HTTPCommon.TElHTTPMultipartWriterPart;
import obnorix.HTTPCommon.TElHTTPUtils;
import obnorix.HTTPCommon.TSBHTTPAuthMechanism;
import obnorix.HTTPCommon.TSBHTTPHeadersEvent;
import obnorix.HTTPCommon.TSBWSBinaryDataEvent;
import obnorix.HTTPCommon.TSBWSCloseConnectionEvent;
import obnorix.HTTPCommon.TSBWSPongEvent;
import obnorix.HTTPCommon.TSBWSTextDataEvent;
import obnorix.SSLCommon.TElClientCertURLsSSLExtension;
import obnorix.SSLCommon.TSBCiphersNegotiatedEvent;
import obnorix.SSLCommon.TSBExtensionsPreparedEvent;
import obnorix.SSLCommon.TSBExtensionsReceivedEvent;
import obnorix.SSLCommon.TSBRenegotiationStartEvent;
import obnorix.SSLCommon.TSBSSLExtensionDisposition;
import obnorix.SSLServer.TElSSLServer;
import obnorix.SSLServer.TElSimpleSSLServerThread;
import obnorix.SSLServer.TSBCertificateURLsEvent;
import obnorix.SSLServer.TSBServerKeyNeededEvent;
import obnorix.SSLServer.TSBServerSrpDbNeededEvent;

/**
 * Connection thread of TElSimpleHTTPSServer. Handles a single client connection
 * and collects the request and response data for the server's events.
 */
public class TElSimpleHTTPSServerThread extends TElSimpleSSLServerThread {

    /**
     * True when FDataStream belongs to this thread and must be freed after sending.
     * setResponseStream copies its caller's flag here, and createDataStream sets it to true for
     * every stream it creates itself.
     */
    protected boolean FCloseStream;
    /**
     * Request and response of the request in progress; doRequestHeadersReceived replaces both for
     * every new request on the connection.
     */
    protected TElHTTPServerRequestParams FCurrentRequest;
    protected TElHTTPServerResponseParams FCurrentResponse;
    /**
     * Stream whose contents become the response body. createDataStream builds it, and
     * processRequest frees it after sending when FCloseStream is set.
     */
    protected TElStream FDataStream;
    /**
     * Byte input for the socketless generic mode; doSrvReceive hands it out from
     * FGenericInputIndex onward and advances that index.
     */
    protected byte[] FGenericInput;
    protected int FGenericInputIndex;
    /**
     * Header-skipping state used by doSrvSend in stream mode. Values 0 to 3 count how much of the
     * CR LF CR LF terminator has been seen in a row, and 4 means the headers are over and every
     * further byte goes to FGenericOutput.
     */
    protected int FGenericOutputHeaderSkipped;
    /**
     * Set only by the stream overload of processGenericRequest; only then are response headers
     * stripped from the output.
     */
    protected boolean FGenericStreamMode;
    /**
     * The response sources from here to FResponseString are filled by the setters during the
     * handler. createDataStream takes the first one that is set, in the order parts, bytes,
     * string, file, stream.
     */
    protected byte[] FResponseBytes;
    protected String FResponseContentType;
    protected String FResponseFile;
    /**
     * Status chosen by setResponseStatus or setErrorStatusCode. processRequest copies it onto the
     * response after the handler returns, overriding any status the handler wrote on the response
     * object directly.
     */
    protected int FResponseStatusCode;
    protected TElStream FResponseStream;
    protected String FResponseString;
    /**
     * Transport created by createTransport; setup, getSSLServer and every send in processRequest
     * go through it.
     */
    TElHTTPSServer FServer;
    /**
     * Path of the temporary body file, or empty when the body is held in memory; releaseTempStream
     * deletes the file and clears this name.
     */
    protected String FTempFileName;
    /**
     * Holds the received request body. It exists from doRequestHeadersReceived until
     * processRequest has finished calling the handler.
     */
    protected TElStream FTempStream;
    /**
     * Null until the WebSocket handshake completes; once set, the thread is in WebSocket mode and
     * the HTTP response methods throw.
     */
    protected TElWebSocketServer FWSServer;
    protected String FUsername;
    protected String FRequestFilter;
    /**
     * Parts added through a parts[...] filter. When it holds any part, the response is sent as a
     * multipart body and the other sources are not used.
     */
    protected TElHTTPMultipartWriterList FResponsePartsList;
    protected TElMemoryStream FContentStream;
    /**
     * The prepared header list, set only while doPreparedHeaders runs. While it is non-null,
     * setResponseHeader and getResponseHeader work on these raw lines instead of the response
     * object.
     */
    protected TElStringList FResponseHeaders;
    /**
     * Input stream for the stream mode of the generic request; doSrvReceive reads it after
     * FGenericInput is used up.
     */
    protected TElStream FGenericInputStream;
    /**
     * Output sink for the generic request. In byte mode this thread creates and frees it; in
     * stream mode it is the caller's stream and is left open.
     */
    protected TElStream FGenericOutput;

    /**
     * Allocates the parts list and the content stream, which Destroy frees. The other per-request
     * fields stay unset until the first request arrives.
     */
    public TElSimpleHTTPSServerThread() {
        FWSServer = null;
        FUsername = SBStrUtils.EmptyString;
        FRequestFilter = SBStrUtils.EmptyString;
        FResponsePartsList = new TElHTTPMultipartWriterList();
        FContentStream = new TElMemoryStream();
        FResponseHeaders = null;
        FGenericInputStream = null;
        FGenericOutput = null;
    }

    @Override
    public void Destroy() {
        // Each freeAndNil call receives a one-element array so it can clear the reference, and the
        // cleared value is read back into the field.
        Object[] os = {FContentStream};
        SBUtils.freeAndNil(os);
        FContentStream = (TElMemoryStream) os[0];
        Object[] os1 = {FResponsePartsList};
        SBUtils.freeAndNil(os1);
        FResponsePartsList = (TElHTTPMultipartWriterList) os1[0];
        // The temporary request stream and its file are released before the base class tears down
        // the rest of the thread.
        releaseTempStream();
        super.Destroy();
    }

    @Override
    protected boolean canReceive() {
        // Without a socket the thread is in generic mode. Data is available while unread bytes
        // remain in FGenericInput, or, in stream mode, while the input stream's position is below
        // its size. Example: 10 input bytes with the index at 10 give false unless a stream still
        // has data.
        boolean result = false;
        if ( this.FSocket == null) {
            result  = (((FGenericInput != null) ? FGenericInput.length : 0) > this.FGenericInputIndex) ;
            if ( !result && this.FGenericStreamMode && this.FGenericInputStream != null) {
                result  = (SBStreams.streamSize(this.FGenericInputStream) > SBStreams.streamPosition(this.FGenericInputStream)) ;
            }
        } else {
            result  = super.canReceive() ;
        }

        return result ;
    }

    @Override
    protected void cleanup() {
        super.cleanup();
    }

    @Override
    protected TElTransportControlBase createTransport() {
        // The new transport is stored in FServer before it is returned. setup reads this field
        // without a null check, so it depends on this method having run first.
        FServer = new TElHTTPSServer();
        return FServer;
    }

    /**
     * Returns the SSL server that serves the connection, or null if there is none.
     */    
    @Override
    public TElSSLServer getSSLServer() {
        if (this.FServer == null) {
            return null;
        } else {
            return this.FServer.getSSLServer();
        }
    }

    /**
     * Returns the HTTPS server transport used by the connection.
     */    
    public TElHTTPSServer getHTTPSServer() {
        return FServer;
    }

    /**
     * Is this HTTP session part of WebSocket?
     *
     * If the property returns True, then this request handler processes WebSocket messages and calling the usual request processing functions is prohibited.
     */    
    public final boolean getIsWebSocket() {
        return FWSServer != null;
    }

    final TElSimpleHTTPSServer getOwnerServer() {
        // Casts the owner field. An owner of any other type makes each call throw
        // ClassCastException.
        return (TElSimpleHTTPSServer)FOwner;
    }

    /**
     * Returns the WebSocket server of the connection, or null outside WebSocket mode.
     */    
    public TElWebSocketServer getWebSocketServer() {
        return FWSServer;
    }

    /**
     * Returns the request filter set by setRequestFilter.
     */    
    public String getRequestFilter() {
        return FRequestFilter;
    }

    /**
     * Username of the authenticated user.
     *
     * This property is automatically assigned during authorization.
     */    
    public String getUsername() {
        return FUsername;
    }

    /**
     * Response holds the server's response.
     *
     */    
    public TElHTTPServerResponseParams getResponse() {
        return FCurrentResponse;
    }

    /**
     * Request holds the client's request.
     *
     */    
    public TElHTTPServerRequestParams getRequest() {
        return FCurrentRequest;
    }

    protected final byte[] getGenericOutput() {
        // Reads everything from the generic output stream with streamReadAll. An empty array is
        // returned when no output stream is set.
        byte[] result = SBUtils.emptyArray();

        if ( this.FGenericOutput != null) {
            result = SBStreams.streamReadAll(this.FGenericOutput);
        }

        return result ;
    }


    /**
     * Builds a part's header block as lines that each end in CR LF. When the part has no explicit
     * Content-Disposition, one is generated from the field name and, if present, the file name.
     * Example: field doc with file a.txt gives form-data; name="doc"; filename="a.txt". Headers
     * whose value is null or empty are left out, and the part's custom headers are merged in after
     * the standard ones.
     */
    public static final  String formatPartHeaders(final CreateDataStreamVars vars, TElHTTPMultipartWriterPart part) {
        String result = "";
        {
            // The list is freed in the finally block even when one of the header calls throws.
            TElStringList list = new TElStringList() ;
            try {
                if (((part.getContentDisposition() == null) ? 0 : part.getContentDisposition().length()) == 0) {
                    String[] s = new String[1];
                    system.fpc_initialize_array_unicodestring(s, 0);
                    s[0] = "";
                    String[] writearray=new String[3];
                    system.fpc_initialize_array_unicodestring(writearray, 0);
                    writearray[0]="form-data; name=\"";
                    writearray[1]=part.getFieldName();
                    writearray[2]="\"";
                    system.fpc_unicodestr_concat_multi(s,writearray);
                    String fileName=s[0];
                    // The filename clause is added only for a non-empty file name, so a plain form
                    // field gets just the name clause.
                    if (((part.getFilename() == null) ? 0 : part.getFilename().length()) > 0) {
                        String[] writearray_2=new String[1];
                        system.fpc_initialize_array_unicodestring(writearray_2, 0);
                        writearray_2[0]=fileName;
                        String[] s_2 = new String[4];
                        system.fpc_initialize_array_unicodestring(s_2, 0);
                        s_2[0] = fileName;
                        s_2[1] = "; filename=\"";
                        s_2[2] = part.getFilename();
                        s_2[3] = "\"";
                        system.fpc_unicodestr_concat_multi(writearray_2,s_2);fileName=writearray_2[0];
                    }
                    TElHTTPUtils.setHeaderByName(list, "Content-Disposition", fileName);
                    String[] s2 = new String[1];
                    system.fpc_initialize_array_unicodestring(s2, 0);
                    s2[0] = fileName;
                    SBUtils.releaseString(s2);
                }
                if (((part.getContentType() == null) ? 0 : part.getContentType().length()) > 0) {
                    TElHTTPUtils.setHeaderByName(list, "Content-Type", part.getContentType());
                }
                if (((part.getContentID() == null) ? 0 : part.getContentID().length()) > 0) {
                    TElHTTPUtils.setHeaderByName(list, "Content-ID", part.getContentID());
                }
                if (((part.getContentTransferEncoding() == null) ? 0 : part.getContentTransferEncoding().length()) > 0) {
                    TElHTTPUtils.setHeaderByName(list, "Content-Transfer-Encoding", part.getContentTransferEncoding());
                }
                if (((part.getContentDescription() == null) ? 0 : part.getContentDescription().length()) > 0) {
                    TElHTTPUtils.setHeaderByName(list, "Content-Description", part.getContentDescription());
                }
                if (((part.getContentDisposition() == null) ? 0 : part.getContentDisposition().length()) > 0) {
                    TElHTTPUtils.setHeaderByName(list, "Content-Disposition", part.getContentDisposition());
                }
                // mergeHeaders runs only when the part actually has custom headers.
                if (part.getCustomHeaders().getCount() > 0) {
                    TElHTTPUtils.mergeHeaders(part.getCustomHeaders(), list);
                }
                // Joins the header lines in list order. The result is meant to sit between the
                // boundary line and the blank line that comes before the part's body.
                for (int j = 0, stop = list.getCount() - 1; j <= stop; j++) {
                    String[] s_3 = new String[1];
                    system.fpc_initialize_array_unicodestring(s_3, 0);
                    s_3[0] = result;
                    String[] writearray_3=new String[3];
                    system.fpc_initialize_array_unicodestring(writearray_3, 0);
                    writearray_3[0]=result;
                    writearray_3[1]=list.getString(j);
                    writearray_3[2]="\r\n";
                    system.fpc_unicodestr_concat_multi(s_3,writearray_3);
                    result = s_3[0];
                }
            }
            finally {
                Object[] os = {list};
                SBUtils.freeAndNil(os);
            }
        }

        return result ;
    }

    /**
     * Copies the buffer into a new memory stream and rewinds it to position 0 so readers start at
     * the first byte. A null buffer gives an empty stream, and the caller owns the stream that is
     * returned.
     */
    public static final  TElMemoryStream saveBufToStream(final CreateDataStreamVars vars, byte[] buf) {
        TElMemoryStream result;
        TElMemoryStream temp = new TElMemoryStream();
        temp.write(buf, 0, (buf != null) ? buf.length : 0);
        temp.setPosition(0L);
        result = temp;
        return result ;
    }


    /**
     * Chooses the response body. With false, meaning the handler did not prepare content, it asks
     * the owner server for a stream for the request URL; that stream may be null, and
     * processRequest turns null into a 404. With true it uses the handler's sources in the order
     * parts, bytes, string, file, user stream, and falls back to an empty memory stream. Every
     * branch except the user stream marks the stream as owned.
     */
    protected final void createDataStream(boolean isRequestStream) {
        CreateDataStreamVars vars = new CreateDataStreamVars();
        if (!isRequestStream) {
            FDataStream = this.getOwnerServer().openFileStream(this.getConnectionId(), FCurrentRequest.getURL());
            FCloseStream = true;
        } else if (FResponsePartsList.getCount() > 0) {
            // A fixed boundary string is used for every part line and for the closing marker.
            String BOUNDARY = "-----------------------------114781935816962";
            {
                String Complete = "";

                // The pieces are added to a multistream in order: a text chunk for each part, then
                // each stream part's own stream right after its chunk, and finally the closing
                // marker.
                FDataStream = new TElMultiStream();
                FCloseStream = true;
                for (int componentToDoIndex = 0, stop = FResponsePartsList.getCount() - 1; componentToDoIndex <= stop; componentToDoIndex++) {
                    TElHTTPMultipartWriterPart component = FResponsePartsList.getPart(componentToDoIndex);
                    String[] s = new String[1];
                    system.fpc_initialize_array_unicodestring(s, 0);
                    s[0] = Complete;
                    String[] writearray=new String[4];
                    system.fpc_initialize_array_unicodestring(writearray, 0);
                    writearray[0]=BOUNDARY;
                    writearray[1]="\r\n";
                    writearray[2]=formatPartHeaders(vars,component);
                    writearray[3]="\r\n";
                    system.fpc_unicodestr_concat_multi(s,writearray);
                    Complete = s[0];
                    // From the second part on, a CR LF is also appended to the accumulated text.
                    if (componentToDoIndex > 0) {
                        String[] writearray_2=new String[1];
                        system.fpc_initialize_array_unicodestring(writearray_2, 0);
                        writearray_2[0]=Complete;
                        system.fpc_unicodestr_concat(writearray_2,"\r\n",Complete);Complete=writearray_2[0];
                    }
                    // A part without a stream is sent as text. The accumulated header text and the
                    // field value are joined and added as one UTF-8 chunk.
                    if (component.getStream() == null) {
                        String[] writearray_3=new String[1];
                        system.fpc_initialize_array_unicodestring(writearray_3, 0);
                        writearray_3[0]="";
                        system.fpc_unicodestr_concat(writearray_3,Complete,component.getFieldValue());
                        byte[] UTF8Val = SBStrUtils.strToUTF8(writearray_3[0]);
                        ((TElMultiStream)FDataStream).addStream(saveBufToStream(vars,UTF8Val), true);
                    } else {
                        // A stream part adds its header text as one chunk and then its own stream,
                        // passing on the part's CloseStream flag.
                        byte[] UTF8Val = SBStrUtils.strToUTF8(Complete);
                        ((TElMultiStream)FDataStream).addStream(saveBufToStream(vars,UTF8Val), true);
                        ((TElMultiStream)FDataStream).addStream(component.getStream(), component.getCloseStream());
                    }
                }

                String[] s_2 = new String[1];
                system.fpc_initialize_array_unicodestring(s_2, 0);
                s_2[0] = "";
                String[] writearray_4=new String[4];
                system.fpc_initialize_array_unicodestring(writearray_4, 0);
                writearray_4[0]="\r\n";
                writearray_4[1]=BOUNDARY;
                writearray_4[2]="--";
                writearray_4[3]="\r\n";
                system.fpc_unicodestr_concat_multi(s_2,writearray_4);
                // The closing marker is CR LF, the boundary, two dashes and CR LF. It is converted
                // with bytesOfString rather than strToUTF8, and all of its characters are plain
                // ASCII.
                byte[] UTF8EndBoundary = SBUtils.bytesOfString(s_2[0]);
                ((TElMultiStream)FDataStream).addStream(saveBufToStream(vars,UTF8EndBoundary), true);
                byte[][] endBoundaryRef = new byte[1][];
                system.fpc_initialize_array_dynarr(endBoundaryRef, 0);
                endBoundaryRef[0] = UTF8EndBoundary;
                SBUtils.releaseArray(endBoundaryRef);

                String[] s_1 = new String[1];
                system.fpc_initialize_array_unicodestring(s_1, 0);
                s_1[0] = BOUNDARY;
                SBUtils.releaseString(s_1);
                String[] s_3 = new String[1];
                system.fpc_initialize_array_unicodestring(s_3, 0);
                s_3[0] = Complete;
                SBUtils.releaseString(s_3);
            }
        } else if ((FResponseBytes != null ? FResponseBytes.length : 0) > 0) {
            // Byte body: the bytes are copied into a fresh memory stream, which is rewound so
            // sending starts at the first byte.
            FDataStream = new TElMemoryStream();
            FCloseStream = true;
            FDataStream.write(FResponseBytes, 0, (FResponseBytes != null) ? FResponseBytes.length : 0);
            FDataStream.setPosition(0L);
        } else if (!SBStrUtils.stringIsEmpty(FResponseString)) {
            // String body, encoded as UTF-8. The reason phrase set by setErrorStatusCode is also
            // served through this branch unless an earlier source is set.
            FDataStream = new TElMemoryStream();
            FCloseStream = true;
            byte[] UTF8Val = SBStrUtils.strToUTF8(FResponseString);
            FDataStream.write(UTF8Val, 0, (UTF8Val != null) ? UTF8Val.length : 0);
            FDataStream.setPosition(0L);
            byte[][] utf8Ref = new byte[1][];
            system.fpc_initialize_array_dynarr(utf8Ref, 0);
            utf8Ref[0] = UTF8Val;
            SBUtils.releaseArray(utf8Ref);
        } else if (!SBStrUtils.stringIsEmpty(FResponseFile)) {
            // File body: the file is opened only now, while the response is built, with the same
            // mode value that setResponseFile uses for part files.
            FDataStream = new TElFileStream(FResponseFile, 66);
            FCloseStream = true;
        } else if(FResponseStream == null) {
            // Nothing set: the body is an empty stream, so a prepared response without content
            // still sends a length of 0.
            FDataStream = new TElMemoryStream();
            FCloseStream = true;
        } else {
            // User stream: it is sent as is, and FCloseStream keeps the value given to
            // setResponseStream, so the caller decides whether it is freed.
            FDataStream = FResponseStream;
        }
    }

    /**
     * Passes received data on and stores it in the temporary request stream.
     */    
    @Override
    protected void doData(TObject Sender, byte[] Data) {
        // Runs the base handler first, then appends the chunk to FTempStream.
        // doRequestHeadersReceived must already have created that stream for this request.
        super.doData(Sender, Data);
        FTempStream.write(Data, 0, (Data != null) ? Data.length : 0);
    }

    /**
     * Replaces the temporary body stream. With a temp directory set, the body goes to a file in
     * that directory named SBB plus 20 random characters and opened with mode 65. Otherwise the
     * body stays in memory and the file name is cleared, so releaseTempStream has no file to
     * delete.
     */
    public static final void createTempStream(final RequestHeadersVars vars) {
        vars.self.releaseTempStream();
        if (!SBStrUtils.stringIsEmpty(vars.self.getOwnerServer().getTempDir())) {
            String[] s = new String[1];
            system.fpc_initialize_array_unicodestring(s, 0);
            s[0] = vars.self.FTempFileName;
            String[] writearray=new String[3];
            system.fpc_initialize_array_unicodestring(writearray, 0);
            writearray[0]=vars.self.getOwnerServer().appendSlash(vars.self.getOwnerServer().getTempDir());
            writearray[1]="SBB";
            writearray[2]=SBRandom.sbRndString(20);
            system.fpc_unicodestr_concat_multi(s,writearray);
            vars.self.FTempFileName = s[0];
            vars.self.FTempStream = new TElFileStream(vars.self.FTempFileName, 65);
        } else {
            vars.self.FTempFileName = SBStrUtils.EmptyString;
            vars.self.FTempStream = new TElMemoryStream();
        }
    }


    /**
     * Starts a new request. It normalizes the URL, clears every response source, sets the status
     * to 200, opens a fresh body stream and creates response parameters from the owner's settings.
     * An authenticated request with no body (content length of 0 or less, not chunked and not a
     * WebSocket upgrade) is processed right here; any other request waits for
     * doRequestBodyReceived.
     */
    protected final void doRequestHeadersReceived(TObject Sender, TElHTTPServerRequestParams requestParams, TSBBoolean contentBeginsNow) {
        RequestHeadersVars vars = new RequestHeadersVars();
        vars.self = this;
        vars.self.FCurrentRequest = requestParams;
        // Only the path of the URL is kept, and a bare / is then replaced by the owner's home
        // page.
        vars.self.FCurrentRequest.setURL(SBHTTPSServer.urlExtractPath(vars.self.FCurrentRequest.getURL()));
        if (system.fpc_unicodestr_compare_equal(vars.self.FCurrentRequest.getURL(),"/") == 0) {
            vars.self.FCurrentRequest.setURL(vars.self.getOwnerServer().getHomePage());
        }
        vars.self.FResponseString = SBStrUtils.EmptyString;
        vars.self.FResponseFile = SBStrUtils.EmptyString;
        vars.self.FResponseBytes = SBUtils.emptyArray();
        vars.self.FResponseStream = null;
        // Parts left over from an earlier request on a kept-alive connection are dropped here.
        vars.self.FResponsePartsList.clear();
        vars.self.FResponseContentType = SBStrUtils.EmptyString;
        vars.self.FResponseStatusCode = 200;
        vars.self.FDataStream = null;
        createTempStream(vars);
        vars.self.FCurrentResponse = new TElHTTPServerResponseParams();
        // Keep-alive needs both the client's request and the owner's permission; chunking and
        // compression come straight from the owner's settings.
        vars.self.FCurrentResponse.setUseKeepAlive(vars.self.FCurrentRequest.getKeepAlive() && vars.self.getOwnerServer().getAllowKeepAlive());
        vars.self.FCurrentResponse.setUseChunkedTransfer(vars.self.getOwnerServer().getUseChunkedTransfer());
        vars.self.FCurrentResponse.setUseCompression(vars.self.getOwnerServer().getUseCompression());
        vars.self.FCurrentResponse.setCompressionLevel(vars.self.getOwnerServer().getCompressionLevel());
        vars.self.FCurrentResponse.setStatusCode(200);
        if (requestParams.isAuthenticated() &&
                (vars.self.FCurrentRequest.getContentLength() <= 0) &&
                        (!vars.self.FCurrentRequest.getChunked()) && (!vars.self.FCurrentRequest.getWebSocketRequest())) {
            vars.self.processRequest();
        }
    }


    @Override
    protected void doSrvReceive(TObject Sender, byte[] Buffer, int MaxCount, TSBInteger Received) {
        if ( this.FSocket == null) {
            Received.value = 0;
            long total = (((FGenericInput != null) ? FGenericInput.length : 0) - this.FGenericInputIndex) ;
            if (total > 0) {
                long             available = (MaxCount <  total)? MaxCount : total;
                SBBufferUtils.sbMove(FGenericInput, this.FGenericInputIndex, Buffer, 0, (int) (available));
                Received.value = (int) (available);
                this.FGenericInputIndex += (int) (available);
            } else {
                if (this.FGenericInputStream != null) {
                    total  = SBStreams.streamPosition(this.FGenericInputStream) ;
                    total  = SBStreams.streamSize(this.FGenericInputStream) - total ;
                    if (total != 0) {
                        long             available = (MaxCount <  total)? MaxCount : total;
                        // The buffer is passed wrapped in a one-element array, which is the form
                        // streamRead takes.
                        byte[][] bufferRef = new byte[1][];
                        system.fpc_initialize_array_dynarr(bufferRef, 0);
                        bufferRef[0] = Buffer;
                        SBStreams.streamRead(this.FGenericInputStream, bufferRef, 0, (int) (available));
                        Received.value = (int) (available);
                    }
                }

            }
        } else {
            super.doSrvReceive(Sender, Buffer, MaxCount, Received);
        }
    }


    @Override
    protected void doSrvSend(TObject Sender, byte[] Buffer) {
        if ( this.FSocket == null) {
            if ( !( this.FGenericStreamMode) ||  this.FGenericOutputHeaderSkipped == 4) {
                SBStreams.streamWrite( this.FGenericOutput, Buffer);
            } else {
                // Skips the response headers: the state counts the bytes of the CR LF CR LF that ends them
                int index = (Buffer != null) ? Buffer.length : 0;
                for (int j = 0, stop = ((Buffer != null) ? Buffer.length : 0) - 1; j <= stop; j++) {
                    int b = (Buffer[j] & 0x000000FF);

                    // Trace for a buffer whose headers end in CR LF CR LF followed by abc: the
                    // four terminator bytes move the state to 1, 2, 3 and 4, index becomes the
                    // position after the final LF, and abc is written. Any other byte resets the
                    // state to 0. A CR in state 3 counts as a new first CR and sets the state to
                    // 1.
                    switch ( this.FGenericOutputHeaderSkipped) {
                    case 0 : if (b == 13) {
                            this.FGenericOutputHeaderSkipped =  this.FGenericOutputHeaderSkipped + 1;
                        }
                        break ;
                    case 1 : if (b == 10) {
                            this.FGenericOutputHeaderSkipped =  this.FGenericOutputHeaderSkipped + 1;
                        } else if (b != 13) {
                            this.FGenericOutputHeaderSkipped = 0;
                        }
                        break ;
                    case 2 : if (b == 13) {
                            this.FGenericOutputHeaderSkipped =  this.FGenericOutputHeaderSkipped + 1;
                        } else {
                            this.FGenericOutputHeaderSkipped = 0;
                        }
                        break ;
                    case 3 : if (b == 10) {
                            this.FGenericOutputHeaderSkipped =  this.FGenericOutputHeaderSkipped + 1;
                            // This break leaves only the switch. Later bytes in the loop hit the
                            // default case, so index stays at the first byte after the terminator.
                            index = j + 1;
                            break;
                        } else if (b != 13) {
                            this.FGenericOutputHeaderSkipped = 0;
                        } else {
                            this.FGenericOutputHeaderSkipped = 1;
                        }
                        break ;
                    default:break;
                    }

                }

                // When the terminator ends exactly at the end of the buffer, index equals the
                // length and nothing is written. The next buffer then goes straight through the
                // first branch.
                if ( this.FGenericOutputHeaderSkipped == 4 && (((Buffer != null) ? Buffer.length : 0) != index) ) {
                    SBStreams.streamWrite( this.FGenericOutput, Buffer, index, (((Buffer != null) ? Buffer.length : 0) - index));
                }
            }
        } else {
            super.doSrvSend(Sender, Buffer);
        }
    }

    /**
     * Frees the body stream, then deletes its file. Errors from the delete are swallowed, and the
     * name is cleared so a second call does nothing. Destroy, createTempStream and processRequest
     * all call it.
     */
    private void releaseTempStream() {
        if (FTempStream != null) {
            Object[] os = {FTempStream};
            SBUtils.freeAndNil(os);
            FTempStream = (TElStream) os[0];
        }
        if (!SBStrUtils.stringIsEmpty(FTempFileName)) {
            try {
                new File(FTempFileName).delete();
            }
            catch (Throwable E) {
            }
            FTempFileName = SBStrUtils.EmptyString;
        }
    }

    /**
     * Turns the response into a plain error. The status goes to both the field and the response,
     * chunking and compression are switched off so a fixed-length body is sent, and the default
     * reason phrase for the code becomes the string body.
     */
    protected final void setErrorStatusCode(int code) {
        FResponseStatusCode = code;
        FCurrentResponse.setUseChunkedTransfer(false);
        FCurrentResponse.setUseCompression(false);
        FCurrentResponse.setStatusCode(code);
        FResponseString = SBHTTPSServer.getDefaultReasonPhrase(code);
    }

    
    protected final void doRequestBodyReceived(TObject Sender, TElHTTPServerRequestParams requestParams) {
        // Called once the whole body has arrived; an unauthenticated request is never handed to
        // processRequest.
        if (requestParams.isAuthenticated()) {
            processRequest();
        }
    }

    /**
     * Runs one exchange without a socket. The input bytes become what the transport reads, the
     * thread is resumed and waited for, and the collected output, headers included, is returned.
     * An empty array is returned when the thread ended terminated. The output stream is freed in
     * the finally block, after the result has been read from it.
     */
    protected final byte[] processGenericRequest(long timeout, byte[] input) {
        this.FGenericStreamMode = false;
        this.FGenericOutputHeaderSkipped = 0;
        this.FGenericInput = input;
        this.FGenericInputIndex = 0;
        this.FGenericInputStream = null;
        this.FGenericOutput = new TElMemoryStream();
        try {
            resume();
            waitFor();
            if (!this.getTerminated()) {
                return SBStreams.streamReadAll(this.FGenericOutput);
            } else {
                return SBUtils.emptyArray();
            }
        }
        finally {
            Object[] os = {this.FGenericOutput};
            SBUtils.freeAndNil(os);
            this.FGenericOutput = (TElStream) os[0];
        }
    }

    /**
     * Stream variant of the generic request. The string, converted with bytesOfString, is read
     * first and then the input stream. Response headers are stripped and the body is written
     * straight into the caller's outputStream, which stays the caller's to free.
     */
    protected final void processGenericRequest(long timeout, String input, TElStream inputStream, TElStream outputStream) {
        this.FGenericStreamMode = true;
        this.FGenericOutputHeaderSkipped = 0;
        this.FGenericInput = SBUtils.bytesOfString(input);
        this.FGenericInputIndex = 0;
        this.FGenericInputStream = inputStream;
        this.FGenericOutput = outputStream;
        resume();
        waitFor();
    }


    /**
     * Produces and sends one response. The handler runs with contentPrepared false. If it leaves
     * the flag false, the body is looked up by URL through the owner server; otherwise the
     * handler's sources are used. A null stream becomes a 404 with the reason phrase as body. Then
     * the length is set, headers and data are sent, an owned stream is freed, and without
     * keep-alive the connection is closed.
     */
    protected final void processRequest() {
        final ProcessRequestVars vars = new ProcessRequestVars();
        TSBBoolean contentPrepared = new TSBBoolean();
        vars.self = this;
        TSBBoolean.assign(false).fpcDeepCopy(contentPrepared);
        // Keep-alive is read before the handler runs, so the close decision at the end uses the
        // value set from the request and the server settings.
        boolean keepAlive = vars.self.FCurrentResponse.getUseKeepAlive();
        // Rewinds the body stream so the handler reads the body from its first byte.
        vars.self.FTempStream.setPosition(0L);
        // The handler is called on this thread with the connection id, request, response and the
        // contentPrepared flag, which it may set.
        try {
            // request methods 7 and 8 are only served when custom requests are allowed
            if (vars.self.getOwnerServer().getOnRequest().method.code == null || 
                    (!vars.self.getOwnerServer().getAllowCustomRequests() && 
                    (vars.self.FCurrentRequest.getMethod().fpcOrdinal() == 7 || vars.self.FCurrentRequest.getMethod().fpcOrdinal() == 8))) {
                // The 405 answer goes through setErrorStatusCode, so its reason phrase becomes the
                // body, and contentPrepared is set so that createDataStream uses it.
                vars.self.setErrorStatusCode(405);
                TSBBoolean.assign(true).fpcDeepCopy(contentPrepared);
            } else {
                vars.self.getOwnerServer().getOnRequest().invoke(vars.self,vars.self.getConnectionId(),vars.self.FCurrentRequest,vars.self.FCurrentResponse,contentPrepared);
            }
        
        } finally {
            // The temporary body is released even when the handler throws, so the request body
            // getters only return data while the handler is running.
            vars.self.releaseTempStream();
        }
        // Status and content type are always taken from the fields the setters fill, overwriting
        // anything the handler set on the response object directly.
        vars.self.FCurrentResponse.setStatusCode(vars.self.FResponseStatusCode);
        vars.self.FCurrentResponse.setContentType(vars.self.FResponseContentType);
        createDataStream(TSBBoolean.assign(contentPrepared));
        // When the owner returns no stream for the URL, the request becomes a 404 and the body is
        // rebuilt from the prepared sources, which now hold the reason phrase.
        if (vars.self.FDataStream == null) {
            vars.self.setErrorStatusCode(404);
            TSBBoolean.assign(true).fpcDeepCopy(contentPrepared);
            createDataStream(TSBBoolean.assign(contentPrepared));
        }

        try {
            try {
                // A fixed length is used unless chunked transfer is on. When the stream cannot
                // report its size, the response falls back to chunked transfer with length -1.
                if (!vars.self.FCurrentResponse.getUseChunkedTransfer()) {
                    vars.self.FCurrentResponse.setContentLength(SBStreams.streamSize(vars.self.FDataStream));
                }
            }
            catch (Throwable E) {
                vars.self.FCurrentResponse.setUseChunkedTransfer(true);
                vars.self.FCurrentResponse.setContentLength(-1L);
            }
            // Headers go out before the data, and responseComplete runs even when sending the data
            // throws.
            vars.self.FServer.sendResponseHeaders(vars.self.FCurrentRequest, vars.self.FCurrentResponse);
            try {
                vars.self.FServer.sendResponseData(vars.self.FDataStream);
            }
            finally {
                vars.self.FServer.responseComplete();
            }
        }
        finally {
            // Streams owned by this thread are freed. A user stream given with CloseStream false
            // is left to its owner.
            if (vars.self.FCloseStream) {
                Object[] os = {vars.self.FDataStream};
                SBUtils.freeAndNil(os);
                vars.self.FDataStream = (TElStream) os[0];
            }
        }
        // Without keep-alive the transport is closed first and then the socket, which is absent in
        // generic mode.
        if (!keepAlive) {
            vars.self.FServer.close(false);
            if (vars.self.FSocket != null) {
                vars.self.FSocket.close(false);
            }
        }
    }


    /**
     * Checks the supplied credentials against the server's user list and
     * reports the attempt to the owner's OnAuthAttempt handler.
     */    
    protected final void doVerifyUserAuthInfo(TObject Sender, TElHTTPServerRequestParams requestParams, TSBHTTPAuthMechanism mechanism, TSBString username, TSBString password, TSBBoolean isValid) {
        TElCustomUser user = null;
        user = getOwnerServer().getUsers().findHTTPSUser(TSBString.assign(username));
        // The attempt is valid only when the user exists and the password matches; an unknown user
        // name gives false.
        TSBBoolean.assign((user != null) && user.isValidPassword(TSBString.assign(password))).fpcDeepCopy(isValid);
        // The OnAuthAttempt handler receives isValid itself and may change the verdict before it
        // is acted on.
        if (getOwnerServer().getOnAuthAttempt().method.code != null) {
            getOwnerServer().getOnAuthAttempt().invoke(this, this.getConnectionId(),requestParams.FMethodStr, requestParams.getURL(), requestParams.getAuthMethod(), TSBString.assign(username), TSBString.assign(password), isValid);
        }
        // Only a successful attempt records the user name that getUsername returns.
        if (TSBBoolean.assign(isValid)) {
            this.FUsername = TSBString.assign(username);
        }
    }


    /**
     * Supplies the stored HA1 hash for digest authentication. Whether the lookup succeeded is
     * reported to OnAuthAttempt together with the current HA1 value, and the handler may change
     * Success. A failure or a missing user clears the hash; success returns the user's HA1 and
     * records the name. With isAuthUser true, Success is set to false.
     */
    protected final void doGetDigestAuthInfo(TObject Sender, TElHTTPServerRequestParams requestParams, String UserName, boolean isAuthUser, TSBString PasswordHA1, TSBBoolean Success) {
        TElHTTPSUser user = null;
        if (!isAuthUser) {
            user = getOwnerServer().getUsers().findHTTPSUser(UserName);
            TSBBoolean.assign(user != null).fpcDeepCopy(Success);
            if (getOwnerServer().getOnAuthAttempt().method.code != null) {
                getOwnerServer().getOnAuthAttempt().invoke(this, this.getConnectionId(),requestParams.FMethodStr, requestParams.getURL(), requestParams.getAuthMethod(), UserName, TSBString.assign(PasswordHA1), Success);
            }
            if (!TSBBoolean.assign(Success) || user == null) {
                TSBBoolean.assign(false).fpcDeepCopy(Success);
                TSBString.assign("").fpcDeepCopy(PasswordHA1);
            } else {
                TSBString.assign(user.getPasswordHA1()).fpcDeepCopy(PasswordHA1);
                this.FUsername = UserName;
            }
        } else {
            TSBBoolean.assign(false).fpcDeepCopy(Success);
        }
    }

    
    /**
     * Exposes the header list while OnPreparedHeaders runs, so setResponseHeader and
     * getResponseHeader edit and read the raw lines. The finally block resets the field, so calls
     * made outside the event go back to the response object.
     */
    protected final void doPreparedHeaders(TObject Sender, TElStringList preparedHeaders) {
        this.FResponseHeaders = preparedHeaders;
        try {
            if (getOwnerServer().getOnPreparedHeaders().method.code != null) {
                getOwnerServer().getOnPreparedHeaders().invoke(this, this.getConnectionId(), preparedHeaders);
            }
        }
        finally {
            this.FResponseHeaders = null;
        }
    }

    
    /**
     * Points the WebSocket server's events at this thread's forwarding methods. The events bind by
     * method name and parameter types given as strings and class arrays, so renaming a forwarder
     * or changing its signature breaks the binding without any compile error.
     */
    protected final void doBeforeWebSocketServerUsed(TObject Sender, TElWebSocketServer SS) {
        SS.setOnTextData(new TSBWSTextDataEvent(this, "doWebSocketTextData",
               new Class[] { TObject.class, String.class, boolean.class }));
        SS.setOnBinaryData(new TSBWSBinaryDataEvent(this, "doWebSocketBinaryData",
               new Class[] { TObject.class, byte[].class, boolean.class }));
        SS.setOnPong(new TSBWSPongEvent(this, "doWebSocketPong",
               new Class[] { TObject.class }));
        SS.setOnCloseConnection(new TSBWSCloseConnectionEvent(this, "doWebSocketCloseConnection",
               new Class[] { TObject.class, boolean.class, int.class }));
    }

    /**
     * Forwards a text frame, with the connection id, to the owner's handler. Without a handler the
     * data is dropped.
     */
    protected final void doWebSocketTextData(TObject Sender, String Data, boolean IsFinal) {
        if (getOwnerServer().getOnWebSocketTextData().method.code != null) {
            getOwnerServer().getOnWebSocketTextData().invoke(this, this.getConnectionId(), Data, IsFinal);
        }
    }

    /**
     * Forwards binary frames the same way, including the flag that marks the final fragment.
     */
    protected final void doWebSocketBinaryData(TObject Sender, byte[] Data, boolean IsFinal) {
        if (getOwnerServer().getOnWebSocketBinaryData().method.code != null) {
            getOwnerServer().getOnWebSocketBinaryData().invoke(this, this.getConnectionId(),Data, IsFinal);
        }
    }

    /**
     * Reports a pong to the owner's handler, if one is assigned.
     */
    protected final void doWebSocketPong(TObject Sender) {
        if (getOwnerServer().getOnWebSocketPong().method.code != null) {
            getOwnerServer().getOnWebSocketPong().invoke(this, this.getConnectionId());
        }
    }

    /**
     * Reports the WebSocket close, with who started it and the status code, to the owner's
     * handler.
     */
    protected final void doWebSocketCloseConnection(TObject Sender, boolean initiatedByRemote, int statusCode) {
        if (getOwnerServer().getOnWebSocketCloseConnection().method.code != null) {
            getOwnerServer().getOnWebSocketCloseConnection().invoke(this, this.getConnectionId(), initiatedByRemote, statusCode);
        }
    }

    public static void fpc_init_typed_consts_helper() {}
    
    /**
     * Storing the server here switches getIsWebSocket to true. From then on the HTTP response
     * setters throw and the sendWS methods work.
     */
    protected final void doWebSocketConnectionEstablished(TObject Sender, TElWebSocketServer ss) {
        FWSServer = ss;
    }


    @Override
    protected void setup() {
        // Copies the owner's TLS settings onto the SSL control and its HTTP and authentication
        // settings onto the transport, then binds the transport's events to methods by name. It
        // reads FServer, so createTransport must have run before it.
        TElSSLServer s = (TElSSLServer)FServer.getControl();
        s.setClientAuthentication(this.getOwnerServer().getClientAuthentication());
        s.setAuthenticationLevel(this.getOwnerServer().getAuthenticationLevel());
        s.setForceCertificateChain(this.getOwnerServer().getForceCertificateChain());
        s.setIgnoreServerNameExtension(this.getOwnerServer().getIgnoreServerNameExtension());
        s.setAllowPSKOnly(this.getOwnerServer().getAllowPSKOnly());
        s.setForceFullAuthWithPSK(this.getOwnerServer().getForceFullAuthWithPSK());
        s.setSessionTicketLifetime(this.getOwnerServer().getSessionTicketLifetime());
        s.setKeyStorage(this.getOwnerServer().getKeyStorage());
        s.setSessionPool(this.getOwnerServer().getSessionPool());
        s.setOnlyWithExtendedMasterSecret(this.getOwnerServer().getOnlyWithExtendedMasterSecret());
        s.configure(this.getOwnerServer().getConfiguration());
        // An EConvertError from assign is passed on unchanged through rethrow.
        try {
            s.getExtensions().assign(this.getOwnerServer().getExtensions());
        } catch (EConvertError e) {
            throw rethrow(e);
        }
        // Copies the cipher suite flags over the whole range this loop covers, then the curve and
        // point format flags over theirs.
        for(short i = 0; i <= 241; i++) {
            s.setCipherSuite(i, this.getOwnerServer().getCipherSuite(i));
        }
        for(int i = 1; i <= 30; i++) {
            s.setECCurves(i, this.getOwnerServer().getECCurves(i));
        }
        for(int i = 0; i <= 2; i++) {
            s.setECPoints(i, this.getOwnerServer().getECPoints(i));
        }
        s.setECCurveType(this.getOwnerServer().tElSimpleSSLServer$ECCurveType$public$getter$682());
        // Curves 29 and 30 are switched off after the copy, whatever the owner set for them.
        s.setECCurves(29, false);
        s.setECCurves(30, false);
        FServer.setSSLMode(this.getOwnerServer().getUseTLS());
        FServer.setCertStorage(this.getOwnerServer().getCertStorage());
        FServer.setClientCertStorage(this.getOwnerServer().getClientCertStorage());
        FServer.setSSLVersions(this.getOwnerServer().getVersions());
        FServer.setSSLOptions(this.getOwnerServer().getOptions());
        FServer.setRenegotiationAttackPreventionMode(this.getOwnerServer().getRenegotiationAttackPreventionMode());
        FServer.setAuthBasic(this.getOwnerServer().getAuthBasic());
        FServer.setAuthDigest(this.getOwnerServer().getAuthDigest());
        FServer.setAuthRealm(this.getOwnerServer().getAuthRealm());
        FServer.setAuthDigestExpire(this.getOwnerServer().getAuthDigestExpire());
        FServer.setAllowOptionsResponseWithoutAuth(this.getOwnerServer().getAllowOptionsResponseWithoutAuth());
        FServer.setAllowKeepAlive(this.getOwnerServer().getAllowKeepAlive());
        FServer.setCloseConnectionOnUnauthorizedData(this.getOwnerServer().getCloseConnectionOnUnauthorizedData());
        FServer.setSendForbiddenAuto(this.getOwnerServer().getSendForbiddenAuto());
        FServer.setSRPCredentialStore(this.getOwnerServer().getSRPCredentialStore());

        // Each event is bound by method name and parameter types. The names must match existing
        // methods with exactly these signatures, or the binding fails only when it is used.
        FServer.setOnGetSrpDb(new TSBServerSrpDbNeededEvent(this,"doGetSrpDb", 
                new Class[]{ TObject.class, String.class, byte[].class, byte[].class, byte[].class, byte[].class }));
        FServer.setOnSend(new TSBSendEvent(this,"doSrvSend", 
               new Class[]{ TObject.class, byte[].class  }));
        FServer.setOnReceive(new TSBReceiveEvent(this,"doSrvReceive", 
               new Class[]{ TObject.class, byte[].class, int.class, TSBInteger.class }));
        FServer.setOnOpenConnection(new TSBOpenConnectionEvent(this,"doSrvOpen", 
               new Class[]{ TObject.class }));
        FServer.setOnCloseConnection(new TSBCloseConnectionEvent(this,"doSrvClose", 
               new Class[]{ TObject.class, TSBCloseReason.class }));
        FServer.setOnData(new TSBDataEvent(this,"doData", 
               new Class[]{ TObject.class, byte[].class  }));
        FServer.setOnSSLError(new TSBErrorEvent(this,"doSSLError", 
               new Class[]{ TObject.class, int.class, boolean.class, boolean.class }));
        FServer.setOnCertificateValidate(new TSBCertificateValidateEvent(this,"doCertificateValidate", 
               new Class[]{ TObject.class,TElX509Certificate.class, TElX509CertificateValidateResult.class }));
        FServer.setOnCiphersNegotiated(new TSBCiphersNegotiatedEvent(this, "doCiphersNegotiated", 
               new Class[]{TObject.class}));
        FServer.setOnExtensionsReceived(new TSBExtensionsReceivedEvent(this,"doExtensionsReceived", 
               new Class[]{ TObject.class, TSBSSLExtensionDisposition.class }));
        FServer.setOnExtensionsPrepared(new TSBExtensionsPreparedEvent(this,"doExtensionsPrepared", 
               new Class[]{ TObject.class, TSBSSLExtensionDisposition.class }));
        FServer.setOnKeyNeeded(new TSBServerKeyNeededEvent(this,"doKeyNeeded", 
               new Class[]{ TObject.class, byte[].class, TSBInteger.class }));
        FServer.setOnRenegotiationStart(new TSBRenegotiationStartEvent(this,"doRenegotiationStart", 
               new Class[]{ TObject.class, boolean.class, TSBBoolean.class }));
        FServer.setOnCertificateURLs(new TSBCertificateURLsEvent(this,"doCertificateURLs", 
               new Class[]{ TObject.class, TElClientCertURLsSSLExtension.class, TElMemoryCertStorage.class }));
        FServer.setOnRequestHeadersReceived(new TSBHTTPRequestHeadersEvent(this,"doRequestHeadersReceived", 
               new Class[]{ TObject.class, TElHTTPServerRequestParams.class, TSBBoolean.class }));
        FServer.setOnPreparedHeaders(new TSBHTTPHeadersEvent(this,"doPreparedHeaders", 
               new Class[]{ TObject.class, TElStringList.class  }));
        FServer.setOnRequestBodyReceived(new TSBHTTPRequestBodyEvent(this,"doRequestBodyReceived", 
               new Class[]{ TObject.class, TElHTTPServerRequestParams.class }));
        FServer.setOnGetUserDigestAuthInfo(new TSBGetUserDigestAuthInfoEvent(this,"doGetDigestAuthInfo", 
               new Class[]{ TObject.class, TElHTTPServerRequestParams.class,String.class, boolean.class, TSBString.class, TSBBoolean.class }));
        FServer.setOnVerifyUserAuthInfo(new TSBVerifyUserAuthInfoEvent(this,"doVerifyUserAuthInfo", 
               new Class[]{ TObject.class, TElHTTPServerRequestParams.class, TSBHTTPAuthMechanism.class, TSBString.class,
               TSBString.class, TSBBoolean.class }));

        // WebSocket events are wired only when the owner allows WebSockets. Otherwise FWSServer
        // stays null and the thread stays in HTTP mode.
        if(this.getOwnerServer().getAllowWebSockets()) {
            FServer.setOnBeforeWebSocketServerUsed(new TSBHTTPBeforeWebSocketServerUsedEvent(this,"doBeforeWebSocketServerUsed", 
               new Class[]{ TObject.class, TElWebSocketServer.class }));
            FServer.setOnWebSocketConnectionEstablished(new TSBHTTPWebSocketConnectionEstablishedEvent(this,"doWebSocketConnectionEstablished", 
               new Class[]{ TObject.class, TElWebSocketServer.class }));
        }
    }

    /**
     * Outside doPreparedHeaders, known names (compared without regard to case) set typed response
     * fields. All other names are appended to the custom headers as Name: Value, so setting the
     * same custom name twice gives two lines. Inside the event the raw list is updated instead.
     * The result is false only when a date value fails to parse, and the date field then keeps its
     * old value.
     */
    public final boolean setResponseHeader(String Name, String Value) {
        boolean result = true;
        if (this.FResponseHeaders == null) {
            String lowerName = SBStrUtils.stringToLower(Name);
            if (SBStrUtils.stringEquals(lowerName, "content-range-start")) {
                this.getResponse().setContentRangeStart(SBStrUtils.strToInt64(Value));
            } else if (SBStrUtils.stringEquals(lowerName, "content-range-end")) {
                this.getResponse().setContentRangeEnd(SBStrUtils.strToInt64(Value));
            } else if (SBStrUtils.stringEquals(lowerName, "content-range-fullsize")) {
                this.getResponse().setContentRangeFullSize(SBStrUtils.strToInt64(Value));
            } else if (SBStrUtils.stringEquals(lowerName, "cookies")) {
                // Setting cookies replaces the whole cookie list with the given text.
                this.getResponse().getCookies().setText(Value);
            } else if (SBStrUtils.stringEquals(lowerName, "location")) {
                this.getResponse().setLocation(Value);
            } else if (SBStrUtils.stringEquals(lowerName, "accept-ranges")) {
                // Accept-Ranges is switched on only for the value bytes, in any case; any other
                // value switches it off.
                this.getResponse().setAcceptRanges(SBStrUtils.stringEquals(SBStrUtils.stringToLower(Value), "bytes"));
            } else if (SBStrUtils.stringEquals(lowerName, "server")) {
                this.getResponse().setServer(Value);
            } else if (SBStrUtils.stringEquals(lowerName, "date")) {
                Date[] tempDateTime_2 = new Date[1];
                result = SBDateUtils.dateStrToDate(Value, tempDateTime_2);
                Date tempDateStruct_2 = tempDateTime_2[0];
                if (result) {
                    this.getResponse().setDate(tempDateStruct_2);
                }
            } else if (SBStrUtils.stringEquals(lowerName, "expires")) {
                Date[] tempDateTime_3 = new Date[1];
                result = SBDateUtils.dateStrToDate(Value, tempDateTime_3);
                Date tempDateStruct_3 = tempDateTime_3[0];
                if (result) {
                    this.getResponse().setExpires(tempDateStruct_3);
                }
            } else if (SBStrUtils.stringEquals(lowerName, "last-modified")) {
                Date[] tempDateTime = new Date[1];
                result = SBDateUtils.dateStrToDate(Value, tempDateTime);
                Date tempDateStruct = tempDateTime[0];
                if (result) {
                    this.getResponse().setLastModified(tempDateStruct);
                }
            } else {
                TElStringList customHeaders = this.getResponse().getCustomHeaders();
                String[] s = new String[1];
                system.fpc_initialize_array_unicodestring(s, 0);
                s[0] = "";
                String[] writearray = new String[3];
                system.fpc_initialize_array_unicodestring(writearray, 0);
                writearray[0] = Name;
                writearray[1] = ": ";
                writearray[2] = Value;
                system.fpc_unicodestr_concat_multi(s, writearray);
                customHeaders.add(s[0]);
            }
        } else {
            TElHTTPUtils.setHeaderByName(this.FResponseHeaders, Name, Value);
        }

        return result ;
    }

    /**
     * Maps known names, compared without regard to case, to the parsed request fields and falls
     * back to the custom headers for the rest. An empty name returns all raw headers, custom
     * returns the custom header text, and both cookie and cookies give the cookie text. Numbers
     * come back in decimal and dates as UTC time strings.
     */
    public final String getRequestHeader(String Name) {
        String result = SBStrUtils.EmptyString;
        String lowerName = SBStrUtils.stringToLower(Name);
        if (SBStrUtils.stringIsEmpty(Name)) {
            result = this.getRequest().getRawHeaders();
        } else if (SBStrUtils.stringEquals(lowerName, "content-length")) {
            result = SBStrUtils.intToStr(this.getRequest().getContentLength());
        } else if (SBStrUtils.stringEquals(lowerName, "content-range-start")) {
            result = SBStrUtils.intToStr(this.getRequest().getContentRangeStart());
        } else if (SBStrUtils.stringEquals(lowerName, "content-range-end")) {
            result = SBStrUtils.intToStr(this.getRequest().getContentRangeEnd());
        } else if (SBStrUtils.stringEquals(lowerName, "content-range-fullsize")) {
            result = SBStrUtils.intToStr(this.getRequest().getContentRangeFullSize());
        } else if (SBStrUtils.stringEquals(lowerName, "content-type")) {
            result = this.getRequest().getContentType();
        } else if (SBStrUtils.stringEquals(lowerName, "custom")) {
            result = this.getRequest().getCustomHeaders().getText();
        } else if (SBStrUtils.stringEquals(lowerName, "cookies") || SBStrUtils.stringEquals(lowerName, "cookie")) {
            result = this.getRequest().getCookies().getText();
        } else if (SBStrUtils.stringEquals(lowerName, "date")) {
            result = SBDateUtils.dateTimeToUTCTime(this.getRequest().getDate(), true);
        } else if (SBStrUtils.stringEquals(lowerName, "accept")) {
            result = this.getRequest().getAccept();
        } else if (SBStrUtils.stringEquals(lowerName, "accept-charset")) {
            result = this.getRequest().getAcceptCharset();
        } else if (SBStrUtils.stringEquals(lowerName, "accept-language")) {
            result = this.getRequest().getAcceptLanguage();
        } else if (SBStrUtils.stringEquals(lowerName, "authorization")) {
            result = this.getRequest().getAuthorization();
        } else if (SBStrUtils.stringEquals(lowerName, "connection")) {
            result = this.getRequest().getConnection();
        } else if (SBStrUtils.stringEquals(lowerName, "if-match")) {
            result = this.getRequest().getIfMatch();
        } else if (SBStrUtils.stringEquals(lowerName, "if-modified-since")) {
            result = SBDateUtils.dateTimeToUTCTime(this.getRequest().getIfModifiedSince(), true);
        } else if (SBStrUtils.stringEquals(lowerName, "if-none-match")) {
            result = this.getRequest().getIfNoneMatch();
        } else if (SBStrUtils.stringEquals(lowerName, "if-unmodified-since")) {
            result = SBDateUtils.dateTimeToUTCTime(this.getRequest().getIfUnmodifiedSince(), true);
        } else if (SBStrUtils.stringEquals(lowerName, "from")) {
            result = this.getRequest().getFrom();
        } else if (SBStrUtils.stringEquals(lowerName, "referer")) {
            result = this.getRequest().getReferer();
        } else if (SBStrUtils.stringEquals(lowerName, "user-agent")) {
            result = this.getRequest().getUserAgent();
        } else if (SBStrUtils.stringEquals(lowerName, "host")) {
            result = this.getRequest().getHost();
        } else {
            result = TElHTTPUtils.getHeaderByName(this.getRequest().getCustomHeaders(), Name);
        }

        return result ;
    }
    /**
     * Returns the live body stream, so reading from it moves its position. It is set only while a
     * request is being handled, and it is refused in WebSocket mode.
     */
    public final TElStream getRequestStream() {
        TElStream result = null;
        if (this.getIsWebSocket())
            throw new EElSimpleHTTPSServerError("The method can not be invoked in WebSockets mode");
        result  = FTempStream ;
        return result ;
    }
    /**
     * Reads the whole body into a new array. The stream is rewound before and after, so each call
     * returns the same bytes and leaves the stream at position 0. The size is cast to int, so it
     * has to fit in one. Without a body stream an empty array is returned.
     */
    public final byte[] getRequestBytes() {
        byte[] result;
        int temp;
        byte[] buf=new byte[]{};
        if (this.getIsWebSocket())
            throw new EElSimpleHTTPSServerError("The method can not be invoked in WebSockets mode");
        if (FTempStream == null) {
            result = SBUtils.emptyArray();
            return result;
        }
        FTempStream.setPosition(0L);
        temp  = (int) (SBStreams.streamSize(FTempStream)) ;
        buf = (byte[]) system.fpc_setlength_dynarr_generic(buf, new byte[temp], false, true);
        FTempStream.read(buf, 0, (buf != null) ? buf.length : 0);
        FTempStream.setPosition(0L);
        result = buf;
        return result ;
    }
    public final String getRequestString() {
        String result = "";
        byte[] buf;
        if (this.getIsWebSocket())
            throw new EElSimpleHTTPSServerError("The method can not be invoked in WebSockets mode");
        buf = getRequestBytes();
        // The body bytes are decoded as UTF-8.
        result = SBStrUtils.utf8ToStr(buf);
        byte[][] bufRef = new byte[1][];
        system.fpc_initialize_array_dynarr(bufRef, 0);
        bufRef[0] = buf;
        SBUtils.releaseArray(bufRef);
        return result ;
    }

    /**
     * Retrieves specific header from the response
     *
     * This method retrieves specific header from the response message.
     *
     */    
    public final String getResponseHeader(String Name) {
        String result = "";
        if (this.getIsWebSocket())
            throw new EElSimpleHTTPSServerError("The method can not be invoked in WebSockets mode");
        // While doPreparedHeaders runs, the value is read from the raw header list, and an empty
        // name returns the whole list as text.
        if (this.FResponseHeaders != null) {
            if (!SBStrUtils.stringIsEmpty(Name)) {
                result = TElHTTPUtils.getHeaderByName(this.FResponseHeaders, Name);
            } else {
                result = this.FResponseHeaders.getText();
            }
        } else {
            // Otherwise known names are read from typed fields. Dates are formatted as RFC 822
            // strings, and a date that is not set gives an empty string.
            if (SBStrUtils.stringEqualsIgnoreCase(Name, "content-range-start")) {
                result = SBStrUtils.intToStr(this.getResponse().getContentRangeStart());
            } else if (SBStrUtils.stringEqualsIgnoreCase(Name, "content-range-end")) {
                result = SBStrUtils.intToStr(this.getResponse().getContentRangeEnd());
            } else if (SBStrUtils.stringEqualsIgnoreCase(Name, "content-range-fullsize")) {
                result = SBStrUtils.intToStr(this.getResponse().getContentRangeFullSize());
            } else if (SBStrUtils.stringEqualsIgnoreCase(Name, "cookies")) {
                result = this.getResponse().getCookies().getText();
            } else if (SBStrUtils.stringEqualsIgnoreCase(Name, "location")) {
                result = this.getResponse().getLocation();
            } else if (SBStrUtils.stringEqualsIgnoreCase(Name, "accept-ranges")) {
                if (this.getResponse().getAcceptRanges()) {
                    result = "bytes";
                } else {
                    result = SBStrUtils.EmptyString;
                }
            } else if (SBStrUtils.stringEqualsIgnoreCase(Name, "server")) {
                result = this.getResponse().getServer();
            } else if (SBStrUtils.stringEqualsIgnoreCase(Name, "date")) {
                if (!SBDateUtils.isEmptyDateTime(this.getResponse().getDate())) {
                    result = SBDateUtils.universalDateTimeToRFC822DateTimeString(this.getResponse().getDate());
                } else {
                    result = SBStrUtils.EmptyString;
                }
            } else if (SBStrUtils.stringEqualsIgnoreCase(Name, "expires")) {
                if (!SBDateUtils.isEmptyDateTime(this.getResponse().getExpires())) {
                    result = SBDateUtils.universalDateTimeToRFC822DateTimeString(this.getResponse().getExpires());
                } else {
                    result = SBStrUtils.EmptyString;
                }
            } else if (SBStrUtils.stringEqualsIgnoreCase(Name, "last-modified")) {
                if (!SBDateUtils.isEmptyDateTime(this.getResponse().getLastModified())) {
                    result = SBDateUtils.universalDateTimeToRFC822DateTimeString(this.getResponse().getLastModified());
                } else {
                    result = SBStrUtils.EmptyString;
                }
            } else {
                result = TElHTTPUtils.getHeaderByName(this.getResponse().getCustomHeaders(), Name);
            }
        }

        return result ;
    }

    /**
     * Assigns response to a string
     *
     * This method assigns response to a string.
     *
     */    
    public final void setResponseString(String Response, String ContentType, String Filter) {
        if (this.getIsWebSocket())
            throw new EElSimpleHTTPSServerError("The method can not be invoked in WebSockets mode");
        // A filter starting with parts[ or Parts[ makes the string one part of a multipart
        // response. Any other filter, including an empty one, sets the plain string body.
        if (SBStrUtils.stringStartsWith(Filter, "parts[") || SBStrUtils.stringStartsWith(Filter, "Parts[")) {
            {
                String idx="";
                try {
                    // A numeric index grows the parts list with empty parts up to that index. For
                    // example, parts[2] on an empty list adds three parts, numbered 0 to 2, and
                    // fills part 2. An index below 0 is rejected.
                    idx = SBHTTPSServer.extractFilterIndex(Filter, "Wrong response filter string format");
                    int partNumber = SBStrUtils.strToInt(idx);
                    if (partNumber < 0) {
                        throw new EElSimpleHTTPSServerError("Wrong response filter string format");
                    }
                    for (int i = FResponsePartsList.getCount(), stop = partNumber; i <= stop; i++) {
                        FResponsePartsList.add();
                    }
                    TElHTTPMultipartWriterPart part = FResponsePartsList.getPart(partNumber);
                    part.setFieldValue(Response);
                    part.setContentType(ContentType);
                    return;
                }
                catch (Throwable __ex) {
                    if (SBStrUtils.stringStartsWith(idx, "'") && SBStrUtils.stringEndsWith(idx, "'")) {
                        String fieldname = SBStrUtils.stringSubstring(idx, 2, ((idx == null) ? 0 : idx.length()) - 2);
                        int index = FResponsePartsList.addFormField(fieldname, Response);
                        TElHTTPMultipartWriterPart part = FResponsePartsList.getPart(index);
                        part.setContentType(ContentType);
                    } else {
                        throw new EElSimpleHTTPSServerError("Wrong response filter string format");
                    }
                }
            }
        } else {
            this.FResponseString = Response;
            this.FResponseContentType = ContentType;
        }
    }

    public final void setResponseString(String Response, String ContentType) {
        this.setResponseString(Response, ContentType, SBStrUtils.EmptyString);
    }

    public final void setResponseString(String Response) {
        this.setResponseString(Response, SBStrUtils.EmptyString);
    }

    /**
     * Assigns response to a file
     *
     * This method assigns response to a file.
     *
     */    
    public final void setResponseFile(String URI, String ContentType, String Filter) {
        if (this.getIsWebSocket())
            throw new EElSimpleHTTPSServerError("The method can not be invoked in WebSockets mode");
        if (SBStrUtils.stringStartsWith(Filter, "parts[") || SBStrUtils.stringStartsWith(Filter, "Parts[")) {
            {
                TElFileStream stream = null;
                String idx="";
                try {
                    // The file is opened before the filter is parsed, so an unreadable file also
                    // ends up in the catch below.
                    stream = new TElFileStream(URI, 66);
                    idx = SBHTTPSServer.extractFilterIndex(Filter, "Wrong response filter string format");
                    int partNumber = SBStrUtils.strToInt(idx);
                    if (partNumber < 0) {
                        throw new EElSimpleHTTPSServerError("Wrong response filter string format");
                    }
                    for (int i = FResponsePartsList.getCount(), stop = partNumber; i <= stop; i++) {
                        FResponsePartsList.add();
                    }
                    TElHTTPMultipartWriterPart part = FResponsePartsList.getPart(partNumber);
                    // The part takes its file name from the path and owns the stream, which it
                    // closes itself.
                    part.setFilename(SBStrUtils.sbExtractFileName(URI));
                    part.setStream(stream);
                    part.setCloseStream(true);
                    part.setContentType(ContentType);
                    return;
                }
                catch (Throwable __ex) {
                    if (SBStrUtils.stringStartsWith(idx, "'") && SBStrUtils.stringEndsWith(idx, "'")) {
                        String fieldname = SBStrUtils.stringSubstring(idx, 2, ((idx == null) ? 0 : idx.length()) - 2);
                        FResponsePartsList.addFormFile(fieldname, URI, ContentType, stream, true);
                    } else {
                        // With a bad filter, the stream that was already opened is freed before
                        // the error is thrown.
                        Object[] os = {stream};
                        SBUtils.freeAndNil(os);
                        throw new EElSimpleHTTPSServerError("Wrong response filter string format");
                    }
                }
            }
        } else {
            // Only the path is stored here; createDataStream opens the file when the response is
            // built.
            this.FResponseFile = URI;
            this.FResponseContentType = ContentType;
        }
    }

    public final void setResponseFile(String URI, String ContentType) {
        this.setResponseFile(URI, ContentType, SBStrUtils.EmptyString);
    }

    public final void setResponseFile(String URI) {
        this.setResponseFile(URI, SBStrUtils.EmptyString);
    }

    /**
     * Assigns response to a byte buffer
     *
     * This method assigns response to a byte buffer.
     *
     */    
    public final void setResponseBytes(byte[] Response, String ContentType, String Filter) {
        if (this.getIsWebSocket())
            throw new EElSimpleHTTPSServerError("The method can not be invoked in WebSockets mode");
        if (SBStrUtils.stringStartsWith(Filter, "parts[") || SBStrUtils.stringStartsWith(Filter, "Parts[")) {
            {
                String idx="";
                try {
                    idx = SBHTTPSServer.extractFilterIndex(Filter, "Wrong response filter string format");
                    int partNumber = SBStrUtils.strToInt(idx);
                    if (partNumber < 0) {
                        throw new EElSimpleHTTPSServerError("Wrong response filter string format");
                    }
                    for (int i = FResponsePartsList.getCount(), stop = partNumber; i <= stop; i++) {
                        FResponsePartsList.add();
                    }
                    TElHTTPMultipartWriterPart part = FResponsePartsList.getPart(partNumber);
                    // Part content is held as text, so the bytes are decoded as UTF-8 here.
                    part.setFieldValue(SBStrUtils.utf8ToStr(Response));
                    part.setContentType(ContentType);
                    return;
                }
                catch (Throwable __ex) {
                    if (SBStrUtils.stringStartsWith(idx, "'") && SBStrUtils.stringEndsWith(idx, "'")) {
                        String fieldname = SBStrUtils.stringSubstring(idx, 2, ((idx == null) ? 0 : idx.length()) - 2);
                        int index = FResponsePartsList.addFormField(fieldname, SBStrUtils.utf8ToStr(Response));
                        TElHTTPMultipartWriterPart part = FResponsePartsList.getPart(index);
                        part.setContentType(ContentType);
                    } else {
                        throw new EElSimpleHTTPSServerError("Wrong response filter string format");
                    }
                }
            }
        } else {
            // Stored bytes take precedence over a string body set during the same request.
            this.FResponseBytes = SBStrUtils.sbCopy(Response);
            this.FResponseContentType = ContentType;
        }
    }

    public final void setResponseBytes(byte[] Response, String ContentType) {
        this.setResponseBytes(Response, ContentType, SBStrUtils.EmptyString);
    }

    public final void setResponseBytes(byte[] Response) {
        this.setResponseBytes(Response, SBStrUtils.EmptyString);
    }

    /**
     * Assigns response to a stream
     *
     * This method assigns response to a stream.
     *
     */    
    public final void setResponseStream(TElStream Response, boolean CloseStream, String ContentType, String Filter) {
        if (this.getIsWebSocket())
            throw new EElSimpleHTTPSServerError("The method can not be invoked in WebSockets mode");
        if (SBStrUtils.stringStartsWith(Filter, "parts[") || SBStrUtils.stringStartsWith(Filter, "Parts[")) {
            {
                String idx="";
                try {
                    idx = SBHTTPSServer.extractFilterIndex(Filter, "Wrong response filter string format");
                    int partNumber = SBStrUtils.strToInt(idx);
                    if (partNumber < 0) {
                        throw new EElSimpleHTTPSServerError("Wrong response filter string format");
                    }
                    for (int i = FResponsePartsList.getCount(), stop = partNumber; i <= stop; i++) {
                        FResponsePartsList.add();
                    }
                    TElHTTPMultipartWriterPart part = FResponsePartsList.getPart(partNumber);
                    // The part keeps the caller's stream and the caller's close flag.
                    part.setStream(Response);
                    part.setCloseStream(CloseStream);
                    part.setContentType(ContentType);
                    return;
                }
                catch (Throwable __ex) {
                    if (SBStrUtils.stringStartsWith(idx, "'") && SBStrUtils.stringEndsWith(idx, "'")) {
                        String fieldname = SBStrUtils.stringSubstring(idx, 2, ((idx == null) ? 0 : idx.length()) - 2);
                        // A named stream part is added as a form file with an empty file name.
                        FResponsePartsList.addFormFile(fieldname, "", ContentType, Response, CloseStream);
                    } else {
                        throw new EElSimpleHTTPSServerError("Wrong response filter string format");
                    }
                }
            }
        } else {
            // The stream is used only when no parts, bytes, string or file were set, and
            // CloseStream decides whether processRequest frees it.
            this.FResponseStream = Response;
            this.FCloseStream = CloseStream;
            this.FResponseContentType = ContentType;
        }
    }

    public final void setResponseStream(TElStream Response, boolean CloseStream, String ContentType) {
        this.setResponseStream(Response, CloseStream, ContentType, SBStrUtils.EmptyString);
    }

    public final void setResponseStream(TElStream Response, boolean CloseStream) {
        this.setResponseStream(Response, CloseStream, SBStrUtils.EmptyString);
    }

    /**
     * Sets response status code
     *
     * This method sets response status code.
     *
     */    
    public final void setResponseStatus(int statusCode) {
        if (this.getIsWebSocket())
            throw new EElSimpleHTTPSServerError("The method can not be invoked in WebSockets mode");
        // The code is only stored here; processRequest applies it to the response after the
        // handler returns, so the handler changes the status by calling this method.
        this.FResponseStatusCode = statusCode;
    }

    public final void setRequestFilter(String reqFilter) {
        if (this.getIsWebSocket())
            throw new EElSimpleHTTPSServerError("The method can not be invoked in WebSockets mode");
        // Stores the filter that getRequestFilter returns.
        this.FRequestFilter = reqFilter;
    }

    @Override
    public void close(boolean Forced) {
        // In WebSocket mode the WebSocket server is closed instead of the HTTP transport.
        if (!this.getIsWebSocket()) {
            super.close(Forced);
        } else {
            this.FWSServer.close(Forced);
        }
    }

    /**
     * Sends binary data to the WebSocket peer. Only valid in WebSocket mode.
     */    
    public final void sendWSData(byte[] Data) {
        if (!this.getIsWebSocket())
            throw new EElSimpleHTTPSServerError("The method can be invoked only in WebSockets mode");
        this.FWSServer.sendData(Data);
    }

    /**
     * Sends the stream's data to the WebSocket peer. Only valid in WebSocket mode.
     */    
    public final void sendWSData(TElStream Stream) {
        if (!this.getIsWebSocket())
            throw new EElSimpleHTTPSServerError("The method can be invoked only in WebSockets mode");
        this.FWSServer.sendData(Stream);
    }

    /**
     * Sends text to the WebSocket peer. Only valid in WebSocket mode.
     */    
    public final void sendWSText(String Text) {
        if (!this.getIsWebSocket())
            throw new EElSimpleHTTPSServerError("The method can be invoked only in WebSockets mode");
        this.FWSServer.sendText(Text);
    }

    /**
     * Sends a ping to the WebSocket peer. Only valid in WebSocket mode.
     */    
    public final void sendWSPing() {
        if (!this.getIsWebSocket())
            throw new EElSimpleHTTPSServerError("The method can be invoked only in WebSockets mode");
        this.FWSServer.ping();
    }

    public TElSimpleHTTPSServerThread(boolean CreateSuspended) {
        super(CreateSuspended);
    }

    /**
     * Creates a thread through a class-level virtual call. The factory is bound to owningClass by
     * name, so a subclass that declares its own create__fpcvirtualclassmethod__ gets instances of
     * its own type. The holder copies the bound method and invokes it with the boxed flag.
     */
    public static TElSimpleHTTPSServerThread create(Class<? extends TElThread> owningClass, boolean CreateSuspended) {
        VirtualClassMethodHolder t = new VirtualClassMethodHolder();
        FpcBaseProcVarType method = new VirtualClassMethodHolder(owningClass, "create__fpcvirtualclassmethod__",
                new Class[]{ Class.class, boolean.class });
        method.fpcDeepCopy(t);
        return t.invoke(CreateSuspended);
    }

    public static TElSimpleHTTPSServerThread create__fpcvirtualclassmethod__(
            Class<? extends TElThread> owningClass, boolean CreateSuspended) {
        // Factory used when owningClass is this class; it only passes on the suspended flag.
        return new TElSimpleHTTPSServerThread(CreateSuspended);
    }

    /**
     * Procedure-variable holder whose invoke casts the reflected result to this thread type.
     */
    private static final class VirtualClassMethodHolder extends FpcBaseProcVarType {
        public VirtualClassMethodHolder() {
        }
        public VirtualClassMethodHolder(Object target, String extmethprefix, Class[] paramtypes) {
            super(target, extmethprefix, paramtypes);
        }
        public VirtualClassMethodHolder(TMethod p) {
            super(p);
        }        
        public final TElSimpleHTTPSServerThread invoke(boolean CreateSuspended) {
            return (TElSimpleHTTPSServerThread)invokeObjectFunc(new Object[]{ Boolean.valueOf(CreateSuspended) });
        }
    }

    static {
        // Runs the typed-constant initializer when the class loads; it has an empty body here.
        fpc_init_typed_consts_helper();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Throws any Throwable without wrapping it. The cast to T is erased at run time, and the
        // RuntimeException return type lets callers write throw rethrow(e) so the compiler sees
        // that the branch ends.
        throw (T) thrown;
    }
}
