package obnorix.Cloud;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBCRC;
import obnorix.Base.SBConstants;
import obnorix.Base.SBUtils;
import obnorix.Base.TElByteArrayList;
import obnorix.Base.TElHMACKeyMaterial;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElSymmetricCrypto;
import obnorix.Base.TElSymmetricCryptoFactory;
import obnorix.Base.TElSymmetricKeyMaterial;
import obnorix.Base.TSBSymmetricCipherPadding;
import obnorix.Base.TSBSymmetricCryptoMode;

public class TElDefaultDataStorageSecurityHandler extends TElCustomDataStorageSecurityHandler {
    protected ArrayList FKeyProtectionHandlers = new ArrayList();
    protected TElByteArrayList FGenericEncryptionKeys;
    protected TElCustomDataStorageEncodingHandler FEncodingHandler;
    protected boolean FReleaseEncodingHandler;
    protected byte[] FEncryptedProtectedUserData;
    protected byte[] FDecryptedProtectedUserData;

    /**
     * Returns a fresh copy of the key bytes without the trailing checksum, so the caller's array
     * is never changed. Input shorter than 4 bytes, or null, is rejected before any indexing.
     */
    protected final byte[] extractKey(byte[] keyMaterial) {
        // The key material ends with a 4-byte big-endian CRC32 of the preceding bytes.
        // Here the checksum is verified and removed.

        if (keyMaterial == null || keyMaterial.length < 4) {
            throw new EElDataStorageSecurityHandlerError("Bad key material");
        }


        int terminatorPos;
        int crc32;
        int keyCRC;
        int l;
        if (keyMaterial != null) {
            l = keyMaterial.length;
        } else {
            l = 0;
        }
        terminatorPos = l - 4;

        // The initial value passed here must match the one used wherever this key material is
        // built, or every key fails the check below.
        crc32 = SBCRC.crc32(keyMaterial, 0, terminatorPos, (int) 0xFEFF0123);
        // The stored checksum is read big-endian from the last four bytes. For example, bytes 12
        // 34 56 78 give 0x12345678.
        keyCRC = ((keyMaterial[terminatorPos] & 0xFF) << 24) | ((keyMaterial[l - 3] & 0xFF) << 16) | ((keyMaterial[l - 2] & 0xFF) << 8) | ((keyMaterial[l - 1] & 0xFF));

        // A mismatch is reported with the same message as a too-short input, so callers cannot
        // tell the two cases apart.
        if (keyCRC != crc32) {
            throw new EElDataStorageSecurityHandlerError("Bad key material");
        }


        return SBBufferUtils.cloneArray(keyMaterial, 0, terminatorPos);

    }

    /**
     * Only checks that security metadata exists for the object and throws if it does not. The
     * fetched metadata is released and not kept.
     */
    protected final void readSecurityInfo(
            TElCustomDataStorage dataStorage,
            TElCustomDataStorageObject aDataStorageObject,
            TObject cancellationHandler) {



        byte[] META = new byte[0];
        byte[][] TEMP_Array = new byte[1][];
        system.fpc_initialize_array_dynarr(TEMP_Array, 0);

        TEMP_Array[0] = META;
        // The storage call returns false when the object is missing. The metadata is passed
        // through a one-slot array so the call can replace it.
        if (!(dataStorage.dsGetSecMetadata(aDataStorageObject, cancellationHandler, TEMP_Array))) {
            META = TEMP_Array[0];
            TEMP_Array[0] = META;
            throw new EElDataStorageError("Object does not exist");

        } 
        META = TEMP_Array[0];
        TEMP_Array[0] = META;
        SBUtils.releaseArray(TEMP_Array);
        META = TEMP_Array[0];
    }

    /**
     * Assigning the handler that is already set does not release it. Any other value releases the
     * previous handler first, and that release also clears the ownership flag. As a result, a
     * handler set here is never freed by this class.
     */
    public final void setEncodingHandler(TElCustomDataStorageEncodingHandler value) {
        if (FEncodingHandler != value) 
        {
            releaseEncodingHandler();

        }

        FEncodingHandler = value;
    }


