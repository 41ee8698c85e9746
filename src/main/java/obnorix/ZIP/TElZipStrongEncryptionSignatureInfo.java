/*
 * Holds one signature of a strongly encrypted entry: the signer's issuer name and serial number,
 * the raw signature, its hash algorithm, the content hash and an optional signing certificate.
 * loadFromExtension fills most of these from the signature extension. The content hash and the
 * certificate come from setters; for example, the hashing unit stores each finished digest through
 * setContentHash.
 */
package obnorix.ZIP;

import org.freepascal.rtl.TObject;

import obnorix.Base.SBUtils;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElRelativeDistinguishedName;
import obnorix.Base.TElX509Certificate;

public class TElZipStrongEncryptionSignatureInfo extends TObject {

	protected TElRelativeDistinguishedName FIssuer;

	protected byte[] FSerialNumber;

	protected byte[] FSignatureData;

	protected byte[] FContentHash;

	protected int FHashAlgorithm;

	protected TElZipEntitySignatureExtension FSignatureExtension;

	protected TElX509Certificate FSigningCertificate;

	public TElZipStrongEncryptionSignatureInfo() {
		super();
		FIssuer = new TElRelativeDistinguishedName();
		FSerialNumber = SBUtils.emptyArray();
		FSignatureData = SBUtils.emptyArray();
		// FContentHash is not set here, so getContentHash returns null until setContentHash runs.
		FHashAlgorithm = 0;
		FSignatureExtension = new TElZipEntitySignatureExtension();
		FSigningCertificate = null;
	}

	@Override
	public void Destroy() {
		Object[] issuer = {FIssuer};
		SBUtils.freeAndNil(issuer);
		FIssuer = (TElRelativeDistinguishedName) issuer[0];
		Object[] extension = {FSignatureExtension};
		SBUtils.freeAndNil(extension);
		FSignatureExtension = (TElZipEntitySignatureExtension) extension[0];
		byte[][] serialNumber = {FSerialNumber};
		SBUtils.releaseArray(serialNumber);
		FSerialNumber = serialNumber[0];
		byte[][] signatureData = {FSignatureData};
		SBUtils.releaseArray(signatureData);
		FSignatureData = signatureData[0];
		byte[][] contentHash = {FContentHash};
		SBUtils.releaseArray(contentHash);
		FContentHash = contentHash[0];
		// Only the reference to the certificate is dropped; unlike the issuer and the extension,
		// it is not freed here.
		FSigningCertificate = null;
		super.Destroy();
	}

	protected final void loadFromExtension() {
		TElASN1ConstrainedTag tag;

		tag = TElASN1ConstrainedTag.createInstance();
		try {
			byte[] issuerName = FSignatureExtension.getIssuerName();
			// The issuer name must parse as ASN.1 holding exactly one constructed field that
			// FIssuer accepts; any other shape, including a null name parsed as length 0, raises
			// EElZipError 124959.
			if (!tag.loadFromBuffer(issuerName, 0, issuerName != null ? issuerName.length : 0)
					|| tag.getCount() != 1
					|| !tag.getField(0).getIsConstrained()
					|| !FIssuer.loadFromTag((TElASN1ConstrainedTag) tag.getField(0), false))
				throw new EElZipError(124959, "Invalid signature data");

			// Both byte strings are reversed from the extension's byte order before they are kept,
			// and any earlier signing certificate is cleared.
			FSerialNumber = SBZipUtils.reverseBuffer(FSignatureExtension.getSerialNumber());
			FSignatureData = SBZipUtils.reverseBuffer(FSignatureExtension.getSignature());
			FHashAlgorithm = FSignatureExtension.getHashAlgorithm();
			FSigningCertificate = null;
		} finally {
			// The tag is freed in the finally block whether parsing succeeds or throws.
			Object[] tagHolder = {tag};
			SBUtils.freeAndNil(tagHolder);
		}
	}

	/**
	 * Returns entry content hash value. This hash value is used when verifying
	 * digital signature.
	 */
	public byte[] getContentHash() {
		return FContentHash;
	}

	public int getHashAlgorithm() {
		return FHashAlgorithm;
	}

	/**
	 * Holds signer's certificate issuer.
	 */
	public TElRelativeDistinguishedName getIssuer() {
		return FIssuer;
	}

	/**
	 * Holds signer's certificate serial number.
	 */
	public byte[] getSerialNumber() {
		return FSerialNumber;
	}

	/**
	 * Holds raw signature data.
	 */
	public byte[] getSignatureData() {
		return FSignatureData;
	}

	/**
	 * Holds signing certificate.
	 */
	public TElX509Certificate getSigningCertificate() {
		return FSigningCertificate;
	}

	public void setContentHash(byte[] value) {
		FContentHash = value;
	}

	public void setSigningCertificate(TElX509Certificate value) {
		FSigningCertificate = value;
	}
}
