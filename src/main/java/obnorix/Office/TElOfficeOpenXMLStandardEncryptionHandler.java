/*
 * Encrypts and decrypts a document package with a password. A 16-byte salt and the password are
 * hashed into an AES key of 16, 24 or 32 bytes. A random verifier encrypted with that key lets a
 * password be checked without decrypting the package. Salt, verifier and verifier hash are either
 * read and validated by loadFromStream, or generated on the first encryptStream or saveToStream
 * call and written by saveToStream. generateEncryptionKey caches the key in FEncryptionKey, and
 * setPassword, setEncryptionAlgorithm and reset clear that cache. decryptStream requires
 * isPasswordValid to pass, then reads an 8-byte length followed by AES-ECB ciphertext.
 */
package obnorix.Office;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElAESSymmetricCrypto;
import obnorix.Base.TElCPParameters;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElStream;
import obnorix.Base.TElSymmetricCrypto;
import obnorix.Base.TElSymmetricKeyMaterial;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBSymmetricCipherPadding;
import obnorix.Base.TSBSymmetricCryptoMode;

public class TElOfficeOpenXMLStandardEncryptionHandler extends TElOfficeOpenXMLCustomEncryptionHandler {
    /**
     * Algorithm identifier handed to TElAESSymmetricCrypto; writeEncryptionTransformInfo names
     * 28677, 28678 and 28679 AES-128, AES-192 and AES-256, and generateEncryptionKey sizes the key
     * to 16, 24 and 32 bytes for them.
     */
    int FEncryptionAlgorithm = 0;
    /**
     * Holds 16 bytes once set. An empty salt means no encryption info exists yet: encryptStream
     * and saveToStream then generate it, isPasswordValid throws, and setEncryptionAlgorithm is
     * allowed only in this state.
     */
    byte[] FSalt = SBUtils.emptyArray();
    /**
     * Random verifier encrypted with the derived key; a password is accepted only if the hash of
     * its decryption matches the decrypted FEncryptedVerifierHash.
     */
    byte[] FEncryptedVerifier = SBUtils.emptyArray();
    byte[] FEncryptedVerifierHash = SBUtils.emptyArray();
    /**
     * Length of the plain verifier hash; isPasswordValid compares only this many leading bytes,
     * because the encrypted hash is padded to whole cipher blocks.
     */
    int FVerifierHashSize = 0;
    /**
     * Cached derived key; when empty, generateEncryptionKey derives it again from FPassword and
     * FSalt.
     */
    byte[] FEncryptionKey = SBUtils.emptyArray();
    String FPassword = "";
    /**
     * FPasswordValid caches the isPasswordValid result and counts only while FPasswordChecked is
     * true; setPassword and reset clear FPasswordChecked to force a recheck.
     */
    boolean FPasswordValid = false;
    boolean FPasswordChecked = false;

    public TElOfficeOpenXMLStandardEncryptionHandler(TSBBaseObject aOwner) {
        super(aOwner);
    }

    public TElOfficeOpenXMLStandardEncryptionHandler() {
    }

    @Override
    public void Destroy() {
        byte[][] _FSalt_ = new byte[1][];
        system.fpc_initialize_array_dynarr(_FSalt_, 0);
        _FSalt_[0] = FSalt;
        SBUtils.releaseArray(_FSalt_);
        FSalt = _FSalt_[0];
        byte[][] _FEncryptedVerifier_ = new byte[1][];
        system.fpc_initialize_array_dynarr(_FEncryptedVerifier_, 0);
        _FEncryptedVerifier_[0] = FEncryptedVerifier;
        SBUtils.releaseArray(_FEncryptedVerifier_);
        FEncryptedVerifier = _FEncryptedVerifier_[0];
        byte[][] _FEncryptedVerifierHash_ = new byte[1][];
        system.fpc_initialize_array_dynarr(_FEncryptedVerifierHash_, 0);
        _FEncryptedVerifierHash_[0] = FEncryptedVerifierHash;
        SBUtils.releaseArray(_FEncryptedVerifierHash_);
        FEncryptedVerifierHash = _FEncryptedVerifierHash_[0];
        byte[][] _FEncryptionKey_ = new byte[1][];
        system.fpc_initialize_array_dynarr(_FEncryptionKey_, 0);
        _FEncryptionKey_[0] = FEncryptionKey;
        SBUtils.releaseArray(_FEncryptionKey_, true);
        FEncryptionKey = _FEncryptionKey_[0];
        String[] _FPassword_ = new String[1];
        system.fpc_initialize_array_unicodestring(_FPassword_, 0);
        _FPassword_[0] = FPassword;
        SBUtils.releaseString(_FPassword_, true);
        FPassword = _FPassword_[0];
        super.Destroy();
    }

