/*
 * Holds the state used to sign or verify XML: the canonicalization, signature and MAC method
 * settings, the references, the signature object and the key material. updateKeyMaterial picks a
 * key source and loads FKeyMaterial and a cloned signer certificate from it. The source is the key
 * data set on the processor or, when verifying with none set, an item from the signature's
 * KeyInfo. It then sets RSA-PSS values on RSA material according to FSignatureMethod. The FOwn*
 * flags record which objects this processor frees itself; the rest are only dropped. calculateHMAC
 * runs a keyed hash over a buffer, and handleReferenceProcessData passes unresolved references to
 * the OnResolveReference handler.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.TObject;

import obnorix.Base.SBUtils;
import obnorix.Base.TElDSAKeyMaterial;
import obnorix.Base.TElHMACKeyMaterial;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElPublicKeyMaterial;
import obnorix.Base.TElRSAKeyMaterial;
import obnorix.Base.TElRemoteSigningParams;
import obnorix.Base.TElX509Certificate;
import obnorix.PGP.TElPGPCustomPublicKey;
import obnorix.PGP.TElPGPCustomSecretKey;
import obnorix.PGP.TElPGPPublicKey;
import obnorix.PGP.TElPGPPublicSubkey;
import obnorix.PGP.TElPGPSecretKey;
import obnorix.PGP.TElPGPSecretSubkey;
import obnorix.XML.EElXMLSecurityError;
import obnorix.XML.SBXMLDefs;

/**
 * Uses FKeyData and FCryptoProviderManager, which come from its base classes rather than being
 * declared here.
 */
public class TElXMLSigProcessor extends TElXMLProcessor
{
	/**
	 * Copied by value on get and set, so callers never hold the stored instance.
	 */
	protected TSBXMLResolveReferenceEvent FOnResolveReference;
	protected short FCanonicalizationMethod;
	protected String FInclNSPrefixList;
	protected short FSignatureCompliance;
	protected short FMACMethod;
	protected short FSignatureMethod;
	protected short FSignatureMethodType;
	protected TElXMLReferenceList FReferences;
	/**
	 * When true, Destroy frees FReferences; otherwise the list is only dropped.
	 */
	protected boolean FOwnReferences;
	protected TElXMLSignature FSignature;
	/**
	 * Starts as an empty array rather than null and is released in Destroy.
	 */
	protected byte[] FSignedInfo;
	/**
	 * Either borrowed from key info data or a certificate, or exported from a PGP key;
	 * FOwnKeyMaterial tells which case applies.
	 */
	protected TElPublicKeyMaterial FKeyMaterial;
	protected boolean FOwnKeyMaterial;
	protected TElXMLAlgorithmParameters FSignatureMethodParameters;
	protected boolean FOwnSignatureMethodParameters;
	/**
	 * Always a clone made by updateKeyMaterial and owned here; it is freed at the start of the
	 * next updateKeyMaterial call and in Destroy.
	 */
	protected TElX509Certificate FSignerCertificate;
	/**
	 * The key info item chosen by the last updateKeyMaterial call; it is not owned.
	 */
	protected TElXMLKeyInfoData FSignerKeyData;
	
	/**
	 * Computes a keyed hash of data with param as the key, treating null data as zero length. For
	 * example, hashAlgorithm 2 selects id 29442, and a value outside 0 to 6 throws error 725778
	 * before any hash object is made.
	 */
	protected final byte[] calculateHMAC(byte[] data, TElHMACKeyMaterial param, short hashAlgorithm) {
		int dataSize = data != null ? data.length : 0;
		int algorithm;
		// maps the MAC method to the HMAC algorithm id
		switch (hashAlgorithm) {
			case 0:
				algorithm = 29446;
				break;
			case 1:
				algorithm = 29441;
				break;
			case 2:
				algorithm = 29442;
				break;
			case 3:
				algorithm = 29443;
				break;
			case 4:
				algorithm = 29444;
				break;
			case 5:
				algorithm = 29445;
				break;
			case 6:
				algorithm = 29447;
				break;
			default:
				throw new EElXMLSecurityError(725778, "HMAC method not supported.");
		}
		// Built with the processor's crypto provider manager so the keyed hash runs through the
		// same providers as the rest of the processing.
		TElHashFunction hashFunction = new TElHashFunction(algorithm, param, FCryptoProviderManager, null);
		try {
			hashFunction.update(data, 0, dataSize);
			return hashFunction.finish();
		} finally {
			Object[] hashFunctionRef = {hashFunction};
			SBUtils.freeAndNil(hashFunctionRef);
		}
	}
	
