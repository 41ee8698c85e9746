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
import obnorix.Base.EElCryptoKeyError;
import obnorix.Base.EElSymmetricCryptoError;
import obnorix.Base.SBDSA;
import obnorix.Base.SBSHA2;
import obnorix.Base.TElASN1CustomTag;
import obnorix.KMIPCommon.TElKMIPPrivateKeyObject;
import obnorix.KMIPCommon.TElKMIPTransparentDSAPrivateKeyValue;
import obnorix.KMIPCommon.TElKMIPTransparentECPrivateKeyValue;
import obnorix.KMIPCommon.TElKMIPTransparentRSAPrivateKeyValue;
import obnorix.Base.TSBBoolean;
import obnorix.KMIPCommon.TElKMIPKeyValue;
import obnorix.KMIPCommon.TElKMIPObject;
import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import obnorix.Base.TElAlgorithmIdentifier;
import obnorix.Base.TElCustomCryptoKeyContainer;
import obnorix.Base.TSBInteger;

/**
 * Almost every server-facing method casts FCryptoProvider to TElKMIPCryptoProvider to reach
 * FKMIPSession, so an instance only works with that provider. Session calls are made only while
 * material is being registered or while an identifier is bound.
 */
class TElKMIPCryptoKey extends TElCustomCryptoKey {
    

    protected TElKMIPCryptoKeyContainer FKeyContainer;

    /**
     * Algorithm constant that every switch in this class (import, export, equals, matches)
     * dispatches on. The constructor stores 32767 here. reloadKeys and the symmetric branch of
     * importSecret overwrite it from server or buffer data, while reset leaves it unchanged.
     */
    protected int FAlgorithm;
    /**
     * Server unique identifier of the private key or of the symmetric key; empty means no such
     * object is bound. When it is non-empty, getIsSecret is true, setValue and importSecret refuse
     * to run, and getBits, getKeyAttribute and getKeyHandle prefer it over the public identifier.
     */
    protected String FUniqueIdentifier;
    /**
     * Server unique identifier of the public half of a pair. When it is non-empty, getIsPublic is
     * true and importPublic refuses to run. For the 29698, 29701 and 29702 algorithms,
     * getIsExportable also requires it.
     */
    protected String FPublicUniqueIdentifier;
    /**
     * Mask generation function algorithm. reset sets it to 513 and setKeyProp maps an OID into it.
     * getKeyProp turns it back into an OID, which equals and matches compare for RSA keys.
     */
    protected int FMGFAlgorithm;
    /**
     * Set by reloadKeys when the public partner was found by a session lookup rather than passed
     * in. destroyKey then removes only FUniqueIdentifier and leaves the looked-up object on the
     * server.
     */
    protected boolean FNotDestroyPublic;

    /**
     * Handed to SBRSA.encodePublicKey on the second pass of the RSA branch of exportPublic. It is
     * set from the RSA raw-key property.
     */
    protected boolean FRawPublicKey;

    /**
     * Point-format flags that exportECParameters copies into the exported algorithm identifier.
     * They come from setKeyProp or, for an explicitly specified curve, from importECParameters.
     * reset does not clear them.
     */
    protected boolean FCompressPoints;
    protected boolean FHybridPoints;

    /**
     * RSA modulus, public exponent and private exponent. reloadPrivateKeyInfo or
     * reloadPublicKeyInfo fill them, and exportPublic, exportSecret, equals and matches read them.
     */
    protected byte[] FRSAM;
    protected byte[] FRSAE;
    protected byte[] FRSAPE;

    /**
     * RSA primes, their CRT exponents and the CRT coefficient. They are filled only when a private
     * key value is loaded and feed SBRSA.encodePrivateKey in exportSecret.
     */
    protected byte[] FRSAP;
    protected byte[] FRSAQ;
    protected byte[] FRSAEP;
    protected byte[] FRSAEQ;
    protected byte[] FRSAC;

    /**
     * DSA P, Q, G, private value X and public value Y. P, Q and G can be supplied through
     * setKeyProp before importPublic, which has no other source for them.
     */
    protected byte[] FDSAP;
    protected byte[] FDSAQ;
    protected byte[] FDSAG;
    protected byte[] FDSAX;
    protected byte[] FDSAY;

    /**
     * EC private scalar, public point and base point. FECBP is written only through the EC base
     * point property, which importECParameters also uses. It is read back by getKeyProp and
     * exportECParameters.
     */
    protected byte[] FECD;
    protected byte[] FECQ;
    protected byte[] FECBP;
    /**
     * Curve description shared by generation, import, export and comparison. The provider
     * constructor creates it once, reset clears it in place, and only Destroy frees it.
     */
    protected TElECDomainParameters FDomainParameters;
    /**
     * Curve-form flags set by importECParameters. When both are true, the implicit flag wins in
     * exportECParameters.
     */
    protected boolean FImplicitCurve;
    protected boolean FSpecifiedCurve;

    /**
     * Symmetric key bytes, IV and key ID. FValue is set by setValue or reloadKeys. FKeyID is sent
     * along by registerKey and mirrored to the server as the ID attribute by setKeyID.
     */
    protected byte[] FValue;
    protected byte[] FIV;
    protected byte[] FKeyID;

    /**
     * A key counts as public only once a server public object is bound; local components alone do
     * not make it public.
     */
    @Override
    public boolean getIsPublic() {
        return !(SBStrUtils.stringIsEmpty(FPublicUniqueIdentifier));
    }

    /**
     * True only while a private or symmetric server object is bound, whether or not local secret
     * bytes are present.
     */
    @Override
    public boolean getIsSecret() {
        return !(SBStrUtils.stringIsEmpty(FUniqueIdentifier));
    }