    /**
     * Frees the handler only when this instance owns it. In every case the field ends up null and
     * ownership is cleared, so a second call does nothing.
     */
    protected final void releaseEncodingHandler() {
        if ((FEncodingHandler != null) && FReleaseEncodingHandler) 
        {
            Object[] TEMP_Array = {FEncodingHandler};
            SBUtils.freeAndNil(TEMP_Array);
            FEncodingHandler = (TElCustomDataStorageEncodingHandler) TEMP_Array[0];

        } else
         {
            FEncodingHandler = null;
        }


        FReleaseEncodingHandler = false;
    }


    /**
     * Slot 0 is created on demand holding an empty array, so this getter never fails on an empty
     * list. Its first call grows the list to one item.
     */
    public final byte[] getGenericEncryptionKey() {
        byte[] result;
        if (FGenericEncryptionKeys.getCount() == 0) {
            FGenericEncryptionKeys.add(SBUtils.emptyArray());
        }

        result = FGenericEncryptionKeys.getItem(0);

        return result;
    }


    /**
     * Creates slot 0 first if needed, so setting always overwrites slot 0 and never appends.
     */
    public final void setGenericEncryptionKey(byte[] value) {
        if (FGenericEncryptionKeys.getCount() == 0) {
            FGenericEncryptionKeys.add(SBUtils.emptyArray());
        }

        FGenericEncryptionKeys.setItem(0, value);
    }


    /**
     * True as soon as any registered handler is a TElDSEncryptedDataKeyProtectionHandler. With no
     * handlers this is false.
     */
    public final boolean getGenericEncryptionKeyUsed() {
        boolean result;
        int i;
        int stop;
        result = false;
        stop = FKeyProtectionHandlers.getCount() - 1;
        if (stop >= 0) 
        {
            i = 0;
            while (true) 
            {
                if (getKeyProtectionHandlers(i) instanceof TElDSEncryptedDataKeyProtectionHandler) 
                {
                    result = true;
                    break;

                }

                if (stop <= i) {
                    break;
                }

                i += 1;

            }

        }

        return result;
    }


    /**
     * Returns the index at which the handler was stored.
     */
    protected final int addKeyProtectionHandler(TElDSCustomKeyProtectionHandler handler) {
        int result;
        result = FKeyProtectionHandlers.add_2(handler);

        return result;
    }


    protected final TElDSCustomKeyProtectionHandler getKeyProtectionHandler(int index) {
        TElDSCustomKeyProtectionHandler result;
        result = (TElDSCustomKeyProtectionHandler) FKeyProtectionHandlers.getItem(index);

        return result;
    }


    protected final int getKeyProtectionHandlerCount() {
        int result;
        result = FKeyProtectionHandlers.getCount();

        return result;
    }


