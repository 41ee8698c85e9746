/*
 * Holds a snapshot of one PGP signature as plain fields with getters. loadSignature fills the
 * fields from a TElPGPSignature, converting the class, hash algorithm, creation time and
 * certification type through PgpCodeMapper and CoreUtils; copyFrom duplicates another snapshot
 * field by field. PgpBasicSignatureInfo creates these items through createItem.
 */
package app.signing;

import obnorix.PGP.SBPGPUtils;
import obnorix.PGP.TElPGPSignature;

public class PgpSignatureInfo extends Item {
	public int getSignatureClass() {
		return signatureClass;
	}
	/**
	 * Index from PgpCodeMapper.toSignatureClass (0..15), not the raw class code of the signature.
	 */
	protected int signatureClass;
	public String getSignerKeyId() {
		return signerKeyId;
	}
	protected String signerKeyId;
	public int getVersion() {
		return version;
	}
	protected int version;
	public String getHashAlgorithm() {
		return hashAlgorithm;
	}
	/**
	 * A name such as "Auto" or "Unknown" from PgpCodeMapper.hashAlgorithmName, not a numeric code.
	 */
	protected String hashAlgorithm;
	public boolean getUseOldPackets() {
		return useOldPackets;
	}
	protected boolean useOldPackets;
	public boolean getStrictlyValid() {
		return strictlyValid;
	}
	protected boolean strictlyValid;
	public String getCreationTime() {
		return creationTime;
	}
	/**
	 * Text produced by CoreUtils.dateToString from the signature's creation time.
	 */
	protected String creationTime;
	public int getKeyExpirationTime() {
		return keyExpirationTime;
	}
	protected int keyExpirationTime;
	public int getExpirationTime() {
		return expirationTime;
	}
	protected int expirationTime;
	public boolean getExportable() {
		return exportable;
	}
	protected boolean exportable;
	public boolean getRevocable() {
		return revocable;
	}
	protected boolean revocable;
	public int getTrustLevel() {
		return trustLevel;
	}
	protected int trustLevel;
	public int getTrustAmount() {
		return trustAmount;
	}
	protected int trustAmount;
	public int getRegularExpressionCount() {
		return regularExpressionCount;
	}
	protected int regularExpressionCount;
	public boolean getPrimaryUserId() {
		return primaryUserId;
	}
	protected boolean primaryUserId;
	public String getPolicyUrl() {
		return policyUrl;
	}
	protected String policyUrl;
	public String getSignerUserId() {
		return signerUserId;
	}
	protected String signerUserId;
	public String getReasonForRevocation() {
		return reasonForRevocation;
	}
	protected String reasonForRevocation;
	public int getCertificationType() {
		return certificationType;
	}
	/**
	 * Normalised by toCertificationType to 0..3, so out-of-range source codes read as 0.
	 */
	protected int certificationType;
	public boolean getRevocation() {
		return revocation;
	}
	protected boolean revocation;
	public boolean getIsTextSignature() {
		return textSignature;
	}
	protected boolean textSignature;
	public boolean getValidated() {
		return validated;
	}
	protected boolean validated;
	public int getFlags() {
		return flags;
	}
	/**
	 * Copied by copyFrom but not set by loadSignature, so after loading it keeps its earlier value
	 * (0 on a new instance).
	 */
	protected int flags;
	@Override
	public void copyFrom(Item srcItem) {
		// Any other Item type goes to CoreUtils.throwInvalidObjectType; the casts below rely on
		// that call not returning normally.
		boolean isPgpSignatureInfo = srcItem instanceof PgpSignatureInfo;
		if (!isPgpSignatureInfo) CoreUtils.throwInvalidObjectType();
		// Copies all 23 fields with one getter each, so a new field needs a line here as well as
		// in loadSignature.
		signatureClass = (isPgpSignatureInfo ? (PgpSignatureInfo)(srcItem) : null).getSignatureClass();
		signerKeyId = (isPgpSignatureInfo ? (PgpSignatureInfo)(srcItem) : null).getSignerKeyId();
		version = (isPgpSignatureInfo ? (PgpSignatureInfo)(srcItem) : null).getVersion();
		hashAlgorithm = (isPgpSignatureInfo ? (PgpSignatureInfo)(srcItem) : null).getHashAlgorithm();
		useOldPackets = (isPgpSignatureInfo ? (PgpSignatureInfo)(srcItem) : null).getUseOldPackets();
		strictlyValid = (isPgpSignatureInfo ? (PgpSignatureInfo)(srcItem) : null).getStrictlyValid();
		creationTime = (isPgpSignatureInfo ? (PgpSignatureInfo)(srcItem) : null).getCreationTime();
		keyExpirationTime = (isPgpSignatureInfo ? (PgpSignatureInfo)(srcItem) : null).getKeyExpirationTime();
		expirationTime = (isPgpSignatureInfo ? (PgpSignatureInfo)(srcItem) : null).getExpirationTime();
		exportable = (isPgpSignatureInfo ? (PgpSignatureInfo)(srcItem) : null).getExportable();
		revocable = (isPgpSignatureInfo ? (PgpSignatureInfo)(srcItem) : null).getRevocable();
		trustLevel = (isPgpSignatureInfo ? (PgpSignatureInfo)(srcItem) : null).getTrustLevel();
		trustAmount = (isPgpSignatureInfo ? (PgpSignatureInfo)(srcItem) : null).getTrustAmount();
		regularExpressionCount = (isPgpSignatureInfo ? (PgpSignatureInfo)(srcItem) : null).getRegularExpressionCount();
		primaryUserId = (isPgpSignatureInfo ? (PgpSignatureInfo)(srcItem) : null).getPrimaryUserId();
		policyUrl = (isPgpSignatureInfo ? (PgpSignatureInfo)(srcItem) : null).getPolicyUrl();
		signerUserId = (isPgpSignatureInfo ? (PgpSignatureInfo)(srcItem) : null).getSignerUserId();
		reasonForRevocation = (isPgpSignatureInfo ? (PgpSignatureInfo)(srcItem) : null).getReasonForRevocation();
		certificationType = (isPgpSignatureInfo ? (PgpSignatureInfo)(srcItem) : null).getCertificationType();
		revocation = (isPgpSignatureInfo ? (PgpSignatureInfo)(srcItem) : null).getRevocation();
		textSignature = (isPgpSignatureInfo ? (PgpSignatureInfo)(srcItem) : null).getIsTextSignature();
		validated = (isPgpSignatureInfo ? (PgpSignatureInfo)(srcItem) : null).getValidated();
		flags = (isPgpSignatureInfo ? (PgpSignatureInfo)(srcItem) : null).getFlags();
	}
	public void loadSignature(TElPGPSignature sig) {
		// A null signature leaves every field as it was rather than clearing it.
		if (sig == null) {
			return ;
		}
		// The raw class code is stored as its sequential index, e.g. 24 is stored as 7.
		signatureClass = PgpCodeMapper.toSignatureClass(sig.getSignatureClass());
		// Stored as the same keyID2Str text form that PgpKeyEnabler compares against.
		signerKeyId = SBPGPUtils.keyID2Str(sig.signerKeyID(), true);
		version = sig.getVersion();
		// 0 is stored as "Auto", and a code that cannot be translated as "Unknown".
		hashAlgorithm = PgpCodeMapper.hashAlgorithmName(sig.getHashAlgorithm());
		useOldPackets = sig.getUseOldPackets();
		strictlyValid = sig.getStrictlyValid();
		creationTime = CoreUtils.dateToString(sig.getCreationTime());
		keyExpirationTime = sig.getKeyExpirationTime();
		expirationTime = sig.getExpirationTime();
		exportable = sig.getExportable();
		revocable = sig.getRevocable();
		trustLevel = sig.getTrustLevel();
		trustAmount = sig.getTrustAmount();
		regularExpressionCount = sig.getRegularExpressionCount();
		primaryUserId = sig.getPrimaryUserID();
		policyUrl = sig.getPolicyURL();
		signerUserId = sig.getSignerUserID();
		reasonForRevocation = sig.getReasonForRevocation();
		certificationType = PgpCodeMapper.toCertificationType(sig.getCertificationType());
		revocation = sig.getRevocation();
		textSignature = sig.getIsTextSignature();
		validated = sig.getValidated();
	}
	@Override
	public Item newInstance() {
		return new PgpSignatureInfo();
	}
}