    @Override
    protected void decryptStream(TElStream encryptedStream, TElStream originalStream) {
        byte[] dataSizeArr = new byte[0];
        long dataSize = 0;
        TElSymmetricKeyMaterial key = null;
        TElSymmetricCrypto crypto = null;
        // A wrong password fails here with an error instead of decrypting to unusable bytes; this
        // call also throws when no salt has been loaded.
        if (!isPasswordValid()) {
            throw new EElOfficeSecurityError(733444, "Invalid password");
        }

        try {
            dataSizeArr = (byte[]) system.fpc_setlength_dynarr_generic(dataSizeArr, new byte[8], false, true);
            if (encryptedStream.read(dataSizeArr, 0, 8) != 8) {
                throw new EElOfficeSecurityError(733461, "Failed to read data size from EncryptedPackage");
            }

            dataSize = SBOfficeBinaryCore.bufferToInt64(dataSizeArr, 0);
            // The stored length may not exceed what is left in the stream; ciphertext can be
            // longer because of block padding, but never shorter.
            if (SBStreams.streamBytesRemaining(encryptedStream) < dataSize) {
                throw new EElOfficeSecurityError(733445, "Invalid EncryptedPackage stream size value");
            }

            key = new TElSymmetricKeyMaterial(FCryptoProviderManager, null);
            crypto = new TElAESSymmetricCrypto(FEncryptionAlgorithm, TSBSymmetricCryptoMode.cmECB, FCryptoProviderManager, null);
            key.setKey(generateEncryptionKey());
            crypto.setKeyMaterial(key);
            // The cipher removes no padding; the stored length trims the output instead, which
            // also covers data that was encrypted without padding.
            crypto.setPadding(TSBSymmetricCipherPadding.cpNone);
            crypto.decrypt(encryptedStream, originalStream, 0);
            // The position is clamped before shrinking so it cannot point past the new end.
            // Example: a 100-byte document stored as 112 bytes of ciphertext decrypts to 112 bytes
            // and is then cut to 100.
            if (originalStream.getPosition() > dataSize) {
                originalStream.setPosition(dataSize);
            }

            originalStream.setLength(dataSize);
        } finally {
            Object[] _crypto_ = {crypto};
            SBUtils.freeAndNil(_crypto_);
            crypto = (TElAESSymmetricCrypto) _crypto_[0];
            Object[] _key_ = {key};
            SBUtils.freeAndNil(_key_);
            key = (TElSymmetricKeyMaterial) _key_[0];
            byte[][] _dataSizeArr_ = new byte[1][];
            system.fpc_initialize_array_dynarr(_dataSizeArr_, 0);
            _dataSizeArr_[0] = dataSizeArr;
            SBUtils.releaseArray(_dataSizeArr_);
            dataSizeArr = _dataSizeArr_[0];
        }

    }

    @Override
    protected void encryptStream(TElStream originalStream, TElStream encryptedStream) {
        byte[] dataSizeArr = new byte[0];
        long dataSize = 0;
        TElSymmetricKeyMaterial key = null;
        TElSymmetricCrypto crypto = null;
        int i = 0;
        // Encryption info must exist before the key is derived, because key derivation hashes
        // FSalt.
        if ((FSalt != null ? FSalt.length : 0) == 0) {
            generateEncryptionInfo();
        }

        try {
            // Only the bytes from the current position onward are counted and encrypted.
            dataSize = SBStreams.streamBytesRemaining(originalStream);
            dataSizeArr = (byte[]) system.fpc_setlength_dynarr_generic(dataSizeArr, new byte[8], false, true);
            byte[][] _dataSizeArr_ = new byte[1][];
            system.fpc_initialize_array_dynarr(_dataSizeArr_, 0);
            _dataSizeArr_[0] = dataSizeArr;
            SBOfficeBinaryCore.int64ToBuffer(_dataSizeArr_, 0, dataSize);
            dataSizeArr = _dataSizeArr_[0];
            encryptedStream.write(dataSizeArr, 0, 8);
            key = new TElSymmetricKeyMaterial(FCryptoProviderManager, null);
            crypto = new TElAESSymmetricCrypto(FEncryptionAlgorithm, TSBSymmetricCryptoMode.cmECB, FCryptoProviderManager, null);
            key.setKey(generateEncryptionKey());
            crypto.setKeyMaterial(key);
            crypto.setPadding(TSBSymmetricCipherPadding.cpNone);
            i = crypto.getBlockSize();
            // Padding is added only when the length is not a whole number of blocks. With 16-byte
            // blocks, 100 bytes leaves 4 over and is padded to 112, while 96 bytes is encrypted as
            // six blocks with no padding. decryptStream relies on the length prefix rather than on
            // the padding.
            if (dataSize % i > 0) {
                crypto.setPadding(TSBSymmetricCipherPadding.cpPKCS5);
            }

            crypto.encrypt(originalStream, encryptedStream);
        } finally {
            Object[] _crypto_ = {crypto};
            SBUtils.freeAndNil(_crypto_);
            crypto = (TElAESSymmetricCrypto) _crypto_[0];
            Object[] _key_ = {key};
            SBUtils.freeAndNil(_key_);
            key = (TElSymmetricKeyMaterial) _key_[0];
            byte[][] _dataSizeArr_ = new byte[1][];
            system.fpc_initialize_array_dynarr(_dataSizeArr_, 0);
            _dataSizeArr_[0] = dataSizeArr;
            SBUtils.releaseArray(_dataSizeArr_);
            dataSizeArr = _dataSizeArr_[0];
        }

    }

