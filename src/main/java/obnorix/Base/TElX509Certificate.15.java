package obnorix.Base;

import java.security.KeyPair;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;

import org.freepascal.rtl.system;

public class TElX509Certificate extends TSBBaseObject 
{
	protected byte[] FSignatureValue;
	protected TName FIssuerName = new TName();
	protected TName FSubjectName = new TName();
	protected TName FNewSubject = new TName();
	protected TElTBSCertificate FtbsCertificate = new TElTBSCertificate();
	protected TElCertificateExtensions FCertificateExtensions;
	protected TElRelativeDistinguishedName FIssuerRDN;
	protected TElRelativeDistinguishedName FSubjectRDN;
	protected byte[] FEncodedIssuer;
	protected TElAlgorithmIdentifier FSignatureAlgorithm;
	protected TElCustomCryptoProviderManager FCryptoProviderManager;
	protected int FBelongsTo;
	protected boolean FCAAvailable;
	protected int FAllSize;
	protected String FStorageName;
	protected TElPublicKeyMaterial FKeyMaterial;
	protected TElBaseCertStorage FCertStorage;
	protected TElX509CertificateChain FChain;
	protected TElCustomCryptoProvider FCryptoProvider;
	protected String FPKCS11Label;
	protected byte[] FPKCS11ObjectID;
	protected long FPKCS11Handle;
	protected boolean FCheckFormatOnly;
	protected boolean FStrictMode;
	protected boolean FUseUTF8;
	protected boolean FNegativeSerial;
	protected boolean FIgnoreVersion;
	protected boolean FReportErrorOnPartialLoad;
	protected boolean FSaveECParameters;
	protected boolean FExportKey;
	protected byte[] FPData;
	
