/*
 * Adapts a simple HTTPS server into a KMIP transport. The constructor creates the inner server and
 * binds its certificate, request and listening callbacks to the protected do* methods, which pass
 * each call on to a user-assigned event only when that event has code. Requests go through
 * doRequest, which rejects all but two HTTP methods. It hands the request stream and a fresh
 * TKMIPResponseData to the OnRequestReceived handler, spins until that object reports completion,
 * then sends its stream and content type back. Nearly every public property reads or writes the
 * inner server directly, so no configuration is stored here.
 */
package obnorix.KMIPServer;

import org.freepascal.rtl.TObject;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElStream;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCertificateValidateEvent;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBTCPServerListeningStartedEvent;
import obnorix.Base.TSBTCPServerListeningStoppedEvent;
import obnorix.HTTPServer.TElHTTPServerRequestParams;
import obnorix.HTTPServer.TElHTTPServerResponseParams;
import obnorix.HTTPServer.TElSimpleHTTPSServer;
import obnorix.HTTPServer.TSBSimpleHTTPSServerRequestEvent;
import obnorix.SSLCommon.TElServerSSLExtensions;
import obnorix.SSLCommon.TSBRenegotiationAttackPreventionMode;
import obnorix.SSLCommon.TSBSSLPredefinedConfiguration;
import obnorix.SSLServer.TElSessionPool;
import obnorix.SSLServer.TSBAuthenticationLevel;

public class TElKMIPHTTPServerTransport extends TSBBaseObject 
{
	static 
	{
	    TElKMIPHTTPServerTransport.fpc_init_typed_consts_helper(); 
	}

	/**
	 * Event fields start as empty events; each do* method checks method.code for null before
	 * invoking, so an unassigned event is simply skipped.
	 */
	protected TSBCertificateValidateEvent FOnCertificateValidate = new TSBCertificateValidateEvent();
	protected TSBKMIPErrorEvent FOnError = new TSBKMIPErrorEvent();
	protected TSBRequestReceived FOnRequestReceived = new TSBRequestReceived();
	protected TSBTCPServerListeningStartedEvent FOnListeningStarted = new TSBTCPServerListeningStartedEvent();
	protected TSBTCPServerListeningStoppedEvent FOnListeningStopped = new TSBTCPServerListeningStoppedEvent();
	/**
	 * Inner server that does the listening, TLS and HTTP work; it is created in the constructor
	 * and freed in Destroy.
	 */
	protected TElSimpleHTTPSServer FServer;

	public TElKMIPHTTPServerTransport() 
	{
		super();
		FServer = new TElSimpleHTTPSServer();
		// Each callback is bound by method name plus parameter type list, so these strings and
		// Class arrays must stay in step with the do* signatures below.
		FServer.setOnCertificateValidate(new TSBCertificateValidateEvent(this, "doCertificateValidate", new Class[] {TObject.class, TElX509Certificate.class, TElX509CertificateValidateResult.class}));
		FServer.setOnRequest(new TSBSimpleHTTPSServerRequestEvent(this, "doRequest", new Class[] {TObject.class, long.class, TElHTTPServerRequestParams.class, TElHTTPServerResponseParams.class, TSBBoolean.class}));
		FServer.setOnListeningStarted(new TSBTCPServerListeningStartedEvent(this, "doListeningStarted", new Class[] {TObject.class, String.class, int.class}));
		FServer.setOnListeningStopped(new TSBTCPServerListeningStoppedEvent(this, "doListeningStopped", new Class[] {TObject.class, String.class, int.class}));
	}

	@Override
	public void Destroy() 
	{
		// The server is passed in a one-element array so freeAndNil can replace the slot, and the
		// slot's value is then copied back into FServer.
		Object[] serverRef = {FServer};
		SBUtils.freeAndNil(serverRef);
		FServer = (TElSimpleHTTPSServer) serverRef[0];
	}

	protected final void doCertificateValidate(TObject sender, TElX509Certificate certificate, TElX509CertificateValidateResult validateResult)
	{
		if (FOnCertificateValidate.method.code != null) 
		{
			FOnCertificateValidate.invoke(sender, certificate, validateResult);
		}
	}

