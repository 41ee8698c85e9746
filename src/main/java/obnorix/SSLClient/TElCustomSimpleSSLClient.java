/*
 * Wraps a TElSSLClient engine in a socket client, so callers get blocking open, send, receive and
 * close calls over TLS. The constructor hooks the engine's send, receive, data and negotiation
 * callbacks to methods here. Most of these forward to the user-settable event fields, and only
 * when a handler is assigned. open and startTLS drive the inherited message loop until the engine
 * reports active, an error code is set or the socket timeout passes; any error is then raised as
 * EElSimpleSSLClientError. receiveData hands out the decrypted bytes kept in the inherited
 * FDataBuf/FDataLen buffer, pumping the socket until enough bytes have arrived.
 */
package obnorix.SSLClient;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.EElSocketError;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElPublicKeyCrypto;
import obnorix.Base.TElPublicKeyMaterial;
import obnorix.Base.TElRemoteSigningParams;
import obnorix.Base.TElStream;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TElX509CertificateValidator;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCertificateValidateEvent;
import obnorix.Base.TSBCertificateValidity;
import obnorix.Base.TSBDataEvent;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBErrorEvent;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBReceiveEvent;
import obnorix.Base.TSBSendEvent;
import obnorix.SSLCommon.IElSSLCertificateHandlerContainer;
import obnorix.SSLCommon.SBSSLCommon;
import obnorix.SSLCommon.TElClientSSLExtensions;
import obnorix.SSLCommon.TElCustomSSLExtensions;
import obnorix.SSLCommon.TElSSLCertificateType;
import obnorix.SSLCommon.TElSSLCertificateTypeHandler;
import obnorix.SSLCommon.TElSSLClass;
import obnorix.SSLCommon.TElSSLConnectionInfo;
import obnorix.SSLCommon.TSBCertificateStatusType;
import obnorix.SSLCommon.TSBCiphersNegotiatedEvent;
import obnorix.SSLCommon.TSBExtensionsPreparedEvent;
import obnorix.SSLCommon.TSBExtensionsReceivedEvent;
import obnorix.SSLCommon.TSBRenegotiationAttackPreventionMode;
import obnorix.SSLCommon.TSBRenegotiationRequestEvent;
import obnorix.SSLCommon.TSBSSLExtensionDisposition;
import obnorix.SSLCommon.TSBSSLPredefinedConfiguration;
import obnorix.SSLCommon.TSBSSLRemoteSignEvent;
import obnorix.SSLCommon.TSBSSLServerNameType;

/**
 * Adds TLS on top of TElBaseSocketClient and passes certificate-type handler management through to
 * the wrapped engine.
 */
public class TElCustomSimpleSSLClient extends TElBaseSocketClient implements IElSSLCertificateHandlerContainer
{

	/**
	 * Handler slots the application sets through the setOn* methods; each do* callback checks
	 * method.code for null before invoking its slot, so an unassigned slot is skipped silently or,
	 * for validation, raises an error.
	 */
	protected TSBChooseCertificateEvent FOnCertificateChoose = new TSBChooseCertificateEvent();
	protected TSBCertificateValidateEvent FOnCertificateValidate = new TSBCertificateValidateEvent();
	protected TSBCertificateNeededExEvent FOnCertificateNeededEx = new TSBCertificateNeededExEvent();
	protected TSBRenegotiationRequestEvent FOnRenegotiationRequest = new TSBRenegotiationRequestEvent();
	protected TSBSSLCertValidatorPreparedEvent FOnCertValidatorPrepared = new TSBSSLCertValidatorPreparedEvent();
	protected TSBSSLCertValidatorFinishedEvent FOnCertValidatorFinished = new TSBSSLCertValidatorFinishedEvent();
	protected TSBTLSPrepareEvent FOnTLSPrepare = new TSBTLSPrepareEvent();
	protected TSBTLSEstablishedEvent FOnTLSEstablished = new TSBTLSEstablishedEvent();
	protected TSBTLSShutdownEvent FOnTLSShutdown = new TSBTLSShutdownEvent();
	protected TSBCiphersNegotiatedEvent FOnCiphersNegotiated = new TSBCiphersNegotiatedEvent();
	protected TSBCertificateStatusEvent FOnCertificateStatus = new TSBCertificateStatusEvent();
	protected TSBExtensionsReceivedEvent FOnExtensionsReceived = new TSBExtensionsReceivedEvent();
	protected TSBExtensionsPreparedEvent FOnExtensionsPrepared = new TSBExtensionsPreparedEvent();
	protected TSBClientKeyNeededEvent FOnKeyNeeded = new TSBClientKeyNeededEvent();
	protected TSBClientKeySelectedEvent FOnKeySelected = new TSBClientKeySelectedEvent();
	protected TSBSSLRemoteSignEvent FOnRemoteSign = new TSBSSLRemoteSignEvent();
	protected TNotifyEvent FOnKeepAliveResponse = new TNotifyEvent();

	/**
	 * Engine that does the TLS work; created in the constructor, released in Destroy, and the
	 * target of most getters and setters below.
	 */
	protected TElSSLClient FClient;
	/**
	 * When true, open tries to resume the engine's previous session instead of starting a full
	 * handshake.
	 */
	protected boolean FUseSSLSessionResumption;
	/**
	 * When true, open may resume even after the address or port differs from the last successful
	 * connection.
	 */
	protected boolean FForceResumeIfDestinationChanges;

