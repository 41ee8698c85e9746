/*
 * Keeps an elliptic-curve key for the built-in provider: curve data lives in an owned
 * TElECDomainParameters object, while the secret value FD, the public coordinates FQX/FQY and the
 * encoded point FQ live in byte arrays, with FSecretKey and FPublicKey recording which halves are
 * present. Values come in through setKeyProp, either directly, from AdditionalParams entries that
 * generate and the import methods replay through it, or after importPublic and importSecret unpack
 * ASN.1 structures. They go out through getKeyProp and the export methods, which rebuild those
 * structures. generate fills the key through SBECDSA, using the platform or built-in routine as
 * the provider options select. getIsValid caches its verdict, so the methods that change key data
 * clear that cache, and several calls use a two-pass pattern: call with a zero size to learn the
 * length, size the array, call again, then trim to the length actually written.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

/**
 * EC key type for the built-in provider; it reports algorithm 29701, is exportable, is never
 * persistent and has no key container.
 */
class TElBuiltInECCryptoKey extends TElBuiltInCryptoKey
{
	/**
	 * Owned domain parameters; only the Owner constructor creates them, and Destroy frees them.
	 * Curve, field, coefficients, base point and seed properties all read and write this object.
	 */
	TElECDomainParameters FDomainParameters;
	/**
	 * When true, getIsValid also runs SBECCommon.validateKey over the domain parameters and key
	 * values, unless raw points are in use.
	 */
	boolean FStrictKeyValidation;
	/**
	 * Last verdict of getIsValid; it is meaningful only while FKeyValidityIsCached is true.
	 */
	boolean FCachedKeyValidity;
	/**
	 * Secret value stored under SB_KEYPROP_EC_D; setting it non-empty through setKeyProp turns
	 * FSecretKey on, and setting it empty turns FSecretKey off.
	 */
	byte[]  FD;
	/**
	 * Public X coordinate; FPublicKey is set through setKeyProp only when both FQX and FQY are
	 * non-empty.
	 */
	byte[]  FQX;
	byte[]  FQY;
	/**
	 * Encoded public point. getKeyProp fills it lazily from FQX/FQY, setting QX or QY separately
	 * empties it so it is re-encoded, and in raw-point mode it holds the caller's bytes verbatim.
	 */
	byte[]  FQ;
	/**
	 * importECParameters sets at most one of FSpecifiedCurve and FImplicitCurve;
	 * exportECParameters turns them back into the identifier flags, with implicit taking
	 * precedence.
	 */
	boolean FSpecifiedCurve;
	boolean FImplicitCurve;
	/**
	 * Hash algorithm code, taken from imported EC parameters or from the SB_KEYPROP_HASH_ALGORITHM
	 * OID, and written back into exported parameters.
	 */
	int     FHashAlgorithm;
	/**
	 * FCompressPoints and FHybridPoints choose the encoding pointToBuffer produces for Q and the
	 * base point; setKeyProp for EC_Q also updates them from the first byte of the incoming point.
	 */
	boolean FCompressPoints;
	boolean FHybridPoints;
	/**
	 * Raw-point mode: EC_Q values are stored in FQ without decoding, coordinate checks in
	 * getIsValid are skipped, and equals also compares FQ.
	 */
	boolean FRawPoints;
	/**
	 * Validity cache flag; when false, the next getIsValid recomputes the verdict and stores it in
	 * FCachedKeyValidity.
	 */
	boolean FKeyValidityIsCached;
	boolean FPublicKey;
	boolean FSecretKey;

	static
	{
		fpc_init_typed_consts_helper();
	}

	/**
	 * Delegates the domain-parameter check; getIsPublic, getIsSecret, getIsValid and generate all
	 * depend on it, so bad parameters make a key with data report nothing present.
	 */
	final boolean checkDomainParameters()
	{
		return FDomainParameters.check();
	}

	/**
	 * Reports the subgroup size in bits, not the field size, so the key length follows the
	 * subgroup.
	 */
	@Override
	public int getBits()
	{
		return FDomainParameters.getSubgroupBits();
	}

	/**
	 * Both the presence flag and a passing domain-parameter check are needed; for example, a key
	 * holding coordinates but with a broken curve reports false.
	 */
	@Override
	public boolean getIsPublic()
	{
		return FPublicKey && checkDomainParameters();
	}

	@Override
	public boolean getIsSecret()
	{
		return FSecretKey && checkDomainParameters();
	}

	/**
	 * Computes validity once and then serves the cached result until a mutator clears
	 * FKeyValidityIsCached. Domain parameters must pass first. Then the public half needs
	 * non-empty coordinates (unless raw points), the secret half needs non-empty FD, and strict
	 * validation adds a full check. A key with neither flag set but good parameters comes out
	 * valid.
	 */
	@Override
	public boolean getIsValid()
	{
		boolean result;
		if (!FKeyValidityIsCached)
		{
			result = checkDomainParameters();
			if (result)
			{
				// In raw-point mode the point sits in FQ and the coordinates may stay empty, so
				// the coordinate-length test is skipped.
				if (FPublicKey && !FRawPoints)
					result = result && ((FQX != null ? FQX.length : 0) > 0) && ((FQY != null ? FQY.length : 0) > 0);

				if (FSecretKey)
					result = result && ((FD != null ? FD.length : 0) > 0);

				// The costly strict check runs only when the cheaper tests have already passed.
				if (result && (FStrictKeyValidation && !FRawPoints))
					result = result && SBECCommon.validateKey(FDomainParameters, FD, FQX, FQY);

			}

			// Caching is done on both outcomes, so a false verdict is also reused until a mutator
			// resets the cache.
			FCachedKeyValidity = result;
			FKeyValidityIsCached = true;
		}
		else
			result = FCachedKeyValidity;

		return result;
	}

	/**
	 * Constructors and destructors  
	 */
	public TElBuiltInECCryptoKey(TElCustomCryptoProvider Owner)
	{
		super(Owner);
		FDomainParameters = new TElECDomainParameters();
		reset();
	}

	/**
	 * Leaves every field at Java defaults, FDomainParameters included as null, so methods that
	 * touch domain parameters need a key built through the Owner constructor.
	 */
	public TElBuiltInECCryptoKey()
	{
	}

	@Override
	public void Destroy()
	{
		// freeAndNil works on a one-element array, so the field receives back whatever freeAndNil
		// leaves in the slot before the parent's Destroy runs.
		Object[] TempObjs = new Object[] {FDomainParameters};
		SBUtils.freeAndNil(TempObjs);
		FDomainParameters = (TElECDomainParameters)TempObjs[0];
		super.Destroy();
	}

	/**
	 * Public methods 
	 */
	@Override
	public void reset()
	{
		super.reset();
		FPublicKey = false;
		FSecretKey = false;
		FDomainParameters.reset();
		FD = new byte[0];
		FQX = new byte[0];
		FQY = new byte[0];
		FQ = new byte[0];
		FImplicitCurve = false;
		FSpecifiedCurve = false;
		FRawPoints = false;
		FKeyValidityIsCached = false;
		FCachedKeyValidity = false;
	}

	/**
	 * Applies AdditionalParams first, since they may select the curve. It then checks the domain
	 * parameters, runs the chosen SBECDSA routine twice (size query, then real generation), trims
	 * the outputs to the reported lengths and marks both halves present. Validity flags are
	 * cleared before the check, so a throw leaves the key reporting neither half.
	 */
	@Override
	public void generate(int Bits, TElCPParameters AdditionalParams, TSBProgressFunc OnProgress, TObject Tag)
	{
		OnProgress.fpcDeepCopy(new TSBProgressFunc());
		int i = 0;
		byte[][] TempD = new byte[1][];
		byte[][] TempQX = new byte[1][];
		byte[][] TempQY = new byte[1][];
		int[] dlen = new int[1];
		int[] qxlen = new int[1];
		int[] qylen = new int[1];
		boolean success;
		boolean CanUsePlatform;
		// Each OID/value pair goes through setKeyProp, so curve selection here follows the same
		// rules as a direct property set.
		if (AdditionalParams != null)
		{
			for (i = 0; i <= AdditionalParams.getCount() - 1; i++)
				setKeyProp(AdditionalParams.getOID(i), AdditionalParams.getValue(i));

		}

		FPublicKey = false;
		FSecretKey = false;
		FKeyValidityIsCached = false;
		FCachedKeyValidity = false;
		// checking domain parameters
		if (!checkDomainParameters())
			throw new EElBuiltInCryptoProviderError(88077, "Invalid elliptic curve domain parameters");

		// generating new key; platform generation is skipped when it is unsupported and rollback to the built-in one is allowed
		CanUsePlatform = (FCryptoProvider instanceof TElBuiltInCryptoProvider) && ((TElBuiltInCryptoProviderOptions)(((TElBuiltInCryptoProvider)(FCryptoProvider)).getOptions())).getUsePlatformKeyGeneration() && (SBECDSA.externalGenerationSupported() || !((TElBuiltInCryptoProviderOptions)(((TElBuiltInCryptoProvider)(FCryptoProvider)).getOptions())).getRollbackToBuiltInKeyGeneration());
		// the first call only reports the required sizes
		TempD[0] = FD;
		TempQX[0] = FQX;
		TempQY[0] = FQY;
		if (!CanUsePlatform)
		{
			SBECDSA.generateEx(FDomainParameters.getA(), FDomainParameters.getB(), FDomainParameters.getX(), FDomainParameters.getY(), FDomainParameters.getN(), FDomainParameters.getP(), FDomainParameters.getFieldType(), FDomainParameters.getField(), TempD, dlen, TempQX, qxlen, TempQY, qylen);
		}
		else
		{
			SBECDSA.externalGenerateEx(FDomainParameters.getA(), FDomainParameters.getB(), FDomainParameters.getX(), FDomainParameters.getY(), FDomainParameters.getN(), FDomainParameters.getP(), FDomainParameters.getCurve(), FDomainParameters.getCurveOID(), FDomainParameters.getFieldType(), FDomainParameters.getField(), TempD, dlen, TempQX, qxlen, TempQY, qylen);
		}

		// The routine may replace the arrays held in the one-element holders, so the fields are
		// read back before resizing.
		FD = TempD[0];
		FQX = TempQX[0];
		FQY = TempQY[0];
		// Sizing each array to the length reported by the first pass gives the second pass room to
		// write the values.
		FD = (byte[])system.fpc_setlength_dynarr_generic(FD, new byte[dlen[0]], false, true);
		FQX = (byte[])system.fpc_setlength_dynarr_generic(FQX, new byte[qxlen[0]], false, true);
		FQY = (byte[])system.fpc_setlength_dynarr_generic(FQY, new byte[qylen[0]], false, true);
		TempD[0] = FD;
		TempQX[0] = FQX;
		TempQY[0] = FQY;
		// The same routine as in the sizing pass must run here, since the lengths came from it.
		if (!CanUsePlatform)
		{
			success = SBECDSA.generateEx(FDomainParameters.getA(), FDomainParameters.getB(), FDomainParameters.getX(), FDomainParameters.getY(), FDomainParameters.getN(), FDomainParameters.getP(), FDomainParameters.getFieldType(), FDomainParameters.getField(), TempD, dlen, TempQX, qxlen, TempQY, qylen);
		}
		else
		{
			success = SBECDSA.externalGenerateEx(FDomainParameters.getA(), FDomainParameters.getB(), FDomainParameters.getX(), FDomainParameters.getY(), FDomainParameters.getN(), FDomainParameters.getP(), FDomainParameters.getCurve(), FDomainParameters.getCurveOID(), FDomainParameters.getFieldType(), FDomainParameters.getField(), TempD, dlen, TempQX, qxlen, TempQY, qylen);
		}

		FD = TempD[0];
		FQX = TempQX[0];
		FQY = TempQY[0];
		// The failure check comes after the arrays are read back, so on error the fields hold
		// whatever the routine left, but both flags stay false.
		if (!success)
			throw new EElBuiltInCryptoProviderError(88095, "Key generation failed");

		// Trims to the lengths actually written in the second pass, which may be shorter than the
		// first estimate.
		FD = (byte[])system.fpc_setlength_dynarr_generic(FD, new byte[dlen[0]], false, true);
		FQX = (byte[])system.fpc_setlength_dynarr_generic(FQX, new byte[qxlen[0]], false, true);
		FQY = (byte[])system.fpc_setlength_dynarr_generic(FQY, new byte[qylen[0]], false, true);
		// The cached encoding belongs to the old point; emptying it makes getKeyProp for EC_Q
		// encode the new coordinates.
		FQ = new byte[0];
		FPublicKey = true;
		FSecretKey = true;
	}

