/*
 * Encrypts and decrypts data storage objects in CTR mode through chunked streams, protects the
 * generated data key with encryption certificates, generic keys or a plain record, and can
 * authenticate the data with one digest or with per-block digests. Writing must run
 * prepareSigning, prepareEncryption, encryptProtectedUserData, prepareWriteStream,
 * prepareKeyEncryption and save in that order, because each step reads fields that earlier steps
 * set. Reading recovers the key through prepareDecryption, builds the stream chain in
 * prepareReadStream and compares digests after the streams are finalized. The save methods write
 * the metadata and the trailer as ASN.1 trees, and the matching process and load methods parse
 * them back.
 */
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
import obnorix.Base.SBBufferUtils;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TSBSymmetricCryptoMode;
import obnorix.Base.SBASN1Tree;
import obnorix.Base.SBConstants;
import obnorix.Base.SBPKCS7Utils;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1CustomTag;
import obnorix.Base.TElASN1SimpleTag;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBPKCS7;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElMessageSigner;
import obnorix.Base.TSBInteger;
import obnorix.Base.TElSymmetricCryptoFactory;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBCRC;
import obnorix.Base.TElHMACKeyMaterial;
import obnorix.Base.TElSymmetricCrypto;
import obnorix.Base.TElSymmetricKeyMaterial;
import obnorix.Base.TSBSymmetricCipherPadding;
import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import obnorix.Base.TElPKCS7Issuer;