	/**
	 * Called by the inner server for each request on a connection; handled is an out-parameter
	 * that is set to true only after the response bytes are written, and is left untouched on the
	 * 400 and error paths.
	 */
	protected final void doRequest(TObject sender, long connectionID, TElHTTPServerRequestParams requestParams, TElHTTPServerResponseParams responseParams, TSBBoolean handled)
	{
		// only the two accepted HTTP methods (ordinals 1 and 6) are processed
		if ((requestParams.getMethod().fpcOrdinal() != 1) && requestParams.getMethod().fpcOrdinal() != 6) 
		{
			// For example, a method with ordinal 3 gets status 400 and an empty body without ever
			// reaching the KMIP handler.
			responseParams.setStatusCode(400);
			responseParams.setContentLength(0);
		}
		else
		{
			// A new response object is made for each request and freed in the finally block,
			// whether the handler succeeded or threw.
			TKMIPResponseData kmipResponse = new TKMIPResponseData();
			try
			{
				responseParams.setStatusCode(200);
				// Trace output is written only when a dumper exists and its level ordinal is not
				// zero.
				if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) 
				{
				    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServerTransports", "TKMIPHTTPServerTransportThread", "ProcessRequest", "Calling DoRequestReceived");
				}
				// If no OnRequestReceived handler is assigned, nothing would ever mark kmipResponse as
				// completed, so the request is failed here instead of waiting below.
				if (FOnRequestReceived.method.code == null)
				{
					throw new Exception("No request handler assigned");
				}
				// The handler gets the connection's request stream and the response object, and it
				// signals completion through that object rather than through a return value.
				doRequestReceived(connectionID, FServer.getRequestStream(connectionID), kmipResponse);
				// wait until the request handler has completed the response
				while (!kmipResponse.getCompleted()) 
				{
				}
				// The whole response stream is read into bytes and sent with the content type the
				// handler chose.
				FServer.setResponseBytes(connectionID, SBStreams.streamReadAll(kmipResponse.getResponseStream()), kmipResponse.getContentType());
				// assign(true) builds a true value that is copied into the caller's handled
				// object, because the parameter reference itself cannot be replaced.
				TSBBoolean.assign(true).fpcDeepCopy(handled);
			}
			catch (Exception Ex)
			{
				if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) 
				{
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlError, getInternalObjectID(), "KMIPServer", "SBKMIPServerTransports", "TKMIPHTTPServerTransportThread", "ProcessRequest", "Error message: " + Ex.getMessage());
				}
				// Any exception, including the missing-handler case above, is reported through
				// OnError with its message and answered with status 404 and an empty body.
				this.doError(Ex.getMessage());
				responseParams.setStatusCode(404);
				responseParams.setContentLength(0);
			}
			finally
			{
				// The response object is released on the success path and the error path alike.
				Object[] responseRef = {kmipResponse};
				SBUtils.freeAndNil(responseRef);
			}
		}
	}

	/**
	 * Only the message text is passed on; the exception object and the connection ID are not.
	 */
	protected final void doError(String info)
	{
		if (FOnError.method.code != null) 
		{
			FOnError.invoke(info);
		}
	}

	protected final void doRequestReceived(long connectionId, TElStream requestStream, TKMIPResponseData responseCallback)
	{
		if (FOnRequestReceived.method.code != null) 
		{
			FOnRequestReceived.invoke(connectionId, requestStream, responseCallback);
		}
	}

	/**
	 * Listeners receive this transport as sender in place of the inner server's sender argument.
	 */
	protected final void doListeningStarted(TObject sender, String address, int port)
	{
		if (FOnListeningStarted.method.code != null) 
		{
			FOnListeningStarted.invoke(this, address, port);
		}
	}

	protected final void doListeningStopped(TObject sender, String address, int port)
	{
		if (FOnListeningStopped.method.code != null) 
		{
			FOnListeningStopped.invoke(this, address, port);
		}
	}

	/**
	 * From here on, accessors hold no state of their own: each reads or writes the matching
	 * setting on FServer, sometimes under another name, such as Timeout for the socket timeout or
	 * SSLMode for UseTLS.
	 */
	public final boolean getActive() { return FServer.getActive(); }

	public final boolean getAllowKeepAlive() { return FServer.getAllowKeepAlive(); }

	public final void setAllowKeepAlive(boolean value) { FServer.setAllowKeepAlive(value); }

	public final String getAuthRealm() { return FServer.getAuthRealm(); }

	public final void setAuthRealm(String value) { FServer.setAuthRealm(value); }

	public final boolean getAuthBasic() { return FServer.getAuthBasic(); }

	public final void setAuthBasic(boolean value) { FServer.setAuthBasic(value); }

	public final boolean getAuthDigest() { return FServer.getAuthDigest(); }

	public final void setAuthDigest(boolean value) { FServer.setAuthDigest(value); }

	public final int getAuthDigestExpire() { return FServer.getAuthDigestExpire(); }

	public final void setAuthDigestExpire(int value) { FServer.setAuthDigestExpire(value); }

	public final boolean getCloseConnectionOnUnauthorizedData() { return FServer.getCloseConnectionOnUnauthorizedData(); }

	public final void setCloseConnectionOnUnauthorizedData(boolean value) { FServer.setCloseConnectionOnUnauthorizedData(value); }

	public final boolean getSendForbiddenAuto() { return FServer.getSendForbiddenAuto(); }

	public final void setSendForbiddenAuto(boolean value) { FServer.setSendForbiddenAuto(value); }

	public final boolean getAllowWebSockets() { return FServer.getAllowWebSockets(); }

	public final void setAllowWebSockets(boolean value) { FServer.setAllowWebSockets(value); }

	public final boolean getAllowCustomRequests() { return FServer.getAllowCustomRequests(); }

	public final void setAllowCustomRequests(boolean value) { FServer.setAllowCustomRequests(value); }

	public final boolean getAllowOptionsResponseWithoutAuth() { return FServer.getAllowOptionsResponseWithoutAuth(); }

	public final void setAllowOptionsResponseWithoutAuth(boolean value) { FServer.setAllowOptionsResponseWithoutAuth(value); }

	public final boolean getUseChunkedTransfer() { return FServer.getUseChunkedTransfer(); }

	public final void setUseChunkedTransfer(boolean value) { FServer.setUseChunkedTransfer(value); }

	public final boolean getUseCompression() { return FServer.getUseCompression(); }

	public final void setUseCompression(boolean value) { FServer.setUseCompression(value); }

	public final int getCompressionLevel() { return FServer.getCompressionLevel(); }

	public final void setCompressionLevel(int value) { FServer.setCompressionLevel(value); }

	public final int getIncomingSpeedLimit() { return FServer.getIncomingSpeedLimit(); }

	public final void setIncomingSpeedLimit(int value) { FServer.setIncomingSpeedLimit(value); }

	public final int getOutgoingSpeedLimit() { return FServer.getOutgoingSpeedLimit(); }

	public final void setOutgoingSpeedLimit(int value) { FServer.setOutgoingSpeedLimit(value); }

	public final boolean getUseIPv6() { return FServer.getUseIPv6(); }

	public final void setUseIPv6(boolean value) { FServer.setUseIPv6(value); }

	/**
	 * DualStack lives on the server's socket settings object rather than on the server itself.
	 */
	public final boolean getDualStack() { return FServer.getSocketSettings().getDualStack(); }

	public final void setDualStack(boolean value) 
	{ 
		FServer.getSocketSettings().setDualStack(value);
	}

	public final int getTimeout() { return FServer.getSocketTimeout(); }

	public final void setTimeout(int value) { FServer.setSocketTimeout(value); }

	public final String getHost() { return FServer.getHost(); }

	public final void setHost(String value) { FServer.setHost(value); }

	public final boolean getSSLMode() { return FServer.getUseTLS(); }

	public final void setSSLMode(boolean value) { FServer.setUseTLS(value); }

	public final boolean getSSLClientAuthentication() { return FServer.getClientAuthentication(); }

	public final void setSSLClientAuthentication(boolean value) { FServer.setClientAuthentication(value); }

	public final TSBAuthenticationLevel getSSLAuthenticationLevel() { return FServer.getAuthenticationLevel(); }

	public final void setSSLAuthenticationLevel(TSBAuthenticationLevel value) { FServer.setAuthenticationLevel(value); }

	public final boolean getSSLForceCertificateChain() { return FServer.getForceCertificateChain(); }

	public final void setSSLForceCertificateChain(boolean value) { FServer.setForceCertificateChain(value); }

	public final TElSessionPool getSSLSessionPool() { return FServer.getSessionPool(); }

	public final void setSSLSessionPool(TElSessionPool value) { FServer.setSessionPool(value); }

	public final TElCustomCertStorage getCertStorage() { return FServer.getCertStorage(); }

	public final void setCertStorage(TElCustomCertStorage value) { FServer.setCertStorage(value); }

	public final TElCustomCertStorage getClientCertStorage() { return FServer.getClientCertStorage(); }

	public final void setClientCertStorage(TElCustomCertStorage value) { FServer.setClientCertStorage(value); }

	public final short getSSLVersions() { return FServer.getVersions(); }

	public final void setSSLVersions(short value) { FServer.setVersions(value); }

	public final TElServerSSLExtensions getSSLExtensions() { return FServer.getExtensions(); }

	/**
	 * Cipher suites, compression algorithms and EC curves are indexed switches; the index is
	 * passed unchanged to the inner server.
	 */
	public final boolean getSSLCipherSuite(short index) { return FServer.getCipherSuite(index); }

	public final void setSSLCipherSuite(short index, boolean value) { FServer.setCipherSuite(index, value); }

	public final int getSSLCipherSuitePriority(short index) { return FServer.getCipherSuitePriority(index); }

	public final void setSSLCipherSuitePriority(short index, int value) { FServer.setCipherSuitePriority(index, value); }

	public final boolean getSSLCompressionAlgorithm(short alg) { return FServer.getCompressionAlgorithm(alg); }

	public final void setSSLCompressionAlgorithm(short alg, boolean value) { FServer.setCompressionAlgorithm(alg, value); }

	public final boolean getECCurves(int curve) { return FServer.getECCurves(curve); }

	public final void setECCurves(int curve, boolean value) { FServer.setECCurves(curve, value); }

	public final short getSSLOptions() { return FServer.getOptions(); }

	public final void setSSLOptions(short value) { FServer.setOptions(value); }

	public final TSBRenegotiationAttackPreventionMode getRenegotiationAttackPreventionMode() { return FServer.getRenegotiationAttackPreventionMode(); }

	public final void setRenegotiationAttackPreventionMode(TSBRenegotiationAttackPreventionMode value) { FServer.setRenegotiationAttackPreventionMode(value); }
	
	/**
	 * The port is set before activation so the server listens on it when it starts; the start is
	 * then reported through doListeningStarted.
	 */
	public final void start(int port)
	{
		FServer.setPort(port);
		FServer.setActive(true);
	}
	
	public final void stop()
	{
		FServer.setActive(false);
	}
	
	/**
	 * Applies a predefined TLS profile directly to the inner server.
	 */
	public final void configureTLS(TSBSSLPredefinedConfiguration profile)
	{
		FServer.configure(profile);
	}
	
	/**
	 * Empty; the static block calls it when the class loads, so no extra initialisation runs
	 * there.
	 */
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	/**
	 * Each getter returns a new event filled by copying the stored one, so changing the returned
	 * object does not alter the handler held here.
	 */
	public TSBCertificateValidateEvent getOnCertificateValidate() 
	{
		TSBCertificateValidateEvent val = new TSBCertificateValidateEvent(); 
		FOnCertificateValidate.fpcDeepCopy(val);
		return val;
	}
	
	public TSBKMIPErrorEvent getOnError() 
	{
		TSBKMIPErrorEvent val = new TSBKMIPErrorEvent(); 
		FOnError.fpcDeepCopy(val);
		return val;
	}
	
	public TSBTCPServerListeningStartedEvent getOnListeningStarted() 
	{
		TSBTCPServerListeningStartedEvent val = new TSBTCPServerListeningStartedEvent(); 
		FOnListeningStarted.fpcDeepCopy(val);
		return val;
	}
	
	public TSBTCPServerListeningStoppedEvent getOnListeningStopped() 
	{
		TSBTCPServerListeningStoppedEvent val = new TSBTCPServerListeningStoppedEvent(); 
		FOnListeningStopped.fpcDeepCopy(val);
		return val;
	}
	
	public TSBRequestReceived getOnRequestReceived() 
	{
		TSBRequestReceived val = new TSBRequestReceived(); 
		FOnRequestReceived.fpcDeepCopy(val);
		return val;
	}
	
	/**
	 * Setters copy the given event into the existing field instead of keeping the reference, so
	 * later changes to the argument are not seen.
	 */
	public void setOnCertificateValidate(TSBCertificateValidateEvent event) 
	{
		event.fpcDeepCopy(FOnCertificateValidate);
	}
	
	public void setOnError(TSBKMIPErrorEvent event) 
	{
		event.fpcDeepCopy(FOnError);
	}
	
	public void setOnListeningStarted(TSBTCPServerListeningStartedEvent event) 
	{
		event.fpcDeepCopy(FOnListeningStarted);
	}
	
	public void setOnListeningStopped(TSBTCPServerListeningStoppedEvent event) 
	{
		event.fpcDeepCopy(FOnListeningStopped);
	}
	
	public void setOnRequestReceived(TSBRequestReceived event) 
	{
		event.fpcDeepCopy(FOnRequestReceived);
	}
}