    /**
     * Creates a new 16-byte salt and a 16-byte random verifier, then hashes the verifier. Both the
     * verifier and its block-padded hash are encrypted with the key from the current password and
     * the new salt.
     */
    final void generateEncryptionInfo() {
        byte[] buff = new byte[0];
        byte[] verifierHash = new byte[0];
        TElSymmetricKeyMaterial key = null;
        TElSymmetricCrypto crypto = null;
        byte[] encryptedHash = null;

        try {
            // The salt is filled before generateEncryptionKey is called below, since key
            // derivation hashes FSalt.
            FSalt = (byte[]) system.fpc_setlength_dynarr_generic(FSalt, new byte[16], false, true);
            buff = (byte[]) system.fpc_setlength_dynarr_generic(buff, new byte[16], false, true);
            SBRandom.sbRndGenerate(FSalt, (FSalt != null ? FSalt.length : 0));
            SBRandom.sbRndGenerate(buff, (buff != null ? buff.length : 0));
            TElHashFunction hashFunc = new TElHashFunction(28929, (TElCPParameters) null, FCryptoProviderManager, (TElCustomCryptoProvider) null);

            try {
                hashFunc.update(buff, 0, (buff != null ? buff.length : 0));
                verifierHash = hashFunc.finish();
            } finally {
                Object[] _hashFunc_ = {hashFunc};
                SBUtils.freeAndNil(_hashFunc_);
                hashFunc = (TElHashFunction) _hashFunc_[0];
            }

            // Recorded so isPasswordValid knows how many bytes of the padded, decrypted hash to
            // compare.
            FVerifierHashSize = (verifierHash != null ? verifierHash.length : 0);
            key = new TElSymmetricKeyMaterial(FCryptoProviderManager, null);
            crypto = new TElAESSymmetricCrypto(FEncryptionAlgorithm, TSBSymmetricCryptoMode.cmECB, FCryptoProviderManager, null);
            key.setKey(generateEncryptionKey());
            crypto.setKeyMaterial(key);
            crypto.setPadding(TSBSymmetricCipherPadding.cpNone);
            // One encryption session covers both the verifier and the hash. In ECB mode each block
            // is encrypted on its own, so isPasswordValid can decrypt the two buffers with
            // separate calls.
            crypto.initializeEncryption();
            FEncryptedVerifier = (byte[]) system.fpc_setlength_dynarr_generic(FEncryptedVerifier, new byte[(buff != null ? buff.length : 0)], false, true);
            byte[][] _verifierHash_ = new byte[1][];
            system.fpc_initialize_array_dynarr(_verifierHash_, 0);
            _verifierHash_[0] = FEncryptedVerifier;
            // The one-element array passes the output buffer by reference, and the field is read
            // back from it afterward in case the callee replaced it.
            crypto.encryptUpdate(buff, 0, (buff != null ? buff.length : 0), _verifierHash_, 0, (FEncryptedVerifier != null ? FEncryptedVerifier.length : 0));
            FEncryptedVerifier = _verifierHash_[0];
            int blockSize = crypto.getBlockSize();
            // Example: a 20-byte hash with 16-byte blocks has last index 19, so 19 / 16 + 1 = 2
            // blocks, or 32 bytes.
            int hashLastIndex = (verifierHash != null ? verifierHash.length : 0) - 1;
            // The verifier hash is padded up to a whole number of cipher blocks before encryption
            encryptedHash = (byte[]) system.fpc_setlength_dynarr_generic(verifierHash, new byte[(hashLastIndex / crypto.getBlockSize() + 1) * blockSize], false, true);
            FEncryptedVerifierHash = (byte[]) system.fpc_setlength_dynarr_generic(FEncryptedVerifierHash, new byte[(encryptedHash != null ? encryptedHash.length : 0)], false, true);
            byte[][] _encryptedHash_ = new byte[1][];
            system.fpc_initialize_array_dynarr(_encryptedHash_, 0);
            _encryptedHash_[0] = FEncryptedVerifierHash;
            crypto.encryptUpdate(encryptedHash, 0, (encryptedHash != null ? encryptedHash.length : 0), _encryptedHash_, 0, (FEncryptedVerifierHash != null ? FEncryptedVerifierHash.length : 0));
            FEncryptedVerifierHash = _encryptedHash_[0];
        } finally {
            Object[] _crypto_ = {crypto};
            SBUtils.freeAndNil(_crypto_);
            crypto = (TElAESSymmetricCrypto) _crypto_[0];
            Object[] _key_ = {key};
            SBUtils.freeAndNil(_key_);
            key = (TElSymmetricKeyMaterial) _key_[0];
            byte[][] _buff_ = new byte[1][];
            system.fpc_initialize_array_dynarr(_buff_, 0);
            _buff_[0] = buff;
            SBUtils.releaseArray(_buff_);
            buff = _buff_[0];
            byte[][] _encryptedHash_ = new byte[1][];
            system.fpc_initialize_array_dynarr(_encryptedHash_, 0);
            _encryptedHash_[0] = encryptedHash;
            SBUtils.releaseArray(_encryptedHash_);
            encryptedHash = _encryptedHash_[0];
        }

    }

