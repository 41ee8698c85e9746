/*
 * Builds and signs an attribute certificate. setSigningCert keeps its own copy of a certificate
 * that must hold a private key, rewrites the issuer from that certificate's subject, and picks a
 * signature algorithm from its public key algorithm and the hash preference. Saving runs from
 * saveToFile through saveToStream to saveToTag, which encodes the certificate info, signs those
 * encoded bytes in createSignature, and appends the algorithm and the signature bit string. The
 * algorithm is fixed when setSigningCert runs, so setPreferredHashAlgorithm must be called before
 * it to have any effect.
 */
package obnorix.PKI;

import org.freepascal.rtl.system;

import obnorix.Base.EElAttrCertificateError;
import obnorix.Base.SBAttrCert;
import obnorix.Base.SBUtils;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1SimpleTag;
import obnorix.Base.TElAlgorithmIdentifier;
import obnorix.Base.TElAttributeCertificate;
import obnorix.Base.TElFileStream;
import obnorix.Base.TElPublicKeyCrypto;
import obnorix.Base.TElPublicKeyCryptoFactory;
import obnorix.Base.TElRSAPSSAlgorithmIdentifier;
import obnorix.Base.TElStream;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBGeneralName;

/**
 * <p>Provides functionality for creation of attribute certificates.</p>
 * 
 * <p>The certificate is signed with the private key of the signing certificate
 * when it is saved.</p>
 * 
 * @see TElAttributeCertificate
 */
public class TElAttributeCertificateEx extends TElAttributeCertificate {
	
	/**
	 * Hash preference read only by setSigningCert. For key types 0, 4 and 21, an unmapped
	 * preference falls back to the same signature algorithm as this default 28929 (3, 5 and 15
	 * respectively).
	 */
	protected int FPreferredHashAlg = 28929;
	/**
	 * Holds the signing certificate.
	 */
	protected TElX509Certificate FSignCert = null;

	static {
		fpc_init_typed_consts_helper();
	}

	/**
	 * Frees only this object's private copy of the signing certificate made in setSigningCert; the
	 * certificate the caller passed in is not touched here.
	 */
	public void Destroy() {
		Object[] Objs = new Object[]{ FSignCert };
		obnorix.Base.SBUtils.freeAndNil(Objs);
		FSignCert = (TElX509Certificate) Objs[0];
		super.Destroy();
	}

	/**
	 * Returns the preferred hash algorithm to be used for signing.
	 * 
	 */
	public int getPreferredHashAlgorithm() {
		return FPreferredHashAlg;
	}

	/**
	 * Stores two separate clones of value: FSignatureAlg is written as the outer signature
	 * algorithm by saveToTag, and the copy in FCertInfo is encoded into the signed part and read
	 * by createSignature to build the crypto object. Filling both from one value keeps the inner
	 * and outer identifiers equal. A null value fails at the clone call.
	 */
	protected final void setSignatureAlg(TElAlgorithmIdentifier value) {
		if (FSignatureAlg != null) {
			Object[] Objs = new Object[]{ FSignatureAlg };
			obnorix.Base.SBUtils.freeAndNil(Objs);
			FSignatureAlg = (obnorix.Base.TElAlgorithmIdentifier) Objs[0];
		}

		FSignatureAlg = (TElAlgorithmIdentifier) (value.clone());
		if (FCertInfo.getSignature() != null) {
			Object[] Objs = new Object[]{ FCertInfo.getSignature() };
			obnorix.Base.SBUtils.freeAndNil(Objs);
			TElAlgorithmIdentifier tempVar = (obnorix.Base.TElAlgorithmIdentifier) Objs[0];
		}

		FCertInfo.setSignature((TElAlgorithmIdentifier) (value.clone()));
	}

	/**
	 * Returns the certificate used for signing.
	 * 
	 */
	public TElX509Certificate getSigningCert() {
		return FSignCert;
	}

