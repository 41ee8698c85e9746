package obnorix.Base;
import java.util.Date;

import org.freepascal.rtl.system;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.IOException;
import java.security.KeyPair;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;

public class TElX509Certificate extends TSBBaseObject 
{
	protected int FAllSize;
	protected boolean FCAAvailable;
	protected TElX509Certificate FCACert;
	protected byte[] FCAKeyIdentifier;
	protected TElBaseCertStorage FCertStorage;
	protected TElX509CertificateChain FChain;
	protected TElCustomCryptoProvider FCryptoProvider;
	protected byte FErrorCode;
	protected TElPublicKeyMaterial FKeyMaterial;
	protected boolean FNegativeSerial;
	protected byte[] FOurKeyIdentifier;
	protected byte[] FPKCS11ObjectID;
	protected byte[] FSignatureValue;
	protected TElPublicKeyMaterial FSigningKey;
	protected String FStorageName;
	protected TName FIssuerName = new TName();
	protected TName FSubjectName = new TName();
	protected TName FNewSubject = new TName();
	protected TName FNewIssuer = new TName();
	protected TElTBSCertificate FtbsCertificate = new TElTBSCertificate();

	/**
	 * The working buffer starts at 4096 bytes.
	 */
	protected byte[] FPData = (byte[])system.fpc_setlength_dynarr_generic(this.FPData, new byte[4096], false, true);
	protected TElCertificateExtensions FCertificateExtensions = new TElCertificateExtensions();
	protected TElRelativeDistinguishedName FIssuerRDN = new TElRelativeDistinguishedName();
	protected TElRelativeDistinguishedName FSubjectRDN = new TElRelativeDistinguishedName();
	protected int FCertificateSize = 0;
	protected int FCertificateOffset = 0;
	protected int FBelongsTo = 0;
	protected boolean FStrictMode = false;
	protected TElAlgorithmIdentifier FSignatureAlgorithm = null;
	protected boolean FUseUTF8 = false;
	protected byte[] FPublicKeyBlob = new byte[0];
	protected TElCustomCryptoProviderManager FCryptoProviderManager = null;
	protected boolean FReportErrorOnPartialLoad = false;
	protected boolean FIgnoreVersion = false;
	protected String FPKCS11Label = "";
	protected long FPKCS11Handle = 0;
	protected boolean FSaveECParameters = false;
	protected boolean FExportKey = true;
	protected byte[] FEncodedIssuer = SBUtils.emptyArray();
	protected boolean FCheckFormatOnly = false;

	public TElX509Certificate(TSBBaseObject aOwner)
	{
	}

	public TElX509Certificate()
	{
		super();
	}

	@Override
	public void Destroy()
	{
		// Loaded data is cleared before the owned objects are freed, since clearing may still use
		// them.
		clearData();
		Object[] ArgsFCACert = new Object[] { FCACert };
		SBUtils.freeAndNil(ArgsFCACert);
		FCACert = ((TElX509Certificate)ArgsFCACert[0]);
		Object[] ArgsFtbsCert = new Object[] { FtbsCertificate };
		SBUtils.freeAndNil(ArgsFtbsCert);
		FtbsCertificate = ((TElTBSCertificate)ArgsFtbsCert[0]);
		byte[][] ArgsFPData = new byte[1][];
		system.fpc_initialize_array_dynarr(ArgsFPData, 0);
		ArgsFPData[0] = FPData;
		SBUtils.releaseArray(ArgsFPData);
		FPData = ArgsFPData[0];
		Object[] ArgsFCertExt = new Object[] { FCertificateExtensions };
		SBUtils.freeAndNil(ArgsFCertExt);
		FCertificateExtensions = ((TElCertificateExtensions)ArgsFCertExt[0]);
		Object[] ArgsFIssuerRDN = new Object[] { FIssuerRDN };
		SBUtils.freeAndNil(ArgsFIssuerRDN);
		FIssuerRDN = ((TElRelativeDistinguishedName)ArgsFIssuerRDN[0]);
		Object[] ArgsFSubjectRDN = new Object[] { FSubjectRDN };
		SBUtils.freeAndNil(ArgsFSubjectRDN);
		FSubjectRDN = ((TElRelativeDistinguishedName)ArgsFSubjectRDN[0]);
		if (FSignatureAlgorithm != null)
		{
			Object[] ArgsFSignatureAlgorithm = new Object[] { FSignatureAlgorithm };
			SBUtils.freeAndNil(ArgsFSignatureAlgorithm);
			FSignatureAlgorithm = ((TElAlgorithmIdentifier)ArgsFSignatureAlgorithm[0]);
		}
		// These references are dropped without freeing; this object frees only what it creates.
		FCryptoProvider = null;
		FSigningKey = null;
		FKeyMaterial = null;

		FCertStorage = null;
		FChain = null;
		FCryptoProviderManager = null;
		byte[][] ArgsFPublicKeyBlob = new byte[1][];
		system.fpc_initialize_array_dynarr(ArgsFPublicKeyBlob, 0);
		ArgsFPublicKeyBlob[0] = FPublicKeyBlob;
		SBUtils.releaseArray(ArgsFPublicKeyBlob);
		FPublicKeyBlob = ArgsFPublicKeyBlob[0];
		// The base destructor runs last, after all owned members are released.
		super.Destroy();
	}

	/**
	 * Compares size, serial, validity, SHA-1 hash, issuer and subject, stopping at the first
	 * mismatch. A null binary counts as size 0.
	 */
	public final boolean equals(TElX509Certificate aCert)
	{
		byte[] LOtherBinary = aCert.getCertificateBinary();
		int LSize;
		if (LOtherBinary == null)
		{
			LSize = 0;
		}
		else
		{
			LSize = LOtherBinary.length;
		}

		byte[] LOwnBinary = getCertificateBinary();
		int LOwnSize;
		if (LOwnBinary == null)
		{
			LOwnSize = 0;
		}
		else
		{
			LOwnSize = LOwnBinary.length;
		}
		boolean LSizeMatches = LOwnSize == LSize;
		if (!LSizeMatches)
		{
			return false;
		}


		byte[] LOwnSerial = getSerialNumber();
		byte[] LOtherSerial = aCert.getSerialNumber();
		boolean LSerialMatches = SBBufferUtils.compareContent(LOwnSerial, LOtherSerial);
		if (!LSerialMatches)
		{
			return false;
		}


		Date LOwnValidFrom = getValidFrom();
		Date LOtherValidFrom = aCert.getValidFrom();
		// Validity dates must match exactly, to the millisecond stored in Date.
		boolean LValidFromMatches = LOwnValidFrom.compareTo(LOtherValidFrom) == 0;
		if (!LValidFromMatches)
		{
			return false;
		}


		Date LOwnValidTo = getValidTo();
		Date LOtherValidTo = aCert.getValidTo();
		boolean LValidToMatches = LOwnValidTo.compareTo(LOtherValidTo) == 0;
		if (!LValidToMatches)
		{
			return false;
		}


		TMessageDigest160 LOwnHash = getHashSHA1();
		TMessageDigest160 LOtherHash = aCert.getHashSHA1();
		boolean LHashMatches = SBBufferUtils.compareMD160(LOwnHash, LOtherHash);
		if (!LHashMatches)
		{
			return false;
		}


		TElRelativeDistinguishedName LOwnIssuer = getIssuerRDN();
		TElRelativeDistinguishedName LOtherIssuer = aCert.getIssuerRDN();
		boolean LIssuerMatches = SBRDN.compareRDN(LOwnIssuer, LOtherIssuer);
		if (!LIssuerMatches)
		{
			return false;
		}


		TElRelativeDistinguishedName LOwnSubject = getSubjectRDN();
		TElRelativeDistinguishedName LOtherSubject = aCert.getSubjectRDN();
		boolean LSubjectMatches = SBRDN.compareRDN(LOwnSubject, LOtherSubject);
		if (!LSubjectMatches)
		{
			return false;
		}


		return true;
	}

	public final boolean sameCertificate(TElX509Certificate aCert)
	{
		// Raw byte comparison of the stored encoding. It is cheaper than equals, which fetches and
		// compares parsed fields.
		if (aCert == null || (aCert.FAllSize != FAllSize))
		{
			return false;
		}

		return SBBufferUtils.compareMem(FPData, 0, aCert.FPData, 0, FAllSize);
	}

	public final 
	// Copies this certificate into aCert; the secret key part is kept only when aCopyKey is set
	void clone(TElX509Certificate aCert, boolean aCopyKey)
	{
		// A certificate with nothing loaded copies nothing, and a null target is ignored.
		if (FAllSize != 0)
		{
			if (aCert != null)
			{
				aCert.loadFromBuffer(FPData);
				aCert.setStorageName(getStorageName());
				// The chain reference is shared with the copy, not duplicated.
				aCert.FChain = FChain;
				// Any key material already in the target is freed before it is replaced. Otherwise
				// the target would mix its old key with the copied data.
				if (aCert.FKeyMaterial != null)
				{
					Object[] ArgsFKeyMaterial = new Object[] { aCert.FKeyMaterial };
					SBUtils.freeAndNil(ArgsFKeyMaterial);
					aCert.FKeyMaterial = ((TElPublicKeyMaterial)ArgsFKeyMaterial[0]);
				}
				if (FKeyMaterial != null)
				{
					aCert.FKeyMaterial = (TElPublicKeyMaterial)FKeyMaterial.clone();
					// Without aCopyKey the secret is cleared from the copied key and ownership is
					// reset to 0. This keeps the copy from claiming a private key it no longer
					// has.
					if (!aCopyKey)
					{
						aCert.FKeyMaterial.clearSecret();
						aCert.setBelongsTo(0);
					}
					else
					{
						aCert.setBelongsTo(getBelongsTo());
					}
				}
			}
		}
	}

	public final void clone(TElX509Certificate aCert, TElCustomCryptoProvider aCryptoProvider)
	{
		if (FAllSize != 0)
		{
			if (aCert != null)
			{
				// The provider is set before loading, so the loaded key material is created with
				// it.
				aCert.setCryptoProvider(aCryptoProvider);
				aCert.loadFromBuffer(FPData);
				aCert.setStorageName(getStorageName());
			}
		}
	}

	public final void invalidate()
	{
		clearData();
	}

	protected final void readCertificate()
	{
		// The random generator is reseeded with an empty array before every parse.
		SBRandom.sbRndSeed(SBUtils.emptyArray());
		// The offset, size and key ownership are reset before parsing, so values from a previous
		// load never survive into this one.
		FCertificateOffset = 0;
		FCertificateSize = 0;
		setBelongsTo(0);
		readCertificateFromASN();
	}

	public static final void readRDNSequence(NestedVars vars, TElASN1ConstrainedTag aItem, TElRelativeDistinguishedName aRDN)
	{
		byte[] LData = new byte[0];
		int LRDNIndex;
		int I;
		byte[] LOID;
		TElASN1ConstrainedTag LRDN = null;
		TElASN1ConstrainedTag LAttr = null;
		int J = 0;
		int LLastRDN;
		int LLastAttr;
		// The RDN is cleared first, so a failed read leaves it partly filled rather than holding
		// old entries.
		aRDN.clear();
		for (I = 0, LLastRDN = aItem.getCount() - 1; I <= LLastRDN; I++)
		{
			// All attributes of one SET share this group index, so multi-valued RDNs stay
			// together.
			LRDNIndex = I;
			// Each RDN must be a constructed SET (tag 0x31), and each attribute inside it a
			// SEQUENCE (0x30) of exactly an OID and a value. Any other shape aborts the whole
			// read.
			if (!aItem.getField(I).checkType((byte)49, true))
			{
				throw new EElCertificateError(20493, "Invalid certificate data");
			}

			LRDN = (TElASN1ConstrainedTag)aItem.getField(I);
			for (J = 0, LLastAttr = LRDN.getCount() - 1; J <= LLastAttr; J++)
			{
				if (!LRDN.getField(J).checkType((byte)48, true))
				{
					throw new EElCertificateError(20493, "Invalid certificate data");
				}

				LAttr = (TElASN1ConstrainedTag)LRDN.getField(J);
				if ((LAttr.getCount() != 2) || !LAttr.getField(0).checkType((byte)6, false))
				{
					throw new EElCertificateError(20493, "Invalid certificate data");
				}
				LOID = ((TElASN1SimpleTag)LAttr.getField(0)).getContent();
				if (!LAttr.getField(1).getIsConstrained())
				{
					// A primitive value keeps its own tag id. A constrained value below is stored
					// encoded with tag 0.
					aRDN.setGroup((aRDN.add(LOID, ((TElASN1SimpleTag)LAttr.getField(1)).getContent(), (byte)(((TElASN1SimpleTag)LAttr.getField(1)).getTagId() & 0xff))), LRDNIndex);
				}
				else
				{
					// a constrained value is stored in its encoded form; the first call only reports the needed size
					TElASN1CustomTag LValueTag = LAttr.getField(1);
					byte[][] LDataRef = new byte[1][];
					system.fpc_initialize_array_dynarr(LDataRef, 0);
					LDataRef[0] = LData;
					int[] LSizeRef = new int[1];
					int[] LSizeQuery = new int[] { 0 };
					// Size query first, then the real save into a buffer of that size. The result
					// is trimmed to the size actually written.
					LValueTag.saveToBuffer(LDataRef, LSizeQuery);
					LData = LDataRef[0];
					LSizeRef[0] = LSizeQuery[0];
					byte[] LSizedData = new byte[LSizeRef[0]];
					int[] LSaveSize = new int[1];
					LSaveSize[0] = LSizeRef[0];
					LData = (byte[])system.fpc_setlength_dynarr_generic(LData, LSizedData, false, true);
					LValueTag = LAttr.getField(1);
					byte[][] LSaveRef = new byte[1][];
					system.fpc_initialize_array_dynarr(LSaveRef, 0);
					LSaveRef[0] = LData;
					LValueTag.saveToBuffer(LSaveRef, LSaveSize);
					LSizeRef[0] = LSaveSize[0];
					LData = LSaveRef[0];
					byte[] LTrimmedData = new byte[LSizeRef[0]];
					LData = (byte[])system.fpc_setlength_dynarr_generic(LData, LTrimmedData, false, true);
					aRDN.setGroup((aRDN.add(LOID, LData, (byte)0)), LRDNIndex);
				}
			}

		}
	}
	
	public static final Date readTime(NestedVars vars, TElASN1CustomTag aTag)
	{
		Date result;
		// Tag 23 is UTCTime and 24 is GeneralizedTime. No other time encoding is accepted.
		if (aTag.checkType((byte)23, false))
		{
			result = SBDateUtils.utcTimeToDateTime(SBUtils.stringOfBytes(((TElASN1SimpleTag)aTag).getContent()), false);
		}
		else
		{
			if (aTag.checkType((byte)24, false))
			{
				result = SBDateUtils.generalizedTimeToDateTime(SBUtils.stringOfBytes(((TElASN1SimpleTag)aTag).getContent()));
			}
			else
			{
				throw new EElCertificateError(20493, "Invalid certificate data");
			}

		}

		return result;
	}
	
	public static final void readSPKI(NestedVars vars, TElASN1ConstrainedTag aData)
	{
		try 
		{
			byte[] LData = new byte[0];
			
			byte[] LBits;
			
			TElASN1CustomTag LRSAKey;
			try
			{
				// SubjectPublicKeyInfo must be exactly a SEQUENCE (the algorithm) followed by a
				// BIT STRING (the key).
				if (aData.getCount() != 2)
				{
					throw new EElCertificateError(20493, "Invalid certificate data");
				}
				else
				{
					if (!aData.getField(0).checkType((byte)48, true))
					{
						throw new EElCertificateError(20493, "Invalid certificate data");
					}
					else
					{
						if (!aData.getField(1).checkType((byte)3, false))
						{
							throw new EElCertificateError(20493, "Invalid certificate data");
						}
					}
				}

				try 
				{
					try 
					{
						vars.self.FtbsCertificate.FSubjectPublicKeyInfo.FAlgorithm = TElAlgorithmIdentifier.createFromTag(TElAlgorithmIdentifier.class, (TElASN1ConstrainedTag)aData.getField(0));
					}
					catch (EElAlgorithmIdentifierError err)
					{
						// A failed algorithm identifier parse is dropped unless the handler asks
						// to rethrow. Reading then goes on with the algorithm field left unset.
						if (SBBaseClasses.defaultExceptionHandler(err, vars.self.getInternalObjectID()))
							throw err;
					}
					
					// the first call only reports the size of the encoded key info
					byte[][] LDataRef = new byte[1][];
					system.fpc_initialize_array_dynarr(LDataRef, 0);
					LDataRef[0] = LData;
					int[] LSizeRef = new int[1];
					int[] LSizeQuery = new int[] { 0 };
					// Size query: with a zero size the call only writes the needed length back.
					// The buffer is then allocated and the second call fills it.
					aData.saveToBuffer(LDataRef, 0, LSizeQuery);
					LData = LDataRef[0];
					LSizeRef[0] = LSizeQuery[0];
					byte[] LSizedData = new byte[LSizeRef[0]];
					int[] LSaveSize = new int[1];
					LSaveSize[0] = LSizeRef[0];
					LData = (byte[])system.fpc_setlength_dynarr_generic(LData, LSizedData, false, true);
					byte[][] LSaveRef = new byte[1][];
					system.fpc_initialize_array_dynarr(LSaveRef, 0);
					LSaveRef[0] = LData;
					aData.saveToBuffer(LSaveRef, 0, LSaveSize);
					LSizeRef[0] = LSaveSize[0];
					LData = LSaveRef[0];
					// The whole encoded SPKI is kept alongside the raw bit string so that both
					// forms are available later.
					vars.self.FtbsCertificate.FSubjectPublicKeyInfo.FFullData = SBBufferUtils.cloneArray(LData);
					LBits = ((TElASN1SimpleTag)aData.getField(1)).getContent();
					// the bit string must start with a zero "unused bits" byte
					if ((LBits == null) || (LBits.length < 1) || (LBits[0] & 0xff) != 0)
					{
						throw new EElCertificateError(20493, "Invalid certificate data");
					}

					LBits = SBBufferUtils.cloneArray(LBits);
					vars.self.FtbsCertificate.FSubjectPublicKeyInfo.FRawData = LBits;
					// The public key bytes are the bit string content minus its leading "unused
					// bits" byte. For example, a 271-byte content gives a 270-byte key.
					LBits = SBBufferUtils.cloneArray(LBits, 1, (LBits != null ? LBits.length : 0) - 1);
					// Two kinds of key skip the inner parse and are copied as they are: algorithm
					// 21 and keys with an EdDSA identifier. Every other key must itself parse as
					// ASN.1.
					if ((vars.self.FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithm() != 21) && !(vars.self.FtbsCertificate.FSubjectPublicKeyInfo.FAlgorithm instanceof TElEdDSAAlgorithmIdentifier))
					{
						LRSAKey = (TElASN1CustomTag)TElASN1ConstrainedTag.createInstance();
						try 
						{
							if (((LBits != null ? LBits.length : 0) == 0) || !LRSAKey.loadFromBuffer(LBits))
							{
								// An empty or unparsable key is still accepted for algorithms
								// 65535 and 32767. FPublicKeyBlob then holds the raw bytes, or
								// nothing.
								if ((vars.self.FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithm() != 65535) && (vars.self.FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithm() != 32767))
								{
									throw new EElCertificateError(20493, "Invalid certificate data");
								}
							}

							vars.self.FPublicKeyBlob = (byte[])system.fpc_setlength_dynarr_generic(vars.self.FPublicKeyBlob, new byte[(LBits != null ? LBits.length : 0)], false, true);
							SBBufferUtils.sbMove(LBits, 0, vars.self.FPublicKeyBlob, 0, (vars.self.FPublicKeyBlob != null ? vars.self.FPublicKeyBlob.length : 0));
						}
						finally
						{
							Object[] ArgsLRSAKey = new Object[] { LRSAKey };
							SBUtils.freeAndNil(ArgsLRSAKey);
						}
					}
					else
					{
						vars.self.FPublicKeyBlob = (byte[])system.fpc_setlength_dynarr_generic(vars.self.FPublicKeyBlob, new byte[(LBits != null ? LBits.length : 0)], false, true);
						SBBufferUtils.sbMove(LBits, 0, vars.self.FPublicKeyBlob, 0, (vars.self.FPublicKeyBlob != null ? vars.self.FPublicKeyBlob.length : 0));
					}

				}
				catch (Exception err)
				{
					// The handler decides whether the original error propagates. Otherwise any
					// failure becomes the generic invalid data error.
					if (SBBaseClasses.defaultExceptionHandler(err, vars.self.getInternalObjectID()))
						throw err;
					throw new EElCertificateError(20493, "Invalid certificate data");
				}

			}
			finally
			{
				byte[][] LReleaseRef = new byte[1][];
				system.fpc_initialize_array_dynarr(LReleaseRef, 0);
				LReleaseRef[0] = LData;
				SBUtils.releaseArray(LReleaseRef);
				LData = LReleaseRef[0];
			}

		}
		catch (Throwable thrown)
		{
			throw rethrowUnchecked(thrown);
		}
	}

	static
	{
		fpc_init_typed_consts_helper();
	}

    public static final void readTBSCertificate(SBX509FpcNestedVars vars, TElASN1ConstrainedTag Cert) {
        vars.cert.FtbsCertificate.clear();
        int i = (int) Cert.getTagOffset();
        vars.cert.FCertificateOffset = i;
        i = (int) Cert.getTagSize();
        vars.cert.FCertificateSize = i;
        i = 0;
        // The explicit [0] version tag is optional; the stored version is one-based
        if (!Cert.getField(0).checkType((byte) -96, true) || (((TElASN1ConstrainedTag) (Cert).getField(0)).getCount() != 1) || !(((TElASN1ConstrainedTag) (Cert).getField(0)).getField(0).checkType((byte) 2, false))) {
            vars.cert.FtbsCertificate.FVersion = 1;
        } else {
            byte[] VValue = ((TElASN1SimpleTag) ((TElASN1ConstrainedTag) (Cert).getField(0)).getField(0)).getContent();
            if ((VValue != null ? VValue.length : 0) <= 0) {
                vars.cert.FtbsCertificate.FVersion  = 1;
            } else {
                vars.cert.FtbsCertificate.FVersion  = (byte) ((VValue[0] & 0xff) + 1 & 0xff);
            }
            i = 1;
        }
        // From here on i indexes the next expected TBS field; it is 1 when the version tag was
        // present and 0 otherwise, so each later field is found by position.
        if (Cert.getCount() <= i) {
            throw new EElCertificateError(20493, "Invalid certificate data");
        }
        if (!Cert.getField(i).checkType((byte) 2, false)) {
            throw new EElCertificateError(20493, "Invalid certificate data");
        }
        vars.cert.FtbsCertificate.FSerialNumber  = SBBufferUtils.cloneArray(((TElASN1SimpleTag) (Cert).getField(i)).getContent());
        vars.cert.FNegativeSerial = false;
        byte[] bytes = vars.cert.FtbsCertificate.FSerialNumber ;
        int length = bytes != null ? bytes.length : 0;
        int i17 = 1;
        // An empty serial INTEGER is replaced by a single zero byte, so the top-bit check below
        // always has a first byte to read.
        if (length < i17) {
            vars.cert.FtbsCertificate.FSerialNumber  = (byte[]) system.fpc_setlength_dynarr_generic(vars.cert.FtbsCertificate.FSerialNumber , new byte[1], false, true);
            vars.cert.FtbsCertificate.FSerialNumber [0] = 0;
        }
        bytes = vars.cert.FtbsCertificate.FSerialNumber ;
        int length1 = bytes != null ? bytes.length : 0;
        int i18 = 1;
        int i1 = 128;
        // A serial with the top bit set gets a leading zero byte so it reads as positive
        if ((length1 >= i18) && ((vars.cert.FtbsCertificate.FSerialNumber [0] & 0xff) >= i1) && SBX509.NegativeSerialWorkaround) {
            byte[] s = SBBufferUtils.sbConcatArrays((byte) 0, vars.cert.FtbsCertificate.FSerialNumber );
            vars.cert.FtbsCertificate.FSerialNumber  = s;
            vars.cert.FNegativeSerial = true;
        }
        i = i + 1;
        if (Cert.getCount() <= i) {
            throw new EElCertificateError(20493, "Invalid certificate data");
        }
        if (!Cert.getField(i).checkType((byte) 48, true)) {
            throw new EElCertificateError(20493, "Invalid certificate data");
        }
        try {
            TElAlgorithmIdentifier AlgID = TElAlgorithmIdentifier.createFromTag(TElAlgorithmIdentifier.class, (TElASN1ConstrainedTag) Cert.getField(i));
            vars.cert.FtbsCertificate.FSignatureIdentifier = AlgID;
        } catch (EElAlgorithmIdentifierError e) {
            if (SBBaseClasses.defaultExceptionHandler(e, vars.cert.getInternalObjectID()))
                throw e;
        }
        i = i + 1;
        if (Cert.getCount() <= i) {
            throw new EElCertificateError(20493, "Invalid certificate data");
        }
        if (!Cert.getField(i).checkType((byte) 48, true)) {
            throw new EElCertificateError(20493, "Invalid certificate data");
        }
        readRDNSequence(vars,(TElASN1ConstrainedTag) Cert.getField(i),vars.cert.FIssuerRDN);
        int VTo23;
        VTo23 = (vars.cert.FIssuerRDN.getCount() - 1);
        if (VTo23 >= 0) {
            int z;
            z = -1;
            do {
                z += 1;
                // Every issuer RDN entry is copied into FIssuerName with its OID, tag and value,
                // in order; an empty RDN sequence adds nothing.
                vars.cert.addFieldByOID(vars.cert.FIssuerName, vars.cert.FIssuerRDN.getOID(z),
                  (byte) (vars.cert.FIssuerRDN.getTag(z) & 0xff), vars.cert.FIssuerRDN.getValue(z));
            } while (!(VTo23 == z));
        }
        // FEncodedIssuer gets the raw issuer bytes cut from FPData by tag offset and size, so
        // FPData must still hold the buffer the tags were parsed from.
        vars.cert.FEncodedIssuer  = (byte[]) system.fpc_setlength_dynarr_generic(vars.cert.FEncodedIssuer ,
          new byte[(int) ((TElASN1ConstrainedTag) Cert.getField(i)).getTagSize()], false, true);
        SBBufferUtils.sbMove(vars.cert.FPData , (int) (((TElASN1ConstrainedTag) Cert.getField(i)).getTagOffset()),
          vars.cert.FEncodedIssuer , 0, vars.cert.FEncodedIssuer != null ? vars.cert.FEncodedIssuer.length : 0);
        i = i + 1;
        if (Cert.getCount() <= i) {
            throw new EElCertificateError(20493, "Invalid certificate data");
        }
        if (!Cert.getField(i).checkType((byte) 48, true)) {
            throw new EElCertificateError(20493, "Invalid certificate data");
        }
        // Validity must hold exactly two times, NotBefore then NotAfter.
        if (!(((TElASN1ConstrainedTag) (Cert).getField(i)).getCount() == 2)) {
            throw new EElCertificateError(20493, "Invalid certificate data");
        }
        Date DTime = readTime(vars, ((TElASN1ConstrainedTag) Cert.getField(i)).getField(0));
        vars.cert.FtbsCertificate.FValidity.NotBefore = DTime;
        DTime = readTime(vars, ((TElASN1ConstrainedTag) Cert.getField(i)).getField(1));
        vars.cert.FtbsCertificate.FValidity.NotAfter = DTime;
        i = i + 1;
        if (Cert.getCount() <= i) {
            throw new EElCertificateError(20493, "Invalid certificate data");
        }
        if (!Cert.getField(i).checkType((byte) 48, true)) {
            throw new EElCertificateError(20493, "Invalid certificate data");
        }
        readRDNSequence(vars,(TElASN1ConstrainedTag) Cert.getField(i), vars.cert.FSubjectRDN);
        int VTo24;
        VTo24 = (vars.cert.FSubjectRDN.getCount() - 1);
        if (VTo24 >= 0) {
            int z1;
            z1 = -1;
            do {
                z1 += 1;
                vars.cert.addFieldByOID(vars.cert.FSubjectName, vars.cert.FSubjectRDN.getOID(z1),
                (byte) (vars.cert.FSubjectRDN.getTag(z1) & 0xff), vars.cert.FSubjectRDN.getValue(z1));
            } while (!(VTo24 == z1));
        }
        i = i + 1;
        if (Cert.getCount() <= i) {
            throw new EElCertificateError(20493, "Invalid certificate data");
        }
        if (!Cert.getField(i).checkType((byte) 48, true)) {
            throw new EElCertificateError(20493, "Invalid certificate data");
        }
        readSPKI(vars,(TElASN1ConstrainedTag) Cert.getField(i));
        i = i + 1;
        // Version 1 certificates may not carry anything after the public key info unless
        // FIgnoreVersion is set.
        if (!vars.cert.FIgnoreVersion && ((vars.cert.FtbsCertificate.FVersion & 0xff) <= 1) && (Cert.getCount() > i)) {
            throw new EElCertificateError(20493, "Invalid certificate data");
        }
        if (Cert.getCount() > i) {
            // The implicit [1] issuer unique ID is optional; a leading zero byte, the BIT STRING
            // unused-bits count, is dropped from its content.
            if ((Cert.getField(i).checkType((byte) -127, false))) {
                byte[] Val = ((TElASN1SimpleTag) Cert.getField(i)).getContent();
                vars.cert.FtbsCertificate.FIssuerUniqueID  = Val;
                bytes = vars.cert.FtbsCertificate.FIssuerUniqueID ;
                length = bytes != null ? bytes.length : 0;
                i17 = 0;
                i18 = 1;
                if ((length > i17) && ((vars.cert.FtbsCertificate.FIssuerUniqueID [i17] & 0xff) == 0)) {
                    bytes = vars.cert.FtbsCertificate.FIssuerUniqueID ;
                    length = bytes != null ? bytes.length : 0;
                    vars.cert.FtbsCertificate.FIssuerUniqueID  = SBStrUtils.sbCopy(vars.cert.FtbsCertificate.FIssuerUniqueID , i18, length - i18);
                }
                i = i + 1;
            }
            if (Cert.getCount() > i) {
                // The implicit [2] subject unique ID follows the same rule as the issuer ID and is
                // also optional.
                if (Cert.getField(i).checkType((byte) -126, false)) {
                    byte[] Val = ((TElASN1SimpleTag) Cert.getField(i)).getContent();
                    vars.cert.FtbsCertificate.FSubjectUniqueID  = Val;
                    bytes = vars.cert.FtbsCertificate.FSubjectUniqueID ;
                    length = bytes != null ? bytes.length : 0;
                    i17 = 0;
                    i18 = 1;
                    if ((length > i17) && ((vars.cert.FtbsCertificate.FSubjectUniqueID [i17] & 0xff) == 0)) {
                        bytes = vars.cert.FtbsCertificate.FSubjectUniqueID ;
                        length = bytes != null ? bytes.length : 0;
                        vars.cert.FtbsCertificate.FSubjectUniqueID  = SBStrUtils.sbCopy(vars.cert.FtbsCertificate.FSubjectUniqueID , i18, length - i18);
                    }
                    i = i + 1;
                }
                // Extensions are allowed only from version 3 on, unless FIgnoreVersion is set.
                if (!vars.cert.FIgnoreVersion && ((vars.cert.FtbsCertificate.FVersion & 0xff) <= 2) && (Cert.getCount() > i)) {
                    throw new EElCertificateError(20493, "Invalid certificate data");
                }
                if (Cert.getCount() > i) {
                    // Whatever field remains must be the explicit [3] wrapper holding exactly one
                    // SEQUENCE of extensions.
                    if (!Cert.getField(i).checkType((byte) -93, true)) {
                        throw new EElCertificateError(20493, "Invalid certificate data");
                    }
                    if ((((TElASN1ConstrainedTag) Cert.getField(i)).getCount() != 1) || !(((TElASN1ConstrainedTag) Cert.getField(i)).getField(0)
                      .checkType((byte) 48, true))) {
                        throw new EElCertificateError(20493, "Invalid certificate data");
                    }
                    // The reader is always freed in the finally block, even when an extension is
                    // malformed and parsing throws.
                    TElExtensionReader reader = new TElExtensionReader(vars.cert.FCertificateExtensions, vars.cert.FStrictMode);
                    try
                    {
                      int VTo25;
                      VTo25 = (((TElASN1ConstrainedTag) ((TElASN1ConstrainedTag) Cert.getField(i)).getField(0)).getCount() - 1);
                      if (VTo25 >= 0) {
                        int z2;
                        z2 = -1;
                        do {
                            z2 += 1;
                            if (!((TElASN1ConstrainedTag) ((TElASN1ConstrainedTag) Cert.getField(i)).getField(0)).getField(z2)
                              .checkType((byte) 48, true)) {
                                throw new EElCertificateError(20493, "Invalid certificate data");
                            }
                            TElASN1ConstrainedTag Ext = (TElASN1ConstrainedTag) (((TElASN1ConstrainedTag) ((TElASN1ConstrainedTag) Cert.getField(i)).getField(0))
                              .getField(z2));
                            // Each extension must start with its OID; a missing or non-OID first
                            // field is rejected.
                            if ((Ext.getCount() <= 0) || !(Ext.getField(0).checkType((byte) 6, false))) {
                                throw new EElCertificateError(20493, "Invalid certificate data");
                            }
                            byte[] CertID = ((TElASN1SimpleTag) Ext.getField(0)).getContent();
                            // The critical flag is optional; the extension value follows it
                            int dataIndex = 1;
                            boolean Crit = false;
                            if (Ext.getCount() > 1) {
                                if ((Ext.getField(1).checkType((byte) 1, false))) {
                                    TElASN1SimpleTag BooleanTag = (TElASN1SimpleTag) Ext.getField(1);
                                    byte[] Temp = BooleanTag.getContent();
                                    // Critical is true only for a one-byte BOOLEAN with value FF;
                                    // any other content counts as not critical.
                                    Crit = ((Temp != null && Temp.length == 1) && ((BooleanTag.getContent()[0] & 0xff) == 255));
                                    dataIndex = 2;
                                }
                            }
                            // The OCTET STRING value is required and must sit right after the OID
                            // or after the critical flag.
                            if ((Ext.getCount() <= dataIndex) || !(Ext.getField(dataIndex).checkType((byte) 4, false))) {
                                throw new EElCertificateError(20493, "Invalid certificate data");
                            }
                            reader.parseExtension(CertID,Crit,((TElASN1SimpleTag) Ext.getField(dataIndex)).getContent());
                        } while (!(VTo25 == z2));
                      }
                    } finally {
                      Object[] os = {reader};
                      SBUtils.freeAndNil(os);
                    }
                    // Nothing may follow the extensions; trailing fields make the certificate
                    // invalid.
                    if (Cert.getCount() > (i + 1)) {
                        throw new EElCertificateError(20493, "Invalid certificate data");
                    }
                }
            }
        }
    }

    public static final void readSignatureAlgorithmIdentifier(SBX509FpcNestedVars vars, TElASN1ConstrainedTag Cert) {
        // Any previous algorithm is freed first so a reload does not keep the old identifier.
        if (vars.cert.FSignatureAlgorithm != null) {
            Object[] os = {vars.cert.FSignatureAlgorithm};
            SBUtils.freeAndNil(os);
            vars.cert.FSignatureAlgorithm = (TElAlgorithmIdentifier) os[0];
        }
        try {
            TElAlgorithmIdentifier ai = TElAlgorithmIdentifier.createFromTag(TElAlgorithmIdentifier.class,Cert);
            vars.cert.FSignatureAlgorithm = ai;
        } catch (EElAlgorithmIdentifierError e) {
            if (SBBaseClasses.defaultExceptionHandler(e, vars.cert.getInternalObjectID()))
                throw e;
        }
    }

