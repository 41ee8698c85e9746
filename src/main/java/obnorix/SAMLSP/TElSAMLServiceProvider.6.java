package obnorix.SAMLSP;

import org.freepascal.rtl.TObject;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCertificateValidateEvent;
import obnorix.Base.TSBCloseConnectionEvent;
import obnorix.Base.TSBCloseReason;
import obnorix.Base.TSBDataEvent;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBErrorEvent;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBOpenConnectionEvent;
import obnorix.Base.TSBReceiveEvent;
import obnorix.Base.TSBSendEvent;
import obnorix.HTTPClient.TElHTTPSClient;
import obnorix.HTTPServer.TElHTTPSServer;
import obnorix.HTTPServer.TElHTTPServerRequestParams;
import obnorix.HTTPServer.TSBHTTPRequestBodyEvent;
import obnorix.HTTPServer.TSBHTTPRequestHeadersEvent;
import obnorix.SAMLCommon.SBXMLSAMLCore;
import obnorix.SAMLCommon.TElSAMLBinding;
import obnorix.SAMLCommon.TElSAMLEndpoint;
import obnorix.SAMLCommon.TElSAMLRequestAbstractType;
import obnorix.SAMLCommon.TElSAMLSOAPBinding;
import obnorix.SAMLCommon.TElSAMLStatusResponseType;
import obnorix.SAMLCommon.TSBSAMLBeforeBindingUseEvent;
import obnorix.SAMLCommon.TSBSAMLBeforeHTTPSClientUseEvent;
import obnorix.SAMLCommon.TSBSAMLBindingMode;
import obnorix.SAMLCommon.TSBSAMLBindingXMLPreparedEvent;
import obnorix.SAMLCommon.TSBSAMLBindingXMLReceivedEvent;
import obnorix.XML.TElXMLDOMDocument;

public class TElSAMLServiceProvider extends TElTransportControlBase {

    protected TSBSendEvent FOnSend = new TSBSendEvent();
    protected TSBReceiveEvent FOnReceive = new TSBReceiveEvent();
    protected TSBErrorEvent FOnSSLError = new TSBErrorEvent();
    protected TSBSAMLBeforeHTTPSClientUseEvent FOnBeforeHTTPSClientUse = new TSBSAMLBeforeHTTPSClientUseEvent();
    protected TSBSAMLBindingXMLPreparedEvent FOnBindingXMLPrepared = new TSBSAMLBindingXMLPreparedEvent();
    protected TSBSAMLBindingXMLReceivedEvent FOnBindingXMLReceived = new TSBSAMLBindingXMLReceivedEvent();
    protected TSBSAMLBeforeBindingUseEvent FOnBeforeBindingUse = new TSBSAMLBeforeBindingUseEvent();
    protected byte[] FInBuffer;
    protected int FInOffset;
    protected byte[] FOutBuffer;
    protected int FOutOffset;
    protected int FlocalErrorCode;

