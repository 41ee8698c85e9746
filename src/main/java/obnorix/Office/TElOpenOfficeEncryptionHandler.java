/*
 * Compresses package entries with zlib and encrypts them with a password-derived symmetric key,
 * and reverses this on read, recording the cipher, IV, salt, iteration count and checksum in each
 * entry's manifest encryption data. The key comes from generateEncryptionStartKey, which hashes
 * the UTF-8 password, followed by generateEncryptionKey, which runs an HMAC-based PBKDF2 over that
 * start key. A checksum covers either the first 1024 compressed bytes or all of them, and
 * decryption throws when it does not match. loadFromManifest must run before isPasswordValid,
 * because it picks the entry that is trial-decrypted. setPassword must run before any encryption
 * or decryption.
 */
package obnorix.Office;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.SBZlib;
import obnorix.Base.TElCPParameters;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElHMACKeyMaterial;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElSymmetricCrypto;
import obnorix.Base.TElSymmetricCryptoFactory;
import obnorix.Base.TElSymmetricKeyMaterial;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBSymmetricCipherPadding;
import obnorix.Base.TSBSymmetricCryptoMode;
import obnorix.Base.TSBZLibOutputFunc;
import obnorix.Base.TZlibContext;

public class TElOpenOfficeEncryptionHandler extends TElOpenOfficeCustomEncryptionHandler {
    /**
     * Algorithm identifiers the setters accept. These defaults also drive generateEncryptionData
     * when a file entry has no salt yet.
     */
    int FChecksumAlgorithm = 28932;
    int FEncryptionAlgorithm = 28688;
    int FStartKeyGenerationAlgorithm = 28929;
    String FPassword = "";
    /**
     * Cache for isPasswordValid. It is cleared by setPassword and reset so that a new password is
     * tested again.
     */
    boolean FPasswordChecked = false;
    boolean FPasswordValid = false;
    /**
     * Package and entry stored by loadFromManifest. isPasswordValid reads the entry's stream from
     * this package.
     */
    TElOpenOfficePackage FPackage = null;
    TElOpenOfficeXMLManifestFileEntry FFileEntryToCheck = null;

    /**
     * Builds a cipher from the entry's algorithm name. The factory is freed before returning, so
     * the caller owns the returned cipher and must free it, as both stream methods do in their
     * finally blocks.
     */
    final TElSymmetricCrypto getSymmetricCrypto(TElOpenOfficeXMLManifestFileEntry fileEntry){
        TElSymmetricCrypto result;
        TElSymmetricCryptoFactory cryptoFactory;
        int cryptoAlg;

        cryptoFactory = new TElSymmetricCryptoFactory();

        try {
            cryptoFactory.setCryptoProviderManager(FCryptoProviderManager);

            cryptoAlg = SBOfficeSecurity.openOfficeEncryptionStringToAlgorithm(fileEntry.getEncryptionData().getAlgorithm().getAlgorithmName());
            // 28688 runs in CFB-8 mode without padding, the other algorithms in CBC mode with PKCS#5 padding
            if (cryptoAlg != 28688){
                result = cryptoFactory.createInstance(cryptoAlg, TSBSymmetricCryptoMode.cmCBC);
                result.setPadding(TSBSymmetricCipherPadding.cpPKCS5);
            }
            else{
                result = cryptoFactory.createInstance(cryptoAlg, TSBSymmetricCryptoMode.cmCFB8);
                result.setPadding(TSBSymmetricCipherPadding.cpNone);
            }
        } finally {
            SBUtils.freeAndNil(new Object[] { cryptoFactory });
        }
        return result;
    }

