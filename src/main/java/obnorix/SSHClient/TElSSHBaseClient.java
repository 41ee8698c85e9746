package obnorix.SSHClient;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCryptoProviderManager;
import obnorix.Base.TElStringList;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCloseReason;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;
import obnorix.SSHCommon.IElSSHAuthHandlerContainer;
import obnorix.SSHCommon.TElCustomSSHTunnel;
import obnorix.SSHCommon.TElSSHAuthHandler;
import obnorix.SSHCommon.TElSSHClass;
import obnorix.SSHCommon.TElSSHCustomKeyStorage;
import obnorix.SSHCommon.TElSSHKey;
import obnorix.SSHCommon.TElSSHTunnelList;
import obnorix.SSHCommon.TSBSSHAuthOrder;
import obnorix.SSHCommon.TSBSSHPredefinedConfiguration;
import obnorix.SSHCommon.TSSHAuthenticationAttemptEvent;
import obnorix.SSHCommon.TSSHAuthenticationFailedEvent;
import obnorix.SSHCommon.TSSHAuthenticationKeyboardEvent;
import obnorix.SSHCommon.TSSHAuthenticationStartEvent;
import obnorix.SSHCommon.TSSHBannerEvent;
import obnorix.SSHCommon.TSSHCloseConnectionEvent;
import obnorix.SSHCommon.TSSHErrorEvent;
import obnorix.SSHCommon.TSSHKexInitReceivedEvent;
import obnorix.SSHCommon.TSSHKeyValidateEvent;
import obnorix.SSHCommon.TSSHPasswordChangeRequestEvent;
import obnorix.SSHCommon.TSSHPrivateKeyNeededEvent;
import obnorix.SSHCommon.TSSHReceiveEvent;
import obnorix.SSHCommon.TSSHSendEvent;
import obnorix.SSLClient.TElBaseSocketClient;

public class TElSSHBaseClient extends TElBaseSocketClient implements IElSSHAuthHandlerContainer {
	/**
	 * Contains the keyboard-interactive authentication instruction, copied from the
	 * underlying client when a keyboard-interactive request arrives.
	 */
	protected java.lang.String FKbdIntInstruction;

	protected java.lang.String FKbdIntName;
	/**
	 * Set by doCiphersNegotiated and polled by renegotiateCiphers.
	 */
	protected boolean FRenegDone;
	/**
	 * Passed to intCloseSocket on both the error path and the normal close path.
	 */
	protected boolean FSocketSilentClose;
	protected TElCustomSSHTunnel FTunnel;

	/**
	 * Occurs when authentication fails.
	 */
	protected TSSHAuthenticationFailedEvent FOnAuthenticationFailed = new TSSHAuthenticationFailedEvent();

	/**
	 * Occurs when the client receives a keyboard-interactive authentication request
	 * from the server.
	 */
	protected TSSHAuthenticationKeyboardEvent FOnAuthenticationKeyboard = new TSSHAuthenticationKeyboardEvent();

	/**
	 * Occurs when the client successfully authenticated against the server.
	 */
	protected TNotifyEvent FOnAuthenticationSuccess = new TNotifyEvent();

	/**
	 * Indicates the beginning of the authentication sequence.
	 */
	protected TSSHAuthenticationStartEvent FOnAuthenticationStart = new TSSHAuthenticationStartEvent();

	/**
	 * Occurs on an authentication attempt.
	 */
	protected TSSHAuthenticationAttemptEvent FOnAuthenticationAttempt = new TSSHAuthenticationAttemptEvent();

	/**
	 * Receives the SSH banner when it is sent by the server.
	 */
	protected TSSHBannerEvent FOnBanner = new TSSHBannerEvent();

	/**
	 * Occurs when the client needs to validate the server's public key.
	 */
	protected TSSHKeyValidateEvent FOnKeyValidate = new TSSHKeyValidateEvent();

	/**
	 * Occurs when a key needs to be supplied for public key authentication.
	 */
	protected TSSHPrivateKeyNeededEvent FOnPrivateKeyNeeded = new TSSHPrivateKeyNeededEvent();

	/**
	 * Occurs when ciphers negotiation is finished.
	 */
	protected TNotifyEvent FOnCiphersNegotiated = new TNotifyEvent();

	/**
	 * Occurs when the server demands a password change and requests a new password from
	 * the client.
	 */
	protected TSSHPasswordChangeRequestEvent FOnPasswordChangeRequest = new TSSHPasswordChangeRequestEvent();

	/**
	 * Occurs when the client receives SSH_MSG_KEXINIT from the server.
	 */
	protected TSSHKexInitReceivedEvent FOnKexInitReceived = new TSSHKexInitReceivedEvent();

