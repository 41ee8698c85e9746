package obnorix;

import app.signing.PgpKeyInfo;
import app.signing.XmlSecurityException;

/**
 * Public wrapper over a PgpKeyInfo delegate; setters rethrow XmlSecurityException as
 * ObnoRixException.
 */
public class PGPKey implements Cloneable {

	// The key is strictly valid.
	public static final int pkvStrictlyValid                           = 0;
	// The key is valid.
	public static final int pkvValid                                   = 1;
	// The key is invalid.
	public static final int pkvInvalid                                 = 2;
	// The key check has failed.
	public static final int pkvFailure                                 = 3;
	// The key validity is unknown.
	public static final int pkvUnknown                                 = 4;

	// No protection.
	public static final int pptNone                                    = 0;
	// Low, possibly legacy security.
	public static final int pptLow                                     = 1;
	// Normal security.
	public static final int pptNormal                                  = 2;
	// High security.
	public static final int pptHigh                                    = 3;

	private PgpKeyInfo delegate = null;

	public PGPKey() {
		delegate = new PgpKeyInfo();
	}

	/**
	 * Builds the delegate from a key ID; if the delegate rejects it, the error is rethrown as
	 * ObnoRixException.
	 */
	public PGPKey(String keyID) throws ObnoRixException {
		try {
			delegate = new PgpKeyInfo(keyID);
		} catch(XmlSecurityException e) {
			throw new ObnoRixException(e);
		}

	}

	// Returns the bit strength of Public key modulo.
	public int getBitsInKey() {
		return delegate.getBitLength();
	}

	// Sets the bit strength of Public key modulo.
	public void setBitsInKey(int value) throws ObnoRixException {
		try {
			delegate.setBitLength(value);
		} catch(XmlSecurityException e) {
			throw new ObnoRixException(e);
		}

	}

	// Indicates that the public key supports data encryption.
	public boolean getCanEncrypt() {
		return delegate.isEncryptingKey();
	}

	// Indicates that the public key belongs to the set of signing keys.
	public boolean getCanSign() {
		return delegate.isSigningKey();
	}

	// Returns the curve name of the key.
	public String getCurve() {
		return delegate.getCurveName();
	}

	// Specifies the curve name of the key.
	public void setCurve(String value) throws ObnoRixException {
		try {
			delegate.setCurve(value);
		} catch(XmlSecurityException e) {
			throw new ObnoRixException(e);
		}

	}

	// Indicates that the key is enabled for use.
	public boolean getEnabled() {
		return delegate.isEnabled();
	}

	// Specifies if the key is enabled for use.
	public void setEnabled(boolean value) throws ObnoRixException {
		try {
			delegate.setEnabled(value);
		} catch(XmlSecurityException e) {
			throw new ObnoRixException(e);
		}

	}

	// Returns the encryption algorithm for the key.
	public String getEncryptionAlgorithm() {
		return delegate.getEncryptionAlgorithm();
	}

	// Specifies the encryption algorithm for the key.
	public void setEncryptionAlgorithm(String value) throws ObnoRixException {
		try {
			delegate.setEncryptionAlgorithm(value);
		} catch(XmlSecurityException e) {
			throw new ObnoRixException(e);
		}

	}

	// Returns the number of days starting from the created date until the key expires.
	public int getExpires() {
		return delegate.getExpiryDays();
	}

	// Specifies the number of days starting from the created date until the key expires.
	public void setExpires(int value) throws ObnoRixException {
		try {
			delegate.setExpires(value);
		} catch(XmlSecurityException e) {
			throw new ObnoRixException(e);
		}

	}

	// Returns the hash algorithm for a secret key protection.
	public String getHashAlgorithm() {
		return delegate.getSecretHashAlgorithm();
	}

	// Specifies the hash algorithm for a secret key protection.
	public void setHashAlgorithm(String value) throws ObnoRixException {
		try {
			delegate.setSecretHashAlgorithm(value);
		} catch(XmlSecurityException e) {
			throw new ObnoRixException(e);
		}

	}

	// Indicates whether the key contains a public part.
	public boolean getIsPublic() {
		return delegate.hasPublicKey();
	}

	// Indicates whether the key contains a secret part.
	public boolean getIsSecret() {
		// Answers from the delegate's hasSecretForPublic, not from a separate secret-key flag.
		return delegate.hasSecretForPublic();
	}