    protected final void readCertificateFromASN() {
        SBX509FpcNestedVars vars = new SBX509FpcNestedVars();
        vars.cert = this;
        vars.self = this;
        TElASN1ConstrainedTag VCert = TElASN1ConstrainedTag.createInstance();
        try {
            // A result of -1 means the buffer did not parse as a single ASN.1 element.
            int i = VCert.loadFromBufferSingle(FPData,0,FAllSize);
            if (i == -1) {
                throw new EElCertificateError(20493, "Invalid certificate data");
            }
            // FAllSize and FPData are cut down to the length actually parsed, so trailing bytes
            // after the certificate are dropped.
            FAllSize = i;
            FPData  = (byte[]) system.fpc_setlength_dynarr_generic(FPData, new byte[FAllSize], false, true);
            // The outer element must be a SEQUENCE before its three children are checked.
            if ((VCert.getCount() < 1) || !VCert.getField(0).checkType((byte) 48, true)) {
                throw new EElCertificateError(20493, "Invalid certificate data");
            }
            // Expect exactly: TBSCertificate, signature algorithm, signature value
            if ((((TElASN1ConstrainedTag) (VCert).getField(0)).getCount() != 3) ||
            !(((TElASN1ConstrainedTag) (VCert).getField(0)).getField(0).checkType((byte) 48, true)) ||
            !(((TElASN1ConstrainedTag) (VCert).getField(0)).getField(1).checkType((byte) 48, true)) ||
            !(((TElASN1ConstrainedTag) (VCert).getField(0)).getField(2).checkType((byte) 3, false))) {
                throw new EElCertificateError(20493, "Invalid certificate data");
            }
            // The TBS part is read before the outer signature algorithm; FSignatureValue is set
            // only when the BIT STRING is not empty.
            readTBSCertificate(vars,(TElASN1ConstrainedTag) ((TElASN1ConstrainedTag) VCert.getField(0)).getField(0));
            readSignatureAlgorithmIdentifier(vars,(TElASN1ConstrainedTag) ((TElASN1ConstrainedTag) VCert.getField(0)).getField(1));
            byte[] Temp = ((TElASN1SimpleTag) ((TElASN1ConstrainedTag) (VCert).getField(0)).getField(2)).getContent();
            int i1 = (Temp != null ? Temp.length : 0);
            if (i1 > 0)
            {
                // Skip the unused-bits byte of the BIT STRING
                byte[] signature = SBBufferUtils.cloneArray(Temp,1,(Temp != null ? Temp.length : 0) - 1);
                FSignatureValue = signature;
            }
            // Key material is set up only after all fields parsed; the tag tree is freed in
            // finally in every case.
            setupKeyMaterial();
        } finally {
            Object[] os = {VCert};
            SBUtils.freeAndNil(os);
        }
    }
    /**
     * Returns the RSA parameters.
     * 
     * @return The RSA parameters that holds the modulus and the public exponent.
     */
    public final TElRSAParams getRSAParams() {
        // Two-pass query: the first call fills only the lengths, the buffers are sized to them,
        // and the second call fills the bytes.
        TElRSAParams result = new TElRSAParams();
        byte[][] ModBuf = {result.RSAModulus};
        int[] ModLen = {0};
        byte[][] ExpBuf = {result.RSAPublicKey};
        int[] ExpLen = {0};
        // First call only queries the required sizes
        getRSAParams(ModBuf,ModLen,ExpBuf,ExpLen);
        result.RSAModulus = ModBuf[0];
        result.RSAPublicKey = ExpBuf[0];
        // Buffers are sized from the lengths the first call reported; a length of zero leaves an
        // empty array.
        result.RSAModulus = (byte[]) system.fpc_setlength_dynarr_generic(result.RSAModulus, new byte[ModLen[0]], false, true);
        result.RSAPublicKey = (byte[]) system.fpc_setlength_dynarr_generic(result.RSAPublicKey, new byte[ExpLen[0]], false, true);
        ModBuf[0] = result.RSAModulus;
        ExpBuf[0] = result.RSAPublicKey;
        getRSAParams(ModBuf,ModLen,ExpBuf,ExpLen);
        result.RSAModulus = ModBuf[0];
        result.RSAPublicKey = ExpBuf[0];
        return result;
    }

    /**
     * Returns the DSS parameters.
     * 
     * @return The DSS parameters that holds P, Q, G and Y.
     */
    public final TElDSSParams getDSSParams() {
        // Same two-pass pattern as the RSA parameters, applied to P, Q, G and Y together.
        TElDSSParams result = new TElDSSParams();
        byte[][] PBuf = {result.DSSP};
        int[] PLen = {0};
        byte[][] QBuf = {result.DSSQ};
        int[] QLen = {0};
        byte[][] GBuf = {result.DSSG};
        int[] GLen = {0};
        byte[][] YBuf = {result.DSSY};
        int[] YLen = {0};
        // First call only queries the required sizes
        getDSSParams(PBuf,PLen,QBuf,QLen,GBuf,GLen,YBuf,YLen);
        result.DSSP = PBuf[0];
        result.DSSQ = QBuf[0];
        result.DSSG = GBuf[0];
        result.DSSY = YBuf[0];
        // All four buffers are sized before the second call, which fills them in one pass.
        result.DSSP = (byte[]) system.fpc_setlength_dynarr_generic(result.DSSP, new byte[PLen[0]], false, true);
        result.DSSQ = (byte[]) system.fpc_setlength_dynarr_generic(result.DSSQ, new byte[QLen[0]], false, true);
        result.DSSG = (byte[]) system.fpc_setlength_dynarr_generic(result.DSSG, new byte[GLen[0]], false, true);
        result.DSSY = (byte[]) system.fpc_setlength_dynarr_generic(result.DSSY, new byte[YLen[0]], false, true);
        PBuf[0] = result.DSSP;
        QBuf[0] = result.DSSQ;
        GBuf[0] = result.DSSG;
        YBuf[0] = result.DSSY;
        getDSSParams(PBuf,PLen,QBuf,QLen,GBuf,GLen,YBuf,YLen);
        result.DSSP = PBuf[0];
        result.DSSQ = QBuf[0];
        result.DSSG = GBuf[0];
        result.DSSY = YBuf[0];
        return result;
    }

	/**
	 * Returns copies of the DH prime, generator and public value using the two-call size protocol
	 * of the overload below.
	 */
	public final TElDHParams getDHParams()
	{
		TElDHParams result = new TElDHParams();
		int pLen = 0;
		int gLen = 0;
		int yLen = 0;
		// the first call only reports the required sizes
		byte[][] pRef = new byte[1][];
		system.fpc_initialize_array_dynarr(pRef, 0);
		pRef[0] = result.DHP;
		int[] pLenRef = {pLen};
		byte[][] gRef = new byte[1][];
		system.fpc_initialize_array_dynarr(gRef, 0);
		gRef[0] = result.DHG;
		int[] gLenRef = {gLen};
		byte[][] yRef = new byte[1][];
		system.fpc_initialize_array_dynarr(yRef, 0);
		yRef[0] = result.DHY;
		int[] yLenRef = {yLen};
		// Sizes start at 0, so whenever the key material is DH with non-empty values this call
		// fails the size check and only writes back the needed lengths; nothing is copied yet.
		getDHParams(pRef, pLenRef, gRef, gLenRef, yRef, yLenRef);
		result.DHP = pRef[0];
		pLen = pLenRef[0];
		result.DHG = gRef[0];
		gLen = gLenRef[0];
		result.DHY = yRef[0];
		yLen = yLenRef[0];
		// Each array is resized to exactly the reported length, so the second call passes the size
		// check and copies every component.
		result.DHP = (byte[]) system.fpc_setlength_dynarr_generic(result.DHP, new byte[pLen], false, true);
		result.DHG = (byte[]) system.fpc_setlength_dynarr_generic(result.DHG, new byte[gLen], false, true);
		result.DHY = (byte[]) system.fpc_setlength_dynarr_generic(result.DHY, new byte[yLen], false, true);
		byte[][] pFillRef = new byte[1][];
		system.fpc_initialize_array_dynarr(pFillRef, 0);
		pFillRef[0] = result.DHP;
		int[] pFillLenRef = {pLen};
		byte[][] gFillRef = new byte[1][];
		system.fpc_initialize_array_dynarr(gFillRef, 0);
		gFillRef[0] = result.DHG;
		int[] gFillLenRef = {gLen};
		byte[][] yFillRef = new byte[1][];
		system.fpc_initialize_array_dynarr(yFillRef, 0);
		yFillRef[0] = result.DHY;
		int[] yFillLenRef = {yLen};
		// This is the same call with correctly sized arrays; it now copies P, G and Y. If the key
		// material is not DH, both calls leave the sizes at 0 and the result holds empty arrays.
		getDHParams(pFillRef, pFillLenRef, gFillRef, gFillLenRef, yFillRef, yFillLenRef);
		result.DHP = pFillRef[0];
		result.DHG = gFillRef[0];
		result.DHY = yFillRef[0];
		return result;
	}

	public final boolean saveToBuffer(byte[] buffer, TSBInteger size)
	{
		boolean result;
		int[] sizeRef = {size.value};
		byte[][] bufferRef = new byte[1][];
		system.fpc_initialize_array_dynarr(bufferRef, 0);
		bufferRef[0] = buffer;
		result = saveToBuffer(bufferRef, sizeRef);
		// Reassigning the parameter has no effect outside this method; only size.value reaches the
		// caller, and it carries the required length when the array is too short.
		buffer = bufferRef[0];
		size.value = sizeRef[0];
		return result;
	}

	public final boolean saveKeyToBuffer(byte[] buffer, TSBInteger size)
	{
		boolean result;
		int[] sizeRef = {size.value};
		byte[][] bufferRef = new byte[1][];
		system.fpc_initialize_array_dynarr(bufferRef, 0);
		bufferRef[0] = buffer;
		result = saveKeyToBuffer(bufferRef, sizeRef);
		buffer = bufferRef[0];
		size.value = sizeRef[0];
		return result;
	}

	public final boolean saveToBufferPEM(byte[] buffer, TSBInteger size, String password)
	{
		boolean result;
		int[] sizeRef = {size.value};
		// Only the local parameter is repointed; if the callee replaces the array, the caller
		// never sees the new one, so the caller's array must already be large enough.
		byte[][] bufferRef = new byte[1][];
		system.fpc_initialize_array_dynarr(bufferRef, 0);
		bufferRef[0] = buffer;
		result = saveToBufferPEM(bufferRef, sizeRef, password);
		buffer = bufferRef[0];
		size.value = sizeRef[0];
		return result;
	}

	public final boolean saveKeyToBufferPEM(byte[] buffer, TSBInteger size, String password)
	{
		boolean result;
		int[] sizeRef = {size.value};
		byte[][] bufferRef = new byte[1][];
		system.fpc_initialize_array_dynarr(bufferRef, 0);
		bufferRef[0] = buffer;
		result = saveKeyToBufferPEM(bufferRef, sizeRef, password);
		buffer = bufferRef[0];
		size.value = sizeRef[0];
		return result;
	}

	public final boolean saveKeyToBufferPEM(byte[] buffer, TSBInteger size, int symAlgorithm, TSBSymmetricCryptoMode symMode, String password)
	{
		boolean result;
		int[] sizeRef = {size.value};
		byte[][] bufferRef = new byte[1][];
		system.fpc_initialize_array_dynarr(bufferRef, 0);
		bufferRef[0] = buffer;
		result = saveKeyToBufferPEM(bufferRef, sizeRef, symAlgorithm, symMode, password);
		buffer = bufferRef[0];
		size.value = sizeRef[0];
		return result;
	}

	public final int saveToBufferPFX(byte[] buffer, TSBInteger size, String password, int keyEncryptMode, int protectMode)
	{
		int result;
		int[] sizeRef = {size.value};
		byte[][] bufferRef = new byte[1][];
		system.fpc_initialize_array_dynarr(bufferRef, 0);
		bufferRef[0] = buffer;
		result = saveToBufferPFX(bufferRef, sizeRef, password, keyEncryptMode, protectMode);
		buffer = bufferRef[0];
		size.value = sizeRef[0];
		return result;
	}

	public final int saveToBufferPFX(byte[] buffer, int protectMode, TSBInteger size, String password)
	{
		int result;
		int[] sizeRef = {size.value};
		byte[][] bufferRef = new byte[1][];
		system.fpc_initialize_array_dynarr(bufferRef, 0);
		bufferRef[0] = buffer;
		result = saveToBufferPFX(bufferRef, protectMode, sizeRef, password);
		buffer = bufferRef[0];
		size.value = sizeRef[0];
		return result;
	}

	public final int saveToBufferSPC(byte[] buffer, TSBInteger size)
	{
		int result;
		int[] sizeRef = {size.value};
		byte[][] bufferRef = new byte[1][];
		system.fpc_initialize_array_dynarr(bufferRef, 0);
		bufferRef[0] = buffer;
		result = saveToBufferSPC(bufferRef, sizeRef);
		buffer = bufferRef[0];
		size.value = sizeRef[0];
		return result;
	}

	public final int saveKeyToBufferMS(byte[] buffer, TSBInteger size)
	{
		int result;
		int[] sizeRef = {size.value};
		byte[][] bufferRef = new byte[1][];
		system.fpc_initialize_array_dynarr(bufferRef, 0);
		bufferRef[0] = buffer;
		result = saveKeyToBufferMS(bufferRef, sizeRef);
		buffer = bufferRef[0];
		size.value = sizeRef[0];
		return result;
	}

	public final int saveKeyToBufferNET(byte[] buffer, TSBInteger size)
	{
		int result;
		int[] sizeRef = {size.value};
		byte[][] bufferRef = new byte[1][];
		system.fpc_initialize_array_dynarr(bufferRef, 0);
		bufferRef[0] = buffer;
		result = saveKeyToBufferNET(bufferRef, sizeRef);
		buffer = bufferRef[0];
		size.value = sizeRef[0];
		return result;
	}

	public final int saveKeyToBufferPVK(byte[] buffer, TSBInteger size, String createPassword, boolean isPublic)
	{
		int result;
		int[] sizeRef = {size.value};
		byte[][] bufferRef = new byte[1][];
		system.fpc_initialize_array_dynarr(bufferRef, 0);
		bufferRef[0] = buffer;
		result = saveKeyToBufferPVK(bufferRef, sizeRef, createPassword, isPublic);
		buffer = bufferRef[0];
		size.value = sizeRef[0];
		return result;
	}

	public final int saveKeyToBufferPKCS8(byte[] buffer, TSBInteger size, String createPassword)
	{
		int result;
		int[] sizeRef = {size.value};
		byte[][] bufferRef = new byte[1][];
		system.fpc_initialize_array_dynarr(bufferRef, 0);
		bufferRef[0] = buffer;
		result = saveKeyToBufferPKCS8(bufferRef, sizeRef, createPassword);
		buffer = bufferRef[0];
		size.value = sizeRef[0];
		return result;
	}

	public final boolean getPublicKeyBlob(byte[] buffer, TSBInteger size)
	{
		boolean result;
		int[] sizeRef = {size.value};
		byte[][] bufferRef = new byte[1][];
		system.fpc_initialize_array_dynarr(bufferRef, 0);
		bufferRef[0] = buffer;
		result = getPublicKeyBlob(bufferRef, sizeRef);
		buffer = bufferRef[0];
		size.value = sizeRef[0];
		return result;
	}

	/**
	 * Format 1 is plain, 2 is PEM with the password, 4 is PVK public part, 5 is NET and 6 is PKCS8
	 * with the password. Format 3 and any other value throws.
	 */
	public final byte[] saveKeyToBuffer(String password, int format)
	{
		byte[] result = new byte[0];
		int sz = 0;
		// each format is saved twice: once to learn the size, once into a buffer of that size
		switch (format)
		{
			case 1:
			{
				byte[][] bufferRef = new byte[1][];
				system.fpc_initialize_array_dynarr(bufferRef, 0);
				bufferRef[0] = result;
				int[] sizeRef = new int[1];
				sizeRef[0] = 0;
				// The first call starts with a zero size, so it can only report how many bytes are
				// needed.
				saveKeyToBuffer(bufferRef, sizeRef);
				result = bufferRef[0];
				sz = sizeRef[0];
				result = (byte[]) system.fpc_setlength_dynarr_generic(result, new byte[sz], false, true);
				byte[][] fillRef = new byte[1][];
				system.fpc_initialize_array_dynarr(fillRef, 0);
				fillRef[0] = result;
				int[] fillSizeRef = new int[1];
				fillSizeRef[0] = sz;
				saveKeyToBuffer(fillRef, fillSizeRef);
				result = fillRef[0];
				sz = fillSizeRef[0];
				// The buffer is trimmed to the size reported by the filling call, because the
				// callee may write fewer bytes than it first asked for.
				result = (byte[]) system.fpc_setlength_dynarr_generic(result, new byte[sz], false, true);
				break;
			}
			case 2:
			{
				byte[][] bufferRef = new byte[1][];
				system.fpc_initialize_array_dynarr(bufferRef, 0);
				bufferRef[0] = result;
				int[] sizeRef = new int[1];
				sizeRef[0] = 0;
				saveKeyToBufferPEM(bufferRef, sizeRef, password);
				result = bufferRef[0];
				sz = sizeRef[0];
				result = (byte[]) system.fpc_setlength_dynarr_generic(result, new byte[sz], false, true);
				byte[][] fillRef = new byte[1][];
				system.fpc_initialize_array_dynarr(fillRef, 0);
				fillRef[0] = result;
				int[] fillSizeRef = new int[1];
				fillSizeRef[0] = sz;
				saveKeyToBufferPEM(fillRef, fillSizeRef, password);
				result = fillRef[0];
				sz = fillSizeRef[0];
				result = (byte[]) system.fpc_setlength_dynarr_generic(result, new byte[sz], false, true);
				break;
			}
			case 4:
			{
				byte[][] bufferRef = new byte[1][];
				system.fpc_initialize_array_dynarr(bufferRef, 0);
				bufferRef[0] = result;
				int[] sizeRef = new int[1];
				sizeRef[0] = 0;
				// The isPublic flag is always true here, so this format exports only the public
				// part.
				saveKeyToBufferPVK(bufferRef, sizeRef, password, true);
				result = bufferRef[0];
				sz = sizeRef[0];
				result = (byte[]) system.fpc_setlength_dynarr_generic(result, new byte[sz], false, true);
				byte[][] fillRef = new byte[1][];
				system.fpc_initialize_array_dynarr(fillRef, 0);
				fillRef[0] = result;
				int[] fillSizeRef = new int[1];
				fillSizeRef[0] = sz;
				saveKeyToBufferPVK(fillRef, fillSizeRef, password, true);
				result = fillRef[0];
				sz = fillSizeRef[0];
				result = (byte[]) system.fpc_setlength_dynarr_generic(result, new byte[sz], false, true);
				break;
			}
			case 5:
			{
				byte[][] bufferRef = new byte[1][];
				system.fpc_initialize_array_dynarr(bufferRef, 0);
				bufferRef[0] = result;
				int[] sizeRef = new int[1];
				sizeRef[0] = 0;
				saveKeyToBufferNET(bufferRef, sizeRef);
				result = bufferRef[0];
				sz = sizeRef[0];
				result = (byte[]) system.fpc_setlength_dynarr_generic(result, new byte[sz], false, true);
				byte[][] fillRef = new byte[1][];
				system.fpc_initialize_array_dynarr(fillRef, 0);
				fillRef[0] = result;
				int[] fillSizeRef = new int[1];
				fillSizeRef[0] = sz;
				saveKeyToBufferNET(fillRef, fillSizeRef);
				result = fillRef[0];
				sz = fillSizeRef[0];
				result = (byte[]) system.fpc_setlength_dynarr_generic(result, new byte[sz], false, true);
				break;
			}
			case 6:
			{
				byte[][] bufferRef = new byte[1][];
				system.fpc_initialize_array_dynarr(bufferRef, 0);
				bufferRef[0] = result;
				int[] sizeRef = new int[1];
				sizeRef[0] = 0;
				saveKeyToBufferPKCS8(bufferRef, sizeRef, password);
				result = bufferRef[0];
				sz = sizeRef[0];
				result = (byte[]) system.fpc_setlength_dynarr_generic(result, new byte[sz], false, true);
				byte[][] fillRef = new byte[1][];
				system.fpc_initialize_array_dynarr(fillRef, 0);
				fillRef[0] = result;
				int[] fillSizeRef = new int[1];
				fillSizeRef[0] = sz;
				saveKeyToBufferPKCS8(fillRef, fillSizeRef, password);
				result = fillRef[0];
				sz = fillSizeRef[0];
				result = (byte[]) system.fpc_setlength_dynarr_generic(result, new byte[sz], false, true);
				break;
			}
			default:
				throw new EElX509Error("Unsupported private key format");
		}
		return result;
	}

	/**
	 * If either output is too small, returns false and writes the required lengths, so callers can
	 * size buffers and call again. Returns false with the sizes untouched when the key is not RSA.
	 * A null component counts as length 0.
	 */
	public final boolean getRSAParams(byte[][] modulus, int[] modulusSize, byte[][] exponent, int[] exponentSize)
	{
		boolean result;
		byte[] e = null;
		byte[] m = null;
		result = false;
		if (FKeyMaterial != null && (FKeyMaterial instanceof TElRSAKeyMaterial))
		{
			m = ((TElRSAKeyMaterial)FKeyMaterial).getPublicModulus();
			e = ((TElRSAKeyMaterial)FKeyMaterial).getPublicExponent();
			// The capacity is checked before any copy, so a partial result is never written.
			if ((m != null ? m.length : 0) > modulusSize[0] || (e != null ? e.length : 0) > exponentSize[0])
			{
				modulusSize[0] = (m != null ? m.length : 0);
				exponentSize[0] = (e != null ? e.length : 0);
				return result;
			}
			SBBufferUtils.sbMove(m, 0, modulus[0], 0, (m != null ? m.length : 0));
			SBBufferUtils.sbMove(e, 0, exponent[0], 0, (e != null ? e.length : 0));
			modulusSize[0] = (m != null ? m.length : 0);
			exponentSize[0] = (e != null ? e.length : 0);
			result = true;
		}
		return result;
	}

	/**
	 * Uses the same size protocol as getRSAParams for P, Q, G and Y. Sizes are written before
	 * copying, and the copy lengths come from them.
	 */
	public final boolean getDSSParams(byte[][] p, int[] pSize, byte[][] q, int[] qSize, byte[][] g, int[] gSize, byte[][] y, int[] ySize)
	{
		boolean result;
		byte[] m = null;
		byte[] e = null;
		byte[] f = null;
		byte[] g1 = null;
		result = false;
		if (FKeyMaterial != null && (FKeyMaterial instanceof TElDSAKeyMaterial))
		{
			m = ((TElDSAKeyMaterial)FKeyMaterial).getP();
			e = ((TElDSAKeyMaterial)FKeyMaterial).getQ();
			f = ((TElDSAKeyMaterial)FKeyMaterial).getG();
			g1 = ((TElDSAKeyMaterial)FKeyMaterial).getY();
			if ((m != null ? m.length : 0) > pSize[0] || (e != null ? e.length : 0) > qSize[0] || (f != null ? f.length : 0) > gSize[0] || (g1 != null ? g1.length : 0) > ySize[0])
			{
				pSize[0] = (m != null ? m.length : 0);
				qSize[0] = (e != null ? e.length : 0);
				gSize[0] = (f != null ? f.length : 0);
				ySize[0] = (g1 != null ? g1.length : 0);
				return result;
			}
			pSize[0] = (m != null ? m.length : 0);
			qSize[0] = (e != null ? e.length : 0);
			gSize[0] = (f != null ? f.length : 0);
			ySize[0] = (g1 != null ? g1.length : 0);
			SBBufferUtils.sbMove(m, 0, p[0], 0, pSize[0]);
			SBBufferUtils.sbMove(e, 0, q[0], 0, qSize[0]);
			SBBufferUtils.sbMove(f, 0, g[0], 0, gSize[0]);
			SBBufferUtils.sbMove(g1, 0, y[0], 0, ySize[0]);
			result = true;
		}
		return result;
	}

	/**
	 * Uses the same size protocol for P, G and Y. The one-argument getDHParams depends on it
	 * writing the sizes on failure.
	 */
	public final boolean getDHParams(byte[][] p, int[] pSize, byte[][] g, int[] gSize, byte[][] y, int[] ySize)
	{
		boolean result;
		byte[] m = null;
		byte[] e = null;
		byte[] f = null;
		result = false;
		if (FKeyMaterial != null && (FKeyMaterial instanceof TElDHKeyMaterial))
		{
			m = ((TElDHKeyMaterial)FKeyMaterial).getP();
			e = ((TElDHKeyMaterial)FKeyMaterial).getG();
			f = ((TElDHKeyMaterial)FKeyMaterial).getY();
			if ((m != null ? m.length : 0) > pSize[0] || (e != null ? e.length : 0) > gSize[0] || (f != null ? f.length : 0) > ySize[0])
			{
				pSize[0] = (m != null ? m.length : 0);
				gSize[0] = (e != null ? e.length : 0);
				ySize[0] = (f != null ? f.length : 0);
				return result;
			}
			pSize[0] = (m != null ? m.length : 0);
			gSize[0] = (e != null ? e.length : 0);
			ySize[0] = (f != null ? f.length : 0);
			SBBufferUtils.sbMove(m, 0, p[0], 0, pSize[0]);
			SBBufferUtils.sbMove(e, 0, g[0], 0, gSize[0]);
			SBBufferUtils.sbMove(f, 0, y[0], 0, ySize[0]);
			result = true;
		}
		return result;
	}

	public final void loadFromBuffer(byte[] buffer)
	{
		loadFromBuffer(buffer, 0, (buffer != null ? buffer.length : 0));
	}

	public final void loadFromBuffer(byte[] buffer, int offset, int size)
	{
		byte[] der = new byte[0];
		byte[] data = new byte[0];
		// If the range covers the whole array from the start, the array is cloned. Otherwise size
		// bytes are copied from offset, so offset plus size must stay within the buffer.
		if (offset == 0 && (buffer != null ? buffer.length : 0) <= size)
		{
			data = SBBufferUtils.cloneArray(buffer);
		}
		else
		{
			data = (byte[]) system.fpc_setlength_dynarr_generic(data, new byte[size], false, true);
			SBBufferUtils.sbMove(buffer, offset, data, 0, size);
		}
		// Base64 input is decoded before use, and size becomes the decoded length. A Unicode
		// base64 sequence is checked first, and data that is neither is taken as raw DER.
		if (SBPEM.isBase64UnicodeSequence(data, 0, (data != null ? data.length : 0)) == true)
		{
			der = new byte[0];
			// The decode target is given the encoded length, which always covers the shorter
			// decoded output.
			der = (byte[]) system.fpc_setlength_dynarr_generic(der, new byte[size], false, true);
			byte[][] derRef = new byte[1][];
			system.fpc_initialize_array_dynarr(derRef, 0);
			derRef[0] = der;
			int[] sizeRef = new int[1];
			sizeRef[0] = size;
			SBEncoding.base64UnicodeDecode(data, derRef, sizeRef);
			der = derRef[0];
			size = sizeRef[0];
		}
		else if (SBPEM.isBase64Sequence(data, 0, (data != null ? data.length : 0)) == true)
		{
			der = new byte[0];
			der = (byte[]) system.fpc_setlength_dynarr_generic(der, new byte[size], false, true);
			byte[][] derRef = new byte[1][];
			system.fpc_initialize_array_dynarr(derRef, 0);
			derRef[0] = der;
			int[] sizeRef = new int[1];
			sizeRef[0] = size;
			SBEncoding.base64Decode(data, derRef, sizeRef);
			der = derRef[0];
			size = sizeRef[0];
		}
		else
			der = data;
		// Any earlier certificate state and its extensions are dropped before the limit check, so
		// an oversized input still leaves the object empty.
		clearData();
		FCertificateExtensions.clearExtensions();
		// Inputs over 32768 bytes are rejected with error 20494 after decoding, so the limit
		// applies to the decoded length, not the encoded one.
		if (size > 32768)
			throw new EElX509Error(20494, "Certificate is too long");
		FAllSize = size;
		FPData = (byte[]) system.fpc_setlength_dynarr_generic(FPData, new byte[size], false, true);
		SBBufferUtils.sbMove(der, 0, FPData, 0, FAllSize);
		byte[][] derReleaseRef = new byte[1][];
		system.fpc_initialize_array_dynarr(derReleaseRef, 0);
		derReleaseRef[0] = der;
		// The temporary arrays are handed to releaseArray once their bytes are copied into FPData.
		SBUtils.releaseArray(derReleaseRef);
		der = derReleaseRef[0];
		byte[][] dataReleaseRef = new byte[1][];
		system.fpc_initialize_array_dynarr(dataReleaseRef, 0);
		dataReleaseRef[0] = data;
		SBUtils.releaseArray(dataReleaseRef);
		data = dataReleaseRef[0];
		// FErrorCode stays at -1 if readCertificate throws, so a failed parse remains visible. It
		// is reset to 0 only on success.
		FErrorCode = (byte)(-1);
		readCertificate();
		FErrorCode = 0;
	}

	public final void loadFromStream(TElStream stream, int count)
	{
		int total = 0;
		byte[] buffer = new byte[0];
		// A count of 0 means reading all remaining bytes; otherwise the smaller of count and what
		// remains is read. Example: 500 bytes remaining with count 200 reads 200.
		total = (count != 0) ? (int)SBUtils.min((long)(int)SBStreams.streamBytesRemaining(stream), (long)count) : (int)SBStreams.streamBytesRemaining(stream);
		buffer = new byte[0];
		buffer = (byte[]) system.fpc_setlength_dynarr_generic(buffer, new byte[total], false, true);
		try
		{
			byte[][] bufferRef = new byte[1][];
			system.fpc_initialize_array_dynarr(bufferRef, 0);
			bufferRef[0] = buffer;
			SBStreams.streamRead(stream, bufferRef, 0, (buffer != null ? buffer.length : 0));
			buffer = bufferRef[0];
			loadFromBuffer(buffer);
		}
		finally
		{
			byte[][] releaseRef = new byte[1][];
			system.fpc_initialize_array_dynarr(releaseRef, 0);
			releaseRef[0] = buffer;
			SBUtils.releaseArray(releaseRef);
			buffer = releaseRef[0];
		}
	}

	public final int loadFromStreamSPC(TElStream stream, int count)
	{
		int result = 0;
		int total = 0;
		byte[] buffer = new byte[0];
		// Uses the same count rule as loadFromStream: 0 reads to the end of the stream.
		total = (count != 0) ? (int)SBUtils.min((long)(int)SBStreams.streamBytesRemaining(stream), (long)count) : (int)SBStreams.streamBytesRemaining(stream);
		buffer = new byte[0];
		buffer = (byte[]) system.fpc_setlength_dynarr_generic(buffer, new byte[total], false, true);
		try
		{
			byte[][] bufferRef = new byte[1][];
			system.fpc_initialize_array_dynarr(bufferRef, 0);
			bufferRef[0] = buffer;
			SBStreams.streamRead(stream, bufferRef, 0, (buffer != null ? buffer.length : 0));
			buffer = bufferRef[0];
			result = loadFromBufferSPC(buffer);
		}
		finally
		{
			byte[][] releaseRef = new byte[1][];
			system.fpc_initialize_array_dynarr(releaseRef, 0);
			releaseRef[0] = buffer;
			SBUtils.releaseArray(releaseRef);
			buffer = releaseRef[0];
		}
		return result;
	}

	public final void loadFromStream(InputStream stream, int count)
	{
		// The count is handed to SBUtils.streamToBuffer unchanged.
		byte[] buffer = SBUtils.streamToBuffer(stream, count);
		loadFromBuffer(buffer);
	}

	public final int loadFromStreamSPC(InputStream stream, int count)
	{
		int result = 0;
		byte[] buffer =  SBUtils.streamToBuffer(stream, count);
		result = loadFromBufferSPC(buffer);
		return result;
	}

	protected final boolean getCertificateSelfSigned() {
		boolean result = false;

		// A certificate counts as self-signed only when issuer and subject names match; if both
		// key identifier extensions are present they must match as well.
		result = SBRDN.compareRDN(FIssuerRDN, FSubjectRDN);
		if (result) {
			// Bit 2 of the included mask is the subject key identifier and bit 1 the authority key
			// identifier, going by the getters compared below; when either is absent the name
			// match alone decides.
			if (((FCertificateExtensions.getIncluded() & 2) == 2) && ((FCertificateExtensions.getIncluded() & 1) == 1)) {
				result = SBBufferUtils.compareContent(FCertificateExtensions.getSubjectKeyIdentifier().getKeyIdentifier(), FCertificateExtensions.getAuthorityKeyIdentifier().getKeyIdentifier());
			}
		}
		return result;
	}

