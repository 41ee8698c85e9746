package obnorix.KMIPClient;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;
import obnorix.Base.SBASN1Tree;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBCryptoProv;
import obnorix.Base.SBCryptoProvUtils;
import obnorix.Base.SBRSA;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1SimpleTag;
import obnorix.Base.TElCPParameters;
import obnorix.Base.TElCustomCryptoKey;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElECAlgorithmIdentifier;
import obnorix.Base.TElECDomainParameters;
import obnorix.Base.TSBProgressFunc;
import obnorix.KMIPCommon.SBKMIPCommon;
import obnorix.KMIPCommon.TElKMIPPublicKeyObject;
import obnorix.KMIPCommon.TElKMIPSymmetricKeyObject;
import obnorix.KMIPCommon.TElKMIPTransparentDSAPublicKeyValue;
import obnorix.KMIPCommon.TElKMIPTransparentECPublicKeyValue;
import obnorix.KMIPCommon.TElKMIPTransparentRSAPublicKeyValue;
import obnorix.KMIPCommon.TElKMIPTransparentSymmetricKeyValue;

class TElKMIPCryptoKey extends TElCustomCryptoKey {
    

    protected TElKMIPCryptoKeyContainer FKeyContainer;

    protected int FAlgorithm;
    protected String FUniqueIdentifier;
    protected String FPublicUniqueIdentifier;
    protected int FMGFAlgorithm;
    protected boolean FNotDestroyPublic;

    protected boolean FRawPublicKey;

    protected boolean FCompressPoints;
    protected boolean FHybridPoints;

    protected byte[] FRSAM;
    protected byte[] FRSAE;
    protected byte[] FRSAPE;

    protected byte[] FRSAP;
    protected byte[] FRSAQ;
    protected byte[] FRSAEP;
    protected byte[] FRSAEQ;
    protected byte[] FRSAC;

    protected byte[] FDSAP;
    protected byte[] FDSAQ;
    protected byte[] FDSAG;
    protected byte[] FDSAX;
    protected byte[] FDSAY;

    protected byte[] FECD;
    protected byte[] FECQ;
    protected TElECDomainParameters FDomainParameters;
    protected boolean FImplicitCurve;
    protected boolean FSpecifiedCurve;

    protected byte[] FValue;
    protected byte[] FIV;
    protected byte[] FKeyID;

    @Override
    public boolean getIsPublic() {
        // Public-ness is decided solely by whether a public identifier has been assigned.
        return !(SBStrUtils.stringIsEmpty(FPublicUniqueIdentifier));
    }

    @Override
    public boolean getIsSecret() {
        // Secret-ness is decided solely by whether a private identifier has been assigned.
        return !(SBStrUtils.stringIsEmpty(FUniqueIdentifier));
    }

    @Override
    public boolean getIsExportable() {
        boolean result;
        // Only a key with a private identifier can be exportable. Symmetric keys always are, and
        // the asymmetric cases listed below qualify only when a public identifier also exists.
        if (!(SBStrUtils.stringIsEmpty(FUniqueIdentifier))) {
            if ((SBConstants.isSymmetricKeyAlgorithm(FAlgorithm))) {
                result = true;
                return result;
            }
            switch (FAlgorithm) {
            case 29697:
                result = true;
                return result;
            case 29698:
            case 29701:
            case 29702:
                if (!(SBStrUtils.stringIsEmpty(FPublicUniqueIdentifier))) {
                    result = true;
                    return result;
                }
                break;

            }
        }
        result = false;
        return result;
    }

    @Override
    public int getBits() {
        int result = 0;
        // The private identifier takes precedence; the result is 0 when neither identifier is set.
        if (!(SBStrUtils.stringIsEmpty(FUniqueIdentifier))) {
            result = getKeyBits(FUniqueIdentifier, false);
        } else if (!(SBStrUtils.stringIsEmpty(FPublicUniqueIdentifier))) {
            result = getKeyBits(FPublicUniqueIdentifier, true);
        }
        return result;
    }

    @Override
    public int getMode() {
        // Mode is not supported by this key type; both the getter and the setter always throw.
        throw new EElKMIPCryptoProviderError(88066, "Feature not available");
    }

    @Override
    public void setMode(int Value) {
        throw new EElKMIPCryptoProviderError(88066, "Feature not available");
    }

    @Override
    public void setIV(byte[] value) {
        // Stores a copy, so later changes to the caller's array do not affect the stored IV.
        FIV = SBBufferUtils.cloneArray(value);

    }

