/*
 * Wraps the SBCamellia block routines as a cipher with 16-byte blocks inside the
 * TElBuiltInSymmetricCrypto framework. Constructors validate an algorithm code or an OID before
 * the base constructor runs, then set FKeySize and FBlockSize from it. setKeyMaterial checks the
 * IV and key lengths, the expandKey methods fill the shared FKey schedule, and the block methods
 * read that schedule. The static create methods reach the matching create__fpcvirtualclassmethod__
 * by name through small procedure-variable wrappers. The __fpcvirtualclassmethod__ statics answer
 * support and default-length queries for four algorithm codes and three OIDs.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

class TElBuiltInCamelliaSymmetricCrypto extends TElBuiltInSymmetricCrypto
{
    /**
     * Expanded key schedule, rebuilt by whichever expandKey method ran last. Both block methods
     * read it, so that last expansion decides whether a block is encrypted or decrypted.
     */
    protected TSBCamelliaExpandedKey FKey;

    static
    {
        // Runs once at class load and calls an empty helper, so it sets no state.
        fpc_init_typed_consts_helper();
    }

    static public void fpc_init_typed_consts_helper()
    {
    }

    public TElBuiltInCamelliaSymmetricCrypto()
    {
        super();
        FKey = new TSBCamelliaExpandedKey();
    }

    public TElBuiltInCamelliaSymmetricCrypto(int algorithm,TSBBuiltInSymmetricCryptoMode mode)
    {
        // checkAlgorithm runs inside the super call, so an unsupported code throws error 88081
        // before the base constructor or any field here is touched. For example, 28698 passes and
        // keySizeForAlgorithm then gives 24.
        super(checkAlgorithm(algorithm, mode));
        FKey = new TSBCamelliaExpandedKey();
        FKeySize = keySizeForAlgorithm(algorithm);
        FBlockSize = 16;
    }

    public TElBuiltInCamelliaSymmetricCrypto(TSBBuiltInSymmetricCryptoMode mode)
    {
        // No algorithm is given, so FKeySize stays 0 and is not tied to any fixed length.
        super(mode);
        FKey = new TSBCamelliaExpandedKey();
        FKeySize = 0;
        FBlockSize = 16;
    }
    
    public TElBuiltInCamelliaSymmetricCrypto(byte [] OID, TSBBuiltInSymmetricCryptoMode mode)
    {
        // checkOid both validates the OID and replaces the mode with cmCBC, so the base always
        // receives CBC for these OIDs. Because it throws on any other OID, the 32-byte fallback in
        // keySizeForOid is never reached from here.
        super(checkOid(OID, mode));
        FKey = new TSBCamelliaExpandedKey();
        FOID = OID;
        FBlockSize = 16;
        FKeySize = keySizeForOid(OID);
    }

    @Override
	public void setKeyMaterial(TElCustomCryptoKey Value)
    {
		// An empty or missing IV is accepted, and any other IV must be exactly 16 bytes. A null
		// Value fails with a NullPointerException on this line, before any check runs.
		int ivlen = Value.getIV() != null ? Value.getIV().length : 0;
		if (ivlen != 0)
        {
			if (ivlen != 16) 
            {
                throw new EElSymmetricCryptoError(88070, "Invalid key material");
            }
        }

		// A null or empty key counts as length 0 and is rejected, as is any length other than 16,
		// 24 or 32. A 20-byte key, for example, throws 88070.
		int keylen = Value.getValue() != null ? Value.getValue().length : 0;
		if ((keylen != 16) && (keylen != 24) && (keylen != 32))
			throw new EElSymmetricCryptoError(88070, "Invalid key material");

		// The base stores the material only after both length checks have passed.
		super.setKeyMaterial(Value);
	}

    @Override
	protected void expandKeyForEncryption()
    {
		// Overwrites FKey with the encryption schedule built from the raw key bytes.
		SBCamellia.expandKeyForEncryption(FKeyMaterial.getValue(), FKey);
    }

    @Override
	protected void encryptBlock16(int[] A, int[] B, int[] C, int[] D)
    {
		// The last argument is true when FKeySize is 24 or 32 and false when it is 16.
		SBCamellia.encryptBlock(A, B, C, D, FKey, FKeySize > 16);
	}

    @Override
	protected void expandKeyForDecryption()
    {
		// Overwrites FKey with the decryption schedule, which decryptBlock16 then feeds into the
		// same block routine.
		SBCamellia.expandKeyForDecryption(FKeyMaterial.getValue(), FKey);
	}

    @Override
	protected void decryptBlock16(int[] A, int[] B, int[] C, int[] D)
    {
		// Decryption uses the same block routine with the decryption key schedule
		SBCamellia.encryptBlock(A, B, C, D, FKey, FKeySize > 16);
	}

	protected static void getDefaultKeyAndBlockLengths(Class<? extends TElBuiltInSymmetricCrypto> ClassType, int Algorithm, int [] KeyLength, int [] BlockLength)
    {
        // The caller's one-element arrays act as out-parameters. Element 0 is read first, so each
        // array must have at least one slot. The values are copied into local arrays, passed to
        // the base, and copied back.
        int [] dummy_KeyLength = new int[1];
        dummy_KeyLength[0] = KeyLength[0];
        int [] dummy_BlockLength = new int[1];
        dummy_BlockLength[0] = BlockLength[0];
        // Resolves to the base class's static method rather than the Camellia override further
        // down.
        TElBuiltInSymmetricCrypto.getDefaultKeyAndBlockLengths(ClassType, Algorithm, dummy_KeyLength, dummy_BlockLength);
        KeyLength[0] = dummy_KeyLength[0];
        BlockLength[0] = dummy_BlockLength[0];
	}

    protected static void getDefaultKeyAndBlockLengths(Class<? extends TElBuiltInSymmetricCrypto> ClassType, byte [] OID, int [] KeyLength, int [] BlockLength) throws ClassNotFoundException
    {
        // Uses the same copy-in, copy-out pattern as the algorithm overload, keyed by OID instead.
        int [] dummy_KeyLength = new int[1];
        dummy_KeyLength[0] = KeyLength[0];
        int [] dummy_BlockLength = new int[1];
        dummy_BlockLength[0] = BlockLength[0];
        TElBuiltInSymmetricCrypto.getDefaultKeyAndBlockLengths(ClassType, OID, dummy_KeyLength, dummy_BlockLength);
        KeyLength[0] = dummy_KeyLength[0];
        BlockLength[0] = dummy_BlockLength[0];
	}

	protected static boolean isAlgorithmSupported(Class<? extends TElBuiltInSymmetricCrypto> ClassType, int Algorithm)
    {
        // These static overloads only forward to the base class statics of the same name.
        return TElBuiltInSymmetricCrypto.isAlgorithmSupported(ClassType, Algorithm);
    }

	protected static boolean isAlgorithmSupported(Class<? extends TElBuiltInSymmetricCrypto> ClassType, int Algorithm, int Option)
    {
        return TElBuiltInSymmetricCrypto.isAlgorithmSupported(ClassType, Algorithm, Option);
    }

	protected static boolean isAlgorithmSupported(Class<? extends TElBuiltInSymmetricCrypto> ClassType, byte [] OID)
    {
        return TElBuiltInSymmetricCrypto.isAlgorithmSupported(ClassType, OID);
    }

	protected static boolean streamCipher(Class<? extends TElBuiltInSymmetricCrypto> ClassType)
    {
        return TElBuiltInSymmetricCrypto.streamCipher(ClassType);
    }

    public static TElBuiltInCamelliaSymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> Self, int Algorithm, TSBBuiltInSymmetricCryptoMode Mode)
    {
        return new TElBuiltInCamelliaSymmetricCrypto(Algorithm, Mode);
    }

    public static TElBuiltInCamelliaSymmetricCrypto create(Class<? extends TElBuiltInSymmetricCrypto> Self, int Algorithm, TSBBuiltInSymmetricCryptoMode Mode)
    {
        // Dispatch to the virtual class method of the given class
        CreateWithAlgorithmProc method = new CreateWithAlgorithmProc();
        // Builds a procedure-variable wrapper from Self, the method name and the parameter types
        // (Class, int, mode), then copies it into method with fpcDeepCopy. Invoking method runs
        // the located method, and its result is cast to this class.
        new CreateWithAlgorithmProc(Self, "create__fpcvirtualclassmethod__", new Class[] { Class.class, Integer.TYPE, TSBBuiltInSymmetricCryptoMode.class }).fpcDeepCopy(method);
        return method.invoke(Algorithm, Mode);
    }

    public static TElBuiltInCamelliaSymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> Self, byte [] OID, TSBBuiltInSymmetricCryptoMode Mode)
    {
        return new TElBuiltInCamelliaSymmetricCrypto(OID, Mode);
    }

    public static TElBuiltInCamelliaSymmetricCrypto create(Class<? extends TElBuiltInSymmetricCrypto> Self, byte [] OID, TSBBuiltInSymmetricCryptoMode Mode) throws ClassNotFoundException
    {
        CreateWithOidProc method = new CreateWithOidProc();
        // Class.forName("[B") is the byte[] class, and this lookup is the source of the declared
        // ClassNotFoundException.
        new CreateWithOidProc(Self, "create__fpcvirtualclassmethod__", new Class[] { Class.class, Class.forName("[B"), TSBBuiltInSymmetricCryptoMode.class }).fpcDeepCopy(method);
        return method.invoke(OID, Mode);
    }

    public static TElBuiltInCamelliaSymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> Self, TSBBuiltInSymmetricCryptoMode Mode)
    {
        return new TElBuiltInCamelliaSymmetricCrypto(Mode);
    }

    public static TElBuiltInCamelliaSymmetricCrypto create(Class<? extends TElBuiltInSymmetricCrypto> Self, TSBBuiltInSymmetricCryptoMode Mode)
    {
        CreateWithModeProc method = new CreateWithModeProc();
        // Same lookup as above, here with only the Class and mode parameter types.
        new CreateWithModeProc(Self, "create__fpcvirtualclassmethod__", new Class[] { Class.class, TSBBuiltInSymmetricCryptoMode.class }).fpcDeepCopy(method);
        return method.invoke(Mode);
    }

    protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> Self, int Algorithm)
    {
        // Accepts exactly four codes, the same four that checkAlgorithm lets through.
        return (((((Algorithm) == (28690)) || ((Algorithm) == (28697))) || ((Algorithm) == (28698))) || ((Algorithm) == (28699)));
    }

    protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> Self, int Algorithm, int Option)
    {
        // Option is ignored, so the result matches the two-argument overload.
        return (((((Algorithm) == (28690)) || ((Algorithm) == (28697))) || ((Algorithm) == (28698))) || ((Algorithm) == (28699)));
    }

    protected static boolean streamCipher__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> Self)
    {
        return TElBuiltInSymmetricCrypto.streamCipher__fpcvirtualclassmethod__(Self);
    }

    protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> Self, int Algorithm, int [] KeyLength, int [] BlockLength)
    {
        // 28690 and any unknown code both yield key length 0, while the other three codes give 16,
        // 24 and 32 bytes. For example, 28698 gives KeyLength 24 and BlockLength 16.
        switch(Algorithm)
        {
            case 28690:
                KeyLength[0] = 0;
                break;
            case 28697:
                KeyLength[0] = 16;
                break;
            case 28698:
                KeyLength[0] = 24;
                break;
            case 28699:
                KeyLength[0] = 32;
                break;
            default:
                KeyLength[0] = 0;
                break;
        }
        // The block length is 16 for every input, including unknown codes.
        BlockLength[0] = 16;
    }

    protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> Self, byte [] OID, int [] KeyLength, int [] BlockLength)
    {
        // OIDs are compared by content, so a different array holding the same bytes still matches.
        // An OID that matches none of the three gets key length 0 here, with no error raised.
        if (SBBufferUtils.compareContent(OID, SBConstants.SB_OID_CAMELLIA128_CBC))
        {
            KeyLength[0] = 16;
        }
        else
            if (SBBufferUtils.compareContent(OID, SBConstants.SB_OID_CAMELLIA192_CBC))
            {
                KeyLength[0] = 24;
            }
            else
                if (SBBufferUtils.compareContent(OID, SBConstants.SB_OID_CAMELLIA256_CBC))
                {
                    KeyLength[0] = 32;
                }
                else
                {
                    KeyLength[0] = 0;
                }
        BlockLength[0] = 16;
    }

    protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> Self, byte [] OID)
    {
        return SBBufferUtils.compareContent(OID, SBConstants.SB_OID_CAMELLIA128_CBC) || SBBufferUtils.compareContent(OID, SBConstants.SB_OID_CAMELLIA192_CBC) || SBBufferUtils.compareContent(OID, SBConstants.SB_OID_CAMELLIA256_CBC);
    }

	static private TSBBuiltInSymmetricCryptoMode checkAlgorithm(int algorithm, TSBBuiltInSymmetricCryptoMode mode)
	{
		// 28690 is accepted along with the three sized codes, and any other value throws with the
		// code in the message.
		switch (algorithm)
        {
			case 28697:
            case 28690:
			case 28698:
			case 28699:
				return mode;
			default:
            {
                throw new EElSymmetricCryptoError(88081, "Unsupported algorithm (%d)", algorithm);
            }
		}
	}

	static private int keySizeForAlgorithm(int algorithm)
	{
		switch (algorithm)
        {
			case 28697:
				return 16;
			case 28698:
				return 24;
			case 28699:
				return 32;
			// Code 28690, the only other value that checkAlgorithm accepts, ends up here.
			default: // automatic key size
				return 0;
		}
	}

	static private TSBBuiltInSymmetricCryptoMode checkOid(byte [] oid, TSBBuiltInSymmetricCryptoMode mode)
	{
		if (SBBufferUtils.compareContent(oid, SBConstants.SB_OID_CAMELLIA128_CBC) ||
			SBBufferUtils.compareContent(oid, SBConstants.SB_OID_CAMELLIA192_CBC) ||
			SBBufferUtils.compareContent(oid, SBConstants.SB_OID_CAMELLIA256_CBC))
		{
			// only the default mode and CBC are accepted for these OIDs
			int ordinal = mode.fpcOrdinal();
			// Ordinals 0 and 2 pass. Any other mode throws 88076 even when the OID itself is
			// valid.
			if (ordinal != 0 && ordinal != 2)
			{
				throw new EElSymmetricCryptoError(88076, "Invalid cipher mode of operation");
			}
			return TSBBuiltInSymmetricCryptoMode.cmCBC;
		}
		else
		{
            // The message renders the OID as text through SBStrUtils.oidToStr.
            throw new EElSymmetricCryptoError(88081, "Unsupported algorithm (%s)", SBStrUtils.oidToStr(oid));
		}
	}

	static private int keySizeForOid(byte [] oid)
	{
		// Only called after checkOid, so an OID that matches neither of the first two tests is the
		// 256 one, which gives 32.
		if (SBBufferUtils.compareContent(oid, SBConstants.SB_OID_CAMELLIA128_CBC))
        {
			return 16;
        }
        else
            if (SBBufferUtils.compareContent(oid, SBConstants.SB_OID_CAMELLIA192_CBC))
            {
                return 24;
            }
            else
            {
                return 32;
            }
	}

    /**
     * Typed wrapper whose invoke boxes the algorithm and mode into an Object array, calls the
     * bound method through invokeObjectFunc and casts the result. The empty constructor creates
     * the target that fpcDeepCopy fills.
     */
    private static final class CreateWithAlgorithmProc extends FpcBaseProcVarType
    {
        public CreateWithAlgorithmProc()
        {
        }

        public CreateWithAlgorithmProc(Object self, String methodName, Class[] methodArgCls)
        {
            super(self, methodName, methodArgCls);
        }

        public CreateWithAlgorithmProc(TMethod method)
        {
            super(method);
        }

        public final TElBuiltInCamelliaSymmetricCrypto invoke(int algorithm, TSBBuiltInSymmetricCryptoMode mode)
        {
            return (TElBuiltInCamelliaSymmetricCrypto)invokeObjectFunc(new Object[] { algorithm, mode });
        }

    }

    /**
     * Same as the algorithm wrapper, but it passes the OID array and mode.
     */
    private static final class CreateWithOidProc extends FpcBaseProcVarType
    {
        public CreateWithOidProc()
        {
        }

        public CreateWithOidProc(Object self, String methodName, Class[] methodArgCls)
        {
            super(self, methodName, methodArgCls);
        }

        public CreateWithOidProc(TMethod method)
        {
            super(method);
        }

        public final TElBuiltInCamelliaSymmetricCrypto invoke(byte [] oid, TSBBuiltInSymmetricCryptoMode mode)
        {
            return (TElBuiltInCamelliaSymmetricCrypto)invokeObjectFunc(new Object[] { oid, mode });
        }

    }

    /**
     * Same as the algorithm wrapper, but it passes only the mode.
     */
    private static final class CreateWithModeProc extends FpcBaseProcVarType
    {
        public CreateWithModeProc()
        {
        }

        public CreateWithModeProc(Object self, String methodName, Class[] methodArgCls)
        {
            super(self, methodName, methodArgCls);
        }

        public CreateWithModeProc(TMethod method)
        {
            super(method);
        }

        public final TElBuiltInCamelliaSymmetricCrypto invoke(TSBBuiltInSymmetricCryptoMode mode)
        {
            return (TElBuiltInCamelliaSymmetricCrypto)invokeObjectFunc(new Object[] { mode });
        }

    }

}
