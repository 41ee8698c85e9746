/*
 * Derives keys from a password and a random salt, uses them to protect and later recover a
 * document's encryption key, and checks whether a password matches a stored verifier.
 * generateEncryptionKey turns the salt, the password and a per-purpose block key into a cipher key
 * by iterated hashing. generateIV builds the matching IV from the salt. The encrypt, decrypt and
 * verify methods pair these with a cipher from getSymmetricCrypto set to no padding.
 * generateEncryptionInfo fills the salt and the encrypted verifier fields, and a non-empty salt is
 * the shared state these methods test: the algorithm, chaining, hash, salt-size and spin-count
 * setters refuse changes once it exists, while decryption and verification require it. Parameters
 * move to and from an XML key encryptor object.
 */
package obnorix.Office;

import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBRandom;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCPParameters;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElSymmetricCrypto;
import obnorix.Base.TElSymmetricCryptoFactory;
import obnorix.Base.TElSymmetricKeyAndBlockLengths;
import obnorix.Base.TElSymmetricKeyMaterial;
import obnorix.Base.TSBSymmetricCipherPadding;
import obnorix.Base.TSBSymmetricCryptoMode;

public class TElOfficeOpenXMLPasswordKeyEncryptor extends TElOfficeOpenXMLKeyEncryptor {
    /**
     * Numeric cipher code; setCipherAlgorithm and loadFromXMLKeyEncryptor keep FKeyBits and
     * FBlockSize in step with it through the factory's default lengths.
     */
    int FCipherAlgorithm;
    TSBSymmetricCryptoMode FCipherChaining;
    /**
     * Key length in bits; generateEncryptionKey produces FKeyBits >>> 3 bytes, so the default of
     * 128 gives 16-byte keys.
     */
    int FKeyBits;
    /**
     * Cipher block length in bytes; IVs are cut or padded to it, and plaintexts are rounded up to
     * a multiple of it because padding is turned off.
     */
    int FBlockSize;
    int FHashAlgorithm;
    /**
     * Digest length in bytes of FHashAlgorithm; isPasswordValid requires the recomputed verifier
     * hash to have exactly this length.
     */
    int FHashSize;
    int FSaltSize;
    /**
     * Number of extra hash rounds in generateEncryptionKey; zero is allowed and skips the loop.
     */
    int FSpinCount;
    String FPassword;
    /**
     * Random salt; an empty salt means generateEncryptionInfo has not run and no encrypted data
     * has been loaded.
     */
    byte[] FSaltValue;
    byte[] FEncryptedVerifierHashInput;
    byte[] FEncryptedVerifierHashValue;
    byte[] FEncryptedKeyValue;

    /**
     * Builds a new cipher instance for FCipherAlgorithm, which the caller owns and must free; each
     * caller frees it in a finally block.
     */
    final TElSymmetricCrypto getSymmetricCrypto() {
        TElSymmetricCryptoFactory factory = new TElSymmetricCryptoFactory();
        try {
            // Without a handler the factory keeps its own provider manager; the other methods
            // dereference FHandler without this check.
            if (FHandler != null) {
                factory.setCryptoProviderManager(FHandler.getCryptoProviderManager());
            }
            TElSymmetricCrypto result = null;
            // For code 0x7001 the configured chaining mode is ignored and cmDefault is used
            // instead.
            if (FCipherAlgorithm != 0x7001) {
                result = factory.createInstance(FCipherAlgorithm, FCipherChaining);
            } else {
                result = factory.createInstance(FCipherAlgorithm, TSBSymmetricCryptoMode.cmDefault);
            }
            return result;
        } finally {
            SBUtils.freeAndNil(new Object[]{factory});
        }
    }