    // Derives the requested number of bytes from password and seed using an HMAC
    // over the given hash algorithm.
    public static final byte[] generateProtectedUserDataParamsPrf(
            DataStorageNestedVars nested,
            int prfAlgorithm,
            byte[] password,
            byte[] seed,
            int iterations) {
        // The last parameter is the number of output bytes, not a repeat count. The result always
        // has exactly that many bytes.
        byte[] result;



        int hmacAlg;
        int digestSize;



        hmacAlg = SBConstants.getHMACAlgorithmByHashAlgorithm(prfAlgorithm);
        // This value means the hash algorithm has no matching HMAC, so no bytes can be derived.
        if (hmacAlg == 32767) {
            throw new EElDataStorageSecurityHandlerError("Unsupported HMAC algorithm");
        }


        // Digest size in bytes, converted from the bit count.
        digestSize = (TElHashFunction.getDigestSizeBits(TElHashFunction.class, prfAlgorithm, null)) >>> (int) 3;

        // output buffer rounded up to a whole number of digests
        byte[] out = (byte[]) system.fpc_setlength_dynarr_generic(new byte[0], new byte[(((iterations) - (1)) / (int) digestSize + (int) 1) * (int) digestSize], false, true);

        TElHMACKeyMaterial hmacKey = new TElHMACKeyMaterial(null);
        hmacKey.setKey(password);

        TElHashFunction hmac = new TElHashFunction(hmacAlg, hmacKey);
        hmac.update(seed);

        // The chaining value starts as HMAC(password, seed).
        byte[] prevHash = hmac.finish();

        try {
            byte[] hash;
            int i;
            int stop;
            i = 0;
            // Number of digest-sized blocks needed. With a 32-byte digest and 40 requested bytes,
            // that is 39/32 + 1 = 2 blocks, or 64 bytes, which are trimmed to 40 at the end. A
            // request of 0 still runs one block, because -1/32 truncates to 0, and then trims to
            // an empty result.
            stop = (((iterations) - (1)) / (int) digestSize + (int) 1) - 1;
            if (i <= stop) 
            {
                do 
                {
                    // Each output block is HMAC(prev || seed). The chaining value then advances as
                    // prev = HMAC(prev). Swapping these two steps changes every derived key, so
                    // existing data could no longer be decrypted.
                    hmac.reset();
                    hmac.update(prevHash);
                    hmac.update(seed);
                    hash = hmac.finish();

                    SBBufferUtils.sbMove(hash, 0, out, i * (int) digestSize, digestSize);
                    byte[] TEMP_BYTES;
                    byte[] TEMP_BYTES1;
                    byte[][] TEMP_Array = new byte[1][];
                    system.fpc_initialize_array_dynarr(TEMP_Array, 0);
                    TEMP_BYTES = hash;

                    TEMP_Array[0] = TEMP_BYTES;
                    // The block has already been copied into the output and is released here.
                    SBUtils.releaseArray(TEMP_Array);
                    TEMP_BYTES1 = TEMP_Array[0];

                    hmac.reset();
                    hmac.update(prevHash);
                    prevHash = hmac.finish();

                    i += 1;
                } while (!(i > stop));
            }

            Object[] TEMP_Array = {hmac};
            SBUtils.freeAndNil(TEMP_Array);
            hmac = (TElHashFunction) TEMP_Array[0];
            Object[] TEMP_Array1 = {hmacKey};
            SBUtils.freeAndNil(TEMP_Array1);
            hmacKey = (TElHMACKeyMaterial) TEMP_Array1[0];

            // Trims the whole-block buffer down to exactly the requested length.
            result = (byte[]) system.fpc_setlength_dynarr_generic(out, new byte[iterations], false, true);
        } finally {
            byte[] TEMP_BYTES2;
            byte[][] TEMP_Array2 = new byte[1][];
            system.fpc_initialize_array_dynarr(TEMP_Array2, 0);
            TEMP_BYTES2 = prevHash;

            TEMP_Array2[0] = TEMP_BYTES2;
            SBUtils.releaseArray(TEMP_Array2);
            TEMP_BYTES2 = TEMP_Array2[0];

        }


        return result;
    }





    /**
     * Derives the cipher key and IV in two separate runs with the labels "key" and "iv". Because
     * the labels differ, equal inputs still give different outputs. Each output has the same
     * length as its source, and a null source gives an empty result.
     */
    protected final void generateProtectedUserDataParams(
            byte[] sourceKey,
            byte[] sourceIV,
            byte[][] cryptoKey,
            byte[][] cryptoIV) {

        DataStorageNestedVars nested = new DataStorageNestedVars();

        // The hash algorithm here must be the same for encryption and decryption, or the derived
        // key will not match.
        cryptoKey[0] = generateProtectedUserDataParamsPrf(nested, 28932, sourceKey, SBUtils.bytesOfString("key"), (sourceKey != null ? sourceKey.length : 0));

        cryptoIV[0] = generateProtectedUserDataParamsPrf(nested, 28932, sourceIV, SBUtils.bytesOfString("iv"), (sourceIV != null ? sourceIV.length : 0));

    }