	/**
	 * Builds the engine and registers this object's methods as its callbacks by name and parameter
	 * types. Each Class[] must match the target method's signature exactly, or the callback cannot
	 * be bound.
	 */
	public TElCustomSimpleSSLClient()
	{
		super();
		FClient = new TElSSLClient(null);
		// doSend and doReceive are inherited methods; they carry the engine's encrypted records
		// over the socket.
		FClient.setOnSend(new TSBSendEvent(this, "doSend", new Class[]{TObject.class, byte[].class}));
		FClient.setOnReceive(new TSBReceiveEvent(this, "doReceive", new Class[]{TObject.class, byte[].class, Integer.TYPE, TSBInteger.class}));
		// Decrypted application data comes back through the inherited handleIncomingData, which is
		// what fills the FDataLen buffer that receiveData reads from.
		FClient.setOnData(new TSBDataEvent(this, "handleIncomingData", new Class[]{TObject.class, byte[].class}));
		FClient.setOnCertificateValidate(new TSBCertificateValidateEvent(this, "doCertificateValidate", new Class[]{TObject.class, TElX509Certificate.class, TElX509CertificateValidateResult.class}));
		FClient.setOnCertificateNeededEx(new TSBCertificateNeededExEvent(this, "doCertificateNeededEx", new Class[]{TObject.class}));
		FClient.setOnError(new TSBErrorEvent(this, "doError", new Class[]{TObject.class, Integer.TYPE, Boolean.TYPE, Boolean.TYPE}));
		FClient.setOnCiphersNegotiated(new TSBCiphersNegotiatedEvent(this, "doCiphersNegotiated", new Class[]{TObject.class}));
		FClient.setOnCertificateStatus(new TSBCertificateStatusEvent(this, "doCertificateStatus", new Class[]{TObject.class, TSBCertificateStatusType.class, ArrayList.class}));
		FClient.setOnKeyNeeded(new TSBClientKeyNeededEvent(this, "doKeyNeeded", new Class[]{TObject.class, String.class, byte[][].class, TSBInteger.class}));
		FClient.setOnKeySelected(new TSBClientKeySelectedEvent(this, "doKeySelected", new Class[]{TObject.class, byte[].class}));
		FClient.setOnExtensionsReceived(new TSBExtensionsReceivedEvent(this, "doExtensionsReceived", new Class[]{TObject.class, TSBSSLExtensionDisposition.class}));
		FClient.setOnExtensionsPrepared(new TSBExtensionsPreparedEvent(this, "doExtensionsPrepared", new Class[]{TObject.class, TSBSSLExtensionDisposition.class}));
		FClient.setOnRenegotiationRequest(new TSBRenegotiationRequestEvent(this, "doRenegotiationRequest", new Class[]{TObject.class, TSBBoolean.class}));
		FClient.setOnRemoteSign(new TSBSSLRemoteSignEvent(this, "doRemoteSign", new Class[]{TObject.class, TElPublicKeyMaterial.class, TElPublicKeyCrypto.class, byte[].class}));
		FClient.setOnCertValidatorPrepared(new TSBSSLCertValidatorPreparedEvent(this, "doCertValidatorPrepared", new Class[]{TObject.class, TElX509CertificateValidator.class, TElX509Certificate.class}));
		FClient.setOnCertValidatorFinished(new TSBSSLCertValidatorFinishedEvent(this, "doCertValidatorFinished", new Class[]{TObject.class, TElX509CertificateValidator.class, TElX509Certificate.class, TElX509CertificateValidateResult.class}));
		FClient.setOnInitSession(new TSBSSLInitSessionEvent(this, "doInitSession", new Class[]{TObject.class, Boolean.TYPE}));
		FClient.setOnOpenSession(new TSBSSLOpenSessionEvent(this, "doOpenSession", new Class[]{TObject.class, Boolean.TYPE}));
		FClient.setOnCloseSession(new TSBSSLCloseSessionEvent(this, "doCloseSession", new Class[]{TObject.class, Boolean.TYPE}));
		FClient.setOnCertificateChoose(new TSBChooseCertificateEvent(this, "doCertificateChoose", new Class[]{TObject.class, TElX509Certificate[].class, int[].class}));
		// Default port is 443; the data buffer starts empty and resumption is off until enabled.
		setPort(443);
		FDataLen = 0;
		FUseSSLSessionResumption = false;
		FForceResumeIfDestinationChanges = false;
	}

	/**
	 * Frees the engine through the one-element array that freeAndNil works on, then stores
	 * whatever the array holds back into FClient before the base class is torn down.
	 */
	public void Destroy()
	{
		Object[] Temp = new Object[1];
		Temp[0] = FClient;
		SBUtils.freeAndNil(Temp);
		FClient = (TElSSLClient)Temp[0];
		super.Destroy();
	}

	public TElSSLClient getClient()
	{
		return FClient;
	}

	/**
	 * Exposes the engine as its TElSSLClass base type, which open uses to read the option flags.
	 */
	public final TElSSLClass getControl()
	{
		return FClient;
	}

	public final void configure(TSBSSLPredefinedConfiguration configuration)
	{
		FClient.configure(configuration);
	}