	/**
	 * Writes back the subject field of a certificate.
	 *
	 * <p>The subject is encoded as a sequence of relative distinguished names.</p>
	 *
	 * <p>If the subject relative distinguished names is non-empty, the value is written
	 * from the list, otherwise certain properties are taken directly and added to the result.</p>
	 *
	 * @return Encoded subject.
	 */
	public byte[] writeSubject()
	{
		byte[] result = null;
		byte[][] Rdn = null;
		byte[][] rdns = null;
		byte[][] temp = null;
		
		Rdn = new byte[2][];
		rdns = new byte[0][];
		temp = new byte[1][];
		
		if (FSubjectRDN.getCount() != 0)
		{
			rdns = new byte[FSubjectRDN.getCount()][];
			for (int i = 0, stop_ = FSubjectRDN.getCount(); i < stop_; i++)
			{
				Rdn[0] = SBASN1.writeOID(FSubjectRDN.getOID(i));
				
				/* If tag is not specified then we check the OID and decide what to do with this value. */
				if ((FSubjectRDN.getTag(i) & 0xff) != 0)
					Rdn[1] = SBASN1.writePrimitive((byte)(FSubjectRDN.getTag(i) & 0xff), FSubjectRDN.getValue(i));
				else
					if (SBBufferUtils.compareContent(FSubjectRDN.getOID(i), SBConstants.SB_CERT_OID_EMAIL))
						Rdn[1] = SBASN1.writeIA5String(FSubjectRDN.getValue(i));
					else
						if (!getUseUTF8())
							Rdn[1] = SBASN1.writePrintableString(FSubjectRDN.getValue(i));
						else
							Rdn[1] = SBASN1.writeUTF8String(FSubjectRDN.getValue(i));
				temp[0] = SBASN1.writeArraySequence(Rdn);
				rdns[i] = SBASN1.writeSet(temp);
			}
		}
		else
		{
			int Idx_ = 0;
			if ((FNewSubject.Country == null?0:FNewSubject.Country.length()) > 0)
			{
				Rdn[0] = SBASN1.writeOID(SBUtils.bytesOfString("U\u0004\u0006"));
				if (!getUseUTF8())
					Rdn[1] = SBASN1.writePrintableString(FNewSubject.Country);
				else
					Rdn[1] = SBASN1.writeUTF8String(FNewSubject.Country);
				temp[0] = SBASN1.writeArraySequence(Rdn);
				rdns = new byte[1][];
				rdns[Idx_++] = SBASN1.writeSet(temp);
			}
			if ((FNewSubject.StateOrProvince == null?0:FNewSubject.StateOrProvince.length()) > 0)
			{
				Rdn[0] = SBASN1.writeOID(SBUtils.bytesOfString("U\u0004\b"));
				if (!getUseUTF8())
					Rdn[1] = SBASN1.writePrintableString(FNewSubject.StateOrProvince);
				else
					Rdn[1] = SBASN1.writeUTF8String(FNewSubject.StateOrProvince);
				temp[0] = SBASN1.writeArraySequence(Rdn);
				rdns = (byte[][])(system.fpc_setlength_dynarr_generic(rdns, new byte[(rdns != null?rdns.length:0) + 1][], false, true));
				rdns[Idx_++] = SBASN1.writeSet(temp);
			}
			if ((FNewSubject.Locality == null?0:FNewSubject.Locality.length()) > 0)
			{
				Rdn[0] = SBASN1.writeOID(SBUtils.bytesOfString("U\u0004\u0007"));
				if (!getUseUTF8())
					Rdn[1] = SBASN1.writePrintableString(FNewSubject.Locality);
				else
					Rdn[1] = SBASN1.writeUTF8String(FNewSubject.Locality);
				temp[0] = SBASN1.writeArraySequence(Rdn);
				rdns = (byte[][])(system.fpc_setlength_dynarr_generic(rdns, new byte[(rdns != null?rdns.length:0) + 1][], false, true));
				rdns[Idx_++] = SBASN1.writeSet(temp);
			}
			if ((FNewSubject.Organization == null?0:FNewSubject.Organization.length()) > 0)
			{
				Rdn[0] = SBASN1.writeOID(SBUtils.bytesOfString("U\u0004\n"));
				if (!getUseUTF8())
					Rdn[1] = SBASN1.writePrintableString(FNewSubject.Organization);
				else
					Rdn[1] = SBASN1.writeUTF8String(FNewSubject.Organization);
				temp[0] = SBASN1.writeArraySequence(Rdn);
				rdns = (byte[][])(system.fpc_setlength_dynarr_generic(rdns, new byte[(rdns != null?rdns.length:0) + 1][], false, true));
				rdns[Idx_++] = SBASN1.writeSet(temp);
			}
			if ((FNewSubject.OrganizationUnit == null?0:FNewSubject.OrganizationUnit.length()) > 0)
			{
				Rdn[0] = SBASN1.writeOID(SBUtils.bytesOfString("U\u0004\u000b"));
				if (!getUseUTF8())
					Rdn[1] = SBASN1.writePrintableString(FNewSubject.OrganizationUnit);
				else
					Rdn[1] = SBASN1.writeUTF8String(FNewSubject.OrganizationUnit);
				temp[0] = SBASN1.writeArraySequence(Rdn);
				rdns = (byte[][])(system.fpc_setlength_dynarr_generic(rdns, new byte[(rdns != null?rdns.length:0) + 1][], false, true));
				rdns[Idx_++] = SBASN1.writeSet(temp);
			}
			if ((FNewSubject.CommonName == null?0:FNewSubject.CommonName.length()) > 0)
			{
				Rdn[0] = SBASN1.writeOID(TByteArrayConst.assign(SBConstants.SB_CERT_OID_COMMON_NAME));
				if (!getUseUTF8())
					Rdn[1] = SBASN1.writePrintableString(FNewSubject.CommonName);
				else
					Rdn[1] = SBASN1.writeUTF8String(FNewSubject.CommonName);
				temp[0] = SBASN1.writeArraySequence(Rdn);
				rdns = (byte[][])(system.fpc_setlength_dynarr_generic(rdns, new byte[(rdns != null?rdns.length:0) + 1][], false, true));
				rdns[Idx_++] = SBASN1.writeSet(temp);
			}
			if ((FNewSubject.EMailAddress == null?0:FNewSubject.EMailAddress.length()) > 0)
			{
				Rdn[0] = SBASN1.writeOID(TByteArrayConst.assign(SBConstants.SB_CERT_OID_EMAIL));
				Rdn[1] = SBASN1.writeIA5String(FNewSubject.EMailAddress);
				temp[0] = SBASN1.writeArraySequence(Rdn);
				rdns = (byte[][])(system.fpc_setlength_dynarr_generic(rdns, new byte[(rdns != null?rdns.length:0) + 1][], false, true));
				rdns[Idx_++] = SBASN1.writeSet(temp);
			}
			/* What if all fields are empty? */
			if ((rdns != null?rdns.length:0) == 0 || (rdns[0]!=null?rdns[0].length:0) == 0)
				throw new EElCertificateError(20491, "Subject fields are empty");
		}
		result = SBASN1.writeArraySequence(rdns);
		return result;
	}
	
