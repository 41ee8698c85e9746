/*
 * Keeps an ordered list of symmetric cipher implementation classes and answers lookups against it.
 * Each query walks the list from index 0, calls a static check on TElBuiltInSymmetricCrypto for
 * each class, and stops at the first class that accepts the key bytes, the algorithm id, or the
 * algorithm id with a key length. Both constructors fill the list with the same fixed default set.
 * Registration order therefore decides which class wins when more than one accepts an input, and
 * classes added later through registerClass are consulted only after every default.
 */
package obnorix.Base;

import org.freepascal.rtl.TObject;

public class TElBuiltInSymmetricCryptoFactory extends TObject 
{
    /**
     * Holds Class objects, and index order is the search order for every lookup below.
     * registerClass does not reject duplicates, so a class registered twice is simply consulted
     * twice.
     */
    protected ArrayList FRegisteredClasses = new ArrayList();
    /**
     * Set only by the constructors and read only through getHardwareCryptoUsePolicy within this
     * class.
     */
    protected TSBHardwareCryptoUsePolicy FHardwareCryptoUsePolicy;

    static
    {
        fpc_init_typed_consts_helper();
    }

    public TElBuiltInSymmetricCryptoFactory ()
    {
        super();
        // The parameterless constructor fixes the policy at hcupAuto.
        FHardwareCryptoUsePolicy = TSBHardwareCryptoUsePolicy.hcupAuto;
        registerDefaultClasses();
    }

    public TElBuiltInSymmetricCryptoFactory (TSBHardwareCryptoUsePolicy Value)
    {
        super();
        FHardwareCryptoUsePolicy = Value;
        registerDefaultClasses();
    }

    public void Destroy()
    {
        // Wrapping the field in a one-element array lets freeAndNil replace the reference. The
        // result is copied back so the field no longer points at the released list before the
        // parent's Destroy runs.
        Object[] __refRegisteredClasses = new Object[]{FRegisteredClasses};
        SBUtils.freeAndNil(__refRegisteredClasses);
        FRegisteredClasses = (ArrayList)__refRegisteredClasses[0];
        super.Destroy();
    }

    /**
     * AES is consulted first and GOST 28147 last. A class placed earlier here takes precedence
     * over any later class that accepts the same input.
     */
    protected void registerDefaultClasses()
    {
        registerClass(TElBuiltInAESSymmetricCrypto.class);
        registerClass(TElBuiltInIdentitySymmetricCrypto.class);
        registerClass(TElBuiltInBlowfishSymmetricCrypto.class);
        registerClass(TElBuiltInTwofishSymmetricCrypto.class);
        registerClass(TElBuiltInCAST128SymmetricCrypto.class);
        registerClass(TElBuiltInRC2SymmetricCrypto.class);
        registerClass(TElBuiltInRC4SymmetricCrypto.class);
        registerClass(TElBuiltInSEEDSymmetricCrypto.class);
        registerClass(TElBuiltInRabbitSymmetricCrypto.class);
        registerClass(TElBuiltInDESSymmetricCrypto.class);
        registerClass(TElBuiltIn3DESSymmetricCrypto.class);
        registerClass(TElBuiltInCamelliaSymmetricCrypto.class);
        registerClass(TElBuiltInSerpentSymmetricCrypto.class);
        registerClass(TElBuiltInChaCha20SymmetricCrypto.class);
        registerClass(TElBuiltInAEADChaCha20Poly1305SymmetricCrypto.class);
        registerClass(TElBuiltInGOST28147SymmetricCrypto.class);
    }

    /**
     * Performs no bounds check, so valid indexes run from 0 to getRegisteredClassCount() - 1.
     */
    protected final Class getRegisteredClass(int Index)
    {
        return (Class)FRegisteredClasses.getItem(Index);
    }

    /**
     * A public alias of getRegisteredClass, used by the lookup loops.
     */
    public final Class getRegisteredClasses(int Index)
    {
        return getRegisteredClass(Index);
    }

    public final int getRegisteredClassCount()
    {
        return FRegisteredClasses.getCount();
    }