	/**
	 * Loads only the public half. In the default format the bytes are the encoded point and go
	 * straight to setKeyProp EC_Q. When SB_KEYPROP_STD_FORMAT is true, the buffer must be SEQUENCE
	 * { parameters, OCTET STRING point }. The parameters are imported before the point is set,
	 * because decoding the point reads the domain parameters.
	 */
	@Override
	public void importPublic(byte[] Buffer, int Index, int Size, TElCPParameters AdditionalParams)
	{
		byte[] PubVal = new byte[0];
		int j = 0;
		boolean b = false;
		Object[] TempObjs = new Object[1];
		TElASN1ConstrainedTag PubRoot = null;
		TElECAlgorithmIdentifier AlgID = null;
		byte[][] TempArr = new byte[1][];
		try 
		{
			if (AdditionalParams != null)
			{
				for (j = 0; j <= AdditionalParams.getCount() - 1; j++)
					setKeyProp(AdditionalParams.getOID(j), AdditionalParams.getValue(j));

			}

			// Emptying the public half first means a parse failure below leaves no stale
			// coordinates behind.
			clearPublic();
			if (!SBCryptoProvUtils.getBoolParameter(AdditionalParams, TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_STD_FORMAT), false))
			{
				// Copies the Size bytes from Index into a fresh array, so the caller's buffer is
				// not kept.
				PubVal = (byte[])system.fpc_setlength_dynarr_generic(PubVal, new byte[Size], false, true);
				SBBufferUtils.sbMove(Buffer, Index, PubVal, 0, Size);
				setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_Q), PubVal);
			}
			else
			{
				PubRoot = new TElASN1ConstrainedTag();
				try 
				{
					// A false result from the ASN.1 loader means the bytes do not parse, and error
					// 88070 is raised.
					b = PubRoot.loadFromBuffer(Buffer, Index, Size);
					if (!b)
						throw new EElBuiltInCryptoProviderError(88070, "Invalid key material");
					else
					{
						// SEQUENCE { SEQUENCE (algorithm identifier), OCTET STRING (point) }
						if ((PubRoot.getCount() != 1) || !(PubRoot.getField(0).checkType((byte)48, true)) || (((TElASN1ConstrainedTag)(PubRoot.getField(0))).getCount() != 2) || !(((TElASN1ConstrainedTag)(PubRoot.getField(0))).getField(0).checkType((byte)48, true)) || !(((TElASN1ConstrainedTag)(PubRoot.getField(0))).getField(1).checkType((byte)4, false)))
						{
							throw new EElBuiltInCryptoProviderError(88070, "Invalid key material");
						}
					}

					// The OCTET STRING content is the encoded point; it is held until the curve is
					// known.
					PubVal = ((TElASN1SimpleTag)(((TElASN1ConstrainedTag)(PubRoot.getField(0))).getField(1))).getContent();
					AlgID = new TElECAlgorithmIdentifier();
					try 
					{
						// Loading the identifier and pushing it into this key sets the named curve
						// or explicit parameters that the later point decoding relies on.
						AlgID.loadFromTag(((TElASN1ConstrainedTag)(((TElASN1ConstrainedTag)(PubRoot.getField(0))).getField(0))));
						importECParameters(AlgID);
					}
					finally
					{
						// Frees the temporary identifier even when loading or importing throws.
						TempObjs[0] = AlgID;
						SBUtils.freeAndNil(TempObjs);
						AlgID = (TElECAlgorithmIdentifier)TempObjs[0];
					}

				}
				finally
				{
					TempObjs[0] = PubRoot;
					SBUtils.freeAndNil(TempObjs);
					PubRoot = (TElASN1ConstrainedTag)TempObjs[0];
				}

				// Set only after the parameter tree is freed and the curve is in place, so
				// decoding sees the imported parameters.
				setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_Q), PubVal);
			}
		}
		finally
		{
			// The point copy is released in both formats, including when an exception escapes.
			TempArr[0] = PubVal;
			SBUtils.releaseArray(TempArr);
			PubVal = TempArr[0];
		}

	}

	/**
	 * Loads the secret half and, when present, the public point. In the standard format an outer
	 * SEQUENCE { parameters, OCTET STRING } is unwrapped first and its parameters are imported.
	 * Then in both formats the remaining bytes must parse as SEQUENCE { INTEGER 1, OCTET STRING
	 * secret, ... }. An optional [1] element supplies the public point.
	 */
	@Override
	public void importSecret(byte[] Buffer, int Index, int Size, TElCPParameters AdditionalParams)
	{
		byte[] Pub = new byte[0];
		byte[] SecrVal = null;
		int j = 0;
		boolean b = false;
		int i = 0;
		TElASN1CustomTag Temp;
		TElASN1ConstrainedTag SecrRoot = null;
		TElASN1ConstrainedTag SecrRoot2 = null;
		TElASN1ConstrainedTag PubRoot = null;
		TElECAlgorithmIdentifier AlgID = null;
		Object[] TempObjs = new Object[1];
		byte[][] TempArr = new byte[1][];
		if (AdditionalParams != null)
		{
			for (j = 0; j <= AdditionalParams.getCount() - 1; j++)
				setKeyProp(AdditionalParams.getOID(j), AdditionalParams.getValue(j));

		}

		// Clears only the secret half; the public half stays unless a [1] element below replaces
		// it.
		clearSecret();
		if (!SBCryptoProvUtils.getBoolParameter(AdditionalParams, TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_STD_FORMAT), false))
		{
			// In the default format the caller's slice is copied and then parsed as the inner
			// structure.
			SecrVal = SBBufferUtils.cloneArrayPtr(Buffer, Index, Size);
		}
		else
		{
			SecrRoot = new TElASN1ConstrainedTag();
			try 
			{
				b = SecrRoot.loadFromBuffer(Buffer, Index, Size);
				if (!b)
					throw new EElBuiltInCryptoProviderError(88070, "Invalid key material");
				else
				{
					// SEQUENCE { SEQUENCE (algorithm identifier), OCTET STRING (private key) }
					if ((SecrRoot.getCount() != 1) || !(SecrRoot.getField(0).checkType((byte)48, true)) || (((TElASN1ConstrainedTag)(SecrRoot.getField(0))).getCount() != 2) || !(((TElASN1ConstrainedTag)(SecrRoot.getField(0))).getField(0).checkType((byte)48, true)) || !(((TElASN1ConstrainedTag)(SecrRoot.getField(0))).getField(1).checkType((byte)4, false)))
					{
						throw new EElBuiltInCryptoProviderError(88070, "Invalid key material");
					}
				}

				// The OCTET STRING content is itself the DER of the inner structure, parsed below.
				SecrVal = ((TElASN1SimpleTag)(((TElASN1ConstrainedTag)(SecrRoot.getField(0))).getField(1))).getContent();
				AlgID = new TElECAlgorithmIdentifier();
				try 
				{
					AlgID.loadFromTag(((TElASN1ConstrainedTag)(((TElASN1ConstrainedTag)(SecrRoot.getField(0))).getField(0))));
					importECParameters(AlgID);
				}
				finally
				{
					TempObjs[0] = AlgID;
					SBUtils.freeAndNil(TempObjs);
					AlgID = (TElECAlgorithmIdentifier)TempObjs[0];
				}

			}
			finally
			{
				TempObjs[0] = SecrRoot;
				SBUtils.freeAndNil(TempObjs);
				SecrRoot = (TElASN1ConstrainedTag)TempObjs[0];
			}

		}

		// Reuses SecrRoot for the inner parse; the outer tree was already freed in the finally
		// block above.
		SecrRoot = TElASN1ConstrainedTag.createInstance();
		try 
		{
			b = SecrRoot.loadFromBuffer(SecrVal);
			if (!b)
				throw new EElCryptoKeyError(88070, "Invalid secret key");

			// The parsed root must hold exactly one element, and it must be constrained.
			if ((SecrRoot.getCount() != 1) || !SecrRoot.getField(0).getIsConstrained())
				throw new EElCryptoKeyError(88070, "Invalid secret key");

			Temp = SecrRoot.getField(0);
			if (!(Temp instanceof TElASN1ConstrainedTag))
				throw new EElCryptoKeyError(88070, "Invalid secret key");

			SecrRoot2 = (TElASN1ConstrainedTag)Temp;
			// SEQUENCE { INTEGER version, OCTET STRING privateKey, ... }
			if (!SecrRoot2.checkType((byte)48, true) || (SecrRoot2.getCount() < 2) || !(SecrRoot2.getField(0).checkType((byte)2, false)) || !(SecrRoot2.getField(1).checkType((byte)4, false)))
				throw new EElCryptoKeyError(88070, "Invalid secret key");

			// A version other than 1 is rejected, matching the INTEGER 1 that exportSecret writes.
			if (SBASN1Tree.asn1ReadInteger(((TElASN1SimpleTag)(SecrRoot2.getField(0)))) != 1)
				throw new EElCryptoKeyError(88070, "Invalid secret key");

			// The OCTET STRING is copied before the tree is freed, so the stored secret does not
			// share the tree's content.
			SecrVal = SBBufferUtils.cloneArray(((TElASN1SimpleTag)(SecrRoot2.getField(1))).getContent());
			setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_D), SecrVal);
			FSecretKey = true;
			// Elements from index 2 on are scanned for the first [1]; a [0] curve OID, as
			// exportSecret may write, is stepped over without being read.
			if (SecrRoot2.getCount() > 2)
			{
				for (i = 2; i <= SecrRoot2.getCount() - 1; i++)
				{
					// [1] public key
					if (SecrRoot2.getField(i).checkType((byte)-95, true))
					{
						Temp = SecrRoot2.getField(i);
						if (!(Temp instanceof TElASN1ConstrainedTag))
							throw new EElCryptoKeyError(88070, "Invalid secret key");

						PubRoot = (TElASN1ConstrainedTag)Temp;
						if ((~PubRoot.getCount() == 1) || !(PubRoot.getField(0).checkType((byte)3, false)))
							throw new EElCryptoKeyError(88070, "Invalid secret key");

						// Leading zero bytes are trimmed, which strips the zero byte exportSecret
						// puts before the point. Example: content 00 04 followed by the
						// coordinates becomes 04 followed by the coordinates. A non-zero prefix
						// byte stops the trimming.
						Pub = SBBufferUtils.trimLeadingZeros(((TElASN1SimpleTag)(PubRoot.getField(0))).getContent());
						setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_Q), Pub);
						FPublicKey = true;
						// Only the first [1] element is used.
						break;
					}

				}

			}

		}
		finally
		{
			// Frees the tree and releases both temporary arrays, whether parsing succeeded or
			// threw.
			TempObjs[0] = SecrRoot;
			SBUtils.freeAndNil(TempObjs);
			SecrRoot = (TElASN1ConstrainedTag)TempObjs[0];
			TempArr[0] = Pub;
			SBUtils.releaseArray(TempArr);
			Pub = TempArr[0];
			TempArr[0] = SecrVal;
			SBUtils.releaseArray(TempArr);
			SecrVal = TempArr[0];
		}

	}

	/**
	 * Builds a new identifier from the current domain parameters and flags; the caller owns it and
	 * must free it, as estimateECParametersSize and saveECParameters do. Only two field types are
	 * accepted: any other throws 88070.
	 */
	protected final TElECAlgorithmIdentifier exportECParameters()
	{
		TElECAlgorithmIdentifier result;
		TElECAlgorithmIdentifier AlgID;
		AlgID = new TElECAlgorithmIdentifier();
		AlgID.setCompressPoints(FCompressPoints);
		AlgID.setHybridPoints(FHybridPoints);
		AlgID.setFieldType(FDomainParameters.getFieldType());
		// The type getKeyProp reports as SB_OID_FLD_TYPE_FP carries only P; the one reported as
		// SB_OID_FLD_TYPE_F2M carries M and K1 to K4.
		switch (AlgID.getFieldType())
		{
			case 24577: 
				AlgID.setP(FDomainParameters.getP());
				break;
			case 24578: 
				AlgID.setM(FDomainParameters.getM());
				AlgID.setK1(FDomainParameters.getK1());
				AlgID.setK2(FDomainParameters.getK2());
				AlgID.setK3(FDomainParameters.getK3());
				AlgID.setK4(FDomainParameters.getK4());
				break;
			default: 
				throw new EElBuiltInCryptoProviderError(88070, "Invalid key material");
		}
		AlgID.setCurve(FDomainParameters.getCurveOID());
		// The base point is encoded through getKeyProp, so it follows the current compress and
		// hybrid flags; an empty array is passed when coordinates are missing.
		AlgID.setBase(getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_BP), SBUtils.emptyArray()));
		AlgID.setX(FDomainParameters.getX());
		AlgID.setY(FDomainParameters.getY());
		AlgID.setA(FDomainParameters.getA());
		AlgID.setB(FDomainParameters.getB());
		AlgID.setN(FDomainParameters.getN());
		AlgID.setH(FDomainParameters.getH());
		AlgID.setSeed(FDomainParameters.getSeed());
		// Implicit wins over specified; with neither set, both identifier flags are false and the
		// curve is given by its OID.
		if (!FImplicitCurve)
		{
			if (!FSpecifiedCurve)
			{
				AlgID.setImplicitCurve(false);
				AlgID.setSpecifiedCurve(false);
			}
			else
			{
				AlgID.setSpecifiedCurve(true);
				AlgID.setImplicitCurve(false);
			}

		}
		else
		{
			AlgID.setImplicitCurve(true);
			AlgID.setSpecifiedCurve(false);
		}

		AlgID.setHashAlgorithm(FHashAlgorithm);
		result = AlgID;
		return result;
	}

	/**
	 * Applies a parsed identifier to this key. For a named curve only the OID is copied. For a
	 * specified curve the point flags, field data, coefficients, base point and seed are copied.
	 * For an implicit curve nothing is copied, and the current domain parameters stay as they
	 * were. The hash algorithm is taken in all three cases.
	 */
	protected final void importECParameters(TElECAlgorithmIdentifier ECParameters)
	{
		FSpecifiedCurve = false;
		FImplicitCurve = false;
		FHashAlgorithm = ECParameters.getHashAlgorithm();
		// The curve may change below, so any cached validity is dropped first.
		FKeyValidityIsCached = false;
		FCachedKeyValidity = false;
		if (!ECParameters.getImplicitCurve())
		{
			if (!ECParameters.getSpecifiedCurve())
			{
				FDomainParameters.setCurveOID(ECParameters.getCurve());
			}
			else
			{
				FSpecifiedCurve = true;
				FCompressPoints = ECParameters.getCompressPoints();
				FHybridPoints = ECParameters.getHybridPoints();
				// The field type is set before the switch, so the field-specific setters below act
				// on the right type.
				FDomainParameters.setFieldType(ECParameters.getFieldType());
				switch (ECParameters.getFieldType())
				{
					case 24577: 
						FDomainParameters.setP(ECParameters.getP());
						break;
					case 24578: 
						FDomainParameters.setM(ECParameters.getM());
						FDomainParameters.setK1(ECParameters.getK1());
						FDomainParameters.setK2(ECParameters.getK2());
						FDomainParameters.setK3(ECParameters.getK3());
						FDomainParameters.setK4(ECParameters.getK4());
						break;
					default: 
						// An unknown field type throws after FSpecifiedCurve, the point flags and
						// the field type were already changed.
						throw new EElBuiltInCryptoProviderError(88070, "Invalid key material");
				}
				FDomainParameters.setN(ECParameters.getN());
				FDomainParameters.setH(ECParameters.getH());
				FDomainParameters.setA(ECParameters.getA());
				FDomainParameters.setB(ECParameters.getB());
				// The base point goes through setKeyProp, which decodes it with FDomainParameters,
				// so it comes after the field and coefficient setters.
				setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_BP), ECParameters.getBase());
				FDomainParameters.setSeed(ECParameters.getSeed());
			}

		}
		else
			FImplicitCurve = true;

	}

	/**
	 * Measures the DER size of the current parameters by building a temporary identifier, asking
	 * it for its estimate and freeing it even if the estimate throws.
	 */
	protected final int estimateECParametersSize()
	{
		int result;
		TElECAlgorithmIdentifier tmpAI = exportECParameters();
		Object[] TempObjs = new Object[1];
		try 
		{
			result = tmpAI.estimateOutputSize();
		}
		finally
		{
			TempObjs[0] = tmpAI;
			SBUtils.freeAndNil(TempObjs);
			tmpAI = (TElECAlgorithmIdentifier)TempObjs[0];
		}

		return result;
	}

	/**
	 * Encodes the current parameters as DER in two passes: the first saveToBuffer with size 0
	 * reports the length, the array is sized, the second call writes, and the result is trimmed to
	 * the written length.
	 */
	protected final byte[] saveECParameters()
	{
		byte[] result;
		TElAlgorithmIdentifier tmpAI;
		Object[] TempObjs = new Object[1];
		byte[][] TempArr = new byte[1][];
		int[] tmps = new int[1];
		result = new byte[0];
		tmpAI = exportECParameters();
		try 
		{
			// the first call only reports the required size
			TempArr[0] = result;
			tmps[0] = 0;
			tmpAI.saveToBuffer(TempArr, tmps);
			result = (byte[])system.fpc_setlength_dynarr_generic(TempArr[0], new byte[tmps[0]], false, true);
			TempArr[0] = result;
			tmpAI.saveToBuffer(TempArr, tmps);
			result = (byte[])system.fpc_setlength_dynarr_generic(TempArr[0], new byte[tmps[0]], false, true);
		}
		finally
		{
			TempObjs[0] = tmpAI;
			SBUtils.freeAndNil(TempObjs);
			tmpAI = (TElAlgorithmIdentifier)TempObjs[0];
		}

		return result;
	}

	/**
	 * Writes the public point into Buffer[0]; Size[0] is in/out. With no public half, Size becomes
	 * 0. The default format copies the encoded point when it fits, else only reports its length.
	 * The standard format with Size 0 returns an estimate; otherwise it writes SEQUENCE {
	 * parameters, OCTET STRING point }.
	 */
	@Override
	public void exportPublic(byte[][] Buffer, int Index, int[] Size, TElCPParameters AdditionalParams)
	{
		byte[] Q = new byte[0];
		byte[] ParamsBuf = null;
		TElASN1ConstrainedTag tmpRoot = null;
		TElASN1SimpleTag tmpTag = null;
		Object[] TempObjs = new Object[1];
		byte[][] TempArr = new byte[1][];
		try 
		{
			if (!FPublicKey)
			{
				Size[0] = 0;
			}
			else
			{
				if (!SBCryptoProvUtils.getBoolParameter(AdditionalParams, TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_STD_FORMAT), false))
				{
					Q = getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_Q), null);
					// Example: Size 10 and a 65-byte point leave the buffer untouched and set Size
					// to 65, so the caller can retry with a larger buffer.
					if ((Q != null ? Q.length : 0) <= Size[0])
					{
						Size[0] = Q != null ? Q.length : 0;
						SBBufferUtils.sbMove(Q, 0, Buffer[0], Index, Size[0]);
					}
					else
						Size[0] = Q != null ? Q.length : 0;

				}
				else
				{
					Q = getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_Q), null);
					if (Size[0] == 0)
					{
						// The estimate adds 32 bytes of slack to the parameter estimate and the
						// point length to cover the outer headers. Example: parameters estimated
						// at 100 and a 65-byte point give 197.
						Size[0] = estimateECParametersSize();
						Size[0] = Size[0] + (Q != null ? Q.length : 0);
						Size[0] = Size[0] + 32;
					}
					else
					{
						ParamsBuf = saveECParameters();
						tmpRoot = new TElASN1ConstrainedTag();
						try 
						{
							tmpRoot.setTagId((byte)48);
							tmpTag = ((TElASN1SimpleTag)(tmpRoot.getField(tmpRoot.addField(false))));
							tmpTag.setContent(ParamsBuf);
							// ParamsBuf is already a complete DER element, so only its content
							// bytes are written and no second header wraps it.
							tmpTag.setWriteHeader(false);
							tmpTag = ((TElASN1SimpleTag)(tmpRoot.getField(tmpRoot.addField(false))));
							tmpTag.setTagId((byte)4);
							tmpTag.setContent(Q);
							// saveToBuffer returning false means the output did not fit, and error
							// 88080 is raised.
							if (!tmpRoot.saveToBuffer(Buffer, Size))
								throw new EElBuiltInCryptoProviderError(88080, "Buffer too small");

						}
						finally
						{
							TempObjs[0] = tmpRoot;
							SBUtils.freeAndNil(TempObjs);
							tmpRoot = (TElASN1ConstrainedTag)TempObjs[0];
						}

					}

				}

			}
		}
		finally
		{
			TempArr[0] = Q;
			SBUtils.releaseArray(TempArr);
			Q = TempArr[0];
		}

	}

	/**
	 * Writes the secret as SEQUENCE { INTEGER 1, OCTET STRING secret, optional [0] curve OID, [1]
	 * BIT STRING point }, the layout importSecret reads. Without a secret half Size becomes 0. The
	 * default format emits that structure alone. The standard format wraps its DER in SEQUENCE {
	 * parameters, OCTET STRING }, with a Size 0 estimate as in exportPublic.
	 */
	@Override
	public void exportSecret(byte[][] Buffer, int Index, int[] Size, TElCPParameters AdditionalParams)
	{
		boolean StandardFormat = false;
		byte[] Q = null;
		byte[] Dvec = null;
		byte[] Dvec2 = new byte[0];
		byte[] tmps = null;
		byte[] ParamsBuf = null;
		int PubIndex = 2;
		boolean Saved = false;
		TElASN1ConstrainedTag tmpRoot = null;
		TElASN1SimpleTag tmpTag = null;
		TElASN1ConstrainedTag PrivRoot = null;
		TElASN1ConstrainedTag PrivRoot2 = null;
		TElASN1ConstrainedTag PubRoot = null;
		Object[] TempObjs = new Object[1];
		byte[][] TempArr = new byte[1][];
		int[] TempSize = new int[1];
		if (!FSecretKey)
		{
			Size[0] = 0;
		}
		else
		{
			// The standard-format flag is read once, since it decides both the output layout and
			// the size protocol below.
			StandardFormat = SBCryptoProvUtils.getBoolParameter(AdditionalParams, TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_STD_FORMAT), false);
			Dvec = getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_D), null);
			// public key, prefixed with a zero byte for the BIT STRING
			Q = getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_Q), null);
			// The BIT STRING content is the point prefixed by a zero unused-bits byte. Example: a
			// 65-byte point gives a 66-byte array starting with 0.
			Dvec2 = (byte[])system.fpc_setlength_dynarr_generic(Dvec2, new byte[(Q != null ? Q.length : 0) + 1], false, true);
			Dvec2[0] = 0;
			SBBufferUtils.sbMove(Q, 0, Dvec2, 1, Q != null ? Q.length : 0);
			// private key
			PrivRoot = TElASN1ConstrainedTag.createInstance();
			try 
			{
				PrivRoot.addField(true);
				PrivRoot2 = ((TElASN1ConstrainedTag)(PrivRoot.getField(0)));
				PrivRoot2.setTagId((byte)48);
				PrivRoot2.addField(false);
				SBASN1Tree.asn1WriteInteger(((TElASN1SimpleTag)(PrivRoot2.getField(0))), 1);
				PrivRoot2.addField(false);
				PrivRoot2.getField(1).setTagId((byte)4);
				((TElASN1SimpleTag)(PrivRoot2.getField(1))).setContent(SBBufferUtils.cloneArray(Dvec));
				// The curve OID is written only for a built-in provider with a non-empty OID and
				// SaveECPrivateKeyParameters enabled; it takes index 2 and pushes the public key
				// to index 3.
				if (FCryptoProvider instanceof TElBuiltInCryptoProvider)
				{
					byte[] CurveOID = FDomainParameters.getCurveOID();
					if (((CurveOID != null ? CurveOID.length : 0) > 0) && ((TElBuiltInCryptoProviderOptions)(FCryptoProvider.getOptions())).getSaveECPrivateKeyParameters())
					{
						// [0] curve OID
						PrivRoot2.addField(true);
						PrivRoot2.getField(2).setTagId((byte)-96);
						((TElASN1ConstrainedTag)(PrivRoot2.getField(2))).addField(false);
						((TElASN1SimpleTag)(((TElASN1ConstrainedTag)(PrivRoot2.getField(2))).getField(0))).setTagId((byte)6);
						((TElASN1SimpleTag)(((TElASN1ConstrainedTag)(PrivRoot2.getField(2))).getField(0))).setContent(FDomainParameters.getCurveOID());
						PubIndex = 3;
					}
				}

				// [1] public key as BIT STRING
				PrivRoot2.addField(true);
				PrivRoot2.getField(PubIndex).setTagId((byte)-95);
				PubRoot = (TElASN1ConstrainedTag)PrivRoot2.getField(PubIndex);
				PubRoot.addField(false);
				PubRoot.getField(0).setTagId((byte)3);
				((TElASN1SimpleTag)(PubRoot.getField(0))).setContent(Dvec2);
				// The DER is saved into a temporary array sized from Size[0], and Size[0] then
				// holds the size saveToBuffer reports. On failure, an empty Buffer[0] turns the
				// call into a size query, while a non-empty one raises 88080. On success the bytes
				// are copied to Buffer[0] at Index.
				if (!StandardFormat)
				{
					// DER encoding of private key
					TempArr[0] = (byte[])system.fpc_setlength_dynarr_generic(Q, new byte[Size[0]], false, true);
					TempSize[0] = Size[0];
					Saved = PrivRoot.getField(0).saveToBuffer(TempArr, TempSize);
					Size[0] = TempSize[0];
					if (!Saved)
					{
						if ((Buffer[0] != null ? Buffer[0].length : 0) != 0)
							throw new EElBuiltInCryptoProviderError(88080, "Buffer too small");

					}
					else
						SBBufferUtils.sbMove(TempArr[0], 0, Buffer[0], Index, Size[0]);

				}
				else
				{
					// DER encoding of normally PKCS8-like packed key
					TempArr[0] = Q;
					// Encodes the inner structure in two passes so tmps holds exactly its DER,
					// which becomes the OCTET STRING of the outer wrapper.
					TempSize[0] = 0;
					PrivRoot.getField(0).saveToBuffer(TempArr, TempSize);
					TempArr[0] = (byte[])system.fpc_setlength_dynarr_generic(TempArr[0], new byte[TempSize[0]], false, true);
					PrivRoot.getField(0).saveToBuffer(TempArr, TempSize);
					tmps = (byte[])system.fpc_setlength_dynarr_generic(TempArr[0], new byte[TempSize[0]], false, true);
					if (Size[0] == 0)
					{
						// The same 32-byte slack as in exportPublic, added to the parameter
						// estimate and the inner DER length.
						Size[0] = estimateECParametersSize();
						Size[0] = Size[0] + (tmps != null ? tmps.length : 0);
						Size[0] = Size[0] + 32;
					}
					else
					{
						ParamsBuf = saveECParameters();
						tmpRoot = new TElASN1ConstrainedTag();
						try 
						{
							tmpRoot.setTagId((byte)48);
							tmpTag = ((TElASN1SimpleTag)(tmpRoot.getField(tmpRoot.addField(false))));
							tmpTag.setContent(ParamsBuf);
							tmpTag.setWriteHeader(false);
							tmpTag = ((TElASN1SimpleTag)(tmpRoot.getField(tmpRoot.addField(false))));
							tmpTag.setTagId((byte)4);
							tmpTag.setContent(tmps);
							if (!tmpRoot.saveToBuffer(Buffer, Size))
								throw new EElBuiltInCryptoProviderError(88080, "Buffer too small");

						}
						finally
						{
							TempObjs[0] = tmpRoot;
							SBUtils.freeAndNil(TempObjs);
							tmpRoot = (TElASN1ConstrainedTag)TempObjs[0];
						}

					}

				}

			}
			finally
			{
				// Frees the ASN.1 tree and releases the temporary copies of the point and the
				// secret on every path.
				TempObjs[0] = PrivRoot;
				SBUtils.freeAndNil(TempObjs);
				PrivRoot = (TElASN1ConstrainedTag)TempObjs[0];
				TempArr[0] = Dvec2;
				SBUtils.releaseArray(TempArr);
				Dvec2 = TempArr[0];
				TempArr[0] = Dvec;
				SBUtils.releaseArray(TempArr);
				Dvec = TempArr[0];
			}

		}

	}

	/**
	 * Builds a new key on the same provider and copies state into it. The curve OID is copied when
	 * present. Explicit field, coefficients and seed are copied only when the curve code is 25088
	 * and the OID is empty. Key arrays are copied, so the clone shares no buffers. The validity
	 * cache is copied, so the clone reports the same verdict without rechecking.
	 */
	@Override
	public TElCustomCryptoKey clone(TElCPParameters Params)
	{
		TElCustomCryptoKey result;
		TElBuiltInECCryptoKey TempKey;
		byte[] CurveOID;
		TempKey = new TElBuiltInECCryptoKey(FCryptoProvider);
		TempKey.FPublicKey = FPublicKey;
		TempKey.FSecretKey = FSecretKey;
		CurveOID = FDomainParameters.getCurveOID();
		// curve is defined by OID
		if ((CurveOID != null ? CurveOID.length : 0) > 0)
			TempKey.FDomainParameters.setCurveOID(SBBufferUtils.cloneArray(FDomainParameters.getCurveOID()));

		CurveOID = FDomainParameters.getCurveOID();
		if ((FDomainParameters.getCurve() == 25088) && ((CurveOID != null ? CurveOID.length : 0) == 0))
		{
			TempKey.FDomainParameters.setField(FDomainParameters.getField());
			TempKey.FDomainParameters.setFieldType(FDomainParameters.getFieldType());
			// The field type paired with P in exportECParameters copies P; any other type copies M
			// and K1 to K4.
			if (FDomainParameters.getFieldType() == 24577)
			{
				TempKey.FDomainParameters.setP(SBBufferUtils.cloneArray(FDomainParameters.getP()));
			}
			else
			{
				TempKey.FDomainParameters.setM(FDomainParameters.getM());
				TempKey.FDomainParameters.setK1(FDomainParameters.getK1());
				TempKey.FDomainParameters.setK2(FDomainParameters.getK2());
				TempKey.FDomainParameters.setK3(FDomainParameters.getK3());
				TempKey.FDomainParameters.setK4(FDomainParameters.getK4());
			}
			TempKey.FDomainParameters.setA(SBBufferUtils.cloneArray(FDomainParameters.getA()));
			TempKey.FDomainParameters.setB(SBBufferUtils.cloneArray(FDomainParameters.getB()));
			TempKey.FDomainParameters.setN(SBBufferUtils.cloneArray(FDomainParameters.getN()));
			TempKey.FDomainParameters.setX(SBBufferUtils.cloneArray(FDomainParameters.getX()));
			TempKey.FDomainParameters.setY(SBBufferUtils.cloneArray(FDomainParameters.getY()));
			TempKey.FDomainParameters.setH(FDomainParameters.getH());
			TempKey.FDomainParameters.setSeed(SBBufferUtils.cloneArray(FDomainParameters.getSeed()));
		}

		TempKey.FQX = SBBufferUtils.cloneArray(FQX);
		TempKey.FQY = SBBufferUtils.cloneArray(FQY);
		TempKey.FQ = SBBufferUtils.cloneArray(FQ);
		TempKey.FD = SBBufferUtils.cloneArray(FD);
		TempKey.FStrictKeyValidation = FStrictKeyValidation;
		TempKey.FHashAlgorithm = FHashAlgorithm;
		TempKey.FImplicitCurve = FImplicitCurve;
		TempKey.FSpecifiedCurve = FSpecifiedCurve;
		TempKey.FRawPoints = FRawPoints;
		if (FRawPoints)
			TempKey.FQ = SBBufferUtils.cloneArray(FQ);

		TempKey.FKeyValidityIsCached = FKeyValidityIsCached;
		TempKey.FCachedKeyValidity = FCachedKeyValidity;
		result = TempKey;
		return result;
	}

	/**
	 * Compares the other key through its getKeyProp against this key's own values. Algorithms must
	 * match, then curve codes, then P, A, B, N, X, Y, the secret and the coordinates, each needing
	 * equal length and equal bytes. FQ is added in raw-point mode. Two empty values count as
	 * equal. Example: if the other key lacks a secret while this one has it, the secret lengths
	 * differ and the result is false.
	 */
	@Override
	public boolean equals(TElCustomCryptoKey Key, boolean PublicOnly, TElCPParameters AdditionalParams)
	{
		boolean result;
		byte[] h = new byte[0];
		byte[][] TempArr = new byte[1][];
		try 
		{
			result = false;
			// Different algorithm codes end the comparison at once with false.
			if (Key.getAlgorithm() != getAlgorithm())
				return result;

			result = SBBufferUtils.compareContent(getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_CURVE_INT), null), Key.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_CURVE_INT), null));
			h = Key.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_P), null);
			result = result && ((h != null ? h.length : 0) == (FDomainParameters.getP() != null ? FDomainParameters.getP().length : 0)) && SBBufferUtils.compareMem(FDomainParameters.getP(), 0, h, 0, FDomainParameters.getP() != null ? FDomainParameters.getP().length : 0);
			h = Key.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_A), null);
			result = result && ((h != null ? h.length : 0) == (FDomainParameters.getA() != null ? FDomainParameters.getA().length : 0)) && SBBufferUtils.compareMem(FDomainParameters.getA(), 0, h, 0, FDomainParameters.getA() != null ? FDomainParameters.getA().length : 0);
			h = Key.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_B), null);
			result = result && ((h != null ? h.length : 0) == (FDomainParameters.getB() != null ? FDomainParameters.getB().length : 0)) && SBBufferUtils.compareMem(FDomainParameters.getB(), 0, h, 0, FDomainParameters.getB() != null ? FDomainParameters.getB().length : 0);
			h = Key.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_N), null);
			result = result && ((h != null ? h.length : 0) == (FDomainParameters.getN() != null ? FDomainParameters.getN().length : 0)) && SBBufferUtils.compareMem(FDomainParameters.getN(), 0, h, 0, FDomainParameters.getN() != null ? FDomainParameters.getN().length : 0);
			h = Key.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_X), null);
			result = result && ((h != null ? h.length : 0) == (FDomainParameters.getX() != null ? FDomainParameters.getX().length : 0)) && SBBufferUtils.compareMem(FDomainParameters.getX(), 0, h, 0, FDomainParameters.getX() != null ? FDomainParameters.getX().length : 0);
			h = Key.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_Y), null);
			result = result && ((h != null ? h.length : 0) == (FDomainParameters.getY() != null ? FDomainParameters.getY().length : 0)) && SBBufferUtils.compareMem(FDomainParameters.getY(), 0, h, 0, FDomainParameters.getY() != null ? FDomainParameters.getY().length : 0);
			h = Key.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_D), null);
			result = result && ((h != null ? h.length : 0) == (FD != null ? FD.length : 0)) && SBBufferUtils.compareMem(FD, 0, h, 0, FD != null ? FD.length : 0);
			h = Key.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_QX), null);
			result = result && ((h != null ? h.length : 0) == (FQX != null ? FQX.length : 0)) && SBBufferUtils.compareMem(FQX, 0, h, 0, FQX != null ? FQX.length : 0);
			h = Key.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_QY), null);
			result = result && ((h != null ? h.length : 0) == (FQY != null ? FQY.length : 0)) && SBBufferUtils.compareMem(FQY, 0, h, 0, FQY != null ? FQY.length : 0);
			if (FRawPoints)
			{
				h = Key.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_Q), null);
				result = result && ((h != null ? h.length : 0) == (FQ != null ? FQ.length : 0)) && SBBufferUtils.compareMem(FQ, 0, h, 0, FQ != null ? FQ.length : 0);
			}
		}
		finally
		{
			TempArr[0] = h;
			SBUtils.releaseArray(TempArr);
			h = TempArr[0];
		}

		return result;
	}

	/**
	 * Same comparison as equals, but without the secret and the encoded point, so a public-only
	 * key matches the full key it came from.
	 */
	@Override
	public boolean matches(TElCustomCryptoKey Key, TElCPParameters AdditionalParams)
	{
		boolean result;
		byte[] h = new byte[0];
		byte[][] TempArr = new byte[1][];
		try 
		{
			result = false;
			if (Key.getAlgorithm() != getAlgorithm())
				return result;

			result = SBBufferUtils.compareContent(getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_CURVE_INT), null), Key.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_CURVE_INT), null));
			h = Key.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_P), null);
			result = result && ((h != null ? h.length : 0) == (FDomainParameters.getP() != null ? FDomainParameters.getP().length : 0)) && SBBufferUtils.compareMem(FDomainParameters.getP(), 0, h, 0, FDomainParameters.getP() != null ? FDomainParameters.getP().length : 0);
			h = Key.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_A), null);
			result = result && ((h != null ? h.length : 0) == (FDomainParameters.getA() != null ? FDomainParameters.getA().length : 0)) && SBBufferUtils.compareMem(FDomainParameters.getA(), 0, h, 0, FDomainParameters.getA() != null ? FDomainParameters.getA().length : 0);
			h = Key.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_B), null);
			result = result && ((h != null ? h.length : 0) == (FDomainParameters.getB() != null ? FDomainParameters.getB().length : 0)) && SBBufferUtils.compareMem(FDomainParameters.getB(), 0, h, 0, FDomainParameters.getB() != null ? FDomainParameters.getB().length : 0);
			h = Key.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_N), null);
			result = result && ((h != null ? h.length : 0) == (FDomainParameters.getN() != null ? FDomainParameters.getN().length : 0)) && SBBufferUtils.compareMem(FDomainParameters.getN(), 0, h, 0, FDomainParameters.getN() != null ? FDomainParameters.getN().length : 0);
			h = Key.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_X), null);
			result = result && ((h != null ? h.length : 0) == (FDomainParameters.getX() != null ? FDomainParameters.getX().length : 0)) && SBBufferUtils.compareMem(FDomainParameters.getX(), 0, h, 0, FDomainParameters.getX() != null ? FDomainParameters.getX().length : 0);
			h = Key.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_Y), null);
			result = result && ((h != null ? h.length : 0) == (FDomainParameters.getY() != null ? FDomainParameters.getY().length : 0)) && SBBufferUtils.compareMem(FDomainParameters.getY(), 0, h, 0, FDomainParameters.getY() != null ? FDomainParameters.getY().length : 0);
			h = Key.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_QX), null);
			result = result && ((h != null ? h.length : 0) == (FQX != null ? FQX.length : 0)) && SBBufferUtils.compareMem(FQX, 0, h, 0, FQX != null ? FQX.length : 0);
			h = Key.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_QY), null);
			result = result && ((h != null ? h.length : 0) == (FQY != null ? FQY.length : 0)) && SBBufferUtils.compareMem(FQY, 0, h, 0, FQY != null ? FQY.length : 0);
		}
		finally
		{
			TempArr[0] = h;
			SBUtils.releaseArray(TempArr);
			h = TempArr[0];
		}

		return result;
	}

	/**
	 * Clones and then clears the secret; clearSecret also resets the copied validity cache, so the
	 * public copy is checked again.
	 */
	@Override
	public TElCustomCryptoKey clonePublic(TElCPParameters AdditionalParams)
	{
		TElCustomCryptoKey result;
		result = clone(AdditionalParams);
		((TElBuiltInECCryptoKey)(result)).clearSecret();
		return result;
	}

	/**
	 * Empties the coordinates and drops the public flag and validity cache; curve data and FQ are
	 * not touched.
	 */
	@Override
	public void clearPublic()
	{
		FPublicKey = false;
		FQX = new byte[0];
		FQY = new byte[0];
		FKeyValidityIsCached = false;
		FCachedKeyValidity = false;
	}

	/**
	 * Empties the secret and drops the secret flag and validity cache; the public half and curve
	 * data stay.
	 */
	@Override
	public void clearSecret()
	{
		FSecretKey = false;
		FD = new byte[0];
		FKeyValidityIsCached = false;
		FCachedKeyValidity = false;
	}

	/**
	 * Starts from an empty array or a copy of DefaultValue, and each recognised property
	 * overwrites it. Several branches overwrite only when the stored value is non-empty, so the
	 * default comes back for missing data; for example, EC_P with an empty P returns a copy of
	 * DefaultValue. Unrecognised properties go to the parent with the original DefaultValue.
	 */
	@Override
	public byte[] getKeyProp(byte[] Key, byte[] DefaultValue)
	{
		byte[] result;
		byte[][] TempArr = new byte[1][];
		int[] TempSize = new int[1];
		if ((DefaultValue != null ? DefaultValue.length : 0) <= 0)
			result = SBUtils.emptyArray();
		else
			result = SBBufferUtils.cloneArray(DefaultValue);

		if (SBBufferUtils.compareContent(Key, SBCryptoProv.SB_KEYPROP_EC_CURVE))
			result = SBBufferUtils.cloneArray(FDomainParameters.getCurveOID());
		else if (SBBufferUtils.compareContent(Key, SBCryptoProv.SB_KEYPROP_EC_CURVE_INT))
			result = SBCryptoProvUtils.getBufferFromInteger(FDomainParameters.getCurve());
		else if (SBBufferUtils.compareContent(Key, SBCryptoProv.SB_KEYPROP_EC_FIELD))
		{
			// Only the field code 24832 maps to the custom-field OID; any other field code returns
			// the default.
			if (FDomainParameters.getField() == 24832)
				result = TByteArrayConst.assign(SBConstants.SB_OID_FLD_CUSTOM);

		}
		else if (SBBufferUtils.compareContent(Key, SBCryptoProv.SB_KEYPROP_EC_FIELD_INT))
			result = SBCryptoProvUtils.getBufferFromInteger(FDomainParameters.getField());
		else if (SBBufferUtils.compareContent(Key, SBCryptoProv.SB_KEYPROP_EC_FIELD_BITS))
			result = SBCryptoProvUtils.getBufferFromInteger(FDomainParameters.getFieldBits());
		else if (SBBufferUtils.compareContent(Key, SBCryptoProv.SB_KEYPROP_EC_SUBGROUP_BITS))
			result = SBCryptoProvUtils.getBufferFromInteger(FDomainParameters.getSubgroupBits());
		else if (SBBufferUtils.compareContent(Key, SBCryptoProv.SB_KEYPROP_EC_FIELD_TYPE))
		{
			// A field type outside the two handled cases leaves the default in place.
			switch (FDomainParameters.getFieldType())
			{
				case 24577: 
					result = TByteArrayConst.assign(SBConstants.SB_OID_FLD_TYPE_FP);
					break;
				case 24578: 
					result = TByteArrayConst.assign(SBConstants.SB_OID_FLD_TYPE_F2M);
					break;
			}
		}
		else if (SBBufferUtils.compareContent(Key, SBCryptoProv.SB_KEYPROP_EC_FIELD_TYPE_INT))
			result = SBCryptoProvUtils.getBufferFromInteger(FDomainParameters.getFieldType());
		else if (SBBufferUtils.compareContent(Key, SBCryptoProv.SB_KEYPROP_EC_H))
			result = SBCryptoProvUtils.getBufferFromInteger(FDomainParameters.getH());
		else if (SBBufferUtils.compareContent(Key, SBCryptoProv.SB_KEYPROP_EC_K1))
			result = SBCryptoProvUtils.getBufferFromInteger(FDomainParameters.getK1());
		else if (SBBufferUtils.compareContent(Key, SBCryptoProv.SB_KEYPROP_EC_K2))
			result = SBCryptoProvUtils.getBufferFromInteger(FDomainParameters.getK2());
		else if (SBBufferUtils.compareContent(Key, SBCryptoProv.SB_KEYPROP_EC_K3))
			result = SBCryptoProvUtils.getBufferFromInteger(FDomainParameters.getK3());
		else if (SBBufferUtils.compareContent(Key, SBCryptoProv.SB_KEYPROP_EC_K4))
			result = SBCryptoProvUtils.getBufferFromInteger(FDomainParameters.getK4());
		else if (SBBufferUtils.compareContent(Key, SBCryptoProv.SB_KEYPROP_EC_M))
			result = SBCryptoProvUtils.getBufferFromInteger(FDomainParameters.getM());
		else if (SBBufferUtils.compareContent(Key, SBCryptoProv.SB_KEYPROP_EC_P))
		{
			if ((FDomainParameters.getP() != null ? FDomainParameters.getP().length : 0) > 0)
				result = SBBufferUtils.cloneArray(FDomainParameters.getP());

		}
		else if (SBBufferUtils.compareContent(Key, SBCryptoProv.SB_KEYPROP_EC_A))
		{
			if ((FDomainParameters.getA() != null ? FDomainParameters.getA().length : 0) > 0)
				result = SBBufferUtils.cloneArray(FDomainParameters.getA());

		}
		else if (SBBufferUtils.compareContent(Key, SBCryptoProv.SB_KEYPROP_EC_B))
		{
			if ((FDomainParameters.getB() != null ? FDomainParameters.getB().length : 0) > 0)
				result = SBBufferUtils.cloneArray(FDomainParameters.getB());

		}
		else if (SBBufferUtils.compareContent(Key, SBCryptoProv.SB_KEYPROP_EC_N))
		{
			if ((FDomainParameters.getN() != null ? FDomainParameters.getN().length : 0) > 0)
				result = SBBufferUtils.cloneArray(FDomainParameters.getN());

		}
		else if (SBBufferUtils.compareContent(Key, SBCryptoProv.SB_KEYPROP_EC_X))
		{
			if ((FDomainParameters.getX() != null ? FDomainParameters.getX().length : 0) > 0)
				result = SBBufferUtils.cloneArray(FDomainParameters.getX());

		}
		else if (SBBufferUtils.compareContent(Key, SBCryptoProv.SB_KEYPROP_EC_Y))
		{
			if ((FDomainParameters.getY() != null ? FDomainParameters.getY().length : 0) > 0)
				result = SBBufferUtils.cloneArray(FDomainParameters.getY());

		}
		else if (SBBufferUtils.compareContent(Key, SBCryptoProv.SB_KEYPROP_EC_SEED))
			result = SBBufferUtils.cloneArray(FDomainParameters.getSeed());
		else if (SBBufferUtils.compareContent(Key, SBCryptoProv.SB_KEYPROP_EC_BP))
		{
			// The base point is encoded only when both coordinates are present; if the size pass
			// reports 0, the default stays.
			if (((FDomainParameters.getX() != null ? FDomainParameters.getX().length : 0) > 0) && ((FDomainParameters.getY() != null ? FDomainParameters.getY().length : 0) > 0))
			{
				// the first call only reports the required size
				TempArr[0] = result;
				TempSize[0] = 0;
				SBECCommon.pointToBuffer(FDomainParameters.getX(), FDomainParameters.getY(), FDomainParameters, TempArr, TempSize, FCompressPoints, FHybridPoints);
				result = TempArr[0];
				if (TempSize[0] != 0)
				{
					TempArr[0] = (byte[])system.fpc_setlength_dynarr_generic(result, new byte[TempSize[0]], false, true);
					SBECCommon.pointToBuffer(FDomainParameters.getX(), FDomainParameters.getY(), FDomainParameters, TempArr, TempSize, FCompressPoints, FHybridPoints);
					result = (byte[])system.fpc_setlength_dynarr_generic(TempArr[0], new byte[TempSize[0]], false, true);
				}

			}

		}
		else if (SBBufferUtils.compareContent(Key, SBCryptoProv.SB_KEYPROP_EC_QX))
		{
			if (FPublicKey && ((FQX != null ? FQX.length : 0) > 0))
				result = SBBufferUtils.cloneArray(FQX);

		}
		else if (SBBufferUtils.compareContent(Key, SBCryptoProv.SB_KEYPROP_EC_QY))
		{
			if (FPublicKey && ((FQY != null ? FQY.length : 0) > 0))
				result = SBBufferUtils.cloneArray(FQY);

		}
		else if (SBBufferUtils.compareContent(Key, SBCryptoProv.SB_KEYPROP_EC_Q))
		{
			// With both coordinates present, the point is encoded once and kept in FQ, and later
			// calls return a copy of FQ. If the size pass reports 0, the default is returned and
			// FQ stays empty.
			if (FPublicKey && ((FQX != null ? FQX.length : 0) > 0) && ((FQY != null ? FQY.length : 0) > 0))
			{
				if ((FQ != null ? FQ.length : 0) <= 0)
				{
					// encoding the point; the first call only reports the required size
					TempArr[0] = result;
					TempSize[0] = 0;
					SBECCommon.pointToBuffer(FQX, FQY, FDomainParameters, TempArr, TempSize, FCompressPoints, FHybridPoints);
					result = TempArr[0];
					if (TempSize[0] == 0)
						return result;

					TempArr[0] = (byte[])system.fpc_setlength_dynarr_generic(result, new byte[TempSize[0]], false, true);
					SBECCommon.pointToBuffer(FQX, FQY, FDomainParameters, TempArr, TempSize, FCompressPoints, FHybridPoints);
					result = (byte[])system.fpc_setlength_dynarr_generic(TempArr[0], new byte[TempSize[0]], false, true);
					// The encoding is cached in FQ, so later calls skip pointToBuffer until a
					// coordinate change empties FQ.
					FQ = (byte[])system.fpc_setlength_dynarr_generic(FQ, new byte[TempSize[0]], false, true);
					SBBufferUtils.sbMove(result, 0, FQ, 0, TempSize[0]);
				}
				else
				{
					result = (byte[])system.fpc_setlength_dynarr_generic(result, new byte[FQ.length], false, true);
					SBBufferUtils.sbMove(FQ, 0, result, 0, FQ.length);
				}

			}
			else if (FPublicKey && FRawPoints && ((FQ != null ? FQ.length : 0) > 0))
				result = SBBufferUtils.cloneArray(FQ);

		}
		else if (SBBufferUtils.compareContent(Key, SBCryptoProv.SB_KEYPROP_EC_D))
		{
			// The secret is returned only when the secret flag is set and FD is non-empty;
			// otherwise the default is returned.
			if (FSecretKey && ((FD != null ? FD.length : 0) > 0))
				result = SBBufferUtils.cloneArray(FD);

		}
		else if (SBBufferUtils.compareContent(Key, SBCryptoProv.SB_KEYPROP_EC_COMPRESS_POINTS))
			result = SBCryptoProvUtils.getBufferFromBool(FCompressPoints);
		else if (SBBufferUtils.compareContent(Key, SBCryptoProv.SB_KEYPROP_EC_HYBRID_POINTS))
			result = SBCryptoProvUtils.getBufferFromBool(FHybridPoints);
		else if (SBBufferUtils.compareContent(Key, SBCryptoProv.SB_KEYPROP_EC_RAW_POINT_FORMAT))
			result = SBCryptoProvUtils.getBufferFromBool(FRawPoints);
		else if (SBBufferUtils.compareContent(Key, SBCryptoProv.SB_KEYPROP_HASH_ALGORITHM))
			result = SBConstants.getOIDByHashAlgorithm(FHashAlgorithm);
		else
			result = super.getKeyProp(Key, DefaultValue);

		return result;
	}

	/**
	 * Stores one property. The validity cache is dropped first for every key, including those
	 * passed to the parent. Byte values are copied, so the caller's array is not shared. Integer
	 * values are parsed with 0 as the fallback. Unknown field or field-type OIDs raise 88069.
	 */
	@Override
	public void setKeyProp(byte[] Key, byte[] Value)
	{
		byte[] OutX = SBUtils.emptyArray();
		byte[] OutY = SBUtils.emptyArray();
		byte[][] TempX = new byte[1][];
		byte[][] TempY = new byte[1][];
		int[] XSize = new int[1];
		int[] YSize = new int[1];
		byte[][] TempArr = new byte[1][];
		int p = 0;
		FKeyValidityIsCached = false;
		FCachedKeyValidity = false;
		if (SBBufferUtils.compareContent(Key, SBCryptoProv.SB_KEYPROP_EC_CURVE))
		{
			FDomainParameters.setCurveOID(Value);
		}
		else if (SBBufferUtils.compareContent(Key, SBCryptoProv.SB_KEYPROP_EC_CURVE_INT))
		{
			FDomainParameters.setCurve(SBCryptoProvUtils.getIntegerPropFromBuffer(Value, 0));
		}
		else if (SBBufferUtils.compareContent(Key, SBCryptoProv.SB_KEYPROP_EC_FIELD))
		{
			// Only the custom-field OID is accepted, and it maps to field code 24832.
			if (!SBBufferUtils.compareContent(Value, SBConstants.SB_OID_FLD_CUSTOM))
				throw new EElBuiltInCryptoProviderError(88069, "Unknown elliptic curve field");
			else
				FDomainParameters.setField(24832);

		}
		else if (SBBufferUtils.compareContent(Key, SBCryptoProv.SB_KEYPROP_EC_FIELD_INT))
		{
			FDomainParameters.setField(SBCryptoProvUtils.getIntegerPropFromBuffer(Value, 0));
		}
		else if (SBBufferUtils.compareContent(Key, SBCryptoProv.SB_KEYPROP_EC_FIELD_TYPE))
		{
			if (SBBufferUtils.compareContent(Value, SBConstants.SB_OID_FLD_TYPE_FP))
			{
				FDomainParameters.setFieldType(24577);
			}
			else if (SBBufferUtils.compareContent(Value, SBConstants.SB_OID_FLD_TYPE_F2M))
			{
				FDomainParameters.setFieldType(24578);
			}
			else
				throw new EElBuiltInCryptoProviderError(88069, "Unknown elliptic curve field");

		}
		else if (SBBufferUtils.compareContent(Key, SBCryptoProv.SB_KEYPROP_EC_FIELD_TYPE_INT))
		{
			FDomainParameters.setFieldType(SBCryptoProvUtils.getIntegerPropFromBuffer(Value, 0));
		}
		else if (SBBufferUtils.compareContent(Key, SBCryptoProv.SB_KEYPROP_EC_P))
		{
			FDomainParameters.setP(SBBufferUtils.cloneArray(Value));
		}
		else if (SBBufferUtils.compareContent(Key, SBCryptoProv.SB_KEYPROP_EC_M))
		{
			FDomainParameters.setM(SBCryptoProvUtils.getIntegerPropFromBuffer(Value, 0));
		}
		else if (SBBufferUtils.compareContent(Key, SBCryptoProv.SB_KEYPROP_EC_K1))
		{
			FDomainParameters.setK1(SBCryptoProvUtils.getIntegerPropFromBuffer(Value, 0));
		}
		else if (SBBufferUtils.compareContent(Key, SBCryptoProv.SB_KEYPROP_EC_K2))
		{
			FDomainParameters.setK2(SBCryptoProvUtils.getIntegerPropFromBuffer(Value, 0));
		}
		else if (SBBufferUtils.compareContent(Key, SBCryptoProv.SB_KEYPROP_EC_K3))
		{
			FDomainParameters.setK3(SBCryptoProvUtils.getIntegerPropFromBuffer(Value, 0));
		}
		else if (SBBufferUtils.compareContent(Key, SBCryptoProv.SB_KEYPROP_EC_K4))
		{
			FDomainParameters.setK4(SBCryptoProvUtils.getIntegerPropFromBuffer(Value, 0));
		}
		else if (SBBufferUtils.compareContent(Key, SBCryptoProv.SB_KEYPROP_EC_A))
		{
			FDomainParameters.setA(SBBufferUtils.cloneArray(Value));
		}
		else if (SBBufferUtils.compareContent(Key, SBCryptoProv.SB_KEYPROP_EC_B))
		{
			FDomainParameters.setB(SBBufferUtils.cloneArray(Value));
		}
		else if (SBBufferUtils.compareContent(Key, SBCryptoProv.SB_KEYPROP_EC_N))
		{
			FDomainParameters.setN(SBBufferUtils.cloneArray(Value));
		}
		else if (SBBufferUtils.compareContent(Key, SBCryptoProv.SB_KEYPROP_EC_H))
		{
			FDomainParameters.setH(SBCryptoProvUtils.getIntegerPropFromBuffer(Value, 0));
		}
		else if (SBBufferUtils.compareContent(Key, SBCryptoProv.SB_KEYPROP_EC_X))
		{
			FDomainParameters.setX(SBBufferUtils.cloneArray(Value));
		}
		else if (SBBufferUtils.compareContent(Key, SBCryptoProv.SB_KEYPROP_EC_Y))
		{
			FDomainParameters.setY(SBBufferUtils.cloneArray(Value));
		}
		else if (SBBufferUtils.compareContent(Key, SBCryptoProv.SB_KEYPROP_EC_SEED))
		{
			FDomainParameters.setSeed(SBBufferUtils.cloneArray(Value));
		}
		else if (SBBufferUtils.compareContent(Key, SBCryptoProv.SB_KEYPROP_EC_BP))
		{
			// decoding the base point; the first call only reports the required sizes
			TempX[0] = OutX;
			XSize[0] = 0;
			TempY[0] = OutY;
			YSize[0] = 0;
			// The first pass only reports the coordinate sizes; a zero size means the bytes did
			// not decode, and 88069 is raised before anything is stored.
			SBECCommon.bufferToPoint(Value, FDomainParameters, TempX, XSize, TempY, YSize);
			if ((XSize[0] == 0) || (YSize[0] == 0))
				throw new EElBuiltInCryptoProviderError(88069, "Unsupported property value (%s)", SBStrUtils.utf8ToStr(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_BP)));

			// Sizes the holders for the second pass, then trims to the sizes that pass reports.
			TempX[0] = (byte[])system.fpc_setlength_dynarr_generic(TempX[0], new byte[XSize[0]], false, true);
			TempY[0] = (byte[])system.fpc_setlength_dynarr_generic(TempY[0], new byte[YSize[0]], false, true);
			SBECCommon.bufferToPoint(Value, FDomainParameters, TempX, XSize, TempY, YSize);
			OutX = (byte[])system.fpc_setlength_dynarr_generic(TempX[0], new byte[XSize[0]], false, true);
			OutY = (byte[])system.fpc_setlength_dynarr_generic(TempY[0], new byte[YSize[0]], false, true);
			FDomainParameters.setX(OutX);
			FDomainParameters.setY(OutY);
		}
		else if (SBBufferUtils.compareContent(Key, SBCryptoProv.SB_KEYPROP_EC_QX))
		{
			// A new coordinate invalidates the cached encoding. FPublicKey turns on only when both
			// coordinates are non-empty, so setting QX then QY gives false after the first call
			// and true after the second.
			FQX = SBBufferUtils.cloneArray(Value);
			FQ = new byte[0];
			if (((FQX != null ? FQX.length : 0) <= 0) || ((FQY != null ? FQY.length : 0) <= 0))
				FPublicKey = false;
			else
				FPublicKey = true;

		}
		else if (SBBufferUtils.compareContent(Key, SBCryptoProv.SB_KEYPROP_EC_QY))
		{
			FQY = SBBufferUtils.cloneArray(Value);
			FQ = new byte[0];
			if (((FQX != null ? FQX.length : 0) <= 0) || ((FQY != null ? FQY.length : 0) <= 0))
				FPublicKey = false;
			else
				FPublicKey = true;

		}
		else if (SBBufferUtils.compareContent(Key, SBCryptoProv.SB_KEYPROP_EC_Q))
		{
			// A null or empty value is ignored: the point, flags and cache already dropped above
			// keep that state.
			if ((Value == null) || (Value.length < 1))
				return;

			// Raw mode keeps the bytes verbatim and marks the public half present without decoding
			// or touching the coordinates.
			if (FRawPoints)
			{
				FQ = SBBufferUtils.cloneArray(Value);
				FPublicKey = true;
				return;
			}

			// the first byte tells the point encoding
			p = Value[0] & 0xFF;
			TempX[0] = FQX;
			XSize[0] = 0;
			TempY[0] = FQY;
			YSize[0] = 0;
			// The size pass reuses the current coordinate arrays as holders; a zero size raises
			// 88069 and leaves the point flags unchanged.
			SBECCommon.bufferToPoint(Value, FDomainParameters, TempX, XSize, TempY, YSize);
			FQX = TempX[0];
			FQY = TempY[0];
			if ((XSize[0] == 0) || (YSize[0] == 0))
				throw new EElBuiltInCryptoProviderError(88069, "Unsupported property value (%s)", SBStrUtils.utf8ToStr(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_Q)));

			FQX = (byte[])system.fpc_setlength_dynarr_generic(FQX, new byte[XSize[0]], false, true);
			FQY = (byte[])system.fpc_setlength_dynarr_generic(FQY, new byte[YSize[0]], false, true);
			TempX[0] = FQX;
			TempY[0] = FQY;
			SBECCommon.bufferToPoint(Value, FDomainParameters, TempX, XSize, TempY, YSize);
			FQX = (byte[])system.fpc_setlength_dynarr_generic(TempX[0], new byte[XSize[0]], false, true);
			FQY = (byte[])system.fpc_setlength_dynarr_generic(TempY[0], new byte[YSize[0]], false, true);
			// The public flag follows the decoded coordinates, and FQ keeps an exact copy of the
			// input so getKeyProp returns the same bytes.
			if (((FQX != null ? FQX.length : 0) <= 0) || ((FQY != null ? FQY.length : 0) <= 0))
				FPublicKey = false;
			else
				FPublicKey = true;

			FQ = (byte[])system.fpc_setlength_dynarr_generic(FQ, new byte[Value.length], false, true);
			SBBufferUtils.sbMove(Value, 0, FQ, 0, Value.length);
			// 2 and 3 mark compressed points, 6 and 7 hybrid ones
			if ((p == 2) || (p == 3))
				FCompressPoints = true;
			else if ((p == 6) || (p == 7))
			{
				FCompressPoints = true;
				FHybridPoints = true;
			}
			else
			{
				FCompressPoints = false;
				FHybridPoints = false;
			}

		}
		else if (SBBufferUtils.compareContent(Key, SBCryptoProv.SB_KEYPROP_EC_D))
		{
			// An empty value clears the secret flag; any non-empty value sets it.
			FD = SBBufferUtils.cloneArray(Value);
			if ((FD != null ? FD.length : 0) <= 0)
				FSecretKey = false;
			else
				FSecretKey = true;

		}
		else if (SBBufferUtils.compareContent(Key, SBCryptoProv.SB_KEYPROP_EC_COMPRESS_POINTS))
		{
			// Missing or unreadable values default to false for each of the three point-format
			// switches.
			FCompressPoints = SBCryptoProvUtils.getBoolFromBuffer(Value, false);
		}
		else if (SBBufferUtils.compareContent(Key, SBCryptoProv.SB_KEYPROP_EC_HYBRID_POINTS))
		{
			FHybridPoints = SBCryptoProvUtils.getBoolFromBuffer(Value, false);
		}
		else if (SBBufferUtils.compareContent(Key, SBCryptoProv.SB_KEYPROP_EC_RAW_POINT_FORMAT))
		{
			FRawPoints = SBCryptoProvUtils.getBoolFromBuffer(Value, false);
		}
		else if (SBBufferUtils.compareContent(Key, SBCryptoProv.SB_KEYPROP_HASH_ALGORITHM))
		{
			// The OID is turned into the internal hash code that exportECParameters writes out.
			FHashAlgorithm = SBConstants.getHashAlgorithmByOID(Value);
		}
		else
			super.setKeyProp(Key, Value);

		// The temporary coordinate arrays are released at the end; the early returns in the EC_Q
		// branch skip this step.
		TempArr[0] = OutX;
		SBUtils.releaseArray(TempArr);
		OutX = TempArr[0];
		TempArr[0] = OutY;
		SBUtils.releaseArray(TempArr);
		OutY = TempArr[0];
	}

	// virtual constructor call, dispatched through a procedure variable bound to create__fpcvirtualclassmethod__
	public static TElBuiltInECCryptoKey create(Class<? extends TElCustomCryptoKey> KeyClass, TElCustomCryptoProvider Owner)
	{
		// The binding built on KeyClass is copied into result with fpcDeepCopy, and invoke then
		// calls it with Owner and casts the returned key.
		CreateProcVar result = new CreateProcVar();
		FpcBaseProcVarType BoundMethod = new CreateProcVar(KeyClass, "create__fpcvirtualclassmethod__", new Class[] {Class.class, TElCustomCryptoProvider.class});
		BoundMethod.fpcDeepCopy(result);
		return result.invoke(Owner);
	}

	/**
	 * Builds the key through the Owner constructor; KeyClass is not consulted here.
	 */
	public static TElBuiltInECCryptoKey create__fpcvirtualclassmethod__(Class<? extends TElCustomCryptoKey> KeyClass, TElCustomCryptoProvider Owner)
	{
		return new TElBuiltInECCryptoKey(Owner);
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	/**
	 * Constant algorithm code, compared by equals and matches before any key data.
	 */
	@Override
	public int getAlgorithm()
	{
		int result;
		result = 29701;
		return result;
	}

	/**
	 * This key type is always exportable.
	 */
	@Override
	public boolean getIsExportable()
	{
		boolean result;
		result = true;
		return result;
	}

	/**
	 * This key type is never persistent.
	 */
	@Override
	public boolean getIsPersistent()
	{
		boolean result;
		result = false;
		return result;
	}

	/**
	 * There is never a key container, so callers get null.
	 */
	@Override
	public TElCustomCryptoKeyContainer getKeyContainer()
	{
		TElCustomCryptoKeyContainer result;
		result = null;
		return result;
	}

	/**
	 * Always reports false.
	 */
	@Override
	public boolean asyncOperationFinished()
	{
		boolean result;
		result = false;
		return result;
	}

	/**
	 * Typed wrapper around the procedure-variable base, so invoke returns this key type instead of
	 * a plain object.
	 */
	private static final class CreateProcVar extends FpcBaseProcVarType
	{
		public CreateProcVar()
		{
		}

		public CreateProcVar(Object Target, String MethodName, Class[] ParamTypes)
		{
			super(Target, MethodName, ParamTypes);
		}

		public CreateProcVar(TMethod Method)
		{
			super(Method);
		}

		/**
		 * Passes Owner as the only argument and casts the result, so the bound method must return
		 * a TElBuiltInECCryptoKey.
		 */
		public final TElBuiltInECCryptoKey invoke(TElCustomCryptoProvider Owner)
		{
			return (TElBuiltInECCryptoKey)invokeObjectFunc(new Object[] {Owner});
		}
	}
}