	/**
	 * Underlying SSH engine. This wrapper forwards settings to it and re-raises its events with
	 * itself as the sender.
	 */
	protected TElSSHClient FClient = new TElSSHClient();

	/**
	 * Contains the list of port forwarding tunnels installed into the secure shell
	 * client.
	 */
	protected TElSSHTunnelList FTunnelList;

	/**
	 * Contains the time out for command execution in milliseconds.
	 */
	protected int FCommandTimeout;

	/**
	 * Controls whether the underlying connection is checked to be active before it is
	 * closed.
	 */
	protected boolean FCheckActiveOnClose;

	static {
		fpc_init_typed_consts_helper();
	}

	public TElSSHBaseClient() {
		// Class.forName throws a checked exception. The whole body is wrapped so it can be
		// rethrown unchecked from a constructor that declares nothing.
		try {
			{
				FTunnelList = new TElSSHTunnelList();
				// The tunnel list is created and handed to the client before anything else, so the
				// client never runs without one. Destroy frees the client before this list for the
				// same reason.
				FClient.setTunnelList(FTunnelList);
				// Each handler is bound by method name and parameter types. Renaming a do* method
				// or changing its parameters breaks the binding, and the compiler does not catch
				// it.
				FClient.setOnError(new TSSHErrorEvent(this, "doError", new Class[] { TObject.class, int.class }));
				FClient.setOnAuthenticationFailed(new TSSHAuthenticationFailedEvent(this, "doAuthenticationFailed",
						new Class[] { TObject.class, int.class }));
				FClient.setOnAuthenticationSuccess(
						new TNotifyEvent(this, "doAuthenticationSuccess", new Class[] { TObject.class }));
				FClient.setOnAuthenticationKeyboard(new TSSHAuthenticationKeyboardEvent(this,
						"doAuthenticationKeyboard", new Class[] { TObject.class, TElStringList.class,
								Class.forName("[Z"), TElStringList.class }));
				FClient.setOnAuthenticationStart(new TSSHAuthenticationStartEvent(this, "doAuthenticationStart",
						new Class[] { TObject.class, int.class }));
				FClient.setOnAuthenticationAttempt(new TSSHAuthenticationAttemptEvent(this, "doAuthenticationAttempt",
						new Class[] { TObject.class, int.class, TObject.class }));
				FClient.setOnCloseConnection(new TSSHCloseConnectionEvent(this, "doCloseConnection",
						new Class[] { TObject.class }));
				FClient.setOnSend(new TSSHSendEvent(this, "doSend", new Class[] { TObject.class,
						Class.forName("[B") }));
				FClient.setOnReceive(new TSSHReceiveEvent(this, "doReceive", new Class[] { TObject.class,
						Class.forName("[B"), int.class, TSBInteger.class }));
				FClient.setOnKeyValidate(
						new TSSHKeyValidateEvent(this, "doKeyValidate", new Class[] { TObject.class,
								TElSSHKey.class, TSBBoolean.class }));
				FClient.setOnBanner(new TSSHBannerEvent(this, "doBanner", new Class[] { TObject.class,
						Class.forName("[B"), Class.forName("[B") }));
				FClient.setOnPrivateKeyNeeded(new TSSHPrivateKeyNeededEvent(this, "doPrivateKeyNeeded",
						new Class[] { TObject.class, TElSSHKey.class, TSBBoolean.class }));
				FClient.setOnCiphersNegotiated(
						new TNotifyEvent(this, "doCiphersNegotiated", new Class[] { TObject.class }));
				FClient.setOnPasswordChangeRequest(new TSSHPasswordChangeRequestEvent(this,
						"doPasswordChangeRequest", new Class[] { TObject.class, String.class,
								TSBString.class, TSBBoolean.class }));
				FClient.setOnKexInitReceived(new TSSHKexInitReceivedEvent(this, "doKexInitReceived",
						new Class[] { TObject.class, TElStringList.class }));
				// 22 is the standard SSH port.
				FPort = 22;
				setAuthenticationTypes(22);
				// Default command timeout of 60000 ms, that is 60 seconds.
				FCommandTimeout = 60000;
				FCheckActiveOnClose = false;
				FCheckConnectedInCanReceive = true;
			}
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	@Override
	public void Destroy() {
		{
			{
				{
					// The client is freed first because it still refers to the tunnel list freed
					// next.
					Object[] _compArray = new Object[] { FClient };
					SBUtils.freeAndNil(_compArray);
					// The fields take back whatever freeAndNil left in the array, so they do not
					// keep pointing at freed objects.
					FClient = (TElSSHClient) _compArray[0];
				}
				{
					Object[] _compArray = new Object[] { FTunnelList };
					SBUtils.freeAndNil(_compArray);
					FTunnelList = (TElSSHTunnelList) _compArray[0];
				}
				{
					String[] _refArray = new String[1];
					system.fpc_initialize_array_unicodestring(_refArray, 0);
					_refArray[0] = FKbdIntName;
					SBUtils.releaseString(_refArray);
					FKbdIntName = _refArray[0];
				}
				{
					String[] _refArray = new String[1];
					system.fpc_initialize_array_unicodestring(_refArray, 0);
					_refArray[0] = FKbdIntInstruction;
					SBUtils.releaseString(_refArray);
					FKbdIntInstruction = _refArray[0];
				}
			}
			super.Destroy();
		}
	}

	/**
	 * Socket data is handed straight to the SSH engine for parsing.
	 */
	@Override
	protected void doDataAvailable() {
		FClient.dataAvailable();
	}

	protected final void doAuthenticationFailed(TObject sender, int metadata) {
		{
			if (FOnAuthenticationFailed.method.code != null) {
				{
					// Handlers receive this wrapper, not the inner client, as the sender.
					FOnAuthenticationFailed.invoke(this, metadata);
				}
			}
		}
	}

	protected final void doAuthenticationKeyboard(TObject sender, TElStringList prompts, boolean[] echo,
			TElStringList responses) {
		{
			// When echo is null, the handler gets an empty array instead of null. Otherwise it
			// gets its own copy, so changes it makes do not reach the array passed in.
			boolean[] langArray = new boolean[echo == null ? 0 : echo.length];
			system.fpc_copy_shallow_array(echo, langArray, -1, -1);
			// Name and instruction are refreshed before the handler runs, so getKbdIntName and
			// getKbdIntInstruction return the current request's values inside the handler.
			FKbdIntName = FClient.getKbdIntName();
			FKbdIntInstruction = FClient.getKbdIntInstruction();
			if (FOnAuthenticationKeyboard.method.code != null) {
				{
					FOnAuthenticationKeyboard.invoke(this, prompts, langArray, responses);
				}
			}
		}
	}

	protected final void doAuthenticationSuccess(TObject sender) {
		{
			if (FOnAuthenticationSuccess.method.code != null) {
				{
					FOnAuthenticationSuccess.invoke(this);
				}
			}
		}
	}

	protected final void doAuthenticationStart(TObject sender, int metadata) {
		{
			if (FOnAuthenticationStart.method.code != null) {
				{
					FOnAuthenticationStart.invoke(this, metadata);
				}
			}
		}
	}

	protected final void doAuthenticationAttempt(TObject sender, int metadata, TObject data) {
		{
			if (FOnAuthenticationAttempt.method.code != null) {
				{
					FOnAuthenticationAttempt.invoke(this, metadata, data);
				}
			}
		}
	}

	protected final void doCloseConnection(TObject sender) {
		{
			// The previous flag is restored in finally, so an exception from the close or the
			// handler cannot leave closing reports forced on.
			boolean prevReportClosing = FReportClosing;
			FReportClosing = true;
			try {
				// The socket is closed before the user handler runs, so the handler sees a closed
				// connection.
				intCloseSocket(FSocketSilentClose);
				{
					if (FOnCloseConnection.method.code != null) {
						{
							FOnCloseConnection.invoke(this, TSBCloseReason.crClose);
						}
					}
				}
			} finally {
				FReportClosing = prevReportClosing;
			}
		}
	}

	/**
	 * Renegotiates ciphers with the server and waits until the negotiation is finished
	 * or an error occurs.
	 */
	public final void renegotiateCiphers() {
		// Renegotiation needs a live session, so an inactive client fails at once instead of
		// entering the wait loop.
		if (!FClient.getActive()) {
			throw new EElSSHBaseClientError("SSH component not connected");
		}

		// Cleared first because the wait below treats any nonzero code as the end of the
		// renegotiation.
		FErrorCode = 0;
		// Reset before starting so a flag left set by an earlier negotiation cannot end the wait
		// at once.
		FRenegDone = false;
		FClient.renegotiateCiphers();
		// The loop ends only when doCiphersNegotiated sets FRenegDone or an error code becomes
		// nonzero. Setting 501 on a failed message-loop pass is what stops it from spinning after
		// the connection is gone.
		while (!FRenegDone && FErrorCode == 0) {
			if (!doMessageLoop(false)) {
				FErrorCode = 501;
				doError(this, FErrorCode);
			}
		}
	}

	/**
	 * Applies the predefined configuration to the underlying client.
	 *
	 * @param value
	 */
	public final void configure(TSBSSHPredefinedConfiguration value) {
		FClient.configure(value);
	}

	/**
	 * Contains the password used to authenticate with the server.
	 */
	public final java.lang.String getPassword() {
		return FClient.getPassword();
	}

	public final void setPassword(String value) {
		FClient.setPassword(value);
	}

	/**
	 * Contains the user name used to authenticate with the server.
	 */
	public final java.lang.String getUsername() {
		return FClient.getUserName();
	}

	public final void setUsername(String value) {
		FClient.setUserName(value);
	}

	/**
	 * Contains the client host name.
	 */
	public final java.lang.String getClientHostname() {
		return FClient.getClientHostName();
	}

	public final void setClientHostname(String value) {
		FClient.setClientHostName(value);
	}

	/**
	 * Contains the client user name.
	 */
	public final java.lang.String getClientUsername() {
		return FClient.getClientUserName();
	}

	public final void setClientUsername(String value) {
		FClient.setClientUserName(value);
	}

	/**
	 * Contains the client software name.
	 */
	public final java.lang.String getSoftwareName() {
		return FClient.getSoftwareName();
	}

	public final void setSoftwareName(String value) {
		FClient.setSoftwareName(value);
	}

	public final boolean getForceCompression() {
		return FClient.getForceCompression();
	}

	public final void setForceCompression(boolean value) {
		FClient.setForceCompression(value);
	}

	/**
	 * Contains the compression level.
	 */
	public final int getCompressionLevel() {
		return FClient.getCompressionLevel();
	}

	public final void setCompressionLevel(int value) {
		FClient.setCompressionLevel(value);
	}

	/**
	 * Specifies the allowed authentication types as a bit mask.
	 */
	public final int getAuthenticationTypes() {
		return FClient.getAuthenticationTypes();
	}

	public final void setAuthenticationTypes(int value) {
		FClient.setAuthenticationTypes(value);
	}

	public final boolean getEncryptionAlgorithm(short alg) {
		return FClient.getEncryptionAlgorithm(alg);
	}

	public final void setEncryptionAlgorithm(short alg, boolean value) {
		FClient.setEncryptionAlgorithm(alg, value);
	}

	public final boolean getCompressionAlgorithm(short alg) {
		return FClient.getCompressionAlgorithm(alg);
	}

	public final void setCompressionAlgorithm(short alg, boolean value) {
		FClient.setCompressionAlgorithm(alg, value);
	}

	public final boolean getMACAlgorithm(short alg) {
		return FClient.getMACAlgorithm(alg);
	}

	public final void setMACAlgorithm(short alg, boolean value) {
		FClient.setMACAlgorithm(alg, value);
	}

	public final boolean getKexAlgorithm(short alg) {
		return FClient.getKexAlgorithm(alg);
	}

	public final void setKexAlgorithm(short alg, boolean value) {
		FClient.setKexAlgorithm(alg, value);
	}

	public final boolean getPublicKeyAlgorithm(short alg) {
		return FClient.getPublicKeyAlgorithm(alg);
	}

	public final void setPublicKeyAlgorithm(short alg, boolean value) {
		FClient.setPublicKeyAlgorithm(alg, value);
	}

	/**
	 * Contains the server software name.
	 */
	public final java.lang.String getServerSoftwareName() {
		return FClient.getServerSoftwareName();
	}

	/**
	 * Contains the close reason reported by the server.
	 */
	public final java.lang.String getServerCloseReason() {
		return FClient.getServerCloseReason();
	}

	protected final short getEncryptionAlgorithmSC() {
		return FClient.getEncryptionAlgorithmServerToClient();
	}

	protected final short getEncryptionAlgorithmCS() {
		return FClient.getEncryptionAlgorithmClientToServer();
	}

	/**
	 * Contains the algorithm negotiated as a result of compression algorithm
	 * selection.
	 */
	protected final short getCompressionAlgorithmSC() {
		return FClient.getCompressionAlgorithmServerToClient();
	}

	protected final short getCompressionAlgorithmCS() {
		return FClient.getCompressionAlgorithmClientToServer();
	}

	protected final short getMacAlgorithmSC() {
		return FClient.getMacAlgorithmServerToClient();
	}

	protected final short getMacAlgorithmCS() {
		return FClient.getMacAlgorithmClientToServer();
	}

	/**
	 * Contains the negotiated key exchange algorithm.
	 */
	public final short getKexAlgorithm() {
		return FClient.getKexAlgorithm();
	}

	/**
	 * Contains the negotiated public key algorithm.
	 */
	public final short getPublicKeyAlgorithm() {
		return FClient.getPublicKeyAlgorithm();
	}

	protected final void doError(TObject sender, int errorCode) {
		{
			// The code is stored first. renegotiateCiphers watches FErrorCode to stop waiting.
			FErrorCode = errorCode;
			// Unlike doCloseConnection, an error close is not reported as a normal closing.
			FReportClosing = false;
			// The socket is closed before the error handler is raised.
			intCloseSocket(FSocketSilentClose);
			{
				if (FOnError.method.code != null) {
					{
						FOnError.invoke(this, errorCode, true, true);
					}
				}
			}
		}
	}

	protected final void doBanner(TObject Sender, byte[] message, byte[] language) {
		{
			if (FOnBanner.method.code != null) {
				{
					FOnBanner.invoke(this, message, language);
				}
			}
		}
	}

	/**
	 * Closes the connection.
	 */
	@Override
	protected void intClose(boolean forced) {
		try {
			// With FCheckActiveOnClose false, which is the default, close is always passed on,
			// even to an inactive client.
			if (!FCheckActiveOnClose || FClient.getActive()) {
				FClient.close(forced);
			}
		} catch (java.lang.Exception e) {
			// Exceptions from the client's close are swallowed unless the default handler asks for
			// a rethrow. When swallowed, the base close below still runs.
			if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID())) {
				throw e;
			}
		}
		super.intClose(forced);
	}

