package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

/**
 * Base for the built-in symmetric ciphers. This base supports no algorithm, is not a stream
 * cipher, and its block, key and stream routines do nothing, so a usable cipher comes only from a
 * subclass that overrides them.
 */
public class TElBuiltInSymmetricCrypto extends TObject {

    protected long FAssociatedDataSize;

    protected byte[] FNonce;

    protected long FPayloadSize;

    protected TSBProgressEvent FOnProgress = new TSBProgressEvent();

    protected TSBBuiltInSymmetricCryptoMode FMode;

    protected int FBlockSize;

    protected boolean FAssociatedData;

    protected int FTagSize;

    protected TElCustomCryptoKey FKeyMaterial;

    protected int FKeySize;

    protected boolean FCTRLittleEndian;

    protected TSBBuiltInSymmetricCipherPadding FPadding;

    // Virtual class methods are dispatched by name to the given class's override
    // through a method holder that is copied before it is invoked.
    protected static boolean isAlgorithmSupported(Class<? extends TElBuiltInSymmetricCrypto> c, int NewFBlockSize, int NewFKeySize)
    {
        boolean result;
        SupportCheckByIntPair holder;
        {
            // The lookup is by name and by the parameter types Class, int, int. A subclass
            // override must keep exactly this name and signature, or the holder cannot bind to it.
            holder = new SupportCheckByIntPair(c, "isAlgorithmSupported__fpcvirtualclassmethod__", new Class[]{ Class.class, Integer.TYPE, Integer.TYPE });
            {
                FpcBaseProcVarType source = holder;
                FpcBaseProcVarType target;
                target = new SupportCheckByIntPair();
                // The holder is deep-copied into a fresh instance and only the copy is invoked, so
                // the call never runs through the holder built from the lookup above.
                source.fpcDeepCopy(target);
                holder = (SupportCheckByIntPair)target;
            }
        }
        result = ((boolean)holder.invoke(NewFBlockSize, NewFKeySize));
        return result;
    }

    protected static boolean isAlgorithmSupported(Class<? extends TElBuiltInSymmetricCrypto> c, byte[] aFmode)
    {
        try
        {
            boolean result;
            SupportCheckByBytes holder;
            {
                // The byte-array overload is bound by the runtime name "[B". Class.forName can
                // throw a checked exception, which is why this method wraps its body in the catch
                // below.
                holder = new SupportCheckByBytes(c, "isAlgorithmSupported__fpcvirtualclassmethod__", new Class[]{ Class.class, Class.forName("[B") });
                {
                    FpcBaseProcVarType source = holder;
                    FpcBaseProcVarType target;
                    target = new SupportCheckByBytes();
                    source.fpcDeepCopy(target);
                    holder = (SupportCheckByBytes)target;
                }
            }
            result = ((boolean)holder.invoke(aFmode));
            return result;
        }
        catch (Throwable undeclared)
        {
            // Any throwable from the lookup or the call is passed on unchanged rather than
            // wrapped, so callers see the original exception type.
            throw rethrow(undeclared);
        }
    }