    /**
     * Fills the decrypted copy from the encrypted one. Empty encrypted data gives empty decrypted
     * data. If decryption is not possible, the decrypted field is left as it was.
     */
    protected final void tryDecryptProtectedUserData() {




        int destBufLen;
        byte[] keyForCrypt = new byte[0];
        byte[] ivForCrypt = new byte[0];
        byte[] extraForCrypt = new byte[0];
        byte[] cKeyForCrypt = new byte[0];
        byte[] cIVForCrypt = new byte[0];
        byte[] destBuf = new byte[0];










        destBufLen = (FEncryptedProtectedUserData != null ? FEncryptedProtectedUserData.length : 0);
        if (destBufLen <= 0) {
            FDecryptedProtectedUserData = new byte[0];
            return;
        } 

        // algorithm 28682 keeps the protected user data unencrypted
        if (getDataEncryptionAlgorithm() == 28682) {
            FDecryptedProtectedUserData = SBBufferUtils.cloneArray(FEncryptedProtectedUserData);

        } else 
        if (canDecrypt()) {
            byte[][] TEMP_Array = new byte[1][];
            system.fpc_initialize_array_dynarr(TEMP_Array, 0);
            TEMP_Array[0] = keyForCrypt;
            byte[][] TEMP_Array1 = new byte[1][];
            system.fpc_initialize_array_dynarr(TEMP_Array1, 0);
            TEMP_Array1[0] = ivForCrypt;
            byte[][] TEMP_Array2 = new byte[1][];
            system.fpc_initialize_array_dynarr(TEMP_Array2, 0);
            TEMP_Array2[0] = extraForCrypt;
            // Fills the raw key, IV and extra value through one-slot arrays. Only the key and IV
            // are used below.
            prepareDecryption(TEMP_Array, TEMP_Array1, TEMP_Array2);

            keyForCrypt = TEMP_Array[0];
            ivForCrypt = TEMP_Array1[0];
            extraForCrypt = TEMP_Array2[0];
            byte[][] TEMP_Array3 = new byte[1][];
            system.fpc_initialize_array_dynarr(TEMP_Array3, 0);
            TEMP_Array3[0] = cKeyForCrypt;
            byte[][] TEMP_Array4 = new byte[1][];
            system.fpc_initialize_array_dynarr(TEMP_Array4, 0);
            TEMP_Array4[0] = cIVForCrypt;
            generateProtectedUserDataParams(keyForCrypt, ivForCrypt, TEMP_Array3, TEMP_Array4);

            cKeyForCrypt = TEMP_Array3[0];
            cIVForCrypt = TEMP_Array4[0];
            try {

                TElSymmetricCryptoFactory crFactory;
                TElSymmetricCrypto crypto;
                TElSymmetricKeyMaterial keyMaterial;
                crFactory = new TElSymmetricCryptoFactory();
                try {
                    crypto = crFactory.createInstance(getDataEncryptionAlgorithm(), TSBSymmetricCryptoMode.cmDefault);
                } finally {
                    Object[] TEMP_Objects = {crFactory};
                    SBUtils.freeAndNil(TEMP_Objects);
                    crFactory = (TElSymmetricCryptoFactory) TEMP_Objects[0];

                }
                try {
                    keyMaterial = new TElSymmetricKeyMaterial(null);
                    try {

                        byte[] decryptedData;
                        // The padding must match the one used in encryptProtectedUserData.
                        crypto.setPadding(TSBSymmetricCipherPadding.cpPKCS5);

                        keyMaterial.setKey(cKeyForCrypt);
                        keyMaterial.setIV(cIVForCrypt);

                        destBufLen = (FEncryptedProtectedUserData != null ? FEncryptedProtectedUserData.length : 0);

                        // Extra room in the output buffer beyond the ciphertext length.
                        destBufLen += 32;

                        destBuf = (byte[]) system.fpc_setlength_dynarr_generic(destBuf, new byte[destBufLen], false, true);

                        crypto.setKeyMaterial(keyMaterial);

                        int TEMP_LONG;
                        int TEMP_LONG1;

                        TEMP_LONG = destBufLen;

                        TEMP_LONG1 = (FEncryptedProtectedUserData != null ? FEncryptedProtectedUserData.length : 0);

                        byte[][] TEMP_Array5 = new byte[1][];
                        system.fpc_initialize_array_dynarr(TEMP_Array5, 0);

                        TEMP_Array5[0] = destBuf;
                        crypto.decrypt(FEncryptedProtectedUserData, 0, TEMP_LONG1, TEMP_Array5, 0, TEMP_LONG);

                        destBuf = TEMP_Array5[0];
                        try {
                            decryptedData = SBBufferUtils.cloneArray(destBuf, 0, destBufLen);
                            // Checks and removes the checksum that encryptProtectedUserData
                            // appended before encrypting.
                            FDecryptedProtectedUserData = checkAndTrimChecksumFromProtUserData(decryptedData);
                        } catch (Exception __ex) {
                            // The shared handler decides whether the failure propagates. If it
                            // does not, the data is treated as empty rather than left stale.
                            if (SBBaseClasses.defaultExceptionHandler(__ex, getInternalObjectID())) {
                                throw __ex;
                            } else {
                                FDecryptedProtectedUserData = new byte[0];
                            }
                        }
                        byte[][] TEMP_Array6 = new byte[1][];
                        system.fpc_initialize_array_dynarr(TEMP_Array6, 0);

                        TEMP_Array6[0] = destBuf;
                        SBUtils.releaseArray(TEMP_Array6);
                        destBuf = TEMP_Array6[0];
                    } finally {
                        Object[] TEMP_Objects1 = {keyMaterial};
                        SBUtils.freeAndNil(TEMP_Objects1);
                        keyMaterial = (TElSymmetricKeyMaterial) TEMP_Objects1[0];

                    }
                } finally {
                    Object[] TEMP_Objects2 = {crypto};
                    SBUtils.freeAndNil(TEMP_Objects2);
                    crypto = (TElSymmetricCrypto) TEMP_Objects2[0];

                }
            } finally {
                // Raw and derived key material is released on every path, including after a
                // failure.
                byte[][] TEMP_Array7 = new byte[1][];
                system.fpc_initialize_array_dynarr(TEMP_Array7, 0);
                TEMP_Array7[0] = keyForCrypt;
                SBUtils.releaseArray(TEMP_Array7);
                keyForCrypt = TEMP_Array7[0];
                byte[][] TEMP_Array8 = new byte[1][];
                system.fpc_initialize_array_dynarr(TEMP_Array8, 0);
                TEMP_Array8[0] = ivForCrypt;
                SBUtils.releaseArray(TEMP_Array8);
                ivForCrypt = TEMP_Array8[0];
                byte[][] TEMP_Array9 = new byte[1][];
                system.fpc_initialize_array_dynarr(TEMP_Array9, 0);
                TEMP_Array9[0] = extraForCrypt;
                SBUtils.releaseArray(TEMP_Array9);
                extraForCrypt = TEMP_Array9[0];
                byte[][] TEMP_Array10 = new byte[1][];
                system.fpc_initialize_array_dynarr(TEMP_Array10, 0);
                TEMP_Array10[0] = cKeyForCrypt;
                SBUtils.releaseArray(TEMP_Array10);
                cKeyForCrypt = TEMP_Array10[0];
                byte[][] TEMP_Array11 = new byte[1][];
                system.fpc_initialize_array_dynarr(TEMP_Array11, 0);
                TEMP_Array11[0] = cIVForCrypt;
                SBUtils.releaseArray(TEMP_Array11);
                cIVForCrypt = TEMP_Array11[0];
            }
        }

    }