	protected final void doKeyValidate(TObject sender, TElSSHKey key, TSBBoolean accept) {
		{
			// With no handler assigned, the key is accepted or rejected only by what the client
			// does with its key storage. This method leaves accept untouched in that case.
			if (FOnKeyValidate.method.code == null) {
				// neither a handler nor trusted keys: the key cannot be validated
				if (getTrustedKeys() == null) {
					// Having neither a handler nor a key storage is a configuration error, raised
					// as an exception rather than a silent accept.
					throw new EElSSHBaseClientError(
							"Key validation handler is not assigned. Please handle the OnKeyValidate event and implement proper key validation code there.");
				}
			} else {
				{
					FOnKeyValidate.invoke(this, key, accept);
				}
			}
		}
	}

	protected final void doCiphersNegotiated(TObject sender) {
		{
			// Set before the user handler, so renegotiateCiphers ends its wait even if the handler
			// throws.
			FRenegDone = true;
			if (FOnCiphersNegotiated.method.code != null) {
				{
					FOnCiphersNegotiated.invoke(this);
				}
			}
		}
	}

	protected final void doPasswordChangeRequest(TObject sender, java.lang.String prompt, TSBString newPassword,
			TSBBoolean accept) {
		{
			if (FOnPasswordChangeRequest.method.code != null) {
				{
					FOnPasswordChangeRequest.invoke(this, prompt, newPassword, accept);
				}
			}
		}
	}