    /**
     * Returns the cached key when present. Otherwise it hashes the salt and then the UTF-16LE
     * password, and re-hashes the result 50000 times. It then builds two 64-byte masked blocks
     * from the hash, hashes each, and cuts the joined result to the algorithm's key size, caching
     * it.
     */
    final byte[] generateEncryptionKey() {
        byte[] key = new byte[0];
        byte[] hash = new byte[0];
        byte[] x1 = new byte[0];
        byte[] x2 = new byte[0];
        byte[] buff = new byte[0];
        TElHashFunction hashFunc = null;
        int i = 0;
        key = FEncryptionKey;
        if ((key != null ? key.length : 0) <= 0) {
            hashFunc = new TElHashFunction(28929, (TElCPParameters) null, FCryptoProviderManager, (TElCustomCryptoProvider) null);

            try {
                hashFunc.update(FSalt, 0, (FSalt != null ? FSalt.length : 0));
                // Hashing the password as UTF-16LE bytes makes the key independent of the platform
                // charset.
                buff = SBUtils.getBytesUTF16LEStr(FPassword);
                hashFunc.update(buff, 0, (buff != null ? buff.length : 0));
                // buff is reused from here on as the 4-byte counter buffer.
                buff = (byte[]) system.fpc_setlength_dynarr_generic(buff, new byte[4], false, true);
                hash = hashFunc.finish();
                // The counter starts at -1, so the first pass hashes counter 0; each pass hashes
                // the counter bytes and then the previous hash.
                i = -1;

                // Re-hash with a 4-byte iteration counter, 50000 rounds
                do {
                    i = i + 1;
                    hashFunc.reset();
                    byte[][] _buff_ = new byte[1][];
                    system.fpc_initialize_array_dynarr(_buff_, 0);
                    _buff_[0] = buff;
                    SBOfficeBinaryCore.uInt32ToBuffer(_buff_, 0, i);
                    buff = _buff_[0];
                    hashFunc.update(buff, 0, (buff != null ? buff.length : 0));
                    hashFunc.update(hash);
                    // The loop test XORs i with 0x80000000 to compare it as unsigned. -2147433649
                    // is Integer.MIN_VALUE + 49999, so passes continue while i < 49999, and the
                    // last pass uses counter 49999.
                    hash = hashFunc.finish();
                } while ((0x80000000 ^ i) < -2147433649);

                // One more hash with a zero counter, this time placed after the hash value rather
                // than before it as in the loop.
                hashFunc.reset();
                hashFunc.update(hash, 0, (hash != null ? hash.length : 0));
                byte[][] _buff_ = new byte[1][];
                system.fpc_initialize_array_dynarr(_buff_, 0);
                _buff_[0] = buff;
                SBOfficeBinaryCore.uInt32ToBuffer(_buff_, 0, 0);
                buff = _buff_[0];
                hashFunc.update(buff, 0, (buff != null ? buff.length : 0));
                hash = hashFunc.finish();
                // buff becomes 64 bytes, all set to 54; the loop below XORs the first hash-length
                // bytes with the hash, and the rest stay 54.
                buff = (byte[]) system.fpc_setlength_dynarr_generic(buff, new byte[64], false, true);
                system.fillchar(buff, 64, (byte) 54);
                int innerLastIndex = (hash != null ? hash.length : 0) - 1;
                i = -1;
                // The guard skips the loop when the hash is empty.
                if (innerLastIndex >= 0) {
                    do {
                        i = i + 1;
                        buff[i] = (byte) ((hash[i] & 0xFF ^ 54) & 255);
                    } while (!(innerLastIndex <= i));
                }

                hashFunc.reset();
                hashFunc.update(buff, 0, (buff != null ? buff.length : 0));
                x1 = hashFunc.finish();
                // The same buffer is refilled with 92 and XORed with the hash in the same way, and
                // its hash becomes x2.
                system.fillchar(buff, 64, (byte) 92);
                int outerLastIndex = (hash != null ? hash.length : 0) - 1;
                i = -1;
                if (outerLastIndex >= 0) {
                    do {
                        i = i + 1;
                        buff[i] = (byte) ((hash[i] & 0xFF ^ 92) & 255);
                    } while (!(outerLastIndex <= i));
                }

                hashFunc.reset();
                hashFunc.update(buff, 0, (buff != null ? buff.length : 0));
                x2 = hashFunc.finish();
                // x1 followed by x2 is cut to 16 bytes for 28677, 24 for 28678 and 32 for any
                // other value. Two 20-byte hashes, for instance, give 40 bytes to cut from.
                byte[] derived = SBBufferUtils.sbConcatArrays(x1, x2);
                if (FEncryptionAlgorithm != 28677) {
                    if (FEncryptionAlgorithm != 28678) {
                        key = (byte[]) system.fpc_setlength_dynarr_generic(derived, new byte[32], false, true);
                    } else {
                        key = (byte[]) system.fpc_setlength_dynarr_generic(derived, new byte[24], false, true);
                    }
                } else {
                    key = (byte[]) system.fpc_setlength_dynarr_generic(derived, new byte[16], false, true);
                }

                // Cached until setPassword, setEncryptionAlgorithm or reset empties it.
                FEncryptionKey = key;
            } finally {
                Object[] _hashFunc_ = {hashFunc};
                SBUtils.freeAndNil(_hashFunc_);
                hashFunc = (TElHashFunction) _hashFunc_[0];
                byte[][] _buff_ = new byte[1][];
                system.fpc_initialize_array_dynarr(_buff_, 0);
                _buff_[0] = buff;
                SBUtils.releaseArray(_buff_);
                buff = _buff_[0];
                byte[][] _hash_ = new byte[1][];
                system.fpc_initialize_array_dynarr(_hash_, 0);
                _hash_[0] = hash;
                SBUtils.releaseArray(_hash_);
                hash = _hash_[0];
                byte[][] _x1_ = new byte[1][];
                system.fpc_initialize_array_dynarr(_x1_, 0);
                _x1_[0] = x1;
                SBUtils.releaseArray(_x1_);
                x1 = _x1_[0];
                byte[][] _x2_ = new byte[1][];
                system.fpc_initialize_array_dynarr(_x2_, 0);
                _x2_[0] = x2;
                SBUtils.releaseArray(_x2_);
                x2 = _x2_[0];
            }
        }

        // When the cache is used, this is the same array object as FEncryptionKey, not a copy.
        return key;
    }

