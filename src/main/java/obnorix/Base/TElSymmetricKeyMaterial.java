/*
 * Holds one provider-created symmetric key object (FCryptoKey) together with a provider
 * (FProvider), and forwards key bytes, IV, algorithm, size, exportability and a no-length-checks
 * property to that key object. Each constructor picks a provider from the argument, the key, a
 * manager or the default manager, then creates or adopts the key and stores false in its
 * no-length-checks property. Destroy and assign hand the current key back to a provider before
 * dropping or replacing it. Key bytes come from random generation, from password derivation
 * through deriveKeyMaterial (PKCS#5 v2, BCrypt, SCrypt or Argon2), or from a length-prefixed blob
 * read from a stream and passed to load(byte[],int,int). The static create overloads build small
 * callable wrappers that reach same-named static methods, which construct instances through the
 * matching constructor.
 */
package obnorix.Base;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.Arrays;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

/*
 * A symmetric key material.
 */

public class TElSymmetricKeyMaterial extends TElKeyMaterial
{
    /**
     * Empty body; Destroy calls it before releasing the key, and because it is final no subclass
     * can give it one.
     */
    protected final void reset()
    {
    }

    /**
     * Reports valid unconditionally, whatever key value or IV is currently held.
     */
    @Override
    public boolean getValid()
    {
        return true;
    }

