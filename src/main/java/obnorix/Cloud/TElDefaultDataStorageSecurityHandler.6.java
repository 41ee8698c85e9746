package obnorix.Cloud;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElByteArrayList;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElStream;
import obnorix.Base.TElSymmetricCryptoFactory;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBSymmetricCryptoMode;

/**
 * Security handler for data storage objects: generates or reuses the data key and IV, wraps them
 * for each configured key protection handler, and builds the CTR encrypting or decrypting stream
 * chain with optional encoding and authentication layers.
 */
public class TElDefaultDataStorageSecurityHandler extends TElCustomDataStorageSecurityHandler
{
    protected byte[] FAuthDigestValue;
    
    protected byte[] FCachedMACKey;
    
    protected byte[] FDataEncryptionAlgorithmParams;
    
    protected TElCustomCertStorage FEncryptionCertificates;
    
    protected int FDataEncryptionAlgorithmInt = 28677;
    
    protected int FKeyEncryptionAlgorithm = 32767;
    
    protected long FDataSize;
    
    protected TSBDSDataAuthInfoType FAuthInfoType;
    
    protected TSBDSDigestLocation FAuthDigestLocation;
    
    protected int FAuthDigestAlgInt;
    
    protected long FAuthBlockSize;
    
    protected int FAuthHashSize;
    
    protected int FAuthKeyLen;
    
    protected boolean FCacheEncryptionKey;
    
    protected byte[] FCachedEncryptionKey;
    
    protected byte[] FCachedIV;
    
    protected TElByteArrayList FGenericEncryptionKeys;
    
    protected int FVersion;
    
    protected TElCustomDataStorageEncodingHandler FEncodingHandler;
    
    protected byte[] FDecryptedProtectedUserData;
    
    protected byte[] FUnprotectedUserData;
    
    protected final void prepareEncryption(byte[][] keyRef, byte[][] ivRef, byte[][] macAlgorithmKeyRef)
    {
        // Key material is required unless the data algorithm is 28682, which uses the plain key
        // protection handler instead.
        if ((this.FDataEncryptionAlgorithmInt != 28682) && ((this.FEncryptionCertificates == null || this.FEncryptionCertificates.getCount() == 0) && this.FGenericEncryptionKeys.getCount() == 0))
            throw new EElDataStorageSecurityHandlerError("No encryption key material found");
        byte[] dental = obnorix.Base.SBConstants.getOIDByAlgorithm(this.FDataEncryptionAlgorithmInt);
        if (((dental != null) ? dental.length : 0) == 0)
            throw new EElDataStorageSecurityHandlerError("Unsupported data encryption algorithm");
        // Key encryption algorithm is validated only when generic keys are used; certificate-only
        // setups check it in prepareKeyEncryption.
        if (this.FGenericEncryptionKeys.getCount() > 0)
        {
            byte[] keental = obnorix.Base.SBConstants.getOIDByAlgorithm(this.FKeyEncryptionAlgorithm);
            if (((keental != null) ? keental.length : 0) == 0)
                throw new EElDataStorageSecurityHandlerError("Unsupported key encryption algorithm");
        }
        // Copies into fresh one-element arrays so the caller's holders change only after
        // generateKeyAndIV returns.
        byte[][] keyRef_ = new byte[][] {keyRef[0]};
        byte[][] ivRef_ = new byte[][] {ivRef[0]};
        byte[][] macAlgorithmKeyRef_ = new byte[][] {macAlgorithmKeyRef[0]};
        generateKeyAndIV(keyRef_, ivRef_, macAlgorithmKeyRef_);
        keyRef[0] = keyRef_[0];
        ivRef[0] = ivRef_[0];
        macAlgorithmKeyRef[0] = macAlgorithmKeyRef_[0];
    }
    