    // PBKDF2 over the start key with HMAC (algorithm 29441), 20-byte blocks
    final byte[] generateEncryptionKey(TElOpenOfficeXMLManifestFileEntry fileEntry){
        byte[] result;
        byte[] startKey;
        byte[] block;
        int pos;
        byte[] block0;
        int cntr0;
        TElHMACKeyMaterial km;
        TElHashFunction hf;
        int hs;
        byte[] res;
        int itC;
        int kl;
        byte[] salt;
        int saltSize;

        startKey = new byte[0];
        block0 = new byte[0];
        res = new byte[0];

        try {
            // The start key is the HMAC key for every block; it is wiped in the outer finally.
            startKey = generateEncryptionStartKey(fileEntry);

            // The output length is the key-derivation key size, for example 16, 24 or 32 as set by
            // generateEncryptionData.
            result = new byte[fileEntry.getEncryptionData().getKeyDerivation().getKeySize()];
            pos = 0;
            cntr0 = 1;
            while (result.length > pos){
                salt = fileEntry.getEncryptionData().getKeyDerivation().getSalt();
                saltSize = salt != null ? salt.length : 0;
                // Each block's HMAC input is the salt followed by the block counter as a 4-byte
                // big-endian value, for example salt plus 00 00 00 01 for the first block. A null
                // salt is treated as empty.
                block = new byte[saltSize + 4];
                SBBufferUtils.sbMove(salt, 0, block, 0, saltSize);
                SBBufferUtils.writeDWordToByteArrayBE(cntr0, block, saltSize);

                // A fresh key material and HMAC object are created for each block and freed in the
                // inner finally.
                km = new TElHMACKeyMaterial(null);
                km.setKey(startKey);

                hf = new TElHashFunction(29441, km, FCryptoProviderManager, null);

                try {
                    hf.update(block);
                    res = hf.finish();
                    block0 = SBBufferUtils.cloneArray(res);
                    hs = block0.length;

                    itC = 0;
                    // The first HMAC output is U1, and each further round hashes the previous
                    // output and XORs it into block0. With 1024 iterations that makes 1023 extra
                    // rounds, and a count of 1 or less leaves block0 equal to U1.
                    while (itC < fileEntry.getEncryptionData().getKeyDerivation().getIterationCount() - 1){
                        hf.reset();
                        hf.update(res);
                        res = hf.finish();

                        for (int i = 0; i <= res.length - 1; i++){
                            block0[i] = (byte) (block0[i] ^ res[i]);
                        }

                        itC++;
                    }

                    // Copies only what still fits. With a 32-byte key and 20-byte HMAC output, the
                    // first block supplies 20 bytes and the second, with counter 2, supplies 12
                    // bytes.
                    kl = SBUtils.min(result.length - pos, hs);
                    SBBufferUtils.sbMove(block0, 0, result, pos, kl);
                    pos += kl;
                } finally {
                    SBUtils.freeAndNil(new Object[] { hf });
                    SBUtils.freeAndNil(new Object[] { km });
                }

                cntr0++;
            }
        } finally {
            // Intermediate key material is released even when hashing throws.
            SBUtils.releaseArray(new byte[][] { block0 });
            SBUtils.releaseArray(new byte[][] { startKey });
            SBUtils.releaseArray(new byte[][] { res });
        }

        return result;

    }

    /**
     * Without a start-key algorithm name, the raw UTF-8 password bytes are the start key.
     * Otherwise the start key is the password's digest under the named hash, resized to the
     * start-key size when that size is positive.
     */
    final byte[] generateEncryptionStartKey(TElOpenOfficeXMLManifestFileEntry fileEntry){
        byte[] result;
        int hashAlg;
        TElHashFunction hf;
        String startKeyName;

        result = SBStrUtils.strToUTF8(FPassword);
        startKeyName = fileEntry.getEncryptionData().getStartKeyGeneration().getStartKeyGenerationName();
        if ((startKeyName != null ? startKeyName.length() : 0) > 0){
            hashAlg = SBOfficeSecurity.openOfficeDigestStringToAlgorithm(fileEntry.getEncryptionData().getStartKeyGeneration().getStartKeyGenerationName());

            hf = new TElHashFunction(hashAlg, (TElCPParameters) null, FCryptoProviderManager, (TElCustomCryptoProvider) null);

            try {
                hf.update(result);
                result = hf.finish();
            } finally {
                SBUtils.freeAndNil(new Object[] { hf });
            }

            // A key size of 0 keeps the full digest length.
            if (fileEntry.getEncryptionData().getStartKeyGeneration().getKeySize() > 0){
                result = (byte[]) system.fpc_setlength_dynarr_generic(result,
                    new byte[fileEntry.getEncryptionData().getStartKeyGeneration().getKeySize()], false, true);
            }
        }
        return result;

    }