	/**
	 * Gives the handler a chance to resolve a reference whose URI is still unresolved. It acts
	 * only when a handler is assigned and the sender is a TElXMLReference, and it returns false on
	 * every path.
	 */
	protected final boolean handleReferenceProcessData(TObject sender, TElHashFunction hFunction, short contentType) {
		if (FOnResolveReference.method.code != null && sender instanceof TElXMLReference) {
			TElXMLReference reference = (TElXMLReference)sender;
			if (!reference.isURIResolved())
				FOnResolveReference.invoke(this, reference.getURI(), reference);
		}
		return false;
	}
	
	/**
	 * Reloads FKeyMaterial, FSignerCertificate and FSignerKeyData from the current key source;
	 * callers read those fields afterwards. When no usable key is found, the method returns with
	 * FKeyMaterial and FSignerCertificate null.
	 */
	protected final void updateKeyMaterial(boolean aSigning, TElRemoteSigningParams remoteParams) {
		TElXMLKeyInfoPGPData pgpKeyData;
		TElPGPCustomPublicKey pgpPublicKey;
		TElPGPCustomSecretKey pgpSecretKey;
		TElPublicKeyMaterial keyMaterial;
		TElX509Certificate certificate;
		// Releases the previous key material, freeing it only if this processor owned it.
		if (!FOwnKeyMaterial)
			FKeyMaterial = null;
		else {
			Object[] materialRef = {FKeyMaterial};
			SBUtils.freeAndNil(materialRef);
			FKeyMaterial = (TElPublicKeyMaterial)materialRef[0];
		}
		// Clearing the certificate and key data on every call keeps a failed lookup from leaving
		// the previous signer in place.
		FOwnKeyMaterial = false;
		Object[] certificateRef = {FSignerCertificate};
		SBUtils.freeAndNil(certificateRef);
		FSignerCertificate = (TElX509Certificate)certificateRef[0];
		FSignerKeyData = null;
		TElXMLKeyInfoData keyData = FKeyData;
		// With no key data set, signing gives up at once, while verifying searches the signature's
		// KeyInfo.
		if (keyData == null) {
			if (aSigning)
				return;
			if (getSignature().FKeyInfo != null) {
				// The first pass takes the first X.509 item that has a certificate or storage, or
				// the first PGP item that has a key. For KeyInfo [RSA value, X.509 with
				// certificate], the X.509 item wins even though it comes second.
				for (int jj = 0, jjj = getSignature().getKeyInfo().getCount() - 1; jj <= jjj; jj++) {
					TElXMLKeyInfoItem keyItem = getSignature().getKeyInfo().getItem(jj);
					if (keyItem instanceof TElXMLKeyInfoX509Data) {
						TElXMLKeyInfoX509Data keyX509Data = (TElXMLKeyInfoX509Data)keyItem;
						if (keyX509Data.getCertificate() != null || keyX509Data.getCertStorage() != null) {
							keyData = (TElXMLKeyInfoData)keyItem;
							break;
						}
					}
					if (keyItem instanceof TElXMLKeyInfoPGPData) {
						TElXMLKeyInfoPGPData keyPGPData = (TElXMLKeyInfoPGPData)keyItem;
						if (keyPGPData.getPublicKey() != null || keyPGPData.getSecretKey() != null) {
							keyData = (TElXMLKeyInfoData)keyItem;
							break;
						}
					}
				}
				// Raw RSA, GOST2001, EC or DSA items are tried only when the first pass found
				// nothing, and only if their key material reports a public key.
				if (keyData == null) {
					for (int jj = 0, jjj = getSignature().getKeyInfo().getCount() - 1; jj <= jjj; jj++) {
						TElXMLKeyInfoItem keyItem = getSignature().getKeyInfo().getItem(jj);
						if (keyItem instanceof TElXMLKeyInfoRSAData && ((TElXMLKeyInfoRSAData)keyItem).getRSAKeyMaterial().getPublicKey() ||
							keyItem instanceof TElXMLKeyInfoGOST2001Data && ((TElXMLKeyInfoGOST2001Data)keyItem).getGOST2001KeyMaterial().getPublicKey() ||
							keyItem instanceof TElXMLKeyInfoECData && ((TElXMLKeyInfoECData)keyItem).getECKeyMaterial().getPublicKey() ||
							keyItem instanceof TElXMLKeyInfoDSAData && ((TElXMLKeyInfoDSAData)keyItem).getDSAKeyMaterial().getPublicKey()
						) {
							keyData = (TElXMLKeyInfoData)keyItem;
							break;
						}
					}
				}
			}
			if (keyData == null)
				return;
		}
		// From here on keyData is never null.
		FSignerKeyData = keyData;
		// Raw key items lend their key material directly, so it is not owned and is never freed
		// here.
		if (keyData instanceof TElXMLKeyInfoDSAData) {
			FOwnKeyMaterial = false;
			FKeyMaterial = ((TElXMLKeyInfoDSAData)keyData).getDSAKeyMaterial();
		}
		else if (keyData instanceof TElXMLKeyInfoRSAData) {
			FOwnKeyMaterial = false;
			FKeyMaterial = ((TElXMLKeyInfoRSAData)keyData).getRSAKeyMaterial();
		}
		else if (keyData instanceof TElXMLKeyInfoGOST2001Data) {
			FOwnKeyMaterial = false;
			FKeyMaterial = ((TElXMLKeyInfoGOST2001Data)keyData).getGOST2001KeyMaterial();
		}
		else if (keyData instanceof TElXMLKeyInfoECData) {
			FOwnKeyMaterial = false;
			FKeyMaterial = ((TElXMLKeyInfoECData)keyData).getECKeyMaterial();
		}
		else if (keyData instanceof TElXMLKeyInfoX509Data) {
			TElXMLKeyInfoX509Data x509KeyData = (TElXMLKeyInfoX509Data)keyData;
			certificate = null;
			// A certificate set directly on the item takes priority over its storage.
			if (x509KeyData.getCertificate() == null) {
				if (x509KeyData.getCertStorage() != null && x509KeyData.getCertStorage().getCount() > 0) {
					// With no remote params or an index of 0 or less, the first chain's
					// certificate is used, or certificate 0 when the storage has no chains. A
					// positive index such as 3 selects getCertificate(3) directly.
					if (remoteParams == null || remoteParams.getCertificateIndex() <= 0) {
						if (x509KeyData.getCertStorage().getChainCount() <= 0)
							certificate = x509KeyData.getCertStorage().getCertificate(0);
						else certificate = x509KeyData.getCertStorage().getCertificate(x509KeyData.getCertStorage().getChain(0));
					}
					else certificate = x509KeyData.getCertStorage().getCertificate(remoteParams.getCertificateIndex());
					if (certificate != null) {
						// When signing with a certificate that lacks a private key, the storage is
						// scanned in order for the first certificate that has one; if none exists,
						// the certificate stays null.
						if (aSigning && !certificate.getPrivateKeyExists()) {
							certificate = null;
							for (int jj = 0, jjj = x509KeyData.getCertStorage().getCount() - 1; jj <= jjj; jj++) {
								if (x509KeyData.getCertStorage().getCertificate(jj).getPrivateKeyExists()) {
									certificate = x509KeyData.getCertStorage().getCertificate(jj);
									break;
								}
							}
						}
					}
				}
			}
			else certificate = x509KeyData.getCertificate();
			if (certificate != null) {
				// A certificate set directly is also held to the private-key rule when signing.
				if (!aSigning || certificate.getPrivateKeyExists()) {
					// Only these public key algorithm values are accepted; any other value leaves
					// FKeyMaterial null.
					if (certificate.getPublicKeyAlgorithm() == 0 ||
						certificate.getPublicKeyAlgorithm() == 12 ||
						certificate.getPublicKeyAlgorithm() == 11 ||
						certificate.getPublicKeyAlgorithm() == 4 ||
						certificate.getPublicKeyAlgorithm() == 23 ||
						certificate.getPublicKeyAlgorithm() == 25 ||
						certificate.getPublicKeyAlgorithm() == 24 ||
						certificate.getPublicKeyAlgorithm() == 26 ||
						certificate.getPublicKeyAlgorithm() == 21
					) {
						// The key material is borrowed from the source certificate, while
						// FSignerCertificate is a separate clone owned here.
						FOwnKeyMaterial = false;
						FKeyMaterial = certificate.getKeyMaterial();
						FSignerCertificate = new TElX509Certificate(null);
						certificate.clone(FSignerCertificate, true);
					}
				}
			}
		}
		else if (keyData instanceof TElXMLKeyInfoPGPData) {
			// PGP material is exported into a new object, so this processor owns it and frees it
			// later.
			FOwnKeyMaterial = true;
			pgpKeyData = (TElXMLKeyInfoPGPData)keyData;
			keyMaterial = null;
			// Verifying tries public material first, taken from the public key or from the public
			// part of the secret key or subkey.
			if (!aSigning) {
				pgpPublicKey = null;
				if (pgpKeyData.getPublicKey() == null) {
					if (pgpKeyData.getSecretKey() != null) {
						if (pgpKeyData.getSecretKey() instanceof TElPGPSecretKey)
							pgpPublicKey = ((TElPGPSecretKey)pgpKeyData.getSecretKey()).getPublicKey();
						else if (pgpKeyData.getSecretKey() instanceof TElPGPSecretSubkey)
							pgpPublicKey = ((TElPGPSecretSubkey)pgpKeyData.getSecretKey()).getPublicKey();
					}
				}
				else pgpPublicKey = pgpKeyData.getPublicKey();
				if (pgpPublicKey != null)
					keyMaterial = pgpPublicKey.exportKeyMaterial();
			}
			// When signing, or when no public key was found, falls back to the secret key or to
			// the secret key linked from the public key or subkey.
			if (keyMaterial == null) {
				pgpSecretKey = null;
				if (pgpKeyData.getSecretKey() == null) {
					if (pgpKeyData.getPublicKey() != null) {
						if (pgpKeyData.getPublicKey() instanceof TElPGPPublicKey)
							pgpSecretKey = ((TElPGPPublicKey)pgpKeyData.getPublicKey()).getSecretKey();
						else if (pgpKeyData.getPublicKey() instanceof TElPGPPublicSubkey)
							pgpSecretKey = ((TElPGPPublicSubkey)pgpKeyData.getPublicKey()).getSecretKey();
					}
				}
				else pgpSecretKey = pgpKeyData.getSecretKey();
				if (pgpSecretKey != null)
					keyMaterial = pgpSecretKey.exportKeyMaterial(false);
			}
			// Only RSA or DSA material is kept; any other exported material is freed, leaving
			// FKeyMaterial null.
			if (keyMaterial instanceof TElRSAKeyMaterial || keyMaterial instanceof TElDSAKeyMaterial)
				FKeyMaterial = keyMaterial;
			else {
				Object[] keyMaterialRef = {keyMaterial};
				SBUtils.freeAndNil(keyMaterialRef);
				keyMaterial = null;
			}
		}
		// Applies only to RSA material combined with a PSS signature method, and it must run after
		// the material is chosen because it changes that material.
		if (FKeyMaterial instanceof TElRSAKeyMaterial && SBXMLSec.isRSAPSSSignatureMethod(FSignatureMethod)) {
			// method 19 takes its PSS parameters from FSignatureMethodParameters, the others use fixed ones
			switch (FSignatureMethod) {
				case 19:
					// Explicit parameters must be TElXMLRSAPSSParameters, otherwise error 725786
					// is thrown. Their digest method is converted to a hash algorithm before being
					// set on the key.
					if (FSignatureMethodParameters != null) {
						if (! (FSignatureMethodParameters instanceof TElXMLRSAPSSParameters))
							throw new EElXMLSecurityError(725786, "RSA-PSS parameters expected");
						((TElRSAKeyMaterial)FKeyMaterial).setMGFAlgorithm(((TElXMLRSAPSSParameters)FSignatureMethodParameters).getMaskGenerationFunction());
						((TElRSAKeyMaterial)FKeyMaterial).setHashAlgorithm(SBXMLSec.digestMethodToHashAlgorithm(((TElXMLRSAPSSParameters)FSignatureMethodParameters).getDigestMethod()));
						((TElRSAKeyMaterial)FKeyMaterial).setSaltSize((((TElXMLRSAPSSParameters)FSignatureMethodParameters).getSaltLength()));
						((TElRSAKeyMaterial)FKeyMaterial).setTrailerField(((TElXMLRSAPSSParameters)FSignatureMethodParameters).getTrailerField());
					}
					else {
						((TElRSAKeyMaterial)FKeyMaterial).setMGFAlgorithm(513);
						((TElRSAKeyMaterial)FKeyMaterial).setHashAlgorithm(28932);
						((TElRSAKeyMaterial)FKeyMaterial).setSaltSize(32);
						((TElRSAKeyMaterial)FKeyMaterial).setTrailerField((byte)1);
						if (aSigning) {
							if (((TElRSAKeyMaterial)FKeyMaterial).getHashAlgorithm() != 28932 ||
								((TElRSAKeyMaterial)FKeyMaterial).getMGFAlgorithm() != 513 ||
								((TElRSAKeyMaterial)FKeyMaterial).getSaltSize() != 32 || ((TElRSAKeyMaterial)FKeyMaterial).getTrailerField() != (byte)1
							) {
								FSignatureMethodParameters = new TElXMLRSAPSSParameters();
								FOwnSignatureMethodParameters = true;
								((TElXMLRSAPSSParameters)FSignatureMethodParameters).setMaskGenerationFunction(((TElRSAKeyMaterial)FKeyMaterial).getMGFAlgorithm());
								((TElXMLRSAPSSParameters)FSignatureMethodParameters).setDigestMethod(SBXMLSec.hashAlgorithmToDigestMethod(((TElRSAKeyMaterial)FKeyMaterial).getHashAlgorithm()));
								((TElXMLRSAPSSParameters)FSignatureMethodParameters).setSaltLength(((TElRSAKeyMaterial)FKeyMaterial).getSaltSize());
								((TElXMLRSAPSSParameters)FSignatureMethodParameters).setTrailerField(((TElRSAKeyMaterial)FKeyMaterial).getTrailerField());
							}
						}
					}
					break;
				case 20:
					// Methods 20 to 27 ignore any parameters object and drop it, freeing it if
					// owned, then apply fixed values. For example, method 24 sets hash 28933 with
					// salt 48. Methods outside 19 to 27 change nothing.
					clearSignatureMethodParameters();
					((TElRSAKeyMaterial)FKeyMaterial).setMGFAlgorithm(513);
					((TElRSAKeyMaterial)FKeyMaterial).setHashAlgorithm(28930);
					((TElRSAKeyMaterial)FKeyMaterial).setSaltSize(16);
					((TElRSAKeyMaterial)FKeyMaterial).setTrailerField((byte)1);
					break;
				case 21:
					clearSignatureMethodParameters();
					((TElRSAKeyMaterial)FKeyMaterial).setMGFAlgorithm(513);
					((TElRSAKeyMaterial)FKeyMaterial).setHashAlgorithm(28929);
					((TElRSAKeyMaterial)FKeyMaterial).setSaltSize(20);
					((TElRSAKeyMaterial)FKeyMaterial).setTrailerField((byte)1);
					break;
				case 22:
					clearSignatureMethodParameters();
					((TElRSAKeyMaterial)FKeyMaterial).setMGFAlgorithm(513);
					((TElRSAKeyMaterial)FKeyMaterial).setHashAlgorithm(28935);
					((TElRSAKeyMaterial)FKeyMaterial).setSaltSize(28);
					((TElRSAKeyMaterial)FKeyMaterial).setTrailerField((byte)1);
					break;
				case 23:
					clearSignatureMethodParameters();
					((TElRSAKeyMaterial)FKeyMaterial).setMGFAlgorithm(513);
					((TElRSAKeyMaterial)FKeyMaterial).setHashAlgorithm(28932);
					((TElRSAKeyMaterial)FKeyMaterial).setSaltSize(32);
					((TElRSAKeyMaterial)FKeyMaterial).setTrailerField((byte)1);
					break;
				case 24:
					clearSignatureMethodParameters();
					((TElRSAKeyMaterial)FKeyMaterial).setMGFAlgorithm(513);
					((TElRSAKeyMaterial)FKeyMaterial).setHashAlgorithm(28933);
					((TElRSAKeyMaterial)FKeyMaterial).setSaltSize(48);
					((TElRSAKeyMaterial)FKeyMaterial).setTrailerField((byte)1);
					break;
				case 25:
					clearSignatureMethodParameters();
					((TElRSAKeyMaterial)FKeyMaterial).setMGFAlgorithm(513);
					((TElRSAKeyMaterial)FKeyMaterial).setHashAlgorithm(28934);
					((TElRSAKeyMaterial)FKeyMaterial).setSaltSize(64);
					((TElRSAKeyMaterial)FKeyMaterial).setTrailerField((byte)1);
					break;
				case 26:
					clearSignatureMethodParameters();
					((TElRSAKeyMaterial)FKeyMaterial).setMGFAlgorithm(513);
					((TElRSAKeyMaterial)FKeyMaterial).setHashAlgorithm(28937);
					((TElRSAKeyMaterial)FKeyMaterial).setSaltSize(20);
					((TElRSAKeyMaterial)FKeyMaterial).setTrailerField((byte)1);
					break;
				case 27:
					clearSignatureMethodParameters();
					((TElRSAKeyMaterial)FKeyMaterial).setMGFAlgorithm(513);
					((TElRSAKeyMaterial)FKeyMaterial).setHashAlgorithm(28941);
					((TElRSAKeyMaterial)FKeyMaterial).setSaltSize(64);
					((TElRSAKeyMaterial)FKeyMaterial).setTrailerField((byte)1);
					break;
			};
		}
	}
	