	public final void setKeyMaterial(TElPublicKeyMaterial value)
	{
		if (FKeyMaterial != null)
		{
			Object []tempObject = new Object[]{FKeyMaterial};
			SBUtils.freeAndNil(tempObject);
			FKeyMaterial = (TElPublicKeyMaterial)(tempObject[0]);
		}
		FKeyMaterial = (TElPublicKeyMaterial)value.clone();
		if (FKeyMaterial instanceof TElRSAKeyMaterial)
			((TElRSAKeyMaterial)FKeyMaterial).setRawPublicKey(true);
		FtbsCertificate.getSubjectPublicKeyInfo().FRawData = SBUtils.emptyArray();
		FtbsCertificate.getSubjectPublicKeyInfo().FAlgorithm = (TElAlgorithmIdentifier)(TElAlgorithmIdentifier.createByAlgorithm(TElAlgorithmIdentifier.class, FKeyMaterial.getAlgorithm()));
		/* setting parameters for EC key */
		if (FKeyMaterial instanceof TElECKeyMaterial)
		{
			TElECAlgorithmIdentifier ai = new TElECAlgorithmIdentifier();
			try
			{
				((TElECKeyMaterial)FKeyMaterial).saveParameters(ai);
				FtbsCertificate.getSubjectPublicKeyInfo().FAlgorithm.assign(ai);
			}
			finally
			{
				Object []tempObject1 = new Object[]{ai};
				SBUtils.freeAndNil(tempObject1);
				ai = (TElECAlgorithmIdentifier)(tempObject1[0]);
			}
		}
	}
	
	public final void fromX509Certificate(java.security.cert.X509Certificate cert)
	{
		try
		{
			loadFromBuffer(SBUtils.jByteArrayToByteArray(cert.getEncoded()));
		}
		catch (Throwable ex)
		{
			throw rethrowUnchecked(ex);
		}
	}
	
	public final int fromX509Certificate(java.security.cert.X509Certificate cert, java.security.PrivateKey privKey)
		throws CertificateEncodingException
	{
		int result = 0;
		Object[] OSE = new Object[]{
			
		};
		int res = -1;
		boolean loaded;
		
		loadFromBuffer(SBUtils.jByteArrayToByteArray(cert.getEncoded()));
		if (privKey == null)
			return -1;
		try
		{
			byte[] encoded = privKey.getEncoded();
			loaded = (encoded != null?encoded.length:0) > 0;
			if (loaded)
			{
				res = loadKeyFromBufferPKCS8(SBUtils.jByteArrayToByteArray(privKey.getEncoded()), "");
				loaded = res == 0;
			}
		}
		catch (Exception E)
		{
			if (SBBaseClasses.defaultExceptionHandler(E, getInternalObjectID()))
				throw E;
			loaded = false;
		}
		if (loaded)
			return res;
		/* PKCS#8 loading failed, so the key is wrapped together with the certificate's public key */
		TElJCECryptoProvider provider = (TElJCECryptoProvider)(SBCryptoProvJCE.jceCryptoProvider());
		String alg = cert.getPublicKey().getAlgorithm();
		TElPublicKeyMaterial privKeyMaterial;
		if (system.Pos("RSA", alg) >= 1)
			privKeyMaterial = new TElRSAKeyMaterial(provider);
		else
			if (system.Pos("DSA", alg) >= 1)
				privKeyMaterial = new TElDSAKeyMaterial(provider);
			else
			{
				Object[] args = (Object[])(system.fpc_setlength_dynarr_generic(OSE, new Object[1], false, true));
				args[0] = privKey.getClass().getName();
				throw new EElCertStorageError(20498, String.format("Key type is not supported [%s]", args));
			}
		privKeyMaterial.setKeyPair(new KeyPair(cert.getPublicKey(), privKey));
		setKeyMaterial(privKeyMaterial);
		return result;
	}
	