    /**
     * Fills a new entry's encryption data from the handler's chosen algorithms, with a random IV
     * of the size the cipher needs, a random 16-byte salt and a PBKDF2 iteration count of 1024.
     */
    final void generateEncryptionData(TElOpenOfficeXMLManifestFileEntry fileEntry){
        int keySize;
        byte[] buf;

        buf = new byte[] {};

        try {
            fileEntry.getEncryptionData().getAlgorithm().setAlgorithmName(SBOfficeSecurity
                .openOfficeEncryptionAlgorithmToString(FEncryptionAlgorithm));
            // Derived key length in bytes: 28678 gives 24, 28679 gives 32, and every other
            // accepted value, 28688 and 28677, gives 16.
            switch (FEncryptionAlgorithm) {
                case 28678 :
                    keySize = 24;
                    break;
                case 28679 :
                    keySize = 32;
                    break;
                default :
                    keySize = 16;
                    break;
            }

            // 28688 uses an 8-byte IV, the other algorithms a 16-byte one
            buf = new byte[FEncryptionAlgorithm != 28688 ? 16 : 8];
            SBRandom.sbRndGenerate(buf, buf.length);
            fileEntry.getEncryptionData().getAlgorithm().setIV(buf);

            fileEntry.getEncryptionData().getStartKeyGeneration().setStartKeyGenerationName(SBOfficeSecurity
                .openOfficeDigestAlgorithmToString(FStartKeyGenerationAlgorithm));
            // Start-key size recorded in the manifest: 20 bytes for 28929, otherwise 32.
            if (FStartKeyGenerationAlgorithm != 28929)
                fileEntry.getEncryptionData().getStartKeyGeneration().setKeySize(32);
            else
                fileEntry.getEncryptionData().getStartKeyGeneration().setKeySize(20);

            fileEntry.getEncryptionData().getKeyDerivation().setKeyDerivationName("PBKDF2");
            fileEntry.getEncryptionData().getKeyDerivation().setIterationCount(1024);
            fileEntry.getEncryptionData().getKeyDerivation().setKeySize(keySize);

            buf = new byte[] {};

            buf = new byte[16];
            SBRandom.sbRndGenerate(buf, buf.length);
            // The salt is the value encryptStream checks to decide whether encryption data still
            // has to be generated.
            fileEntry.getEncryptionData().getKeyDerivation().setSalt(buf);

            fileEntry.getEncryptionData().setChecksumType(SBOfficeSecurity
                .openOfficeChecksumAlgorithmToString(FChecksumAlgorithm, true));
        } finally {
            SBUtils.releaseArray(new byte[][] { buf });
        }

    }

    // Output callback of the zlib decompressor, looked up by name; param is the destination stream
    final boolean handleZlibOutput(byte[] data, int size, TObject param){
        // Returns true only when a destination stream was supplied and the data was written to it.
        boolean result;
        result = false;
        if (param != null){
            ((TElStream) (param)).write(data, 0, size);
            result = true;
        }
        return result;
    }

    /**
     * Finishes the running hash and compares it with the manifest checksum. The digest buffer is
     * released on both paths before the result is known to the caller.
     */
    private static void checkChecksum(DecryptStreamState state){
        byte[] chk;

        chk = state.hashFunction.finish();
        if (!SBBufferUtils.compareMem(chk, state.fileEntry.getEncryptionData().getChecksum())){
            SBUtils.releaseArray(new byte[][] { chk });
            throw new EElOfficeSecurityError(733456, "Invalid checksum");
        }
        else{
            SBUtils.releaseArray(new byte[][] { chk });
        }
    }

