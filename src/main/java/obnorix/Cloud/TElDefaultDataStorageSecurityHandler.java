package obnorix.Cloud;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElByteArrayList;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElMessageVerifier;
import obnorix.Base.TElRelativeDistinguishedName;
import obnorix.Base.TElStream;
import obnorix.Base.TSBBoolean;

public class TElDefaultDataStorageSecurityHandler extends TElCustomDataStorageSecurityHandler {
    protected byte[] FAuthDigestAlgOID;
    protected byte[] FAuthDigestAlgParams;
    protected byte[] FAuthDigestValue;
    protected byte[] FCachedMACKey;
    protected byte[] FDataEncryptionAlgorithmParams;
    protected TElCustomCertStorage FEncryptionCertificates;
    protected TElCustomCertStorage FSigningCertificates;
    protected TSBDataStorageSecHandlerSignatureFoundEvent FOnSignatureFound = new TSBDataStorageSecHandlerSignatureFoundEvent();
    protected TSBDataStorageSecHandlerSigningPreparedEvent FOnSigningPrepared = new TSBDataStorageSecHandlerSigningPreparedEvent();
    protected int FDataEncryptionAlgorithmInt = 28677;
    protected int FKeyEncryptionAlgorithm = 32767;
    protected ArrayList FKeyProtectionHandlers = new ArrayList();
    protected TElRelativeDistinguishedName FDataProps;
    protected long FDataSize;
    protected TSBDSDataAuthInfoType FAuthInfoType;
    protected TSBDSDigestLocation FAuthDigestLocation;
    protected int FAuthDigestAlgInt;
    protected long FAuthBlockSize;
    protected int FAuthHashSize;
    protected int FAuthKeyLen;
    protected ArrayList FAuthDigests;
    protected boolean FCacheEncryptionKey;
    protected byte[] FCachedEncryptionKey;
    protected byte[] FCachedIV;
    protected TElByteArrayList FGenericEncryptionKeys;
    protected int FVersion;
    protected TElCustomDataStorageEncodingHandler FEncodingHandler;
    protected boolean FReleaseEncodingHandler;
    protected byte[] FEncryptedProtectedUserData;
    protected byte[] FDecryptedProtectedUserData;
    protected byte[] FUnprotectedUserData;
    protected byte[] FSerializedMetadata;
    protected int FSignatureHashAlgorithm;
    protected int FExtraTrailerSpace;
    protected boolean FSignatureFound;
    protected TElMessageVerifier FSignatureVerifier;
    protected int FSignatureVerificationResult;
    protected boolean FObjectIntegrityRecordAvailable;
    protected boolean FMetadataIntegrityRecordAvailable;
    protected TElStream FCurrDecStream;

    static {
        fpc_init_typed_consts_helper();
    }

    public TElDefaultDataStorageSecurityHandler() {
        // FDataProps is created first because the following steps and reset() use it.
        TElRelativeDistinguishedName name = FDataProps = new TElRelativeDistinguishedName();
        FDataSize = 0L;
        name.clear();
        FAuthInfoType = TSBDSDataAuthInfoType.aitNone;
        FAuthDigestLocation = TSBDSDigestLocation.dlLocal;
        FAuthDigestAlgInt = 28932;
        FAuthBlockSize = 1024L;
        FAuthHashSize = 16;
        FAuthKeyLen = 16;
        FAuthDigests = new ArrayList();
        FCacheEncryptionKey = false;
        FCachedEncryptionKey = SBUtils.emptyArray();
        FCachedIV = SBUtils.emptyArray();
        FGenericEncryptionKeys = new TElByteArrayList();
        FVersion = 1;
        FEncodingHandler = null;
        FReleaseEncodingHandler = false;
        FEncryptedProtectedUserData = SBUtils.emptyArray();
        FDecryptedProtectedUserData = SBUtils.emptyArray();
        FUnprotectedUserData = SBUtils.emptyArray();
        FSerializedMetadata = SBUtils.emptyArray();
        FSignatureHashAlgorithm = 28932;
        FExtraTrailerSpace = 0;
        FSignatureFound = false;
        FSignatureVerifier = new TElMessageVerifier(null);
        FSignatureVerificationResult = -1;
        FObjectIntegrityRecordAvailable = false;
        FMetadataIntegrityRecordAvailable = false;
        FCurrDecStream = null;
    }

