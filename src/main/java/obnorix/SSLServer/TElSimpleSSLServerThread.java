/*
 * Serves one accepted client connection of a simple TLS server. The constructor builds an SSL
 * server transport, setup copies the owning server's settings onto it and binds its events to this
 * thread's do* handlers, and open, dataAvailable and close forward to that transport. Each handler
 * relays its event to the matching handler on the owning server when one is assigned, passing this
 * thread and, for data and remote key operations, the connection id. Certificates seen during
 * client validation are gathered into a per-connection chain, which is cleared when renegotiation
 * starts and can be exported through getConnectionInfo.
 */
package obnorix.SSLServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.EConvertError;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElPublicKeyCrypto;
import obnorix.Base.TElPublicKeyMaterial;
import obnorix.Base.TElTCPServerClientThread;
import obnorix.Base.TElThread;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCertificateValidateEvent;
import obnorix.Base.TSBCertificateValidity;
import obnorix.Base.TSBCloseConnectionEvent;
import obnorix.Base.TSBCloseReason;
import obnorix.Base.TSBDataEvent;
import obnorix.Base.TSBErrorEvent;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBOpenConnectionEvent;
import obnorix.Base.TSBReceiveEvent;
import obnorix.Base.TSBSendEvent;
import obnorix.SSLCommon.TElClientCertURLsSSLExtension;
import obnorix.SSLCommon.TElSSLClass;
import obnorix.SSLCommon.TSBCiphersNegotiatedEvent;
import obnorix.SSLCommon.TSBExtensionsPreparedEvent;
import obnorix.SSLCommon.TSBExtensionsReceivedEvent;
import obnorix.SSLCommon.TSBRenegotiationStartEvent;
import obnorix.SSLCommon.TSBSSLExtensionDisposition;
import obnorix.SSLCommon.TSBSSLRemoteDecryptEvent;
import obnorix.SSLCommon.TSBSSLRemoteSignEvent;

public class TElSimpleSSLServerThread extends TElTCPServerClientThread
{

	/**
	 * Lifecycle calls all go to this transport. createTransport returns FServer, so it is the same
	 * object as FServer. close and cleanup free it and set it to null, after which active()
	 * reports false.
	 */
	protected TElTransportControlBase FTransport;

	/**
	 * Holds each certificate passed to doCertificateValidate for this connection, in arrival
	 * order.
	 */
	protected TElMemoryCertStorage FClientChain;
	
	public TElSimpleSSLServerThread()
	{
		// createTransport also assigns FServer, and setup and sendData use FServer directly, so an
		// override of createTransport must still set it.
		FTransport = createTransport();
		FClientChain = new TElMemoryCertStorage();
	}

	@Override
	public void Destroy()
	{
		super.Destroy();
	}

	@Override
	protected void cleanup()
	{
		// The transport is closed without forcing before it is freed below.
		if (active())
		{
			close(false);
		}
		// freeAndNil takes a one-element array so it can null the reference. Reading the slot back
		// stores that null into the field.
		Object[] transportRef = {FTransport};
		SBUtils.freeAndNil(transportRef);
		FTransport = (TElTransportControlBase)transportRef[0];
		Object[] clientChainRef = {FClientChain};
		SBUtils.freeAndNil(clientChainRef);
		FClientChain = (TElMemoryCertStorage)clientChainRef[0];

		super.cleanup();
	}

	
	protected TElTransportControlBase createTransport() {
		FServer = new TElSSLServer();
		return FServer;
	}

	/**
    * Returns owner server in TypeCasted form.
    */
	final TElSimpleSSLServer getOwnerServer()
	{
		// FOwner is only cast, not checked, so the owner must be a TElSimpleSSLServer or every do*
		// relay throws ClassCastException.
		return (TElSimpleSSLServer)FOwner;
	}

	protected void doData(TObject Sender, byte[] Buffer)
	{
		// A relay runs only when the owner's handler has code assigned. When both are set, OnData
		// fires first, then OnDataFromClient, which also gets the connection id.
		if (getOwnerServer().getOnData().method.code != null) {
			getOwnerServer().getOnData().invoke(this, Buffer);
		}
		if (getOwnerServer().getOnDataFromClient().method.code != null) {
			getOwnerServer().getOnDataFromClient().invoke(this, getConnectionId(), Buffer);
		}
	}