	protected final void doKexInitReceived(TObject sender, TElStringList algorithms) {
		{
			if (FOnKexInitReceived.method.code != null) {
				{
					FOnKexInitReceived.invoke(this, algorithms);
				}
			}
		}
	}

	protected final void doPrivateKeyNeeded(TObject sender, TElSSHKey key, TSBBoolean accept) {
		{
			if (FOnPrivateKeyNeeded.method.code == null) {
				// With no handler assigned, the key is accepted by default.
				TSBBoolean.assign(true).fpcDeepCopy(accept);
			} else {
				FOnPrivateKeyNeeded.invoke(this, key, accept);
			}
		}
	}

	public final TElSSHCustomKeyStorage getKeyStorage() {
		return FClient.getKeyStorage();
	}

	public final void setKeyStorage(TElSSHCustomKeyStorage value) {
		FClient.setKeyStorage(value);
	}

	public final java.lang.String getErrorString() {
		return FClient.getErrorString();
	}

	/**
	 * Contains the order in which authentication methods are tried.
	 */
	public final TSBSSHAuthOrder getAuthOrder() {
		// The default is always overwritten by the client's value and is never returned itself.
		TSBSSHAuthOrder result = TSBSSHAuthOrder.aoDefault;
		result = FClient.getSSHAuthOrder();
		return result;
	}