    /**
     * Packs key and IV as SEQUENCE { OCTET STRING key, OCTET STRING iv }, appends a CRC32, and
     * hands the same blob to one protection handler per certificate storage, per generic key, and
     * for the plain case.
     */
    protected final void prepareKeyEncryption(byte[] key, byte[] dataAlgorithmParams, byte[] iv)
    {
        if ((this.FDataEncryptionAlgorithmInt != 28682) && ((this.FEncryptionCertificates == null || this.FEncryptionCertificates.getCount() == 0) && this.FGenericEncryptionKeys.getCount() == 0))
            throw new EElDataStorageSecurityHandlerError("No encryption key material found");
        // The key material is released right after use; keyData is released in the finally block
        // even if a handler throws.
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
            // Replaces any handlers from an earlier call so stale wrapped keys are not written.
            clearKeyProtectionHandlers();
            if (this.FEncryptionCertificates != null && this.FEncryptionCertificates.getCount() > 0)
            {
                // 32767 is the unset default for the key encryption algorithm; it must be chosen
                // before any key can be wrapped.
                if (this.FKeyEncryptionAlgorithm == 32767)
                    throw new EElDataStorageSecurityHandlerError("Key encryption algorithm is not set");
                TElDSEnvelopedDataKeyProtectionHandler handler = new TElDSEnvelopedDataKeyProtectionHandler();
                handler.setCertStorage(this.FEncryptionCertificates);
                handler.setAlgorithm(this.FKeyEncryptionAlgorithm);
                // Algorithm 28676 is given an explicit 128-bit key size.
                if (this.FKeyEncryptionAlgorithm == 28676)
                    handler.setBitsInKey(128);
                handler.setKey(keyData);
                addKeyProtectionHandler(handler);
            }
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
    
    /**
     * Tries each stored protection handler in order and stops at the first one that can produce
     * the key; it then parses the SEQUENCE of key and IV written by prepareKeyEncryption.
     */
    protected final void prepareDecryption(byte[][] keyRef, byte[][] dataEncryptionAlgorithmParamsRef, byte[][] ivRef)
    {
        byte[] keyBuf = new byte[0];
        for (int i = 0, stop_ = getKeyProtectionHandlerCount() - 1; i <= stop_; i++)
        {
            int j = 0, stop__ = 0;
            // Handlers read from storage are first given the current certificates or generic keys,
            // and FKeyEncryptionAlgorithm is overwritten with the stored one.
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
                // A handler failure is swallowed unless the default exception handler asks for a
                // rethrow, so the remaining handlers still get a chance.
                if (obnorix.Base.SBBaseClasses.defaultExceptionHandler(ee, this.getInternalObjectID()))
                    throw ee;
            }
        }
        // Empty key material is accepted only for algorithm 28682.
        if (((keyBuf != null) ? keyBuf.length : 0) == 0 && this.FDataEncryptionAlgorithmInt != 28682)
            throw new EElDataStorageSecurityHandlerError("Failed to extract key material");
        byte[] extractedKey = extractKey(keyBuf);
        try
        {
            TElASN1ConstrainedTag tmpTag = null;
            tmpTag = new TElASN1ConstrainedTag();
            try
            {
                if (!tmpTag.loadFromBuffer(extractedKey, 0, (extractedKey != null) ? extractedKey.length : 0))
                    throw new EElDataStorageSecurityHandlerError("Failed to extract key material");
                // Exactly one top-level SEQUENCE holding exactly two OCTET STRINGs is accepted;
                // anything else is reported as a key extraction failure.
                if (tmpTag.getCount() != 1 || !tmpTag.getField(0).checkType((byte)48, true))
                    throw new EElDataStorageSecurityHandlerError("Failed to extract key material");
                TElASN1ConstrainedTag subTag = (obnorix.Base.TElASN1ConstrainedTag)tmpTag.getField(0);
                if (subTag.getCount() != 2 || !subTag.getField(0).checkType((byte)4, false) || !subTag.getField(1).checkType((byte)4, false))
                    throw new EElDataStorageSecurityHandlerError("Failed to extract key material");
                keyRef[0] = (((obnorix.Base.TElASN1SimpleTag)(subTag.getField(0)))).getContent();
                ivRef[0] = (((obnorix.Base.TElASN1SimpleTag)(subTag.getField(1)))).getContent();
            }
            finally
            {
                obnorix.Base.SBUtils.freeAndNil(new Object[] {tmpTag});
            }
            dataEncryptionAlgorithmParamsRef[0] = obnorix.Base.SBASN1Tree.unformatAttributeValue(this.FDataEncryptionAlgorithmParams, new int[1]);
        }
        finally
        {
            // Intermediate key buffers are released on both success and failure.
            obnorix.Base.SBUtils.releaseArray(new byte[][] {keyBuf});
            obnorix.Base.SBUtils.releaseArray(new byte[][] {extractedKey});
        }
    }
    