public class TElDefaultDataStorageSecurityHandler extends TElCustomDataStorageSecurityHandler {
    /**
     * OID and parameters of the authentication digest algorithm. saveAuthInfo recomputes the OID
     * from FAuthDigestAlgInt on every save. The parameters are set only when auth info is parsed,
     * so they come from the last load or assignAuthSettings.
     */
    protected byte[] FAuthDigestAlgOID;
    protected byte[] FAuthDigestAlgParams;
    /**
     * Single digest for basic authentication. prepareWriteStream empties it, and the encrypting
     * stream's hash fills it after writing. Metadata or the trailer can also supply it. readObject
     * and releaseProcessingStream compare the decrypting stream's hash with it.
     */
    protected byte[] FAuthDigestValue;
    /**
     * MAC key cached next to FCachedEncryptionKey and FCachedIV. generateKeyAndIV reuses all three
     * while any of them is non-empty, and setDataEncryptionKey fills them from imported key
     * material.
     */
    protected byte[] FCachedMACKey;
    /**
     * Holds the data IV wrapped as an ASN.1 OCTET STRING. prepareKeyEncryption stores its second
     * argument here, and every caller in this class passes the IV in that position. internalSave
     * writes it as the parameters of the data cipher AlgorithmIdentifier, and prepareDecryption
     * unwraps it again.
     */
    protected byte[] FDataEncryptionAlgorithmParams;
    /**
     * Certificates the data key is enveloped for when writing. When reading, the same store is
     * handed to each enveloped-data handler. A non-empty store makes a key encryption algorithm
     * mandatory in prepareKeyEncryption.
     */
    protected TElCustomCertStorage FEncryptionCertificates;
    /**
     * When non-null, the trailer is signed. internalSaveTrailer then requires a certificate with a
     * private key, and prepareSigning turns extended authentication off.
     */
    protected TElCustomCertStorage FSigningCertificates;
    /**
     * Optional callbacks. The first receives each signature verification result and may ask for a
     * retry. The second may adjust the TElMessageSigner before it signs. Each one fires only when
     * its method code is set.
     */
    protected TSBDataStorageSecHandlerSignatureFoundEvent FOnSignatureFound = new TSBDataStorageSecHandlerSignatureFoundEvent();
    protected TSBDataStorageSecHandlerSigningPreparedEvent FOnSigningPrepared = new TSBDataStorageSecHandlerSigningPreparedEvent();
    /**
     * Data cipher constant. The value 28682 is the case the code treats as needing no key
     * material: no certificates or generic keys are required, and the key and IV are empty.
     */
    protected int FDataEncryptionAlgorithmInt = 28677;
    /**
     * The code treats 32767 as not set: prepareKeyEncryption throws when it must wrap the key with
     * certificates or generic keys and this value is still set. prepareDecryption overwrites the
     * field with the algorithm of each certificate or generic-key handler it inspects.
     */
    protected int FKeyEncryptionAlgorithm = 32767;
    /**
     * Key protection handlers owned by this object, one per saved key record. reset and
     * clearKeyProtectionHandlers free each handler before clearing the list.
     */
    protected ArrayList FKeyProtectionHandlers = new ArrayList();
    /**
     * Data properties, saved as a relative distinguished name in the data info record.
     */
    protected TElRelativeDistinguishedName FDataProps;
    /**
     * Plain data length. writeObject sets it from the source stream, and the data info record sets
     * it on load. readBlock clips requests to it, and appended digests are read starting at this
     * offset.
     */
    protected long FDataSize;
    protected TSBDSDataAuthInfoType FAuthInfoType;
    protected TSBDSDigestLocation FAuthDigestLocation;
    /**
     * Hash algorithm constant used for authentication digests and for the trailer's metadata
     * digest.
     */
    protected int FAuthDigestAlgInt;
    /**
     * Number of data bytes covered by each digest in extended mode. Stream setup throws when it is
     * 0, and a loaded value must be positive.
     */
    protected long FAuthBlockSize;
    /**
     * Length of each per-block digest. readBlock uses it to map block ranges onto the stored
     * layout when digests are embedded in the data or appended to it.
     */
    protected int FAuthHashSize;
    /**
     * Length of the random MAC key that generateKeyAndIV creates. reset does not change it.
     */
    protected int FAuthKeyLen;
    /**
     * Owned TElDSDataBlockHash entries, one per block, with offsets 0, FAuthBlockSize, 2 *
     * FAuthBlockSize and so on. The list is filled only for digests kept locally in the metadata.
     */
    protected ArrayList FAuthDigests;
    /**
     * When true, generated or imported key material stays cached for later writes. When false,
     * cached material is used once and then cleared.
     */
    protected boolean FCacheEncryptionKey;
    protected byte[] FCachedEncryptionKey;
    protected byte[] FCachedIV;
    /**
     * Raw symmetric keys. Each one gets its own encrypted-data key protection handler. canDecrypt
     * and prepareDecryption copy the whole list into every loaded handler of that kind.
     */
    protected TElByteArrayList FGenericEncryptionKeys;
    /**
     * Format version, 1 or 2. Version 2 adds the encoding and user data fields to the data info
     * record, and prepareWriteStream raises the version to 2 when either of them is used.
     */
    protected int FVersion;
    protected TElCustomDataStorageEncodingHandler FEncodingHandler;
    /**
     * True only when the encoding handler was created from loaded metadata, so that
     * releaseEncodingHandler frees it. setEncodingHandler clears the flag whenever it replaces the
     * handler.
     */
    protected boolean FReleaseEncodingHandler;
    /**
     * Protected user data, in stored form (encrypted unless the cipher is 28682) and in plain
     * form. encryptProtectedUserData and tryDecryptProtectedUserData convert between the two and
     * add or check a CRC32.
     */
    protected byte[] FEncryptedProtectedUserData;
    protected byte[] FDecryptedProtectedUserData;
    /**
     * User data saved unencrypted under context tag [0] in the version 2 data info record.
     */
    protected byte[] FUnprotectedUserData;
    /**
     * Exact bytes of the metadata that was last saved or loaded. calculateMetadataHash hashes them
     * for the trailer's metadata digest.
     */
    protected byte[] FSerializedMetadata;
    protected int FSignatureHashAlgorithm;
    /**
     * Extra bytes added to the trailer size that getMaxTrailerSize reports.
     */
    protected int FExtraTrailerSpace;
    protected boolean FSignatureFound;
    protected TElMessageVerifier FSignatureVerifier;
    /**
     * Stays -1 until a signed trailer is checked. After that it holds the last verifier result,
     * where 0 means success.
     */
    protected int FSignatureVerificationResult;
    /**
     * Set by internalLoadTrailer when the trailer held a usable data digest or metadata digest
     * record.
     */
    protected boolean FObjectIntegrityRecordAvailable;
    protected boolean FMetadataIntegrityRecordAvailable;
    /**
     * Decrypting stream of the read in progress. getProcessingStream hands it out, and
     * releaseProcessingStream leaves it for its owner to free.
     */
    protected TElStream FCurrDecStream;

    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * Defaults: no authentication, local digests, 1024-byte blocks with 16-byte digests and a
     * 16-byte MAC key, version 1, and empty buffers. The empty data properties are cleared once
     * more after creation.
     */
    public TElDefaultDataStorageSecurityHandler() {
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
        // reset runs first because it frees the block digests and key protection handlers held in
        // the lists. The lists themselves are freed just after.
        reset();
        {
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
            // The key cache and each user data buffer go through releaseArray one at a time, and
            // each field takes back whatever releaseArray leaves in the holder.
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
        // Clears the per-object state so the handler can serve another object. Cert storages,
        // generic keys' owner list object, the data cipher, FAuthKeyLen, FCacheEncryptionKey and
        // the cached key material are kept.
        super.reset();
        {
            // Visits indexes 0 to count - 1 and is skipped when the list is empty. Each digest
            // object is freed before the list is cleared.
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
            // Frees the handlers the same way before the list is cleared, as
            // clearKeyProtectionHandlers also does.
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
        // The generic keys themselves are removed, so a handler reused for a new write needs its
        // keys set again.
        FGenericEncryptionKeys.clear();
        FDataProps.clear();
        FDataSize = 0;
        FAuthInfoType = TSBDSDataAuthInfoType.aitNone;
        FAuthDigestLocation = TSBDSDigestLocation.dlLocal;
        FAuthDigestAlgInt = 28932;
        // Unlike in the constructor, block and digest sizes drop to 0 here. Extended
        // authentication therefore needs them set again, because prepareWriteStream and
        // prepareReadStream throw when the block size is 0.
        FAuthBlockSize = 0;
        FAuthHashSize = 0;
        FVersion = 1;
        FSerializedMetadata = SBUtils.emptyArray();
        // Frees the encoding handler only if it was created from loaded metadata, and drops the
        // reference in every case.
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
     * Frees and removes every key protection handler. prepareKeyEncryption calls it before adding
     * the handlers for the current key, so only those handlers are saved.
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
        return TByteArrayConst.assign(SBDataStorage.SB_OID_ELDOS_SECINFO_DEFAULT);
    }

    @Override
    protected TElCustomDataStorageSecurityHandler createInstance() {
        // Returns a new handler with default settings. Nothing is copied from this instance.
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
                // Before each handler is asked, an enveloped-data handler gets the encryption
                // certificate store, and an encrypted-data handler gets its key list replaced by
                // FGenericEncryptionKeys. The answer therefore follows the current key settings.
                // The first handler that reports an available key ends the search with true.
                int tmp1ForEachVar104 = getKeyProtectionHandlerCount() - 1;
                if (tmp1ForEachVar104 >= 0) {
                    int tmp2ForEachVar104 = -1;
                    do {
                        tmp2ForEachVar104++;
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
                        if (getKeyProtectionHandlers(tmp2ForEachVar104).keyAvailable()) {
                            result = true;
                            return result;
                        }
                    } while (!(tmp1ForEachVar104 <= tmp2ForEachVar104));
                }
            }
        }
        // With no handlers, or none that can produce a key, the result stays false unless the
        // cipher is 28682.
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
            // A destSize of 0 means the rest of the source stream. Otherwise the size is capped at
            // what remains: for example, destSize 500 with 300 bytes left gives FDataSize 300.
            if (destSize != 0)
                FDataSize = SBUtils.min(destSize, SBStreams.streamBytesRemaining(dest));
            else
                FDataSize = SBStreams.streamBytesRemaining(dest);
            // Must come before the stream setup, since it can switch extended authentication off
            // when signing certificates are set.
            prepareSigning();
            {
                // The one-element holders let prepareEncryption return new arrays. Their contents
                // are copied back into the locals right after the call.
                byte[][] tmp1Param = new byte[1][];
                system.fpc_initialize_array_dynarr(tmp1Param, 0);
                tmp1Param[0] = encKey;
                byte[][] tmp2Param = new byte[1][];
                system.fpc_initialize_array_dynarr(tmp2Param, 0);
                tmp2Param[0] = encIV;
                byte[][] tmp3Param = new byte[1][];
                system.fpc_initialize_array_dynarr(tmp3Param, 0);
                tmp3Param[0] = encMACKey;
                prepareEncryption(tmp1Param,tmp2Param,tmp3Param);
                encKey = tmp1Param[0];
                encIV = tmp2Param[0];
                encMACKey = tmp3Param[0];
            }
            // Encrypts the protected user data with the new key and IV before save runs, because
            // save serializes the encrypted form.
            encryptProtectedUserData(encKey, encIV);
            // Built before save because it may raise FVersion to 2 and clears FAuthDigestValue,
            // and save reads both. Offset 0 starts a whole-object write.
            encStream = prepareWriteStream(encKey, encIV, encMACKey, dest, 0, destSize);
            try {
                // Creates the key protection handlers for the new key material. save writes them
                // as key records.
                prepareKeyEncryption(encKey, encIV, encMACKey);
                // This first metadata copy holds no digests yet, since they are produced only
                // while the data passes through the streams.
                metadata = save();
                // Progress goes through the storage's dsDefaultProgressFunc, which is bound by
                // name and parameter types.
                progFunc = new TSBDataStorageProgressFunc(writer, "dsDefaultProgressFunc", new Class[] { TSBDataStorageOperation.class, long.class, long.class, TObject.class, TSBBoolean.class });
                writer.dsSafeRawWriteObject(encStream, 0, metadata, parentObject, this, args, progFunc);
                // In embedded metadata mode the metadata is not rewritten after the data.
                // Otherwise the digests known only now are added, and the metadata is saved and
                // stored again.
                if (!writer.getEmbeddedMetadataMode())
                {
                    // Basic authentication: the single digest is taken from the encrypting stream
                    // after all data has passed through it.
                    if (FAuthInfoType.fpcOrdinal() == 1) {
                        if ((encStream instanceof TElChunkedEncryptingStream))
                            FAuthDigestValue = ((TElChunkedEncryptingStream) encStream).getHashResult();
                        metadata = save();
                        writer.dsSetSecMetadata(metadata, parentObject, args);
                    }
                    else  {
                        // Extended authentication with local digests: the authenticated write
                        // stream under the encrypting stream has collected one digest per block,
                        // and these move into FAuthDigests.
                        if ((FAuthInfoType.fpcOrdinal() == 2) &&
                            (FAuthDigestLocation.fpcOrdinal() == 0) &&
                            (encStream instanceof TElChunkedEncryptingStream) &&
                            (((TElChunkedEncryptingStream) encStream).getSourceStream() instanceof TElAuthenticatedDataWriteStream)) {
                            {
                                int tmp1ForEachVar120 = ((TElAuthenticatedDataWriteStream) (((TElChunkedEncryptingStream) encStream).getSourceStream())).getCachedDigests().getCount() - 1;
                                if (tmp1ForEachVar120 >= 0) {
                                    int tmp2ForEachVar120 = -1;
                                    // Each digest records where its block starts. For example, a
                                    // block size of 1024 and three digests give offsets 0, 1024
                                    // and 2048.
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
                // The stream is freed and the key, IV, MAC key and metadata arrays are released
                // even when writing fails.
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
        // A partial read of encoded data needs an encoding handler that supports random access
        // decoding.
        if ((FEncodingHandler != null) && !FEncodingHandler.isFeatureSupported(TSBEncodingHandlerFeature.ehfRandomAccessDecoding))
            throw new EElDataStorageSecurityHandlerError("Random access to encoded objects is not supported");
        // Clips the request at the end of the object. For example, FDataSize 5000, Address 4096
        // and Size 2048 give Size 904.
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
        // Recovers the key, IV and MAC key from the loaded key protection handlers. It throws when
        // no handler can supply key material and the cipher is not 28682.
        prepareDecryption(keyHldr, ivHldr, macHldr);
        key = keyHldr[0];
        iv = ivHldr[0];
        mac = macHldr[0];
        // prepareReadStream checks block alignment in extended mode. For embedded digests it also
        // maps Address and Size onto the stored layout, but only for the decrypting stream; the
        // storage read range is mapped separately below.
        dec = prepareReadStream(key, iv, mac, TargetStream, Address, Size);
        try {
            // Published so that getProcessingStream returns this stream while the storage reads
            // through it. The inner finally clears it.
            FCurrDecStream = dec;
            try {
                // Digests interleaved with the data: map the block range onto the stored layout
                if ((FAuthInfoType.fpcOrdinal() == 2) && (FAuthDigestLocation.fpcOrdinal() == 2)) {
                    // Embedded digests follow each block, so the stored range is larger. For
                    // example, block size 1024, digest size 16, Address 2048 and Size 3000 give 3
                    // blocks, Size 3 * 1040 = 3120 and Address 2 * 1040 = 2080.
                    blocksCount = (Size - 1) / FAuthBlockSize + 1;
                    Size = blocksCount * (FAuthBlockSize + FAuthHashSize);
                    Address = Address / FAuthBlockSize * (FAuthBlockSize + FAuthHashSize);
                }
                procRead = new long[]{Processed[0]};
                TSBDataStorageProgressFunc progressFunc = new TSBDataStorageProgressFunc(Storage, "dsDefaultProgressFunc", new Class[]{TSBDataStorageOperation.class, long.class, long.class, TObject.class, TSBBoolean.class});
                // procRead carries the processed count into the storage call and back out of it.
                Storage.dsSafeRawReadBlock(Address, Size, dec, procRead, Object, this, Context, progressFunc);
                Processed[0] = procRead[0];
                // The embedded-digest count is converted back to payload bytes. For example, 3120
                // stored bytes span 3119 / 1040 + 1 = 3 blocks, so 3120 - 48 = 3072 bytes are
                // reported.
                if ((FAuthInfoType.fpcOrdinal() == 2) && (FAuthDigestLocation.fpcOrdinal() == 2)) {
                    // An empty read leaves nothing to verify. A read shorter than requested means
                    // the end of data was reached, so both streams are finalized before the count
                    // is converted.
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
                // Extended authentication: the block digests produced while reading are compared
                // with stored digests. Their location decides where those stored digests come
                // from.
                if (FAuthInfoType.fpcOrdinal() == 2) {
                    if (FAuthDigestLocation.fpcOrdinal() == 1) {
                        // The data streams are finalized before their cached digests are counted
                        // and compared.
                        if (dec instanceof TElChunkedDecryptingStream) {
                            ((TElChunkedDecryptingStream) dec).finalizeOutput();
                            if (((TElChunkedDecryptingStream) dec).getDestStream() instanceof TElAuthenticatedDataReadStream)
                                ((TElAuthenticatedDataReadStream) ((TElChunkedDecryptingStream) dec).getDestStream()).finalizeOutput();
                        }
                        // Digests are stored after the data: read and decrypt those of the requested blocks
                        blockHashesSize = FAuthHashSize * ((Size - 1) / FAuthBlockSize + 1);
                        // Appended digests sit after FDataSize, one per block. For example, block
                        // size 1024, digest size 16, FDataSize 10240, Address 2048 and Size 3000
                        // give 48 digest bytes read from offset 10240 + 2 * 16 = 10272.
                        Address = FDataSize + Address / FAuthBlockSize * FAuthHashSize;
                        Size = blockHashesSize;
                        hashStream = new TElMemoryStream();
                        try {
                            // The digest area is decrypted on its own, using its stored offset,
                            // into a memory stream that is freed afterwards.
                            hashDec = new TElChunkedDecryptingStream(hashStream, FDataEncryptionAlgorithmInt, TSBSymmetricCryptoMode.cmCTR, key, iv, Address, Size, null, false);
                            try {
                                procRead = new long[]{0};
                                // This internal read uses a progress function with no target
                                // bound.
                                progressFunc = new TSBDataStorageProgressFunc();
                                Storage.dsSafeRawReadBlock(Address, Size, hashDec, procRead, Object, this, Context, progressFunc);
                            } finally {
                                Object[] hashDecHolder = new Object[1];
                                hashDecHolder[0] = hashDec;
                                SBUtils.freeAndNil(hashDecHolder);
                                hashDec = (TElStream) hashDecHolder[0];
                            }
                            if (((TElChunkedDecryptingStream) dec).getDestStream() instanceof TElAuthenticatedDataReadStream) {
                                hashesSize = ((TElAuthenticatedDataReadStream) ((TElChunkedDecryptingStream) dec).getDestStream()).getCachedDigests().getCount();
                                // The decrypted digest bytes must equal one digest for each block
                                // the data stream hashed, and each digest must match the cached
                                // digest at the same position. Any difference throws "Data
                                // authentication failed".
                                if (FAuthHashSize * hashesSize != SBStreams.streamSize(hashStream))
                                    throw new EElDataStorageSecurityHandlerError("Data authentication failed");
                                hashStream.setPosition(0);
                                hash = (byte[]) system.fpc_setlength_dynarr_generic(hash, new byte[FAuthHashSize], false, true);
                                // Reads one digest at a time in block order. A short read from the
                                // memory stream also counts as a failed authentication.
                                blocksCountInt = ((TElAuthenticatedDataReadStream) ((TElChunkedDecryptingStream) dec).getDestStream()).getCachedDigests().getCount() - 1;
                                if (blocksCountInt >= 0)
                                    for (int i = 0, stop = blocksCountInt; i <= stop; i++) {
                                        if (hashStream.read(hash, 0, (hash == null) ? 0 : (hash.length)) != FAuthHashSize)
                                            throw new EElDataStorageSecurityHandlerError("Data authentication failed");
                                        if (!SBBufferUtils.compareContent(hash, (((TElAuthenticatedDataReadStream) ((TElChunkedDecryptingStream) dec).getDestStream()).getCachedDigests().getItem(i))))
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
                            // Local digests: the stored digests come from the metadata, not from
                            // the storage.
                            if (Processed[0] == 0)
                                return;
                            if (dec instanceof TElChunkedDecryptingStream) {
                                ((TElChunkedDecryptingStream) dec).finalizeOutput();
                                if (((TElChunkedDecryptingStream) dec).getDestStream() instanceof TElAuthenticatedDataReadStream)
                                    ((TElAuthenticatedDataReadStream) ((TElChunkedDecryptingStream) dec).getDestStream()).finalizeOutput();
                            }
                            // Digests are kept in the header: compare those of the requested blocks
                            if (((TElChunkedDecryptingStream) dec).getDestStream() instanceof TElAuthenticatedDataReadStream) {
                                // Block i of the read is compared with FAuthDigests[Address /
                                // FAuthBlockSize + i]. For example, Address 2048, Size 3000 and
                                // block size 1024 check entries 2, 3 and 4, and all three entries
                                // must exist.
                                firstBlock = Address / FAuthBlockSize;
                                blocksCount = (Size - 1) / FAuthBlockSize + 1;
                                hashesSize = ((TElAuthenticatedDataReadStream) ((TElChunkedDecryptingStream) dec).getDestStream()).getCachedDigests().getCount();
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
            // The decrypting stream is freed and the key material is released on every path,
            // including failed authentication.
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
        // Offset 0 and size 0 select the whole object. For appended digests, this makes the read
        // stream take them from the end of the data itself.
        dec = prepareReadStream(key, iv, mac, DataStream, 0, 0);
        try {
            // Set while the storage reads, so that getProcessingStream returns this stream. The
            // finally block clears it before any digest check.
            FCurrDecStream = dec;
            try {
                TSBDataStorageProgressFunc progressFunc = new TSBDataStorageProgressFunc(Storage, "dsDefaultProgressFunc", new Class[]{TSBDataStorageOperation.class, long.class, long.class, TObject.class, TSBBoolean.class});
                Storage.dsSafeRawReadObject(dec, Object, this, Context, progressFunc);
            } finally {
                FCurrDecStream = null;
            }
            // Digests are compared only after finalizeOutput has run on the decrypting stream and,
            // if present, on the authenticated stream below it.
            if (dec instanceof TElChunkedDecryptingStream) {
                ((TElChunkedDecryptingStream) dec).finalizeOutput();
                if (((TElChunkedDecryptingStream) dec).getDestStream() instanceof TElAuthenticatedDataReadStream) {
                    ((TElAuthenticatedDataReadStream) ((TElChunkedDecryptingStream) dec).getDestStream()).finalizeOutput();
                    // Local digests: the number of block digests and each digest in order must
                    // equal those kept in the metadata.
                    if ((FAuthInfoType.fpcOrdinal() == 2) && (FAuthDigestLocation.fpcOrdinal() == 0)) {
                        if (FAuthDigests.getCount() != ((TElAuthenticatedDataReadStream) ((TElChunkedDecryptingStream) dec).getDestStream()).getCachedDigests().getCount())
                            throw new EElDataStorageSecurityHandlerError("Data authentication failed");
                        for (int i = 0, stop = ((TElAuthenticatedDataReadStream) ((TElChunkedDecryptingStream) dec).getDestStream()).getCachedDigests().getCount() - 1; i <= stop; i++) {
                            if (!SBBufferUtils.compareContent((((TElAuthenticatedDataReadStream) ((TElChunkedDecryptingStream) dec).getDestStream()).getCachedDigests().getItem(i)), (((TElDSDataBlockHash) FAuthDigests.getItem(i)).getHash())))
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
        // Returns the stream of the read in progress if there is one. Otherwise it builds a new
        // decrypting stream for the whole object over TargetStream, which the caller gives back
        // through releaseProcessingStream.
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
        // A stream equal to FCurrDecStream belongs to readBlock or readObject, which free it
        // themselves. Any other decrypting stream is finalized, checked against FAuthDigestValue
        // under basic authentication, and freed even when that check throws.
        if (FCurrDecStream != Stream)
            if (Stream instanceof TElChunkedDecryptingStream) {
                try {
                    ((TElChunkedDecryptingStream) Stream).finalizeOutput();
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
        // Prepares signing, key material and key protection handlers the way writeObject does,
        // then has the storage copy the object under the newly saved metadata. canCopyWith limits
        // copying to handlers with the same data cipher.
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
            decSaved = save();
            try {
                TSBDataStorageProgressFunc progressFunc = new TSBDataStorageProgressFunc(Storage, "dsDefaultProgressFunc", new Class[]{TSBDataStorageOperation.class, long.class, long.class, TObject.class, TSBBoolean.class});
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

	/**
	 * Loads the security info from a buffer and parses its key, data and authentication records.
	 */
	protected final void processKeyInfo(TElASN1ConstrainedTag tag) {
		// Parses one key record, which must be exactly an OID followed by an OCTET STRING. The OID
		// selects the handler class from the factory, and the octets are that handler's saved
		// state. A handler whose load fails is freed before the error propagates, so only loaded
		// handlers enter the list.
		if ((tag.getCount() != 2) || (!tag.getField(0).checkType((byte)0x06, false)) || (!tag.getField(1).checkType((byte)0x04, false))) {
			throw new EElDataStorageError("Bad key info record");
		}
		byte[] oid = ((TElASN1SimpleTag)tag.getField(0)).getContent();
		byte[] value = ((TElASN1SimpleTag)tag.getField(1)).getContent();
		try {
			TElDSCustomKeyProtectionHandler handler = SBDataStorage.keyProtectionHandlersFactory().createInstance(oid);
			try {
				handler.load(value);
			}
			catch (Throwable e) {
				SBUtils.freeAndNil(new Object[]{ handler });
				throw e;
			}
			FKeyProtectionHandlers.add_2(handler);
		}
		finally {
			SBUtils.releaseArray(new byte[][]{/* by ref */ oid});
			SBUtils.releaseArray(new byte[][]{/* by ref */ value});
		}
	}

	@Override
	protected void internalLoad(byte[] SecurityInfo) {
		byte[] oid = new byte[0];
		byte[] parameters = new byte[0];
		TElASN1ConstrainedTag la_result = new TElASN1ConstrainedTag();
		try {
			// The buffer must parse as a single SEQUENCE with at least five fields, in this order:
			// version, data info, data cipher AlgorithmIdentifier, key records, and auth info.
			if (!la_result.loadFromBuffer(SecurityInfo, 0, (SecurityInfo != null) ? SecurityInfo.length : 0)) {
				throw new EElDataStorageError("Bad security info");
			}
			if ((la_result.getCount() != 1) || (!la_result.getField(0).checkType((byte)0x30, true))) {
				throw new EElDataStorageError("Bad security info");
			}
			TElASN1ConstrainedTag primary = (TElASN1ConstrainedTag)la_result.getField(0);
			if (primary.getCount() < 5) {
				throw new EElDataStorageError("Bad security info");
			}
			if (!primary.getField(0).checkType((byte)0x02, false)) {
				throw new EElDataStorageError("Bad security info");
			}
			// FVersion is set before processDataInfo runs, since that method parses the data info
			// differently for version 1 and version 2.
			FVersion = SBASN1Tree.asn1ReadInteger((TElASN1SimpleTag)primary.getField(0));
			if (!(FVersion == 1 || FVersion == 2)) {
				throw new EElDataStorageError("Bad security info");
			}
			if (!primary.getField(1).checkType((byte)0x30, true)) {
				throw new EElDataStorageError("Bad security info");
			}
			processDataInfo((TElASN1ConstrainedTag)primary.getField(1));
			TElASN1CustomTag wrapper = primary.getField(2);
			byte[][] oidRef = new byte[][]{ oid };
			byte[][] parametersRef = new byte[][]{ parameters };
			int status = SBPKCS7Utils.processAlgorithmIdentifier(wrapper, oidRef, parametersRef, false);
			oid = oidRef[0];
			parameters = parametersRef[0];
			if (status != 0) {
				throw new EElDataStorageError("Bad security info");
			}
			// The parameters hold the IV as an OCTET STRING; prepareDecryption unwraps them later.
			FDataEncryptionAlgorithmParams = parameters;
			SBUtils.releaseArray(new byte[][]{/* by ref */ parameters});
			FDataEncryptionAlgorithmInt = SBConstants.getAlgorithmByOID(oid, false);
			SBUtils.releaseArray(new byte[][]{/* by ref */ oid});
			if (!primary.getField(3).checkType((byte)0x30, true)) {
				throw new EElDataStorageError("Bad security info");
			}
			TElASN1ConstrainedTag keysTag = (TElASN1ConstrainedTag)primary.getField(3);
			// Each SEQUENCE entry becomes one key protection handler. An empty key list adds none,
			// which leaves only the 28682 cipher readable.
			for (int i = 0; i < keysTag.getCount(); i++) {
				if (!keysTag.getField(i).checkType((byte)0x30, true)) {
					throw new EElDataStorageError("Bad security info");
				}
				processKeyInfo((TElASN1ConstrainedTag)keysTag.getField(i));
			}
			if (!primary.getField(4).checkType((byte)0x30, true)) {
				throw new EElDataStorageError("Bad security info");
			}
			processAuthInfo((TElASN1ConstrainedTag)primary.getField(4));
			// Keeps the exact input bytes, so that a metadata digest in the trailer can be checked
			// against them.
			FSerializedMetadata = SBBufferUtils.cloneArray(SecurityInfo);
		}
		finally {
			SBUtils.freeAndNil(new Object[]{ la_result });
		}
	}

	protected final void processDataInfo(TElASN1ConstrainedTag tag) {
		byte[] oid = new byte[0];
		byte[] parameters = new byte[0];
		int status;
		// Version 1 holds exactly the size and the properties. Version 2 holds at least three
		// fields: size, properties, and either an encoding AlgorithmIdentifier or NULL, optionally
		// followed by a SEQUENCE of user data. No other version is parsed here.
		switch (FVersion) {
			case 1 :
			{
				if ((tag.getCount() != 2) || (!tag.getField(0).checkType((byte)0x02, false)) || (!tag.getField(1).checkType((byte)0x30, true))) {
					throw new EElDataStorageError("Bad security info");
				}
				FDataSize = SBASN1Tree.asn1ReadInteger64((TElASN1SimpleTag)tag.getField(0));
				FDataProps.loadFromTag((TElASN1ConstrainedTag)tag.getField(1), false);
				break;
			}
			case 2 :
			{
				if ((tag.getCount() < 3) || (!tag.getField(0).checkType((byte)0x02, false)) || (!tag.getField(1).checkType((byte)0x30, true))) {
					throw new EElDataStorageError("Bad security info");
				}
				FDataSize = SBASN1Tree.asn1ReadInteger64((TElASN1SimpleTag)tag.getField(0));
				FDataProps.loadFromTag((TElASN1ConstrainedTag)tag.getField(1), false);
				if (tag.getField(2).checkType((byte)0x30, true)) {
					TElASN1CustomTag infoTag = tag.getField(2);
					byte[][] oidRef = new byte[][]{ oid };
					byte[][] parametersRef = new byte[][]{ parameters };
					status = SBPKCS7Utils.processAlgorithmIdentifier(infoTag, oidRef, parametersRef, false);
					oid = oidRef[0];
					parameters = parametersRef[0];
					if (status != 0) {
						throw new EElDataStorageError("Bad security info");
					}
					// A handler created from the metadata replaces the current one and is marked
					// as owned, so that releaseEncodingHandler frees it later.
					releaseEncodingHandler();
					FEncodingHandler = SBDataStorage.dataStorageEncodingHandlersFactory().createInstance(oid, parameters);
					FReleaseEncodingHandler = true;
					SBUtils.releaseArray(new byte[][]{/* by ref */ oid});
					SBUtils.releaseArray(new byte[][]{/* by ref */ parameters});
				}
				else {
					if (!tag.getField(2).checkType((byte)0x05, false)) {
						throw new EElDataStorageError("Bad security info");
					}
				}
				if ((tag.getCount() >= 4) && (tag.getField(3).checkType((byte)0x30, true))) {
					TElASN1ConstrainedTag associatedDataTag = (TElASN1ConstrainedTag)tag.getField(3);
					// [0] holds the unprotected user data, [1] the encrypted protected user data
					status = 0;
					// Field [1] is looked for right after [0] when [0] is present, or first
					// otherwise. For example, if only [1] is present, status stays 0 and field 0
					// is tested for tag 0x81.
					if ((associatedDataTag.getCount() > 0) && (associatedDataTag.getField(0).checkType((byte)0x80, false))) {
						status++;
						FUnprotectedUserData = ((TElASN1SimpleTag)associatedDataTag.getField(0)).getContent();
					}
					if ((associatedDataTag.getCount() > status) && (associatedDataTag.getField(status).checkType((byte)0x81, false))) {
						FEncryptedProtectedUserData = ((TElASN1SimpleTag)associatedDataTag.getField(status)).getContent();
					}
				}
				break;
			}
		}
		// Decrypts the protected user data at once if possible. During internalLoad this runs
		// before the data cipher and the key records are read, and getProtectedUserData retries
		// later while the decrypted copy is empty.
		tryDecryptProtectedUserData();
	}

	protected final void processAuthInfo(TElASN1ConstrainedTag tag) {
		try {
			byte[] digestAlgOID = new byte[0];
			byte[] algoParams = new byte[0];
			int status;
			// Auth info is an OID naming the type plus an OCTET STRING holding that type's own
			// ASN.1 encoding. An OID matching none of the three types leaves all authentication
			// fields as they were.
			if ((tag.getCount() != 2) || (!tag.getField(0).checkType((byte)0x06, false)) || (!tag.getField(1).checkType((byte)0x04, false))) {
				throw new EElAuthInfoError("Bad data authentication info");
			}
			byte[] algOID = ((TElASN1SimpleTag)tag.getField(0)).getContent();
			byte[] rawInfo = ((TElASN1SimpleTag)tag.getField(1)).getContent();
			try {
				if (SBBufferUtils.compareContent(algOID, SBDataStorage.SB_OID_ELDOS_AUTHINFO_NONE)) {
					FAuthInfoType = TSBDSDataAuthInfoType.aitNone;
				}
				else if (SBBufferUtils.compareContent(algOID, SBDataStorage.SB_OID_ELDOS_AUTHINFO_BASIC)) {
					FAuthInfoType = TSBDSDataAuthInfoType.aitBasic;
					// Basic type: the octets hold SEQUENCE { AlgorithmIdentifier, OCTET STRING
					// digest }, as saveAuthInfo writes them.
					TElASN1ConstrainedTag varInfoTag = new TElASN1ConstrainedTag();
					try {
						if (!varInfoTag.loadFromBuffer(rawInfo, 0, (rawInfo != null) ? rawInfo.length : 0)) {
							throw new EElAuthInfoError("Bad data authentication info");
						}
						if ((varInfoTag.getCount() != 1) || (!varInfoTag.getField(0).checkType((byte)0x30, true))) {
							throw new EElAuthInfoError("Bad data authentication info");
						}
						TElASN1ConstrainedTag infoTag = (TElASN1ConstrainedTag)varInfoTag.getField(0);
						if ((infoTag.getCount() != 2) || (!infoTag.getField(0).checkType((byte)0x30, true)) || (!infoTag.getField(1).checkType((byte)0x04, false))) {
							throw new EElAuthInfoError("Bad data authentication info");
						}
						byte[][] oidRef = new byte[][]{ digestAlgOID };
						byte[][] paramsRef = new byte[][]{ algoParams };
						status = SBPKCS7Utils.processAlgorithmIdentifier(infoTag.getField(0), oidRef, paramsRef, false);
						digestAlgOID = oidRef[0];
						algoParams = paramsRef[0];
						if (status != 0) {
							throw new EElAuthInfoError("Bad data authentication info");
						}
						FAuthDigestAlgOID = digestAlgOID;
						FAuthDigestAlgParams = algoParams;
						FAuthDigestValue = ((TElASN1SimpleTag)infoTag.getField(1)).getContent();
						FAuthDigestAlgInt = SBConstants.getAlgorithmByOID(digestAlgOID, false);
					}
					finally {
						SBUtils.freeAndNil(new Object[]{ varInfoTag });
					}
				}
				else if (SBBufferUtils.compareContent(algOID, SBDataStorage.SB_OID_ELDOS_AUTHINFO_EXTENDED)) {
					FAuthInfoType = TSBDSDataAuthInfoType.aitExtended;
					// Extended type: SEQUENCE { AlgorithmIdentifier, INTEGER block size, INTEGER
					// digest size, ENUMERATED location }, followed by a SEQUENCE of digests when
					// the location is local.
					TElASN1ConstrainedTag extInfoTag = new TElASN1ConstrainedTag();
					try {
						if (!extInfoTag.loadFromBuffer(rawInfo, 0, (rawInfo != null) ? rawInfo.length : 0)) {
							throw new EElAuthInfoError("Bad data authentication info");
						}
						if ((extInfoTag.getCount() != 1) || (!extInfoTag.getField(0).checkType((byte)0x30, true))) {
							throw new EElAuthInfoError("Bad data authentication info");
						}
						TElASN1ConstrainedTag infoTag = (TElASN1ConstrainedTag)extInfoTag.getField(0);
						if ((infoTag.getCount() < 4) || (!infoTag.getField(0).checkType((byte)0x30, true)) || (!infoTag.getField(1).checkType((byte)0x02, false)) || (!infoTag.getField(2).checkType((byte)0x02, false)) || (!infoTag.getField(3).checkType((byte)0x0A, false))) {
							throw new EElAuthInfoError("Bad data authentication info");
						}
						byte[][] oidRef = new byte[][]{ digestAlgOID };
						byte[][] paramsRef = new byte[][]{ algoParams };
						status = SBPKCS7Utils.processAlgorithmIdentifier(infoTag.getField(0), oidRef, paramsRef, false);
						digestAlgOID = oidRef[0];
						algoParams = paramsRef[0];
						if (status != 0) {
							throw new EElAuthInfoError("Bad data authentication info");
						}
						FAuthDigestAlgOID = digestAlgOID;
						FAuthDigestAlgInt = SBConstants.getAlgorithmByOID(digestAlgOID, false);
						SBUtils.releaseArray(new byte[][]{/* by ref */ digestAlgOID});
						FAuthDigestAlgParams = algoParams;
						SBUtils.releaseArray(new byte[][]{/* by ref */ algoParams});
						FAuthBlockSize = SBASN1Tree.asn1ReadInteger64((TElASN1SimpleTag)infoTag.getField(1));
						long offset = 0L;
						// The block size must be positive, since readBlock and the stream setup
						// divide by it.
						if (FAuthBlockSize <= 0L) {
							throw new EElAuthInfoError("Bad data authentication info");
						}
						FAuthHashSize = SBASN1Tree.asn1ReadInteger((TElASN1SimpleTag)infoTag.getField(2));
						status = SBASN1Tree.asn1ReadInteger((TElASN1SimpleTag)infoTag.getField(3));
						// Location codes are compared on their low byte, matching the c & 0xff
						// that saveAuthInfo writes.
						if (status == (SBDataStorage.SB_DIGEST_LOCATION_LOCAL & 0xff)) {
							FAuthDigestLocation = TSBDSDigestLocation.dlLocal;
						}
						else if (status == (SBDataStorage.SB_DIGEST_LOCATION_APPENDED_TO_DATA & 0xff)) {
							FAuthDigestLocation = TSBDSDigestLocation.dlAppended;
						}
						else if (status == (SBDataStorage.SB_DIGEST_LOCATION_EMBEDDED_TO_DATA & 0xff)) {
							FAuthDigestLocation = TSBDSDigestLocation.dlEmbedded;
						}
						else {
							throw new EElAuthInfoError("Bad data authentication info");
						}
						if (FAuthDigestLocation.fpcOrdinal() == 0) {
							if ((infoTag.getCount() < 5) || (!infoTag.getField(4).checkType((byte)0x30, true))) {
								throw new EElAuthInfoError("Bad data authentication info");
							}
							TElASN1ConstrainedTag hashesTag = (TElASN1ConstrainedTag)infoTag.getField(4);
							// Each OCTET STRING becomes a block digest with offset i *
							// FAuthBlockSize. For example, 1024-byte blocks give offsets 0, 1024
							// and 2048 for the first three entries.
							for (int i = 0; i < hashesTag.getCount(); i++) {
								if (!hashesTag.getField(i).checkType((byte)0x04, false)) {
									throw new EElAuthInfoError("Bad data authentication info");
								}
								FAuthDigests.add_2(new TElDSDataBlockHash(offset, ((TElASN1SimpleTag)hashesTag.getField(i)).getContent()));
								offset += FAuthBlockSize;
							}
						}
					}
					finally {
						SBUtils.freeAndNil(new Object[]{ extInfoTag });
					}
				}
			}
			finally {
				SBUtils.releaseArray(new byte[][]{/* by ref */ algOID});
				SBUtils.releaseArray(new byte[][]{/* by ref */ rawInfo});
			}
		}
		catch (Throwable thrown) {
			// rethrow$ passes any throwable on as it is, checked exceptions included.
			throw rethrow$(thrown);
		}
	}

    // Security handler for data storage objects: serializes the metadata and the trailer, parses the
    // trailer back, computes digests, and signs and verifies signed trailer content.
    @Override
    protected byte[] internalSave() {
        byte[] result = null;
        TElASN1ConstrainedTag fn = null;
        int i;
        TElASN1ConstrainedTag krecord = null;
        TElASN1ConstrainedTag krec = null;
        byte[] buf = new byte[0];

        try {

            fn = new obnorix.Base.TElASN1ConstrainedTag();

            fn.setTagId((byte) 48);

            // Fields are added in the order internalLoad expects: version, data info, data cipher,
            // key records, and auth info.
            SBASN1Tree.asn1WriteInteger((TElASN1SimpleTag) fn.getField(fn.addField(false)), FVersion);

            // saving data info to ASN.1 tree
            saveDataInfo((TElASN1ConstrainedTag) fn.getField(fn.addField(true)));

            // FDataEncryptionAlgorithmParams, which holds the IV as an OCTET STRING, becomes the
            // parameters of this AlgorithmIdentifier.
            SBPKCS7Utils.saveAlgorithmIdentifier((TElASN1ConstrainedTag) fn.getField(fn.addField(true)),
                    SBConstants.getOIDByAlgorithm(FDataEncryptionAlgorithmInt), FDataEncryptionAlgorithmParams,
                    (byte) 0, true);

            // writing list of key info records
            krecord = (TElASN1ConstrainedTag) fn.getField(fn.addField(true));
            krecord.setTagId((byte) 48);

            // Writes one key record per key protection handler, in list order. An empty list
            // writes an empty SEQUENCE.
            for (i = 0; i <= FKeyProtectionHandlers.getCount() - 1; i++) {
                krec = (TElASN1ConstrainedTag) krecord.getField(krecord.addField(true));
                this.saveKeyInfo((TElDSCustomKeyProtectionHandler) FKeyProtectionHandlers.getItem(i), krec);
            }

            // saving authentication data info to ASN.1 tree
            this.saveAuthInfo((TElASN1ConstrainedTag) fn.getField(fn.addField(true)));

            // actual serialization; the first pass only reports the required size
            byte[][] bufRef = new byte[][] { buf };
            int[] size = { 0 };
            fn.saveToBuffer(bufRef, 0, size);
            // The first pass fills size with the space needed. The array is sized to that, written
            // in the second pass, and trimmed to the size that pass reports.
            buf = (byte[]) system.fpc_setlength_dynarr_generic(bufRef[0], new byte[size[0]], false, true);
            bufRef[0] = buf;
            fn.saveToBuffer(bufRef, 0, size);
            buf = (byte[]) system.fpc_setlength_dynarr_generic(bufRef[0], new byte[size[0]], false, true);

            // Keeps a copy of these exact bytes for calculateMetadataHash, so the trailer digest
            // covers what was just saved.
            FSerializedMetadata = SBBufferUtils.cloneArray(buf);

            result = buf;
        } finally {
            Object[] Param5 = new Object[1];
            Param5[0] = fn;
            SBUtils.freeAndNil(Param5);
            fn = (TElASN1ConstrainedTag) Param5[0];
        }
        return result;
    }

    /**
     * Reads SEQUENCE { AlgorithmIdentifier, OCTET STRING }, the shape generateHashStructure
     * writes. Both outputs start empty. The digest is filled whenever the shape matches, but the
     * result is true only if the AlgorithmIdentifier also parses, with its OID returned in
     * algorithmId.
     */
    public final static boolean readHashStructure(DataStorageVars491 scope, TElASN1CustomTag tag, byte[][] algorithmId,
        byte[][] digest) {
        boolean result = false;
        byte[] algorithmParams = new byte[0];

        algorithmId[0] = SBUtils.emptyArray();
        digest[0] = SBUtils.emptyArray();

        if (tag.checkType((byte) 48, true)) {
            TElASN1ConstrainedTag ct = (TElASN1ConstrainedTag) tag;
            if (ct.getCount() == 2
                && ct.getField(0).checkType((byte) 48, true)
                && ct.getField(1).checkType((byte) 4, false)) {

                byte[][] algorithmIdLocal = new byte[][] { algorithmId[0] };
                byte[][] algorithmParamsLocal = new byte[][] { algorithmParams };

                result = SBPKCS7Utils.processAlgorithmIdentifier(ct.getField(0), algorithmIdLocal,
                    algorithmParamsLocal, false) == 0;

                algorithmId[0] = algorithmIdLocal[0];
                algorithmParams = algorithmParamsLocal[0];

                digest[0] = ((TElASN1SimpleTag) ct.getField(1)).getContent();
            }
        }
        return result;
    }

    @Override
    protected void internalLoadTrailer(byte[] trailer) {
        DataStorageVars491 scope = new DataStorageVars491();
        int metadataHashAlgorithmId = 28932;
        byte[] metadataHashAlgorithmOID = new byte[0];
        byte[] storedMetadataHash = new byte[0];
        byte[] metadataHashValue = new byte[0];
        byte[] dataHashAlgorithmOID = new byte[0];
        byte[] dataHashValue = new byte[0];

        byte[] pkcs7Content = new byte[0];

        // Clears earlier results, so that a trailer without records leaves the flags false and
        // FAuthDigestValue empty.
        FSignatureFound = false;
        FSignatureVerificationResult = -1;
        FObjectIntegrityRecordAvailable = false;
        FMetadataIntegrityRecordAvailable = false;
        FAuthDigestValue = new byte[0];

        TElASN1ConstrainedTag fn = new TElASN1ConstrainedTag();
        TElASN1ConstrainedTag contentInfo = null;
        TElASN1ConstrainedTag signedData = null;
        int i;
        boolean hashRead;

        try {
            // A trailer that fails to parse or has an unexpected shape is skipped without error.
            // Only a failed signature or a metadata digest mismatch throws.
            if (fn.loadFromBuffer(trailer, 0, (trailer != null) ? trailer.length : 0)) {
                if (fn.getCount() == 1 && fn.getField(0).checkType((byte) 48, true)) {

                    contentInfo = (TElASN1ConstrainedTag) fn.getField(0);
                    // Expected shape: SEQUENCE { INTEGER 1, SEQUENCE { OID, SEQUENCE content } },
                    // as internalSaveTrailer writes it.
                    if (contentInfo.getCount() == 2
                            && contentInfo.getField(0).checkType((byte) 2, false)
                            && SBBufferUtils.compareContent(((TElASN1SimpleTag) contentInfo.getField(0)).getContent(),
                            SBBufferUtils.getByteArrayFromByte((byte) 0x01))
                            && contentInfo.getField(1).checkType((byte) 48, true)) {

                        contentInfo = (TElASN1ConstrainedTag) contentInfo.getField(1);
                        if (contentInfo.getCount() == 2
                                && contentInfo.getField(0).checkType((byte) 6, false)
                                && contentInfo.getField(1).checkType((byte) 48, true)) {

                            TElASN1ConstrainedTag cti = null;

                            // An unsigned trailer holds the property list directly. A signed one
                            // holds a PKCS#7 signed structure, and its verified content must parse
                            // as one SEQUENCE of properties.
                            if (SBBufferUtils.compareContent(((TElASN1SimpleTag) contentInfo.getField(0)).getContent(), SBPKCS7.SB_OID_PKCS7_DATA)) {

                                cti = (TElASN1ConstrainedTag) contentInfo.getField(1);

                            } else if (SBBufferUtils.compareContent(((TElASN1SimpleTag) contentInfo.getField(0)).getContent(), SBPKCS7.SB_OID_PKCS7_SIGNED_DATA)) {

                                // Throws when verification fails and no retry succeeds. Otherwise
                                // it returns the signed content bytes.
                                pkcs7Content = this.verifyAndExtractContent((TElASN1ConstrainedTag) contentInfo.getField(1));
                                signedData = new obnorix.Base.TElASN1ConstrainedTag();
                                if (signedData.loadFromBuffer(pkcs7Content, 0, (pkcs7Content != null) ? pkcs7Content.length : 0)
                                        && signedData.getCount() == 1
                                        && signedData.getField(0).checkType((byte) 48, true)) {
                                    cti = (TElASN1ConstrainedTag) signedData.getField(0);
                                }
                            }

                            if (cti != null) {
                                for (i = 0; i <= cti.getCount() - 1; i++) {
                                    // Each property is SEQUENCE { OID, value }. Entries of another
                                    // shape and unknown OIDs are skipped.
                                    if (cti.getField(i).checkType((byte) 48, true)) {

                                        TElASN1ConstrainedTag attribute = (TElASN1ConstrainedTag) cti.getField(i);
                                        if (attribute.getCount() == 2
                                                && attribute.getField(0).checkType((byte) 6, false)) {

                                            if (SBBufferUtils.compareContent(((TElASN1SimpleTag) attribute.getField(0)).getContent(),
                                                    SBDataStorage.SB_OID_ELDOS_TRAILER_PROPERTY_DATA_HASH)) {
                                                // reading data hash record

                                                byte[][] dataHashAlgorithmOIDLocal = new byte[][] { dataHashAlgorithmOID };
                                                byte[][] dataHashValueLocal = new byte[][] { dataHashValue };

                                                hashRead = readHashStructure(scope, attribute.getField(1), dataHashAlgorithmOIDLocal, dataHashValueLocal);

                                                dataHashAlgorithmOID = dataHashAlgorithmOIDLocal[0];
                                                dataHashValue = dataHashValueLocal[0];

                                                // The data digest is taken only under basic
                                                // authentication and only when its algorithm equals
                                                // FAuthDigestAlgInt. readObject and
                                                // releaseProcessingStream then compare against it.
                                                if (hashRead
                                                        && SBConstants.getAlgorithmByOID(dataHashAlgorithmOID, false) == FAuthDigestAlgInt
                                                        && FAuthInfoType.fpcOrdinal() == 1) {
                                                    FAuthDigestValue = SBBufferUtils.cloneArray(dataHashValue);
                                                    FObjectIntegrityRecordAvailable = true;
                                                }

                                            } else if (SBBufferUtils.compareContent(((TElASN1SimpleTag) attribute.getField(0)).getContent(),
                                                    SBDataStorage.SB_OID_ELDOS_TRAILER_PROPERTY_METADATA_HASH)) {
                                                // reading metadata hash record

                                                byte[][] metadataHashAlgorithmOIDLocal = new byte[][] { metadataHashAlgorithmOID };
                                                byte[][] metadataHashValueLocal = new byte[][] { metadataHashValue };

                                                hashRead = readHashStructure(scope, attribute.getField(1), metadataHashAlgorithmOIDLocal, metadataHashValueLocal);

                                                metadataHashAlgorithmOID = metadataHashAlgorithmOIDLocal[0];
                                                metadataHashValue = metadataHashValueLocal[0];

                                                // The stored metadata digest is checked after the
                                                // trees are freed. The check hashes
                                                // FSerializedMetadata with the algorithm named in
                                                // the record, so the metadata must be loaded before
                                                // the trailer. Without this record no check is made.
                                                if (hashRead) {
                                                    metadataHashAlgorithmId = SBConstants.getAlgorithmByOID(metadataHashAlgorithmOID, false);
                                                    storedMetadataHash = SBBufferUtils.cloneArray(metadataHashValue);

                                                    FMetadataIntegrityRecordAvailable = true;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } finally {
            Object[] Param6 = new Object[1];
            Param6[0] = fn;
            SBUtils.freeAndNil(Param6);
            fn = (TElASN1ConstrainedTag) Param6[0];
            if (signedData != null) {
                Object[] Param7 = new Object[1];
                Param7[0] = signedData;
                SBUtils.freeAndNil(Param7);
                signedData = (TElASN1ConstrainedTag) Param7[0];
            }
        }

        // verify metadata
        if (((storedMetadataHash != null) ? storedMetadataHash.length : 0) > 0
                && !SBBufferUtils.compareContent(calculateMetadataHash(metadataHashAlgorithmId), storedMetadataHash))
            throw new EElDataStorageSecurityHandlerError("Metadata digest mismatch");
    }

    protected final byte[] calculateMetadataHash(int metadataHashAlgorithmId) {
        // Hashes FSerializedMetadata with the given algorithm constant; a null buffer hashes zero
        // bytes. The hash function is freed even if hashing fails.
        TElHashFunction hashFunc = new TElHashFunction(metadataHashAlgorithmId, (TElCustomCryptoProvider) null);
        try {
            hashFunc.update(FSerializedMetadata, 0, (FSerializedMetadata != null) ? FSerializedMetadata.length : 0);
            return hashFunc.finish();
        } finally {
            hashFunc.Free();
        }
    }

    public final static void addOIDValuePair(DataStorageVars524 scope, TElASN1ConstrainedTag parent, byte[] OID,
        byte[] content) {
        TElASN1ConstrainedTag trailerProperty = null;

        // Appends SEQUENCE { OID, content } to parent. The content tag writes no header of its
        // own, so content must already be complete ASN.1, such as the output of
        // generateHashStructure.
        trailerProperty = (TElASN1ConstrainedTag) parent.getField(parent.addField(true));
        trailerProperty.setTagId((byte) 48);
        TElASN1SimpleTag oidTag = (TElASN1SimpleTag) trailerProperty.getField(trailerProperty.addField(false));
        oidTag.setTagId((byte) 6);
        oidTag.setContent(OID);
        TElASN1SimpleTag contentTag = (TElASN1SimpleTag) trailerProperty.getField(trailerProperty.addField(false));
        contentTag.setWriteHeader(false);
        contentTag.setContent(content);
    }

    public final static byte[] generateHashStructure(DataStorageVars524 scope, int hashAlgorithmId, byte[] hashValue) {
        TElASN1ConstrainedTag algIdTag = null;
        byte[] buf = new byte[0];

        byte[] result = null;

        // Encodes SEQUENCE { AlgorithmIdentifier with empty parameters, OCTET STRING copy of
        // hashValue }, the shape readHashStructure parses. scope.Size carries the length between
        // the two saveToBuffer passes.
        TElASN1ConstrainedTag fn = new TElASN1ConstrainedTag();

        try {

            fn.setTagId((byte) 48);

            algIdTag = (TElASN1ConstrainedTag) fn.getField(fn.addField(true));
            algIdTag.setTagId((byte) 48);
            SBPKCS7Utils.saveAlgorithmIdentifier(algIdTag, SBConstants.getOIDByAlgorithm(hashAlgorithmId), SBUtils.emptyArray(),
                (byte) 0, true);
            TElASN1SimpleTag hashTag = (TElASN1SimpleTag) fn.getField(fn.addField(false));
            hashTag.setTagId((byte) 4);
            hashTag.setContent(SBBufferUtils.cloneArray(hashValue));
            // actual serialization; the first pass only reports the required size
            scope.Size = 0;
            byte[][] bufRef = new byte[][] { buf };
            int[] size = { scope.Size };
            fn.saveToBuffer(bufRef, 0, size);
            scope.Size = size[0];
            buf = (byte[]) system.fpc_setlength_dynarr_generic(bufRef[0], new byte[scope.Size], false, true);
            bufRef[0] = buf;
            size[0] = scope.Size;
            fn.saveToBuffer(bufRef, 0, size);
            scope.Size = size[0];
            buf = (byte[]) system.fpc_setlength_dynarr_generic(bufRef[0], new byte[scope.Size], false, true);
            result = buf;

            return result;
        } finally {
            Object[] Param8 = new Object[1];
            Param8[0] = fn;
            SBUtils.freeAndNil(Param8);
            fn = (TElASN1ConstrainedTag) Param8[0];
        }

    }

    protected final byte[] saveUnsignedTrailerContent() {
        DataStorageVars524 scope = new DataStorageVars524();
        byte[] buf = new byte[0];
        scope.hiddenSize = 0;

        TElASN1ConstrainedTag fn = new TElASN1ConstrainedTag();

        try {

            fn.setTagId((byte) 48);
            // The data digest is added only under basic authentication and only once a digest
            // exists. Otherwise the list holds the metadata digest alone.
            if (this.getAuthInfoType().fpcOrdinal() == 1
                    && ((FAuthDigestValue != null) ? FAuthDigestValue.length : 0) > 0) {

                addOIDValuePair(scope, fn, TByteArrayConst.assign(SBDataStorage.SB_OID_ELDOS_TRAILER_PROPERTY_DATA_HASH),
                    generateHashStructure(scope, FAuthDigestAlgInt, FAuthDigestValue));
            }

            // The metadata digest uses FAuthDigestAlgInt over FSerializedMetadata, so save must
            // run before this for the digest to cover the current metadata.
            addOIDValuePair(scope, fn, TByteArrayConst.assign(SBDataStorage.SB_OID_ELDOS_TRAILER_PROPERTY_METADATA_HASH),
                generateHashStructure(scope, FAuthDigestAlgInt, calculateMetadataHash(FAuthDigestAlgInt)));

            // actual serialization; the first pass only reports the required size
            scope.Size = 0;
            byte[][] bufRef = new byte[][] { buf };
            int[] size = { scope.Size };
            fn.saveToBuffer(bufRef, 0, size);
            scope.Size = size[0];
            buf = (byte[]) system.fpc_setlength_dynarr_generic(bufRef[0], new byte[scope.Size], false, true);
            bufRef[0] = buf;
            size[0] = scope.Size;
            fn.saveToBuffer(bufRef, 0, size);
            scope.Size = size[0];
            buf = (byte[]) system.fpc_setlength_dynarr_generic(bufRef[0], new byte[scope.Size], false, true);

            return buf;
        } finally {
            Object[] Param9 = new Object[1];
            Param9[0] = fn;
            SBUtils.freeAndNil(Param9);
            fn = (TElASN1ConstrainedTag) Param9[0];
        }

    }

    protected final byte[] signContent(byte[] content) {
        TSBInteger signatureLen = new TSBInteger();
        TElMessageSigner signer = null;
        byte[] result = null;
        byte[] signature = new byte[0];

        try {
            // Signs with the signing certificate store at the current UTC time and includes the
            // certificates. FOnSigningPrepared may still change the signer before the first sign
            // call.
            signer = new TElMessageSigner(null);
            signer.setHashAlgorithm(FSignatureHashAlgorithm);
            signer.setSigningTime(SBDateUtils.utcNow());
            signer.setCertStorage(FSigningCertificates);
            signer.setIncludeCertificates(true);
            signer.setSigningOptions((short) 49);
            if (FOnSigningPrepared.method.code != null) {
                FOnSigningPrepared.invoke(this, signer);
            }

            // the first pass only reports the required size
            TSBInteger.assign(0).fpcDeepCopy(signatureLen);
            // The first call, with a length of 0, only reports the length needed. The second call
            // writes the signature, and the final setlength trims the array to the length written.
            signer.sign(content, 0, (content != null) ? content.length : 0, signature, 0, signatureLen, false);
            signature = (byte[]) system.fpc_setlength_dynarr_generic(signature, new byte[TSBInteger.assign(signatureLen)], false, true);

            signer.sign(content, 0, (content != null) ? content.length : 0, signature, 0, signatureLen, false);
            signature = (byte[]) system.fpc_setlength_dynarr_generic(signature, new byte[TSBInteger.assign(signatureLen)], false, true);

            result = signature;
        } finally {
            Object[] Param10 = new Object[1];
            Param10[0] = signer;
            SBUtils.freeAndNil(Param10);
            signer = (TElMessageSigner) Param10[0];
        }
        return result;
    }

    protected final byte[] verifyAndExtractContent(TElASN1ConstrainedTag content) {
        TSBBoolean retry = new TSBBoolean();
        TSBInteger extractedContentLen = new TSBInteger();
        byte[] extractedContent = new byte[0];
        int res;
        byte[] buf = new byte[0];

        byte[] buf2 = new byte[0];

        TSBInteger.assign(0).fpcDeepCopy(extractedContentLen);
        // Encodes the parsed signed structure back into bytes for the verifier, sizing the buffer
        // in two passes as the save methods do.
        content.saveToBuffer(buf, 0, extractedContentLen);

        buf = (byte[]) system.fpc_setlength_dynarr_generic(buf, new byte[TSBInteger.assign(extractedContentLen)], false, true);
        content.saveToBuffer(buf, 0, extractedContentLen);
        buf = (byte[]) system.fpc_setlength_dynarr_generic(buf, new byte[TSBInteger.assign(extractedContentLen)], false, true);

        // Verification looks for certificates in the signing certificate store.
        FSignatureVerifier.setCertStorage(this.getSigningCertificates());

        // the handler may ask to repeat a failed verification
        do {
            // Each attempt sizes the output, verifies into it, and records the result before
            // FOnSignatureFound is notified with success as res == 0, the code, the verifier, and
            // the retry flag. The flag is reset to false before each notification.
            TSBInteger.assign(0).fpcDeepCopy(extractedContentLen);
            FSignatureVerifier.verify(buf, 0, (buf != null) ? buf.length : 0, buf2, 0,
                extractedContentLen);
            buf2 = (byte[]) system.fpc_setlength_dynarr_generic(buf2, new byte[TSBInteger.assign(extractedContentLen)], false, true);

            res = FSignatureVerifier.verify(buf, 0, (buf != null) ? buf.length : 0, buf2, 0,
                extractedContentLen);
            buf2 = (byte[]) system.fpc_setlength_dynarr_generic(buf2, new byte[TSBInteger.assign(extractedContentLen)], false, true);

            TSBBoolean.assign(false).fpcDeepCopy(retry);
            FSignatureFound = true;
            FSignatureVerificationResult = res;
            if (FOnSignatureFound.method.code != null) {
                FOnSignatureFound.invoke(this, res == 0, res, FSignatureVerifier, retry);
            }
        } while (res != 0 && !TSBBoolean.not(retry));

        FSignatureVerificationResult = res;
        // A non-zero final result throws with the verifier code in the message. Result 0 returns
        // the extracted content.
        if (res != 0) {
            throw new EElDataStorageSecurityHandlerError("Signature validation failed (%d)", new Object[] { Integer.valueOf(res) });
        }
        extractedContent = buf2;

        return extractedContent;
    }

  @Override
  protected byte[] internalSaveTrailer()
  {
    byte[] result = new byte[0];
    TElASN1ConstrainedTag signedData = null;
    byte[] toBeSigned = null;
    int c = 0;
    boolean canSign = false;
    // When a signing store is set, at least one of its certificates must have a private key, or
    // this throws. Without a store the trailer is written unsigned as plain PKCS#7 data.
    if (FSigningCertificates != null)
    {
      canSign = false;
      for (c = 0; c <= FSigningCertificates.getCount() - 1; c++)
      {
        if (FSigningCertificates.getCertificate(c).getPrivateKeyExists())
        {
          canSign = true;
          break;
        }
      }
      if (!canSign)
      {
        throw new EElDataStorageSecurityHandlerError("No signing-capable certificate found");
      }
    }
    try
    {
      signedData = new TElASN1ConstrainedTag();
      // Builds SEQUENCE { INTEGER 1, SEQUENCE { OID, content } }, the shape internalLoadTrailer
      // checks.
      signedData.setTagId((byte)48);
      {
        TElASN1SimpleTag with1 = (TElASN1SimpleTag)signedData.getField(signedData.addField(false));
        with1.setTagId((byte)2);
        with1.setContent(SBBufferUtils.getByteArrayFromByte((byte)1));
      }
      {
        TElASN1ConstrainedTag with2 = (TElASN1ConstrainedTag)signedData.getField(signedData.addField(true));
        with2.setTagId((byte)48);
        {
          TElASN1SimpleTag with3 = (TElASN1SimpleTag)with2.getField(with2.addField(false));
          with3.setTagId((byte)6);
          if (!canSign)
          {
            with3.setContent(TByteArrayConst.assign(SBPKCS7.SB_OID_PKCS7_DATA));
          }
          else
          {
            with3.setContent(TByteArrayConst.assign(SBPKCS7.SB_OID_PKCS7_SIGNED_DATA));
          }
        }
        // The property list is built first. When signing, it is replaced by the signer output,
        // which carries the list as its signed content.
        toBeSigned = saveUnsignedTrailerContent();
        if (canSign)
        {
          toBeSigned = signContent(toBeSigned);
        }
        {
          TElASN1SimpleTag with4 = (TElASN1SimpleTag)with2.getField(with2.addField(false));
          // No header is written, so the content bytes become the second field as they are.
          with4.setWriteHeader(false);
          with4.setContent(toBeSigned);
        }
      }
      // the first pass only reports the required size, the second one writes the data
      byte[][] buffer = {result};
      int[] size = {0};
      signedData.saveToBuffer(buffer, 0, size);
      buffer[0] = (byte[])system.fpc_setlength_dynarr_generic(buffer[0], new byte[size[0]], false, true);
      signedData.saveToBuffer(buffer, 0, size);
      result = (byte[])system.fpc_setlength_dynarr_generic(buffer[0], new byte[size[0]], false, true);
    }
    finally
    {
      Object[] objects = {signedData};
      SBUtils.freeAndNil(objects);
      signedData = (TElASN1ConstrainedTag)objects[0];
    }
    return result;
  }

  @Override
  protected int getMaxTrailerSize()
  {
    int result = 0;
    int c = 0;
    // Addition binds tighter than the shift, so this is (64 + digest bytes) * 2. For example, a
    // 256-bit digest gives (64 + 32) * 2 = 192.
    result = 64 + (TElHashFunction.getDigestSizeBits(TElHashFunction.class, FAuthDigestAlgInt, null) >>> 3) << 1;
    if (FSigningCertificates != null)
    {
      for (c = 0; c <= FSigningCertificates.getCount() - 1; c++)
      {
        // Each signing certificate adds 16 bytes plus its encoded size, and a non-null signing
        // store adds 1024 bytes more.
        result += 16 + FSigningCertificates.getCertificate(c).getCertificateSize();
      }
      result += 1024;
    }
    result += FExtraTrailerSpace;
    return result;
  }

  @Override
  protected byte[] getDataEncryptionKey()
  {
    byte[] result = new byte[0];
    byte[] key = new byte[0];
    byte[] iv = new byte[0];
    byte[] macKey = new byte[0];
    byte[] exportedData = new byte[0];
    TElASN1ConstrainedTag envelope = null;
    byte[][] keyHolder = {key};
    byte[][] ivHolder = {iv};
    byte[][] macKeyHolder = {macKey};
    // prepareDecryption returns the key, then the IV unwrapped from
    // FDataEncryptionAlgorithmParams, then the MAC key from the key record. The export is
    // therefore SEQUENCE { key, IV, MAC key } as three OCTET STRINGs.
    prepareDecryption(keyHolder, ivHolder, macKeyHolder);
    key = keyHolder[0];
    iv = ivHolder[0];
    macKey = macKeyHolder[0];
    try
    {
      envelope = new TElASN1ConstrainedTag();
      envelope.setTagId((byte)48);
      {
        TElASN1SimpleTag with1 = (TElASN1SimpleTag)envelope.getField(envelope.addField(false));
        with1.setTagId((byte)4);
        with1.setContent(key);
      }
      {
        TElASN1SimpleTag with2 = (TElASN1SimpleTag)envelope.getField(envelope.addField(false));
        with2.setTagId((byte)4);
        with2.setContent(iv);
      }
      {
        TElASN1SimpleTag with3 = (TElASN1SimpleTag)envelope.getField(envelope.addField(false));
        with3.setTagId((byte)4);
        with3.setContent(macKey);
      }
      // the first pass only reports the required size, the second one writes the data
      byte[][] buffer = {result};
      int[] size = {0};
      envelope.saveToBuffer(buffer, 0, size);
      buffer[0] = (byte[])system.fpc_setlength_dynarr_generic(buffer[0], new byte[size[0]], false, true);
      envelope.saveToBuffer(buffer, 0, size);
      exportedData = (byte[])system.fpc_setlength_dynarr_generic(buffer[0], new byte[size[0]], false, true);
      result = exportedData;
      return result;
    }
    finally
    {
      // The tree is freed and the local key copies are released even if encoding fails.
      Object[] objects = {envelope};
      SBUtils.freeAndNil(objects);
      envelope = (TElASN1ConstrainedTag)objects[0];
      byte[][] release = {key};
      SBUtils.releaseArray(release);
      key = release[0];
      release = new byte[][] {iv};
      SBUtils.releaseArray(release);
      iv = release[0];
      release = new byte[][] {macKey};
      SBUtils.releaseArray(release);
      macKey = release[0];
    }
  }

  @Override
  protected void setDataEncryptionKey(byte[] value)
  {
    TElASN1ConstrainedTag envelope = null;
    boolean valid = false;
    try
    {
      valid = true;
      envelope = new TElASN1ConstrainedTag();
      // Accepts exactly the shape getDataEncryptionKey produces. Anything else sets valid to
      // false, and "Bad key material" is thrown after the tree is freed.
      if (!envelope.loadFromBuffer(value) || (envelope.getCount() != 1) || (!envelope.getField(0).checkType((byte)48, true)) || (((TElASN1ConstrainedTag)envelope.getField(0)).getCount() != 3) || (!((TElASN1ConstrainedTag)envelope.getField(0)).getField(0).checkType((byte)4, false)) || (!((TElASN1ConstrainedTag)envelope.getField(0)).getField(1).checkType((byte)4, false)) || (!((TElASN1ConstrainedTag)envelope.getField(0)).getField(2).checkType((byte)4, false)))
      {
        valid = false;
      }
      else
      {
        // Imported material goes into the cache that generateKeyAndIV reads on the next write.
        // FCacheEncryptionKey decides whether it stays there after that write.
        FCachedEncryptionKey = ((TElASN1SimpleTag)((TElASN1ConstrainedTag)envelope.getField(0)).getField(0)).getContent();
        FCachedIV = ((TElASN1SimpleTag)((TElASN1ConstrainedTag)envelope.getField(0)).getField(1)).getContent();
        FCachedMACKey = ((TElASN1SimpleTag)((TElASN1ConstrainedTag)envelope.getField(0)).getField(2)).getContent();
      }
    }
    finally
    {
      Object[] objects = {envelope};
      SBUtils.freeAndNil(objects);
      envelope = (TElASN1ConstrainedTag)objects[0];
    }
    if (!valid)
    {
      throw new EElDataStorageSecurityHandlerError("Bad key material");
    }
  }

  @Override
  protected void assignAuthSettings(TElCustomDataStorageSecurityHandler value)
  {
    TElASN1ConstrainedTag authInfo = null;
    TElASN1ConstrainedTag dataInfo = null;
    if (!(value instanceof TElDefaultDataStorageSecurityHandler))
    {
      throw new EElDataStorageSecurityHandlerError("Unsupported security handler type");
    }
    // The version is copied first, since processDataInfo parses according to it.
    FVersion = ((TElDefaultDataStorageSecurityHandler)value).FVersion;
    try
    {
      // Copies by round trip: the source's data info and auth info are built as ASN.1 trees and
      // parsed into this handler. This brings over the data size, properties, user data, digest
      // settings and digests, and for version 2 a new encoding handler built from the source's OID
      // and parameters.
      authInfo = new TElASN1ConstrainedTag();
      dataInfo = new TElASN1ConstrainedTag();
      ((TElDefaultDataStorageSecurityHandler)value).saveAuthInfo(authInfo);
      ((TElDefaultDataStorageSecurityHandler)value).saveDataInfo(dataInfo);
      processDataInfo(dataInfo);
      processAuthInfo(authInfo);
    }
    finally
    {
      Object[] objects = {authInfo};
      SBUtils.freeAndNil(objects);
      authInfo = (TElASN1ConstrainedTag)objects[0];
      Object[] objects1 = {dataInfo};
      SBUtils.freeAndNil(objects1);
      dataInfo = (TElASN1ConstrainedTag)objects1[0];
    }
  }

  @Override
  protected boolean canCopyWith(TElCustomDataStorageSecurityHandler value)
  {
    boolean result = false;
    if (!(value instanceof TElDefaultDataStorageSecurityHandler))
    {
      result = false;
    }
    else
    {
      // Only handlers of this class with the same data cipher constant qualify. Other settings may
      // differ.
      result = ((TElDefaultDataStorageSecurityHandler)value).FDataEncryptionAlgorithmInt == FDataEncryptionAlgorithmInt;
    }
    return result;
  }

  protected final void saveDataInfo(TElASN1ConstrainedTag value)
  {
    TElASN1ConstrainedTag dataProps = null;
    TElASN1SimpleTag encodingField = null;
    TElASN1ConstrainedTag encodingParams = null;
    TElASN1ConstrainedTag unprotWrapper = null;
    TElASN1SimpleTag elem = null;
    byte[] oid = new byte[0];
    byte[] encodingParamsBuf = new byte[0];
    value.setTagId((byte)48);
    // Writes the size and the properties, the two fields version 1 has.
    SBASN1Tree.asn1WriteInteger64((TElASN1SimpleTag)value.getField(value.addField(false)),FDataSize);
    dataProps = (TElASN1ConstrainedTag)value.getField(value.addField(true));
    FDataProps.saveToTag(dataProps);
    // Version 2 adds the encoding field, written as NULL when no handler is set, and then either
    // the user data SEQUENCE or another NULL.
    if (FVersion >= 2)
    {
      if (FEncodingHandler == null)
      {
        encodingField = (TElASN1SimpleTag)value.getField(value.addField(false));
        encodingField.setTagId((byte)5);
      }
      else
      {
        oid = FEncodingHandler.getOID();
        encodingParamsBuf = FEncodingHandler.internalSave();
        encodingParams = (TElASN1ConstrainedTag)value.getField(value.addField(true));
        SBPKCS7Utils.saveAlgorithmIdentifier(encodingParams,oid,encodingParamsBuf,(byte)0,true);
        byte[][] release = {oid};
        SBUtils.releaseArray(release);
        oid = release[0];
        release = new byte[][] {encodingParamsBuf};
        SBUtils.releaseArray(release);
        encodingParamsBuf = release[0];
      }
      // Each user data field is written only when non-empty: context tag [0] (0x80) for
      // unprotected data and [1] (0x81) for encrypted protected data. processDataInfo reads them
      // back in that order.
      if (((FEncryptedProtectedUserData != null ? FEncryptedProtectedUserData.length : 0) > 0) || ((FUnprotectedUserData != null ? FUnprotectedUserData.length : 0) > 0))
      {
        unprotWrapper = (TElASN1ConstrainedTag)value.getField(value.addField(true));
        unprotWrapper.setTagId((byte)48);
        if ((FUnprotectedUserData != null ? FUnprotectedUserData.length : 0) > 0)
        {
          elem = (TElASN1SimpleTag)unprotWrapper.getField(unprotWrapper.addField(false));
          elem.setTagId((byte)128);
          elem.setContent(SBBufferUtils.cloneArray(FUnprotectedUserData));
        }
        if ((FEncryptedProtectedUserData != null ? FEncryptedProtectedUserData.length : 0) > 0)
        {
          elem = (TElASN1SimpleTag)unprotWrapper.getField(unprotWrapper.addField(false));
          elem.setTagId((byte)129);
          elem.setContent(SBBufferUtils.cloneArray(FEncryptedProtectedUserData));
        }
      }
      else
      {
        encodingField = (TElASN1SimpleTag)value.getField(value.addField(false));
        encodingField.setTagId((byte)5);
      }
    }
  }

  protected final void saveKeyInfo(TElDSCustomKeyProtectionHandler handler, TElASN1ConstrainedTag value)
  {
    TElASN1SimpleTag tag = null;
    // Writes SEQUENCE { handler OID, OCTET STRING with the handler's saved state }, the record
    // processKeyInfo reads back.
    value.setTagId((byte)48);
    tag = (TElASN1SimpleTag)value.getField(value.addField(false));
    tag.setTagId((byte)6);
    tag.setContent(handler.getOID());
    tag = (TElASN1SimpleTag)value.getField(value.addField(false));
    tag.setTagId((byte)4);
    tag.setContent(handler.save());
  }

  protected final void saveAuthInfo(TElASN1ConstrainedTag value)
  {
    TElASN1SimpleTag oidTag = null;
    TElASN1SimpleTag contentTag = null;
    TElASN1SimpleTag tag = null;
    TElASN1ConstrainedTag inner = null;
    int c = 0;
    byte[] encodedValue = new byte[0];
    // Always writes SEQUENCE { OID, OCTET STRING }. The octets are empty for no authentication and
    // hold an encoded structure for the basic and extended types.
    value.setTagId((byte)48);
    oidTag = (TElASN1SimpleTag)value.getField(value.addField(false));
    oidTag.setTagId((byte)6);
    contentTag = (TElASN1SimpleTag)value.getField(value.addField(false));
    contentTag.setTagId((byte)4);
    if (FAuthInfoType.fpcOrdinal() == 0)
    {
      // no authentication info
      oidTag.setContent(TByteArrayConst.assign(SBDataStorage.SB_OID_ELDOS_AUTHINFO_NONE));
      contentTag.setContent(SBUtils.emptyArray());
    }
    else if (getAuthInfoType().fpcOrdinal() == 1)
    {
      // basic: digest algorithm and a single digest value
      oidTag.setContent(TByteArrayConst.assign(SBDataStorage.SB_OID_ELDOS_AUTHINFO_BASIC));
      try
      {
        inner = new TElASN1ConstrainedTag();
        inner.setTagId((byte)48);
        // The OID is derived from FAuthDigestAlgInt on every save, so a changed algorithm takes
        // effect on the next save. The parameters are those from the last load.
        FAuthDigestAlgOID = SBConstants.getOIDByAlgorithm(FAuthDigestAlgInt);
        SBPKCS7Utils.saveAlgorithmIdentifier((TElASN1ConstrainedTag)inner.getField(inner.addField(true)),FAuthDigestAlgOID,FAuthDigestAlgParams,(byte)0,true);
        tag = (TElASN1SimpleTag)inner.getField(inner.addField(false));
        tag.setTagId((byte)4);
        tag.setContent(FAuthDigestValue);
        byte[][] buffer = {encodedValue};
        int[] size = {0};
        inner.saveToBuffer(buffer, 0, size);
        buffer[0] = (byte[])system.fpc_setlength_dynarr_generic(buffer[0], new byte[size[0]], false, true);
        inner.saveToBuffer(buffer, 0, size);
        encodedValue = (byte[])system.fpc_setlength_dynarr_generic(buffer[0], new byte[size[0]], false, true);
        contentTag.setContent(SBBufferUtils.cloneArray(encodedValue));
        byte[][] release = {encodedValue};
        SBUtils.releaseArray(release);
        encodedValue = release[0];
      }
      finally
      {
        Object[] objects = {inner};
        SBUtils.freeAndNil(objects);
        inner = (TElASN1ConstrainedTag)objects[0];
      }
    }
    else if (getAuthInfoType().fpcOrdinal() == 2)
    {
      // extended: per-block digests with their location
      oidTag.setContent(TByteArrayConst.assign(SBDataStorage.SB_OID_ELDOS_AUTHINFO_EXTENDED));
      try
      {
        inner = new TElASN1ConstrainedTag();
        inner.setTagId((byte)48);
        FAuthDigestAlgOID = SBConstants.getOIDByAlgorithm(FAuthDigestAlgInt);
        SBPKCS7Utils.saveAlgorithmIdentifier((TElASN1ConstrainedTag)inner.getField(inner.addField(true)),FAuthDigestAlgOID,FAuthDigestAlgParams,(byte)0,true);
        tag = (TElASN1SimpleTag)inner.getField(inner.addField(false));
        SBASN1Tree.asn1WriteInteger64(tag,FAuthBlockSize);
        tag = (TElASN1SimpleTag)inner.getField(inner.addField(false));
        SBASN1Tree.asn1WriteInteger(tag,FAuthHashSize);
        tag = (TElASN1SimpleTag)inner.getField(inner.addField(false));
        // Maps the location ordinal to its stored code. An unknown ordinal throws.
        switch (FAuthDigestLocation.fpcOrdinal())
        {
          case 0 : 
            c = SBDataStorage.SB_DIGEST_LOCATION_LOCAL;
          break;
          case 1 : 
            c = SBDataStorage.SB_DIGEST_LOCATION_APPENDED_TO_DATA;
          break;
          case 2 : 
            c = SBDataStorage.SB_DIGEST_LOCATION_EMBEDDED_TO_DATA;
          break;
          default : 
            throw new EElAuthInfoError("Internal error");
        }
        SBASN1Tree.asn1WriteInteger(tag,c & 0xff);
        // The value is written as an INTEGER and then retagged as ENUMERATED (10), which
        // processAuthInfo expects.
        tag.setTagId((byte)10);
        // locally kept digests are stored in the auth info itself
        if (FAuthDigestLocation.fpcOrdinal() == 0)
        {
          {
            TElASN1ConstrainedTag with5 = (TElASN1ConstrainedTag)inner.getField(inner.addField(true));
            with5.setTagId((byte)48);
            for (c = 0; c <= FAuthDigests.getCount() - 1; c++)
            {
              tag = (TElASN1SimpleTag)with5.getField(with5.addField(false));
              tag.setTagId((byte)4);
              tag.setContent(((TElDSDataBlockHash)FAuthDigests.getItem(c)).getHash());
            }
          }
        }
        // Two passes, as elsewhere: the first finds the size, the second writes, and the result is
        // trimmed to the size written.
        byte[][] buffer = {encodedValue};
        int[] size = {0};
        inner.saveToBuffer(buffer, 0, size);
        buffer[0] = (byte[])system.fpc_setlength_dynarr_generic(buffer[0], new byte[size[0]], false, true);
        inner.saveToBuffer(buffer, 0, size);
        encodedValue = (byte[])system.fpc_setlength_dynarr_generic(buffer[0], new byte[size[0]], false, true);
        contentTag.setContent(SBBufferUtils.cloneArray(encodedValue));
        byte[][] release = {encodedValue};
        SBUtils.releaseArray(release);
        encodedValue = release[0];
      }
      finally
      {
        Object[] objects = {inner};
        SBUtils.freeAndNil(objects);
        inner = (TElASN1ConstrainedTag)objects[0];
      }
    }
  }

  protected final void prepareSigning()
  {
    // When signing certificates are set, any type other than none or basic becomes none, so signed
    // objects get no per-block digests. The trailer can carry only a basic data digest.
    if (FSigningCertificates != null)
    {
      if (FAuthInfoType.fpcOrdinal() != 0 && FAuthInfoType.fpcOrdinal() != 1)
      {
        FAuthInfoType = TSBDSDataAuthInfoType.aitNone;
      }
    }
  }

    protected final void prepareEncryption(byte[][] keyRef, byte[][] ivRef, byte[][] macAlgorithmKeyRef)
    {
        // Key material is required unless the cipher is 28682: either a non-empty encryption
        // certificate store or at least one generic key.
        if ((this.FDataEncryptionAlgorithmInt != 28682) && ((this.FEncryptionCertificates == null || this.FEncryptionCertificates.getCount() == 0) && this.FGenericEncryptionKeys.getCount() == 0))
            throw new EElDataStorageSecurityHandlerError("No encryption key material found");
        // Rejects a data cipher without a known OID, since internalSave must write one in the
        // AlgorithmIdentifier.
        byte[] dental = obnorix.Base.SBConstants.getOIDByAlgorithm(this.FDataEncryptionAlgorithmInt);
        if (((dental != null) ? dental.length : 0) == 0)
            throw new EElDataStorageSecurityHandlerError("Unsupported data encryption algorithm");
        // When generic keys are present, the key cipher must also map to an OID.
        if (this.FGenericEncryptionKeys.getCount() > 0)
        {
            byte[] keental = obnorix.Base.SBConstants.getOIDByAlgorithm(this.FKeyEncryptionAlgorithm);
            if (((keental != null) ? keental.length : 0) == 0)
                throw new EElDataStorageSecurityHandlerError("Unsupported key encryption algorithm");
        }
        byte[][] keyRef_ = new byte[][] {keyRef[0]};
        byte[][] ivRef_ = new byte[][] {ivRef[0]};
        byte[][] macAlgorithmKeyRef_ = new byte[][] {macAlgorithmKeyRef[0]};
        // Generates fresh key material or reuses cached material; see generateKeyAndIV.
        generateKeyAndIV(keyRef_, ivRef_, macAlgorithmKeyRef_);
        keyRef[0] = keyRef_[0];
        ivRef[0] = ivRef_[0];
        macAlgorithmKeyRef[0] = macAlgorithmKeyRef_[0];
    }

    protected final void prepareKeyEncryption(byte[] key, byte[] dataAlgorithmParams, byte[] iv)
    {
        if ((this.FDataEncryptionAlgorithmInt != 28682) && ((this.FEncryptionCertificates == null || this.FEncryptionCertificates.getCount() == 0) && this.FGenericEncryptionKeys.getCount() == 0))
            throw new EElDataStorageSecurityHandlerError("No encryption key material found");
        // Builds the protected key record SEQUENCE { OCTET STRING key, OCTET STRING third argument
        // } followed by a CRC32 that extractKey checks. Callers pass the MAC key third and the IV
        // second, and the IV goes to FDataEncryptionAlgorithmParams instead of the record.
        byte[] algData = obnorix.Base.SBASN1Tree.formatAttributeValue(4, key);
        byte[] ivData = obnorix.Base.SBASN1Tree.formatAttributeValue(4, iv);
        byte[] tmp = obnorix.Base.SBBufferUtils.sbConcatArrays(algData, ivData);
        byte[] keyData = addChecksumToKey(obnorix.Base.SBASN1Tree.formatAttributeValue(48, tmp));
        obnorix.Base.SBUtils.releaseArray(new byte[][] {algData});
        obnorix.Base.SBUtils.releaseArray(new byte[][] {ivData});
        obnorix.Base.SBUtils.releaseArray(new byte[][] {tmp});
        try
        {
            this.FDataEncryptionAlgorithmParams = obnorix.Base.SBASN1Tree.formatAttributeValue(4, dataAlgorithmParams);
            // Old handlers are freed, so that only handlers for this key are saved.
            clearKeyProtectionHandlers();
            // One enveloped-data handler covers the whole certificate store. The key cipher must
            // be set before it is used.
            if (this.FEncryptionCertificates != null && this.FEncryptionCertificates.getCount() > 0)
            {
                if (this.FKeyEncryptionAlgorithm == 32767)
                    throw new EElDataStorageSecurityHandlerError("Key encryption algorithm is not set");
                TElDSEnvelopedDataKeyProtectionHandler handler = new TElDSEnvelopedDataKeyProtectionHandler();
                handler.setCertStorage(this.FEncryptionCertificates);
                handler.setAlgorithm(this.FKeyEncryptionAlgorithm);
                // Key cipher 28676 is given a 128-bit key length on the handler.
                if (this.FKeyEncryptionAlgorithm == 28676)
                    handler.setBitsInKey(128);
                handler.setKey(keyData);
                addKeyProtectionHandler(handler);
            }
            // Each generic key gets its own encrypted-data handler, so any one of those keys can
            // recover the data key later.
            for (int i_ = 0, stop_ = this.FGenericEncryptionKeys.getCount() - 1; i_ <= stop_; i_++)
            {
                if (this.FKeyEncryptionAlgorithm == 32767)
                    throw new EElDataStorageSecurityHandlerError("Key encryption algorithm is not set");
                TElDSEncryptedDataKeyProtectionHandler handler = new TElDSEncryptedDataKeyProtectionHandler();
                handler.setEncryptionKey(this.FGenericEncryptionKeys.getItem(i_));
                handler.setAlgorithm(this.FKeyEncryptionAlgorithm);
                if (this.FKeyEncryptionAlgorithm == 28676)
                    handler.setBitsInKey(128);
                handler.setKey(keyData);
                addKeyProtectionHandler(handler);
            }
            // For the 28682 cipher a plain handler holds the record, so reading back needs no
            // certificates or generic keys.
            if (this.FDataEncryptionAlgorithmInt == 28682)
            {
                TElDSPlainKeyProtectionHandler handler = new TElDSPlainKeyProtectionHandler();
                handler.setKey(keyData);
                addKeyProtectionHandler(handler);
            }
        }
        finally
        {
            obnorix.Base.SBUtils.releaseArray(new byte[][] {keyData});
        }
    }

    protected final void prepareDecryption(byte[][] keyRef, byte[][] dataEncryptionAlgorithmParamsRef, byte[][] ivRef)
    {
        byte[] keyBuf = new byte[0];
        // Tries the handlers in list order. Each handler first gets the current certificate store
        // or generic keys, and its key cipher is copied into FKeyEncryptionAlgorithm. The first
        // handler that reports a key supplies it.
        for (int i = 0, stop_ = getKeyProtectionHandlerCount() - 1; i <= stop_; i++)
        {
            int j = 0, stop__ = 0;
            if (this.getKeyProtectionHandlers(i) instanceof TElDSEnvelopedDataKeyProtectionHandler)
            {
                (((TElDSEnvelopedDataKeyProtectionHandler)(this.getKeyProtectionHandlers(i)))).setCertStorage(this.FEncryptionCertificates);
                this.FKeyEncryptionAlgorithm = (((TElDSEnvelopedDataKeyProtectionHandler)(this.getKeyProtectionHandlers(i)))).getAlgorithm();
            }
            else
            {
                if (this.getKeyProtectionHandlers(i) instanceof TElDSEncryptedDataKeyProtectionHandler)
                {
                    (((TElDSEncryptedDataKeyProtectionHandler)(this.getKeyProtectionHandlers(i)))).getGenericKeys().clear();
                    for (j = 0, stop__ = this.FGenericEncryptionKeys.getCount() - 1; j <= stop__; j++)
                        (((TElDSEncryptedDataKeyProtectionHandler)(this.getKeyProtectionHandlers(i)))).getGenericKeys().add(this.FGenericEncryptionKeys.getItem(j));
                    this.FKeyEncryptionAlgorithm = (((TElDSEncryptedDataKeyProtectionHandler)(this.getKeyProtectionHandlers(i)))).getAlgorithm();
                }
            }
            try
            {
                if (this.getKeyProtectionHandlers(i).keyAvailable())
                {
                    keyBuf = this.getKeyProtectionHandlers(i).getKey();
                    break;
                }
            }
            catch (Exception ee)
            {
                // A handler error is rethrown only when defaultExceptionHandler says so; otherwise
                // the next handler is tried.
                if (obnorix.Base.SBBaseClasses.defaultExceptionHandler(ee, this.getInternalObjectID()))
                    throw ee;
            }
        }
        // Without a key, any cipher other than 28682 throws.
        if (((keyBuf != null) ? keyBuf.length : 0) == 0 && this.FDataEncryptionAlgorithmInt != 28682)
            throw new EElDataStorageSecurityHandlerError("Failed to extract key material");
        // Checks and strips the trailing CRC32. Fewer than 4 bytes or a mismatch throws "Bad key
        // material".
        byte[] extractedKey = extractKey(keyBuf);
        try
        {
            TElASN1ConstrainedTag tmpTag = null;
            tmpTag = new TElASN1ConstrainedTag();
            try
            {
                if (!tmpTag.loadFromBuffer(extractedKey, 0, (extractedKey != null) ? extractedKey.length : 0))
                    throw new EElDataStorageSecurityHandlerError("Failed to extract key material");
                if (tmpTag.getCount() != 1 || !tmpTag.getField(0).checkType((byte)48, true))
                    throw new EElDataStorageSecurityHandlerError("Failed to extract key material");
                TElASN1ConstrainedTag subTag = (obnorix.Base.TElASN1ConstrainedTag)tmpTag.getField(0);
                // The record must hold exactly two OCTET STRINGs: the key first and the MAC key
                // second, as prepareKeyEncryption wrote them. The MAC key goes to the third
                // argument.
                if (subTag.getCount() != 2 || !subTag.getField(0).checkType((byte)4, false) || !subTag.getField(1).checkType((byte)4, false))
                    throw new EElDataStorageSecurityHandlerError("Failed to extract key material");
                keyRef[0] = (((obnorix.Base.TElASN1SimpleTag)(subTag.getField(0)))).getContent();
                ivRef[0] = (((obnorix.Base.TElASN1SimpleTag)(subTag.getField(1)))).getContent();
            }
            finally
            {
                obnorix.Base.SBUtils.freeAndNil(new Object[] {tmpTag});
            }
            // The second argument receives the IV unwrapped from FDataEncryptionAlgorithmParams.
            dataEncryptionAlgorithmParamsRef[0] = obnorix.Base.SBASN1Tree.unformatAttributeValue(this.FDataEncryptionAlgorithmParams, new int[1]);
        }
        finally
        {
            obnorix.Base.SBUtils.releaseArray(new byte[][] {keyBuf});
            obnorix.Base.SBUtils.releaseArray(new byte[][] {extractedKey});
        }
    }

    protected final TElStream prepareWriteStream(byte[] key, byte[] initCtr, byte[] authKey, TElStream srcStream, long offset, long size)
    {
        TElStream getPrepareStream = null;
        boolean readStream = false;
        // Stacks streams over srcStream: an encoding stream, or an authenticated write stream in
        // extended mode, or nothing. A CTR encrypting stream always goes on top and receives the
        // plain data first.
        TSBAuthenticatedDataDigestsLocation digestsLocation = TSBAuthenticatedDataDigestsLocation.addlNoDigests;
        // auth info type ordinal 2: extended authentication information
        if (this.FAuthInfoType.fpcOrdinal() == 2 && this.FEncodingHandler != null && !this.FEncodingHandler.isFeatureSupported(TSBEncodingHandlerFeature.ehfRandomAccessEncoding))
            throw new EElDataStorageSecurityHandlerError("Extended authentication information is not supported by the selected encoding handler");
        // Encoding is used only without extended authentication. It requires offset 0, forces
        // version 2 so the encoding field is saved, and passes a size of -1 to the encrypting
        // stream.
        if (this.FAuthInfoType.fpcOrdinal() != 2 && this.FEncodingHandler != null)
        {
            if (offset != 0)
                throw new EElDataStorageEncodingHandlerError("Random access to encoded objects is not supported");
            getPrepareStream = this.FEncodingHandler.createEncodingStream(srcStream, size, false);
            this.FVersion = 2;
            readStream = true;
            size = -1;
        }
        else
        {
            if (this.FAuthInfoType.fpcOrdinal() != 2)
                getPrepareStream = srcStream;
            else
            {
                if (this.FAuthBlockSize == 0)
                    throw new EElDataStorageSecurityHandlerError("Bad block size");
                // For example, a block size of 1024 accepts offset 3072 and rejects 3000. The
                // authenticated stream then starts at block offset / block size, which is 3.
                if (offset % this.FAuthBlockSize != 0)
                    throw new EElDataStorageSecurityHandlerError("Offset should be a multiple of block size");
                // digest location ordinal 1: appended, 2: embedded, otherwise external
                if (this.FAuthDigestLocation.fpcOrdinal() == 1)
                    digestsLocation = TSBAuthenticatedDataDigestsLocation.addlAppended;
                else
                {
                    if (this.FAuthDigestLocation.fpcOrdinal() == 2)
                        digestsLocation = TSBAuthenticatedDataDigestsLocation.addlEmbedded;
                    else
                        digestsLocation = TSBAuthenticatedDataDigestsLocation.addlExternal;
                }
                // The authenticated stream gets the digest algorithm, the block and digest sizes,
                // the location, the MAC key, the first block index and the size.
                getPrepareStream = new TElAuthenticatedDataWriteStream(srcStream, this.FAuthDigestAlgInt, this.FAuthBlockSize, this.FAuthHashSize, digestsLocation, authKey, offset / this.FAuthBlockSize, size, null);
                readStream = true;
            }
        }
        // User data exists only in the version 2 data info, so either kind of user data forces
        // version 2.
        if (((this.FDecryptedProtectedUserData != null) ? this.FDecryptedProtectedUserData.length : 0) > 0 || ((this.FUnprotectedUserData != null) ? this.FUnprotectedUserData.length : 0) > 0)
            this.FVersion = 2;
        TElChunkedEncryptingStream encStream = new TElChunkedEncryptingStream(getPrepareStream, this.FDataEncryptionAlgorithmInt, TSBSymmetricCryptoMode.cmCTR, key, initCtr, offset, size, null, readStream);
        // In basic mode the encrypting stream hashes the data, and the event copies the result
        // into FAuthDigestValue when it is ready.
        if (this.FAuthInfoType.fpcOrdinal() == 1)
        {
            encStream.setHashAlgorithm(this.FAuthDigestAlgInt);
            TNotifyEvent event;
            event = new TNotifyEvent(this, "handleEncStreamHashResultAvailable", new Class[] {TObject.class});
            encStream.setOnHashResultAvailable(event);
        }
        // Cleared so that no digest from an earlier write is saved before the new one is computed.
        this.FAuthDigestValue = new byte[0];
        return encStream;
    }

    protected final void handleEncStreamHashResultAvailable(TObject sender)
    {
        // Copies the encrypting stream's hash into FAuthDigestValue. Any other sender type empties
        // it.
        if (!(sender instanceof TElChunkedEncryptingStream))
            this.FAuthDigestValue = new byte[0];
        else
        {
            byte[] hash = ((TElChunkedEncryptingStream)(sender)).getHashResult();
            this.FAuthDigestValue = obnorix.Base.SBBufferUtils.cloneArray(hash);
        }
    }

    protected final TElStream prepareReadStream(byte[] key, byte[] initCtr, byte[] authKey, TElStream srcStream, long offset, long size)
    {
        TElStream retStream = null;
        boolean readStream = false;
        TSBAuthenticatedDataDigestsLocation digestsLocation = TSBAuthenticatedDataDigestsLocation.addlNoDigests;
        // An encoding handler is used on read only without extended authentication, matching the
        // write path.
        if (this.FEncodingHandler != null && this.FAuthInfoType.fpcOrdinal() != 2)
        {
            retStream = this.FEncodingHandler.createDecodingStream(srcStream, false);
            readStream = true;
        }
        else if (this.FAuthInfoType.fpcOrdinal() == 2)
        {
            if (this.FAuthBlockSize == 0)
                throw new EElDataStorageSecurityHandlerError("Bad block size");
            if (offset % this.FAuthBlockSize != 0)
                throw new EElDataStorageSecurityHandlerError("Offset should be a multiple of block size");
            // A size that is not a whole number of blocks is allowed only when the range reaches
            // the end of the data. With block size 1024 and FDataSize 5000, offset 4096 with size
            // 904 passes, while offset 0 with size 1000 throws.
            if (size % this.FAuthBlockSize != 0 && offset + size < this.FDataSize)
                throw new EElDataStorageSecurityHandlerError("Size should be a multiple of block size");
            if (this.FAuthDigestLocation.fpcOrdinal() == 1)
            {
                // Appended digests are read together with the data only on a whole-object read,
                // where offset and size are 0. Partial reads treat them as external, and readBlock
                // fetches them separately.
                if (offset == 0 && size == 0)
                    digestsLocation = TSBAuthenticatedDataDigestsLocation.addlAppended;
                else
                    digestsLocation = TSBAuthenticatedDataDigestsLocation.addlExternal;
            }
            else if (this.FAuthDigestLocation.fpcOrdinal() == 2)
                digestsLocation = TSBAuthenticatedDataDigestsLocation.addlEmbedded;
            else
                digestsLocation = TSBAuthenticatedDataDigestsLocation.addlExternal;
            retStream = new TElAuthenticatedDataReadStream(srcStream, this.FAuthDigestAlgInt, this.FAuthBlockSize, this.FAuthHashSize, digestsLocation, authKey, offset / this.FAuthBlockSize, null);
            if (this.FAuthDigestLocation.fpcOrdinal() == 2)
            {
                // embedded digests: offset and size cover the interleaved blocks and digests
                offset = (this.FAuthBlockSize + this.FAuthHashSize) * (offset / this.FAuthBlockSize);
                // For example, block size 1024, digest size 16, offset 2048 and size 3000 give
                // offset 2080 and size 3 * 1040 = 3120.
                size = (size - 1) / this.FAuthBlockSize + 1;
                size = (this.FAuthBlockSize + this.FAuthHashSize) * size;
            }
            readStream = true;
        }
        else
            retStream = srcStream;
        // The decrypting stream is always outermost, so ciphertext is decrypted before it reaches
        // any authentication or decoding stream below.
        TElChunkedDecryptingStream decStream = new TElChunkedDecryptingStream(retStream, this.FDataEncryptionAlgorithmInt, TSBSymmetricCryptoMode.cmCTR, key, initCtr, offset, size, null, readStream);
        retStream = (obnorix.Base.TElStream)decStream;
        if (this.FAuthInfoType.fpcOrdinal() == 1)
            decStream.setHashAlgorithm(this.FAuthDigestAlgInt);
        return retStream;
    }

    protected final void generateKeyAndIV(byte[][] keyRef, byte[][] ivRef, byte[][] macAlgorithmKeyRef)
    {
        // any cached key material is reused instead of generating new material
        if (((this.FCachedEncryptionKey != null) ? this.FCachedEncryptionKey.length : 0) > 0 || ((this.FCachedIV != null) ? this.FCachedIV.length : 0) > 0 || ((this.FCachedMACKey != null) ? this.FCachedMACKey.length : 0) > 0)
        {
            keyRef[0] = obnorix.Base.SBBufferUtils.cloneArray(this.FCachedEncryptionKey);
            ivRef[0] = obnorix.Base.SBBufferUtils.cloneArray(this.FCachedIV);
            macAlgorithmKeyRef[0] = obnorix.Base.SBBufferUtils.cloneArray(this.FCachedMACKey);
            // With caching off, cached material is used once and then cleared, so an imported key
            // serves only the next write.
            if (this.FCacheEncryptionKey)
                return;
            else
            {
                this.FCachedEncryptionKey = obnorix.Base.SBUtils.emptyArray();
                this.FCachedIV = obnorix.Base.SBUtils.emptyArray();
                this.FCachedMACKey = obnorix.Base.SBUtils.emptyArray();
            }
        }
        else
        {
            // A new random MAC key of FAuthKeyLen bytes is made on every call that does not use
            // the cache.
            macAlgorithmKeyRef[0] = (byte[])system.fpc_setlength_dynarr_generic(macAlgorithmKeyRef[0], (new byte[this.FAuthKeyLen]), false, true);
            obnorix.Base.SBRandom.sbRndGenerate(macAlgorithmKeyRef[0], 0, (macAlgorithmKeyRef[0] != null) ? macAlgorithmKeyRef[0].length : 0);
            // The 28682 cipher gets an empty key and IV, and they are cached only when caching is
            // on.
            if (this.FDataEncryptionAlgorithmInt == 28682)
            {
                keyRef[0] = obnorix.Base.SBUtils.emptyArray();
                ivRef[0] = obnorix.Base.SBUtils.emptyArray();
                if (!this.FCacheEncryptionKey)
                    return;
                this.FCachedEncryptionKey = obnorix.Base.SBBufferUtils.cloneArray(keyRef[0]);
                this.FCachedIV = obnorix.Base.SBBufferUtils.cloneArray(ivRef[0]);
                this.FCachedMACKey = obnorix.Base.SBBufferUtils.cloneArray(macAlgorithmKeyRef[0]);
            }
            else
            {
                TElSymmetricCryptoFactory factory = null;
                factory = new TElSymmetricCryptoFactory();
                try
                {
                    obnorix.Base.TElSymmetricKeyAndBlockLengths lengths = new obnorix.Base.TElSymmetricKeyAndBlockLengths();
                    // The key and IV lengths are the cipher's default key and block lengths, both
                    // filled with random bytes.
                    factory.getDefaultKeyAndBlockLengths(this.FDataEncryptionAlgorithmInt, lengths);
                    keyRef[0] = (byte[])system.fpc_setlength_dynarr_generic(keyRef[0], (new byte[lengths.KeyLen]), false, true);
                    obnorix.Base.SBRandom.sbRndGenerate(keyRef[0], 0, (keyRef[0] != null) ? keyRef[0].length : 0);
                    ivRef[0] = (byte[])system.fpc_setlength_dynarr_generic(ivRef[0], (new byte[lengths.BlockLen]), false, true);
                    obnorix.Base.SBRandom.sbRndGenerate(ivRef[0], 0, (ivRef[0] != null) ? ivRef[0].length : 0);
                    if (this.FCacheEncryptionKey)
                    {
                        this.FCachedEncryptionKey = obnorix.Base.SBBufferUtils.cloneArray(keyRef[0]);
                        this.FCachedIV = obnorix.Base.SBBufferUtils.cloneArray(ivRef[0]);
                        this.FCachedMACKey = obnorix.Base.SBBufferUtils.cloneArray(macAlgorithmKeyRef[0]);
                    }
                }
                finally
                {
                    obnorix.Base.SBUtils.freeAndNil(new Object[] {factory});
                }
            }
        }
    }

    protected final byte[] addChecksumToKey(byte[] keyInfo)
    {
        byte[] result = new byte[0];
        int keyLen = (keyInfo != null) ? keyInfo.length : 0;
        // The seed equals the one extractKey uses, 0xFEFF0123 written as a signed int. For
        // example, a 40-byte record becomes 44 bytes.
        byte[] checksum = obnorix.Base.SBBufferUtils.getByteArrayFromDWordBE(obnorix.Base.SBCRC.crc32(keyInfo, 0, keyLen, -16842461));
        result = (byte[])system.fpc_setlength_dynarr_generic(result, (new byte[keyLen + 4]), false, true);
        // key bytes followed by the big-endian CRC32 of the key
        obnorix.Base.SBBufferUtils.sbMove(keyInfo, 0, result, 0, keyLen);
        obnorix.Base.SBBufferUtils.sbMove(checksum, 0, result, keyLen, 4);
        obnorix.Base.SBUtils.releaseArray(new byte[][] {checksum});
        return result;
    }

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
        // For example, 44 bytes give a CRC over bytes 0 to 39, compared with bytes 40 to 43 read
        // big-endian, and 40 bytes are returned.
        terminatorPos = l - 4;

        crc32 = SBCRC.crc32(keyMaterial, 0, terminatorPos, 0xFEFF0123);
        keyCRC = ((keyMaterial[terminatorPos] & 0xFF) << 24) | ((keyMaterial[l - 3] & 0xFF) << 16) | ((keyMaterial[l - 2] & 0xFF) << 8) | ((keyMaterial[l - 1] & 0xFF));

        if (keyCRC != crc32) {
            throw new EElDataStorageSecurityHandlerError("Bad key material");
        }


        return SBBufferUtils.cloneArray(keyMaterial, 0, terminatorPos);

    }

    protected final void readSecurityInfo(
            TElCustomDataStorage dataStorage,
            TElCustomDataStorageObject aDataStorageObject,
            TObject cancellationHandler) {



        byte[] META = new byte[0];
        byte[][] TEMP_Array = new byte[1][];
        system.fpc_initialize_array_dynarr(TEMP_Array, 0);

        TEMP_Array[0] = META;
        // Fetches the object's security metadata only to confirm that it exists. A false return
        // throws, and the fetched bytes are released without being parsed.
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

    public final void setEncodingHandler(TElCustomDataStorageEncodingHandler value) {
        // A different handler replaces the current one, and the old one is freed only if owned.
        // The new handler is not owned, because releaseEncodingHandler clears the flag.
        if (FEncodingHandler != value) 
        {
            releaseEncodingHandler();

        }

        FEncodingHandler = value;
    }

    protected final void releaseEncodingHandler() {
        // An owned handler is freed and any other handler is only dropped. In both cases ownership
        // is cleared.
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

    public final byte[] getGenericEncryptionKey() {
        byte[] result;
        // Creates an empty first slot when the list is empty, so index 0 exists afterwards. Even
        // an empty key counts as a generic key in the checks of prepareEncryption.
        if (FGenericEncryptionKeys.getCount() == 0) {
            FGenericEncryptionKeys.add(SBUtils.emptyArray());
        }

        result = FGenericEncryptionKeys.getItem(0);

        return result;
    }

    public final void setGenericEncryptionKey(byte[] value) {
        // Replaces only the first generic key, creating its slot first if needed.
        if (FGenericEncryptionKeys.getCount() == 0) {
            FGenericEncryptionKeys.add(SBUtils.emptyArray());
        }

        FGenericEncryptionKeys.setItem(0, value);
    }

    public final boolean getGenericEncryptionKeyUsed() {
        boolean result;
        int i;
        int stop;
        result = false;
        // True when any loaded or prepared handler is an encrypted-data handler, meaning a generic
        // key protects the data key.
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

    protected final int addKeyProtectionHandler(TElDSCustomKeyProtectionHandler handler) {
        int result;
        // The list takes ownership: reset and clearKeyProtectionHandlers free the handler. The
        // return value is its index.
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
            DataStorageVars520 nested,
            int prfAlgorithm,
            byte[] password,
            byte[] seed,
            int iterations) {
        byte[] result;



        int hmacAlg;
        int digestSize;



        // A lookup result of 32767 is treated as unsupported and throws.
        hmacAlg = SBConstants.getHMACAlgorithmByHashAlgorithm(prfAlgorithm);
        if (hmacAlg == 32767) {
            throw new EElDataStorageSecurityHandlerError("Unsupported HMAC algorithm");
        }


        // iterations is the output length in bytes. For example, 20-byte digests and 50 bytes
        // needed give 49 / 20 + 1 = 3 blocks, which is 60 bytes, cut to 50 at the end.
        digestSize = (TElHashFunction.getDigestSizeBits(TElHashFunction.class, prfAlgorithm, null)) >>> 3;

        // output buffer rounded up to a whole number of digests
        byte[] out = (byte[]) system.fpc_setlength_dynarr_generic(new byte[0], new byte[(((iterations) - (1)) / digestSize + 1) * digestSize], false, true);

        TElHMACKeyMaterial hmacKey = new TElHMACKeyMaterial(null);
        hmacKey.setKey(password);

        TElHashFunction hmac = new TElHashFunction(hmacAlg, hmacKey);
        hmac.update(seed);

        // A starts as HMAC(seed). Each round outputs HMAC(A followed by seed) and then sets A to
        // HMAC(A), all keyed with password.
        byte[] prevHash = hmac.finish();

        try {
            byte[] hash;
            int i;
            int stop;
            i = 0;
            stop = (((iterations) - (1)) / digestSize + 1) - 1;
            if (i <= stop) 
            {
                do 
                {
                    hmac.reset();
                    hmac.update(prevHash);
                    hmac.update(seed);
                    hash = hmac.finish();

                    SBBufferUtils.sbMove(hash, 0, out, i * digestSize, digestSize);
                    byte[] TEMP_BYTES;
                    byte[] TEMP_BYTES1;
                    byte[][] TEMP_Array = new byte[1][];
                    system.fpc_initialize_array_dynarr(TEMP_Array, 0);
                    TEMP_BYTES = hash;

                    TEMP_Array[0] = TEMP_BYTES;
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

            // Trims the rounded buffer to the requested length.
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

    protected final void generateProtectedUserDataParams(
            byte[] sourceKey,
            byte[] sourceIV,
            byte[][] cryptoKey,
            byte[][] cryptoIV) {

        DataStorageVars520 nested = new DataStorageVars520();

        // Derives the user data key and IV separately, with labels "key" and "iv" and hash
        // constant 28932. Each output has the length of its source, so the user data is not
        // encrypted with the data key itself.
        cryptoKey[0] = generateProtectedUserDataParamsPrf(nested, 28932, sourceKey, SBUtils.bytesOfString("key"), (sourceKey != null ? sourceKey.length : 0));

        cryptoIV[0] = generateProtectedUserDataParamsPrf(nested, 28932, sourceIV, SBUtils.bytesOfString("iv"), (sourceIV != null ? sourceIV.length : 0));

    }

    protected final void tryDecryptProtectedUserData() {




        int destBufLen;
        byte[] keyForCrypt = new byte[0];
        byte[] ivForCrypt = new byte[0];
        byte[] extraForCrypt = new byte[0];
        byte[] cKeyForCrypt = new byte[0];
        byte[] cIVForCrypt = new byte[0];
        byte[] destBuf = new byte[0];










        // With no stored bytes, the plain copy becomes empty.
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
            // Decrypts only when some handler can supply the key. Otherwise the plain copy is left
            // as it was, and getProtectedUserData can try again.
            byte[][] TEMP_Array = new byte[1][];
            system.fpc_initialize_array_dynarr(TEMP_Array, 0);
            TEMP_Array[0] = keyForCrypt;
            byte[][] TEMP_Array1 = new byte[1][];
            system.fpc_initialize_array_dynarr(TEMP_Array1, 0);
            TEMP_Array1[0] = ivForCrypt;
            byte[][] TEMP_Array2 = new byte[1][];
            system.fpc_initialize_array_dynarr(TEMP_Array2, 0);
            TEMP_Array2[0] = extraForCrypt;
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
            // Derives the user data key and IV from the data key and IV.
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
                        // Uses the cipher's default mode with PKCS#5 padding, unlike the CTR data
                        // stream.
                        crypto.setPadding(TSBSymmetricCipherPadding.cpPKCS5);

                        keyMaterial.setKey(cKeyForCrypt);
                        keyMaterial.setIV(cIVForCrypt);

                        destBufLen = (FEncryptedProtectedUserData != null ? FEncryptedProtectedUserData.length : 0);

                        // The output buffer gets 32 spare bytes, and the length decrypt returns
                        // trims the result.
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
                        destBufLen = crypto.decrypt(FEncryptedProtectedUserData, 0, TEMP_LONG1, TEMP_Array5, 0, TEMP_LONG);

                        destBuf = TEMP_Array5[0];
                        try {
                            decryptedData = SBBufferUtils.cloneArray(destBuf, 0, destBufLen);
                            // The last 4 bytes must be a CRC32 of the rest. A bad checksum empties
                            // the result unless defaultExceptionHandler asks for a rethrow.
                            FDecryptedProtectedUserData = checkAndTrimChecksumFromProtUserData(decryptedData);
                        } catch (Exception __ex) {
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

    protected final void encryptProtectedUserData(
            byte[] keyForCrypt,
            byte[] ivForCrypt) {

        byte[] destBuf = new byte[0];


        int destBufLen;
        byte[] cKeyForCrypt = new byte[0];
        byte[] cIVForCrypt = new byte[0];








        // Empty plain data clears the stored copy.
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

                        // Appends a big-endian CRC32 before encrypting, which
                        // tryDecryptProtectedUserData checks. For example, 10 bytes become 14
                        // before padding.
                        plainData = addChecksumToProtUserData(FDecryptedProtectedUserData);
                        destBufLen = (plainData != null ? plainData.length : 0);

                        // 64 spare bytes cover the padding, and the length encrypt returns trims
                        // the stored result.
                        destBufLen += 64;

                        destBuf = (byte[]) system.fpc_setlength_dynarr_generic(destBuf, new byte[destBufLen], false, true);

                        crypto.setKeyMaterial(keyMaterial);

                        int TEMP_LONG1;
                        TEMP_LONG1 = destBufLen;
                        TEMP_LONG = (plainData != null ? plainData.length : 0);

                        byte[][] TEMP_Array2 = new byte[1][];
                        system.fpc_initialize_array_dynarr(TEMP_Array2, 0);

                        TEMP_Array2[0] = destBuf;
                        destBufLen = crypto.encrypt(plainData, 0, TEMP_LONG, TEMP_Array2, 0, TEMP_LONG1);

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

    public final byte[] getProtectedUserData() {
        byte[] result;
        result = new byte[0];
        // Returns the plain copy itself, not a clone. If only encrypted bytes exist, decryption is
        // tried first, and an empty array comes back when it fails.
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

    public final void setProtectedUserData(byte[] value) {
        // Stores a copy as plain data and drops the encrypted form, which writeObject rebuilds
        // with the new key.
        FEncryptedProtectedUserData = new byte[0];
        FDecryptedProtectedUserData = SBBufferUtils.cloneArray(value);
    }

  // Default data storage security handler.
  public static void fpc_init_typed_consts_helper()
  {  
    
  }

  protected final byte [] checkAndTrimChecksumFromProtUserData(byte []  AUserData) {
    byte [] result = null;
    int Fcrc;
    int Fcrc2 = 0;
    int FLen; 

    // For example, 14 bytes give a CRC over bytes 0 to 9, checked against bytes 10 to 13 read
    // big-endian, and 10 bytes are returned.
    if (AUserData != null) FLen =  AUserData.length; else FLen = 0;
    // check crc
    if (FLen < 4) 
      throw new EElDataStorageSecurityHandlerError("Bad user data checksum");

    Fcrc = SBCRC.crc32(AUserData, 0, FLen - 4);

    Fcrc2 = (AUserData[FLen - 4] & 0xFF) << 24;
    Fcrc2 |= (AUserData[FLen - 4 + 1] & 0xFF) << 16;
    Fcrc2 |= (AUserData[FLen - 4 + 2] & 0xFF) << 8;
    Fcrc2 |= (AUserData[FLen - 4 + 3] & 0xFF);

    if (Fcrc2 != Fcrc) 
      throw new EElDataStorageSecurityHandlerError("Bad user data checksum");

    result = SBBufferUtils.cloneArray(AUserData, 
    0, FLen - 4);

    return result;
  }

  protected final byte [] addChecksumToProtUserData(byte []  AUserData) {
    byte [] result = null;
    byte []  Fcrc;
 
    // Uses CRC32 without a seed argument, matching checkAndTrimChecksumFromProtUserData.
    Fcrc = SBBufferUtils.getByteArrayFromDWordBE(SBCRC.crc32(AUserData, 0, AUserData!=null
    ? AUserData.length
    : 0));
    result = SBBufferUtils.sbConcatArrays(AUserData, Fcrc);
    SBUtils.releaseArray(new byte[][] { Fcrc } );
    return result;
  }

  public final TElPKCS7Issuer getCertID(int index) {
    TElPKCS7Issuer result;
    int i = 0; 
    int j;
    int FIresult;

    result = null;
    {
      // Treats the certificate IDs of all enveloped-data handlers as one list in handler order.
      // For example, 2 IDs in handler 0 and 3 in handler 2 make index 3 the second ID of handler
      // 2. An index out of range gives null.
      j = -1; FIresult = FKeyProtectionHandlers.getCount() - 1;
      if (j < FIresult) do {
        j += 1;
        if (getKeyProtectionHandlers( j) instanceof TElDSEnvelopedDataKeyProtectionHandler) {
          {
            int i1 = -1; int FIresult1 = ((TElDSEnvelopedDataKeyProtectionHandler) getKeyProtectionHandlers( j)).getCertIDCount() - 1;
            if (i1 < FIresult1) do {
              i1 += 1;
              if (index == i) {
                result = ((TElDSEnvelopedDataKeyProtectionHandler) getKeyProtectionHandlers( j)).getCertID( i1);
                break;
              }
              i += 1;
            }
            while (!(i1 == FIresult1));
          }
          if (result != null) return result;
        }
       }
      while (!(j == FIresult));
    }
    return result;
  }

  public final int getCertIDCount() {
    int result;
    int i;
    int j;
    int FIresult;

    result = 0;
    {
      // Sums certificate IDs over enveloped-data handlers only, so getCertID accepts indexes from
      // 0 to this count minus 1.
      j = -1; FIresult = FKeyProtectionHandlers.getCount() - 1;
      if (j < FIresult) do {
        j += 1;
        if (getKeyProtectionHandlers( j) instanceof TElDSEnvelopedDataKeyProtectionHandler) {
          i =  ((TElDSEnvelopedDataKeyProtectionHandler) getKeyProtectionHandlers( j)).getCertIDCount();
          result = result + i;
        }
      }
      while (!(j == FIresult));
    }
    return result;
  }

  // Dispatches to the create__fpcvirtualclassmethod__ of the given class, so descendants can override it.
  public static TElDefaultDataStorageSecurityHandler create(Class<? extends TElCustomDataStorageSecurityHandler> Class) {
    VirtualClassMethodProcVar method = new VirtualClassMethodProcVar();
    FpcBaseProcVarType lookedUp = new VirtualClassMethodProcVar(Class, "create__fpcvirtualclassmethod__",
        new Class[]{Class.class});
    lookedUp.fpcDeepCopy(method);
    return method.invoke();
  }
  public static TElDefaultDataStorageSecurityHandler create__fpcvirtualclassmethod__(Class<? extends TElCustomDataStorageSecurityHandler> Class) {
    TElDefaultDataStorageSecurityHandler self;
    // Always builds this class. The Class argument plays no part here.
    self = new  TElDefaultDataStorageSecurityHandler(); 
    return self;
  }

  @Override
  protected void writeBlock(TElCustomDataStorage storage, TElStream source, long sourceorigin, long blockSize, long []  dataMapOrigin, TElCustomDataStorageObject storageObject, TObject protParam) {
    
  }

  @Override 
  public boolean canEncrypt()
  {
    return true;
  }

  public long getAuthBlockSize()
  {
    return FAuthBlockSize;
  }

  public int getAuthDigestAlgorithm()
  {
    return FAuthDigestAlgInt;
  }

  public TSBDSDigestLocation getAuthDigestLocation()
  {
    TSBDSDigestLocation dlLocal = TSBDSDigestLocation.dlLocal;
    
    return FAuthDigestLocation;
  }

  public int getAuthHashSize()
  {
    return FAuthHashSize;
  }

  public TSBDSDataAuthInfoType getAuthInfoType()
  {
    TSBDSDataAuthInfoType aitNone = TSBDSDataAuthInfoType.aitNone;
    
    return FAuthInfoType;
  }

  public int getAuthKeyLen()
  {
    return FAuthKeyLen;
  }

  public boolean getCacheEncryptionKey()
  {
    return FCacheEncryptionKey;
  }

  public int getDataEncryptionAlgorithm()
  {
    return FDataEncryptionAlgorithmInt;
  }

  public long getDataSize()
  {
    return FDataSize;
  }

  @Override 
  public String getDescription()
  {
    return "Default data storage security handler (Example Software)";
  }

  public TElCustomDataStorageEncodingHandler getEncodingHandler()
  {
    return FEncodingHandler;
  }

  public TElCustomCertStorage getEncryptionCertificates()
  {
    return FEncryptionCertificates;
  }

  public int getExtraTrailerSpace()
  {
    return FExtraTrailerSpace;
  }

  public TElByteArrayList getGenericEncryptionKeys()
  {
    return FGenericEncryptionKeys;
  }

  public int getKeyEncryptionAlgorithm()
  {
    return FKeyEncryptionAlgorithm;
  }

  protected final TElDSCustomKeyProtectionHandler getKeyProtectionHandlers(int index)
  {
    return getKeyProtectionHandler(index);
  }

  public boolean getMetadataIntegrityRecordAvailable()
  {
    return FMetadataIntegrityRecordAvailable;
  }

  public boolean getObjectIntegrityRecordAvailable()
  {
    return FObjectIntegrityRecordAvailable;
  }

  public TSBDataStorageSecHandlerSignatureFoundEvent getOnSignatureFound()
  {
    TSBDataStorageSecHandlerSignatureFoundEvent result = new  TSBDataStorageSecHandlerSignatureFoundEvent();
    FOnSignatureFound.fpcDeepCopy(result);
    return result;
  }

  public TSBDataStorageSecHandlerSigningPreparedEvent getOnSigningPrepared()
  {
    TSBDataStorageSecHandlerSigningPreparedEvent result = new  TSBDataStorageSecHandlerSigningPreparedEvent();
    FOnSigningPrepared.fpcDeepCopy(result);
    return result;
  }

  public boolean getSignatureFound()
  {
    return FSignatureFound;
  }

  public int getSignatureHashAlgorithm()
  {
    return FSignatureHashAlgorithm;
  }

  public int getSignatureVerificationResult()
  {
    return FSignatureVerificationResult;
  }

  public TElMessageVerifier getSignatureVerifier()
  {
    return FSignatureVerifier;
  }

  public TElCustomCertStorage getSigningCertificates()
  {
    return FSigningCertificates;
  }

  public byte [] getUnprotectedUserData()
  {
    return FUnprotectedUserData;
  }

  /**
   * Not checked here. processAuthInfo rejects non-positive loaded values, and the stream setup
   * throws on 0 in extended mode.
   */
  public void setAuthBlockSize(long value)
  {
    FAuthBlockSize = value;
  }

  public void setAuthDigestAlgorithm(int value)
  {
    FAuthDigestAlgInt = value;
  }

  public void setAuthDigestLocation(TSBDSDigestLocation value)
  {
    FAuthDigestLocation = value;
  }

  /**
   * Saved in extended auth info and used in readBlock's arithmetic for embedded and appended
   * digests.
   */
  public void setAuthHashSize(int value)
  {
    FAuthHashSize = value;
  }

  public void setAuthInfoType(TSBDSDataAuthInfoType value)
  {
    FAuthInfoType = value;
  }

  /**
   * Takes effect on the next key generation that does not use the cache.
   */
  public void setAuthKeyLen(int value)
  {
    FAuthKeyLen = value;
  }

  public void setCacheEncryptionKey(boolean value)
  {
    FCacheEncryptionKey = value;
  }

  /**
   * Read by prepareEncryption, generateKeyAndIV and canCopyWith. internalLoad replaces it from the
   * metadata.
   */
  public void setDataEncryptionAlgorithm(int value)
  {
    FDataEncryptionAlgorithmInt = value;
  }

  /**
   * Stores the reference. prepareKeyEncryption, prepareDecryption and canDecrypt read the store
   * when they run.
   */
  public final void setEncryptionCertificates(TElCustomCertStorage value)
  {
    FEncryptionCertificates = value;
  }

  public void setExtraTrailerSpace(int value)
  {
    FExtraTrailerSpace = value;
  }

  /**
   * Must be set before writing with certificates or generic keys. prepareDecryption overwrites it
   * from loaded handlers.
   */
  public void setKeyEncryptionAlgorithm(int value)
  {
    FKeyEncryptionAlgorithm = value;
  }

  public void setOnSignatureFound(TSBDataStorageSecHandlerSignatureFoundEvent value)
  {
    value.fpcDeepCopy(FOnSignatureFound);
  }

  public void setOnSigningPrepared(TSBDataStorageSecHandlerSigningPreparedEvent value)
  {
    value.fpcDeepCopy(FOnSigningPrepared);
  }

  public void setSignatureHashAlgorithm(int value)
  {
    FSignatureHashAlgorithm = value;
  }

  public final void setSigningCertificates(TElCustomCertStorage value)
  {
    FSigningCertificates = value;
  }

  /**
   * Stores the array itself. saveDataInfo clones it when writing, and prepareWriteStream raises
   * the version to 2 when it is non-empty.
   */
  public void setUnprotectedUserData(byte [] value)
  {
    FUnprotectedUserData = value;
  }

  // Procedural type used to call the class-level create method of a given class.
  private static final class VirtualClassMethodProcVar extends FpcBaseProcVarType {
    public VirtualClassMethodProcVar() {}

    public VirtualClassMethodProcVar(Object o, String s, Class[] cs) {
      super(o, s, cs);
    }

    public VirtualClassMethodProcVar(TMethod method) {
      super(method);
    }

    /**
     * Calls the bound method with no arguments and casts the result to this class.
     */
    public final TElDefaultDataStorageSecurityHandler invoke() {
      return (TElDefaultDataStorageSecurityHandler) invokeObjectFunc(new Object[0]);
    }
  }

  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