	public final void setAuthOrder(TSBSSHAuthOrder value) {
		FClient.setSSHAuthOrder(value);
	}

	public final TSBSSHCertAuthMode getCertAuthMode() {
		// The default is always overwritten by the client's value.
		TSBSSHCertAuthMode result = TSBSSHCertAuthMode.camAuto;
		result = FClient.getCertAuthMode();
		return result;
	}

	public final void setCertAuthMode(TSBSSHCertAuthMode value) {
		FClient.setCertAuthMode(value);
	}

	public final boolean getAutoAdjustCiphers() {
		return FClient.getAutoAdjustCiphers();
	}

	public final void setAutoAdjustCiphers(boolean value) {
		FClient.setAutoAdjustCiphers(value);
	}

	/**
	 * Specifies the priority for a specified encryption algorithm.
	 */
	public final int getEncryptionAlgorithmPriority(short alg) {
		return FClient.getEncryptionAlgorithmPriorities(alg);
	}

	/**
	 * Specifies the priority for a specified compression algorithm.
	 */
	public final int getCompressionAlgorithmPriority(short alg) {
		return FClient.getCompressionAlgorithmPriorities(alg);
	}

	/**
	 * Specifies the priority for a specified MAC algorithm.
	 */
	public final int getMACAlgorithmPriority(short alg) {
		return FClient.getMacAlgorithmPriorities(alg);
	}