    /**
     * Returns an IV of exactly FBlockSize bytes: the hash of salt followed by blockKey, or a copy
     * of the salt when blockKey is empty. Every caller here passes an empty block key, so with the
     * defaults (16-byte salt, 16-byte block) the IV is the salt itself.
     */
    final byte[] generateIV(byte[] blockKey) {
        byte[] iv;

        // Creates the salt and verifier fields on first use so an IV can always be derived.
        if ((FSaltValue == null ? 0 : FSaltValue.length) == 0) {
            generateEncryptionInfo();
        }

        if ((blockKey == null ? 0 : blockKey.length) != 0) {
            TElHashFunction hash = new TElHashFunction(FHashAlgorithm, (TElCPParameters) null, FHandler.getCryptoProviderManager(), (TElCustomCryptoProvider) null);
            try {
                hash.update(FSaltValue);
                hash.update(blockKey, 0, blockKey == null ? 0 : blockKey.length);
                iv = hash.finish();
            } finally {
                SBUtils.freeAndNil(new Object[]{hash});
            }
        } else {
            iv = SBBufferUtils.cloneArray(FSaltValue);
        }
        int len = 0;
        if (iv != null) {
            len = iv.length;
        }

        // A short source is padded with 0x36 bytes, for example a 16-byte salt with a 24-byte
        // block gets eight 0x36 bytes. A longer one is cut to its first FBlockSize bytes, for
        // example a 20-byte digest with a 16-byte block keeps 16 bytes.
        if (len < FBlockSize) {
            iv = (byte[]) system.fpc_setlength_dynarr_generic(iv, new byte[FBlockSize], false, true);
            for (int i = len; i <= (iv == null ? 0 : iv.length) - 1; ++i) {
                iv[i] = 0x36;
            }
        } else {
            iv = (byte[]) system.fpc_setlength_dynarr_generic(iv, new byte[FBlockSize], false, true);
        }

        return iv;
    }

    /**
     * Derives a cipher key for one purpose, selected by blockKey. It starts as H = hash(salt,
     * UTF-16LE password), runs FSpinCount rounds of H = hash(counter, H), then computes hash(H,
     * blockKey) and fits it to FKeyBits / 8 bytes. The different block keys let the verifier
     * input, verifier hash and key value each use a distinct key from the same password.
     */
    final byte[] generateEncryptionKey(byte[] blockKey) {
        byte[] result = SBUtils.emptyByteArray();
        byte[] inputBuf = SBUtils.emptyByteArray();
        byte[] hash = SBUtils.emptyByteArray();

        if (FSaltValue == null ? true : FSaltValue.length == 0) {
            generateEncryptionInfo();
        }
        TElHashFunction hashFunc = new TElHashFunction(FHashAlgorithm, (TElCPParameters) null, FHandler.getCryptoProviderManager(), (TElCustomCryptoProvider) null);
        try {
            hashFunc.update(FSaltValue, 0, (FSaltValue == null ? 0 : FSaltValue.length));
            inputBuf = SBUtils.getBytesUTF16LEStr(FPassword);
            hashFunc.update(inputBuf, 0, (inputBuf == null ? 0 : inputBuf.length));
            // The password buffer is resized to 4 bytes and reused as the counter buffer for the
            // rounds below.
            inputBuf = (byte[]) system.fpc_setlength_dynarr_generic(inputBuf, new byte[4], false, true);
            hash = hashFunc.finish();
            /* Iterate SpinCount times */
            int i = -1;
            // With i starting at -1 the loop runs for i = 0 .. FSpinCount - 1, so the default of
            // 100000 gives exactly 100000 rounds and FSpinCount 0 gives none.
            for (int stop = FSpinCount - 1; stop >= i + 1; ) {
                i++;
                hashFunc.reset();
                byte[][] counterBuf = {inputBuf};
                // Writes the round number i into the 4-byte buffer, which is hashed before the
                // previous digest in each round.
                SBOfficeBinaryCore.uInt32ToBuffer(counterBuf, 0, i);
                inputBuf = counterBuf[0];
                hashFunc.update(inputBuf, 0, (inputBuf == null ? 0 : inputBuf.length));
                hashFunc.update(hash);
                hash = hashFunc.finish();
            }
            hashFunc.reset();
            hashFunc.update(hash);
            hashFunc.update(blockKey, 0, (blockKey == null ? 0 : blockKey.length));
            hash = hashFunc.finish();
            // FKeyBits >>> 3 gives the key length in bytes: 128 bits yields 16 bytes, so a 20-byte
            // digest is cut to 16. 256 bits yields 32 bytes, so a 20-byte digest is followed by
            // twelve 0x36 bytes.
            result = (byte[]) system.fpc_setlength_dynarr_generic(result, new byte[((FKeyBits) >>> (3))], false, true);
            if ((result == null ? 0 : result.length) > (hash == null ? 0 : hash.length)) {
                SBBufferUtils.sbMove(hash, 0, result, 0, (hash == null ? 0 : hash.length));
                for (int i2 = (hash == null ? 0 : hash.length); i2 <= (result == null ? 0 : result.length) - 1; ++i2) {
                    result[i2] = 0x36;
                }
            } else {
                SBBufferUtils.sbMove(hash, 0, result, 0, (result == null ? 0 : result.length));
            }
        } finally {
            // The intermediate hash and counter buffers are released even if hashing fails; the
            // returned key is not.
            SBUtils.freeAndNil(new Object[]{hashFunc});
            byte[][] hashBuf = {hash};
            SBUtils.releaseArray(hashBuf);
            byte[][] inputBufs = {inputBuf};
            SBUtils.releaseArray(inputBufs);
        }

        return result;
    }