    /**
     * With a secret object bound, symmetric keys and 29697 keys are exportable at once, while
     * 29698, 29701 and 29702 keys also need the public identifier. Without a secret object the
     * answer is false, which makes exportSecret report a size of 0.
     */
    @Override
    public boolean getIsExportable() {
        boolean result;
        if (!(SBStrUtils.stringIsEmpty(FUniqueIdentifier))) {
            if ((SBConstants.isSymmetricKeyAlgorithm(FAlgorithm))) {
                result = true;
                return result;
            }
            // 29697 is the case the comments in exportPublic mark as RSA. The three grouped values
            // break to the false result when the public identifier is empty.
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

    /**
     * Asks the server for the cryptographic length of the bound object, using the secret
     * identifier if set and otherwise the public one. With neither set it returns 0 without a
     * session call.
     */
    @Override
    public int getBits() {
        int result = 0;
        if (!(SBStrUtils.stringIsEmpty(FUniqueIdentifier))) {
            result = getKeyBits(FUniqueIdentifier, false);
        } else if (!(SBStrUtils.stringIsEmpty(FPublicUniqueIdentifier))) {
            result = getKeyBits(FPublicUniqueIdentifier, true);
        }
        return result;
    }

    /**
     * This key type keeps no cipher mode: both the getter and the setter always throw 88066.
     */
    @Override
    public int getMode() {
        throw new EElKMIPCryptoProviderError(88066, "Feature not available");
    }

    @Override
    public void setMode(int Value) {
        throw new EElKMIPCryptoProviderError(88066, "Feature not available");
    }

    /**
     * Stores a copy, so later changes to the caller's array do not reach FIV. getIV, by contrast,
     * hands out the field itself.
     */
    @Override
    public void setIV(byte[] value) {
        FIV = SBBufferUtils.cloneArray(value);

    }

    /**
     * Allowed for symmetric and MAC algorithms; any other algorithm throws 88103. The result is a
     * copy, so callers cannot change FValue through it.
     */
    @Override
    public byte[] getValue() {
        byte[] result = SBUtils.emptyArray();
        if (!((SBConstants.isSymmetricKeyAlgorithm(FAlgorithm))) && !((SBConstants.isMACAlgorithm(FAlgorithm)))) {
            throw new EElKMIPCryptoProviderError(88103, "Cannot access value for a non-symmetric key algorithm");
        }
        result = SBBufferUtils.cloneArray(FValue);
        return result;
    }

    /**
     * Only symmetric algorithms may be set, and only once: after registration FUniqueIdentifier is
     * non-empty and a second call throws 88079. The bytes are wrapped in a KMIP symmetric key
     * object and registered before FValue is assigned, so a registration that throws leaves FValue
     * as it was.
     */
    @Override
    public void setValue(byte[] value) {
        if (!(SBConstants.isSymmetricKeyAlgorithm(FAlgorithm))) {
            throw new EElKMIPCryptoProviderError(88103, "Cannot access value for a non-symmetric key algorithm");
        }
        if (!(SBStrUtils.stringIsEmpty(FUniqueIdentifier))) {
            throw new EElKMIPCryptoProviderError(88079, "Cannot modify existing key");
        }
        TElKMIPSymmetricKeyObject key = null;
        key = new TElKMIPSymmetricKeyObject();
        try {
            // Format type 7 is set together with a transparent symmetric key value, and the KMIP
            // algorithm is mapped from FAlgorithm.
            key.getKeyBlock().setKeyFormatType(7);
            key.getKeyBlock().setCryptographicAlgorithm(SBKMIPCommon.kmipSymmetricKeyAlgorithm(FAlgorithm));
            key.getKeyBlock().setKeyValue(new TElKMIPTransparentSymmetricKeyValue(value));
            FUniqueIdentifier = registerKey(key);
            FValue = SBBufferUtils.cloneArray(value);
            // registerKey already sent FKeyID to registerObject. setKeyID writes it again as an
            // attribute on the newly bound identifier.
            if ((FKeyID != null ? FKeyID.length : 0) > 0) {
                setKeyID(FKeyID);
            }
        } finally {
            // The temporary KMIP object is freed whether or not registration succeeded.
            Object holder[] = new Object[] {
                key
            };
            SBUtils.freeAndNil(holder);
            key = (TElKMIPSymmetricKeyObject) holder[0];
        }

    }

    /**
     * Forgets the server identifiers and all cached material without touching the server objects;
     * destroyKey is the separate step that removes them. FAlgorithm and the compress/hybrid flags
     * survive. FDomainParameters is cleared in place, so it must already exist when reset runs.
     */
    @Override
    public void reset() {
        FUniqueIdentifier = "";
        FPublicUniqueIdentifier = "";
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
        FECBP = SBUtils.emptyArray();
        FDomainParameters.reset();
        FImplicitCurve = false;
        FSpecifiedCurve = false;
        FNotDestroyPublic = false;

    }

    /**
     * Creates the key on the server. Properties from cp are applied first, so curve or DSA
     * settings are in place for generatePublicKeys. Then the server creates a pair or a secret
     * key, reloadKeys fills the fields from it, and the ID property is applied last, once an
     * identifier exists to carry it.
     */
    @Override
    public void generate(int bits, TElCPParameters cp, TSBProgressFunc progressFunc, TObject tag) {
        progressFunc.fpcDeepCopy(new TSBProgressFunc());
        // Operation 8 is checked against the current algorithm and cp; an unsupported combination
        // throws before any state has been reset.
        if (!(FCryptoProvider.isOperationSupported(8,FAlgorithm,0,null,cp))) {
            throw new EElKMIPCryptoProviderError(88066, "Feature not available");
        }
        // reset runs before the properties are applied so that they are not wiped afterwards. Any
        // previously bound identifiers are dropped without destroying their server objects.
        reset();

        if (cp != null) {
            for (int index = 0, last = cp.getCount() - 1; index <= last; index++) {
                setKeyProp(cp.getOID(index), cp.getValue(index));
            }
        }

        // A positive MaxPublicKeySize caps bits. With a limit of 2048, a request for 4096 throws
        // 88071 and a request for 2048 passes; a limit of 0 turns the check off.
        if ((SBConstants.isPublicKeyAlgorithm(FAlgorithm))) {
            if ((FCryptoProvider != null)) {
                if ((FCryptoProvider.getOptions().getMaxPublicKeySize() > 0)) {
                    if ((FCryptoProvider.getOptions().getMaxPublicKeySize() < bits)) {
                        throw new EElKMIPCryptoProviderError(88071, "Public key is too long");
                    }
                }
            }
            generatePublicKeys(bits);
        } else if ((SBConstants.isSymmetricKeyAlgorithm(FAlgorithm))) {
            generateSymmetricKey(bits);
        } else {
            // Algorithms that are neither public-key nor symmetric throw 88066 here, after reset
            // has already cleared the object.
            throw new EElKMIPCryptoProviderError(88066, "Feature not available");
        }

        // The ID is read from cp with an empty default; an empty or missing ID leaves the server
        // attribute alone.
        byte[] id = SBUtils.emptyArray();
        id = SBCryptoProvUtils.getBufferTypeParameter(cp, TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_ID), SBUtils.emptyArray());
        if ((id != null ? id.length : 0) > 0) {
            setKeyID(id);
        }

    }

    /**
     * Registers a public key built from buffer[offset..offset+count) and links it to the secret
     * object if one is bound. RSA expects an encoding that SBRSA.decodePublicKey accepts. EC takes
     * either the raw point or, with the standard-format flag, the SEQUENCE that exportPublic
     * writes. DSA takes Y and relies on P, Q and G set earlier through cp or setKeyProp.
     */
    @Override
    public void importPublic(byte[] buffer, int offset, int count, TElCPParameters cp) {
        TElKMIPPublicKeyObject key = null;
        byte[] m = SBUtils.emptyArray();
        byte[] e = SBUtils.emptyArray();
        byte[] pe = SBUtils.emptyArray();

        // A public object can be imported only once; reset or clearPublic must run before another
        // import.
        if (!(SBStrUtils.stringIsEmpty(FPublicUniqueIdentifier))) {
            throw new EElKMIPCryptoProviderError(88079, "Cannot import public key to an existing key object");
        }

        key = new TElKMIPPublicKeyObject();
        try {
            // The algorithm is set before the branch so every key form carries it; algorithms
            // without a case still throw 88146 in the default branch.
            key.getKeyBlock().setCryptographicAlgorithm(SBKMIPCommon.kmipPublicKeyAlgorithm(FAlgorithm));
            switch (FAlgorithm) {
            case 29697:
                {
                    // Decoding works on a copy of the slice, so the caller's buffer is not
                    // touched.
                    byte[] binBuf = SBUtils.emptyArray();
                    binBuf = SBBufferUtils.cloneArray(buffer, offset, count);
                    byte[][] mRef = new byte[][] { m };
                    int[] mSize = new int[] { 0 };
                    byte[][] eRef = new byte[][] { e };
                    int[] eSize = new int[] { 0 };
                    byte[][] peRef = new byte[][] { pe };
                    // first pass obtains the sizes, second pass fills the resized buffers
                    SBRSA.decodePublicKey(binBuf, mRef, mSize, eRef, eSize, peRef, true);
                    // m and e are resized to the lengths reported by the first pass; pe is carried
                    // through without resizing.
                    m = (byte[]) system.fpc_setlength_dynarr_generic(mRef[0], new byte[mSize[0]], false, true);
                    e = (byte[]) system.fpc_setlength_dynarr_generic(eRef[0], new byte[eSize[0]], false, true);
                    pe = peRef[0];
                    mRef[0] = m;
                    eRef[0] = e;
                    peRef[0] = pe;
                    // The second pass writes into the resized buffers, and truncateZeros then
                    // receives each buffer with its reported length.
                    SBRSA.decodePublicKey(binBuf, mRef, mSize, eRef, eSize, peRef, true);
                    m = SBCryptoProvKMIP.truncateZeros(mRef[0], mSize[0]);
                    e = SBCryptoProvKMIP.truncateZeros(eRef[0], eSize[0]);
                    if (m != null) {
                        int dummy = m.length;
                    }
                    if (e != null) {
                        int dummy = e.length;
                    }

                    // Format type 11 with a transparent RSA value made of modulus and exponent,
                    // the same pair importSecret builds for its public object.
                    key.getKeyBlock().setKeyFormatType(11);
                    key.getKeyBlock().setKeyValue(new TElKMIPTransparentRSAPublicKeyValue(m, e));
                }
                break;
            case 29701:
            case 29702:
                // cp properties are applied first, so a curve given as a property is already in
                // FDomainParameters when the buffer carries no algorithm identifier.
                if (cp != null) {
                    for (int index = 0, last = cp.getCount() - 1; index <= last; index++) {
                        setKeyProp(cp.getOID(index), cp.getValue(index));
                    }
                }

                byte[] ecKeyValue = SBUtils.emptyArray();

                // Without the standard-format flag, the whole slice is taken as the encoded EC
                // point.
                if (!(SBCryptoProvUtils.getBoolParameter(cp, TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_STD_FORMAT), false))) {
                    ecKeyValue = new byte[count];
                    SBBufferUtils.sbMove(buffer,offset, ecKeyValue,0,count);
                } else {
                    TElASN1ConstrainedTag keyValueTag = null;
                    keyValueTag = new TElASN1ConstrainedTag();
                    try {
                        // The expected layout is one SEQUENCE (constructed tag 0x30) holding an
                        // algorithm identifier SEQUENCE and an OCTET STRING (tag 4) with the
                        // point. Any other shape throws 88070. This is the layout exportPublic
                        // writes in standard format.
                        if (!(keyValueTag.loadFromBuffer(buffer, offset, count))) {
                            throw new EElKMIPCryptoProviderError(88070, "Invalid key material");
                        }
                        if (!((keyValueTag.getCount() == 1) && keyValueTag.getField(0).checkType((byte) 48, true) && (((TElASN1ConstrainedTag)(keyValueTag.getField(0))).getCount() == 2) && ((TElASN1ConstrainedTag)(keyValueTag.getField(0))).getField(0).checkType((byte) 48, true) && ((TElASN1ConstrainedTag)(keyValueTag.getField(0))).getField(1).checkType((byte) 4, false))) {
                            throw new EElKMIPCryptoProviderError(88070, "Invalid key material");
                        }

                        ecKeyValue = ((TElASN1SimpleTag)(((TElASN1ConstrainedTag)(keyValueTag.getField(0))).getField(1))).getContent();
                        TElECAlgorithmIdentifier algId = null;
                        algId = new TElECAlgorithmIdentifier();
                        try {
                            // The algorithm identifier supplies either a curve OID or explicit
                            // parameters. importECParameters writes them into FDomainParameters
                            // before the KMIP value below reads the curve.
                            algId.loadFromTag(((TElASN1ConstrainedTag)(((TElASN1ConstrainedTag)(keyValueTag.getField(0))).getField(0))));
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
                // The curve is mapped to its KMIP code from FDomainParameters, so by this point it
                // must be known through cp or the embedded identifier.
                key.getKeyBlock().setKeyValue(new TElKMIPTransparentECPublicKeyValue(SBKMIPCommon.kmipEllipticCurve(FDomainParameters.getCurve()),ecKeyValue));
                break;
            case 29698:
                // cp is applied so that DSA P, Q and G given as properties are in place for the
                // key value below.
                if (cp != null) {
                    for (int index = 0, last = cp.getCount() - 1; index <= last; index++) {
                        setKeyProp(cp.getOID(index), cp.getValue(index));
                    }
                }

                
                byte[] keyValue = SBUtils.emptyArray();
                keyValue = SBBufferUtils.cloneArray(buffer, offset, count);
                // exportPublic writes Y inside an INTEGER tag; here the copied buffer goes through
                // unformatAttributeValue before it is used as Y. The value returned through the
                // int array is not used.
                keyValue = SBASN1Tree.unformatAttributeValue(keyValue, new int[1]);

                key.getKeyBlock().setKeyFormatType(9);
                key.getKeyBlock().setKeyValue(new TElKMIPTransparentDSAPublicKeyValue(FDSAP,FDSAQ,FDSAG,keyValue));
                break;
            default:
                throw new EElKMIPCryptoProviderError(88146, "Unsupported key type");
            }

            // isSet decides whether the built value is acceptable; a rejected value throws 88070
            // before anything is registered.
            if (!(key.isSet())) {
                throw new EElKMIPCryptoProviderError(88070, "Invalid key material");
            }

            // registerKey returns the new server identifier, and reloadPublicKeyInfo then
            // refreshes the RSA, EC or DSA public fields from the same object.
            FPublicUniqueIdentifier = registerKey(key);
            reloadPublicKeyInfo(key);

            // Links the secret and public objects; createKeyLink does nothing when no secret
            // object is bound.
            createKeyLink(FUniqueIdentifier,FPublicUniqueIdentifier);

            byte[] id;
            id = SBCryptoProvUtils.getBufferTypeParameter(cp, TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_ID), SBUtils.emptyArray());
            if ((id != null ? id.length : 0) > 0) {
                setKeyID(id);
            }

        } finally {
            // The KMIP object is freed on every exit, including the error paths above.
            Object holder[] = new Object[] {
                key
            };
            SBUtils.freeAndNil(holder);
            key = (TElKMIPPublicKeyObject) holder[0];
        }

    }


    /**
     * FDomainParameters must be created before reset, because reset calls
     * FDomainParameters.reset(). The algorithm starts at 32767 until an import or reload replaces
     * it.
     */
    public TElKMIPCryptoKey(TElCustomCryptoProvider provider) {
        super(provider);
        FAlgorithm = 32767;
        FDomainParameters = new TElECDomainParameters();

        reset();
    }

    /**
     * Clears the cached fields, frees the curve object and releases the byte buffers in groups
     * before the base destructor runs. Each array is placed in a one-element holder for
     * releaseArrays, and the fields are reassigned from the holders after each call. Server
     * objects are not removed here.
     */
    @Override
    public void Destroy() {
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
        SBUtils.releaseArrays(rsaMRef, rsaERef, rsaPERef, rsaPRef, rsaQRef, rsaEPRef, rsaEQRef, rsaCRef);
        FRSAM = rsaMRef[0];
        FRSAE = rsaERef[0];
        FRSAPE = rsaPERef[0];
        FRSAP = rsaPRef[0];
        FRSAQ = rsaQRef[0];
        FRSAEP = rsaEPRef[0];
        FRSAEQ = rsaEQRef[0];
        FRSAC = rsaCRef[0];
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
        FDSAP = dsaPRef[0];
        FDSAQ = dsaQRef[0];
        FDSAG = dsaGRef[0];
        FDSAX = dsaXRef[0];
        FDSAY = dsaYRef[0];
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
        FValue = valueRef[0];
        FIV = ivRef[0];
        FECD = ecDRef[0];
        FECQ = ecQRef[0];
        FKeyID = keyIDRef[0];
        super.Destroy();

    }

    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * Imports private material. For the asymmetric algorithms it builds a private and a public
     * KMIP object from one encoding, registers the private one, and registers the public one only
     * when allowed. For symmetric algorithms it checks and unpacks the record written by
     * exportSecret and hands the key bytes to setValue.
     */
    @Override
    public void importSecret(byte[] buffer, int offset, int size, TElCPParameters parameters)
    {
        try
        {
            final int PBYTEARRAY_LEN = 32;

            boolean AssignPublic;
            byte[] PrivateKey = new byte[0];
            byte[] PublicKey = new byte[0];

            byte[] hash = new byte[0];
            byte[] sbhash = new byte[0];

            TElKMIPPrivateKeyObject Obj1 = null;
            TElKMIPPublicKeyObject Obj2 = null;

            // Only an object with no secret identifier bound accepts an import.
            if (!SBStrUtils.stringIsEmpty(FUniqueIdentifier))
            {
                throw new EElKMIPCryptoProviderError(88079, "Cannot import secret key to an existing key object");
            }

            if (!SBConstants.isSymmetricKeyAlgorithm(FAlgorithm)) {
                // Creating the public object defaults to true through the KMIP create-public flag.
                // It is skipped when a public identifier is already bound, so importPublic
                // followed by importSecret keeps the first public object.
                AssignPublic = SBCryptoProvUtils.getBoolParameter(parameters, TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_KMIP_CREATE_PUBLIC), true) && SBStrUtils.stringIsEmpty(FPublicUniqueIdentifier);

                Obj1 = new TElKMIPPrivateKeyObject();
                Obj2 = new TElKMIPPublicKeyObject();

                try
                {
                    // Both objects carry the same KMIP algorithm, so the server sees a consistent
                    // pair.
                    Obj1.getKeyBlock().setCryptographicAlgorithm(SBKMIPCommon.kmipPublicKeyAlgorithm(FAlgorithm));
                    Obj2.getKeyBlock().setCryptographicAlgorithm(SBKMIPCommon.kmipPublicKeyAlgorithm(FAlgorithm));

                    switch (FAlgorithm)
                    {
                        // 0x7401 is the same value as 29697, the case exportPublic marks as RSA.
                        case 0x7401:
                        {
                            byte[] input = SBBufferUtils.cloneArray(buffer, offset, size);
                            byte[][] ModulusRef = new byte[][] { new byte[0] };
                            int[] ModulusLength = new int[] { 0 };
                            byte[][] PublicExponentRef = new byte[][] { new byte[0] };
                            int[] PublicExponentLength = new int[] { 0 };
                            byte[][] PrivateExponentRef = new byte[][] { new byte[0] };
                            int[] PrivateExponentLength = new int[] { 0 };
                            byte[][] PRef = new byte[][] { new byte[0] };
                            int[] PLength = new int[] { 0 };
                            byte[][] QRef = new byte[][] { new byte[0] };
                            int[] QLength = new int[] { 0 };
                            byte[][] PrimeExponentPRef = new byte[][] { new byte[0] };
                            int[] PrimeExponentPLength = new int[] { 0 };
                            byte[][] PrimeExponentQRef = new byte[][] { new byte[0] };
                            int[] PrimeExponentQLength = new int[] { 0 };
                            byte[][] CoefficientRef = new byte[][] { new byte[0] };
                            int[] CoefficientLength = new int[] { 0 };

                            // the first call only reports the component sizes
                            SBRSA.decodePrivateKey(input, ModulusRef, ModulusLength, PublicExponentRef, PublicExponentLength, PrivateExponentRef, PrivateExponentLength, PRef, PLength, QRef, QLength, PrimeExponentPRef, PrimeExponentPLength, PrimeExponentQRef, PrimeExponentQLength, CoefficientRef, CoefficientLength);
                            // Each component buffer gets the size reported by the first pass
                            // before the second decode fills it.
                            ModulusRef[0] = (byte[])system.fpc_setlength_dynarr_generic(ModulusRef[0], new byte[ModulusLength[0]], false, true);
                            PublicExponentRef[0] = (byte[])system.fpc_setlength_dynarr_generic(PublicExponentRef[0], new byte[PublicExponentLength[0]], false, true);
                            PrivateExponentRef[0] = (byte[])system.fpc_setlength_dynarr_generic(PrivateExponentRef[0], new byte[PrivateExponentLength[0]], false, true);
                            PRef[0] = (byte[])system.fpc_setlength_dynarr_generic(PRef[0], new byte[PLength[0]], false, true);
                            QRef[0] = (byte[])system.fpc_setlength_dynarr_generic(QRef[0], new byte[QLength[0]], false, true);
                            PrimeExponentPRef[0] = (byte[])system.fpc_setlength_dynarr_generic(PrimeExponentPRef[0], new byte[PrimeExponentPLength[0]], false, true);
                            PrimeExponentQRef[0] = (byte[])system.fpc_setlength_dynarr_generic(PrimeExponentQRef[0], new byte[PrimeExponentQLength[0]], false, true);
                            CoefficientRef[0] = (byte[])system.fpc_setlength_dynarr_generic(CoefficientRef[0], new byte[CoefficientLength[0]], false, true);
                            SBRSA.decodePrivateKey(input, ModulusRef, ModulusLength, PublicExponentRef, PublicExponentLength, PrivateExponentRef, PrivateExponentLength, PRef, PLength, QRef, QLength, PrimeExponentPRef, PrimeExponentPLength, PrimeExponentQRef, PrimeExponentQLength, CoefficientRef, CoefficientLength);

                            // truncateZeros receives each filled buffer with its decoded length.
                            // Modulus and PublicExponent go into both objects, so the private and
                            // public values are built from the same arrays.
                            byte[] Modulus = SBCryptoProvKMIP.truncateZeros(ModulusRef[0], ModulusLength[0]);
                            byte[] PublicExponent = SBCryptoProvKMIP.truncateZeros(PublicExponentRef[0], PublicExponentLength[0]);
                            byte[] PrivateExponent = SBCryptoProvKMIP.truncateZeros(PrivateExponentRef[0], PrivateExponentLength[0]);
                            byte[] P = SBCryptoProvKMIP.truncateZeros(PRef[0], PLength[0]);
                            byte[] Q = SBCryptoProvKMIP.truncateZeros(QRef[0], QLength[0]);
                            byte[] PrimeExponentP = SBCryptoProvKMIP.truncateZeros(PrimeExponentPRef[0], PrimeExponentPLength[0]);
                            byte[] PrimeExponentQ = SBCryptoProvKMIP.truncateZeros(PrimeExponentQRef[0], PrimeExponentQLength[0]);
                            byte[] Coefficient = SBCryptoProvKMIP.truncateZeros(CoefficientRef[0], CoefficientLength[0]);

                            // Format type 10 with a transparent RSA private value: the constructor
                            // takes the modulus, and the remaining components are set one by one
                            // on the same value object.
                            Obj1.getKeyBlock().setKeyFormatType(10);
                            Obj1.getKeyBlock().setKeyValue(new TElKMIPTransparentRSAPrivateKeyValue(Modulus));
                            ((TElKMIPTransparentRSAPrivateKeyValue)Obj1.getKeyBlock().getKeyValue()).setPublicExponent(PublicExponent);
                            ((TElKMIPTransparentRSAPrivateKeyValue)Obj1.getKeyBlock().getKeyValue()).setPrivateExponent(PrivateExponent);
                            ((TElKMIPTransparentRSAPrivateKeyValue)Obj1.getKeyBlock().getKeyValue()).setP(P);
                            ((TElKMIPTransparentRSAPrivateKeyValue)Obj1.getKeyBlock().getKeyValue()).setQ(Q);
                            ((TElKMIPTransparentRSAPrivateKeyValue)Obj1.getKeyBlock().getKeyValue()).setPrimeExponentP(PrimeExponentP);
                            ((TElKMIPTransparentRSAPrivateKeyValue)Obj1.getKeyBlock().getKeyValue()).setPrimeExponentQ(PrimeExponentQ);
                            ((TElKMIPTransparentRSAPrivateKeyValue)Obj1.getKeyBlock().getKeyValue()).setCRTCoefficient(Coefficient);
                            Obj2.getKeyBlock().setKeyFormatType(11);
                            Obj2.getKeyBlock().setKeyValue(new TElKMIPTransparentRSAPublicKeyValue(Modulus, PublicExponent));
                            break;
                        }

                        // 0x7402 is the same value as 29698, the DSA case. Format types 8 and 9
                        // are set on the private and public objects before decoding.
                        case 0x7402:
                        {
                            Obj1.getKeyBlock().setKeyFormatType(8);
                            Obj2.getKeyBlock().setKeyFormatType(9);
                            byte[] input = SBBufferUtils.cloneArray(buffer, offset, size);
                            byte[][] PRef = new byte[][] { new byte[0] };
                            int[] PLength = new int[] { 0 };
                            byte[][] QRef = new byte[][] { new byte[0] };
                            int[] QLength = new int[] { 0 };
                            byte[][] GRef = new byte[][] { new byte[0] };
                            int[] GLength = new int[] { 0 };
                            byte[][] YRef = new byte[][] { new byte[0] };
                            int[] YLength = new int[] { 0 };
                            byte[][] XRef = new byte[][] { new byte[0] };
                            int[] XLength = new int[] { 0 };

                            // the first call only reports the component sizes
                            SBDSA.decodePrivateKey(input, PRef, PLength, QRef, QLength, GRef, GLength, YRef, YLength, XRef, XLength);
                            // P, Q, G and Y get their decoded sizes, while X gets extra room for
                            // the padding computed next.
                            PRef[0] = (byte[])system.fpc_setlength_dynarr_generic(PRef[0], new byte[PLength[0]], false, true);
                            QRef[0] = (byte[])system.fpc_setlength_dynarr_generic(QRef[0], new byte[QLength[0]], false, true);
                            GRef[0] = (byte[])system.fpc_setlength_dynarr_generic(GRef[0], new byte[GLength[0]], false, true);
                            YRef[0] = (byte[])system.fpc_setlength_dynarr_generic(YRef[0], new byte[YLength[0]], false, true);
                            // the private value is left-padded with zeros up to 20 bytes
                            int XPad = XLength[0] >= 20 ? 0 : 20 - XLength[0];
                            XRef[0] = (byte[])system.fpc_setlength_dynarr_generic(XRef[0], new byte[XLength[0] + XPad], false, true);
                            SBDSA.decodePrivateKey(input, PRef, PLength, QRef, QLength, GRef, GLength, YRef, YLength, XRef, XLength);
                            byte[] X = XRef[0];
                            // After the second decode, X sits at the start of its buffer. sbMove
                            // shifts those XLength bytes right by XPad, and the fillChar call
                            // writes the zeros of the left padding.
                            SBBufferUtils.sbMove(X, 0, X, XPad, XLength[0]);
                            SBBufferUtils.fillChar(X, XPad, (byte)0, 0);
                            // Every component is copied out at its decoded length, so spare
                            // capacity in the resized buffers is not passed on; X is taken at
                            // XLength plus XPad bytes.
                            Obj1.getKeyBlock().setKeyValue(new TElKMIPTransparentDSAPrivateKeyValue(SBBufferUtils.cloneArray(PRef[0], 0, PLength[0]), SBBufferUtils.cloneArray(QRef[0], 0, QLength[0]), SBBufferUtils.cloneArray(GRef[0], 0, GLength[0]), SBBufferUtils.cloneArray(X, 0, XLength[0] + XPad)));
                            Obj2.getKeyBlock().setKeyValue(new TElKMIPTransparentDSAPublicKeyValue(SBBufferUtils.cloneArray(PRef[0], 0, PLength[0]), SBBufferUtils.cloneArray(QRef[0], 0, QLength[0]), SBBufferUtils.cloneArray(GRef[0], 0, GLength[0]), SBBufferUtils.cloneArray(YRef[0], 0, YLength[0])));
                            break;
                        }

                        // 0x7405 and 0x7406 are the same values as 29701 and 29702, the EC cases.
                        // Properties from parameters are applied first so that a curve set that
                        // way is known before the key values are built.
                        case 0x7405:
                        case 0x7406:
                        {
                            if (parameters != null)
                            {
                                for (int I = 0, stop2 = parameters.getCount() - 1; I <= stop2; I++)
                                {
                                    setKeyProp(parameters.getOID(I), parameters.getValue(I));
                                }
                            }
                            TElASN1ConstrainedTag Tag2 = null;
                            // The standard-format wrapper is the SEQUENCE { algorithm identifier,
                            // OCTET STRING } that exportSecret writes. Its OCTET STRING content
                            // becomes the inner private key encoding parsed below.
                            if (SBCryptoProvUtils.getBoolParameter(parameters, TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_STD_FORMAT), false))
                            {
                                Tag2 = new TElASN1ConstrainedTag();

                                try
                                {
                                    if (!Tag2.loadFromBuffer(buffer, offset, size))
                                    {
                                        throw new EElKMIPCryptoProviderError(88070, "Invalid key material");
                                    }
                                    if (Tag2.getCount() != 1 || !Tag2.getField(0).checkType((byte)0x30, true) || ((TElASN1ConstrainedTag)Tag2.getField(0)).getCount() != 2 || !((TElASN1ConstrainedTag)Tag2.getField(0)).getField(0).checkType((byte)0x30, true) || !((TElASN1ConstrainedTag)Tag2.getField(0)).getField(1).checkType((byte)0x04, false))
                                    {
                                        throw new EElKMIPCryptoProviderError(88070, "Invalid key material");
                                    }
                                    PrivateKey = ((TElASN1SimpleTag)((TElASN1ConstrainedTag)Tag2.getField(0)).getField(1)).getContent();
                                    TElECAlgorithmIdentifier ECAI = new TElECAlgorithmIdentifier();

                                    try
                                    {
                                        ECAI.loadFromTag((TElASN1ConstrainedTag)((TElASN1ConstrainedTag)Tag2.getField(0)).getField(0));
                                        importECParameters(ECAI);
                                    }
                                    finally
                                    {
                                        Object[] ECAIRef = new Object[] { ECAI };
                                        SBUtils.freeAndNil(ECAIRef);
                                        ECAI = (TElECAlgorithmIdentifier)ECAIRef[0];
                                    }
                                }
                                finally
                                {
                                    Object[] Tag2Ref = new Object[] { Tag2 };
                                    SBUtils.freeAndNil(Tag2Ref);
                                    Tag2 = (TElASN1ConstrainedTag)Tag2Ref[0];
                                }
                            }
                            else
                            {
                                // Without the flag, the whole slice is the inner private key
                                // encoding.
                                PrivateKey = SBBufferUtils.cloneArrayPtr(buffer, offset, size);
                            }

                            // The inner encoding must be SEQUENCE { INTEGER 1, OCTET STRING
                            // private scalar, ... }, the layout exportSecret builds. A wrong shape
                            // or a version other than 1 throws 88070.
                            Tag2 = TElASN1ConstrainedTag.createInstance();

                            try
                            {
                                if (!Tag2.loadFromBuffer(PrivateKey))
                                {
                                    throw new EElCryptoKeyError(88070, "Invalid secret key");
                                }
                                if (Tag2.getCount() != 1 || !Tag2.getField(0).getIsConstrained())
                                {
                                    throw new EElCryptoKeyError(88070, "Invalid secret key");
                                }

                                TElASN1CustomTag ContainerTag = Tag2.getField(0);
                                if (!(ContainerTag instanceof TElASN1ConstrainedTag))
                                {
                                    throw new EElCryptoKeyError(88070, "Invalid secret key");
                                }
                                TElASN1ConstrainedTag Size = (TElASN1ConstrainedTag)ContainerTag;
                                if (!Size.checkType((byte)0x30, true) || Size.getCount() < 2 || !Size.getField(0).checkType((byte)0x02, false) || !Size.getField(1).checkType((byte)0x04, false))
                                {
                                    throw new EElCryptoKeyError(88070, "Invalid secret key");
                                }
                                if (SBASN1Tree.asn1ReadInteger((TElASN1SimpleTag)Size.getField(0)) != 1)
                                {
                                    throw new EElCryptoKeyError(88070, "Invalid secret key");
                                }
                                // The private scalar is the OCTET STRING content. Fields from
                                // index 2 on are scanned for context tag 0xA1, where exportSecret
                                // puts the public point as a BIT STRING.
                                PrivateKey = SBBufferUtils.cloneArray(((TElASN1SimpleTag)Size.getField(1)).getContent());
                                for (int I = 2, stop3 = Size.getCount() - 1; I <= stop3; I++)
                                {
                                    if (Size.getField(I).checkType((byte)0xa1, true))
                                    {
                                        ContainerTag = Size.getField(I);
                                        if (!(ContainerTag instanceof TElASN1ConstrainedTag))
                                        {
                                            throw new EElCryptoKeyError(88070, "Invalid secret key");
                                        }
                                        TElASN1ConstrainedTag DomainParameters = (TElASN1ConstrainedTag)ContainerTag;
                                        if (~DomainParameters.getCount() == 1 || !DomainParameters.getField(0).checkType((byte)0x03, false))
                                        {
                                            throw new EElCryptoKeyError(88070, "Invalid secret key");
                                        }
                                        PublicKey = ((TElASN1SimpleTag)DomainParameters.getField(0)).getContent();
                                        // exportSecret puts a zero byte in front of the point;
                                        // trimLeadingZeros drops leading zero bytes before the
                                        // point is used as the public value.
                                        PublicKey = SBBufferUtils.trimLeadingZeros(PublicKey);
                                        break;
                                    }
                                }
                                // Format types 20 and 21 carry the KMIP curve code taken from
                                // FDomainParameters. If no 0xA1 field was found, PublicKey is
                                // still the empty array it started as.
                                Obj1.getKeyBlock().setKeyFormatType(20);
                                Obj1.getKeyBlock().setKeyValue(new TElKMIPTransparentECPrivateKeyValue(SBKMIPCommon.kmipEllipticCurve(FDomainParameters.getCurve()), PrivateKey));
                                Obj2.getKeyBlock().setKeyFormatType(21);
                                Obj2.getKeyBlock().setKeyValue(new TElKMIPTransparentECPublicKeyValue(SBKMIPCommon.kmipEllipticCurve(FDomainParameters.getCurve()), PublicKey));
                            }
                            finally
                            {
                                // The parse tree and both temporary key buffers are released on
                                // every exit of the EC branch.
                                Object[] Tag2Ref = new Object[] { Tag2 };
                                SBUtils.freeAndNil(Tag2Ref);
                                Tag2 = (TElASN1ConstrainedTag)Tag2Ref[0];
                                byte[][] PublicKeyRef = new byte[1][];
                                PublicKeyRef[0] = PublicKey;
                                SBUtils.releaseArray(PublicKeyRef);
                                PublicKey = PublicKeyRef[0];
                                byte[][] PrivateKeyRef = new byte[1][];
                                PrivateKeyRef[0] = PrivateKey;
                                SBUtils.releaseArray(PrivateKeyRef);
                                PrivateKey = PrivateKeyRef[0];
                            }
                            break;
                        }

                        default:
                            throw new EElKMIPCryptoProviderError(88146, "Unsupported key type");
                    }
                    // Only the private object is checked here; the public object is tested
                    // separately before it is registered.
                    if (!Obj1.isSet())
                    {
                        throw new EElKMIPCryptoProviderError(88070, "Invalid key material");
                    }

                    // The private object is registered first so its identifier exists for the
                    // link, and reloadPrivateKeyInfo copies its components back into the fields.
                    FUniqueIdentifier = registerKey(Obj1);
                    reloadPrivateKeyInfo(Obj1);

                    // When the public object is skipped, createKeyLink receives the pre-existing
                    // public identifier, or an empty one, in which case no link is made.
                    if (AssignPublic && Obj2.isSet())
                    {
                        FPublicUniqueIdentifier = registerKey(Obj2);
                        reloadPublicKeyInfo(Obj2);
                    }

                    createKeyLink(FUniqueIdentifier, FPublicUniqueIdentifier);

                    // The ID is applied after registration, so setKeyID can write it to every
                    // bound object.
                    byte[] KeyID = SBCryptoProvUtils.getBufferTypeParameter(parameters, TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_ID), SBUtils.emptyArray());
                    if (((KeyID != null) ? KeyID.length : 0) > 0)
                    {
                        setKeyID(KeyID);
                    }
                }
                finally
                {
                    // Both KMIP objects are freed on every exit, including exceptions thrown by
                    // registration.
                    Object[] Obj1Ref = new Object[] { Obj1 };
                    SBUtils.freeAndNil(Obj1Ref);
                    Obj1 = (TElKMIPPrivateKeyObject)Obj1Ref[0];
                    Object[] Obj2Ref = new Object[] { Obj2 };
                    SBUtils.freeAndNil(Obj2Ref);
                    Obj2 = (TElKMIPPublicKeyObject)Obj2Ref[0];
                }
            }
            else
            {
                // layout: algorithm (2) | key length (2) | key | IV length (2) | IV | SHA-256 of all preceding bytes (32)
                if (size < (16 + 22))
                {
                    // The 38 bytes are the fixed overhead: 2 for the algorithm, 2 for the key
                    // length, 2 for the IV length and 32 for the checksum. A shorter slice cannot
                    // hold even an empty key.
                    throw new EElSymmetricCryptoError(88070, "Invalid key material");
                }

                try
                {
                    // Java bytes are signed, so a negative value gets 256 added before it is
                    // shifted; for example 0x90 reads as -112 and becomes 144. The algorithm and
                    // the key length are big-endian 16-bit values.
                    int tempVar = buffer[offset];
                    if (tempVar < 0)
                    {
                        tempVar += 256;
                    }
                    int Algorithm = ((tempVar << 8) + (buffer[offset + 1] & 0xff)) & 0xffff;

                    tempVar = buffer[offset + 2];
                    if (tempVar < 0)
                    {
                        tempVar += 256;
                    }
                    int KeyLength = (tempVar << 8) + (buffer[offset + 3] & 0xff);

                    // Once the key length is known, the slice must hold the key plus the 38 bytes
                    // of overhead; a 16-byte key needs at least 54 bytes.
                    if (KeyLength + (16 + 22) > size)
                    {
                        throw new EElSymmetricCryptoError(88070, "Invalid key material");
                    }

                    // expected IV length (0 = any) and allowed key length range per algorithm
                    int vIVLen;
                    int vMaxKeyLen;
                    int vMinKeyLen;

                    // This table only limits the accepted lengths. Unknown algorithm values fall
                    // back to the default limits and still reach setValue, which throws 88103 for
                    // algorithms that are not symmetric.
                    switch (Algorithm)
                    {
                        case 0x7001:
                            vIVLen = 0;
                            vMaxKeyLen = 32;
                            vMinKeyLen = 1;
                            break;
                        case 0x7002:
                            vIVLen = 8;
                            vMaxKeyLen = 8;
                            vMinKeyLen = 8;
                            break;
                        case 0x7003:
                            vIVLen = 8;
                            vMaxKeyLen = 24;
                            vMinKeyLen = 24;
                            break;
                        case 0x7004:
                            vIVLen = 8;
                            vMaxKeyLen = 16;
                            vMinKeyLen = 1;
                            break;
                        case 0x7005:
                            vIVLen = 16;
                            vMaxKeyLen = 16;
                            vMinKeyLen = 16;
                            break;
                        case 0x7006:
                            vIVLen = 16;
                            vMaxKeyLen = 24;
                            vMinKeyLen = 24;
                            break;
                        case 0x7007:
                            vIVLen = 16;
                            vMaxKeyLen = 32;
                            vMinKeyLen = 32;
                            break;
                        case 0x7010:
                            vIVLen = 8;
                            vMaxKeyLen = 56;
                            vMinKeyLen = 4;
                            break;
                        case 0x7011:
                        case 0x7012:
                            vIVLen = 16;
                            vMaxKeyLen = 32;
                            vMinKeyLen = 16;
                            break;
                        case 0x7013:
                        case 0x7014:
                            vIVLen = 8;
                            vMaxKeyLen = 16;
                            vMinKeyLen = 16;
                            break;
                        case 0x7015:
                            vIVLen = 16;
                            vMaxKeyLen = 32;
                            vMinKeyLen = 16;
                            break;
                        case 0x7022:
                            vIVLen = 0;
                            vMaxKeyLen = 256;
                            vMinKeyLen = 1;
                            break;
                        default:
                            vIVLen = 0;
                            vMaxKeyLen = 56;
                            vMinKeyLen = 1;
                            break;
                    }

                    // For example, 0x7005 accepts exactly 16 key bytes, so a 24-byte key throws,
                    // while 0x7004 accepts any length from 1 to 16.
                    if (KeyLength < vMinKeyLen || KeyLength > vMaxKeyLen)
                    {
                        throw new EElSymmetricCryptoError(88070, "Invalid key material");
                    }

                    // The IV length follows the key, at offset 4 + KeyLength.
                    tempVar = buffer[offset + 4 + KeyLength];
                    if (tempVar < 0)
                    {
                        tempVar += 256;
                    }
                    int val1 = ((tempVar << 8) + (buffer[offset + 5 + KeyLength] & 0xff)) & 0xffff;
                    // An IV length passes when it equals the expected one, is zero, or the
                    // algorithm has no fixed IV length (vIVLen 0); for 0x7005, lengths 16 and 0
                    // pass and 8 throws. The slice must also be long enough for the IV.
                    if (((vIVLen != 0) && (val1 != vIVLen) && (val1 != 0)) || (KeyLength + (16 + 22) + val1) > size)
                    {
                        throw new EElSymmetricCryptoError(88070, "Invalid key material");
                    }

                    // The stored checksum follows the IV. It must equal SHA-256 over the KeyLength
                    // + 6 + IV-length bytes starting at offset, or the import throws 88070.
                    hash = new byte[PBYTEARRAY_LEN];
                    SBBufferUtils.sbMove(buffer, offset + 6 + KeyLength + val1, hash, 0, PBYTEARRAY_LEN);
                    sbhash = SBBufferUtils.digestToByteArray256(SBSHA2.hashSHA256(buffer, offset, KeyLength + 6 + val1));
                    if (!(SBBufferUtils.compareMem(hash, 0, sbhash, 0, PBYTEARRAY_LEN)))
                    {
                        throw new EElSymmetricCryptoError(88070, "Invalid key material");
                    }

                    // FAlgorithm is replaced before setValue, because setValue checks and
                    // registers under FAlgorithm; the IV is stored after registration.
                    FAlgorithm = Algorithm;
                    byte[] val = new byte[KeyLength];
                    byte[] nonce = new byte[val1];
                    SBBufferUtils.sbMove(buffer, offset + 4, val, 0, KeyLength);
                    SBBufferUtils.sbMove(buffer, offset + 6 + KeyLength, nonce, 0, val1);

                    setValue(val);
                    setIV(nonce);
                }
                finally
                {
                    // Both digest buffers are released whether or not the checksum matched.
                    byte[][] HashRef = new byte[1][];
                    HashRef[0] = hash;
                    SBUtils.releaseArray(HashRef);
                    hash = HashRef[0];

                    byte[][] SbHashRef = new byte[1][];
                    SbHashRef[0] = sbhash;
                    SBUtils.releaseArray(SbHashRef);
                    sbhash = SbHashRef[0];
                }
            }
        }
        catch (Throwable thrown)
        {
            // Every exception, checked or not, leaves through rethrow$ unchanged, so callers see
            // the original exception type.
            throw rethrow$(thrown);
        }
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T
    {
        // The cast to T is erased at run time, so the original Throwable is thrown as it is. The
        // declared RuntimeException return type lets callers write throw rethrow$(...) to end
        // their block.
        throw (T) thrown;
    }

