/*
 * Holds one set of TLS connection options as public fields, which the constructor fills with
 * defaults and the setters change. The integer setters turn outside numeric codes into enum values
 * or bit masks, and pass out-of-range codes to CoreUtils.throwIntError. The matching index getters
 * map the enums back to the same codes. copyFrom takes over a whole record from another
 * SslSettings, and newInstance gives a record with defaults for the base Item handling.
 */
package app.signing;

import obnorix.SSLCommon.TSBRenegotiationAttackPreventionMode;
import obnorix.SSLCommon.TSBSSLPredefinedConfiguration;

public class SslSettings extends Item {
	/**
	 * Stored as an enum; setPredefinedConfig and predefinedConfigIndex translate it to and from
	 * the codes 0 to 3.
	 */
	public TSBSSLPredefinedConfiguration predefinedConfig;
	/**
	 * Bit mask of enabled versions; setVersions keeps only the bits 1 through 32.
	 */
	public short versions;
	public String cipherSuites;
	public boolean sessionResume;
	public boolean forceResumeIfDestinationChanges;
	/**
	 * preSharedIdentity and preSharedKey are not set by the constructor, so they stay null until
	 * their setters run.
	 */
	public String preSharedIdentity;
	public byte[] preSharedKey;
	public String preSharedKeyCiphersuite;
	public boolean useExtendedMasterSecret;
	public String ecCurves;
	public short sslOptions;
	public TSBRenegotiationAttackPreventionMode renegotiationMode;
	public int tlsMode;
	public boolean verifyPeer;
	public int revocationCheck;
	public String tlsExtensions;
	public boolean allowLegacyMode;

	public SslSettings() {
		super();
		predefinedConfig = TSBSSLPredefinedConfiguration.spcDefault;
		versions = (short)0x0010;
		// SSL options start out equal to the versions (0x0010), so both hold the same default
		// bits until set on their own.
		sslOptions = versions;
		renegotiationMode = TSBRenegotiationAttackPreventionMode.rapmAuto;
		tlsMode = 0;
		verifyPeer = true;
		// Revocation check starts at 1, and setRevocationCheck stores any int without a range
		// check.
		revocationCheck = 1;
		// The string options start empty rather than null, unlike the pre-shared identity and key.
		cipherSuites = "";
		preSharedKeyCiphersuite = "";
		ecCurves = "";
		tlsExtensions = "";
		allowLegacyMode = false;
	}

	/**
	 * Maps codes 0 to 3 onto the predefined configurations; any other code goes to throwIntError,
	 * and no branch assigns predefinedConfig for it.
	 */
	public void setPredefinedConfig(int value) {
		switch (value) {
			case 0: predefinedConfig = TSBSSLPredefinedConfiguration.spcDefault; break;
			case 1: predefinedConfig = TSBSSLPredefinedConfiguration.spcCompatible; break;
			case 2: predefinedConfig = TSBSSLPredefinedConfiguration.spcComprehensiveInsecure; break;
			case 3: predefinedConfig = TSBSSLPredefinedConfiguration.spcHighlySecure; break;
			default: CoreUtils.throwIntError(0x100004, "Unsupported base TLS configuration");
		}
	}

	public void setCipherSuites(String sValue) { cipherSuites = sValue; }

	public void setSessionResume(boolean value) { sessionResume = value; }

	/**
	 * Rebuilds the mask from zero, copying only the six low bits; for example 67 (64+2+1) gives 3,
	 * because bit 64 is dropped.
	 */
	public void setVersions(int value) {
		versions = 0;
		if ((value & 1) != 0) versions |= 1;
		if ((value & 2) != 0) versions |= 2;
		if ((value & 4) != 0) versions |= 4;
		if ((value & 8) != 0) versions |= 8;
		if ((value & 16) != 0) versions |= 16;
		if ((value & 32) != 0) versions |= 32;
	}