	/**
	 * Specifies the priority for a specified encryption algorithm.
	 */
	public final void setEncryptionAlgorithmPriority(short alg, int value) {
		FClient.setEncryptionAlgorithmPriorities(alg, value);
	}

	public final void setCompressionAlgorithmPriority(short alg, int value) {
		FClient.setCompressionAlgorithmPriorities(alg, value);
	}

	public final void setMACAlgorithmPriority(short alg, int value) {
		FClient.setMacAlgorithmPriorities(alg, value);
	}

	/**
	 * Specifies the priority of a selected key exchange algorithm.
	 */
	public final int getKexAlgorithmPriority(short alg) {
		return FClient.getKexAlgorithmPriorities(alg);
	}

	public final void setKexAlgorithmPriority(short alg, int value) {
		FClient.setKexAlgorithmPriorities(alg, value);
	}

	/**
	 * Specifies the priority of a selected public key algorithm.
	 */
	public final int getPublicKeyAlgorithmPriority(short alg) {
		return FClient.getPublicKeyAlgorithmPriorities(alg);
	}

	public final void setPublicKeyAlgorithmPriority(short alg, int value) {
		FClient.setPublicKeyAlgorithmPriorities(alg, value);
	}

	/**
	 * Determines whether the client requests a password change.
	 */
	public final boolean getRequestPasswordChange() {
		return FClient.getRequestPasswordChange();
	}

	public final void setRequestPasswordChange(boolean value) {
		FClient.setRequestPasswordChange(value);
	}

	/**
	 * Contains the maximum number of authentication attempts.
	 */
	public final int getAuthAttempts() {
		return FClient.getAuthAttempts();
	}

	public final void setAuthAttempts(int value) {
		FClient.setAuthAttempts(value);
	}

	/**
	 * Specifies the priority for a specified authentication method.
	 */
	public final int getAuthTypePriorities(int authType) {
		return FClient.getAuthTypePriority(authType);
	}

	public final void setAuthTypePriorities(int authType, int value) {
		FClient.setAuthTypePriorities(authType, value);
	}

	/**
	 * Contains the storage of trusted server keys.
	 */
	public final TElSSHCustomKeyStorage getTrustedKeys() {
		return FClient.getTrustedKeys();
	}

	public final void setTrustedKeys(TElSSHCustomKeyStorage value) {
		FClient.setTrustedKeys(value);
	}

	/**
	 * Contains the cryptographic provider manager used by the client.
	 */
	public final TElCustomCryptoProviderManager getCryptoProviderManager() {
		return FClient.getCryptoProviderManager();
	}

	public final void setCryptoProviderManager(TElCustomCryptoProviderManager value) {
		FClient.setCryptoProviderManager(value);
	}

	/**
	 * Contains the server's public key.
	 */
	public final TElSSHKey getServerKey() {
		return FClient.getServerKey();
	}

	/**
	 * Contains the default window size.
	 */
	public final int getDefaultWindowSize() {
		return FClient.getDefaultWindowSize();
	}

	public final void setDefaultWindowSize(int value) {
		FClient.setDefaultWindowSize(value);
	}

	/**
	 * Contains the minimum window size.
	 */
	public final int getMinWindowSize() {
		return FClient.getMinWindowSize();
	}

	public final void setMinWindowSize(int value) {
		FClient.setMinWindowSize(value);
	}

	/**
	 * Contains the maximum size of the SSH packet.
	 */
	public final int getMaxSSHPacketSize() {
		return FClient.getMaxSSHPacketSize();
	}

	public final void setMaxSSHPacketSize(int value) {
		FClient.setMaxSSHPacketSize(value);
	}

	/**
	 * Adds the supplied SSHAuthHandler instance to the collection.
	 */
	@Override
	public final void addAuthHandler(TElSSHAuthHandler handler) {
		((IElSSHAuthHandlerContainer) FClient).addAuthHandler(handler);
	}