    public final void registerClass(Class<? extends TElBuiltInSymmetricCrypto> ClassType)
    {
        FRegisteredClasses.add_2(ClassType);
    }

    /**
     * Returns an instance of the first class whose support check accepts the given key bytes, or
     * null if none accepts them. A ClassNotFoundException from create is rethrown as a
     * RuntimeException, so callers need not declare it.
     */
    public final TElBuiltInSymmetricCrypto createInstance(byte[] Key, TSBBuiltInSymmetricCryptoMode Mode)
    {
        int I = 0;
        int stop = 0;
        // stop is the last valid index. With an empty list stop is -1, so the do-while body never
        // runs and null is returned.
        stop = FRegisteredClasses.getCount() - 1;
        if (I <= stop)
            do
            {
                if (TElBuiltInSymmetricCrypto.isAlgorithmSupported((Class<? extends TElBuiltInSymmetricCrypto>)getRegisteredClasses(I), Key))
                {
                    try { return TElBuiltInSymmetricCrypto.create((Class<? extends TElBuiltInSymmetricCrypto>)getRegisteredClasses(I), Key, Mode); }
                    catch (ClassNotFoundException e) { throw new RuntimeException(e); }
                }
                I++;
            }
            while (!(I > stop));
        return null;
    }

    /**
     * Chooses the first class that supports the algorithm id and creates it with that id and mode.
     * This create overload throws no checked exception here.
     */
    public final TElBuiltInSymmetricCrypto createInstance(int Algorithm, TSBBuiltInSymmetricCryptoMode Mode)
    {
        int I = 0;
        int stop = 0;
        stop = FRegisteredClasses.getCount() - 1;
        if (I <= stop)
            do
            {
                if (TElBuiltInSymmetricCrypto.isAlgorithmSupported((Class<? extends TElBuiltInSymmetricCrypto>)getRegisteredClasses(I), Algorithm))
                {
                    return TElBuiltInSymmetricCrypto.create((Class<? extends TElBuiltInSymmetricCrypto>)getRegisteredClasses(I), Algorithm, Mode);
                }
                I++;
            }
            while (!(I > stop));
        return null;
    }

    /**
     * KeyLength only narrows which class is chosen; it is not passed to create, which receives
     * only Algorithm and Mode.
     */
    public final TElBuiltInSymmetricCrypto createInstance(int Algorithm, int KeyLength, TSBBuiltInSymmetricCryptoMode Mode)
    {
        int I = 0;
        int stop = 0;
        stop = FRegisteredClasses.getCount() - 1;
        if (I <= stop)
            do
            {
                if (TElBuiltInSymmetricCrypto.isAlgorithmSupported((Class<? extends TElBuiltInSymmetricCrypto>)getRegisteredClasses(I), Algorithm, KeyLength))
                {
                    return TElBuiltInSymmetricCrypto.create((Class<? extends TElBuiltInSymmetricCrypto>)getRegisteredClasses(I), Algorithm, Mode);
                }
                I++;
            }
            while (!(I > stop));
        return null;
    }

    /**
     * Reports true as soon as any registered class accepts the key bytes, and false for an empty
     * list or when no class accepts them.
     */
    public final boolean isAlgorithmSupported(byte[] Key)
    {
        int I = 0;
        int stop = 0;
        stop = FRegisteredClasses.getCount() - 1;
        if (I <= stop)
            do
            {
                if (TElBuiltInSymmetricCrypto.isAlgorithmSupported((Class<? extends TElBuiltInSymmetricCrypto>)getRegisteredClasses(I), Key))
                {
                    return true;
                }
                I++;
            }
            while (!(I > stop));
        return false;
    }

    /**
     * Id-only check, so a class that supports the algorithm at any key length counts.
     */
    public final boolean isAlgorithmSupported(int Algorithm)
    {
        int I = 0;
        int stop = 0;
        stop = FRegisteredClasses.getCount() - 1;
        if (I <= stop)
            do
            {
                if (TElBuiltInSymmetricCrypto.isAlgorithmSupported((Class<? extends TElBuiltInSymmetricCrypto>)getRegisteredClasses(I), Algorithm))
                {
                    return true;
                }
                I++;
            }
            while (!(I > stop));
        return false;
    }

