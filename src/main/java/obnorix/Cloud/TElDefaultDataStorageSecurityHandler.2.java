package obnorix.Cloud;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBSymmetricCryptoMode;

public class TElDefaultDataStorageSecurityHandler extends TElCustomDataStorageSecurityHandler {
    protected byte[] FAuthDigestValue;
    protected int FDataEncryptionAlgorithmInt = 28677;
    protected long FDataSize;
    protected TSBDSDataAuthInfoType FAuthInfoType;
    protected TSBDSDigestLocation FAuthDigestLocation;
    protected long FAuthBlockSize;
    protected int FAuthHashSize;
    protected ArrayList FAuthDigests;
    protected TElCustomDataStorageEncodingHandler FEncodingHandler;
    protected TElStream FCurrDecStream;

    @Override
    protected void readBlock(TElCustomDataStorage Storage, long Address, long Size, TElStream TargetStream, long[] Processed, TElCustomDataStorageObject Object, TObject Context) {
        byte[] key = new byte[0];
        byte[] iv = new byte[0];
        byte[] mac = new byte[0];
        byte[] hash = new byte[0];
        long blocksCount = 0;
        long firstBlock = 0;
        TElStream dec = null;
        TElStream hashDec = null;
        long[] procRead = null;
        long blockHashesSize = 0;
        int blocksCountInt = 0;
        TElMemoryStream hashStream = null;
        int hashesSize = 0;
        // Reading a range from the middle of an encoded object needs an encoding handler that can
        // decode at random offsets. Otherwise the read is refused up front rather than yielding
        // wrong data.
        if ((FEncodingHandler != null) && !FEncodingHandler.isFeatureSupported(TSBEncodingHandlerFeature.ehfRandomAccessDecoding))
            throw new EElDataStorageSecurityHandlerError("Random access to encoded objects is not supported");
        // Clamp the request so that it never extends past the stored payload length. Size is
        // treated as payload bytes from here on, before any layout mapping.
        if (FDataSize - Address < Size)
            Size = FDataSize - Address;
        byte[][] keyHldr = new byte[1][];
        system.fpc_initialize_array_dynarr(keyHldr, 0);
        keyHldr[0] = key;
        byte[][] ivHldr = new byte[1][];
        system.fpc_initialize_array_dynarr(ivHldr, 0);
        ivHldr[0] = iv;
        byte[][] macHldr = new byte[1][];
        system.fpc_initialize_array_dynarr(macHldr, 0);
        macHldr[0] = mac;
        prepareDecryption(keyHldr, ivHldr, macHldr);
        key = keyHldr[0];
        iv = ivHldr[0];
        mac = macHldr[0];
        dec = prepareReadStream(key, iv, mac, TargetStream, Address, Size);
        try {
            // While this is set, getProcessingStream hands out this same stream, and
            // releaseProcessingStream leaves it alone. It must be cleared in finally so that a
            // later call builds its own stream.
            FCurrDecStream = dec;
            try {
                // Digests interleaved with the data: map the block range onto the stored layout
                if ((FAuthInfoType.fpcOrdinal() == 2) && (FAuthDigestLocation.fpcOrdinal() == 2)) {
                    // Round up to whole authentication blocks. With a block size of 4096 and a
                    // hash size of 32, a Size of 5000 gives 2 blocks, so 2 * (4096 + 32) = 8256
                    // raw bytes are read.
                    blocksCount = (Size - 1) / FAuthBlockSize + 1;
                    Size = blocksCount * (FAuthBlockSize + FAuthHashSize);
                    // Address is mapped to the start of its block in the interleaved layout. An
                    // address of 5000 falls in block 1 and maps to raw offset 4128. An address
                    // that is not block-aligned is truncated down to its block start.
                    Address = Address / FAuthBlockSize * (FAuthBlockSize + FAuthHashSize);
                }
                // The raw read reports progress through a one-element array. Its result is copied
                // back into Processed.
                procRead = new long[]{Processed[0]};
                TSBDataStorageProgressFunc progressFunc = new TSBDataStorageProgressFunc(Storage, "dsDefaultProgressFunc", new Class[]{TSBDataStorageOperation.class, long.class, long.class, TObject.class, TSBBoolean.class});
                Storage.dsSafeRawReadBlock(Address, Size, dec, procRead, Object, this, Context, progressFunc);
                Processed[0] = procRead[0];
                if ((FAuthInfoType.fpcOrdinal() == 2) && (FAuthDigestLocation.fpcOrdinal() == 2)) {
                    // Nothing was read, so there are no digests to check. Processed stays at 0.
                    if (Processed[0] == 0)
                        return;
                    else
                        if ((Processed[0] < Size) && (dec instanceof TElChunkedDecryptingStream)) {
                            ((TElChunkedDecryptingStream) dec).finalizeOutput();
                            if (((TElChunkedDecryptingStream) dec).getDestStream() instanceof TElAuthenticatedDataReadStream)
                                ((TElAuthenticatedDataReadStream) ((TElChunkedDecryptingStream) dec).getDestStream()).finalizeOutput();
                        }
                    // Report only the payload bytes, without the interleaved digests
                    Processed[0] = Processed[0] - ((Processed[0] - 1) / (FAuthBlockSize + FAuthHashSize) + 1) * FAuthHashSize;
                }
                else
                    if ((FAuthInfoType.fpcOrdinal() == 2) && (FAuthDigestLocation.fpcOrdinal() == 1) && (Processed[0] == 0))
                        return;
                    else
                        if ((FAuthInfoType.fpcOrdinal() == 2) && (FAuthDigestLocation.fpcOrdinal() == 0) && (Processed[0] == 0))
                            return;
                if (FAuthInfoType.fpcOrdinal() == 2) {
                    // The data stream is finalized before the digest check so that the cached
                    // digests cover every block that was read.
                    if (FAuthDigestLocation.fpcOrdinal() == 1) {
                        if (dec instanceof TElChunkedDecryptingStream) {
                            ((TElChunkedDecryptingStream) dec).finalizeOutput();
                            if (((TElChunkedDecryptingStream) dec).getDestStream() instanceof TElAuthenticatedDataReadStream)
                                ((TElAuthenticatedDataReadStream) ((TElChunkedDecryptingStream) dec).getDestStream()).finalizeOutput();
                        }
                        // Digests are stored after the data: read and decrypt those of the requested blocks
                        blockHashesSize = FAuthHashSize * ((Size - 1) / FAuthBlockSize + 1);
                        Address = FDataSize + Address / FAuthBlockSize * FAuthHashSize;
                        Size = blockHashesSize;
                        hashStream = new TElMemoryStream();
                        try {
                            // The digest area is decrypted in CTR mode with the same key and IV at
                            // its own absolute Address. This lets the keystream line up with the
                            // raw position.
                            hashDec = new TElChunkedDecryptingStream(hashStream, FDataEncryptionAlgorithmInt, TSBSymmetricCryptoMode.cmCTR, key, iv, Address, Size, null, false);
                            try {
                                procRead = new long[]{0};
                                progressFunc = new TSBDataStorageProgressFunc();
                                Storage.dsSafeRawReadBlock(Address, Size, hashDec, procRead, Object, this, Context, progressFunc);
                            } finally {
                                Object[] hashDecHolder = new Object[1];
                                hashDecHolder[0] = hashDec;
                                SBUtils.freeAndNil(hashDecHolder);
                                hashDec = (TElStream) hashDecHolder[0];
                            }
                            // The check runs only when authentication digests were actually
                            // collected. It then checks that the stored and computed digest counts
                            // match and that every digest agrees byte for byte. Any mismatch or
                            // short read raises an authentication failure.
                            if (((TElChunkedDecryptingStream) dec).getDestStream() instanceof TElAuthenticatedDataReadStream) {
                                hashesSize = ((TElAuthenticatedDataReadStream) ((TElChunkedDecryptingStream) dec).getDestStream()).getCachedDigests().getCount();
                                // The size check catches truncated or surplus digest data before
                                // the individual digests are compared.
                                if (FAuthHashSize * hashesSize != SBStreams.streamSize(hashStream))
                                    throw new EElDataStorageSecurityHandlerError("Data authentication failed");
                                hashStream.setPosition(0);
                                hash = (byte[]) system.fpc_setlength_dynarr_generic(hash, new byte[FAuthHashSize], false, true);
                                blocksCountInt = ((TElAuthenticatedDataReadStream) ((TElChunkedDecryptingStream) dec).getDestStream()).getCachedDigests().getCount() - 1;
                                if (blocksCountInt >= 0)
                                    for (int i = 0, stop = blocksCountInt; i <= stop; i++) {
                                        if (hashStream.read(hash, 0, (hash == null) ? 0 : (hash.length)) != FAuthHashSize)
                                            throw new EElDataStorageSecurityHandlerError("Data authentication failed");
                                        if (!SBBufferUtils.compareContent(hash, ((byte[]) ((TElAuthenticatedDataReadStream) ((TElChunkedDecryptingStream) dec).getDestStream()).getCachedDigests().getItem(i))))
                                            throw new EElDataStorageSecurityHandlerError("Data authentication failed");
                                    }
                            }
                        } finally {
                            Object[] hashStreamHolder = new Object[1];
                            hashStreamHolder[0] = hashStream;
                            SBUtils.freeAndNil(hashStreamHolder);
                            hashStream = (TElMemoryStream) hashStreamHolder[0];
                        }
                    } else
                        if (FAuthDigestLocation.fpcOrdinal() == 0) {
                            if (Processed[0] == 0)
                                return;
                            if (dec instanceof TElChunkedDecryptingStream) {
                                ((TElChunkedDecryptingStream) dec).finalizeOutput();
                                if (((TElChunkedDecryptingStream) dec).getDestStream() instanceof TElAuthenticatedDataReadStream)
                                    ((TElAuthenticatedDataReadStream) ((TElChunkedDecryptingStream) dec).getDestStream()).finalizeOutput();
                            }
                            // Digests are kept in the header: compare those of the requested blocks
                            if (((TElChunkedDecryptingStream) dec).getDestStream() instanceof TElAuthenticatedDataReadStream) {
                                // firstBlock indexes FAuthDigests, the per-block header digests.
                                // The request must fall inside that list, and the number of
                                // computed digests must equal the number of requested blocks.
                                firstBlock = Address / FAuthBlockSize;
                                blocksCount = (Size - 1) / FAuthBlockSize + 1;
                                hashesSize = ((TElAuthenticatedDataReadStream) ((TElChunkedDecryptingStream) dec).getDestStream()).getCachedDigests().getCount();
                                // A read past the recorded digests, or a read that yields a
                                // different number of blocks, is treated as an authentication
                                // failure rather than being partly checked.
                                if ((hashesSize != blocksCount) || (firstBlock + blocksCount > FAuthDigests.getCount()))
                                    throw new EElDataStorageSecurityHandlerError("Data authentication failed");
                                blocksCountInt = (int) (blocksCount - 1);
                                if (blocksCountInt >= 0) {
                                    for (int i = 0, stop = blocksCountInt; i <= stop; i++) {
                                        if (!SBBufferUtils.compareContent(((TElDSDataBlockHash) FAuthDigests.getItem((int) (firstBlock + i))).getHash(), ((TElAuthenticatedDataReadStream) ((TElChunkedDecryptingStream) dec).getDestStream()).getCachedDigests().getItem(i)))
                                            throw new EElDataStorageSecurityHandlerError("Data authentication failed");
                                    }
                                }
                            }
                        }
                }
            } finally {
                FCurrDecStream = null;
            }
        } finally {
            // Key, IV and MAC material is released, and the decrypting stream freed, even when
            // authentication throws.
            Object[] decHolder = new Object[1];
            decHolder[0] = dec;
            SBUtils.freeAndNil(decHolder);
            dec = (TElStream) decHolder[0];
            byte[][] keyRelease = new byte[1][];
            system.fpc_initialize_array_dynarr(keyRelease, 0);
            keyRelease[0] = key;
            SBUtils.releaseArray(keyRelease);
            key = keyRelease[0];
            byte[][] ivRelease = new byte[1][];
            system.fpc_initialize_array_dynarr(ivRelease, 0);
            ivRelease[0] = iv;
            SBUtils.releaseArray(ivRelease);
            iv = ivRelease[0];
            byte[][] macRelease = new byte[1][];
            system.fpc_initialize_array_dynarr(macRelease, 0);
            macRelease[0] = mac;
            SBUtils.releaseArray(macRelease);
            mac = macRelease[0];
        }
    }