    /**
     * Sets up a fresh password verifier. It draws a random salt and an equally long random
     * verifier input, hashes that input, then encrypts the input and its hash, each under its own
     * derived key with the salt-based IV. It also sets FHashSize to the actual digest length. Any
     * previous salt and verifier are replaced.
     */
    final void generateEncryptionInfo() {
        byte[] verifierHashInput = SBUtils.emptyByteArray();
        byte[] verifierHashValue = SBUtils.emptyByteArray();
        try {
            FSaltValue = (byte[]) system.fpc_setlength_dynarr_generic(FSaltValue, new byte[FSaltSize], false, true);
            // The verifier input has the same length as the salt; isPasswordValid later hashes
            // exactly FSaltSize bytes of the decrypted input.
            verifierHashInput = (byte[]) system.fpc_setlength_dynarr_generic(verifierHashInput, new byte[FSaltSize], false, true);
            // Generate salt and random verifier input
            SBRandom.sbRndGenerate(FSaltValue, (FSaltValue == null ? 0 : FSaltValue.length));
            SBRandom.sbRndGenerate(verifierHashInput, (verifierHashInput == null ? 0 : verifierHashInput.length));
            TElHashFunction hash = new TElHashFunction(FHashAlgorithm, (TElCPParameters) null, FHandler.getCryptoProviderManager(), (TElCustomCryptoProvider) null);
            try {
                hash.update(verifierHashInput);
                verifierHashValue = hash.finish();
            } finally {
                SBUtils.freeAndNil(new Object[]{hash});
            }
            FHashSize = (verifierHashValue == null ? 0 : verifierHashValue.length);
            TElSymmetricCrypto c = getSymmetricCrypto();
            TElSymmetricKeyMaterial key = new TElSymmetricKeyMaterial(FHandler.getCryptoProviderManager(), null);
            try {
                // Key derivation runs the full spin count, so each call to generateEncryptionKey
                // costs FSpinCount + 2 hash operations.
                byte[] keyData = generateEncryptionKey(SBOfficeSecurity.AGILE_ENCRYPTED_VERIFIER_HASH_INPUT_BLOCK_KEY);

                key.setKey(keyData);
                key.setIV(generateIV(SBUtils.emptyByteArray()));
                c.setKeyMaterial(key);
                // No padding is applied, so each plaintext below is first zero-extended to a whole
                // number of blocks.
                c.setPadding(TSBSymmetricCipherPadding.cpNone);
                int outSize = 0;
                /* encrypt random verifier input */
                verifierHashInput = (byte[]) system.fpc_setlength_dynarr_generic(verifierHashInput, new byte[FBlockSize * ((((verifierHashInput == null ? 0 : verifierHashInput.length) + FBlockSize - 1) / FBlockSize))], false, true);
                byte[][] outBuf = {FEncryptedVerifierHashInput};
                // The first call passes a zero output size and its return value sizes the output
                // buffer; the second call writes into it. The array is trimmed to the size the
                // second call reports.
                outSize = c.encrypt(verifierHashInput, 0, (verifierHashInput == null ? 0 : verifierHashInput.length), outBuf, 0, 0);
                FEncryptedVerifierHashInput = (byte[]) system.fpc_setlength_dynarr_generic(outBuf[0], new byte[outSize], false, true);
                outBuf[0] = FEncryptedVerifierHashInput;
                outSize = c.encrypt(verifierHashInput, 0, (verifierHashInput == null ? 0 : verifierHashInput.length), outBuf, 0, outSize);
                FEncryptedVerifierHashInput = (byte[]) system.fpc_setlength_dynarr_generic(outBuf[0], new byte[outSize], false, true);
                // Only the key and IV are replaced; the same key material object stays attached to
                // the cipher.
                keyData = generateEncryptionKey(SBOfficeSecurity.AGILE_ENCRYPTED_VERIFIER_HASH_VALUE_BLOCK_KEY);

                key.setKey(keyData);
                key.setIV(generateIV(SBUtils.emptyByteArray()));
                /* encrypt hash of the random verifier input */
                verifierHashValue = (byte[]) system.fpc_setlength_dynarr_generic(verifierHashValue, new byte[FBlockSize * ((((verifierHashValue == null ? 0 : verifierHashValue.length) + FBlockSize - 1) / FBlockSize))], false, true);
                outBuf[0] = FEncryptedVerifierHashValue;
                outSize = c.encrypt(verifierHashValue, 0, (verifierHashValue == null ? 0 : verifierHashValue.length), outBuf, 0, 0);
                FEncryptedVerifierHashValue = (byte[]) system.fpc_setlength_dynarr_generic(outBuf[0], new byte[outSize], false, true);
                outBuf[0] = FEncryptedVerifierHashValue;
                outSize = c.encrypt(verifierHashValue, 0, (verifierHashValue == null ? 0 : verifierHashValue.length), outBuf, 0, outSize);
                FEncryptedVerifierHashValue = (byte[]) system.fpc_setlength_dynarr_generic(outBuf[0], new byte[outSize], false, true);
            } finally {
                SBUtils.freeAndNil(new Object[]{c});
                SBUtils.freeAndNil(new Object[]{key});
            }

        } finally {
            // The plaintext verifier buffers are released whether or not encryption succeeded.
            byte[][] inputBufs = {verifierHashInput};
            SBUtils.releaseArray(inputBufs);
            byte[][] valueBufs = {verifierHashValue};
            SBUtils.releaseArray(valueBufs);
        }
    }