	/**
	 * Connects the socket, starts or resumes the handshake, and blocks until the engine is active.
	 * On failure the last destination is cleared and an exception carrying the error code is
	 * thrown.
	 */
	public void open()
	{
		openSocket();
		// Clears any error left from an earlier connection, so only errors raised during this
		// handshake stop the wait loop below.
		FErrorCode = 0;
		if (FDoUseInternalSocket)
		{
			// When bit 0x10 of the engine options is set, the server-name extension is rebuilt
			// with a single host-name entry holding the current address.
			if ((short)(getControl().getOptions() & 0x10) == 0x00000010)
			{
				getExtensions().getServerName().setEnabled(true);
				getExtensions().getServerName().clear();
				getExtensions().getServerName().add();
				getExtensions().getServerName().getName(0).setName(getAddress());
				getExtensions().getServerName().getName(0).setNameType(TSBSSLServerNameType.ntHostName);
			}
			// Host and IP are passed to the engine only when the internal socket is in use.
			FClient.setRemoteHost(getRemoteHost());
			FClient.setRemoteIP(getRemoteIP());
		}
		boolean resume = false;
		// A resume request is dropped when the destination changed since the last successful open.
		// For example, last port 443 and now 8443 gives a full handshake, unless
		// FForceResumeIfDestinationChanges is set.
		resume = FUseSSLSessionResumption;
		if (FUseInternalSocket && !FForceResumeIfDestinationChanges)
		{
			if (system.fpc_unicodestr_compare_equal(getAddress(), FLastDestAddress) != 0 || getPort() != FLastDestPort)
				resume = false;
		}
		// Discards any unread bytes from a previous session so that receiveData starts clean.
		FDataLen = 0;
		// Resume is tried only if the engine reports a session it can resume; otherwise a normal
		// handshake starts.
		if (resume && FClient.getCanResume())
			FClient.resume();
		else
			FClient.open();
		// Start tick for the handshake timeout measured in the loop below.
		int t = (int)SBDateUtils.getTickCount();
		while (!FClient.getActive())
		{
			// Any error, whether raised by a callback through doError or set by the checks below,
			// ends the wait.
			if (FErrorCode != 0)
				break;
			// timeout and elapsed time are compared as unsigned values
			if (getSocketTimeout() > 0
					&& Integer.compareUnsigned(getSocketTimeout(), SBDateUtils.tickDiff(t, (int)SBDateUtils.getTickCount())) <= 0)
			{
				// Timeout path: with a socket timeout of 5000 and 5200 ticks elapsed, the unsigned
				// compare gives a value of at most 0, so the timeout error code is recorded.
				FErrorCode = 0x00012002;
				doError(this, FErrorCode, true, false);
				// Goes back to the loop test, where the error code just set breaks out before
				// another message-loop pass.
				continue;
			}
			// One pass of the message loop moves handshake records; a false result is recorded as
			// a connection error.
			if (!doMessageLoop(false))
			{
				FErrorCode = 0x00012001;
				doError(this, FErrorCode, true, false);
			}
		}
		// A successful internal-socket connection is remembered as the last destination, which the
		// resume check above compares against on the next open.
		if (FErrorCode == 0 && FUseInternalSocket)
		{
			FLastDestAddress = FAddress;
			FLastDestPort = FPort;
		}
		else
		{
			// After a failure, or with an external socket, the remembered destination is cleared,
			// so the next open compares against an empty address and port 0.
			FLastDestAddress = "";
			FLastDestPort = 0;
		}
		if (FErrorCode != 0)
		{
			String fmt = "Connection failed due to error %d";
			// Certificate-validation error codes get their own message text; both texts take the
			// code as their only argument.
			if (SBSSLCommon.isCertificateValidationError(FErrorCode))
				fmt = "TLS certificate validation failed: error %d; the connection will be terminated";
			throw new EElSimpleSSLClientError(FErrorCode, fmt, FErrorCode);
		}
	}

	protected void doDataAvailable()
	{
		FClient.dataAvailable();
	}

	/**
	 * Records the code only when setCode is true, then forwards all arguments to the OnError
	 * handler if one is set. The engine's errors arrive here, and open and startTLS call it
	 * directly.
	 */
	protected void doError(TObject sender, int errorCode, boolean setCode, boolean notify)
	{
		if (setCode)
			FErrorCode = errorCode;
		if (FOnError.method.code != null)
		{
			TSBErrorEvent m;
			m = FOnError;
			m.invoke(this, errorCode, setCode, notify);
		}
	}

	/**
	 * Active only when the base socket and the TLS engine are both active.
	 */
	public boolean getActive()
	{
		return super.getActive() && FClient.getActive();
	}

	protected final short getActiveCipherSuite()
	{
		return FClient.getCipherSuite();
	}

	public final short getCipherSuite()
	{
		return getActiveCipherSuite();
	}

	public final boolean getCipherSuite(short index)
	{
		return FClient.getCipherSuite(index);
	}

	public final boolean getECCurve(int index)
	{
		return FClient.getECCurves(index);
	}

	public final int getCipherSuitePriority(short index)
	{
		return FClient.getCipherSuitePriority(index);
	}

	public final void setCipherSuitePriority(short index, int cspriority)
	{
		FClient.setCipherSuitePriority(index, cspriority);
	}

	public final short getCurrentVersion()
	{
		return FClient.getCurrentVersion();
	}

	public final byte[] getSessionID()
	{
		return FClient.getSessionID();
	}

	public final boolean getEnabled()
	{
		return FClient.getEnabled();
	}

	public final TElCustomCertStorage getCertStorage()
	{
		return FClient.getCertStorage();
	}

	public final void setCertStorage(TElCustomCertStorage value)
	{
		FClient.setCertStorage(value);
	}

	public final void setCipherSuite(short index, boolean value)
	{
		FClient.setCipherSuite(index, value);
	}

	public final void setECCurve(int index, boolean Value)
	{
		FClient.setECCurves(index, Value);
	}

	public final void setEnabled(boolean value)
	{
		FClient.setEnabled(value);
	}

	/**
	 * Marks the result invalid with reason 0 before calling the handler, so the certificate is
	 * rejected unless the handler changes it. With no handler assigned, an exception is thrown
	 * instead of accepting the certificate.
	 */
	protected final void doCertificateValidate(TObject sender, TElX509Certificate certificate, TElX509CertificateValidateResult result)
	{
		result.Validity = TSBCertificateValidity.cvInvalid;
		result.Reason = 0;
		if (FOnCertificateValidate.method.code == null)
			throw new EElSimpleSSLClientError(0x0001200C, "Certificate validation handler is not assigned. Please handle the OnCertificateValidate event and implement proper certificate validation code there.");
		TSBCertificateValidateEvent m;
		m = FOnCertificateValidate;
		m.invoke(this, certificate, result);
	}