    @Override
    protected void readObject(TElCustomDataStorage Storage, TElStream DataStream, TElCustomDataStorageObject Object, TObject Context) throws ClassNotFoundException {
        byte[] key = new byte[0];
        byte[] iv = new byte[0];
        byte[] mac = new byte[0];
        TElStream dec = null;
        SBUtils.emptyArray();
        byte[][] keyHldr = new byte[1][];
        system.fpc_initialize_array_dynarr(keyHldr, 0);
        keyHldr[0] = key;
        byte[][] ivHldr = new byte[1][];
        system.fpc_initialize_array_dynarr(ivHldr, 0);
        ivHldr[0] = iv;
        byte[][] macHldr = new byte[1][];
        system.fpc_initialize_array_dynarr(macHldr, 0);
        macHldr[0] = mac;
        prepareDecryption(keyHldr, ivHldr, macHldr);
        key = keyHldr[0];
        iv = ivHldr[0];
        mac = macHldr[0];
        // A Size and Address of 0 make the stream cover the whole object from its start.
        dec = prepareReadStream(key, iv, mac, DataStream, 0, 0);
        try {
            FCurrDecStream = dec;
            try {
                TSBDataStorageProgressFunc progressFunc = new TSBDataStorageProgressFunc(Storage, "dsDefaultProgressFunc", new Class[]{TSBDataStorageOperation.class, long.class, long.class, TObject.class, TSBBoolean.class});
                Storage.dsSafeRawReadObject(dec, Object, this, Context, progressFunc);
            } finally {
                FCurrDecStream = null;
            }
            // Verification happens only after the whole object has passed through the decryptor,
            // so every digest and the final hash are available.
            if (dec instanceof TElChunkedDecryptingStream) {
                ((TElChunkedDecryptingStream) dec).finalizeOutput();
                if (((TElChunkedDecryptingStream) dec).getDestStream() instanceof TElAuthenticatedDataReadStream) {
                    ((TElAuthenticatedDataReadStream) ((TElChunkedDecryptingStream) dec).getDestStream()).finalizeOutput();
                    // Header digests must match the computed digests one for one, in order, with
                    // the same total count.
                    if ((FAuthInfoType.fpcOrdinal() == 2) && (FAuthDigestLocation.fpcOrdinal() == 0)) {
                        if (FAuthDigests.getCount() != ((TElAuthenticatedDataReadStream) ((TElChunkedDecryptingStream) dec).getDestStream()).getCachedDigests().getCount())
                            throw new EElDataStorageSecurityHandlerError("Data authentication failed");
                        for (int i = 0, stop = ((TElAuthenticatedDataReadStream) ((TElChunkedDecryptingStream) dec).getDestStream()).getCachedDigests().getCount() - 1; i <= stop; i++) {
                            if (!SBBufferUtils.compareContent((byte[]) (((TElAuthenticatedDataReadStream) ((TElChunkedDecryptingStream) dec).getDestStream()).getCachedDigests().getItem(i)), ((byte[]) (((TElDSDataBlockHash) FAuthDigests.getItem(i)).getHash()))))
                                throw new EElDataStorageSecurityHandlerError("Data authentication failed");
                        }
                    }
                } else
                    if (FAuthInfoType.fpcOrdinal() == 1) {
                        if (!SBBufferUtils.compareContent(((TElChunkedDecryptingStream) dec).getHashResult(), FAuthDigestValue))
                            throw new EElDataStorageSecurityHandlerError("Data authentication failed");
                    }
            }
        } finally {
            Object[] decHolder = new Object[1];
            decHolder[0] = dec;
            SBUtils.freeAndNil(decHolder);
            dec = (TElStream) decHolder[0];
            byte[][] keyRelease = new byte[1][];
            system.fpc_initialize_array_dynarr(keyRelease, 0);
            keyRelease[0] = key;
            SBUtils.releaseArray(keyRelease);
            key = keyRelease[0];
            byte[][] ivRelease = new byte[1][];
            system.fpc_initialize_array_dynarr(ivRelease, 0);
            ivRelease[0] = iv;
            SBUtils.releaseArray(ivRelease);
            iv = ivRelease[0];
            byte[][] macRelease = new byte[1][];
            system.fpc_initialize_array_dynarr(macRelease, 0);
            macRelease[0] = mac;
            SBUtils.releaseArray(macRelease);
            mac = macRelease[0];
        }
    }

