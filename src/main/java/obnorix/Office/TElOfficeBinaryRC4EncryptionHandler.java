/*
 * Encrypts and decrypts the streams of binary Word and Excel documents with RC4, starting a fresh
 * key at every fixed-size block, and checks a password against a salted, encrypted verifier.
 * Before streaming, the caller sets a password and either loads the salt and verifier with
 * loadFromStream or lets encryptBlock or saveToStream generate them. resetBlock then sets the
 * block size, starting block and buffers, and encryptBlock or decryptBlock pass data through.
 * generateEncryptionKey derives each block's key from the password, salt and block index, and
 * caches the current block's key in FEncryptionKey. The shared cipher, key material and hash
 * object are created lazily and rebuilt when the provider manager changes.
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
import obnorix.Base.TElCPParameters;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElCustomCryptoProviderManager;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElRC4SymmetricCrypto;
import obnorix.Base.TElStream;
import obnorix.Base.TElSymmetricKeyMaterial;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBSymmetricCipherPadding;
import obnorix.Base.TSBSymmetricCryptoMode;

public class TElOfficeBinaryRC4EncryptionHandler extends TElOfficeBinaryCustomEncryptionHandler
{

    @Override
    protected boolean canEncrypt(TSBOfficeBinaryDocumentType documentType)
    {
        // Only Word and Excel documents can be encrypted by this handler; any other document type
        // is refused.
        return (documentType.fpcOrdinal() == TSBOfficeBinaryDocumentType.doctypeWord.fpcOrdinal()) || (documentType.fpcOrdinal() == TSBOfficeBinaryDocumentType.doctypeExcel.fpcOrdinal());
    }
    /**
     * Shared cipher and key material for streaming, created on the first encryptBlock or
     * decryptBlock call; the cipher keeps its keystream position between calls within one block.
     */
    TElRC4SymmetricCrypto FCrypto = null;
    TElSymmetricKeyMaterial FKeyMaterial = null;
    /**
     * Reused by generateEncryptionKey and reset before each use, so one instance serves every key
     * derivation.
     */
    TElHashFunction FHashFunc = null;
    /**
     * An empty salt means no encryption info has been loaded or generated yet: isPasswordValid
     * throws on it, while encryptBlock and saveToStream generate fresh info instead.
     */
    byte[] FSalt = SBUtils.emptyArray();
    byte[] FEncryptedVerifier = SBUtils.emptyArray();
    byte[] FEncryptedVerifierHash = SBUtils.emptyArray();

    public TElOfficeBinaryRC4EncryptionHandler(TSBBaseObject owner) {
        super(owner);
    }

    public TElOfficeBinaryRC4EncryptionHandler()
    {
    }

    String FPassword = "";
    /**
     * Key for block FBlock, cached by generateEncryptionKey; emptying it forces the next block
     * pass to re-derive the key and re-initialize the cipher.
     */
    byte[] FEncryptionKey = SBUtils.emptyArray();
    /**
     * FBlock is the index of the current block and FBlockCount the number of bytes still left in
     * it; both carry over between calls so a block may span several calls.
     */
    int FBlock = 0;
    long FBlockCount = 0L;
    int FBlockSize = 0;
    byte[] FBlockInBuffer = SBUtils.emptyArray();
    byte[] FBlockOutBuffer = SBUtils.emptyArray();
    boolean FPasswordValid = false;
    boolean FPasswordChecked = false;
    @Override
    protected void decryptBlock(TElStream InStream, TElStream OutStream, long Count, boolean Skip)
    {
        // The check is cached after its first run, so this costs a full verifier check only once
        // per password or reset.
        if (!isPasswordValid())
            throw new EElOfficeSecurityError(733444, "Invalid password");

        if (!Skip && (SBStreams.streamBytesRemaining(InStream) < Count))
            throw new EElOfficeSecurityError(733460, "Insufficient data");


        // Same construction as in encryptBlock and setCryptoProviderManager: key material bound to
        // the cipher with no padding, since RC4 output length equals input length.
        if (FCrypto == null)
        {
            FKeyMaterial = new TElSymmetricKeyMaterial(FCryptoProviderManager, null);
            FCrypto = new TElRC4SymmetricCrypto(28673, TSBSymmetricCryptoMode.cmDefault, FCryptoProviderManager, null);
            FCrypto.setKeyMaterial(FKeyMaterial);
            FCrypto.setPadding(TSBSymmetricCipherPadding.cpNone);
        }

        while (Count > 0)
        {
            int Size = 0;
            // The second branch covers freshly recreated key material, as after
            // setCryptoProviderManager, where a cached key may still be present but the cipher has
            // no key.
            if (FEncryptionKey == null || FEncryptionKey.length == 0)
            {
                FKeyMaterial.setKey(generateEncryptionKey(FBlock));
                FCrypto.initializeDecryption();
            }
            else if (FKeyMaterial.getKey() == null || FKeyMaterial.getKey().length == 0)
            {
                FKeyMaterial.setKey(generateEncryptionKey(FBlock));
                FCrypto.initializeDecryption();
            }

            // A chunk never crosses a block boundary. Example: an Excel block of 1024 with Count
            // 1500 gives chunks of 1024, then 476, leaving FBlockCount at 548 for the next call.
            if (FBlockCount <= Count)
                Size = (int)FBlockCount;
            else
                Size = (int)Count;

            // The actual number of bytes read replaces Size, so counters advance by what was
            // really consumed.
            if (!Skip)
                Size = InStream.read(FBlockInBuffer, 0, Size);
            else
                SBBufferUtils.fillChar(FBlockInBuffer, 0, (byte)Size, 0);

            byte[][] outBuffer = { FBlockOutBuffer };
            // In skip mode the zeroed buffer still runs through the cipher so the keystream
            // advances past the skipped bytes and later data in the same block decrypts correctly;
            // the output is just not written.
            int outSize = FCrypto.decryptUpdate(FBlockInBuffer, 0, Size, outBuffer, 0, FBlockSize);
            FBlockOutBuffer = outBuffer[0];

            if (!Skip)
                OutStream.write(FBlockOutBuffer, 0, outSize);

            Count -= Size;
            FBlockCount -= Size;
            // At a block boundary the cached key is dropped and the block index advanced, so the
            // next iteration derives the key for the new block and restarts the cipher.
            if (FBlockCount == 0)
            {
                byte[][] keyRef = { FEncryptionKey };
                SBUtils.releaseArray(keyRef, true);
                FEncryptionKey = keyRef[0];
                FBlockCount = FBlockSize;
                FBlock++;
            }
        }
    }

    @Override
    public void Destroy()
    {
        // Each helper object is freed through a one-element holder so the field ends up with
        // whatever freeAndNil leaves in the holder.
        Object[] hashFuncRef = { FHashFunc };
        SBUtils.freeAndNil(hashFuncRef);
        FHashFunc = (TElHashFunction)hashFuncRef[0];
        Object[] cryptoRef = { FCrypto };
        SBUtils.freeAndNil(cryptoRef);
        FCrypto = (TElRC4SymmetricCrypto)cryptoRef[0];
        Object[] keyMaterialRef = { FKeyMaterial };
        SBUtils.freeAndNil(keyMaterialRef);
        FKeyMaterial = (TElSymmetricKeyMaterial)keyMaterialRef[0];

        byte[][] saltRef = { FSalt };
        SBUtils.releaseArray(saltRef);
        FSalt = saltRef[0];
        byte[][] verifierRef = { FEncryptedVerifier };
        SBUtils.releaseArray(verifierRef);
        FEncryptedVerifier = verifierRef[0];
        byte[][] verifierHashRef = { FEncryptedVerifierHash };
        SBUtils.releaseArray(verifierHashRef);
        FEncryptedVerifierHash = verifierHashRef[0];
        byte[][] keyRef = { FEncryptionKey };
        SBUtils.releaseArray(keyRef, true);
        FEncryptionKey = keyRef[0];
        byte[][] inBufferRef = { FBlockInBuffer };
        SBUtils.releaseArray(inBufferRef);
        FBlockInBuffer = inBufferRef[0];
        byte[][] outBufferRef = { FBlockOutBuffer };
        SBUtils.releaseArray(outBufferRef);
        FBlockOutBuffer = outBufferRef[0];

        // The password and key are released with the extra flag set, unlike the other arrays.
        String[] passwordRef = { FPassword };
        SBUtils.releaseString(passwordRef, true);
        FPassword = passwordRef[0];
        super.Destroy();
    }

    @Override
    public String getName()
    {
        // Display name of this handler.
        return "Binary RC4 Encryption";
    }

    @Override
    protected boolean isStorageEncryptedInEncryptionStream(String StorageName, TSBOfficeBinaryDocumentType documentType)
    {
        // No storage is reported as held inside an encryption stream for this handler, for any
        // document type.
        return false;

    }

    @Override
    protected boolean isStreamEncryptedInEncryptionStream(String StreamName, TSBOfficeBinaryDocumentType documentType)
    {
        // Likewise no stream is reported as held inside an encryption stream.
        return false;
    }

    @Override
    protected boolean isStreamEncrypted(String StreamName, TSBOfficeBinaryDocumentType documentType)
    {
        // Word streams match four exact names; Excel matches two exact names plus every stream
        // under the "/_SX_DB_CUR/" prefix. Any other type or name is treated as unencrypted.
        return (documentType.fpcOrdinal() == TSBOfficeBinaryDocumentType.doctypeWord.fpcOrdinal() && (system.fpc_unicodestr_compare_equal(StreamName, "/1Table") == 0 || system.fpc_unicodestr_compare_equal(StreamName, "/0Table") == 0 || system.fpc_unicodestr_compare_equal(StreamName, "/WordDocument") == 0 || system.fpc_unicodestr_compare_equal(StreamName, "/Data") == 0)) ||
                        (documentType.fpcOrdinal() == TSBOfficeBinaryDocumentType.doctypeExcel.fpcOrdinal() && (system.fpc_unicodestr_compare_equal(StreamName, "/Workbook") == 0 || SBStrUtils.stringStartsWith(StreamName, "/_SX_DB_CUR/") || system.fpc_unicodestr_compare_equal(StreamName, "/Revision Log") == 0));
    }

    @Override
    protected void resetBlock(TSBOfficeBinaryDocumentType docuType, int iBlock, boolean autoIncrement)
    {
        // FBlock is updated before the check below, so it is set even when the call then throws.
        FBlock = iBlock;
        // Only automatic block advance is supported, since encryptBlock and decryptBlock always
        // step to the next block on their own.
        if (!autoIncrement)
            throw new EElOfficeSecurityError(733470, "Unsupported auto increment parameter value");

        // Word uses 512-byte blocks and every other type 1024 bytes. Example: a Word stream of
        // 1300 bytes spans blocks of 512, 512 and 276.
        if (docuType.fpcOrdinal() != TSBOfficeBinaryDocumentType.doctypeWord.fpcOrdinal())
            FBlockSize = 1024;
        else
            FBlockSize = 512;
        FBlockCount = FBlockSize;

        // The block buffers are sized only here, so resetBlock must run before encryptBlock or
        // decryptBlock.
        FBlockInBuffer = (byte [])system.fpc_setlength_dynarr_generic(FBlockInBuffer, new byte[FBlockSize], false, true);
        FBlockOutBuffer = (byte [])system.fpc_setlength_dynarr_generic(FBlockOutBuffer, new byte[FBlockSize], false, true);
        // Dropping the cached key makes the next block pass derive the key for the new FBlock.
        byte[][] keyRef = { FEncryptionKey };
        SBUtils.releaseArray(keyRef, true);
        FEncryptionKey = keyRef[0];
    }

    @Override
    protected void encryptBlock(TElStream InStream, TElStream OutStream, long Count, boolean Skip)
    {
        // Missing encryption info is generated on first use, and the cached key is cleared so the
        // key is derived afresh against the new salt.
        if (FSalt == null || FSalt.length == 0)
        {
            generateEncryptionInfo();
            FEncryptionKey = new byte[0];
        }

        // Unlike decryptBlock, encryption does no password check; it uses whatever FPassword
        // holds.
        if (!Skip && (SBStreams.streamBytesRemaining(InStream) < Count))
            throw new EElOfficeSecurityError(733460, "Insufficient data");


        if (FCrypto == null)
        {
            FKeyMaterial = new TElSymmetricKeyMaterial(FCryptoProviderManager, null);
            FCrypto = new TElRC4SymmetricCrypto(28673, TSBSymmetricCryptoMode.cmDefault, FCryptoProviderManager, null);
            FCrypto.setKeyMaterial(FKeyMaterial);
            FCrypto.setPadding(TSBSymmetricCipherPadding.cpNone);
        }

        while (Count > 0)
        {
            int Size = 0;
            if (FEncryptionKey == null || FEncryptionKey.length == 0)
            {
                FKeyMaterial.setKey(generateEncryptionKey(FBlock));
                FCrypto.initializeEncryption();
            }

            if (FBlockCount <= Count)
                Size = (int)FBlockCount;
            else
                Size = (int)Count;

            // In skip mode zeros are encrypted only to advance the keystream; nothing is read or
            // written.
            if (!Skip)
                Size = InStream.read(FBlockInBuffer, 0, Size);
            else
                system.fillchar(FBlockInBuffer, Size, (byte)0);

            byte[][] outBuffer = { FBlockOutBuffer };
            // The cipher is re-initialized only when a new block starts, so within a block RC4
            // continues from where the previous chunk or call stopped.
            int outSize = FCrypto.encryptUpdate(FBlockInBuffer, 0, Size, outBuffer, 0, FBlockSize);
            FBlockOutBuffer = outBuffer[0];

            if (!Skip)
                OutStream.write(FBlockOutBuffer, 0, outSize);

            Count -= Size;
            FBlockCount -= Size;
            if (FBlockCount == 0)
            {
                byte[][] keyRef = { FEncryptionKey };
                SBUtils.releaseArray(keyRef, true);
                FEncryptionKey = keyRef[0];
                FBlockCount = FBlockSize;
                FBlock++;
            }
        }
    }

    @Override
    protected void loadFromStream(TElStream Stream, TSBOfficeBinaryDocumentType documentType)
    {
        // The version 1 encryption info supplies the salt, encrypted verifier and encrypted
        // verifier hash; the info object is freed in the finally block even if parsing throws.
        TElOfficeEncryptionInfoV1 info = new TElOfficeEncryptionInfoV1();
        try
        {
            info.loadFromStream(Stream);
            FSalt = info.getSalt();
            FEncryptedVerifier = info.getEncryptedVerifier();
            FEncryptedVerifierHash = info.getEncryptedVerifierHash();
        }
        finally {
            Object[] infoRef = { info };
            SBUtils.freeAndNil(infoRef);
        }
    }

    @Override
    protected void saveToStream(TElStream Stream, TSBOfficeBinaryDocumentType documentType)
    {
        // Generating here when no salt exists means a header saved before any data is encrypted
        // uses the same salt that encryptBlock will later find and keep.
        if (FSalt == null || FSalt.length == 0)
            generateEncryptionInfo();

        TElOfficeEncryptionInfoV1 info = new TElOfficeEncryptionInfoV1();
        try
        {
            info.setSalt(FSalt);
            info.setEncryptedVerifier(FEncryptedVerifier);
            info.setEncryptedVerifierHash(FEncryptedVerifierHash);
            info.saveToStream(Stream);
        }
        finally {
            Object[] infoRef = { info };
            SBUtils.freeAndNil(infoRef);
        }
    }

    @Override
    protected TSBOfficeVersion getEncryptionVersionInfo()
    {
        TSBOfficeVersion Result = new TSBOfficeVersion();
        // Version 1.1, the only version isEncryptionVersionSupported accepts.
        Result.Major = 1;
        Result.Minor = 1;
        return Result;
    }

    @Override
    protected boolean isEncryptionVersionSupported(TSBOfficeVersion version, TSBOfficeDocumentFormat docFormat)
    {
        // Only the low 16 bits of each version part are compared, and only document format ordinal
        // 1 is accepted.
        return (docFormat.fpcOrdinal() == 1) && ((version.Major & 0xFFFF) == 1) && ((version.Minor & 0xFFFF) == 1);
    }

    @Override
    public void reset()
    {
        // After this, isPasswordValid throws until new encryption info is loaded or generated, and
        // the cleared check flag forces a fresh verifier check.
        FPassword = "";
        FPasswordChecked = false;
        FSalt = new byte[0];
        FEncryptedVerifier = new byte[0];
        FEncryptedVerifierHash = new byte[0];
        byte[][] keyRef = { FEncryptionKey };
        SBUtils.releaseArray(keyRef, true);
        FEncryptionKey = keyRef[0];
    }

    public static TElOfficeBinaryRC4EncryptionHandler create(Class<? extends TElOfficeCustomSecurityHandler> ClassType)
    {
        // dispatches to the virtual class constructor of the given class
        CreateProcVar createProc = new CreateProcVar();
        FpcBaseProcVarType boundProc = new CreateProcVar(ClassType, "create__fpcvirtualclassmethod__", new Class[]{Class.class});
        boundProc.fpcDeepCopy(createProc);
        return createProc.invoke();
    }

    public static TElOfficeBinaryRC4EncryptionHandler create__fpcvirtualclassmethod__(Class<? extends TElOfficeCustomSecurityHandler> ClassType)
    {
        // The class argument is ignored here; this always builds a plain instance.
        return new TElOfficeBinaryRC4EncryptionHandler();
    }

    public String getPassword()
    {
        return FPassword;
    }

    @Override
    public void setCryptoProviderManager(TElCustomCryptoProviderManager newValue)
    {
        // The hash and cipher objects are rebuilt only if they already exist, bound to the new
        // manager; otherwise they will be created lazily with it.
        super.setCryptoProviderManager(newValue);
        if (FHashFunc != null)
        {
            Object[] hashFuncRef = { FHashFunc };
            SBUtils.freeAndNil(hashFuncRef);
            FHashFunc = (TElHashFunction)hashFuncRef[0];
            FHashFunc = new TElHashFunction(28930, (TElCPParameters)null, FCryptoProviderManager, (TElCustomCryptoProvider)null);
        }

        if (FCrypto != null)
        {
            Object[] cryptoRef = { FCrypto };
            SBUtils.freeAndNil(cryptoRef);
            FCrypto = (TElRC4SymmetricCrypto)cryptoRef[0];
            Object[] keyMaterialRef = { FKeyMaterial };
            SBUtils.freeAndNil(keyMaterialRef);
            FKeyMaterial = (TElSymmetricKeyMaterial)keyMaterialRef[0];
            FKeyMaterial = new TElSymmetricKeyMaterial(FCryptoProviderManager, null);
            FCrypto = new TElRC4SymmetricCrypto(28673, TSBSymmetricCryptoMode.cmDefault, FCryptoProviderManager, null);
            FCrypto.setKeyMaterial(FKeyMaterial);
            FCrypto.setPadding(TSBSymmetricCipherPadding.cpNone);
        }

        // Clearing the cached key makes the next block pass derive the key again and initialize
        // the rebuilt cipher.
        byte[][] keyRef = { FEncryptionKey };
        SBUtils.releaseArray(keyRef, true);
        FEncryptionKey = keyRef[0];
    }

    public final void setPassword(String newValue)
    {
        // Accepts 1 to 255 characters; an empty or null value, or one over 255, throws.
        if ((newValue == null || newValue.length() <= 0))
            throw new EElOfficeSecurityError(733466, "Password is too short");

        if (newValue != null && newValue.length() > 255)
            throw new EElOfficeSecurityError(733467, "Password is too long");

        FPassword = newValue;
        // A new password invalidates both the cached check result and the cached block key.
        FPasswordChecked = false;
        byte[][] keyRef = { FEncryptionKey };
        SBUtils.releaseArray(keyRef, true);
        FEncryptionKey = keyRef[0];
    }

    public final boolean isPasswordValid()
    {
        boolean Result = false;
        byte[] checkData = new byte[0];
        byte[] newVerifierHash = new byte[0];
        byte[] verifierHash = new byte[0];

        // A missing salt means there is nothing to check against, so this throws instead of
        // returning false.
        if (FSalt == null || FSalt.length == 0)
            throw new EElOfficeSecurityError(733196, "Document is not encrypted");

        try
        {
            if (!FPasswordChecked)
            {
                // A separate cipher keyed for block 0 is used so the shared streaming cipher's
                // position is left untouched.
                TElSymmetricKeyMaterial rc4KeyMaterial = new TElSymmetricKeyMaterial(FCryptoProviderManager, null);
                TElRC4SymmetricCrypto rc4Crypto = new TElRC4SymmetricCrypto(28673, TSBSymmetricCryptoMode.cmDefault, FCryptoProviderManager, null);
                try
                {
                    rc4KeyMaterial.setKey(generateEncryptionKey(0));
                    rc4Crypto.setKeyMaterial(rc4KeyMaterial);
                    rc4Crypto.setPadding(TSBSymmetricCipherPadding.cpNone);
                    rc4Crypto.initializeDecryption();
                    checkData = (byte [])system.fpc_setlength_dynarr_generic(checkData, new byte[(FEncryptedVerifier != null ? FEncryptedVerifier.length : 0)], false, true);
                    byte[][] checkDataRef = { checkData };
                    // The verifier and then its hash are decrypted through one cipher instance in
                    // this order, so the hash uses the keystream continuing after the verifier
                    // bytes, mirroring how generateEncryptionInfo encrypted them.
                    rc4Crypto.decryptUpdate(FEncryptedVerifier, 0, (FEncryptedVerifier != null ? FEncryptedVerifier.length : 0), checkDataRef, 0, (checkData != null ? checkData.length : 0));
                    checkData = checkDataRef[0];
                    newVerifierHash = (byte [])system.fpc_setlength_dynarr_generic(newVerifierHash, new byte[(FEncryptedVerifierHash != null ? FEncryptedVerifierHash.length : 0)], false, true);
                    byte[][] newVerifierHashRef = { newVerifierHash };
                    rc4Crypto.decryptUpdate(FEncryptedVerifierHash, 0, (FEncryptedVerifierHash != null ? FEncryptedVerifierHash.length : 0), newVerifierHashRef, 0, (newVerifierHash != null ? newVerifierHash.length : 0));
                    newVerifierHash = newVerifierHashRef[0];

                }
                finally {
                    Object[] cryptoRef = { rc4Crypto };
                    SBUtils.freeAndNil(cryptoRef);
                    Object[] keyMaterialRef = { rc4KeyMaterial };
                    SBUtils.freeAndNil(keyMaterialRef);
                }

                // The password is right when hashing the decrypted verifier reproduces the
                // decrypted verifier hash.
                TElHashFunction hashFunc = new TElHashFunction(28930, (TElCPParameters)null, FCryptoProviderManager, (TElCustomCryptoProvider)null);
                try
                {
                    hashFunc.update(checkData, 0, checkData != null ? checkData.length : 0);
                    verifierHash = hashFunc.finish();
                }
                finally {
                    Object[] hashFuncRef = { hashFunc };
                    SBUtils.freeAndNil(hashFuncRef);
                }

                // The comparison runs over the freshly computed hash length; the result is cached
                // until the password changes or the handler is reset.
                FPasswordValid = SBBufferUtils.compareMem(newVerifierHash, 0, verifierHash, 0, verifierHash != null ? verifierHash.length : 0);
                FPasswordChecked = true;
            }
            Result = FPasswordValid;
        }
        finally {
            // Temporary buffers are released on every exit path, including when an exception is
            // thrown.
            byte[][] checkDataRef = { checkData };
            SBUtils.releaseArray(checkDataRef);
            checkData = checkDataRef[0];
            byte[][] newVerifierHashRef = { newVerifierHash };
            SBUtils.releaseArray(newVerifierHashRef);
            newVerifierHash = newVerifierHashRef[0];
            byte[][] verifierHashRef = { verifierHash };
            SBUtils.releaseArray(verifierHashRef);
            verifierHash = verifierHashRef[0];
        }

        return Result;
    }

    final void generateEncryptionInfo()
    {
        byte[] verifier = new byte[0];
        byte[] verifierHash = new byte[0];

        try
        {
            // A 16-byte random salt and a 16-byte random verifier; the salt must be set before the
            // block 0 key is derived below, since that key mixes in the salt.
            FSalt = (byte [])system.fpc_setlength_dynarr_generic(FSalt, new byte[16], false, true);
            verifier = (byte [])system.fpc_setlength_dynarr_generic(verifier, new byte[16], false, true);
            SBRandom.sbRndGenerate(FSalt, FSalt != null ? FSalt.length : 0);
            SBRandom.sbRndGenerate(verifier, verifier != null ? verifier.length : 0);

            // The verifier hash lets isPasswordValid later confirm a password without storing the
            // verifier in the clear.
            TElHashFunction hashFunc = new TElHashFunction(28930, (TElCPParameters)null, FCryptoProviderManager, (TElCustomCryptoProvider)null);
            try
            {
                hashFunc.update(verifier, 0, verifier != null ? verifier.length : 0);
                verifierHash = hashFunc.finish();
            }
            finally {
                Object[] hashFuncRef = { hashFunc };
                SBUtils.freeAndNil(hashFuncRef);
            }

            TElSymmetricKeyMaterial rc4KeyMaterial = new TElSymmetricKeyMaterial(FCryptoProviderManager, null);
            TElRC4SymmetricCrypto rc4Crypto = new TElRC4SymmetricCrypto(28673, TSBSymmetricCryptoMode.cmDefault, FCryptoProviderManager, null);
            try
            {
                rc4KeyMaterial.setKey(generateEncryptionKey(0));
                rc4Crypto.setKeyMaterial(rc4KeyMaterial);
                rc4Crypto.setPadding(TSBSymmetricCipherPadding.cpNone);
                rc4Crypto.initializeEncryption();

                FEncryptedVerifier = (byte [])system.fpc_setlength_dynarr_generic(FEncryptedVerifier, new byte[verifier != null ? verifier.length : 0], false, true);
                int verifierOutSize = FEncryptedVerifier != null ? FEncryptedVerifier.length : 0;
                byte[][] verifierRef = { FEncryptedVerifier };
                // The verifier is encrypted first and its hash second with the same cipher, so the
                // hash takes the following keystream bytes; isPasswordValid depends on this order.
                rc4Crypto.encryptUpdate(verifier, 0, verifier != null ? verifier.length : 0, verifierRef, 0, verifierOutSize);
                FEncryptedVerifier = verifierRef[0];

                FEncryptedVerifierHash = (byte [])system.fpc_setlength_dynarr_generic(FEncryptedVerifierHash, new byte[verifierHash != null ? verifierHash.length : 0], false, true);
                int verifierHashOutSize = FEncryptedVerifierHash != null ? FEncryptedVerifierHash.length : 0;
                byte[][] verifierHashRef = { FEncryptedVerifierHash };
                rc4Crypto.encryptUpdate(verifierHash, 0, verifierHash != null ? verifierHash.length : 0, verifierHashRef, 0, verifierHashOutSize);
                FEncryptedVerifierHash = verifierHashRef[0];
            }
            finally {
                Object[] cryptoRef = { rc4Crypto };
                SBUtils.freeAndNil(cryptoRef);
                Object[] keyMaterialRef = { rc4KeyMaterial };
                SBUtils.freeAndNil(keyMaterialRef);
            }
        }
        finally {
            byte[][] verifierRef = { verifier };
            SBUtils.releaseArray(verifierRef);
            byte[][] verifierHashRef = { verifierHash };
            SBUtils.releaseArray(verifierHashRef);
        }
    }

    final byte[] generateEncryptionKey(int block)
    {
        byte[] Result = new byte[0];
        byte[] pwBuffer = new byte[0];

        try
        {
            // A cached key is reused only when it exists and the requested block is the current
            // block.
            if ((FEncryptionKey == null ? 0 : FEncryptionKey.length) > 0 && FBlock == block)
            {
                Result = FEncryptionKey;
                return Result;
            }

            if (FHashFunc != null)
                FHashFunc.reset();
            else
                FHashFunc = new TElHashFunction(28930, (TElCPParameters)null, FCryptoProviderManager, (TElCustomCryptoProvider)null);

            // The password is hashed as UTF-16LE bytes.
            pwBuffer = SBUtils.getBytesUTF16LEStr(FPassword);

            FHashFunc.update(pwBuffer, 0, pwBuffer != null ? pwBuffer.length : 0);
            byte[] digest = FHashFunc.finish();
            FHashFunc.reset();

            // Sixteen rounds each feed the first 5 bytes of the password digest followed by the
            // whole salt; with a 16-byte salt that is 16 × 21 = 336 bytes into a single hash.
            for (byte i = 0; i <= 15; i++)
            {
                FHashFunc.update(digest, 0, 5);
                FHashFunc.update(FSalt, 0, FSalt != null ? FSalt.length : 0);
            }

            // terminal hash
            byte[] digest2 = FHashFunc.finish();
            FHashFunc.reset();

            // The block key hashes the first 5 bytes of the salted digest followed by the block
            // index as a 4-byte integer, so each block gets a different key from the same password
            // and salt.
            FHashFunc.update(digest2, 0, 5);
            pwBuffer = (byte [])system.fpc_setlength_dynarr_generic(pwBuffer, new byte[4], false, true);
            byte[][] pwBufferRef = { pwBuffer };
            SBOfficeBinaryCore.uInt32ToBuffer(pwBufferRef, 0, block);
            pwBuffer = pwBufferRef[0];
            FHashFunc.update(pwBuffer, 0, pwBuffer != null ? pwBuffer.length : 0);

            digest = FHashFunc.finish();
            // The final digest is resized to 16 bytes to form the RC4 key.
            digest = (byte [])system.fpc_setlength_dynarr_generic(digest, new byte[16], false, true);
            // Only the current block's key is cached, as a separate copy from the array returned
            // to the caller; keys for other blocks, such as block 0 for verifier checks, are not
            // cached.
            if (FBlock == block)
                FEncryptionKey = SBBufferUtils.cloneArray(digest);

            Result = digest;
        }
        finally {
            byte[][] pwBufferRef = { pwBuffer };
            SBUtils.releaseArray(pwBufferRef);
            pwBuffer = pwBufferRef[0];
        }

        return Result;
    }

      static {
          // Runs the typed-constant initializer once when the class loads; it has nothing to set
          // up.
          fpc_init_typed_consts_helper();
      }
      public static void fpc_init_typed_consts_helper()
      {
      }

    /**
     * Typed wrapper over a procedure variable; invoke calls the bound class method with no extra
     * arguments and casts its result to this handler type.
     */
    private static final class CreateProcVar extends FpcBaseProcVarType
    {
        public CreateProcVar()
        {
        }

        public CreateProcVar(Object target, String methodName, Class[] parameterTypes)
        {
            super(target, methodName, parameterTypes);
        }

        public CreateProcVar(TMethod method)
        {
            super(method);
        }

        public final TElOfficeBinaryRC4EncryptionHandler invoke()
        {
            return (TElOfficeBinaryRC4EncryptionHandler)invokeObjectFunc(new Object[0]);
        }
    }
}