	/**
	 * Returns the handler's certificate, or null when no handler is set.
	 */
	protected final TElX509Certificate doCertificateNeededEx(TObject sender)
	{
		TElX509Certificate result = null;
		if (FOnCertificateNeededEx.method.code == null)
			result = null;
		else
		{
			TSBCertificateNeededExEvent m;
			m = FOnCertificateNeededEx;
			result = m.invoke(this);
		}
		return result;
	}

	/**
	 * Passes the handler a separate array holding the same certificate references, and the index
	 * through a one-element array. The chosen index is written back to index[0]; with no handler
	 * it keeps its incoming value.
	 */
	protected final void doCertificateChoose(TObject sender, TElX509Certificate[] certs, int[] index)
	{
		TElX509Certificate[] xcerts = new TElX509Certificate[certs != null ? certs.length : 0];
		system.fpc_copy_shallow_array(certs, xcerts, -1, -1);
		if (!(FOnCertificateChoose.method.code == null))
		{
			TSBChooseCertificateEvent m;
			m = FOnCertificateChoose;
			int[] indexRef = new int[1];
			indexRef[0] = index[0];
			m.invoke(this, xcerts, indexRef);
			index[0] = indexRef[0];
		}
	}

	/**
	 * The handler sets the shared TSBBoolean to allow or refuse the renegotiation; with no handler
	 * the engine's incoming value is kept.
	 */
	protected final void doRenegotiationRequest(TObject sender, TSBBoolean block)
	{
		if (FOnRenegotiationRequest.method.code != null)
		{
			TSBRenegotiationRequestEvent m;
			m = FOnRenegotiationRequest;
			m.invoke(this, block);
		}
	}

	/**
	 * Returns the handler's signature bytes, or an empty array when no handler is assigned.
	 */
	protected final byte[] doRemoteSign(TObject sender, TElPublicKeyMaterial keyMaterial, 
		TElPublicKeyCrypto crypto, byte[] inData)
	{
		byte[] result = null;
		result = new byte[0];
		if (FOnRemoteSign.method.code != null)
		{
			TSBSSLRemoteSignEvent m;
			m = FOnRemoteSign;
			result = m.invoke(this, keyMaterial, crypto, inData);
		}
		return result;
	}

	/**
	 * Lets the handler swap or adjust the validator; with no handler the engine's own validator is
	 * returned unchanged.
	 */
	protected final TElX509CertificateValidator doCertValidatorPrepared(TObject sender, TElX509CertificateValidator validator, 
		TElX509Certificate certificate)
	{
		TElX509CertificateValidator result = null;
		result = validator;
		if (FOnCertValidatorPrepared.method.code != null)
		{
			TSBSSLCertValidatorPreparedEvent m;
			m = FOnCertValidatorPrepared;
			result = m.invoke(this, validator, certificate);
		}
		return result;
	}

	protected final void doCertValidatorFinished(TObject sender, TElX509CertificateValidator validator, 
		TElX509Certificate certificate, TElX509CertificateValidateResult result)
	{
		if (FOnCertValidatorFinished.method.code != null)
		{
			TSBSSLCertValidatorFinishedEvent m;
			m = FOnCertValidatorFinished;
			m.invoke(this, validator, certificate, result);
		}
	}

	/**
	 * OnTLSPrepare fires only when the engine passes true for the flag; calls with false do
	 * nothing.
	 */
	protected final void doInitSession(TObject sender, boolean server)
	{
		if (server)
			if (FOnTLSPrepare.method.code != null)
			{
				TSBTLSPrepareEvent m;
				m = FOnTLSPrepare;
				m.invoke(this);
			}
	}

	/**
	 * OnTLSEstablished fires only when the flag passed in is true.
	 */
	protected final void doOpenSession(TObject sender, boolean server)
	{
		if (server)
			if (FOnTLSEstablished.method.code != null)
			{
				TSBTLSEstablishedEvent m;
				m = FOnTLSEstablished;
				m.invoke(this);
			}
	}

	/**
	 * OnTLSShutdown fires only when the flag passed in is true.
	 */
	protected final void doCloseSession(TObject sender, boolean server)
	{
		if (server)
			if (FOnTLSShutdown.method.code != null)
			{
				TSBTLSShutdownEvent m;
				m = FOnTLSShutdown;
				m.invoke(this);
			}
	}

	/**
	 * Closes the TLS layer first, then the socket through the base class. An engine exception is
	 * rethrown only when the default exception handler asks for it; otherwise the socket still
	 * closes.
	 */
	protected void intClose(boolean nonblocking)
	{
		try
		{
			FClient.close(nonblocking);
		}
		catch (Exception e)
		{
			if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
				throw e;
		}
		super.intClose(nonblocking);
	}

	public final short getVersions()
	{
		return FClient.getVersions();
	}

	public final short getSSLOptions()
	{
		return FClient.getOptions();
	}

	public final void setSSLOptions(short value)
	{
		FClient.setOptions(value);
	}

	/**
	 * Each send stores the current tick in FLastOpTick before the engine encrypts and writes the
	 * bytes.
	 */
	public final void sendData(byte[] buffer, int size)
	{
		FLastOpTick = (int)SBDateUtils.getTickCount();
		FClient.sendData(buffer, 0, size);
	}

	/**
	 * A null buffer is sent with offset 0 and size 0.
	 */
	public final void sendData(byte[] buffer)
	{
		if (buffer != null)
		{
			sendData(buffer, 0, buffer.length);
		}
		else
		{
			sendData(buffer, 0, 0);
		}
	}

	public final void sendData(byte[] buffer, int offset, int size)
	{
		FLastOpTick = (int)SBDateUtils.getTickCount();
		FClient.sendData(buffer, offset, size);
	}

