/*
 * Exposes the objects of one open PKCS#11 session as a single unnamed key container, where keys,
 * certificates and data objects are addressed by their numeric object handles written as strings.
 * Nearly every operation first calls checkOpened, and the write paths also check that the provider
 * still has a module and a session for its stored session handle. Keys are added in two ways: by
 * exporting the caller's key and importing it into a fresh provider key with PKCS#11 import flags,
 * or by generating one through the provider; the handle the token assigns becomes the returned ID.
 * Listing walks the session's object list through a condition method bound by name, with skip and
 * limit paging. Acquire and release link each returned key or object to this container, so only
 * items acquired here can be released here.
 */
package obnorix.PKI;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBCryptoProv;
import obnorix.Base.SBCryptoProvUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElCPParameters;
import obnorix.Base.TElCustomCryptoKey;
import obnorix.Base.TElCustomCryptoKeyContainer;
import obnorix.Base.TElCustomCryptoObject;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElSharedResource;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBKeyContainerAccessMode;
import obnorix.Base.TSBObject;
import obnorix.Base.TSBProgressFunc;
import obnorix.Base.TSBString;

/**
 * Holds only the open state, the read-only state and a shared lock; all token access goes through
 * the owning provider's FModule and FSessionHandle, so the provider given to the constructor must
 * be a TElPKCS11CryptoProvider for the casts in every method to succeed.
 */
class TElPKCS11CryptoKeyContainer extends TElCustomCryptoKeyContainer {

    /**
     * Set by open and cleared by close; checkOpened throws 88116 unless it is true, so key,
     * object, lock and listing calls all require a preceding open.
     */
    protected boolean FOpened;
    /**
     * Recorded from open's IsReadOnly and returned by getIsReadOnly; the add, generate and remove
     * methods in this class do not consult it.
     */
    protected boolean FReadOnly;
    /**
     * Shared resource taken by lock and given back by unlock; the provider constructor creates it
     * and Destroy frees it.
     */
    protected TElSharedResource FLock;

    /**
     * Ordinals 0 and 2 report true and every other ordinal reports false, which is the same pair
     * open accepts, so a caller that checks here first will not get the unsupported-mode error
     * from open.
     */
    @Override
    public boolean supportsAccessMode(TSBKeyContainerAccessMode AccessMode) {
        boolean result;
        switch (AccessMode.fpcOrdinal()) {
            case 0 : {
                result = true;
                break;
            }
            case 1 : {
                result = false;
                break;
            }
            case 2 : {
                result = true;
                break;
            }
            default : {
                result = false;
                break;
            }
        }
        return result;
    }

    /**
     * Starts closed and writable with a fresh lock; open must be called before any key or object
     * operation.
     */
    public TElPKCS11CryptoKeyContainer(TElCustomCryptoProvider CryptoProvider) {
        super(CryptoProvider);
        FOpened = false;
        FReadOnly = false;
        FLock = new TElSharedResource();
    }

    @Override
    public void Destroy() {
        {
            // FLock travels through a one-element array so freeAndNil can overwrite the reference,
            // and the field is refreshed from the array before the base destructor runs.
            Object[] lockRef = {FLock};
            SBUtils.freeAndNil(lockRef);
            FLock = (TElSharedResource)lockRef[0];
        }

        super.Destroy();
    }

    /**
     * Always reports kcamInstant, whatever mode was passed to open.
     */
    @Override
    public TSBKeyContainerAccessMode getAccessMode() {
        return TSBKeyContainerAccessMode.kcamInstant;
    }

    /**
     * New containers cannot be created; the only container is the session-wide one reached through
     * open with an empty name.
     */
    @Override
    protected  void createNew(boolean PersistentiatedKey, String Name, TSBKeyContainerAccessMode AccessMode, TElCPParameters Parameters) {
        throw new EElPKCS11CryptoProviderError(88066, "Feature not available");
    }

    /**
     * Accepts only a null or empty name and only access-mode ordinals 0 or 2; for example ""
     * opens, while "main" raises 88114. The name check runs first, so a named request with a bad
     * mode still reports not found. Parameters is ignored.
     */
    @Override
    protected  void open(String Name, TSBKeyContainerAccessMode AccessMode, boolean IsReadOnly, TElCPParameters Parameters) {
        if ((Name == null ? 0 : Name.length()) != 0)
            throw new EElPKCS11CryptoProviderError(88114, "Key container not found");
        switch (AccessMode.fpcOrdinal()) {
            case 0 :
            case 2 :
                break;
            default : 
                throw new EElPKCS11CryptoProviderError(88115, "Unsupported key container access mode");
        }
        // Both flags change only after the checks pass, so a rejected open leaves the earlier
        // state untouched.
        FOpened = true;
        FReadOnly = IsReadOnly;
    }

    /**
     * Throws 88116 when the container is not open, so a second close fails; FLock and any keys
     * already acquired are not touched.
     */
    @Override
    protected  void close(TElCPParameters Parameters) {
        checkOpened();
        FOpened = false;
    }

    /**
     * A session container cannot be deleted, so this always raises 88066.
     */
    @Override
    protected  void delete(TElCPParameters Parameters) {
        throw new EElPKCS11CryptoProviderError(88066, "Feature not available");
    }

    /**
     * Parses KeyID as a 64-bit handle, reads that object's CKA_CLASS (PKCS#11 attribute 0) through
     * TElPKCS11Utils and accepts only key classes. It then builds a provider key that carries the
     * handle as properties and points back to this container.
     */
    @Override
    public TElCustomCryptoKey acquireKey(String KeyID, TElCPParameters Parameters) {
        long KeyHandle = 0;
        int classValue;
        long KeyClass = 0;
        int KeyType = 0;
        TElCustomCryptoKey nativeKey;
        byte[] objHandleBuf = new byte[0];
        checkOpened();

        // A KeyID that cannot be parsed falls back to handle 0, which is then looked up like any
        // other handle.
        KeyHandle = SBCryptoProvUtils.getInt64PropFromString(KeyID, 0L);

        // checking the provided handle
        objHandleBuf = TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, ((TElPKCS11CryptoProvider)FCryptoProvider).FModule, ((TElPKCS11CryptoProvider)FCryptoProvider).FSessionHandle,
                        KeyHandle, 0L, SBUtils.emptyArray());
        // An empty class buffer means the handle does not name a readable object, reported as
        // 88117.
        if ((objHandleBuf == null ? 0 : objHandleBuf.length) == 0)
            throw new EElPKCS11CryptoProviderError(88117, "No key with the provided handle found");
        // the object class is stored as a 4- or 8-byte little-endian value;
        // int shift distances above 31 wrap, so the upper half is OR-ed into the lower one
        if (objHandleBuf != null && objHandleBuf.length == 4) {
            // Example: bytes {03,00,00,00} give classValue 3, which is CKO_PRIVATE_KEY.
            classValue = (objHandleBuf[3] & 0xff) << 24 | (objHandleBuf[2] & 0xff) << 16
                    | (objHandleBuf[1] & 0xff) << 8 | objHandleBuf[0] & 0xff;
        } else {
            // Example for 8 bytes {02,00,00,00,00,00,00,00}: byte 7 is shifted by 56, which Java
            // reduces to 24, so the upper bytes land on the same positions as bytes 3 to 1 and the
            // result is 2 (CKO_PUBLIC_KEY).
            classValue = (objHandleBuf[7] & 0xff) << 56 | (objHandleBuf[6] & 0xff) << 48
                    | (objHandleBuf[5] & 0xff) << 40 | objHandleBuf[4] & 0xff
                    | (objHandleBuf[3] & 0xff) << 24 | (objHandleBuf[2] & 0xff) << 16
                    | (objHandleBuf[1] & 0xff) << 8 | objHandleBuf[0] & 0xff;
        }
        // Masking with 0xffffffffL widens the int without sign extension; for example, classValue
        // -1 becomes 4294967295, which matches no case below and is rejected.
        KeyClass = 0xffffffffL & classValue;
        // Only the public, private, secret and domain-parameter classes count as keys;
        // certificates and data objects belong to acquireObject and fail here with the same 88117
        // not-found error.
        switch ((int)(KeyClass)) {
            case 2 /*CKO_PUBLIC_KEY*/  : 
            case 3 /*CKO_PRIVATE_KEY*/  : 
            case 4 /*CKO_SECRET_KEY*/  : 
            case 6 /*CKO_DOMAIN_PARAMETERS*/  : 
                break;
            default : 
                throw new EElPKCS11CryptoProviderError(88117, "No key with the provided handle found");
        }

        // Determining key type
        KeyType = TElPKCS11Utils.convertPKCS11KeyTypeToSBBKeyType(TElPKCS11Utils.class, (int)TElPKCS11Utils.getULongAttribute(TElPKCS11Utils.class, ((TElPKCS11CryptoProvider)FCryptoProvider).FModule,
                        ((TElPKCS11CryptoProvider)FCryptoProvider).FSessionHandle, KeyHandle, 0x00000100L /*CKA_KEY_TYPE*/, 0L));