	public TElXMLSigProcessor() {
		this(null);
	}
	
	/**
	 * Defaults are canonicalization 1, MAC method 1 and signature method 2. There are no
	 * references, and the signature is not built until getSignature is first called.
	 */
	public TElXMLSigProcessor(TObject owner) {
		super(owner);
		FOnResolveReference = new TSBXMLResolveReferenceEvent();
		FCanonicalizationMethod = 1;
		FInclNSPrefixList = SBXMLDefs.EmptyXMLString;
		FSignatureCompliance = 0;
		FMACMethod = 1;
		FSignatureMethod = 2;
		FSignatureMethodType = 0;
		FReferences = null;
		FOwnReferences = false;
		FSignature = null;
		FSignedInfo = new byte[0];
		FKeyMaterial = null;
		FOwnKeyMaterial = false;
		FSignatureMethodParameters = null;
		FOwnSignatureMethodParameters = false;
		FSignerCertificate = null;
		FSignerKeyData = null;
	}
	
	/**
	 * Owned references and key material are freed and borrowed ones are dropped. The signature,
	 * signed info, prefix list and signer certificate are released unconditionally before the base
	 * class is destroyed.
	 */
	@Override
	public void Destroy() {
		if (!FOwnReferences)
			FReferences = null;
		else {
			Object[] referencesRef = {FReferences};
			SBUtils.freeAndNil(referencesRef);
			FReferences = (TElXMLReferenceList)referencesRef[0];
		}
		if (!FOwnKeyMaterial)
			FKeyMaterial = null;
		else {
			Object[] materialRef = {FKeyMaterial};
			SBUtils.freeAndNil(materialRef);
			FKeyMaterial = (TElPublicKeyMaterial)materialRef[0];
		}
		clearSignatureMethodParameters();
		Object[] signatureRef = {FSignature};
		SBUtils.freeAndNil(signatureRef);
		FSignature = (TElXMLSignature)signatureRef[0];
		byte[][] signedInfoRef = {FSignedInfo};
		SBUtils.releaseArray(signedInfoRef);
		FSignedInfo = signedInfoRef[0];
		String[] prefixListRef = {FInclNSPrefixList};
		SBUtils.releaseString(prefixListRef);
		FInclNSPrefixList = prefixListRef[0];
		Object[] certificateRef = {FSignerCertificate};
		SBUtils.freeAndNil(certificateRef);
		FSignerCertificate = (TElX509Certificate)certificateRef[0];
		FSignerKeyData = null;
		super.Destroy();
	}
	