    /**
     * Checks the current password against the stored verifier. It decrypts the verifier input and
     * verifier hash with keys derived from this password, hashes the first FSaltSize bytes of the
     * decrypted input, and compares the result with the start of the decrypted hash. The outcome
     * is cached in FUserInfoChecked and FUserInfoValid until setPassword clears the flag. Throws
     * if no salt is present.
     */
    public final boolean isPasswordValid() {
        boolean result = false;

        byte[] padOut = SBUtils.emptyByteArray();
        byte[] secondHash = SBUtils.emptyByteArray();
        byte[] inputHash = SBUtils.emptyByteArray();

        if ((FSaltValue == null ? 0 : FSaltValue.length) == 0) {
            throw new EElOfficeSecurityError(733196, "Document is not encrypted");
        }
        // Repeated calls skip the costly key derivation and reuse the cached answer.
        if (FUserInfoChecked) {
            result = FUserInfoValid;
        } else {
            try {
                TElSymmetricCrypto c = getSymmetricCrypto();
                TElSymmetricKeyMaterial key = new TElSymmetricKeyMaterial(FHandler.getCryptoProviderManager(), null);
                try {
                    byte[] keyData = generateEncryptionKey(SBOfficeSecurity.AGILE_ENCRYPTED_VERIFIER_HASH_INPUT_BLOCK_KEY);

                    key.setKey(keyData);
                    key.setIV(generateIV(SBUtils.emptyByteArray()));
                    c.setKeyMaterial(key);
                    c.setPadding(TSBSymmetricCipherPadding.cpNone);

                    // Decryption uses the same two-call pattern as encryption: the first call
                    // sizes the buffer and the second fills it.
                    byte[][] outBuf = {padOut};
                    int outSize = c.decrypt(FEncryptedVerifierHashInput, 0, (FEncryptedVerifierHashInput == null ? 0 : FEncryptedVerifierHashInput.length), outBuf, 0, 0);
                    padOut = (byte[]) system.fpc_setlength_dynarr_generic(outBuf[0], new byte[outSize], false, true);
                    outBuf[0] = padOut;
                    outSize = c.decrypt(FEncryptedVerifierHashInput, 0, (FEncryptedVerifierHashInput == null ? 0 : FEncryptedVerifierHashInput.length), outBuf, 0, outSize);
                    padOut = (byte[]) system.fpc_setlength_dynarr_generic(outBuf[0], new byte[outSize], false, true);
                    // The verifier hash is decrypted under a different derived key but with the
                    // same salt-based IV.
                    key.setKey(generateEncryptionKey(SBOfficeSecurity.AGILE_ENCRYPTED_VERIFIER_HASH_VALUE_BLOCK_KEY));
                    key.setIV(generateIV(SBUtils.emptyByteArray()));
                    outBuf[0] = secondHash;
                    outSize = c.decrypt(FEncryptedVerifierHashValue, 0, (FEncryptedVerifierHashValue == null ? 0 : FEncryptedVerifierHashValue.length), outBuf, 0, 0);
                    secondHash = (byte[]) system.fpc_setlength_dynarr_generic(outBuf[0], new byte[outSize], false, true);
                    outBuf[0] = secondHash;
                    outSize = c.decrypt(FEncryptedVerifierHashValue, 0, (FEncryptedVerifierHashValue == null ? 0 : FEncryptedVerifierHashValue.length), outBuf, 0, outSize);
                    secondHash = (byte[]) system.fpc_setlength_dynarr_generic(outBuf[0], new byte[outSize], false, true);
                } finally {
                    SBUtils.freeAndNil(new Object[]{c});
                    SBUtils.freeAndNil(new Object[]{key});
                }
                // Returns false before hashing when the decrypted input is too short; this outcome
                // is not cached.
                if ((padOut == null ? 0 : padOut.length) < FSaltSize) {
                    return false;
                }

                TElHashFunction hashFunc = new TElHashFunction(FHashAlgorithm, (TElCPParameters) null, FHandler.getCryptoProviderManager(), (TElCustomCryptoProvider) null);
                try {
                    hashFunc.update(padOut, 0, FSaltSize);
                    inputHash = hashFunc.finish();
                } finally {
                    SBUtils.freeAndNil(new Object[]{hashFunc});
                }
                // The recomputed digest must have exactly FHashSize bytes, and the decrypted value
                // must hold at least that many. Extra bytes from block rounding, such as 12 bytes
                // beyond a 20-byte digest in a 32-byte block run, are ignored by the comparison.
                if (((inputHash == null ? 0 : inputHash.length) != FHashSize) || ((secondHash == null ? 0 : secondHash.length) < FHashSize)) {
                    result = false;
                } else {
                    result = SBBufferUtils.compareMem(secondHash, 0, inputHash, 0, (inputHash == null ? 0 : inputHash.length));
                }

                FUserInfoValid = result;
                FUserInfoChecked = true;
            } finally {
                // The plaintext verifier and hash buffers are released on every exit path,
                // including the early return.
                byte[][] padOutBufs = {padOut};
                SBUtils.releaseArray(padOutBufs);
                byte[][] secondHashBufs = {secondHash};
                SBUtils.releaseArray(secondHashBufs);
                byte[][] inputHashBufs = {inputHash};
                SBUtils.releaseArray(inputHashBufs);
            }
        }
        return result;
    }