	public void setPreSharedIdentity(String sValue) { preSharedIdentity = sValue; }

	public void setForceResumeIfDestinationChanges(boolean value) { forceResumeIfDestinationChanges = value; }

	/**
	 * Works like setVersions but keeps eleven bits, 1 through 1024, so the result is at most 2047
	 * and fits the short; for example 2049 (2048+1) leaves just 1.
	 */
	public void setSSLOptions(int value) {
		sslOptions = 0;
		if ((value & 1) != 0) sslOptions |= 1;
		if ((value & 2) != 0) sslOptions |= 2;
		if ((value & 4) != 0) sslOptions |= 4;
		if ((value & 8) != 0) sslOptions |= 8;
		if ((value & 16) != 0) sslOptions |= 16;
		if ((value & 32) != 0) sslOptions |= 32;
		if ((value & 64) != 0) sslOptions |= 64;
		if ((value & 128) != 0) sslOptions |= 128;
		if ((value & 256) != 0) sslOptions |= 256;
		if ((value & 512) != 0) sslOptions |= 512;
		if ((value & 1024) != 0) sslOptions |= 1024;
	}

	/**
	 * Text that fails to parse as hex leaves an empty key rather than passing the error on.
	 */
	public void setPreSharedKey(String sValue) {
		try {
			preSharedKey = CoreUtils.hexToBytes(sValue);
		}
		catch (Throwable ee) {
			preSharedKey = CoreUtils.emptyBytes();
		}
	}

	public void setPreSharedKeyCiphersuite(String sValue) { preSharedKeyCiphersuite = sValue; }

	public void setUseExtendedMasterSecret(boolean value) { useExtendedMasterSecret = value; }

	public void setECCurves(String sValue) { ecCurves = sValue; }

	/**
	 * Codes are 0 compatible, 1 strict and 2 auto, the same numbering getRenegotiationModeIndex
	 * returns; other codes go to throwIntError without assigning the field.
	 */
	public void setRenegotiationMode(int value) {
		switch (value) {
			case 0: renegotiationMode = TSBRenegotiationAttackPreventionMode.rapmCompatible; break;
			case 1: renegotiationMode = TSBRenegotiationAttackPreventionMode.rapmStrict; break;
			case 2: renegotiationMode = TSBRenegotiationAttackPreventionMode.rapmAuto; break;
			default: CoreUtils.throwIntError(0x100004, "Unsupported renegotiation attack prevention mode");
		}
	}

	/**
	 * Accepted range is 0 to 4 (smDefault to smMixedTLS).
	 */
	public void setTlsMode(int value) {
		if ((value < 0) || (value > 4)) CoreUtils.throwIntError(0x100004, "Unsupported TLS mode");
		tlsMode = value;
	}

	public void setVerifyPeer(boolean value) { verifyPeer = value; }

	public void setRevocationCheck(int intValue) { revocationCheck = intValue; }

	public void setTlsExtensions(String sValue) { tlsExtensions = sValue; }

	public void setAllowLegacyMode(boolean value) {	allowLegacyMode = value; }

	public TSBSSLPredefinedConfiguration getPredefinedConfig() { return predefinedConfig; }

	/**
	 * Inverse of setPredefinedConfig; null or an unlisted configuration reports 0, the same code
	 * as spcDefault.
	 */
	public int predefinedConfigIndex() {
		if (predefinedConfig == null) {
			return 0;
		}
		else if (predefinedConfig == TSBSSLPredefinedConfiguration.spcDefault) {
			return 0;
		}
		else if (predefinedConfig == TSBSSLPredefinedConfiguration.spcCompatible) {
			return 1;
		}
		else if (predefinedConfig == TSBSSLPredefinedConfiguration.spcComprehensiveInsecure) {
			return 2;
		}
		else if (predefinedConfig == TSBSSLPredefinedConfiguration.spcHighlySecure) {
			return 3;
		}
		else {
			return 0;
		}
	}