	protected final void doSSLError(TObject Sender, int ErrorCode, boolean AFatal, boolean Remote)
	{
		if (getOwnerServer().getOnSSLError().method.code != null) {
			getOwnerServer().getOnSSLError().invoke(this, ErrorCode, AFatal, Remote);
		}
	}

	protected final void doExtensionsReceived(TObject Sender, TSBSSLExtensionDisposition disp)
	{
		if (getOwnerServer().getOnExtensionsReceived().method.code != null) {
			getOwnerServer().getOnExtensionsReceived().invoke(this, disp);
		}
	}

	protected final void doExtensionsPrepared(TObject Sender, TSBSSLExtensionDisposition disp)
	{
		if (getOwnerServer().getOnExtensionsPrepared().method.code != null) {
			getOwnerServer().getOnExtensionsPrepared().invoke(this, disp);
		}
	}

	protected final byte[] doKeyNeeded(TObject Sender, byte[] ClientPublicKey, TSBInteger PrivateKeyLenBits)
	{
		// With no OnKeyNeeded handler the transport receives an empty array.
		byte[] Result = SBUtils.emptyArray();
		if (getOwnerServer().getOnKeyNeeded().method.code != null) {
			Result = getOwnerServer().getOnKeyNeeded().invoke(this, ClientPublicKey, PrivateKeyLenBits);
		}
		return Result;
	}

	protected final void doRenegotiationStart(TObject Sender, boolean ABidirectional, TSBBoolean AllowRenegotiation)
	{
		// The chain is cleared before the owner is told, so after renegotiation it holds only
		// certificates validated in the new handshake.
		FClientChain.clear();
		if (getOwnerServer().getOnRenegotiationStart().method.code != null) {
			getOwnerServer().getOnRenegotiationStart().invoke(this, ABidirectional, AllowRenegotiation);
		}
	}

	protected final void doCertificateURLs(TObject Sender, TElClientCertURLsSSLExtension Extension, TElMemoryCertStorage Certificates)
	{
		if (getOwnerServer().getOnCertificateURLs().method.code != null) {
			getOwnerServer().getOnCertificateURLs().invoke(this, Extension, Certificates);
		}
	}

	protected final void doCiphersNegotiated(TObject Sender)
	{
		if (getOwnerServer().getOnCiphersNegotiated().method.code != null) {
			getOwnerServer().getOnCiphersNegotiated().invoke(this);
		}
	}

	protected final void doCertificateValidate(TObject Sender, TElX509Certificate Certificate, TElX509CertificateValidateResult Validated)
	{
		// Validity is preset to cvInvalid with reason 0. Without an OnCertificateValidate handler
		// every client certificate therefore stays invalid, and a handler must set Validity itself
		// to accept one. The certificate is added to FClientChain whatever the outcome.
		Validated.Validity = TSBCertificateValidity.cvInvalid;
		Validated.Reason = 0;
		FClientChain.add(Certificate, false);
		if (getOwnerServer().getOnCertificateValidate().method.code != null) {
			getOwnerServer().getOnCertificateValidate().invoke(this, Certificate, Validated);
		}
	}

	protected final boolean doGetSrpDb(TObject Sender, String UserName, byte[] Salt, byte[] PublicKey, byte[] Verifier, byte[] Generator)
	{
		// Reports false when the owner has no OnGetSrpDb handler.
		boolean Result = false;
		if (getOwnerServer().getOnGetSrpDb().method.code != null) {
			Result = getOwnerServer().getOnGetSrpDb().invoke(this, UserName, Salt, PublicKey, Verifier, Generator);
		}
		return Result;
	}

	protected final byte[] doRemoteSign(TObject Sender, TElPublicKeyMaterial Key, TElPublicKeyCrypto Algorithm, byte[] Data)
	{
		// Unlike most relays, remote sign and decrypt pass getConnectionId() so the owner can pick
		// the right key per client. With no handler the result is a zero-length array.
		byte[] Result = new byte[0];
		if (getOwnerServer().getOnRemoteSign().method.code != null) {
			Result = getOwnerServer().getOnRemoteSign().invoke(this, getConnectionId(), Key, Algorithm, Data);
		}
		return Result;
	}