	public final java.security.cert.X509Certificate toX509Certificate()
		throws CertificateException
	{
		java.security.cert.X509Certificate result = null;
		java.io.ByteArrayOutputStream o = new java.io.ByteArrayOutputStream();
		saveToStream(o);
		java.io.ByteArrayInputStream i = new java.io.ByteArrayInputStream(o.toByteArray());
		java.security.cert.CertificateFactory cf = null;
		cf = java.security.cert.CertificateFactory.getInstance("X.509");
		result = (java.security.cert.X509Certificate)cf.generateCertificate(i);
		return result;
	}
	
	/**
	 * Retrieves private key, if it is available.
	 * @return The private key.
	 */
	public final java.security.PrivateKey getPrivateKey()
		throws java.io.IOException, java.security.NoSuchAlgorithmException, java.security.spec.InvalidKeySpecException
	{
		java.security.PrivateKey result;
		String alg;
		byte[] buf;
		int res;
		java.security.spec.PKCS8EncodedKeySpec KeySpec;
		java.security.KeyFactory keyFact;
		java.security.KeyPair KeyPair;
		
		result = null;
		if (FKeyMaterial == null)
			return result;
		if (FKeyMaterial instanceof TElDSAKeyMaterial)
			alg = "DSA";
		else
			if (FKeyMaterial instanceof TElRSAKeyMaterial)
			alg = "RSA";
		else
			return result;
		java.io.ByteArrayOutputStream stm = new java.io.ByteArrayOutputStream();
		res = saveKeyToStreamPKCS8(stm, "");
		buf = stm.toByteArray();
		if (res == 0 && (buf!=null?buf.length:0) > 0)
		{
			try
			{
				KeySpec = new java.security.spec.PKCS8EncodedKeySpec(buf);
				keyFact = java.security.KeyFactory.getInstance(alg);
				result = keyFact.generatePrivate(KeySpec);
			}
			catch (Exception E)
			{
				if (SBBaseClasses.defaultExceptionHandler(E, getInternalObjectID()))
					throw E;
				KeyPair = FKeyMaterial.getKeyPair();
				if (KeyPair != null)
					result = KeyPair.getPrivate();
			}
		}
		return result;
	}
	
	public static void fpc_init_typed_consts_helper()
	{
		
	}
	
	public int getBelongsTo()
	{
		return FBelongsTo;
	}
	
	public boolean getCAAvailable()
	{
		return FCAAvailable;
	}
	
	public TElBaseCertStorage getCertStorage()
	{
		return FCertStorage;
	}
	
	public byte[] getCertificateBinary()
	{
		return FPData;
	}
	
	public int getCertificateSize()
	{
		return FAllSize;
	}
	
	public TElX509CertificateChain getChain()
	{
		return FChain;
	}
	
	public boolean getCheckFormatOnly()
	{
		return FCheckFormatOnly;
	}
	
	public TElCustomCryptoProvider getCryptoProvider()
	{
		return FCryptoProvider;
	}
	
	public TElCustomCryptoProviderManager getCryptoProviderManager()
	{
		return FCryptoProviderManager;
	}
	
	public byte[] getEncodedIssuer()
	{
		return FEncodedIssuer;
	}
	
	public boolean getExportKey()
	{
		return FExportKey;
	}
	
	public TElCertificateExtensions getExtensions()
	{
		return FCertificateExtensions;
	}
	
	public boolean getIgnoreVersion()
	{
		return FIgnoreVersion;
	}
	
	public TName getIssuerName()
	{
		TName result = new TName();
		FIssuerName.fpcDeepCopy(result);
		return result;
	}
	
	public TElRelativeDistinguishedName getIssuerRDN()
	{
		return FIssuerRDN;
	}
	