        // Creating the instance
        nativeKey = FCryptoProvider.createKey(KeyType, 0, null);
        // Before this point, CKA_KEY_TYPE (0x100) is read with default 0 and mapped to the
        // library's algorithm constant, which selects the kind of provider key created just above.
        try
        {
            // The handle is stored under SB_KEYPROP_PKCS11_KEY_HANDLE; for class 2 the same value
            // is also stored as the public-key handle, so a public key object is reachable through
            // both properties.
            nativeKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_PKCS11_KEY_HANDLE), SBCryptoProvUtils.getBufferFromInt64(KeyHandle));
            if (KeyClass == 2 /*CKO_PUBLIC_KEY*/)
                nativeKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_PKCS11_PUBKEY_HANDLE), SBCryptoProvUtils.getBufferFromInt64(KeyHandle));
            ((TElPKCS11CryptoKey)nativeKey).FKeyContainer = this;
            // The back-link set just above is what releaseKey checks, so a key must be released
            // through the same container that acquired it.
            return nativeKey;
        }
        catch(Throwable e) {
            // If a property setter or the cast fails, the half-built key is returned to the
            // provider before the error propagates.
            TElCustomCryptoKey[] keyRef = new TElCustomCryptoKey[]{nativeKey};
            FCryptoProvider.releaseKey(keyRef);
            throw e;
        }
    }

    /**
     * Checks ownership (88118 for a foreign or non-PKCS#11 key), clears the back-link and lets the
     * provider release the key; Key[0] receives whatever reference the provider leaves, so callers
     * pass a one-element array and read it back.
     */
    @Override
    public void releaseKey(TElCustomCryptoKey[] Key) {
        checkOpened();
        if (!(Key[0] instanceof TElPKCS11CryptoKey) || ((TElPKCS11CryptoKey)Key[0]).FKeyContainer != this)
            throw new EElPKCS11CryptoProviderError(88118, "Key does not originate from this key container object");
        ((TElPKCS11CryptoKey)Key[0]).FKeyContainer = null;
        TElCustomCryptoKey[] keyRef = new TElCustomCryptoKey[]{Key[0]};
        FCryptoProvider.releaseKey(keyRef);
        Key[0] = keyRef[0];
    }

    // reads a key property from the first key, falling back to the second one
    public static final byte[] getKeypairProp(TElCustomCryptoKey Key1, TElCustomCryptoKey Key2, byte[] ObjPropOID) {
        // Key1's value wins when it is non-empty; an empty or null value from Key1, or a null
        // Key1, falls through to Key2, and when both keys are null the empty array is returned.
        // Example: Key1 lacks a curve property and Key2 has one, so Key2's curve is returned.
        byte[] propVal = SBUtils.emptyArray();
        if (Key1 != null)
            propVal = Key1.getKeyProp(ObjPropOID, null);
        if ((propVal == null ? 0 : propVal.length) == 0 && Key2 != null)
            propVal = Key2.getKeyProp(ObjPropOID, null);
        return propVal;
    }

    /**
     * Imports a key pair by exporting the secret part of Key22 and importing it into a fresh
     * provider key with persistent, private and create-public flags; Key12 is consulted only for
     * domain parameters. The token handles of the created objects are written back into
     * PrivateKeyID and PublicKeyID.
     */
    protected final void addPublicKeyPair(TElCustomCryptoKey Key12, TElCustomCryptoKey Key22, TSBString PublicKeyID, TSBString PrivateKeyID, TElCPParameters Parameters) {
        byte[] pValue = new byte[0];
        byte[] pPrime = new byte[0];
        byte[] pDataVal = new byte[0];
        byte[] pExportedKeyVal = new byte[0];
        byte[] pHandleBuf = new byte[0];
        long KeyHandle = 0;
        long PubKeyHandle = 0;
        checkOpened();
        // Both output IDs are cleared before any check, so they read as empty strings when a
        // check, the export or the import fails.
        TSBString.assign("").fpcDeepCopy(PublicKeyID);
        TSBString.assign("").fpcDeepCopy(PrivateKeyID);
        // Module and session must both exist because the import happens in the provider's current
        // session.
        if (!(((TElPKCS11CryptoProvider)FCryptoProvider).FModule != null))
            throw new EElPKCS11CryptoProviderError(88105, "PKCS#11 module not found");
        if (!(((TElPKCS11CryptoProvider)FCryptoProvider).FModule.getSessionByHandle(((TElPKCS11CryptoProvider)FCryptoProvider).FSessionHandle) != null))
            throw new EElPKCS11CryptoProviderError(88104, "PKCS#11 session not found");
        // Only the private key is required; a null public key is allowed because getKeypairProp
        // then takes the parameters from the private key.
        if (Key22 == null)
            throw new EElPKCS11CryptoProviderError(88070, "Invalid key material");
        TElCPParameters importParams = new TElCPParameters();
        try {
            // Persistent and private are always requested; whether a separate public object is
            // created follows the provider option CreatePublicKeyObjects.
            importParams.add(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_PKCS11_PERSISTENT), SBCryptoProvUtils.getBufferFromBool(true), (byte)0);
            importParams.add(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_PKCS11_PRIVATE), SBCryptoProvUtils.getBufferFromBool(true), (byte)0);
            importParams.add(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_PKCS11_CREATE_PUBLIC), SBCryptoProvUtils.getBufferFromBool(((TElPKCS11CryptoProviderOptions)FCryptoProvider.getOptions()).getCreatePublicKeyObjects()), (byte)0);
            if (Parameters != null) {
                // The key ID is searched in this order: the PKCS#11-specific ID, then the generic
                // ID, then a generated one when AutoGenerateKeyIDs is on. The winner is stored
                // under the generic ID property. Example: with only SB_KEYPROP_ID set, that value
                // is used; with neither set and auto-generation on, generateKeyID() supplies it.
                pValue = Parameters.getFirstValueByOID(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_PKCS11_ID));
                if ((pValue == null ? 0 : pValue.length) == 0)
                    pValue = Parameters.getFirstValueByOID(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_ID));
                if ((pValue == null ? 0 : pValue.length) == 0 && ((TElPKCS11CryptoProvider)FCryptoProvider).getOptions().getAutoGenerateKeyIDs())
                    pValue = ((TElPKCS11CryptoProvider)FCryptoProvider).generateKeyID();
                if ((pValue == null ? 0 : pValue.length) > 0)
                    importParams.add(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_ID), pValue, (byte)0);
                // Label, subject and the sensitive flag are copied only when present and
                // non-empty, each under the same property identifier it was read from.
                pValue = Parameters.getFirstValueByOID(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_LABEL));
                if ((pValue == null ? 0 : pValue.length) > 0)
                    importParams.add(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_LABEL), pValue, (byte)0);
                pValue = Parameters.getFirstValueByOID(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_SUBJECT));
                if ((pValue == null ? 0 : pValue.length) > 0)
                    importParams.add(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_SUBJECT), pValue, (byte)0);
                pValue = Parameters.getFirstValueByOID(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_PKCS11_SENSITIVE));
                if ((pValue == null ? 0 : pValue.length) > 0)
                    importParams.add(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_PKCS11_SENSITIVE), pValue, (byte)0);
            }
            // Public key parameters
            if (Key22.getAlgorithm() == 29703/*SB_ALGORITHM_DH*/
            ) {
                // For DH the prime P and generator G are copied, preferring the public key's
                // values. The clones are what the finally block releases, leaving the keys' own
                // buffers alone.
                pPrime = SBBufferUtils.cloneArray(getKeypairProp(Key12, Key22, TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DH_P)));
                pDataVal = SBBufferUtils.cloneArray(getKeypairProp(Key12, Key22, TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DH_G)));
                importParams.add(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DH_P), pPrime, (byte)0);
                importParams.add(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DH_G), pDataVal, (byte)0);
            } else if (Key22.getAlgorithm() == 29701
                     || Key22.getAlgorithm() == 29702
                     || Key22.getAlgorithm() == 29705
            ) {
                // For algorithms 29701, 29702 and 29705 only the curve property is passed; any
                // other algorithm adds no domain parameters.
                pPrime = SBBufferUtils.cloneArray(getKeypairProp(Key12, Key22, TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_CURVE)));
                importParams.add(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_CURVE), pPrime, (byte)0);
            }
            // Getting and importing the exported key value
            byte[][] exportBuf = new byte[][]{pExportedKeyVal};
            // Two-pass export: the first exportSecret call with an empty buffer reports the size
            // in exportSize, the buffer is resized to it, and the second call fills it.
            int[] exportSize = new int[]{0};
            Key22.exportSecret(exportBuf, 0, exportSize, null);
            pExportedKeyVal = exportBuf[0];
            pExportedKeyVal = (byte[])(system.fpc_setlength_dynarr_generic(pExportedKeyVal, new byte[exportSize[0]], false, true));
            exportBuf = new byte[][]{pExportedKeyVal};
            Key22.exportSecret(exportBuf, 0, exportSize, null);
            pExportedKeyVal = exportBuf[0];
            // Trimming to the size reported by the second call drops any slack; for example, 1200
            // reserved and 1191 written leaves a 1191-byte buffer.
            pExportedKeyVal = (byte[])(system.fpc_setlength_dynarr_generic(pExportedKeyVal, new byte[exportSize[0]], false, true));
            // The fresh key uses the private key's algorithm; after the import, its PKCS#11 handle
            // properties are read back to fill the output IDs.
            TElCustomCryptoKey Key2 = FCryptoProvider.createKey(Key22.getAlgorithm(), 0, null);
            try
            {
                Key2.importSecret(pExportedKeyVal, 0, exportSize[0], importParams);
                pHandleBuf = Key2.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_PKCS11_KEY_HANDLE), SBUtils.emptyArray());
                // A missing or empty handle property decodes to the default 0, in which case
                // PrivateKeyID stays empty.
                KeyHandle = SBCryptoProvUtils.getInt64PropFromBuffer(pHandleBuf, 0);
                if (KeyHandle != 0)
                    TSBString.assign(SBCryptoProvUtils.getStringFromInt64(KeyHandle)).fpcDeepCopy(PrivateKeyID);
                pHandleBuf = Key2.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_PKCS11_PUBKEY_HANDLE), SBUtils.emptyArray());
                // The public handle is reported independently, so either ID may be empty while the
                // other is set.
                PubKeyHandle = SBCryptoProvUtils.getInt64PropFromBuffer(pHandleBuf, 0);
                if (PubKeyHandle != 0)
                    TSBString.assign(SBCryptoProvUtils.getStringFromInt64(PubKeyHandle)).fpcDeepCopy(PublicKeyID);
            }
            finally
            {
                {
                    // The temporary provider key is always released; only the handle strings leave
                    // this method.
                    TElCustomCryptoKey[] keyRef = new TElCustomCryptoKey[]{Key2};
                    FCryptoProvider.releaseKey(keyRef);
                    Key2 = keyRef[0];
                }

            }

        }
        finally
        {
            {
                // importParams and the working buffers are released on every path, including after
                // a failed export or import.
                Object[] paramsRef = {importParams};
                SBUtils.freeAndNil(paramsRef);
                importParams = (TElCPParameters)paramsRef[0];
            }
            {
                byte[][] handleRef = new byte[][]{pHandleBuf};
                byte[][] exportedRef = new byte[][]{pExportedKeyVal};
                byte[][] primeRef = new byte[][]{pPrime};
                byte[][] dataRef = new byte[][]{pDataVal};
                SBUtils.releaseArrays(handleRef, exportedRef, primeRef, dataRef);
                pHandleBuf = handleRef[0];
                pExportedKeyVal = exportedRef[0];
                pPrime = primeRef[0];
                pDataVal = dataRef[0];
            }

        }

    }

    /**
     * Imports only the public part of Key1 and returns one ID string: the key handle if the import
     * set one, otherwise the public-key handle, otherwise an empty string.
     */
    protected final String addPublicKey(TElCustomCryptoKey Key1, TElCPParameters Parameters) {
        try {
            byte[] pValue = new byte[0];
            byte[] pPrime = new byte[0];
            byte[] pDataVal = new byte[0];
            byte[] pExportedKeyVal = new byte[0];
            byte[] pHandleBuf = new byte[0];
            long KeyHandle = 0;
            long PubKeyHandle = 0;
            String result = null;
            // Checking the current state
            checkOpened();
            if (!(((TElPKCS11CryptoProvider)FCryptoProvider).FModule != null))
                throw new EElPKCS11CryptoProviderError(88105, "PKCS#11 module not found");
            if (!(((TElPKCS11CryptoProvider)FCryptoProvider).FModule.getSessionByHandle(((TElPKCS11CryptoProvider)FCryptoProvider).FSessionHandle) != null))
                throw new EElPKCS11CryptoProviderError(88104, "PKCS#11 session not found");
            TElCPParameters importParams = new TElCPParameters();
            try {
                // Only the persistent flag is requested, unlike addPublicKeyPair, which also asks
                // for private and create-public.
                importParams.add(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_PKCS11_PERSISTENT), SBCryptoProvUtils.getBufferFromBool(true), (byte)0);
                if (Parameters != null) {
                    // ID resolution matches addPublicKeyPair, and label and subject are copied
                    // when non-empty, but the sensitive flag is not read for a public key.
                    pValue = Parameters.getFirstValueByOID(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_PKCS11_ID));
                    if ((pValue == null ? 0 : pValue.length) == 0)
                        pValue = Parameters.getFirstValueByOID(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_ID));
                    if ((pValue == null ? 0 : pValue.length) == 0 && ((TElPKCS11CryptoProvider)FCryptoProvider).getOptions().getAutoGenerateKeyIDs())
                        pValue = ((TElPKCS11CryptoProvider)FCryptoProvider).generateKeyID();
                    if ((pValue == null ? 0 : pValue.length) > 0)
                        importParams.add(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_ID), pValue, (byte)0);
                    pValue = Parameters.getFirstValueByOID(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_LABEL));
                    if ((pValue == null ? 0 : pValue.length) > 0)
                        importParams.add(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_LABEL), pValue, (byte)0);
                    pValue = Parameters.getFirstValueByOID(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_SUBJECT));
                    if ((pValue == null ? 0 : pValue.length) > 0)
                        importParams.add(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_SUBJECT), pValue, (byte)0);
                }
                // Public key parameters
                if (Key1.getAlgorithm() == 29703/*SB_ALGORITHM_DH*/
                ) {
                    // Domain parameters come from Key1 alone: DH copies P and G, DSA copies P, Q
                    // and G, and algorithms 29701, 29702 and 29705 copy the curve.
                    pPrime = SBBufferUtils.cloneArray(Key1.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DH_P), null));
                    pDataVal = SBBufferUtils.cloneArray(Key1.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DH_G), null));
                    importParams.add(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DH_P), pPrime, (byte)0);
                    importParams.add(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DH_G), pDataVal, (byte)0);
                } else if (Key1.getAlgorithm() == 29698/*SB_ALGORITHM_DSA*/
                ) {
                    pPrime = SBBufferUtils.cloneArray(Key1.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_P), null));
                    pDataVal = SBBufferUtils.cloneArray(Key1.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_Q), null));
                    byte[] pBase = SBBufferUtils.cloneArray(Key1.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_G), null));
                    importParams.add(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_P), pPrime, (byte)0);
                    importParams.add(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_Q), pDataVal, (byte)0);
                    importParams.add(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_G), pBase, (byte)0);
                } else if (Key1.getAlgorithm() == 29701
                         || Key1.getAlgorithm() == 29702
                         || Key1.getAlgorithm() == 29705
                ) {
                    pPrime = SBBufferUtils.cloneArray(Key1.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_CURVE), null));
                    importParams.add(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_CURVE), pPrime, (byte)0);
                }
                // Getting and importing the exported key value
                byte[][] exportBuf = new byte[][]{pExportedKeyVal};
                // Same two-pass export and trim as in addPublicKeyPair, but through exportPublic.
                int[] exportSize = new int[]{0};
                Key1.exportPublic(exportBuf, 0, exportSize, null);
                pExportedKeyVal = exportBuf[0];
                pExportedKeyVal = (byte[])(system.fpc_setlength_dynarr_generic(pExportedKeyVal, new byte[exportSize[0]], false, true));
                exportBuf = new byte[][]{pExportedKeyVal};
                Key1.exportPublic(exportBuf, 0, exportSize, null);
                pExportedKeyVal = exportBuf[0];
                pExportedKeyVal = (byte[])(system.fpc_setlength_dynarr_generic(pExportedKeyVal, new byte[exportSize[0]], false, true));
                TElCustomCryptoKey Key2 = FCryptoProvider.createKey(Key1.getAlgorithm(), 0, null);
                try
                {
                    Key2.importPublic(pExportedKeyVal, 0, exportSize[0], importParams);
                    pHandleBuf = Key2.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_PKCS11_KEY_HANDLE), SBUtils.emptyArray());
                    // Checking if we've got a private key handle
                    KeyHandle = SBCryptoProvUtils.getInt64PropFromBuffer(pHandleBuf, 0);
                    // Example: if the import leaves key handle 0 and public handle 17, the result
                    // is the string form of 17; if both are 0, the result is "".
                    if (KeyHandle != 0)
                        result = SBCryptoProvUtils.getStringFromInt64(KeyHandle);
                    else {
                        pHandleBuf = Key2.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_PKCS11_PUBKEY_HANDLE), SBUtils.emptyArray());
                        PubKeyHandle = SBCryptoProvUtils.getInt64PropFromBuffer(pHandleBuf, 0);
                        if (PubKeyHandle != 0)
                            result = SBCryptoProvUtils.getStringFromInt64(PubKeyHandle);
                        else
                            result = "";
                    }
                }
                finally
                {
                    {
                        // Released in every case, so the returned ID is all this method keeps from
                        // the import.
                        TElCustomCryptoKey[] keyRef = new TElCustomCryptoKey[]{Key2};
                        FCryptoProvider.releaseKey(keyRef);
                        Key2 = keyRef[0];
                    }

                }

            }
            finally
            {
                {
                    Object[] paramsRef = {importParams};
                    SBUtils.freeAndNil(paramsRef);
                    importParams = (TElCPParameters)paramsRef[0];
                }
                {
                    byte[][] exportedRef = new byte[][]{pExportedKeyVal};
                    byte[][] handleRef = new byte[][]{pHandleBuf};
                    byte[][] primeRef = new byte[][]{pPrime};
                    byte[][] dataRef = new byte[][]{pDataVal};
                    SBUtils.releaseArrays(exportedRef, handleRef, primeRef, dataRef);
                    pExportedKeyVal = exportedRef[0];
                    pHandleBuf = handleRef[0];
                    pPrime = primeRef[0];
                    pDataVal = dataRef[0];
                }

            }

            return result;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Creates a secret-key object directly from Key's raw value instead of going through a
     * provider key. It fills a PKCS#11 attribute list, hands it to the provider's
     * attributes-prepared handler, and creates the object while holding the provider's critical
     * section. It returns the handle string, or an empty string.
     */
    protected final String addSymmetricKey(TElCustomCryptoKey Key, TElCPParameters Parameters) {
        try {
            TElPKCS11Object pkcs11Object = null;
            String result;
            byte[] pValue = new byte[0];
            byte[] pKeyValue = new byte[0];
            // Checking the current state
            checkOpened();

            // Retrieving the session
            TElPKCS11Module module = ((TElPKCS11CryptoProvider)FCryptoProvider).FModule;
            if (!(module != null))
                throw new EElPKCS11CryptoProviderError(88105, "PKCS#11 module not found");
            TElPKCS11SessionInfo currSession = module.getSessionByHandle(((TElPKCS11CryptoProvider)FCryptoProvider).FSessionHandle);
            if (!(currSession != null))
                throw new EElPKCS11CryptoProviderError(88104, "PKCS#11 session not found");

            // Getting the secret value
            pKeyValue = SBBufferUtils.cloneArray(Key.getValue());

            // initializing attributes
            TElPKCS11AttributeList attrList = new TElPKCS11AttributeList(module.getPlatformAlignment(), module.getPlatformPointerSize(), module.getPlatformLongIntSize(), module.getAnsiCPaddingMode());
            // The attribute list is built with the module's reported alignment, pointer size,
            // long-int size and padding mode, so its layout follows the loaded module; it is freed
            // in the outer finally.
            try
            {
                // Every secret is stored as CKK_GENERIC_SECRET whatever Key's algorithm is, with
                // the cloned raw value as CKA_VALUE.
                attrList.add(0x00000100L /*CKA_KEY_TYPE*/, 0x00000010L /*CKK_GENERIC_SECRET*/);
                attrList.add(0x00000011L /*CKA_VALUE*/, pKeyValue);
                // The result starts empty, so a null object from addObject yields an empty ID
                // rather than null.
                result = "";
                // Setting other parameters
                if (Parameters != null) {
                    // Label and subject prefer the PKCS#11-specific properties and fall back to
                    // the generic ones; unlike the public-key paths, no key ID is set here.
                    pValue = Parameters.getFirstValueByOID(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_PKCS11_LABEL));
                    if ((pValue == null ? 0 : pValue.length) == 0)
                        pValue = Parameters.getFirstValueByOID(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_LABEL));
                    if ((pValue == null ? 0 : pValue.length) > 0)
                        attrList.add(0x00000003L /*CKA_LABEL*/, pValue);
                    pValue = Parameters.getFirstValueByOID(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_PKCS11_SUBJECT));
                    if ((pValue == null ? 0 : pValue.length) == 0)
                        pValue = Parameters.getFirstValueByOID(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_SUBJECT));
                    if ((pValue == null ? 0 : pValue.length) > 0)
                        attrList.add(0x00000101L /*CKA_SUBJECT*/, pValue);
                }
                // calling the event handler
                if (((TElPKCS11CryptoProvider)FCryptoProvider).FOnAttributesPrepared.method.code != null)
                    ((TElPKCS11CryptoProvider)FCryptoProvider).FOnAttributesPrepared.invoke(this, Key, TSBPKCS11CryptoObjectOperation.pcooCreateSecretKey, attrList, null);
                // now, we are ready to create the object
                ((TElPKCS11CryptoProvider)FCryptoProvider).enterCS();
                    // The handler receives the attribute list before the critical section is
                    // entered. Object creation and the handle read then run with the section held,
                    // and leaveCS is reached on every path.
                    try
                    {
                        {
                            TElPKCS11Object[] objRef = new TElPKCS11Object[]{pkcs11Object};
                            currSession.addObject(TSBPKCS11ObjectType.otSecretKey, true, true, true, attrList, objRef);
                            pkcs11Object = objRef[0];
                        }

                        // A null object leaves the result empty; otherwise the handle is read, and
                        // the session wrapper is released even if that read fails.
                        if (pkcs11Object == null)
                            result = "";
                        else {
                            try
                            {
                                result = SBCryptoProvUtils.getStringFromInt64(pkcs11Object.getHandle());
                            }
                            finally
                            {
                                {
                                    TElPKCS11Object[] objRef = new TElPKCS11Object[]{pkcs11Object};
                                    currSession.releaseObject(objRef);
                                    pkcs11Object = objRef[0];
                                }

                            }

                        }
                    }
                    finally
                    {
                        ((TElPKCS11CryptoProvider)FCryptoProvider).leaveCS();
                    }

            }
            finally
            {
                {
                    Object[] attrListRef = {attrList};
                    SBUtils.freeAndNil(attrListRef);
                    attrList = (TElPKCS11AttributeList)attrListRef[0];
                }

            }

            return result;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    protected final String generateSymmetricKey(int KeyAlgorithm, int KeyBits, TElCPParameters Parameters) {
        String result = null;
        byte[] keyIDBuf;
        // checking current state
        checkOpened();

        // getting our session
        if (!(((TElPKCS11CryptoProvider)FCryptoProvider).FModule != null))
            throw new EElPKCS11CryptoProviderError(88105, "PKCS#11 module not found");
        if (!(((TElPKCS11CryptoProvider)FCryptoProvider).FModule.getSessionByHandle(((TElPKCS11CryptoProvider)FCryptoProvider).FSessionHandle) != null))
            throw new EElPKCS11CryptoProviderError(88104, "PKCS#11 session not found");
        // Creating the key instance
        TElCustomCryptoKey Key = FCryptoProvider.createKey(KeyAlgorithm, 0, null);
        try
        {
            // setting our values
            keyIDBuf = SBCryptoProvUtils.getBufferTypeParameter(Parameters, TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_PKCS11_ID), SBUtils.emptyArray());
            // getBufferTypeParameter is given the empty array as default, so an absent property
            // yields an empty ID and the next source is tried.
            if ((keyIDBuf == null ? 0 : keyIDBuf.length) == 0)
                keyIDBuf = SBCryptoProvUtils.getBufferTypeParameter(Parameters, TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_ID), SBUtils.emptyArray());
            if ((keyIDBuf == null ? 0 : keyIDBuf.length) == 0 && ((TElPKCS11CryptoProvider)FCryptoProvider).getOptions().getAutoGenerateKeyIDs())
                keyIDBuf = ((TElPKCS11CryptoProvider)FCryptoProvider).generateKeyID();
            if ((keyIDBuf == null ? 0 : keyIDBuf.length) > 0)
                Key.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_ID), keyIDBuf);
            // The caller's Parameters are copied rather than modified; the create-free-object flag
            // is appended to the copy only.
            TElCPParameters genParams = new TElCPParameters();
                try
                {
                    // setting up the parameters
                    if (Parameters != null)
                        Parameters.copyTo(genParams);
                    // The flag is added after the copy, so it is present even when the caller
                    // passed no parameters.
                    genParams.add(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_PKCS11_CREATE_FREE_OBJECT), SBCryptoProvUtils.getBufferFromBool(true), (byte)0);
                    // trying us luck with the generation
                    Key.generate(KeyBits, genParams, new TSBProgressFunc(), null);
                    // FHandle is read after generate returns; the key itself is released in the
                    // outer finally, so the handle string is the only result.
                    result = SBCryptoProvUtils.getStringFromInt64(((TElPKCS11CryptoKey)Key).FHandle);
                }
                finally
                {
                    {
                        Object[] paramsRef = {genParams};
                        SBUtils.freeAndNil(paramsRef);
                        genParams = (TElCPParameters)paramsRef[0];
                    }

                }

        }
        finally
        {
            {
                TElCustomCryptoKey[] keyRef = new TElCustomCryptoKey[]{Key};
                FCryptoProvider.releaseKey(keyRef);
                Key = keyRef[0];
            }

        }

        return result;
    }

    /**
     * Generates a key pair on the token through a provider key, sets the key ID the same way as
     * generateSymmetricKey, and reports the generated handles through the two output strings.
     */
    protected final void generatePublicKeyPair(int KeyAlgorithm, int KeyBits, TSBString PublicKeyID, TSBString PrivateKeyID, TElCPParameters Parameters) {
        byte[] keyIDBuf;
        // checking current state
        checkOpened();
        // Both IDs are reset first, so a failed check or generation leaves them empty.
        TSBString.assign("").fpcDeepCopy(PublicKeyID);
        TSBString.assign("").fpcDeepCopy(PrivateKeyID);
        // ensuring that we are in a proper session
        if (!(((TElPKCS11CryptoProvider)FCryptoProvider).FModule != null))
            throw new EElPKCS11CryptoProviderError(88105, "PKCS#11 module not found");
        if (!(((TElPKCS11CryptoProvider)FCryptoProvider).FModule.getSessionByHandle(((TElPKCS11CryptoProvider)FCryptoProvider).FSessionHandle) != null))
            throw new EElPKCS11CryptoProviderError(88104, "PKCS#11 session not found");
        // creating the key pair instance
        TElCustomCryptoKey Key = FCryptoProvider.createKey(KeyAlgorithm, 0, null);
        try
        {
            // setting the necessary parameters
            keyIDBuf = SBCryptoProvUtils.getBufferTypeParameter(Parameters, TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_PKCS11_ID), SBUtils.emptyArray());
            if ((keyIDBuf == null ? 0 : keyIDBuf.length) == 0)
                keyIDBuf = SBCryptoProvUtils.getBufferTypeParameter(Parameters, TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_ID), SBUtils.emptyArray());
            if ((keyIDBuf == null ? 0 : keyIDBuf.length) == 0 && ((TElPKCS11CryptoProvider)FCryptoProvider).getOptions().getAutoGenerateKeyIDs())
                keyIDBuf = ((TElPKCS11CryptoProvider)FCryptoProvider).generateKeyID();
            if ((keyIDBuf == null ? 0 : keyIDBuf.length) > 0)
                Key.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_ID), keyIDBuf);
            // Parameters are copied into genParams, with the create-free-object flag appended, as
            // in generateSymmetricKey.
            TElCPParameters genParams = new TElCPParameters();
                try
                {
                    // setting up the parameters
                    if (Parameters != null)
                        Parameters.copyTo(genParams);
                    genParams.add(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_PKCS11_CREATE_FREE_OBJECT), SBCryptoProvUtils.getBufferFromBool(true), (byte)0);
                    // trying us luck with the generation
                    Key.generate(KeyBits, genParams, new TSBProgressFunc(), null);
                    // if we got here, we have the key and the key pair successfully generated; setting the handles in the output parameters
                    TSBString.assign(SBCryptoProvUtils.getStringFromInt64(((TElPKCS11CryptoKey)Key).FHandle)).fpcDeepCopy(PrivateKeyID);
                    // PrivateKeyID always gets FHandle, while PublicKeyID gets FPubHandle only
                    // when it is non-zero and differs from FHandle. Example: FHandle 5 and
                    // FPubHandle 9 give "5" and "9"; FPubHandle 0 or 5 leaves PublicKeyID empty.
                    if (((TElPKCS11CryptoKey)Key).FPubHandle != 0 && ((TElPKCS11CryptoKey)Key).FHandle != ((TElPKCS11CryptoKey)Key).FPubHandle)
                        TSBString.assign(SBCryptoProvUtils.getStringFromInt64(((TElPKCS11CryptoKey)Key).FPubHandle)).fpcDeepCopy(PublicKeyID);
                }
                finally
                {
                    {
                        Object[] paramsRef = {genParams};
                        SBUtils.freeAndNil(paramsRef);
                        genParams = (TElCPParameters)paramsRef[0];
                    }

                }

        }
        finally
        {
            {
                TElCustomCryptoKey[] keyRef = new TElCustomCryptoKey[]{Key};
                FCryptoProvider.releaseKey(keyRef);
                Key = keyRef[0];
            }

        }

    }

    /**
     * Routes on the key's algorithm: symmetric algorithms go to addSymmetricKey, public-key
     * algorithms go to addPublicKey (public part only), and anything else raises 88103. Private
     * halves are imported only through addKeyPair.
     */
    @Override
    public String addKey(TElCustomCryptoKey Key, TElCPParameters Parameters) {
        String result = null;
        // checking current state
        checkOpened();

        if (SBConstants.isSymmetricKeyAlgorithm(Key.getAlgorithm()))
            result = addSymmetricKey(Key, Parameters);
        else if (SBConstants.isPublicKeyAlgorithm(Key.getAlgorithm()))
            result = addPublicKey(Key, Parameters);
        else
            throw new EElPKCS11CryptoProviderError(88103, "Wrong key type");
        return result;
    }

    /**
     * The argument order maps PublicKey to Key12 and PrivateKey to Key22 of addPublicKeyPair, so
     * PrivateKey must not be null.
     */
    @Override
    public void addKeyPair(TElCustomCryptoKey PublicKey, TElCustomCryptoKey PrivateKey, TSBString PublicKeyID, TSBString PrivateKeyID, TElCPParameters Parameters) {
        // checking current state
        checkOpened();
        addPublicKeyPair(PublicKey, PrivateKey, PublicKeyID, PrivateKeyID, Parameters);
    }

    /**
     * Deletion is delegated to the provider's deleteKey; the key is not checked for having come
     * from this container.
     */
    @Override
    public void removeKey(TElCustomCryptoKey Key, TElCPParameters Parameters) {
        checkOpened();
        TElCustomCryptoKey[] keyRef = new TElCustomCryptoKey[]{Key};
        FCryptoProvider.deleteKey(keyRef);
        Key = keyRef[0];
    }

    /**
     * Acquires the key by ID, which raises 88117 when the handle is not a key, and passes it to
     * the provider's deleteKey.
     */
    @Override
    public void removeKey(String KeyID, TElCPParameters Parameters) {
        checkOpened();
        TElCustomCryptoKey Key = acquireKey(KeyID, null);
        TElCustomCryptoKey[] keyRef = new TElCustomCryptoKey[]{Key};
        FCryptoProvider.deleteKey(keyRef);
        Key = keyRef[0];
    }

    /**
     * Only symmetric algorithms are accepted (88103 otherwise); key pairs go through
     * generateKeyPair.
     */
    @Override
    public String generateKey(int KeyAlgorithm, int KeyBits, TElCPParameters Parameters) {
        String result = null;
        // checking current state
        checkOpened();
        if (!SBConstants.isSymmetricKeyAlgorithm(KeyAlgorithm))
            throw new EElPKCS11CryptoProviderError(88103, "Wrong key type");
        result = generateSymmetricKey(KeyAlgorithm, KeyBits, Parameters);
        return result;
    }

    /**
     * Only public-key algorithms are accepted (88103 otherwise); the handles come back through the
     * two TSBString outputs.
     */
    @Override
    public void generateKeyPair(int KeyAlgorithm, int KeyBits, TSBString PublicKeyID, TSBString PrivateKeyID, TElCPParameters Parameters) {
        // checking current state
        checkOpened();
        if (!SBConstants.isPublicKeyAlgorithm(KeyAlgorithm))
            throw new EElPKCS11CryptoProviderError(88103, "Wrong key type");
        generatePublicKeyPair(KeyAlgorithm, KeyBits, PublicKeyID, PrivateKeyID, Parameters);
    }

    /**
     * Nothing is buffered in this class, so there is nothing to write back.
     */
    @Override
    public void commit(TElCPParameters Parameters) {
    }

    /**
     * Guard used by nearly every public method; the container is usable only between open and
     * close.
     */
    protected final void checkOpened() {
        if (!(FOpened))
            throw new EElPKCS11CryptoProviderError(88116, "Container not opened");
    }

    /**
     * Matching rule for listKeys, called once per session object by conditionallyListObjects. A
     * key object matches when no object type is given and, if Parameters are present, its key ID
     * and (for public and private keys) its subject equal the non-empty search values. With an
     * imported object, it must also share that object's handle or key ID.
     */
    protected final boolean keyObjectConditionFunc(TObject Sender, TElPKCS11Object Object, byte[] ObjectType, TElPKCS11Object ImportedObject, TSBObject Tag, TElCPParameters Parameters) {
        boolean result = false;
        byte[] keyIDBuf;
        byte[] subject;
        // Tag is overwritten with a fresh TSBObject on each call, so nothing is passed back
        // through it.
        Tag.fpcDeepCopy(new TSBObject());
        // key objects are only listed when no object type is given
        if ((ObjectType == null ? 0 : ObjectType.length) <= 0) {
            // Testing if the object is a key object
            result = Object instanceof TElPKCS11KeyObject;
            // Empty search values are skipped, so Parameters with neither an ID nor a subject
            // accept every key object.
            if (result && Parameters != null) // the search parameters are provided
                    {
                keyIDBuf = SBCryptoProvUtils.getBufferTypeParameter(Parameters, TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_ID), SBUtils.emptyArray());
                // comparing key IDs
                if ((keyIDBuf == null ? 0 : keyIDBuf.length) > 0)
                    result = SBBufferUtils.compareContent(((TElPKCS11KeyObject)Object).getKeyID(), keyIDBuf);
                // comparing subject names
                if (result && (Object instanceof TElPKCS11PublicKeyObject || Object instanceof TElPKCS11PrivateKeyObject)) // the key can have a subject
                        {
                    // Secret keys get no subject check, so a subject filter does not exclude them.
                    subject = SBCryptoProvUtils.getBufferTypeParameter(Parameters, TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_SUBJECT), SBUtils.emptyArray());
                    if ((subject == null ? 0 : subject.length) > 0)
                            {
                        if (Object instanceof TElPKCS11PublicKeyObject)
                            result = SBBufferUtils.compareContent(((TElPKCS11PublicKeyObject)Object).getSubject(), subject);
                        else if (Object instanceof TElPKCS11PrivateKeyObject)
                            result = SBBufferUtils.compareContent(((TElPKCS11PrivateKeyObject)Object).getSubject(), subject);
                    }
                }
            }
            // matching against the imported object
            if (result && ImportedObject != null) {
                // The same handle always matches. Otherwise a public or private key matches an
                // imported public key, private key or certificate with an equal key ID, while
                // secret keys and other imported types do not match. Example: importing a
                // certificate with ID {0A} lists the private key whose ID is {0A}.
                if (ImportedObject.getHandle() == Object.getHandle())
                    result = true;
                else if (Object instanceof TElPKCS11PublicKeyObject || Object instanceof TElPKCS11PrivateKeyObject) {
                    if (ImportedObject instanceof TElPKCS11PublicKeyObject || ImportedObject instanceof TElPKCS11PrivateKeyObject)
                        result = SBBufferUtils.compareContent(((TElPKCS11KeyObject)Object).getKeyID(), ((TElPKCS11KeyObject)ImportedObject).getKeyID());
                    else if (ImportedObject instanceof TElPKCS11X509CertificateObject)
                        result = SBBufferUtils.compareContent(((TElPKCS11KeyObject)Object).getKeyID(), ((TElPKCS11X509CertificateObject)ImportedObject).getKeyID());
                    else
                        result = false;
                } else
                    result = false;
            }
        }
        return result;
    }

    /**
     * Matching rule for listObjects. Any non-key object passes, narrowed to certificates or data
     * objects when ObjectType names one of them; any other ObjectType matches nothing.
     * Certificates can also be filtered by key ID, subject and issuer from Parameters.
     */
    protected final boolean nonKeyObjectConditionFunc(TObject Sender, TElPKCS11Object Object, byte[] ObjectType, TElPKCS11Object ImportedObject, TSBObject Tag, TElCPParameters Parameters) {
        boolean result = false;
        byte[] keyID;
        byte[] subject;
        byte[] issuer;
        Tag.fpcDeepCopy(new TSBObject());
        // testing if the object is specified
        result = !(Object instanceof TElPKCS11KeyObject);
        if (result && (ObjectType == null ? 0 : ObjectType.length) > 0) // if object type is specified, we should check it now
                result = SBBufferUtils.compareContent(ObjectType, SBCryptoProv.SB_OBJTYPE_X509CERTIFICATE) ? Object instanceof TElPKCS11X509CertificateObject : SBBufferUtils.compareContent(ObjectType, SBCryptoProv.SB_OBJTYPE_DATA) ? Object instanceof TElPKCS11DataObject : false;
        // Data objects are never filtered by Parameters; for certificates the key ID, subject and
        // issuer checks run in that order, and each runs only while the previous ones matched.
        if (result && Object instanceof TElPKCS11X509CertificateObject && Parameters != null) // if it is a certificate, we should check if we are not looking for something specific
        {
            keyID = SBCryptoProvUtils.getBufferTypeParameter(Parameters, TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_ID), SBUtils.emptyArray());
            // comparing key IDs
            if ((keyID == null ? 0 : keyID.length) > 0)
                result = SBBufferUtils.compareContent(((TElPKCS11X509CertificateObject)Object).getKeyID(), keyID);
            // comparing subject names
            if (result)
                    {
                subject = SBCryptoProvUtils.getBufferTypeParameter(Parameters, TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_SUBJECT), SBUtils.emptyArray());
                if ((subject == null ? 0 : subject.length) > 0)
                    result = SBBufferUtils.compareContent(((TElPKCS11X509CertificateObject)Object).getSubject(), subject);
                // comparing issuer names if everything else is done
                if (result) {
                    issuer = SBCryptoProvUtils.getBufferTypeParameter(Parameters, TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_ISSUER), SBUtils.emptyArray());
                    if ((issuer == null ? 0 : issuer.length) > 0)
                        result = SBBufferUtils.compareContent(((TElPKCS11X509CertificateObject)Object).getIssuer(), issuer);
                }
            }
        }
        // matching against the imported object
        if (result && ImportedObject != null) {
            // With an imported object, the same handle matches and data objects otherwise fail;
            // certificates match by key ID against an imported key or certificate.
            if (ImportedObject.getHandle() == Object.getHandle())
                result = true;
            else if (!(Object instanceof TElPKCS11X509CertificateObject))
                result = false;
            else if (ImportedObject instanceof TElPKCS11PublicKeyObject || ImportedObject instanceof TElPKCS11PrivateKeyObject)
                result = SBBufferUtils.compareContent(((TElPKCS11X509CertificateObject)Object).getKeyID(), ((TElPKCS11KeyObject)ImportedObject).getKeyID());
            else if (ImportedObject instanceof TElPKCS11X509CertificateObject)
                result = SBBufferUtils.compareContent(((TElPKCS11X509CertificateObject)Object).getKeyID(), ((TElPKCS11X509CertificateObject)ImportedObject).getKeyID());
            // any other imported object leaves the match as it is
        }
        return result;
    }

    /**
     * Shared engine of listKeys and listObjects. It refreshes the session's object list, resolves
     * ImportedKeyID to a session object, tests each object with ConditionFunc and writes matching
     * handles into Objects. It returns how many matches fell into the page, counted even when
     * Objects is null, so a null list works as a counter.
     */
    protected final int conditionallyListObjects(TElStringList Objects, byte[] ObjectType, String ImportedKeyID, int StartIndex, int NumObjects, TSBPKCS11ConditionalListFunc ConditionFunc, TElCPParameters Parameters) {
        int result = 0;
        int matched = 0;
        long handle;
        TElPKCS11Object imported;
        // ConditionFunc is deep-copied into this local holder before use; if the holder carries no
        // method, nothing matches and the result is 0.
        TSBPKCS11ConditionalListFunc pConditionFunc = new TSBPKCS11ConditionalListFunc();
        ConditionFunc.fpcDeepCopy(pConditionFunc);
        checkOpened();

        // retrieving the current session
        TElPKCS11SessionInfo currSession = ((TElPKCS11CryptoProvider)FCryptoProvider).FModule.getSessionByHandle(((TElPKCS11CryptoProvider)FCryptoProvider).FSessionHandle);
        if (!(currSession != null))
            throw new EElPKCS11CryptoProviderError(88104, "PKCS#11 session not found");
        // objectHandles receives the session's object wrappers, not bare handles; each one is
        // freed in the outer finally after the scan.
        ArrayList objectHandles = new ArrayList();
        try
        {
        // getting the object list
        currSession.refreshObjectList(objectHandles);
        // An empty ImportedKeyID means no relation filter; otherwise the string is parsed as a
        // handle (0 if it cannot be parsed), acquired from the session and released after the
        // scan.
        if ((ImportedKeyID == null ? 0 : ImportedKeyID.length()) <= 0)
            imported = null;
        else {
            handle = SBCryptoProvUtils.getInt64PropFromString(ImportedKeyID, 0L);
            imported = currSession.acquireObject(handle);
        }
        try
        {
            // Example: with StartIndex 2, NumObjects 3 and six matches, matches 0 and 1 are
            // skipped and 2 to 4 are added; match 5 is counted but not added because result has
            // reached 3. NumObjects -1 adds every match from StartIndex on.
            for(int idx = 0, count = objectHandles.getCount() - 1; idx <= count; ++idx) {
                if (pConditionFunc.method.code != null && pConditionFunc.invoke(this, (TElPKCS11Object)(objectHandles.getItem(idx)), ObjectType, imported, TSBObject.assign((Object) null), Parameters)) {
                    // skipping the first StartIndex matches, then adding up to NumObjects entries
                    if (matched >= StartIndex && (result < NumObjects || NumObjects < 0)) {
                        if (Objects != null)
                            Objects.add(SBCryptoProvUtils.getStringFromInt64(((TElPKCS11Object)(objectHandles.getItem(idx))).getHandle()));
                        result++;
                    }
                    matched++;
                }
            }
        }
        finally
        {
            TElPKCS11Object[] objRef = new TElPKCS11Object[]{imported};
            currSession.releaseObject(objRef);
            imported = objRef[0];
        }

        }
        finally
        {
            {
                // Every wrapper from refreshObjectList is freed and the list emptied on all paths,
                // so the handle strings in Objects are all that survives the scan.
                for(int idx = 0, count = objectHandles.getCount() - 1; idx <= count; ++idx) {
                    ((TElPKCS11Object)(objectHandles.getItem(idx))).Free();
                }

                objectHandles.clear();
            }

        }

        return result;
    }

    /**
     * Lists all key objects from index 0 with no limit (-1).
     */
    @Override
    public int listKeys(TElStringList Keys, String ImportedKeyID, TElCPParameters Parameters) {
        int result = 0;
        result = listKeys(Keys, ImportedKeyID, 0, -1, Parameters);
        return result;
    }

    @Override
    public int listKeys(TElStringList Keys, String ImportedKeyID, int StartIndex, int NumKeys, TElCPParameters Parameters) {
        try {
            int result = 0;
            // An empty object type is passed because keyObjectConditionFunc matches only when no
            // type is given. Class.forName("[B") is the byte[] class, so the parameter list
            // mirrors keyObjectConditionFunc's signature exactly; renaming that method or changing
            // its parameters breaks the lookup at run time, not at compile time.
            byte[] keyType = SBUtils.emptyArray();
            // the condition method is looked up by name
            result = conditionallyListObjects(Keys, keyType, ImportedKeyID, StartIndex, NumKeys, new TSBPKCS11ConditionalListFunc(this, "keyObjectConditionFunc", new Class[]{TObject.class, TElPKCS11Object.class, Class.forName("[B"), TElPKCS11Object.class, TSBObject.class, TElCPParameters.class}), Parameters);
            return result;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Deletes every key the session lists. The IDs are collected first, and each is then acquired
     * and passed to removeKey; a key that fails is skipped and the rest are still processed, so
     * the method can return with keys remaining and without reporting it.
     */
    @Override
    public void clearKeys() {
        checkOpened();
        TElStringList KeyIDs = new TElStringList();
        try
        {
            // An empty imported ID and null parameters select every key object.
            listKeys(KeyIDs, "", null);
            for(int i = 0, count = KeyIDs.getCount() - 1; i <= count; ++i) {
                try
                {
                    TElCustomCryptoKey Key = acquireKey(KeyIDs.getString(i), null);
                    if (Key != null)
                        removeKey(Key, null);
                }
                catch(Throwable e) {
                    // keys that cannot be acquired or removed are skipped
                }

            }

        }
        finally
        {
            {
                Object[] listRef = {KeyIDs};
                SBUtils.freeAndNil(listRef);
                KeyIDs = (TElStringList)listRef[0];
            }

        }

    }

    /**
     * Mirror of acquireKey for non-key objects. The handle's CKA_CLASS is read and decoded the
     * same way, key classes are rejected with 88119, and the provider object created for the
     * handle records the handle, this container and the class.
     */
    @Override
    public TElCustomCryptoObject acquireObject(String ObjectID, TElCPParameters Parameters) {
        TElCustomCryptoObject result = null;
        long objHandle = 0;
        int classValue;
        long objClass = 0;
        byte[] objHandleBuf = new byte[0];
        checkOpened();

        objHandle = SBCryptoProvUtils.getInt64PropFromString(ObjectID, 0L);

        // checking the provided handle
        objHandleBuf = TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, ((TElPKCS11CryptoProvider)FCryptoProvider).FModule, ((TElPKCS11CryptoProvider)FCryptoProvider).FSessionHandle,
                        objHandle, 0L, SBUtils.emptyArray());
        if ((objHandleBuf == null ? 0 : objHandleBuf.length) == 0)
            throw new EElPKCS11CryptoProviderError(88119, "Object with the provided handle was not found");
        // the object class is stored as a 4- or 8-byte little-endian value;
        // int shift distances above 31 wrap, so the upper half is OR-ed into the lower one
        if (objHandleBuf != null && objHandleBuf.length == 4) {
            // Example: class bytes {01,00,00,00} give 1 (CKO_CERTIFICATE in PKCS#11), which is not
            // a key class and is accepted.
            classValue = (objHandleBuf[3] & 0xff) << 24 | (objHandleBuf[2] & 0xff) << 16
                    | (objHandleBuf[1] & 0xff) << 8 | objHandleBuf[0] & 0xff;
        } else {
            classValue = (objHandleBuf[7] & 0xff) << 56 | (objHandleBuf[6] & 0xff) << 48
                    | (objHandleBuf[5] & 0xff) << 40 | objHandleBuf[4] & 0xff
                    | (objHandleBuf[3] & 0xff) << 24 | (objHandleBuf[2] & 0xff) << 16
                    | (objHandleBuf[1] & 0xff) << 8 | objHandleBuf[0] & 0xff;
        }
        // Every class outside the four key classes is accepted, including class values no other
        // method here handles.
        objClass = 0xffffffffL & classValue;
        // key objects are not handled here
        if (objClass == 2 /*CKO_PUBLIC_KEY*/  || objClass == 3 /*CKO_PRIVATE_KEY*/
                || objClass == 4 /*CKO_SECRET_KEY*/  || objClass == 6 /*CKO_DOMAIN_PARAMETERS*/
        )
            throw new EElPKCS11CryptoProviderError(88119, "Object with the provided handle was not found");

        // Creating the instance
        result = FCryptoProvider.createObject(null);
        try
        {
            // setKeyContainer ties the object to this container for releaseObject's check, and
            // FObjectClass keeps the decoded class on the object.
            result.setObjectProp(TByteArrayConst.assign(SBCryptoProv.SB_OBJPROP_PKCS11_OBJ_HANDLE), SBCryptoProvUtils.getBufferFromInt64(objHandle));
            ((TElPKCS11CryptoObject)result).setKeyContainer(this);
            ((TElPKCS11CryptoObject)result).FObjectClass = objClass;
            return result;
        }
        catch(Throwable e) {
            // On failure, the partly set-up object is handed back to the provider and the error is
            // rethrown.
            TElCustomCryptoObject[] objRef = new TElCustomCryptoObject[]{result};
            FCryptoProvider.releaseObject(objRef);
            throw e;
        }
    }

    /**
     * Requires an object acquired here (88121 otherwise), clears its container link, releases it
     * through the provider and writes the provider's resulting reference back into Object[0].
     */
    @Override
    public void releaseObject(TElCustomCryptoObject[] Object) {
        checkOpened();
        if (!(Object[0] instanceof TElPKCS11CryptoObject) || ((TElPKCS11CryptoObject)Object[0]).getKeyContainer() != this)
            throw new EElPKCS11CryptoProviderError(88121, "Object was not acquired from this container");
        ((TElPKCS11CryptoObject)Object[0]).setKeyContainer(null);
        TElCustomCryptoObject[] objRef = new TElCustomCryptoObject[]{Object[0]};
        FCryptoProvider.releaseObject(objRef);
        Object[0] = objRef[0];
    }

    /**
     * Serializes the object into a memory stream and forwards it, with the object's type, to the
     * stream overload, which creates the token object and returns its handle string.
     */
    @Override
    public String addObject(TElCustomCryptoObject Object, TElCPParameters Parameters) {
        String result = null;
        TElMemoryStream objData = null;
        checkOpened();
        objData = new TElMemoryStream();
            try
            {
                Object.getData(objData);
                // The stream overload reads from the current position onward, so without rewinding
                // it would see only the bytes after wherever getData stopped.
                objData.setPosition(0L);
                result = addObject(Object.getObjectType(), objData, SBStreams.streamSize(objData), Parameters);
            }
            finally
            {
                {
                    Object[] streamRef = {objData};
                    SBUtils.freeAndNil(streamRef);
                    objData = (TElMemoryStream)streamRef[0];
                }

            }
        return result;
    }

    /**
     * Deletion is delegated to the provider's deleteObject, with no check that the object came
     * from this container.
     */
    @Override
    public void removeObject(TElCustomCryptoObject Object, TElCPParameters Parameters) {
        checkOpened();
        TElCustomCryptoObject[] objRef = new TElCustomCryptoObject[]{Object};
        FCryptoProvider.deleteObject(objRef);
        Object = objRef[0];
    }

    /**
     * Acquires the object by ID, which raises 88119 for key handles and unknown handles, then
     * passes it to deleteObject.
     */
    @Override
    public void removeObject(String ObjectID, TElCPParameters Parameters) {
        checkOpened();
        TElCustomCryptoObject Obj = acquireObject(ObjectID, null);
        TElCustomCryptoObject[] objRef = new TElCustomCryptoObject[]{Obj};
        FCryptoProvider.deleteObject(objRef);
        Obj = objRef[0];
    }

    /**
     * Creates an object with empty content, dispatched by type in the same way as the buffer
     * overload.
     */
    @Override
    public String addObject(byte[] ObjectType, TElCPParameters Parameters) {
        String result = null;
        checkOpened();
        result = addObject(ObjectType, SBUtils.emptyArray(), 0, 0, Parameters);
        return result;
    }

    /**
     * Dispatches by object type: the X.509 certificate type goes to createCertificateObject, the
     * data type goes to createDataObject, and anything else raises 88123. It returns the new
     * object's handle string.
     */
    @Override
    public String addObject(byte[] ObjectType, byte[] Value, int Offset, int Size, TElCPParameters Parameters) {
        String result = null;
        checkOpened();

        if (SBBufferUtils.compareContent(ObjectType, SBCryptoProv.SB_OBJTYPE_X509CERTIFICATE))
            result = createCertificateObject(Value, Offset, Size, Parameters);
        else if (SBBufferUtils.compareContent(ObjectType, SBCryptoProv.SB_OBJTYPE_DATA))
            result = createDataObject(Value, Offset, Size, Parameters);
        else
            throw new EElPKCS11CryptoProviderError(88123, "Unsupported object type");
        return result;
    }

    @Override
    public String addObject(byte[] ObjectType, TElStream Data, long Size, TElCPParameters Parameters) {
        String result = null;
        byte[] dataBuf = new byte[0];
        // The buffer is sized to the smaller of Size and the bytes left in Data, or to all
        // remaining bytes when Size is negative. Example: with 100 bytes remaining, Size 40 gives
        // 40 and Size -1 gives 100.
        dataBuf = (byte[])(system.fpc_setlength_dynarr_generic(dataBuf, new byte[(int)(Size >= 0 ? SBUtils.min(SBStreams.streamBytesRemaining(Data), Size) : SBStreams.streamBytesRemaining(Data))], false, true));
            try
            {
                // Reads from Data's current position; the buffer is released after the buffer
                // overload has created the object.
                Data.read(dataBuf, 0, (dataBuf == null ? 0 : dataBuf.length));
                result = addObject(ObjectType, dataBuf, 0, (dataBuf == null ? 0 : dataBuf.length), Parameters);
            }
            finally
            {
                {
                    byte[][] dataRef = new byte[][]{dataBuf};
                    SBUtils.releaseArray(dataRef);
                    dataBuf = dataRef[0];
                }

            }
        return result;
    }

    /**
     * Builds the attribute list for an X.509 certificate object: label, subject, issuer, serial
     * number and ID are added only when non-empty, and the certificate bytes from Offset for Size
     * bytes become CKA_VALUE. The provider's handler sees the list before the session creates the
     * object. The open state is checked by the addObject overloads that call this method.
     */
    protected final String createCertificateObject(byte[] Value, int Offset, int Size, TElCPParameters Parameters) {
        try {
            String result = null;
            byte[] pValBuf;
            TElPKCS11Object obj;
            // retrieving the active session
            TElPKCS11Module module = ((TElPKCS11CryptoProvider)FCryptoProvider).FModule;
            if (!(module != null))
                throw new EElPKCS11CryptoProviderError(88105, "PKCS#11 module not found");
            TElPKCS11SessionInfo currSession = module.getSessionByHandle(((TElPKCS11CryptoProvider)FCryptoProvider).FSessionHandle);
            if (!(currSession != null))
                throw new EElPKCS11CryptoProviderError(88104, "PKCS#11 session not found");
            TElPKCS11AttributeList attrs = new TElPKCS11AttributeList(module.getPlatformAlignment(), module.getPlatformPointerSize(), module.getPlatformLongIntSize(), module.getAnsiCPaddingMode());
            try
            {
                // setting up additional attribute values
                pValBuf = SBCryptoProvUtils.getBufferTypeParameter(Parameters, TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_LABEL), SBUtils.emptyArray());
                if ((pValBuf == null ? 0 : pValBuf.length) > 0)
                    attrs.add(0x00000003L /*CKA_LABEL*/, pValBuf);
                pValBuf = SBCryptoProvUtils.getBufferTypeParameter(Parameters, TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_SUBJECT), SBUtils.emptyArray());
                if ((pValBuf == null ? 0 : pValBuf.length) > 0)
                    attrs.add(0x00000101L /*CKA_SUBJECT*/, pValBuf);
                pValBuf = SBCryptoProvUtils.getBufferTypeParameter(Parameters, TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_ISSUER), SBUtils.emptyArray());
                if ((pValBuf == null ? 0 : pValBuf.length) > 0)
                    attrs.add(0x00000081L /*CKA_ISSUER*/, pValBuf);
                pValBuf = SBCryptoProvUtils.getBufferTypeParameter(Parameters, TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_SERIAL_NUMBER), SBUtils.emptyArray());
                if ((pValBuf == null ? 0 : pValBuf.length) > 0)
                    attrs.add(0x00000082L /*CKA_SERIAL_NUMBER*/, pValBuf);
                // Unlike the key paths, only the generic ID property is read here, with
                // auto-generation as the fallback.
                pValBuf = SBCryptoProvUtils.getBufferTypeParameter(Parameters, TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_ID), SBUtils.emptyArray());
                if ((pValBuf == null ? 0 : pValBuf.length) == 0 && ((TElPKCS11CryptoProvider)FCryptoProvider).getOptions().getAutoGenerateKeyIDs())
                    pValBuf = ((TElPKCS11CryptoProvider)FCryptoProvider).generateKeyID();
                if ((pValBuf == null ? 0 : pValBuf.length) > 0)
                    attrs.add(0x00000102L /*CKA_ID*/, pValBuf);
                // setting up the certificate value
                attrs.add(0x00000011L /*CKA_VALUE*/, SBBufferUtils.cloneArray(Value, Offset, Size));
                // calling the event handler
                if (((TElPKCS11CryptoProvider)FCryptoProvider).FOnAttributesPrepared.method.code != null)
                    ((TElPKCS11CryptoProvider)FCryptoProvider).FOnAttributesPrepared.invoke(this, null, TSBPKCS11CryptoObjectOperation.pcooCreateCertificate, attrs, null);
                // now it is time to create the object
                {
                    // The session writes the created object into objRef; the wrapper is released
                    // once its handle has been read.
                    TElPKCS11Object[] objRef = new TElPKCS11Object[]{null};
                    currSession.addObject(TSBPKCS11ObjectType.otX509Certificate, true, false, true, attrs, objRef);
                    obj = objRef[0];
                }

                try
                {
                    result = SBCryptoProvUtils.getStringFromInt64(obj.getHandle());
                }
                finally
                {
                    {
                        TElPKCS11Object[] objRef = new TElPKCS11Object[]{obj};
                        currSession.releaseObject(objRef);
                        obj = objRef[0];
                    }

                }

            }
            finally
            {
                {
                    Object[] attrsRef = {attrs};
                    SBUtils.freeAndNil(attrsRef);
                    attrs = (TElPKCS11AttributeList)attrsRef[0];
                }

            }

            return result;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    protected final String createDataObject(byte[] Value, int Offset, int Size, TElCPParameters Parameters) {
        try {
            String result = null;
            byte[] pValBuf;
            TElPKCS11Object obj;
            // retrieving the active session
            TElPKCS11Module module = ((TElPKCS11CryptoProvider)FCryptoProvider).FModule;
            if (!(module != null))
                throw new EElPKCS11CryptoProviderError(88105, "PKCS#11 module not found");
            TElPKCS11SessionInfo currSession = module.getSessionByHandle(((TElPKCS11CryptoProvider)FCryptoProvider).FSessionHandle);
            if (!(currSession != null))
                throw new EElPKCS11CryptoProviderError(88104, "PKCS#11 session not found");
            TElPKCS11AttributeList attrs = new TElPKCS11AttributeList(module.getPlatformAlignment(), module.getPlatformPointerSize(), module.getPlatformLongIntSize(), module.getAnsiCPaddingMode());
            try
            {
                // finding out the object ID
                pValBuf = SBCryptoProvUtils.getBufferTypeParameter(Parameters, TByteArrayConst.assign(SBCryptoProv.SB_OBJPROP_ID), SBUtils.emptyArray());
                // The key-ID generator also supplies data object IDs when auto-generation is
                // enabled.
                if ((pValBuf == null ? 0 : pValBuf.length) == 0 && ((TElPKCS11CryptoProvider)FCryptoProvider).getOptions().getAutoGenerateKeyIDs())
                    pValBuf = ((TElPKCS11CryptoProvider)FCryptoProvider).generateKeyID();
                if ((pValBuf == null ? 0 : pValBuf.length) > 0)
                    attrs.add(0x00000012L /*CKA_OBJECT_ID*/, pValBuf);
                // setting up the object value
                attrs.add(0x00000011L /*CKA_VALUE*/, SBBufferUtils.cloneArray(Value, Offset, Size));
                // calling the event handler
                if (((TElPKCS11CryptoProvider)FCryptoProvider).FOnAttributesPrepared.method.code != null)
                    ((TElPKCS11CryptoProvider)FCryptoProvider).FOnAttributesPrepared.invoke(this, null, TSBPKCS11CryptoObjectOperation.pcooCreateData, attrs, null);
                // now it is time to create the object
                {
                    TElPKCS11Object[] objRef = new TElPKCS11Object[]{null};
                    currSession.addObject(TSBPKCS11ObjectType.otData, true, false, true, attrs, objRef);
                    obj = objRef[0];
                }

                try
                {
                    result = SBCryptoProvUtils.getStringFromInt64(obj.getHandle());
                }
                finally
                {
                    {
                        TElPKCS11Object[] objRef = new TElPKCS11Object[]{obj};
                        currSession.releaseObject(objRef);
                        obj = objRef[0];
                    }

                }

            }
            finally
            {
                {
                    Object[] attrsRef = {attrs};
                    SBUtils.freeAndNil(attrsRef);
                    attrs = (TElPKCS11AttributeList)attrsRef[0];
                }

            }

            return result;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Lists all matching non-key objects from index 0 without a limit; an empty ObjectType lists
     * both certificates and data objects.
     */
    @Override
    public int listObjects(TElStringList Objects, byte[] ObjectType, String ImportedObjectID, TElCPParameters Parameters) {
        int result = 0;
        result = listObjects(Objects, ObjectType, ImportedObjectID, 0, -1, Parameters);
        return result;
    }

    /**
     * Uses the same by-name lookup as listKeys, bound to nonKeyObjectConditionFunc; this parameter
     * list must stay in step with that method.
     */
    @Override
    public int listObjects(TElStringList Objects, byte[] ObjectType, String ImportedObjectID, int StartIndex, int NumObjects, TElCPParameters Parameters) {
        try {
            int result = 0;
            // the condition method is looked up by name
            result = conditionallyListObjects(Objects, ObjectType, ImportedObjectID, StartIndex, NumObjects, new TSBPKCS11ConditionalListFunc(this, "nonKeyObjectConditionFunc", new Class[]{TObject.class, TElPKCS11Object.class, Class.forName("[B"), TElPKCS11Object.class, TSBObject.class, TElCPParameters.class}), Parameters);
            return result;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Removes every non-key object the way clearKeys removes keys: the IDs are collected first,
     * then each object is acquired and deleted, and failures are skipped without being reported.
     */
    @Override
    public void clearObjects() {
        checkOpened();
        TElStringList ObjectIDs = new TElStringList();
        try
        {
            // An empty type and an empty imported ID list every certificate and data object
            // without filters.
            listObjects(ObjectIDs, SBUtils.emptyArray(), "", null);
            for(int i = 0, count = ObjectIDs.getCount() - 1; i <= count; ++i) {
                try
                {
                    TElCustomCryptoObject Obj = acquireObject(ObjectIDs.getString(i), null);
                    if (Obj != null)
                        removeObject(Obj, null);
                }
                catch(Throwable e) {
                    // objects that cannot be acquired or removed are skipped
                }

            }

        }
        finally
        {
            {
                Object[] listRef = {ObjectIDs};
                SBUtils.freeAndNil(listRef);
                ObjectIDs = (TElStringList)listRef[0];
            }

        }

    }

    @Override
    public TElCustomCryptoKeyContainer clone(TElCPParameters Parameters) {
        // Always raises 88122; callers needing another container must open one through the
        // provider.
        throw new EElPKCS11CryptoProviderError(88122, "Cannot clone this container");
    }

    @Override
    public String getID() {
        // The container is unnamed, which matches open's requirement of an empty name.
        String result = null;
        result = "";
        return result;
    }

    /**
     * Does nothing, since getIsPersistent always reports true.
     */
    @Override
    public void persistentiate(TElCPParameters Parameters) {
    }

    @Override
    public boolean getIsPersistent() {
        boolean result = false;
        result = true;
        return result;
    }

    /**
     * Requires an open container and waits for write access on FLock; it must be paired with
     * unlock on the same container.
     */
    @Override
    public void lock() {
        checkOpened();
        FLock.waitToWrite();
    }

    @Override
    public boolean getIsReadOnly() {
        boolean result = false;
        // Reflects only the IsReadOnly value last passed to open.
        result = FReadOnly;
        return result;
    }

    /**
     * Releases what lock took; calling it after close raises 88116 before FLock.done runs, so
     * unlock must come before close.
     */
    @Override
    public void unlock() {
        checkOpened();
        FLock.done();
    }

    /**
     * No container attributes are stored: Critical is set to false and DefVal is returned as
     * given.
     */
    @Override
    public byte[] getContainerAttribute(byte[] ObjPropOID, TSBBoolean Critical, byte[] DefVal) {
        byte[] result = new byte[0];
        TSBBoolean.assign(false).fpcDeepCopy(Critical);
        result = DefVal;
        return result;
    }

    @Override
    public byte[] getContainerProp(byte[] ObjPropOID, byte[] DefVal) {
        byte[] result = new byte[0];
        result = DefVal;
        return result;
    }

    /**
     * Ignored, so a later getContainerAttribute still returns the caller's default.
     */
    @Override
    public void setContainerAttribute(byte[] ObjPropOID, byte[] Buffer, boolean Copy) {
    }

    /**
     * Ignored, so a later getContainerProp still returns the caller's default.
     */
    @Override
    public void setContainerProp(byte[] ObjPropOID, byte[] Buffer) {
    }

    /**
     * Nothing is cached in this class, so there is nothing to refresh.
     */
    @Override
    public void update(TElCPParameters Parameters) {
    }

    /**
     * Leaves FOpened and FReadOnly false and FLock null; only the provider constructor creates the
     * lock.
     */
    public TElPKCS11CryptoKeyContainer() {
    }

    /**
     * Class-level factory: binds to the create__fpcvirtualclassmethod__ method of ClassType and
     * calls it through VirtualCreateFunc.invoke with the provider. A subclass that declares its
     * own such method is therefore built by that method.
     */
    public static TElPKCS11CryptoKeyContainer create(Class<? extends TElCustomCryptoKeyContainer> ClassType, TElCustomCryptoProvider CryptoProvider) {
        // This holder starts empty; the bound function is deep-copied into it, and the copy is
        // what gets invoked.
        VirtualCreateFunc createFunc = new VirtualCreateFunc();
        // dispatches to create__fpcvirtualclassmethod__ of the given class, looked up by name
        new VirtualCreateFunc(ClassType, "create__fpcvirtualclassmethod__",
                new Class[]{Class.class, TElCustomCryptoProvider.class}).fpcDeepCopy(createFunc);
        return createFunc.invoke(CryptoProvider);
    }

    /**
     * Reached through create for this class; it ignores ClassType and builds a
     * TElPKCS11CryptoKeyContainer with the provider constructor.
     */
    public static TElPKCS11CryptoKeyContainer create__fpcvirtualclassmethod__(Class<? extends TElCustomCryptoKeyContainer> ClassType, TElCustomCryptoProvider CryptoProvider) {
        return new TElPKCS11CryptoKeyContainer(CryptoProvider);
    }

    /**
     * Has no typed constants to set up, so it does nothing.
     */
    public static void fpc_init_typed_consts_helper() {
    }

    // throws any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Callers write throw rethrow(e), so the compiler sees a throw on that path, while T is
        // inferred as an unchecked type and the original throwable leaves with its own type and
        // stack trace, checked or not.
        throw (T) thrown;
    }

    /**
     * Procedure-variable holder for the factory: it stores a target and a method, and invoke
     * passes the provider as the sole argument and casts the returned object to
     * TElPKCS11CryptoKeyContainer, so a bound method returning another type fails with a
     * ClassCastException.
     */
    private static final class VirtualCreateFunc extends FpcBaseProcVarType {
        public VirtualCreateFunc() {
        }

        public VirtualCreateFunc(Object target, String methodName, Class[] paramTypes) {
            super(target, methodName, paramTypes);
        }

        public VirtualCreateFunc(TMethod method) {
            super(method);
        }

        public final TElPKCS11CryptoKeyContainer invoke(TElCustomCryptoProvider provider) {
            return (TElPKCS11CryptoKeyContainer) invokeObjectFunc(new Object[]{provider});
        }
    }

}
