package obnorix.HTTPServer;

import org.freepascal.rtl.TObject;
import obnorix.Base.EElLicenseError;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElStream;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCloseConnectionEvent;
import obnorix.Base.TSBCloseReason;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBOpenConnectionEvent;
import obnorix.HTTPCommon.TElHTTPChunkedProcessor;
import obnorix.HTTPCommon.TElHTTPCompressedProcessor;
import obnorix.SSLCommon.IElSSLCertificateHandlerContainer;
import obnorix.SSLCommon.TElClientCertURLsSSLExtension;
import obnorix.SSLCommon.TSBCiphersNegotiatedEvent;
import obnorix.SSLCommon.TSBExtensionsPreparedEvent;
import obnorix.SSLCommon.TSBExtensionsReceivedEvent;
import obnorix.SSLCommon.TSBRenegotiationStartEvent;
import obnorix.SSLCommon.TSBSSLExtensionDisposition;
import obnorix.SSLServer.TElSSLServer;
import obnorix.SSLServer.TSBCertificateURLsEvent;
import obnorix.SSLServer.TSBServerKeyNeededEvent;

public class TElHTTPSServer extends TElTransportControlBase implements IElSSLCertificateHandlerContainer
{
    // this is the interface class for an HTTPS server
    protected TElSSLServer FServer;
    protected TElHTTPServerResponseParams FCurrentResponseParams;

    //chunked and compression processors for requests and server responses
    protected TElHTTPChunkedProcessor FRespChunkedProcessor;
    protected TElHTTPCompressedProcessor FReqCompressedProcessor;
    protected TElHTTPCompressedProcessor FRespCompressedProcessor;
    //web sockets server
    protected TElWebSocketServer FWSServer;
    
	protected final void sendTransferEncodedData(byte []pBuffer, int startIndex, int count)
	{
        byte[] temp = new byte[0];
		{
			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendTransferEncodedData", "Buffer:");
				SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendTransferEncodedData", pBuffer, startIndex, count);
			}
		}
		// Without current response params (before sendResponseHeaders or after responseComplete)
		// or with chunking off, bytes go to the transport unframed.
		if (FCurrentResponseParams == null || !FCurrentResponseParams.FRealChunked)
		{
			this.doSendData(pBuffer, startIndex, count);
			return;
		}
		
		// Each call produces one chunk; a zero count still goes through the encoder, which is how
		// responseComplete emits the closing chunk.
		temp = FRespChunkedProcessor.encodeData(pBuffer, startIndex, count);
		