	/**
	 * Both checks throw before any state changes, with 37633 for null and 37634 for a certificate
	 * without a private key.
	 */
	public final void setSigningCert(TElX509Certificate value) {
		if (value == null) {
			throw new EElAttrCertificateError(37633, "No signing certificate specified");
		}

		if (!value.getPrivateKeyExists()) {
			throw new EElAttrCertificateError(37634, "Signing certificate does not contain private key");
		}

		if (FSignCert != null) {
			Object[] Objs = new Object[]{ FSignCert };
			obnorix.Base.SBUtils.freeAndNil(Objs);
			FSignCert = (TElX509Certificate) Objs[0];
		}

		// The new certificate receives a clone of value and becomes owned by this object; later
		// reads use FSignCert, not the caller's instance.
		value.clone(FSignCert = new TElX509Certificate(null), true);
		// Rewrites the issuer as a single directory name taken from the signing certificate's
		// subject RDN.
		FCertInfo.getIssuer().getIssuerName().clear();
		// add returns the index of the new entry, which the next two lines fill as a directory
		// name.
		int i = FCertInfo.getIssuer().getIssuerName().add();
		FCertInfo.getIssuer().getIssuerName().getName(i).getDirectoryName().assign(FSignCert.getSubjectRDN());
		FCertInfo.getIssuer().getIssuerName().getName(i).setNameType(TSBGeneralName.gnDirectoryName);
		
		// based on the certificate type, choose the algorithm we are going to sign with
		int signalg;
		// Key types 0, 4 and 21 combine the key type with FPreferredHashAlg; types 11, 23 and 24
		// each map to one fixed algorithm whatever the preference. Any other type throws 37635
		// with the type number, after the issuer has already been rewritten and the certificate
		// copied.
		if (FSignCert.getPublicKeyAlgorithm() == 0) 
		{
			// Example: the default preference 28929 gives 3, and an unlisted preference such as
			// 28936 also reaches the default and gives 3.
			switch (FPreferredHashAlg) {
			case 28930:
				signalg = 2;
				break;
			case 28931:
				signalg = 1;
				break;
			case 28929:
				signalg = 3;
				break;
			case 28937:
				signalg = 13;
				break;
			case 28935:
				signalg = 7;
				break;
			case 28932:
				signalg = 8;
				break;
			case 28933:
				signalg = 9;
				break;
			case 28934:
				signalg = 10;
				break;
			case 28943:
				signalg = 48;
				break;
			case 28944:
				signalg = 50;
				break;
			case 28945:
				signalg = 51;
				break;
			case 28946:
				signalg = 49;
				break;
			case 28947:
				signalg = 62;
				break;
			case 28948:
				signalg = 63;
				break;
			case 28949:
				signalg = 64;
				break;
			case 28950:
				signalg = 65;
				break;
			case 28951:
				signalg = 66;
				break;
			case 28952:
				signalg = 67;
				break;
			case 28953:
				signalg = 68;
				break;
			case 28954:
				signalg = 69;
				break;
			default:
				signalg = 3;
			}
		} else
		if (FSignCert.getPublicKeyAlgorithm() == 11) 
			signalg = 11;
		else
		if (FSignCert.getPublicKeyAlgorithm() == 4) 
		{
			// Only seven preferences are mapped for key type 4; 28933, for instance, is not, so it
			// ends in the default 5, the same as 28929.
			switch (FPreferredHashAlg) {
			case 28929:
				signalg = 5;
				break;
			case 28935:
				signalg = 34;
				break;
			case 28932:
				signalg = 35;
				break;
			case 28943:
				signalg = 60;
				break;
			case 28946:
				signalg = 61;
				break;
			case 28949:
				signalg = 86;
				break;
			case 28950:
				signalg = 87;
				break;
			default:
				signalg = 5;
			}
		} else
		if (FSignCert.getPublicKeyAlgorithm() == 21) 
		{
			// Same kind of mapping as the type 0 switch, written as an if chain; 28930 and 28931,
			// which the type 0 switch maps, are absent here and fall through to 15.
			if (FPreferredHashAlg == 28929) 
				signalg = 15;
			else
			if (FPreferredHashAlg == 28935) 
				signalg = 17;
			else
			if (FPreferredHashAlg == 28932) 
				signalg = 18;
			else
			if (FPreferredHashAlg == 28933) 
				signalg = 19;
			else
			if (FPreferredHashAlg == 28934) 
				signalg = 20;
			else
			if (FPreferredHashAlg == 28937) 
				signalg = 32;
			else
			if (FPreferredHashAlg == 28943) 
				signalg = 56;
			else
			if (FPreferredHashAlg == 28944) 
				signalg = 58;
			else
			if (FPreferredHashAlg == 28945) 
				signalg = 59;
			else
			if (FPreferredHashAlg == 28946) 
				signalg = 57;
			else
			if (FPreferredHashAlg == 28947) 
				signalg = 78;
			else
			if (FPreferredHashAlg == 28948) 
				signalg = 79;
			else
			if (FPreferredHashAlg == 28949) 
				signalg = 80;
			else
			if (FPreferredHashAlg == 28950) 
				signalg = 81;
			else
			if (FPreferredHashAlg == 28951) 
				signalg = 82;
			else
			if (FPreferredHashAlg == 28952) 
				signalg = 83;
			else
			if (FPreferredHashAlg == 28953) 
				signalg = 84;
			else
			if (FPreferredHashAlg == 28954) 
				signalg = 85;
			else
				signalg = 15;
		} else
		if (FSignCert.getPublicKeyAlgorithm() == 23) 
			signalg = 25;
		else
		if (FSignCert.getPublicKeyAlgorithm() == 24) 
			signalg = 26;
		else
			throw new EElAttrCertificateError(37635, "Unsupported signing certificate type (Public Key Algorithm is %d)", FSignCert.getPublicKeyAlgorithm());
		
		// setSignatureAlg stores clones of this new identifier, so FSignatureAlg and the FCertInfo
		// signature are distinct objects that the next step must update separately.
		this.setSignatureAlg(TElAlgorithmIdentifier.createByAlgorithm(TElAlgorithmIdentifier .class, signalg));
		// When both the chosen identifier and the certificate's key identifier are RSA-PSS types,
		// the key's identifier is copied over both stored copies, so the signature carries the
		// key's PSS settings rather than the ones createByAlgorithm produced.
		if ((FSignatureAlg instanceof TElRSAPSSAlgorithmIdentifier) && (FSignCert.getPublicKeyAlgorithmIdentifier() instanceof TElRSAPSSAlgorithmIdentifier))
		{
			FSignatureAlg.assign(FSignCert.getPublicKeyAlgorithmIdentifier());
			FCertInfo.getSignature().assign(FSignCert.getPublicKeyAlgorithmIdentifier());
		}    
	}