	/**
	 * Sends a data record with no payload and updates the last-operation tick.
	 */
	public final void sendEmptyDataPacket()
	{
		FLastOpTick = (int)SBDateUtils.getTickCount();
		FClient.sendEmptyDataPacket();
	}

	/**
	 * Fills buffer from received data and writes the byte count back into size. With exact true it
	 * waits for size bytes; otherwise it returns as soon as any bytes are buffered. Data left
	 * after the connection closes can still be read.
	 */
	public final void receiveData(byte[] buffer, TSBInteger size, boolean exact)
	{
		// Fails only when the engine is inactive and nothing is left in the buffer.
		if (!FClient.getActive() && FDataLen == 0)
			throw new EElSimpleSSLClientError(0x0001200B, "Connection not present");
		FLastOpTick = (int)SBDateUtils.getTickCount();
		// The loop runs while this flag stays true; the timeout branch below may clear it to stop
		// waiting.
		FDataReceived = true;
		if (FClient.getActive())
		{
			// Keeps pumping while fewer bytes are buffered than requested and the engine is still
			// active.
			while (TSBInteger.greater(size, FDataLen) && FDataReceived && FClient.getActive())
			{
				// Non-exact reads stop at the first buffered bytes instead of waiting for the full
				// size.
				if (!exact && FDataLen > 0)
					break;
				if (!doMessageLoop(true))
					throw new EElSimpleSSLClientError(0x00012001, "Connection error %d", 0x00012001);
				try
				{
					// With an external socket the engine is told to pull data straight away; with
					// the internal socket it waits for readability first.
					if (!FDoUseInternalSocket)
						FClient.dataAvailable();
					else
					{
						// Socket timeout 0 is turned into -1 for canReceive; any other value is
						// passed as it is.
						int timeout = -1;
						if (getSocketTimeout() != 0)
							timeout = getSocketTimeout();
						else
							timeout = -1;
						// When nothing became readable in time, the read fails if the buffer falls
						// short of what was asked, for example 10 of 16 bytes on an exact read, or
						// 0 bytes on a non-exact one. In the other cases FDataReceived is set to
						// exact.
						if (!FSocket.canReceive(timeout))
						{
							if (exact && TSBInteger.not_equal(TSBInteger.assign(FDataLen), size) || !exact && FDataLen == 0)
								throw new EElSimpleSSLClientError(0x0001780E, "Connection timeout");
							else
								FDataReceived = exact;
						}
						else
							FClient.dataAvailable();
					}
				}
				catch (EElSimpleSSLClientError E)
				{
					// An error with bytes already buffered is logged and ends the loop, so those
					// bytes are still returned; with an empty buffer the error is rethrown.
					if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
						SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLClient", "SBSimpleSSL", "TElCustomSimpleSSLClient", "ReceiveData", E);
					if (FDataLen <= 0)
						throw E;
					break;
				}
			}
		}
		// An empty buffer reports size 0.
		if (FDataLen <= 0)
			TSBInteger.assign(0).fpcDeepCopy(size);
		else
		{
			// Copies the smaller of the request and the buffered amount, for example min(16, 40) =
			// 16; a zero count or an empty destination reports 0.
			int toGet = (int)(SBUtils.min((long)size.value, (long)FDataLen));
			if (toGet <= 0 || (buffer != null ? buffer.length : 0) == 0)
				TSBInteger.assign(0).fpcDeepCopy(size);
			else
			{
				SBBufferUtils.sbMove(FDataBuf, 0, buffer, 0, toGet);
				// When less was requested than is buffered, the rest is moved to the front and
				// FDataLen drops by the requested size.
				if (TSBInteger.lower(size, FDataLen))
				{
					SBBufferUtils.sbMove(FDataBuf, TSBInteger.assign(size), FDataBuf, 0, TSBInteger.assign(TSBInteger.minus(FDataLen, size)));
					FDataLen -= size.value;
				}
				else
				{
					// Otherwise everything buffered was taken, so the count reported is FDataLen
					// and the buffer is emptied.
					TSBInteger.assign(FDataLen).fpcDeepCopy(size);
					FDataLen = 0;
				}
				// Shrinks the buffer once more than half of it is unused, for example capacity 100
				// holding 30 bytes is cut to 30.
				if (((FDataBuf != null ? FDataBuf.length : 0)>>>1) > FDataLen)
					FDataBuf = (byte[])system.fpc_setlength_dynarr_generic(FDataBuf, new byte[FDataLen], false, true);
			}
		}
	}

	/**
	 * Reads into a temporary array sized to the request, then copies only the bytes received to
	 * buffer at offset and returns their count.
	 */
	public final int receiveData(byte[] buffer, int offset, int size, boolean exact)
	{
		TSBInteger tempSize = new TSBInteger();
		byte[] tempBuffer = new byte[0];
		try
		{
			TSBInteger.assign(size).fpcDeepCopy(tempSize);
			tempBuffer = (byte[])system.fpc_setlength_dynarr_generic(tempBuffer, new byte[TSBInteger.assign(tempSize)], false, true);
			receiveData(tempBuffer, tempSize, exact);
			int result = TSBInteger.assign(tempSize);
			SBBufferUtils.sbMove(tempBuffer, 0, buffer, offset, TSBInteger.assign(tempSize));
			return result;
		}
		finally
		{
			// The temporary array is released even when the read throws.
			byte[][] Temp = new byte[1][];
			system.fpc_initialize_array_dynarr(Temp, 0);
			Temp[0] = tempBuffer;
			SBUtils.releaseArray(Temp);
			tempBuffer = Temp[0];
		}
	}

	public final void setVersions(short value)
	{
		FClient.setVersions(value);
	}

	public final boolean getUseExtendedMasterSecret()
	{
		return FClient.getUseExtendedMasterSecret();
	}

	public final void setUseExtendedMasterSecret(boolean value)
	{
		FClient.setUseExtendedMasterSecret(value);
	}