    /**
     * Sets default parameters: 128-bit key, 16-byte block, 20-byte hash, 16-byte salt and 100000
     * spin rounds, in chaining mode cmCBC. The password and all byte fields start empty, so the
     * setters may still change these values.
     */
    public TElOfficeOpenXMLPasswordKeyEncryptor(TElOfficeOpenXMLAgileEncryptionHandler aHandler) {
        super(aHandler);
        FCipherAlgorithm = 28677;
        FCipherChaining = TSBSymmetricCryptoMode.cmCBC;
        FKeyBits = 128;
        FBlockSize = 16;
        FHashAlgorithm = 28929;
        FHashSize = 20;
        FSaltSize = 16;
        FSpinCount = 100000;
        FPassword = "";
        FSaltValue = SBUtils.emptyArray();
        FEncryptedVerifierHashInput = SBUtils.emptyArray();
        FEncryptedVerifierHashValue = SBUtils.emptyArray();
        FEncryptedKeyValue = SBUtils.emptyArray();
    }

    @Override
    protected byte[] decryptEncryptionKey() {
        byte[] result = SBUtils.emptyByteArray();

        if ((FSaltValue == null ? 0 : FSaltValue.length) == 0) {
            throw new EElOfficeSecurityError(733196, "Document is not encrypted");
        }
        // Verification comes first so a wrong password raises an error instead of returning a
        // garbage key.
        if (!(isPasswordValid())) {
            throw new EElOfficeSecurityError(733444, "Invalid password");
        }

        TElSymmetricCrypto c = getSymmetricCrypto();
        TElSymmetricKeyMaterial key = new TElSymmetricKeyMaterial(FHandler.getCryptoProviderManager(), null);
        try {
            // Uses the key-value block key, so this key differs from both verifier keys even for
            // the same password and salt.
            byte[] keyData = generateEncryptionKey(SBOfficeSecurity.AGILE_ENCRYPTED_KEY_VALUE_BLOCK_KEY);

            key.setKey(keyData);
            key.setIV(generateIV(SBUtils.emptyByteArray()));
            c.setKeyMaterial(key);
            c.setPadding(TSBSymmetricCipherPadding.cpNone);
            byte[][] outBuf = {result};
            int outSize = c.decrypt(FEncryptedKeyValue, 0, (FEncryptedKeyValue == null ? 0 : FEncryptedKeyValue.length), outBuf, 0, 0);
            result = (byte[]) system.fpc_setlength_dynarr_generic(outBuf[0], new byte[outSize], false, true);
            outBuf[0] = result;
            outSize = c.decrypt(FEncryptedKeyValue, 0, (FEncryptedKeyValue == null ? 0 : FEncryptedKeyValue.length), outBuf, 0, outSize);
            result = (byte[]) system.fpc_setlength_dynarr_generic(outBuf[0], new byte[outSize], false, true);
        } finally {
            SBUtils.freeAndNil(new Object[]{c});
            SBUtils.freeAndNil(new Object[]{key});
        }

        return result;
    }