	/**
	 * Takes effect only at the next setSigningCert call, which is where the preference is turned
	 * into a signature algorithm.
	 */
	public void setPreferredHashAlgorithm (int value)
	{
		FPreferredHashAlg = value;    
	}

	/**
	 * Encodes the given tag and signs the bytes with FSignCert's key material, using the algorithm
	 * and parameters from the FCertInfo signature field. Both the encoding and the signing use a
	 * two-pass pattern: the first call reports the needed size and the second writes the data.
	 */
	protected final byte[] createSignature(TElASN1ConstrainedTag cert)
	{
		byte[] result; 
		byte[] Temp = new byte[0];
		
		SBUtils.checkLicenseKey();

		// check if we have signing certificate
		if (FSignCert == null)
			throw new EElAttrCertificateError(37633, "No signing certificate specified");
		
		// save 'to be signed' part of certificate -- we will sign it
		byte[][] toBeSignedBuf = new byte[1][];
		system.fpc_initialize_array_dynarr(toBeSignedBuf, 0);
		toBeSignedBuf[0] = Temp;
		int[] toBeSignedLen = new int[]{ 0 };
		// With the empty buffer this first pass only reports the needed size in toBeSignedLen; the
		// buffer is then resized and the second pass writes the bytes.
		cert.saveToBuffer(toBeSignedBuf, 0, toBeSignedLen);
		toBeSignedBuf[0] = (byte[]) system.fpc_setlength_dynarr_generic(toBeSignedBuf[0], new byte[toBeSignedLen[0]], false, true);
		cert.saveToBuffer(toBeSignedBuf, 0, toBeSignedLen);
		// Trims to the length reported by the second pass, so toBeSigned holds exactly the encoded
		// bytes.
		byte[] toBeSigned = (byte[]) system.fpc_setlength_dynarr_generic(toBeSignedBuf[0], new byte[toBeSignedLen[0]], false, true);
		// create crypto instance based on the selected algorithm
		
		TElPublicKeyCryptoFactory f = new TElPublicKeyCryptoFactory(FCryptoProviderManager, FCryptoProvider);
		TElPublicKeyCrypto crypto;
		
		try
		{
			crypto = f.createInstance(FCertInfo.getSignature().getAlgorithm());
		}
		finally
		{
			Object[] Objs = new Object[]{ f };
			obnorix.Base.SBUtils.freeAndNil(Objs);
			f = (TElPublicKeyCryptoFactory) Objs[0];
		}
		
		try
		{
			crypto.loadParameters(FCertInfo.getSignature());
			// The raw encoded bytes are passed in, not a precomputed digest.
			crypto.setInputIsHash(false);

			crypto.setKeyMaterial(FSignCert.getKeyMaterial());
			result = new byte[0];
			// The zero-sized output makes this first call return the required signature size.
			int resultLen = crypto.signDetached(toBeSigned, 0, toBeSigned != null ? toBeSigned.length : 0, result, 0, 0);
			result = (byte[]) system.fpc_setlength_dynarr_generic(result, new byte[resultLen], false, true);
			resultLen = crypto.signDetached(toBeSigned, 0, toBeSigned != null ? toBeSigned.length : 0, result, 0, resultLen);
			// The second call returns the length actually written, which may be less than the
			// first estimate, so the result is trimmed to it.
			result = (byte[]) system.fpc_setlength_dynarr_generic(result, new byte[resultLen], false, true);
		}
		finally
		{
			Object[] Objs = new Object[]{ crypto };
			obnorix.Base.SBUtils.freeAndNil(Objs);
			crypto = (obnorix.Base.TElPublicKeyCrypto) Objs[0];
			// The to-be-signed copy is released together with the crypto object, whether signing
			// succeeded or threw.
			byte[] tempVar = toBeSigned;
			obnorix.Base.SBUtils.releaseArray(new byte[][] { tempVar });
		}
		
		return result;
	}	