	// Indicates that the key is a sub-key.
	public boolean getIsSubkey() {
		return delegate.isSubkey();
	}

	// Returns the key fingerprint.
	public String getKeyFP() {
		return delegate.getKeyFingerprint();
	}

	// Returns the hash algorithm which was originally used to generate key ID.
	public String getKeyHashAlgorithm() {
		return delegate.getHashAlgorithm();
	}

	// Returns the last 8 bytes of the fingerprint.
	public String getKeyID() {
		return delegate.getKeyId();
	}

	// Indicates that the key is encoded using old packet format.
	public boolean getOldPacketFormat() {
		return delegate.getUseOldPackets();
	}

	// Indicates that the key is encoded using old packet format.
	public void setOldPacketFormat(boolean value) throws ObnoRixException {
		try {
			delegate.setUseOldPackets(value);
		} catch(XmlSecurityException e) {
			throw new ObnoRixException(e);
		}

	}

	// Specifies the passphrase to unlock the secret key.
	public String getPassphrase() {
		// Returns the stored passphrase as a plain String.
		return delegate.getPassphrase();
	}

	// Specifies the passphrase to unlock the secret key.
	public void setPassphrase(String value) throws ObnoRixException {
		try {
			delegate.setPassphrase(value);
		} catch(XmlSecurityException e) {
			throw new ObnoRixException(e);
		}

	}

	// Indicates that the passphrase was specified correctly.
	public boolean getPassphraseValid() {
		return delegate.passphraseValid();
	}

	// Returns the primary key ID.
	public String getPrimaryKeyID() {
		// The primary key ID comes from the delegate's SupkeyId.
		return delegate.getSupkeyId();
	}

	// Returns the protection scheme for the secret key.
	public int getProtection() {
		return delegate.getProtection();
	}

	// Specifies the protection scheme for the secret key.
	public void setProtection(int value) throws ObnoRixException {
		try {
			delegate.setProtection(value);
		} catch(XmlSecurityException e) {
			throw new ObnoRixException(e);
		}

	}

	// Returns the public key algorithm.
	public String getPublicKeyAlgorithm() {
		return delegate.getAlgorithm();
	}

	// Specifies the public key algorithm.
	public void setPublicKeyAlgorithm(String value) throws ObnoRixException {
		try {
			delegate.setAlgorithm(value);
		} catch(XmlSecurityException e) {
			throw new ObnoRixException(e);
		}

	}

	// Returns the Q-value for DH and DSA keys specified in bits.
	public int getQBits() {
		return delegate.getQBits();
	}

	// Specifies the Q-value for DH and DSA keys specified in bits.
	public void setQBits(int value) throws ObnoRixException {
		try {
			delegate.setQBits(value);
		} catch(XmlSecurityException e) {
			throw new ObnoRixException(e);
		}

	}

	// Indicates that the key has been revoked.
	public boolean getRevoked() {
		return delegate.isRevoked();
	}

	// Returns the subkey fingerprint.
	public String getSubkeyFP() {
		return delegate.getSubkeyFingerprint();
	}

	// Returns the last 8 bytes of the sub-key fingerprint.
	public String getSubkeyID() {
		return delegate.getSubkeyId();
	}

	// Returns the timestamp when the key was created.
	public String getTimestamp() {
		return delegate.getTimeStamp();
	}

	// Returns the Username field of the key.
	public String getUsername() {
		return delegate.getUserName();
	}

	// Specifies the Username field of the key.
	public void setUsername(String value) throws ObnoRixException {
		try {
			delegate.setUserName(value);
		} catch(XmlSecurityException e) {
			throw new ObnoRixException(e);
		}

	}

	// Returns the validity of the key.
	public int getValid() {
		// This is the delegate's trust level and is meant to match the pkv constants above.
		return delegate.getTrustLevel();
	}

	// Returns the expiration date.
	public String getValidTo() {
		return delegate.getExpirationDate();
	}

	// Returns the version of the key.
	public int getVersion() {
		return delegate.getVersion();
	}

	/**
	 * The copy wraps a cloned delegate, so it is detached from the original.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return new PGPKey((PgpKeyInfo) delegate.clone());
	}

	/**
	 * Wraps the given delegate without copying it.
	 */
	PGPKey(PgpKeyInfo delegate) {
		this.delegate = delegate;
	}

	PgpKeyInfo getDelegate() {
		return delegate;
	}
}