	/**
	 * Removes the instance of the SSHAuthHandler from the collection.
	 */
	@Override
	public final void removeAuthHandler(TElSSHAuthHandler handler) {
		((IElSSHAuthHandlerContainer) FClient).removeAuthHandler(handler);
	}

	/**
	 * Returns the SSHAuthHandler at the given index in the collection.
	 */
	@Override
	public final TElSSHAuthHandler getAuthHandler(int index) {
		return ((IElSSHAuthHandlerContainer) FClient).getAuthHandler(index);
	}

	/**
	 * Specifies whether the handshake is obfuscated.
	 */
	public final boolean getObfuscateHandshake() {
		return FClient.getObfuscateHandshake();
	}

	public final void setObfuscateHandshake(boolean value) {
		FClient.setObfuscateHandshake(value);
	}

	/**
	 * Contains a password that is used for handshake obfuscation.
	 */
	public final java.lang.String getObfuscationPassword() {
		return FClient.getObfuscationPassword();
	}

	public final void setObfuscationPassword(String value) {
		FClient.setObfuscationPassword(value);
	}

	public static void fpc_init_typed_consts_helper() {
	}

	/**
	 * Contains the timeout for command execution in milliseconds.
	 */
	public int getCommandTimeout() {
		return FCommandTimeout;
	}

	/**
	 * Contains the negotiated client-to-server compression algorithm.
	 */
	public final short getCompressionAlgorithmClientToServer() {
		return getCompressionAlgorithmCS();
	}

	/**
	 * Contains the negotiated server-to-client compression algorithm.
	 */
	public final short getCompressionAlgorithmServerToClient() {
		return getCompressionAlgorithmSC();
	}

	/**
	 * Returns the underlying SSH client.
	 */
	@Override
	public final TElSSHClass getControl() {
		return FClient;
	}

	/**
	 * Contains the algorithm used for the data encryption by the client.
	 */
	public final short getEncryptionAlgorithmClientToServer() {
		return getEncryptionAlgorithmCS();
	}

	/**
	 * Contains the algorithm used for the data encryption by the server.
	 */
	public final short getEncryptionAlgorithmServerToClient() {
		return getEncryptionAlgorithmSC();
	}

	/**
	 * Contains the keyboard-interactive instruction received during authentication.
	 */
	public String getKbdIntInstruction() {
		return FKbdIntInstruction;
	}

	public String getKbdIntName() {
		return FKbdIntName;
	}

	/**
	 * Contains the negotiated client-to-server MAC algorithm.
	 */
	public final short getMacAlgorithmClientToServer() {
		return getMacAlgorithmCS();
	}

	/**
	 * Contains the negotiated server-to-client MAC algorithm.
	 */
	public final short getMacAlgorithmServerToClient() {
		return getMacAlgorithmSC();
	}

	public TSSHAuthenticationAttemptEvent getOnAuthenticationAttempt() {
		// A copy is returned, so changing it does not alter the stored handler. Call the setter to
		// change it.
		TSSHAuthenticationAttemptEvent event = new TSSHAuthenticationAttemptEvent();
		FOnAuthenticationAttempt.fpcDeepCopy(event);
		return event;
	}

	public TSSHAuthenticationFailedEvent getOnAuthenticationFailed() {
		TSSHAuthenticationFailedEvent event = new TSSHAuthenticationFailedEvent();
		FOnAuthenticationFailed.fpcDeepCopy(event);
		return event;
	}

	public TSSHAuthenticationKeyboardEvent getOnAuthenticationKeyboard() {
		TSSHAuthenticationKeyboardEvent event = new TSSHAuthenticationKeyboardEvent();
		FOnAuthenticationKeyboard.fpcDeepCopy(event);
		return event;
	}

	public TSSHAuthenticationStartEvent getOnAuthenticationStart() {
		TSSHAuthenticationStartEvent event = new TSSHAuthenticationStartEvent();
		FOnAuthenticationStart.fpcDeepCopy(event);
		return event;
	}

	public TNotifyEvent getOnAuthenticationSuccess() {
		TNotifyEvent event = new TNotifyEvent();
		FOnAuthenticationSuccess.fpcDeepCopy(event);
		return event;
	}

	/**
	 * Receives the SSH banner when it is sent by the server.
	 */
	public TSSHBannerEvent getOnBanner() {
		TSSHBannerEvent event = new TSSHBannerEvent();
		FOnBanner.fpcDeepCopy(event);
		return event;
	}

	/**
	 * Occurs when ciphers negotiation is finished.
	 */
	public TNotifyEvent getOnCiphersNegotiated() {
		TNotifyEvent event = new TNotifyEvent();
		FOnCiphersNegotiated.fpcDeepCopy(event);
		return event;
	}