	public final boolean validate() {
		boolean result = false;

		TElPublicKeyCrypto crypto = null;
		SBUtils.checkLicenseKey();
		try {
			// Only a self-signed certificate can be checked against its own key, so any other
			// certificate returns false here without touching the signature.
			if ((getSelfSigned() && (FSignatureAlgorithm != null))) {
				// The signature algorithm identifier must agree with the certificate's own public
				// key algorithm; any pairing not listed falls through to the final branch and
				// returns false.
				if (((getSignatureAlgorithmIdentifier() instanceof TElRSAPSSAlgorithmIdentifier) && ((getPublicKeyAlgorithm() == 0) || (getPublicKeyAlgorithm() == 11)))

					|| ((getSignatureAlgorithmIdentifier() instanceof TElRSAAlgorithmIdentifier) && (getPublicKeyAlgorithm() == 0))) {

					crypto = new TElRSAPublicKeyCrypto(getSignatureAlgorithm(), FCryptoProviderManager, FCryptoProvider);
					((TElRSAPublicKeyCrypto) crypto).setUseAlgorithmPrefix(true);
				} else if ((getSignatureAlgorithmIdentifier() instanceof TElDSAAlgorithmIdentifier) && (getPublicKeyAlgorithm() == 4)) {
					crypto = new TElDSAPublicKeyCrypto(getSignatureAlgorithm(), FCryptoProviderManager, FCryptoProvider);
				} else if (((getPublicKeyAlgorithm() == 21) && (getSignatureAlgorithmIdentifier() instanceof TElECDSAAlgorithmIdentifier))) {
					crypto = new TElECDSAPublicKeyCrypto(getSignatureAlgorithm(), FCryptoProviderManager, FCryptoProvider);
				} else if ((SBX509.isEDDSAPublicKeyAlgorithm(getPublicKeyAlgorithm()) && (getSignatureAlgorithmIdentifier() instanceof TElEdDSAAlgorithmIdentifier))) {
					// The EdDSA signature identifier takes its variant from the subject public key
					// identifier, so the verifier uses the same curve variant as the key.
					crypto = new TElEdDSAPublicKeyCrypto(getSignatureAlgorithm(), FCryptoProviderManager, FCryptoProvider);
					((TElEdDSAAlgorithmIdentifier) (getSignatureAlgorithmIdentifier())).setVariant(((TElEdDSAAlgorithmIdentifier) (FtbsCertificate.getSubjectPublicKeyInfo().getPublicKeyAlgorithmIdentifier())).getVariant());
				} else if ((getPublicKeyAlgorithm() == 23) && (getSignatureAlgorithm() == 25)) {
					crypto = new TElGOST94PublicKeyCrypto(getSignatureAlgorithm(), FCryptoProviderManager, FCryptoProvider);
				} else if ((getPublicKeyAlgorithm() == 24) && (getSignatureAlgorithm() == 26)) {
					crypto = new TElGOST2001PublicKeyCrypto(getSignatureAlgorithm(), FCryptoProviderManager, FCryptoProvider);
				} else {
					// An unsupported algorithm pairing returns false rather than raising, so
					// callers cannot tell "unsupported" from "invalid signature".
					return result;
				}

				try {
					crypto.setKeyMaterial(FKeyMaterial);
					crypto.loadParameters(FSignatureAlgorithm);
					crypto.setInputIsHash(false);
					byte[] signature = getSignature();
					byte[] signatureForLength = getSignature();
					// The signature covers only the to-be-signed part, located by
					// FCertificateOffset and FCertificateSize inside FPData; a status ordinal of 0
					// means the signature verified.
					result = crypto.verifyDetached(FPData, FCertificateOffset, FCertificateSize, signature, 0, ((signatureForLength != null)) ? (signatureForLength.length) : (0)).fpcOrdinal() == 0;
				} finally {
					{
						// freeAndNil takes a one-element holder so it can clear the reference; the
						// finally block releases the verifier on both success and exceptions.
						Object []cryptoHolder = {crypto};
						SBUtils.freeAndNil(cryptoHolder);
						crypto = (TElPublicKeyCrypto)cryptoHolder[0];
					}
				}
			}
		} catch (java.lang.Exception e) {
			// Exceptions are rethrown only when the default handler asks for it; otherwise the
			// method returns false.
			if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID())) {
				throw e;
			}
		}
		return result;
	}

	/**
	 * Verifies this certificate's signature with the key of CACert; the names and key identifiers
	 * of the two certificates are not compared here.
	 */
	public final boolean validateWithCA(TElX509Certificate CACert) {
		boolean result = false;

		TElPublicKeyCrypto crypto = null;
		try {
			// Each branch first checks that the CA's key algorithm can produce this signature
			// algorithm and returns false on a mismatch before any verifier is built.
			if ((FSignatureAlgorithm instanceof TElRSAAlgorithmIdentifier)) {
				if ((CACert.getPublicKeyAlgorithm() != 0)) {
					return result;
				}

				crypto = new TElRSAPublicKeyCrypto(getSignatureAlgorithm(), FCryptoProviderManager, FCryptoProvider);
			} else if ((FSignatureAlgorithm instanceof TElRSAPSSAlgorithmIdentifier)) {
				if (!((CACert.getPublicKeyAlgorithm() == 0) || (CACert.getPublicKeyAlgorithm() == 11))) {
					return result;
				}

				crypto = new TElRSAPublicKeyCrypto(getSignatureAlgorithm(), FCryptoProviderManager, FCryptoProvider);
			} else if (((FSignatureAlgorithm.getAlgorithm() == 5) || (FSignatureAlgorithm.getAlgorithm() == 34) || (FSignatureAlgorithm.getAlgorithm() == 35))) {
				if (!(CACert.getPublicKeyAlgorithmIdentifier() instanceof TElDSAAlgorithmIdentifier)) {
					return result;
				}

				crypto = new TElDSAPublicKeyCrypto(getSignatureAlgorithm(), FCryptoProviderManager, FCryptoProvider);
			} else if ((FSignatureAlgorithm instanceof TElECDSAAlgorithmIdentifier)) {
				if ((CACert.getPublicKeyAlgorithm() != 21)) {
					return result;
				}

				crypto = new TElECDSAPublicKeyCrypto(getSignatureAlgorithm(), FCryptoProviderManager, FCryptoProvider);
			} else if ((FSignatureAlgorithm instanceof TElEdDSAAlgorithmIdentifier)) {
				if (!(SBX509.isEDDSAPublicKeyAlgorithm(CACert.getPublicKeyAlgorithm()))) {
					return result;
				}

				crypto = new TElEdDSAPublicKeyCrypto(getSignatureAlgorithm(), FCryptoProviderManager, FCryptoProvider);
			} else if ((FSignatureAlgorithm.getAlgorithm() == 25)) {
				if ((CACert.getPublicKeyAlgorithm() != 23)) {
					return result;
				}

				crypto = new TElGOST94PublicKeyCrypto(getSignatureAlgorithm(), FCryptoProviderManager, FCryptoProvider);
			} else if ((FSignatureAlgorithm.getAlgorithm() == 26)) {
				if ((CACert.getPublicKeyAlgorithm() != 24)) {
					return result;
				}

				crypto = new TElGOST2001PublicKeyCrypto(getSignatureAlgorithm(), FCryptoProviderManager, FCryptoProvider);
			} else {
				return result;
			}

			try {
				// The CA's key material is used, not FKeyMaterial, which is the only difference in
				// the verification steps from validate.
				crypto.setKeyMaterial(CACert.getKeyMaterial());
				crypto.loadParameters(FSignatureAlgorithm);
				crypto.setInputIsHash(false);
				byte[] signature = getSignature();
				byte[] signatureForLength = getSignature();
				result = crypto.verifyDetached(FPData, FCertificateOffset, FCertificateSize, signature, 0, ((signatureForLength != null)) ? (signatureForLength.length) : (0)).fpcOrdinal() == 0;
			} finally {
				{
					Object []cryptoHolder = {crypto};
					SBUtils.freeAndNil(cryptoHolder);
					crypto = (TElPublicKeyCrypto)cryptoHolder[0];
				}
			}
		} catch (java.lang.Exception e) {
			if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID())) {
				throw e;
			}
		}
		return result;
	}

	public final int getSignatureAlgorithm() {
		int alg = 0;

		// 32767 is returned when no signature algorithm has been parsed.
		if ((FSignatureAlgorithm != null)) {
			alg = FSignatureAlgorithm.getAlgorithm();
		} else {
			alg = 32767;
		}
		return alg;
	}

	/**
	 * Always allocates a fresh array of FAllSize bytes and copies the whole stored encoding, not
	 * just the signed part.
	 */
	public final boolean saveToBuffer(byte[][] buffer) {
		buffer[0] = null;
		buffer[0] = (byte [])system.fpc_setlength_dynarr_generic(buffer[0], new byte[FAllSize], false, true);
		SBBufferUtils.sbMove(FPData, 0, buffer[0], 0, FAllSize);
		return true;
	}

	public final boolean saveToBuffer(byte[][] buffer, int[] bufferSize) {
		boolean result = false;

		// When the buffer is too small nothing is copied, but bufferSize still receives the
		// required size so the caller can allocate and call again.
		if ((FAllSize <= bufferSize[0])) {
			bufferSize[0] = FAllSize;
			SBBufferUtils.sbMove(FPData, 0, buffer[0], 0, FAllSize);
			result = true;
		} else {
			bufferSize[0] = FAllSize;
		}
		return result;
	}

	public final void saveToStream(OutputStream stream) {
		byte[] buffer = {};
		// The first call only reports the required size
		byte[][] sizeQueryBuffer = new byte[1][];
		system.fpc_initialize_array_dynarr(sizeQueryBuffer, 0);
		sizeQueryBuffer[0] = buffer;
		int[] bufSize = new int[1];
		int[] requiredSize = {0};
		// Passing a size of 0 makes saveToBuffer report FAllSize without copying, except when
		// FAllSize is itself 0.
		saveToBuffer(sizeQueryBuffer, requiredSize);
		bufSize[0] = requiredSize[0];
		buffer = (byte [])system.fpc_setlength_dynarr_generic(sizeQueryBuffer[0], new byte[requiredSize[0]], false, true);
		byte[][] bufferHolder = new byte[1][];
		system.fpc_initialize_array_dynarr(bufferHolder, 0);
		bufferHolder[0] = buffer;
		// The second call receives an array of exactly the reported size, so the copy succeeds and
		// bufSize holds the byte count to write.
		saveToBuffer(bufferHolder, bufSize);
		SBStreams.streamWrite(stream, bufferHolder[0], 0, bufSize[0]);
	}

	public final void saveToStream(TElStream stream) {
		byte[] buffer = {};
		// The first call only reports the required size
		byte[][] sizeQueryBuffer = new byte[1][];
		system.fpc_initialize_array_dynarr(sizeQueryBuffer, 0);
		sizeQueryBuffer[0] = buffer;
		int[] bufSize = new int[1];
		int[] requiredSize = {0};
		saveToBuffer(sizeQueryBuffer, requiredSize);
		bufSize[0] = requiredSize[0];
		buffer = (byte [])system.fpc_setlength_dynarr_generic(sizeQueryBuffer[0], new byte[requiredSize[0]], false, true);
		byte[][] bufferHolder = new byte[1][];
		system.fpc_initialize_array_dynarr(bufferHolder, 0);
		bufferHolder[0] = buffer;
		saveToBuffer(bufferHolder, bufSize);
		stream.write(bufferHolder[0], 0, bufSize[0]);
	}

	public final boolean saveKeyToBuffer(byte[][] buffer) {
		boolean result = false;

		buffer[0] = null;
		byte[][] bufferHolder = new byte[1][];
		system.fpc_initialize_array_dynarr(bufferHolder, 0);
		bufferHolder[0] = buffer[0];
		// -1 asks for a buffer allocated to fit the key
		int[] bufSize = {-1};
		result = saveKeyToBuffer(bufferHolder, bufSize);
		buffer[0] = bufferHolder[0];

		return result;
	}

	public final boolean saveKeyToBuffer(byte[][] buffer, int[] bufferSize) {
		boolean result = false;

		TSBInteger size = new TSBInteger();
		byte[] dummy = {};

		try {
			if ((FKeyMaterial != null)) {
				// A size of -1 means the key buffer is sized here: the first saveSecret call only
				// measures, then the array is allocated and filled.
				if ((bufferSize[0] == -1)) {
					TSBInteger.assign(0).fpcDeepCopy(size);
					FKeyMaterial.saveSecret(buffer[0], 0, size);
					buffer[0] = (byte [])system.fpc_setlength_dynarr_generic(buffer[0], new byte[TSBInteger.assign(size)], false, true);
					FKeyMaterial.saveSecret(buffer[0], 0, size);
					// The array is trimmed again because the second save may report a different
					// length than the first.
					buffer[0] = (byte [])system.fpc_setlength_dynarr_generic(buffer[0], new byte[TSBInteger.assign(size)], false, true);
					bufferSize[0] = TSBInteger.assign(size);
					result = true;
				} else {
					TSBInteger.assign(0).fpcDeepCopy(size);
					FKeyMaterial.setStoreFormat(TSBKeyStoreFormat.ksfRaw);
					FKeyMaterial.saveSecret(dummy, 0, size);
					// Key bytes are written only when they fit; bufferSize always returns the
					// needed size, so callers can retry with a larger buffer.
					result = TSBInteger.lower_or_equal(size, bufferSize[0]);
					if ((result)) {
						FKeyMaterial.saveSecret(buffer[0], 0, size);
					}

					bufferSize[0] = TSBInteger.assign(size);
				}
			}
		} catch (java.lang.Exception e) {
			if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID())) {
				throw e;
			}
		}
		// Returns false when there is no key material, leaving the buffer and its size unchanged.
		return result;
	}

	public final void saveKeyToStream(OutputStream stream) {
		byte[] buffer = (byte [])system.fpc_setlength_dynarr_generic(new byte[0], new byte[0], false, true);
		// The first call only reports the required size
		byte[][] sizeQueryBuffer = new byte[1][];
		system.fpc_initialize_array_dynarr(sizeQueryBuffer, 0);
		sizeQueryBuffer[0] = buffer;
		int[] bufSize = new int[1];
		int[] requiredSize = {0};
		saveKeyToBuffer(sizeQueryBuffer, requiredSize);
		bufSize[0] = requiredSize[0];
		buffer = (byte [])system.fpc_setlength_dynarr_generic(sizeQueryBuffer[0], new byte[requiredSize[0]], false, true);
		byte[][] bufferHolder = new byte[1][];
		system.fpc_initialize_array_dynarr(bufferHolder, 0);
		bufferHolder[0] = buffer;
		saveKeyToBuffer(bufferHolder, bufSize);
		buffer = bufferHolder[0];
		SBStreams.streamWrite(stream, buffer, 0, bufSize[0]);
		byte[][] releaseHolder = new byte[1][];
		system.fpc_initialize_array_dynarr(releaseHolder, 0);
		releaseHolder[0] = buffer;
		// The key bytes are released after they are written, since the array holds secret key
		// data.
		SBUtils.releaseArray(releaseHolder);
	}

	public final void saveKeyToStream(TElStream stream) {
		byte[] buffer = (byte [])system.fpc_setlength_dynarr_generic(new byte[0], new byte[0], false, true);
		// The first call only reports the required size
		byte[][] sizeQueryBuffer = new byte[1][];
		system.fpc_initialize_array_dynarr(sizeQueryBuffer, 0);
		sizeQueryBuffer[0] = buffer;
		int[] bufSize = new int[1];
		int[] requiredSize = {0};
		saveKeyToBuffer(sizeQueryBuffer, requiredSize);
		bufSize[0] = requiredSize[0];
		buffer = (byte [])system.fpc_setlength_dynarr_generic(sizeQueryBuffer[0], new byte[requiredSize[0]], false, true);
		byte[][] bufferHolder = new byte[1][];
		system.fpc_initialize_array_dynarr(bufferHolder, 0);
		bufferHolder[0] = buffer;
		saveKeyToBuffer(bufferHolder, bufSize);
		stream.write(bufferHolder[0], 0, bufSize[0]);
	}

	public final void loadKeyFromBuffer(byte[] buffer) {
		loadKeyFromBuffer(buffer, 0, ((buffer != null)) ? (buffer.length) : (0));
	}

	public final void loadKeyFromBuffer(byte[] buffer, int offset, int count) {
		byte[] buf = {};
		byte[] decodedBuf = {};

		if (FKeyMaterial == null) {
			return;
		}

		// The old secret is cleared before the count check, so an empty input leaves the
		// certificate with no private key.
		FKeyMaterial.clearSecret();
		if (count == 0) {
			return;
		}

		// The whole array is cloned only when it starts at offset 0 and fits within count;
		// otherwise exactly count bytes are copied from offset.
		if (offset == 0 && ((buffer != null) ? buffer.length : 0) <= count) {
			buf = SBBufferUtils.cloneArray(buffer);
		} else {
			buf = (byte [])system.fpc_setlength_dynarr_generic(buf, new byte[count], false, true);
			SBBufferUtils.sbMove(buffer, offset, buf, 0, count);
		}

		// Base64-encoded key data is decoded before it is loaded
		if (SBPEM.isBase64UnicodeSequence(buf, 0, (buf != null) ? buf.length : 0)) {
			byte[] sizedBuf = (byte [])system.fpc_setlength_dynarr_generic(decodedBuf, new byte[count], false, true);
			byte[][] decodedHolder = new byte[1][];
			system.fpc_initialize_array_dynarr(decodedHolder, 0);
			decodedHolder[0] = sizedBuf;
			// The decoded array starts at count bytes because decoding never makes data longer;
			// count then becomes the decoded length.
			int[] decodedSize = {count};
			SBEncoding.base64UnicodeDecode(buf, decodedHolder, decodedSize);
			decodedBuf = decodedHolder[0];
			count = decodedSize[0];
		} else if (SBPEM.isBase64Sequence(buf, 0, (buf != null) ? buf.length : 0)) {
			byte[] sizedBuf = (byte [])system.fpc_setlength_dynarr_generic(decodedBuf, new byte[count], false, true);
			byte[][] decodedHolder = new byte[1][];
			system.fpc_initialize_array_dynarr(decodedHolder, 0);
			decodedHolder[0] = sizedBuf;
			int[] decodedSize = {count};
			SBEncoding.base64Decode(buf, decodedHolder, decodedSize);
			decodedBuf = decodedHolder[0];
			count = decodedSize[0];
		} else {
			decodedBuf = buf;
		}

		FKeyMaterial.loadSecret(decodedBuf, 0, count);
		byte[][] decodedReleaseHolder = new byte[1][];
		system.fpc_initialize_array_dynarr(decodedReleaseHolder, 0);
		decodedReleaseHolder[0] = decodedBuf;
		// Both the decoded and the raw copies are released after loading, because they hold key
		// material.
		SBUtils.releaseArray(decodedReleaseHolder);
		byte[][] bufReleaseHolder = new byte[1][];
		system.fpc_initialize_array_dynarr(bufReleaseHolder, 0);
		bufReleaseHolder[0] = buf;
		SBUtils.releaseArray(bufReleaseHolder);
	}

	public final void loadKeyFromStream(TElStream stream, int count) {
		byte[] buf = {};

		if (count != 0) {
			// A nonzero count is capped at the bytes left in the stream; 0 means read the whole
			// rest of the stream.
			count = (int)(SBUtils.min((long) count, (long) (int)(SBStreams.streamBytesRemaining(stream))));
		} else {
			count = (int)(SBStreams.streamBytesRemaining(stream));
		}

		// Nothing is loaded and the existing key is kept when the stream has no bytes left.
		if (count <= 0) {
			return;
		}

		buf = (byte [])system.fpc_setlength_dynarr_generic(buf, new byte[count], false, true);
		try {
			byte[][] readHolder = new byte[1][];
			system.fpc_initialize_array_dynarr(readHolder, 0);
			readHolder[0] = buf;
			SBStreams.streamRead(stream, readHolder, 0, count);
			buf = readHolder[0];
			loadKeyFromBuffer(buf);
		} finally {
			{
				byte[][] releaseHolder = new byte[1][];
				system.fpc_initialize_array_dynarr(releaseHolder, 0);
				releaseHolder[0] = buf;
				SBUtils.releaseArray(releaseHolder);
			}
		}
	}

	public final void loadKeyFromStream(InputStream stream, int count) {
		byte[] buf = {};

		buf = SBUtils.streamToBuffer(stream, count);
		loadKeyFromBuffer(buf);
	}

	protected final void addFieldByOID(TName value, byte[] oid, byte oidLen, byte[] stringValue) {
		int len = 0;
		String stringValueStr = "";

		len = oidLen & 0xff;
		stringValueStr = SBASN1Tree.asn1ReadString(stringValue, len);
		if (SBBufferUtils.compareContent(oid, SBConstants.SB_CERT_OID_COMMON_NAME)) {
			value.CommonName = stringValueStr;
		} else if (SBBufferUtils.compareContent(oid, SBConstants.SB_CERT_OID_COUNTRY)) {
			value.Country = stringValueStr;
		} else if (SBBufferUtils.compareContent(oid, SBConstants.SB_CERT_OID_LOCALITY)) {
			value.Locality = stringValueStr;
		} else if (SBBufferUtils.compareContent(oid, SBConstants.SB_CERT_OID_STATE_OR_PROVINCE)) {
			value.StateOrProvince = stringValueStr;
		} else if (SBBufferUtils.compareContent(oid, SBConstants.SB_CERT_OID_ORGANIZATION)) {
			value.Organization = stringValueStr;
		} else if (SBBufferUtils.compareContent(oid, SBConstants.SB_CERT_OID_ORGANIZATION_UNIT)) {
			value.OrganizationUnit = stringValueStr;
		} else if (SBBufferUtils.compareContent(oid, SBConstants.SB_CERT_OID_EMAIL)) {
			value.EMailAddress = stringValueStr;
		}
	}

	public final int loadFromBufferPEM(byte[] buffer, String passphrase) {
		return loadFromBufferPEM(buffer, 0, ((buffer != null)) ? (buffer.length) : (0), passphrase);
	}

    public final int loadFromBufferPEM(byte[] buffer, int offset, int size, String pass) {
        int Result;
        byte[] S = new byte[0];
        Result = 7425;
        if (size > 0) {
            // The search runs over a clone of the whole buffer; offset and size are not used to
            // narrow the search, only size being zero or negative skips all parsing.
            byte[] Data = SBBufferUtils.cloneArray(buffer);
            int p_begin = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBX509Ext.PEM_CERTIFICATE_BEGIN_LINE), Data, 0);
            int p_end = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBX509Ext.PEM_CERTIFICATE_END_LINE), Data, 0);
            int e_l = SBUtils.constLength(SBX509Ext.PEM_CERTIFICATE_END_LINE);
            // The certificate block is usable only when both markers are present and the begin
            // marker comes first; otherwise the X509 CERTIFICATE marker pair is tried, and if that
            // also fails the error code set above is returned.
            if ((p_begin < 0) || (p_end < 0) || (p_begin > p_end) ) {
                p_begin = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBX509Ext.PEM_CERTIFICATEX509_BEGIN_LINE), Data, 0);
                p_end = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBX509Ext.PEM_CERTIFICATEX509_END_LINE), Data, 0);
                e_l = SBUtils.constLength(SBX509Ext.PEM_CERTIFICATEX509_END_LINE);
                if ((p_begin < 0) || (p_end < 0) || (p_begin > p_end) ) {
                    return Result;
                }
            }
            // The copied span runs from the begin marker through the end of the end marker, so its
            // length is end position plus end-marker length minus begin position; any text before
            // or after the block is dropped.
            byte[] der = SBStrUtils.sbCopy(Data, p_begin, e_l + p_end - p_begin);
            int derSz = (der != null) ? der.length : 0;
            S = new byte[derSz];
            int SSize = S.length;
            byte[][] SRef = new byte[][] { S };
            int[] SSizeRef = new int[] { SSize };
            String[] headerRef = new String[] { "" };
            Result = SBPEM.decode(der, SRef, pass, SSizeRef, headerRef);
            S = SRef[0];
            if (Result == 0) {
                try {
                    // A failure to parse the decoded certificate is turned into error 7426, but
                    // key lookup still goes ahead, so a key may be loaded even when the
                    // certificate was rejected.
                    loadFromBuffer(S);
                } catch (Throwable e) {
                    Result = 7426;
                }
                // a private key block may follow the certificate
                p_begin = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBX509Ext.PEM_RSA_PRIVATE_KEY_BEGIN_LINE), Data, 0);
                p_end = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBX509Ext.PEM_RSA_PRIVATE_KEY_END_LINE), Data, 0);
                // e_res starts as the certificate result so the key branches can report a key
                // error separately; the certificate result is replaced only when
                // FReportErrorOnPartialLoad is set and the key load failed.
                int e_res = Result;
                // Key markers are tried in a fixed order, RSA, DSA, DH, EC, EdDSA, then the
                // generic private key; only the first pair found with begin strictly before end is
                // loaded, so a later key block of another type is ignored.
                if ((p_begin < 0) || (p_end < 0) || (p_begin >= p_end)) {
                    p_begin = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBX509Ext.PEM_DSA_PRIVATE_KEY_BEGIN_LINE), Data, 0);
                    p_end = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBX509Ext.PEM_DSA_PRIVATE_KEY_END_LINE), Data, 0);
                    if ((p_begin < 0) || (p_end < 0) || (p_begin >= p_end)) {
                        p_begin = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBX509Ext.PEM_DH_PRIVATE_KEY_BEGIN_LINE), Data, 0);
                        p_end = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBX509Ext.PEM_DH_PRIVATE_KEY_END_LINE), Data, 0);
                        if ((p_begin < 0) || (p_end < 0) || (p_begin >= p_end)) {
                            p_begin = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBX509Ext.PEM_EC_PRIVATE_KEY_BEGIN_LINE), Data, 0);
                            p_end = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBX509Ext.PEM_EC_PRIVATE_KEY_END_LINE), Data, 0);
                            if ((p_begin < 0) || (p_end < 0) || (p_begin >= p_end)) {
                                p_begin = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBX509Ext.PEM_EDDSA_PRIVATE_KEY_BEGIN_LINE), Data, 0);
                                p_end = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBX509Ext.PEM_EDDSA_PRIVATE_KEY_END_LINE), Data, 0);
                                if ((p_begin < 0) || (p_end < 0) || (p_begin >= p_end)) {
                                    p_begin = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBX509Ext.PEM_PRIVATE_KEY_BEGIN_LINE), Data, 0);
                                    p_end = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBX509Ext.PEM_PRIVATE_KEY_END_LINE), Data, 0);
                                    // With no key block at all, the certificate result is returned
                                    // unchanged; a key is optional.
                                    if ((p_begin < 0) || (p_end < 0) || (p_begin >= p_end)) {
                                        return Result;
                                    }
                                    // The copy starts at the begin marker and has length end
                                    // position plus end-marker length, which overshoots the block
                                    // by p_begin bytes; loadKeyFromBufferPEM trims it again at the
                                    // closing dashes.
                                    e_res = loadKeyFromBufferPEM(SBStrUtils.sbCopy(Data, p_begin, p_end + SBUtils.constLength(SBX509Ext.PEM_PRIVATE_KEY_END_LINE)), pass);
                                    // A key that fails to load is ignored unless
                                    // FReportErrorOnPartialLoad is set, so by default the
                                    // certificate result alone decides the outcome.
                                    if ((e_res == 0) || (!(FReportErrorOnPartialLoad))) {
                                        return Result;
                                    }
                                    Result = e_res;
                                } else {
                                    e_res = loadKeyFromBufferPEM(SBStrUtils.sbCopy(Data, p_begin, p_end + SBUtils.constLength(SBX509Ext.PEM_EDDSA_PRIVATE_KEY_END_LINE)), pass);
                                    if ((e_res == 0) || (!(FReportErrorOnPartialLoad))) {
                                        return Result;
                                    }
                                    Result = e_res;
                                }

                            } else {
                                e_res = loadKeyFromBufferPEM(SBStrUtils.sbCopy(Data, p_begin, p_end + SBUtils.constLength(SBX509Ext.PEM_EC_PRIVATE_KEY_END_LINE)), pass);
                                if ((e_res == 0) || (!(FReportErrorOnPartialLoad))) {
                                    return Result;
                                }
                                Result = e_res;
                            }


                        } else {
                            e_res = loadKeyFromBufferPEM(SBStrUtils.sbCopy(Data, p_begin, p_end + SBUtils.constLength(SBX509Ext.PEM_DH_PRIVATE_KEY_END_LINE)), pass);
                            if ((e_res == 0) || (!(FReportErrorOnPartialLoad))) {
                                return Result;
                            }
                            Result = e_res;
                        }


                    } else {
                        e_res = loadKeyFromBufferPEM(SBStrUtils.sbCopy(Data, p_begin, p_end + SBUtils.constLength(SBX509Ext.PEM_DSA_PRIVATE_KEY_END_LINE)), pass);
                        if ((e_res == 0) || (!(FReportErrorOnPartialLoad))) {
                            return Result;
                        }
                        Result = e_res;
                    }


                } else {
                    e_res = loadKeyFromBufferPEM(SBStrUtils.sbCopy(Data, p_begin, p_end + SBUtils.constLength(SBX509Ext.PEM_RSA_PRIVATE_KEY_END_LINE)), pass);
                    if ((e_res == 0) || (!(FReportErrorOnPartialLoad))) {
                        return Result;
                    }
                    Result = e_res;
                }


            }
        }
        return Result;
    }

    public final int loadFromStreamPEM(TElStream stream, String pass, int maxSize) {
        byte[] S = new byte[0];
        // Reads at most maxSize bytes when maxSize is nonzero, otherwise everything left in the
        // stream; an empty stream yields 7425 before anything is read.
        int initial_restriction = maxSize != 0 ? (int) SBUtils.min((long) maxSize, (long) (int) SBStreams.streamBytesRemaining(stream)) : (int) SBStreams.streamBytesRemaining(stream);
        S = new byte[initial_restriction];
        int SSize = S.length;
        if (SSize <= 0) {
            return 7425;
        } else {
            byte[][] SRef = new byte[][] { S };
            try {
                SBStreams.streamRead(stream, SRef, 0, SSize);
                return loadFromBufferPEM(SRef[0], pass);
            } finally {
                SBUtils.releaseArray(SRef);
            }
        }
    }

    public final int loadFromStreamPEM(InputStream stream, String pass, int maxSize) {
        byte[] buf = SBUtils.streamToBuffer(stream,maxSize);
        return loadFromBufferPEM(buf,pass);
    }

    public final int loadKeyFromBufferPEM(byte[] buffer, String password) {
        return loadKeyFromBufferPEM(buffer,0,(buffer != null ? buffer.length : 0),password);
    }

    public final int loadKeyFromBufferPEM(byte[] buffer, int offset, int bufSize, String pass) {
        int Result;
        if (bufSize == 0) {
            return 7427;
        }
        byte[] enkey = SBUtils.emptyArray();
        byte[] str = SBStrUtils.sbCopy(buffer,offset,bufSize);
        int pos1, pos2;
        pos1 = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBConstants.BeginLineByteArray),  str, 0);
        // The end line is searched first with the LF form and then with the CR form; if neither is
        // found, the input has no closing marker and 7425 is returned.
        pos2 = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBConstants.LFEndLineByteArray),  str, 0);
        if ( pos2 < 0) {
            pos2 = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBConstants.CREndLineByteArray),  str, 0);
        }
        if ( (pos1 < 0) || (pos2 < 0) )  {
            return 7425;
        }
        // Searching for the closing dashes from past the end line gives the end of the whole END
        // line, so the block runs from the BEGIN line through the last five dashes.
        pos2 = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBConstants.FiveDashesByteArray), str, pos2 + SBUtils.constLength(SBConstants.LFEndLineByteArray));
        if (pos2 < 0) {
            return 7425;
        }
        byte[] block = SBStrUtils.sbCopy(str, pos1, pos2 + SBUtils.constLength(SBConstants.FiveDashesByteArray) - pos1);
        SBUtils.releaseArray(new byte[][] { str });
        str = block;
        if ((str != null ? str.length : 0) == 0) {
            return 7425;
        }

        // The output buffer is sized to the raw PEM input, which is always at least as large as
        // the decoded payload; the actual length comes back through enkeySzRef.
        enkey = new byte[bufSize]; int enkeySz = enkey.length;
        String empty = SBStrUtils.EmptyString;
        byte[][] enkeyRef = new byte[][] { enkey };
        int[] enkeySzRef = new int[] { enkeySz };
        String[] headerRef = new String[] { empty };
        Result = SBPEM.decode(str, enkeyRef, pass, enkeySzRef, headerRef);
        enkey = enkeyRef[0];
        enkeySz = enkeySzRef[0];
        if (Result != 0) {
            return Result;
        }
        byte[] Secret = (enkey != null) ? java.util.Arrays.copyOf(enkey, enkeySz) : new byte[enkeySz];

        // With no key material attached, or when decoding gives zero bytes, the PEM result is
        // returned and nothing is stored.
        if ( (FKeyMaterial == null) || (enkeySz == 0) ) {
            return Result;
        }
        // The old secret is cleared before loading, so a failed load leaves no key rather than the
        // previous one.
        FKeyMaterial.clearSecret();
        try {
            if (FKeyMaterial instanceof TElRSAKeyMaterial) {
                TElRSAKeyMaterial.class.cast(FKeyMaterial).setPassphrase(pass);
            } else if (FKeyMaterial instanceof TElDSAKeyMaterial) {
                TElDSAKeyMaterial.class.cast(FKeyMaterial).setPassphrase(pass);
            }
            FKeyMaterial.loadSecret(Secret, 0, enkeySz );
        } catch (Exception e) {
            // The default handler decides whether the exception is rethrown; if it is not, the
            // failure becomes error 7426.
            if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID())) {
                throw e;
            }
            Result = 7426;
        }
        SBUtils.releaseArray(new byte[][] { Secret });

        return Result;
    }

    public final int loadKeyFromStreamPEM(TElStream stream, String pass, int maxSize) {
        byte[] S = new byte[0];
        int initial_restriction = maxSize != 0 ? (int) SBUtils.min((long) maxSize, (long) (int) SBStreams.streamBytesRemaining(stream)) : (int) SBStreams.streamBytesRemaining(stream);
        S = new byte[initial_restriction];
        int SSize = S.length;
        if (SSize <= 0) {
            return 7427;
        } else {
            byte[][] SRef = new byte[][] { S };
            try {
                SBStreams.streamRead(stream, SRef, 0, SSize);
                return loadKeyFromBufferPEM(SRef[0], pass);
            } finally {
                SBUtils.releaseArray(SRef);
            }
        }
    }

    public final int loadKeyFromStreamPEM(InputStream stream, String pass, int maxSize) {
        byte[] buf = SBUtils.streamToBuffer(stream,maxSize);
        return loadKeyFromBufferPEM(buf,pass);
    }

    public final boolean saveToBufferPEM(byte[][] buffer, String password) {
        boolean Result;
        // The size slot is -1 here, unlike the key save path that passes 0 to ask only for the
        // required size.
        buffer[0] = null;
        int[] bufferSize = new int[] { -1 };
        Result = saveToBufferPEM(buffer, bufferSize, password);
        return Result;
    }

    public final boolean saveToBufferPEM(byte[][] buffer, int[] bufferSz, String password) {
        boolean Result;
        // FAllSize gives the initial DER buffer size; saveToBuffer may replace the array and
        // update the size through the reference slots.
        byte[] Data = new byte[(FAllSize)];
        byte[][] DataRef = new byte[][] { Data };
        int[] DataSize = new int[] { FAllSize };
        saveToBuffer(DataRef, DataSize);
        Data = DataRef[0];
        // An empty password produces an unencrypted PEM block.
        boolean encrypted = !(SBStrUtils.stringIsEmpty(password));
        Result = SBPEM.encode(Data, buffer, bufferSz, "CERTIFICATE", encrypted, password);
        SBUtils.releaseArray(new byte[][] { Data });
        return Result;
    }

    public final void saveToStreamPEM(TElStream stream, String pass) {
        // The buffer is sized at four times the DER length to leave room for base64 growth, which
        // is about four thirds, plus headers and line breaks.
        byte[] b = new byte[FAllSize * 4];
        int bSz = b.length;
        byte[][] bRef = new byte[][] { b };
        int[] SSize = new int[] { bSz };
        saveToBufferPEM(bRef, SSize, pass);
        b = bRef[0];
        // Only SSize[0] bytes are written, the length the encoder reported, not the whole
        // four-times buffer.
        SBStreams.streamWrite(stream, b, 0, SSize[0]);
        SBUtils.releaseArray(new byte[][] { b });
    }

    public final void saveToStreamPEM(OutputStream stream, String pass) throws IOException {
        byte[] b = new byte[FAllSize * 4];
        int bSz = b.length;
        byte[][] bRef = new byte[][] { b };
        int[] SSize = new int[] { bSz };
        saveToBufferPEM(bRef, SSize, pass);
        b = bRef[0];
        stream.write(SBUtils.byteArrayToJByteArray(b), 0, SSize[0]);
    }

    public final boolean saveKeyToBufferPEM(byte[][] buffer, String password) {
        boolean Result = false;
        buffer[0] = null;
        byte[][] tmpRef = new byte[][] { new byte[0] };
        int[] buffSz = new int[] { 0 };
        // the first call only reports the required size
        Result = saveKeyToBufferPEM(tmpRef, buffSz, password);
        // A size of zero after the first call means there is nothing to save; Result from that
        // first call is then returned and buffer[0] stays null.
        if (buffSz[0] > 0) {
            byte[] tmp = tmpRef[0];
            tmp = (tmp != null) ? java.util.Arrays.copyOf(tmp, buffSz[0]) : new byte[buffSz[0]];
            tmpRef[0] = tmp;
            Result = saveKeyToBufferPEM(tmpRef, buffSz, password);
            if (Result) {
                byte[] tmp1 = tmpRef[0];
                // The result is trimmed to the length the second call reported, so the caller gets
                // an array with no trailing padding.
                tmp1 = (tmp1 != null) ? java.util.Arrays.copyOf(tmp1, buffSz[0]) : new byte[buffSz[0]];
                buffer[0] = tmp1;
            }
        }
        return Result;
    }

    public final boolean saveKeyToBufferPEM(byte[][] buffer, int[] bufferSz, String password) {
        TSBSymmetricCryptoMode mode = TSBSymmetricCryptoMode.cmCBC;
        int cryptoAlgorithm;
        // algorithm ids for a password-protected and an unprotected key
        if (!(SBStrUtils.stringIsEmpty(password))) {
            cryptoAlgorithm = 28675;
        } else {
            cryptoAlgorithm = 28682;
        }
        return saveKeyToBufferPEM(buffer, bufferSz, cryptoAlgorithm, mode, password);
    }

    public final boolean saveKeyToBufferPEM(byte[][] buffer, int algorithm, TSBSymmetricCryptoMode mode, String password) {
        boolean Result = false;
        byte[][] tmpRef = new byte[][] { new byte[0] };
        int[] buffSz = new int[] { 0 };
        // the first call only reports the required size
        Result = saveKeyToBufferPEM(tmpRef, buffSz, algorithm, mode, password);
        if (buffSz[0] > 0) {
            byte[] tmp = tmpRef[0];
            tmp = (tmp != null) ? java.util.Arrays.copyOf(tmp, buffSz[0]) : new byte[buffSz[0]];
            tmpRef[0] = tmp;
            Result = saveKeyToBufferPEM(tmpRef, buffSz, algorithm, mode, password);
            if (Result) {
                byte[] tmp1 = tmpRef[0];
                tmp1 = (tmp1 != null) ? java.util.Arrays.copyOf(tmp1, buffSz[0]) : new byte[buffSz[0]];
                buffer[0] = tmp1;
            }
        }
        return Result;
    }

	/**
	 * Two-call size protocol. If Buffer holds too little, the return is false and BufferSize[0] is
	 * set to the needed length, including any EC parameters block.
	 */
	public final boolean saveKeyToBufferPEM(byte[][] Buffer, int[] BufferSize, int Header, 
		TSBSymmetricCryptoMode EncryptionCipher, String Password)
	{
		boolean result = false;
		byte[] pembuf = new byte[0];
		byte[] keyBuf = new byte[0];
		byte[][] keyBufRef = new byte[1][];
		system.fpc_initialize_array_dynarr(keyBufRef, 0);
		keyBufRef[0] = keyBuf;
		int[] keyBufSize = new int[1];
		int[] requiredSizeRef = {0};
		// the first call only queries the required key buffer size
		saveKeyToBuffer(keyBufRef, requiredSizeRef);
		keyBuf = keyBufRef[0];
		int requiredSize = requiredSizeRef[0];
		// The second call fills a buffer of exactly the size the first call reported.
		byte[] sizedBuf = new byte[requiredSize];
		keyBufSize[0] = requiredSize;
		keyBuf = (byte[])system.fpc_setlength_dynarr_generic(keyBuf, sizedBuf, false, true);
		byte[][] keyBufRef2 = new byte[1][];
		system.fpc_initialize_array_dynarr(keyBufRef2, 0);
		keyBufRef2[0] = keyBuf;
		saveKeyToBuffer(keyBufRef2, keyBufSize);
		keyBuf = keyBufRef2[0];
		// A zero key size means there is no private key to export. The result stays false and the
		// reported size is 0.
		if (keyBufSize[0] != 0)
		{
			byte[] ecParams = SBUtils.emptyArray();
			// An EC parameters block with the curve OID is written in front of the key only when
			// FSaveECParameters is set, the key is EC, and the curve OID is non-empty. Otherwise
			// nothing is written in front.
			if (FSaveECParameters && (getKeyMaterial() instanceof TElECKeyMaterial))
			{
				byte[] curveOID = ((TElECKeyMaterial)getKeyMaterial()).getCurveOID();
				if ((curveOID != null ? curveOID.length : 0) > 0)
				{
					byte[][] tempArray = new byte[6][];
					system.fpc_initialize_array_dynarr(tempArray, 0);
					tempArray[0] = TByteArrayConst.assign(SBX509Ext.PEM_EC_PARAMETERS_BEGIN_LINE);
					tempArray[1] = TByteArrayConst.assign(SBConstants.CRLFByteArray);
					// 6 is the ASN.1 OBJECT IDENTIFIER tag
					tempArray[2] = SBStrUtils.strToUTF8(SBEncoding.base64EncodeArray(SBASN1Tree.formatAttributeValue(6, ((TElECKeyMaterial)getKeyMaterial()).getCurveOID()), true));
					tempArray[3] = TByteArrayConst.assign(SBConstants.CRLFByteArray);
					tempArray[4] = TByteArrayConst.assign(SBX509Ext.PEM_EC_PARAMETERS_END_LINE);
					tempArray[5] = TByteArrayConst.assign(SBConstants.CRLFByteArray);
					ecParams = SBBufferUtils.sbConcatMultipleArrays(tempArray);
				}
			}
			int hLen;
			if (ecParams != null)
			{
				hLen = ecParams.length;
			}
			else
			{
				hLen = 0;
			}
			// The room left for the PEM body is the caller's size minus the EC parameters block,
			// because that block is copied in front of it. With a 1000-byte buffer and a 90-byte
			// block, encodeEx gets 910 bytes.
			int tempBufSize = Math.max(0, BufferSize[0] - hLen);
			String storeName = "PRIVATE KEY";
			// The public key algorithm code picks the PEM label. Any code not listed here keeps
			// the generic "PRIVATE KEY" label.
			if ((FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithm() == 0) || (FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithm() == 11) || (FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithm() == 12))
			{
				storeName = "RSA PRIVATE KEY";
			}
			else if (FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithm() == 4)
			{
				storeName = "DSA PRIVATE KEY";
			}
			else if (FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithm() == 6)
			{
				storeName = "DH PRIVATE KEY";
			}
			else if (FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithm() == 21)
			{
				storeName = "EC PRIVATE KEY";
			}
			pembuf = (byte[])system.fpc_setlength_dynarr_generic(pembuf, new byte[tempBufSize], false, true);
			byte[][] pembufRef = new byte[1][];
			system.fpc_initialize_array_dynarr(pembufRef, 0);
			pembufRef[0] = pembuf;
			int[] pemBufSizeRef = {tempBufSize};
			result = SBPEM.encodeEx(keyBuf, pembufRef, pemBufSizeRef, storeName, Header, EncryptionCipher, Password);
			pembuf = pembufRef[0];
			int pemBufLen = pemBufSizeRef[0];
			// Output is copied only when encoding succeeded and produced bytes. The size below is
			// set even when it failed, so callers can use it as the required length.
			if (result && (pemBufLen > 0))
			{
				if (hLen > 0)
				{
					SBBufferUtils.sbMove(ecParams, 0, Buffer[0], 0, hLen);
				}
				SBBufferUtils.sbMove(pembuf, 0, Buffer[0], hLen, pemBufLen);
			}
			// The reported size counts both parts, so a caller can size its buffer from it and
			// call again.
			BufferSize[0] = pemBufLen + hLen;
		}
		else
		{
			BufferSize[0] = 0;
		}
		return result;
	}

	public final void saveKeyToStreamPEM(TElStream AStream, String Password)
	{
		// The first call passes an empty buffer so it only reports the PEM length. The second call
		// fills a buffer of that length, and then exactly that many bytes are written.
		byte[] tempBuf = (byte[])system.fpc_setlength_dynarr_generic(new byte[0], new byte[0], false, true);
		byte[][] tempBufRef = new byte[1][];
		system.fpc_initialize_array_dynarr(tempBufRef, 0);
		tempBufRef[0] = tempBuf;
		int[] tempBufSize = new int[1];
		int[] requiredSizeRef = {0};
		// the first call only queries the required buffer size
		saveKeyToBufferPEM(tempBufRef, requiredSizeRef, Password);
		tempBuf = tempBufRef[0];
		int requiredSize = requiredSizeRef[0];
		byte[] sizedBuf = new byte[requiredSize];
		tempBufSize[0] = requiredSize;
		tempBuf = (byte[])system.fpc_setlength_dynarr_generic(tempBuf, sizedBuf, false, true);
		byte[][] tempBufRef2 = new byte[1][];
		system.fpc_initialize_array_dynarr(tempBufRef2, 0);
		tempBufRef2[0] = tempBuf;
		saveKeyToBufferPEM(tempBufRef2, tempBufSize, Password);
		tempBuf = tempBufRef2[0];
		SBStreams.streamWrite(AStream, tempBuf, 0, tempBufSize[0]);
		byte[][] releaseRef = new byte[1][];
		system.fpc_initialize_array_dynarr(releaseRef, 0);
		releaseRef[0] = tempBuf;
		// The temporary buffer is released once its bytes have been written.
		SBUtils.releaseArray(releaseRef);
	}

	public final void saveKeyToStreamPEM(OutputStream AStream, String Password) throws IOException
	{
		byte[] tempBuf = (byte[])system.fpc_setlength_dynarr_generic(new byte[0], new byte[0], false, true);
		byte[][] tempBufRef = new byte[1][];
		system.fpc_initialize_array_dynarr(tempBufRef, 0);
		tempBufRef[0] = tempBuf;
		int[] tempBufSize = new int[1];
		int[] requiredSizeRef = {0};
		// the first call only queries the required buffer size
		saveKeyToBufferPEM(tempBufRef, requiredSizeRef, Password);
		tempBuf = tempBufRef[0];
		int requiredSize = requiredSizeRef[0];
		byte[] sizedBuf = new byte[requiredSize];
		tempBufSize[0] = requiredSize;
		tempBuf = (byte[])system.fpc_setlength_dynarr_generic(tempBuf, sizedBuf, false, true);
		byte[][] tempBufRef2 = new byte[1][];
		system.fpc_initialize_array_dynarr(tempBufRef2, 0);
		tempBufRef2[0] = tempBuf;
		saveKeyToBufferPEM(tempBufRef2, tempBufSize, Password);
		tempBuf = tempBufRef2[0];
		int writeLen = tempBufSize[0];
		// Only the reported length is written, in case the converted array is larger.
		AStream.write(SBUtils.byteArrayToJByteArray(tempBuf), 0, writeLen);
	}

	public final void saveKeyToStreamPEM(TElStream AStream, int Header, TSBSymmetricCryptoMode EncryptionCipher, String Password)
	{
		byte[] tempBuf = (byte[])system.fpc_setlength_dynarr_generic(new byte[0], new byte[0], false, true);
		byte[][] tempBufRef = new byte[1][];
		system.fpc_initialize_array_dynarr(tempBufRef, 0);
		tempBufRef[0] = tempBuf;
		int[] tempBufSize = new int[1];
		int[] requiredSizeRef = {0};
		// the first call only queries the required buffer size
		saveKeyToBufferPEM(tempBufRef, requiredSizeRef, Header, EncryptionCipher, Password);
		tempBuf = tempBufRef[0];
		int requiredSize = requiredSizeRef[0];
		byte[] sizedBuf = new byte[requiredSize];
		tempBufSize[0] = requiredSize;
		tempBuf = (byte[])system.fpc_setlength_dynarr_generic(tempBuf, sizedBuf, false, true);
		byte[][] tempBufRef2 = new byte[1][];
		system.fpc_initialize_array_dynarr(tempBufRef2, 0);
		tempBufRef2[0] = tempBuf;
		saveKeyToBufferPEM(tempBufRef2, tempBufSize, Header, EncryptionCipher, Password);
		tempBuf = tempBufRef2[0];
		SBStreams.streamWrite(AStream, tempBuf, 0, tempBufSize[0]);
		byte[][] releaseRef = new byte[1][];
		system.fpc_initialize_array_dynarr(releaseRef, 0);
		releaseRef[0] = tempBuf;
		SBUtils.releaseArray(releaseRef);
	}

	public final void saveKeyToStreamPEM(OutputStream AStream, int Header, TSBSymmetricCryptoMode EncryptionCipher, String Password) throws IOException
	{
		byte[] tempBuf = (byte[])system.fpc_setlength_dynarr_generic(new byte[0], new byte[0], false, true);
		byte[][] tempBufRef = new byte[1][];
		system.fpc_initialize_array_dynarr(tempBufRef, 0);
		tempBufRef[0] = tempBuf;
		int[] tempBufSize = new int[1];
		int[] requiredSizeRef = {0};
		// the first call only queries the required buffer size
		saveKeyToBufferPEM(tempBufRef, requiredSizeRef, Header, EncryptionCipher, Password);
		tempBuf = tempBufRef[0];
		int requiredSize = requiredSizeRef[0];
		byte[] sizedBuf = new byte[requiredSize];
		tempBufSize[0] = requiredSize;
		tempBuf = (byte[])system.fpc_setlength_dynarr_generic(tempBuf, sizedBuf, false, true);
		byte[][] tempBufRef2 = new byte[1][];
		system.fpc_initialize_array_dynarr(tempBufRef2, 0);
		tempBufRef2[0] = tempBuf;
		saveKeyToBufferPEM(tempBufRef2, tempBufSize, Header, EncryptionCipher, Password);
		tempBuf = tempBufRef2[0];
		int writeLen = tempBufSize[0];
		AStream.write(SBUtils.byteArrayToJByteArray(tempBuf), 0, writeLen);
	}

	/**
	 * Resets the certificate to an empty state. FIssuerRDN and FSubjectRDN must already be
	 * created, because they are cleared without a null check. The key material is freed and set to
	 * null.
	 */
	protected void clearData()
	{
		FIssuerName.Country = "";
		FIssuerName.StateOrProvince = "";
		FIssuerName.Locality = "";
		FIssuerName.Organization = "";
		FIssuerName.OrganizationUnit = "";
		FIssuerName.CommonName = "";
		FIssuerName.EMailAddress = "";
		FSubjectName.Country = "";
		FSubjectName.StateOrProvince = "";
		FSubjectName.Locality = "";
		FSubjectName.Organization = "";
		FSubjectName.OrganizationUnit = "";
		FSubjectName.CommonName = "";
		FSubjectName.EMailAddress = "";
		FAllSize = 0;
		FIssuerRDN.clear();
		FSubjectRDN.clear();
		TElPublicKeyMaterial material = FKeyMaterial;
		if (material != null)
		{
			Object[] materialRef = {material};
			SBUtils.freeAndNil(materialRef);
			FKeyMaterial = (TElPublicKeyMaterial)materialRef[0];
		}
		FSignatureValue = new byte[0];
		FPKCS11Label = "";
		FPKCS11Handle = 0L;
	}

	public final int loadFromBufferPFX(byte[] Buffer, String Password)
	{
		// A null buffer is treated as empty.
		return loadFromBufferPFX(Buffer, 0, Buffer != null ? Buffer.length : 0, Password);
	}

	public final int loadFromBufferPFX(byte[] Buffer, int StartIndex, int Count, String Password)
	{
		int result = 0;
		// Copies the requested slice of Buffer first, so the PKCS#12 parser only sees bytes
		// StartIndex to StartIndex+Count-1.
		byte[] FPfxBuffer = (byte[])system.fpc_setlength_dynarr_generic(new byte[0], new byte[Count], false, true);
		SBBufferUtils.sbMove(Buffer, StartIndex, FPfxBuffer, 0, Count);
		TElPKCS12Message message = new TElPKCS12Message();
		try
		{
			message.setPassword(Password);
			message.setCryptoProviderManager(FCryptoProviderManager);
			result = message.loadFromBuffer(FPfxBuffer);
			if (result == 0)
			{
				TElX509Certificate cert;
				TElCertificateLookup lookup;
				// An archive with no certificates is an error. Any other load failure is returned
				// as a code and does not throw.
				if (message.getCertificates().getCount() > 0)
				{
					if (message.getCertificates().getCount() == 1)
					{
						cert = message.getCertificates().getCertificate(0);
					}
					else
					{
						int chainIndex;
						// With several certificates, the choice goes in this order: the first
						// chain reported by the archive, then the first certificate with a private
						// key, then a chain root, and finally the first certificate.
						if ((message.getCertificates().getChainCount() > 0) && ((chainIndex = message.getCertificates().getChain(0)) > -1))
						{
							cert = message.getCertificates().getCertificate(chainIndex);
						}
						else
						{
							cert = null;
						}
						if (cert == null)
						{
							for (int idx = 0, _to_ = message.getCertificates().getCount() - 1; idx <= _to_; idx++)
							{
								if (message.getCertificates().getCertificate(idx).getPrivateKeyExists())
								{
									cert = message.getCertificates().getCertificate(idx);
									break;
								}
							}
						}
						if (cert == null)
						{
							// the chain root is the certificate whose subject issued none of the others
							lookup = new TElCertificateLookup(null);
							try
							{
								lookup.setCriteria(1);
								lookup.setOptions((short)3);
								// The lookup uses criteria 1 and options 3 to match each subject
								// against the other certificates' issuers.
								for (int idx = 0, _to_ = message.getCertificates().getCount() - 1; idx <= _to_; idx++)
								{
									lookup.getIssuerRDN().assign(message.getCertificates().getCertificate(idx).getSubjectRDN());
									if (message.getCertificates().findFirst(lookup) == -1)
									{
										cert = message.getCertificates().getCertificate(idx);
										result = 0;
										break;
									}
								}
							}
							finally
							{
								Object[] lookupRef = {lookup};
								SBUtils.freeAndNil(lookupRef);
							}
						}
					}
				}
				else
				{
					throw new EElCertificateError(20488, "No certificate found");
				}
				if (cert == null)
				{
					cert = message.getCertificates().getCertificate(0);
				}
				// This certificate is reloaded from the chosen entry's encoding, so any earlier
				// contents are replaced.
				loadFromBuffer(cert.getCertificateBinary());
				byte[] keyBuf = new byte[0];
				byte[][] keyBufRef = new byte[1][];
				system.fpc_initialize_array_dynarr(keyBufRef, 0);
				keyBufRef[0] = keyBuf;
				int[] keyLenRef = {0};
				// the first call only queries the key size
				cert.saveKeyToBuffer(keyBufRef, keyLenRef);
				keyBuf = keyBufRef[0];
				int keyLen = keyLenRef[0];
				// A certificate without a private key leaves only the certificate loaded, and the
				// result is still 0.
				if (keyLen > 0)
				{
					keyBuf = (byte[])system.fpc_setlength_dynarr_generic(keyBuf, new byte[keyLen], false, true);
					byte[][] keyBufRef2 = new byte[1][];
					system.fpc_initialize_array_dynarr(keyBufRef2, 0);
					keyBufRef2[0] = keyBuf;
					int[] keyLenRef2 = {keyLen};
					cert.saveKeyToBuffer(keyBufRef2, keyLenRef2);
					keyBuf = keyBufRef2[0];
					loadKeyFromBuffer(keyBuf);
					byte[][] releaseRef = new byte[1][];
					system.fpc_initialize_array_dynarr(releaseRef, 0);
					releaseRef[0] = keyBuf;
					// The exported key bytes are released straight after loading.
					SBUtils.releaseArray(releaseRef);
				}
			}
		}
		finally
		{
			Object[] messageRef = {message};
			// The message is freed even when loading throws, including the "No certificate found"
			// error.
			SBUtils.freeAndNil(messageRef);
		}
		return result;
	}

	public final int loadKeyFromStreamPVK(TElStream AStream, String Password, int KeyLen)
	{
		int result = 0;
		byte[] inbuffer = new byte[0];
		// KeyLen 0 means read everything left in the stream. Otherwise the read is capped at both
		// KeyLen and the bytes remaining. For example, KeyLen 500 with 300 bytes left reads 300.
		int Size = (int)(KeyLen != 0 ? SBUtils.min((long)KeyLen, (long)(int)SBStreams.streamBytesRemaining(AStream)) : SBStreams.streamBytesRemaining(AStream));
		inbuffer = (byte[])system.fpc_setlength_dynarr_generic(inbuffer, new byte[Size], false, true);
		byte[][] inbufferRef = new byte[1][];
		system.fpc_initialize_array_dynarr(inbufferRef, 0);
		inbufferRef[0] = inbuffer;
		SBStreams.streamRead(AStream, inbufferRef, 0, Size);
		inbuffer = inbufferRef[0];
		result = loadKeyFromBufferPVK(inbuffer, Password);
		byte[][] releaseRef = new byte[1][];
		system.fpc_initialize_array_dynarr(releaseRef, 0);
		releaseRef[0] = inbuffer;
		SBUtils.releaseArray(releaseRef);
		return result;
	}

	public final int loadKeyFromStreamPVK(InputStream AStream, String Password, int KeyLen)
	{
		return loadKeyFromBufferPVK(SBUtils.streamToBuffer(AStream, KeyLen), Password);
	}

	public final int loadFromStreamPFX(TElStream AStream, String Password, int KeyLen)
	{
		int result = 0;
		byte[] inbuffer = new byte[0];
		// The same size rule as the PVK loader applies here, so KeyLen 0 reads the rest of the
		// stream.
		int Size = (int)(KeyLen != 0 ? SBUtils.min((long)KeyLen, (long)(int)SBStreams.streamBytesRemaining(AStream)) : SBStreams.streamBytesRemaining(AStream));
		inbuffer = (byte[])system.fpc_setlength_dynarr_generic(inbuffer, new byte[Size], false, true);
		byte[][] inbufferRef = new byte[1][];
		system.fpc_initialize_array_dynarr(inbufferRef, 0);
		inbufferRef[0] = inbuffer;
		SBStreams.streamRead(AStream, inbufferRef, 0, Size);
		inbuffer = inbufferRef[0];
		result = loadFromBufferPFX(inbuffer, Password);
		byte[][] releaseRef = new byte[1][];
		system.fpc_initialize_array_dynarr(releaseRef, 0);
		releaseRef[0] = inbuffer;
		SBUtils.releaseArray(releaseRef);
		return result;
	}

	public final int loadFromStreamPFX(InputStream AStream, String Password, int KeyLen)
	{
		return loadFromBufferPFX(SBUtils.streamToBuffer(AStream, KeyLen), Password);
	}

	/**
	 * Returns 0 on success, or the code from the underlying save. Buffer[0] is replaced with a new
	 * array either way.
	 */
	public final int saveToBufferPFX(byte[][] Buffer, String Password, int kdfEncryptionAlgorithm, int certEncryptionAlgorithm)
	{
		int result = 0;
		Buffer[0] = null;
		// The first attempt uses a 4096-byte buffer. Most outputs fit, which avoids a second full
		// encoding.
		Buffer[0] = (byte[])system.fpc_setlength_dynarr_generic(null, new byte[4096], false, true);
		byte[][] bufferRef = new byte[1][];
		system.fpc_initialize_array_dynarr(bufferRef, 0);
		bufferRef[0] = Buffer[0];
		int[] bufSizeRef = {0};
		result = saveToBufferPFX(bufferRef, bufSizeRef, Password, kdfEncryptionAlgorithm, certEncryptionAlgorithm);
		byte[] resultBuf = bufferRef[0];
		Buffer[0] = resultBuf;
		int bufSize = bufSizeRef[0];
		// 7956: the buffer was too small, retry with the reported size
		if (result == 7956)
		{
			Buffer[0] = (byte[])system.fpc_setlength_dynarr_generic(resultBuf, new byte[bufSize], false, true);
			byte[][] bufferRef2 = new byte[1][];
			system.fpc_initialize_array_dynarr(bufferRef2, 0);
			bufferRef2[0] = Buffer[0];
			int[] bufSizeRef2 = {bufSize};
			result = saveToBufferPFX(bufferRef2, bufSizeRef2, Password, kdfEncryptionAlgorithm, certEncryptionAlgorithm);
			Buffer[0] = bufferRef2[0];
		}
		else if (result == 0)
		{
			// On success the buffer is cut down to the bytes actually produced.
			Buffer[0] = (byte[])system.fpc_setlength_dynarr_generic(resultBuf, new byte[bufSize], false, true);
		}
		return result;
	}

	public final int saveToBufferPFX(byte[][] Buffer, int[] BufferLen, String Password, int kdfEncryptionAlgorithm, int certEncryptionAlgorithm)
	{
		int result = 0;
		byte[][] bufferRef = new byte[1][];
		system.fpc_initialize_array_dynarr(bufferRef, 0);
		bufferRef[0] = Buffer[0];
		int[] bufferLenRef = {BufferLen[0]};
		result = saveToBufferPFX(bufferRef, bufferLenRef, Password, kdfEncryptionAlgorithm, certEncryptionAlgorithm, 28679);
		Buffer[0] = bufferRef[0];
		BufferLen[0] = bufferLenRef[0];
		return result;
	}

	/**
	 * The key material is switched to raw store format before export. This leaves FKeyMaterial
	 * changed after the call and requires it to be non-null.
	 */
	public final int saveToBufferPFX(byte[][] Buffer, int[] BufferLen, String Password, int kdfEncryptionAlgorithm, int certEncryptionAlgorithm, int pbes2Algorithm)
	{
		int result = 0;
		FKeyMaterial.setStoreFormat(TSBKeyStoreFormat.ksfRaw);
		TElPKCS12Message message = new TElPKCS12Message();
		// The archive is built with 2048 iterations (1 << 11).
		message.setIterations(1 << 11);
		message.setKeyEncryptionAlgorithm(kdfEncryptionAlgorithm);
		message.setCertEncryptionAlgorithm(certEncryptionAlgorithm);
		message.setPBES2EncryptionAlgorithm(pbes2Algorithm);
		message.setCryptoProviderManager(FCryptoProviderManager);
		message.setPassword(Password);
		try
		{
			// Exports this certificate with the key returned by getExportKey.
			message.getCertificates().add(this, getExportKey());
			byte[][] bufferRef = new byte[1][];
			system.fpc_initialize_array_dynarr(bufferRef, 0);
			bufferRef[0] = Buffer[0];
			int[] bufferLenRef = {BufferLen[0]};
			result = message.saveToBuffer(bufferRef, bufferLenRef);
			Buffer[0] = bufferRef[0];
			BufferLen[0] = bufferLenRef[0];
		}
		finally
		{
			Object[] messageRef = {message};
			SBUtils.freeAndNil(messageRef);
		}
		return result;
	}

	/**
	 * Writes at Offset inside a caller-supplied buffer. If the caller's space is too small,
	 * nothing is copied, BufferLen[0] gets the needed size and the result is 7956, matching the
	 * convention used above.
	 */
	public final int saveToBufferPFX(byte[][] Buffer, int Offset, int[] BufferLen, String Password)
	{
		int result = 0;
		byte[][] tmpRef = new byte[1][];
		system.fpc_initialize_array_dynarr(tmpRef, 0);
		// This overload fixes the key and certificate encryption algorithm codes passed to the
		// save.
		result = saveToBufferPFX(tmpRef, Password, 29187, 29189);
		byte[] Tmp = tmpRef[0];
		if (result == 0)
		{
			if ((Tmp != null ? Tmp.length : 0) <= BufferLen[0])
			{
				int length;
				if (Tmp != null)
				{
					length = Tmp.length;
				}
				else
				{
					length = 0;
				}
				BufferLen[0] = length;
				SBBufferUtils.sbMove(Tmp, 0, Buffer[0], Offset, length);
			}
			else
			{
				BufferLen[0] = Tmp != null ? Tmp.length : 0;
				result = 7956;
			}
		}
		byte[][] releaseRef = new byte[1][];
		system.fpc_initialize_array_dynarr(releaseRef, 0);
		releaseRef[0] = Tmp;
		// The temporary encoding is released whether or not it was copied.
		SBUtils.releaseArray(releaseRef);
		return result;
	}

	// format: 1 = DER, 2 = PEM, 3 = PFX, 4 = SPC
	public final byte[] saveToBuffer(String password, int format)
	{
		byte[] buffer = new byte[0];
		// The switch values match the format codes listed above; any other value throws
		// EElX509Error instead of returning an empty buffer.
		switch (format)
		{
		// Each case calls the saver twice: the first call with an empty buffer only reports the
		// needed length in the size slot, the buffer is grown to that length, and the second call
		// fills it. The final resize trims the buffer to the length written.
		case 1 :
			int[] size1 = {0};
			byte[][] ref1 = new byte[][] { buffer };
			saveToBuffer(ref1, size1);
			buffer = (byte[]) system.fpc_setlength_dynarr_generic(ref1[0], new byte[size1[0]], false, true);
			ref1 = new byte[][] { buffer };
			saveToBuffer(ref1, size1);
			buffer = (byte[]) system.fpc_setlength_dynarr_generic(ref1[0], new byte[size1[0]], false, true);
			break;
		case 2 :
			int[] size2 = {0};
			byte[][] ref2 = new byte[][] { buffer };
			saveToBufferPEM(ref2, size2, password);
			buffer = (byte[]) system.fpc_setlength_dynarr_generic(ref2[0], new byte[size2[0]], false, true);
			ref2 = new byte[][] { buffer };
			saveToBufferPEM(ref2, size2, password);
			buffer = (byte[]) system.fpc_setlength_dynarr_generic(ref2[0], new byte[size2[0]], false, true);
			break;
		// The PFX saver here takes an extra 0 argument between the buffer and the size, unlike the
		// overload used by saveToStreamPFX.
		case 3 :
			int[] size3 = {0};
			byte[][] ref3 = new byte[][] { buffer };
			saveToBufferPFX(ref3, 0, size3, password);
			buffer = (byte[]) system.fpc_setlength_dynarr_generic(ref3[0], new byte[size3[0]], false, true);
			ref3 = new byte[][] { buffer };
			saveToBufferPFX(ref3, 0, size3, password);
			buffer = (byte[]) system.fpc_setlength_dynarr_generic(ref3[0], new byte[size3[0]], false, true);
			break;
		case 4 :
				int[] size4 = {0};
				byte[][] ref4 = new byte[][] { buffer };
				saveToBufferSPC(ref4, size4);
				buffer = (byte[]) system.fpc_setlength_dynarr_generic(ref4[0], new byte[size4[0]], false, true);
				ref4 = new byte[][] { buffer };
				saveToBufferSPC(ref4, size4);
				buffer = (byte[]) system.fpc_setlength_dynarr_generic(ref4[0], new byte[size4[0]], false, true);
				break;
		default:
			throw new EElX509Error("Unsupported certificate format");
				
		}
		
		return buffer;
	}

	public final int saveToStreamPFX(TElStream Stream, String Password, int EncryptionAlgorithm, int MacAlgorithm)
	{
		return saveToStreamPFX(Stream, Password, EncryptionAlgorithm, MacAlgorithm, 28679);
	}

	/**
	 * Uses the same two-pass sizing as saveToBuffer. Bytes are written to the stream only when the
	 * second pass returns 0, and the result code is returned either way, so a non-zero result
	 * leaves the stream untouched.
	 */
	public final int saveToStreamPFX(TElStream Stream, String Password, int EncryptionAlgorithm, int MacAlgorithm, int EncryptionIterations)
	{
		byte[] buffer = new byte[0];
		int[] size = {0};
		int result;
		byte[][] bufferRef = new byte[][] { buffer };
		saveToBufferPFX(bufferRef, size, Password, EncryptionAlgorithm, MacAlgorithm, EncryptionIterations);
		buffer = (byte[]) system.fpc_setlength_dynarr_generic(bufferRef[0], new byte[size[0]], false, true);
		bufferRef = new byte[][] { buffer };
		result = saveToBufferPFX(bufferRef, size, Password, EncryptionAlgorithm, MacAlgorithm, EncryptionIterations);
		buffer = bufferRef[0];
		if (result == 0)
			SBStreams.streamWrite(Stream, buffer, 0, size[0]);
		
		// The temporary buffer is released after the write.
		SBUtils.releaseArray(new byte[][] { buffer });

		return result;
	}

	public final int saveToStreamPFX(OutputStream Stream, String Password, int EncryptionAlgorithm, int MacAlgorithm) throws IOException
	{
		return saveToStreamPFX(Stream, Password, EncryptionAlgorithm, MacAlgorithm, 28679);
	}

	/**
	 * Same two-pass scheme as the TElStream overload. Only size[0] bytes are written, so any slack
	 * past the reported length is never sent.
	 */
	public final int saveToStreamPFX(OutputStream Stream, String Password, int EncryptionAlgorithm, int MacAlgorithm, int EncryptionIterations) throws IOException
	{
		byte[] buffer = new byte[0];
		int[] size = {0};
		int result;
		byte[][] bufferRef = new byte[][] { buffer };
		saveToBufferPFX(bufferRef, size, Password, EncryptionAlgorithm, MacAlgorithm, EncryptionIterations);
		buffer = (byte[]) system.fpc_setlength_dynarr_generic(bufferRef[0], new byte[size[0]], false, true);
		bufferRef = new byte[][] { buffer };
		result = saveToBufferPFX(bufferRef, size, Password, EncryptionAlgorithm, MacAlgorithm, EncryptionIterations);
		buffer = bufferRef[0];
		if (result == 0)
			Stream.write(SBUtils.byteArrayToJByteArray(buffer), 0, size[0]);

		return result;
	}

	public final int saveToStreamPFX(TElStream Stream, String Password)
	{
		return saveToStreamPFX(Stream, Password, 29187, 29189);
	}

	public final int saveToStreamPFX(OutputStream Stream, String Password) throws IOException
	{
		return saveToStreamPFX(Stream, Password, 29187, 29189);
	}

	/**
	 * Starts with a 4096-byte buffer so most keys fit on the first call. If the key is larger, the
	 * first call fails and reports the needed length, and the buffer is regrown and filled again.
	 * On success, the buffer is trimmed to the reported length. Returns false when there is no key
	 * material.
	 */
	public final boolean saveKeyValueToBuffer(byte[][] Buffer)
	{
		byte[] buf = null;
		boolean result;
		Buffer[0] = null;
		buf = (byte[]) system.fpc_setlength_dynarr_generic(buf, new byte[4096], false, true);
		byte[][] bufRef = new byte[][] { buf };
		int[] size = new int[] { 0 };
		result = saveKeyValueToBuffer(bufRef, size);
		buf = bufRef[0];
		if (!result)
		{
			buf = (byte[]) system.fpc_setlength_dynarr_generic(buf, new byte[size[0]], false, true);
			bufRef = new byte[][] { buf };
			result = saveKeyValueToBuffer(bufRef, size);
			buf = bufRef[0];
		}
		else
			if (result)
			{
				buf = (byte[]) system.fpc_setlength_dynarr_generic(buf, new byte[size[0]], false, true);
			}
		Buffer[0] = buf;
		return result;
	}

	/**
	 * Fills Buffer with the raw private value when it fits. When it does not fit, only Size is
	 * raised to the needed length and false is returned. Size is always set to the actual length
	 * when a copy is made. Unknown algorithm ids yield an empty value, which always fits and
	 * returns true with Size 0.
	 */
	public final boolean saveKeyValueToBuffer(byte[][] Buffer, int[] Size)
	{
		boolean result = false;
		if (FKeyMaterial != null)
		{
			byte[] keyValue;
			// picks the private value by public key algorithm id
			switch (getPublicKeyAlgorithm())
			{
			case 0:
				keyValue = ((TElRSAKeyMaterial) FKeyMaterial).getPrivateExponent();
				break;
			case 4:
				keyValue = ((TElDSAKeyMaterial) FKeyMaterial).getX();
				break;
			case 6:
				keyValue = ((TElDHKeyMaterial) FKeyMaterial).getX();
				break;
			case 21:
				keyValue = ((TElECKeyMaterial) FKeyMaterial).getD();
				break;
			case 23:
				// The GOST values are stored in the opposite byte order, so they are reversed
				// before copying.
				keyValue = SBBufferUtils.getReverseByteArray(((TElGOST94KeyMaterial) FKeyMaterial).getX());
				break;
			case 24:
				keyValue = SBBufferUtils.getReverseByteArray(((TElGOST2001KeyMaterial) FKeyMaterial).getD());
				break;
			default:
				keyValue = SBUtils.emptyArray();
			}
			int length = (keyValue == null ? 0 : keyValue.length);
			if (length > Size[0])
				Size[0] = length;
			else
			{
				Size[0] = length;
				SBBufferUtils.sbMove(keyValue, 0, Buffer[0], 0, length);
				result = true;
			}
		}
		return result;
	}

	/**
	 * The MD5, SHA-1 and SHA-256 digests are taken over FPData, so a null FPData hashes as zero
	 * bytes. The digest is deep-copied into a fresh result so callers never share the hash
	 * routine's object.
	 */
	public final TMessageDigest128 getHashMD5()
	{
		TMessageDigest128 result = new TMessageDigest128();

		TMessageDigest128 r;
		r = SBMD.hashMD5(FPData, (FPData == null ? 0 : FPData.length));
		r.fpcDeepCopy(result);

		return result;
	}

	public final TMessageDigest160 getHashSHA1()
	{
		TMessageDigest160 result = new TMessageDigest160();
		TMessageDigest160 r;
		r = SBSHA.hashSHA1(FPData, (FPData == null ? 0 : FPData.length));
		r.fpcDeepCopy(result);

		return result;
	}

	public final TMessageDigest256 getHashSHA256()
	{
		TMessageDigest256 result = new TMessageDigest256();
		TMessageDigest256 r;
		r = SBSHA2.hashSHA256(FPData, 0, (FPData == null ? 0 : FPData.length));
		r.fpcDeepCopy(result);

		return result;
	}

	public final Date getValidFrom()
	{
		Date result;

		TValidity validity = new TValidity();
		
		FtbsCertificate.getValidity().fpcDeepCopy(validity);
		
		result = validity.NotBefore;

		return result;
	}

	public final Date getValidTo()
	{
		Date result;
		TValidity validity = new TValidity();
		
		FtbsCertificate.getValidity().fpcDeepCopy(validity);
		result = validity.NotAfter;

		return result;
	}

	/**
	 * The validity is copied, changed and set back as a whole, so only NotBefore (or NotAfter in
	 * setValidTo) changes. Writing into the getter's return value would not be guaranteed to
	 * persist.
	 */
	public final void setValidFrom(Date value)
	{
		TValidity validity = new TValidity();
		FtbsCertificate.getValidity().fpcDeepCopy(validity);
		validity.NotBefore = value;
		FtbsCertificate.setValidity(validity);
	}

	public final void setValidTo(Date value)
	{
		TValidity validity = new TValidity();
		FtbsCertificate.getValidity().fpcDeepCopy(validity);
		validity.NotAfter = value;
		FtbsCertificate.setValidity(validity);
	}

	public final int getPublicKeyAlgorithm()
	{
		return FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithm();
	}

	public final TElAlgorithmIdentifier getPublicKeyAlgorithmIdentifier()
	{
		return FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithmIdentifier();
	}

	public final int getPublicKeySize()
	{
		return (FKeyMaterial == null) ? 0 : FKeyMaterial.getBits();
	}

	/**
	 * Copies only when the blob fits into the given Size. Size is always left holding the blob
	 * length, so a first call with Size 0 can be used to query the needed length.
	 */
	public final boolean getPublicKeyBlob(byte[][]Buffer, int[] Size)
	{
		boolean result = false;
		if ((FPublicKeyBlob == null ? 0 : FPublicKeyBlob.length) <= Size[0])
		{
			SBBufferUtils.sbMove(FPublicKeyBlob, 0, Buffer[0], 0,
		            (FPublicKeyBlob == null ? 0 : FPublicKeyBlob.length));
			result = true;
		}
		Size[0] = (FPublicKeyBlob == null ? 0 : FPublicKeyBlob.length);

		return result;
	}

	/**
	 * Two-pass query, then a clone of exactly size bytes, so the caller receives its own array and
	 * the temporary one is released.
	 */
	public final void getPublicKeyBlob(byte[][] Result)
	{
		Result[0] = null;

		byte[] p = new byte[0];
		int size = 0;
		int[] sizeRef = {size};
		byte[][] pRef = new byte[][] { p };
		getPublicKeyBlob(pRef, sizeRef);
		size = sizeRef[0];
		p = (byte[]) system.fpc_setlength_dynarr_generic(pRef[0], new byte[size], false, true);
		pRef = new byte[][] { p };
		getPublicKeyBlob(pRef, sizeRef);
		p = pRef[0];
		size = sizeRef[0];
		Result[0] = SBBufferUtils.cloneArray(p, 0, size);
		SBUtils.releaseArray(new byte[][] { p });
	}

	public final byte[] getFullPublicKeyInfo()
	{
		return SBBufferUtils.cloneArray(FtbsCertificate.getSubjectPublicKeyInfo().FFullData);
	}

	public final byte[] getPublicKeyBlob()
	{
		return SBBufferUtils.cloneArray(FPublicKeyBlob);
	}

	/**
	 * Return codes: 2 = PEM, 3 = PFX, 4 = PVK, 6 = PKCS8, 5 = NET, 1 = none of these, and 0 when a
	 * handled exception occurred. The checks run in that order and the first match wins. PEM needs
	 * both the begin and end markers to be present.
	 */
	public static int detectKeyFileFormat(byte[] Buffer, int Offset, int Size, String Password)
	{
		int result;
		TElX509Certificate cert = new TElX509Certificate(null);
		try {
			
			cert.setCheckFormatOnly(true);
			try {
				int s1 = SBStrUtils.memPos(TByteArrayConst.assign(SBX509Ext.PEM_BEGIN_LINE), 0, (SBX509Ext.PEM_BEGIN_LINE.Data == null) ? 0 : 
					SBX509Ext.PEM_BEGIN_LINE.Data.length, Buffer, Offset, Size);
				int s2 = SBStrUtils.memPos(TByteArrayConst.assign(SBX509Ext.PEM_END_LINE), 0, (SBX509Ext.PEM_END_LINE.Data == null) ? 0 : 
					SBX509Ext.PEM_END_LINE.Data.length, Buffer, Offset, Size);
				if ((s1 >= 0) && (s2 >= 0))
				{
					result = 2;
				}
				else
				{
					TElPKCS12Message pkcs12 = new TElPKCS12Message();
					int cr;
					try {
						pkcs12.setCheckFormatOnly(true);
						cr = pkcs12.loadFromBuffer(SBBufferUtils.cloneArray(Buffer, Offset, Size));
					}
					finally {
						SBUtils.freeAndNil(new Object[] { pkcs12 });
					}
					// Besides 0, these two load codes from the PKCS12 parser are still counted as
					// PFX, so a container that is recognized but not fully loadable is classified
					// as PFX.
					if ((cr == 7955) || (cr == 7959) || (cr == 0))
						result = 3;
					else
					{
						int pvkResult = cert.loadKeyFromBufferPVK(Buffer, Offset, Size, Password);
						// Each key loader is tried on the same throwaway certificate. A listed
						// non-zero code also counts as a format match.
						if ((pvkResult == 0) || (pvkResult == 20482))
							result = 4;
						else
						{
							int pkcs8Result = cert.loadKeyFromBufferPKCS8(Buffer, Offset, Size, Password);
							if ((pkcs8Result == 0) || (pkcs8Result == 8964))
								result = 6;
							else
							{
								int netResult = cert.loadKeyFromBufferNET(Buffer, Offset, Size, Password);
								if ((netResult == 0) || (netResult == 8964))
									result = 5;
								else
									result = 1;
							}
						}
					}
				}
			}
			catch (Exception e) {
				if (SBBaseClasses.defaultExceptionHandler(e, ""))
					throw e;
				result = 0;
			}
			
		} finally {
			SBUtils.freeAndNil(new Object[] { cert });

		}

		return result;
	}

	/**
	 * Reads from the current position to the end of the stream, then restores the position so the
	 * caller can load the data afterwards. CertClass is not used.
	 */
	public static int detectKeyFileFormat(Class<? extends TElX509Certificate> CertClass, TElStream Stream, String Password)
	{
		byte[] buffer = new byte[0];
		int oldPos = (int)Stream.getPosition();
		int size = (int)(SBStreams.streamSize(Stream) - oldPos);
		buffer = (byte[]) system.fpc_setlength_dynarr_generic(buffer, new byte[size], false, true);
		byte[][] bufferRef = new byte[][] { buffer };
		SBStreams.streamRead(Stream, bufferRef, 0, size);
		buffer = bufferRef[0];
		Stream.setPosition(oldPos);
		int result = detectKeyFileFormat(buffer, 0, size, Password);
		SBUtils.releaseArray(new byte[][] { buffer });
		return result;
	}

	/**
	 * Returns 0 if the file cannot be opened or read and the default handler does not ask for a
	 * rethrow.
	 */
	public static int detectKeyFileFormat(String FileName, String Password)
	{
		try
		{
			int result = 0;
			try
			{
				TElFileStream fs = new TElFileStream(FileName, 66);
				try
				{
					result = detectKeyFileFormat(TElX509Certificate.class, fs, Password);
				}
				finally
				{
					SBUtils.freeAndNil(new Object[] { fs });
				}
			}
			catch(Exception e){
				if (SBBaseClasses.defaultExceptionHandler(e, ""))
					throw e;
			}
			return result;
		}
		catch (Throwable thrown)
		{
			throw rethrowUnchecked(thrown);
		}
	}

	public static int detectKeyFileFormat(InputStream Stream, String Password)
	{
		byte[] buffer = SBUtils.streamToBuffer(Stream, 0);
		return detectKeyFileFormat(buffer, 0,  (buffer == null ? 0 : buffer.length), Password);
	}

	// returns 1 = DER, 2 = PEM, 3 = PFX, 4 = SPC, 0 = not recognized
	protected static int detectCertFileFormatOld(Class<? extends TElX509Certificate> CertClass, byte[] Buffer, int Offset, int Size)
	{
		try
		{
			int[] codeRef;
			TElX509Certificate cert = new TElX509Certificate(null);
			try {
				try {

					try {
						cert.loadFromBuffer(Buffer, Offset, Size);
						if (cert.getCertificateSize() > 0)
							return 1;
					}
					catch(Exception e){
						if (SBBaseClasses.defaultExceptionHandler(e, ""))
							throw e;
					}

					try {
						codeRef = new int[1];
						codeRef[0] = cert.loadFromBufferPEM(Buffer, Offset, Size, "");
						if ((codeRef[0] != 0) && (codeRef[0] != 7426))
							SBPEM.raisePEMError(codeRef[0]);
						if ((codeRef[0] == 7426) || (cert.getCertificateSize() > 0))
							return 2;
					}
					catch (Exception e) {
						if (SBBaseClasses.defaultExceptionHandler(e, ""))
							throw e;
					}

					try
					{
						codeRef = new int[1];
						codeRef[0] = cert.loadFromBufferPFX(Buffer, Offset, Size, "");
						if ((codeRef[0] != 0) && (codeRef[0] != 7955))
							SBPKCS12.raisePKCS12Error(codeRef[0]);
						if ((codeRef[0] == 7955) || (cert.getCertificateSize() > 0))
							return 3;
					}
					catch (Exception e) {
						if (SBBaseClasses.defaultExceptionHandler(e, ""))
							throw e;
					}

					try
					{
						codeRef = new int[1];
						codeRef[0] = cert.loadFromBufferSPC(Buffer, Offset, Size);
						if (codeRef[0] != 0)
							SBPKCS7.raisePKCS7Error(codeRef[0]);
						if (cert.getCertificateSize() > 0)
							return 4;
						else
							return 0;
					}
					catch (Exception e) {
						if (SBBaseClasses.defaultExceptionHandler(e, ""))
							throw e;
						return 0;
					}
				}
				catch (Exception e) {
					if (SBBaseClasses.defaultExceptionHandler(e, ""))
						throw e;
					return 0;
				}
			} finally {
				// The probe certificate is freed on every path, including the early returns.
				SBUtils.freeAndNil(new Object[] { cert });
			}
		}
		catch (Throwable thrown)
		{
			throw rethrowUnchecked(thrown);
		}
	}

    // Returns 1 for a plain certificate, 2 for PEM, 3 for PFX, 4 for SPC, otherwise the old detection result
    public static int detectCertFileFormat(byte[] data, int dataOff, int dataLen) {
        // Stays 0 if an exception is swallowed by the default handler, so callers see "unknown"
        // rather than an error.
        int result = 0;
        try {
            // A scratch certificate used only to trial-load the data; it is freed in the outer
            // finally whatever the outcome.
            TElX509Certificate cert = new TElX509Certificate(null);
            try {
                byte[] exp = TByteArrayConst.assign(SBX509Ext.PEM_BEGIN_LINE);
                byte[] expData = SBX509Ext.PEM_BEGIN_LINE.Data;
                boolean pemBegin = (SBStrUtils.memPos(
                    exp,
                    0,
                    expData != null ? expData.length : 0,
                    data,
                    dataOff,
                    dataLen) >= 0);

                byte[] expTwo = TByteArrayConst.assign(SBX509Ext.PEM_END_LINE);
                byte[] expTwoData = SBX509Ext.PEM_END_LINE.Data;
                boolean pemEnd = (SBStrUtils.memPos(
                    expTwo,
                    0,
                    expTwoData != null ? expTwoData.length : 0,
                    data,
                    dataOff,
                    dataLen) >= 0);

                // A begin line without an end line, or the reverse, is not taken as PEM and goes
                // on to the binary probes.
                if (pemBegin && pemEnd) {
                    // A 7426 return still counts as PEM, as does any load that leaves a nonzero
                    // certificate size. Only another error with an empty certificate is rejected.
                    if (cert.loadFromBufferPEM(data, dataOff, dataLen, "") != 7426
                            && cert.getCertificateSize() <= 0) {
                        result = 0;
                    } else {
                        result = 2;
                    }
                } else {
                    int err;
                    TElPKCS12Message pfxMsg = new TElPKCS12Message();
                    try {
                        // Only the structure is checked here, so a PFX is recognised even without
                        // a password.
                        pfxMsg.setCheckFormatOnly(true);
                        // The slice is cloned so the message parses exactly dataLen bytes starting
                        // at dataOff.
                        err = pfxMsg.loadFromBuffer(
                            SBBufferUtils.cloneArray(data, dataOff, dataLen));
                    } finally {
                        Object[] os = {pfxMsg};
                        SBUtils.freeAndNil(os);
                        pfxMsg = (TElPKCS12Message) os[0];
                    }
                    // Besides success, the two error codes 7955 and 7959 are also accepted as
                    // proof that the data is PFX.
                    if (err == 7955 || err == 7959 || err == 0) {
                        result = 3;
                    } else {
                        boolean ok;
                        try {
                            // A plain certificate reports failure only by throwing, so success is
                            // judged by the absence of an exception.
                            cert.loadFromBuffer(data, dataOff, dataLen);
                            ok = true;
                        } catch (Exception ex) {
                            // Exceptions the handler marks for rethrow escape, and any other
                            // failure moves on to the SPC probe.
                            if (SBBaseClasses.defaultExceptionHandler(ex, "")) {
                                throw ex;
                            }
                            ok = false;
                        }
                        if (ok) {
                            result = 1;
                        } else if (cert.loadFromBufferSPC(data, dataOff, dataLen) == 0
                                && cert.getCertificateSize() > 0) {
                            result = 4;
                        } else {
                            result = 0;
                        }
                    }
                }
                if (result == 0) {
                    result = detectCertFileFormatOld(
                        TElX509Certificate.class,
                        data,
                        dataOff,
                        dataLen);
                }
            } finally {
                Object[] os = {cert};
                SBUtils.freeAndNil(os);
                cert = (TElX509Certificate) os[0];
            }
        } catch (Exception ex) {
            if (SBBaseClasses.defaultExceptionHandler(ex, "")) {
                throw ex;
            }
        }
        return result;
    }

    public static int detectCertFileFormat(Class<? extends TElX509Certificate> certClass, TElStream stream) {
        byte[] arr = new byte[0];
        // The position is saved so it can be restored after the probe, leaving the stream where
        // the caller had it.
        int position = (int) stream.getPosition();
        // Only bytes from the current position onward are examined, narrowed to int.
        int bytesRemaining = (int) SBStreams.streamBytesRemaining(stream);
        byte[] arrTwo = (byte[]) system.fpc_setlength_dynarr_generic(
            arr,
            new byte[bytesRemaining],
            false,
            true);
        byte[][] refArrTwo = new byte[1][];
        system.fpc_initialize_array_dynarr(refArrTwo, 0);
        refArrTwo[0] = arrTwo;
        // The whole remainder is read into memory, so detection cost grows with the stream size.
        SBStreams.streamRead(stream, refArrTwo, 0, bytesRemaining);
        byte[] buffer = refArrTwo[0];
        stream.setPosition(position);
        int result = detectCertFileFormat(buffer, 0, bytesRemaining);
        byte[][] releaseArrTwo = new byte[1][];
        system.fpc_initialize_array_dynarr(releaseArrTwo, 0);
        releaseArrTwo[0] = buffer;
        // The probe buffer is released before returning; only the format code leaves this method.
        SBUtils.releaseArray(releaseArrTwo);
        buffer = releaseArrTwo[0];
        return result;
    }

    public static int detectCertFileFormat(String fileName) {
        int result = 0;
        try {
            // The file stream is freed in the finally even when detection throws.
            TElFileStream fs = new TElFileStream(fileName, 66);
            try {
                result = detectCertFileFormat(TElX509Certificate.class, fs);
            } finally {
                Object[] os = {fs};
                SBUtils.freeAndNil(os);
                fs = (TElFileStream) os[0];
            }
        } catch (Exception ex) {
            if (SBBaseClasses.defaultExceptionHandler(ex, "")) {
                throw ex;
            }
        }
        return result;
    }

    /**
     * The stream is read to its end and not rewound. A null buffer is passed on with length 0.
     */
    public static int detectCertFileFormat(InputStream stream) {
        byte[] arr = SBUtils.streamToBuffer(stream, 0);
        return detectCertFileFormat(arr, 0, arr != null ? arr.length : 0);
    }

    public final int loadFromBufferSPC(byte[] buffer) {
        return loadFromBufferSPC(buffer, 0, (buffer != null) ? buffer.length : 0);
    }

    public final int loadFromBufferSPC(byte[] buffer, int offset, int size) {
        byte[] src = new byte[0];
        byte[] decoded = new byte[0];
        byte[] srcCP;
        // When the requested range covers the whole buffer from offset 0, the buffer is cloned
        // whole. Otherwise exactly size bytes are copied from offset.
        if (offset == 0 && ((buffer != null) ? buffer.length : 0) <= size) {
            srcCP = SBBufferUtils.cloneArray(buffer);
        } else {
            srcCP = (byte[]) system.fpc_setlength_dynarr_generic(
                src,
                new byte[size],
                false,
                true);
            SBBufferUtils.sbMove(buffer, offset, srcCP, 0, size);
        }
        byte[] contents;
        // The Unicode Base64 test comes before the plain Base64 test, and both come before PEM, so
        // text input is decoded before it is parsed as DER.
        if (SBPEM.isBase64UnicodeSequence(
                srcCP,
                0,
                (srcCP != null) ? srcCP.length : 0)) {
            byte[] arrDec = (byte[]) system.fpc_setlength_dynarr_generic(
                decoded,
                new byte[size],
                false,
                true);
            byte[][] refParmDec = new byte[1][];
            system.fpc_initialize_array_dynarr(refParmDec, 0);
            refParmDec[0] = arrDec;
            int[] refParmSize = new int[1];
            // On entry this holds the output capacity; after decoding it holds the decoded length,
            // which later trims contents.
            refParmSize[0] = size;
            SBEncoding.base64UnicodeDecode(srcCP, refParmDec, refParmSize);
            contents = refParmDec[0];
            size = refParmSize[0];
        } else if (SBPEM.isBase64Sequence(
                srcCP,
                0,
                (srcCP != null) ? srcCP.length : 0)) {
            byte[] arrDec = (byte[]) system.fpc_setlength_dynarr_generic(
                decoded,
                new byte[size],
                false,
                true);
            byte[][] refParmDec = new byte[1][];
            system.fpc_initialize_array_dynarr(refParmDec, 0);
            refParmDec[0] = arrDec;
            int[] refParmSize = new int[1];
            refParmSize[0] = size;
            SBEncoding.base64Decode(srcCP, refParmDec, refParmSize);
            contents = refParmDec[0];
            size = refParmSize[0];
        } else if (SBPEM.isPEMSequence(srcCP)) {
            byte[] arrDec = (byte[]) system.fpc_setlength_dynarr_generic(
                decoded,
                new byte[size],
                false,
                true);
            byte[][] refParmDec = new byte[1][];
            system.fpc_initialize_array_dynarr(refParmDec, 0);
            refParmDec[0] = arrDec;
            String synth = "";
            int[] refParmSize = new int[1];
            refParmSize[0] = size;
            String[] refParmErrors = new String[1];
            system.fpc_initialize_array_unicodestring(refParmErrors, 0);
            refParmErrors[0] = "";
            // A nonzero PEM decode error is returned at once, before any PKCS#7 parsing.
            int retVal = SBPEM.decode(srcCP, refParmDec, synth, refParmSize, refParmErrors);
            contents = refParmDec[0];
            size = refParmSize[0];
            if (retVal != 0) {
                return retVal;
            }
        } else {
            // Data matching none of the text encodings is taken as binary DER as it stands.
            contents = srcCP;
        }
        // Trims the decode buffer to the decoded length so trailing unused bytes are not parsed.
        byte[] contentsShrinked =
            (byte[]) system.fpc_setlength_dynarr_generic(
                contents,
                new byte[size],
                false,
                true);
        int result;
        TElPKCS7Message message = new TElPKCS7Message();
        try {
            result = message.loadFromBuffer(contentsShrinked);
            // A successful parse is first mapped to 20488, so 0 is returned only when a
            // certificate is actually taken from the message.
            if (result == 0) {
                result = 20488;
            }
            if ((result == 20488) &&
                    (message.getSignedData().getCertificates() != null) &&
                    (message.getSignedData().getCertificates().getCount() >= 1)) {
                // With exactly one certificate, that one is taken without any chain analysis.
                if (message.getSignedData().getCertificates().getCount() <= 1) {
                    message.getSignedData().getCertificates().getCertificate(0).clone(this, false);
                    result = 0;
                } else {
                    // With several certificates, the one picked is the first whose subject is no
                    // other certificate's issuer, the end of the chain. If every subject issues
                    // another certificate, nothing is copied and 20488 remains.
                    TElCertificateLookup lookup = new TElCertificateLookup(null);
                    try {
                        lookup.setCriteria(1);
                        lookup.setOptions((short) 3);
                        int i = message.getSignedData().getCertificates().getCount() - 1;
                        int idx = 0;
                        // The index starts one below 0 and is incremented at the top of the loop,
                        // so certificates 0 to count-1 are visited in order.
                        if ((idx <= i)) {
                            idx--;
                            do {
                                idx++;
                                lookup.getIssuerRDN().assign(
                                    message.getSignedData().getCertificates().getCertificate(idx).getSubjectRDN());
                                if (message.getSignedData().getCertificates().findFirst(lookup) == -1) {
                                    message.getSignedData().getCertificates().getCertificate(idx).clone(this, false);
                                    result = 0;
                                    break;
                                }
                            } while (i > idx);
                        }
                    } finally {
                        Object[] os = {lookup};
                        SBUtils.freeAndNil(os);
                        lookup = (TElCertificateLookup) os[0];
                    }
                }
            }
        } finally {
            // The message, the trimmed contents and the source copy are all released on every exit
            // path, including early exceptions.
            Object[] os = {message};
            SBUtils.freeAndNil(os);
            message = (TElPKCS7Message) os[0];
            byte[][] refParmContents = new byte[1][];
            system.fpc_initialize_array_dynarr(refParmContents, 0);
            refParmContents[0] = contentsShrinked;
            SBUtils.releaseArray(refParmContents);
            contentsShrinked = refParmContents[0];
            byte[][] refParmSrcCP = new byte[1][];
            system.fpc_initialize_array_dynarr(refParmSrcCP, 0);
            refParmSrcCP[0] = srcCP;
            SBUtils.releaseArray(refParmSrcCP);
            srcCP = refParmSrcCP[0];
        }
        return result;
    }

    public final int loadKeyFromBufferMS(byte[] buffer) {
        return loadKeyFromBufferMS(buffer, 0, (buffer != null) ? buffer.length : 0);
    }

    public final int loadKeyFromBufferMS(byte[] buffer, int offset, int size) {
        byte[] arr = new byte[0];
        // The requested slice is copied into its own array before parsing, so the blob always
        // starts at index 0.
        byte[] arrResized =
            (byte[]) system.fpc_setlength_dynarr_generic(
                new byte[0],
                new byte[size],
                false,
                true);
        SBBufferUtils.sbMove(buffer, offset, arrResized, 0, size);
        byte[][] refParmArrResized = new byte[1][];
        system.fpc_initialize_array_dynarr(refParmArrResized, 0);
        refParmArrResized[0] = arr;
        int[] refParmX = new int[1];
        int x;
        int[] refParmKeyLen = new int[1];
        refParmKeyLen[0] = 0;
        int[] refParmTp = new int[1];
        // First pass, with an empty output and length 0, to learn how many bytes the key needs.
        SBMSKeyBlob.parseMSKeyBlob(arrResized, refParmArrResized, refParmKeyLen, refParmTp);
        arr = refParmArrResized[0];
        x = refParmKeyLen[0];
        int tp = refParmTp[0];
        byte[] arrOne = new byte[x];
        refParmX[0] = x;
        // Second pass into an array of the reported size. The length comes back as the bytes
        // actually written, which trims arrThree.
        byte[] arrTwo =
            (byte[]) system.fpc_setlength_dynarr_generic(
                arr,
                arrOne,
                false,
                true);
        byte[][] refParmArrTwo = new byte[1][];
        system.fpc_initialize_array_dynarr(refParmArrTwo, 0);
        refParmArrTwo[0] = arrTwo;
        refParmTp = new int[1];
        int retVal = SBMSKeyBlob.parseMSKeyBlob(arrResized, refParmArrTwo, refParmX, refParmTp);
        arrTwo = refParmArrTwo[0];
        x = refParmX[0];
        tp = refParmTp[0];
        byte[] arrThree =
            (byte[]) system.fpc_setlength_dynarr_generic(
                arrTwo,
                new byte[x],
                false,
                true);
        // The key is loaded only when the second parse succeeds. The parse code is returned either
        // way.
        if (retVal == 0) {
            loadKeyFromBuffer(arrThree);
        }
        byte[][] refParmArrThree = new byte[1][];
        system.fpc_initialize_array_dynarr(refParmArrThree, 0);
        refParmArrThree[0] = arrThree;
        SBUtils.releaseArray(refParmArrThree);
        arrThree = refParmArrThree[0];
        return retVal;
    }

    public final int loadKeyFromStreamMS(TElStream stream, int size) {
        byte[] arr = new byte[0];
        // A size of 0 means the full stream size, not the bytes remaining after the current
        // position.
        if (size == 0) {
            size = (int) SBStreams.streamSize(stream);
        }
        byte[] arrResized =
            (byte[]) system.fpc_setlength_dynarr_generic(
                arr,
                new byte[size],
                false,
                true);
        byte[][] refParmArrResized = new byte[1][];
        system.fpc_initialize_array_dynarr(refParmArrResized, 0);
        refParmArrResized[0] = arrResized;
        SBStreams.streamRead(stream, refParmArrResized, 0, size);
        arrResized = refParmArrResized[0];
        int result = loadKeyFromBufferMS(arrResized);
        byte[][] refParmArrResized2 = new byte[1][];
        system.fpc_initialize_array_dynarr(refParmArrResized2, 0);
        refParmArrResized2[0] = arrResized;
        SBUtils.releaseArray(refParmArrResized2);
        arrResized = refParmArrResized2[0];
        return result;
    }

    public final int loadKeyFromStreamMS(InputStream stream, int size) {
        return loadKeyFromBufferMS(SBUtils.streamToBuffer(stream, size));
    }

    public final int loadFromBufferAuto(byte[] buffer, int offset, int size, String password) {
        // 20489 is returned when the format is not recognised, or when a plain load threw and the
        // exception was swallowed.
        int result = 20489;
        // Detection parses the data once more, so every load here parses the input at least twice.
        switch (detectCertFileFormat(buffer, offset, size)) {
            case 1 -> {
                try {
                    loadFromBuffer(buffer, offset, size);
                    result = 0;
                } catch (Exception ex) {
                    if (SBBaseClasses.defaultExceptionHandler(ex, getInternalObjectID())) {
                        throw ex;
                    }
                }
            }
            case 2 -> result = loadFromBufferPEM(buffer, offset, size, password);
            case 3 -> result = loadFromBufferPFX(buffer, offset, size, password);
            case 4 -> result = loadFromBufferSPC(buffer, offset, size);
        }
        return result;
    }

    public final int loadKeyFromBufferAuto(byte[] buffer, int offset, int size, String password) {
        int result = 20489;
        // Key format codes: 1 plain, 2 PEM, 3 PFX, 4 PVK, 5 NET and 6 PKCS#8. Any other code keeps
        // 20489.
        switch (detectKeyFileFormat(buffer, offset, size, password)) {
            case 1 -> {
                try {
                    loadKeyFromBuffer(buffer, offset, size);
                    result = 0;
                } catch (Exception ex) {
                    if (SBBaseClasses.defaultExceptionHandler(ex, getInternalObjectID())) {
                        throw ex;
                    }
                }
            }
            case 2 -> result = loadKeyFromBufferPEM(buffer, offset, size, password);
            // A PFX carries the key together with the certificate, so the full PFX load is used.
            case 3 -> result = loadFromBufferPFX(buffer, offset, size, password);
            case 4 -> result = loadKeyFromBufferPVK(buffer, offset, size, password);
            case 5 -> result = loadKeyFromBufferNET(buffer, offset, size, password);
            case 6 -> result = loadKeyFromBufferPKCS8(buffer, offset, size, password);
        }
        return result;
    }

    public final int loadFromStreamAuto(TElStream stream, String password, int size) {
        // A size of 0 reads all remaining bytes. Otherwise the read is capped at what remains. The
        // stream position is not restored afterwards.
        byte[] buffer =
            (byte[]) system.fpc_setlength_dynarr_generic(
                new byte[0],
                new byte[(int) ((size != 0) ?
                        SBUtils.min(size, SBStreams.streamBytesRemaining(stream)) :
                        SBStreams.streamBytesRemaining(stream))],
                false,
                true);
        byte[][] refParmBuffer = new byte[1][];
        system.fpc_initialize_array_dynarr(refParmBuffer, 0);
        refParmBuffer[0] = buffer;
        SBStreams.streamRead(stream, refParmBuffer, 0, (buffer != null) ? buffer.length : 0);
        buffer = refParmBuffer[0];
        int retVal = loadFromBufferAuto(
            buffer, 0, (buffer != null) ? buffer.length : 0, password);
        byte[][] refParmBuffer2 = new byte[1][];
        system.fpc_initialize_array_dynarr(refParmBuffer2, 0);
        refParmBuffer2[0] = buffer;
        SBUtils.releaseArray(refParmBuffer2);
        buffer = refParmBuffer2[0];
        return retVal;
    }

    public final int loadFromStreamAuto(InputStream stream, String password, int size) {
        byte[] buffer = SBUtils.streamToBuffer(stream, size);
        return loadFromBufferAuto(
            buffer, 0, (buffer != null) ? buffer.length : 0, password);
    }

    public final int loadKeyFromStreamAuto(TElStream stream, String password, int size) {
        byte[] buffer =
            (byte[]) system.fpc_setlength_dynarr_generic(
                new byte[0],
                new byte[(int) ((size != 0) ?
                        SBUtils.min(size, SBStreams.streamBytesRemaining(stream)) :
                        SBStreams.streamBytesRemaining(stream))],
                false,
                true);
        byte[][] refParmBuffer = new byte[1][];
        system.fpc_initialize_array_dynarr(refParmBuffer, 0);
        refParmBuffer[0] = buffer;
        SBStreams.streamRead(stream, refParmBuffer, 0, (buffer != null) ? buffer.length : 0);
        buffer = refParmBuffer[0];
        int retVal = loadKeyFromBufferAuto(
            buffer, 0, (buffer != null) ? buffer.length : 0, password);
        byte[][] refParmBuffer2 = new byte[1][];
        system.fpc_initialize_array_dynarr(refParmBuffer2, 0);
        refParmBuffer2[0] = buffer;
        SBUtils.releaseArray(refParmBuffer2);
        buffer = refParmBuffer2[0];
        return retVal;
    }

    public final int loadKeyFromStreamAuto(InputStream stream, String password, int size) {
        byte[] buffer = SBUtils.streamToBuffer(stream, size);
        return loadKeyFromBufferAuto(
            buffer, 0, (buffer != null) ? buffer.length : 0, password);
    }

    public final int loadFromFileAuto(String path, String password) {
        TElFileStream fs = new TElFileStream(path, 66);
        try {
            // Passing 0 reads the whole file from its start; the stream is freed after the load
            // returns or throws.
            return loadFromStreamAuto(fs, password, 0);
        } finally {
            Object[] os = {fs};
            SBUtils.freeAndNil(os);
            fs = (TElFileStream) os[0];
        }
    }

    public final int loadKeyFromFileAuto(String path, String password) {
        TElFileStream fs = new TElFileStream(path, 66);
        try {
            return loadKeyFromStreamAuto(fs, password, 0);
        } finally {
            Object[] os = {fs};
            SBUtils.freeAndNil(os);
            fs = (TElFileStream) os[0];
        }
    }

    public final int saveKeyToBufferMS(byte[][] refParmBuffer) {
        // The out buffer is cleared first and passed on with size -1, so the two-argument overload
        // decides the allocation. Only its return code is passed back here.
        refParmBuffer[0] = null;
        byte[][] refParmBufferTwo = new byte[1][];
        system.fpc_initialize_array_dynarr(refParmBufferTwo, 0);
        refParmBufferTwo[0] = refParmBuffer[0];
        int[] refParmSize = new int[1];
        refParmSize[0] = -1;
        int retVal = saveKeyToBufferMS(refParmBufferTwo, refParmSize);
        refParmBuffer[0] = refParmBufferTwo[0];
        int size = refParmSize[0];
        return retVal;
    }

    public final int saveKeyToBufferMS(byte[][] buffer, int[] bufferSize) {
        int Result = 0;
        byte[] key;
        key = new byte[0];
        try {
            byte[][] __dummy_key_inout = new byte[1][];
            system.fpc_initialize_array_dynarr(__dummy_key_inout, 0);
            boolean __tmp_1 = false;
            __tmp_1 = saveKeyToBuffer(__dummy_key_inout);
            key = __dummy_key_inout[0];
            if (!__tmp_1) {
                return 8453;
            }
            int curBufSize = bufferSize[0];
            boolean __tmp_2 = false;
            if (getPublicKeyAlgorithm() == 0) {
                byte[][] __dummy_buffer_inout = new byte[1][];
                system.fpc_initialize_array_dynarr(__dummy_buffer_inout, 0);
                __dummy_buffer_inout[0] = buffer[0];
                int[] __dummy_bufferSize_inout = new int[1];
                __dummy_bufferSize_inout[0] = bufferSize[0];
                __tmp_2 = SBMSKeyBlob.writeMSKeyBlob(key, __dummy_buffer_inout, __dummy_bufferSize_inout, (byte) 1);
                buffer[0] = __dummy_buffer_inout[0];
                bufferSize[0] = __dummy_bufferSize_inout[0];
            } else if (getPublicKeyAlgorithm() == 4) {
                byte[][] __dummy_buffer_inout_1 = new byte[1][];
                system.fpc_initialize_array_dynarr(__dummy_buffer_inout_1, 0);
                __dummy_buffer_inout_1[0] = buffer[0];
                int[] __dummy_bufferSize_inout_1 = new int[1];
                __dummy_bufferSize_inout_1[0] = bufferSize[0];
                __tmp_2 = SBMSKeyBlob.writeMSKeyBlob(key, __dummy_buffer_inout_1, __dummy_bufferSize_inout_1, (byte) 2);
                buffer[0] = __dummy_buffer_inout_1[0];
                bufferSize[0] = __dummy_bufferSize_inout_1[0];
            } else {
                return 8454;
            }

            if (!__tmp_2) {

                if (bufferSize[0] <= curBufSize) {
                    return 8450;
                } else {
                    return 8452;
                }
            }
        } finally {
            byte[][] __dummy_buf_inout = new byte[1][];
            system.fpc_initialize_array_dynarr(__dummy_buf_inout, 0);
            __dummy_buf_inout[0] = key;
            SBUtils.releaseArray(__dummy_buf_inout);
            key = __dummy_buf_inout[0];
        }

        return Result;
    }

    public final int saveKeyToStreamMS(TElStream stream) {
        int Result = 0;
        byte[] buf;
        buf = new byte[0];
        byte[][] __dummy_Value = new byte[1][];
        system.fpc_initialize_array_dynarr(__dummy_Value, 0);
        __dummy_Value[0] = buf;
        int[] __dummy_Value_1 = new int[1];
        __dummy_Value_1[0] = 0;
        saveKeyToBufferMS(__dummy_Value, __dummy_Value_1);
        buf = __dummy_Value[0];

        int __tmp_1 = __dummy_Value_1[0];
        byte[] __tmp_2 = new byte[__tmp_1];
        __dummy_Value_1[0] = __tmp_1;
        byte[] __tmp_3 = (byte[]) system.fpc_setlength_dynarr_generic(buf, __tmp_2, false, true);
        byte[][] __dummy_Value_2 = new byte[1][];
        system.fpc_initialize_array_dynarr(__dummy_Value_2, 0);
        __dummy_Value_2[0] = __tmp_3;
        int[] __dummy_Value_3 = new int[1];
        __dummy_Value_3[0] = __dummy_Value_1[0];
        Result = saveKeyToBufferMS(__dummy_Value_2, __dummy_Value_3);
        buf = __dummy_Value_2[0];

        __dummy_Value_1[0] = __dummy_Value_3[0];

        if (Result == 0) {
            SBStreams.streamWrite(stream, buf, 0, __dummy_Value_1[0]);
        }

        byte[][] __dummy_buffer_inout = new byte[1][];
        system.fpc_initialize_array_dynarr(__dummy_buffer_inout, 0);
        __dummy_buffer_inout[0] = buf;
        SBUtils.releaseArray(__dummy_buffer_inout);
        buf = __dummy_buffer_inout[0];
        return Result;
    }

    public final int saveKeyToStreamMS(OutputStream stream) throws IOException {
        int Result = 0;
        byte[] buf;
        buf = new byte[0];
        byte[][] __dummy_Value = new byte[1][];
        system.fpc_initialize_array_dynarr(__dummy_Value, 0);
        __dummy_Value[0] = buf;
        int[] __dummy_Value_1 = new int[1];
        __dummy_Value_1[0] = 0;
        saveKeyToBufferMS(__dummy_Value, __dummy_Value_1);
        buf = __dummy_Value[0];

        int __tmp_1 = __dummy_Value_1[0];
        byte[] __tmp_2 = new byte[__tmp_1];
        __dummy_Value_1[0] = __tmp_1;
        byte[] __tmp_3 = (byte[]) system.fpc_setlength_dynarr_generic(buf, __tmp_2, false, true);
        byte[][] __dummy_Value_2 = new byte[1][];
        system.fpc_initialize_array_dynarr(__dummy_Value_2, 0);
        __dummy_Value_2[0] = __tmp_3;
        int[] __dummy_Value_3 = new int[1];
        __dummy_Value_3[0] = __dummy_Value_1[0];
        Result = saveKeyToBufferMS(__dummy_Value_2, __dummy_Value_3);
        buf = __dummy_Value_2[0];

        __dummy_Value_1[0] = __dummy_Value_3[0];

        if (Result == 0) {
            byte[] tmpArr;
            tmpArr = SBUtils.byteArrayToJByteArray(buf);
            stream.write(tmpArr, 0, __dummy_Value_1[0]);
        }

        return Result;
    }

    public final int saveKeyToStreamPVK(TElStream stream, String pwd, boolean IsPublic) {
        int Result = 0;
        byte[] buf;
        buf = new byte[0];
        byte[][] __dummy_Value = new byte[1][];
        system.fpc_initialize_array_dynarr(__dummy_Value, 0);
        __dummy_Value[0] = buf;
        int[] __dummy_Value_1 = new int[1];
        __dummy_Value_1[0] = 0;
        saveKeyToBufferPVK(__dummy_Value, __dummy_Value_1, pwd, IsPublic);
        buf = __dummy_Value[0];

        int __tmp_1 = __dummy_Value_1[0];
        byte[] __tmp_2 = new byte[__tmp_1];
        __dummy_Value_1[0] = __tmp_1;
        byte[] __tmp_3 = (byte[]) system.fpc_setlength_dynarr_generic(buf, __tmp_2, false, true);
        byte[][] __dummy_Value_2 = new byte[1][];
        system.fpc_initialize_array_dynarr(__dummy_Value_2, 0);
        __dummy_Value_2[0] = __tmp_3;
        int[] __dummy_Value_3 = new int[1];
        __dummy_Value_3[0] = __dummy_Value_1[0];
        Result = saveKeyToBufferPVK(__dummy_Value_2, __dummy_Value_3, pwd, IsPublic);
        buf = __dummy_Value_2[0];

        __dummy_Value_1[0] = __dummy_Value_3[0];

        if (Result == 0) {
            SBStreams.streamWrite(stream, buf, 0, __dummy_Value_1[0]);
        }

        byte[][] __dummy_buffer_inout = new byte[1][];
        system.fpc_initialize_array_dynarr(__dummy_buffer_inout, 0);
        __dummy_buffer_inout[0] = buf;
        SBUtils.releaseArray(__dummy_buffer_inout);
        buf = __dummy_buffer_inout[0];
        return Result;
    }

    public final int saveKeyToStreamPVK(OutputStream stream, String pwd, boolean IsPublic) throws IOException {
        int Result = 0;
        byte[] buf;
        buf = new byte[0];
        byte[][] __dummy_Value = new byte[1][];
        system.fpc_initialize_array_dynarr(__dummy_Value, 0);
        __dummy_Value[0] = buf;
        int[] __dummy_Value_1 = new int[1];
        __dummy_Value_1[0] = 0;
        saveKeyToBufferPVK(__dummy_Value, __dummy_Value_1, pwd, IsPublic);
        buf = __dummy_Value[0];

        int __tmp_1 = __dummy_Value_1[0];
        byte[] __tmp_2 = new byte[__tmp_1];
        __dummy_Value_1[0] = __tmp_1;
        byte[] __tmp_3 = (byte[]) system.fpc_setlength_dynarr_generic(buf, __tmp_2, false, true);
        byte[][] __dummy_Value_2 = new byte[1][];
        system.fpc_initialize_array_dynarr(__dummy_Value_2, 0);
        __dummy_Value_2[0] = __tmp_3;
        int[] __dummy_Value_3 = new int[1];
        __dummy_Value_3[0] = __dummy_Value_1[0];
        Result = saveKeyToBufferPVK(__dummy_Value_2, __dummy_Value_3, pwd, IsPublic);
        buf = __dummy_Value_2[0];

        __dummy_Value_1[0] = __dummy_Value_3[0];

        if (Result == 0) {
            byte[] tmpArr;
            tmpArr = SBUtils.byteArrayToJByteArray(buf);
            stream.write(tmpArr, 0, __dummy_Value_1[0]);
        }

        return Result;
    }

    public final int saveKeyToBufferPVK(byte[][] buffer, String pwd, boolean IsPublic) {
        buffer[0] = null;
        byte[][] __dummy_Value_4 = new byte[1][];
        system.fpc_initialize_array_dynarr(__dummy_Value_4, 0);
        __dummy_Value_4[0] = buffer[0];
        int[] __dummy_Value_5 = new int[1];
        __dummy_Value_5[0] = 0;
        saveKeyToBufferPVK(__dummy_Value_4, __dummy_Value_5, pwd, IsPublic);
        buffer[0] = __dummy_Value_4[0];

        int __tmp_2 = __dummy_Value_5[0];
        byte[] __tmp_3 = new byte[__tmp_2];
        __dummy_Value_5[0] = __tmp_2;
        buffer[0] = (byte[]) system.fpc_setlength_dynarr_generic(buffer[0], __tmp_3, false, true);

        byte[][] __dummy_buffer_inout = new byte[1][];
        system.fpc_initialize_array_dynarr(__dummy_buffer_inout, 0);
        __dummy_buffer_inout[0] = buffer[0];
        int[] __dummy_bufferSize_inout = new int[1];
        __dummy_bufferSize_inout[0] = __dummy_Value_5[0];

        int Result;
        Result = saveKeyToBufferPVK(__dummy_buffer_inout, __dummy_bufferSize_inout, pwd, IsPublic);
        buffer[0] = __dummy_buffer_inout[0];

        __dummy_Value_5[0] = __dummy_bufferSize_inout[0];
        buffer[0] = (byte[]) system.fpc_setlength_dynarr_generic(buffer[0], new byte[__dummy_Value_5[0]], false, true);

        return Result;
    }

    public static final byte[] generateSalt(PVKNestedVars nestedVars) {
        byte[] __result;
        __result = new byte[0];
        final int SaltLength = 16;
        __result = (byte[]) system.fpc_setlength_dynarr_generic(__result, new byte[SaltLength], false, true);
        SBRandom.sbRndGenerate(__result, ((__result != null) ? __result.length : 0));
        return __result;
    }

    public static final void encryptBlob(PVKNestedVars nestedVars, byte[] Data, byte[][] Blob) {
        TRC4Context Context;
        byte[] _Blob;
        Context = new TRC4Context();
        _Blob = new byte[0];

        SBRC4.initialize(Context, Data);
        byte[] __tmp_6 = Blob[0];
        byte[][] __dummy_dataOut_inout = new byte[1][];
        system.fpc_initialize_array_dynarr(__dummy_dataOut_inout, 0);
        __dummy_dataOut_inout[0] = _Blob;
        byte[] __tmp_7 = Blob[0];
        SBRC4.encrypt(Context, __tmp_6, __dummy_dataOut_inout,
                ((__tmp_7 != null) ? __tmp_7.length : 0));
        _Blob = __dummy_dataOut_inout[0];

        byte[] __tmp_8 = _Blob;
        byte[] __tmp_9 = Blob[0];
        SBBufferUtils.sbMove(__tmp_8, 0, __tmp_9, 0, ((__tmp_9 != null) ? __tmp_9.length : 0));
    }

    public final int saveKeyToBufferPVK(byte[][] buffer, int[] bufferSize, String pwd, boolean IsPublic) {
        int Result = 0;
        byte[] key;
        key = new byte[0];

        int BlobType;

        TPVKHeader Header = new TPVKHeader();
        int Len;
        PVKNestedVars n = new PVKNestedVars();

        byte[] blob;
        byte[] salt;
        byte[] encryptedData;

        blob = new byte[0];
        salt = new byte[0];
        encryptedData = new byte[0];

        int[] len;
        len = new int[1];
        byte[][] __dummy_Value = new byte[1][];
        system.fpc_initialize_array_dynarr(__dummy_Value, 0);
        __dummy_Value[0] = key;
        int[] __dummy_Value_1 = new int[1];
        __dummy_Value_1[0] = len[0];
        saveKeyToBuffer(__dummy_Value, __dummy_Value_1);
        key = __dummy_Value[0];

        len[0] = __dummy_Value_1[0];

        if ((len[0] == 0) || (!getPrivateKeyExists())) {
            return 20483;
        }

        int __tmp_1 = len[0];
        byte[] __tmp_2 = new byte[__tmp_1];
        len[0] = __tmp_1;
        byte[] __tmp_3 = (byte[]) system.fpc_setlength_dynarr_generic(key, __tmp_2, false, true);
        byte[][] __dummy_Value_2 = new byte[1][];
        system.fpc_initialize_array_dynarr(__dummy_Value_2, 0);
        __dummy_Value_2[0] = __tmp_3;
        int[] __dummy_Value_3 = new int[1];
        __dummy_Value_3[0] = len[0];
        boolean __tmp_4 = false;
        __tmp_4 = saveKeyToBuffer(__dummy_Value_2, __dummy_Value_3);
        key = __dummy_Value_2[0];

        len[0] = __dummy_Value_3[0];

        if (!__tmp_4) {
            return 20483;
        }

        int __tmp_5 = len[0];
        byte[] __tmp_6 = new byte[__tmp_5];
        len[0] = __tmp_5;
        byte[] __tmp_7 = (byte[]) system.fpc_setlength_dynarr_generic(key, __tmp_6, false, true);

        // the blob type also selects the key type written to the header
        if (getPublicKeyAlgorithm() == 0) {
            BlobType = 1;
        } else if (getPublicKeyAlgorithm() == 4) {
            BlobType = 2;
        } else {
            return 20484;
        }
        byte[][] __dummy_Value_4 = new byte[1][];
        system.fpc_initialize_array_dynarr(__dummy_Value_4, 0);
        __dummy_Value_4[0] = blob;
        int[] __dummy_Value_5 = new int[1];
        __dummy_Value_5[0] = 0;
        SBMSKeyBlob.writeMSKeyBlob(__tmp_7, __dummy_Value_4, __dummy_Value_5, (byte) BlobType);
        blob = __dummy_Value_4[0];

        int __tmp_9 = __dummy_Value_5[0];
        byte[] __tmp_10 = new byte[__tmp_9];
        __dummy_Value_5[0] = __tmp_9;
        byte[] __tmp_11 = (byte[]) system.fpc_setlength_dynarr_generic(blob, __tmp_10, false, true);
        byte[][] __dummy_Value_6 = new byte[1][];
        system.fpc_initialize_array_dynarr(__dummy_Value_6, 0);
        __dummy_Value_6[0] = __tmp_11;
        int[] __dummy_Value_7 = new int[1];
        __dummy_Value_7[0] = __dummy_Value_5[0];
        boolean __dummy___result = false;
        __dummy___result = SBMSKeyBlob.writeMSKeyBlob(__tmp_7, __dummy_Value_6, __dummy_Value_7, (byte) BlobType);
        blob = __dummy_Value_6[0];

        __dummy_Value_5[0] = __dummy_Value_7[0];
        if (!__dummy___result) {
            return 20485;
        }

        Len = __dummy_Value_5[0];
        if (Len < 8) {
            return 20492;
        }

        if (!(((pwd == null) ? 0 : pwd.length()) > 0)) {
            if ((Len + 24) > bufferSize[0]) {
                bufferSize[0] = Len + 24;
                return 20487;
            }
            Header.encrypted = 0;
            Header.saltlen = 0;
        } else {
            if ((Len + 40) > bufferSize[0]) {
                bufferSize[0] = Len + 40;
                return 20487;
            }

            salt = generateSalt(n);

            byte[] Data = SBX509.pvk_DeriveKey(SBUtils.bytesOfString(pwd), salt, (!IsPublic));

            // the first 8 bytes of the blob stay unencrypted
            int __tmp_13 = Len - 8;
            byte[] __tmp_14 = new byte[__tmp_13];

            encryptedData = (byte[]) system.fpc_setlength_dynarr_generic(encryptedData, __tmp_14, false, true);
            SBBufferUtils.sbMove(blob, 8, encryptedData, 0, ((encryptedData != null) ? encryptedData.length : 0));
            byte[][] __dummy_Blob_inout = new byte[1][];
            system.fpc_initialize_array_dynarr(__dummy_Blob_inout, 0);
            __dummy_Blob_inout[0] = encryptedData;
            encryptBlob(n, Data, __dummy_Blob_inout);
            encryptedData = __dummy_Blob_inout[0];

            SBBufferUtils.sbMove(encryptedData, 0, blob, 8, __tmp_13);

            Header.encrypted = 1;
            Header.saltlen = 16;
        }

        Header.magic = -1330253538;
        Header.reserved = 0;

        if (BlobType == 1) {
            Header.keytype = 1;
        } else {
            Header.keytype = 2;
        }
        Header.keylen = Len;
        SBBufferUtils.sbMove(SBX509.pvkHeaderToByteArray(Header), 0, buffer[0], 0, 24);
        SBBufferUtils.sbMove(salt, 0, buffer[0], 24, Header.saltlen);
        SBBufferUtils.sbMove(blob, 0, buffer[0], Header.saltlen + 24, Len);
        bufferSize[0] = Len + (Header.saltlen + 24);

        return Result;
    }

    public final int saveToFile(String FileName,  String Password, int Format) {
        int Result = 0;
        TElFileStream FileStream;
        Result = -1;
        FileStream = null;

        FileStream = new TElFileStream(FileName, 65);
        try {
            if (Format >= 1) {
                if (Format == 1) {
                    try {
                        saveToStream(FileStream);
                        Result = 0;
                    } catch (Exception __unused_e) {
                        if (SBBaseClasses.defaultExceptionHandler(__unused_e, getInternalObjectID())) {
                                    throw __unused_e;
                                  }
                    }
                } else if (Format == 2) {
                    try {
                        saveToStreamPEM(FileStream, Password);
                        Result = 0;
                    } catch (Exception __unused_e) {
                        if (SBBaseClasses.defaultExceptionHandler(__unused_e, getInternalObjectID())) {
                                    throw __unused_e;
                                  }
                    }
                } else if (Format == 3) {
                    Result = saveToStreamPFX(FileStream, Password);
                } else if (Format == 4) {
                    Result = saveToStreamSPC(FileStream);
                }
            }
        } finally {
            Object[] __dummy_FileStream_inout = {FileStream};
            SBUtils.freeAndNil(__dummy_FileStream_inout);
            FileStream = (TElFileStream) __dummy_FileStream_inout[0];
        }

        return Result;
    }

    public final int saveKeyToFile(String fileName, String Password, int format) {
        int Result = 0;
        TElFileStream FileStream;
        Result = -1;
        FileStream = null;

        FileStream = new TElFileStream(fileName, 65);
        try {
            if (format >= 1) {
                if (format == 1) {
                    try {
                        saveKeyToStream(FileStream);
                        Result = 0;
                    } catch (Exception __unused_e) {
                        if (SBBaseClasses.defaultExceptionHandler(__unused_e, getInternalObjectID())) {
                                    throw __unused_e;
                                  }
                    }
                } else if (format == 2) {
                    try {
                        saveKeyToStreamPEM(FileStream, Password);
                        Result = 0;
                    } catch (Exception __unused_e) {
                        if (SBBaseClasses.defaultExceptionHandler(__unused_e, getInternalObjectID())) {
                                    throw __unused_e;
                                  }
                    }
                } else if (format == 3) {
                    Result = saveToStreamPFX(FileStream, Password);
                } else if (format == 4) {
                    Result = saveKeyToStreamPVK(FileStream, Password, true);
                } else if (format == 5) {
                    Result = saveKeyToStreamNET(FileStream, Password);
                }
            }
        } finally {
            Object[] __dummy_FileStream_inout = {FileStream};
            SBUtils.freeAndNil(__dummy_FileStream_inout);
            FileStream = (TElFileStream) __dummy_FileStream_inout[0];
        }

        return Result;
    }

    public static final byte[] prfHmacSha1(PKCS15NestedVars nestedVars, String password, byte[] message) {
        byte[] __result;
        __result = new byte[0];
        TElHashFunction Hash;
        TElHMACKeyMaterial Hmac;
        Hmac = new TElHMACKeyMaterial(null);
        Hmac.setKey(SBUtils.bytesOfString(password));

        Hash = new TElHashFunction(29441, Hmac);
        Hash.update(message, 0, ((message != null) ? message.length : 0));
        __result = Hash.finish();
        Object[] __dummy_Hash_inout = {Hash};
        SBUtils.freeAndNil(__dummy_Hash_inout);
        Hash = (TElHashFunction) __dummy_Hash_inout[0];
        Object[] __dummy_Hmac_inout = {Hmac};
        SBUtils.freeAndNil(__dummy_Hmac_inout);
        Hmac = (TElHMACKeyMaterial) __dummy_Hmac_inout[0];
        return __result;
    }

    public static final void deriveKeyKDF2(PKCS15NestedVars nestedVars, String password, byte[] salt, int iterations, int keyLen, byte[][] result) {
        byte[] U;
        byte[] T;
        U = new byte[0];
        T = new byte[0];
        final int HASH_SIZE = 20;
        int Block;
        int BlockAmount;
        int SaltLength;
        int i;
        int j;

        BlockAmount = (((keyLen - 1) / HASH_SIZE) + 1);
        int __tmp_3 = (BlockAmount * HASH_SIZE);
        byte[] __tmp_4 = new byte[__tmp_3];
        BlockAmount = (__tmp_3 / HASH_SIZE);

        result[0] = (byte[]) system.fpc_setlength_dynarr_generic(result[0], __tmp_4, false, true);
        for (Block = 1; Block <= BlockAmount; Block++) {
            T = (byte[]) system.fpc_setlength_dynarr_generic(T, new byte[HASH_SIZE], false, true);
            SBBufferUtils.fillChar(T, HASH_SIZE, (byte) 0, 0);

            if (salt != null)
                SaltLength = salt.length;
            else
                SaltLength = 0;
            int __tmp_6 = SaltLength + 4;
            byte[] __tmp_7 = new byte[__tmp_6];

            U = (byte[]) system.fpc_setlength_dynarr_generic(U, __tmp_7, false, true);
            SBBufferUtils.sbMove(salt, 0, U, 0, SaltLength);
            SBBufferUtils.writeDWordToByteArrayBE(Block, U, SaltLength);

            for (i = 0; i <= iterations - 1; i ++) {
                U = prfHmacSha1(nestedVars, password, U);

                for (j = 0; j <= ((U != null) ? U.length : 0) - 1; j++) {
                    T[j] = (byte) ((T[j] & 255) ^ (U[j] & 255));
                }
            }
            SBBufferUtils.sbMove(T, 0, result[0], HASH_SIZE*(Block - 1), HASH_SIZE);
        }
        result[0] = (byte[]) system.fpc_setlength_dynarr_generic(result[0], new byte[keyLen], false, true);
    }

	/**
	 * Decrypts dataSize bytes of data with 3DES-EDE in CBC mode and returns the number of bytes
	 * written. The key wrap steps call this with usePadding false, so every block is kept; the
	 * content uses PKCS#5 padding. The result is returned through dest[0], and both the cipher and
	 * the key material are freed even when decryption throws.
	 */
	public static final int des3EDEDecrypt(Pkcs15Vars vars,
			byte[] decryptionKey, byte[] iv, byte[] data, int dataOffset,
			int dataSize, byte[][] dest, int destOffset, boolean usePadding) {
		int result;
		TElSymmetricKeyMaterial keyMaterial = new TElSymmetricKeyMaterial(null);
		TElSymmetricCrypto des3 = new TEl3DESSymmetricCrypto(
				TByteArrayConst.assign(SBConstants.SB_OID_DES_EDE3_CBC),
				TSBSymmetricCryptoMode.cmDefault, null);

		try {
			keyMaterial.setKey(decryptionKey);
			keyMaterial.setIV(iv);
			des3.setKeyMaterial(keyMaterial);

			if (!usePadding)
				des3.setPadding(TSBSymmetricCipherPadding.cpNone);
			else
				des3.setPadding(TSBSymmetricCipherPadding.cpPKCS5);

			// decrypt takes its output through a one-element holder. It is copied back so the
			// caller sees any array that decrypt replaced.
			byte[][] destHolder = { dest[0] };
			result = des3.decrypt(data, dataOffset, dataSize, destHolder,
					destOffset, dataSize);
			dest[0] = destHolder[0];
		} finally {
			// freeAndNil works on a holder array, so each object is wrapped and read back after
			// release.
			Object[] des3Holder = { des3 };
			SBUtils.freeAndNil(des3Holder);
			des3 = (TElSymmetricCrypto) des3Holder[0];
			Object[] keyMaterialHolder = { keyMaterial };
			SBUtils.freeAndNil(keyMaterialHolder);
			keyMaterial = (TElSymmetricKeyMaterial) keyMaterialHolder[0];
		}

		return result;
	}

	/**
	 * Decrypts a password-protected PKCS#15 private key in buffer and loads it into this
	 * certificate. Errors: 513 for bad structure, 20482 for a wrong passphrase, 20483 or 20485 for
	 * a missing key, and 20495 for missing RSA material.
	 */
	public final void loadKeyFromBufferPKCS15(byte[] buffer, String passphrase) {
		try {
			Pkcs15Vars vars = new Pkcs15Vars();

			TSBInteger keyLen = new TSBInteger();
			byte[] countingKey = new byte[0];
			byte[] decData = new byte[0];
			byte[] lastBlock = new byte[0];
			byte[] innerIV = new byte[0];
			byte[] doubleIV = new byte[0];
			byte[] contentKey = new byte[0];
			byte[] decodedKeyData = new byte[0];
			byte[] encodedKey = new byte[0];

			byte[] encKey;
			byte[] salt;
			int iterationCount;
			byte[] keyIV;
			byte[] contentIV;
			byte[] encData;

			// The certificate must already hold RSA key material, because its public modulus and
			// exponent are used later to rebuild the private key.
			if ((FKeyMaterial == null) || (!(FKeyMaterial instanceof TElRSAKeyMaterial)))
				throw new EElX509Error(20495, "Invalid key material");

			TElASN1ConstrainedTag tag = TElASN1ConstrainedTag.createInstance();
			TElASN1ConstrainedTag tag1, tag2, tag3, tag4, tag5;

			try {
				if (tag.loadFromBufferSingle(buffer) == -1)
					throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");

				if ((tag.getCount() != 1) || (!tag.getField(0).checkType((byte) 48, true)))
					throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");

				tag1 = (TElASN1ConstrainedTag) tag.getField(0);

				if ((tag1.getCount() != 2) || (!tag1.getField(0).checkType((byte) 6, false))
						|| (!SBBufferUtils.compareContent(SBConstants.SB_OID_PKCS15,
								((TElASN1SimpleTag) tag1.getField(0)).getContent()))
						|| (!tag1.getField(1).checkType((byte) 0xA0, true)))
					throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");

				tag1 = (TElASN1ConstrainedTag) tag1.getField(1);

				if ((tag1.getCount() != 1) || (!tag1.getField(0).checkType((byte) 0x30, true)))
					throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");

				tag2 = (TElASN1ConstrainedTag) tag1.getField(0);

				if ((tag2.getCount() < 2) || (!tag2.getField(0).checkType((byte) 2, false)))
					throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");

				if (!tag2.getField(1).checkType((byte) 0x30, true))
					throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");

				tag3 = (TElASN1ConstrainedTag) tag2.getField(1);

				boolean found = false;

				// The first 0xA0-tagged child is taken, and any later ones are ignored. The same
				// first-match rule applies to the 0xA1 and 0xA2 searches below.
				for (int i = 0, last = tag3.getCount() - 1; i <= last; ++i)
					if (tag3.getField(i).checkType((byte) 0xA0, true)) {
						found = true;
						tag3 = (TElASN1ConstrainedTag) tag3.getField(i);
						break;
					}

				if (!found)
					throw new EElX509Error(20483, "Private key not found");

				found = false;

				for (int i1 = 0, last = tag3.getCount() - 1; i1 <= last; ++i1)
					if (tag3.getField(i1).checkType((byte) 0xA0, true)) {
						found = true;
						tag3 = (TElASN1ConstrainedTag) tag3.getField(i1);
						break;
					}

				if (!found)
					throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");

				if ((tag3.getCount() < 1) || (!tag3.getField(0).checkType((byte) 0x30, true)))
					throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");

				tag3 = (TElASN1ConstrainedTag) tag3.getField(0);

				found = false;

				for (int i2 = 0, last = tag3.getCount() - 1; i2 <= last; ++i2)
					if (tag3.getField(i2).checkType((byte) 0xA1, true)) {
						found = true;
						tag3 = (TElASN1ConstrainedTag) tag3.getField(i2);
						break;
					}

				if (!found)
					throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");

				if ((tag3.getCount() < 1) || (!tag3.getField(0).checkType((byte) 0x30, true)))
					throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");

				tag3 = (TElASN1ConstrainedTag) tag3.getField(0);

				found = false;

				for (int i3 = 0, last = tag3.getCount() - 1; i3 <= last; ++i3)
					if (tag3.getField(i3).checkType((byte) 0xA2, true)) {
						found = true;
						tag3 = (TElASN1ConstrainedTag) tag3.getField(i3);
						break;
					}

				if (!found)
					throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");

				if ((tag3.getCount() < 3) || (!tag3.getField(0).checkType((byte) 2, false))
						|| (!tag3.getField(1).checkType((byte) 0x31, true))
						|| (!tag3.getField(2).checkType((byte) 0x30, true)))
					throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");

				// tag3 holds the version, the recipient infos (SET) and the encrypted content info.

				tag1 = (TElASN1ConstrainedTag) tag3.getField(1);
				tag2 = (TElASN1ConstrainedTag) tag3.getField(2);

				if (!tag1.getField(0).checkType((byte) 0xA3, true))
					throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");

				tag3 = (TElASN1ConstrainedTag) tag1.getField(0);

				if (tag3.getCount() != 4)
					throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");

				if ((!tag3.getField(0).checkType((byte) 2, false))
						|| (!tag3.getField(1).checkType((byte) 0xA0, true))
						|| (!tag3.getField(2).checkType((byte) 0x30, true))
						|| (!tag3.getField(3).checkType((byte) 4, false)))
					throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");

				tag4 = (TElASN1ConstrainedTag) tag3.getField(1);

				tag1 = (TElASN1ConstrainedTag) tag3.getField(2);
				encKey = ((TElASN1SimpleTag) tag3.getField(3)).getContent();

				// The wrapped key must be whole 8-byte blocks and at least two blocks long. The
				// unwrap below reads the last two blocks.
				if ((encKey == null) || (encKey.length < 16) || ((encKey.length % 8) != 0))
					throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");

				// Only PBKDF2-based password recipients are accepted; any other key derivation
				// layout is rejected.
				if (tag4.getCount() == 2) {
					if (!tag4.getField(0).checkType((byte) 6, false))
						throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");

					if (!SBBufferUtils.compareContent(((TElASN1SimpleTag) tag4.getField(0)).getContent(),
							SBConstants.SB_OID_PBKDF2))
						throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");

					if (!tag4.getField(1).checkType((byte) 0x30, true))
						throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");

					tag5 = (TElASN1ConstrainedTag) tag4.getField(1);

					if ((tag5.getCount() != 2) || (!tag5.getField(0).checkType((byte) 4, false))
							|| (!tag5.getField(1).checkType((byte) 2, false)))
						throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");

					salt = ((TElASN1SimpleTag) tag5.getField(0)).getContent();
					iterationCount = SBASN1Tree.asn1ReadInteger((TElASN1SimpleTag) tag5.getField(1));

					if (tag1.getCount() != 2)
						throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");

					if (!tag1.getField(0).checkType((byte) 6, false))
						throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");

					if (!SBBufferUtils.compareContent(((TElASN1SimpleTag) tag1.getField(0)).getContent(),
							SBConstants.SB_OID_PWRI_KEK))
						throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");

					if (!tag1.getField(1).checkType((byte) 0x30, true))
						throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");

					tag1 = (TElASN1ConstrainedTag) tag1.getField(1);

					if ((tag1.getCount() != 2) || (!tag1.getField(0).checkType((byte) 6, false))
							|| (!SBBufferUtils.compareContent(((TElASN1SimpleTag) tag1.getField(0)).getContent(),
									SBConstants.SB_OID_DES_EDE3_CBC))
							|| (!tag1.getField(1).checkType((byte) 4, false)))
						throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");

					keyIV = ((TElASN1SimpleTag) tag1.getField(1)).getContent();

					if ((tag2.getCount() != 3) || (!tag2.getField(0).checkType((byte) 6, false)))
						throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");

					if (!SBBufferUtils.compareContent(((TElASN1SimpleTag) tag2.getField(0)).getContent(),
							SBConstants.SB_OID_DATA))
						throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");

					if (!tag2.getField(1).checkType((byte) 0x30, true))
						throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");

					if (!tag2.getField(2).checkType((byte) 0x80, false))
						throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");

					encData = ((TElASN1SimpleTag) tag2.getField(2)).getContent();

					tag1 = (TElASN1ConstrainedTag) tag2.getField(1);

					// The content must use 3DES-EDE-CBC with an OCTET STRING IV. Any other
					// algorithm is rejected.
					if (tag1.getCount() == 2)
						if (tag1.getField(0).checkType((byte) 6, false)) {
							if ((!SBBufferUtils.compareContent(((TElASN1SimpleTag) tag1.getField(0)).getContent(),
									SBConstants.SB_OID_DES_EDE3_CBC)) || (!tag1.getField(1).checkType((byte) 4, false)))
								throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");

							contentIV = ((TElASN1SimpleTag) tag1.getField(1)).getContent();
						} else
							throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");
					else
						throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");

				} else
					throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");

			} finally {
				// The parse tree is freed before decryption starts. The byte arrays taken from it
				// (salt, encKey, keyIV, contentIV, encData) are used after this point.
				Object[] tagHolder = { tag };
				SBUtils.freeAndNil(tagHolder);
				tag = (TElASN1ConstrainedTag) tagHolder[0];
			}

			// Derive the key encryption key from the passphrase.
			byte[][] countingKeyHolder = { countingKey };
			// The key-encryption key is 3 * 8 = 24 bytes, the 3DES key size.
			deriveKeyKDF2(vars, passphrase, salt, iterationCount, 3 * 8,
					countingKeyHolder);
			countingKey = countingKeyHolder[0];

			// Unwrap the content key: the last block is decrypted first, using the
			// previous ciphertext block as IV, and gives the IV for the remaining blocks.
			doubleIV = (byte[]) system.fpc_setlength_dynarr_generic(doubleIV,
					new byte[8], false, true);
			lastBlock = (byte[]) system.fpc_setlength_dynarr_generic(lastBlock,
					new byte[8], false, true);
			innerIV = (byte[]) system.fpc_setlength_dynarr_generic(innerIV,
					new byte[8], false, true);
			decData = (byte[]) system.fpc_setlength_dynarr_generic(decData,
					new byte[encKey != null ? encKey.length : 0], false, true);

			// encKey is at least 16 bytes and a multiple of 8 (checked above), so both offsets are
			// in range. For a 40-byte encKey, doubleIV is bytes 24..31 and lastBlock is bytes
			// 32..39.
			SBBufferUtils.sbMove(encKey, (encKey != null ? encKey.length : 0) - 16, doubleIV, 0, 8);
			SBBufferUtils.sbMove(encKey, (encKey != null ? encKey.length : 0) - 8, lastBlock, 0, 8);

			byte[][] innerIVHolder = { innerIV };
			// Decrypting the last block with the block before it as IV gives innerIV. The
			// remaining blocks need that IV, so this step must come first.
			des3EDEDecrypt(vars, countingKey, doubleIV, lastBlock, 0, 8,
					innerIVHolder, 0, false);
			innerIV = innerIVHolder[0];

			// Only the first length-8 bytes are decrypted here, because the last block was already
			// handled. With 40 bytes, 32 bytes are decrypted.
			int decDataLength = (encKey != null ? encKey.length : 0) - 8;
			byte[][] decDataHolder = { decData };
			des3EDEDecrypt(vars, countingKey, innerIV, encKey, 0, decDataLength,
					decDataHolder, 0, false);
			decData = decDataHolder[0];

			// Putting innerIV into the last 8 bytes gives the full first-pass plaintext. The outer
			// decryption with keyIV then runs over the whole buffer.
			SBBufferUtils.sbMove(innerIV, 0, decData, (encKey != null ? encKey.length : 0) - 8, 8);

			int decryptedLength = decData != null ? decData.length : 0;
			byte[][] keyBlockHolder = { encKey };
			// The result goes into a new holder seeded with encKey. Read keyBlock from the holder,
			// not from encKey.
			des3EDEDecrypt(vars, countingKey, keyIV, decData, 0, decryptedLength,
					keyBlockHolder, 0, false);
			byte[] keyBlock = keyBlockHolder[0];

			// The first byte holds the key length, bytes 1..3 check against bytes 4..6.
			if ((keyBlock == null) || (keyBlock.length < 28))
				throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");

			// 0x18 is 24, the 3DES key length. A wrong passphrase gives a random first byte, so it
			// is reported as a password error.
			if (((keyBlock[0] & 255) != 0x18))
				throw new EElX509Error(20482, "Invalid password");

			// Each of bytes 1..3 must OR with the matching byte 4..6 to 0xFF. Any other value
			// rejects the block.
			if ((((((keyBlock[4] & 255) | (keyBlock[1] & 255)) & 255) != 255)
					|| (((keyBlock[5] & 255) | (keyBlock[2] & 255)) & 255) != 255)
						|| (((keyBlock[6] & 255) | (keyBlock[3] & 255)) & 255) != 255)
				throw new EElX509Error(20485, "No private key found");

			contentKey = (byte[]) system.fpc_setlength_dynarr_generic(contentKey, new byte[24], false, true);
			// The content key is taken from offset 4, after the length byte and the three check
			// bytes.
			SBBufferUtils.sbMove(keyBlock, 4, contentKey, 0, 24);

			// Decrypt the content with the unwrapped key.
			decodedKeyData = (byte[]) system.fpc_setlength_dynarr_generic(decodedKeyData,
					new byte[encData != null ? encData.length : 0], false, true);
			int encDataLength = encData != null ? encData.length : 0;
			byte[][] decodedKeyDataHolder = { decodedKeyData };
			// Padding is on here, so the returned length can be shorter than encData. The buffer
			// is cut to that length just below.
			int keyDataLength = des3EDEDecrypt(vars, contentKey, contentIV, encData, 0,
					encDataLength, decodedKeyDataHolder, 0, true);
			decodedKeyData = (byte[]) system.fpc_setlength_dynarr_generic(decodedKeyDataHolder[0],
					new byte[keyDataLength], false, true);
			byte[] encryptionKey;
			byte[] hmacKey;

			tag = TElASN1ConstrainedTag.createInstance();

			try {
				// The decrypted content must be a single SEQUENCE of exactly five primitive
				// values. Only the first two are used.
				if (tag.loadFromBuffer(decodedKeyData)) {
					if ((tag.getCount() != 1) || (!tag.getField(0).checkType((byte) 0x30, true)))
						throw new EElX509Error(20485, "No private key found");

					tag1 = (TElASN1ConstrainedTag) tag.getField(0);

					if (((tag1.getCount() != 5) || (tag1.getField(0).getIsConstrained())) || (tag1.getField(1).getIsConstrained())
							|| (tag1.getField(2).getIsConstrained()) || (tag1.getField(3).getIsConstrained())
							|| (tag1.getField(4).getIsConstrained()))
						throw new EElX509Error(20485, "No private key found");

					encryptionKey = ((TElASN1SimpleTag) tag1.getField(0)).getContent();
					hmacKey = ((TElASN1SimpleTag) tag1.getField(1)).getContent();
				} else
					throw new EElX509Error(20485, "No private key found");
			} finally {
				Object[] tagHolder2 = { tag };
				SBUtils.freeAndNil(tagHolder2);
				tag = (TElASN1ConstrainedTag) tagHolder2[0];
			}

			// Rebuild the private key from the certificate's public part and the decrypted values.
			byte[] currentKey = ((TElRSAKeyMaterial) FKeyMaterial).getPublicModulus();
			byte[] currentExp  = ((TElRSAKeyMaterial) FKeyMaterial).getPublicExponent();

			// Empty values mean the decrypted content held no usable key, so this is reported as a
			// missing key rather than as bad ASN.1.
			if ((((encryptionKey != null ? encryptionKey.length : 0) == 0) || ((hmacKey != null ? hmacKey.length : 0) == 0)))
				throw new EElX509Error(20485, "No private key found");

			if ((((currentKey != null ? currentKey.length : 0) == 0) || ((currentExp != null ? currentExp.length : 0) == 0)))
				throw new EElX509Error(20495, "Invalid key material");

			// keyLen is reset to 0 so the first encode call sizes the output from zero.
			TSBInteger.assign(0).fpcDeepCopy(keyLen);

			// The first call only reports the needed buffer size.
			((TElRSAKeyMaterial) FKeyMaterial).encodePrivateKey(currentKey, 0, currentKey != null ? currentKey.length : 0, currentExp, 0,
					currentExp != null ? currentExp.length : 0, currentExp, 0, 0, encryptionKey, 0, encryptionKey != null ? encryptionKey.length : 0,
					hmacKey, 0, hmacKey != null ? hmacKey.length : 0, encodedKey, 0, keyLen);

			// The buffer is sized to the length reported by the first call before the second call
			// fills it.
			encodedKey = (byte[]) system.fpc_setlength_dynarr_generic(encodedKey, new byte[TSBInteger.assign(keyLen)], false, true);

			((TElRSAKeyMaterial) FKeyMaterial).encodePrivateKey(currentKey, 0, currentKey != null ? currentKey.length : 0, currentExp, 0,
					currentExp != null ? currentExp.length : 0, currentExp, 0, 0, encryptionKey, 0, encryptionKey != null ? encryptionKey.length : 0,
					hmacKey, 0, hmacKey != null ? hmacKey.length : 0, encodedKey, 0, keyLen);

			// Write the key for real.
			loadKeyFromBuffer(encodedKey, 0, TSBInteger.assign(keyLen));

			// The key is only counted as loaded when the certificate reports a private key and the
			// material is valid.
			if ((!getPrivateKeyExists()) || (!FKeyMaterial.getValid()))
				throw new EElX509Error(20485, "No private key found");
		} catch (Throwable thrown) {
			// Every failure, including the EElX509Error codes above, leaves through rethrowUnchecked.
			throw rethrowUnchecked(thrown);
		}
	}

	/**
	 * A count of 0 reads all bytes left in the stream. Otherwise the smaller of count and the
	 * remaining bytes is read.
	 */
	public final void loadKeyFromStreamPKCS15(TElStream stream, String passphrase, int count) {

		byte[] buffer = new byte[]{};
		int size = (int) (count != 0 ? SBUtils.min((long) (int) SBStreams.streamBytesRemaining(stream), (long) count) : SBStreams.streamBytesRemaining(stream));
		buffer = (byte[]) system.fpc_setlength_dynarr_generic(buffer, new byte[size], false, true);

		try {
			byte[][] bufferHolder = { buffer };
			SBStreams.streamRead(stream, bufferHolder, 0, buffer != null ? buffer.length : 0);
			buffer = bufferHolder[0];
			loadKeyFromBufferPKCS15(buffer, passphrase);
		} finally {
			// The read buffer is released even when parsing or decryption fails.
			byte[][] releaseHolder = { buffer };
			SBUtils.releaseArray(releaseHolder);
			buffer = releaseHolder[0];
		}

	}

	/**
	 * count is passed straight to streamToBuffer, so its meaning for 0 depends on that method.
	 */
	public final void loadKeyFromStreamPKCS15(InputStream stream, String passphrase, int count) {
		int size = count;
		loadKeyFromBufferPKCS15(SBUtils.streamToBuffer(stream, size), passphrase);
	}

	/**
	 * A null buffer is passed as length 0 to the ranged overload.
	 */
	public final int loadKeyFromBufferPVK(byte[] buffer, String passphrase) {
		return loadKeyFromBufferPVK(buffer, 0, buffer != null ? buffer.length : 0,
				passphrase);
	}

	/**
	 * Loads a private key from a PVK blob, which may also be Base64 or Unicode Base64 text.
	 * Returns 0 on success, 20481 for a malformed blob or a key that is not secret, and 20482 when
	 * the password matches neither key derivation.
	 */
	public final int loadKeyFromBufferPVK(byte[] buffer, int offset, int size, String password) {
		TPVKHeader Head = new TPVKHeader();
		TRC4Context RC4Ctx = new TRC4Context();
		byte[] Salt = new byte[0];
		byte[] KeyData = new byte[0];
		byte[] EncBlob = new byte[0];
		byte[] KeyBlob = new byte[0];
		byte[] ParsedKey = new byte[0];

		int Result;
		byte[] CBuffer = new byte[0];

		boolean KeyValid;

		try
		{
			// When the caller's whole array is the region, it is cloned as is; otherwise exactly
			// size bytes are copied out from offset.
			if ((offset == 0) && ((((buffer!=null)? Integer.valueOf(buffer.length): Integer.valueOf(0)).intValue()) <= size))
				CBuffer = SBBufferUtils.cloneArray(buffer);
			else
			{
				KeyData = (byte[]) system.fpc_setlength_dynarr_generic(KeyData, new byte[size], false, true);
				SBBufferUtils.sbMove(buffer, offset, KeyData, 0, size);
				CBuffer = KeyData;
			}
			// Text input is detected by content alone, so binary PVK data must not pass as a
			// Base64 sequence.
			if (SBPEM.isBase64UnicodeSequence(CBuffer, 0, (((CBuffer!=null)? Integer.valueOf(CBuffer.length): Integer.valueOf(0)).intValue())) )
			{
				EncBlob = (byte[]) system.fpc_setlength_dynarr_generic(EncBlob, new byte[size], false, true);
				byte[][] stRefEncBlob;
				stRefEncBlob = new byte[1][];
				system.fpc_initialize_array_dynarr(stRefEncBlob, 0);
				stRefEncBlob[0] = EncBlob;
				int[] stRefSize;
				stRefSize = new int[1];
				stRefSize[0] = size;
				try { SBEncoding.base64UnicodeDecode(CBuffer, stRefEncBlob, stRefSize); }
				finally { EncBlob = stRefEncBlob[0]; }
				// After decoding, size holds the decoded length rather than the input length.
				size = stRefSize[0];
			}
			else
				if (SBPEM.isBase64Sequence(CBuffer, 0, (((CBuffer!=null)? Integer.valueOf(CBuffer.length): Integer.valueOf(0)).intValue())) )
				{
					EncBlob = (byte[]) system.fpc_setlength_dynarr_generic(EncBlob, new byte[size], false, true);
					byte[][] stRefEncBlob2;
					stRefEncBlob2 = new byte[1][];
					system.fpc_initialize_array_dynarr(stRefEncBlob2, 0);
					stRefEncBlob2[0] = EncBlob;
					int[] stRefSize2;
					stRefSize2 = new int[1];
					stRefSize2[0] = size;
					try { SBEncoding.base64Decode(CBuffer, stRefEncBlob2, stRefSize2); }
					finally { EncBlob = stRefEncBlob2[0]; }
					size = stRefSize2[0];
				}
				else
					EncBlob = CBuffer;
			// Trims the decode buffer to the decoded length. For raw input EncBlob is CBuffer, so
			// this only matters on the text paths.
			EncBlob = (byte[]) system.fpc_setlength_dynarr_generic(EncBlob, new byte[size], false, true);

			// Base64-encoded input is decoded and loaded again
			if (CBuffer != EncBlob)
				return loadKeyFromBufferPVK(EncBlob, password);

			// 24 bytes is the fixed header, so shorter input cannot hold one.
			if (size < 24)
				return 20481;

			Head.magic = SBUtils.getInt32(CBuffer, 0);
			Head.reserved = SBUtils.getInt32(CBuffer, 4);
			Head.keytype = SBUtils.getInt32(CBuffer, 8);
			Head.encrypted = SBUtils.getInt32(CBuffer, 12);
			Head.saltlen = SBUtils.getInt32(CBuffer, 16);
			Head.keylen = SBUtils.getInt32(CBuffer, 20);

			// the 24-byte PVK header must be followed by exactly the salt and the key data
			if  (  ((Head.magic & 0xffffffff) != 0xb0b5f11e ) 
				|| (Head.reserved != 0) 
				|| (Head.keytype < 1) || (Head.keytype > 2) 
				|| (Head.encrypted < 0) || (Head.encrypted > 1)
				|| ((Head.saltlen != 0) && (Head.saltlen != 16)) 
				|| ((Head.saltlen + 24 + Head.keylen) != size) )
				return 20481;

			KeyBlob = (byte[]) system.fpc_setlength_dynarr_generic(KeyBlob, new byte[Head.keylen], false, true);

			// The unsigned compare also rejects a negative keylen, because it sorts above 8.
			if (Integer.compareUnsigned(Head.keylen, 8) < 0)
				return 20481;

			// the first 8 bytes of the key blob are stored unencrypted
			SBBufferUtils.sbMove(CBuffer, 24 + Head.saltlen, KeyBlob, 0, 8);

			// An encrypted flag with no salt falls through to the plain copy below, so the key
			// bytes are used undecrypted.
			if ((Head.encrypted == 1) && (Head.saltlen == 16))
			{
				Salt = (byte[]) system.fpc_setlength_dynarr_generic(Salt, new byte[16], false, true);
				SBBufferUtils.sbMove(CBuffer, 24, Salt, 0, (((Salt!=null)? Integer.valueOf(Salt.length): Integer.valueOf(0)).intValue()));
				// pvk_CheckKey reads the 4 bytes right after the plain 8, so the blob must hold at
				// least 12 bytes.
				if (Head.keylen - 8 < 4)
					return 20481;

				byte[] DerivedKey = SBX509.pvk_DeriveKey(SBUtils.bytesOfString(password), Salt, false);
				byte[][] stRefKeyBlob;
				stRefKeyBlob = new byte[1][];
				system.fpc_initialize_array_dynarr(stRefKeyBlob, 0);
				stRefKeyBlob[0] = KeyBlob;
				// Bytes 8 to 11 go to pvk_CheckKey at blob offset 8, and RC4Ctx is kept from that
				// call. The tail decryption below reuses it, so the order of these calls must not
				// change.
				KeyValid = SBX509.pvk_CheckKey(DerivedKey, CBuffer, (24 + Head.saltlen + 8), stRefKeyBlob, 8, RC4Ctx);
				KeyBlob = stRefKeyBlob[0];

				// retry with the other kind of key derivation
				if (!KeyValid)
				{
					// The second attempt uses the same salt and password and flips only the last
					// derivation flag.
					byte[] DerivedKey2 = SBX509.pvk_DeriveKey(SBUtils.bytesOfString(password), Salt, true);
					byte[][] stRefKeyBlob2;
					stRefKeyBlob2 = new byte[1][];
					system.fpc_initialize_array_dynarr(stRefKeyBlob2, 0);
					stRefKeyBlob2[0] = KeyBlob;
					KeyValid = SBX509.pvk_CheckKey(DerivedKey2, CBuffer, (24 + Head.saltlen + 8), stRefKeyBlob2, 8, RC4Ctx);
					KeyBlob = stRefKeyBlob2[0];
					if (!KeyValid)
						return 20482;
				}

				// The ciphertext after the first 12 bytes is decrypted with the same RC4Ctx and
				// placed at KeyBlob offset 12. Keylen 596 gives 584 bytes here.
				EncBlob = (byte[]) system.fpc_setlength_dynarr_generic(EncBlob, new byte[Head.keylen - 12], false, true);
				SBBufferUtils.sbMove(CBuffer, (24 + Head.saltlen + 12), EncBlob, 0, (((EncBlob!=null)? Integer.valueOf(EncBlob.length): Integer.valueOf(0)).intValue()));
				byte[][] stRefEncBlob3;
				stRefEncBlob3 = new byte[1][];
				system.fpc_initialize_array_dynarr(stRefEncBlob3, 0);
				stRefEncBlob3[0] = EncBlob;
				SBRC4.decrypt(RC4Ctx, EncBlob, stRefEncBlob3, Head.keylen - 12);
				EncBlob = stRefEncBlob3[0];
				SBBufferUtils.sbMove(EncBlob, 0, KeyBlob, 12, Head.keylen - 12);
			}
			else
				SBBufferUtils.sbMove(CBuffer, (24 + Head.saltlen + 8), KeyBlob, 8, (((KeyBlob!=null)? Integer.valueOf(KeyBlob.length): Integer.valueOf(0)).intValue()) - 8);

			// the first call only reports the size needed for the parsed key
			byte[][] stRefParsedKey;
			stRefParsedKey = new byte[1][];
			system.fpc_initialize_array_dynarr(stRefParsedKey, 0);
			stRefParsedKey[0] = ParsedKey;
			int[] stRefKeySize;
			stRefKeySize = new int[1];
			stRefKeySize[0] = 0;
			int[] stRefcbSize;
			stRefcbSize = new int[1];
			// The first call is made with a zero size, so its result is ignored and only the size
			// it reports is kept.
			SBMSKeyBlob.parseMSKeyBlob(KeyBlob, stRefParsedKey, stRefKeySize, stRefcbSize);
			ParsedKey = stRefParsedKey[0];

			ParsedKey = (byte[]) system.fpc_setlength_dynarr_generic(ParsedKey, new byte[stRefKeySize[0]], false, true);
			byte[][] stRefParsedKey2;
			stRefParsedKey2 = new byte[1][];
			system.fpc_initialize_array_dynarr(stRefParsedKey2, 0);
			stRefParsedKey2[0] = ParsedKey;
			int[] stRefKeySize2;
			stRefKeySize2 = new int[1];
			stRefKeySize2[0] = stRefKeySize[0];
			int[] stRefcbSize2;
			stRefcbSize2 = new int[1];
			// The second call, with a buffer of the reported size, produces the result code the
			// method returns.
			Result = SBMSKeyBlob.parseMSKeyBlob(KeyBlob, stRefParsedKey2, stRefKeySize2, stRefcbSize2);
			ParsedKey = stRefParsedKey2[0];

			// With FCheckFormatOnly set, a successful parse returns 0 without loading anything
			// into this certificate.
			if ((Result == 0) && !FCheckFormatOnly)
			{
				// The buffer is trimmed to the length reported by the second parse before loading.
				ParsedKey = (byte[]) system.fpc_setlength_dynarr_generic(ParsedKey, new byte[stRefKeySize2[0]], false, true);
				loadKeyFromBuffer(ParsedKey);
				// A loaded key that is not secret counts as a format failure.
				if ((FKeyMaterial != null) && !FKeyMaterial.getSecretKey())
					Result = 20481;
			}

			return Result;
		}
		finally
		{
			byte[][] stRefEncBlob4;
			stRefEncBlob4 = new byte[1][];
			system.fpc_initialize_array_dynarr(stRefEncBlob4, 0);
			stRefEncBlob4[0] = EncBlob;
			byte[][] stRefKeyBlob3;
			stRefKeyBlob3 = new byte[1][];
			system.fpc_initialize_array_dynarr(stRefKeyBlob3, 0);
			stRefKeyBlob3[0] = KeyBlob;
			byte[][] stRefParsedKey3;
			stRefParsedKey3 = new byte[1][];
			system.fpc_initialize_array_dynarr(stRefParsedKey3, 0);
			stRefParsedKey3[0] = ParsedKey;
			// This runs on every return path, including the recursive and error returns, and
			// releases the intermediate key buffers.
			SBUtils.releaseArrays(stRefEncBlob4, stRefKeyBlob3, stRefParsedKey3);
			EncBlob = stRefEncBlob4[0]; KeyBlob = stRefKeyBlob3[0]; ParsedKey = stRefParsedKey3[0];
		}
	}

	public final int loadKeyFromBufferNET(byte[] buffer, String password) {
		return loadKeyFromBufferNET(buffer, 0, (((buffer!=null)? Integer.valueOf(buffer.length): Integer.valueOf(0)).intValue()), password);
	}

	/**
	 * This NET save is never supported here. It always sets buffer[0] to null and returns -1.
	 */
	public final int saveKeyToBufferNET(byte[][] buffer) {
		int result;
		buffer[0] = null;
		result = -1;
		return result;
	}

	// PKCS#7

	public final int saveToBufferSPC(byte[][] buffer) {
		int result;
		buffer[0] = null;
		int[] stRefSize;
		stRefSize = new int[1];
		stRefSize[0] = 0;
		byte[][] stRefBuffer;
		stRefBuffer = new byte[1][];
		system.fpc_initialize_array_dynarr(stRefBuffer, 0);
		stRefBuffer[0] = buffer[0];
		result = saveToBufferSPC(stRefBuffer, stRefSize);
		buffer[0] = stRefBuffer[0];
		buffer[0] = (byte[]) system.fpc_setlength_dynarr_generic(buffer[0], new byte[stRefSize[0]], false, true);
		byte[][] stRefBuffer2;
		stRefBuffer2 = new byte[1][];
		system.fpc_initialize_array_dynarr(stRefBuffer2, 0);
		stRefBuffer2[0] = buffer[0];
		int[] stRefSize2;
		stRefSize2 = new int[1];
		stRefSize2[0] = stRefSize[0];
		result = saveToBufferSPC(stRefBuffer2, stRefSize2);
		buffer[0] = stRefBuffer2[0];
		buffer[0] = (byte[]) system.fpc_setlength_dynarr_generic(buffer[0], new byte[stRefSize2[0]], false, true);
		return result;
	}

	/**
	 * Wraps this certificate alone in a PKCS#7 SignedData message of version 1. size[0] is the
	 * capacity on input and the written or needed length on output.
	 */
	public final int saveToBufferSPC(byte[][] buffer, int[] size) {
		int result;
		TElPKCS7Message OutputMsg =  new TElPKCS7Message();
		try
		{
			OutputMsg.setContentType(TSBPKCS7ContentType.ctSignedData);
			OutputMsg.getSignedData().setVersion(1);
			OutputMsg.getSignedData().getCertificates().add(this,  true);
			byte[][] stRefBuffer;
			stRefBuffer = new byte[1][];
			system.fpc_initialize_array_dynarr(stRefBuffer, 0);
			stRefBuffer[0] = buffer[0];
			int[] stRefSize;
			stRefSize = new int[1];
			stRefSize[0] = size[0];
			// Any save failure, including a buffer that is too small, is reported as 20487.
			try { result = (OutputMsg.saveToBuffer(stRefBuffer, stRefSize)) ? 0 : 20487; }
			finally { buffer[0] = stRefBuffer[0]; size[0] = stRefSize[0]; }
		}
		finally
		{
			// The message is freed even when saving throws.
			Object[] stRefOutputMsg = new Object[] {OutputMsg};
			SBUtils.freeAndNil(stRefOutputMsg);
			OutputMsg = (TElPKCS7Message) stRefOutputMsg[0];
		}
		return result;
	}

	/**
	 * Uses the same two-pass sizing. Nothing is written to the stream unless the second pass
	 * returns 0.
	 */
	public final int saveToStreamSPC(TElStream stream) {
		byte[] keyData;
		keyData = new byte[0];
		int result;
		int[] stRefSize;
		stRefSize = new int[1];
		stRefSize[0] = 0;
		byte[][] stRefBuffer;
		stRefBuffer = new byte[1][];
		system.fpc_initialize_array_dynarr(stRefBuffer, 0);
		stRefBuffer[0] = keyData;
		result = saveToBufferSPC(stRefBuffer, stRefSize);
		keyData = stRefBuffer[0];
		keyData = (byte[]) system.fpc_setlength_dynarr_generic(keyData, new byte[stRefSize[0]], false, true);
		byte[][] stRefBuffer2;
		stRefBuffer2 = new byte[1][];
		system.fpc_initialize_array_dynarr(stRefBuffer2, 0);
		stRefBuffer2[0] = keyData;
		int[] stRefSize2;
		stRefSize2 = new int[1];
		stRefSize2[0] = stRefSize[0];
		result = saveToBufferSPC(stRefBuffer2, stRefSize2);
		keyData = stRefBuffer2[0];
		if (result == 0)
			SBStreams.streamWrite(stream, keyData, 0, stRefSize2[0]);
		byte[][] stRefKeyData;
		stRefKeyData = new byte[1][];
		system.fpc_initialize_array_dynarr(stRefKeyData, 0);
		stRefKeyData[0] = keyData;
		try { SBUtils.releaseArray(stRefKeyData); }
		finally { keyData = stRefKeyData[0]; }
		return result;
	}

	/**
	 * Unlike the TElStream overload, this one does not release the key buffer after writing.
	 */
	public final int saveToStreamSPC(OutputStream stream) throws IOException {
		byte[] keyData;
		keyData = new byte[0];
		int result;
		int[] stRefSize;
		stRefSize = new int[1];
		stRefSize[0] = 0;
		byte[][] stRefBuffer;
		stRefBuffer = new byte[1][];
		system.fpc_initialize_array_dynarr(stRefBuffer, 0);
		stRefBuffer[0] = keyData;
		result = saveToBufferSPC(stRefBuffer, stRefSize);
		keyData = stRefBuffer[0];
		keyData = (byte[]) system.fpc_setlength_dynarr_generic(keyData, new byte[stRefSize[0]], false, true);
		byte[][] stRefBuffer2;
		stRefBuffer2 = new byte[1][];
		system.fpc_initialize_array_dynarr(stRefBuffer2, 0);
		stRefBuffer2[0] = keyData;
		int[] stRefSize2;
		stRefSize2 = new int[1];
		stRefSize2[0] = stRefSize[0];
		result = saveToBufferSPC(stRefBuffer2, stRefSize2);
		keyData = stRefBuffer2[0];
		if (result == 0)
			stream.write(SBUtils.byteArrayToJByteArray(keyData), 0, stRefSize2[0]);
		
		return result;
	}

	// PKCS#8 support

	public final int loadKeyFromBufferPKCS8(byte[] buffer, int offset, int size, String password) {
		int result;
		TElPKCS8PrivateKey Asn1Key =  new TElPKCS8PrivateKey();
		try
		{
			result = Asn1Key.loadFromBuffer(buffer, offset, size, password);
			if (result == 0)
			{
				byte[] keyMaterial = Asn1Key.getKeyMaterial();
				byte[] keyMaterial2 = Asn1Key.getKeyMaterial();
				loadKeyFromBuffer(keyMaterial, 0, (((keyMaterial2!=null)? Integer.valueOf(keyMaterial2.length): Integer.valueOf(0)).intValue()));
			}
		}
		finally
		{
			Object[] stRefAsn1Key = new Object[] {Asn1Key};
			SBUtils.freeAndNil(stRefAsn1Key);
			Asn1Key = (TElPKCS8PrivateKey) stRefAsn1Key[0];
		}
		return result;
	}

	public final int loadKeyFromBufferPKCS8(byte[] buffer, String password) {
		return loadKeyFromBufferPKCS8(buffer, 0, (((buffer!=null)? Integer.valueOf(buffer.length): Integer.valueOf(0)).intValue()), password);
	}

	public final int loadKeyFromStreamPKCS8(TElStream stream, String password, int count) {
		int result;
		TElPKCS8PrivateKey Asn1Key =  new TElPKCS8PrivateKey();
		try
		{
			result = Asn1Key.loadFromStream(stream, password, count);
			if (result == 0)
			{
				byte[] keyMaterial = Asn1Key.getKeyMaterial();
				byte[] keyMaterial2 = Asn1Key.getKeyMaterial();
				loadKeyFromBuffer(keyMaterial, 0, (((keyMaterial2!=null)? Integer.valueOf(keyMaterial2.length): Integer.valueOf(0)).intValue()));
			}
		}
		finally
		{
			Object[] stRefAsn1Key = new Object[] {Asn1Key};
			SBUtils.freeAndNil(stRefAsn1Key);
			Asn1Key = (TElPKCS8PrivateKey) stRefAsn1Key[0];
		}
		return result;
	}

	public final int loadKeyFromStreamPKCS8(InputStream stream, String password, int count) {
		int result;
		TElPKCS8PrivateKey Asn1Key =  new TElPKCS8PrivateKey();
		try
		{
			result = Asn1Key.loadFromStream(stream, password, count);
			if (result == 0)
			{
				byte[] keyMaterial = Asn1Key.getKeyMaterial();
				byte[] keyMaterial2 = Asn1Key.getKeyMaterial();
				loadKeyFromBuffer(keyMaterial, 0, (((keyMaterial2!=null)? Integer.valueOf(keyMaterial2.length): Integer.valueOf(0)).intValue()));
			}
		}
		finally
		{
			Object[] stRefAsn1Key = new Object[] {Asn1Key};
			SBUtils.freeAndNil(stRefAsn1Key);
			Asn1Key = (TElPKCS8PrivateKey) stRefAsn1Key[0];
		}
		return result;
	}

	/**
	 * The raw key is obtained by two-pass sizing and then wrapped as PKCS#8 under the
	 * certificate's public key algorithm OID.
	 */
	public final int saveKeyToBufferPKCS8(byte[][] buffer, int[] size, String password) {
		byte[] keyDER;
		keyDER = SBUtils.emptyArray();

		TElPKCS8PrivateKey Asn1Key =  new TElPKCS8PrivateKey();
		try
		{
			byte[][] stRefBuffer;
			stRefBuffer = new byte[1][];
			system.fpc_initialize_array_dynarr(stRefBuffer, 0);
			stRefBuffer[0] = keyDER;
			int[] stRefSize;
			stRefSize = new int[1];
			stRefSize[0] = 0;
			saveKeyToBuffer(stRefBuffer, stRefSize);
			keyDER = stRefBuffer[0];
			keyDER = (byte[]) system.fpc_setlength_dynarr_generic(keyDER, new byte[stRefSize[0]], false, true);
			byte[][] stRefBuffer2;
			stRefBuffer2 = new byte[1][];
			system.fpc_initialize_array_dynarr(stRefBuffer2, 0);
			stRefBuffer2[0] = keyDER;
			int[] stRefSize2;
			stRefSize2 = new int[1];
			stRefSize2[0] = stRefSize[0];
			saveKeyToBuffer(stRefBuffer2, stRefSize2);
			keyDER = stRefBuffer2[0];
			keyDER = (byte[]) system.fpc_setlength_dynarr_generic(keyDER, new byte[stRefSize2[0]], false, true);
			// The algorithm and its parameters (an EC key's curve) come from the certificate, so
			// they must match the key that saveKeyToBuffer produced. A password encrypts it with
			// 3DES under PBES2, as an RSA key material's PKCS#8 is.
			Asn1Key.setKeyAlgorithm(getPublicKeyAlgorithmIdentifier().getAlgorithmOID());
			Asn1Key.setKeyAlgorithmParams(getPublicKeyAlgorithmIdentifier().writeParameters());
			Asn1Key.setUseNewFeatures(true);
			Asn1Key.setSymmetricAlgorithm(28675);
			Asn1Key.setKeyMaterial(keyDER);
			int[] stRefcbSize;
			stRefcbSize = new int[1];
			stRefcbSize[0] = size[0];
			// Writes into buffer[0] from offset 0. size[0] is the capacity on input and the
			// resulting length on output.
			int result = Asn1Key.saveToBuffer(buffer[0], 0, stRefcbSize, password, false);
			size[0] = stRefcbSize[0];
			byte[][] stRefKeyDER;
			stRefKeyDER = new byte[1][];
			system.fpc_initialize_array_dynarr(stRefKeyDER, 0);
			stRefKeyDER[0] = keyDER;
			// The unwrapped DER key is released before returning.
			try { SBUtils.releaseArray(stRefKeyDER); }
			finally { keyDER = stRefKeyDER[0]; }
			return result;
		}
		finally
		{
			Object[] stRefAsn1Key = new Object[] {Asn1Key};
			SBUtils.freeAndNil(stRefAsn1Key);
			Asn1Key = (TElPKCS8PrivateKey) stRefAsn1Key[0];
		}
	}

	/**
	 * The first pass, with a zero size, only learns the required length, and the second fills an
	 * array of that length.
	 */
	public final int saveKeyToBufferPKCS8(byte[][] buffer, String password) {
		int result;
		buffer[0] = null;
		int[] stRefSize;
		stRefSize = new int[1];
		stRefSize[0] = 0;
		byte[][] stRefBuffer;
		stRefBuffer = new byte[1][];
		system.fpc_initialize_array_dynarr(stRefBuffer, 0);
		stRefBuffer[0] = buffer[0];
		result = saveKeyToBufferPKCS8(stRefBuffer, stRefSize, password);
		buffer[0] = stRefBuffer[0];
		buffer[0] = (byte[]) system.fpc_setlength_dynarr_generic(buffer[0], new byte[stRefSize[0]], false, true);
		byte[][] stRefBuffer2;
		stRefBuffer2 = new byte[1][];
		system.fpc_initialize_array_dynarr(stRefBuffer2, 0);
		stRefBuffer2[0] = buffer[0];
		int[] stRefSize2;
		stRefSize2 = new int[1];
		stRefSize2[0] = stRefSize[0];
		result = saveKeyToBufferPKCS8(stRefBuffer2, stRefSize2, password);
		buffer[0] = stRefBuffer2[0];
		buffer[0] = (byte[]) system.fpc_setlength_dynarr_generic(buffer[0], new byte[stRefSize2[0]], false, true);
		return result;
	}

	public final int saveKeyToStreamPKCS8(TElStream stream, String password) {
		byte[] keyData;
		keyData = SBUtils.emptyArray();

		int result;
		int[] stRefSize;
		stRefSize = new int[1];
		stRefSize[0] = 0;
		byte[][] stRefBuffer;
		stRefBuffer = new byte[1][];
		system.fpc_initialize_array_dynarr(stRefBuffer, 0);
		stRefBuffer[0] = keyData;
		result = saveKeyToBufferPKCS8(stRefBuffer, stRefSize, password);
		keyData = stRefBuffer[0];
		keyData = (byte[]) system.fpc_setlength_dynarr_generic(keyData, new byte[stRefSize[0]], false, true);
		byte[][] stRefBuffer2;
		stRefBuffer2 = new byte[1][];
		system.fpc_initialize_array_dynarr(stRefBuffer2, 0);
		stRefBuffer2[0] = keyData;
		int[] stRefSize2;
		stRefSize2 = new int[1];
		stRefSize2[0] = stRefSize[0];
		result = saveKeyToBufferPKCS8(stRefBuffer2, stRefSize2, password);
		keyData = stRefBuffer2[0];
		// The stream gets data only when the second pass succeeds. The key buffer is released
		// either way.
		if (result == 0)
			SBStreams.streamWrite(stream, keyData, 0, stRefSize2[0]);
		byte[][] stRefKeyData;
		stRefKeyData = new byte[1][];
		system.fpc_initialize_array_dynarr(stRefKeyData, 0);
		stRefKeyData[0] = keyData;
		try { SBUtils.releaseArray(stRefKeyData); }
		finally { keyData = stRefKeyData[0]; }
		return result;
	}

	/**
	 * Certificate wrapper that keeps the parsed TBS fields in FtbsCertificate, the key material in
	 * FKeyMaterial and the encoded certificate bytes in FPData.
	 */
	/**
	 * Writes the private key as PKCS#8 by calling saveKeyToBufferPKCS8 twice: once with an empty
	 * buffer to learn the size, then with a buffer of that size. Nothing is written unless the
	 * second call returns 0, and that code is returned either way.
	 */
	public final int saveKeyToStreamPKCS8(OutputStream stream, String password)
		throws IOException
	{
		byte[] rawPrivKey = new byte[0];
		byte[][] buffer = new byte[1][];
		system.fpc_initialize_array_dynarr(buffer, 0);
		buffer[0] = rawPrivKey;
		int[] size = new int[1];
		int[] ms = {0};
		// first call only reports the required buffer size
		saveKeyToBufferPKCS8(buffer, ms, password);
		rawPrivKey = buffer[0];
		byte[] tmpBuffer = new byte[ms[0]];
		size[0] = ms[0];
		// The buffer is sized from ms, which holds the size reported by the first call; size is a
		// separate holder so the second call can report the length actually used.
		byte[] privKey = (byte []) system.fpc_setlength_dynarr_generic(rawPrivKey, tmpBuffer, false, true);
		byte[][] privKeyRef = new byte[1][];
		system.fpc_initialize_array_dynarr(privKeyRef, 0);
		privKeyRef[0] = privKey;
		int result = saveKeyToBufferPKCS8(privKeyRef, size, password);
		privKey = privKeyRef[0];
		if (result == 0)
			stream.write(SBUtils.byteArrayToJByteArray(privKey), 0, size[0]);

		return result;
	}

	public final boolean isKeyValid()
	{
		boolean result = false;
		// Without a private key the result is false and FKeyMaterial is not consulted.
		if (!getPrivateKeyExists())
			return result;

		result = FKeyMaterial.getValid();

		return result;
	}

	public final boolean getCanEncrypt()
	{
		return (getPublicKeyAlgorithm() == 0) || (getPublicKeyAlgorithm() == 12);
	}

	public final boolean getCanSign()
	{
		int algorithm = getPublicKeyAlgorithm();
		return (algorithm == 0) ||
			   (algorithm == 4) ||
			   (algorithm == 11) ||
			   (algorithm == 21);
	}

	public final byte getVersion()
	{
		return ((byte)((FtbsCertificate.FVersion) & 0xFF));
	}

	public final void setVersion(byte value)
	{
		FtbsCertificate.FVersion = ((byte)((value) & 0xFF));
	}

	public final byte[] getSerialNumber()
	{
		return FtbsCertificate.FSerialNumber;
	}

	public void setSerialNumber(byte[] value)
	{
		byte[] tmp = SBBufferUtils.cloneArray(value);
		FtbsCertificate.FSerialNumber = tmp;
	}

	public final byte[] getIssuerUniqueID()
	{
		return FtbsCertificate.FIssuerUniqueID;
	}

	public final byte[] getSubjectUniqueID()
	{
		return FtbsCertificate.FSubjectUniqueID;
	}

	public final boolean getPrivateKeyExtractable()
	{
		return FKeyMaterial.getExportable();
	}

	/**
	 * For algorithm 0 the digest covers only the modulus with leading zero bytes removed, so a
	 * sign-padded modulus such as 00 C3 ... hashes the same as C3 ...; the exponent is read but
	 * not hashed. Other algorithms hash the raw SubjectPublicKeyInfo bytes.
	 */
	public final TMessageDigest160 getKeyHashSHA1()
	{
		TMessageDigest160 result = new TMessageDigest160();
		byte[] modulus = new byte[0];
		byte[] exponent = new byte[0];
		if (getPublicKeyAlgorithm() == 0)
		{
			byte[][] rsaModulus = new byte[1][];
			system.fpc_initialize_array_dynarr(rsaModulus, 0);
			rsaModulus[0] = modulus;
			int[] rsaModulusSize = {0};
			byte[][] rsaExponent = new byte[1][];
			system.fpc_initialize_array_dynarr(rsaExponent, 0);
			rsaExponent[0] = exponent;
			int[] rsaExponentSize = {0};
			// first call only reports the required sizes
			getRSAParams(rsaModulus, rsaModulusSize, rsaExponent, rsaExponentSize);
			// Buffers are sized from the lengths reported by the first getRSAParams call, and the
			// second call fills them.
			byte [] tmpBuffer0 = new byte[rsaModulusSize[0]];
			modulus = (byte []) system.fpc_setlength_dynarr_generic(rsaModulus[0], tmpBuffer0, false, true);
			byte [] tmpBuffer1 = new byte[rsaExponentSize[0]];
			exponent = (byte []) system.fpc_setlength_dynarr_generic(rsaExponent[0], tmpBuffer1, false, true);
			system.fpc_initialize_array_dynarr(rsaModulus, 0);
			rsaModulus[0] = modulus;
			system.fpc_initialize_array_dynarr(rsaExponent, 0);
			rsaExponent[0] = exponent;
			getRSAParams(rsaModulus, rsaModulusSize, rsaExponent, rsaExponentSize);
			modulus = rsaModulus[0];
			int modulusSize = rsaModulusSize[0];
			exponent = rsaExponent[0];
			int pos;
			// remove leading zeros
			for (pos = 0; pos < modulusSize; pos++)
				if ((modulus[pos] & 0xFF) != 0)
					break;

			// A modulus that is empty or all zeros hashes as an empty input.
			if (modulusSize <= pos)
				SBSHA.hashSHA1(SBUtils.emptyArray()).fpcDeepCopy(result);
			else
				SBSHA.hashSHA1(SBBufferUtils.cloneArray(modulus, pos, modulusSize - pos)).fpcDeepCopy(result);
		}
		else
			SBSHA.hashSHA1(FtbsCertificate.FSubjectPublicKeyInfo.FRawData).fpcDeepCopy(result);


		// Runs on both branches; on the non-RSA path the arrays are still the empty ones set at
		// the top.
		byte[][] modulusRef = new byte[1][];
		system.fpc_initialize_array_dynarr(modulusRef, 0);
		modulusRef[0] = modulus;
		byte[][] exponentRef = new byte[1][];
		system.fpc_initialize_array_dynarr(exponentRef, 0);
		exponentRef[0] = exponent;
		SBUtils.releaseArrays(modulusRef, exponentRef);
		modulus = modulusRef[0];
		exponent = exponentRef[0];
		return result;
	}

	/**
	 * Same rule as getKeyHashSHA1: leading zeros are stripped from the modulus for algorithm 0,
	 * otherwise the raw SubjectPublicKeyInfo is hashed. A null input is hashed with length 0.
	 */
	public final TMessageDigest256 getKeyHashSHA256()
	{
		TMessageDigest256 result = new TMessageDigest256();
		byte[] modulus = new byte[0];
		byte[] exponent = new byte[0];
		if (getPublicKeyAlgorithm() == 0)
		{
			byte[][] rsaModulus = new byte[1][];
			system.fpc_initialize_array_dynarr(rsaModulus, 0);
			rsaModulus[0] = modulus;
			int[] rsaModulusSize = {0};
			byte[][] rsaExponent = new byte[1][];
			system.fpc_initialize_array_dynarr(rsaExponent, 0);
			rsaExponent[0] = exponent;
			int[] rsaExponentSize = {0};
			// first call only reports the required sizes
			getRSAParams(rsaModulus, rsaModulusSize, rsaExponent, rsaExponentSize);
			byte [] tmpBuffer0 = new byte[rsaModulusSize[0]];
			modulus = (byte []) system.fpc_setlength_dynarr_generic(rsaModulus[0], tmpBuffer0, false, true);
			byte [] tmpBuffer1 = new byte[rsaExponentSize[0]];
			exponent = (byte []) system.fpc_setlength_dynarr_generic(rsaExponent[0], tmpBuffer1, false, true);
			system.fpc_initialize_array_dynarr(rsaModulus, 0);
			rsaModulus[0] = modulus;
			system.fpc_initialize_array_dynarr(rsaExponent, 0);
			rsaExponent[0] = exponent;
			getRSAParams(rsaModulus, rsaModulusSize, rsaExponent, rsaExponentSize);
			modulus = rsaModulus[0];
			int modulusSize = rsaModulusSize[0];
			exponent = rsaExponent[0];
			int pos;
			// remove leading zeros
			for (pos = 0; pos < modulusSize;  pos++)
				if ((modulus[pos] & 0xFF) != 0)
					break;
			if (modulusSize <= pos)
			{
				SBSHA2.hashSHA256(SBUtils.emptyArray(), 0, 0).fpcDeepCopy(result);
			}
			else
			{
				byte[] tmpBuffer = SBBufferUtils.cloneArray(modulus, pos, modulusSize - pos);
				SBSHA2.hashSHA256(tmpBuffer, 0, tmpBuffer != null ? tmpBuffer.length : 0).fpcDeepCopy(result);
				byte[][] tmpBuffer_ref = new byte[1][];
				system.fpc_initialize_array_dynarr(tmpBuffer_ref, 0);
				tmpBuffer_ref[0] = tmpBuffer;
				// The trimmed copy of the modulus is released as soon as it has been hashed.
				SBUtils.releaseArray(tmpBuffer_ref);
				tmpBuffer = tmpBuffer_ref[0];
			}
		}
		else
		SBSHA2.hashSHA256(FtbsCertificate.FSubjectPublicKeyInfo.FRawData, 0, FtbsCertificate.FSubjectPublicKeyInfo.FRawData != null ? FtbsCertificate.FSubjectPublicKeyInfo.FRawData.length : 0).fpcDeepCopy(result);

		byte[][] modulusRef = new byte[1][];
		system.fpc_initialize_array_dynarr(modulusRef, 0);
		modulusRef[0] = modulus;
		byte[][] exponentRef = new byte[1][];
		system.fpc_initialize_array_dynarr(exponentRef, 0);
		exponentRef[0] = exponent;
		SBUtils.releaseArrays(modulusRef, exponentRef);
		modulus = modulusRef[0];
		exponent = exponentRef[0];
		return result;
	}

	public final byte[] getCertificateHash(int hashAlgorithm)
	{
		// Hashes the stored certificate encoding FPData; a null FPData is hashed with length 0.
		return TElHashFunction.hash(TElHashFunction.class, hashAlgorithm, FPData, 0, FPData != null ? FPData.length : 0);
	}

	/**
	 * Hashes the full public key info with algorithm 28929 and no explicit crypto provider.
	 */
	public final byte[] getZIPCertIdentifier()
	{
		byte[] pbPubKey = getFullPublicKeyInfo();
		TElHashFunction hash0 = null;

        try
        {
            hash0 = new TElHashFunction(28929, (TElCustomCryptoProvider) null);
            hash0.update(pbPubKey);
            byte[] result = hash0.finish();
            return result;
        }
        finally
        {
        	Object[] tmpObj0 = new Object[]{hash0};
            SBUtils.freeAndNil(tmpObj0);
        	hash0 = (TElHashFunction)tmpObj0[0];
            byte[][] tmpArray = new byte[1][];
            system.fpc_initialize_array_dynarr(tmpArray, 0);
            tmpArray[0] = pbPubKey;
            SBUtils.releaseArray(tmpArray);
            pbPubKey = tmpArray[0];
        }
	}

	/**
	 * Returns true when keyBlob holds the private key matching this certificate's public key. A
	 * blob that fails to decode yields false rather than an exception for RSA and DSA, while EC
	 * decoding errors go to the default exception handler, which decides whether they propagate.
	 */
	public final boolean keyCorresponds(byte[] keyBlob)
	{
		try
		{
			// The buffers are shared by the RSA and DSA branches and are released together at the end.
			byte[] modulusOrP = new byte[0];
			byte[] exponentOrQ = new byte[0];
			byte[] keyModulusOrG = new byte[0];
			byte[] keyExponentOrY = new byte[0];
			byte[] privateExponentOrKeyP = new byte[0];
			byte[] keyQ = new byte[0];
			byte[] keyG = new byte[0];
			byte[] keyY = new byte[0];
			byte[] keyX = new byte[0];

			boolean result;
			try
			{
				// Algorithm codes 0, 11 and 12 all take the RSA path and are compared the same
				// way.
				if (getPublicKeyAlgorithm() == 0 || getPublicKeyAlgorithm() == 11 || getPublicKeyAlgorithm() == 12)
				{
					// RSA: the certificate's modulus and public exponent must match the private key's
					modulusOrP = (byte[]) system.fpc_setlength_dynarr_generic(modulusOrP, new byte[0], false, true);
					exponentOrQ = (byte[]) system.fpc_setlength_dynarr_generic(exponentOrQ, new byte[0], false, true);
					// The first call only reports the sizes
					byte[][] modulus = {modulusOrP};
					int[] modulusSize = {0};
					byte[][] exponent = {exponentOrQ};
					int[] exponentSize = {0};
					getRSAParams(modulus, modulusSize, exponent, exponentSize);
					modulusOrP = modulus[0];
					exponentOrQ = exponent[0];
					// Each buffer is resized to the length reported by the first call, so the
					// second call has room to fill it.
					modulusOrP = (byte[]) system.fpc_setlength_dynarr_generic(modulusOrP, new byte[modulusSize[0]], false, true);
					exponentOrQ = (byte[]) system.fpc_setlength_dynarr_generic(exponentOrQ, new byte[exponentSize[0]], false, true);
					modulus[0] = modulusOrP;
					exponent[0] = exponentOrQ;
					getRSAParams(modulus, modulusSize, exponent, exponentSize);
					modulusOrP = modulus[0];
					exponentOrQ = exponent[0];
					// The buffers are trimmed again to the sizes reported by the second call, so
					// the comparison sees only the bytes actually written.
					modulusOrP = (byte[]) system.fpc_setlength_dynarr_generic(modulusOrP, new byte[modulusSize[0]], false, true);
					exponentOrQ = (byte[]) system.fpc_setlength_dynarr_generic(exponentOrQ, new byte[exponentSize[0]], false, true);

					keyModulusOrG = (byte[]) system.fpc_setlength_dynarr_generic(keyModulusOrG, new byte[0], false, true);
					keyExponentOrY = (byte[]) system.fpc_setlength_dynarr_generic(keyExponentOrY, new byte[0], false, true);
					privateExponentOrKeyP = (byte[]) system.fpc_setlength_dynarr_generic(privateExponentOrKeyP, new byte[0], false, true);
					byte[][] keyModulus = {keyModulusOrG};
					int[] keyModulusSize = {0};
					byte[][] keyExponent = {keyExponentOrY};
					int[] keyExponentSize = {0};
					byte[][] privateExponent = {privateExponentOrKeyP};
					int[] privateExponentSize = {0};
					// This first decode only reports the component sizes, and its result is
					// ignored, so a malformed blob is caught by the second call.
					SBRSA.decodePrivateKey(keyBlob, keyModulus, keyModulusSize, keyExponent, keyExponentSize, privateExponent, privateExponentSize);
					keyModulusOrG = keyModulus[0];
					keyExponentOrY = keyExponent[0];
					privateExponentOrKeyP = privateExponent[0];
					keyModulusOrG = (byte[]) system.fpc_setlength_dynarr_generic(keyModulusOrG, new byte[keyModulusSize[0]], false, true);
					keyExponentOrY = (byte[]) system.fpc_setlength_dynarr_generic(keyExponentOrY, new byte[keyExponentSize[0]], false, true);
					privateExponentOrKeyP = (byte[]) system.fpc_setlength_dynarr_generic(privateExponentOrKeyP, new byte[privateExponentSize[0]], false, true);
					keyModulus[0] = keyModulusOrG;
					keyExponent[0] = keyExponentOrY;
					privateExponent[0] = privateExponentOrKeyP;
					boolean decoded = SBRSA.decodePrivateKey(keyBlob, keyModulus, keyModulusSize, keyExponent, keyExponentSize, privateExponent, privateExponentSize);
					keyModulusOrG = keyModulus[0];
					keyExponentOrY = keyExponent[0];
					privateExponentOrKeyP = privateExponent[0];
					if (!decoded)
					{
						result = false;
					}
					else
					{
						// The private exponent is not compared, because only the modulus and
						// public exponent also appear in the certificate.
						keyModulusOrG = (byte[]) system.fpc_setlength_dynarr_generic(keyModulusOrG, new byte[keyModulusSize[0]], false, true);
						keyExponentOrY = (byte[]) system.fpc_setlength_dynarr_generic(keyExponentOrY, new byte[keyExponentSize[0]], false, true);
						// Both the modulus and the exponent must be equal. The first mismatch ends
						// the comparison.
						result = SBX509.compareInt32Mem(keyModulusOrG, modulusOrP) && SBX509.compareInt32Mem(exponentOrQ, keyExponentOrY);
					}
				}
				else if (getPublicKeyAlgorithm() == 4)
				{
					// DSA: the certificate's P, Q, G and Y must match the private key's
					modulusOrP = (byte[]) system.fpc_setlength_dynarr_generic(modulusOrP, new byte[0], false, true);
					exponentOrQ = (byte[]) system.fpc_setlength_dynarr_generic(exponentOrQ, new byte[0], false, true);
					keyModulusOrG = (byte[]) system.fpc_setlength_dynarr_generic(keyModulusOrG, new byte[0], false, true);
					keyExponentOrY = (byte[]) system.fpc_setlength_dynarr_generic(keyExponentOrY, new byte[0], false, true);
					// The first call only reports the sizes
					byte[][] p = {modulusOrP};
					int[] pSize = {0};
					byte[][] q = {exponentOrQ};
					int[] qSize = {0};
					byte[][] g = {keyModulusOrG};
					int[] gSize = {0};
					byte[][] y = {keyExponentOrY};
					int[] ySize = {0};
					// P, Q, G and Y reuse the RSA buffer variables, so the two branches never hold
					// different data in the same slot at once.
					getDSSParams(p, pSize, q, qSize, g, gSize, y, ySize);
					modulusOrP = p[0];
					exponentOrQ = q[0];
					keyModulusOrG = g[0];
					keyExponentOrY = y[0];
					modulusOrP = (byte[]) system.fpc_setlength_dynarr_generic(modulusOrP, new byte[pSize[0]], false, true);
					exponentOrQ = (byte[]) system.fpc_setlength_dynarr_generic(exponentOrQ, new byte[qSize[0]], false, true);
					keyModulusOrG = (byte[]) system.fpc_setlength_dynarr_generic(keyModulusOrG, new byte[gSize[0]], false, true);
					keyExponentOrY = (byte[]) system.fpc_setlength_dynarr_generic(keyExponentOrY, new byte[ySize[0]], false, true);
					p[0] = modulusOrP;
					q[0] = exponentOrQ;
					g[0] = keyModulusOrG;
					y[0] = keyExponentOrY;
					getDSSParams(p, pSize, q, qSize, g, gSize, y, ySize);
					modulusOrP = p[0];
					exponentOrQ = q[0];
					keyModulusOrG = g[0];
					keyExponentOrY = y[0];
					modulusOrP = (byte[]) system.fpc_setlength_dynarr_generic(modulusOrP, new byte[pSize[0]], false, true);
					exponentOrQ = (byte[]) system.fpc_setlength_dynarr_generic(exponentOrQ, new byte[qSize[0]], false, true);
					keyModulusOrG = (byte[]) system.fpc_setlength_dynarr_generic(keyModulusOrG, new byte[gSize[0]], false, true);
					keyExponentOrY = (byte[]) system.fpc_setlength_dynarr_generic(keyExponentOrY, new byte[ySize[0]], false, true);

					privateExponentOrKeyP = (byte[]) system.fpc_setlength_dynarr_generic(privateExponentOrKeyP, new byte[0], false, true);
					keyQ = (byte[]) system.fpc_setlength_dynarr_generic(keyQ, new byte[0], false, true);
					keyG = (byte[]) system.fpc_setlength_dynarr_generic(keyG, new byte[0], false, true);
					keyY = (byte[]) system.fpc_setlength_dynarr_generic(keyY, new byte[0], false, true);
					keyX = (byte[]) system.fpc_setlength_dynarr_generic(keyX, new byte[0], false, true);
					byte[][] keyPHolder = {privateExponentOrKeyP};
					int[] keyPSize = {0};
					byte[][] keyQHolder = {keyQ};
					int[] keyQSize = {0};
					byte[][] keyGHolder = {keyG};
					int[] keyGSize = {0};
					byte[][] keyYHolder = {keyY};
					int[] keyYSize = {0};
					byte[][] keyXHolder = {keyX};
					int[] keyXSize = {0};
					// As with RSA, this sizing call's result is ignored, and only the second
					// decode decides the outcome.
					SBDSA.decodePrivateKey(keyBlob, keyPHolder, keyPSize, keyQHolder, keyQSize, keyGHolder, keyGSize, keyYHolder, keyYSize, keyXHolder, keyXSize);
					privateExponentOrKeyP = keyPHolder[0];
					keyQ = keyQHolder[0];
					keyG = keyGHolder[0];
					keyY = keyYHolder[0];
					keyX = keyXHolder[0];
					privateExponentOrKeyP = (byte[]) system.fpc_setlength_dynarr_generic(privateExponentOrKeyP, new byte[keyPSize[0]], false, true);
					keyQ = (byte[]) system.fpc_setlength_dynarr_generic(keyQ, new byte[keyQSize[0]], false, true);
					keyG = (byte[]) system.fpc_setlength_dynarr_generic(keyG, new byte[keyGSize[0]], false, true);
					keyY = (byte[]) system.fpc_setlength_dynarr_generic(keyY, new byte[keyYSize[0]], false, true);
					keyX = (byte[]) system.fpc_setlength_dynarr_generic(keyX, new byte[keyXSize[0]], false, true);
					keyPHolder[0] = privateExponentOrKeyP;
					keyQHolder[0] = keyQ;
					keyGHolder[0] = keyG;
					keyYHolder[0] = keyY;
					keyXHolder[0] = keyX;
					boolean decoded = SBDSA.decodePrivateKey(keyBlob, keyPHolder, keyPSize, keyQHolder, keyQSize, keyGHolder, keyGSize, keyYHolder, keyYSize, keyXHolder, keyXSize);
					privateExponentOrKeyP = keyPHolder[0];
					keyQ = keyQHolder[0];
					keyG = keyGHolder[0];
					keyY = keyYHolder[0];
					keyX = keyXHolder[0];
					if (!decoded)
					{
						result = false;
					}
					else
					{
						// X is not trimmed or compared, since the private value has no counterpart
						// in the certificate.
						privateExponentOrKeyP = (byte[]) system.fpc_setlength_dynarr_generic(privateExponentOrKeyP, new byte[keyPSize[0]], false, true);
						keyQ = (byte[]) system.fpc_setlength_dynarr_generic(keyQ, new byte[keyQSize[0]], false, true);
						keyG = (byte[]) system.fpc_setlength_dynarr_generic(keyG, new byte[keyGSize[0]], false, true);
						keyY = (byte[]) system.fpc_setlength_dynarr_generic(keyY, new byte[keyYSize[0]], false, true);
						// All four domain and public values must match. If any one differs the key
						// is rejected.
						result = SBX509.compareInt32Mem(modulusOrP, privateExponentOrKeyP)
								&& SBX509.compareInt32Mem(exponentOrQ, keyQ)
								&& SBX509.compareInt32Mem(keyModulusOrG, keyG)
								&& SBX509.compareInt32Mem(keyExponentOrY, keyY);
					}
				}
				else if (getPublicKeyAlgorithm() == 21)
				{
					// EC: load the secret into a copy of the public key material and compare
					result = false;
					try
					{
						// The secret is loaded into a copy so that the certificate's own key
						// material is never modified.
						TElECKeyMaterial material = new TElECKeyMaterial();
						try
						{
							material.assign(getKeyMaterial());
							// A null blob is passed as zero length rather than dereferenced, and
							// loadSecret then decides how to handle it.
							material.loadSecret(keyBlob, 0, keyBlob != null ? keyBlob.length : 0);
							// The true flag is passed through to equals on the key material.
							result = material.equals(getKeyMaterial(), true);
						}
						finally
						{
							// The copy is freed even when loading or comparing throws.
							SBUtils.freeAndNil(new Object[]{material});
						}
					}
					catch (Exception e)
					{
						// The exception is rethrown only when the default handler returns true.
						// Otherwise result stays false.
						if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
							throw e;
					}
				}
				else if (getPublicKeyAlgorithm() == 23 || getPublicKeyAlgorithm() == 24)
				{
					// Algorithm codes 23 and 24 are accepted without looking at keyBlob at all.
					result = true;
				}
				else
				{
					// Any other algorithm code is treated as a mismatch.
					result = false;
				}
			}
			finally
			{
				// All nine buffers are released on every path, including those the current branch
				// never used, because each one starts as an empty array.
				SBUtils.releaseArrays(new byte[][]{modulusOrP}, new byte[][]{exponentOrQ}, new byte[][]{keyModulusOrG},
						new byte[][]{keyExponentOrY}, new byte[][]{privateExponentOrKeyP}, new byte[][]{keyQ},
						new byte[][]{keyG}, new byte[][]{keyY}, new byte[][]{keyX});
			}
			return result;
		}
		catch (Throwable unchecked)
		{
			// Every throwable, checked exceptions included, leaves through rethrowUnchecked, so this
			// method declares no throws clause.
			throw rethrowUnchecked(unchecked);
		}
	}

    // This file shows part of the class TElX509Certificate. This part sets up the public key material from the
    // certificate's subject key data, sets the PKCS#11 object ID, returns the private key flag, and builds the serial
    // number, the subject key identifier extension and the issuer name.
    // Members used here from other parts of the class:
    //   public final int getPublicKeyAlgorithm()
    //   public final TElAlgorithmIdentifier getPublicKeyAlgorithmIdentifier()
    //   public boolean getUseUTF8()
    protected final void setupKeyMaterial() {
        byte[] data = new byte[0];
        String s = "";
        if ((FtbsCertificate.FSubjectPublicKeyInfo.FRawData != null ? FtbsCertificate.FSubjectPublicKeyInfo.FRawData.length : 0) > 0)
        {
            // the key data without its leading byte
            data = (byte[]) system.fpc_setlength_dynarr_generic(data, new byte[((FtbsCertificate.FSubjectPublicKeyInfo.FRawData != null ? FtbsCertificate.FSubjectPublicKeyInfo.FRawData.length : 0))-(1)], false, true);
            SBBufferUtils.sbMove(FtbsCertificate.FSubjectPublicKeyInfo.FRawData, 1, data, 0, (data != null ? data.length : 0));
            if (FKeyMaterial != null)
            {
                Object[] os = {FKeyMaterial};
                SBUtils.freeAndNil(os);
                FKeyMaterial = (TElPublicKeyMaterial) os[0];
            }
            try
            {
                s = FSubjectRDN.saveToDNString();
                if ((FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithmIdentifier() instanceof  TElRSAAlgorithmIdentifier) || (FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithmIdentifier() instanceof  TElRSAPSSAlgorithmIdentifier) || (FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithmIdentifier() instanceof  TElRSAOAEPAlgorithmIdentifier))
                {
                    FKeyMaterial = new TElRSAKeyMaterial(FCryptoProviderManager, FCryptoProvider);
                    ((TElRSAKeyMaterial)FKeyMaterial).setRawPublicKey(true);
                    ((TElRSAKeyMaterial)FKeyMaterial).loadPublic(data, 0, (data != null ? data.length : 0));
                    FKeyMaterial.loadParameters(FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithmIdentifier());
                }
                else if (FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithmIdentifier() instanceof  TElDSAAlgorithmIdentifier)
                {
                    FKeyMaterial = new TElDSAKeyMaterial(FCryptoProviderManager, FCryptoProvider);
                    FKeyMaterial.loadParameters(FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithmIdentifier());
                    TElASN1ConstrainedTag _dsaTag = TElASN1ConstrainedTag.createInstance();
                    try
                    {
                        _dsaTag.loadFromBuffer(data, 0, (data != null ? data.length : 0));
                        if ((_dsaTag.getCount() == 1) && _dsaTag.getField(0).checkType((byte)2, false))
                            ((TElDSAKeyMaterial)FKeyMaterial).setY(((TElASN1SimpleTag)_dsaTag.getField(0)).getContent());
                        else if ((_dsaTag.getCount() == 1) && _dsaTag.getField(0).checkType((byte)48, true))
                        {
                            TElASN1ConstrainedTag tmpTag = (TElASN1ConstrainedTag)_dsaTag.getField(0);
                            if (( tmpTag.getCount() == 4 ) &&
                                tmpTag.getField(0).checkType((byte)2, false) &&
                                tmpTag.getField(1).checkType((byte)2, false) &&
                                tmpTag.getField(2).checkType((byte)2, false) &&
                                tmpTag.getField(3).checkType((byte)2, false))
                            {
                                ((TElDSAKeyMaterial)FKeyMaterial).setP(((TElASN1SimpleTag)tmpTag.getField(0)).getContent());
                                ((TElDSAKeyMaterial)FKeyMaterial).setQ(((TElASN1SimpleTag)tmpTag.getField(1)).getContent());
                                ((TElDSAKeyMaterial)FKeyMaterial).setG(((TElASN1SimpleTag)tmpTag.getField(2)).getContent());
                                ((TElDSAKeyMaterial)FKeyMaterial).setY(((TElASN1SimpleTag)tmpTag.getField(3)).getContent());
                            }
                            else
                                throw new EElX509Error(20496, "Invalid or unsupported public key in certificate <%s>", s);
                        }
                        else
                            throw new EElX509Error(20496, "Invalid or unsupported public key in certificate <%s>", s);
                    }
                    finally
                    {
                        Object[] os = {_dsaTag};
                        SBUtils.freeAndNil(os);
                        _dsaTag = (TElASN1ConstrainedTag) os[0];
                    }
                }
                else if (FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithmIdentifier() instanceof  TElECAlgorithmIdentifier)
                {
                    if ((FtbsCertificate.FSubjectPublicKeyInfo.FRawData[0] & 0xFF) != 0)
                        data = FtbsCertificate.FSubjectPublicKeyInfo.FRawData;
                    FKeyMaterial = new TElECKeyMaterial(FCryptoProviderManager, FCryptoProvider);
                    FKeyMaterial.loadParameters(FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithmIdentifier());
                    ((TElECKeyMaterial)FKeyMaterial).loadPublic(data, 0, (data != null ? data.length : 0));
                }
                else if (getPublicKeyAlgorithm() == 23)
                {
                    FKeyMaterial = new TElGOST94KeyMaterial(FCryptoProviderManager, FCryptoProvider);
                    FKeyMaterial.loadParameters(getPublicKeyAlgorithmIdentifier());
                    TElASN1ConstrainedTag _gost94Tag = TElASN1ConstrainedTag.createInstance();
                    try
                    {
                        _gost94Tag.loadFromBuffer(data, 0, (data != null ? data.length : 0));
                        if ((_gost94Tag.getCount() == 1) && _gost94Tag.getField(0).checkType((byte)4, false))
                        {
                            ((TElGOST94KeyMaterial)FKeyMaterial).setY(
                                SBBufferUtils.getReverseByteArray(
                                    ((TElASN1SimpleTag)_gost94Tag.getField(0)).getContent()));
                        }
                        else
                            throw new EElX509Error(20496, "Invalid or unsupported public key in certificate <%s>", s);
                    }
                    finally
                    {
                        Object[] os = {_gost94Tag};
                        SBUtils.freeAndNil(os);
                        _gost94Tag = (TElASN1ConstrainedTag) os[0];
                    }
                }
                else if (getPublicKeyAlgorithm() == 24)
                {
                    FKeyMaterial = new TElGOST2001KeyMaterial(FCryptoProviderManager, FCryptoProvider);
                    FKeyMaterial.loadParameters(getPublicKeyAlgorithmIdentifier());
                    TElASN1ConstrainedTag _gost2001Tag = TElASN1ConstrainedTag.createInstance();
                    try
                    {
                        _gost2001Tag.loadFromBuffer(data, 0, (data != null ? data.length : 0));
                        if ((_gost2001Tag.getCount() == 1) && _gost2001Tag.getField(0).checkType((byte)4, false))
                        {
                            ((TElGOST2001KeyMaterial)FKeyMaterial).setQ(((TElASN1SimpleTag)_gost2001Tag.getField(0)).getContent());
                        }
                        else
                            throw new EElX509Error(20496, "Invalid or unsupported public key in certificate <%s>", s);
                    }
                    finally
                    {
                        Object[] os = {_gost2001Tag};
                        SBUtils.freeAndNil(os);
                        _gost2001Tag = (TElASN1ConstrainedTag) os[0];
                    }
                }
                else if ((FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithmIdentifier() instanceof  TElEdDSAAlgorithmIdentifier))
                {
                    FKeyMaterial = new TElEdDSAKeyMaterial(FCryptoProviderManager, FCryptoProvider);
                    FKeyMaterial.loadParameters(FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithmIdentifier());
                    ((TElEdDSAKeyMaterial)FKeyMaterial).loadPublic(data, 0, (data != null ? data.length : 0));
                }
                else if (FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithmIdentifier() instanceof  TElDHAlgorithmIdentifier)
                {
                    FKeyMaterial = new TElDHKeyMaterial(FCryptoProviderManager, FCryptoProvider);
                    FKeyMaterial.loadParameters(FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithmIdentifier());
                    TElASN1ConstrainedTag _dhTag = TElASN1ConstrainedTag.createInstance();
                    try
                    {
                        _dhTag.loadFromBuffer(data, 0, (data != null ? data.length : 0));
                        if ((_dhTag.getCount() == 1) && _dhTag.getField(0).checkType((byte)2, false))
                        {
                            ((TElDHKeyMaterial)FKeyMaterial).setY(((TElASN1SimpleTag)_dhTag.getField(0)).getContent());
                        }
                        else
                        {
                            throw new EElX509Error(20496, "Invalid or unsupported public key in certificate <%s>", s);
                        }
                    }
                    finally
                    {
                        Object[] os = {_dhTag};
                        SBUtils.freeAndNil(os);
                        _dhTag = (TElASN1ConstrainedTag) os[0];
                    }
                }
            }
            catch (java.lang.Exception __e)
            {
                try
                {
                    if (!SBBaseClasses.defaultExceptionHandler(__e, this.getInternalObjectID()))
                        throw new EElX509Error(20496, "Invalid or unsupported public key in certificate <%s>", s, __e.getMessage());
                    else
                        throw __e;
                }
                catch (java.lang.Exception __e2)
                {
                    if (!SBBaseClasses.defaultExceptionHandler(__e2, this.getInternalObjectID()))
                    {
                        if (FKeyMaterial != null)
                        {
                            Object[] os = {FKeyMaterial};
                            SBUtils.freeAndNil(os);
                            FKeyMaterial = (TElPublicKeyMaterial) os[0];
                        }
                    }
                    else
                        throw __e2;
                }
            }
        }
    }

    public final boolean getPrivateKeyExists()
    {
        return (FKeyMaterial == null) ? false : FKeyMaterial.getSecretKey();
    }

    public final void setPKCS11ObjectID(byte[] value)
    {
        FPKCS11ObjectID = SBBufferUtils.cloneArray(value);
    }

    public final byte[] writeSerialNumber()
    {
        byte[] result;
        byte[] serial = FtbsCertificate.getSerialNumber();
        if ((serial != null ? serial.length : 0) > 0)
        {
            serial = FtbsCertificate.getSerialNumber();
            result = SBASN1.writeInteger(serial, (byte)2);
        }
        else
        {
            result = SBASN1.writeInteger(0, (byte)2);
        }
        return result;
    }

    public final byte[] writeExtensionSubjectKeyIdentifier()
    {
        byte[] result;
        TElExtensionWriter _writer = new TElExtensionWriter(FCertificateExtensions, true);
        try
        {
            result = _writer.writeExtensionSubjectKeyIdentifier();
        }
        finally
        {
            Object[] os = {_writer};
            SBUtils.freeAndNil(os);
            _writer = (TElExtensionWriter) os[0];
        }
        return result;
    }

    public byte[] writeIssuer()
    {
        byte[] result;
        // OID and value of one attribute
        byte[][] rdnItem = new byte[0][];
        system.fpc_initialize_array_dynarr(rdnItem, 0);
        // the encoded attribute sequence wrapped into a set
        byte[][] tmpRnd = new byte[0][];
        system.fpc_initialize_array_dynarr(tmpRnd, 0);
        byte[][] _tmpRdn = new byte[2][];
        system.fpc_initialize_array_dynarr(_tmpRdn, 0);
        rdnItem = (byte[][])system.fpc_setlength_dynarr_generic(rdnItem, _tmpRdn, false, true);
        byte[][] _tmpR = new byte[1][];
        system.fpc_initialize_array_dynarr(_tmpR, 0);
        tmpRnd = (byte[][])system.fpc_setlength_dynarr_generic(tmpRnd, _tmpR, false, true);
        byte[][] rdns = new byte[0][];
        system.fpc_initialize_array_dynarr(rdns, 0);

        if (FIssuerRDN.getCount() != 0)
        {
            byte[][] _grown = new byte[FIssuerRDN.getCount()][];
            system.fpc_initialize_array_dynarr(_grown, 0);
            rdns = (byte[][])system.fpc_setlength_dynarr_generic(rdns, _grown, false, true);
            for (int i = 0; i <= FIssuerRDN.getCount() - 1; i++)
            {
                rdnItem[0] = SBASN1.writeOID(FIssuerRDN.getOID(i));
                if ((FIssuerRDN.getTag(i) & 0xff) != 0)
                {
                    rdnItem[1] = SBASN1.writePrimitive((byte)(FIssuerRDN.getTag(i) & 0xff), FIssuerRDN.getValue(i));
                }
                else
                {
                    if (SBBufferUtils.compareContent(SBConstants.SB_CERT_OID_EMAIL, FIssuerRDN.getOID(i)))
                        rdnItem[1] = SBASN1.writeIA5String(FIssuerRDN.getValue(i));
                    else
                    {
                        if (!getUseUTF8())
                        {
                            rdnItem[1] = SBASN1.writePrintableString(FIssuerRDN.getValue(i));
                        }
                        else
                        {
                            rdnItem[1] = SBASN1.writeUTF8String(FIssuerRDN.getValue(i));
                        }
                    }
                }
                tmpRnd[0] = SBASN1.writeArraySequence(rdnItem);
                rdns[i] = SBASN1.writeSet(tmpRnd);
            }
        }
        else
        {
            //country
            if ((FNewIssuer.Country == null ? 0 : FNewIssuer.Country.length()) > 0)
            {
                rdnItem[0] = SBASN1.writeOID(SBUtils.bytesOfString("U\u0004\u0006"));
                if (!getUseUTF8())
                {
                    rdnItem[1] = SBASN1.writePrintableString(FNewIssuer.Country);
                }
                else
                {
                    rdnItem[1] = SBASN1.writeUTF8String(FNewIssuer.Country);
                }

                tmpRnd[0] = SBASN1.writeArraySequence(rdnItem);
                byte[][] _grown = new byte[1][];
                system.fpc_initialize_array_dynarr(_grown, 0);
                rdns = (byte[][])system.fpc_setlength_dynarr_generic(rdns, _grown, false, true);
                rdns[0] = SBASN1.writeSet(tmpRnd);
            }
            //state or province
            if ((FNewIssuer.StateOrProvince == null ? 0 : FNewIssuer.StateOrProvince.length()) > 0)
            {
                rdnItem[0] = SBASN1.writeOID(SBUtils.bytesOfString("U\u0004\b"));
                if (!getUseUTF8())
                {
                    rdnItem[1] = SBASN1.writePrintableString(FNewIssuer.StateOrProvince);
                }
                else
                {
                    rdnItem[1] = SBASN1.writeUTF8String(FNewIssuer.StateOrProvince);
                }

                tmpRnd[0] = SBASN1.writeArraySequence(rdnItem);
                int length = (rdns != null ? rdns.length : 0);
                byte[][] _grown = new byte[length + 1][];
                system.fpc_initialize_array_dynarr(_grown, 0);
                rdns = (byte[][])system.fpc_setlength_dynarr_generic(rdns, _grown, false, true);
                rdns[length] = SBASN1.writeSet(tmpRnd);
            }
            //locality
            if ((FNewIssuer.Locality == null ? 0 : FNewIssuer.Locality.length()) > 0)
            {
                rdnItem[0] = SBASN1.writeOID(SBUtils.bytesOfString("U\u0004\u0007"));
                if (!getUseUTF8())
                {
                    rdnItem[1] = SBASN1.writePrintableString(FNewIssuer.Locality);
                }
                else
                {
                    rdnItem[1] = SBASN1.writeUTF8String(FNewIssuer.Locality);
                }

                tmpRnd[0] = SBASN1.writeArraySequence(rdnItem);
                int length = (rdns != null ? rdns.length : 0);
                byte[][] _grown = new byte[length + 1][];
                system.fpc_initialize_array_dynarr(_grown, 0);
                rdns = (byte[][])system.fpc_setlength_dynarr_generic(rdns, _grown, false, true);
                rdns[length] = SBASN1.writeSet(tmpRnd);
            }
            //organization
            if ((FNewIssuer.Organization == null ? 0 : FNewIssuer.Organization.length()) > 0)
            {
                rdnItem[0] = SBASN1.writeOID(SBUtils.bytesOfString("U\u0004\n"));
                if (!getUseUTF8())
                {
                    rdnItem[1] = SBASN1.writePrintableString(FNewIssuer.Organization);
                }
                else
                {
                    rdnItem[1] = SBASN1.writeUTF8String(FNewIssuer.Organization);
                }

                tmpRnd[0] = SBASN1.writeArraySequence(rdnItem);
                int length = (rdns != null ? rdns.length : 0);
                byte[][] _grown = new byte[length + 1][];
                system.fpc_initialize_array_dynarr(_grown, 0);
                rdns = (byte[][])system.fpc_setlength_dynarr_generic(rdns, _grown, false, true);
                rdns[length] = SBASN1.writeSet(tmpRnd);
            }
            //org unit
            if ((FNewIssuer.OrganizationUnit == null ? 0 : FNewIssuer.OrganizationUnit.length()) > 0)
            {
                rdnItem[0] = SBASN1.writeOID(SBUtils.bytesOfString("U\u0004\u000b"));
                if (!getUseUTF8())
                {
                    rdnItem[1] = SBASN1.writePrintableString(FNewIssuer.OrganizationUnit);
                }
                else
                {
                    rdnItem[1] = SBASN1.writeUTF8String(FNewIssuer.OrganizationUnit);
                }

                tmpRnd[0] = SBASN1.writeArraySequence(rdnItem);
                int length = (rdns != null ? rdns.length : 0);
                byte[][] _grown = new byte[length + 1][];
                system.fpc_initialize_array_dynarr(_grown, 0);
                rdns = (byte[][])system.fpc_setlength_dynarr_generic(rdns, _grown, false, true);
                rdns[length] = SBASN1.writeSet(tmpRnd);
            }
            // common name
            if ((FNewIssuer.CommonName == null ? 0 : FNewIssuer.CommonName.length()) > 0)
            {
                rdnItem[0] = SBASN1.writeOID(TByteArrayConst.assign(SBConstants.SB_CERT_OID_COMMON_NAME));
                if (!getUseUTF8())
                {
                    rdnItem[1] = SBASN1.writePrintableString(FNewIssuer.CommonName);
                }
                else
                {
                    rdnItem[1] = SBASN1.writeUTF8String(FNewIssuer.CommonName);
                }

                tmpRnd[0] = SBASN1.writeArraySequence(rdnItem);
                int length = (rdns != null ? rdns.length : 0);
                byte[][] _grown = new byte[length + 1][];
                system.fpc_initialize_array_dynarr(_grown, 0);
                rdns = (byte[][])system.fpc_setlength_dynarr_generic(rdns, _grown, false, true);
                rdns[length] = SBASN1.writeSet(tmpRnd);
            }
            //e-mail
            if ((FNewIssuer.EMailAddress == null ? 0 : FNewIssuer.EMailAddress.length()) > 0)
            {
                rdnItem[0] = SBASN1.writeOID(TByteArrayConst.assign(SBConstants.SB_CERT_OID_EMAIL));
                rdnItem[1] = SBASN1.writeIA5String(FNewIssuer.EMailAddress);

                tmpRnd[0] = SBASN1.writeArraySequence(rdnItem);
                int length = (rdns != null ? rdns.length : 0);
                byte[][] _grown = new byte[length + 1][];
                system.fpc_initialize_array_dynarr(_grown, 0);
                rdns = (byte[][])system.fpc_setlength_dynarr_generic(rdns, _grown, false, true);
                rdns[length] = SBASN1.writeSet(tmpRnd);
            }
            if ((rdns != null ? rdns.length : 0) == 0)
                throw new EElCertificateError(20490, "Issuer fields are empty");
        }

        result = SBASN1.writeArraySequence(rdns);
        return result;
    }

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
		FtbsCertificate.getSubjectPublicKeyInfo().FAlgorithm = TElAlgorithmIdentifier.createByAlgorithm(TElAlgorithmIdentifier.class, FKeyMaterial.getAlgorithm());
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