    @Override
    public void Destroy() {
        // reset must run first: it frees the items held in FAuthDigests and
        // FKeyProtectionHandlers, which needs those lists to still exist when it runs.
        reset();
        {
            // freeAndNil takes an array holder so it can set the field to null; the field is read
            // back from the holder.
            Object[] hr = new Object[] {FAuthDigests};
            SBUtils.freeAndNil(hr);
            FAuthDigests = (ArrayList) hr[0];
        }
        {
            Object[] hr = new Object[] {FKeyProtectionHandlers};
            SBUtils.freeAndNil(hr);
            FKeyProtectionHandlers = (ArrayList) hr[0];
        }
        {
            Object[] hr = new Object[] {FGenericEncryptionKeys};
            SBUtils.freeAndNil(hr);
            FGenericEncryptionKeys = (TElByteArrayList) hr[0];
        }
        {
            Object[] hr = new Object[] {FDataProps};
            SBUtils.freeAndNil(hr);
            FDataProps = (TElRelativeDistinguishedName) hr[0];
        }
        {
            Object[] hr = new Object[] {FSignatureVerifier};
            SBUtils.freeAndNil(hr);
            FSignatureVerifier = (TElMessageVerifier) hr[0];
        }
        {
            // Each byte array passes through a one-element holder so releaseArray can replace it;
            // the result is written back into the field.
            byte[][] ar = new byte[1][];
            system.fpc_initialize_array_dynarr(ar, 0);
            ar[0] = FCachedEncryptionKey;
            SBUtils.releaseArray(ar);
            FCachedEncryptionKey = ar[0];
        }
        {
            byte[][] ar = new byte[1][];
            system.fpc_initialize_array_dynarr(ar, 0);
            ar[0] = FCachedIV;
            SBUtils.releaseArray(ar);
            FCachedIV = ar[0];
        }
        {
            byte[][] ar = new byte[1][];
            system.fpc_initialize_array_dynarr(ar, 0);
            ar[0] = FEncryptedProtectedUserData;
            SBUtils.releaseArray(ar);
            FEncryptedProtectedUserData = ar[0];
        }
        {
            byte[][] ar = new byte[1][];
            system.fpc_initialize_array_dynarr(ar, 0);
            ar[0] = FDecryptedProtectedUserData;
            SBUtils.releaseArray(ar);
            FDecryptedProtectedUserData = ar[0];
        }
        {
            byte[][] ar = new byte[1][];
            system.fpc_initialize_array_dynarr(ar, 0);
            ar[0] = FUnprotectedUserData;
            SBUtils.releaseArray(ar);
            FUnprotectedUserData = ar[0];
        }
        {
            byte[][] ar = new byte[1][];
            system.fpc_initialize_array_dynarr(ar, 0);
            ar[0] = FSerializedMetadata;
            SBUtils.releaseArray(ar);
            FSerializedMetadata = ar[0];
        }
        super.Destroy();
    }