    /**
     * Both the id and the key length must be accepted by the same class for the result to be true.
     */
    public final boolean isAlgorithmSupported(int Algorithm, int KeyLength)
    {
        int I = 0;
        int stop = 0;
        stop = FRegisteredClasses.getCount() - 1;
        if (I <= stop)
            do
            {
                if (TElBuiltInSymmetricCrypto.isAlgorithmSupported((Class<? extends TElBuiltInSymmetricCrypto>)getRegisteredClasses(I), Algorithm, KeyLength))
                {
                    return true;
                }
                I++;
            }
            while (!(I > stop));
        return false;
    }

    /**
     * DefaultKeyLength and BlockLength are one-element out-parameters filled from the first class
     * supporting Algorithm. On false they keep whatever values the caller passed in.
     */
    public final boolean getDefaultKeyAndBlockLengths(int Algorithm, int[] DefaultKeyLength, int[] BlockLength)
    {
        int I = 0;
        int stop = 0;
        stop = FRegisteredClasses.getCount() - 1;
        if (I <= stop)
            do
            {
                if (TElBuiltInSymmetricCrypto.isAlgorithmSupported((Class<? extends TElBuiltInSymmetricCrypto>)getRegisteredClasses(I), Algorithm))
                {
                    // The caller's current values are copied into temporaries before the call and
                    // written back only after it returns. The callee therefore sees the original
                    // inputs, and the caller's arrays change only when a match is found.
                    int[] __dummyDefaultKeyLength0 = new int[1];
                    __dummyDefaultKeyLength0[0] = DefaultKeyLength[0];
                    int[] __dummyBlockLength1 = new int[1];
                    __dummyBlockLength1[0] = BlockLength[0];
                    TElBuiltInSymmetricCrypto.getDefaultKeyAndBlockLengths((Class<? extends TElBuiltInSymmetricCrypto>)getRegisteredClasses(I), Algorithm, __dummyDefaultKeyLength0, __dummyBlockLength1);
                    DefaultKeyLength[0] = __dummyDefaultKeyLength0[0];
                    BlockLength[0] = __dummyBlockLength1[0];
                    return true;
                }
                I++;
            }
            while (!(I > stop));
        return false;
    }

    /**
     * Same lookup keyed by parameter bytes instead of an id. Unlike the byte-array createInstance,
     * this method passes ClassNotFoundException on to its caller.
     */
    public final boolean getDefaultKeyAndBlockLengths(byte[] KeyParams, int[] DefaultKeyLength, int[] BlockLength)
    throws ClassNotFoundException
    {
        int I = 0;
        int stop = 0;
        stop = FRegisteredClasses.getCount() - 1;
        if (I <= stop)
            do
            {
                if (TElBuiltInSymmetricCrypto.isAlgorithmSupported((Class<? extends TElBuiltInSymmetricCrypto>)getRegisteredClasses(I), KeyParams))
                {
                    int[] __dummyDefaultKeyLength2 = new int[1];
                    __dummyDefaultKeyLength2[0] = DefaultKeyLength[0];
                    int[] __dummyBlockLength3 = new int[1];
                    __dummyBlockLength3[0] = BlockLength[0];
                    TElBuiltInSymmetricCrypto.getDefaultKeyAndBlockLengths((Class<? extends TElBuiltInSymmetricCrypto>)getRegisteredClasses(I), KeyParams, __dummyDefaultKeyLength2, __dummyBlockLength3);
                    DefaultKeyLength[0] = __dummyDefaultKeyLength2[0];
                    BlockLength[0] = __dummyBlockLength3[0];
                    return true;
                }
                I++;
            }
            while (!(I > stop));
        return false;
    }

    /**
     * Empty typed-constant initializer, run once from the static block when the class loads.
     */
    public static void fpc_init_typed_consts_helper()
    {
    }

	/**
	 * Returns the policy chosen at construction, which is hcupAuto unless the policy constructor
	 * supplied another value.
	 */
	public TSBHardwareCryptoUsePolicy getHardwareCryptoUsePolicy() {
		return FHardwareCryptoUsePolicy;
	}

}
