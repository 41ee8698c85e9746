/*
 * Presents a source stream in encrypted form: callers read ciphertext, and the source is read and
 * encrypted on demand. The constructors build a cipher through a factory, load the key and IV, set
 * PKCS5 padding and predict the output length. read pulls up to 32768 source bytes at a time,
 * encrypts them and feeds the plaintext to an optional hash. Ciphertext that does not fit the
 * caller's buffer is kept in a spool, which is served first on the next read. When the source is
 * exhausted, the cipher and hash are finalized once and the hash event fires; after that, reads
 * return only spooled bytes.
 */
package obnorix.Cloud;

import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElCustomCryptoProviderManager;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElRC4SymmetricCrypto;
import obnorix.Base.TElStream;
import obnorix.Base.TElSymmetricCrypto;
import obnorix.Base.TElSymmetricCryptoFactory;
import obnorix.Base.TElSymmetricKeyMaterial;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBProgressEvent;
import obnorix.Base.TSBSeekOrigin;
import obnorix.Base.TSBSymmetricCipherPadding;
import obnorix.Base.TSBSymmetricCryptoMode;

public class TElChunkedEncryptingStream extends TElStream
{
    TNotifyEvent FOnHashResultAvailable = new TNotifyEvent();
    protected TSBProgressEvent FOnProgress = new TSBProgressEvent();
    TSBSymmetricCryptoMode FMode;
    TElSymmetricCrypto FCrypto;
    TElSymmetricKeyMaterial FKeyMaterial;
    TElStream FSourceStream;
    /**
     * Count of plaintext bytes taken from the source; read compares it with FTotalIn to detect the
     * last chunk.
     */
    long FRead;
    /**
     * Count of ciphertext bytes already copied to callers, including those served from the spool;
     * it is reported as the position.
     */
    long FWritten;
    /**
     * Ciphertext already produced but not yet delivered because the caller's buffer was full; read
     * always drains it before reading more source data.
     */
    byte[] FSpool;
    /**
     * Plaintext bytes to encrypt, or -1 when the size is unknown, in which case only a zero-byte
     * source read ends the message.
     */
    long FTotalIn;
    /**
     * Predicted ciphertext length, or -1 when the input size is unknown.
     */
    long FTotalOut;
    /**
     * Set once finalizeEncryption and finalizeHash have run, so that neither runs twice.
     */
    boolean FFinalized;
    int FHashAlgorithm;
    TElHashFunction FHashFunction;
    /**
     * Stays empty until finalizeHash runs, and stays empty if no hash algorithm was selected.
     */
    byte[] FHashResult;
    /**
     * When true, Destroy also frees the source stream.
     */
    boolean FReleaseSourceStream;

    static
    {
        fpc_init_typed_consts_helper();
    }
    
    public boolean getFinalized()
    {
        return FFinalized;
    }

    public int getHashAlgorithm()
    {
        return FHashAlgorithm;
    }

    /**
     * Takes effect only if set before the first read that hashes data, because updateHash creates
     * the hash function once and then keeps it.
     */
    public void setHashAlgorithm(int Value)
    {
        FHashAlgorithm = Value;
    }

    public byte[] getHashResult()
    {
        return FHashResult;
    }

    @Override
    public long getLength()
    {
        return FTotalOut;
    }

    public TNotifyEvent getOnHashResultAvailable()
    {
        TNotifyEvent result = new TNotifyEvent();
        FOnHashResultAvailable.fpcDeepCopy(result);
        return result;
    }

    public void setOnHashResultAvailable(TNotifyEvent Value)
    {
        Value.fpcDeepCopy(FOnHashResultAvailable);
    }

    public TSBProgressEvent getOnProgress()
    {
        TSBProgressEvent result = new TSBProgressEvent();
        FOnProgress.fpcDeepCopy(result);
        return result;
    }

    public void setOnProgress(TSBProgressEvent Value)
    {
        Value.fpcDeepCopy(FOnProgress);
    }

    /**
     * The position counts delivered ciphertext bytes, not source bytes.
     */
    @Override
    public long getPosition()
    {
        return FWritten;
    }

    public TElStream getSourceStream()
    {
        return FSourceStream;
    }

    @Override
    public void setLength(long value)
    {
    }