	public final TSBRenegotiationAttackPreventionMode getRenegotiationAttackPreventionMode()
	{
		return FClient.getRenegotiationAttackPreventionMode();
	}

	public final void setRenegotiationAttackPreventionMode(TSBRenegotiationAttackPreventionMode value)
	{
		FClient.setRenegotiationAttackPreventionMode(value);
	}

	/**
	 * Converts text with SBUtils.bytesOfString, sends it, then releases the byte array.
	 */
	public final void sendText(String text)
	{
		byte[] raw = SBUtils.bytesOfString(text);
		sendData(raw, (text == null ? 0 : text.length()));
		byte[][] Temp = new byte[1][];
		system.fpc_initialize_array_dynarr(Temp, 0);
		Temp[0] = raw;
		SBUtils.releaseArray(Temp);
	}

	/**
	 * Passes the caller's one-element arrays to the engine through local copies and writes the
	 * engine's validity and reason back into them.
	 */
	public final void internalValidate(TSBCertificateValidity[] validity, int[] reason)
	{
		TSBCertificateValidity[] validityRef = new TSBCertificateValidity[1];
		system.fpc_initialize_array_object(validityRef, 0, TSBCertificateValidity.cvOk);
		validityRef[0] = validity[0];
		int[] reasonRef = new int[1];
		reasonRef[0] = reason[0];
		FClient.internalValidate(validityRef, reasonRef);
		validity[0] = validityRef[0];
		reason[0] = reasonRef[0];
	}

	/**
	 * Returns the engine's result for the keep-alive request.
	 */
	public final boolean sendKeepAlive()
	{
		return FClient.sendKeepAlive();
	}

	/**
	 * Copies settings from another client: base properties, SRP credentials, the resumption flag
	 * and the engine state. The remembered last destination is copied only when both clients use
	 * the internal socket, so a resume check after the copy stays valid.
	 */
	public final void join(TElCustomSimpleSSLClient source)
	{
		super.assign(source);
		this.setSRPUserName(source.getSRPUserName());
		this.setSRPPassword(source.getSRPPassword());
		this.FUseSSLSessionResumption = source.FUseSSLSessionResumption;
		FClient.join(source.FClient);
		if (FUseInternalSocket && source.FUseInternalSocket)
		{
			FLastDestAddress = source.FLastDestAddress;
			FLastDestPort = source.FLastDestPort;
		}
	}

	/**
	 * Switches an existing plain connection to TLS. It does nothing if the engine is already
	 * enabled; otherwise it opens a fresh handshake and waits like open, throwing on any error
	 * code.
	 */
	public void startTLS()
	{
		if (!FClient.getEnabled())
		{
			// The engine is closed without blocking before it is enabled and opened for the new
			// handshake.
			FClient.close(true);
			FClient.setEnabled(true);
			FClient.open();
			int t = (int)SBDateUtils.getTickCount();
			while (!FClient.getActive())
			{
				if (FErrorCode != 0)
					break;
				// timeout and elapsed time are compared as unsigned values
				if (getSocketTimeout() > 0)
					if (Integer.compareUnsigned(getSocketTimeout(), SBDateUtils.tickDiff(t, (int)SBDateUtils.getTickCount())) <= 0)
					{
						FErrorCode = 0x00012002;
						doError(this, FErrorCode, true, false);
					}
				if (!doMessageLoop(false))
				{
					FErrorCode = 0x00012001;
					doError(this, FErrorCode, true, false);
				}
			}
			if (FErrorCode != 0)
			{
				String fmt = "Connection failed due to error %d";
				if (SBSSLCommon.isCertificateValidationError(FErrorCode))
					fmt = "TLS certificate validation failed: error %d; the connection will be terminated";
				throw new EElSimpleSSLClientError(FErrorCode, fmt, FErrorCode);
			}
		}
	}

	/**
	 * Stops TLS while leaving the socket to the caller. A socket error during close is only
	 * logged, and the engine is always disabled after it.
	 */
	public void stopTLS(boolean nonblocking)
	{
		if (FClient.getEnabled())
		{
			try
			{
				FClient.close(nonblocking);
			}
			catch (EElSocketError E)
			{
				if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
					SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLClient", "SBSimpleSSL", "TElCustomSimpleSSLClient", "StopTLS", E);
			}
			FClient.setEnabled(false);
		}
	}

	public final void renegotiateCiphers()
	{
		FClient.renegotiateCiphers();
	}

	protected final void doCiphersNegotiated(TObject sender)
	{
		if (FOnCiphersNegotiated.method.code != null)
		{
			TSBCiphersNegotiatedEvent m;
			m = FOnCiphersNegotiated;
			m.invoke(this);
		}
	}

	protected final short getCompressionAlgorithm()
	{
		return FClient.getCompressionAlgorithm();
	}

	public final boolean getCompressionAlgorithm(short index)
	{
		return FClient.getCompressionAlgorithm(index);
	}

	public final TElClientSSLExtensions getExtensions()
	{
		return FClient.getExtensions();
	}

	public final TElCustomSSLExtensions getPeerExtensions()
	{
		return FClient.getPeerExtensions();
	}

	public final void setCompressionAlgorithm(short index, boolean aValue)
	{
		FClient.setCompressionAlgorithm(index, aValue);
	}

	protected final void doCertificateStatus(TObject sender, TSBCertificateStatusType type, ArrayList status)
	{
		if (FOnCertificateStatus.method.code != null)
		{
			TSBCertificateStatusEvent m;
			m = FOnCertificateStatus;
			m.invoke(this, type, status);
		}
	}

	protected final void doExtensionsReceived(TObject sender, TSBSSLExtensionDisposition extensionsDisposition)
	{
		if (FOnExtensionsReceived.method.code != null)
		{
			TSBExtensionsReceivedEvent m;
			m = FOnExtensionsReceived;
			m.invoke(this, extensionsDisposition);
		}
	}

