/*
 * Keeps a symmetric key wrapped in a PKCS#7 encryptedData structure and unwraps it on demand.
 * setKey derives a raw key from the encryption key by repeated hashing, encrypts the supplied key
 * with it and keeps the result, which save returns. load stores such a blob and reads only its
 * algorithm from it. getKey and keyAvailable decrypt lazily: each entry of the generic-key list is
 * stretched the same way and tried until one works, and the plaintext is cached until reset or
 * clearCache. The algorithm and bit-length fields are shared by derivation and encryption, and
 * every derivation overwrites the bit length.
 */
package obnorix.Cloud;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBPKCS7;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElByteArrayList;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElMessageDecryptor;
import obnorix.Base.TElMessageEncryptor;
import obnorix.Base.TElSymmetricCryptoFactory;
import obnorix.Base.TElSymmetricKeyAndBlockLengths;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;

public class TElDSEncryptedDataKeyProtectionHandler extends TElDSCustomKeyProtectionHandler
{
    /**
     * Plaintext key cache; an empty array means the key has not been decrypted yet, so getKey and
     * keyAvailable call decryptKey whenever it is empty.
     */
    protected byte[] FCachedKey = SBUtils.emptyArray();
    /**
     * Encoded encryptedData blob, filled by load or setKey and returned unchanged by save;
     * decryptKey reads it.
     */
    protected byte[] FEncryptedData = SBUtils.emptyArray();
    /**
     * Algorithm identifier used both to size the derived key and to encrypt; reset sets it to
     * 28679, and load replaces it with the one read from the blob.
     */
    protected int FAlgorithm;

    /**
     * Every generateRawEncryptionKey call overwrites this with the derived key length in bits, so
     * a value set earlier through setBitsInKey does not survive setKey.
     */
    protected int FBitsInKey;
    /**
     * Secret from which setKey derives the wrapping key; decryption does not use it, only
     * FGenericKeys, and reset leaves it untouched.
     */
    protected byte[] FEncryptionKey = SBUtils.emptyArray();
    /**
     * Candidate secrets that decryptKey tries in list order; reset empties the list.
     */
    protected TElByteArrayList FGenericKeys = new TElByteArrayList();

    static
    {
        fpc_init_typed_consts_helper();
    }

    public TElDSEncryptedDataKeyProtectionHandler()
    {
        // Starts from the defaults reset restores: empty blob and cache, default algorithm, 256
        // bits and no candidates.
        this.reset();
    }

    @Override
    public void Destroy()
    {
        // reset empties FGenericKeys before the list itself is freed; the byte arrays are then
        // released and the results written back to the fields.
        reset();
        Object[] GenericKeysRef = new Object[1];
        GenericKeysRef[0] = FGenericKeys;
        SBUtils.freeAndNil(GenericKeysRef);
        FGenericKeys = (TElByteArrayList)GenericKeysRef[0];

        byte[][] CachedKeyRef = new byte[][]{FCachedKey};
        SBUtils.releaseArray(CachedKeyRef);
        FCachedKey = CachedKeyRef[0];

        byte[][] EncryptedDataRef = new byte[][]{FEncryptedData};
        SBUtils.releaseArray(EncryptedDataRef);
        FEncryptedData = EncryptedDataRef[0];

        byte[][] EncryptionKeyRef = new byte[][]{FEncryptionKey};
        SBUtils.releaseArray(EncryptionKeyRef);
        FEncryptionKey = EncryptionKeyRef[0];

        super.Destroy();
    }

    @Override
    public byte[] getOID()
    {
        return TByteArrayConst.assign(SBPKCS7.SB_OID_PKCS7_ENCRYPTED_DATA);
    }

    @Override
    public TElDSCustomKeyProtectionHandler createInstance()
    {
        return new TElDSEncryptedDataKeyProtectionHandler();
    }