    @Override
    public void setPosition(long value)
    {
    }
    
    public static void fpc_init_typed_consts_helper()
    {
    }

    @Override
    public void write(byte[] buffer, int offset, int count)
    {
    }

    public TElChunkedEncryptingStream()
    {
    }
    
    public TElChunkedEncryptingStream(TElStream sourceStream, int alg, TSBSymmetricCryptoMode mode, 
        byte[] key, byte[] iv, long messageSize, TElCustomCryptoProviderManager manager, 
        boolean releaseStream)
    {
        // Passes an offset of 0, so encryption starts at the beginning of the message.
        this(sourceStream, alg, mode, key, iv, 0, messageSize, manager, releaseStream);
    }
    public TElChunkedEncryptingStream(TElStream sourceStream, int alg, byte[] key, byte[] iv, long messageSize, 
        TElCustomCryptoProviderManager manager, boolean releaseStream)
    {
        TSBSymmetricCryptoMode mode;
        TElSymmetricCryptoFactory factory = new TElSymmetricCryptoFactory();
        try
        {
            factory.setCryptoProviderManager(manager);
            // Algorithm 28673 gets the default mode; every other algorithm is forced to CBC here,
            // whereas the nine-argument constructor takes the mode from the caller.
            if (alg == 28673)
            {
                mode = TSBSymmetricCryptoMode.cmDefault;
            }
            else
            {
                mode = TSBSymmetricCryptoMode.cmCBC;
            }
            FMode = mode;
            FCrypto = factory.createInstance(alg, FMode);
        }
        finally
        { 
            // The factory is freed in every case, including when createInstance throws; the cipher
            // it created is kept in FCrypto.
            Object[] factoryRef = {factory};
            SBUtils.freeAndNil(factoryRef);
        }
        // createInstance returns null for an algorithm it cannot build, and that result becomes an
        // exception before any key material is made.
        if (FCrypto == null)
        {
            throw new EElChunkedEncryptingStreamError("Unsupported algorithm: %d", new Object[]{Integer.valueOf(alg)});
        }
        FKeyMaterial = new TElSymmetricKeyMaterial(manager, null);
        FKeyMaterial.setKey(SBBufferUtils.cloneArray(key));
        FKeyMaterial.setIV(SBBufferUtils.cloneArray(iv));
        FCrypto.setKeyMaterial(FKeyMaterial);
        FCrypto.setPadding(TSBSymmetricCipherPadding.cpPKCS5);
        FCrypto.initializeEncryption();
        FSourceStream = sourceStream;
        FRead = 0;
        FWritten = 0;
        FSpool = new byte[0];
        // A messageSize of 0 means everything left in the source and -1 means unknown; any other
        // value is capped by what remains, so 500 with 300 bytes remaining gives 300.
        if (messageSize != 0)
        {
            if (messageSize != -1)
            {
                FTotalIn = SBUtils.min(messageSize, SBStreams.streamBytesRemaining(sourceStream));
            }
            else
            {
                FTotalIn = -1;
            }
        }
        else
        {
            FTotalIn = SBStreams.streamBytesRemaining(sourceStream);
        }
        // A block size of 0 or 1, or an unknown input size, makes the output length equal to the
        // input length.
        if (FCrypto.getBlockSize() == 1 || FCrypto.getBlockSize() == 0 || FTotalIn == -1)
        {
            FTotalOut = FTotalIn;
        }
        else
        {
            // PKCS5 padding adds from 1 byte up to a full block. With 16-byte blocks, 100 input
            // bytes give (6 + 1) * 16 = 112, and 96 bytes also give (6 + 1) * 16 = 112.
            FTotalOut = (FTotalIn / FCrypto.getBlockSize() + 1) * FCrypto.getBlockSize();
        }
        FFinalized = false;
        // 32767 means no hash algorithm is selected
        FHashAlgorithm = 32767;
        FHashFunction = null;
        FHashResult = SBUtils.emptyArray();
        FReleaseSourceStream = releaseStream;
    }
    public TElChunkedEncryptingStream(TElStream sourceStream, int alg, TSBSymmetricCryptoMode mode, 
        byte[] key, byte[] iv, long offset, long messageSize, 
        TElCustomCryptoProviderManager manager, boolean releaseStream)
    {
        // A nonzero offset is rejected for algorithm 28673 before any cipher is created.
        if (alg == 28673 && offset != 0)
        {
            throw new EElChunkedEncryptingStreamError("Algorithm does not support random access");
        }
        TSBSymmetricCryptoMode c;
        TElSymmetricCryptoFactory factory = new TElSymmetricCryptoFactory();
        try
        {
            factory.setCryptoProviderManager(manager);
            if (alg != 28673)
            {
                c = mode;
            }
            else
            {
                c = TSBSymmetricCryptoMode.cmDefault;
            }
            FMode = c;
            FCrypto = factory.createInstance(alg, FMode);
        }
        finally
        { 
            Object[] factoryRef = {factory};
            SBUtils.freeAndNil(factoryRef);
        }
        if (FCrypto == null)
        {
            throw new EElChunkedEncryptingStreamError("Unsupported algorithm: %d", new Object[]{Integer.valueOf(alg)});
        }
        long block;
        int blockOffset;
        byte[] iliv, iloa2;
        {
            FKeyMaterial = new TElSymmetricKeyMaterial(manager, null);
            FKeyMaterial.setKey(SBBufferUtils.cloneArray(key));
            blockOffset = 0;
            // For algorithm 28673, no IV is set on the key material at all.
            if (alg != 28673)
            {
                // CTR mode: start the counter at the block containing the offset
                if (FMode.fpcOrdinal() == 3 && alg != 28682)
                {
                    // Example with 16-byte blocks and offset 40: block is 2 and blockOffset is 8,
                    // so the IV is advanced by two blocks and 8 keystream bytes are discarded
                    // further down. Algorithm 28682 skips this, keeping blockOffset at 0 and the
                    // IV unshifted.
                    block = offset / FCrypto.getBlockSize();
                    blockOffset = (int) (offset % (long) FCrypto.getBlockSize());
                    FKeyMaterial.setIV(SBEncStream.shiftCTRModeIV(iv, block));
                }
                else
                {
                    FKeyMaterial.setIV(SBBufferUtils.cloneArray(iv));
                }
            }
            FCrypto.setKeyMaterial(FKeyMaterial);
            FCrypto.setPadding(TSBSymmetricCipherPadding.cpPKCS5);
            // Applied before initializeEncryption, as are the key material and padding above.
            if (FCrypto instanceof TElRC4SymmetricCrypto)
                ((TElRC4SymmetricCrypto)FCrypto).setSkipKeystreamBytes(1536);
            FCrypto.initializeEncryption();
            FSourceStream = sourceStream;
            FRead = 0;
            FWritten = 0;
            FSpool = new byte[0];
            if (messageSize != 0)
            {
                if (messageSize != -1)
                {
                    FTotalIn = SBUtils.min(messageSize, SBStreams.streamBytesRemaining(sourceStream));
                }
                else
                {
                    FTotalIn = -1;
                }
            }
            else
            {
                FTotalIn = SBStreams.streamBytesRemaining(sourceStream);
            }
            // Mode ordinal 3 is also treated as length-preserving, so there FTotalOut equals
            // FTotalIn.
            if (FCrypto.getBlockSize() == 1 || FCrypto.getBlockSize() == 0 || FCrypto.getMode().fpcOrdinal() == 3 || FTotalIn == -1)
            {
                FTotalOut = FTotalIn;
                if (FCrypto.getMode().fpcOrdinal() == 3)
                {
                    // consume the keystream up to the offset inside the first block
                    iliv = new byte[blockOffset];
                    // Encrypting blockOffset zero bytes into a throwaway buffer advances the
                    // cipher; with blockOffset 0 the call processes nothing.
                    iloa2 = new byte[blockOffset];
                    FCrypto.encryptUpdate(iliv, 0, blockOffset, new byte[][] { iloa2 }, 0, blockOffset);
                }
            }
            else
            {
                FTotalOut = (FTotalIn / FCrypto.getBlockSize() + 1) * FCrypto.getBlockSize();
            }
            FFinalized = false;
            FHashAlgorithm = 32767;
            FHashFunction = null;
            FHashResult = SBUtils.emptyArray();
            FReleaseSourceStream = releaseStream;
        }
    }