	protected final byte[] doRemoteDecrypt(TObject Sender, TElPublicKeyMaterial Key, TElPublicKeyCrypto Algorithm, byte[] Data)
	{
		byte[] Result = new byte[0];
		if (getOwnerServer().getOnRemoteDecrypt().method.code != null) {
			Result = getOwnerServer().getOnRemoteDecrypt().invoke(this, getConnectionId(), Key, Algorithm, Data);
		}
		return Result;
	}

	@Override
	protected void open()
	{
		TElSSLServer ssl = getSSLServer();
		// When there is no SSL server or TLS was disabled in setup (setEnabled copies getUseTLS),
		// FHandshakeCompleted is set before the transport opens. A plain connection therefore
		// starts out already flagged as handshake-complete.
		if (ssl == null || !ssl.getEnabled())
		{
			FHandshakeCompleted = true;
		}
		FTransport.open();
	}

	@Override
	protected void dataAvailable()
	{
		FTransport.dataAvailable();
	}

	@Override
	public boolean active()
	{
		// The null check covers the state after close or cleanup has freed the transport.
		return FTransport != null && FTransport.getActive();
	}

	@Override
	public void close(boolean Forced)
	{
		try
		{
			FTransport.close(Forced);
		}
		finally
		{
			// The finally block frees the transport even if close throws. Afterwards FTransport is
			// null, active() is false and sendData or sendKeepAlive raise EElSimpleSSLServerError.
			Object[] transportRef = {FTransport};
			SBUtils.freeAndNil(transportRef);
			FTransport = (TElTransportControlBase)transportRef[0];
		}
	}

	
	@Override
	protected void setup() throws ClassNotFoundException, EConvertError 
	{
		// Each connection's transport receives the owner's settings as they stand when setup runs.
		// The setters below run after configure, so any setting they share with FConfiguration
		// ends up with the setter's value.
		FServer.setEnabled(getOwnerServer().getUseTLS());
		FServer.setCertStorage(getOwnerServer().getCertStorage());
		FServer.configure(getOwnerServer().FConfiguration);
		FServer.setVersions(getOwnerServer().getVersions());
		FServer.setOptions(getOwnerServer().getOptions());
		FServer.setRenegotiationAttackPreventionMode(getOwnerServer().getRenegotiationAttackPreventionMode());
		FServer.setClientAuthentication(getOwnerServer().getClientAuthentication());
		FServer.setAuthenticationLevel(getOwnerServer().getAuthenticationLevel());
		FServer.setForceCertificateChain(getOwnerServer().getForceCertificateChain());
		FServer.setIgnoreServerNameExtension(getOwnerServer().getIgnoreServerNameExtension());
		FServer.setAllowPSKOnly(getOwnerServer().getAllowPSKOnly());
		FServer.setForceFullAuthWithPSK(getOwnerServer().getForceFullAuthWithPSK());
		FServer.setSessionTicketLifetime(getOwnerServer().getSessionTicketLifetime());
		FServer.setKeyStorage(getOwnerServer().getKeyStorage());
		FServer.setSessionPool(getOwnerServer().getSessionPool());
		FServer.setClientCertStorage(getOwnerServer().getClientCertStorage());
		FServer.setOnlyWithExtendedMasterSecret(getOwnerServer().getOnlyWithExtendedMasterSecret());
    
		FServer.getExtensions().assign(getOwnerServer().getExtensions());
		
		int I;
		// Copies the owner's cipher suite flags for indices 0 to 241 inclusive, then curves 1 to
		// 30 and point formats 0 to 2.
		for (I = 0; I <= 241; I++)
		{
			FServer.setCipherSuite((short)I, getOwnerServer().getCipherSuite((short)I));
		}
		for (I = 1; I <= 30; I++)
		{
			FServer.setECCurves(I, getOwnerServer().getECCurves(I));
		}
		for (I = 0; I <= 2; I++)
		{
			FServer.setECPoints(I, getOwnerServer().getECPoints(I));
		}
		FServer.setECCurveType(getOwnerServer().tElSimpleSSLServer$ECCurveType$public$getter$682());
		// These two run after the loop copied curves 29 and 30 from the owner, so the owner's
		// value for those two indices has no effect on this connection.
		FServer.setECCurves(29, false);
		FServer.setECCurves(30, false);
		FServer.setSRPCredentialStore(getOwnerServer().getSRPCredentialStore());
		// Each event is bound by method name plus parameter type list, where Class.forName("[B")
		// is byte[]. Renaming a do* method or changing its parameters requires changing its
		// binding here as well.
		FServer.setOnGetSrpDb(new TSBServerSrpDbNeededEvent(this, "doGetSrpDb", new Class[]{TObject.class, String.class, 
			Class.forName("[B"), Class.forName("[B"), Class.forName("[B"), Class.forName("[B")}));
		FServer.setOnSend(new TSBSendEvent(this, "doSrvSend", new Class[]{TObject.class, Class.forName("[B")}));
		FServer.setOnReceive(new TSBReceiveEvent(this, "doSrvReceive", new Class[]{TObject.class, Class.forName("[B"), 
			int.class, TSBInteger.class}));
		FServer.setOnOpenConnection(new TSBOpenConnectionEvent(this, "doSrvOpen", new Class[]{TObject.class}));
		FServer.setOnCloseConnection(new TSBCloseConnectionEvent(this, "doSrvClose",
			new Class[]{TObject.class, TSBCloseReason.class}));
		FServer.setOnData(new TSBDataEvent(this, "doData", new Class[]{TObject.class, Class.forName("[B")}));
		FServer.setOnError(new TSBErrorEvent(this, "doSSLError",
			new Class[]{TObject.class, int.class, boolean.class, boolean.class}));
		FServer.setOnCertificateValidate(new TSBCertificateValidateEvent(this, "doCertificateValidate",
			new Class[]{TObject.class, TElX509Certificate.class, TElX509CertificateValidateResult.class}));
		FServer.setOnCiphersNegotiated(new TSBCiphersNegotiatedEvent(this, "doCiphersNegotiated", new Class[]{TObject.class}));
		FServer.setOnExtensionsReceived(new TSBExtensionsReceivedEvent(this, "doExtensionsReceived",
			new Class[]{TObject.class, TSBSSLExtensionDisposition.class}));
		FServer.setOnExtensionsPrepared(new TSBExtensionsPreparedEvent(this, "doExtensionsPrepared",
			new Class[]{TObject.class, TSBSSLExtensionDisposition.class}));
		FServer.setOnKeyNeeded(new TSBServerKeyNeededEvent(this, "doKeyNeeded", new Class[]{TObject.class, Class.forName("[B"), TSBInteger.class}));
		FServer.setOnRenegotiationStart(new TSBRenegotiationStartEvent(this, "doRenegotiationStart", 
			new Class[]{TObject.class, boolean.class, TSBBoolean.class}));
		FServer.setOnCertificateURLs(new TSBCertificateURLsEvent(this, "doCertificateURLs", 
			new Class[]{TObject.class, TElClientCertURLsSSLExtension.class, TElMemoryCertStorage.class}));

		// Remote signing is bound only when the owner has a certificate index of 0 or more and an
		// OnRemoteSign handler. In that case the owner's signing parameters are copied before both
		// events are attached.
		if (getOwnerServer().getRemoteSigningParams().getCertificateIndex() >= 0 && getOwnerServer().FOnRemoteSign.method.code != null)
		{
			FServer.getRemoteSigningParams().assign(getOwnerServer().getRemoteSigningParams());
			FServer.setOnRemoteSign(new TSBSSLRemoteSignEvent(this, "doRemoteSign", 
				new Class[]{TObject.class, TElPublicKeyMaterial.class, TElPublicKeyCrypto.class, Class.forName("[B")}));
			FServer.setOnRemoteDecrypt(new TSBSSLRemoteDecryptEvent(this, "doRemoteDecrypt", 
				new Class[]{TObject.class, TElPublicKeyMaterial.class, TElPublicKeyCrypto.class, Class.forName("[B")}));
		}

	}