    protected final TElStream prepareWriteStream(byte[] key, byte[] initCtr, byte[] authKey, TElStream srcStream, long offset, long size)
    {
        TElStream getPrepareStream = null;
        boolean readStream = false;
        TSBAuthenticatedDataDigestsLocation digestsLocation = TSBAuthenticatedDataDigestsLocation.addlNoDigests;
        // auth info type ordinal 2: extended authentication information
        if (this.FAuthInfoType.fpcOrdinal() == 2 && this.FEncodingHandler != null && !this.FEncodingHandler.isFeatureSupported(TSBEncodingHandlerFeature.ehfRandomAccessEncoding))
            throw new EElDataStorageSecurityHandlerError("Extended authentication information is not supported by the selected encoding handler");
        if (this.FAuthInfoType.fpcOrdinal() != 2 && this.FEncodingHandler != null)
        {
            // Encoding handlers produce a sequential stream, so writes must start at offset 0.
            if (offset != 0)
                throw new EElDataStorageEncodingHandlerError("Random access to encoded objects is not supported");
            getPrepareStream = this.FEncodingHandler.createEncodingStream(srcStream, size, false);
            // Encoded output needs format version 2; user data below also forces it.
            this.FVersion = 2;
            readStream = true;
            // The encoded output length is not known in advance, so the encrypting stream gets -1
            // instead of the plain size.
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
                // Block index is offset / block size; the earlier checks make this exact and avoid
                // division by zero.
                getPrepareStream = new TElAuthenticatedDataWriteStream(srcStream, this.FAuthDigestAlgInt, this.FAuthBlockSize, this.FAuthHashSize, digestsLocation, authKey, offset / this.FAuthBlockSize, size, null);
                readStream = true;
            }
        }
        if (((this.FDecryptedProtectedUserData != null) ? this.FDecryptedProtectedUserData.length : 0) > 0 || ((this.FUnprotectedUserData != null) ? this.FUnprotectedUserData.length : 0) > 0)
            this.FVersion = 2;
        TElChunkedEncryptingStream encStream = new TElChunkedEncryptingStream(getPrepareStream, this.FDataEncryptionAlgorithmInt, TSBSymmetricCryptoMode.cmCTR, key, initCtr, offset, size, null, readStream);
        // Auth info type 1 hashes the whole stream; the digest is delivered asynchronously through
        // handleEncStreamHashResultAvailable.
        if (this.FAuthInfoType.fpcOrdinal() == 1)
        {
            encStream.setHashAlgorithm(this.FAuthDigestAlgInt);
            TNotifyEvent event;
            event = new TNotifyEvent(this, "handleEncStreamHashResultAvailable", new Class[] {TObject.class});
            encStream.setOnHashResultAvailable(event);
        }
        // Cleared here so that a digest from a previous write is never reported for this one.
        this.FAuthDigestValue = new byte[0];
        return encStream;
    }
    
    /**
     * Stores a copy of the final hash from the encrypting stream; any other sender resets the
     * digest to empty.
     */
    protected final void handleEncStreamHashResultAvailable(TObject sender)
    {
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
        // When an encoding handler is set, it takes precedence over the authentication layer on
        // read.
        if (this.FEncodingHandler != null)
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
            // A size that is not a whole number of blocks is accepted only when the read reaches
            // the end of the data, where the last block may be short.
            if (size % this.FAuthBlockSize != 0 && offset + size < this.FDataSize)
                throw new EElDataStorageSecurityHandlerError("Size should be a multiple of block size");
            if (this.FAuthDigestLocation.fpcOrdinal() == 1)
            {
                // Appended digests can be checked in place only for a read of the whole object
                // (offset 0, size 0); any partial read treats them as external.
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
                // Rounds size up to whole blocks before scaling: with block size 4096, hash size
                // 32 and size 5000, this gives 2 blocks and a raw size of 2 * 4128 = 8256.
                size = (size - 1) / this.FAuthBlockSize + 1;
                size = (this.FAuthBlockSize + this.FAuthHashSize) * size;
            }
            readStream = true;
        }
        else
            retStream = srcStream;
        TElChunkedDecryptingStream decStream = new TElChunkedDecryptingStream(retStream, this.FDataEncryptionAlgorithmInt, TSBSymmetricCryptoMode.cmCTR, key, initCtr, offset, size, null, readStream);
        retStream = (obnorix.Base.TElStream)decStream;
        if (this.FAuthInfoType.fpcOrdinal() == 1)
            decStream.setHashAlgorithm(this.FAuthDigestAlgInt);
        return retStream;
    }
    
    /**
     * Reuses cached material when any cached value is non-empty. Without FCacheEncryptionKey the
     * cache serves one call and is then emptied.
     */
    protected final void generateKeyAndIV(byte[][] keyRef, byte[][] ivRef, byte[][] macAlgorithmKeyRef)
    {
        // any cached key material is reused instead of generating new material
        if (((this.FCachedEncryptionKey != null) ? this.FCachedEncryptionKey.length : 0) > 0 || ((this.FCachedIV != null) ? this.FCachedIV.length : 0) > 0 || ((this.FCachedMACKey != null) ? this.FCachedMACKey.length : 0) > 0)
        {
            keyRef[0] = obnorix.Base.SBBufferUtils.cloneArray(this.FCachedEncryptionKey);
            ivRef[0] = obnorix.Base.SBBufferUtils.cloneArray(this.FCachedIV);
            macAlgorithmKeyRef[0] = obnorix.Base.SBBufferUtils.cloneArray(this.FCachedMACKey);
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
            // The MAC key is always fresh random bytes of FAuthKeyLen length; a zero length gives
            // an empty key.
            macAlgorithmKeyRef[0] = (byte[])system.fpc_setlength_dynarr_generic((byte[])(macAlgorithmKeyRef[0]), (byte[])(new byte[this.FAuthKeyLen]), false, true);
            obnorix.Base.SBRandom.sbRndGenerate(macAlgorithmKeyRef[0], 0, (macAlgorithmKeyRef[0] != null) ? macAlgorithmKeyRef[0].length : 0);
            // Algorithm 28682 gets an empty key and IV; only the MAC key is random.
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
                    factory.getDefaultKeyAndBlockLengths(this.FDataEncryptionAlgorithmInt, lengths);
                    // Key and IV lengths come from the algorithm's default key and block lengths
                    // in the factory.
                    keyRef[0] = (byte[])system.fpc_setlength_dynarr_generic((byte[])(keyRef[0]), (byte[])(new byte[lengths.KeyLen]), false, true);
                    obnorix.Base.SBRandom.sbRndGenerate(keyRef[0], 0, (keyRef[0] != null) ? keyRef[0].length : 0);
                    ivRef[0] = (byte[])system.fpc_setlength_dynarr_generic((byte[])(ivRef[0]), (byte[])(new byte[lengths.BlockLen]), false, true);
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
    
    /**
     * Output is keyInfo followed by a 4-byte big-endian CRC32, so a 50-byte key record yields 54
     * bytes; a null or empty keyInfo yields just the 4 checksum bytes.
     */
    protected final byte[] addChecksumToKey(byte[] keyInfo)
    {
        byte[] result = new byte[0];
        int keyLen = (keyInfo != null) ? keyInfo.length : 0;
        byte[] checksum = obnorix.Base.SBBufferUtils.getByteArrayFromDWordBE(obnorix.Base.SBCRC.crc32(keyInfo, 0, keyLen, -16842461));
        result = (byte[])system.fpc_setlength_dynarr_generic((byte[])result, (byte[])(new byte[keyLen + 4]), false, true);
        // key bytes followed by the big-endian CRC32 of the key
        obnorix.Base.SBBufferUtils.sbMove(keyInfo, 0, result, 0, keyLen);
        obnorix.Base.SBBufferUtils.sbMove(checksum, 0, result, keyLen, 4);
        obnorix.Base.SBUtils.releaseArray(new byte[][] {checksum});
        return result;
    }
}