    /** Initializes a newly created instance of TElSymmetricKeyMaterial class.
     */
    public TElSymmetricKeyMaterial(TElCustomCryptoProvider provider)
    {
        // A null provider is replaced by the default manager's suitable provider for the constant
        // 28706, and the key is then created with that same constant.
        if (null == provider)
            provider = SBCryptoProvManager.defaultCryptoProviderManager().getSuitableProvider3(28706, 0);

        FCryptoKey = provider.createKey(28706, 0, null);
        // Every constructor stores false in the no-length-checks property right after obtaining
        // the key, so getNoLengthChecks reads false until setNoLengthChecks changes it.
        FCryptoKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_NO_LENGTH_CHECKS), SBCryptoProvUtils.getBufferFromBool(false));
        FProvider = provider;
    }

    /** Initializes a newly created instance of TElSymmetricKeyMaterial class
     * based on an existing key.
     */
    public TElSymmetricKeyMaterial(TElCustomCryptoKey key, TElCustomCryptoProvider provider)
    {
        TElCustomCryptoProvider providerLocal;

        providerLocal = provider;
        // Without an explicit provider, the provider recorded on the key itself is used, so key
        // must be non-null here; it is dereferenced again just below in any case.
        if (null == providerLocal)
            providerLocal = key.getCryptoProvider();

        // The given key object is adopted rather than recreated, so Destroy or assign later
        // release this same object through a provider.
        FCryptoKey = key;
        FCryptoKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_NO_LENGTH_CHECKS), SBCryptoProvUtils.getBufferFromBool(false));
        FProvider = providerLocal;
    }

    /** Initializes a newly created instance of TElSymmetricKeyMaterial class.
     */
    public TElSymmetricKeyMaterial(TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
    {
        TElCustomCryptoProviderManager localManager;
        TElCustomCryptoProvider providerLocal;

        providerLocal = provider;
        // Provider fallback order is: the explicit provider, else the given manager's suitable
        // provider, else the default manager's suitable provider.
        if (null == providerLocal)
        {
            localManager = manager;
            if (null == localManager)
                localManager = SBCryptoProvManager.defaultCryptoProviderManager();
            providerLocal = localManager.getSuitableProvider3(28706, 0);
        }

        FCryptoKey = providerLocal.createKey(28706, 0, null);
        FCryptoKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_NO_LENGTH_CHECKS), SBCryptoProvUtils.getBufferFromBool(false));
        FProvider = providerLocal;
    }

    /** Initializes a newly created instance of TElSymmetricKeyMaterial class
     * based on an existing key.
     */
    public TElSymmetricKeyMaterial(TElCustomCryptoKey key, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
    {
        TElCustomCryptoProvider providerLocal;

        providerLocal = provider;
        // Provider choice matches the two-argument key constructor: the key's own provider is
        // taken when none is passed.
        if (null == providerLocal)
        {
            providerLocal = key.getCryptoProvider();
        }

        FCryptoKey = key;
        FCryptoKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_NO_LENGTH_CHECKS), SBCryptoProvUtils.getBufferFromBool(false));
        FProvider = providerLocal;
    }

    /** Initializes a newly created instance of TElSymmetricKeyMaterial class
     * based on the algorithm identifier.
     */
    public TElSymmetricKeyMaterial(int algorithm, TElCustomCryptoProvider provider)
    {
        TElCustomCryptoProvider providerLocal;

        providerLocal = provider;
        // The fallback provider is chosen by the constant 28706, while the key is created for the
        // requested algorithm, so with a null provider that provider is the one asked to create
        // algorithm.
        if (null == providerLocal)
            providerLocal = SBCryptoProvManager.defaultCryptoProviderManager().getSuitableProvider3(28706, 0);

        FCryptoKey = providerLocal.createKey(algorithm, 0, null);
        FCryptoKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_NO_LENGTH_CHECKS), SBCryptoProvUtils.getBufferFromBool(false));
        FProvider = providerLocal;
    }

    public TElSymmetricKeyMaterial(int algorithm, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
    {
        TElCustomCryptoProviderManager localManager;
        TElCustomCryptoProvider providerLocal;

        providerLocal = provider;
        // Same three-step provider fallback as the manager constructor; only the algorithm handed
        // to createKey differs.
        if (null == providerLocal)
        {
            localManager = manager;
            if (null == localManager)
                localManager = SBCryptoProvManager.defaultCryptoProviderManager();
            providerLocal = localManager.getSuitableProvider3(28706, 0);
        }

        FCryptoKey = providerLocal.createKey(algorithm, 0, null);
        FCryptoKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_NO_LENGTH_CHECKS), SBCryptoProvUtils.getBufferFromBool(false));
        FProvider = providerLocal;
    }


    @Override
    public void Destroy()
    {
        // reset runs before the key is released.
        reset();
        if (null != FCryptoKey)
        {
            TElCustomCryptoProvider curFProvider;

            // The key goes back through the provider that owns it, which can differ from FProvider
            // when a caller passed a separate provider to a key constructor.
            curFProvider = FCryptoKey.getCryptoProvider();
            
            // releaseKey takes a one-element array as an in/out slot; whatever it leaves in that
            // slot is copied back into FCryptoKey.
            TElCustomCryptoKey[] FCryptoKeyStar = new TElCustomCryptoKey[1];
            FCryptoKeyStar[0] = FCryptoKey;
            curFProvider.releaseKey(FCryptoKeyStar);
            FCryptoKey = FCryptoKeyStar[0];
        }
        // FProvider is cleared before the inherited Destroy runs.
        FProvider = null;

        super.Destroy();
    }


    @Override public void assign(TElKeyMaterial source)
    {
        TElSymmetricKeyMaterial km;

        // The type check comes first, so a non-symmetric source throws before the current key is
        // released and this object is left unchanged.
        if (source instanceof TElSymmetricKeyMaterial)
            km = (TElSymmetricKeyMaterial)source;
        else
            throw new EElSymmetricCryptoError("Invalid key material type");

        TElCustomCryptoProvider curFProvider;

        // Unlike Destroy, the current key is returned through FProvider; a copy of the source key
        // is then made by the source key's own provider, and FProvider is taken from the source so
        // later releases use it.
        curFProvider = FProvider;
        
        TElCustomCryptoKey[] FCryptoKeyStar = new TElCustomCryptoKey[1];
        FCryptoKeyStar[0] = FCryptoKey;
        curFProvider.releaseKey( FCryptoKeyStar);
        FCryptoKey = FCryptoKeyStar[0];
        FCryptoKey = km.FCryptoKey.getCryptoProvider().cloneKey(km.FCryptoKey);
        FProvider = km.FProvider;
    }


    @Override public Object clone()
    {
        TElKeyMaterial result;

        // The new instance first gets a fresh key created from FProvider with the constant 28706;
        // assign then releases that key and replaces it with a clone of this object's key and this
        // object's provider.
        result = new TElSymmetricKeyMaterial(FProvider);
        result.assign(this);

        return result;
    }


    public final boolean getNoLengthChecks()
    {
        boolean result;

        // Passes an empty array and false as the fallback arguments when reading the property.
        result = SBCryptoProvUtils.getBoolFromBuffer(FCryptoKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_NO_LENGTH_CHECKS), SBUtils.emptyArray()), false);

        return result;
    }


    public final void setNoLengthChecks(boolean value)
    {
        FCryptoKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_NO_LENGTH_CHECKS), SBCryptoProvUtils.getBufferFromBool(value));
    }


    public final void setKey(byte[] value)
    {
        // The key object receives the result of cloneArray(value), not value itself.
        FCryptoKey.setValue(SBBufferUtils.cloneArray(value));
    }


    public final void setIV(byte[] value)
    {
        // As with setKey, the key object receives cloneArray(value).
        FCryptoKey.setIV(SBBufferUtils.cloneArray(value));
    }


    public final byte[] getKey()
    {
        byte[] result;

        // Returns whatever the key object returns, with no copy step in this method.
        result = FCryptoKey.getValue();

        return result;
    }


    public final byte[] getIV()
    {
        byte[] result;

        result = FCryptoKey.getIV();

        return result;
    }


    @Override public int getAlgorithm()
    {
        int result;

        result = FCryptoKey.getAlgorithm();

        return result;
    }


    public final void setAlgorithm(int value)
    {
        // Changes the algorithm on the existing key object instead of creating a new key, so
        // FCryptoKey and FProvider stay the same objects.
        FCryptoKey.changeAlgorithm(value);
    }


    /** Generates a key.
     * To generate a key use this method.
     */
    @Override public void generate(int bits)
    {
        // bits is forwarded directly, with a new progress callback object and null for the other
        // two arguments.
        FCryptoKey.generate(bits, null, new TSBProgressFunc(), null);
    }


    public void generateIV(int dataSize)
    {
        byte[] iv;

        // dataSize is in bits and must be a multiple of 8; 128 gives 16 random bytes, 0 gives an
        // empty IV, and 100 throws.
        if (dataSize % 8 != 0)
            throw new EElSymmetricCryptoError("Invalid input block size");

        iv = SBUtils.emptyArray();
        // The empty array from the line above is replaced at once by the sized buffer.
        iv = new byte[dataSize >>> 3];
        SBRandom.sbRndGenerate(iv, 0, iv.length);

        setIV(iv);
    }

    /** Derives key from a password.
     * To derive a key from a user's password use this method.
     */
    public final void deriveKey(int bits, String password)
    {
        // Delegation chain: empty salt string, then its UTF-8 bytes, then the default iteration
        // count G_DefDeriveKeyIterations, then PKCS#5 v2 with the PRF constant 29441.
        deriveKey(bits, password, "");
    }

    public final void deriveKey(int bits, String password, String salt)
    {
        byte[] saltBytes;

        // The salt string becomes UTF-8 bytes that are released once derivation has finished, so
        // the caller never sees this array.
        saltBytes = SBStrUtils.strToUTF8(salt);
        deriveKey(bits, password, saltBytes);
        
        byte[][] saltBytesLink = new byte[1][];
        saltBytesLink[0] = saltBytes;
        SBUtils.releaseArray(saltBytesLink);
        saltBytes = saltBytesLink[0];
    }

    public final void deriveKey(int bits, String password, byte[] salt)
    {
        deriveKey(bits, password, salt, SBSymmetricCrypto.G_DefDeriveKeyIterations);
    }

    public final void deriveKey(int bits, String password, byte[] salt, int iterations)
    {
        byte[] data;

        // The derived bytes are installed with setKey and the local array is released afterwards.
        data = deriveKeyMaterial(bits, password, salt, iterations, TSBKeyDerivationAlgorithm.kdaPKCS5v2);
        setKey(data);
        
        byte[][] dataLink = new byte[1][];
        dataLink[0] = data;
        SBUtils.releaseArray(dataLink);
        data = dataLink[0];
    }

    public final void deriveKey(int bits, String password, byte[] salt, int iterations, int prf)
    {
        byte[] data;

        // Same as the four-argument overload except that the caller's prf is passed instead of the
        // default one.
        data = deriveKeyMaterial(bits, password, salt, iterations, TSBKeyDerivationAlgorithm.kdaPKCS5v2, prf);
        setKey(data);
        
        byte[][] dataLink = new byte[1][];
        dataLink[0] = data;
        SBUtils.releaseArray(dataLink);
        data = dataLink[0];
    }

    /** Derives key material from a password.
     * To derive a key material from a user's password use this method.
     */
    public static byte[] deriveKeyMaterial(int bits, String password, byte[] salt, int iterations, TSBKeyDerivationAlgorithm algorithm)
    {
        // 29441 is the PRF value used whenever no prf is supplied.
        return deriveKeyMaterial(bits, password, salt, iterations, algorithm, 29441);
    }

    public static byte[] deriveKeyMaterial(int bits, String password, byte[] salt, int iterations, TSBKeyDerivationAlgorithm algorithm, int prf)
    {
        byte[] result;

        TElPKCS5PBE pbe;
        int acc;
        byte[] passwordBytes;
        byte[][] passwordLink;

        // result starts empty, so an algorithm whose ordinal is outside 0..5 yields an empty array
        // instead of an exception.
        result = SBUtils.emptyArray();

        acc = 0;

        // Branches are selected by enum ordinal, so reordering TSBKeyDerivationAlgorithm would
        // change which derivation runs.
        switch (algorithm.fpcOrdinal())
        {
        case 0: // PKCS#5 v2

                // The PBE object is built with fixed constants and is freed in finally even when
                // deriveKey throws; this branch passes bits through, while the others pass bits /
                // 8.
                pbe = new TElPKCS5PBE(28677, 28932, true);
                try {
                    pbe.setSalt(salt);
                    pbe.setIterationCount(iterations);
                    pbe.setPseudoRandomFunction(prf);
                    result = pbe.deriveKey(password, bits);
                } finally {
                    
                    TElPKCS5PBE[] pbeLink = new TElPKCS5PBE[1];
                    pbeLink[0] = pbe;
                    SBUtils.freeAndNil(pbeLink);
                    pbe = pbeLink[0];
                }
            break;
        case 1: // BCrypt

                // BCrypt requests are capped at 192 bits; with bits = 128, a longer raw result is
                // trimmed to its first 16 bytes, and a result no longer than bits / 8 is returned
                // as is.
                if (bits > 192)
                    throw new EElBCryptException("BCrypt key derivation function output length is limited to 192 bits");
                passwordBytes = SBStrUtils.strToUTF8(password);
                result = TElBCrypt.encryptRaw( TElBCrypt.class ,iterations, passwordBytes, salt );
                passwordLink = new byte[1][];
                passwordLink[0] = passwordBytes;
                SBUtils.releaseArray(passwordLink);
                // A null result counts as length 0 and is never trimmed.
                acc = (null != result) ?  result.length : 0;
                if ((int)Integer.valueOf(acc) > (int)Integer.valueOf(bits / 8))
                    result = SBStrUtils.sbCopy(result, 0, bits / 8);
            break;
        case 2: // SCrypt

                // iterations is passed as the third argument, with fixed values 8 and 1, and the
                // output length is bits / 8, so 256 gives 32 bytes and 100 truncates to 12.
                result = SBScrypt.scrypt(password, salt, iterations, 8L, 1L, bits / 8);
            break;
        case 3: // Argon2, type 0

                // The three Argon2 branches differ only in the type argument 0, 1 or 2; memory
                // cost and parallelism come from SBSymmetricCrypto globals shared by every caller,
                // and the password's UTF-8 bytes are released after hashing.
                passwordBytes = SBStrUtils.strToUTF8(password);
                result = SBArgon2.argon2Hash(iterations, SBSymmetricCrypto.G_Argon2MemoryCost, SBSymmetricCrypto.G_Argon2Parallelism, passwordBytes, salt, bits / 8, 0, 19);
                passwordLink = new byte[1][];
                passwordLink[0] = passwordBytes;
                SBUtils.releaseArray(passwordLink);
            break;
        case 4: // Argon2, type 1

                passwordBytes = SBStrUtils.strToUTF8(password);
                result = SBArgon2.argon2Hash(iterations, SBSymmetricCrypto.G_Argon2MemoryCost, SBSymmetricCrypto.G_Argon2Parallelism, passwordBytes, salt, bits / 8, 1, 19);
                passwordLink = new byte[1][];
                passwordLink[0] = passwordBytes;
                SBUtils.releaseArray(passwordLink);
            break;
        case 5: // Argon2, type 2

                passwordBytes = SBStrUtils.strToUTF8(password);
                result = SBArgon2.argon2Hash(iterations, SBSymmetricCrypto.G_Argon2MemoryCost, SBSymmetricCrypto.G_Argon2Parallelism, passwordBytes, salt, bits / 8, 2, 19);
                passwordLink = new byte[1][];
                passwordLink[0] = passwordBytes;
                SBUtils.releaseArray(passwordLink);
            break;
        }

        return result;
    }

    /** Loads key material from a buffer.
     * To load a key from a buffer using some proprietary storage formats use this method.
     */
    public int load(byte buffer[], int index, int length)
    {
        int result;

        // The whole range goes to importSecret, and length is returned unchanged whatever was
        // consumed.
        FCryptoKey.importSecret(buffer, index, length, null);
        result = length;

        return result;
    }

    /** Saves key material to a buffer.
     * To save a key to a buffer using some proprietary storage formats use this method.
     */
    public int save(byte buffer[], int index, int length)
    {
        int result;

        
        byte[][] bufferStar = new byte[1][];
        bufferStar[0] = buffer;
        
        // length travels in a one-element in/out array; the value exportSecret leaves there
        // becomes the return value, and the buffer slot is copied back too.
        int[] FCryptoKeyStar = new int[1];
        FCryptoKeyStar[0] = length;
        FCryptoKey.exportSecret(bufferStar, index,  FCryptoKeyStar, null);
        buffer = bufferStar[0];
        length = FCryptoKeyStar[0];
        result = length;

        return result;
    }


    /**
     * Loops because one read may return fewer bytes than asked; -1 comes back only when the stream
     * ends before any byte, while ending part-way throws; len 0 returns 0 without reading.
     */
    private static int readFully(InputStream stream, byte[] buf, int off, int len) throws IOException
    {
        int total = 0;
        while (total < len)
        {
            int n = stream.read(buf, off + total, len - total);
            if (n == -1)
            {
                if (total == 0)
                    return -1;
                throw new EElSymmetricCryptoError("Invalid key format");
            }
            total += n;
        }
        return total;
    }

    /** Loads key material from a stream.
     * To load a key from a stream using some proprietary storage formats use this method.
     */
    @Override public void load(InputStream inputStream, int blobSize) throws IOException
    {
        byte[] buffer;
        long maxSize;
        int res;
        int descSize;
        int headerSize;
        int valueSize;
        int totalSize;

        // blobSize 0 means no limit; anything under 38 is rejected because the smallest blob is 38
        // bytes.
        maxSize = blobSize != 0 ? (long)blobSize : Long.MAX_VALUE;
        if (maxSize < 38)
            throw new EElSymmetricCryptoError("Invalid key format");

        buffer = SBUtils.emptyArray();
        // Expected layout: 4 header bytes ending in a 16-bit length descSize, descSize bytes, a
        // 16-bit length valueSize, valueSize bytes, then 32 trailing bytes, for descSize +
        // valueSize + 38 bytes in total.
        buffer = new byte[4];
        try {
            res = readFully(inputStream, buffer, 0, 4);
            // An empty stream returns without loading anything, leaving the current key as it was.
            if (res == -1)
                return;

            // first length field, big-endian in bytes 2..3
            descSize = ((buffer[2] & 0xFF) << 8) + (buffer[3] & 0xFF);
            // The limit is checked before more bytes are read, using the size known so far with
            // valueSize still counted as zero.
            totalSize = descSize + 38;
            if (totalSize > maxSize)
            {
                throw new EElSymmetricCryptoError("Invalid key format");
            }
            headerSize = descSize + 6;
            // Arrays.copyOf keeps the first 4 bytes; the next read fills offsets 4 to headerSize -
            // 1 with the descSize bytes and the second length field.
            buffer = Arrays.copyOf(buffer, headerSize);
            res = readFully(inputStream, buffer, 4, descSize + 2);
            if (res == -1)
                throw new EElSymmetricCryptoError("Invalid key format");

            // second length field, big-endian right after the first block
            valueSize = ((buffer[descSize + 4] & 0xFF) << 8) + (buffer[descSize + 5] & 0xFF);
            // Example: descSize 10 and valueSize 16 give headerSize 16 and totalSize 64, so the
            // final read takes 48 bytes at offset 16.
            totalSize += valueSize;
            if (totalSize > maxSize)
            {
                throw new EElSymmetricCryptoError("Invalid key format");
            }

            buffer = Arrays.copyOf(buffer, totalSize);
            res = readFully(inputStream, buffer, headerSize, valueSize + 32);
            if (res == -1)
                throw new EElSymmetricCryptoError("Invalid key format");

            // The whole assembled blob, from index 0, goes to the buffer-based load.
            load(SBUtils.jByteArrayToByteArray(buffer), 0, totalSize);
        } finally {
            
            byte[][] bufferLink = new byte[1][];
            bufferLink[0] = buffer;
            // Runs on success and on exception alike, so the partly filled buffer is released
            // either way.
            SBUtils.releaseArray(bufferLink, 0);
            buffer = bufferLink[0];
        }
    }


    /** Saves key material to a stream.
     * To save a key to a stream using some proprietary storage formats use this method.
     */
    @Override public void save(OutputStream outputStream)
    {
        byte[] buffer;
        int size;

        buffer = SBUtils.emptyArray();
        // First pass with an empty buffer and length 0; the length this reports is used as the
        // allocation size.
        size = save(buffer, 0, 0);
        buffer = SBUtils.emptyArray();
        buffer = new byte[size];
        // Second pass fills the buffer, and exactly the count it returns is written to the stream.
        SBStreams.streamWrite(outputStream, buffer, 0, save(buffer, 0, size));
        
        byte[][] bufferLink = new byte[1][];
        bufferLink[0] = buffer;
        SBUtils.releaseArray(bufferLink);
        buffer = bufferLink[0];
    }


    /** Returns effective key size in bits.
     * To retrieve the actual key size in bits use this property.
     */
    @Override public int getBits()
    {
        int result;

        // Size comes from the key object, not from the length of getKey().
        result = FCryptoKey.getBits();

        return result;
    }


    @Override public boolean getExportable()
    {
        boolean result;

        result = FCryptoKey.getIsExportable();

        return result;
    }


    @Override public void persistentiate() throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException
    {
        // Forwards to the key object with a null argument.
        FCryptoKey.persistentiate(null);
    }


    public static void fpc_init_typed_consts_helper()
    {
    }

    static
    {
        // Runs the empty helper once when the class is loaded.
        fpc_init_typed_consts_helper();
    }

    /**
     * Assigns neither FCryptoKey nor FProvider in this constructor.
     */
    public TElSymmetricKeyMaterial() {
    }


    /**
     * Each wrapper class stores a target, method name and parameter types through its superclass,
     * and invoke packs its arguments into an Object array for invokeObjectFunc and casts the
     * result.
     */
    private static final class ProviderFactory extends FpcBaseProcVarType {
        
        public ProviderFactory() { }
        
        public ProviderFactory(Object aSelf, String methodName, Class[] methodParams) {
            super(aSelf, methodName, methodParams);
        }
        
        public ProviderFactory(TMethod method) {
            super(method);
        }
        
        public final TElSymmetricKeyMaterial invoke(TElCustomCryptoProvider provider) {
            // The Object array order must follow the parameter order declared by the matching
            // create overload.
            return (TElSymmetricKeyMaterial) invokeObjectFunc(new Object[] {provider});
        }
    }


    /**
     * Same pattern, taking a key and a provider.
     */
    private static final class KeyProviderFactory extends FpcBaseProcVarType {
        
        public KeyProviderFactory() { }
        
        public KeyProviderFactory(Object aSelf, String methodName, Class[] methodParams) {
            super(aSelf, methodName, methodParams);
        }
        
        public KeyProviderFactory(TMethod method) {
            super(method);
        }
        
        public final TElSymmetricKeyMaterial invoke(TElCustomCryptoKey key, TElCustomCryptoProvider provider) {
            return (TElSymmetricKeyMaterial) invokeObjectFunc(new Object[] {key, provider});
        }
    }


    /**
     * Same pattern, taking a manager and a provider.
     */
    private static final class ManagerProviderFactory extends FpcBaseProcVarType {
        
        public ManagerProviderFactory() { }
        
        public ManagerProviderFactory(Object aSelf, String methodName, Class[] methodParams) {
            super(aSelf, methodName, methodParams);
        }
        
        public ManagerProviderFactory(TMethod method) {
            super(method);
        }
        
        public final TElSymmetricKeyMaterial invoke(TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) {
            return (TElSymmetricKeyMaterial) invokeObjectFunc(new Object[] {manager, provider});
        }
    }


    /**
     * Same pattern, taking a key, a manager and a provider.
     */
    private static final class KeyManagerProviderFactory extends FpcBaseProcVarType {
        
        public KeyManagerProviderFactory() { }
        
        public KeyManagerProviderFactory(Object aSelf, String methodName, Class[] methodParams) {
            super(aSelf, methodName, methodParams);
        }
        
        public KeyManagerProviderFactory(TMethod method) {
            super(method);
        }
        
        public final TElSymmetricKeyMaterial invoke(TElCustomCryptoKey key, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) {
            return (TElSymmetricKeyMaterial) invokeObjectFunc(new Object[] {key, manager, provider});
        }
    }


    /**
     * Same pattern; algorithm is boxed to an Integer when placed in the Object array.
     */
    private static final class IntProviderFactory extends FpcBaseProcVarType {
        
        public IntProviderFactory() { }
        
        public IntProviderFactory(Object aSelf, String methodName, Class[] methodParams) {
            super(aSelf, methodName, methodParams);
        }
        
        public IntProviderFactory(TMethod method) {
            super(method);
        }
        
        public final TElSymmetricKeyMaterial invoke(int algorithm, TElCustomCryptoProvider provider) {
            return (TElSymmetricKeyMaterial) invokeObjectFunc(new Object[] {algorithm, provider});
        }
    }


    /**
     * Same pattern, taking an algorithm, a manager and a provider.
     */
    private static final class IntManagerProviderFactory extends FpcBaseProcVarType {
        
        public IntManagerProviderFactory() { }
        
        public IntManagerProviderFactory(Object aSelf, String methodName, Class[] methodParams) {
            super(aSelf, methodName, methodParams);
        }
        
        public IntManagerProviderFactory(TMethod method) {
            super(method);
        }
        
        public final TElSymmetricKeyMaterial invoke(int algorithm, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) {
            return (TElSymmetricKeyMaterial) invokeObjectFunc(new Object[] {algorithm, manager, provider});
        }
    }


    public static TElSymmetricKeyMaterial create(Class<? extends TElSymmetricKeyMaterial> aClass, TElCustomCryptoProvider provider) {
        // aClass is the wrapper's target and Class.class leads the parameter types, so each type
        // array must match a create__fpcvirtualclassmethod__ overload exactly, including order.
        return new ProviderFactory((Object)aClass, "create__fpcvirtualclassmethod__", new Class[]{Class.class, TElCustomCryptoProvider.class}).invoke(provider);
    }

    public static TElSymmetricKeyMaterial create(Class<? extends TElSymmetricKeyMaterial> aClass, TElCustomCryptoKey key, TElCustomCryptoProvider provider) {
        return new KeyProviderFactory((Object)aClass, "create__fpcvirtualclassmethod__", new Class[]{Class.class, TElCustomCryptoKey.class, TElCustomCryptoProvider.class}).invoke(key, provider);
    }

    public static TElSymmetricKeyMaterial create(Class<? extends TElSymmetricKeyMaterial> aClass, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) {
        return new ManagerProviderFactory((Object)aClass, "create__fpcvirtualclassmethod__", new Class[]{Class.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class}).invoke(manager, provider);
    }

    public static TElSymmetricKeyMaterial create(Class<? extends TElSymmetricKeyMaterial> aClass, TElCustomCryptoKey key, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) {
        return new KeyManagerProviderFactory((Object)aClass, "create__fpcvirtualclassmethod__", new Class[]{Class.class, TElCustomCryptoKey.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class}).invoke(key, manager, provider);
    }

    public static TElSymmetricKeyMaterial create(Class<? extends TElSymmetricKeyMaterial> aClass, int algorithm, TElCustomCryptoProvider provider) {
        // int.class, not Integer.class, matches the primitive parameter of the target overload.
        return new IntProviderFactory((Object)aClass, "create__fpcvirtualclassmethod__", new Class[]{Class.class, int.class, TElCustomCryptoProvider.class}).invoke(algorithm, provider);
    }

    public static TElSymmetricKeyMaterial create(Class<? extends TElSymmetricKeyMaterial> aClass, int algorithm, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) {
        return new IntManagerProviderFactory((Object)aClass, "create__fpcvirtualclassmethod__", new Class[]{Class.class, int.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class}).invoke(algorithm, manager, provider);
    }

    // Targets of the create() factories above, looked up by name
    public static TElSymmetricKeyMaterial create__fpcvirtualclassmethod__(Class<? extends TElSymmetricKeyMaterial> aClass, int algorithm, TElCustomCryptoProvider provider) {
        // Each target passes its arguments after aClass unchanged to the constructor with the same
        // parameter list.
        return new TElSymmetricKeyMaterial(algorithm, provider);
    }

    public static TElSymmetricKeyMaterial create__fpcvirtualclassmethod__(Class<? extends TElSymmetricKeyMaterial> aClass, int algorithm, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) {
        return new TElSymmetricKeyMaterial(algorithm, manager, provider);
    }

    public static TElSymmetricKeyMaterial create__fpcvirtualclassmethod__(Class<? extends TElSymmetricKeyMaterial> aClass, TElCustomCryptoKey key, TElCustomCryptoProvider provider) {
        return new TElSymmetricKeyMaterial(key, provider);
    }

    public static TElSymmetricKeyMaterial create__fpcvirtualclassmethod__(Class<? extends TElSymmetricKeyMaterial> aClass, TElCustomCryptoKey key, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) {
        return new TElSymmetricKeyMaterial(key, manager, provider);
    }

    public static TElSymmetricKeyMaterial create__fpcvirtualclassmethod__(Class<? extends TElSymmetricKeyMaterial> aClass, TElCustomCryptoProvider provider) {
        return new TElSymmetricKeyMaterial(provider);
    }

    public static TElSymmetricKeyMaterial create__fpcvirtualclassmethod__(Class<? extends TElSymmetricKeyMaterial> aClass, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) {
        return new TElSymmetricKeyMaterial(manager, provider);
    }

}