    @Override
    protected TSBOfficeVersion getEncryptionVersionInfo() {
        TSBOfficeVersion result = new TSBOfficeVersion();
        result.Major = 3;
        result.Minor = 2;
        return result;
    }

    @Override
    protected boolean isEncryptionVersionSupported(TSBOfficeVersion aVersion, TSBOfficeDocumentFormat aDocumentFormat) {
        boolean result = false;
        if (aDocumentFormat.fpcOrdinal() == 2) {
            result = ((aVersion.Major & 65535) == 3 || (aVersion.Major & 65535) == 4) && (aVersion.Minor & 65535) == 2;
        }

        return result;
    }

    /**
     * Decrypts the stored verifier and verifier hash with the key from the current password, then
     * hashes the decrypted verifier. The password is accepted only if that hash equals the first
     * FVerifierHashSize bytes of the decrypted hash. The answer is cached until the password
     * changes.
     */
    public final boolean isPasswordValid() {
        boolean result = false;
        TElSymmetricKeyMaterial key = null;
        TElSymmetricCrypto crypto = null;
        byte[] x1 = new byte[0];
        byte[] x2 = new byte[0];
        byte[] x3 = new byte[0];
        TElHashFunction hashFunc = null;
        // Without a salt there is nothing to check against, so this throws instead of returning
        // false.
        if ((FSalt != null ? FSalt.length : 0) == 0) {
            throw new EElOfficeSecurityError(733196, "Document is not encrypted");
        } else {
            result = false;
            if (FPasswordChecked) {
                result = FPasswordValid;
            } else {
                try {
                    try {
                        key = new TElSymmetricKeyMaterial(FCryptoProviderManager, null);
                        crypto = new TElAESSymmetricCrypto(FEncryptionAlgorithm, TSBSymmetricCryptoMode.cmECB, FCryptoProviderManager, null);
                        key.setKey(generateEncryptionKey());
                        crypto.setKeyMaterial(key);
                        crypto.setPadding(TSBSymmetricCipherPadding.cpNone);
                        // Without padding the output buffers are the same size as the ciphertexts,
                        // and ECB lets the verifier and the hash be decrypted in separate calls.
                        crypto.initializeDecryption();
                        x1 = (byte[]) system.fpc_setlength_dynarr_generic(x1, new byte[(FEncryptedVerifier != null ? FEncryptedVerifier.length : 0)], false, true);
                        byte[][] _x1_ = new byte[1][];
                        system.fpc_initialize_array_dynarr(_x1_, 0);
                        _x1_[0] = x1;
                        crypto.decryptUpdate(FEncryptedVerifier, 0, (FEncryptedVerifier != null ? FEncryptedVerifier.length : 0), _x1_, 0, (x1 != null ? x1.length : 0));
                        x1 = _x1_[0];
                        x2 = (byte[]) system.fpc_setlength_dynarr_generic(x2, new byte[(FEncryptedVerifierHash != null ? FEncryptedVerifierHash.length : 0)], false, true);
                        byte[][] _x2_ = new byte[1][];
                        system.fpc_initialize_array_dynarr(_x2_, 0);
                        _x2_[0] = x2;
                        crypto.decryptUpdate(FEncryptedVerifierHash, 0, (FEncryptedVerifierHash != null ? FEncryptedVerifierHash.length : 0), _x2_, 0, (x2 != null ? x2.length : 0));
                        x2 = _x2_[0];
                    } finally {
                        Object[] _crypto_ = {crypto};
                        SBUtils.freeAndNil(_crypto_);
                        crypto = (TElAESSymmetricCrypto) _crypto_[0];
                        Object[] _key_ = {key};
                        SBUtils.freeAndNil(_key_);
                        key = (TElSymmetricKeyMaterial) _key_[0];
                    }

                    // Hashing happens after the cipher objects are freed, since it needs only the
                    // decrypted verifier.
                    hashFunc = new TElHashFunction(28929, (TElCPParameters) null, FCryptoProviderManager, (TElCustomCryptoProvider) null);

                    try {
                        hashFunc.update(x1, 0, (x1 != null ? x1.length : 0));
                        x3 = hashFunc.finish();
                    } finally {
                        Object[] _hashFunc_ = {hashFunc};
                        SBUtils.freeAndNil(_hashFunc_);
                        hashFunc = (TElHashFunction) _hashFunc_[0];
                    }

                    int hashSize = (x3 != null ? x3.length : 0);
                    // The new hash must be exactly the stored size, and the decrypted buffer must
                    // hold at least that many bytes. With a 20-byte hash and a 32-byte padded
                    // buffer, only the first 20 bytes are compared.
                    if (hashSize == FVerifierHashSize && (x2 != null ? x2.length : 0) >= FVerifierHashSize) {
                        result = SBBufferUtils.compareMem(x2, 0, x3, 0, x3 != null ? x3.length : 0);
                    } else {
                        result = false;
                    }

                    // The result is cached even when false, so repeated calls with a wrong
                    // password do not rerun the 50000-round key derivation.
                    FPasswordValid = result;
                    FPasswordChecked = true;
                } finally {
                    byte[][] _x1_ = new byte[1][];
                    system.fpc_initialize_array_dynarr(_x1_, 0);
                    _x1_[0] = x1;
                    SBUtils.releaseArray(_x1_);
                    x1 = _x1_[0];
                    byte[][] _x2_ = new byte[1][];
                    system.fpc_initialize_array_dynarr(_x2_, 0);
                    _x2_[0] = x2;
                    SBUtils.releaseArray(_x2_);
                    x2 = _x2_[0];
                    byte[][] _x3_ = new byte[1][];
                    system.fpc_initialize_array_dynarr(_x3_, 0);
                    _x3_[0] = x3;
                    SBUtils.releaseArray(_x3_);
                    x3 = _x3_[0];
                }
            }

            return result;
        }
    }