    /**
     * Posts the request over the SOAP binding to the endpoint from getIDPAQS((short)2) and parses
     * the reply as a status response. Returns null when there is no such endpoint or the HTTP
     * status fails the check below. On success the caller owns the returned result, which holds
     * both the parsed document and the response object.
     */
    public final TElSAMLRequestResult sendRequest(TElSAMLRequestAbstractType request)
    {
        TElSAMLEndpoint ep = getIDPAQS((short)2);
        TElSAMLRequestResult fResult = null;
        if (ep != null)
        {
            TElXMLDOMDocument doc = new TElXMLDOMDocument();
            String reqStr;
            try
            {
                // The request is serialized into a document that is freed before the network call,
                // so only the binding's string output survives this block.
                doc.appendChild(request.saveToXML(doc));
                TElSAMLBinding binding = new TElSAMLSOAPBinding();
                try
                {
                    binding.setOnXMLPrepared(FOnBindingXMLPrepared);
                    // The hook runs after the XML-prepared handler is attached but before
                    // saveRequest, so a listener can still change the binding that produces the
                    // outgoing text.
                    if (FOnBeforeBindingUse.method.code != null) {
                        FOnBeforeBindingUse.invoke(this, binding, TSBSAMLBindingMode.sbmOutgoingRequest);
                    }
                    reqStr = binding.saveRequest(doc);
                } finally {
                    Object[] holder = {binding};
                    SBUtils.freeAndNil(holder);
                    binding = (TElSAMLBinding) holder[0];
                }
            } finally {
                Object[] holder = {doc};
                SBUtils.freeAndNil(holder);
                doc = (TElXMLDOMDocument) holder[0];
            }
            TElHTTPSClient cli = new TElHTTPSClient();
            try
            {
                TElMemoryStream ms = new TElMemoryStream();
                try
                {
                    cli.setOnCertificateValidate(new TSBCertificateValidateEvent(this, "doCertificateValidate", new Class[] {TObject.class, TElX509Certificate.class, TElX509CertificateValidateResult.class}));

                    cli.setOutputStream(ms);
                    cli.getRequestHeaders().add("SOAPAction: http://www.oasis-open.org/committees/security");
                    cli.getRequestHeaders().add("Cache-Control: no-cache, no-store");
                    cli.getRequestHeaders().add("Pragma: no-cache");
                    cli.getRequestParameters().setContentType("application/soap+xml; charset=utf-8");
                    // Called last, after the default headers, content type and output stream are
                    // set, so a listener can override any of them before the post.
                    if (FOnBeforeHTTPSClientUse.method.code != null) {
                        FOnBeforeHTTPSClientUse.invoke(this, cli);
                    }
                    int res = cli.post(ep.getLocation(), reqStr);
                    String[] reqHolder = {reqStr};
                    SBUtils.releaseString(reqHolder);
                    reqStr = reqHolder[0];
                    // Integer division accepts exactly the 2xx range: 200..399 divided by 200
                    // gives 1 only for 200..399, so 3xx codes also pass here while 1xx, 4xx and
                    // 5xx return null with nothing parsed.
                    if (res / 200 == 1)
                    {
                        String resp = "";
                        TElSAMLBinding binding = new TElSAMLSOAPBinding();
                        try
                        {
                            binding.setOnXMLReceived(FOnBindingXMLReceived);
                            if (FOnBeforeBindingUse.method.code != null) {
                                FOnBeforeBindingUse.invoke(this, binding, TSBSAMLBindingMode.sbmIncomingResponse);
                            }
                            // The HTTP client has already written the body into ms, so the
                            // position must be rewound before it is read back as a string.
                            ms.setPosition(0);
                            resp = SBXMLSAMLCore.streamToStr(ms);
                            // The SOAP-unwrapped response XML is kept in reqStr from here on, so
                            // the second phase parses this value rather than the original request
                            // text.
                            reqStr = binding.loadResponse(resp);
                            String[] respHolder = {resp};
                            SBUtils.releaseString(respHolder);
                            resp = respHolder[0];
                        } finally {
                            Object[] holder = {binding};
                            SBUtils.freeAndNil(holder);
                            binding = (TElSAMLBinding) holder[0];
                        }
                    }
                    else
                        return fResult;
                } finally {
                    Object[] holder = {ms};
                    SBUtils.freeAndNil(holder);
                    ms = (TElMemoryStream) holder[0];
                }
            } finally {
                Object[] holder = {cli};
                SBUtils.freeAndNil(holder);
                cli = (TElHTTPSClient) holder[0];
            }
            // A fresh document is created here because the one used to build the request was
            // released above.
            doc = new TElXMLDOMDocument();
            TElSAMLStatusResponseType resp = null;
            try
            {
                TElMemoryStream ms = new TElMemoryStream();
                try
                {
                    byte[] buf = SBUtils.bytesOfString(reqStr);
                    ms.write(buf, 0, buf != null ? buf.length : 0);
                    ms.setPosition(0);
                    byte[][] bufHolder = {buf};
                    SBUtils.releaseArray(bufHolder);
                    buf = bufHolder[0];
                    String[] strHolder = {reqStr};
                    SBUtils.releaseString(strHolder);
                    reqStr = strHolder[0];
                    doc.loadFromStream(ms);
                    // The response object is created from the original request, so it is tied to
                    // that request before the received XML is loaded into it.
                    resp = TElSAMLStatusResponseType.createByRequest(TElSAMLStatusResponseType.class, request);
                    resp.loadFromXML(doc.getDocumentElement());
                    fResult = new TElSAMLRequestResult(doc, resp);
                } finally {
                    Object[] holder = {ms};
                    SBUtils.freeAndNil(holder);
                    ms = (TElMemoryStream) holder[0];
                }
            } catch (Throwable e) {
                // on success the document and response belong to the result; on failure they are released here
                Object[] respHolder = {resp};
                SBUtils.freeAndNil(respHolder);
                resp = (TElSAMLStatusResponseType) respHolder[0];
                Object[] docHolder = {doc};
                SBUtils.freeAndNil(docHolder);
                doc = (TElXMLDOMDocument) docHolder[0];
                Object[] resultHolder = {fResult};
                SBUtils.freeAndNil(resultHolder);
                fResult = (TElSAMLRequestResult) resultHolder[0];
                throw e;
            }
        }
        return fResult;
    }