    @Override
    public byte[] getValue() {
        byte[] result = SBUtils.emptyArray();
        if (!((SBConstants.isSymmetricKeyAlgorithm(FAlgorithm))) && !((SBConstants.isMACAlgorithm(FAlgorithm)))) {
            throw new EElKMIPCryptoProviderError(88103, "Cannot access value for a non-symmetric key algorithm");
        }
        // Returns a copy so callers cannot alter the cached key value.
        result = SBBufferUtils.cloneArray(FValue);
        return result;
    }

    @Override
    public void setValue(byte[] value) {
        if (!(SBConstants.isSymmetricKeyAlgorithm(FAlgorithm))) {
            throw new EElKMIPCryptoProviderError(88103, "Cannot access value for a non-symmetric key algorithm");
        }
        // Only an unregistered key can take a value; a registered one must be reset first.
        if (!(SBStrUtils.stringIsEmpty(FUniqueIdentifier))) {
            throw new EElKMIPCryptoProviderError(88079, "Cannot modify existing key");
        }
        TElKMIPSymmetricKeyObject key = null;
        key = new TElKMIPSymmetricKeyObject();
        try {
            key.getKeyBlock().setKeyFormatType(7);
            key.getKeyBlock().setCryptographicAlgorithm(SBKMIPCommon.kmipSymmetricKeyAlgorithm(FAlgorithm));
            key.getKeyBlock().setKeyValue(new TElKMIPTransparentSymmetricKeyValue(value));
            // FValue is updated only after registerKey returns, so a failed registration keeps the
            // previous value.
            FUniqueIdentifier = registerKey(key);
            FValue = SBBufferUtils.cloneArray(value);
            // Reapplies an ID that was set before the key had an identifier.
            if ((FKeyID != null ? FKeyID.length : 0) > 0) {
                setKeyID(FKeyID);
            }
        } finally {
            // The temporary key object is always freed, whether or not registration succeeds.
            Object holder[] = new Object[] {
                key
            };
            SBUtils.freeAndNil(holder);
            key = (TElKMIPSymmetricKeyObject) holder[0];
        }

    }

    @Override
    public void reset() {
        FUniqueIdentifier = "";
        FPublicUniqueIdentifier = "";
        // reset() restores defaults but never touches FAlgorithm, so the algorithm survives a
        // reset.
        FMGFAlgorithm = 513;
        FKeyID = SBUtils.emptyArray();
        FValue = SBUtils.emptyArray();
        FIV = SBUtils.emptyArray();
        FRawPublicKey = false;
        FRSAM = SBUtils.emptyArray();
        FRSAE = SBUtils.emptyArray();
        FRSAPE = SBUtils.emptyArray();
        FRSAP = SBUtils.emptyArray();
        FRSAQ = SBUtils.emptyArray();
        FRSAEP = SBUtils.emptyArray();
        FRSAEQ = SBUtils.emptyArray();
        FRSAC = SBUtils.emptyArray();
        FDSAP = SBUtils.emptyArray();
        FDSAQ = SBUtils.emptyArray();
        FDSAG = SBUtils.emptyArray();
        FDSAX = SBUtils.emptyArray();
        FDSAY = SBUtils.emptyArray();
        FECD = SBUtils.emptyArray();
        FECQ = SBUtils.emptyArray();
        // The domain parameters are reset rather than freed, so the object must already exist when
        // reset() runs.
        FDomainParameters.reset();
        FImplicitCurve = false;
        FSpecifiedCurve = false;
        FNotDestroyPublic = false;

    }