    @Override
    public void reset() {
        super.reset();
        {
            // The guard skips empty lists; the do-while then visits indices 0 to count-1. Items
            // are freed before the list is cleared, so the list never holds freed objects.
            int tmp1ForEachVar100 = FAuthDigests.getCount() - 1;
            if (tmp1ForEachVar100 >= 0) {
                int tmp2ForEachVar100 = -1;
                do {
                    tmp2ForEachVar100++;
                    ((TElDSDataBlockHash) FAuthDigests.getItem(tmp2ForEachVar100)).Free();
                } while (!(tmp1ForEachVar100 <= tmp2ForEachVar100));
            }
        }
        FAuthDigests.clear();
        {
            int tmp1ForEachVar100 = FKeyProtectionHandlers.getCount() - 1;
            if (tmp1ForEachVar100 >= 0) {
                int tmp2ForEachVar100 = -1;
                do {
                    tmp2ForEachVar100++;
                    ((TElDSCustomKeyProtectionHandler) FKeyProtectionHandlers.getItem(tmp2ForEachVar100)).Free();
                } while (!(tmp1ForEachVar100 <= tmp2ForEachVar100));
            }
        }
        FKeyProtectionHandlers.clear();
        // Generic keys and cached key/IV are not freed here. reset leaves FCachedEncryptionKey and
        // FCachedIV in place; clearCache drops them.
        FGenericEncryptionKeys.clear();
        FDataProps.clear();
        FDataSize = 0;
        FAuthInfoType = TSBDSDataAuthInfoType.aitNone;
        FAuthDigestLocation = TSBDSDigestLocation.dlLocal;
        FAuthDigestAlgInt = 28932;
        // reset sets block size and hash size to zero and the signature hash to 28929. The
        // constructor uses 1024, 16 and 28932, so a reset handler does not match a new one.
        FAuthBlockSize = 0;
        FAuthHashSize = 0;
        FVersion = 1;
        FSerializedMetadata = SBUtils.emptyArray();
        // Releasing the encoding handler here means a reset handler no longer refers to one.
        releaseEncodingHandler();
        FKeyEncryptionAlgorithm = 32767;
        FSignatureHashAlgorithm = 28929;
        FSignatureFound = false;
        FSignatureVerificationResult = -1;
        FObjectIntegrityRecordAvailable = false;
        FMetadataIntegrityRecordAvailable = false;
        FCurrDecStream = null;
    }

    /**
     * Frees each handler and then empties the list, as reset does, but leaves the other state
     * alone.
     */
    protected final void clearKeyProtectionHandlers() {
        {
            int tmp1ForEachVar101 = FKeyProtectionHandlers.getCount() - 1;
            if (tmp1ForEachVar101 >= 0) {
                int tmp2ForEachVar101 = -1;
                do {
                    tmp2ForEachVar101++;
                    ((TElDSCustomKeyProtectionHandler) FKeyProtectionHandlers.getItem(tmp2ForEachVar101)).Free();
                } while (!(tmp1ForEachVar101 <= tmp2ForEachVar101));
            }
        }
        FKeyProtectionHandlers.clear();
    }

    @Override
    public byte[] getOID() {
        // A copy of the constant OID is returned, so callers cannot alter the shared value.
        return TByteArrayConst.assign(SBDataStorage.SB_OID_ELDOS_SECINFO_DEFAULT);
    }

    @Override
    protected TElCustomDataStorageSecurityHandler createInstance() {
        // Returns a fresh handler with constructor defaults, not a copy of this one's state.
        return new TElDefaultDataStorageSecurityHandler();
    }

    @Override
    public boolean canDecrypt() {
        boolean result = false;
        // This data encryption algorithm needs no key, so the data can always be decrypted
        if (FDataEncryptionAlgorithmInt == 28682)
            result = true;
        else  {
            {
                int tmp1ForEachVar104 = getKeyProtectionHandlerCount() - 1;
                if (tmp1ForEachVar104 >= 0) {
                    int tmp2ForEachVar104 = -1;
                    do {
                        tmp2ForEachVar104++;
                        // Before asking a handler whether a key is available, each handler is
                        // given what it needs to find one. Enveloped handlers get the encryption
                        // certificates; encrypted-data handlers get the generic keys.
                        if ((getKeyProtectionHandlers(tmp2ForEachVar104) instanceof TElDSEnvelopedDataKeyProtectionHandler))
                            ((TElDSEnvelopedDataKeyProtectionHandler) (getKeyProtectionHandlers(tmp2ForEachVar104))).setCertStorage(FEncryptionCertificates);
                        else  {
                            if ((getKeyProtectionHandlers(tmp2ForEachVar104) instanceof TElDSEncryptedDataKeyProtectionHandler)) {
                                ((TElDSEncryptedDataKeyProtectionHandler) (getKeyProtectionHandlers(tmp2ForEachVar104))).getGenericKeys().clear();
                                {
                                    int tmp1ForEachVar103 = FGenericEncryptionKeys.getCount() - 1;
                                    if (tmp1ForEachVar103 >= 0) {
                                        int tmp2ForEachVar103 = -1;
                                        do {
                                            tmp2ForEachVar103++;
                                            ((TElDSEncryptedDataKeyProtectionHandler) (getKeyProtectionHandlers(tmp2ForEachVar104))).getGenericKeys().add(
                                                    FGenericEncryptionKeys.getItem(tmp2ForEachVar103));
                                        } while (!(tmp1ForEachVar103 <= tmp2ForEachVar103));
                                    }
                                }
                            }
                        }
                        // The search stops at the first handler that reports a key. Handlers after
                        // it are still set up on the next call. With no handlers the result stays
                        // false.
                        if (getKeyProtectionHandlers(tmp2ForEachVar104).keyAvailable()) {
                            result = true;
                            return result;
                        }
                    } while (!(tmp1ForEachVar104 <= tmp2ForEachVar104));
                }
            }
        }
        return result;
    }