    /**
     * Hashes the leading decrypted bytes until bytesToHashLeft reaches zero, so the checksum
     * covers compressed data rather than decompressed output, and then inflates the chunk into the
     * destination.
     */
    private static void processData(DecryptStreamState state){
        int hsize;

        // Once the counter reaches zero, checkChecksum runs exactly once at that point, and later
        // chunks are only decompressed.
        if (state.bytesToHashLeft > 0){
            hsize = (int) SBUtils.min(state.outSize, state.bytesToHashLeft);
            state.hashFunction.update(state.outBuffer, 0, hsize);
            state.bytesToHashLeft -= hsize;
            if (state.bytesToHashLeft == 0)
                checkChecksum(state);
        }

        // The callback is bound by method name and parameter types, so renaming handleZlibOutput
        // or changing its signature breaks decompression.
        SBZlib.decompressEx(state.zlibContext, state.outBuffer, state.outSize,
            new TSBZLibOutputFunc(state.owner, "handleZlibOutput", new Class[] { byte[].class, int.class, TObject.class }),
            state.dest);
    }

    /**
     * Decrypts the source in 16384-byte chunks and feeds the plaintext, which is still compressed,
     * through processData. It then checks the remaining checksum and trims the destination to the
     * entry's declared size.
     */
    @Override
    protected void decryptStream(TElStream source, TElStream dest, TElOpenOfficeXMLManifestFileEntry fileEntry) {
        DecryptStreamState state;
        byte[] buf;
        TElSymmetricKeyMaterial km;
        TElSymmetricCrypto symc;
        int read;
        long remaining;
        byte[][] outRef;
        Object[] hashRef;

        state = new DecryptStreamState();
        state.dest = dest;
        state.owner = this;
        state.fileEntry = fileEntry;

        // Stops before any key derivation or buffer allocation when the entry is not encrypted.
        if (!state.fileEntry.getIsEncrypted())
            throw new EElOfficeSecurityError(733469, "File entry is not encrypted");

        buf = new byte[] {};

        try {
            buf = new byte[16384];
            state.outBuffer = new byte[16384];

            remaining = SBStreams.streamBytesRemaining(source);
            // With a full-stream checksum, the counter is set high enough that it never reaches
            // zero during decryption, so the check happens after the final block.
            if (!SBOfficeSecurity.openOfficeChecksumStringIs1K(state.fileEntry.getEncryptionData().getChecksumType()))
                state.bytesToHashLeft = 2147483647L;
            else
                state.bytesToHashLeft = 1024;

            SBZlib.initializeDecompressionEx(state.zlibContext, false);
            state.hashFunction = new TElHashFunction(SBOfficeSecurity
                .openOfficeChecksumStringToAlgorithm(state.fileEntry.getEncryptionData().getChecksumType()), (TElCPParameters) null,
                state.owner.FCryptoProviderManager, (TElCustomCryptoProvider) null);
            km = new TElSymmetricKeyMaterial(state.owner.FCryptoProviderManager, null);
            // Key derivation follows the same path as encryption, so the same password, salt,
            // iteration count and IV reproduce the key.
            symc = state.owner.getSymmetricCrypto(state.fileEntry);

            try {
                km.setKey(state.owner.generateEncryptionKey(fileEntry));
                km.setIV(fileEntry.getEncryptionData().getAlgorithm().getIV());
                symc.setKeyMaterial(km);
                symc.initializeDecryption();

                while (remaining > 0){
                    // Reads at most the input buffer's length and never more than the remaining
                    // byte count.
                    read = source.read(buf, 0, (int) SBUtils.min(16384L, remaining));
                    remaining -= read;
                    state.outSize = 16384;
                    // The cipher may replace the output array, so it goes through a one-element
                    // holder and is read back afterwards.
                    outRef = new byte[][] { state.outBuffer };
                    state.outSize = symc.decryptUpdate(buf, 0, read, outRef, 0, state.outSize);
                    state.outBuffer = outRef[0];
                    if (state.outSize > 0)
                        processData(state);
                }

                // The finalization output, for example data held back by CBC padding, is processed
                // like any other chunk.
                state.outSize = 16384;
                outRef = new byte[][] { state.outBuffer };
                state.outSize = symc.finalizeDecryption(outRef, 0, state.outSize);
                state.outBuffer = outRef[0];
                if (state.outSize > 0)
                    processData(state);

                // Covers entries whose compressed size is below 1024 bytes, and the full-stream
                // checksum case, since neither checked the checksum inside processData.
                if (state.bytesToHashLeft > 0)
                    checkChecksum(state);

            } finally {
                SBUtils.freeAndNil(new Object[] { symc });
                SBUtils.freeAndNil(new Object[] { km });
                // Freeing goes through a holder so that the state's hash reference is cleared as
                // well.
                hashRef = new Object[] { state.hashFunction };
                SBUtils.freeAndNil(hashRef);
                state.hashFunction = (TElHashFunction) hashRef[0];
                SBZlib.finalizeDecompressionEx(state.zlibContext);
            }

            // A destination shorter than the declared size means the decompressed data was
            // truncated.
            if (fileEntry.getSize() > SBStreams.streamSize(state.dest))
                throw new EElOfficeSecurityError(733457, "Invalid file entry size value");

            // Moves the position back before truncating so that it does not lie past the new end.
            if (fileEntry.getSize() < state.dest.getPosition())
                state.dest.setPosition(fileEntry.getSize());

            // Drops any decompressed bytes beyond the declared size.
            state.dest.setLength(fileEntry.getSize());
        }
        finally {
            SBUtils.releaseArray(new byte[][] { buf });
            SBUtils.releaseArray(new byte[][] { state.outBuffer });
        }

    }