	/**
	 * Writes a SEQUENCE (0x30) with three fields in fixed order: certificate info, signature
	 * algorithm, and BIT STRING (0x03) signature. The signature is computed only after FCertInfo
	 * has filled TBSTag, and FSignatureValue is replaced on every save, so each save re-signs the
	 * current content.
	 */
	protected final void saveToTag(TElASN1ConstrainedTag tag)
	{
		TElASN1ConstrainedTag TBSTag;
		TElASN1ConstrainedTag SignTag;
		TElASN1SimpleTag SeqTag;
		

		tag.setTagId((byte)0x30 );

		TBSTag = (TElASN1ConstrainedTag)(tag.getField(tag.addField(true)));
		FCertInfo.saveToTag(TBSTag);

		// create actual signature
		FSignatureValue = createSignature(TBSTag);

		// Writes the outer copy of the algorithm, which matches the one inside the certificate
		// info.
		SignTag = (TElASN1ConstrainedTag)(tag.getField(tag.addField(true)));
		FSignatureAlg.saveToTag(SignTag);

		SeqTag = (TElASN1SimpleTag)(tag.getField(tag.addField(false)));
		SeqTag.setTagId((byte) 0x03 );
		SeqTag.setContent(SBAttrCert.acWriteBitString(FSignatureValue));
	}

	/**
	 * Saves the attribute certificate to specified stream.
	 * 
	 * <p>Call this method to save the constructed or modified attribute certificate to stream.</p>
	 * 
	 * <p>This method may raise an error.</p>
	 * 
	 * @param stream The stream to save the certificate to.
	 */
	public final void saveToStream(TElStream stream)
	{
		TElASN1ConstrainedTag Tag = TElASN1ConstrainedTag.createInstance();
		
		try
		{    
			// Signing happens inside saveToTag, so a missing signing certificate or a crypto
			// failure surfaces here; the tag is freed in either case.
			saveToTag(Tag);
			Tag.saveToStream(stream);
		}
		finally
		{
			Object[] Objs = new Object[]{ Tag };
			obnorix.Base.SBUtils.freeAndNil(Objs);
			Tag = (obnorix.Base.TElASN1ConstrainedTag) Objs[0];
		}
	}

	/**
	 * Saves the constructed or modified attribute certificate to a file.
	 * 
	 * <p>Call this method to save the constructed or modified attribute certificate to file.</p>
	 * 
	 * <p>This method may raise an error.</p>
	 * 
	 * @param fileName Name of the file to save attribute certificate to.
	 */
	public final void saveToFile(String fileName)
	{
		// The file stream is freed in finally even when encoding or signing throws.
		TElFileStream F = new TElFileStream(fileName, 65);		
		
		try
		{
			saveToStream(F);
		}
		finally
		{
			Object[] Objs = new Object[]{ F };
			obnorix.Base.SBUtils.freeAndNil(Objs);
			F = (obnorix.Base.TElFileStream) Objs[0];
		}
	}
	
	public static void fpc_init_typed_consts_helper(){}
}
