package obnorix;

import app.signing.SignerSettings;

/**
 * Contains information about a CAdES signature.
 *
 */
public class CAdESSignature implements Cloneable {

	/**
	 * Level codes run from 0 to 22 and are what getLevel returns; 0 means the level could not be
	 * determined.
	 */
	public static final int cslUnknown = 0;
	/**
	 * Basic Electronic Signature
	 */
	public static final int cslBES = 1;
	/**
	 * BES with Explicit Policy
	 */
	public static final int cslEPES = 2;
	/**
	 * BES with timestamp
	 */
	public static final int cslT = 3;
	/**
	 * BES with certificate references
	 */
	public static final int cslC = 4;
	/**
	 * BES with timestamp and certificate references
	 */
	public static final int cslXType1 = 5;
	/**
	 * BES with timestamp and full certificate values
	 */
	public static final int cslXType2 = 6;
	/**
	 * BES with timestamp, certificate and revocation references
	 */
	public static final int cslXLType1 = 7;
	/**
	 * BES with timestamp, certificate and full revocation values
	 */
	public static final int cslXLType2 = 8;
	/**
	 * Signature format compliant to baseline B requirements.
	 */
	public static final int cslBaselineB = 9;
	/**
	 * Baseline B with timestamp
	 */
	public static final int cslBaselineT = 10;
	/**
	 * Baseline with timestamp, certificate and revocation values
	 */
	public static final int cslBaselineLT = 11;
	/**
	 * Baseline with timestamp along with timestamp, certificate and revocation values and archive hash
	 */
	public static final int cslBaselineLTA = 12;
	/**
	 * The Extended codes, 13 to 21, mirror the plain levels from cslBES upward.
	 */
	public static final int cslExtendedBES = 13;
	/**
	 * Extended BES with Explicit Policy
	 */
	public static final int cslExtendedEPES = 14;
	/**
	 * Extended BES with timestamp
	 */
	public static final int cslExtendedT = 15;
	/**
	 * Extended BES with certificate references
	 */
	public static final int cslExtendedC = 16;
	/**
	 * Extended BES with timestamp and certificate references
	 */
	public static final int cslExtendedXType1 = 17;
	/**
	 * Extended BES with timestamp and full certificate values
	 */
	public static final int cslExtendedXType2 = 18;
	/**
	 * Extended BES with timestamp, certificate and revocation references
	 */
	public static final int cslExtendedXLType1 = 19;
	/**
	 * Extended BES with timestamp, certificate and full revocation values
	 */
	public static final int cslExtendedXLType2 = 20;
	/**
	 * cslExtendedA and cslA are the archive-timestamp levels.
	 */
	public static final int cslExtendedA = 21;
	/**
	 * Archive time stamp
	 */
	public static final int cslA = 22;
	/**
	 * The signature is valid.
	 */
	public static final int svtValid = 0;
	/**
	 * The exact status of the signature is unknown or cannot be easily determined as the signature uses elements unknown to this verifier.
	 */
	public static final int svtUnknown = 1;
	/**
	 * The signature is corrupted.
	 */
	public static final int svtCorrupted = 2;
	/**
	 * The signer is not found among the trusted authorities.
	 */
	public static final int svtSignerNotFound = 3;
	/**
	 * The validation process has failed due to an unexpected malfunction in the code.
	 */
	public static final int svtFailure = 4;
	/**
	 * The chain is valid and has been built successfully.
	 */
	public static final int cvtValid = 0;
	/**
	 * The chain is seemingly valid but is built up using untrusted certificates or keys.
	 */
	public static final int cvtValidButUntrusted = 1;
	/**
	 * The chain is not valid.
	 */
	public static final int cvtInvalid = 2;
	/**
	 * The chain cannot be built up with enough confidence to either confirm or reject its validity.<p>
	 */
	public static final int cvtCantBeEstablished = 3;
	/**
	 * Every getter reads this native object; the wrapper keeps no state of its own.
	 */
	private SignerSettings nativeSignature;

	/**
	 * A public instance starts with a fresh native object holding only its defaults.
	 */
	public CAdESSignature() {
		super();
		nativeSignature = new SignerSettings();
	}

	/**
	 * Wraps an existing SignerSettings object into a new CAdESSignature instance.
	 * SignerSettings should only be initialized by CAdESSignatureList
	 * @param nativeSignature native SignerSettings object
	 */
	CAdESSignature(SignerSettings nativeSignature) {
		// Shares the given native object without copying, so a list and its wrappers see the same
		// data.
		super();
		this.nativeSignature = nativeSignature;
	}

