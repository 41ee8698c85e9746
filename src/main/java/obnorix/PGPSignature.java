package obnorix;

import app.signing.PgpSignatureInfo;

/**
 * A read-only wrapper over a PgpSignatureInfo delegate; it has getters only.
 */
public class PGPSignature implements Cloneable {

	// Generic signature.
	public static final int pctGeneric                                 = 0;
	// Persona signature.
	public static final int pctPersona                                 = 1;
	// Casual signature.
	public static final int pctCasual                                  = 2;
	// Positive signature.
	public static final int pctPositive                                = 3;

	// Signature over a binary document.
	public static final int pscDocument                                = 0;
	// Signature over a canonical text document.
	public static final int pscTextDocument                            = 1;
	// Standalone signature.
	public static final int pscStandalone                              = 2;
	// Generic User ID certification.
	public static final int pscUIDGeneric                              = 3;
	// Persona User ID certification.
	public static final int pscUIDPersona                              = 4;
	// Casual User ID certification.
	public static final int pscUIDCasual                               = 5;
	// Positive User ID certification.
	public static final int pscUIDPositive                             = 6;
	// Subkey binding.
	public static final int pscSubkeyBinding                           = 7;
	// Public key binding.
	public static final int pscPublicKeyBinding                        = 8;
	// Key signature.
	public static final int pscDirectKey                               = 9;
	// Key revocation signature.
	public static final int pscKeyRevocation                           = 10;
	// Subkey revocation signature.
	public static final int pscSubkeyRevocation                        = 11;
	// Certification revocation signature.
	public static final int pscCertRevocation                          = 12;
	// Timestamp signature.
	public static final int pscTimestamp                               = 13;
	// Third party confirmation signature.
	public static final int pscThirdParty                              = 14;
	// Signature class not specified.
	public static final int pscNotSpecified                            = 15;

	// The signature is valid, correct key was used.
	public static final int psvValid                                   = 0;
	// The signature is corrupted.
	public static final int psvCorrupted                               = 1;
	// Signature algorithm is not supported.
	public static final int psvUnknownAlgorithm                        = 2;
	// The necessary public key could not be found.
	public static final int psvNoKey                                   = 3;
	// General verification failure.
	public static final int psvUnknown                                 = 4;

	private PgpSignatureInfo delegate = null;

	/**
	 * A new signature starts from the delegate's default values.
	 */
	public PGPSignature() {
		delegate = new PgpSignatureInfo();
	}


	// Returns the signature certification type.
	public int getCertificationType() {
		return delegate.getCertificationType();
	}

	// Returns the signature creation time.
	public String getCreationTime() {
		return delegate.getCreationTime();
	}

	// Returns the expiration time of the signature.
	public int getExpirationTime() {
		return delegate.getExpirationTime();
	}

	// Returns the exportable flag of the signature.
	public boolean getExportable() {
		return delegate.getExportable();
	}

	// Returns the hash algorithm used for the signature.
	public String getHashAlgorithm() {
		return delegate.getHashAlgorithm();
	}

	// Returns the key expiration time.
	public int getKeyExpirationTime() {
		return delegate.getKeyExpirationTime();
	}

	// Indicates whether the signature uses the legacy packet format.
	public boolean getLegacyFormat() {
		return delegate.getUseOldPackets();
	}

	// Returns a URL of a policy of the signer.
	public String getPolicyURL() {
		return delegate.getPolicyUrl();
	}

	// Indicates whether or not the signature contains the primary user ID.
	public boolean getPrimaryUserID() {
		return delegate.getPrimaryUserId();
	}

	// Returns the reason for the revocation.
	public String getReasonForRevocation() {
		return delegate.getReasonForRevocation();
	}

	// Indicates whether the signature can be revoked.
	public boolean getRevocable() {
		return delegate.getRevocable();
	}

	// Indicates whether or not the signature is a revocation signature.
	public boolean getRevocation() {
		return delegate.getRevocation();
	}

	// Returns the signature class.
	public int getSignatureClass() {
		return delegate.getSignatureClass();
	}

	// Returns the signer key ID.
	public String getSignerKeyID() {
		return delegate.getSignerKeyId();
	}

	// Returns the signer user ID.
	public String getSignerUserID() {
		return delegate.getSignerUserId();
	}

	// Indicates if the signature is strictly valid.
	public boolean getStrictlyValid() {
		return delegate.getStrictlyValid();
	}

	// Indicates whether the signature was made over a canonical text document.
	public boolean getTextSignature() {
		return delegate.getIsTextSignature();
	}

	// Returns the trust assigned to the signer.
	public int getTrustAmount() {
		return delegate.getTrustAmount();
	}

	// Returns the level assigned to the signer.
	public int getTrustLevel() {
		return delegate.getTrustLevel();
	}

	// Indicates that the signature has been validated.
	public boolean getValidated() {
		return delegate.getValidated();
	}

	// Returns the validity status of the signature.
	public int getValidity() {
		// The validity status is the delegate's int flags value and is meant to match the psv
		// constants.
		return delegate.getFlags();
	}

	// Returns the version of the signature.
	public int getVersion() {
		return delegate.getVersion();
	}

	/**
	 * The copy wraps a cloned delegate, so it is detached from the original.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return new PGPSignature((PgpSignatureInfo) delegate.clone());
	}

	/**
	 * Wraps the given delegate without copying it.
	 */
	PGPSignature(PgpSignatureInfo delegate) {
		this.delegate = delegate;
	}

	PgpSignatureInfo getDelegate() {
		return delegate;
	}
}