	/**
	 * Writes the public key into buffer[0] at startIndex and sets bufSize[0] to the number of
	 * bytes written. A bufSize[0] of 0 asks only for the needed size. Algorithms outside the
	 * switch return without touching bufSize.
	 */
	@Override
	public void exportPublic(byte[][] buffer, int startIndex, int[] bufSize, TElCPParameters parameters){
		byte[] pk = SBUtils.emptyArray(); //EC public point
		byte[] pkBits = SBUtils.emptyArray(); //the native public key data encoded according to the algorithm
		int i; //Intermediate data sizes
		boolean res;  //intermediate operation results
		switch(FAlgorithm){
			case 29698: //DSA
			{
				TElASN1SimpleTag publicKeyTag = TElASN1SimpleTag.createInstance();
				try {
					publicKeyTag.setTagId((byte) 2);
					publicKeyTag.setContent(FDSAY);
					
					// first pass only measures the encoded size
					byte[][] byteHolder = new byte[1][];
					system.fpc_initialize_array_dynarr(byteHolder,0);
					byteHolder[0] = pkBits;
					int[] intHolder = new int[1];
					intHolder[0] = 0;
					// With a length of 0, saveToBuffer reports the needed size in intHolder and
					// writes nothing.
					publicKeyTag.saveToBuffer(byteHolder, intHolder);
					pkBits = byteHolder[0];
					i = intHolder[0];
					
					// For example, if the encoding needs 131 bytes: a bufSize of 0 becomes 131 and
					// nothing is written, a bufSize of 100 throws 88080, and a bufSize of 200
					// writes the tag and takes the length saveToBuffer reports.
					if (bufSize[0] < i) {
						if (bufSize[0] != 0)
							throw new EElKMIPCryptoProviderError(88080,"Buffer too small");
						bufSize[0] = i;
					}
					else {
						pkBits = (byte[]) system.fpc_setlength_dynarr_generic(pkBits,new byte[i],false, true);
						byteHolder = new byte[1][];
						system.fpc_initialize_array_dynarr(byteHolder,0);
						byteHolder[0] = pkBits;
						intHolder = new int[1];
						intHolder[0] = bufSize[0];
						publicKeyTag.saveToBuffer(byteHolder, intHolder);
						pkBits = byteHolder[0];
						bufSize[0] = intHolder[0];
						SBBufferUtils.sbMove(pkBits, 0, buffer[0], startIndex, bufSize[0]);
					}
				} finally {
					{ Object[] tempInHolder = new Object[] {publicKeyTag }; SBUtils.freeAndNil(tempInHolder); publicKeyTag = (TElASN1SimpleTag)tempInHolder[0]; tempInHolder = null; }
				}
				return;
			}
			case 29697: //RSA
			{
				// first pass only measures the encoded size
				byte[][] byteHolder = new byte[1][];
				system.fpc_initialize_array_dynarr(byteHolder,0);
				byteHolder[0] = pkBits;
				int[] intHolder = new int[1];
				intHolder[0] = 0;
				// For RSA, the first pass encodes without the raw flag only to learn a size. The
				// second pass uses FRawPublicKey, and a failure there throws 88094. The result is
				// trimmed to the reported length.
				SBRSA.encodePublicKey(FRSAM, FRSAE, TByteArrayConst.assign(SBConstants.SB_OID_RSAENCRYPTION), 
					byteHolder, intHolder, false);
				pkBits = byteHolder[0];
				pkBits = (byte[]) system.fpc_setlength_dynarr_generic(pkBits,new byte[intHolder[0]],false, true);
				
				byteHolder = new byte[1][];
				system.fpc_initialize_array_dynarr(byteHolder,0);
				byteHolder[0] = pkBits;
				res = SBRSA.encodePublicKey(FRSAM, FRSAE, TByteArrayConst.assign(SBConstants.SB_OID_RSAENCRYPTION), 
					byteHolder, intHolder, FRawPublicKey);
				pkBits = byteHolder[0];
				if (!res)
					throw new EElCryptoKeyError(88094,"Primitive operation failed");				
				pkBits = (byte[]) system.fpc_setlength_dynarr_generic(pkBits,new byte[intHolder[0]],false, true);
				
				// Bytes are copied only when both bufSize and buffer[0] are non-empty; otherwise
				// only the length is reported. A non-zero size that is too small throws 88080.
				if ((bufSize[0] != 0) && ((buffer[0] != null ? buffer[0].length : 0) != 0)) {
					if ((pkBits != null ? pkBits.length : 0) > bufSize[0]) 
						throw new EElKMIPCryptoProviderError(88080,"Buffer too small");
					bufSize[0] = pkBits != null ? pkBits.length : 0;
					SBBufferUtils.sbMove(pkBits, 0, buffer[0], startIndex, bufSize[0]);
				}
				else
					bufSize[0] = pkBits != null ? pkBits.length : 0;
				return;
			}

			// EC leaves the switch for the shared code below, while every other algorithm returns.
			case 29701:
			case 29702: //EC
				break;

			default:
				return;
		}
		
		// Standard format builds SEQUENCE { encoded curve parameters, OCTET STRING point }, the
		// shape importPublic parses when given the standard-format flag.
		if (SBCryptoProvUtils.getBoolParameter(parameters, 
				TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_STD_FORMAT), false)) {
			//Standard format			
			pkBits = getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_Q), null);

			// A zero bufSize skips encoding altogether and returns an estimate instead.
			if (bufSize[0] != 0) {
				byte[]  SpecifiedDomainParams = saveECParameters();

			    TElASN1ConstrainedTag ECKeySeq = new TElASN1ConstrainedTag();
			    try
			    {
			      ECKeySeq.setTagId((byte) 48);
			      
			      // The parameter field is written without a header of its own, so the bytes from
			      // saveECParameters appear verbatim as the first element.
			      TElASN1SimpleTag SpecifiedDomainParamsTag = (TElASN1SimpleTag) (ECKeySeq.getField(ECKeySeq.addField(false)));
			      SpecifiedDomainParamsTag.setContent(SpecifiedDomainParams);
			      SpecifiedDomainParamsTag.setWriteHeader(false);
			      
			      TElASN1SimpleTag PublicKeyTag = (TElASN1SimpleTag) (ECKeySeq.getField(ECKeySeq.addField(false)));		      
			      PublicKeyTag.setTagId((byte) 4);
			      PublicKeyTag.setContent(pkBits);
			      
				  // The encoding is written to buffer[0] at startIndex, like the other branches.
				  res = ECKeySeq.saveToBuffer(buffer, startIndex, bufSize);
			      // saveToBuffer writes straight into buffer[0] from startIndex and updates
			      // bufSize; a false result is reported as a buffer that is too small.
			      if (res == false)
						throw new EElKMIPCryptoProviderError(88080,"Buffer too small");
				} finally {
					{ Object[] tempInHolder = new Object[] {ECKeySeq }; SBUtils.freeAndNil(tempInHolder); ECKeySeq = (TElASN1ConstrainedTag)tempInHolder[0]; tempInHolder = null; }
			    }
			}
			else {
				// size estimate: domain parameters, public point and ASN.1 overhead
				bufSize[0] = estimateECParametersSize();
				// For example, a parameter estimate of 120 bytes and a 65-byte point give 120 + 65
				// + 32 = 217.
				bufSize[0] = bufSize[0] + (pkBits != null ? pkBits.length : 0);
				bufSize[0] = bufSize[0] + 32;
			}
		}
		else {//raw EC point
	        // Raw format returns FECQ as stored. Unlike the DSA branch, a buffer that is too small
	        // gets a size report rather than an exception.
	        pk = getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_Q), null);
	        
	        if ((pk != null ? pk.length : 0) <= bufSize[0]) {
	          bufSize[0] = pk != null ? pk.length : 0;
	          SBBufferUtils.sbMove(pk, 0, buffer[0], startIndex, bufSize[0]);
	        }
	        else
	          bufSize[0] = pk != null ? pk.length : 0;			

		}
	}

	/**
	 * Uses the same size-query convention as exportPublic, but for secret material. Keys that are
	 * not exportable report 0. Symmetric keys use a checksummed record that importSecret reads
	 * back, RSA and DSA use the SB encoders, and EC builds an ASN.1 private key structure.
	 */
	@Override
	public void exportSecret(byte[][] buffer, int startIndex, int[] bufSize, TElCPParameters parameters){
		byte[] wrapperKey = SBUtils.emptyArray(); //initial buffer for the EC public key bit string
	    byte[] keysData = SBUtils.emptyArray(); //unencrypted secret data
	    byte[] checksum = SBUtils.emptyArray(); // checksum

	    int i; //Intermediate data sizes
	    boolean res;  //intermediate operation results 

	    // When getIsExportable is false, for example for a public-only key, bufSize becomes 0 and
	    // nothing is written.
	    if (!this.getIsExportable())
	        bufSize[0] = 0;
	    else if (SBConstants.isSymmetricKeyAlgorithm(this.FAlgorithm)) {
	      try {
	        byte[] ivArr = this.getIV();
	        // 38 is the fixed overhead of the record: a 16-byte key with a 16-byte IV needs 38 +
	        // 16 + 16 = 70 bytes.
	        i  = 38 + (ivArr != null ? ivArr.length : 0);
	        byte[] valueArr = this.getValue();
	        i += valueArr != null ? valueArr.length : 0;

	        // A non-zero size smaller than needed throws 88080; a zero size only receives the
	        // needed length.
	        if ((bufSize[0] < i)) {
	          if (bufSize[0] != 0)
	        	  throw new EElSymmetricCryptoError(88080,"Buffer too small");

	          ivArr = this.getIV();
	          valueArr = this.getValue();
	          bufSize[0] = 38 + (ivArr != null ? ivArr.length : 0) + (valueArr != null ? valueArr.length : 0);
	          return;
	        }

	        ivArr = this.getIV();
	        valueArr = this.getValue();
	        bufSize[0] =  38 + (ivArr != null ? ivArr.length : 0) + (valueArr != null ? valueArr.length : 0);

	        int size, iva;
	        valueArr = this.getValue();
	        size = valueArr != null ? valueArr.length : 0;
	        ivArr = this.getIV();
	        iva = ivArr != null ? ivArr.length : 0;
	        
	        // layout: algorithm (2), value length (2), value, IV length (2), IV, SHA-256 checksum (32)
	        int tempVar = this.FAlgorithm;
			// Each 16-bit field is written high byte first, matching the big-endian reads in
			// importSecret.
			byte tempIn1 = (byte)(tempVar >>> 8 & 0xff);
			buffer[0][startIndex] = tempIn1;
			byte tempIn2 = (byte)(tempVar & 0xff);
			buffer[0][startIndex + 1] = tempIn2;
			
			tempVar = size;
			byte tempIn3 = (byte)(tempVar >>> 8 & 0xff);
			buffer[0][startIndex + 2] = tempIn3;
			byte tempIn4 = (byte)(tempVar & 0xff);
			buffer[0][startIndex + 3] = tempIn4;
			
			byte[] bufArr = this.getValue();
			byte[] tmpBufArr = buffer[0];
			SBBufferUtils.sbMove(bufArr, 0, tmpBufArr, startIndex + 4, size);
			buffer[0] = tmpBufArr;
			tmpBufArr = null;			
			
			tempVar = iva;
			byte tempIn5 = (byte)(tempVar >>> 8 & 0xff);
			buffer[0][startIndex + size + 4] = tempIn5;
			byte tempIn6 = (byte)(tempVar & 0xff);
			buffer[0][startIndex + 5 + size] = tempIn6;
			// The IV bytes are copied from FIV, the same array that getIV returns.
			bufArr = FIV;
			tmpBufArr = buffer[0];
			SBBufferUtils.sbMove(bufArr, 0, tmpBufArr, startIndex + size+ 6, iva);
			buffer[0] = tmpBufArr;
			tmpBufArr = null;
	        
	        // The digest covers the bufSize - 32 bytes already written. For a 16-byte key with no
	        // IV that is 22 bytes, and the hash lands at offset 22 from startIndex, ending the
	        // 54-byte record.
	        checksum = SBBufferUtils.digestToByteArray256(SBSHA2.hashSHA256(buffer[0], startIndex, bufSize[0] - 32));
	        tmpBufArr = buffer[0];
	        bufArr = checksum;
	        SBBufferUtils.sbMove(bufArr, 0, tmpBufArr, startIndex + iva + size + 6, 32);
	        buffer[0] = tmpBufArr;
	        tmpBufArr = null;
	        bufArr = null;
	    
	      } finally {
	      	
	      	// The checksum buffer is released even when writing fails.
	      	byte[][] relHolder = new byte[1][];
		   	system.fpc_initialize_array_dynarr(relHolder,0);
			relHolder[0] = checksum;
			SBUtils.releaseArray(relHolder);
			checksum = relHolder[0];
	      }
	    } else {
	      //encoding for asymmetric key
	      switch (this.FAlgorithm) {
	      // For RSA, encodePrivateKey is first called with an empty buffer to learn the size, then
	      // again into a buffer of that size. A failed second pass throws 88094, and the output is
	      // trimmed to the written length before the shared copy at the end.
	      case 29697: //RSA
	        {
	          // first pass only measures the encoded size
	          byte[][] intHolder0 = new byte[1][];
		   	  system.fpc_initialize_array_dynarr(intHolder0,0);
			  intHolder0[0] = keysData;
			  int[] intHolder1 = new int[1];
			  intHolder1[0] =0;
	          SBRSA.encodePrivateKey(FRSAM, FRSAE, FRSAPE, FRSAP, FRSAQ, FRSAEP, FRSAEQ, FRSAC, 
	              intHolder0,intHolder1);
	          keysData = intHolder0[0];
	          int size = intHolder1[0]; 
	          keysData = (byte[]) system.fpc_setlength_dynarr_generic(keysData,new byte[size],false, true);         
	          intHolder0 = new byte[1][];
		   	  system.fpc_initialize_array_dynarr(intHolder0,0);
			  intHolder0[0] = keysData;
	          res = SBRSA.encodePrivateKey(FRSAM, FRSAE, FRSAPE, FRSAP, FRSAQ, FRSAEP, FRSAEQ, FRSAC, 
	              intHolder0, intHolder1);
	          keysData = intHolder0[0];
	          size = intHolder1[0]; 
	          if (!res)
	            throw new EElCryptoKeyError(88094,"Primitive operation failed");
	          keysData = (byte[]) system.fpc_setlength_dynarr_generic(keysData,new byte[size],false, true);
	        }
	        break;
	      // DSA follows the same two-pass pattern, with P, Q, G, Y and X as input.
	      case 29698: //DSA
	        {
	          // first pass only measures the encoded size
	          byte[][] intHolder0 = new byte[1][];
		   	  system.fpc_initialize_array_dynarr(intHolder0,0);
			  intHolder0[0] = keysData;
			  int[] intHolder1 = new int[1];
			  intHolder1[0] =0;
	          SBDSA.encodePrivateKey(FDSAP, FDSAQ, FDSAG, FDSAY, FDSAX, 
	              intHolder0,intHolder1);
	          keysData = intHolder0[0];
	          int size = intHolder1[0]; 
	          keysData = (byte[]) system.fpc_setlength_dynarr_generic(keysData,new byte[size],false, true);         
	          intHolder0 = new byte[1][];
		   	  system.fpc_initialize_array_dynarr(intHolder0,0);
			  intHolder0[0] = keysData;
	          res = SBDSA.encodePrivateKey(FDSAP, FDSAQ, FDSAG, FDSAY, FDSAX, 
	              intHolder0, intHolder1);
	          keysData = intHolder0[0];
	          size = intHolder1[0]; 
	          if (!res)
	            throw new EElCryptoKeyError(88094,"Primitive operation failed");
	          keysData = (byte[]) system.fpc_setlength_dynarr_generic(keysData,new byte[size],false, true);
	        }
	        break;
	      case 29701:
	      case 29702: //EC
	        {
	          // For EC, d and Q are read through getKeyProp, which returns copies of FECD and
	          // FECQ.
	          byte[] key, keyQ; //key is released in the finally block
	          
	          byte[] tempB0 = getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_D), null);
	          key = tempB0;
	          tempB0 = null;
	          byte[] tempB1 = getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_Q), null);
	          keyQ = tempB1;
	          tempB1 = null;

	          // The point gets one leading zero byte, the unused-bits count at the start of BIT
	          // STRING content; importSecret strips it again with trimLeadingZeros.
	          byte[] pkBits = (byte[]) system.fpc_setlength_dynarr_generic(wrapperKey,new byte[1 + (keyQ != null ? keyQ.length : 0)],false, true);
	          pkBits[0] = 0;
	          SBBufferUtils.sbMove(keyQ, 0, pkBits, 1, keyQ != null ? keyQ.length : 0);	     
	   
	          // Builds SEQUENCE { INTEGER 1, OCTET STRING d, [1] { BIT STRING point } } under a
	          // container tag. The tag -95, read as an unsigned byte, is 0xA1, the context tag
	          // importSecret searches for.
	          TElASN1ConstrainedTag ECKey = TElASN1ConstrainedTag.createInstance();
	          try {
	        	  ECKey.addField(true);
	        	  TElASN1ConstrainedTag tmpECKey = (TElASN1ConstrainedTag)(ECKey.getField(0));
	        	  tmpECKey.setTagId((byte) 48);
	        	  tmpECKey.addField(false);
	        	  {
	        		  TElASN1SimpleTag tmpTmpECKey = (TElASN1SimpleTag)tmpECKey.getField(0); 
	        		  SBASN1Tree.asn1WriteInteger(tmpTmpECKey,1);
	        		  tmpTmpECKey = null;
	        	  }
	        	  tmpECKey.addField(false);
	        	  tmpECKey.getField(1).setTagId((byte) 4);
	        	  TElASN1SimpleTag tmpTmpECKey = ((TElASN1SimpleTag)tmpECKey.getField(1));
	        	  tmpTmpECKey.setContent(SBBufferUtils.cloneArray(key));
	        	  tmpTmpECKey = null;
	        	  tmpECKey.addField(true);
	        	  tmpECKey.getField(2).setTagId((byte) -95);
	        	  tmpECKey = (TElASN1ConstrainedTag)tmpECKey.getField(2);
	        	  tmpECKey.addField(false);
	        	  
	        	  tmpECKey.getField(0).setTagId((byte) 3);
	        	  tmpTmpECKey = ((TElASN1SimpleTag)tmpECKey.getField(0));
	        	  tmpTmpECKey.setContent(pkBits);	        	  
	        	  
	        	  // Without the standard-format flag only the inner SEQUENCE is written. A failed
	        	  // save throws 88080 only when buffer[0] has content; otherwise the call ends
	        	  // with whatever size saveToBuffer put in bufSize.
	        	  if (!SBCryptoProvUtils.getBoolParameter(parameters, 
	        			  TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_STD_FORMAT), false)) {	        		  	
	        		  byte[] tempByte0 = (byte[]) system.fpc_setlength_dynarr_generic(keyQ,new byte[bufSize[0]],false, true);
	        		  TElASN1CustomTag tAsn1 = ECKey.getField(0);
	        		  byte[][] byteHolder = new byte[1][];
	        		  system.fpc_initialize_array_dynarr(byteHolder,0); 
	        		  byteHolder[0] = tempByte0;
	        		  int[] intHolder = new int[1];
	        		  intHolder[0] = bufSize[0];
	        		  res = tAsn1.saveToBuffer(byteHolder,intHolder); 
	        		  tempByte0 = byteHolder[0];
	        		  bufSize[0] = intHolder[0] ; 
	        		  if(res){
	        			  SBBufferUtils.sbMove(tempByte0, 0, buffer[0], startIndex, bufSize[0]);
	        		  }
	        		  else
	        			  if ((buffer[0] != null ? buffer[0].length : 0) != 0)
	        				  throw new EElKMIPCryptoProviderError(88080,"Buffer too small");
	        	  }
	        	  else {	  
			          // first pass only measures the encoded size
			          TElASN1CustomTag tAsn1 = ECKey.getField(0);
			          // Standard format first serializes the inner SEQUENCE into keyQ in two
			          // passes, then wraps it the same way exportPublic wraps a point.
			          byte[][] byteHolder = new byte[1][];
		        	  system.fpc_initialize_array_dynarr(byteHolder,0); 
		        	  byteHolder[0] = keyQ;
		        	  int[] intHolder = new int[1];
		        	  intHolder[0] = 0;
	        		  tAsn1.saveToBuffer(byteHolder,intHolder); 
	        		  int size = intHolder[0];
			          byte[] tempByte0 = (byte[]) system.fpc_setlength_dynarr_generic(byteHolder[0],new byte[size],false, true);
			          
			          tAsn1 = ECKey.getField(0);
			          byteHolder = new byte[1][];
		        	  system.fpc_initialize_array_dynarr(byteHolder,0); 
		        	  byteHolder[0] = tempByte0;
		        	  intHolder = new int[1];
		        	  intHolder[0] = size;
	        		  tAsn1.saveToBuffer(byteHolder,intHolder); 
	        		  keyQ = (byte[]) system.fpc_setlength_dynarr_generic(byteHolder[0],new byte[intHolder[0]],false, true);
	        		  tAsn1 = null;
			          
			          // A zero bufSize returns an estimate of the encoded parameters plus the
			          // inner SEQUENCE plus 32, without encoding the parameters.
			          if (bufSize[0] == 0) {
			            // size estimate: domain parameters, private key structure and ASN.1 overhead
			            bufSize[0] = estimateECParametersSize();
			            bufSize[0] = bufSize[0] + (keyQ != null ? keyQ.length : 0);
			            bufSize[0] = bufSize[0] + 32;
			            return;
			          }
			          
			          // The outer SEQUENCE holds the encoded parameters verbatim and the inner
			          // encoding as an OCTET STRING, exactly the shape the standard-format branch
			          // of importSecret reads.
			          byte[]  SpecifiedDomainParams = saveECParameters();
			          TElASN1ConstrainedTag tempECKey = new TElASN1ConstrainedTag();
			          try
			          {
			        	  tempECKey.setTagId((byte) 48);
				          TElASN1SimpleTag tmpTempECKey = (TElASN1SimpleTag) (tempECKey.getField(tempECKey.addField(false)));
				          tmpTempECKey.setContent(SpecifiedDomainParams);
				          tmpTempECKey.setWriteHeader(false);
					      tmpTempECKey = (TElASN1SimpleTag) (tempECKey.getField(tempECKey.addField(false)));		      
					      tmpTempECKey.setTagId((byte) 4);
					      tmpTempECKey.setContent(keyQ);	      
					      byteHolder = new byte[1][];
		        		  system.fpc_initialize_array_dynarr(byteHolder,0); 
		        		  byteHolder[0] = buffer[0];
		        		  intHolder = new int[1];
		        		  intHolder[0] = bufSize[0];
	        			  // The holder is seeded with buffer[0] and the caller's bufSize, and both
	        			  // are taken back from the holder afterwards; a false result throws
	        			  // 88080.
	        			  res = tempECKey.saveToBuffer(byteHolder,intHolder);
	        			  buffer[0] = byteHolder[0];
	        			  bufSize[0] = intHolder[0] ; 
					      if (res == false)
								throw new EElKMIPCryptoProviderError(88080,"Buffer too small");
			          }
			          finally {
							{ Object[] tempInHolder = new Object[] {tempECKey }; SBUtils.freeAndNil(tempInHolder); tempECKey = (TElASN1ConstrainedTag)tempInHolder[0]; tempInHolder = null; }
					    }
	        	  }
	          } finally {
				{ Object[] tempInHolder = new Object[] {ECKey }; SBUtils.freeAndNil(tempInHolder); ECKey = (TElASN1ConstrainedTag)tempInHolder[0]; tempInHolder = null; }

	        	// The scratch point buffer and the copy of the private scalar are released after
	        	// the tag tree has been freed.
	        	byte[][] relHolder = new byte[1][];
			   	system.fpc_initialize_array_dynarr(relHolder,0);
				relHolder[0] = pkBits;
				SBUtils.releaseArray(relHolder);
				pkBits = relHolder[0];
				
				relHolder = new byte[1][];
			   	system.fpc_initialize_array_dynarr(relHolder,0);
				relHolder[0] = key;
				SBUtils.releaseArray(relHolder);
				key = relHolder[0];
	          }
	        }
	        // EC has already written its own output, so it returns here and skips the shared copy
	        // below.
	        return;
	      default:
	        // Any other algorithm leaves keysData empty, so the shared tail reports a size of 0.
	        keysData = SBUtils.emptyArray();
	      }

	      // Shared tail for RSA and DSA: copy when both a buffer and a size are given, otherwise
	      // only report the length; an output longer than a non-zero bufSize throws 88080.
	      if ((bufSize[0] != 0) && ((buffer[0] != null ? buffer[0].length : 0) != 0)) {
	        if ((keysData != null ? keysData.length : 0) > bufSize[0])
	          throw new EElKMIPCryptoProviderError(88080,"Buffer too small");
	        bufSize[0] = keysData != null ? keysData.length : 0;
	  	  	SBBufferUtils.sbMove(keysData, 0, buffer[0], startIndex, bufSize[0]);
	      }
	      else
	        bufSize[0] = keysData != null ? keysData.length : 0;
	    }
	  
	}

    /**
     * Creates a new key through the provider and copies the identifiers and cached material into
     * it, so both objects refer to the same server objects, and destroying them through one leaves
     * the other holding stale identifiers. createKey must return a TElKMIPCryptoKey, or the cast
     * fails. FKeyID, FNotDestroyPublic and the point-format flags are not copied; getKeyProp
     * fetches the ID from the server when it is empty.
     */
    @Override
    public TElCustomCryptoKey clone(TElCPParameters cloneParameters)
    {
        TElCustomCryptoProvider cp = getCryptoProvider();
        TElCustomCryptoKey result = cp.createKey(FAlgorithm, 0, cloneParameters);
        TElKMIPCryptoKey newKey = (TElKMIPCryptoKey)result;
        
        newKey.FUniqueIdentifier = FUniqueIdentifier;
        newKey.FPublicUniqueIdentifier = FPublicUniqueIdentifier;
        newKey.FMGFAlgorithm = FMGFAlgorithm;
        newKey.FRawPublicKey = FRawPublicKey;
        
        newKey.FValue = SBBufferUtils.cloneArray(FValue);
        newKey.FIV = SBBufferUtils.cloneArray(FIV);
        newKey.FRSAM = SBBufferUtils.cloneArray(FRSAM);
        newKey.FRSAE = SBBufferUtils.cloneArray(FRSAE);
        newKey.FRSAPE = SBBufferUtils.cloneArray(FRSAPE);
        newKey.FRSAP = SBBufferUtils.cloneArray(FRSAP);
        newKey.FRSAQ = SBBufferUtils.cloneArray(FRSAQ);
        newKey.FRSAEP = SBBufferUtils.cloneArray(FRSAEP);
        newKey.FRSAEQ = SBBufferUtils.cloneArray(FRSAEQ);
        newKey.FRSAC = SBBufferUtils.cloneArray(FRSAC);
        newKey.FDSAP = SBBufferUtils.cloneArray(FDSAP);
        newKey.FDSAQ = SBBufferUtils.cloneArray(FDSAQ);
        newKey.FDSAG = SBBufferUtils.cloneArray(FDSAG);
        newKey.FDSAX = SBBufferUtils.cloneArray(FDSAX);
        newKey.FDSAY = SBBufferUtils.cloneArray(FDSAY);
        newKey.FECQ = SBBufferUtils.cloneArray(FECQ);
        newKey.FECD = SBBufferUtils.cloneArray(FECD);
        newKey.FECBP = SBBufferUtils.cloneArray(FECBP);
        
        // The curve OID is copied only when one is present.
        byte[] curveOID = FDomainParameters.getCurveOID();
        if ((curveOID != null ? curveOID.length : 0) > 0)
            newKey.FDomainParameters.setCurveOID(SBBufferUtils.cloneArray(FDomainParameters.getCurveOID()));
        
        // explicitly specified curve without an OID: copy all domain parameters
        byte[] curveOID1 = FDomainParameters.getCurveOID();
        // Only for curve 25088 with an empty OID are the numeric parameters copied one by one. The
        // field type then selects either P or the M, K1, K2, K3 set, while A, B, N, X, Y, H and
        // the seed are copied in both cases.
        if (FDomainParameters.getCurve() == 25088 && 
            (curveOID1 != null ? curveOID1.length : 0) == 0)
        {
            newKey.FDomainParameters.setField(FDomainParameters.getField());
            newKey.FDomainParameters.setFieldType(FDomainParameters.getFieldType());

            // 24577 is the prime field type
            if (FDomainParameters.getFieldType() != 24577) 
            {
                newKey.FDomainParameters.setM(FDomainParameters.getM());
                newKey.FDomainParameters.setK1(FDomainParameters.getK1());
                newKey.FDomainParameters.setK2(FDomainParameters.getK2());
                newKey.FDomainParameters.setK3(FDomainParameters.getK3());
            }
            else
                newKey.FDomainParameters.setP(SBBufferUtils.cloneArray(FDomainParameters.getP()));

            newKey.FDomainParameters.setA(SBBufferUtils.cloneArray(FDomainParameters.getA()));
            newKey.FDomainParameters.setB(SBBufferUtils.cloneArray(FDomainParameters.getB()));
            newKey.FDomainParameters.setN(SBBufferUtils.cloneArray(FDomainParameters.getN()));
            newKey.FDomainParameters.setX(SBBufferUtils.cloneArray(FDomainParameters.getX()));
            newKey.FDomainParameters.setY(SBBufferUtils.cloneArray(FDomainParameters.getY()));
            newKey.FDomainParameters.setH(FDomainParameters.getH());
            newKey.FDomainParameters.setSeed(SBBufferUtils.cloneArray(FDomainParameters.getSeed()));
        }

        // The curve-form flags are copied for every algorithm, not only for EC keys.
        newKey.FImplicitCurve = FImplicitCurve;
        newKey.FSpecifiedCurve = FSpecifiedCurve;
        return result;
    }

    /**
     * Returns a full clone, secret identifier and private fields included, not a public-only key.
     */
    @Override
    public TElCustomCryptoKey clonePublic(TElCPParameters cloneParameters)
    {
        return clone(cloneParameters);
    }

    /**
     * Both clear methods call reset, which drops both identifiers and all material, not only one
     * half.
     */
    @Override
    public void clearPublic()
    {
        reset();
    }

    @Override
    public void clearSecret()
    {
        reset();
    }

    /**
     * Fills FKeyID from the server ID attribute of the bound object. With no identifier bound,
     * getKeyAttribute returns an empty array, so FKeyID stays empty.
     */
    public static final void loadKeyId(KeyPropContext ctx) 
    {
        TSBBoolean acc = new TSBBoolean();
        ctx.key.FKeyID = SBBufferUtils.cloneArray(ctx.key.getKeyAttribute(
            TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_ID), acc, SBUtils.emptyArray()));
    }

    /**
     * Maps a property identifier to a copy of the matching field or to a value derived from it.
     * Unknown identifiers return a copy of defaultValue, or an empty array when defaultValue is
     * null or empty. Because every test is negated, each property's result sits in the else branch
     * of its own test, so the innermost branches belong to the last properties tested.
     */
    @Override
    public byte[] getKeyProp(byte[] propID, byte[] defaultValue) 
    {
        byte[] zeroBuf = SBUtils.emptyArray();
        
        // The context only carries this key, so that loadKeyId can update it.
        KeyPropContext ctx = new KeyPropContext();
        ctx.key = this;			
        // A non-empty defaultValue is copied, so the caller's own array is never handed back.
        byte[] result = ((defaultValue != null ? defaultValue.length : 0) <= 0) ? zeroBuf : SBBufferUtils.cloneArray(defaultValue);
        // Identifiers are compared by content, so any array with the same bytes as the property
        // constant selects that branch.
        if (!SBBufferUtils.compareContent(propID, SBCryptoProv.SB_KEYPROP_KMIP_UNIQUEIDENTIFIER)) 
        {
            if (!SBBufferUtils.compareContent(propID, SBCryptoProv.SB_KEYPROP_KMIP_PUBLIC_UNIQUEIDENTIFIER)) 
            {
                if (!SBBufferUtils.compareContent(propID, SBCryptoProv.SB_KEYPROP_KEYFORMAT)) 
                {
                    if (!SBBufferUtils.compareContent(propID, SBCryptoProv.SB_KEYPROP_RSA_RAWKEY)) 
                    {
                        if (!SBBufferUtils.compareContent(propID, SBCryptoProv.SB_KEYPROP_RSA_M)) 
                        {
                            if (!SBBufferUtils.compareContent(propID, SBCryptoProv.SB_KEYPROP_RSA_E)) 
                            {
                                if (!SBBufferUtils.compareContent(propID, SBCryptoProv.SB_KEYPROP_DSA_P)) 
                                {
                                    if (!SBBufferUtils.compareContent(propID, SBCryptoProv.SB_KEYPROP_DSA_Q)) 
                                    {
                                        if (!SBBufferUtils.compareContent(propID, SBCryptoProv.SB_KEYPROP_DSA_G)) 
                                        {
                                            if (!SBBufferUtils.compareContent(propID, SBCryptoProv.SB_KEYPROP_DSA_X)) 
                                            {
                                                if (!SBBufferUtils.compareContent(propID, SBCryptoProv.SB_KEYPROP_DSA_Y)) 
                                                {
                                                    if (!SBBufferUtils.compareContent(propID, SBCryptoProv.SB_KEYPROP_DSA_QBITS)) 
                                                    {
                                                        if (!SBBufferUtils.compareContent(propID, SBCryptoProv.SB_KEYPROP_HASH_ALGORITHM)) 
                                                        {
                                                            if (!SBBufferUtils.compareContent(propID, SBCryptoProv.SB_KEYPROP_EC_Q)) 
                                                            {
                                                                if (!SBBufferUtils.compareContent(propID, SBCryptoProv.SB_KEYPROP_EC_D)) 
                                                                {
                                                                    if (!SBBufferUtils.compareContent(propID, SBCryptoProv.SB_KEYPROP_EC_CURVE)) 
                                                                    {
                                                                        if (!SBBufferUtils.compareContent(propID, SBCryptoProv.SB_KEYPROP_EC_CURVE_INT)) 
                                                                        {
                                                                            if (!SBBufferUtils.compareContent(propID, SBCryptoProv.SB_KEYPROP_EC_FIELD)) 
                                                                            {
                                                                                if (!SBBufferUtils.compareContent(propID, SBCryptoProv.SB_KEYPROP_EC_FIELD_INT)) 
                                                                                {
                                                                                    if (!SBBufferUtils.compareContent(propID, SBCryptoProv.SB_KEYPROP_EC_FIELD_BITS)) 
                                                                                    {
                                                                                        if (!SBBufferUtils.compareContent(propID, SBCryptoProv.SB_KEYPROP_EC_SUBGROUP_BITS)) 
                                                                                        {
                                                                                            if (!SBBufferUtils.compareContent(propID, SBCryptoProv.SB_KEYPROP_EC_FIELD_TYPE)) 
                                                                                            {
                                                                                                if (!SBBufferUtils.compareContent(propID, SBCryptoProv.SB_KEYPROP_EC_FIELD_TYPE_INT)) 
                                                                                                {
                                                                                                    if (!SBBufferUtils.compareContent(propID, SBCryptoProv.SB_KEYPROP_EC_H)) 
                                                                                                    {
                                                                                                        if (!SBBufferUtils.compareContent(propID, SBCryptoProv.SB_KEYPROP_EC_K1)) 
                                                                                                        {
                                                                                                            if (!SBBufferUtils.compareContent(propID, SBCryptoProv.SB_KEYPROP_EC_K2)) 
                                                                                                            {
                                                                                                                if (!SBBufferUtils.compareContent(propID, SBCryptoProv.SB_KEYPROP_EC_K3)) 
                                                                                                                {
                                                                                                                    if (!SBBufferUtils.compareContent(propID, SBCryptoProv.SB_KEYPROP_EC_M)) 
                                                                                                                    {
                                                                                                                        if (!SBBufferUtils.compareContent(propID, SBCryptoProv.SB_KEYPROP_EC_P)) 
                                                                                                                        {
                                                                                                                            if (!SBBufferUtils.compareContent(propID, SBCryptoProv.SB_KEYPROP_EC_A)) 
                                                                                                                            {
                                                                                                                                if (!SBBufferUtils.compareContent(propID, SBCryptoProv.SB_KEYPROP_EC_B)) 
                                                                                                                                {
                                                                                                                                    if (!SBBufferUtils.compareContent(propID, SBCryptoProv.SB_KEYPROP_EC_N)) 
                                                                                                                                    {
                                                                                                                                        if (!SBBufferUtils.compareContent(propID, SBCryptoProv.SB_KEYPROP_EC_X)) 
                                                                                                                                        {
                                                                                                                                            if (!SBBufferUtils.compareContent(propID, SBCryptoProv.SB_KEYPROP_EC_SEED)) 
                                                                                                                                            {
                                                                                                                                                if (!SBBufferUtils.compareContent(propID, SBCryptoProv.SB_KEYPROP_EC_COMPRESS_POINTS)) 
                                                                                                                                                {
                                                                                                                                                    if (!SBBufferUtils.compareContent(propID, SBCryptoProv.SB_KEYPROP_EC_HYBRID_POINTS)) 
                                                                                                                                                    {
                                                                                                                                                        if (!SBBufferUtils.compareContent(propID, SBCryptoProv.SB_KEYPROP_ID)) 
                                                                                                                                                        {
                                                                                                                                                            // The MGF algorithm is the last property tested;
                                                                                                                                                            // FMGFAlgorithm is converted to its OID.
                                                                                                                                                            if (SBBufferUtils.compareContent(propID, SBCryptoProv.SB_KEYPROP_MGF_ALGORITHM)) 
                                                                                                                                                            {
                                                                                                                                                                result = SBConstants.getOIDByAlgorithm(ctx.key.FMGFAlgorithm);
                                                                                                                                                            }
                                                                                                                                                        } 
                                                                                                                                                        else 
                                                                                                                                                        {
                                                                                                                                                            // key id
                                                                                                                                                            byte[] keyId = ctx.key.FKeyID;
                                                                                                                                                            // The key ID is read lazily: an empty FKeyID
                                                                                                                                                            // triggers a server read through loadKeyId before
                                                                                                                                                            // the copy is returned.
                                                                                                                                                            if ((keyId != null ? keyId.length : 0) == 0)
                                                                                                                                                                loadKeyId(ctx);
                                                                                                                                                            result = SBBufferUtils.cloneArray(ctx.key.FKeyID);
                                                                                                                                                        }
                                                                                                                                                    } 
                                                                                                                                                    else 
                                                                                                                                                    {
                                                                                                                                                        // Booleans are encoded with getBufferFromBool, the
                                                                                                                                                        // counterpart of getBoolFromBuffer in setKeyProp.
                                                                                                                                                        result = SBCryptoProvUtils.getBufferFromBool(ctx.key.FHybridPoints);
                                                                                                                                                    }
                                                                                                                                                } 
                                                                                                                                                    else 
                                                                                                                                                    {
                                                                                                                                                        result = SBCryptoProvUtils.getBufferFromBool(ctx.key.FCompressPoints);
                                                                                                                                                    }
                                                                                                                                            } 
                                                                                                                                            else 
                                                                                                                                            {
                                                                                                                                                result = SBBufferUtils.cloneArray(ctx.key.FDomainParameters.getSeed());
                                                                                                                                            }
                                                                                                                                        } 
                                                                                                                                        else 
                                                                                                                                        {
                                                                                                                                            // For X, N, B, A and P the domain value replaces the
                                                                                                                                            // default only when it is non-empty; otherwise the
                                                                                                                                            // caller's default comes back.
                                                                                                                                            byte[] x = ctx.key.FDomainParameters.getX();
                                                                                                                                            if ((x != null ? x.length : 0) > 0) 
                                                                                                                                                result = SBBufferUtils.cloneArray(ctx.key.FDomainParameters.getX());
                                                                                                                                        }
                                                                                                                                    } 
                                                                                                                                    else 
                                                                                                                                    {
                                                                                                                                        byte[] n = ctx.key.FDomainParameters.getN();
                                                                                                                                        if ((n != null ? n.length : 0) > 0) 
                                                                                                                                            result = SBBufferUtils.cloneArray(ctx.key.FDomainParameters.getN());
                                                                                                                                    }
                                                                                                                                } 
                                                                                                                                else 
                                                                                                                                {
                                                                                                                                    byte[] b = ctx.key.FDomainParameters.getB();
                                                                                                                                    if ((b != null ? b.length : 0) > 0) 
                                                                                                                                        result = SBBufferUtils.cloneArray(ctx.key.FDomainParameters.getB());
                                                                                                                                }
                                                                                                                            } 
                                                                                                                            else 
                                                                                                                            {
                                                                                                                                byte[] a = ctx.key.FDomainParameters.getA();
                                                                                                                                if ((a != null ? a.length : 0) > 0) 
                                                                                                                                    result = SBBufferUtils.cloneArray(ctx.key.FDomainParameters.getA());
                                                                                                                            }
                                                                                                                        } 
                                                                                                                        else 
                                                                                                                        {
                                                                                                                            byte[] p = ctx.key.FDomainParameters.getP();
                                                                                                                            if ((p != null ? p.length : 0) > 0) 
                                                                                                                                result = SBBufferUtils.cloneArray(ctx.key.FDomainParameters.getP());
                                                                                                                        }
                                                                                                                    } 
                                                                                                                    else 
                                                                                                                    {
                                                                                                                        // Integer curve values (M, K1 to K3, H, field type,
                                                                                                                        // field, bit sizes and curve constant) are converted
                                                                                                                        // with getBufferFromInteger and returned even when
                                                                                                                        // they are zero.
                                                                                                                        result = SBCryptoProvUtils.getBufferFromInteger(ctx.key.FDomainParameters.getM());
                                                                                                                    }
                                                                                                                } 
                                                                                                                else 
                                                                                                                {
                                                                                                                    result = SBCryptoProvUtils.getBufferFromInteger(ctx.key.FDomainParameters.getK3());
                                                                                                                }
                                                                                                            } 
                                                                                                            else 
                                                                                                            {
                                                                                                                result = SBCryptoProvUtils.getBufferFromInteger(ctx.key.FDomainParameters.getK2());
                                                                                                            }
                                                                                                        } 
                                                                                                        else 
                                                                                                        {
                                                                                                            result = SBCryptoProvUtils.getBufferFromInteger(ctx.key.FDomainParameters.getK1());
                                                                                                        }
                                                                                                    } 
                                                                                                    else 
                                                                                                    {
                                                                                                        result = SBCryptoProvUtils.getBufferFromInteger(ctx.key.FDomainParameters.getH());
                                                                                                    }
                                                                                                } 
                                                                                                else 
                                                                                                {
                                                                                                    result = SBCryptoProvUtils.getBufferFromInteger(ctx.key.FDomainParameters.getFieldType());
                                                                                                }
                                                                                            } 
                                                                                            else 
                                                                                            {
                                                                                                // 24577: prime field, 24578: binary (F2m) field
                                                                                                if (ctx.key.FDomainParameters.getFieldType() == 24577)
                                                                                                    result = TByteArrayConst.assign(SBConstants.SB_OID_FLD_TYPE_FP);
                                                                                                else
                                                                                                    if (ctx.key.FDomainParameters.getFieldType() == 24578)
                                                                                                        result = TByteArrayConst.assign(SBConstants.SB_OID_FLD_TYPE_F2M);
                                                                                            }
                                                                                        } 
                                                                                        else 
                                                                                        {
                                                                                            // Bit sizes come from FDomainParameters accessors,
                                                                                            // not from fields stored in this class.
                                                                                            result = SBCryptoProvUtils.getBufferFromInteger(ctx.key.FDomainParameters.getSubgroupBits());
                                                                                        }
                                                                                    } 
                                                                                    else 
                                                                                    {
                                                                                        result = SBCryptoProvUtils.getBufferFromInteger(ctx.key.FDomainParameters.getFieldBits());
                                                                                    }
                                                                                } 
                                                                                else 
                                                                                {
                                                                                    result = SBCryptoProvUtils.getBufferFromInteger(ctx.key.FDomainParameters.getField());
                                                                                }
                                                                            } 
                                                                            else 
                                                                            {
                                                                                // 24832: custom field
                                                                                if (ctx.key.FDomainParameters.getField() == 24832)
                                                                                    result = TByteArrayConst.assign(SBConstants.SB_OID_FLD_CUSTOM);
                                                                            }
                                                                        } 
                                                                        else 
                                                                        {
                                                                            result = SBCryptoProvUtils.getBufferFromInteger(ctx.key.FDomainParameters.getCurve());
                                                                        }
                                                                    } 
                                                                    else 
                                                                    {
                                                                        // The curve OID is returned as a copy even when it
                                                                        // is empty, unlike the domain values above.
                                                                        result = SBBufferUtils.cloneArray(ctx.key.FDomainParameters.getCurveOID());
                                                                    }
                                                                } 
                                                                else 
                                                                {
                                                                    result = SBBufferUtils.cloneArray(ctx.key.FECD);
                                                                }
                                                            } 
                                                            else 
                                                            {
                                                                result = SBBufferUtils.cloneArray(ctx.key.FECQ);
                                                            }
                                                        } 
                                                        else 
                                                        {
                                                            // The hash algorithm property always answers with
                                                            // the SHA-1 OID, whatever the key.
                                                            result = TByteArrayConst.assign(SBConstants.SB_OID_SHA1);
                                                        }
                                                    } 
                                                    else 
                                                    {
                                                        // The Q size in bits is its byte length times 8, so
                                                        // a 20-byte Q gives 160; leading zero bytes are
                                                        // counted too.
                                                        int blen = ctx.key.FDSAQ != null ? ctx.key.FDSAQ.length : 0;
                                                        result = SBCryptoProvUtils.getBufferFromInteger(blen << 3);
                                                    }
                                                } 
                                                else 
                                                {
                                                    result = SBBufferUtils.cloneArray(ctx.key.FDSAY);
                                                }
                                            } 
                                            else 
                                            {
                                                result = SBBufferUtils.cloneArray(ctx.key.FDSAX);
                                            }
                                        } 
                                        else 
                                        {
                                            result = SBBufferUtils.cloneArray(ctx.key.FDSAG);
                                        }
                                    } 
                                    else 
                                    {
                                        result = SBBufferUtils.cloneArray(ctx.key.FDSAQ);
                                    }
                                } 
                                else 
                                {
                                    result = SBBufferUtils.cloneArray(ctx.key.FDSAP);
                                }
                            } 
                            else 
                            {
                                result = SBBufferUtils.cloneArray(ctx.key.FRSAE);
                            }
                        } 
                        else 
                        {
                            result = SBBufferUtils.cloneArray(ctx.key.FRSAM);
                        }
                    } 
                    else 
                    {
                        // The raw-key flag comes back as a boolean buffer.
                        result = SBCryptoProvUtils.getBufferFromBool(ctx.key.FRawPublicKey);
                    }
                } 
                else 
                {
                    // The key format property always answers with the PKCS#1 key format constant.
                    result = TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_RSA_KEYFORMAT_PKCS1);
                }
            } 
            else 
            {
                // Identifiers are returned as the bytes of the stored identifier strings.
                result = SBUtils.bytesOfString(ctx.key.FPublicUniqueIdentifier);
            }
        } 
        else 
        {
            result = SBUtils.bytesOfString(ctx.key.FUniqueIdentifier);
        }
        // The base point is not part of the chain above. It is checked separately and replaces the
        // result only when FECBP is non-empty, so an unset base point returns defaultValue.
        if (SBBufferUtils.compareContent(propID, SBCryptoProv.SB_KEYPROP_EC_BP) && (FECBP != null ? FECBP.length : 0) > 0)
            result = SBBufferUtils.cloneArray(FECBP);
        return result;
    }

    /**
     * Stores a property in the matching field; names that are not listed are ignored. Setting the
     * KMIP unique identifier rebinds the object: reset drops the current state, and reloadKeys
     * loads that server object together with its associated key. ID and MGF are handled by a
     * second test after the main chain.
     */
    @Override
    public void setKeyProp(byte[] propName, byte[] propValue)
    {
        if (SBBufferUtils.compareContent(propName,
                SBCryptoProv.SB_KEYPROP_KMIP_UNIQUEIDENTIFIER)) {
            reset();
            reloadKeys(SBUtils.stringOfBytes(propValue), "");
        } else if (SBBufferUtils.compareContent(propName,
                SBCryptoProv.SB_KEYPROP_RSA_RAWKEY)) {
            FRawPublicKey = SBCryptoProvUtils.getBoolFromBuffer(propValue,
                    false);
        } else if (SBBufferUtils.compareContent(propName,
                SBCryptoProv.SB_KEYPROP_DSA_P)) {
            // DSA P, Q, G and Y are copied, so later changes by the caller do not reach the key.
            // importPublic depends on these for P, Q and G.
            FDSAP = SBBufferUtils.cloneArray(propValue);
        } else if (SBBufferUtils.compareContent(propName,
                SBCryptoProv.SB_KEYPROP_DSA_Q)) {
            FDSAQ = SBBufferUtils.cloneArray(propValue);
        } else if (SBBufferUtils.compareContent(propName,
                SBCryptoProv.SB_KEYPROP_DSA_G)) {
            FDSAG = SBBufferUtils.cloneArray(propValue);
        } else if (SBBufferUtils.compareContent(propName,
                SBCryptoProv.SB_KEYPROP_DSA_Y)) {
            FDSAY = SBBufferUtils.cloneArray(propValue);
        } else if (SBBufferUtils.compareContent(propName,
                SBCryptoProv.SB_KEYPROP_EC_CURVE)) {
            // The curve can be set as an OID or as an integer constant. generatePublicKeys and the
            // KMIP curve mapping read the integer through getCurve.
            FDomainParameters.setCurveOID(propValue);
        } else if (SBBufferUtils.compareContent(propName,
                SBCryptoProv.SB_KEYPROP_EC_CURVE_INT)) {
            FDomainParameters
                    .setCurve(SBCryptoProvUtils.getIntegerPropFromBuffer(
                            propValue, 0));
        } else if (SBBufferUtils.compareContent(propName,
                SBCryptoProv.SB_KEYPROP_EC_FIELD)) {
            // Only the custom field OID is accepted, stored as 24832; any other OID throws 88069.
            if (!SBBufferUtils.compareContent(propValue,
                    SBConstants.SB_OID_FLD_CUSTOM)) {
                throw new EElKMIPCryptoProviderError(
                        88069,
                        "Message contains unknown field(s)");
            }
            FDomainParameters.setField(24832);
        } else if (SBBufferUtils.compareContent(propName,
                SBCryptoProv.SB_KEYPROP_EC_FIELD_INT)) {
            FDomainParameters
                    .setField(SBCryptoProvUtils.getIntegerPropFromBuffer(
                            propValue, 0));
        } else if (SBBufferUtils.compareContent(propName,
                SBCryptoProv.SB_KEYPROP_EC_FIELD_TYPE)) {
            // The two field type OIDs map to 24577 and 24578, and any other OID throws 88069. The
            // integer form below is stored without a check.
            if (SBBufferUtils.compareContent(propValue, SBConstants.SB_OID_FLD_TYPE_FP)) {
                FDomainParameters.setFieldType(24577);
            } else if (SBBufferUtils.compareContent(propValue, SBConstants.SB_OID_FLD_TYPE_F2M)) {
                FDomainParameters.setFieldType(24578);
            } else {
                throw new EElKMIPCryptoProviderError(
                        88069,
                        "Message contains unknown field(s)");
            }
        } else if (SBBufferUtils.compareContent(propName,
                SBCryptoProv.SB_KEYPROP_EC_FIELD_TYPE_INT)) {
            FDomainParameters
                    .setFieldType(SBCryptoProvUtils.getIntegerPropFromBuffer(
                            propValue, 0));
        } else if (SBBufferUtils.compareContent(propName,
                SBCryptoProv.SB_KEYPROP_EC_P)) {
            FDomainParameters.setP(SBBufferUtils.cloneArray(propValue));
        } else if (SBBufferUtils.compareContent(propName,
                SBCryptoProv.SB_KEYPROP_EC_M)) {
            FDomainParameters.setM(SBCryptoProvUtils
                    .getIntegerPropFromBuffer(propValue, 0));
        } else if (SBBufferUtils.compareContent(propName,
                SBCryptoProv.SB_KEYPROP_EC_K1)) {
            FDomainParameters.setK1(SBCryptoProvUtils
                    .getIntegerPropFromBuffer(propValue, 0));
        } else if (SBBufferUtils.compareContent(propName,
                SBCryptoProv.SB_KEYPROP_EC_K2)) {
            FDomainParameters.setK2(SBCryptoProvUtils
                    .getIntegerPropFromBuffer(propValue, 0));
        } else if (SBBufferUtils.compareContent(propName,
                SBCryptoProv.SB_KEYPROP_EC_K3)) {
            FDomainParameters.setK3(SBCryptoProvUtils
                    .getIntegerPropFromBuffer(propValue, 0));
        } else if (SBBufferUtils.compareContent(propName,
                SBCryptoProv.SB_KEYPROP_EC_A)) {
            FDomainParameters.setA(SBBufferUtils.cloneArray(propValue));
        } else if (SBBufferUtils.compareContent(propName,
                SBCryptoProv.SB_KEYPROP_EC_B)) {
            FDomainParameters.setB(SBBufferUtils.cloneArray(propValue));
        } else if (SBBufferUtils.compareContent(propName,
                SBCryptoProv.SB_KEYPROP_EC_N)) {
            FDomainParameters.setN(SBBufferUtils.cloneArray(propValue));
        } else if (SBBufferUtils.compareContent(propName,
                SBCryptoProv.SB_KEYPROP_EC_H)) {
            FDomainParameters.setH(SBCryptoProvUtils
                    .getIntegerPropFromBuffer(propValue, 0));
        } else if (SBBufferUtils.compareContent(propName,
                SBCryptoProv.SB_KEYPROP_EC_X)) {
            FDomainParameters.setX(SBBufferUtils.cloneArray(propValue));
        } else if (SBBufferUtils.compareContent(propName,
                SBCryptoProv.SB_KEYPROP_EC_Y)) {
            FDomainParameters.setY(SBBufferUtils.cloneArray(propValue));
        } else if (SBBufferUtils.compareContent(propName,
                SBCryptoProv.SB_KEYPROP_EC_SEED)) {
            FDomainParameters.setSeed(SBBufferUtils.cloneArray(propValue));
        } else if (SBBufferUtils.compareContent(propName,
                SBCryptoProv.SB_KEYPROP_EC_COMPRESS_POINTS)) {
            FCompressPoints = SBCryptoProvUtils.getBoolFromBuffer(propValue,
                    false);
        } else if (SBBufferUtils.compareContent(propName,
                SBCryptoProv.SB_KEYPROP_EC_HYBRID_POINTS)) {
            FHybridPoints = SBCryptoProvUtils.getBoolFromBuffer(propValue,
                    false);
        } else if (SBBufferUtils.compareContent(propName,
                SBCryptoProv.SB_KEYPROP_EC_Q)) {
            FECQ = SBBufferUtils.cloneArray(propValue);
        } else if (SBBufferUtils.compareContent(propName,
                SBCryptoProv.SB_KEYPROP_EC_D)) {
            FECD = SBBufferUtils.cloneArray(propValue);
        } else if (SBBufferUtils.compareContent(propName,
                SBCryptoProv.SB_KEYPROP_EC_BP)) {
            // The base point goes into FECBP, which getKeyProp and exportECParameters read back;
            // importECParameters also stores it through this branch.
            FECBP = SBBufferUtils.cloneArray(propValue);
        }

        // The ID is kept locally and, when an identifier is bound, written to the server objects
        // through setKeyID.
        if (SBBufferUtils.compareContent(propName, SBCryptoProv.SB_KEYPROP_ID)) {
            setKeyID(propValue);
        } else if (SBBufferUtils.compareContent(propName,
                SBCryptoProv.SB_KEYPROP_MGF_ALGORITHM)) {
            // MGF OIDs are converted to an algorithm constant, with false passed on to
            // getAlgorithmByOID.
            FMGFAlgorithm = SBConstants.getAlgorithmByOID(propValue, false);
        }
    }

    /**
     * Reads an attribute from the server, using the secret identifier when set and the public one
     * otherwise. With neither bound, it returns an empty array without a session call. isPublic is
     * not consulted.
     */
    @Override
    public byte[] getKeyAttribute(byte[] attributeName,
            TSBBoolean isPublic,
            byte[] attributeIndex)
    {
        byte[] result = new byte[0];
        if (!(SBStrUtils.stringIsEmpty(FUniqueIdentifier) && SBStrUtils
                .stringIsEmpty(FPublicUniqueIdentifier))) {
            TElKMIPSession session =
                    (TElKMIPSession) ((TElKMIPCryptoProvider) FCryptoProvider).FKMIPSession;
            result =
                    SBStrUtils.stringIsEmpty(FUniqueIdentifier) ? session
                            .getAttributeValue(FPublicUniqueIdentifier,
                                    attributeName, attributeIndex) : session
                            .getAttributeValue(FUniqueIdentifier, attributeName,
                                    attributeIndex);
        }
        return result;
    }

    /**
     * Writes the attribute to every bound object, secret and public alike, through
     * addEditAttribute. With no identifiers nothing is sent, so values set before registration
     * live only in local fields such as FKeyID.
     */
    @Override
    public void setKeyAttribute(byte[] attributeName,
            byte[] attributeValue,
            boolean isPublic)
    {
        if (!(SBStrUtils.stringIsEmpty(FUniqueIdentifier) && SBStrUtils
                .stringIsEmpty(FPublicUniqueIdentifier))) {
            TElKMIPSession session =
                    (TElKMIPSession) ((TElKMIPCryptoProvider) FCryptoProvider).FKMIPSession;
            if (!SBStrUtils.stringIsEmpty(FUniqueIdentifier)) {
                session.addEditAttribute(FUniqueIdentifier, attributeName,
                        attributeValue);
            }

            if (!SBStrUtils.stringIsEmpty(FPublicUniqueIdentifier)) {
                session.addEditAttribute(FPublicUniqueIdentifier,
                        attributeName, attributeValue);
            }
        }
    }

    /**
     * Changing the algorithm and preparing for encryption or signing are not offered by this key
     * type; all three methods always throw 88066.
     */
    @Override
    public void changeAlgorithm(int newAlgorithm)
    {
        throw new EElKMIPCryptoProviderError(
                88066,
                "Feature not available");
    }

    @Override
    public void prepareForEncryption(boolean onProvider)
    {
        throw new EElKMIPCryptoProviderError(
                88066,
                "Unsupported feature");
    }

    @Override
    public void prepareForSigning(boolean onProvider)
    {
        throw new EElKMIPCryptoProviderError(
                88066,
                "Unsupported feature");
    }

	/**
	 * Compares the algorithm-specific components of two keys, private ones included, read through
	 * getKeyProp. Different algorithms give false. A secret key on either side that cannot be
	 * exported throws 88107 instead of being compared. Algorithms other than the RSA, DSA and EC
	 * values give false.
	 */
	@Override
	public boolean equals(TElCustomCryptoKey key, boolean ignoreAux, TElCPParameters CryptoProviderParameters)
	{
		boolean result = false;

		SBUtils.emptyArray();
		SBUtils.emptyArray();

		byte[] Buf2;
		byte[] ownProp;
		boolean M;
		boolean E;

		if ((key.getAlgorithm() != getAlgorithm())) {
			return result;
		}

		if (key.getIsSecret() && !(key.getIsExportable()) || getIsSecret() && !getIsExportable()) {
			throw new EElKMIPCryptoProviderError(88107, "Failed to export secret key");
		}

		// RSA
		if (getAlgorithm() == 29697) {
			// RSA requires equal MGF OIDs and key formats, then an equal modulus, public exponent
			// and RSA_D property. The steps are chained with &&, so the first mismatch decides the
			// result.
			M = SBBufferUtils.compareContent(
					this.getKeyProp(
						TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_MGF_ALGORITHM), null
					),
					key.getKeyProp(
						TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_MGF_ALGORITHM),
						null
					)
			);
			M = M && SBBufferUtils.compareContent(
					this.getKeyProp(
						TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_KEYFORMAT),
						null
					),
					key.getKeyProp(
						TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_KEYFORMAT),
						null
					)
			);
			// The other key's values are read through its own getKeyProp, so any
			// TElCustomCryptoKey that answers the same property identifiers can be compared.
			Buf2 = key.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_RSA_M), null);
			// Lengths are compared before compareMem, which reads this key's length from both
			// arrays; a 256-byte modulus against a 257-byte one fails at the length test without
			// reading past either array.
			M = M && (Buf2 != null ? Buf2.length : 0) == (this.FRSAM != null ? this.FRSAM.length : 0)
					&& SBBufferUtils.compareMem(this.FRSAM, 0, Buf2, 0, (this.FRSAM != null ? this.FRSAM.length : 0));
			Buf2 = key.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_RSA_E), null);
			E = M && (Buf2 != null ? Buf2.length : 0) == (this.FRSAE != null ? this.FRSAE.length : 0)
					&& SBBufferUtils.compareMem(this.FRSAE, 0, Buf2, 0, (this.FRSAE != null ? this.FRSAE.length : 0));
			Buf2 = key.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_RSA_D), null);
			ownProp = this.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_RSA_D), null);

			return E && (Buf2 != null ? Buf2.length : 0) == (ownProp != null ? ownProp.length : 0)
					&& SBBufferUtils.compareMem(ownProp, 0, Buf2, 0, (ownProp != null ? ownProp.length : 0));

		// DSA
		} else if (getAlgorithm() == 29698) {
			Buf2 = key.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_P), null);
			M = (Buf2 != null ? Buf2.length : 0) == (this.FDSAP != null ? this.FDSAP.length : 0)
					&& SBBufferUtils.compareMem(this.FDSAP, 0, Buf2, 0, (this.FDSAP != null ? this.FDSAP.length : 0));

			Buf2 = key.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_Q), null);
			M = M && (Buf2 != null ? Buf2.length : 0) == (this.FDSAQ != null ? this.FDSAQ.length : 0)
					&& SBBufferUtils.compareMem(this.FDSAQ, 0, Buf2, 0, (this.FDSAQ != null ? this.FDSAQ.length : 0));

			Buf2 = key.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_G), null);
			M = M && (Buf2 != null ? Buf2.length : 0) == (this.FDSAG != null ? this.FDSAG.length : 0)
					&& SBBufferUtils.compareMem(this.FDSAG, 0, Buf2, 0, (this.FDSAG != null ? this.FDSAG.length : 0));

			// X is read through getKeyProp on both sides, so a public-only key, whose FDSAX is
			// empty, matches only a key whose X is also empty.
			Buf2 = key.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_X), null);
			ownProp = this.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_X), null);

			M = M && (Buf2 != null ? Buf2.length : 0) == (ownProp != null ? ownProp.length : 0)
					&& SBBufferUtils.compareMem(ownProp, 0, Buf2, 0, (ownProp != null ? ownProp.length : 0));
			Buf2 = key.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_Y), null);
			return M && (Buf2 != null ? Buf2.length : 0) == (this.FDSAY != null ? this.FDSAY.length : 0)
					&& SBBufferUtils.compareMem(this.FDSAY, 0, Buf2, 0, (this.FDSAY != null ? this.FDSAY.length : 0));

		// ECDSA or ECDH
		} else if(FAlgorithm == 29701 || FAlgorithm == 29702)
		{
			// EC compares the curve constant, then P, A, B, N, X and Y of the domain parameters,
			// and finally Q and d.
			M = SBBufferUtils.compareContent(
				this.getKeyProp(
					TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_CURVE_INT), null),
				key.getKeyProp(
					TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_CURVE_INT),
					null
					)
			);

			// Each domain value is tested in two steps; once the length test fails, && skips the
			// compareMem call.
			Buf2 = key.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_P), null);
			M = M && (Buf2 != null ? Buf2.length : 0) == (this.FDomainParameters.getP() != null ? this.FDomainParameters.getP().length : 0);

			M = M && SBBufferUtils.compareMem(this.FDomainParameters.getP(), 0, Buf2, 0, (this.FDomainParameters.getP() != null ? this.FDomainParameters.getP().length : 0));

			Buf2 = key.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_A), null);
			M = M && (Buf2 != null ? Buf2.length : 0) == (this.FDomainParameters.getA() != null ? this.FDomainParameters.getA().length : 0);

			M = M && SBBufferUtils.compareMem(this.FDomainParameters.getA(), 0, Buf2, 0, (this.FDomainParameters.getA() != null ? this.FDomainParameters.getA().length : 0));

			Buf2 = key.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_B), null);
			M = M && (Buf2 != null ? Buf2.length : 0) == (this.FDomainParameters.getB() != null ? this.FDomainParameters.getB().length : 0);

			M = M && SBBufferUtils.compareMem(this.FDomainParameters.getB(), 0, Buf2, 0, (this.FDomainParameters.getB() != null ? this.FDomainParameters.getB().length : 0));

			Buf2 = key.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_N), null);
			M = M && (Buf2 != null ? Buf2.length : 0) == (this.FDomainParameters.getN() != null ? this.FDomainParameters.getN().length : 0);

			M = M && SBBufferUtils.compareMem(this.FDomainParameters.getN(), 0, Buf2, 0,
				(this.FDomainParameters.getN() != null ? this.FDomainParameters.getN().length : 0));

			Buf2 = key.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_X), null);
			M = M && (Buf2 != null ? Buf2.length : 0) == (this.FDomainParameters.getX() != null ? this.FDomainParameters.getX().length : 0);

			M = M && SBBufferUtils.compareMem(this.FDomainParameters.getX(), 0, Buf2, 0,
				(this.FDomainParameters.getX() != null ? this.FDomainParameters.getX().length : 0));

			Buf2 = key.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_Y), null);
			M = M && (Buf2 != null ? Buf2.length : 0) == (this.FDomainParameters.getY() != null ? this.FDomainParameters.getY().length : 0);

			M = M && SBBufferUtils.compareMem(this.FDomainParameters.getY(), 0, Buf2, 0,
				(this.FDomainParameters.getY() != null ? this.FDomainParameters.getY().length : 0));

			Buf2 = key.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_Q), null);
			M = M && (Buf2 != null ? Buf2.length : 0) == (this.FECQ != null ? this.FECQ.length : 0)
					&& SBBufferUtils.compareMem(this.FECQ, 0, Buf2, 0, (this.FECQ != null ? this.FECQ.length : 0));

			Buf2 = key.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_D), null);
			return M && (Buf2 != null ? Buf2.length : 0) == (this.FECD != null ? this.FECD.length : 0)
					&& SBBufferUtils.compareMem(this.FECD, 0, Buf2, 0, (this.FECD != null ? this.FECD.length : 0));
		}
		return result;

	}

    /**
     * Checks whether key has the same public part: for RSA the MGF, key format, modulus and
     * exponent; for DSA P, Q, G and Y; for EC the curve constant, P, A, B, N, base point X and Y,
     * and Q. Private values are not compared, so a public key matches its private partner. Each
     * failing check returns false at once.
     */
    @Override
    public boolean matches(TElCustomCryptoKey key, TElCPParameters parameters) {
        boolean result = false;
        SBUtils.emptyArray();

        if (key.getAlgorithm() != getAlgorithm()) {
            return result;
        }

        switch (getAlgorithm()) {
        case 29697: // RSA
            {
                /* Key format and MGF */
                if (!(SBBufferUtils.compareContent(getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_MGF_ALGORITHM), null), key.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_MGF_ALGORITHM), null))
                        && SBBufferUtils.compareContent(getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_KEYFORMAT), null), key.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_KEYFORMAT), null)))) {
                    return result;
                }

                /* Modulus */
                {
                    byte[] val = key.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_RSA_M), null);
                    if (!((val != null ? val.length : 0) == (FRSAM != null ? FRSAM.length : 0)
                            && SBBufferUtils.compareMem(FRSAM, 0, val, 0, FRSAM != null ? FRSAM.length : 0))) {
                        return result;

                    }

                }

                /* Public exponent */
                {
                    byte[] val = key.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_RSA_E), null);
                    if (!((val != null ? val.length : 0) == (FRSAE != null ? FRSAE.length : 0)
                            && SBBufferUtils.compareMem(FRSAE, 0, val, 0, FRSAE != null ? FRSAE.length : 0))) {
                        return result;

                    }

                }

            }
            break;
        // A Java switch selects labels regardless of their order, so DSA still reaches its own
        // case below. This default branch handles EC and rejects every other algorithm.
        default:
            {
                // Only elliptic curve keys are compared here; any other algorithm does not match
                if (FAlgorithm != 29701 && FAlgorithm != 29702) {
                    return result;
                }

                /* Curve, equation parameters */
                if (SBBufferUtils.compareContent(getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_CURVE_INT), null), key.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_CURVE_INT), null))) {
                    // The equation parameters are checked only after the curve constants agree;
                    // differing constants fail at once in the else branch.
                    byte[] val = key.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_P), null);
                    if (!((val != null ? val.length : 0) == (FDomainParameters.getP() != null ? FDomainParameters.getP().length : 0)
                            && SBBufferUtils.compareMem(FDomainParameters.getP(), 0, val, 0, FDomainParameters.getP() != null ? FDomainParameters.getP().length : 0))) {
                        return result;
                    }

                    val = key.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_A), null);
                    if (!((val != null ? val.length : 0) == (FDomainParameters.getA() != null ? FDomainParameters.getA().length : 0)
                            && SBBufferUtils.compareMem(FDomainParameters.getA(), 0, val, 0, FDomainParameters.getA() != null ? FDomainParameters.getA().length : 0))) {
                        return result;
                    }

                    val = key.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_B), null);
                    if (!((val != null ? val.length : 0) == (FDomainParameters.getB() != null ? FDomainParameters.getB().length : 0)
                            && SBBufferUtils.compareMem(FDomainParameters.getB(), 0, val, 0, FDomainParameters.getB() != null ? FDomainParameters.getB().length : 0))) {
                        return result;
                    }

                    val = key.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_N), null);
                    if (!((val != null ? val.length : 0) == (FDomainParameters.getN() != null ? FDomainParameters.getN().length : 0)
                            && SBBufferUtils.compareMem(FDomainParameters.getN(), 0, val, 0, FDomainParameters.getN() != null ? FDomainParameters.getN().length : 0))) {
                        return result;
                    }

                } else {
                    return result;
                }

                /* Base point */
                {
                    byte[] val = key.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_X), null);
                    if (!((val != null ? val.length : 0) == (FDomainParameters.getX() != null ? FDomainParameters.getX().length : 0)
                            && SBBufferUtils.compareMem(FDomainParameters.getX(), 0, val, 0, FDomainParameters.getX() != null ? FDomainParameters.getX().length : 0))) {
                        return result;
                    }

                    val = key.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_Y), null);
                    if (!((val != null ? val.length : 0) == (FDomainParameters.getY() != null ? FDomainParameters.getY().length : 0)
                            && SBBufferUtils.compareMem(FDomainParameters.getY(), 0, val, 0, FDomainParameters.getY() != null ? FDomainParameters.getY().length : 0))) {
                        return result;
                    }

                }

                /* Public key */
                {
                    byte[] val = key.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_Q), null);
                    if (!((val != null ? val.length : 0) == (FECQ != null ? FECQ.length : 0)
                            && SBBufferUtils.compareMem(FECQ, 0, val, 0, FECQ != null ? FECQ.length : 0))) {
                        return result;
                    }

                }

            }
            break;
        case 29698: // DSA
            {
                /* Group parameters */
                {
                    byte[] val = key.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_P), null);
                    if (!((val != null ? val.length : 0) == (FDSAP != null ? FDSAP.length : 0)
                            && SBBufferUtils.compareMem(FDSAP, 0, val, 0, FDSAP != null ? FDSAP.length : 0))) {
                        return result;
                    }

                    val = key.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_Q), null);
                    if (!((val != null ? val.length : 0) == (FDSAQ != null ? FDSAQ.length : 0)
                            && SBBufferUtils.compareMem(FDSAQ, 0, val, 0, FDSAQ != null ? FDSAQ.length : 0))) {
                        return result;
                    }

                    val = key.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_G), null);
                    if (!((val != null ? val.length : 0) == (FDSAG != null ? FDSAG.length : 0)
                            && SBBufferUtils.compareMem(FDSAG, 0, val, 0, FDSAG != null ? FDSAG.length : 0))) {
                        return result;
                    }

                }

                /* Public key */
                {
                    byte[] val = key.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_Y), null);
                    if (!((val != null ? val.length : 0) == (FDSAY != null ? FDSAY.length : 0)
                            && SBBufferUtils.compareMem(FDSAY, 0, val, 0, FDSAY != null ? FDSAY.length : 0))) {
                        return result;
                    }

                }

            }
            break;
        }

        // Reached only when every check for the algorithm has passed.
        result = true;
        return result;
    }

    /**
     * Reads the object from the session using the algorithm and the private/public selector, and
     * returns the cryptographic length from its key block. An object that is not a symmetric,
     * private or public key object throws 88102.
     */
    protected final int getKeyBits(String keyId, boolean privKey) {
        int keyBits = 0;
        TElKMIPSession session = ((TElKMIPSession)((TElKMIPCryptoProvider)FCryptoProvider).FKMIPSession);
        TElKMIPObject keyObject = session.readKey(keyId, FAlgorithm, privKey);
        if (keyObject instanceof TElKMIPSymmetricKeyObject) {
            keyBits = ((TElKMIPSymmetricKeyObject)keyObject).getKeyBlock().getCryptographicLength();
        } else if (keyObject instanceof TElKMIPPrivateKeyObject) {
            keyBits = ((TElKMIPPrivateKeyObject)keyObject).getKeyBlock().getCryptographicLength();
        } else if (keyObject instanceof TElKMIPPublicKeyObject) {
            keyBits = ((TElKMIPPublicKeyObject)keyObject).getKeyBlock().getCryptographicLength();
        } else {
            throw new EElKMIPCryptoProviderError(88102, "Object is not a key");
        }

        return keyBits;
    }

    /**
     * The server creates the key and returns its identifier through the one-element array.
     * reloadKeys then binds it and loads FAlgorithm and FValue from the server object.
     */
    protected final void generateSymmetricKey(int keyBits) {
        String[] keyId = new String[1];
        TElKMIPSession session = ((TElKMIPSession)((TElKMIPCryptoProvider)FCryptoProvider).FKMIPSession);
        keyId[0] = "";
        session.createKey(FAlgorithm, keyBits, keyId);
        reloadKeys(keyId[0], "");
    }

    /**
     * The curve from FDomainParameters is passed for every algorithm. reloadKeys then loads the
     * private object with the public one as its given partner, so no lookup happens and
     * FNotDestroyPublic keeps the value reset gave it.
     */
    protected final void generatePublicKeys(int keyBits) {
        String[] privateKeyId = new String[1];
        String[] publicKeyId = new String[1];
        TElKMIPSession session = ((TElKMIPSession)((TElKMIPCryptoProvider)FCryptoProvider).FKMIPSession);
        privateKeyId[0] = "";
        publicKeyId[0] = "";
        session.createKeyPair(FAlgorithm, keyBits, FDomainParameters.getCurve(), privateKeyId, publicKeyId);
        reloadKeys(privateKeyId[0], publicKeyId[0]);
    }

    /**
     * Registers the object under the current FKeyID and returns the server identifier placed in
     * the holder.
     */
    protected final String registerKey(TElKMIPObject keyObject) {
        String keyId;
        TElKMIPSession session = ((TElKMIPSession)((TElKMIPCryptoProvider)FCryptoProvider).FKMIPSession);
        String[] id = new String[1];
        id[0] = "";
        session.registerObject(keyObject, FKeyID, id);
        keyId = id[0];
        return keyId;
    }

    /**
     * Copies private components from a KMIP value into the fields according to its concrete type;
     * other value types leave the fields unchanged. RSA components go through truncateZeros with
     * their full length. EC sets the curve from the KMIP code and copies d. DSA fills P, Q, G and
     * X.
     */
    protected final void reloadPrivateKeyInfo(TElKMIPPrivateKeyObject keyObject) {
        TElKMIPKeyValue keyValue = null;

        keyValue = keyObject.getKeyBlock().getKeyValue();
        if (keyValue instanceof TElKMIPTransparentRSAPrivateKeyValue) {
            TElKMIPTransparentRSAPrivateKeyValue rsaKey = ((TElKMIPTransparentRSAPrivateKeyValue)keyValue);
            /* Modulus */
            FRSAM = SBCryptoProvKMIP.truncateZeros(rsaKey.getModulus(), (rsaKey.getModulus() != null ? rsaKey.getModulus().length : 0));
            /* Public exponent */
            FRSAE = SBCryptoProvKMIP.truncateZeros(rsaKey.getPublicExponent(), (rsaKey.getPublicExponent() != null ? rsaKey.getPublicExponent().length : 0));
            /* Private exponent */
            FRSAPE = SBCryptoProvKMIP.truncateZeros(rsaKey.getPrivateExponent(), (rsaKey.getPrivateExponent() != null ? rsaKey.getPrivateExponent().length : 0));
            /* Modulus factors */
            FRSAP = SBCryptoProvKMIP.truncateZeros(rsaKey.getP(), (rsaKey.getP() != null ? rsaKey.getP().length : 0));
            FRSAQ = SBCryptoProvKMIP.truncateZeros(rsaKey.getQ(), (rsaKey.getQ() != null ? rsaKey.getQ().length : 0));
            /* Factor CRT exponents */
            FRSAEP = SBCryptoProvKMIP.truncateZeros(rsaKey.getPrimeExponentP(), (rsaKey.getPrimeExponentP() != null ? rsaKey.getPrimeExponentP().length : 0));
            FRSAEQ = SBCryptoProvKMIP.truncateZeros(rsaKey.getPrimeExponentQ(), (rsaKey.getPrimeExponentQ() != null ? rsaKey.getPrimeExponentQ().length : 0));
            /* Factor CRT coefficient */
            FRSAC = SBCryptoProvKMIP.truncateZeros(rsaKey.getCRTCoefficient(), (rsaKey.getCRTCoefficient() != null ? rsaKey.getCRTCoefficient().length : 0));
        } else if (keyValue instanceof TElKMIPTransparentECPrivateKeyValue) {
            // The curve constant is derived from the KMIP recommended curve code, replacing any
            // curve set earlier by property.
            TElKMIPTransparentECPrivateKeyValue ecKey = ((TElKMIPTransparentECPrivateKeyValue)keyValue);
            /* Curve */
            FDomainParameters.setCurve(SBKMIPCommon.ellipticCurveFromKMIP(ecKey.getRecommendedCurve()));
            /* Private key */
            FECD = SBBufferUtils.cloneArray(ecKey.getD());
        } else if (keyValue instanceof TElKMIPTransparentDSAPrivateKeyValue) {
            // Only P, Q, G and X are taken here; FDSAY is filled by reloadPublicKeyInfo.
            TElKMIPTransparentDSAPrivateKeyValue dsaKey = (TElKMIPTransparentDSAPrivateKeyValue)keyValue;
            FDSAP = SBBufferUtils.cloneArray(dsaKey.getP());
            FDSAQ = SBBufferUtils.cloneArray(dsaKey.getQ());
            FDSAG = SBBufferUtils.cloneArray(dsaKey.getG());
            FDSAX = SBBufferUtils.cloneArray(dsaKey.getX());
        }

    }

    /**
     * Public counterpart of reloadPrivateKeyInfo: RSA modulus and exponent, EC curve and point, or
     * DSA P, Q, G and Y, with other value types ignored.
     */
    protected final void reloadPublicKeyInfo(TElKMIPPublicKeyObject keyObject) {
        TElKMIPKeyValue keyValue = null;

        keyValue = keyObject.getKeyBlock().getKeyValue();
        if (keyValue instanceof TElKMIPTransparentRSAPublicKeyValue) {
            TElKMIPTransparentRSAPublicKeyValue rsaKey = ((TElKMIPTransparentRSAPublicKeyValue)keyValue);
            /* Modulus */
            FRSAM = SBCryptoProvKMIP.truncateZeros(rsaKey.getModulus(), (rsaKey.getModulus() != null ? rsaKey.getModulus().length : 0));
            /* Public exponent */
            FRSAE = SBCryptoProvKMIP.truncateZeros(rsaKey.getPublicExponent(), (rsaKey.getPublicExponent() != null ? rsaKey.getPublicExponent().length : 0));
        } else if (keyValue instanceof TElKMIPTransparentECPublicKeyValue) {
            TElKMIPTransparentECPublicKeyValue ecKey = ((TElKMIPTransparentECPublicKeyValue)keyValue);
            /* Curve */
            FDomainParameters.setCurve(SBKMIPCommon.ellipticCurveFromKMIP(ecKey.getRecommendedCurve()));
            /* Public key */
            FECQ = SBBufferUtils.cloneArray(ecKey.getQString());
        } else if (keyValue instanceof TElKMIPTransparentDSAPublicKeyValue) {
            TElKMIPTransparentDSAPublicKeyValue dsaKey = (TElKMIPTransparentDSAPublicKeyValue)keyValue;
            FDSAP = SBBufferUtils.cloneArray(dsaKey.getP());
            FDSAQ = SBBufferUtils.cloneArray(dsaKey.getQ());
            FDSAG = SBBufferUtils.cloneArray(dsaKey.getG());
            FDSAY = SBBufferUtils.cloneArray(dsaKey.getY());
        }

    }

  /**
   * Loads information for the existing key and, for asymmetric keys, for its
   * associated key.
   *
   * In:
   *   UniqueIdentifier - the unique identifier of the existing key.
   *   PrivateUniqueIdentifier - the unique identifier of the associated key;
   *     if empty, the associated key is looked up in the session.
   *
   * Returns:
   *   Nothing.
   */
  protected final void reloadKeys(String UniqueIdentifier, String PrivateUniqueIdentifier) {
    boolean SymmetricKey;
    TSBInteger len;
    TElKMIPSession ElKMIPSession;
    TElKMIPObject obj;
    TElKMIPObject objl;

    len = new TSBInteger();

    // An empty identifier does nothing and leaves the current identifiers in place.
    if (!SBStrUtils.stringIsEmpty(UniqueIdentifier)) {
      // Both identifiers are cleared first and set again only for objects that load, so if a read
      // throws, only the identifiers assigned before the failure remain.
      FUniqueIdentifier = "";
      FPublicUniqueIdentifier = "";
      ElKMIPSession = (TElKMIPSession) ((TElKMIPCryptoProvider) (FCryptoProvider)).FKMIPSession;
      // The object's type decides the path: a symmetric object sets FValue, while a private or
      // public object sets the algorithm from its KMIP algorithm and fills the matching fields.
      obj = ElKMIPSession.readUnknownTypeKey(UniqueIdentifier);
      SymmetricKey = obj instanceof TElKMIPSymmetricKeyObject;
      if (!SymmetricKey) {
        if (obj instanceof TElKMIPPrivateKeyObject) {
          objl = obj;
          // The KMIP algorithm of the loaded object overrides FAlgorithm, so later switches follow
          // the server's algorithm.
          FAlgorithm = SBKMIPCommon.publicKeyAlgorithmFromKMIP(((TElKMIPPrivateKeyObject) objl).getKeyBlock().getCryptographicAlgorithm());
          reloadPrivateKeyInfo(((TElKMIPPrivateKeyObject) objl));
          FUniqueIdentifier = UniqueIdentifier;
        } else if (obj instanceof TElKMIPPublicKeyObject) {
          objl = obj;
          FAlgorithm = SBKMIPCommon.publicKeyAlgorithmFromKMIP(((TElKMIPPublicKeyObject) objl).getKeyBlock().getCryptographicAlgorithm());
          reloadPublicKeyInfo(((TElKMIPPublicKeyObject) objl));
          FPublicUniqueIdentifier = UniqueIdentifier;
        } else throw new EElKMIPCryptoProviderError(88102, "Object is not a key");
      } else {
        objl = obj;
        TSBInteger.assign(((TElKMIPSymmetricKeyObject) objl).getKeyBlock().getCryptographicLength()).fpcDeepCopy(len);
        FAlgorithm = SBKMIPCommon.symmetricKeyAlgorithmFromKMIP(((TElKMIPSymmetricKeyObject) objl).getKeyBlock().getCryptographicAlgorithm(), len);
        // The key value is cast to the transparent symmetric type, so only symmetric objects
        // stored in that form load here.
        FValue = SBBufferUtils.cloneArray(((TElKMIPTransparentSymmetricKeyValue) ((TElKMIPSymmetricKeyObject) objl).getKeyBlock().getKeyValue()).getKey());
        FUniqueIdentifier = UniqueIdentifier;
      }

      if (!SymmetricKey) {
        // The partner is looked up only when none was given and the loaded object did not set the
        // public identifier itself, which means a private key was loaded alone. For example,
        // reloadKeys(P, "") with P private finds P's associated key, loads it as the public half,
        // and sets FNotDestroyPublic.
        if (SBStrUtils.stringIsEmpty(PrivateUniqueIdentifier) && SBStrUtils.stringIsEmpty(FPublicUniqueIdentifier)) {
          PrivateUniqueIdentifier = ElKMIPSession.findAssociatedKey(UniqueIdentifier, obj instanceof TElKMIPPrivateKeyObject);
          FNotDestroyPublic = true;
        }

        // The partner is read and stored according to its own type, so a pair given in either
        // order ends with each identifier in its own field.
        if (!SBStrUtils.stringIsEmpty(PrivateUniqueIdentifier)) {
          objl = ElKMIPSession.readKey(PrivateUniqueIdentifier, FAlgorithm, obj instanceof TElKMIPPrivateKeyObject);
          if (objl instanceof TElKMIPPrivateKeyObject) {
            reloadPrivateKeyInfo(((TElKMIPPrivateKeyObject) objl));
            FUniqueIdentifier = PrivateUniqueIdentifier;
          } else if (objl instanceof TElKMIPPublicKeyObject) {
            reloadPublicKeyInfo(((TElKMIPPublicKeyObject) objl));
            FPublicUniqueIdentifier = PrivateUniqueIdentifier;
          } else throw new EElKMIPCryptoProviderError(88102, "Object is not a key");
        }

      }
    }
  }

  /**
   * Links an existing key to another key in the session.
   *
   * In:
   *   UniqueIdentifier - the unique identifier of the key.
   *   LinkedKeyIdentifier - the unique identifier of the key to link to.
   *
   * Returns:
   *   Nothing.
   */
  protected final void createKeyLink(String UniqueIdentifier, String LinkedKeyIdentifier) {
    TElKMIPSession ElKMIPSession;

    // Both identifiers must be non-empty; otherwise no link is requested.
    if (!SBStrUtils.stringIsEmpty(UniqueIdentifier) && !SBStrUtils.stringIsEmpty(LinkedKeyIdentifier)) {
      ElKMIPSession = (TElKMIPSession) ((TElKMIPCryptoProvider) (FCryptoProvider)).FKMIPSession;
      ElKMIPSession.createKeyLink(UniqueIdentifier, LinkedKeyIdentifier);
    }
  }

  /**
   * Removes the persistent copy of the key or key pair in question.
   *
   * In:
   *   Nothing.
   *
   * Returns:
   *   Nothing.
   */
  protected final void destroyKey() {
    TElKMIPSession ElKMIPSession;

    // Nothing is sent to the server when no identifier is bound.
    if (!(SBStrUtils.stringIsEmpty(FUniqueIdentifier) && SBStrUtils.stringIsEmpty(FPublicUniqueIdentifier))) {
      ElKMIPSession = (TElKMIPSession) ((TElKMIPCryptoProvider) (FCryptoProvider)).FKMIPSession;
      // A full pair is destroyed together unless FNotDestroyPublic is set. In that case, or when
      // only the secret identifier exists, only the secret object is destroyed, and a public-only
      // key destroys its public object. Each object is deactivated before it is destroyed.
      if (!(SBStrUtils.stringIsEmpty(FUniqueIdentifier) || SBStrUtils.stringIsEmpty(FPublicUniqueIdentifier) || FNotDestroyPublic)) {
        ElKMIPSession.deactivateObjectIfActive(FUniqueIdentifier);
        ElKMIPSession.deactivateObjectIfActive(FPublicUniqueIdentifier);
        ElKMIPSession.destroyKeyPair(FUniqueIdentifier, FPublicUniqueIdentifier);
      } else if (!SBStrUtils.stringIsEmpty(FUniqueIdentifier)) {
        ElKMIPSession.deactivateObjectIfActive(FUniqueIdentifier);
        ElKMIPSession.destroyObject(FUniqueIdentifier);
      } else {
        ElKMIPSession.deactivateObjectIfActive(FPublicUniqueIdentifier);
        ElKMIPSession.destroyObject(FPublicUniqueIdentifier);
      }

      // The identifiers are cleared afterwards, but the cached material stays until reset.
      FUniqueIdentifier = "";
      FPublicUniqueIdentifier = "";
    }
  }

  /**
   * Writes value into key's ID property
   *
   * In:
   *   ID - new ID value
   *
   * Returns:
   *   Nothing.
   */
  protected final void setKeyID(byte[] ID) {
    TSBBoolean tp;
    tp = new TSBBoolean();

    // The local copy is kept even with no object bound, so a later registerKey sends it along with
    // the new object; setKeyAttribute writes it to any identifiers bound now.
    FKeyID = SBBufferUtils.cloneArray(ID);
    setKeyAttribute(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_ID), ID, TSBBoolean.assign(tp));
  }

  /**
   * Exports EC parameters into ElAlgorithmIdentifier format.
   * These parameters are appended by the properties of the key object, including
   * the flags indicating whether compressed/hybrid point is used and so on.
   *
   * In:
   *   N/A.
   *
   * Returns:
   *   Exported parameters in ElAlgorithmIdentifier format. The caller should dispose of
   *   this value after use.
   */
  protected final TElECAlgorithmIdentifier exportECParameters() {
    TElECAlgorithmIdentifier result;

    result = new TElECAlgorithmIdentifier();

    result.setCompressPoints(FCompressPoints);
    result.setHybridPoints(FHybridPoints);
    // The field type must be 24577 or 24578; any other value throws 88070, so it has to be set
    // before any EC standard-format export.
    result.setFieldType(FDomainParameters.getFieldType());
    // 24577: prime field, 24578: characteristic-2 field
    if (result.getFieldType() == 24577) {
      result.setP(FDomainParameters.getP());
    } else if (result.getFieldType() == 24578) {
      result.setM(FDomainParameters.getM());
      result.setK1(FDomainParameters.getK1());
      result.setK2(FDomainParameters.getK2());
      result.setK3(FDomainParameters.getK3());
    } else throw new EElKMIPCryptoProviderError(88070, "Invalid key material");

    result.setCurve(FDomainParameters.getCurveOID());
    // The base point comes from getKeyProp with an empty default, so it is FECBP or an empty
    // array.
    result.setBase(getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_BP), SBUtils.emptyArray()));
    result.setX(FDomainParameters.getX());
    result.setY(FDomainParameters.getY());
    result.setA(FDomainParameters.getA());
    result.setB(FDomainParameters.getB());
    result.setN(FDomainParameters.getN());
    result.setH(FDomainParameters.getH());

    result.setSeed(FDomainParameters.getSeed());

    // The implicit flag wins: when both flags are set, only ImplicitCurve is written as true.
    if (FImplicitCurve) {
      result.setImplicitCurve(true);
      result.setSpecifiedCurve(false);
    } else if (FSpecifiedCurve) {
      result.setSpecifiedCurve(true);
      result.setImplicitCurve(false);
    } else {
      result.setImplicitCurve(false);
      result.setSpecifiedCurve(false);
    }

    return result;
  }

  /**
   * Imports EC parameters from ElAlgorithmIdentifier format.
   * These parameters are also propagated to the properties of the key object,
   * including the flags indicating whether compressed/hybrid points are used,
   * and so on.
   *
   * In:
   *   Value - parameters to load.
   *
   * Returns:
   *   Nothing.
   */
  protected final void importECParameters(TElECAlgorithmIdentifier Value) {
    // Both flags are cleared first, so a previous import does not carry over into this one.
    FImplicitCurve = false;
    FSpecifiedCurve = false;
    // An implicit curve carries no parameters, so nothing else is loaded and FDomainParameters
    // keeps its earlier contents.
    if (Value.getImplicitCurve()) {
      FImplicitCurve = true;
      return;
    }

    // A named curve sets only the OID. An explicit one copies the point flags, field data, N, H,
    // A, B, the base point and the seed.
    if (!Value.getSpecifiedCurve())
      FDomainParameters.setCurveOID(Value.getCurve());
    else {
      FSpecifiedCurve = true;
      FCompressPoints=(Value).getCompressPoints();
      FHybridPoints=(Value).getHybridPoints();
      FDomainParameters.setFieldType(Value.getFieldType());
      // 24577: prime field, 24578: characteristic-2 field
      if (Value.getFieldType() == 24577) {
        FDomainParameters.setP(Value.getP());
      } else if (Value.getFieldType() == 24578) {
        FDomainParameters.setM(Value.getM());
        FDomainParameters.setK1(Value.getK1());
        FDomainParameters.setK2(Value.getK2());
        FDomainParameters.setK3(Value.getK3());
      } else throw new EElKMIPCryptoProviderError(88070, "Invalid key material");

      FDomainParameters.setN(Value.getN());
      FDomainParameters.setH(Value.getH());
      FDomainParameters.setA(Value.getA());
      FDomainParameters.setB(Value.getB());
      // The base point goes through setKeyProp, so it lands in FECBP like any other property
      // value.
      setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_BP), Value.getBase());
      FDomainParameters.setSeed(Value.getSeed());
    }

  }

  /**
   * Estimates the size of the encoded EC parameters.
   *
   * Returns:
   *   Estimated size in bytes.
   */
  protected final int estimateECParametersSize() {
    TElECAlgorithmIdentifier alg;

    // The identifier is built only to be measured; estimateOutputSize produces the value before
    // the finally block frees it.
    alg = exportECParameters();
    try {
      return alg.estimateOutputSize();
    } finally {
      Object[] tempObj0 = {alg};
      SBUtils.freeAndNil(tempObj0);
      alg = (TElECAlgorithmIdentifier) tempObj0[0];
    }

  }

  /**
   * Exports EC parameters into ElAlgorithmIdentifier format.
   * These parameters are appended by the properties of the key object, including
   * the flags indicating whether compressed/hybrid point is used and so on.
   * A buffer is returned that contains the parameters after exporting.
   *
   * In:
   *   N/A.
   *
   * Returns:
   *   Buffer that contains exported parameters.
   */
  protected final byte[] saveECParameters() {
    byte[] result;
    int len;
    TElAlgorithmIdentifier alg;

    result = new byte[0];

    // exportECParameters can throw 88070 before the try, in which case there is nothing to free.
    alg = exportECParameters();
    try {
      // first pass obtains the required size, second pass writes the data
      {
        byte[][] buffer = new byte[1][];
        system.fpc_initialize_array_dynarr(buffer, 0);
        buffer[0] = result;
        int[] size = {0};
        alg.saveToBuffer(buffer, size);
        result = buffer[0];
        len = size[0];
      }
      // The buffer is sized from the first pass, then trimmed again to the length the second pass
      // reports.
      result = (byte[]) system.fpc_setlength_dynarr_generic(result, new byte[len], false, true);
      {
        byte[][] buffer = new byte[1][];
        system.fpc_initialize_array_dynarr(buffer, 0);
        buffer[0] = result;
        int[] size = {len};
        alg.saveToBuffer(buffer, size);
        result = buffer[0];
        len = size[0];
      }
      result = (byte[]) system.fpc_setlength_dynarr_generic(result, new byte[len], false, true);
    } finally {
      Object[] tempObj1 = {alg};
      SBUtils.freeAndNil(tempObj1);
      alg = (TElECAlgorithmIdentifier) tempObj1[0];
    }

    return result;
  }

  /**
   * Calls only the base constructor, leaving FDomainParameters unallocated and skipping reset; the
   * provider constructor is the one that prepares those fields.
   */
  public TElKMIPCryptoKey() {
    super();
  }

  /**
   * Dispatches construction to the given class: the proc var looks up
   * create__fpcvirtualclassmethod__ on ItemType by name and by (Class, TElCustomCryptoProvider)
   * parameter types, invokes it with Owner, and casts the result to TElKMIPCryptoKey.
   */
  public static TElKMIPCryptoKey create(Class<? extends TElCustomCryptoKey> ItemType, TElCustomCryptoProvider Owner) {
    VirtualClassMethodProcVar tempAPP;
    tempAPP = new VirtualClassMethodProcVar();
    new VirtualClassMethodProcVar(ItemType, "create__fpcvirtualclassmethod__", new Class[]{java.lang.Class.class, obnorix.Base.TElCustomCryptoProvider.class}).fpcDeepCopy(tempAPP);
    return tempAPP.invoke(Owner);
  }

  /* Virtual class method wrapper */
  @SuppressWarnings("unused")
  public static TElKMIPCryptoKey create__fpcvirtualclassmethod__(Class<? extends TElCustomCryptoKey> ItemType, TElCustomCryptoProvider Owner) {
    // The class argument is not used; the result is always a TElKMIPCryptoKey bound to Owner.
    return new TElKMIPCryptoKey(Owner);
  }

  /**
   * The value can change after construction, through reloadKeys or a symmetric importSecret.
   */
  @Override
  public int getAlgorithm() {
    return FAlgorithm;
  }

  /**
   * cancelPreparation, commit, persistentiate and update are no-ops for this key type.
   */
  @Override
  public void cancelPreparation() {
  }

  @Override
  public void commit(TElCPParameters tp) {
  }

  /**
   * No asynchronous work is tracked, so this always reports false.
   */
  @Override
  public boolean asyncOperationFinished() {
    return false;
  }

  /**
   * Returns the stored array itself, so changing it alters FIV and the next exportSecret output.
   */
  @Override
  public byte[] getIV() {
    return FIV;
  }

  /**
   * No container is exposed; the result is always null.
   */
  @Override
  public TElCustomCryptoKeyContainer getKeyContainer() {
    return null;
  }

  /**
   * The handle is the secret identifier, so a public-only key has an empty handle.
   */
  @Override
  public String getKeyHandle() {
    return FUniqueIdentifier;
  }

  @Override
  public void persistentiate(TElCPParameters tp) {
  }

  @Override
  public void update(TElCPParameters tp) {
  }

  /**
   * The answers are fixed: always valid and never persistent.
   */
  @Override
  public boolean getIsValid() {
    return true;
  }

  @Override
  public boolean getIsPersistent() {
    return false;
  }

  /**
   * Proc-var wrapper that create uses to call a static method found by name and parameter types.
   */
  private static final class VirtualClassMethodProcVar extends FpcBaseProcVarType {
    public VirtualClassMethodProcVar() {
    }

    public VirtualClassMethodProcVar(Object obj, String methodName, Class[] types) {
      super(obj, methodName, types);
    }

    public VirtualClassMethodProcVar(TMethod m) {
      super(m);
    }

    /**
     * Passes Owner as the only argument and casts the returned object to TElKMIPCryptoKey.
     */
    public final TElKMIPCryptoKey invoke(TElCustomCryptoProvider Owner) {
      return (TElKMIPCryptoKey) this.invokeObjectFunc( new Object[]{Owner});
    }
  }

}