	/**
	 * Use this parameter to obtain the details on the chain validation result.
	 */
	public int getChainValidationDetails() {
		// Each getter maps to a differently named field of SignerSettings; keep the mapping
		// unchanged, as lists and events read the same native fields.
		return nativeSignature.getOffset();
	}

	/**
	 * Use this parameter to obtain the chain validation result for the signature.
	 */
	public int getChainValidationResult() {
		// Returns one of the cvt codes 0 to 3 declared above.
		return nativeSignature.getPrecision();
	}

	/**
	 * The signing time claimed by the signer.
	 */
	public String getClaimedSigningTime() {
		return nativeSignature.getUserName();
	}

	/**
	 * Indicates the compatibility errors found within this signature.
	 */
	public int getCompatibilityErrors() {
		// Read-only: this class has no setters, so values come only from the native object.
		return nativeSignature.getResultCode();
	}

	/**
	 * The content type.
	 */
	public String getContentType() {
		return nativeSignature.getTitle();
	}

	/**
	 * This parameter shows if the signature has any countersignatures attached to it directly.
	 */
	public boolean getCountersigned() {
		return nativeSignature.isQuiet();
	}

	/**
	 * The hash algorithm used for signing.
	 */
	public String getHashAlgorithm() {
		return nativeSignature.getLabel();
	}

	/**
	 * Contains the RDN of the signature's issuing CA.
	 */
	public String getIssuerRDN() {
		return nativeSignature.getHashName();
	}

	/**
	 * Returns the time of the last archival timestamp within the signature.
	 */
	public String getLastArchivalTime() {
		return nativeSignature.getRealm();
	}

	/**
	 * The compliance level of the signature.
	 */
	public int getLevel() {
		// Returns one of the csl codes 0 to 22 declared above.
		return nativeSignature.getStatus();
	}

	/**
	 * The message digest.
	 */
	public String getMessageDigest() {
		return nativeSignature.getNote();
	}

	/**
	 * The hash of the signature policy.
	 */
	public String getPolicyHash() {
		return nativeSignature.getPayloadText();
	}

	/**
	 * Algorithm used to calculate a hash of the policy.
	 */
	public String getPolicyHashAlgorithm() {
		return nativeSignature.getPrefix();
	}

	/**
	 * Contains the OID of the signature's policy.
	 */
	public String getPolicyID() {
		return nativeSignature.getSuffix();
	}

	/**
	 * A URL linking to the signing policy description.
	 */
	public String getPolicyURI() {
		return nativeSignature.getSeparator();
	}

	/**
	 * The public key algorithm of the signing certificate, like RSA/ECDSA etc.
	 */
	public String getPublicKeyAlgorithm() {
		return nativeSignature.getMaxItemsText();
	}

	/**
	 * Specifies the part of a document that is signed.
	 */
	public int getScope() {
		return nativeSignature.getRetryCount();
	}

	/**
	 * The serial number of the signing certificate.
	 */
	public byte[] getSerialNumber() {
		// The byte array getters return what the native object gives, without the defensive copy
		// that CRL uses on input.
		return nativeSignature.getResponseData();
	}

	/**
	 * Returns the signature itself.
	 */
	public byte[] getSignatureBytes() {
		return nativeSignature.getRequestData();
	}

	/**
	 * Use this parameter to obtain the signature's status.
	 */
	public int getSignatureValidationResult() {
		// Returns one of the svt codes 0 to 4 declared above.
		return nativeSignature.getVersion();
	}

	/**
	 * The subject key identifier of the signing certificate.
	 */
	public byte[] getSubjectKeyID() {
		return nativeSignature.getSignatureData();
	}

	/**
	 * The signing certificate subject.
	 */
	public String getSubjectRDN() {
		return nativeSignature.getServerUrl();
	}

	/**
	 * This parameter shows if the signature has an RFC3161 timestamp attached to it directly.
	 */
	public boolean getTimestamped() {
		return nativeSignature.isStrict();
	}

	/**
	 * The validated signing time.
	 */
	public String getValidatedSigningTime() {
		return nativeSignature.getPassword();
	}

	/**
	 * Contains the log of the signature validation.
	 */
	public String getValidationLog() {
		return nativeSignature.getPolicyId();
	}

	/**
	 * Creates a copy of the initial CAdESSignature instance.
	 * @return a copy of this CAdESSignature instance
	 * @throws CloneNotSupportedException
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		// A deep copy: the new wrapper owns a cloned native object, so changes to it do not reach
		// this one.
		return new CAdESSignature((SignerSettings) nativeSignature.clone());
	}

	/**
	 * Package access lets the list store the shared native object.
	 */
	SignerSettings getNativeSignature() {
		return nativeSignature;
	}
}