    @Override
    public void Destroy()
    {
        // Each object is freed through a one-element array, and the field is then set from what
        // freeAndNil left in that array.
        Object[] cryptoRef = {FCrypto};
        SBUtils.freeAndNil(cryptoRef);
        FCrypto = (TElSymmetricCrypto) cryptoRef[0];
        Object[] keyMaterialRef = {FKeyMaterial};
        SBUtils.freeAndNil(keyMaterialRef);
        FKeyMaterial = (TElSymmetricKeyMaterial) keyMaterialRef[0];
        Object[] hashFunctionRef = {FHashFunction};
        SBUtils.freeAndNil(hashFunctionRef);
        FHashFunction = (TElHashFunction) hashFunctionRef[0];
        byte[][] spoolRef = {FSpool};
        SBUtils.releaseArray(spoolRef);
        FSpool = spoolRef[0];
        byte[][] hashResultRef = {FHashResult};
        SBUtils.releaseArray(hashResultRef);
        FHashResult = hashResultRef[0];
        if (FReleaseSourceStream)
        {
            Object[] sourceStreamRef = {FSourceStream};
            SBUtils.freeAndNil(sourceStreamRef);
            FSourceStream = (TElStream) sourceStreamRef[0];
        }
        super.Destroy();
    }
    /**
     * Copies up to count spooled bytes into buffer, shifts the rest to the front and shrinks the
     * spool. With 10 spooled bytes and count 4, it returns 4 and leaves 6; an empty spool returns
     * 0.
     */
    final int readFromSpool(byte[] buffer, int offset, int count)
    {
        int noofbytes, result;
        int spoolLength = FSpool != null ? FSpool.length : 0;
        noofbytes = (int) SBUtils.min((long) count, (long) spoolLength);
        SBBufferUtils.sbMove(FSpool, 0, buffer, offset, noofbytes);
        SBBufferUtils.sbMove(FSpool, noofbytes, FSpool, 0, spoolLength - noofbytes);
        FSpool = (byte[]) system.fpc_setlength_dynarr_generic(FSpool, new byte[spoolLength - noofbytes], false, true);
        result = noofbytes;
        return result;
    }
    /**
     * Appends behind any bytes still waiting, so delivery order is kept.
     */
    final void writeToSpool(byte[] buffer, int offset, int count)
    {
        int spoolLength = FSpool != null ? FSpool.length : 0;
        FSpool = (byte[]) system.fpc_setlength_dynarr_generic(FSpool, new byte[spoolLength + count], false, true);
        SBBufferUtils.sbMove(buffer, offset, FSpool, spoolLength, count);
    }
    /**
     * Creates the hash function on first use; with the 32767 sentinel, nothing is hashed.
     */
    final void updateHash(byte[] buffer, int offset, int count)
    {
        if (FHashFunction == null && FHashAlgorithm != 32767)
        {
            FHashFunction = new  TElHashFunction(FHashAlgorithm, (TElCustomCryptoProvider) null);
        }
        if (FHashFunction != null)
            FHashFunction.update(buffer, offset, count);
    }
    final void finalizeHash()
    {
        // Creating the hash here covers a message with no data, so an empty input still gets a
        // digest.
        if (FHashFunction == null && FHashAlgorithm != 32767)
        {            
            FHashFunction = new TElHashFunction(FHashAlgorithm, (TElCustomCryptoProvider) null);
        }
        if (FHashFunction != null)
            FHashResult = FHashFunction.finish();
        // The event fires even when no hash was selected, in which case getHashResult is still
        // empty.
        if (FOnHashResultAvailable.method.code != null)
            FOnHashResultAvailable.invoke(this);
    }

