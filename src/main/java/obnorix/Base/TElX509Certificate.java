package obnorix.Base;
import java.util.Date;

import org.freepascal.rtl.system;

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
		if (aCert == null || (aCert.FCertificateSize != FCertificateSize))
		{
			return false;
		}

		return SBBufferUtils.compareMem(FPData, 0, aCert.FPData, 0, FCertificateSize);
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
						vars.self.FtbsCertificate.FSubjectPublicKeyInfo.FAlgorithm = (TElAlgorithmIdentifier)TElAlgorithmIdentifier.createFromTag(TElAlgorithmIdentifier.class, (TElASN1ConstrainedTag)aData.getField(0));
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
					LBits = ((TElASN1SimpleTag)aData.getField((int)1)).getContent();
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
			throw rethrow(thrown);
		}
	}

	static
	{
		fpc_init_typed_consts_helper();
	}    
}
