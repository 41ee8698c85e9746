package app.signing;

import obnorix.SSLCommon.TElSSLConnectionInfo;

/**
 * Details of one secure connection: what the TLS engine reported for it (taken over by
 * loadConnectionInfo), the certificate chain validation outcome and its log, and the byte totals,
 * which are asked of the owner's counters each time they are read.
 */
public class ChannelInfo extends Item {
	public boolean clientAuthRequested;
	protected boolean aeadCipher;
	protected boolean clientAuthenticated;
	protected boolean connectionEstablished;
	protected boolean exportable;
	protected boolean pfsCipher;
	protected boolean resumedSession;
	protected boolean secureConnection;
	protected boolean serverAuthenticated;
	protected int chainValidationResult;
	protected int chainValidationDetails;
	protected int keyExchangeKeyBits;
	protected int publicKeyBits;
	protected int symmetricBlockSize;
	protected int symmetricKeyBits;
	protected String ciphersuite = "";
	protected String digestAlgorithm = "";
	protected String encryptionAlgorithm = "";
	protected String keyExchangeAlgorithm = "";
	protected String namedECCurve = "";
	protected String signatureAlgorithm = "";
	protected String version = "";
	protected String preSharedIdentityHint = "";
	protected String validationLog = "";
	protected byte[] connectionID = CoreUtils.emptyBytes();
	// Counters of the owning component; the totals are 0 while none is set.
	protected HandleProvider sentBytesProvider;
	protected HandleProvider receivedBytesProvider;

	/**
	 * Takes over what the engine reports for its current connection; a null info leaves the values
	 * as they are. The validation outcome, its log and the identity hint are kept.
	 */
	public void loadConnectionInfo(TElSSLConnectionInfo info) {
		// Returns before any field is written, so no partial update happens.
		if (info == null)
			return;
		aeadCipher = info.getAEADCipher();
		clientAuthenticated = info.getClientAuthenticated();
		clientAuthRequested = info.getClientAuthRequested();
		connectionEstablished = info.getConnectionEstablished();
		exportable = info.getExportable();
		pfsCipher = info.getPFSCipher();
		resumedSession = info.getResumedSession();
		secureConnection = info.getSecureConnection();
		serverAuthenticated = info.getServerAuthenticated();
		keyExchangeKeyBits = info.getKeyExchangeKeyBits();
		publicKeyBits = info.getPublicKeyBits();
		symmetricBlockSize = info.getSymmetricBlockSize();
		symmetricKeyBits = info.getSymmetricKeyBits();
		ciphersuite = info.getCipherSuiteName();
		digestAlgorithm = info.getDigestAlgorithmName();
		encryptionAlgorithm = info.getEncryptionAlgorithmName();
		keyExchangeAlgorithm = info.getKeyExchangeAlgorithmName();
		namedECCurve = info.getNamedECCurveName();
		signatureAlgorithm = info.getSignatureAlgorithmName();
		// Stored as a name; an unknown bit leaves version as "".
		version = versionName(info.getVersion());
		connectionID = CoreUtils.cloneBytes(info.getSessionID());
	}

	/**
	 * Same as loadConnectionInfo, including the null case.
	 */
	public void setConnectionInfo(TElSSLConnectionInfo info) {
		loadConnectionInfo(info);
	}

	/**
	 * The protocol version bit the engine reports, as a name; an unknown or empty version gives "".
	 */
	protected static String versionName(int versionBit) {
		// Each case is a single bit, so 4 gives "TLS 1" while a combination such as 6 falls to
		// default and gives "".
		switch (versionBit) {
			case 1:
				return "SSL 2";
			case 2:
				return "SSL 3";
			case 4:
				return "TLS 1";
			case 8:
				return "TLS 1.1";
			case 16:
				return "TLS 1.2";
			case 32:
				return "TLS 1.3";
			default:
				return "";
		}
	}

	/**
	 * Forgets the previous connection: every value goes back to its start; the counters stay set.
	 */
	public void reset() {
		clientAuthRequested = false;
		aeadCipher = false;
		clientAuthenticated = false;
		connectionEstablished = false;
		exportable = false;
		pfsCipher = false;
		resumedSession = false;
		secureConnection = false;
		serverAuthenticated = false;
		// The validation outcome is cleared here, though loadConnectionInfo keeps it, so call
		// reset before a new connection.
		chainValidationResult = 0;
		chainValidationDetails = 0;
		keyExchangeKeyBits = 0;
		publicKeyBits = 0;
		symmetricBlockSize = 0;
		symmetricKeyBits = 0;
		ciphersuite = "";
		digestAlgorithm = "";
		encryptionAlgorithm = "";
		keyExchangeAlgorithm = "";
		namedECCurve = "";
		signatureAlgorithm = "";
		version = "";
		preSharedIdentityHint = "";
		validationLog = "";
		// Back to an empty array, not null, matching the field's start value.
		connectionID = CoreUtils.emptyBytes();
	}