    /**
     * Replaces all state with Buffer and learns the algorithm from it; candidate keys must be
     * added after this call, because reset empties the list.
     */
    @Override
    public void load(byte[] Buffer)
    {
        int Len = 0;
        byte[] Decrypted = new byte[0];
        TSBInteger DecryptedLen = new TSBInteger();
        {
            if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)){
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud", "SBDataStorage", "TElDSEncryptedDataKeyProtectionHandler", "Load", "Buffer:");
                SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud", "SBDataStorage", "TElDSEncryptedDataKeyProtectionHandler", "Load", Buffer, 0, (Buffer != null) ? Buffer.length : 0);
            };
            reset();
            FEncryptedData = SBBufferUtils.cloneArray(Buffer);
            TElMessageDecryptor Decryptor = new TElMessageDecryptor();
            try 
            {
                Decryptor.setDecryptionOptions((short)1);
                TSBInteger.assign((Buffer != null) ? Buffer.length : 0).fpcDeepCopy(DecryptedLen);
                Len = (TSBInteger.assign(DecryptedLen));
                Decrypted = (byte[])system.fpc_setlength_dynarr_generic(Decrypted, new byte[Len], false, true);
                // The decrypt call gets an empty key, and the output buffer is sized to the input
                // length; of its result codes only 8193 and 8198 raise an error, and any other
                // code is accepted.
                int Res = Decryptor.decrypt(Buffer, 0, (Buffer != null) ? Buffer.length : 0, Decrypted, 0, DecryptedLen, SBUtils.emptyArray());
                switch (Res) 
                {
                    case 8193:
                    case 8198:
                    {
                        throw new EElKeyProtectionHandlerError("Bad enveloped data");
                    }
                    default: 
                        break;
                }
                // Read after decrypt, so later derivations in decryptKey use the blob's algorithm
                // rather than the default.
                FAlgorithm = Decryptor.getAlgorithm();
            }
            finally 
            {
                // Runs whether or not the error was thrown; Decrypted holds nothing that is kept.
                byte[][] DecryptedRef = new byte[][]{Decrypted};
                SBUtils.releaseArray(DecryptedRef);
                Object[] DecryptorRef = new Object[1];
                DecryptorRef[0] = Decryptor;
                SBUtils.freeAndNil(DecryptorRef);
                Decryptor = (TElMessageDecryptor)DecryptorRef[0];
            }
        }
    }

    /**
     * Stretches Key to KeyLen bytes, where KeyLen is the algorithm's default key length from the
     * factory, or 16 when the factory has none; if the default handler swallows an exception, Key
     * itself is returned.
     */
    protected final byte[] generateRawEncryptionKey(byte[] Key, int Algorithm)
    {
        byte[] Result;
        Result = Key;
        {
            if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)){
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud", "SBDataStorage", "TElDSEncryptedDataKeyProtectionHandler", "GenerateRawEncryptionKey", "Key length: " + SBStrUtils.intToStr((Key != null) ? Key.length : 0));
                String[] AlgorithmText = new String[1];
                system.fpc_initialize_array_unicodestring(AlgorithmText,0);
                AlgorithmText[0] = "";
                system.fpc_unicodestr_concat(AlgorithmText, "Algorithm: ", SBStrUtils.intToStr(Algorithm));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDataStorage", "TElDSEncryptedDataKeyProtectionHandler", "GenerateRawEncryptionKey", AlgorithmText[0]);
            };
            try 
            {
                TElSymmetricCryptoFactory SCF = new TElSymmetricCryptoFactory();
                int KeyLen = 16;
                try 
                {
                    TElSymmetricKeyAndBlockLengths Lengths = new TElSymmetricKeyAndBlockLengths();
                    boolean HasDefaults = SCF.getDefaultKeyAndBlockLengths(Algorithm, Lengths);
                    int BlockLen = Lengths.BlockLen;
                    KeyLen = Lengths.KeyLen;
                    // When no defaults exist, the value copied from Lengths is discarded and 16 is
                    // used.
                    if (!HasDefaults) 
                    {
                        KeyLen = 16;
                    } 
                }
                finally 
                {
                    Object[] FactoryRef = new Object[1];
                    FactoryRef[0] = SCF;
                    SBUtils.freeAndNil(FactoryRef);
                    SCF = (TElSymmetricCryptoFactory)FactoryRef[0];
                }
                // Stretch the key by chaining digests until enough bytes are available
                byte[] Round = SBUtils.emptyArray();
                // Each round hashes the bytes gathered so far followed by Key and appends the
                // digest: round one gives H(Key), round two H(H(Key) || Key), and so on. With,
                // say, a 20-byte digest and KeyLen 32, two rounds give 40 bytes.
                while ((((Round != null) ? Round.length : 0) < KeyLen)) 
                {
                    // A fresh hash object per round; 28932 selects the digest, and null leaves the
                    // provider to the default.
                    TElHashFunction HF = new TElHashFunction(28932, (TElCustomCryptoProvider)null);
                    try 
                    {
                        if (((Round != null) ? Round.length : 0) > 0) 
                        {
                            HF.update(Round, 0, (Round != null) ? Round.length : 0);
                        } 
                        // A null or empty Key adds no bytes, but the digest still makes Round
                        // grow.
                        HF.update(Key, 0, (Key != null) ? Key.length : 0);
                        byte[] Digest = HF.finish();
                        byte[] NewRound = SBBufferUtils.sbConcatArrays(Round, Digest);
                        byte[][] RoundRef = new byte[][]{Round};
                        SBUtils.releaseArray(RoundRef);
                        byte[][] DigestRef = new byte[][]{Digest};
                        SBUtils.releaseArray(DigestRef);
                        Round = NewRound;
                    }
                    finally 
                    {
                        Object[] HashRef = new Object[1];
                        HashRef[0] = HF;
                        SBUtils.freeAndNil(HashRef);
                        HF = (TElHashFunction)HashRef[0];
                    }
                }
                // Truncates to exactly KeyLen bytes, so the 40 bytes above become 32 and
                // FBitsInKey becomes 32 << 3 = 256.
                Result = (byte[])system.fpc_setlength_dynarr_generic(Round, new byte[KeyLen], false, true);
                FBitsInKey = KeyLen << 3;
            }
            catch (java.lang.Exception E)
            {
                // If the handler returns false the exception is swallowed, Result stays the
                // caller's Key and FBitsInKey keeps its old value.
                if (SBBaseClasses.defaultExceptionHandler(E, getInternalObjectID()))throw E;

            }
        }
        return Result;
    }

    /**
     * Tries each generic key in order against FEncryptedData and caches the plaintext from the
     * first one that returns 0; throws if none does.
     */
    protected final void decryptKey()
    {
        byte[] Decrypted = new byte[0];
        byte[] PerRecordEncryptionKey = new byte[0];
        TSBInteger DecryptedLen = new TSBInteger();
        {
            TElMessageDecryptor Decryptor = new TElMessageDecryptor();
            try 
            {
                Decryptor.setDecryptionOptions((short)1);
                TSBInteger.assign((FEncryptedData != null) ? FEncryptedData.length : 0).fpcDeepCopy(DecryptedLen);
                int Len = (TSBInteger.assign(DecryptedLen));
                // The encoded blob's length sizes the output buffer.
                Decrypted = (byte[])system.fpc_setlength_dynarr_generic(Decrypted, new byte[Len], false, true);
                int Res = 0;
                int LastIndex = FGenericKeys.getCount() - 1;
                for (int I = 0; I <= LastIndex; I++) 
                {
                    // Candidates are derived with FAlgorithm, and each call also rewrites
                    // FBitsInKey.
                    PerRecordEncryptionKey = generateRawEncryptionKey(FGenericKeys.getItem(I), FAlgorithm);
                    Res = Decryptor.decrypt(FEncryptedData, 0, (FEncryptedData != null) ? FEncryptedData.length : 0, Decrypted, 0, DecryptedLen, PerRecordEncryptionKey);
                    if (Res == 0) 
                    {
                        // Keeps only the first DecryptedLen bytes as a separate copy, so releasing
                        // Decrypted in finally leaves the cache intact; the return still passes
                        // through finally.
                        FCachedKey = SBBufferUtils.cloneArray(Decrypted, 0, TSBInteger.assign(DecryptedLen));
                        return;
                    } 
                }
                // Reached when no candidate returned 0; with an empty list Res stays 0 and the
                // message reads "Decryption error (0)".
                throw new EElKeyProtectionHandlerError(SBStrUtils.format("Decryption error (%d)", new Object[]{Integer.valueOf(Res)}));
            }
            finally 
            {
                Object[] DecryptorRef = new Object[1];
                DecryptorRef[0] = Decryptor;
                SBUtils.freeAndNil(DecryptorRef);
                Decryptor = (TElMessageDecryptor)DecryptorRef[0];
                byte[][] DecryptedRef = new byte[][]{Decrypted};
                SBUtils.releaseArray(DecryptedRef);
                byte[][] KeyRef = new byte[][]{PerRecordEncryptionKey};
                SBUtils.releaseArray(KeyRef);
            }
        }
    }

    /**
     * An empty cache triggers decryptKey, and its errors reach the caller, unlike in keyAvailable.
     */
    @Override
    public byte[] getKey()
    {
        if (((FCachedKey != null) ? FCachedKey.length : 0) == 0) 
        {
            decryptKey();
        } 
        return FCachedKey;
    }

    /**
     * Needs FEncryptionKey to be set first, since the wrapping key is derived from it rather than
     * from the generic keys.
     */
    @Override
    public void setKey(byte[] Key)
    {
        byte[] Encrypted = new byte[0];
        {
            TSBInteger EncryptedLen = new TSBInteger();
            byte[] PerRecordEncryptionKey = new byte[0];
            {
                if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)){
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud", "SBDataStorage", "TElDSEncryptedDataKeyProtectionHandler", "SetKey", "Key length: " + SBStrUtils.intToStr((Key != null) ? Key.length : 0));
                };
                TElMessageEncryptor Encryptor = new TElMessageEncryptor();
                try 
                {
                    // Derivation must come before setBitsInKey, because it writes the FBitsInKey
                    // value passed on.
                    PerRecordEncryptionKey = generateRawEncryptionKey(FEncryptionKey, FAlgorithm);
                    Encryptor.setEncryptionOptions((short)2);
                    Encryptor.setAlgorithm(FAlgorithm);
                    Encryptor.setBitsInKey(FBitsInKey);
                    Encryptor.setUseUndefSize(false);
                    TSBInteger.assign(0).fpcDeepCopy(EncryptedLen);
                    // First call only determines the required output size
                    Encryptor.encrypt(Key, 0, (Key != null) ? Key.length : 0, Encrypted, 0, EncryptedLen, PerRecordEncryptionKey);
                    Encrypted = (byte[])system.fpc_setlength_dynarr_generic(Encrypted, new byte[TSBInteger.assign(EncryptedLen)], false, true);
                    // The second pass fills the buffer sized by the first, and only its result is
                    // checked.
                    int Res = Encryptor.encrypt(Key, 0, (Key != null) ? Key.length : 0, Encrypted, 0, EncryptedLen, PerRecordEncryptionKey);
                    if (Res != 0) 
                    {
                        throw new EElKeyProtectionHandlerError(SBStrUtils.format("Encryption error (%d)", new Object[]{Integer.valueOf(Res)}));
                    } 
                    // Copies only EncryptedLen bytes, so the buffer released in finally is not the
                    // stored blob.
                    FEncryptedData = SBBufferUtils.cloneArray(Encrypted, 0, TSBInteger.assign(EncryptedLen));
                    // The cache holds the caller's array itself, so a later getKey returns it
                    // without decrypting.
                    FCachedKey = Key;
                }
                finally 
                {
                    Object[] EncryptorRef = new Object[1];
                    EncryptorRef[0] = Encryptor;
                    SBUtils.freeAndNil(EncryptorRef);
                    Encryptor = (TElMessageEncryptor)EncryptorRef[0];
                    byte[][] EncryptedRef = new byte[][]{Encrypted};
                    SBUtils.releaseArray(EncryptedRef);
                    byte[][] KeyRef = new byte[][]{PerRecordEncryptionKey};
                    SBUtils.releaseArray(KeyRef);
                }
            }
        }
    }

    @Override
    public void reset()
    {
        // FEncryptionKey is not reset, so a wrapping secret survives load.
        FEncryptedData = new byte[0];
        FCachedKey = new byte[0];
        FAlgorithm = 28679;
        FBitsInKey = 256;
        FGenericKeys.clear();
    }

    /**
     * Returns false instead of throwing when decryption fails and the default exception handler
     * swallows the error; a cached key answers true without decrypting.
     */
    @Override
    public boolean keyAvailable()
    {
        boolean Result;
        Result = false;
        try 
        {
            if (((FCachedKey != null) ? FCachedKey.length : 0) <= 0) 
            {
                decryptKey();
                Result = ((FCachedKey != null) ? FCachedKey.length : 0) > 0;
            } 
            else 
            {
                Result = true;
            } 
        }
        catch (java.lang.Exception E)
        {
            if (SBBaseClasses.defaultExceptionHandler(E, getInternalObjectID()))throw E;

        }
        return Result;
    }

    /**
     * Procedure-variable wrapper that create uses to call a class-level factory by name and cast
     * its result to this type.
     */
    private static final class CreateProcVarType extends FpcBaseProcVarType
    {
        public CreateProcVarType()
        {
            super();
        }

        public CreateProcVarType(Object instance, String methodName, Class[] argTypes)
        {
            super(instance, methodName, argTypes);
        }

        public CreateProcVarType(TMethod method)
        {
            super(method);
        }

        public final TElDSEncryptedDataKeyProtectionHandler invoke()
        {
            return (TElDSEncryptedDataKeyProtectionHandler)super.invokeObjectFunc(new Object[]{});
        }
    }

    /**
     * Binds a procedure variable to create__fpcvirtualclassmethod__ on Self, invokes it and
     * returns the result as this class.
     */
    public static TElDSEncryptedDataKeyProtectionHandler create(java.lang.Class<? extends TElDSCustomKeyProtectionHandler> Self)
    {
        CreateProcVarType Method = new CreateProcVarType();
        new CreateProcVarType(Self, "create__fpcvirtualclassmethod__", new Class[]{java.lang.Class.class}).fpcDeepCopy(Method);
        return Method.invoke();
    }

    /**
     * Target of create; builds an instance with the reset defaults.
     */
    public static TElDSEncryptedDataKeyProtectionHandler create__fpcvirtualclassmethod__(java.lang.Class<? extends TElDSCustomKeyProtectionHandler> Self)
    {
        return new TElDSEncryptedDataKeyProtectionHandler();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    @Override
    public void clearCache()
    {
        // Drops only the plaintext; the blob remains, so the next getKey decrypts it again using
        // FGenericKeys.
        FCachedKey = new byte[0];
    }

    public int getAlgorithm()
    {
        return FAlgorithm;
    }

    public int getBitsInKey()
    {
        return FBitsInKey;
    }

    /**
     * Returns the textual description of the container handler.
     */
    @Override
    public String getDescription()
    {
        return "PKCS7-compliant encryptedData key container handler";
    }

    /**
     * Specifies the key from which the key that envelops the stored key is derived.
     */
    public byte[] getEncryptionKey()
    {
        return FEncryptionKey;
    }

    /**
     * Holds the candidate keys tried when decrypting the stored key.
     */
    public TElByteArrayList getGenericKeys()
    {
        return FGenericKeys;
    }

    @Override
    public byte[] save()
    {
        // Returns the field's own array, which is empty after reset until load or setKey fills it.
        return FEncryptedData;
    }

    public void setAlgorithm(int value)
    {
        // Affects later derivations and setKey; load overwrites it with the blob's algorithm.
        FAlgorithm = value;
    }

    public void setBitsInKey(int value)
    {
        // The next key derivation replaces this value, so it does not reach setKey's encryptor.
        FBitsInKey = value;
    }

    public void setEncryptionKey(byte[] value)
    {
        // Stored by reference; only setKey reads it.
        FEncryptionKey = value;
    }

}
