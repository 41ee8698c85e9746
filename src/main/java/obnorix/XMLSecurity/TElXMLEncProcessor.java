/*
 * Holds the shared settings and helpers for XML encryption: method codes, key-transport and
 * key-wrap choices, a lazily built TElXMLEncryptedData, and RSA key material. getSymmetricCrypto
 * turns an encryption-method code and a key length into a cipher from a factory bound to
 * FCryptoProviderManager. updateRSAKeyMaterial fills FRSAKeyMaterial from the key-encryption key
 * data, using RSA data, an X.509 certificate or certificate storage, or a PGP key.
 * FOwnRSAKeyMaterial records whether that material was created here and must be freed by Destroy.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.SBUtils;
import obnorix.Base.TElPublicKeyMaterial;
import obnorix.Base.TElRSAKeyMaterial;
import obnorix.Base.TElSymmetricCrypto;
import obnorix.Base.TElSymmetricCryptoFactory;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBSymmetricCipherPadding;
import obnorix.Base.TSBSymmetricCryptoMode;
import obnorix.PGP.TElPGPCustomPublicKey;
import obnorix.PGP.TElPGPCustomSecretKey;
import obnorix.PGP.TElPGPPublicKey;
import obnorix.PGP.TElPGPPublicSubkey;
import obnorix.PGP.TElPGPSecretKey;
import obnorix.PGP.TElPGPSecretSubkey;
import obnorix.XML.EElXMLEncryptionError;
import obnorix.XML.SBXMLDefs;

public class TElXMLEncProcessor extends TElXMLProcessor 
{
	public TElXMLEncProcessor(TObject Owner) 
	{
		super(Owner);
	}
	public TElXMLEncProcessor()
	{
		this(null);
	}

	protected String FMIMEType = SBXMLDefs.EmptyXMLString;
	/**
	 * Destroy only clears this reference and never frees it.
	 */
	protected TElXMLKeyInfoData FKCKeyData = null;
	protected short FEncryptedDataType = 0;
	protected short FEncryptionMethod = 0;
	protected boolean FEncryptKey = false;
	protected short FKeyEncryptionType = 0;
	protected short FKeyTransportMethod = 0;
	protected short FKeyWrapMethod = 0;
	/**
	 * Freed by Destroy, including an object supplied through setEncryptedData.
	 */
	protected TElXMLEncryptedData FEncryptedData = null;
	protected TElRSAKeyMaterial FRSAKeyMaterial = null;
	/**
	 * True only when FRSAKeyMaterial was exported from a PGP key inside updateRSAKeyMaterial. In
	 * the other cases the material belongs to the key data or to a certificate.
	 */
	protected boolean FOwnRSAKeyMaterial = false;

	public void Destroy()
	{
		TElXMLEncryptedData[] encryptedDataRef = new TElXMLEncryptedData[1];
		encryptedDataRef[0] = FEncryptedData;
		SBUtils.freeAndNil(encryptedDataRef);
		FEncryptedData = encryptedDataRef[0];
		// Borrowed material is just dropped, and owned material is freed.
		if (!FOwnRSAKeyMaterial) {
			FRSAKeyMaterial = null;
		} else {
			TElRSAKeyMaterial[] keyMaterialRef = new TElRSAKeyMaterial[1];
			keyMaterialRef[0] = FRSAKeyMaterial;
			SBUtils.freeAndNil(keyMaterialRef);
			FRSAKeyMaterial = keyMaterialRef[0];
		}
		FKCKeyData = null;
		String[] mimeTypeRef = new String[1];
		system.fpc_initialize_array_unicodestring(mimeTypeRef, 0);
		mimeTypeRef[0] = FMIMEType;
		SBUtils.releaseString(mimeTypeRef);
		FMIMEType = mimeTypeRef[0];
		super.Destroy();
	}

	/**
	 * The provider manager is copied only when the object is first created, so a later change to
	 * FCryptoProviderManager does not reach an existing instance.
	 */
	public final TElXMLEncryptedData getEncryptedData()
	{
		if (FEncryptedData == null) {
			FEncryptedData = new TElXMLEncryptedData();
			FEncryptedData.setCryptoProviderManager(FCryptoProviderManager);
		}
		return FEncryptedData;
	}

	/**
	 * Maps method codes 0 to 6 to an algorithm and mode. For example, code 1 with KeySize 24 gives
	 * algorithm 28678 in CBC mode with PKCS5 padding.
	 */
	protected final TElSymmetricCrypto getSymmetricCrypto(short EncryptionMethod, int KeySize)
	{
		TSBSymmetricCryptoMode mode;
		int alg;
		TElSymmetricCrypto result;
		TElSymmetricCryptoFactory fact = new TElSymmetricCryptoFactory();
		fact.setCryptoProviderManager(FCryptoProviderManager);
		try {
			result = null;
			// A negative code, or a code above 6, leaves result null and ends in error 726029.
			if (EncryptionMethod >= 0) {
				switch (EncryptionMethod) {
					case 0:
						alg = 28675;
						mode = TSBSymmetricCryptoMode.cmCBC;
						result = fact.createInstance(alg, mode);
						break;
					case 1:
						// KeySize is in bytes: 16, 24 and 32 match the 128, 192 and 256 bits named
						// in the error text.
						switch (KeySize) {
							case 16:
								alg = 28677;
								mode = TSBSymmetricCryptoMode.cmCBC;
								break;
							case 24:
								alg = 28678;
								mode = TSBSymmetricCryptoMode.cmCBC;
								break;
							case 32:
								alg = 28679;
								mode = TSBSymmetricCryptoMode.cmCBC;
								break;
							default:
								throw new EElXMLEncryptionError(726017, "The length of AES key is either 128, 192 or 256 bits.");
						}
						result = fact.createInstance(alg, mode);
						break;
					case 2:
						switch (KeySize) {
							case 16:
								alg = 28697;
								mode = TSBSymmetricCryptoMode.cmCBC;
								break;
							case 24:
								alg = 28698;
								mode = TSBSymmetricCryptoMode.cmCBC;
								break;
							case 32:
								alg = 28699;
								mode = TSBSymmetricCryptoMode.cmCBC;
								break;
							default:
								throw new EElXMLEncryptionError(726018, "The length of Camellia key is either 128, 192 or 256 bits.");
						}
						result = fact.createInstance(alg, mode);
						break;
					case 3:
						alg = 28674;
						mode = TSBSymmetricCryptoMode.cmCBC;
						result = fact.createInstance(alg, mode);
						break;
					case 4:
						alg = 28673;
						mode = TSBSymmetricCryptoMode.cmDefault;
						result = fact.createInstance(alg, mode);
						break;
					case 5:
						alg = 28704;
						mode = TSBSymmetricCryptoMode.cmDefault;
						result = fact.createInstance(alg, mode);
						break;
					case 6:
						switch (KeySize) {
							case 16:
								alg = 28677;
								mode = TSBSymmetricCryptoMode.cmGCM;
								break;
							case 24:
								alg = 28678;
								mode = TSBSymmetricCryptoMode.cmGCM;
								break;
							case 32:
								alg = 28679;
								mode = TSBSymmetricCryptoMode.cmGCM;
								break;
							default:
								throw new EElXMLEncryptionError(726017, "The length of AES key is either 128, 192 or 256 bits.");
						}
						result = fact.createInstance(alg, mode);
						// Code 6 uses GCM mode and sets a 16-byte tag on the created cipher.
						result.setTagSize(16);
						break;
				}
			}
			if (result == null) {
				throw new EElXMLEncryptionError(726029, "The encryption method is incorrect.");
			}
			// GCM gets no padding, and every other mode gets PKCS5 padding.
			if (EncryptionMethod == 6) {
				result.setPadding(TSBSymmetricCipherPadding.cpNone);
			} else {
				result.setPadding(TSBSymmetricCipherPadding.cpPKCS5);
			}
		} finally {
			// Runs in finally, so the factory is freed whether a cipher is returned or an error is
			// thrown.
			TElSymmetricCryptoFactory[] factoryRef = new TElSymmetricCryptoFactory[1];
			factoryRef[0] = fact;
			SBUtils.freeAndNil(factoryRef);
			fact = factoryRef[0];
		}
		return result;
	}

	/**
	 * Private asks for material with a private key. The same call is used to pick public material
	 * for encrypting or private material for decrypting.
	 */
	protected final void updateRSAKeyMaterial(boolean Private)
	{
		// Drops or frees the previous material first. If FKCKeyData is null or of another type,
		// FRSAKeyMaterial ends up null.
		if (!FOwnRSAKeyMaterial) {
			FOwnRSAKeyMaterial = false;
			FRSAKeyMaterial = null;
		} else {
			TElRSAKeyMaterial[] keyMaterialRef = new TElRSAKeyMaterial[1];
			keyMaterialRef[0] = FRSAKeyMaterial;
			SBUtils.freeAndNil(keyMaterialRef);
			FRSAKeyMaterial = keyMaterialRef[0];
		}
		TElX509Certificate cert = null;
		if (FKCKeyData != null) {
			// RSA key data lends its material, so ownership stays false.
			if (FKCKeyData instanceof TElXMLKeyInfoRSAData) {
				FOwnRSAKeyMaterial = false;
				FRSAKeyMaterial = ((TElXMLKeyInfoRSAData) FKCKeyData).getRSAKeyMaterial();
			} else {
				if (FKCKeyData instanceof TElXMLKeyInfoX509Data) {
					// An explicit certificate wins. Otherwise the storage supplies its first
					// chain's certificate, or certificate 0 when it holds no chains.
					if (  ( (TElXMLKeyInfoX509Data) FKCKeyData).getCertificate() == null) {
						if (  ( (TElXMLKeyInfoX509Data) FKCKeyData).getCertStorage() != null && ( (TElXMLKeyInfoX509Data) FKCKeyData).getCertStorage().getCount() > 0) {
							if (  ( (TElXMLKeyInfoX509Data) FKCKeyData).getCertStorage().getChainCount() <= 0) {
								cert =  ( (TElXMLKeyInfoX509Data) FKCKeyData).getCertStorage().getCertificate(0);
							} else {
								cert =  ( (TElXMLKeyInfoX509Data) FKCKeyData).getCertStorage().getCertificate(  ( (TElXMLKeyInfoX509Data) FKCKeyData).getCertStorage().getChain(0));
							}
							// Only when a private key is needed and the chosen certificate lacks
							// one does the code search the whole storage.
							if (( cert != null) && ( Private && !cert.getPrivateKeyExists())) {
								int lastIndex = ( (TElXMLKeyInfoX509Data) FKCKeyData).getCertStorage().getCount() - 1;
								if (lastIndex >= 0) {
									int i = -1;
									// Takes the first certificate with a private key. For example,
									// with 3 certificates where only index 2 has one, i runs 0, 1,
									// 2 and picks index 2. If none has one, the original stays and
									// the check below rejects it.
									do {
										i++;
										if (  ( (TElXMLKeyInfoX509Data) FKCKeyData).getCertStorage().getCertificate(i).getPrivateKeyExists()) {
											cert =  ( (TElXMLKeyInfoX509Data) FKCKeyData).getCertStorage().getCertificate(i);
											break;
										}
									}
									while (!(lastIndex <= i));
								}
							}
						}
					} else {
						cert =  ( (TElXMLKeyInfoX509Data) FKCKeyData).getCertificate();
					}
					// The certificate's key is used only if it is RSA, and, when Private is set,
					// only if a private key exists. The material is borrowed from the certificate.
					if (( cert != null) && ( ( cert.getKeyMaterial() instanceof TElRSAKeyMaterial) && (!Private || cert.getPrivateKeyExists()))) {
						FOwnRSAKeyMaterial = false;
						FRSAKeyMaterial = ( (TElRSAKeyMaterial) cert.getKeyMaterial());
					}
				} else {
					if (FKCKeyData instanceof TElXMLKeyInfoPGPData) {
						// The exported PGP material is a new object, so this processor owns it.
						FOwnRSAKeyMaterial = true;
						TElPublicKeyMaterial keyMaterial = null;
						// For public use, the public key is tried first, taken from the secret
						// key's paired public key when no public key is set.
						if (!Private) {
							TElPGPCustomPublicKey pk = null;
							if ( ( (TElXMLKeyInfoPGPData) FKCKeyData).getPublicKey() == null) {
								if ( ( (TElXMLKeyInfoPGPData) FKCKeyData).getSecretKey() != null) {
									if ( (  ( (TElXMLKeyInfoPGPData) FKCKeyData).getSecretKey() instanceof TElPGPSecretKey)) {
										pk = ( (TElPGPSecretKey)  ( (TElXMLKeyInfoPGPData) FKCKeyData).getSecretKey()).getPublicKey();
									} else {
										if ( (  ( (TElXMLKeyInfoPGPData) FKCKeyData).getSecretKey() instanceof TElPGPSecretSubkey)) {
											pk = ( (TElPGPSecretSubkey)  ( (TElXMLKeyInfoPGPData) FKCKeyData).getSecretKey()).getPublicKey();
										}
									}
								}
							} else {
								pk =  ( (TElXMLKeyInfoPGPData) FKCKeyData).getPublicKey();
							}
							if (pk != null) { 
								keyMaterial = pk.exportKeyMaterial();
							}
						}
						// Private requests always come here. Public requests fall back here when
						// no public material could be exported.
						if ( keyMaterial == null) {
							TElPGPCustomSecretKey sk = null;
							if ( ( (TElXMLKeyInfoPGPData) FKCKeyData).getSecretKey() == null) {
								if ( ( (TElXMLKeyInfoPGPData) FKCKeyData).getPublicKey() != null) {
									if ( (  ( (TElXMLKeyInfoPGPData) FKCKeyData).getPublicKey() instanceof TElPGPPublicKey)) {
										sk = ( (TElPGPPublicKey)  ( (TElXMLKeyInfoPGPData) FKCKeyData).getPublicKey()).getSecretKey();
									} else {
										if ( (  ( (TElXMLKeyInfoPGPData) FKCKeyData).getPublicKey() instanceof TElPGPPublicSubkey)) {
											sk = ( (TElPGPPublicSubkey)  ( (TElXMLKeyInfoPGPData) FKCKeyData).getPublicKey()).getSecretKey();
										}
									}
								}
							} else {
								sk =  ( (TElXMLKeyInfoPGPData) FKCKeyData).getSecretKey();
							}
							if (sk != null) {
								keyMaterial = sk.exportKeyMaterial(false);
							}
						}
						// Material that is not RSA is freed at once, leaving FRSAKeyMaterial null.
						if (  ( keyMaterial instanceof TElRSAKeyMaterial)) {
							FRSAKeyMaterial = ( (TElRSAKeyMaterial) keyMaterial);
						} else {
							TElPublicKeyMaterial[] materialRef = new TElPublicKeyMaterial[1];
							materialRef[0] = keyMaterial;
							SBUtils.freeAndNil(materialRef);
							keyMaterial = materialRef[0];
						}
					}
				}
			}
		}
	}

	public static void fpc_init_typed_consts_helper() { }

	public TElXMLKeyInfoData getKeyEncryptionKeyData() { return FKCKeyData; }
	public void setEncryptedData(TElXMLEncryptedData value) { FEncryptedData = value; }
	/**
	 * Setting the key data does not refresh FRSAKeyMaterial. updateRSAKeyMaterial must be called
	 * afterwards.
	 */
	public void setKeyEncryptionKeyData(TElXMLKeyInfoData value) { FKCKeyData = value; }

	static { fpc_init_typed_consts_helper(); }
}