    @Override
    protected void loadFromStream(TElStream aStream) {
        TElOfficeEncryptionInfoV2 info = new TElOfficeEncryptionInfoV2();

        try {
            // Set before parsing, so the info object parses with an expected encrypted verifier
            // hash size of 32.
            info.getEncryptionVerifier().setExpectedEncryptedVerifierHashSize(32);
            info.loadFromStream(aStream);
            // Masking with 44 and requiring 36 means bits 4 and 32 must be set and bit 8 clear,
            // with other bits ignored. Both the outer flags and the header's own flags are
            // checked.
            if ((info.getEncryptionHeaderFlags() & 44) != 36) {
                throw new EElOfficeSecurityError(733446, "Invalid EncryptionHeader flags");
            }

            if ((info.getEncryptionHeader().getFlags() & 44) != 36) {
                throw new EElOfficeSecurityError(733446, "Invalid EncryptionHeader flags");
            }

            // Maps AlgID 26126, 26127 and 26128 to 28677, 28678 and 28679, the reverse of the
            // mapping in saveToStream.
            if (info.getEncryptionHeader().getAlgID() == 26126) {
                FEncryptionAlgorithm = 28677;
            } else if (info.getEncryptionHeader().getAlgID() == 26127) {
                FEncryptionAlgorithm = 28678;
            } else if (info.getEncryptionHeader().getAlgID() == 26128) {
                FEncryptionAlgorithm = 28679;
            } else {
                throw new EElOfficeSecurityError(733447, "Invalid encryption algorithm");
            }

            // 32772 is the only hash identifier accepted, and it is the value saveToStream writes.
            if (info.getEncryptionHeader().getAlgIDHash() != 32772) {
                throw new EElOfficeSecurityError(733448, "Invalid hash algorithm");
            }

            // The key size in bits must match the algorithm: 128, 192 or 256.
            if (FEncryptionAlgorithm == 28677 && info.getEncryptionHeader().getKeySize() != 128 || FEncryptionAlgorithm == 28678 && info.getEncryptionHeader().getKeySize() != 192 || FEncryptionAlgorithm == 28679 && info.getEncryptionHeader().getKeySize() != 256) {
                throw new EElOfficeSecurityError(733449, "Invalid encryption algorithm key size");
            }

            byte[] salt = info.getEncryptionVerifier().getSalt();
            if (salt == null || salt.length != 16) {
                throw new EElOfficeSecurityError(733450, "Invalid EncryptionVerifier salt size");
            }

            // The values are taken through SBStrUtils.sbCopy before info is freed in the finally
            // block.
            FSalt = SBStrUtils.sbCopy(info.getEncryptionVerifier().getSalt());
            FEncryptedVerifier = SBStrUtils.sbCopy(info.getEncryptionVerifier().getEncryptedVerifier());
            FEncryptedVerifierHash = SBStrUtils.sbCopy(info.getEncryptionVerifier().getEncryptedVerifierHash());
            FVerifierHashSize = info.getEncryptionVerifier().getVerifierHashSize();
        } finally {
            Object[] _info_ = {info};
            SBUtils.freeAndNil(_info_);
            info = (TElOfficeEncryptionInfoV2) _info_[0];
        }

    }