    @Override
    protected TElStream getProcessingStream(TElCustomDataStorage Storage, TElStream TargetStream, TElCustomDataStorageObject Object, TObject Context) {
        byte[] key = new byte[0];
        byte[] iv = new byte[0];
        byte[] mac = new byte[0];
        TElStream result = null;
        // During a readBlock or readObject call, the storage receives the stream already set up
        // there. Otherwise a fresh stream is created, and the caller must hand it back through
        // releaseProcessingStream.
        result = FCurrDecStream;
        if (result == null) {
            byte[][] keyHldr = new byte[1][];
            system.fpc_initialize_array_dynarr(keyHldr, 0);
            keyHldr[0] = key;
            byte[][] ivHldr = new byte[1][];
            system.fpc_initialize_array_dynarr(ivHldr, 0);
            ivHldr[0] = iv;
            byte[][] macHldr = new byte[1][];
            system.fpc_initialize_array_dynarr(macHldr, 0);
            macHldr[0] = mac;
            prepareDecryption(keyHldr, ivHldr, macHldr);
            result = prepareReadStream(keyHldr[0], ivHldr[0], macHldr[0], TargetStream, 0, 0);
        }
        return result;
    }

    @Override
    protected void releaseProcessingStream(TElStream Stream) {
        // The shared stream from readBlock or readObject is owned and freed there, so only streams
        // created by getProcessingStream are finalized, checked and freed here.
        if (FCurrDecStream != Stream)
            if (Stream instanceof TElChunkedDecryptingStream) {
                try {
                    ((TElChunkedDecryptingStream) Stream).finalizeOutput();
                    // For whole-object authentication the hash is available only after
                    // finalizeOutput. The stream is freed even when the check fails.
                    if ((FAuthInfoType.fpcOrdinal() == 1) && (Stream instanceof TElChunkedDecryptingStream))
                        if (!SBBufferUtils.compareContent(((TElChunkedDecryptingStream) Stream).getHashResult(), FAuthDigestValue))
                            throw new EElDataStorageSecurityHandlerError("Data authentication failed");
                } finally {
                    Object[] streamHolder = new Object[1];
                    streamHolder[0] = Stream;
                    SBUtils.freeAndNil(streamHolder);
                    Stream = (TElStream) streamHolder[0];
                }
            }
    }