	/**
	 * Frees the parameters only if owned, then resets the flag so a value assigned later is not
	 * freed by mistake.
	 */
	public final void clearSignatureMethodParameters() {
		if (!FOwnSignatureMethodParameters)
			FSignatureMethodParameters = null;
		else {
			Object[] parametersRef = {FSignatureMethodParameters};
			SBUtils.freeAndNil(parametersRef);
			FSignatureMethodParameters = (TElXMLAlgorithmParameters)parametersRef[0];
		}
		FOwnSignatureMethodParameters = false;
	}
	
	/**
	 * Creates the signature on first use and gives it the processor's crypto provider manager at
	 * that point.
	 */
	public final TElXMLSignature getSignature() {
		if (FSignature == null) {
			FSignature = new TElXMLSignature();
			FSignature.setCryptoProviderManager(FCryptoProviderManager);
		}
		return FSignature;
	}
	
	/**
	 * Assigning the object already held does nothing, so an owned object is never freed while
	 * still in use. The new value is always borrowed, and the caller keeps ownership of it.
	 */
	public final void setSignatureMethodParameters(TElXMLAlgorithmParameters value) {
		if (FSignatureMethodParameters != value) {
			if (FOwnSignatureMethodParameters) {
				Object[] parametersRef = {FSignatureMethodParameters};
				SBUtils.freeAndNil(parametersRef);
				FSignatureMethodParameters = (TElXMLAlgorithmParameters)parametersRef[0];
			}
			FSignatureMethodParameters = value;
			FOwnSignatureMethodParameters = false;
		}
	}
	
	public TElXMLKeyInfoData getKeyData() {
		return FKeyData;
	}
	
	/**
	 * Only stores the value; the key material follows it at the next updateKeyMaterial call.
	 */
	public void setKeyData(TElXMLKeyInfoData value) {
		FKeyData = value;
	}
	
	/**
	 * Returns a deep copy, so changing the result does not alter the stored handler.
	 */
	public TSBXMLResolveReferenceEvent getOnResolveReference() {
		TSBXMLResolveReferenceEvent result = new TSBXMLResolveReferenceEvent();
		FOnResolveReference.fpcDeepCopy(result);
		return result;
	}
	
	/**
	 * Copies value into the existing handler object, so value must not be null.
	 */
	public void setOnResolveReference(TSBXMLResolveReferenceEvent value) {
		value.fpcDeepCopy(FOnResolveReference);
	}
	
	public TElXMLAlgorithmParameters getSignatureMethodParameters() {
		return FSignatureMethodParameters;
	}
	
	static {
		// Runs once when the class is loaded.
		fpc_init_typed_consts_helper();
	}
	
	/**
	 * Has an empty body, so class initialization does no further work.
	 */
	public static void fpc_init_typed_consts_helper() {
		
	}
	
}