	final public void sendText(String Data)
	{
		// Text goes out as UTF-8, so "é" becomes two bytes. The buffer is released afterwards
		// through a one-element holder, which leaves the local reference as releaseArray set it.
		byte[] buffer = SBStrUtils.strToUTF8(Data);
		sendData(buffer);
		byte[][] bufferRef = new byte[1][];
		system.fpc_initialize_array_dynarr(bufferRef, 0);
		bufferRef[0] = buffer;
		SBUtils.releaseArray(bufferRef);
		buffer = bufferRef[0];
	}

	final public void sendData(byte[] Buffer) 
	{
		// A null buffer is sent with count 0.
		sendData(Buffer, 0, Buffer != null ? Buffer.length : 0);
	}

	final public void sendData(byte[] Buffer, int offset, int count) 
	{
		// Sending on a closed connection throws instead of silently dropping the data.
		if (!active())
		{
			throw new EElSimpleSSLServerError("Can not send or receive data on closed connection");
		}
		FServer.sendData(Buffer, offset, count);
	}

	final public boolean sendKeepAlive()
	{
		if (!active())
		{
			throw new EElSimpleSSLServerError("Can not send or receive data on closed connection");
		}
		return FServer.sendKeepAlive();
	}

	/**
	 * Address and port are always filled. SSL details come only when an SSL server exists, and the
	 * client chain is copied into trustedCAs only when that storage is supplied.
	 */
	final public void getConnectionInfo(TElSimpleSSLServerConnectionInfo info, TElMemoryCertStorage trustedCAs)
	{
		info.setAddress(getAddress());
		info.setPort(getPort());
		TElSSLClass ssl = getSSLServer();
		if (ssl != null)
		{
			info.getConnectionInfo().assign(ssl.getConnectionInfo());
		}

		if (trustedCAs != null)
		{
			getClientChain().exportTo(trustedCAs);
		}
	}
	
	
	/**
	 * This constructor creates neither transport nor client chain. FTransport and FClientChain
	 * stay null, so active() is false until they are set.
	 */
	public TElSimpleSSLServerThread(boolean skipCreateInstance) 
	{
		super(skipCreateInstance);
	}