	@Override
	public void copyFrom(Item source) {
		// Throws before any field changes, so a rejected source leaves this item as it was; null
		// also fails instanceof.
		if (!(source instanceof ChannelInfo))
			CoreUtils.throwInvalidObjectType();
		ChannelInfo src = (ChannelInfo) source;
		clientAuthRequested = src.clientAuthRequested;
		aeadCipher = src.aeadCipher;
		clientAuthenticated = src.clientAuthenticated;
		connectionEstablished = src.connectionEstablished;
		exportable = src.exportable;
		pfsCipher = src.pfsCipher;
		resumedSession = src.resumedSession;
		secureConnection = src.secureConnection;
		serverAuthenticated = src.serverAuthenticated;
		chainValidationResult = src.chainValidationResult;
		chainValidationDetails = src.chainValidationDetails;
		keyExchangeKeyBits = src.keyExchangeKeyBits;
		publicKeyBits = src.publicKeyBits;
		symmetricBlockSize = src.symmetricBlockSize;
		symmetricKeyBits = src.symmetricKeyBits;
		ciphersuite = src.ciphersuite;
		digestAlgorithm = src.digestAlgorithm;
		encryptionAlgorithm = src.encryptionAlgorithm;
		keyExchangeAlgorithm = src.keyExchangeAlgorithm;
		namedECCurve = src.namedECCurve;
		signatureAlgorithm = src.signatureAlgorithm;
		version = src.version;
		preSharedIdentityHint = src.preSharedIdentityHint;
		validationLog = src.validationLog;
		connectionID = CoreUtils.cloneBytes(src.connectionID);
		// The counters are shared, not duplicated; the copy asks the same owner's counters,
		// passing itself to getHandle.
		sentBytesProvider = src.sentBytesProvider;
		receivedBytesProvider = src.receivedBytesProvider;
	}

	@Override
	public Item newInstance() {
		return new ChannelInfo();
	}

	public void setSentBytesProvider(HandleProvider value) {
		sentBytesProvider = value;
	}

	public void setReceivedBytesProvider(HandleProvider value) {
		receivedBytesProvider = value;
	}

	public long getTotalBytesSent() {
		// Asked of the provider on every call, passing this item; nothing is cached, so two reads
		// may differ.
		return sentBytesProvider != null ? sentBytesProvider.getHandle(this) : 0;
	}

	public long getTotalBytesReceived() {
		return receivedBytesProvider != null ? receivedBytesProvider.getHandle(this) : 0;
	}

	public String getValidationLog() {
		return validationLog;
	}

	public void setValidationLog(String value) {
		validationLog = value;
	}

	public int getChainValidationResult() {
		return chainValidationResult;
	}

	public void setChainValidationResult(int value) {
		chainValidationResult = value;
	}

	public int getChainValidationDetails() {
		return chainValidationDetails;
	}

	public void setChainValidationDetails(int value) {
		chainValidationDetails = value;
	}

	public String getPreSharedIdentityHint() {
		return preSharedIdentityHint;
	}

	public void setPreSharedIdentityHint(String value) {
		preSharedIdentityHint = value;
	}

	public boolean getClientAuthRequested() {
		return clientAuthRequested;
	}

	public boolean getAEADCipher() {
		return aeadCipher;
	}

	public boolean getClientAuthenticated() {
		return clientAuthenticated;
	}

	public boolean getConnectionEstablished() {
		return connectionEstablished;
	}

	public boolean getExportable() {
		return exportable;
	}

	public boolean getPFSCipher() {
		return pfsCipher;
	}

	public boolean getResumedSession() {
		return resumedSession;
	}

	public boolean getSecureConnection() {
		return secureConnection;
	}

	public boolean getServerAuthenticated() {
		return serverAuthenticated;
	}

	public int getKeyExchangeKeyBits() {
		return keyExchangeKeyBits;
	}

	public int getPublicKeyBits() {
		return publicKeyBits;
	}

	public int getSymmetricBlockSize() {
		return symmetricBlockSize;
	}

	public int getSymmetricKeyBits() {
		return symmetricKeyBits;
	}

	public String getCiphersuite() {
		return ciphersuite;
	}

	public String getDigestAlgorithm() {
		return digestAlgorithm;
	}

	public String getEncryptionAlgorithm() {
		return encryptionAlgorithm;
	}

	public String getKeyExchangeAlgorithm() {
		return keyExchangeAlgorithm;
	}

	public String getNamedECCurve() {
		return namedECCurve;
	}

	public String getSignatureAlgorithm() {
		return signatureAlgorithm;
	}

	public String getVersion() {
		return version;
	}

	public byte[] getConnectionID() {
		return CoreUtils.cloneBytes(connectionID);
	}
}
