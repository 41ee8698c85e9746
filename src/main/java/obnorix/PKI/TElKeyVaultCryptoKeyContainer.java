/*
 * Exposes one unnamed key container over a TElKeyVaultCryptoProvider, handing most lookups,
 * listings, deletes and imports to the provider's internal methods. Importing a key pair takes two
 * steps in order. First, addKeyPair exports the secret key material and stages it in FTempKeys
 * under a key ID, which it writes back to the caller. Then addObject, given an X.509 certificate
 * and the same ID in SB_KEYPROP_ID, joins the staged key to the certificate as a PFX, hands it to
 * internalImport and removes the staged entry. acquireKey looks among staged keys before asking
 * the provider, and lock/unlock wrap the shared critical section FLock.
 */
package obnorix.PKI;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBCryptoProv;
import obnorix.Base.SBCryptoProvUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElCPParameters;
import obnorix.Base.TElCriticalSection;
import obnorix.Base.TElCustomCryptoKey;
import obnorix.Base.TElCustomCryptoKeyContainer;
import obnorix.Base.TElCustomCryptoObject;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBKeyContainerAccessMode;
import obnorix.Base.TSBString;

class TElKeyVaultCryptoKeyContainer extends TElCustomCryptoKeyContainer {

    /**
     * Set by open and reset to kcamDefault by close; getAccessMode returns it.
     */
    protected TSBKeyContainerAccessMode FAccessMode;
    /**
     * Critical section behind lock/unlock; the constructor creates it and Destroy frees it.
     */
    protected TElCriticalSection FLock;
    /**
     * Read-only flag taken from open, reported by getIsReadOnly and cleared by close.
     */
    protected boolean FReadOnly;
    /**
     * Case-insensitive list from key ID string to TElKeyVaultTempKey, holding exported key
     * material until addObject pairs it with a certificate. It is null until the first addTempKey
     * and becomes null again after clearTempKeys.
     */
    protected TElStringList FTempKeys;

    static {
        fpc_init_typed_consts_helper();
    }

    public TElKeyVaultCryptoKeyContainer(TElCustomCryptoProvider provider) {
        super(provider);
        FAccessMode = TSBKeyContainerAccessMode.kcamDefault;
        FLock = new TElCriticalSection();
        FReadOnly = false;
        FTempKeys = null;
    }

    @Override
    public void Destroy() {
        // Staged keys that were never paired with a certificate are freed here, before the lock
        // and the base class go.
        clearTempKeys();
        Object[] holder =  {
            FLock
        };
        // freeAndNil works through a one-element holder so it can clear the reference; copying
        // holder[0] back leaves FLock null.
        SBUtils.freeAndNil(holder);
        FLock = (TElCriticalSection)holder[0];
        super.Destroy();
    }

    @Override
    public TElCustomCryptoKey acquireKey(String name, TElCPParameters parameters) {
        TElCustomCryptoKey _result;
        int i = 0;
        TElKeyVaultTempKey TempKey = null;
        if (FTempKeys != null) {
            // FTempKeys is case-insensitive, so a name that differs from the staged ID only in
            // letter case still matches.
            i = FTempKeys.indexOf(name);
            if (i >= 0) {
                TempKey = (TElKeyVaultTempKey)FTempKeys.getObject(i);
                TElKeyVaultCryptoKey cryptoKey2 = new TElKeyVaultCryptoKey(FCryptoProvider);
                TElKeyVaultCryptoKey cryptoKey = cryptoKey2;
                cryptoKey.FAlgorithm = TempKey.getAlgorithm();
                cryptoKey.FName = name;
                cryptoKey.FTempKey = true;
                return cryptoKey2;
            }
        }
        // The cast assumes the container was built over a TElKeyVaultCryptoProvider; any other
        // provider type raises ClassCastException here.
        _result = ((TElKeyVaultCryptoProvider)FCryptoProvider).internalAcquireKey(name);
        ((TElKeyVaultCryptoKey)_result).setKeyContainer(this);
        return _result;
    }