    @Override
    public int read(byte[] buffer, int offset, int noofbytes)
    {
        int result;
        byte[] inputBuffer;
        int bytesRead, noofbytesr;
        TSBBoolean cancel = new TSBBoolean();
        long max;
        byte[] cph;
        byte[][] cphRef;
        int pxSize, enc;
        int k2 = 0;
        int k;
        inputBuffer = new byte[32768];
        // Bytes left over from an earlier call are delivered first and count toward the returned
        // total k.
        k = readFromSpool(buffer, offset, noofbytes);
        offset = offset + k;
        noofbytes = noofbytes - k;
        FWritten += k;
        cph = new byte[0];
        while (noofbytes > 0)
        {
            if (FTotalIn == -1)
                max = 0x7fffffffffffffffL; else
            max = FTotalIn - FRead;
            noofbytesr = (int) SBUtils.min(max, 0x8000);
            bytesRead = FSourceStream.read(inputBuffer, 0, noofbytesr);
            FRead = FRead + bytesRead;
            TSBBoolean.assign(false).fpcDeepCopy(cancel);
            // The handler receives the total (possibly -1) and the running count of source bytes.
            // cancel is reset before each call, and a set cancel stops the read with an exception.
            if (FOnProgress.method.code != null)
                FOnProgress.invoke(this, FTotalIn, FRead, cancel);
            if (TSBBoolean.assign(cancel))
                throw new EElChunkedEncryptingStreamError("Cancelled by user");
            if (bytesRead > 0)
            {
                // the first call only queries the output size
                cphRef = new byte[][] { cph };
                pxSize = FCrypto.encryptUpdate(inputBuffer, 0, bytesRead, cphRef, 0, 0);
                // When the size query returns 0, one block is reserved so the second call has
                // room; that call's result k2 then trims cph to the bytes actually produced.
                if (pxSize == 0)
                    pxSize = FCrypto.getBlockSize();
                cph = (byte[]) system.fpc_setlength_dynarr_generic(cphRef[0], new byte[pxSize], false, true);
                cphRef = new byte[][] { cph };
                k2 = FCrypto.encryptUpdate(inputBuffer, 0, bytesRead, cphRef, 0, pxSize);
                // The hash sees the plaintext of each chunk, not the ciphertext.
                updateHash(inputBuffer, 0, bytesRead);
                cph = (byte[]) system.fpc_setlength_dynarr_generic(cphRef[0], new byte[k2], false, true);
            }
            // Finalization runs once, either on a zero-byte read or when FRead reaches FTotalIn.
            // With FTotalIn at -1, FRead never matches, so only a zero-byte read finalizes. After
            // that, k2 is 0 and only the spool supplies data.
            if (bytesRead != 0 && FTotalIn != FRead || FFinalized)
            {
                if (FFinalized)
                {
                    k2 = 0;
                }
            }
            else
            {
                // enc keeps this chunk's ciphertext when the last chunk was just read; on an empty
                // read it is 0, so old bytes in cph are overwritten. One extra block is reserved
                // for padding.
                enc = bytesRead > 0 && cph != null ? cph.length : 0;
                pxSize = FCrypto.getBlockSize();
                cphRef = new byte[][] { (byte[]) system.fpc_setlength_dynarr_generic(cph, new byte[enc + pxSize], false, true) };
                k2 = enc + FCrypto.finalizeEncryption(cphRef, enc, pxSize);
                cph = (byte[]) system.fpc_setlength_dynarr_generic(cphRef[0], new byte[k2], false, true);
                finalizeHash();
                FFinalized = true;
            }
            // Only what fits the caller's remaining room is copied, and the rest of k2 is spooled.
            // For example, k2 of 40 with 16 bytes of room copies 16 and spools 24.
            pxSize = SBUtils.min(k2, noofbytes);
            SBBufferUtils.sbMove(cph, 0, buffer, offset, pxSize);
            offset = offset + pxSize;
            FWritten = FWritten + pxSize;
            k = k + pxSize;
            noofbytes = noofbytes - pxSize;
            if (pxSize < k2)
            {
                writeToSpool(cph, pxSize, k2 - pxSize);
            }
            // Returns a short count once everything is delivered, and 0 for reads after the end.
            if (FFinalized && (FSpool == null || FSpool.length == 0))
                return k;
        }
        result = k;
        return result;
    }

    @Override
    public long seek(long offset, TSBSeekOrigin origin)
    {
        long result;
        // only reports the length (from end) and the position (from current)
        if (origin.fpcOrdinal() == 2 && offset == 0)
            result = FTotalOut; 
        else
        if (origin.fpcOrdinal() == 1 && offset == 0)
            result = FWritten;
        else
            result = 0;
        // Any other origin, or a nonzero offset, returns 0 and leaves the stream where it is.
        return result;
    }
}