    @Override
    public void generate(int bits, TElCPParameters cp, TSBProgressFunc progressFunc, TObject tag) {
        progressFunc.fpcDeepCopy(new TSBProgressFunc());
        // The support check runs before reset(), so an unsupported request leaves the current key
        // state untouched.
        if (!(FCryptoProvider.isOperationSupported(8,FAlgorithm,0,null,cp))) {
            throw new EElKMIPCryptoProviderError(88066, "Feature not available");
        }
        // Clears identifiers and cached material before the key properties are applied. Properties
        // set earlier are therefore lost and must be passed in cp.
        reset();

        if (cp != null) {
            for (int index = 0, last = cp.getCount() - 1; index <= last; index++) {
                setKeyProp(cp.getOID(index), cp.getValue(index));
            }
        }

        if ((SBConstants.isPublicKeyAlgorithm(FAlgorithm))) {
            if ((FCryptoProvider != null)) {
                if ((FCryptoProvider.getOptions().getMaxPublicKeySize() > 0)) {
                    // A limit of zero or less means no limit. The limit is enforced only for
                    // public-key algorithms.
                    if ((FCryptoProvider.getOptions().getMaxPublicKeySize() < bits)) {
                        throw new EElKMIPCryptoProviderError(88071, "Public key is too long");
                    }
                }
            }
            generatePublicKeys(bits);
        } else if ((SBConstants.isSymmetricKeyAlgorithm(FAlgorithm))) {
            generateSymmetricKey(bits);
        } else {
            throw new EElKMIPCryptoProviderError(88066, "Feature not available");
        }

        byte[] id = SBUtils.emptyArray();
        // The ID is applied only after the key material exists. A missing or empty ID leaves the
        // key without one.
        id = SBCryptoProvUtils.getBufferTypeParameter(cp, TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_ID), SBUtils.emptyArray());
        if ((id != null ? id.length : 0) > 0) {
            setKeyID(id);
        }

    }

    @Override
    public void importPublic(byte[] buffer, int offset, int count, TElCPParameters cp) {
        TElKMIPPublicKeyObject key = null;
        byte[] m = SBUtils.emptyArray();
        byte[] e = SBUtils.emptyArray();
        byte[] pe = SBUtils.emptyArray();

        // A key object holds at most one public part, so a second import is refused rather than
        // replacing the first.
        if (!(SBStrUtils.stringIsEmpty(FPublicUniqueIdentifier))) {
            throw new EElKMIPCryptoProviderError(88079, "Cannot import public key to an existing key object");
        }

        key = new TElKMIPPublicKeyObject();
        try {
            key.getKeyBlock().setCryptographicAlgorithm(SBKMIPCommon.kmipPublicKeyAlgorithm(FAlgorithm));
            switch (FAlgorithm) {
            case 29697:
                {
                    byte[] binBuf = SBUtils.emptyArray();
                    binBuf = SBBufferUtils.cloneArray(buffer, offset, count);
                    byte[][] mRef = new byte[][] { m };
                    int[] mSize = new int[] { 0 };
                    byte[][] eRef = new byte[][] { e };
                    int[] eSize = new int[] { 0 };
                    byte[][] peRef = new byte[][] { pe };
                    // first pass obtains the sizes, second pass fills the resized buffers
                    SBRSA.decodePublicKey(binBuf, mRef, mSize, eRef, eSize, peRef, true);
                    // Resize the buffers to the sizes reported by the first pass so the second
                    // decode has room to write into.
                    m = (byte[]) system.fpc_setlength_dynarr_generic(mRef[0], new byte[mSize[0]], false, true);
                    e = (byte[]) system.fpc_setlength_dynarr_generic(eRef[0], new byte[eSize[0]], false, true);
                    pe = peRef[0];
                    mRef[0] = m;
                    eRef[0] = e;
                    peRef[0] = pe;
                    SBRSA.decodePublicKey(binBuf, mRef, mSize, eRef, eSize, peRef, true);
                    // Trim the buffers to the sizes the second pass actually wrote.
                    m = SBCryptoProvKMIP.truncateZeros(mRef[0], mSize[0]);
                    e = SBCryptoProvKMIP.truncateZeros(eRef[0], eSize[0]);
                    if (m != null) {
                        int dummy = m.length;
                    }
                    if (e != null) {
                        int dummy = e.length;
                    }

                    key.getKeyBlock().setKeyFormatType(11);
                    key.getKeyBlock().setKeyValue(new TElKMIPTransparentRSAPublicKeyValue(m, e));
                }
                break;
            case 29701:
            case 29702:
                if (cp != null) {
                    for (int index = 0, last = cp.getCount() - 1; index <= last; index++) {
                        setKeyProp(cp.getOID(index), cp.getValue(index));
                    }
                }

                byte[] ecKeyValue = SBUtils.emptyArray();

                // Without the standard-format flag the whole buffer is taken as the raw point, and
                // the curve must come from the key properties applied above. With the flag, the
                // curve is read from the embedded algorithm identifier instead.
                if (!(SBCryptoProvUtils.getBoolParameter(cp, TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_STD_FORMAT), false))) {
                    ecKeyValue = new byte[count];
                    SBBufferUtils.sbMove(buffer,offset, ecKeyValue,0,count);
                } else {
                    TElASN1ConstrainedTag keyValueTag = null;
                    keyValueTag = new TElASN1ConstrainedTag();
                    try {
                        if (!(keyValueTag.loadFromBuffer(buffer, offset, count))) {
                            throw new EElKMIPCryptoProviderError(88070, "Invalid key material");
                        }
                        // Accepts exactly one top-level element: a SEQUENCE of two items, the
                        // first a SEQUENCE (the algorithm identifier) and the second a primitive
                        // tag of type 4 whose content is the public point. Any other shape is
                        // rejected as invalid key material.
                        if (!((keyValueTag.getCount() == 1) && keyValueTag.getField(0).checkType((byte) 48, true) && (((TElASN1ConstrainedTag)(keyValueTag.getField(0))).getCount() == 2) && ((TElASN1ConstrainedTag)(keyValueTag.getField(0))).getField(0).checkType((byte) 48, true) && ((TElASN1ConstrainedTag)(keyValueTag.getField(0))).getField(1).checkType((byte) 4, false))) {
                            throw new EElKMIPCryptoProviderError(88070, "Invalid key material");
                        }

                        ecKeyValue = (byte[])(((TElASN1SimpleTag)(((TElASN1ConstrainedTag)(keyValueTag.getField(0))).getField(1))).getContent());
                        TElECAlgorithmIdentifier algId = null;
                        algId = new TElECAlgorithmIdentifier();
                        try {
                            algId.loadFromTag(((TElASN1ConstrainedTag)(((TElASN1ConstrainedTag)(keyValueTag.getField(0))).getField(0))));
                            // This sets FDomainParameters, which the key value below reads through
                            // getCurve(). The call must stay before the key value is built.
                            importECParameters(algId);
                        } finally {
                            Object holder[] = new Object[] {
                                algId
                            };
                            SBUtils.freeAndNil(holder);
                            algId = (TElECAlgorithmIdentifier) holder[0];
                        }

                    } finally {
                        Object holder[] = new Object[] {
                            keyValueTag
                        };
                        SBUtils.freeAndNil(holder);
                        keyValueTag = (TElASN1ConstrainedTag) holder[0];
                    }

                }

                key.getKeyBlock().setKeyFormatType(21);
                key.getKeyBlock().setKeyValue(new TElKMIPTransparentECPublicKeyValue(SBKMIPCommon.kmipEllipticCurve(FDomainParameters.getCurve()),ecKeyValue));
                break;
            case 29698:
                if (cp != null) {
                    for (int index = 0, last = cp.getCount() - 1; index <= last; index++) {
                        setKeyProp(cp.getOID(index), cp.getValue(index));
                    }
                }

                
                byte[] keyValue = SBUtils.emptyArray();
                keyValue = SBBufferUtils.cloneArray(buffer, offset, count);
                // The DSA key value holds only the public value. P, Q and G come from
                // FDSAP/FDSAQ/FDSAG, so they must be set by the key properties above before
                // import.
                keyValue = SBASN1Tree.unformatAttributeValue(keyValue, new int[1]);

                key.getKeyBlock().setKeyFormatType(9);
                key.getKeyBlock().setKeyValue(new TElKMIPTransparentDSAPublicKeyValue(FDSAP,FDSAQ,FDSAG,keyValue));
                break;
            default:
                throw new EElKMIPCryptoProviderError(88146, "Unsupported key type");
            }

            // Catches an incomplete key block before anything is registered, so a rejected import
            // leaves FPublicUniqueIdentifier empty.
            if (!(key.isSet())) {
                throw new EElKMIPCryptoProviderError(88070, "Invalid key material");
            }

            // The public object is registered first and then linked to the private identifier.
            // FUniqueIdentifier may be empty when only a public key is imported.
            FPublicUniqueIdentifier = registerKey(key);
            reloadPublicKeyInfo(key);

            createKeyLink(FUniqueIdentifier,FPublicUniqueIdentifier);

            byte[] id;
            id = SBCryptoProvUtils.getBufferTypeParameter(cp, TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_ID), SBUtils.emptyArray());
            if ((id != null ? id.length : 0) > 0) {
                setKeyID(id);
            }

        } finally {
            // The key object is freed on every path, including the error paths above.
            Object holder[] = new Object[] {
                key
            };
            SBUtils.freeAndNil(holder);
            key = (TElKMIPPublicKeyObject) holder[0];
        }

    }


    public TElKMIPCryptoKey(TElCustomCryptoProvider provider) {
        super(provider);
        // FAlgorithm and FDomainParameters are set before reset(), because reset() dereferences
        // FDomainParameters and leaves FAlgorithm unchanged.
        FAlgorithm = 32767;
        FDomainParameters = new TElECDomainParameters();

        reset();
    }

    @Override
    public void Destroy() {
        // reset() must run before FDomainParameters is freed, since it calls
        // FDomainParameters.reset().
        reset();
        Object holder[] = new Object[] {
            FDomainParameters
        };
        SBUtils.freeAndNil(holder);
        FDomainParameters = (TElECDomainParameters) holder[0];

        byte[][] rsaMRef = new byte[1][];
        system.fpc_initialize_array_dynarr(rsaMRef, 0);
        rsaMRef[0] = FRSAM;
        byte[][] rsaERef = new byte[1][];
        system.fpc_initialize_array_dynarr(rsaERef, 0);
        rsaERef[0] = FRSAE;
        byte[][] rsaPERef = new byte[1][];
        system.fpc_initialize_array_dynarr(rsaPERef, 0);
        rsaPERef[0] = FRSAPE;
        byte[][] rsaPRef = new byte[1][];
        system.fpc_initialize_array_dynarr(rsaPRef, 0);
        rsaPRef[0] = FRSAP;
        byte[][] rsaQRef = new byte[1][];
        system.fpc_initialize_array_dynarr(rsaQRef, 0);
        rsaQRef[0] = FRSAQ;
        byte[][] rsaEPRef = new byte[1][];
        system.fpc_initialize_array_dynarr(rsaEPRef, 0);
        rsaEPRef[0] = FRSAEP;
        byte[][] rsaEQRef = new byte[1][];
        system.fpc_initialize_array_dynarr(rsaEQRef, 0);
        rsaEQRef[0] = FRSAEQ;
        byte[][] rsaCRef = new byte[1][];
        system.fpc_initialize_array_dynarr(rsaCRef, 0);
        rsaCRef[0] = FRSAC;
        // Releases the RSA buffers through single-element holders so that the fields receive
        // whatever releaseArrays leaves in them.
        SBUtils.releaseArrays(rsaMRef, rsaERef, rsaPERef, rsaPRef, rsaQRef, rsaEPRef, rsaEQRef, rsaCRef);
        FRSAM = (byte[])rsaMRef[0];
        FRSAE = (byte[])rsaERef[0];
        FRSAPE = (byte[])rsaPERef[0];
        FRSAP = (byte[])rsaPRef[0];
        FRSAQ = (byte[])rsaQRef[0];
        FRSAEP = (byte[])rsaEPRef[0];
        FRSAEQ = (byte[])rsaEQRef[0];
        FRSAC = (byte[])rsaCRef[0];
        byte[][] dsaPRef = new byte[1][];
        system.fpc_initialize_array_dynarr(dsaPRef, 0);
        dsaPRef[0] = FDSAP;
        byte[][] dsaQRef = new byte[1][];
        system.fpc_initialize_array_dynarr(dsaQRef, 0);
        dsaQRef[0] = FDSAQ;
        byte[][] dsaGRef = new byte[1][];
        system.fpc_initialize_array_dynarr(dsaGRef, 0);
        dsaGRef[0] = FDSAG;
        byte[][] dsaXRef = new byte[1][];
        system.fpc_initialize_array_dynarr(dsaXRef, 0);
        dsaXRef[0] = FDSAX;
        byte[][] dsaYRef = new byte[1][];
        system.fpc_initialize_array_dynarr(dsaYRef, 0);
        dsaYRef[0] = FDSAY;
        SBUtils.releaseArrays(dsaPRef, dsaQRef, dsaGRef, dsaXRef, dsaYRef);
        FDSAP = (byte[])dsaPRef[0];
        FDSAQ = (byte[])dsaQRef[0];
        FDSAG = (byte[])dsaGRef[0];
        FDSAX = (byte[])dsaXRef[0];
        FDSAY = (byte[])dsaYRef[0];
        byte[][] valueRef = new byte[1][];
        system.fpc_initialize_array_dynarr(valueRef, 0);
        valueRef[0] = FValue;
        byte[][] ivRef = new byte[1][];
        system.fpc_initialize_array_dynarr(ivRef, 0);
        ivRef[0] = FIV;
        byte[][] ecDRef = new byte[1][];
        system.fpc_initialize_array_dynarr(ecDRef, 0);
        ecDRef[0] = FECD;
        byte[][] ecQRef = new byte[1][];
        system.fpc_initialize_array_dynarr(ecQRef, 0);
        ecQRef[0] = FECQ;
        byte[][] keyIDRef = new byte[1][];
        system.fpc_initialize_array_dynarr(keyIDRef, 0);
        keyIDRef[0] = FKeyID;
        SBUtils.releaseArrays(valueRef, ivRef, ecDRef, ecQRef, keyIDRef);
        FValue = (byte[])valueRef[0];
        FIV = (byte[])ivRef[0];
        FECD = (byte[])ecDRef[0];
        FECQ = (byte[])ecQRef[0];
        FKeyID = (byte[])keyIDRef[0];
        // The inherited teardown runs last, after all fields owned by this class have been
        // released.
        super.Destroy();

    }

    static {
        fpc_init_typed_consts_helper();
    }

}