    @Override
    public void clearCache() {
        {
            int tmp1ForEachVar105 = getKeyProtectionHandlerCount() - 1;
            if (tmp1ForEachVar105 >= 0) {
                int tmp2ForEachVar105 = -1;
                do {
                    tmp2ForEachVar105++;
                    // Each key protection handler drops its own cache before this handler's cached
                    // key and IV are emptied.
                    getKeyProtectionHandlers(tmp2ForEachVar105).clearCache();
                } while (!(tmp1ForEachVar105 <= tmp2ForEachVar105));
            }
        }
        FCachedEncryptionKey = SBUtils.emptyArray();
        FCachedIV = SBUtils.emptyArray();
    }

    @Override
    protected void writeObject(TElCustomDataStorage writer, TElStream dest, long destSize, TElCustomDataStorageObject parentObject, TObject args) throws ClassNotFoundException {
        try {
            byte[] metadata = new byte[0], encKey = new byte[0], encIV = new byte[0], encMACKey = new byte[0];
            TElStream encStream = null;
            TSBDataStorageProgressFunc progFunc = null;
            // A destSize of zero means the rest of dest. Otherwise the size is capped by what
            // remains: destSize 500 with 2000 bytes left gives 500, and destSize 5000 with 2000
            // left gives 2000.
            if (destSize != 0)
                FDataSize = SBUtils.min(destSize, SBStreams.streamBytesRemaining(dest));
            else
                FDataSize = SBStreams.streamBytesRemaining(dest);
            // Signing and encryption are prepared before the protected user data is encrypted and
            // the write stream is built, because both use the key, IV and MAC key produced here.
            prepareSigning();
            {
                byte[][] tmp1Param = new byte[1][];
                system.fpc_initialize_array_dynarr(tmp1Param, 0);
                tmp1Param[0] = encKey;
                byte[][] tmp2Param = new byte[1][];
                system.fpc_initialize_array_dynarr(tmp2Param, 0);
                tmp2Param[0] = encIV;
                byte[][] tmp3Param = new byte[1][];
                system.fpc_initialize_array_dynarr(tmp3Param, 0);
                tmp3Param[0] = encMACKey;
                // The single-element arrays act as out parameters, so prepareEncryption can hand
                // back new key, IV and MAC key arrays.
                prepareEncryption(tmp1Param,tmp2Param,tmp3Param);
                encKey = tmp1Param[0];
                encIV = tmp2Param[0];
                encMACKey = tmp3Param[0];
            }
            encryptProtectedUserData(encKey, encIV);
            encStream = prepareWriteStream(encKey, encIV, encMACKey, dest, 0, destSize);
            try {
                // Keys are handed to key protection before save(), so the first saved metadata
                // already holds the protected keys.
                prepareKeyEncryption(encKey, encIV, encMACKey);
                metadata = save();
                // The progress callback is bound by method name and signature through reflection.
                // Renaming dsDefaultProgressFunc or changing its parameters breaks this line at
                // run time, not at compile time.
                progFunc = new TSBDataStorageProgressFunc(writer, "dsDefaultProgressFunc", new Class[] { TSBDataStorageOperation.class, long.class, long.class, TObject.class, TSBBoolean.class });
                writer.dsSafeRawWriteObject(encStream, 0, metadata, parentObject, this, args, progFunc);
                // In embedded metadata mode the metadata is not rewritten after the data, so these
                // post-write digests are not stored.
                if (!writer.getEmbeddedMetadataMode())
                {
                    // Ordinal 1 takes a single digest over the whole stream. It is only known once
                    // the stream has been fully written, so the metadata is saved and written a
                    // second time to carry FAuthDigestValue.
                    if (FAuthInfoType.fpcOrdinal() == 1) {
                        if ((encStream instanceof TElChunkedEncryptingStream))
                            FAuthDigestValue = ((TElChunkedEncryptingStream) encStream).getHashResult();
                        metadata = save();
                        writer.dsSetSecMetadata(metadata, parentObject, args);
                    }
                    else  {
                        // Ordinal 2 with local digests copies each per-block digest cached by the
                        // authenticated write stream into FAuthDigests, then rewrites the
                        // metadata. This happens only when the chunked encrypting stream wraps
                        // such a stream; otherwise nothing extra is stored.
                        if ((FAuthInfoType.fpcOrdinal() == 2) &&
                            (FAuthDigestLocation.fpcOrdinal() == 0) &&
                            (encStream instanceof TElChunkedEncryptingStream) &&
                            (((TElChunkedEncryptingStream) encStream).getSourceStream() instanceof TElAuthenticatedDataWriteStream)) {
                            {
                                int tmp1ForEachVar120 = ((TElAuthenticatedDataWriteStream) (((TElChunkedEncryptingStream) encStream).getSourceStream())).getCachedDigests().getCount() - 1;
                                if (tmp1ForEachVar120 >= 0) {
                                    int tmp2ForEachVar120 = -1;
                                    // Block offsets grow by FAuthBlockSize, so with 1024-byte
                                    // blocks the digests are recorded at offsets 0, 1024 and 2048.
                                    long blockStart = 0;
                                    do {
                                        tmp2ForEachVar120++;
                                        FAuthDigests.add_2(
                                                new TElDSDataBlockHash(blockStart, ((TElAuthenticatedDataWriteStream) (((TElChunkedEncryptingStream) encStream).getSourceStream())).getCachedDigests().getItem(tmp2ForEachVar120)));
                                        blockStart += FAuthBlockSize;
                                    } while (!(tmp1ForEachVar120 <= tmp2ForEachVar120));
                                }
                            }
                            metadata = save();
                            writer.dsSetSecMetadata(metadata, parentObject, args);
                        }
                    }
                }
            }
            finally {
                // The finally block frees the stream and releases the metadata and all key
                // material, even when writing fails part way.
                Object[] hr = new Object[] {encStream};
                SBUtils.freeAndNil(hr);
                encStream = (TElStream) hr[0];
                {
                    byte[][] ar = new byte[1][];
                    system.fpc_initialize_array_dynarr(ar, 0);
                    ar[0] = metadata;
                    SBUtils.releaseArray(ar);
                    metadata = ar[0];
                }
                {
                    byte[][] ar = new byte[1][];
                    system.fpc_initialize_array_dynarr(ar, 0);
                    ar[0] = encKey;
                    SBUtils.releaseArray(ar);
                    encKey = ar[0];
                }
                {
                    byte[][] ar = new byte[1][];
                    system.fpc_initialize_array_dynarr(ar, 0);
                    ar[0] = encIV;
                    SBUtils.releaseArray(ar);
                    encIV = ar[0];
                }
                {
                    byte[][] ar = new byte[1][];
                    system.fpc_initialize_array_dynarr(ar, 0);
                    ar[0] = encMACKey;
                    SBUtils.releaseArray(ar);
                    encMACKey = ar[0];
                }
            }
        } catch (Throwable throwable$) { throw rethrow$(throwable$); }
    }

}