    @Override
    public void Destroy() {
        byte[][] arr = {FSaltValue};
        SBUtils.releaseArray(arr);
        FSaltValue = arr[0];
        arr = new byte[][]{FEncryptedVerifierHashInput};
        SBUtils.releaseArray(arr);
        FEncryptedVerifierHashInput = arr[0];
        arr = new byte[][]{FEncryptedVerifierHashValue};
        SBUtils.releaseArray(arr);
        FEncryptedVerifierHashValue = arr[0];
        arr = new byte[][]{FEncryptedKeyValue};
        SBUtils.releaseArray(arr);
        FEncryptedKeyValue = arr[0];
        String[] password = {FPassword};
        SBUtils.releaseString(password, true);
        FPassword = password[0];

        super.Destroy();
    }

    @Override
    protected TElOfficeXMLKeyEncryptor createXMLKeyEncryptor() {
        TElOfficeXMLPasswordKeyEncryptor res = new TElOfficeXMLPasswordKeyEncryptor();

        res.setSaltSize(FSaltSize);

        res.setBlockSize(FBlockSize);
        res.setKeyBits(FKeyBits);
        res.setHashSize(FHashSize);
        res.setCipherAlgorithm(SBOfficeSecurity.agileEncryptionCipherAlgorithmToString(FCipherAlgorithm));
        res.setCipherChaining(SBOfficeSecurity.agileEncryptionCipherChainingToString(FCipherChaining));
        res.setHashAlgorithm(SBOfficeSecurity.agileEncryptionHashAlgorithmToString(FHashAlgorithm));
        res.setSaltValue(FSaltValue);
        res.setSpinCount(FSpinCount);
        res.setEncryptedVerifierHashInput(FEncryptedVerifierHashInput);
        res.setEncryptedVerifierHashValue(FEncryptedVerifierHashValue);
        res.setEncryptedKeyValue(FEncryptedKeyValue);


        return res;
    }

    @Override
    protected void encryptEncryptionKey(byte[] enryptionKey) {
        if ((FSaltValue == null ? 0 : FSaltValue.length) == 0) {
            generateEncryptionInfo();
        }

        TElSymmetricCrypto c = getSymmetricCrypto();
        TElSymmetricKeyMaterial key = new TElSymmetricKeyMaterial(FHandler.getCryptoProviderManager(), null);
        try {
            byte[] keyData = generateEncryptionKey(SBOfficeSecurity.AGILE_ENCRYPTED_KEY_VALUE_BLOCK_KEY);

            key.setKey(keyData);
            key.setIV(generateIV(SBUtils.emptyByteArray()));
            c.setKeyMaterial(key);
            c.setPadding(TSBSymmetricCipherPadding.cpNone);
            int outSize = 0;
            // The key is zero-extended to whole blocks since padding is off; a 16-byte key with a
            // 16-byte block stays 16 bytes, and a 24-byte key becomes 32.
            enryptionKey = (byte[]) system.fpc_setlength_dynarr_generic(enryptionKey, new byte[FBlockSize * ((((enryptionKey == null ? 0 : enryptionKey.length) + FBlockSize - 1) / FBlockSize))], false, true);
            byte[][] outBuf = {FEncryptedKeyValue};
            outSize = c.encrypt(enryptionKey, 0, (enryptionKey == null ? 0 : enryptionKey.length), outBuf, 0, 0);
            FEncryptedKeyValue = (byte[]) system.fpc_setlength_dynarr_generic(outBuf[0], new byte[outSize], false, true);
            outBuf[0] = FEncryptedKeyValue;
            outSize = c.encrypt(enryptionKey, 0, (enryptionKey == null ? 0 : enryptionKey.length), outBuf, 0, outSize);
            FEncryptedKeyValue = (byte[]) system.fpc_setlength_dynarr_generic(outBuf[0], new byte[outSize], false, true);
        } finally {
            SBUtils.freeAndNil(new Object[]{c});
            SBUtils.freeAndNil(new Object[]{key});
        }
    }