    public final void processGenericRequest(byte[] req, byte[][] ret) throws ClassNotFoundException
    {
        TElHTTPSServer server = new TElHTTPSServer();
        try
        {
            // The embedded server runs without TLS and without automatic forbidden replies,
            // because it only parses an already received request held in memory and writes the
            // reply to FOutBuffer.
            server.setSendForbiddenAuto(false);
            server.setSSLMode(false);
            server.setOnRequestHeadersReceived(new TSBHTTPRequestHeadersEvent(this, "doRequestHeadersReceived", new Class[] {TObject.class, TElHTTPServerRequestParams.class, TSBBoolean.class}));
            
            server.setOnData(new TSBDataEvent(this, "doData", new Class[] {TObject.class, Class.forName("[B")}));
            
            server.setOnRequestBodyReceived(new TSBHTTPRequestBodyEvent(this, "doRequestBodyReceived", new Class[] {TObject.class, TElHTTPServerRequestParams.class}));
            
            server.setOnOpenConnection(new TSBOpenConnectionEvent(this, "doOpenConnection", new Class[] {TObject.class}));
            
            server.setOnCloseConnection(new TSBCloseConnectionEvent(this, "doCloseConnection", new Class[] {TObject.class, TSBCloseReason.class}));
            
            server.setOnSend(new TSBSendEvent(this, "doLocalSend", new Class[] {TObject.class, Class.forName("[B")}));
            
            server.setOnReceive(new TSBReceiveEvent(this, "doLocalReceive", new Class[] {TObject.class, Class.forName("[B"), int.class, TSBInteger.class}));
            
            server.setOnSSLError(new TSBErrorEvent(this, "doLocalSSLError", new Class[] {TObject.class, int.class, boolean.class, boolean.class}));
            
            // Input is copied so the caller's array is never read while the server consumes it; in
            // and out offsets and the error code are reset because these fields are shared by
            // every call on this instance.
            FInBuffer = SBBufferUtils.cloneArray(req);
            FInOffset = 0;
            FOutBuffer = SBUtils.emptyArray();
            FOutOffset = 0;
            FlocalErrorCode = 0;
            server.open();
            try
            {
                // The server is pumped until it has consumed the whole copied input or a local
                // callback sets an error code; an empty or null request never enters the loop and
                // returns the empty output buffer.
                while ((FInBuffer != null ? FInBuffer.length : 0) > FInOffset && FlocalErrorCode == 0)
                {
                    server.dataAvailable();
                }
                // Output is handed back only when no error occurred; on error ret[0] is left
                // untouched, so callers must not assume it was written.
                if (FlocalErrorCode == 0)
                    ret[0] = SBBufferUtils.cloneArray(FOutBuffer);
            } finally {
                server.close(true);
            }
        } finally {
            Object[] holder = {server};
            SBUtils.freeAndNil(holder);
            server = (TElHTTPSServer) holder[0];
        }
    }

    /**
     * Resets errorCode to 0 before calling the listener, so a listener that leaves it alone
     * reports success; only the first written bytes of buffer are logged.
     */
    protected final void doReceive(TObject sender, byte[] buffer, int written, TSBInteger errorCode)
    {
        if ((SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "DoReceive", "Buffer:");
            
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "DoReceive", buffer, 0, written);
        }
        TSBInteger.assign(0).fpcDeepCopy(errorCode);
        if (FOnReceive.method.code != null) {
            FOnReceive.invoke(this, buffer, written, errorCode);
        }
    }

    /**
     * Logs the whole outgoing buffer at trace level when a dumper is active, then forwards it to
     * the OnSend listener if one is assigned.
     */
    protected final void doSend(TObject sender, byte[] buffer)
    {
        if ((SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "DoSend", "Buffer:");
            
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "DoSend", buffer, 0, buffer != null ? buffer.length : 0);
        }
        if (FOnSend.method.code != null) {
            FOnSend.invoke(this, buffer);
        }
    }

    protected void doSSLError(TObject sender, int errorCode, boolean fatal, boolean remote)
    {
        if ((SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "DoSSLError", "ErrorCode: " + SBStrUtils.intToStr(errorCode));
        if (FOnSSLError.method.code != null) {
            FOnSSLError.invoke(this, errorCode, fatal, remote);
        }
    }
}