	public TElPublicKeyMaterial getKeyMaterial()
	{
		return FKeyMaterial;
	}
	
	public boolean getNegativeSerial()
	{
		return FNegativeSerial;
	}
	
	public long getPKCS11Handle()
	{
		return FPKCS11Handle;
	}
	
	public String getPKCS11Label()
	{
		return FPKCS11Label;
	}
	
	public byte[] getPKCS11ObjectID()
	{
		return FPKCS11ObjectID;
	}
	
	public boolean getReportErrorOnPartialLoad()
	{
		return FReportErrorOnPartialLoad;
	}
	
	public boolean getSaveECParameters()
	{
		return FSaveECParameters;
	}
	
	public final boolean getSelfSigned()
	{
		return getCertificateSelfSigned();
	}
	
	/**
	 * Provides access to certificate signature.
	 *
	 * <p>Use this property to get the signature octets of a certificate.</p>
	 * @return The SignatureValue field of the certificate.
	 */
	public byte[] getSignature()
	{
		return FSignatureValue;
	}
	
	public TElAlgorithmIdentifier getSignatureAlgorithmIdentifier()
	{
		return FSignatureAlgorithm;
	}
	
	public String getStorageName()
	{
		return FStorageName;
	}
	
	public boolean getStrictMode()
	{
		return FStrictMode;
	}
	
	public TName getSubjectName()
	{
		TName result = new TName();
		FSubjectName.fpcDeepCopy(result);
		return result;
	}
	
	public TElRelativeDistinguishedName getSubjectRDN()
	{
		return FSubjectRDN;
	}
	
	public boolean getUseUTF8()
	{
		return FUseUTF8;
	}
	
	public final int loadKeyFromBufferNET(byte[] Buffer, int Len, int Format, String Password)
	{
		
		return -1;
	}
	
	public final int loadKeyFromStreamNET(java.io.InputStream inStream, String Password, int Format)
	{
		
		return -1;
	}
	
	public final int loadKeyFromStreamNET(TElStream inStream, String Password, int Format)
	{
		
		return -1;
	}
	
	public final int saveKeyToBufferNET(byte[][] Buffer, int[] Len)
	{
		
		return -1;
	}
	
	public final int saveKeyToStreamNET(java.io.OutputStream outStream, String Password)
	{
		
		return -1;
	}
	
	public final int saveKeyToStreamNET(TElStream outStream, String Password)
	{
		
		return -1;
	}
	
	public void setBelongsTo(int value)
	{
		FBelongsTo = value;
	}
	
	public void setCAAvailable(boolean value)
	{
		FCAAvailable = value;
	}
	
	public void setCertStorage(TElBaseCertStorage value)
	{
		FCertStorage = value;
	}
	
	public void setChain(TElX509CertificateChain value)
	{
		FChain = value;
	}
	
	public void setCheckFormatOnly(boolean value)
	{
		FCheckFormatOnly = value;
	}
	
	public void setCryptoProvider(TElCustomCryptoProvider value)
	{
		FCryptoProvider = value;
	}
	
	public void setCryptoProviderManager(TElCustomCryptoProviderManager value)
	{
		FCryptoProviderManager = value;
	}
	
	public void setExportKey(boolean value)
	{
		FExportKey = value;
	}
	
	public void setIgnoreVersion(boolean value)
	{
		FIgnoreVersion = value;
	}
	
	public void setPKCS11Handle(long value)
	{
		FPKCS11Handle = value;
	}
	
	public void setPKCS11Label(String value)
	{
		FPKCS11Label = value;
	}
	
	public void setReportErrorOnPartialLoad(boolean value)
	{
		FReportErrorOnPartialLoad = value;
	}
	
	public void setSaveECParameters(boolean value)
	{
		FSaveECParameters = value;
	}
	
	public void setStorageName(String value)
	{
		FStorageName = value;
	}
	
	public void setStrictMode(boolean value)
	{
		FStrictMode = value;
	}
	
	public void setUseUTF8(boolean value)
	{
		FUseUTF8 = value;
	}
	
	/* Throws the given exception without declaring it, checked or not. */
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T
	{
		throw (T) thrown;
	}
	
}