    @Override
    protected TElCustomDataStorageObject copyObject(TElCustomDataStorage Storage, TElCustomDataStorageObject sourceObject, TObject Context) {
        TElCustomDataStorageObject result = null;
        byte[] key = new byte[0];
        byte[] iv = new byte[0];
        byte[] mac = new byte[0];
        byte[] decSaved = null;
        // The copy is written under fresh signing and encryption parameters. These must be
        // prepared before the key material is encrypted and the handler state is saved.
        prepareSigning();
        byte[][] keyHldr = new byte[1][];
        system.fpc_initialize_array_dynarr(keyHldr, 0);
        keyHldr[0] = key;
        byte[][] ivHldr = new byte[1][];
        system.fpc_initialize_array_dynarr(ivHldr, 0);
        ivHldr[0] = iv;
        byte[][] macHldr = new byte[1][];
        system.fpc_initialize_array_dynarr(macHldr, 0);
        macHldr[0] = mac;
        prepareEncryption(keyHldr, ivHldr, macHldr);
        key = keyHldr[0];
        iv = ivHldr[0];
        mac = macHldr[0];
        try {
            prepareKeyEncryption(key, iv, mac);
            // The saved handler state, including the encrypted key, goes with the copy. The buffer
            // is released after the copy whether or not it succeeds.
            decSaved = save();
            try {
                TSBDataStorageProgressFunc progressFunc = new TSBDataStorageProgressFunc(Storage, "dsDefaultProgressFunc", new Class[]{TSBDataStorageOperation.class, long.class, long.class, TObject.class, TSBBoolean.class});
                // The final false argument is passed unchanged to dsRawCopyObject.
                result = Storage.dsRawCopyObject(sourceObject, Context, decSaved, false, progressFunc);
            } finally {
                byte[][] savedRelease = new byte[1][];
                system.fpc_initialize_array_dynarr(savedRelease, 0);
                savedRelease[0] = decSaved;
                SBUtils.releaseArray(savedRelease);
                decSaved = savedRelease[0];
            }
        } finally {
            byte[][] keyRelease = new byte[1][];
            system.fpc_initialize_array_dynarr(keyRelease, 0);
            keyRelease[0] = key;
            SBUtils.releaseArray(keyRelease);
            key = keyRelease[0];
            byte[][] ivRelease = new byte[1][];
            system.fpc_initialize_array_dynarr(ivRelease, 0);
            ivRelease[0] = iv;
            SBUtils.releaseArray(ivRelease);
            iv = ivRelease[0];
            byte[][] macRelease = new byte[1][];
            system.fpc_initialize_array_dynarr(macRelease, 0);
            macRelease[0] = mac;
            SBUtils.releaseArray(macRelease);
            mac = macRelease[0];
        }
        return result;
    }

}