    @Override
    protected void saveToStream(TElStream aStream) {
        if ((FSalt != null ? FSalt.length : 0) == 0) {
            generateEncryptionInfo();
        }

        TElOfficeEncryptionInfoV2 info = new TElOfficeEncryptionInfoV2();

        try {
            // Flag value 36 passes the mask check in loadFromStream.
            info.setEncryptionHeaderFlags(36);
            info.getEncryptionHeader().setFlags(36);
            if (FEncryptionAlgorithm != 28677) {
                if (FEncryptionAlgorithm != 28678) {
                    if (FEncryptionAlgorithm != 28679) {
                        // An unsupported algorithm throws before anything reaches aStream, because
                        // info.saveToStream runs last.
                        throw new EElOfficeSecurityError(733441, "Unsupported algorithm (%d)", FEncryptionAlgorithm);
                    }

                    info.getEncryptionHeader().setAlgID(26128);
                } else {
                    info.getEncryptionHeader().setAlgID(26127);
                }
            } else {
                info.getEncryptionHeader().setAlgID(26126);
            }

            info.getEncryptionHeader().setAlgIDHash(32772);
            // The value is already one of the three accepted ones here, so the final else means
            // 28679 and 256 bits.
            if (FEncryptionAlgorithm != 28677) {
                if (FEncryptionAlgorithm != 28678) {
                    info.getEncryptionHeader().setKeySize(256);
                } else {
                    info.getEncryptionHeader().setKeySize(192);
                }
            } else {
                info.getEncryptionHeader().setKeySize(128);
            }

            info.getEncryptionHeader().setProviderType(24);
            info.getEncryptionHeader().setCSPName("Microsoft Enhanced RSA and AES Cryptographic Provider");
            // The verifier and hash were produced with the current password and salt, so the same
            // password passes isPasswordValid after the document is loaded again.
            info.getEncryptionVerifier().setSalt(FSalt);
            info.getEncryptionVerifier().setEncryptedVerifier(FEncryptedVerifier);
            info.getEncryptionVerifier().setEncryptedVerifierHash(FEncryptedVerifierHash);
            info.getEncryptionVerifier().setVerifierHashSize(FVerifierHashSize);
            info.saveToStream(aStream);
        } finally {
            Object[] _info_ = {info};
            SBUtils.freeAndNil(_info_);
            info = (TElOfficeEncryptionInfoV2) _info_[0];
        }

    }