    @Override
    protected void loadFromXMLKeyEncryptor(TElOfficeXMLKeyEncryptor source) {
        TElOfficeXMLPasswordKeyEncryptor key = (TElOfficeXMLPasswordKeyEncryptor)(source);

        FSaltSize = key.getSaltSize();
        FSaltValue = key.getSaltValue();
        // The salt must be 1 to 65536 bytes long and its stored length must equal the declared
        // salt size.
        if ((FSaltSize < 1) || (FSaltSize > 0x10000) || (!((FSaltValue == null ? 0 : FSaltValue.length) == FSaltSize))) {
            throw new EElOfficeSecurityError(733451, "Invalid salt size");
        }
        FCipherAlgorithm = SBOfficeSecurity.agileEncryptionStringToCipherAlgorithm(key.getCipherAlgorithm());
        // Code 28677 is moved to 28678 when 192 key bits are declared, or to 28679 for 256; any
        // other size keeps 28677.
        if (FCipherAlgorithm == 28677) {

            if (key.getKeyBits() == 192) {
                FCipherAlgorithm = 28678;
            } else if (key.getKeyBits() == 256) {
                FCipherAlgorithm = 28679;
            }
        }
        TElSymmetricCryptoFactory fact = new TElSymmetricCryptoFactory();
        try {
            fact.setCryptoProviderManager(FHandler.getCryptoProviderManager());
            TElSymmetricKeyAndBlockLengths lengths = new TElSymmetricKeyAndBlockLengths();
            fact.getDefaultKeyAndBlockLengths(FCipherAlgorithm, lengths);
            // KeyLen is in bytes, so a 16-byte default key becomes 128 bits.
            FKeyBits = (((lengths.KeyLen << 3)));
            // A block length of 0 or 1 is raised to 2.
            if (lengths.BlockLen <= 1) {
                FBlockSize = 2;
            } else {
                FBlockSize = lengths.BlockLen;
            }
        } finally {
            SBUtils.freeAndNil(new Object[]{fact});
        }


        // The declared key size must equal the algorithm's default key size in bits; other key
        // lengths are rejected.
        if (!(key.getKeyBits() == FKeyBits)) {
            throw new EElOfficeSecurityError(733449, "Invalid encryption algorithm key size");
        }

        if (!(key.getBlockSize() == FBlockSize)) {
            throw new EElOfficeSecurityError(733452, "Invalid block size");
        }

        FCipherChaining = SBOfficeSecurity.agileEncryptionStringToCipherChaining(key.getCipherChaining());
        FHashAlgorithm = SBOfficeSecurity.agileEncryptionStringToHashAlgorithm(key.getHashAlgorithm());
        // Hash size in bytes from the digest size in bits, for example 160 bits gives 20.
        FHashSize = (((SBUtils.getDigestSizeBits(FHashAlgorithm))) >>> (3));

        if (!(key.getHashSize() == FHashSize)) {
            throw new EElOfficeSecurityError(733453, "Invalid hash size");
        }

        FSpinCount = key.getSpinCount();
        // Uses the same 0 to 10000000 range that setSpinCount enforces.
        if ((FSpinCount < 0) || (FSpinCount > 10000000)) {
            throw new EElOfficeSecurityError(733454, "Invalid spin count");
        }

        FEncryptedVerifierHashInput = key.getEncryptedVerifierHashInput();
        FEncryptedVerifierHashValue = key.getEncryptedVerifierHashValue();
        FEncryptedKeyValue = key.getEncryptedKeyValue();
    }

    public int getCipherAlgorithm() {
        return FCipherAlgorithm;
    }

    /**
     * Accepts only the seven listed cipher codes and only before a salt exists. Setting the
     * algorithm also resets FKeyBits and FBlockSize to that algorithm's factory defaults,
     * overriding any earlier values.
     */
    public final void setCipherAlgorithm(int newValue) {
        if ((FSaltValue == null ? 0 : FSaltValue.length) != 0) {
            throw new EElOfficeSecurityError(733463, (("Cannot modify encryption handler properties (document already encrypted)")));
        }

        if (!((newValue == 28677) || (newValue == 28678) || (newValue == 28676) || (newValue == 28673) || (newValue == 28674) || (newValue == 28675) || (newValue == 28679))) {
            throw new EElOfficeSecurityError(733441, (("Unsupported algorithm (%d)")), newValue);
        }
        FCipherAlgorithm = newValue;

        TElSymmetricCryptoFactory fact = new TElSymmetricCryptoFactory();
        try {
            fact.setCryptoProviderManager(FHandler.getCryptoProviderManager());
            TElSymmetricKeyAndBlockLengths lengths = new TElSymmetricKeyAndBlockLengths();
            fact.getDefaultKeyAndBlockLengths(FCipherAlgorithm, lengths);
            FKeyBits = (((lengths.KeyLen << 3)));
            if (lengths.BlockLen <= 1) {
                FBlockSize = 2;
            } else {
                FBlockSize = lengths.BlockLen;
            }
        } finally {
            SBUtils.freeAndNil(new Object[]{fact});
        }

    }