		this.doSendData(temp, 0 , (temp == null) ? 0 : temp.length);
		byte[][] tempRef = new byte[][] { temp };
		// The encoded copy is released right after sending, so the encoder's result must not be
		// kept elsewhere.
		SBUtils.releaseArray(tempRef);
	}
	
	public final void sendResponseHeaders(TElHTTPServerRequestParams requestParams, TElHTTPServerResponseParams pResponseParams)
	{
		{
			SBUtils.checkLicenseKey();
			if ((SBUtils.swSLicenseKeySet()) && (SBUtils.swSPackageIncluded(0x0c) == false))
				throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. " + "Please check if you have a license for the components that you are trying to use.");

		}
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendResponseHeaders", "RequestParameters:");
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendResponseHeaders", "HTTPVersion: " + SBStrUtils.intToStr(requestParams.FHTTPVersion.fpcOrdinal()));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendResponseHeaders", "KeepAlive: " + SBUtils.sbBoolToStr(requestParams.getKeepAlive()));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendResponseHeaders", "AcceptGzip: " + SBUtils.sbBoolToStr(requestParams.FAcceptGZip));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendResponseHeaders", "AcceptDeflate: " + SBUtils.sbBoolToStr(requestParams.FAcceptDeflate));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendResponseHeaders", "PreferGzip: " + SBUtils.sbBoolToStr(requestParams.FPreferGzip));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendResponseHeaders", "AcceptCompression: " + SBUtils.sbBoolToStr(requestParams.FAcceptCompression));
		}
		// The params object becomes the current response and is freed by responseComplete, so the
		// caller must not reuse or free it after that call.
		this.FCurrentResponseParams = pResponseParams;
		pResponseParams.FHTTPVersion = requestParams.FHTTPVersion;
		// Keep-alive holds only when both the request asked for it and the response allows it.
		if ((!requestParams.getKeepAlive()) || (!pResponseParams.getUseKeepAlive()))
			pResponseParams.FRealKeepAlive = false;
		else
			pResponseParams.FRealKeepAlive = true;
		// HTTP version ordinal 0 never gets chunked transfer even when the caller asked for it;
		// FRealChunked, not the requested setting, decides framing for every later body write.
		if ((pResponseParams.FHTTPVersion.fpcOrdinal() == 0) || (!pResponseParams.getUseChunkedTransfer()))
			pResponseParams.FRealChunked = false;
		else
			pResponseParams.FRealChunked = true;
		pResponseParams.FGZipped = requestParams.FAcceptGZip;
		pResponseParams.FDeflated = requestParams.FAcceptDeflate;
		pResponseParams.FPreferGzip = requestParams.FPreferGzip;
		// Compression is applied only if the request accepted some encoding and the response
		// enables it; FGZipped and FDeflated just record what the client accepted.
		if (!requestParams.FAcceptCompression || !pResponseParams.getUseCompression())
			pResponseParams.FRealCompressed = false;
		else
			pResponseParams.FRealCompressed = true;
		// The level is set before the header is composed and before the encoding mode is picked,
		// so the first body write already uses it.
		this.FRespCompressedProcessor.setCompressionLevel(pResponseParams.getCompressionLevel());
		byte[] pBuffer = composeResponseHeader(pResponseParams);
		{
			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendResponseHeaders", "Response:");
				SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendResponseHeaders", pBuffer, 0, pBuffer == null ? 0 : pBuffer.length);
			}
		}
		// Deflate is the default; gzip is chosen only when the client both accepts and prefers it.
		if (!pResponseParams.FPreferGzip || !pResponseParams.FGZipped)
			this.FRespCompressedProcessor.setDeflated(true);
		else
			this.FRespCompressedProcessor.setGzipped(true);
		// Headers are sent raw, never through the chunked or compressed path.
		this.doSendData(pBuffer, 0, (pBuffer == null) ? 0 : pBuffer.length);
		byte[][] bufferRef = new byte[][] { pBuffer };
		SBUtils.releaseArray(bufferRef);
	}
	
	/**
	 * Ends the current response: flushes any compressor state, writes the terminating chunk when
	 * chunking is on, then frees the response params. Does nothing if no response is open, so a
	 * second call is harmless.
	 */
	public final void responseComplete()
	{
		byte[] buf;
		buf = new byte[0];
		if (FCurrentResponseParams != null)
		{
			// One-byte buffer with a zero count: only used to trigger flush and terminator output,
			// no payload is sent.
			buf = new byte[1];

			{
				if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ResponseComplete", "RealCompressed: " + SBUtils.sbBoolToStr(FCurrentResponseParams.FRealCompressed));
			}
			if (!FCurrentResponseParams.FRealCompressed)
			{
				if (FCurrentResponseParams.FRealChunked)
					sendTransferEncodedData(buf, 0, 0);
			}
			else
			{
				sendContentEncodedData(buf, 0, 0);

                // With gzip chosen, the final compressed flush is followed by an explicit empty
                // chunk so the chunked stream gets its terminating marker; in the deflate path no
                // extra empty chunk is sent here.
                if (FCurrentResponseParams.FRealChunked && FCurrentResponseParams.FPreferGzip && FCurrentResponseParams.FGZipped)
                    sendTransferEncodedData(buf, 0, 0);
			}

			byte[][] bufRef = new byte[][] { buf };
			SBUtils.releaseArray(bufRef);
			// freeAndNil works through an array slot, so the cleared value is copied back to clear
			// the field.
			Object[] paramsRef = { FCurrentResponseParams };
			SBUtils.freeAndNil(paramsRef);
            FCurrentResponseParams = (TElHTTPServerResponseParams) paramsRef[0];
		}
	}
	
	@Override
	public void close(boolean force)
	{
		{
			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "Close", "Silent: " + SBUtils.sbBoolToStr(force));
		}
		// A graceful close waits for the WebSocket server to finish by pumping incoming TLS data;
		// this loops until getActive turns false, so it blocks if the peer never completes the
		// close.
		if (FWSServer != null)
		{
			FWSServer.close(force);
			if (!force)
			{
				while (FWSServer.getActive())
					this.FServer.dataAvailable();
			}
		}
		// The TLS side is closed only after the WebSocket layer, and compressor state is reset so
		// the next connection starts fresh.
		this.FServer.close(force);
		this.FReqCompressedProcessor.reset();
		this.FRespCompressedProcessor.reset();
	}
	
	/**
	 * A null buffer sends zero bytes.
	 */
	public final void sendResponseData(byte[] pBuffer)
	{
		sendContentEncodedData(pBuffer, 0, (pBuffer == null) ? 0 : pBuffer.length);
	}
	
	public final void sendResponseData(byte[] pBuffer, int count)
	{
		sendContentEncodedData(pBuffer, 0, count);
	}
	
	public final void sendResponseData(byte[] pBuffer, int startIndex, int count)
	{
		sendContentEncodedData(pBuffer, startIndex, count);
	}
	
	/**
	 * Copies the stream in blocks of 0x19000 bytes (102400) until read returns 0 or less or the
	 * connection goes inactive; the buffer is released even if a write throws.
	 */
	public final void sendResponseData(TElStream pStream)
	{
		int i;
		byte[] pBuffer;
		pBuffer = new byte[0x19000];
		try
		{
			do
			{
				i = pStream.read(pBuffer, 0, (pBuffer == null) ? 0 :pBuffer.length);
				if (i > 0)
					sendContentEncodedData(pBuffer, 0, i);
			}
			while (!((i <= 0) || !getActive()));


		}
		finally
		{
			byte[][] bufferRef = new byte[][] { pBuffer };
			SBUtils.releaseArray(bufferRef);
		}
	}
	
	protected TSBOpenConnectionEvent FOnOpenConnection = new TSBOpenConnectionEvent();
	protected TSBCiphersNegotiatedEvent FOnCiphersNegotiated = new TSBCiphersNegotiatedEvent();
	protected TSBExtensionsReceivedEvent FOnExtensionsReceived = new TSBExtensionsReceivedEvent();
	protected TSBExtensionsPreparedEvent FOnExtensionsPrepared = new TSBExtensionsPreparedEvent();
	protected TSBServerKeyNeededEvent FOnKeyNeeded = new TSBServerKeyNeededEvent();
	protected TSBRenegotiationStartEvent FOnRenegotiationStart = new TSBRenegotiationStartEvent();
	protected TSBCertificateURLsEvent FOnCertificateURLs = new TSBCertificateURLsEvent();
	protected TSBCloseConnectionEvent FOnCloseConnection = new TSBCloseConnectionEvent();
	
	/**
	 * The event handlers below pass this component, not the inner SSL server given as sender, so
	 * subscribers see the HTTPS server object. Each fires only when a handler is assigned.
	 */
	protected final void doOpenConnection(TObject sender)
	{
		if (FOnOpenConnection.method.code != null)
			FOnOpenConnection.invoke(this);
	}
	
	protected final void doExtensionsReceived(TObject sender, TSBSSLExtensionDisposition disposition)
	{
		if (FOnExtensionsReceived.method.code != null)
			FOnExtensionsReceived.invoke(this, disposition);
	}
	
	protected final void doExtensionsPrepared(TObject sender, TSBSSLExtensionDisposition disposition)
	{
		if (FOnExtensionsPrepared.method.code != null)
			FOnExtensionsPrepared.invoke(this, disposition);
	}
	
	/**
	 * Returns the key supplied by the handler for the client identity and cipher suite, or an
	 * empty array when no handler is set. At debug level the identity and returned key bytes are
	 * written to the dumper.
	 */
	protected final byte[] doKeyNeeded(TObject sender, byte[] identity, TSBInteger cipherSuite)
	{
		byte[] result;
		{
			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoKeyNeeded", "Identity:");
				SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoKeyNeeded", identity, 0, identity == null ? 0 : identity.length);
			}
		}
		result = SBUtils.emptyArray();
		if (FOnKeyNeeded.method.code != null)
			result = FOnKeyNeeded.invoke(this, identity, cipherSuite);
		{
			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoKeyNeeded", "Result:");
				SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoKeyNeeded", result, 0, result == null ? 0 : result.length);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoKeyNeeded", "CipherSuite: " + SBStrUtils.intToStr(cipherSuite.value));
			}
		}
		return result;
	}
	
	protected final void doCloseConnection(TObject sender, TSBCloseReason closeType)
	{
		if (FOnCloseConnection.method.code != null)
			FOnCloseConnection.invoke(this, closeType);
	}
	
	protected final void doRenegotiationStart(TObject sender, boolean serverInitiated, TSBBoolean allowRenegotiation)
	{
		if (FOnRenegotiationStart.method.code != null)
			FOnRenegotiationStart.invoke(this, serverInitiated, allowRenegotiation);
	}
	
	protected final void doCertificateURLs(TObject sender, TElClientCertURLsSSLExtension extension, TElMemoryCertStorage certStorage)
	{
		if (FOnCertificateURLs.method.code != null)
			FOnCertificateURLs.invoke(this, extension, certStorage);
	}
	
	protected final void doCiphersNegotiated(TObject sender)
	{
		if (FOnCiphersNegotiated.method.code != null)
			FOnCiphersNegotiated.invoke(this);
	}
	

}