    @Override
    public TElCustomCryptoObject acquireObject(String name, TElCPParameters parameters) {
        TElCustomCryptoObject _result;
        // Objects never come from staged keys; the provider resolves every name, and the link set
        // next is what releaseObject checks.
        _result = ((TElKeyVaultCryptoProvider)FCryptoProvider).internalAcquireObject(name);
        ((TElKeyVaultCryptoObject)_result).setKeyContainer(this);
        return _result;
    }

    @Override
    public String addKey(TElCustomCryptoKey key, TElCPParameters parameters) {
        // Adding a lone key is not supported; every call throws.
        throw new EElKeyVaultCryptoProviderError(88103, "Secret key not found");
    }

    /**
     * Maps a key's curve to one of four curve names, trying the integer curve property first and
     * the OID property second, and returns an empty string when neither maps.
     */
    public static final String getECKeyCurve(CryptoProvKeyVaultVars177 vars, TElCustomCryptoKey key) {
        String keyCurve = SBStrUtils.EmptyString;
        byte[] prop;
        try {
            // Any exception from getKeyProp is treated as an absent property, so the OID fallback
            // still runs.
            prop = key.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_CURVE_INT), SBUtils.emptyArray());
        } catch (Throwable __ex) {
            prop = SBUtils.emptyArray();
        }
        if ((prop != null? prop.length: 0) != 0) {
            // The integer is read from offset 0 of the property buffer.
            int CurveType = SBCryptoProvUtils.getIntegerPropFromBuffer(prop, 0);
            // For example, 25103 gives index 3 and "P-521". Values below 25100 or above 25103
            // leave keyCurve empty, and the OID check below is tried.
            if (CurveType >= 25100) {
                switch (CurveType - 25100) {
                    case 0:
                        keyCurve = "P-256K";
                        break;
                    case 1:
                        keyCurve = "P-256";
                        break;
                    case 2:
                        keyCurve = "P-384";
                        break;
                    case 3:
                        keyCurve = "P-521";
                        break;
                }
            }
            if (!SBStrUtils.stringIsEmpty(keyCurve))
                return keyCurve;
        }
        // Fallback: the curve OID bytes are compared by content against four known curve OIDs.
        try {
            prop = key.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_CURVE), SBUtils.emptyArray());
        } catch (Throwable __ex) {
            prop = SBUtils.emptyArray();
        }
        if ((prop != null? prop.length: 0) != 0) {
            if (SBBufferUtils.compareContent(prop, SBConstants.SB_OID_EC_SECP256R1)) {
                keyCurve = "P-256";
            } else if (SBBufferUtils.compareContent(prop, SBConstants.SB_OID_EC_SECP256K1)) {
                keyCurve = "P-256K";
            } else if (SBBufferUtils.compareContent(prop, SBConstants.SB_OID_EC_SECP384R1)) {
                keyCurve = "P-384";
            } else if (SBBufferUtils.compareContent(prop, SBConstants.SB_OID_EC_SECP521R1)) {
                keyCurve = "P-521";
            }
            SBStrUtils.stringIsEmpty(keyCurve);
        }
        // An empty result makes addKeyPair reject the key as an unsupported curve.
        return keyCurve;
    }

    /**
     * Exports a key's secret in two passes and returns an empty array for a null key.
     */
    public static final byte[] getKeyData(CryptoProvKeyVaultVars177 vars, TElCustomCryptoKey key) {
        byte[] _result = SBUtils.emptyArray();
        if (key == null) {
            return _result;
        }
        byte[][] Prop = new byte[][] {
            _result
        };
        int[] Size = new int[] {
            0
        };
        // the first call only reports the required buffer size
        key.exportSecret(Prop, 0, Size, null);
        // Grows the buffer to the size reported by the first pass so the second exportSecret can
        // fill it.
        Prop[0] = (byte[]) system.fpc_setlength_dynarr_generic(Prop[0], new byte[Size[0]], false, true);
        key.exportSecret(Prop, 0, Size, null);
        // The second pass may report fewer bytes than it was given, so the array is cut to the
        // final Size[0].
        _result = (byte[]) system.fpc_setlength_dynarr_generic(Prop[0], new byte[Size[0]], false, true);
        return _result;
    }

    @Override
    public void addKeyPair(TElCustomCryptoKey key1, TElCustomCryptoKey key, TSBString name, TSBString keyID, TElCPParameters parameters) {
        CryptoProvKeyVaultVars177 vars = new CryptoProvKeyVaultVars177();
        int Bits = 0;
        String KeyCurve = null;
        byte[] bKeyID = SBUtils.emptyArray();
        byte[] bKeyData = SBUtils.emptyArray();
        // A null, non-secret or non-exportable key is rejected before any export is tried.
        if (key == null || !key.getIsSecret() || !key.getIsExportable()) {
            throw new EElKeyVaultCryptoProviderError(88070, "Invalid key material");
        }
        KeyCurve = SBStrUtils.EmptyString;
        switch (key.getAlgorithm()) {
            // This branch needs a curve that getECKeyCurve recognises; Bits stays 0 and the curve
            // is what gets staged.
            case 29701:
                KeyCurve = getECKeyCurve(vars, key);
                if (SBStrUtils.stringIsEmpty(KeyCurve)) {
                    throw new EElKeyVaultCryptoProviderError(88066,
                            "Key Vault supports EC keys with P-256, P-256K, P-384 and P-521 curves");
                }
                Bits = 0;
                break;
            case 29697:
                // Only these three sizes pass; 1024, for example, falls through to the throw
                // below.
                if (key.getBits() == 2048
                        || key.getBits() == 3072
                        || key.getBits() == 4096) {
                    Bits = key.getBits();
                    break;
                }
                throw new EElKeyVaultCryptoProviderError(88066,
                        "Key Vault supports RSA keys of 2048, 3072 and 4096 bits size");
            // Any other algorithm is rejected, with its number placed in the message.
            default:
                throw new EElKeyVaultCryptoProviderError(88081, "Unsupported algorithm (%d)", key.getAlgorithm());
        }
        // A caller-supplied ID is validated by checkKeyID; without one, a GUID-derived ID is
        // generated, and that ID is not checked.
        bKeyID = getKeyID(parameters);
        if ((bKeyID != null? bKeyID.length: 0) != 0) {
            checkKeyID(bKeyID);
        } else {
            bKeyID = generateKeyID();
        }
        bKeyData = getKeyData(vars, key);
        // An export that yields no bytes counts as invalid key material.
        if ((bKeyData != null? bKeyData.length: 0) == 0) {
            throw new EElKeyVaultCryptoProviderError(88070, "Invalid key material");
        }
        // Curve-based keys are stored by curve name and the 2048/3072/4096-bit branch by bit size,
        // matching the TElKeyVaultTempKey constructors.
        if (key.getAlgorithm() != 29697) {
            addTempKey(KeyCurve, bKeyID, bKeyData);
        } else {
            addTempKey(Bits, bKeyID, bKeyData);
        }
        // The ID string is deep-copied into the caller's keyID so it survives the releases below.
        TSBString.assign(SBUtils.stringOfBytes(bKeyID)).fpcDeepCopy(keyID);
        byte[][] keyIDHolder = new byte[][] {
            bKeyID
        };
        SBUtils.releaseArray(keyIDHolder);
        bKeyID = keyIDHolder[0];
        byte[][] keyDataHolder = new byte[][] {
            bKeyData
        };
        SBUtils.releaseArray(keyDataHolder);
        bKeyData = keyDataHolder[0];
    }

    @Override
    public String addObject(TElCustomCryptoObject object, TElCPParameters parameters) {
        throw new EElKeyVaultCryptoProviderError(88067, "Unsupported operation");
    }

    @Override
    public String addObject(byte[] objectType, TElCPParameters parameters) {
        throw new EElKeyVaultCryptoProviderError(88067, "Unsupported operation");
    }

    @Override
    public String addObject(byte[] objectType, byte[] objectData, int offset, int size, TElCPParameters parameters) {
        String _result;
        byte[] bObjectID = SBUtils.emptyArray();
        TElKeyVaultTempKey TempKey = null;
        int Algorithm = 0;
        int Bits = 0;
        String Curve = null;
        TElX509Certificate cert = null;
        byte[] pfxBuf = SBUtils.emptyArray();
        int pfxSize = 0;
        int rv = 0;
        _result = SBStrUtils.EmptyString;
        // The object type is compared by byte content; any other type fails at once.
        if (!SBBufferUtils.compareContent(objectType, SBCryptoProv.SB_OBJTYPE_X509CERTIFICATE)) {
            throw new EElKeyVaultCryptoProviderError(88123, "Unsupported object type");
        }
        bObjectID = getKeyID(parameters);
        // An empty ID, no staged keys at all, or an ID not staged all give the same "no key"
        // error.
        if (((bObjectID != null? bObjectID.length: 0) == 0 || FTempKeys == null)
                || (FTempKeys.indexOf(SBUtils.stringOfBytes(bObjectID)) < 0)) {
            throw new EElKeyVaultCryptoProviderError(88098, "No key with the provided handle found");
        }
        TempKey = (TElKeyVaultTempKey)FTempKeys.getObject(FTempKeys.indexOf(SBUtils.stringOfBytes(bObjectID)));
        Algorithm = TempKey.getAlgorithm();
        Bits = TempKey.getBits();
        Curve = TempKey.getCurve();
        cert = new TElX509Certificate(null);
        try {
            // A failure in either load frees the certificate and throws a generic error; the
            // original exception is not kept.
            cert.loadFromBuffer(objectData, offset, size);
            cert.loadKeyFromBuffer(TempKey.getData(), 0, (TempKey.getData()!= null? TempKey.getData().length: 0));
        } catch (Throwable __ex) {
            Object[] certHolder = {
                cert
            };
            SBUtils.freeAndNil(certHolder);
            cert = (TElX509Certificate)certHolder[0];
            throw new EElKeyVaultCryptoProviderError(88110, "Cannot load a certificate");
        }
        // The staged key is removed only after both loads succeed, so a bad certificate leaves the
        // key staged for another try.
        FTempKeys.removeAt(FTempKeys.indexOf(SBUtils.stringOfBytes(bObjectID)));
        Object[] tempKeyHolder = {
            TempKey
        };
        SBUtils.freeAndNil(tempKeyHolder);
        TempKey = (TElKeyVaultTempKey)tempKeyHolder[0];
        pfxBuf = SBUtils.emptyArray();
        pfxSize = 0;
        byte[][] _tmp = new byte[][] {
            pfxBuf
        };
        int[] _size = new int[] {
            pfxSize
        };
        // the first call only reports the required buffer size
        rv = cert.saveToBufferPFX(_tmp, 0, _size, SBStrUtils.EmptyString);
        pfxBuf = _tmp[0];
        pfxSize = _size[0];
        // The sizing pass must return 7956; any other code aborts the import before a buffer is
        // allocated.
        if (rv != 7956) {
            throw new EElKeyVaultCryptoProviderError(88133, "Cannot import a certificate");
        }
        // Allocates exactly the size the sizing pass reported.
        pfxBuf = (byte[]) system.fpc_setlength_dynarr_generic(pfxBuf, new byte[pfxSize], false, true);
        byte[][] _tmp2 = new byte[][] {
            pfxBuf
        };
        int[] _size2 = new int[] {
            pfxSize
        };
        rv = cert.saveToBufferPFX(_tmp2, 0, _size2, SBStrUtils.EmptyString);
        pfxBuf = _tmp2[0];
        pfxSize = _size2[0];
        // The filling pass must return 0 for the PFX to be used.
        if (rv != 0) {
            throw new EElKeyVaultCryptoProviderError(88133, "Cannot import a certificate");
        }
        // Algorithm, Bits and Curve were copied from the staged key before it was freed, so they
        // stay usable here.
        _result = ((TElKeyVaultCryptoProvider)FCryptoProvider).internalImport(SBUtils.stringOfBytes(bObjectID), Algorithm, Bits, Curve, pfxBuf);
        byte[][] pfxHolder = new byte[][] {
            pfxBuf
        };
        SBUtils.releaseArray(pfxHolder);
        pfxBuf = pfxHolder[0];
        String[] curveHolder = new String[] {
            Curve
        };
        SBUtils.releaseString(curveHolder);
        Curve = curveHolder[0];
        return _result;
    }

    @Override
    public String addObject(byte[] objectType, TElStream stream, long count, TElCPParameters parameters) {
        String _result;
        byte[] buf = null;
        int olen = (int)(count);
        // Allocates a zeroed buffer of olen bytes for the stream to fill.
        buf = (byte[]) system.fpc_setlength_dynarr_generic(new byte[0], new byte[olen], false, true);
        stream.read(buf, 0, olen);
        _result = addObject(objectType, buf, 0, olen, parameters);
        byte[][] bufHolder = new byte[][] {
            buf
        };
        SBUtils.releaseArray(bufHolder);
        buf = bufHolder[0];
        return _result;
    }

    /**
     * Stages key material by bit size, creating the case-insensitive list on first use, and
     * returns the new entry's index.
     */
    protected final int addTempKey(int bits, byte[] id, byte[] data) {
        String sID = SBStrUtils.EmptyString;
        if (FTempKeys == null) {
            FTempKeys = new TElStringList();
            // Case-insensitive matching makes IDs that differ only in case count as the same for
            // indexOf in acquireKey, addObject and checkKeyID.
            FTempKeys.setCaseSensitive(false);
        }
        sID = SBUtils.stringOfBytes(id);
        int _result = FTempKeys.addObject(sID, new TElKeyVaultTempKey(bits, data));
        String[] idHolder = new String[] {
            sID
        };
        SBUtils.releaseString(idHolder);
        sID = idHolder[0];
        return _result;
    }

    /**
     * Same as the bit-size overload, but the entry records a curve name instead.
     */
    protected final int addTempKey(String curve, byte[] id, byte[] data) {
        String sID = SBStrUtils.EmptyString;
        if (FTempKeys == null) {
            FTempKeys = new TElStringList();
            FTempKeys.setCaseSensitive(false);
        }
        sID = SBUtils.stringOfBytes(id);
        int _result = FTempKeys.addObject(sID, new TElKeyVaultTempKey(curve, data));
        String[] idHolder = new String[] {
            sID
        };
        SBUtils.releaseString(idHolder);
        sID = idHolder[0];
        return _result;
    }

    /**
     * Rejects an ID that fails isNameValid, is already staged, or already exists at the provider,
     * all with the same error. The local checks run before the provider lookup.
     */
    protected final void checkKeyID(byte[] keyID) {
        String sKeyID = SBStrUtils.EmptyString;
        sKeyID = SBUtils.stringOfBytes(keyID);
        if (!TElKeyVaultUtils.isNameValid(TElKeyVaultUtils.class, sKeyID)
                || ((FTempKeys != null) && (FTempKeys.indexOf(sKeyID) >= 0))) {
            throw new EElKeyVaultCryptoProviderError(88069, "Invalid key property");
        }
        if (((TElKeyVaultCryptoProvider)FCryptoProvider).internalObjectExists(sKeyID)) {
            throw new EElKeyVaultCryptoProviderError(88069, "Invalid key property");
        }
        String[] idHolder = new String[] {
            sKeyID
        };
        SBUtils.releaseString(idHolder);
        sKeyID = idHolder[0];
    }

    @Override
    public void clearKeys() {
        // Bulk removal of keys is not supported.
        throw new EElKeyVaultCryptoProviderError(88067, "Unsupported operation");
    }

    @Override
    public void clearObjects() {
        // Bulk removal of objects is not supported.
        throw new EElKeyVaultCryptoProviderError(88067, "Unsupported operation");
    }

    /**
     * Frees every staged key and then the list, leaving FTempKeys null so the next addTempKey
     * starts a new list.
     */
    protected final void clearTempKeys() {
        if (FTempKeys != null) {
            for (int i = 0, stop3 = FTempKeys.getCount() - 1; i <= stop3; i++) {
                TElKeyVaultTempKey TempKey = (TElKeyVaultTempKey)FTempKeys.getObject(i);
                // Each slot is set to null before its object is freed, so the list never holds a
                // freed entry while the loop runs.
                FTempKeys.setObject(i, null);
                Object[] tempKeyHolder = {
                    TempKey
                };
                SBUtils.freeAndNil(tempKeyHolder);
                TempKey = (TElKeyVaultTempKey)tempKeyHolder[0];
            }
            FTempKeys.clear();
            Object[] listHolder = {
                FTempKeys
            };
            SBUtils.freeAndNil(listHolder);
            FTempKeys = (TElStringList)listHolder[0];
        }
    }

    @Override
    public TElCustomCryptoKeyContainer clone(TElCPParameters parameters) {
        // This container cannot be cloned; every call throws.
        throw new EElKeyVaultCryptoProviderError(88122, "Cannot clone this container");
    }

    /**
     * No-op: nothing is buffered here that needs committing.
     */
    @Override
    public void commit(TElCPParameters parameters) {
    }

    @Override
    protected void close(TElCPParameters parameters) {
        // Closing resets only the access mode and read-only flag; staged keys in FTempKeys remain.
        FAccessMode = TSBKeyContainerAccessMode.kcamDefault;
        FReadOnly = false;
    }

    @Override
    protected void createNew(boolean exportable, String name, TSBKeyContainerAccessMode accessMode, TElCPParameters parameters) {
        // New containers cannot be created through this class.
        throw new EElKeyVaultCryptoProviderError(88066, "Feature not available");
    }

    @Override
    protected void delete(TElCPParameters parameters) {
        // The container cannot be deleted through this class.
        throw new EElKeyVaultCryptoProviderError(88066, "Feature not available");
    }

    @Override
    public String generateKey(int algorithm, int bits, TElCPParameters parameters) {
        // Symmetric key generation is not supported.
        throw new EElKeyVaultCryptoProviderError(88067, "Unsupported operation");
    }

    /**
     * Builds a key ID from a new GUID string by taking a substring from position 2 that is two
     * characters shorter than the GUID, then converting it to bytes.
     */
    protected final byte[] generateKeyID() {
        String sID = null;
        sID = SBUtils.generateGUID();
        return SBUtils.bytesOfString(SBStrUtils.stringSubstring(sID, 2, (sID!= null? sID.length(): 0) - 2));
    }

    @Override
    public void generateKeyPair(int algorithm, int bits, TSBString name, TSBString keyID, TElCPParameters parameters) {
        // Key pair generation is not supported; key pairs only enter through addKeyPair.
        throw new EElKeyVaultCryptoProviderError(88067, "Unsupported operation");
    }

    @Override
    public TSBKeyContainerAccessMode getAccessMode() {
        TSBKeyContainerAccessMode _result;
        _result = TSBKeyContainerAccessMode.kcamDefault;
        // Returns the mode stored by open, or the default set by the constructor and close.
        return FAccessMode;
    }

    @Override
    public byte[] getContainerAttribute(byte[] oid, TSBBoolean critical, byte[] defaultValue) {
        byte[] _result;
        _result = defaultValue;
        return _result;
    }

    @Override
    public byte[] getContainerProp(byte[] prop, byte[] defaultValue) {
        byte[] _result;
        _result = defaultValue;
        return _result;
    }

    @Override
    public String getID() {
        String _result;
        _result = SBStrUtils.EmptyString;
        return _result;
    }

    /**
     * Reads the first SB_KEYPROP_ID value; null parameters give an empty array. addKeyPair uses it
     * as the key ID and addObject as the staged key to pair with.
     */
    protected final byte[] getKeyID(TElCPParameters parameters) {
        byte[] _result;
        _result = ((parameters != null) ? parameters.getFirstValueByOID(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_ID)) : SBUtils.emptyArray());
        return _result;
    }

    @Override
    public boolean getIsPersistent() {
        boolean _result;
        _result = true;
        return _result;
    }

    @Override
    public boolean getIsReadOnly() {
        boolean _result;
        _result = FReadOnly;
        return _result;
    }

    @Override
    public int listKeys(TElStringList names, String pattern, TElCPParameters parameters) {
        int _result;
        _result = listKeys(names, pattern, 0, -1, parameters);
        return _result;
    }

    @Override
    public int listKeys(TElStringList names, String pattern, int index, int count, TElCPParameters parameters) {
        int _result;
        _result = 0;
        // A negative index or a count below -1 is rejected; -1 is allowed and passed on as is.
        if ((index < 0) || (count < -1)) {
            throw new EElKeyVaultCryptoProviderError(88150, "Bad parameter");
        }
        // A count of 0 returns 0 without calling the provider.
        if ((count == 0)) {
            return _result;
        }
        // The provider fills names, and its return value becomes the result.
        _result = ((TElKeyVaultCryptoProvider)FCryptoProvider).internalListKeys(pattern, names, index, count);
        return _result;
    }

    @Override
    public int listObjects(TElStringList names, byte[] objectType, String pattern, TElCPParameters parameters) {
        int _result;
        _result = listObjects(names, objectType, pattern, 0, -1, parameters);
        return _result;
    }

    @Override
    public int listObjects(TElStringList names, byte[] objectType, String pattern, int index, int count, TElCPParameters parameters) {
        int _result;
        _result = 0;
        if (!SBBufferUtils.compareContent(objectType, SBCryptoProv.SB_OBJTYPE_X509CERTIFICATE)) {
            return _result;
        }
        _result = ((TElKeyVaultCryptoProvider)FCryptoProvider).internalListObjects(pattern, names, index, count);
        return _result;
    }

    @Override
    public void lock() {
        // Must be paired with unlock; both use FLock.
        FLock.acquire();
    }

    @Override
    protected void open(String name, TSBKeyContainerAccessMode accessMode, boolean readOnly, TElCPParameters parameters) {
        if (!SBStrUtils.stringIsEmpty(name)) {
            throw new EElKeyVaultCryptoProviderError(88114, "Key container not found");
        }
        if (!supportsAccessMode(accessMode)) {
            throw new EElKeyVaultCryptoProviderError(88115, "Unsupported key container access mode");
        }
        // Mode and read-only flag are stored only after both checks pass.
        FAccessMode = accessMode;
        FReadOnly = readOnly;
    }

    @Override
    public void persistentiate(TElCPParameters parameters) {
    }

    @Override
    public void releaseKey(TElCustomCryptoKey[] key) {
        TElCustomCryptoKey CryptoKey = null;
        CryptoKey = key[0];
        // A null key fails the instanceof test and throws the same error as a foreign key.
        if (!(CryptoKey instanceof TElKeyVaultCryptoKey)
                || (((TElKeyVaultCryptoKey)CryptoKey).getKeyContainer() != this)) {
            throw new EElKeyVaultCryptoProviderError(88118, "Key does not originate from this key container object");
        }
        TElCustomCryptoKey[] keyHolder = new TElCustomCryptoKey[]
                {
                    key[0]
                };
        FCryptoProvider.releaseKey(keyHolder);
        key[0] = keyHolder[0];
    }

    @Override
    public void releaseObject(TElCustomCryptoObject[] object) {
        TElCustomCryptoObject CryptoObject = null;
        CryptoObject = object[0];
        if (!(CryptoObject instanceof TElKeyVaultCryptoObject)
                || (((TElKeyVaultCryptoObject)CryptoObject).getKeyContainer() != this)) {
            throw new EElKeyVaultCryptoProviderError(88121, "Object was not acquired from this container");
        }
        TElCustomCryptoObject[] objectHolder = new TElCustomCryptoObject[]
                {
                    object[0]
                };
        FCryptoProvider.releaseObject(objectHolder);
        object[0] = objectHolder[0];
    }

    @Override
    public void removeKey(String name, TElCPParameters parameters) {
        throw new EElKeyVaultCryptoProviderError(88067, "Unsupported operation");
    }

    @Override
    public void removeKey(TElCustomCryptoKey key, TElCPParameters parameters) {
        throw new EElKeyVaultCryptoProviderError(88067, "Unsupported operation");
    }

    @Override
    public void removeObject(String name, TElCPParameters parameters) {
        ((TElKeyVaultCryptoProvider)FCryptoProvider).internalDeleteObject(name);
    }

    @Override
    public void removeObject(TElCustomCryptoObject object, TElCPParameters parameters) {
        FCryptoProvider.deleteObject(new TElCustomCryptoObject[]
                {
                    object
                });
    }

    @Override
    public void setContainerAttribute(byte[] oid, byte[] value, boolean critical) {
    }

    @Override
    public void setContainerProp(byte[] prop, byte[] value) {
    }

    @Override
    public boolean supportsAccessMode(TSBKeyContainerAccessMode accessMode) {
        boolean _result;
        // Access modes with ordinal 0 or 2 are accepted; open rejects all others.
        _result = (accessMode.fpcOrdinal() == 0) || (accessMode.fpcOrdinal() == 2);
        return _result;
    }

    @Override
    public void unlock() {
        // Releases the critical section taken by lock.
        FLock.release();
    }

    @Override
    public void update(TElCPParameters parameters) {
        ((TElKeyVaultCryptoProvider)FCryptoProvider).internalRefresh();
    }

    /**
     * Leaves every field at its Java default: no lock, a null access mode and no staged keys.
     */
    public TElKeyVaultCryptoKeyContainer() {
    }

    /**
     * Wraps a reflective call to a named static method; invoke puts the provider into a
     * one-element argument array and casts the returned object to this container type.
     */
    private static final class ClassMethodProcVar extends FpcBaseProcVarType {
        public ClassMethodProcVar() {
        }
        public ClassMethodProcVar(Object instance, String methodName, Class[] paramTypes) {
            super(instance, methodName, paramTypes);
        }
        public ClassMethodProcVar(TMethod method) {
            super(method);
        }
        public final TElKeyVaultCryptoKeyContainer invoke(TElCustomCryptoProvider paramCryptoProvider) {
            Object[] args = new Object[1];
            args[0] = paramCryptoProvider;
            return (TElKeyVaultCryptoKeyContainer)invokeObjectFunc(args);
        }
    }

    /**
     * Resolves create__fpcvirtualclassmethod__ on forClass by name, copies the binding into
     * methodVar and invokes it with the provider.
     */
    public static TElKeyVaultCryptoKeyContainer create(Class<? extends TElCustomCryptoKeyContainer> forClass, TElCustomCryptoProvider aCryptoProvider) {
        ClassMethodProcVar methodVar = new ClassMethodProcVar();
        new ClassMethodProcVar(forClass, "create__fpcvirtualclassmethod__", new Class[]{
            Class.class,
            TElCustomCryptoProvider.class
        }).fpcDeepCopy(methodVar);
        return methodVar.invoke(aCryptoProvider);
    }
    /**
     * Ignores forClass and always builds this class over the given provider.
     */
    public static TElKeyVaultCryptoKeyContainer create__fpcvirtualclassmethod__(Class<? extends TElCustomCryptoKeyContainer> forClass, TElCustomCryptoProvider aCryptoProvider) {
        return new TElKeyVaultCryptoKeyContainer(aCryptoProvider);
    }
    /**
     * Empty hook run by the static initializer.
     */
    public static void fpc_init_typed_consts_helper() {
    }

}