    /**
     * The single-int form has no dispatching wrapper in this class. It is reached only through a
     * SupportCheckByInt holder bound by name.
     */
    protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> c, int NewFBlockSize)
    {
        boolean result;
        result = false;
        return result;
    }

    /**
     * Default answer for the base class: no block size and key size pair is supported. Subclasses
     * override this to accept their own sizes.
     */
    protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> c, int NewFBlockSize, int NewFKeySize)
    {
        boolean result;
        result = false;
        return result;
    }

    /**
     * Default for the byte-array query is also false.
     */
    protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> c, byte[] aFmode)
    {
        boolean result;
        result = false;
        return result;
    }

    /**
     * Asks the given class, through the same copied-holder dispatch, whether it is a stream
     * cipher.
     */
    protected static boolean streamCipher(Class<? extends TElBuiltInSymmetricCrypto> c)
    {
        boolean result;
        StreamCipherCheck holder;
        {
            holder = new StreamCipherCheck(c, "streamCipher__fpcvirtualclassmethod__", new Class[]{ Class.class });
            {
                FpcBaseProcVarType source = holder;
                FpcBaseProcVarType target;
                target = new StreamCipherCheck();
                source.fpcDeepCopy(target);
                holder = (StreamCipherCheck)target;
            }
        }
        result = ((boolean)holder.invoke());
        return result;
    }

    /**
     * The base class is not a stream cipher.
     */
    protected static boolean streamCipher__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> c)
    {
        boolean result;
        result = false;
        return result;
    }

    protected void decryptBlock16(int[] inputBlock, int[] outputBlock, int[] expandedKey, int[] staticData)
    {
    }

    protected void decryptBlock8(int[] inputBlock, int[] outputBlock)
    {
    }

    protected void decryptStreamBlock(byte[] Fmode, int aFnonce, byte[][] aFtag, int aFpadding, int inputSize)
    {
    }

    protected void encryptBlock16(int[] inputBlock, int[] outputBlock, int[] expandedKey, int[] staticData)
    {
    }

    protected void encryptBlock8(int[] inputBlock, int[] outputBlock)
    {
    }

    protected void encryptStreamBlock(byte[] Fmode, int aFnonce, byte[][] aFtag, int aFpadding, int inputSize)
    {
    }

    protected void expandKeyForDecryption()
    {
    }

    protected void expandKeyForEncryption()
    {
    }

    public boolean getAssociatedData()
    {
        boolean result;
        result = FAssociatedData;
        return result;
    }

    public long getAssociatedDataSize()
    {
        long result;
        result = FAssociatedDataSize;
        return result;
    }

    public int getBlockSize()
    {
        int result;
        result = FBlockSize;
        return result;
    }

    public boolean getCTRLittleEndian()
    {
        boolean result;
        result = FCTRLittleEndian;
        return result;
    }

    /**
     * Returns ClassRef itself and ignores aFtagSize. No copy is made, so the caller receives the
     * same array reference.
     */
    public byte[] getContextProp(byte[] aFtagSize, byte[] ClassRef)
    {
        byte[] result;
        result = ClassRef;
        return result;
    }

    /**
     * Always false here, and independent of the static streamCipher query.
     */
    public boolean getIsStreamCipher()
    {
        boolean result;
        result = false;
        return result;
    }

    public TElCustomCryptoKey getKeyMaterial()
    {
        TElCustomCryptoKey result;
        result = FKeyMaterial;
        return result;
    }

    public int getKeySize()
    {
        int result;
        result = FKeySize;
        return result;
    }

    public TSBBuiltInSymmetricCryptoMode getMode()
    {
        TSBBuiltInSymmetricCryptoMode result;
        // This default is overwritten straight away, so the result is always FMode, which may be
        // null.
        result = (TSBBuiltInSymmetricCryptoMode.cmDefault);
        result = FMode;
        return result;
    }

    /**
     * Returns the stored array itself, not a copy, so changes made by the caller reach this
     * object.
     */
    public byte[] getNonce()
    {
        byte[] result;
        result = FNonce;
        return result;
    }

    /**
     * Returns a deep copy of the handler holder, so changing the returned value does not change
     * the stored handler.
     */
    public TSBProgressEvent getOnProgress()
    {
        TSBProgressEvent result = new TSBProgressEvent();
        FOnProgress.fpcDeepCopy(result);
        return result;
    }

    public TSBBuiltInSymmetricCipherPadding getPadding()
    {
        TSBBuiltInSymmetricCipherPadding result;
        // As with getMode, the default is replaced by FPadding.
        result = (TSBBuiltInSymmetricCipherPadding.cpNone);
        result = FPadding;
        return result;
    }

    public long getPayloadSize()
    {
        long result;
        result = FPayloadSize;
        return result;
    }

    public int getTagSize()
    {
        int result;
        result = FTagSize;
        return result;
    }

    /**
     * The value is stored as given, with no range check; negative values are accepted.
     */
    public void setAssociatedDataSize(long Fiv)
    {
        FAssociatedDataSize = Fiv;
    }

    public void setCTRLittleEndian(boolean FpcInitializationFlag)
    {
        FCTRLittleEndian = FpcInitializationFlag;
    }

    /**
     * Does nothing in the base class; it is paired with supportsContextProp returning false.
     */
    public void setContextProp(byte[] Fdata, byte[] aFnonce)
    {
    }

    public void setOnProgress(TSBProgressEvent FpcInitializationFlag)
    {
        // Copies the given holder into the field instead of keeping the reference. A null argument
        // throws NullPointerException before anything is changed.
        FpcInitializationFlag.fpcDeepCopy(FOnProgress);
    }

    public void setPadding(TSBBuiltInSymmetricCipherPadding FpcInitializationFlag)
    {
        FPadding = FpcInitializationFlag;
    }

    /**
     * Stored without validation, the same as the associated-data size.
     */
    public void setPayloadSize(long Fiv)
    {
        FPayloadSize = Fiv;
    }

    /**
     * No check against the block size is done here.
     */
    public void setTagSize(int FpcInitializationFlag)
    {
        FTagSize = FpcInitializationFlag;
    }

    /**
     * No context property is supported by the base class.
     */
    public boolean supportsContextProp(byte[] aFtagSize)
    {
        boolean result;
        result = false;
        return result;
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }

    /**
     * Typed holder wrappers over FpcBaseProcVarType. Each invoke boxes its arguments into an
     * Object array in declaration order and casts the result to the declared type.
     */
    private static final class SupportCheckByInt extends FpcBaseProcVarType
    {
        public SupportCheckByInt()
        {
            super();
        }

        public SupportCheckByInt(Object aData, String aMethodName, Class<?>[] aParamTypes)
        {
            super(aData, aMethodName, aParamTypes);
        }

        public SupportCheckByInt(TMethod aMethod)
        {
            super(aMethod);
        }

        /**
         * Unboxing the result throws NullPointerException if the bound method returns null.
         */
        public final boolean invoke(int NewFBlockSize)
        {
            return (boolean)invokeObjectFunc(new Object[]{ NewFBlockSize });
        }
    }

    private static final class SupportCheckByIntPair extends FpcBaseProcVarType
    {
        public SupportCheckByIntPair()
        {
            super();
        }

        public SupportCheckByIntPair(Object aData, String aMethodName, Class<?>[] aParamTypes)
        {
            super(aData, aMethodName, aParamTypes);
        }

        public SupportCheckByIntPair(TMethod aMethod)
        {
            super(aMethod);
        }

        /**
         * Argument order must match the bound method: block size first, then key size.
         */
        public final boolean invoke(int NewFBlockSize, int aFdata)
        {
            return (boolean)invokeObjectFunc(new Object[]{ NewFBlockSize, aFdata });
        }
    }

    private static final class SupportCheckByBytes extends FpcBaseProcVarType
    {
        public SupportCheckByBytes()
        {
            super();
        }

        public SupportCheckByBytes(Object aData, String aMethodName, Class<?>[] aParamTypes)
        {
            super(aData, aMethodName, aParamTypes);
        }

        public SupportCheckByBytes(TMethod aMethod)
        {
            super(aMethod);
        }

        public final boolean invoke(byte[] aFmode)
        {
            return (boolean)invokeObjectFunc(new Object[]{ aFmode });
        }
    }

    private static final class StreamCipherCheck extends FpcBaseProcVarType
    {
        public StreamCipherCheck()
        {
            super();
        }

        public StreamCipherCheck(Object aData, String aMethodName, Class<?>[] aParamTypes)
        {
            super(aData, aMethodName, aParamTypes);
        }

        public StreamCipherCheck(TMethod aMethod)
        {
            super(aMethod);
        }

        public final boolean invoke()
        {
            return (boolean)invokeObjectFunc(new Object[]{  });
        }
    }

    private static final class ProcByIntAndArrays extends FpcBaseProcVarType
    {
        public ProcByIntAndArrays()
        {
            super();
        }

        public ProcByIntAndArrays(Object aData, String aMethodName, Class<?>[] aParamTypes)
        {
            super(aData, aMethodName, aParamTypes);
        }

        public ProcByIntAndArrays(TMethod aMethod)
        {
            super(aMethod);
        }

        /**
         * Procedure form: any result from invokeObjectFunc is discarded.
         */
        public final void invoke(int aFcontext, int[] NewFBlockSize, int[] aFdata)
        {
            invokeObjectFunc(new Object[]{ aFcontext, NewFBlockSize, aFdata });
        }
    }

    private static final class ProcByBytesAndArrays extends FpcBaseProcVarType
    {
        public ProcByBytesAndArrays()
        {
            super();
        }

        public ProcByBytesAndArrays(Object aData, String aMethodName, Class<?>[] aParamTypes)
        {
            super(aData, aMethodName, aParamTypes);
        }

        public ProcByBytesAndArrays(TMethod aMethod)
        {
            super(aMethod);
        }

        public final void invoke(byte[] aFnonce, int[] aFdata, int[] aFcontext)
        {
            invokeObjectFunc(new Object[]{ aFnonce, aFdata, aFcontext });
        }
    }

    private static final class FactoryByInt extends FpcBaseProcVarType
    {
        public FactoryByInt()
        {
            super();
        }

        public FactoryByInt(Object aData, String aMethodName, Class<?>[] aParamTypes)
        {
            super(aData, aMethodName, aParamTypes);
        }

        public FactoryByInt(TMethod aMethod)
        {
            super(aMethod);
        }

        /**
         * The result is cast to TElBuiltInSymmetricCrypto, so a bound method returning another
         * type fails here with ClassCastException.
         */
        public final TElBuiltInSymmetricCrypto invoke(int aFcontext, TSBBuiltInSymmetricCryptoMode aFadditionalAuthenticatedData)
        {
            return (TElBuiltInSymmetricCrypto)invokeObjectFunc(new Object[]{ aFcontext, aFadditionalAuthenticatedData });
        }
    }

    private static final class FactoryByBytes extends FpcBaseProcVarType
    {
        public FactoryByBytes()
        {
            super();
        }

        public FactoryByBytes(Object aData, String aMethodName, Class<?>[] aParamTypes)
        {
            super(aData, aMethodName, aParamTypes);
        }

        public FactoryByBytes(TMethod aMethod)
        {
            super(aMethod);
        }

        public final TElBuiltInSymmetricCrypto invoke(byte[] aFhandle, TSBBuiltInSymmetricCryptoMode aFadditionalAuthenticatedData)
        {
            return (TElBuiltInSymmetricCrypto)invokeObjectFunc(new Object[]{ aFhandle, aFadditionalAuthenticatedData });
        }
    }

    private static final class FactoryByMode extends FpcBaseProcVarType
    {
        public FactoryByMode()
        {
            super();
        }

        public FactoryByMode(Object aData, String aMethodName, Class<?>[] aParamTypes)
        {
            super(aData, aMethodName, aParamTypes);
        }

        public FactoryByMode(TMethod aMethod)
        {
            super(aMethod);
        }

        public final TElBuiltInSymmetricCrypto invoke(TSBBuiltInSymmetricCryptoMode aFadditionalAuthenticatedData)
        {
            return (TElBuiltInSymmetricCrypto)invokeObjectFunc(new Object[]{ aFadditionalAuthenticatedData });
        }
    }

}