    /**
     * Compresses the source with zlib level 6, hashes the compressed bytes for the checksum and
     * encrypts them into the destination. It also records the uncompressed size and the checksum
     * in the entry.
     */
    @Override
    protected void encryptStream(TElStream source, TElStream dest, TElOpenOfficeXMLManifestFileEntry fileEntry) {
        byte[] outBuffer;
        byte[] buf;
        TElSymmetricKeyMaterial km;
        TElSymmetricCrypto symc;
        TElHashFunction hashFunction;
        int read;
        int outSize;
        long remaining;
        long bytesToHashLeft;
        TZlibContext zlibContext;
        int size;
        int encLeft;
        int hsize;
        byte[] salt;
        byte[][] bufRef;
        byte[][] outRef;
        int[] sizeRef;

        zlibContext = new TZlibContext();
        outBuffer = new byte[] {};
        buf = new byte[] {};

        try {
            // Existing encryption data, for example from a loaded manifest, is reused; new random
            // parameters are created only when no salt is present.
            salt = fileEntry.getEncryptionData().getKeyDerivation().getSalt();
            if ((salt != null ? salt.length : 0) == 0)
                generateEncryptionData(fileEntry);

            // The declared size is the uncompressed byte count, which decryptStream later enforces
            // on its output.
            fileEntry.setSize((int) SBStreams.streamBytesRemaining(source));
            // Both buffers are 16908 bytes, while reads are capped at 16384 bytes.
            outBuffer = new byte[16908];

            buf = new byte[16908];

            remaining = SBStreams.streamBytesRemaining(source);
            if (!SBOfficeSecurity.openOfficeChecksumStringIs1K(fileEntry.getEncryptionData().getChecksumType()))
                bytesToHashLeft = 2147483647L;
            else
                bytesToHashLeft = 1024;

            SBZlib.initializeCompressionEx(zlibContext, 6);

            hashFunction = new TElHashFunction(SBOfficeSecurity
                .openOfficeChecksumStringToAlgorithm(fileEntry.getEncryptionData().getChecksumType()), (TElCPParameters) null,
                FCryptoProviderManager, (TElCustomCryptoProvider) null);
            km = new TElSymmetricKeyMaterial(FCryptoProviderManager, null);
            symc = getSymmetricCrypto(fileEntry);

            try {
                km.setKey(generateEncryptionKey(fileEntry));
                km.setIV(fileEntry.getEncryptionData().getAlgorithm().getIV());
                symc.setKeyMaterial(km);
                symc.initializeEncryption();

                while (remaining > 0){
                    // outBuffer first receives the plaintext chunk and is then reused for the
                    // cipher output after compression.
                    read = source.read(outBuffer, 0, (int) SBUtils.min(16384L, remaining));
                    remaining -= read;
                    size = buf.length;
                    bufRef = new byte[][] { buf };
                    sizeRef = new int[] { size };
                    // The compressor may replace buf and updates size to the number of compressed
                    // bytes produced, which can be 0.
                    SBZlib.compressEx(zlibContext, outBuffer, read, bufRef, sizeRef, false);
                    buf = bufRef[0];
                    size = sizeRef[0];

                    // Hashes the same compressed bytes that decryptStream hashes after decrypting,
                    // so the two checksums match.
                    if (bytesToHashLeft > 0){
                        hsize = (int) SBUtils.min(size, bytesToHashLeft);
                        hashFunction.update(buf, 0, hsize);
                        bytesToHashLeft -= hsize;
                    }

                    outSize = outBuffer.length;
                    outRef = new byte[][] { outBuffer };
                    // Returns the number of encrypted bytes actually produced, which is written
                    // out immediately.
                    outSize = symc.encryptUpdate(buf, 0, size, outRef, 0, outSize);
                    outBuffer = outRef[0];
                    dest.write(outBuffer, 0, outSize);

                }

                size = buf.length;
                bufRef = new byte[][] { buf };
                sizeRef = new int[] { size };
                // Flushes the remaining compressed data, which must be hashed and encrypted before
                // the checksum is finished.
                SBZlib.finalizeCompressionEx(zlibContext, bufRef, sizeRef);
                buf = bufRef[0];
                size = sizeRef[0];

                if ((bytesToHashLeft > 0) && (size != 0)){
                    hsize = (int) SBUtils.min(size, bytesToHashLeft);
                    hashFunction.update(buf, 0, hsize);
                }

                // The checksum is stored in the entry, so the manifest must be written after this
                // call.
                fileEntry.getEncryptionData().setChecksum(hashFunction.finish());

                outSize = outBuffer.length;
                outRef = new byte[][] { outBuffer };
                // The compressed tail goes through a normal update before the cipher is finalized.
                encLeft = symc.encryptUpdate(buf, 0, size, outRef, 0, outSize);
                outBuffer = outRef[0];
                dest.write(outBuffer, 0, encLeft);

                outSize = outBuffer.length;
                outRef = new byte[][] { outBuffer };
                // Emits any padding or buffered cipher output.
                encLeft = symc.finalizeEncryption(outRef, 0, outSize);
                outBuffer = outRef[0];
                if (encLeft > 0)
                    dest.write(outBuffer, 0, encLeft);

            } finally
            {
                SBUtils.freeAndNil(new Object[] { symc });
                SBUtils.freeAndNil(new Object[] { km });
                SBUtils.freeAndNil(new Object[] { hashFunction });
            }
        }
        finally
        {
            SBUtils.releaseArray(new byte[][] { outBuffer });
            SBUtils.releaseArray(new byte[][] { buf });
        }

    }