	/**
	 * The short is widened to int; after setVersions the value lies between 0 and 63.
	 */
	public int getVersions() { return versions; }

	public short getVersionsShort() { return versions; }

	public String getCipherSuites() { return cipherSuites; }

	public boolean isSessionResume() { return sessionResume; }

	public boolean isForceResumeIfDestinationChanges() { return forceResumeIfDestinationChanges; }

	public String getPreSharedIdentity() { return preSharedIdentity; }

	/**
	 * Returns the stored array itself, so changes made through it reach this record.
	 */
	public byte[] getPreSharedKey() { return preSharedKey; }

	/**
	 * A null key is passed with length 0, so it converts like an empty one.
	 */
	public String getPreSharedKeyText() {
		return CoreUtils.bytesToHex(preSharedKey, 0, preSharedKey != null ? preSharedKey.length : 0);
	}

	public int getSSLOptions() { return sslOptions; }

	public short getSSLOptionsShort() { return sslOptions; }

	public String getPreSharedKeyCiphersuite() { return preSharedKeyCiphersuite; }

	public boolean isUseExtendedMasterSecret() { return useExtendedMasterSecret; }

	public String getECCurves() { return ecCurves; }

	public TSBRenegotiationAttackPreventionMode getRenegotiationMode() { return renegotiationMode; }

	/**
	 * Returns 2 both for rapmAuto and for null or any other value, so the constructor default and
	 * an unrecognised mode read the same.
	 */
	public int getRenegotiationModeIndex() {
		if (renegotiationMode == TSBRenegotiationAttackPreventionMode.rapmCompatible) {
			return 0;
		}
		else if (renegotiationMode == TSBRenegotiationAttackPreventionMode.rapmStrict) {
			return 1;
		}
		else if (renegotiationMode == TSBRenegotiationAttackPreventionMode.rapmAuto) {
			return 2;
		}
		else {
			return 2;
		}
	}

	public int getTlsMode() { return tlsMode; }

	public boolean isVerifyPeer() { return verifyPeer; }

	public int getRevocationCheck() { return revocationCheck; }

	public String getTlsExtensions() { return tlsExtensions; }

	/**
	 * True only for TLS modes 2, 3 and 4; modes 0 and 1 count as not extended.
	 */
	public boolean isExtendedTlsMode() {
		return (tlsMode == 2) || (tlsMode == 3) || (tlsMode == 4);
	}

	@Override
	public void copyFrom(Item value) {
		// The type check comes first, then the base Item state is copied, and only then these
		// fields.
		if (!(value instanceof SslSettings)) CoreUtils.throwInvalidObjectType();
		super.copyFrom(value);
		SslSettings that = (value instanceof SslSettings ? (SslSettings)value : null);
		// Every field is copied one by one, so a field added to the class needs its own line here
		// or a copy keeps whatever the target held.
		predefinedConfig = that.predefinedConfig;
		versions = that.versions;
		cipherSuites = that.cipherSuites;
		sessionResume = that.sessionResume;
		forceResumeIfDestinationChanges = that.forceResumeIfDestinationChanges;
		preSharedIdentity = that.preSharedIdentity;
		// The key bytes are copied, so the two records do not share one array; the strings and
		// enums are assigned directly.
		preSharedKey = CoreUtils.copyOfBytes(that.preSharedKey);
		preSharedKeyCiphersuite = that.preSharedKeyCiphersuite;
		useExtendedMasterSecret = that.useExtendedMasterSecret;
		ecCurves = that.ecCurves;
		sslOptions = that.sslOptions;
		renegotiationMode = that.renegotiationMode;
		tlsMode = that.tlsMode;
		verifyPeer = that.verifyPeer;
		revocationCheck = that.revocationCheck;
		tlsExtensions = that.tlsExtensions;
		allowLegacyMode = that.allowLegacyMode;
	}

	@Override
	public Item newInstance() {
		return new SslSettings();
	}
}
