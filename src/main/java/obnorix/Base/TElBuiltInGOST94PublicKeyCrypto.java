/*
 * Implements GOST R 34.10-94 signing and verification on top of the built-in public key crypto
 * base class, with no encryption. Callers set a key, then call signInit or verifyInit, any number
 * of update calls, and the matching final call. When FInputIsHash is false, update calls feed a
 * hash function built from the key's digest parameter set; otherwise they append to FSpool and the
 * collected bytes are used as the hash. The final calls reverse the hash bytes, load P, Q and A
 * plus X (sign) or Y (verify) from key properties as big integers, and pass them to TElGOSTSigner.
 * FSpool, FHashFunction and FSignature carry state from the init and update calls to the final
 * call.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

public class TElBuiltInGOST94PublicKeyCrypto extends obnorix.Base.TElBuiltInPublicKeyCrypto
{
    /**
     * Hash algorithm id given to TElBuiltInHashFunction when the input is raw data. The
     * constructors and reset set it to 28940.
     */
    int FHashAlgorithm;

    /**
     * Bytes collected by the update calls when the input is already a hash. Each init starts it
     * empty, and each update call grows it by Size.
     */
    byte[] FSpool;

    /**
     * Copy of the signature passed to verifyInit, which verifyFinal checks. Only verifyInit fills
     * this field.
     */
    byte[] FSignature;

    /**
     * Exists only between an init with raw input and the final call, which frees it and sets it to
     * null.
     */
    TElBuiltInHashFunction FHashFunction;

    public int getHashAlgorithm()
    {
        return FHashAlgorithm;
    }

    /**
     * No check is made here. The value is used at the next signInit or verifyInit with raw input,
     * and the constructors and reset put 28940 back.
     */
    public void setHashAlgorithm(int value)
    {
        FHashAlgorithm = value;
    }

    /// <summary>
    /// Specifies whether the component can be used to create signatures.
    /// </summary>
    @Override
    public boolean getSupportsSigning()
    {
        return true;
    }

    /// <summary>
    /// Specifies whether the component can be used to encrypt data.
    /// </summary>
    @Override
    public boolean getSupportsEncryption()
    {
        return false;
    }

    /**
     * Frees a hash function left by a sign or verify that never reached its final call.
     */
    @Override
    public void Destroy()
    {
        if (FHashFunction != null)
        {
            // freeAndNil takes a one-element array so it can null the slot; writing the slot back
            // clears the field.
            Object[] HashFunctionRef = new Object[] { FHashFunction };
            SBUtils.freeAndNil(HashFunctionRef);
            FHashFunction = (TElBuiltInHashFunction) HashFunctionRef[0];
        }

        super.Destroy();
    }

    static 
    {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }
    
    public TElBuiltInGOST94PublicKeyCrypto() 
    {   
        super();
        FHashAlgorithm = 28940;
    }

    /**
     * Throws for an id the class check rejects, with the id in the message. This class's own
     * variant accepts only 29700.
     */
    public TElBuiltInGOST94PublicKeyCrypto(int Algorithm) 
    {   
        super();
        if (!isAlgorithmSupported(getClass(), Algorithm)) 
        {
            throw new EElBuiltInCryptoProviderError(88081, "Unsupported algorithm (%d)", new Object[] { ((Object)(Algorithm)) });
        }

        FHashAlgorithm = 28940;
    }

    /**
     * Same check for an OID, which is shown as text in the message. This class's own OID variant
     * returns false for every OID.
     */
    public TElBuiltInGOST94PublicKeyCrypto(byte[] AlgorithmOID) throws ClassNotFoundException
    {   
        super();
        if (!isAlgorithmSupported(getClass(), AlgorithmOID)) 
        {
            throw new EElBuiltInCryptoProviderError(88081, "Unsupported algorithm (%s)", new Object[] { ((Object)(SBStrUtils.oidToStr(AlgorithmOID))) });
        }

        FHashAlgorithm = 28940;
    }

    /**
     * Delegates to the base class. The __fpcvirtualclassmethod__ variant below holds this class's
     * own value.
     */
    protected static String getName(Class<? extends TElBuiltInPublicKeyCrypto> c)
    {
        return TElBuiltInPublicKeyCrypto.getName(c);
    }

    protected static String getName__fpcvirtualclassmethod__(Class<? extends TElBuiltInPublicKeyCrypto> c)
    {
        return "GOST3410_94";
    }

    protected static String getDescription(Class<? extends TElBuiltInPublicKeyCrypto> c)
    {
        return TElBuiltInPublicKeyCrypto.getDescription(c);
    }

    protected static String getDescription__fpcvirtualclassmethod__(Class<? extends TElBuiltInPublicKeyCrypto> c)
    {
        return "Implements GOST 34.10-94 signing functions";
    }

    protected static boolean isAlgorithmSupported(Class<? extends TElBuiltInPublicKeyCrypto> c, int Algorithm)
    {
        return TElBuiltInPublicKeyCrypto.isAlgorithmSupported(c, Algorithm);
    }

    /**
     * 29700 is also the key algorithm that setKeyMaterial and estimateOutputSize require.
     */
    protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElBuiltInPublicKeyCrypto> c, int Algorithm)
    {
        return Algorithm == 29700;
    }

    protected static boolean isAlgorithmSupported(Class<? extends TElBuiltInPublicKeyCrypto> c, byte[] AlgorithmOID) throws ClassNotFoundException
    {
        return TElBuiltInPublicKeyCrypto.isAlgorithmSupported(c, AlgorithmOID);
    }

    /**
     * Returns false for any OID, so no OID is accepted by this variant.
     */
    protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElBuiltInPublicKeyCrypto> c, byte[] AlgorithmOID)
    {
        return false;
    }

    /**
     * Accepts only keys whose algorithm is 29700; a null Value throws NullPointerException.
     * Whether the key is public or private is checked only by verifyInit.
     */
    @Override
    public void setKeyMaterial(TElCustomCryptoKey Value)
    {
        if (!(Value.getAlgorithm() == 29700))
            throw new EElBuiltInCryptoProviderError(88070, "Bad key material");

        FKeyMaterial = Value;
    }

    /**
     * Forwards to the base class. signFinal sends the finished signature through here before it
     * reads FOutput.
     */
    @Override
    protected void writeToOutput(byte[] Data, int Offset, int Size)
    {
        super.writeToOutput(Data, Offset, Size);

    }

    /**
     * After the base reset, input is treated as a ready hash again and the hash algorithm returns
     * to 28940.
     */
    @Override
    protected void reset()
    {
        super.reset();

        FInputIsHash = true;
        FHashAlgorithm = 28940;
    }

    /**
     * The mode comes from FInputIsHash, and HashAlreadyCalculated is not read. Needs key material,
     * and in raw-input mode the key must be a TElBuiltInGOST341094CryptoKey or the cast fails.
     */
    @Override
    public void signInit(boolean HashAlreadyCalculated)
    {
        if (!(FKeyMaterial != null))
            throw new EElBuiltInCryptoProviderError(88070, "Bad key material");

        FSpool = new byte[0];
        if (!FInputIsHash)
        {
            TElCPParameters Params__ = new TElCPParameters();

            try
            {
                // Passes the key's digest parameter set to the hash function under the GOST R
                // 34.11-94 parameter set property. Params__ is freed in finally even if
                // construction throws.
                Params__.add(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_GOSTR3411_1994_PARAMSET), ((TElBuiltInGOST341094CryptoKey)(FKeyMaterial)).FDigestParamSet, (byte)0);
                FHashFunction = new TElBuiltInHashFunction(FHashAlgorithm, FHardwareCryptoUsePolicy, Params__, null);

            }
            finally
            {
                SBUtils.freeAndNil(new Object[] { Params__ });
            }
        }
        
    }

    /**
     * A raw chunk goes straight into the hash. Otherwise it is appended to the spool: with 20
     * bytes spooled and Size 12, the spool grows to 32 and the data lands at offset 20.
     */
    @Override
    public void signUpdate(byte[] Data, int Offset, int Size)
    {
        if (!FInputIsHash)
        {
            FHashFunction.update(Data, Offset, Size);
        }
        else
        {
            FSpool = (byte[])(system.fpc_setlength_dynarr_generic(FSpool, new byte[(FSpool != null ? FSpool.length : 0) + Size], false, true));
            // The target offset is taken after the resize, so new length minus Size equals the old
            // length.
            SBBufferUtils.sbMove(Data, Offset, FSpool, (FSpool != null ? FSpool.length : 0) - Size, Size);
        }
        
        
    }

    /**
     * Reads the named key property, with an empty array when it is absent, and converts it to a
     * big integer in VAL[0]. The one-element arrays act as out-parameters, and Prop is released
     * afterwards.
     */
    protected final void param_to_PLInt(byte[] PName, TLInt[] VAL)
    {
        byte[] Prop = getKeyMaterial().getKeyProp(PName, SBUtils.emptyArray());
        TLInt[] aVAL = new TLInt[] { VAL[0] };
        SBMath.pointerToLInt(aVAL, Prop);
        VAL[0] = aVAL[0];
        SBUtils.releaseArray(new byte[][] { Prop });

    }

    /**
     * Size[0] is the buffer capacity on entry and the signature length on return. An empty
     * SignatureBuffer[0] only queries the length. With FOutputIsStream set, neither the buffer nor
     * Size is touched.
     */
    @Override
    public void signFinal(byte[][] SignatureBuffer, int Offset, int[] Size)
    {
        byte[] FHash = new byte[0];
        byte[] FSignature = new byte[0];


        try
        {
            // Once FFinished is set, later calls skip signing and only copy FOutput again.
            if (!FFinished)
            {
                if (!FInputIsHash)
                {
                    FHash = FHashFunction.finish();
                    Object[] HashFunctionRef = new Object[] { FHashFunction };
                    SBUtils.freeAndNil(HashFunctionRef);
                    FHashFunction = (TElBuiltInHashFunction) HashFunctionRef[0];
                }
                else
                {
                    FHash = new byte[(FSpool != null ? FSpool.length : 0)];
                    SBBufferUtils.sbMove(FSpool, 0, FHash, 0, FHash != null ? FHash.length : 0);
                }
                
                // Reverses the hash byte order before signing; {01,02,03} becomes {03,02,01}.
                // verifyFinal does the same, so both sides see the same value.
                FHash = SBBufferUtils.getReverseByteArray(FHash);
                // One-element arrays let lCreate store the new big integers. The finally block
                // destroys all four even if a step throws.
                TLInt[] P = new TLInt[1];
                SBMath.lCreate(P);
                TLInt[] Q = new TLInt[1];
                SBMath.lCreate(Q);
                TLInt[] A = new TLInt[1];
                SBMath.lCreate(A);
                TLInt[] X = new TLInt[1];
                SBMath.lCreate(X);
                try
                {
                    param_to_PLInt(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_P), P);
                    param_to_PLInt(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_Q), Q);
                    param_to_PLInt(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_A), A);
                    // Signing uses the property X, where verifyFinal uses Y.
                    param_to_PLInt(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_X), X);
                    FSignature = TElGOSTSigner.sign(TElGOSTSigner.class, FHash, P[0], Q[0], A[0], X[0]);
                    writeToOutput(FSignature, 0, FSignature != null ? FSignature.length : 0);

                }
                finally
                {
                    SBMath.lDestroy(P);
                    SBMath.lDestroy(Q);
                    SBMath.lDestroy(A);
                    SBMath.lDestroy(X);
                }
                // Set only after the signature has been written; an exception leaves it false.
                FFinished = true;
            }
            
            if (!FOutputIsStream)
            {
                if ((SignatureBuffer[0] != null ? SignatureBuffer[0].length : 0) != 0)
                {
                    // With FOutput at 64 bytes, a Size[0] of 32 throws, while 128 copies 64 bytes
                    // at Offset and sets Size[0] to 64.
                    if ((FOutput != null ? FOutput.length : 0) > Size[0])
                        throw new EElBuiltInCryptoProviderError(88080, "Buffer too small");

                    Size[0] = FOutput != null ? FOutput.length : 0;
                    SBBufferUtils.sbMove(FOutput, 0, SignatureBuffer[0], Offset, Size[0]);
                }
                else
                    Size[0] = FOutput != null ? FOutput.length : 0;
            }
            
        }
        finally
        {
            // Releases the local hash and signature buffers on every path, including exceptions.
            SBUtils.releaseArrays(new byte[][] { FHash }, new byte[][] { FSignature });
        }
        
    }

    /**
     * Requires a public key. Copies the signature before setting up the same hashing or spooling
     * mode as signInit.
     */
    @Override
    public void verifyInit(boolean HashAlreadyCalculated, byte[] Signature, int Offset, int Size)
    {
        if (!(FKeyMaterial != null))
            throw new EElBuiltInCryptoProviderError(88070, "Bad key material");

        if (!FKeyMaterial.getIsPublic())
            throw new EElBuiltInCryptoProviderError(88070, "Bad key material");
        
        FSpool = new byte[0];

        // Sizes the field to Size and copies Size bytes from Signature at Offset. Size 0 gives an
        // empty signature.
        FSignature = (byte[])(system.fpc_setlength_dynarr_generic(FSignature, new byte[Size], false, true));
        SBBufferUtils.sbMove(Signature, Offset, FSignature, 0, FSignature != null ? FSignature.length : 0);
        if (!FInputIsHash)
        {
            TElCPParameters Params__ = new TElCPParameters();

            try
            {
                Params__.add(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_GOSTR3411_1994_PARAMSET), ((TElBuiltInGOST341094CryptoKey)(FKeyMaterial)).FDigestParamSet, (byte)0);
                FHashFunction = new TElBuiltInHashFunction(FHashAlgorithm, FHardwareCryptoUsePolicy, Params__, null);

            }
            finally
            {
                SBUtils.freeAndNil(new Object[] { Params__ });
            }
        }
        
    }

    @Override
    public void verifyUpdate(byte[] Data, int Offset, int Size)
    {
        // Same split as signUpdate: the hash in raw-input mode, otherwise append to the spool.
        if (!FInputIsHash)
        {
            FHashFunction.update(Data, Offset, Size);
        }
        else
        {
            FSpool = (byte[])(system.fpc_setlength_dynarr_generic(FSpool, new byte[(FSpool != null ? FSpool.length : 0) + Size], false, true));
            SBBufferUtils.sbMove(Data, Offset, FSpool, (FSpool != null ? FSpool.length : 0) - Size, Size);
        }
        
    }

    /**
     * Builds the hash the same way as signFinal, then checks FSignature against it with the public
     * value Y. There is no FFinished guard here.
     */
    @Override
    public int verifyFinal()
    {
        byte[] FHash = new byte[0];


        try
        {
            if (!FInputIsHash)
            {
                FHash = FHashFunction.finish();
                Object[] HashFunctionRef = new Object[] { FHashFunction };
                SBUtils.freeAndNil(HashFunctionRef);
                FHashFunction = (TElBuiltInHashFunction) HashFunctionRef[0];
            }
            else
            {
                FHash = new byte[(FSpool != null ? FSpool.length : 0)];
                SBBufferUtils.sbMove(FSpool, 0, FHash, 0, FHash != null ? FHash.length : 0);
            }
            
            // The byte order is reversed as in signFinal, so verification sees the same value that
            // was signed.
            FHash = SBBufferUtils.getReverseByteArray(FHash);
            TLInt[] P = new TLInt[1];
            SBMath.lCreate(P);
            TLInt[] Q = new TLInt[1];
            SBMath.lCreate(Q);
            TLInt[] A = new TLInt[1];
            SBMath.lCreate(A);
            TLInt[] Y = new TLInt[1];
            SBMath.lCreate(Y);
            try
            {
                param_to_PLInt(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_P), P);
                param_to_PLInt(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_Q), Q);
                param_to_PLInt(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_A), A);
                param_to_PLInt(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_Y), Y);
                // 0 means the signature is valid, 1 that it is not
                return TElGOSTSigner.verify(TElGOSTSigner.class, FHash, FSignature, P[0], Q[0], A[0], Y[0]) ? 0 : 1;


            }
            finally
            {
                SBMath.lDestroy(P);
                SBMath.lDestroy(Q);
                SBMath.lDestroy(A);
                SBMath.lDestroy(Y);
            }
            
        }
        finally
        {
            // Releases the local hash on every path, including after the return inside the try.
            SBUtils.releaseArray(new byte[][] { FHash });
        }
        
    }

    /**
     * Key size in bytes is bits shifted right by 3, so a 1024-bit key gives 128. Ordinals 2 and 3
     * return that size; 0, 1 and any other ordinal return 0.
     */
    @Override
    public long estimateOutputSize(byte[] InputData, long InputDataOffset, long InputDataSize, TSBBuiltInPublicKeyOperation Operation)
    {
        // Any key whose algorithm is not 29700 is rejected before a size is computed.
        if (!(getKeyMaterial().getAlgorithm() == 29700))
            throw new EElBuiltInCryptoProviderError(88070, "Bad key material");

        long KeySize = getKeyMaterial().getBits() >>> 3;
        long vresult = 0;
        switch (Operation.fpcOrdinal())
        {
            case 0: { vresult = 0; break; }
            case 1: { break; }
            case 2: case 3: { vresult = KeySize; break; }
        }
        
        return vresult;
    }

    // The create overloads dispatch to the create__fpcvirtualclassmethod__ variant of the given class
    public static TElBuiltInGOST94PublicKeyCrypto create(Class<? extends TElBuiltInPublicKeyCrypto> c)
    {
        // Builds a proc var naming the method on c with the given parameter types, copies it into
        // Func and invokes it.
        CreateProcVar Func = new CreateProcVar();
        new CreateProcVar(c, "create__fpcvirtualclassmethod__", new Class[] { Class.class }).fpcDeepCopy(Func);
        return Func.invoke();
    }

    /**
     * Called through create, and always builds this class with its default hash algorithm.
     */
    public static TElBuiltInGOST94PublicKeyCrypto create__fpcvirtualclassmethod__(Class<? extends TElBuiltInPublicKeyCrypto> c)
    {
        return new TElBuiltInGOST94PublicKeyCrypto();
    }

    public static TElBuiltInGOST94PublicKeyCrypto create(Class<? extends TElBuiltInPublicKeyCrypto> c, int Algorithm)
    {
        CreateByIdProcVar Func = new CreateByIdProcVar();
        // int.class in the type list matches the Algorithm parameter of the target overload.
        new CreateByIdProcVar(c, "create__fpcvirtualclassmethod__", new Class[] { Class.class, int.class }).fpcDeepCopy(Func);
        return Func.invoke(Algorithm);
    }

    public static TElBuiltInGOST94PublicKeyCrypto create__fpcvirtualclassmethod__(Class<? extends TElBuiltInPublicKeyCrypto> c, int Algorithm)
    {
        return new TElBuiltInGOST94PublicKeyCrypto(Algorithm);
    }

    public static TElBuiltInGOST94PublicKeyCrypto create(Class<? extends TElBuiltInPublicKeyCrypto> c, byte[] AlgorithmOID) throws ClassNotFoundException
    {
        CreateByOidProcVar Func = new CreateByOidProcVar();
        // Class.forName("[B") yields the class of byte[], which is why this overload declares
        // ClassNotFoundException.
        new CreateByOidProcVar(c, "create__fpcvirtualclassmethod__", new Class[] { Class.class, Class.forName("[B") }).fpcDeepCopy(Func);
        return Func.invoke(AlgorithmOID);
    }

    public static TElBuiltInGOST94PublicKeyCrypto create__fpcvirtualclassmethod__(Class<? extends TElBuiltInPublicKeyCrypto> c, byte[] AlgorithmOID) throws ClassNotFoundException
    {
        return new TElBuiltInGOST94PublicKeyCrypto(AlgorithmOID);
    }

    /**
     * Typed wrapper whose invoke passes the OID and casts the result to this class.
     */
    private static final class CreateByOidProcVar extends FpcBaseProcVarType
    {
        public CreateByOidProcVar()
        {
        }

        public CreateByOidProcVar(Object o, String s, Class[] cs)
        {
            super(o, s, cs);
        }

        public CreateByOidProcVar(TMethod method)
        {
            super(method);
        }

        public final TElBuiltInGOST94PublicKeyCrypto invoke(byte[] AlgorithmOID)
        {
            return (TElBuiltInGOST94PublicKeyCrypto) invokeObjectFunc(new Object[] { AlgorithmOID });
        }
    }

    /**
     * Typed wrapper whose invoke boxes the int id and casts the result.
     */
    private static final class CreateByIdProcVar extends FpcBaseProcVarType
    {
        public CreateByIdProcVar()
        {
        }

        public CreateByIdProcVar(Object o, String s, Class[] cs)
        {
            super(o, s, cs);
        }

        public CreateByIdProcVar(TMethod method)
        {
            super(method);
        }

        public final TElBuiltInGOST94PublicKeyCrypto invoke(int Algorithm)
        {
            return (TElBuiltInGOST94PublicKeyCrypto) invokeObjectFunc(new Object[] { Algorithm });
        }
    }

    /**
     * Typed wrapper whose invoke takes no arguments and casts the result.
     */
    private static final class CreateProcVar extends FpcBaseProcVarType
    {
        public CreateProcVar()
        {
        }

        public CreateProcVar(Object o, String s, Class[] cs)
        {
            super(o, s, cs);
        }

        public CreateProcVar(TMethod method)
        {
            super(method);
        }

        public final TElBuiltInGOST94PublicKeyCrypto invoke()
        {
            return (TElBuiltInGOST94PublicKeyCrypto) invokeObjectFunc(new Object[0]);
        }
    }
}