	// Dispatches to create__fpcvirtualclassmethod__ of the given class reference
	public static TElSimpleSSLServerThread create(Class<? extends TElThread> ClassRef, boolean skipCreateInstance) 
	{
		// The factory comes from ClassRef rather than from this class. A subclass passing its own
		// class reference therefore gets its own create__fpcvirtualclassmethod__ result.
		VirtualCreate virtualCreate = new VirtualCreate();
		new VirtualCreate(ClassRef, "create__fpcvirtualclassmethod__",
			new Class[]{Class.class, boolean.class}).fpcDeepCopy(virtualCreate);
		return virtualCreate.invoke(skipCreateInstance);
	}

	public static TElSimpleSSLServerThread create__fpcvirtualclassmethod__(Class<? extends TElThread> ClassRef, boolean skipCreateInstance)
	{
		// This version ignores ClassRef and always builds a TElSimpleSSLServerThread.
		return new TElSimpleSSLServerThread(skipCreateInstance);
	}
	
	/**
	 * Assigned only by createTransport, and the same object FTransport refers to.
	 */
	TElSSLServer FServer;

	static {
		fpc_init_typed_consts_helper();
	}
	public TElMemoryCertStorage getClientChain() {
		return FClientChain;
	}

	
	/**
	 * getSSLServer and getServer both return FServer, which is null after the skipCreateInstance
	 * constructor.
	 */
	public TElSSLServer getSSLServer()
	{
		return FServer;
	}

	public TElSSLServer getServer()
	{
		return FServer;
	}
	
	public static void fpc_init_typed_consts_helper() 
	{

	}
	/**
	 * Wraps a method bound by name and argument types, so create can call whichever factory the
	 * class reference supplies.
	 */
	private static final class VirtualCreate extends FpcBaseProcVarType
	{
		public VirtualCreate()
		{}

		public VirtualCreate(Object dataContainer, String methodName, Class[] argTypes)
		{
			super(dataContainer, methodName, argTypes);
		}

		public VirtualCreate(TMethod method)
		{
			super(method);
		}

		
		public final TElSimpleSSLServerThread invoke(boolean skipCreateInstance)
		{
			// The factory's result is cast, so it must be a TElSimpleSSLServerThread or a subclass
			// of it.
			return (TElSimpleSSLServerThread)invokeObjectFunc(new Object[]{skipCreateInstance});
		}
	}

}