    /**
     * Tests the password by fully decrypting the entry selected in loadFromManifest into memory; a
     * wrong key surfaces as a checksum or decompression exception. The outcome is cached until the
     * password changes.
     */
    public final boolean isPasswordValid(){
        boolean result;
        TElStream src;
        TElMemoryStream stream;

        if (!FPasswordChecked){
            result = false;
            // Without a candidate entry, the result is false and nothing is cached, so a later
            // call tries again.
            if (FFileEntryToCheck != null){
                src = FPackage.getStream(FFileEntryToCheck.getFullPath());
                stream = new TElMemoryStream();

                try{
                    decryptStream(src, stream, FFileEntryToCheck);
                    result = true;
                }
                catch(Exception e){
                    if(SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
                        throw e;
                }
                finally{
                    SBUtils.freeAndNil(new Object[] { stream });
                    FPackage.closeStream(src);
                }

                FPasswordValid = result;
                FPasswordChecked = true;
            }
        }
        else
            result = FPasswordValid;

        return result;
    }

    @Override
    protected boolean isEncryptionVersionSupported(final TSBOfficeVersion v, TSBOfficeDocumentFormat f){
        boolean result;
        // Only document format ordinal 4 with version 1.0 is accepted.
        result = (f.fpcOrdinal() == 4) && (v.Major == 1) && (v.Minor == 0);
        return result;

    }

    @Override
    protected void loadFromManifest(TElOpenOfficeXMLManifest manifest, TElOpenOfficePackage package_) {
        int i;
        int maxSize;

        FPackage = package_;
        maxSize = 0;
        i = 0;
        while (i < manifest.getCount()){
            if (manifest.getFileEntry(i).getIsEncrypted()){
                // Picks the encrypted entry to test the password on. For sizes 10, 500 and 100: 10
                // is taken first; 500 replaces it because the current size is under 64; 100
                // replaces 500 because it is over 64 and smaller. The result is the smallest entry
                // over 64 once one has been seen.
                if (
                    (FFileEntryToCheck == null)
                    || ((maxSize < 64) && (manifest.getFileEntry(i).getSize() > maxSize))
                    || ((manifest.getFileEntry(i).getSize() > 64) && (manifest.getFileEntry(i).getSize() < maxSize))
                )
                {
                    FFileEntryToCheck = manifest.getFileEntry(i);
                    maxSize = manifest.getFileEntry(i).getSize();
                }
            }
            i++;
        }

        // These fields are set to 32767 first and keep that value when no encrypted entry exists
        // or when parsing the names fails.
        FEncryptionAlgorithm = 32767;
        FChecksumAlgorithm = 32767;

        if (FFileEntryToCheck != null){
            // The algorithms are read from the test entry so that later encryption in this package
            // uses the same settings.
            try {
                FEncryptionAlgorithm = SBOfficeSecurity.openOfficeEncryptionStringToAlgorithm(FFileEntryToCheck.getEncryptionData().getAlgorithm().getAlgorithmName());
                FChecksumAlgorithm = SBOfficeSecurity.openOfficeChecksumStringToAlgorithm(FFileEntryToCheck.getEncryptionData().getChecksumType());
                FStartKeyGenerationAlgorithm = SBOfficeSecurity.openOfficeDigestStringToAlgorithm(FFileEntryToCheck.getEncryptionData().getStartKeyGeneration().getStartKeyGenerationName());
            }
            catch(Exception e){
                if(SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
                    throw e;
            }
        }

    }

    public final void setChecksumAlgorithm(int value) {
        // Validation runs only when the value changes, so assigning the current value never
        // throws.
        if (FChecksumAlgorithm != value){
            if ((value != 28929) && (value != 28932))
                throw new EElOfficeSecurityError(733442, "Unsupported hash algorithm (%d)", value);
            FChecksumAlgorithm = value;
        }
    }

    public final void setEncryptionAlgorithm(int value) {
        if (FEncryptionAlgorithm != value){
            if (
                (value != 28688)
                && (value != 28677)
                && (value != 28678)
                && (value != 28679)
            )
                throw new EElOfficeSecurityError(733441, "Unsupported algorithm (%d)", value);
            FEncryptionAlgorithm = value;
        }
    }

    public final void setStartKeyGenerationAlgorithm(int value) {
        if (FStartKeyGenerationAlgorithm != value){
            if ((value != 28929) && (value != 28932))
                throw new EElOfficeSecurityError(733442, "Unsupported hash algorithm (%d)", value);
            FStartKeyGenerationAlgorithm = value;
        }
    }

    public final void setPassword(String value) {
        if ((value != null ? value.length() : 0) <= 0)
            throw new EElOfficeSecurityError(733466, "Password is too short");
        
        if (value != null && value.length() > 255)
            throw new EElOfficeSecurityError(733467, "Password is too long");

        FPassword = value;
        // A new password invalidates the cached isPasswordValid result.
        FPasswordChecked = false;
        FPasswordValid = false;
    }

    public TElOpenOfficeEncryptionHandler(TSBBaseObject owner) {
        super(owner);
    }

    // Dispatches to the class method of the given class
    public static TElOpenOfficeEncryptionHandler create(Class<? extends TElOfficeCustomSecurityHandler> clazz) {
        // Wraps the static method of clazz in a procedure object, copies it into createFunc and
        // invokes it, returning the new handler.
        VirtualCreate createFunc = new VirtualCreate();
        new VirtualCreate(clazz, "create__fpcvirtualclassmethod__", new Class[] { Class.class }).fpcDeepCopy(createFunc);
        return createFunc.invoke();
    }

    /**
     * The class argument is ignored; the method always builds a handler with the parameterless
     * constructor.
     */
    public static TElOpenOfficeEncryptionHandler create__fpcvirtualclassmethod__(Class<? extends TElOfficeCustomSecurityHandler> clazz) {
        return new TElOpenOfficeEncryptionHandler();
    }

    public TElOpenOfficeEncryptionHandler()  {
    }

    @Override
    public void Destroy(){
        // Releases the password string through a holder before dropping references and calling the
        // base destructor.
        String[] passwordRef = new String[] { FPassword };
        SBUtils.releaseString(passwordRef, true);
        FPassword = passwordRef[0];
        FPackage = null;
        FFileEntryToCheck = null;
        super.Destroy();
    }

    public static void fpc_init_typed_consts_helper(){
    }

    public int getChecksumAlgorithm() {
        return FChecksumAlgorithm;
    }

    public int getEncryptionAlgorithm() {
        return FEncryptionAlgorithm;
    }

    @Override
    public String getName() {
        return "OpenOffice Encryption";
    }

    public String getPassword() {
        return FPassword;
    }

    public int getStartKeyGenerationAlgorithm() {
        return FStartKeyGenerationAlgorithm;
    }

    @Override
    public void reset(){
        // Restores the checksum and encryption defaults of the field initializers and clears the
        // password, the cache and the loaded package.
        FChecksumAlgorithm = 28932;
        FEncryptionAlgorithm = 28688;
        FPassword = "";
        FPasswordChecked = false;
        FPasswordValid = false;
        FPackage = null;
        FFileEntryToCheck = null;
    }

    static {
        fpc_init_typed_consts_helper();
    }

    // State shared by decryptStream and its helper routines
    private static final class DecryptStreamState {
        TElOpenOfficeEncryptionHandler owner;
        TElStream dest;
        TElOpenOfficeXMLManifestFileEntry fileEntry;
        TZlibContext zlibContext = new TZlibContext();
        TElHashFunction hashFunction;
        /**
         * outBuffer holds the latest cipher output and outSize the number of valid bytes in it;
         * bytesToHashLeft counts the bytes still to be checksummed.
         */
        byte[] outBuffer = new byte[0];
        int outSize;
        long bytesToHashLeft;
    }

    /**
     * A procedure object bound to a class method by name, used by create.
     */
    private static final class VirtualCreate extends FpcBaseProcVarType {
        public VirtualCreate() {

        }

        public VirtualCreate(Object o, String methodName, Class<?>[] args) {
            super(o, methodName, args);
        }

        public VirtualCreate(TMethod method) {
            super(method);
        }
        /**
         * Calls the bound method with no arguments and casts the result to the handler type.
         */
        public final TElOpenOfficeEncryptionHandler invoke() {
            return (TElOpenOfficeEncryptionHandler) invokeObjectFunc(new Object[0]);
        }
    }

}