    /**
     * The caller supplies the raw key and IV. They go through the same derivation as on
     * decryption, so both sides must pass the same raw values. Empty plaintext gives empty
     * encrypted data.
     */
    protected final void encryptProtectedUserData(
            byte[] keyForCrypt,
            byte[] ivForCrypt) {

        byte[] destBuf = new byte[0];


        int destBufLen;
        byte[] cKeyForCrypt = new byte[0];
        byte[] cIVForCrypt = new byte[0];








        destBufLen = (FDecryptedProtectedUserData != null ? FDecryptedProtectedUserData.length : 0);
        if (destBufLen <= 0) {
            FEncryptedProtectedUserData = new byte[0];
            return;
        } 

        // algorithm 28682 keeps the protected user data unencrypted
        if (getDataEncryptionAlgorithm() == 28682) {
            FEncryptedProtectedUserData = SBBufferUtils.cloneArray(FDecryptedProtectedUserData);

        } else {
            byte[][] TEMP_Array = new byte[1][];
            system.fpc_initialize_array_dynarr(TEMP_Array, 0);
            TEMP_Array[0] = cKeyForCrypt;
            byte[][] TEMP_Array1 = new byte[1][];
            system.fpc_initialize_array_dynarr(TEMP_Array1, 0);
            TEMP_Array1[0] = cIVForCrypt;
            generateProtectedUserDataParams(keyForCrypt, ivForCrypt, TEMP_Array, TEMP_Array1);

            cKeyForCrypt = TEMP_Array[0];
            cIVForCrypt = TEMP_Array1[0];
            try {

                TElSymmetricCryptoFactory crFactory;
                TElSymmetricCrypto crypto;
                TElSymmetricKeyMaterial keyMaterial;
                crFactory = new TElSymmetricCryptoFactory();
                try {
                    crypto = crFactory.createInstance(getDataEncryptionAlgorithm(), TSBSymmetricCryptoMode.cmDefault);
                } finally {
                    Object[] TEMP_Objects = {crFactory};
                    SBUtils.freeAndNil(TEMP_Objects);
                    crFactory = (TElSymmetricCryptoFactory) TEMP_Objects[0];

                }
                try {
                    keyMaterial = new TElSymmetricKeyMaterial(null);
                    try {

                        int TEMP_LONG;
                        byte[] plainData;
                        crypto.setPadding(TSBSymmetricCipherPadding.cpPKCS5);

                        keyMaterial.setKey(cKeyForCrypt);
                        keyMaterial.setIV(cIVForCrypt);

                        // The checksum is added before encryption, so decryption can detect a
                        // wrong key or damaged data.
                        plainData = addChecksumToProtUserData(FDecryptedProtectedUserData);
                        destBufLen = (plainData != null ? plainData.length : 0);

                        // Room for the checksum growth and cipher padding beyond the plaintext
                        // length.
                        destBufLen += 64;

                        destBuf = (byte[]) system.fpc_setlength_dynarr_generic(destBuf, new byte[destBufLen], false, true);

                        crypto.setKeyMaterial(keyMaterial);

                        int TEMP_LONG1;
                        TEMP_LONG1 = destBufLen;
                        TEMP_LONG = (plainData != null ? plainData.length : 0);

                        byte[][] TEMP_Array2 = new byte[1][];
                        system.fpc_initialize_array_dynarr(TEMP_Array2, 0);

                        TEMP_Array2[0] = destBuf;
                        crypto.encrypt(plainData, 0, TEMP_LONG, TEMP_Array2, 0, TEMP_LONG1);

                        destBuf = TEMP_Array2[0];
                        FEncryptedProtectedUserData = SBBufferUtils.cloneArray(destBuf, 0, destBufLen);
                        byte[][] TEMP_Array3 = new byte[1][];
                        system.fpc_initialize_array_dynarr(TEMP_Array3, 0);

                        TEMP_Array3[0] = destBuf;
                        SBUtils.releaseArray(TEMP_Array3);
                        destBuf = TEMP_Array3[0];
                    } finally {
                        Object[] TEMP_Objects1 = {keyMaterial};
                        SBUtils.freeAndNil(TEMP_Objects1);
                        keyMaterial = (TElSymmetricKeyMaterial) TEMP_Objects1[0];

                    }
                } finally {
                    Object[] TEMP_Objects2 = {crypto};
                    SBUtils.freeAndNil(TEMP_Objects2);
                    crypto = (TElSymmetricCrypto) TEMP_Objects2[0];

                }
            } finally {
                // Only the derived key and IV are released here. The raw values belong to the
                // caller.
                byte[][] TEMP_Array4 = new byte[1][];
                system.fpc_initialize_array_dynarr(TEMP_Array4, 0);
                TEMP_Array4[0] = cKeyForCrypt;
                SBUtils.releaseArray(TEMP_Array4);
                cKeyForCrypt = TEMP_Array4[0];
                byte[][] TEMP_Array5 = new byte[1][];
                system.fpc_initialize_array_dynarr(TEMP_Array5, 0);
                TEMP_Array5[0] = cIVForCrypt;
                SBUtils.releaseArray(TEMP_Array5);
                cIVForCrypt = TEMP_Array5[0];
            }
        }

    }


    /**
     * Returns the cached plaintext when there is any. Otherwise it tries one decryption of the
     * stored ciphertext. Returns the internal array itself, not a copy.
     */
    public final byte[] getProtectedUserData() {
        byte[] result;
        result = new byte[0];
        if ((FDecryptedProtectedUserData != null ? FDecryptedProtectedUserData.length : 0) > 0) 
        {
            result = FDecryptedProtectedUserData;

        } else 
        if ((FEncryptedProtectedUserData != null ? FEncryptedProtectedUserData.length : 0) > 0) 
        {
            tryDecryptProtectedUserData();
            result = FDecryptedProtectedUserData;

        }


        return result;
    }


    /**
     * Dropping the ciphertext forces it to be rebuilt from the new plaintext by
     * encryptProtectedUserData. The stored value is a copy, so later changes to the caller's array
     * do not affect it.
     */
    public final void setProtectedUserData(byte[] value) {
        FEncryptedProtectedUserData = new byte[0];
        FDecryptedProtectedUserData = SBBufferUtils.cloneArray(value);
    }




}