	protected final void doExtensionsPrepared(TObject sender, TSBSSLExtensionDisposition extensionsDisposition)
	{
		if (FOnExtensionsPrepared.method.code != null)
		{
			TSBExtensionsPreparedEvent m;
			m = FOnExtensionsPrepared;
			m.invoke(this, extensionsDisposition);
		}
	}

	/**
	 * Returns the handler's key bytes, or an empty array when no handler is set. The anchors value
	 * goes to the handler through a one-element array, and any change is written back to
	 * anchors[0].
	 */
	protected final byte[] doKeyNeeded(TObject sender, String targetName, byte[][] anchors, 
		TSBInteger keyType)
	{
		byte[] result = null;
		result = SBUtils.emptyArray();
		if (FOnKeyNeeded.method.code != null)
		{
			TSBClientKeyNeededEvent m;
			m = FOnKeyNeeded;
			byte[][] anchorsRef = new byte[1][];
			system.fpc_initialize_array_dynarr(anchorsRef, 0);
			anchorsRef[0] = anchors[0];
			result = m.invoke(this, targetName, anchorsRef, keyType);
			anchors[0] = anchorsRef[0];
		}
		return result;
	}

	protected final void doKeySelected(TObject sender, byte[] keyIdentifier)
	{
		if (FOnKeySelected.method.code != null)
		{
			TSBClientKeySelectedEvent m;
			m = FOnKeySelected;
			m.invoke(this, keyIdentifier);
		}
	}

	public final TElCustomCertStorage getClientCertStorage()
	{
		return FClient.getClientCertStorage();
	}

	public final void setClientCertStorage(TElCustomCertStorage value)
	{
		FClient.setClientCertStorage(value);
	}

	public final long getTotalBytesSent()
	{
		return FClient.getTotalBytesSent();
	}

	public final long getTotalBytesReceived()
	{
		return FClient.getTotalBytesReceived();
	}

	public final TElSSLConnectionInfo getConnectionInfo()
	{
		return FClient.getConnectionInfo();
	}

	public final TElRemoteSigningParams getRemoteSigningParams()
	{
		return FClient.getRemoteSigningParams();
	}

	public final TElStream getEarlyData()
	{
		return FClient.getEarlyData();
	}

	public final void setEarlyData(TElStream value)
	{
		FClient.setEarlyData(value);
	}

	public final boolean getAutoValidateCertificates()
	{
		return FClient.getAutoValidateCertificates();
	}

	public final void setAutoValidateCertificates(boolean value)
	{
		FClient.setAutoValidateCertificates(value);
	}

	public final String getSRPUserName()
	{
		return FClient.getSRPUsername();
	}

	public final void setSRPUserName(String value)
	{
		FClient.setSRPUsername(value);
	}

	public final String getSRPPassword()
	{
		return FClient.getSRPPassword();
	}

	public final void setSRPPassword(String value)
	{
		FClient.setSRPPassword(value);
	}

	/**
	 * The engine serves as the certificate-handler container; these three methods forward to it
	 * through that interface.
	 */
	public final void addCertTypeHandler(TElSSLCertificateTypeHandler handler)
	{
		((IElSSLCertificateHandlerContainer)FClient).addCertTypeHandler(handler);
	}

	public final void removeCertTypeHandler(TElSSLCertificateTypeHandler handler)
	{
		((IElSSLCertificateHandlerContainer)FClient).removeCertTypeHandler(handler);
	}

	public final TElSSLCertificateTypeHandler getCertTypeHandler(TElSSLCertificateType certType)
	{
		return ((IElSSLCertificateHandlerContainer)FClient).getCertTypeHandler(certType);
	}
	public boolean getForceResumeIfDestinationChanges()
	{
		return FForceResumeIfDestinationChanges;
	}

	/**
	 * Each getOn* getter builds a new event object and fills it from the stored slot with
	 * fpcDeepCopy, rather than returning the field itself.
	 */
	public TSBSSLCertValidatorFinishedEvent getOnCertValidatorFinished()
	{
		TSBSSLCertValidatorFinishedEvent t = new TSBSSLCertValidatorFinishedEvent();
		FOnCertValidatorFinished.fpcDeepCopy(t);
		return t;
	}

	public TSBSSLCertValidatorPreparedEvent getOnCertValidatorPrepared()
	{
		TSBSSLCertValidatorPreparedEvent t = new TSBSSLCertValidatorPreparedEvent();
		FOnCertValidatorPrepared.fpcDeepCopy(t);
		return t;
	}

	public TSBChooseCertificateEvent getOnCertificateChoose()
	{
		TSBChooseCertificateEvent t = new TSBChooseCertificateEvent();
		FOnCertificateChoose.fpcDeepCopy(t);
		return t;
	}

	public TSBCertificateNeededExEvent getOnCertificateNeededEx()
	{
		TSBCertificateNeededExEvent t = new TSBCertificateNeededExEvent();
		FOnCertificateNeededEx.fpcDeepCopy(t);
		return t;
	}

	public TSBCertificateStatusEvent getOnCertificateStatus()
	{
		TSBCertificateStatusEvent t = new TSBCertificateStatusEvent();
		FOnCertificateStatus.fpcDeepCopy(t);
		return t;
	}

	public TSBCertificateValidateEvent getOnCertificateValidate()
	{
		TSBCertificateValidateEvent t = new TSBCertificateValidateEvent();
		FOnCertificateValidate.fpcDeepCopy(t);
		return t;
	}

	public TSBCiphersNegotiatedEvent getOnCiphersNegotiated()
	{
		TSBCiphersNegotiatedEvent t = new TSBCiphersNegotiatedEvent();
		FOnCiphersNegotiated.fpcDeepCopy(t);
		return t;
	}