	/**
	 * Occurs when the client receives SSH_MSG_KEXINIT from the server.
	 */
	public TSSHKexInitReceivedEvent getOnKexInitReceived() {
		TSSHKexInitReceivedEvent event = new TSSHKexInitReceivedEvent();
		FOnKexInitReceived.fpcDeepCopy(event);
		return event;
	}

	/**
	 * Occurs when the client needs to validate the server's public key.
	 */
	public TSSHKeyValidateEvent getOnKeyValidate() {
		TSSHKeyValidateEvent event = new TSSHKeyValidateEvent();
		FOnKeyValidate.fpcDeepCopy(event);
		return event;
	}

	/**
	 * Occurs when the server demands a password change and requests a new password
	 * from the client.
	 */
	public TSSHPasswordChangeRequestEvent getOnPasswordChangeRequest() {
		TSSHPasswordChangeRequestEvent event = new TSSHPasswordChangeRequestEvent();
		FOnPasswordChangeRequest.fpcDeepCopy(event);
		return event;
	}

	/**
	 * Occurs when a key needs to be supplied for public key authentication.
	 */
	public TSSHPrivateKeyNeededEvent getOnPrivateKeyNeeded() {
		TSSHPrivateKeyNeededEvent event = new TSSHPrivateKeyNeededEvent();
		FOnPrivateKeyNeeded.fpcDeepCopy(event);
		return event;
	}

	/**
	 * Same as getAuthOrder.
	 */
	public final TSBSSHAuthOrder getSSHAuthOrder() {
		TSBSSHAuthOrder result = TSBSSHAuthOrder.aoDefault;
		result = getAuthOrder();
		return result;
	}

	/**
	 * Contains the timeout for command execution in milliseconds.
	 */
	public void setCommandTimeout(int value) {
		FCommandTimeout = value;
	}

	public void setOnAuthenticationAttempt(TSSHAuthenticationAttemptEvent value) {
		// The value is copied into the existing field, so the field is never null. Passing null
		// throws NullPointerException.
		value.fpcDeepCopy(FOnAuthenticationAttempt);
	}

	public void setOnAuthenticationFailed(TSSHAuthenticationFailedEvent value) {
		value.fpcDeepCopy(FOnAuthenticationFailed);
	}

	public void setOnAuthenticationKeyboard(TSSHAuthenticationKeyboardEvent value) {
		value.fpcDeepCopy(FOnAuthenticationKeyboard);
	}

	public void setOnAuthenticationStart(TSSHAuthenticationStartEvent value) {
		value.fpcDeepCopy(FOnAuthenticationStart);
	}

	public void setOnAuthenticationSuccess(TNotifyEvent value) {
		value.fpcDeepCopy(FOnAuthenticationSuccess);
	}

	/**
	 * Receives the SSH banner when it is sent by the server.
	 */
	public void setOnBanner(TSSHBannerEvent value) {
		value.fpcDeepCopy(FOnBanner);
	}

	/**
	 * Occurs when ciphers negotiation is finished.
	 */
	public void setOnCiphersNegotiated(TNotifyEvent value) {
		value.fpcDeepCopy(FOnCiphersNegotiated);
	}

	/**
	 * Occurs when the client receives SSH_MSG_KEXINIT from the server.
	 */
	public void setOnKexInitReceived(TSSHKexInitReceivedEvent value) {
		value.fpcDeepCopy(FOnKexInitReceived);
	}

	/**
	 * Occurs when the client needs to validate the server's public key.
	 */
	public void setOnKeyValidate(TSSHKeyValidateEvent value) {
		value.fpcDeepCopy(FOnKeyValidate);
	}

	/**
	 * Occurs when the server demands a password change and requests a new password
	 * from the client.
	 */
	public void setOnPasswordChangeRequest(TSSHPasswordChangeRequestEvent value) {
		value.fpcDeepCopy(FOnPasswordChangeRequest);
	}

	/**
	 * Occurs when a key needs to be supplied for public key authentication.
	 */
	public void setOnPrivateKeyNeeded(TSSHPrivateKeyNeededEvent value) {
		value.fpcDeepCopy(FOnPrivateKeyNeeded);
	}

	/**
	 * Same as setAuthOrder.
	 */
	public final void setSSHAuthOrder(TSBSSHAuthOrder value) {
		setAuthOrder(value);
	}

	// Rethrows a checked exception without declaring it.
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The unchecked cast lets a checked exception escape without being declared. The
		// RuntimeException return type exists only so callers can write "throw sneakyThrow(...)".
		// It never actually returns.
		throw (T) thrown;
	}
}