    /**
     * Allowed only before a salt exists, because any stored verifier was encrypted under a key for
     * the old algorithm. Clearing FEncryptionKey makes the next derivation use the new key length.
     */
    public final void setEncryptionAlgorithm(int Value) {
        if ((FSalt != null ? FSalt.length : 0) != 0) {
            throw new EElOfficeSecurityError(733463, "Cannot modify encryption handler properties (document already encrypted)");
        } else {
            if (Value != 28677 && Value != 28678 && Value != 28679) {
                throw new EElOfficeSecurityError(733441, "Unsupported algorithm (%d)", Value);
            }

            FEncryptionAlgorithm = Value;
            this.FEncryptionKey = new byte[0];
        }
    }

    /**
     * Accepts 1 to 255 UTF-16 code units. Changing the password clears both the cached key and the
     * cached check result.
     */
    public final void setPassword(String Value) {
        if ((Value == null ? 0 : Value.length()) <= 0) {
            throw new EElOfficeSecurityError(733466, "Password is too short");
        } else if (Value != null && Value.length() > 255) {
            throw new EElOfficeSecurityError(733467, "Password is too long");
        } else {
            FPassword = Value;
            FPasswordChecked = false;
            this.FEncryptionKey = new byte[0];
        }
    }

    @Override
    protected void writeEncryptionTransformInfo(TElStream aStream) {
        TElOfficeEncryptionTransformInfo info = new TElOfficeEncryptionTransformInfo();

        try {
            if (FEncryptionAlgorithm != 28677) {
                if (FEncryptionAlgorithm == 28678) {
                    info.setEncryptionName("AES-192");
                } else {
                    info.setEncryptionName("AES-256");
                }
            } else {
                info.setEncryptionName("AES-128");
            }

            info.setEncryptionBlockSize(16);
            info.setCipherMode(0);
            info.saveToStream(aStream);
        } finally {
            Object[] _info_ = {info};
            SBUtils.freeAndNil(_info_);
            info = (TElOfficeEncryptionTransformInfo) _info_[0];
        }

    }

    /**
     * Builds a procedure variable from aSelf and the method name create__fpcvirtualclassmethod__,
     * copies it into procVar and invokes it. The result is cast to this handler type.
     */
    public static TElOfficeOpenXMLStandardEncryptionHandler create(Class<? extends TElOfficeCustomSecurityHandler> aSelf) {
        VirtualCreateProcVar procVar = new VirtualCreateProcVar();
        VirtualCreateProcVar classProcVar = new VirtualCreateProcVar(aSelf, "create__fpcvirtualclassmethod__", new Class[]{Class.class});
        classProcVar.fpcDeepCopy(procVar);
        return procVar.invoke();
    }

    /**
     * The factory reached through create; aSelf is not used and a new default handler is returned.
     */
    public static TElOfficeOpenXMLStandardEncryptionHandler create__fpcvirtualclassmethod__(Class<? extends TElOfficeCustomSecurityHandler> aSelf) {
        return new TElOfficeOpenXMLStandardEncryptionHandler();
    }

    /**
     * Typed wrapper whose invoke calls the bound method with no arguments and casts the result.
     */
    private static final class VirtualCreateProcVar extends FpcBaseProcVarType {
        public VirtualCreateProcVar() {
        }

        public VirtualCreateProcVar(Object aObject, String aFuncName, Class[] aParamTypes) {
            super(aObject, aFuncName, aParamTypes);
        }

        public VirtualCreateProcVar(TMethod method) {
            super(method);
        }

        public final TElOfficeOpenXMLStandardEncryptionHandler invoke() {
            return (TElOfficeOpenXMLStandardEncryptionHandler) this.invokeObjectFunc(new Object[0]);
        }
    }

    /**
     * Empty; it runs once from the static initializer.
     */
    public static void fpc_init_typed_consts_helper() {
    }

	public int getEncryptionAlgorithm() {
		return FEncryptionAlgorithm;
	}

	@Override
	public String getName() {
		return "Open XML Standard Encryption";
	}

	public String getPassword() {
		return FPassword;
	}

	@Override
	public void reset() {
		FEncryptionAlgorithm = 28679;
		FVerifierHashSize = 0;
		FPassword = "";
		FPasswordChecked = false;
		FSalt = new byte[0];
		FEncryptedVerifier = new byte[0];
		FEncryptedVerifierHash = new byte[0];
		FEncryptionKey = new byte[0];
	}

    static {
        fpc_init_typed_consts_helper();
    }
}