    public TSBSymmetricCryptoMode getCipherChaining() {
        return FCipherChaining;
    }

    /**
     * Allowed only before a salt exists, and only for the modes whose ordinal is 2 or 4.
     */
    public final void setCipherChaining(TSBSymmetricCryptoMode newValue) {
        if ((FSaltValue == null ? 0 : FSaltValue.length) != 0) {
            throw new EElOfficeSecurityError(733463, (("Cannot modify encryption handler properties (document already encrypted)")));
        }

        if (!((newValue.fpcOrdinal() == 2)
                || (newValue.fpcOrdinal() == 4))) {
            throw new EElOfficeSecurityError(733443, "Invalid cipher mode");
        }

        FCipherChaining = newValue;
    }

    public int getHashAlgorithm() {
        return FHashAlgorithm;
    }

    /**
     * Accepts only the listed hash codes and only before a salt exists; FHashSize is recomputed
     * from the digest size.
     */
    public final void setHashAlgorithm(int newValue) {
        if ((FSaltValue == null ? 0 : FSaltValue.length) != 0) {
            throw new EElOfficeSecurityError(733463, (("Cannot modify encryption handler properties (document already encrypted)")));
        }
        if (!((newValue == 28929)
                || (newValue == 28932)
                || (newValue == 28933)
                || (newValue == 28934)
                || (newValue == 28946)
                || (newValue == 28944)
                || (newValue == 28945)
                || (newValue == 28947)
                || (newValue == 28948)
                || (newValue == 28949)
                || (newValue == 28950)
                || (newValue == 28951)
                || (newValue == 28952)
                || (newValue == 28953)
                || (newValue == 28954)
                || (newValue == 28930)
                || (newValue == 28936)
                || (newValue == 28937)
                )) {
            throw new EElOfficeSecurityError(733442, (("Unsupported hash algorithm (%d)")), newValue);
        }
        FHashAlgorithm = newValue;
        FHashSize = (((SBUtils.getDigestSizeBits(FHashAlgorithm))) >>> (3));
    }

    public String getPassword() {
        return FPassword;
    }

    /**
     * Requires 1 to 255 characters and clears the cached verification result so the next
     * isPasswordValid recomputes it. Unlike the other setters, it is allowed after a salt exists,
     * which is how a password is given for an encrypted document.
     */
    public final void setPassword(String newValue) {


        if ((newValue == null ? 0 : newValue.length()) <= 0) {
            throw new EElOfficeSecurityError(733466, "Password is too short");
        }

        if (newValue != null ? newValue.length() > (255) : false) {
            throw new EElOfficeSecurityError(733467, "Password is too long");
        }

        FPassword = newValue;

        FUserInfoChecked = false;
    }

    public int getSaltSize() {
        return FSaltSize;
    }

    /**
     * Changes the length used for both the salt and the random verifier input in
     * generateEncryptionInfo.
     */
    public final void setSaltSize(int newValue) {
        if ((FSaltValue == null ? 0 : FSaltValue.length) != 0) {
            throw new EElOfficeSecurityError(733463, (("Cannot modify encryption handler properties (document already encrypted)")));
        }

        // The new salt size must be between 1 and 65536.
        if ((newValue < 1) || (newValue > 0x10000)) {
            throw new EElOfficeSecurityError(733451, "Invalid salt size");
        }
        FSaltSize = newValue;
    }

    public int getSpinCount() {
        return FSpinCount;
    }

    /**
     * Larger values make each key derivation proportionally slower, since every derived key costs
     * this many hash rounds.
     */
    public final void setSpinCount(int newValue) {
        if ((FSaltValue == null ? 0 : FSaltValue.length) != 0) {
            throw new EElOfficeSecurityError(733463, (("Cannot modify encryption handler properties (document already encrypted)")));
        }
        // The new spin count must be between 0 and 10000000.
        if ((newValue < 0) || (newValue > 10000000)) {
            throw new EElOfficeSecurityError(733454, "Invalid spin count");
        }

        FSpinCount = newValue;
    }

    static {
        // Runs the typed-constant initializer once when the class loads; here it does nothing.
        fpc_init_typed_consts_helper();
    }

    /**
     * Leaves every field at its Java default (zero sizes and null arrays) and applies none of the
     * defaults set by the handler constructor.
     */
    public TElOfficeOpenXMLPasswordKeyEncryptor() {
    }

    public static void fpc_init_typed_consts_helper() {
    }
}