	public TSBExtensionsPreparedEvent getOnExtensionsPrepared()
	{
		TSBExtensionsPreparedEvent t = new TSBExtensionsPreparedEvent();
		FOnExtensionsPrepared.fpcDeepCopy(t);
		return t;
	}

	public TSBExtensionsReceivedEvent getOnExtensionsReceived()
	{
		TSBExtensionsReceivedEvent t = new TSBExtensionsReceivedEvent();
		FOnExtensionsReceived.fpcDeepCopy(t);
		return t;
	}

	public TSBClientKeyNeededEvent getOnKeyNeeded()
	{
		TSBClientKeyNeededEvent t = new TSBClientKeyNeededEvent();
		FOnKeyNeeded.fpcDeepCopy(t);
		return t;
	}

	public TSBClientKeySelectedEvent getOnKeySelected()
	{
		TSBClientKeySelectedEvent t = new TSBClientKeySelectedEvent();
		FOnKeySelected.fpcDeepCopy(t);
		return t;
	}

	public TSBSSLRemoteSignEvent getOnRemoteSign()
	{
		TSBSSLRemoteSignEvent t = new TSBSSLRemoteSignEvent();
		FOnRemoteSign.fpcDeepCopy(t);
		return t;
	}

	public TSBRenegotiationRequestEvent getOnRenegotiationRequest()
	{
		TSBRenegotiationRequestEvent t = new TSBRenegotiationRequestEvent();
		FOnRenegotiationRequest.fpcDeepCopy(t);
		return t;
	}

	public TSBTLSEstablishedEvent getOnTLSEstablished()
	{
		TSBTLSEstablishedEvent t = new TSBTLSEstablishedEvent();
		FOnTLSEstablished.fpcDeepCopy(t);
		return t;
	}

	public TSBTLSPrepareEvent getOnTLSPrepare()
	{
		TSBTLSPrepareEvent t = new TSBTLSPrepareEvent();
		FOnTLSPrepare.fpcDeepCopy(t);
		return t;
	}

	public TSBTLSShutdownEvent getOnTLSShutdown()
	{
		TSBTLSShutdownEvent t = new TSBTLSShutdownEvent();
		FOnTLSShutdown.fpcDeepCopy(t);
		return t;
	}

	public boolean getUseSSLSessionResumption()
	{
		return FUseSSLSessionResumption;
	}

	public void setForceResumeIfDestinationChanges(boolean newValue)
	{
		FForceResumeIfDestinationChanges = newValue;
	}

	/**
	 * Each setOn* setter copies into the existing field object, so the do* callbacks and the
	 * engine bindings made in the constructor still read the same slot.
	 */
	public void setOnCertValidatorFinished(TSBSSLCertValidatorFinishedEvent newValue)
	{
		newValue.fpcDeepCopy(FOnCertValidatorFinished);
	}

	public void setOnCertValidatorPrepared(TSBSSLCertValidatorPreparedEvent newValue)
	{
		newValue.fpcDeepCopy(FOnCertValidatorPrepared);
	}

	public void setOnCertificateChoose(TSBChooseCertificateEvent newValue)
	{
		newValue.fpcDeepCopy(FOnCertificateChoose);
	}

	public void setOnCertificateNeededEx(TSBCertificateNeededExEvent newValue)
	{
		newValue.fpcDeepCopy(FOnCertificateNeededEx);
	}

	public void setOnCertificateStatus(TSBCertificateStatusEvent newValue)
	{
		newValue.fpcDeepCopy(FOnCertificateStatus);
	}

	public void setOnCertificateValidate(TSBCertificateValidateEvent newValue)
	{
		newValue.fpcDeepCopy(FOnCertificateValidate);
	}

	public void setOnCiphersNegotiated(TSBCiphersNegotiatedEvent newValue)
	{
		newValue.fpcDeepCopy(FOnCiphersNegotiated);
	}

	public void setOnExtensionsPrepared(TSBExtensionsPreparedEvent newValue)
	{
		newValue.fpcDeepCopy(FOnExtensionsPrepared);
	}

	public void setOnExtensionsReceived(TSBExtensionsReceivedEvent newValue)
	{
		newValue.fpcDeepCopy(FOnExtensionsReceived);
	}

	public void setOnKeyNeeded(TSBClientKeyNeededEvent newValue)
	{
		newValue.fpcDeepCopy(FOnKeyNeeded);
	}

	public void setOnKeySelected(TSBClientKeySelectedEvent newValue)
	{
		newValue.fpcDeepCopy(FOnKeySelected);
	}

	public void setOnRemoteSign(TSBSSLRemoteSignEvent newValue)
	{
		newValue.fpcDeepCopy(FOnRemoteSign);
	}

	public void setOnRenegotiationRequest(TSBRenegotiationRequestEvent newValue)
	{
		newValue.fpcDeepCopy(FOnRenegotiationRequest);
	}

	public void setOnTLSEstablished(TSBTLSEstablishedEvent newValue)
	{
		newValue.fpcDeepCopy(FOnTLSEstablished);
	}

	public void setOnTLSPrepare(TSBTLSPrepareEvent newValue)
	{
		newValue.fpcDeepCopy(FOnTLSPrepare);
	}

	public void setOnTLSShutdown(TSBTLSShutdownEvent newValue)
	{
		newValue.fpcDeepCopy(FOnTLSShutdown);
	}

	public void setUseSSLSessionResumption(boolean newValue)
	{
		FUseSSLSessionResumption = newValue;
	}
	/**
	 * Public access to the protected getCompressionAlgorithm without an index.
	 */
	public final short tElCustomSimpleSSLClient$CompressionAlgorithm$public$getter$149()
	{
		return getCompressionAlgorithm();
	}

	/**
	 * Runs the typed-constant initializer when the class is loaded; that helper has an empty body
	 * here.
	 */
	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

}
