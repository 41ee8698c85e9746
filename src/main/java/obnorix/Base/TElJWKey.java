/*
 * Holds one JSON Web Key of RSA, elliptic-curve or octet-sequence type and converts it between
 * JSON, PEM text, encrypted compact strings and the library's key-material objects. Every loader
 * first calls clear(), fills the type-specific byte arrays, and then calls validate(), either
 * directly or through loadFromJSON. validate() checks that the required parts are present and
 * derives FBits, FPublic and FSecret. setKeyType() keeps the arrays consistent by emptying the
 * fields that belong to other key types when the type changes. getKeyAlgorithm and
 * getSignAlgorithm fall back to defaults derived from the type, size or curve when no algorithm
 * was loaded, and saveToJSON uses them to write "alg".
 */
package obnorix.Base;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElJWKey extends TObject {

    /**
     * Source of the crypto provider manager passed to key-material objects and to encryption and
     * decryption; it may be null, in which case getCPM() returns null.
     */
    protected TElJWCryptoBase FCrypto;

    protected String FKeyID;
    /**
     * jwuseUnknown acts as "any use": isCompatible accepts it for every requested use, and
     * validate() replaces it with the caller's requested use.
     */
    protected TSBJWKeyUse FKeyUse;
    protected TSBJWKeyAlgorithm FKeyAlgorithm;
    protected TSBJWSignAlgorithm FSignAlgorithm;
    protected TSBJWKeyType FKeyType;
    /**
     * Key size in bits, written by validate(), generate() and the loadFrom*Key helpers. For RSA
     * and oct keys it is the byte length times 8; for EC keys it comes from the curve table.
     */
    protected int FBits;
    /**
     * FPublic and FSecret are only recomputed in validate(), so any path that skips validate keeps
     * the values left by clear() or by assign().
     */
    protected boolean FPublic;
    protected boolean FSecret;

    /* EC */
    protected TSBJWECCurve FECCurve;
    /**
     * FECX, FECY and FECD hold the EC public coordinates and the private scalar; an empty array
     * means the part is absent.
     */
    protected byte[] FECX;
    protected byte[] FECY;
    protected byte[] FECD;

    /* OCT */
    protected byte[] FKey;

    /* RSA */
    protected byte[] FModulus;
    protected byte[] FExponent;
    protected byte[] FPrivateExponent;
    /**
     * The prime factors and CRT values are all-or-nothing: validate() requires all five once any
     * of them is present alongside the private exponent.
     */
    protected byte[] FFirstPrimeFactor;
    protected byte[] FSecondPrimeFactor;
    protected byte[] FFirstFactorCRTExponent;
    protected byte[] FSecondFactorCRTExponent;
    protected byte[] FFirstCRTCoefficient;

    /**
     * The constructor runs clear() so that every enum field starts at its Unknown value and every
     * array starts empty rather than null.
     */
    public TElJWKey(TElJWCryptoBase aCrypto) {
        super();
        FCrypto = aCrypto;
        clear();
    }

    /**
     * This constructor does not call clear(), so the enum fields and arrays stay null and FCrypto
     * stays null until clear() or assign() is called.
     */
    public TElJWKey() {}

    @Override
    public void Destroy() {
        // Resets the key to its cleared state; the byte arrays are replaced by new empty arrays,
        // not overwritten in place.
        clear();
    }

    public final void assign(TElJWKey aKey) {
        // Copies every key field from aKey but leaves FCrypto unchanged, so the copy keeps using
        // its own provider manager.
        FKeyID = aKey.FKeyID;
        FKeyUse = aKey.FKeyUse;
        FKeyAlgorithm = aKey.FKeyAlgorithm;
        FSignAlgorithm = aKey.FSignAlgorithm;
        FKeyType = aKey.FKeyType;
        FBits = aKey.FBits;
        FPublic = aKey.FPublic;
        FSecret = aKey.FSecret;

        // EC
        FECCurve = aKey.FECCurve;
        // Byte arrays are assigned by reference, so both keys share the same arrays afterwards and
        // in-place changes to one show in the other.
        FECX = aKey.FECX;
        FECY = aKey.FECY;
        FECD = aKey.FECD;

        // oct
        FKey = aKey.FKey;

        // RSA
        FModulus = aKey.FModulus;
        FExponent = aKey.FExponent;
        FPrivateExponent = aKey.FPrivateExponent;
        FFirstPrimeFactor = aKey.FFirstPrimeFactor;
        FSecondPrimeFactor = aKey.FSecondPrimeFactor;
        FFirstFactorCRTExponent = aKey.FFirstFactorCRTExponent;
        FSecondFactorCRTExponent = aKey.FSecondFactorCRTExponent;
        FFirstCRTCoefficient = aKey.FFirstCRTCoefficient;
    }

    /**
     * Throws when aCondition is true; callers pass the "is empty" test itself, not the "is
     * present" test.
     */
    protected final void checkNotEmpty(String aFieldName, boolean aCondition) {
        if (aCondition) {
            throw new EElJWCryptoError(SBStrUtils.format("Value \"%s\" must not be empty", new Object[] { aFieldName }));
        }
    }

    /**
     * Same pattern as checkNotEmpty: a true condition means an unsupported member was found and
     * the load is aborted.
     */
    protected final void checkNotSuppoted(String aFieldName, boolean aCondition) {
        if (aCondition) {
            throw new EElJWCryptoError(SBStrUtils.format("Key contains value \"%s\" which is not supported", new Object[] { aFieldName }));
        }
    }

    /**
     * Resets every field except FCrypto to its Unknown or empty value; loadFromJSON,
     * loadFromKeyMaterial and loadFromString all start with this call.
     */
    public final void clear() {
        FKeyID = SBStrUtils.EmptyString;
        FKeyUse = TSBJWKeyUse.jwuseUnknown;
        FKeyAlgorithm = TSBJWKeyAlgorithm.jwkalUnknown;
        FSignAlgorithm = TSBJWSignAlgorithm.jwsalUnknown;
        FKeyType = TSBJWKeyType.jwkUnknown;
        FBits = 0;
        FPublic = false;
        FSecret = false;
        FECCurve = TSBJWECCurve.jwecUnknown;
        // Empty arrays rather than nulls let the length checks elsewhere return 0 without a
        // separate null case.
        FECX = new byte[0];
        FECY = new byte[0];
        FECD = new byte[0];
        FKey = new byte[0];
        FModulus = new byte[0];
        FExponent = new byte[0];
        FPrivateExponent = new byte[0];
        FFirstPrimeFactor = new byte[0];
        FSecondPrimeFactor = new byte[0];
        FFirstFactorCRTExponent = new byte[0];
        FSecondFactorCRTExponent = new byte[0];
        FFirstCRTCoefficient = new byte[0];
    }

    public final void generate(TSBJWKeyType aKeyType, int aBits) {
        // Replaces the current key with a newly generated one; an unknown type is rejected before
        // any state is changed.
        if (aKeyType.fpcOrdinal() == TSBJWKeyType.jwkUnknown.fpcOrdinal()) {
            throw new EElJWCryptoError("Invalid key type");
        }

        // Setting the type first empties the arrays of the other key types, so stale material from
        // a previous key cannot survive alongside the new one.
        setKeyType(aKeyType);
        switch (aKeyType) {
            case jwkRSA: {
                // RSA generation runs in a temporary key material that is always freed;
                // loadFromRSAKey copies the components out and sets FBits from the material.
                TElRSAKeyMaterial km = new TElRSAKeyMaterial(getCPM(), null);
                try {
                    km.generate(aBits);
                    loadFromRSAKey(km);
                }
				finally {
                    SBUtils.freeAndNil(new Object[] { km });
                }

                break;
            }
            case jwkOctetSequence: {
                // the key size is rounded up to whole bytes
                int byteSize = (aBits + 7) / 8;
                // The byte count rounds the requested bits up to whole bytes, for example aBits
                // 129 gives 17 bytes; the array is then sized to that count and filled with random
                // bytes.
                FKey = (byte[]) system.fpc_setlength_dynarr_generic(FKey, new byte[byteSize], false, true);
                SBRandom.sbRndGenerate(FKey, 0, byteSize);
                // FBits is recomputed from the byte count, so 129 requested bits are stored as 17
                // * 8 = 136.
                FBits = byteSize << 3;

                break;
            }
            case jwkEllipticCurve: {
                TElECKeyMaterial km = new TElECKeyMaterial(getCPM(), null);
                try {
                    // Only 256, 384 and 521 bits are accepted for EC generation; each maps to the
                    // curve constant that loadFromECKey maps back to jwecP256, jwecP384 or
                    // jwecP521.
                    switch (aBits) {
                        case 256: {
                            km.setCurve(25101);
                            break;
                        }
                        case 384: {
                            km.setCurve(25102);
                            break;
                        }
                        case 521: {
                            km.setCurve(25103);
                            break;
                        }
                        default: {
                            // Any other size, including 512, throws before generate() is called;
                            // the finally block still frees the material.
                            throw new EElJWCryptoError("Unsupported key format");
                        }
                    }
                    km.generate();
                    // loadFromECKey sets the curve enum, copies the coordinates and the private
                    // value, and derives FBits from the curve table.
                    loadFromECKey(km);
                }
				finally {
                    SBUtils.freeAndNil(new Object[] { km });
                }

                break;
            }
        }
    }

    public final void generate(TSBJWECCurve aCurve) {
        // Generates an EC key on an explicitly named curve, which also covers the three BP curves
        // that the size-based overload cannot select.
        if (aCurve.fpcOrdinal() == TSBJWECCurve.jwecUnknown.fpcOrdinal()) {
            throw new EElJWCryptoError("Invalid curve");
        }

        // The curve constants here must match the ones in loadFromECKey and saveToECKey, or a
        // generated key would be rejected when it is read back.
        TElECKeyMaterial km = new TElECKeyMaterial(getCPM(), null);
        try {
            switch (aCurve) {
                case jwecP256: {
                    km.setCurve(25101);
                    break;
                }
                case jwecP384: {
                    km.setCurve(25102);
                    break;
                }
                case jwecP521: {
                    km.setCurve(25103);
                    break;
                }
                case jwecBP256R1: {
                    km.setCurve(25159);
                    break;
                }
                case jwecBP384R1: {
                    km.setCurve(25163);
                    break;
                }
                case jwecBP512R1: {
                    km.setCurve(25165);
                    break;
                }
            }
            km.generate();
            loadFromECKey(km);
        }
		finally {
            SBUtils.freeAndNil(new Object[] { km });
        }
    }

    protected final TElCustomCryptoProviderManager getCPM() {
        // Returns null when the key was built without a crypto object; callers pass that null on
        // to the key material and factory constructors.
        return FCrypto == null ? null : FCrypto.getCPM();
    }

    public final TSBJWKeyAlgorithm getKeyAlgorithm() {
        // This initial value is never used; every path either returns early or overwrites Result.
        TSBJWKeyAlgorithm Result = TSBJWKeyAlgorithm.fpcValueOf(0);

        // Keys whose use is not encryption always report jwkalUnknown, even if an algorithm was
        // loaded from "alg".
        if (FKeyUse != TSBJWKeyUse.jwuseEncryption) {
            return TSBJWKeyAlgorithm.jwkalUnknown;
        }

        Result = FKeyAlgorithm;
        // derive a default algorithm from the key type
        if (Result.fpcOrdinal() == TSBJWKeyAlgorithm.jwkalUnknown.fpcOrdinal()) {
            // The defaults are derived from FBits with three ranges: below 192 gives the 128
            // variant, exactly 192 the 192 variant, and above 192 the 256 variant. For example, a
            // 256-bit oct key yields A256KW, and the same thresholds select the ECDH-ES key-wrap
            // variant for EC keys.
            switch (FKeyType) {
                case jwkOctetSequence: {
                    // A128KW, A192KW or A256KW
                    if (FBits >= 192) if (FBits <= 192) Result = TSBJWKeyAlgorithm.jwkalA192KW; else Result = TSBJWKeyAlgorithm.jwkalA256KW; else Result = TSBJWKeyAlgorithm.jwkalA128KW;
                    break;
                }
                case jwkRSA: {
                    // RSA encryption keys default to RSA-OAEP regardless of their size.
                    Result = TSBJWKeyAlgorithm.jwkalRSA_OAEP;
                    break;
                }
                case jwkEllipticCurve: {
                    // EC-DH
                    // ECDH-ES+A128KW, ECDH-ES+A192KW or ECDH-ES+A256KW
                    if (FBits >= 192) if (FBits <= 192) Result = TSBJWKeyAlgorithm.jwkalECDH_ES_A192KW; else Result = TSBJWKeyAlgorithm.jwkalECDH_ES_A256KW; else Result = TSBJWKeyAlgorithm.jwkalECDH_ES_A128KW;
                    break;
                }
            }
        }
        return Result;
    }

    public final TSBJWSignAlgorithm getSignAlgorithm() {
        TSBJWSignAlgorithm Result = TSBJWSignAlgorithm.fpcValueOf(0);

        // For non-signature keys Result becomes jwsalUnknown, and the derivation below still runs,
        // so such keys can still report a default derived from type and size.
        if (FKeyUse != TSBJWKeyUse.jwuseSignature) {
            Result = TSBJWSignAlgorithm.jwsalUnknown;
        } else {
            Result = FSignAlgorithm;
        }

        // The default is derived only when no explicit signature algorithm is known.
        if (Result.fpcOrdinal() == TSBJWSignAlgorithm.jwsalUnknown.fpcOrdinal()) {
            switch (FKeyType) {
                case jwkOctetSequence: {
                    // Oct keys map only from exactly 256, 384 or 512 bits to the matching HMAC
                    // algorithm; any other size leaves the result unknown.
                    switch (FBits) {
                        case 256: {
                            Result = TSBJWSignAlgorithm.jwsalHS256;
                            break;
                        }
                        case 384: {
                            Result = TSBJWSignAlgorithm.jwsalHS384;
                            break;
                        }
                        case 512:
                            Result = TSBJWSignAlgorithm.jwsalHS512;
                    }
                    break;
                }
                case jwkRSA: {
                    // RSA keys default to RS256 for every size.
                    Result = TSBJWSignAlgorithm.jwsalRS256;
                    break;
                }
                case jwkEllipticCurve: {
                    // A known curve decides the algorithm. Only when the curve is unknown does the
                    // size fallback below apply.
                    switch (FECCurve) {
                        case jwecP256: {
                            Result = TSBJWSignAlgorithm.jwsalES256;
                            break;
                        }
                        case jwecP384: {
                            Result = TSBJWSignAlgorithm.jwsalES384;
                            break;
                        }
                        case jwecP521: {
                            Result = TSBJWSignAlgorithm.jwsalES512;
                            break;
                        }
                        case jwecBP256R1: {
                            Result = TSBJWSignAlgorithm.jwsalBP256R1;
                            break;
                        }
                        case jwecBP384R1: {
                            Result = TSBJWSignAlgorithm.jwsalBP384R1;
                            break;
                        }
                        case jwecBP512R1: {
                            Result = TSBJWSignAlgorithm.jwsalBP512R1;
                            break;
                        }
                        default: {
                            // The fallback matches 512 bits rather than 521, so an unknown-curve
                            // key of 521 bits stays jwsalUnknown.
                            switch (FBits) {
                                case 256: {
                                    Result = TSBJWSignAlgorithm.jwsalES256;
                                    break;
                                }
                                case 384: {
                                    Result = TSBJWSignAlgorithm.jwsalES384;
                                    break;
                                }
                                case 512: {
                                    Result = TSBJWSignAlgorithm.jwsalES512;
                                    break;
                                }
                            }
                            break;
                        }
                    }
                    break;
                }
            }
        }
        return Result;
    }

    public final boolean isCompatible(TSBJWKeyUse aKeyUse, TSBJWKeyType aKeyType, int aBits) {
        // Use matches when either side is Unknown or both are equal, so a key without "use" is
        // compatible with every requested use.
        boolean keyUseOk = (aKeyUse == TSBJWKeyUse.jwuseUnknown) || (FKeyUse == TSBJWKeyUse.jwuseUnknown) ||
                (FKeyUse == aKeyUse);

        // Type matches when the request is Unknown or equals the key's type; an Unknown key type
        // only matches an Unknown request.
        boolean keyTypeOk = (aKeyType == TSBJWKeyType.jwkUnknown) || (FKeyType == aKeyType);

        boolean keyBitsOk = true;
        // Size is checked only when use and type already match, because otherwise the result is
        // false anyway.
        if (keyUseOk && keyTypeOk) {
            if (aBits > 0) {
                if (FKeyType == TSBJWKeyType.jwkRSA) {
                    // RSA keys pass when they are at least as large as requested, e.g. a 4096-bit
                    // key satisfies aBits 2048. Other types need an exact match, so a 384-bit EC
                    // key fails a 256 request.
                    keyBitsOk = FBits >= aBits;
                } else {
                    keyBitsOk = FBits == aBits;
                }
            } else if (aBits < 0) {
                // A negative size request is never satisfied; aBits of 0 means any size.
                return false;
            }
        }

        return keyUseOk && keyTypeOk && keyBitsOk;
    }

    protected final void loadFromECKey(TElECKeyMaterial aKeyMaterial) {
        // Setting the type first empties any RSA or oct material left from a previous key.
        setKeyType(TSBJWKeyType.jwkEllipticCurve);
        // Curve constants outside the six listed raise an error before any coordinates are copied.
        switch (aKeyMaterial.getCurve()) {
            case 25101: {
                FECCurve = TSBJWECCurve.jwecP256;
                break;
            }
            case 25102: {
                FECCurve = TSBJWECCurve.jwecP384;
                break;
            }
            case 25103: {
                FECCurve = TSBJWECCurve.jwecP521;
                break;
            }
            case 25159: {
                FECCurve = TSBJWECCurve.jwecBP256R1;
                break;
            }
            case 25163: {
                FECCurve = TSBJWECCurve.jwecBP384R1;
                break;
            }
            case 25165: {
                FECCurve = TSBJWECCurve.jwecBP512R1;
                break;
            }
            default: {
                throw new EElJWCryptoError("Unsupported key format");
            }
        }
        // Coordinates and the private value are copied only when the material reports having them,
        // so a public-only key leaves FECD empty.
        if (aKeyMaterial.getPublicKey()) {
            FECX = aKeyMaterial.getQX();
            FECY = aKeyMaterial.getQY();
        }
        if (aKeyMaterial.getSecretKey()) {
            FECD = aKeyMaterial.getD();
        }
        FKeyType = TSBJWKeyType.jwkEllipticCurve;
        // FBits comes from a table indexed by curve ordinal, not from the length of the coordinate
        // arrays.
        FBits = SBJWCrypto.ECCurveBits[FECCurve.fpcOrdinal()];
    }

    public final void loadFromJSON(TElJsonObject aJSONObject, TSBJWKeyUse aKeyUse, TSBJWKeyType aKeyType) {
        // Clearing first means that a key set with no suitable key leaves FKeyType unknown, and
        // the final validate() then throws "Invalid key type".
        clear();
        // A "keys" member marks a JWK set; one key is chosen from it and copied here.
        if (aJSONObject.valueExists("keys")) {
            // the JSON contains a JWK set
            TElJWKeySet KeySet = new TElJWKeySet(FCrypto);
            // The temporary set is always freed. Because assign() copies array references rather
            // than contents, the selected key's arrays stay valid here after the set is freed.
            try {
                KeySet.loadFromJSON(aJSONObject, aKeyUse);
                // Selection goes through getBetterKey with an empty key ID and zero values for the
                // last two arguments, filtered by the requested use and type.
                TElJWKey TempJWK = KeySet.getBetterKey(SBStrUtils.EmptyString, aKeyUse, aKeyType, 0, 0);
                if (TempJWK != null) {
                    assign(TempJWK);
                }
            }
			finally {
                SBUtils.freeAndNil(new Object[] { KeySet });
            }
        } else {
            // the JSON contains a single key
            FKeyID = SBJWCrypto.getJSONValueIfExists(aJSONObject, "kid", SBStrUtils.EmptyString);
            // An absent or unrecognised "use" leaves FKeyUse at jwuseUnknown, which the "alg"
            // handling below can then fill in.
            setKeyUseValue(SBJWCrypto.getJSONValueIfExists(aJSONObject, "use", SBStrUtils.EmptyString));
            // "alg" is parsed both as a key-management and as a signature algorithm, because the
            // same member carries either kind.
            if (aJSONObject.valueExists("alg")) {
                String algStr = aJSONObject.getStringValue("alg");
                FKeyAlgorithm = SBJWCrypto.parseKeyAlgorithm(algStr);
                FSignAlgorithm = SBJWCrypto.parseJWSignAlgorithm(algStr);

                // When "use" is missing, a recognised signature algorithm implies signature use;
                // otherwise a recognised key algorithm implies encryption use. Signature takes
                // precedence if both parse.
                if (FKeyUse.fpcOrdinal() == TSBJWKeyUse.jwuseUnknown.fpcOrdinal()) {
                    if (FSignAlgorithm.fpcOrdinal() != TSBJWSignAlgorithm.jwsalUnknown.fpcOrdinal()) {
                        FKeyUse = TSBJWKeyUse.jwuseSignature;
                    } else if (FKeyAlgorithm.fpcOrdinal() != TSBJWKeyAlgorithm.jwkalUnknown.fpcOrdinal()) {
                        FKeyUse = TSBJWKeyUse.jwuseEncryption;
                    }
                }
            }

            // setKeyTypeValue goes through setKeyType, so an unknown "kty" leaves the type at
            // jwkUnknown and the default branch below throws.
            setKeyTypeValue(SBJWCrypto.getJSONValue(aJSONObject, "kty"));
            switch (FKeyType) {
                case jwkEllipticCurve: {
                    setECCurveValue(SBJWCrypto.getJSONValue(aJSONObject, "crv"));
                    FECX = SBJWCrypto.getJSONByteArrayUrl(aJSONObject, "x", true);
                    FECY = SBJWCrypto.getJSONByteArrayUrl(aJSONObject, "y", true);
                    FECD = SBJWCrypto.getJSONByteArrayUrl(aJSONObject, "d", false);
                    break;
                }
                case jwkOctetSequence: {
                    FKey = SBJWCrypto.getJSONByteArrayUrl(aJSONObject, "k", true);
                    break;
                }
                case jwkRSA: {
                    // A JWK carrying "oth" is rejected outright instead of having the extra member
                    // ignored.
                    checkNotSuppoted("oth", aJSONObject.valueExists("oth"));
                    // RSA members are read with the UrlInt helper, while EC and oct members use
                    // the plain Url helper.
                    FModulus = SBJWCrypto.getJSONByteArrayUrlInt(aJSONObject, "n", true);
                    FExponent = SBJWCrypto.getJSONByteArrayUrlInt(aJSONObject, "e", true);
                    FPrivateExponent = SBJWCrypto.getJSONByteArrayUrlInt(aJSONObject, "d", false);
                    FFirstPrimeFactor = SBJWCrypto.getJSONByteArrayUrlInt(aJSONObject, "p", false);
                    FSecondPrimeFactor = SBJWCrypto.getJSONByteArrayUrlInt(aJSONObject, "q", false);
                    FFirstFactorCRTExponent = SBJWCrypto.getJSONByteArrayUrlInt(aJSONObject, "dp", false);
                    FSecondFactorCRTExponent = SBJWCrypto.getJSONByteArrayUrlInt(aJSONObject, "dq", false);
                    FFirstCRTCoefficient = SBJWCrypto.getJSONByteArrayUrlInt(aJSONObject, "qi", false);
                    break;
                }
                default: {
                    throw new EElJWCryptoError("Unsupported key format");
                }
            }
        }

        // Validation runs for both the set and the single-key path and enforces the requested use
        // and type on the final result.
        validate(aKeyUse, aKeyType);
    }

    public final void loadFromKeyMaterial(TElKeyMaterial aKeyMaterial) {
        // Dispatches on the runtime class of the material; RSA is tested before EC and symmetric.
        clear();
        if (aKeyMaterial instanceof TElRSAKeyMaterial) {
            // The RSA and EC paths do not call validate(), so FPublic, FSecret and the requested
            // use are not checked there.
            loadFromRSAKey((TElRSAKeyMaterial) aKeyMaterial);
        } else if (aKeyMaterial instanceof TElECKeyMaterial) {
            loadFromECKey((TElECKeyMaterial) aKeyMaterial);
        } else if (aKeyMaterial instanceof TElSymmetricKeyMaterial) {
            // Symmetric material becomes an oct key; validate() then checks that it is not empty
            // and sets FBits to its byte length times 8.
            setKeyType(TSBJWKeyType.jwkOctetSequence);
            FKey = ((TElSymmetricKeyMaterial) aKeyMaterial).getKey();
            validate(TSBJWKeyUse.jwuseUnknown, TSBJWKeyType.jwkOctetSequence);
        } else {
            // Any other material type, including null, ends here.
            throw new EElJWCryptoError("Unsupported key format");
        }
    }

    protected final void loadFromRSAKey(TElRSAKeyMaterial aKeyMaterial) {
        // ExportedSize is used as an in/out size, following the same size-query-then-fill pattern
        // as the decode calls below.
        TSBInteger ExportedSize = new TSBInteger();
        byte[] ExportedKey = new byte[0];
        byte[] NewKey;

        // A secret key is exported and decoded into all RSA components; a public-only key only
        // gets the modulus and exponent.
        if (aKeyMaterial.getSecretKey()) {
            ExportedSize.assign(0).fpcDeepCopy(ExportedSize);
            // the components are decoded from the raw (PKCS#1) form, also for a key kept as PKCS#8
            TSBKeyStoreFormat StoreFormat = aKeyMaterial.getStoreFormat();
            // The store format is switched to raw for the export and restored right after the
            // second saveSecret call. An exception in between leaves the raw format set.
            aKeyMaterial.setStoreFormat(TSBKeyStoreFormat.ksfRaw);
            // the first call only reports the size of the exported key
            aKeyMaterial.saveSecret(ExportedKey, 0, ExportedSize);
            // The buffer is allocated with the size reported by the first saveSecret call.
            NewKey = new byte[TSBInteger.assign(ExportedSize)];
            NewKey = (byte[]) system.fpc_setlength_dynarr_generic(ExportedKey, NewKey, false, true);
            // The second call fills the buffer and may shrink ExportedSize to the bytes actually
            // written.
            aKeyMaterial.saveSecret(NewKey, 0, ExportedSize);
            aKeyMaterial.setStoreFormat(StoreFormat);
            // The buffer is trimmed to the final size so that decoding does not see trailing
            // unused bytes.
            NewKey = (byte[]) system.fpc_setlength_dynarr_generic(NewKey, new byte[TSBInteger.assign(ExportedSize)], false, true);

            // A non-positive size after both export calls means nothing usable was produced.
            if (TSBInteger.lower_or_equal(ExportedSize, 0)) {
                throw new EElJWCryptoError("Unsupported key format");
            }

            // Each component uses a one-element array and an int array to act as an out parameter
            // for the decoder: the array reference and its length.
            byte[][] modulusRef = new byte[1][];
            system.fpc_initialize_array_dynarr(modulusRef, 0);
            modulusRef[0] = FModulus;
            int[] modulusLen = new int[]{
                0
            };
            byte[][] exponentRef = new byte[1][];
            system.fpc_initialize_array_dynarr(exponentRef, 0);
            exponentRef[0] = FExponent;
            int[] exponentLen = new int[]{
                0
            };
            byte[][] privateExponentRef = new byte[1][];
            system.fpc_initialize_array_dynarr(privateExponentRef, 0);
            privateExponentRef[0] = FPrivateExponent;
            int[] privateExponentLen = new int[]{
                0
            };
            byte[][] firstPrimeRef = new byte[1][];
            system.fpc_initialize_array_dynarr(firstPrimeRef, 0);
            firstPrimeRef[0] = FFirstPrimeFactor;
            int[] firstPrimeLen = new int[]{
                0
            };
            byte[][] secondPrimeRef = new byte[1][];
            system.fpc_initialize_array_dynarr(secondPrimeRef, 0);
            secondPrimeRef[0] = FSecondPrimeFactor;
            int[] secondPrimeLen = new int[]{
                0
            };
            byte[][] firstCRTExponentRef = new byte[1][];
            system.fpc_initialize_array_dynarr(firstCRTExponentRef, 0);
            firstCRTExponentRef[0] = FFirstFactorCRTExponent;
            int[] firstCRTExponentLen = new int[]{
                0
            };
            byte[][] secondCRTExponentRef = new byte[1][];
            system.fpc_initialize_array_dynarr(secondCRTExponentRef, 0);
            secondCRTExponentRef[0] = FSecondFactorCRTExponent;
            int[] secondCRTExponentLen = new int[]{
                0
            };
            byte[][] crtCoefficientRef = new byte[1][];
            system.fpc_initialize_array_dynarr(crtCoefficientRef, 0);
            crtCoefficientRef[0] = FFirstCRTCoefficient;
            int[] crtCoefficientLen = new int[]{
                0
            };
            // the first call only reports the sizes of the key components
            aKeyMaterial.decodePrivateKey(NewKey, 0, TSBInteger.assign(ExportedSize), modulusRef, 0, modulusLen, exponentRef, 0, exponentLen, privateExponentRef, 0,
                privateExponentLen, firstPrimeRef, 0, firstPrimeLen, secondPrimeRef, 0, secondPrimeLen, firstCRTExponentRef, 0, firstCRTExponentLen, secondCRTExponentRef, 0, secondCRTExponentLen, crtCoefficientRef, 0,
                crtCoefficientLen);
            // After the size query only the lengths matter; the fields are resized to them below.
            FModulus = modulusRef[0];
            int L = modulusLen[0];
            FExponent = exponentRef[0];
            int M = exponentLen[0];
            FPrivateExponent = privateExponentRef[0];
            int N = privateExponentLen[0];
            FFirstPrimeFactor = firstPrimeRef[0];
            int O = firstPrimeLen[0];
            FSecondPrimeFactor = secondPrimeRef[0];
            int P = secondPrimeLen[0];
            FFirstFactorCRTExponent = firstCRTExponentRef[0];
            int R = firstCRTExponentLen[0];
            FSecondFactorCRTExponent = secondCRTExponentRef[0];
            int S = secondCRTExponentLen[0];
            FFirstCRTCoefficient = crtCoefficientRef[0];
            int T = crtCoefficientLen[0];
            // Each field is sized to its reported length so that the second decode call can write
            // straight into it.
            FModulus = (byte[]) system.fpc_setlength_dynarr_generic(FModulus, new byte[L], false, true);
            FExponent = (byte[]) system.fpc_setlength_dynarr_generic(FExponent, new byte[M], false, true);
            FPrivateExponent = (byte[]) system.fpc_setlength_dynarr_generic(FPrivateExponent, new byte[N], false, true);
            FFirstPrimeFactor = (byte[]) system.fpc_setlength_dynarr_generic(FFirstPrimeFactor, new byte[O], false, true);
            FSecondPrimeFactor = (byte[]) system.fpc_setlength_dynarr_generic(FSecondPrimeFactor, new byte[P], false, true);
            FFirstFactorCRTExponent = (byte[]) system.fpc_setlength_dynarr_generic(FFirstFactorCRTExponent, new byte[R], false, true);
            FSecondFactorCRTExponent = (byte[]) system.fpc_setlength_dynarr_generic(FSecondFactorCRTExponent, new byte[S], false, true);
            FFirstCRTCoefficient = (byte[]) system.fpc_setlength_dynarr_generic(FFirstCRTCoefficient, new byte[T], false, true);

            // The resized arrays and lengths are put back into the holders, because the decoder
            // reads its output space from them.
            modulusRef[0] = FModulus;
            modulusLen[0] = L;
            exponentRef[0] = FExponent;
            exponentLen[0] = M;
            privateExponentRef[0] = FPrivateExponent;
            privateExponentLen[0] = N;
            firstPrimeRef[0] = FFirstPrimeFactor;
            firstPrimeLen[0] = O;
            secondPrimeRef[0] = FSecondPrimeFactor;
            secondPrimeLen[0] = P;
            firstCRTExponentRef[0] = FFirstFactorCRTExponent;
            firstCRTExponentLen[0] = R;
            secondCRTExponentRef[0] = FSecondFactorCRTExponent;
            secondCRTExponentLen[0] = S;
            crtCoefficientRef[0] = FFirstCRTCoefficient;
            crtCoefficientLen[0] = T;
            // The second call does the real decode; its result chooses between the decoded
            // components and the fallback below.
            boolean decoded = aKeyMaterial.decodePrivateKey(NewKey, 0, TSBInteger.assign(ExportedSize), modulusRef, 0, modulusLen, exponentRef, 0, exponentLen, privateExponentRef, 0,
                privateExponentLen, firstPrimeRef, 0, firstPrimeLen, secondPrimeRef, 0, secondPrimeLen, firstCRTExponentRef, 0, firstCRTExponentLen, secondCRTExponentRef, 0, secondCRTExponentLen, crtCoefficientRef, 0,
                crtCoefficientLen);
            FModulus = modulusRef[0];
            L = modulusLen[0];
            FExponent = exponentRef[0];
            M = exponentLen[0];
            FPrivateExponent = privateExponentRef[0];
            N = privateExponentLen[0];
            FFirstPrimeFactor = firstPrimeRef[0];
            O = firstPrimeLen[0];
            FSecondPrimeFactor = secondPrimeRef[0];
            P = secondPrimeLen[0];
            FFirstFactorCRTExponent = firstCRTExponentRef[0];
            R = firstCRTExponentLen[0];
            FSecondFactorCRTExponent = secondCRTExponentRef[0];
            S = secondCRTExponentLen[0];
            FFirstCRTCoefficient = crtCoefficientRef[0];
            T = crtCoefficientLen[0];
            // If decoding fails, the public modulus, public exponent and private exponent are
            // taken from the material directly, and the CRT and prime fields are emptied.
            if (!decoded) {
                FModulus = aKeyMaterial.getPublicModulus();
                FExponent = aKeyMaterial.getPublicExponent();
                FPrivateExponent = aKeyMaterial.getPrivateExponent();
                FFirstPrimeFactor = new byte[0];
                FSecondPrimeFactor = new byte[0];
                FFirstFactorCRTExponent = new byte[0];
                FSecondFactorCRTExponent = new byte[0];
                FFirstCRTCoefficient = new byte[0];
            } else {
                // After a successful decode each field is trimmed to the length the decoder
                // reported as written.
                FModulus = (byte[]) system.fpc_setlength_dynarr_generic(FModulus, new byte[L], false, true);
                FExponent = (byte[]) system.fpc_setlength_dynarr_generic(FExponent, new byte[M], false, true);
                FPrivateExponent = (byte[]) system.fpc_setlength_dynarr_generic(FPrivateExponent, new byte[N], false, true);
                FFirstPrimeFactor = (byte[]) system.fpc_setlength_dynarr_generic(FFirstPrimeFactor, new byte[O], false, true);
                FSecondPrimeFactor = (byte[]) system.fpc_setlength_dynarr_generic(FSecondPrimeFactor, new byte[P], false, true);
                FFirstFactorCRTExponent = (byte[]) system.fpc_setlength_dynarr_generic(FFirstFactorCRTExponent, new byte[R], false, true);
                FSecondFactorCRTExponent = (byte[]) system.fpc_setlength_dynarr_generic(FSecondFactorCRTExponent, new byte[S], false, true);
                FFirstCRTCoefficient = (byte[]) system.fpc_setlength_dynarr_generic(FFirstCRTCoefficient, new byte[T], false, true);
            }
            byte[][] newKeyRef = new byte[1][];
            system.fpc_initialize_array_dynarr(newKeyRef, 0);
            newKeyRef[0] = NewKey;
            // The exported private key buffer is passed to releaseArray through a holder once the
            // components have been extracted.
            SBUtils.releaseArray(newKeyRef);
            NewKey = newKeyRef[0];
        } else {
            FModulus = aKeyMaterial.getPublicModulus();
            FExponent = aKeyMaterial.getPublicExponent();
        }
        FKeyType = TSBJWKeyType.jwkRSA;
        // FBits is taken from the material here, not from the modulus length as validate()
        // computes it.
        FBits = aKeyMaterial.getBits();
    }

    public final void loadFromString(String aKey, String aPassword, TSBJWKeyUse aKeyUse, TSBJWKeyType aKeyType) {
        try {
            TElJsonObject DecryptedJSON = null;
            byte[] KeyData;
            // Clearing first means every branch below starts from an empty key; the input is
            // classified by its content in the order shown.
            clear();
            // The certificate marker is tested before the generic PEM marker because "-----BEGIN
            // CERTIFICATE" also contains "-----BEGIN".
            if (SBStrUtils.stringIndexOf(aKey, "-----BEGIN CERTIFICATE") >= 1) {
                // likely a PEM dump of a certificate
                KeyData = SBStrUtils.strToUTF8(aKey);
                TElX509Certificate Cert = new TElX509Certificate(null);
                try {
                    // Any certificate load error code is turned into an exception before the key
                    // material is used; the certificate is freed even on failure.
                    SBX509.raiseX509Error(Cert.loadFromBufferPEM(KeyData, 0, KeyData == null ? 0 : KeyData.length, aPassword));
                    loadFromKeyMaterial(Cert.getKeyMaterial());
                }
				finally {
                    SBUtils.freeAndNil(new Object[] { Cert });
                }
                // validate() runs after the certificate is freed because loadFromKeyMaterial has
                // already copied the values it needs.
                validate(aKeyUse, aKeyType);
            } else if (SBStrUtils.stringIndexOf(aKey, "-----BEGIN") >= 1) {
                // likely a PEM dump of a key
                KeyData = SBStrUtils.strToUTF8(aKey);
                // Other PEM blocks go through the public-key factory, which creates a key-material
                // instance of the matching kind; both the instance and the factory are freed in
                // finally blocks.
                TElPublicKeyCryptoFactory Factory = new TElPublicKeyCryptoFactory(getCPM(), null);
                try {
                    // The password is passed through for encrypted PEM keys.
                    TElPublicKeyMaterial KeyMaterial = Factory.createKeyInstance(KeyData, 0, KeyData == null ? 0 : KeyData.length, aPassword);
                    try {
                        loadFromKeyMaterial(KeyMaterial);
                    }
					finally {
                        SBUtils.freeAndNil(new Object[] { KeyMaterial });
                    }
                }
				finally {
                    SBUtils.freeAndNil(new Object[] { Factory });
                }
                // Like the certificate branch, this enforces the requested use and type on the
                // loaded key.
                validate(aKeyUse, aKeyType);
            } else if (SBStrUtils.stringIndexOf(aKey, (char) 123) >= 1) {
                // likely a raw JSON, try to load
                TElJsonObject JSONObject = SBJWCrypto.getJSONObject(TElJsonEntity.read(aKey), true);
                // Any text containing an opening brace is parsed as JSON; loadFromJSON does its
                // own validation.
                try {
                    loadFromJSON(JSONObject, aKeyUse, aKeyType);
                }
				finally {
                    SBUtils.freeAndNil(new Object[] { JSONObject });
                }
            } else if ((SBJWCrypto.isCompactSerialized(aKey) == 5) && !SBStrUtils.stringIsEmpty(aPassword)) {
                // something encrypted
                DecryptedJSON = SBJWCrypto.jwDecrypt(aKey, aPassword, getCPM());
                // A compact string that cannot be decrypted ends here; this checked exception
                // reaches the caller through rethrow.
                if (DecryptedJSON == null) {
                    throw new Exception("Invalid key information");
                }
                // Encrypted keys are only tried when isCompactSerialized reports 5 and a non-empty
                // password is given; otherwise the text falls through to the plain-string branch.
                try {
                    loadFromJSON(DecryptedJSON, aKeyUse, aKeyType);
                }
				finally {
                    SBUtils.freeAndNil(new Object[] { DecryptedJSON });
                }
            } else {
                // treat aKey as a plain string
                setOctetSequence(SBStrUtils.strToUTF8(aKey), TSBJWKeyUse.jwuseUnknown);
                // Any remaining text becomes the raw bytes of an oct key, with its UTF-8 length
                // deciding FBits in validate().
                validate(aKeyUse, aKeyType);
            }
        } catch (Throwable e) {
            // Every throwable is rethrown unchanged, including the checked Exception above,
            // without wrapping it.
            throw rethrow(e);
        }
    }

    protected final void saveToECKey(TElECKeyMaterial aKeyMaterial, boolean aPublicOnly) {
        // Only EC keys can be written to EC material; the check comes before aKeyMaterial is
        // cleared.
        if (FKeyType != TSBJWKeyType.jwkEllipticCurve) {
            throw new EElJWCryptoError("Invalid key type");
        }
        // The target material is cleared first, so on any failure below it is left empty rather
        // than holding old data.
        aKeyMaterial.clear();
        // An unknown curve fails here, before the coordinates are looked at.
        switch (FECCurve) {
            case jwecP256: {
                aKeyMaterial.setCurve(25101);
                break;
            }
            case jwecP384: {
                aKeyMaterial.setCurve(25102);
                break;
            }
            case jwecP521: {
                aKeyMaterial.setCurve(25103);
                break;
            }
            case jwecBP256R1: {
                aKeyMaterial.setCurve(25159);
                break;
            }
            case jwecBP384R1: {
                aKeyMaterial.setCurve(25163);
                break;
            }
            case jwecBP512R1: {
                aKeyMaterial.setCurve(25165);
                break;
            }
            default: {
                throw new EElJWCryptoError("Unsupported key format");
            }
        }
        // Both coordinates are required in every case; the private value d is then required unless
        // aPublicOnly is set.
        if (((FECX == null) ? 0 : FECX.length) != 0 && ((FECY == null) ? 0 : FECY.length) != 0) {
            aKeyMaterial.importPublicKey(FECX, 0, FECX == null ? 0 : FECX.length, FECY, 0, FECY == null ? 0 : FECY.length);
            // When aPublicOnly is set, FECD is ignored even if present.
            if (!aPublicOnly) {
                if (((FECD == null) ? 0 : FECD.length) != 0) {
                    aKeyMaterial.setD(FECD);
                } else {
                    throw new EElJWCryptoError("Incomplete key information");
                }
            }
        } else {
            // A key holding only d, without x and y, cannot be exported.
            throw new EElJWCryptoError("Incomplete key information");
        }
    }

    public final TElJsonObject saveToJSON(boolean aPublicOnly, boolean aSkipHeader) {
        // The caller owns the returned object and must free it, as saveToString does.
        TElJsonObject Result = new TElJsonObject();
        // With aSkipHeader the kid, use and alg members are left out and only the key material is
        // written.
        if (!aSkipHeader) {
            // set "kid"
            SBJWCrypto.saveStringToJSON(Result, "kid", FKeyID);

            // set "use"
            SBJWCrypto.saveStringToJSON(Result, "use", SBJWCrypto.SKeyUseValues[FKeyUse.fpcOrdinal()]);

            // set "alg"
            switch (FKeyUse) {
                // "alg" is written only for signature or encryption use and comes from the
                // getters, so a derived default is written when no algorithm was loaded.
                case jwuseSignature: {
                    SBJWCrypto.saveStringToJSON(Result, "alg", SBJWCrypto.SSignAlgorithmValues[getSignAlgorithm().fpcOrdinal()]);
                    break;
                }
                case jwuseEncryption: {
                    SBJWCrypto.saveStringToJSON(Result, "alg", SBJWCrypto.SKeyAlgorithmValues[getKeyAlgorithm().fpcOrdinal()]);
                    break;
                }
            }
        }
        // set "kty"
        SBJWCrypto.saveStringToJSON(Result, "kty", SBJWCrypto.SKeyTypeValues[FKeyType.fpcOrdinal()]);

        // Unknown key types write only "kty", with no key members.
        switch (FKeyType) {
            case jwkEllipticCurve: {
                // set "crv"
                SBJWCrypto.saveStringToJSON(Result, "crv", SBJWCrypto.SECCurveValues[FECCurve.fpcOrdinal()]);
                // set "x" & "y"
                SBJWCrypto.saveByteArrayUrlToJSON(Result, "x", FECX);
                SBJWCrypto.saveByteArrayUrlToJSON(Result, "y", FECY);
                // aPublicOnly leaves out every private member, here d and below the six RSA
                // private values.
                if (!aPublicOnly) {
                    // set "d"
                    SBJWCrypto.saveByteArrayUrlToJSON(Result, "d", FECD);
                }
                break;
            }
            case jwkOctetSequence: {
                // set "k"
                SBJWCrypto.saveByteArrayUrlToJSON(Result, "k", FKey);
                break;
            }
            case jwkRSA: {
                // set "n" & "e"
                SBJWCrypto.saveByteArrayUrlIntToJSON(Result, "n", FModulus);
                SBJWCrypto.saveByteArrayUrlIntToJSON(Result, "e", FExponent);
                // The six private RSA members are written even when their arrays are empty; what
                // the save helper does with an empty array is up to it.
                if (!aPublicOnly) {
                    // set "d", "p", "q", "dp", "dq" & "qi"
                    SBJWCrypto.saveByteArrayUrlIntToJSON(Result, "d", FPrivateExponent);
                    SBJWCrypto.saveByteArrayUrlIntToJSON(Result, "p", FFirstPrimeFactor);
                    SBJWCrypto.saveByteArrayUrlIntToJSON(Result, "q", FSecondPrimeFactor);
                    SBJWCrypto.saveByteArrayUrlIntToJSON(Result, "dp", FFirstFactorCRTExponent);
                    SBJWCrypto.saveByteArrayUrlIntToJSON(Result, "dq", FSecondFactorCRTExponent);
                    SBJWCrypto.saveByteArrayUrlIntToJSON(Result, "qi", FFirstCRTCoefficient);
                }
                break;
            }
        }

        return Result;
    }

    public final void saveToKeyMaterial(TElKeyMaterial aKeyMaterial, boolean aPublicOnly) {
        // Each material type has its own path; RSA and EC are delegated to the helpers, and
        // symmetric material receives the raw key bytes.
        if (aKeyMaterial instanceof TElRSAKeyMaterial) {
            saveToRSAKey((TElRSAKeyMaterial) aKeyMaterial, aPublicOnly);
            return;
        }
        if (aKeyMaterial instanceof TElECKeyMaterial) {
            saveToECKey((TElECKeyMaterial) aKeyMaterial, aPublicOnly);
            return;
        }
        if (aKeyMaterial instanceof TElSymmetricKeyMaterial) {
            // Only oct keys can fill symmetric material.
            if (FKeyType != TSBJWKeyType.jwkOctetSequence) {
                throw new EElJWCryptoError("Invalid key type");
            }
            ((TElSymmetricKeyMaterial) aKeyMaterial).setKey(FKey);
        } else {
            // Any other material type, including null, is rejected.
            throw new EElJWCryptoError("Unsupported key format");
        }
    }

    protected final void saveToRSAKey(TElRSAKeyMaterial aKeyMaterial, boolean aPublicOnly) {
        // Size is the in/out length for the key-material encoder in the primes-only branch; the
        // other branches use BufferRef and BufferSize with SBRSA.
        TSBInteger Size = new TSBInteger();
        byte[] Buffer = new byte[0];
        byte[][] BufferRef;
        int[] BufferSize;

        // The type check comes before aKeyMaterial.clear(), so a wrong type leaves the target
        // untouched.
        if (FKeyType != TSBJWKeyType.jwkRSA) {
            throw new EElJWCryptoError("Invalid key type");
        }

        // The material is cleared before the completeness check, so an incomplete key still leaves
        // it empty.
        aKeyMaterial.clear();

        // Modulus and exponent are required for every branch, public or private.
        if (((FModulus == null) ? 0 : FModulus.length) == 0 || ((FExponent == null) ? 0 : FExponent.length) == 0) {
            throw new EElJWCryptoError("Incomplete key information");
        }

        // Branches are chosen by which private parts exist: any CRT value first, then primes
        // without CRT values, then a bare private exponent, else the public key only. aPublicOnly
        // always leads to the last branch.
        if (!aPublicOnly && (((FFirstFactorCRTExponent == null) ? 0 : FFirstFactorCRTExponent.length) > 0 || ((FSecondFactorCRTExponent == null) ? 0 : FSecondFactorCRTExponent.length) > 0 || ((FFirstCRTCoefficient == null) ? 0 : FFirstCRTCoefficient.length) > 0)) {
            // the first call only calculates the required buffer size
            BufferRef = new byte[1][];
            // The holder lets encodePrivateKey replace the buffer and report its size; the first
            // call's result is ignored because it only sizes the buffer.
            system.fpc_initialize_array_dynarr(BufferRef, 0);
            BufferRef[0] = Buffer;
            BufferSize = new int[]{
                0
            };
            SBRSA.encodePrivateKey(FModulus, FExponent, FPrivateExponent,
                FFirstPrimeFactor,
                FSecondPrimeFactor,
                FFirstFactorCRTExponent,
                FSecondFactorCRTExponent,
                FFirstCRTCoefficient,
                BufferRef, BufferSize);
            // The buffer is allocated at the reported size before the real encoding call.
            Buffer = (byte[]) system.fpc_setlength_dynarr_generic(BufferRef[0], new byte[BufferSize[0]], false, true);

            BufferRef = new byte[1][];
            system.fpc_initialize_array_dynarr(BufferRef, 0);
            BufferRef[0] = Buffer;
            // The second call encodes all eight components; a false result means the components
            // could not be encoded.
            if (!SBRSA.encodePrivateKey(FModulus, FExponent, FPrivateExponent,
                FFirstPrimeFactor,
                FSecondPrimeFactor,
                FFirstFactorCRTExponent,
                FSecondFactorCRTExponent,
                FFirstCRTCoefficient,
                BufferRef, BufferSize)) {
                throw new EElJWCryptoError("Invalid key information");
            }

            // The encoded private key is loaded as the secret part of the material.
            aKeyMaterial.loadSecret(BufferRef[0], 0, BufferSize[0]);
        } else if (!aPublicOnly && (((FFirstPrimeFactor == null) ? 0 : FFirstPrimeFactor.length) > 0 || ((FSecondPrimeFactor == null) ? 0 : FSecondPrimeFactor.length) > 0)) {
            // When only the primes and private exponent are present, the material's own encoder
            // builds the key from n, e, d, p and q without CRT values.
            Size.assign(0).fpcDeepCopy(Size);
            Buffer = new byte[0];
            // the first call only calculates the required buffer size
            aKeyMaterial.encodePrivateKey(FModulus, 0, FModulus == null ? 0 : FModulus.length, FExponent, 0, FExponent == null ? 0 : FExponent.length, FPrivateExponent, 0, FPrivateExponent ==
                null ? 0 : FPrivateExponent.length, FFirstPrimeFactor, 0, FFirstPrimeFactor == null ? 0 : FFirstPrimeFactor.length, FSecondPrimeFactor, 0, FSecondPrimeFactor == null ? 0 : FSecondPrimeFactor.length,
                Buffer, 0, Size);

            // The buffer is sized from the first call's report before the encoding call.
            Buffer = (byte[]) system.fpc_setlength_dynarr_generic(Buffer, new byte[TSBInteger.assign(Size)], false, true);
            // A false return from the encoding call is turned into an error instead of loading a
            // partial buffer.
            if (!aKeyMaterial.encodePrivateKey(FModulus, 0, FModulus == null ? 0 : FModulus.length, FExponent, 0, FExponent == null ? 0 : FExponent.length, FPrivateExponent, 0, FPrivateExponent ==
                null ? 0 : FPrivateExponent.length, FFirstPrimeFactor, 0, FFirstPrimeFactor == null ? 0 : FFirstPrimeFactor.length, FSecondPrimeFactor, 0, FSecondPrimeFactor == null ? 0 : FSecondPrimeFactor.length,
                Buffer, 0, Size)) {
                throw new EElJWCryptoError("Invalid key information");
            }

            // The buffer is trimmed to the final Size before loading, in case the second call
            // wrote fewer bytes than first reported.
            aKeyMaterial.loadSecret((byte[]) system.fpc_setlength_dynarr_generic(Buffer, new byte[TSBInteger.assign(Size)], false, true), 0, TSBInteger.assign(Size));
        } else if (!aPublicOnly && ((FPrivateExponent == null) ? 0 : FPrivateExponent.length) > 0) {
            // the first call only calculates the required buffer size
            BufferRef = new byte[1][];
            // With only a private exponent, the three-component SBRSA encoder is used, again as a
            // size query followed by a fill.
            system.fpc_initialize_array_dynarr(BufferRef, 0);
            BufferRef[0] = Buffer;
            BufferSize = new int[]{
                0
            };
            // The size query's return value is ignored; only BufferSize is used from it.
            SBRSA.encodePrivateKey(FModulus, FExponent, FPrivateExponent, BufferRef, BufferSize);
            Buffer = (byte[]) system.fpc_setlength_dynarr_generic(BufferRef[0], new byte[BufferSize[0]], false, true);

            BufferRef = new byte[1][];
            system.fpc_initialize_array_dynarr(BufferRef, 0);
            BufferRef[0] = Buffer;
            // The second call fills the buffer; a false result aborts before anything is loaded.
            if (!SBRSA.encodePrivateKey(FModulus, FExponent, FPrivateExponent, BufferRef, BufferSize)) {
                throw new EElJWCryptoError("Invalid key information");
            }

            // The buffer is trimmed to the written size and loaded as the secret part.
            aKeyMaterial.loadSecret((byte[]) system.fpc_setlength_dynarr_generic(BufferRef[0], new byte[BufferSize[0]], false, true), 0, BufferSize[0]);
        } else {
            // the first call only calculates the required buffer size
            BufferRef = new byte[1][];
            // Public-only export encodes n and e together with the RSA encryption OID.
            system.fpc_initialize_array_dynarr(BufferRef, 0);
            BufferRef[0] = Buffer;
            BufferSize = new int[]{
                0
            };
            // This first call only sizes the buffer, and its return value is ignored.
            SBRSA.encodePublicKey(FModulus, FExponent, TByteArrayConst.assign(SBConstants.SB_OID_RSAENCRYPTION), BufferRef, BufferSize, false);
            Buffer = (byte[]) system.fpc_setlength_dynarr_generic(BufferRef[0], new byte[BufferSize[0]], false, true);

            BufferRef = new byte[1][];
            system.fpc_initialize_array_dynarr(BufferRef, 0);
            BufferRef[0] = Buffer;
            // The real public-key encoding; a false result means n or e could not be encoded.
            if (!SBRSA.encodePublicKey(FModulus, FExponent, TByteArrayConst.assign(SBConstants.SB_OID_RSAENCRYPTION), BufferRef, BufferSize, false)) {
                throw new EElJWCryptoError("Invalid key information");
            }

            // The encoded public key is loaded with loadPublic, so the material gets no secret
            // part on this path.
            aKeyMaterial.loadPublic((byte[]) system.fpc_setlength_dynarr_generic(BufferRef[0], new byte[BufferSize[0]], false, true), 0, BufferSize[0]);
        }
    }

    public final String saveToString(String aPassword, boolean aPublicOnly, boolean aCompact) {
        // aCompact is passed as aSkipHeader, so compact output omits kid, use and alg.
        TElJsonObject Temp = saveToJSON(aPublicOnly, aCompact);
        try {
            // A non-empty password encrypts the JSON text into a compact string with jwEncrypt;
            // otherwise the plain JSON text is returned. The temporary object is freed in both
            // cases.
            if (!SBStrUtils.stringIsEmpty(aPassword)) {
                return SBJWCrypto.jwEncrypt(Temp.getText(), aPassword, getCPM());
            } else {
                return Temp.getText();
            }
        }
		finally {
            SBUtils.freeAndNil(new Object[] { Temp });
        }
    }

    protected final void setECCurveValue(String aValue) {
        // Scans curve ordinals 1 to 6 against their JSON names; the do-while increments before
        // testing, so ordinal 0 is never compared.
        TSBJWECCurve I = TSBJWECCurve.fpcValueOf(0);

        // The curve is reset first, so an unmatched name leaves it at jwecUnknown, which
        // validate() then reports as an empty "crv".
        FECCurve = TSBJWECCurve.jwecUnknown;
        do {
            I = TSBJWECCurve.fpcValueOf(I.fpcOrdinal() + 1);
            if (SBStrUtils.stringEquals(aValue, SBJWCrypto.SECCurveValues[I.fpcOrdinal()], true)) {
                FECCurve = I;
                return;
            }
        } while (I.fpcOrdinal() < 6);
    }

    protected final void setKeyType(TSBJWKeyType aValue) {
        // Arrays are emptied only when the type actually changes; setting the same type again
        // keeps the loaded material.
        if (aValue.fpcOrdinal() != FKeyType.fpcOrdinal()) {
            // Each block empties the fields of one key type that differs from the new type, so
            // after the change only the new type's fields can hold data.
            if (aValue.fpcOrdinal() != TSBJWKeyType.jwkEllipticCurve.fpcOrdinal()) {
                FECCurve = TSBJWECCurve.jwecUnknown;
                FECX = new byte[0];
                FECY = new byte[0];
                FECD = new byte[0];
            }
            if (aValue.fpcOrdinal() != TSBJWKeyType.jwkOctetSequence.fpcOrdinal()) {
                FKey = new byte[0];
            }
            if (aValue.fpcOrdinal() != TSBJWKeyType.jwkRSA.fpcOrdinal()) {
                FModulus = new byte[0];
                FExponent = new byte[0];
                FPrivateExponent = new byte[0];
                FFirstPrimeFactor = new byte[0];
                FSecondPrimeFactor = new byte[0];
                FFirstFactorCRTExponent = new byte[0];
                FSecondFactorCRTExponent = new byte[0];
                FFirstCRTCoefficient = new byte[0];
            }
        }
        // The type is assigned even when unchanged; jwkUnknown clears every type-specific field.
        FKeyType = aValue;
    }

    protected final void setKeyTypeValue(String aValue) {
        // An unrecognised "kty" string leads to whatever parseKeyType returns for it; validate()
        // rejects jwkUnknown later.
        setKeyType(SBJWCrypto.parseKeyType(aValue));
    }

    protected final void setKeyUseValue(String aValue) {
        // Same scan as setECCurveValue, covering use ordinals 1 and 2; no match leaves FKeyUse at
        // jwuseUnknown.
        TSBJWKeyUse I = TSBJWKeyUse.fpcValueOf(0);

        FKeyUse = TSBJWKeyUse.jwuseUnknown;
        do {
            I = TSBJWKeyUse.fpcValueOf(I.fpcOrdinal() + 1);
            if (SBStrUtils.stringEquals(aValue, SBJWCrypto.SKeyUseValues[I.fpcOrdinal()], true)) {
                FKeyUse = I;
                return;
            }
        } while (I.fpcOrdinal() < 2);
    }

    public final void setOctetSequence(byte[] aKey, TSBJWKeyUse aKeyUse) {
        // The use is set before validate(), so the aKeyUse passed to validate always agrees with
        // it unless it is Unknown.
        FKeyUse = aKeyUse;
        // Switching to oct empties any EC or RSA arrays; other fields such as FKeyID are not
        // cleared.
        setKeyType(TSBJWKeyType.jwkOctetSequence);
        // The caller's array is stored by reference, not copied.
        FKey = aKey;
        // Throws when aKey is empty; otherwise sets FBits to its length times 8, for example 32
        // bytes give 256.
        validate(aKeyUse, TSBJWKeyType.jwkOctetSequence);
    }

    protected final void validate(TSBJWKeyUse aKeyUse, TSBJWKeyType aKeyType) {
        // Checks run in order: an unknown own type, then a type mismatch with the request, then
        // use filling or use mismatch, and only then the type-specific contents.
        if (FKeyType.fpcOrdinal() == TSBJWKeyType.jwkUnknown.fpcOrdinal()) {
            throw new EElJWCryptoError("Invalid key type");
        } else if ((aKeyType.fpcOrdinal()) != (TSBJWKeyType.jwkUnknown.fpcOrdinal()) && (aKeyType != FKeyType)) {
            // The message names the expected "kty" from the request, looked up by the requested
            // type's ordinal.
            throw new EElJWCryptoError(SBStrUtils.format("Expected key with value \"%s\" set to \"%s\"", new Object[] { "kty", SBJWCrypto.SKeyTypeValues[aKeyType.fpcOrdinal()] }));
        } else if (FKeyUse.fpcOrdinal() == TSBJWKeyUse.jwuseUnknown.fpcOrdinal()) {
            // A key without its own use takes the requested use, so it passes later use checks for
            // that same use.
            if (aKeyUse.fpcOrdinal() != TSBJWKeyUse.jwuseUnknown.fpcOrdinal()) {
                FKeyUse = aKeyUse;
            }
        } else if (aKeyUse.fpcOrdinal() != TSBJWKeyUse.jwuseUnknown.fpcOrdinal() && aKeyUse != FKeyUse) {
            // A key with a definite use fails when a different, known use is requested.
            throw new EElJWCryptoError(SBStrUtils.format("Expected key with value \"%s\" set to \"%s\"", new Object[] { "use", SBJWCrypto.SKeyUseValues[aKeyUse.fpcOrdinal()] }));
        }

        switch (FKeyType) {
            case jwkRSA: {
                // n and e are required for every RSA key, public or private.
                checkNotEmpty("n", ((FModulus == null) ? 0 : FModulus.length) == 0);
                checkNotEmpty("e", ((FExponent == null) ? 0 : FExponent.length) == 0);
                FPublic = true;
                // An RSA key counts as secret only when the private exponent is present; primes or
                // CRT values without d do not make it secret.
                FSecret = ((FPrivateExponent == null) ? 0 : FPrivateExponent.length) > 0;
                // If d is present together with any prime or CRT value, all five of p, q, dp, dq
                // and qi must be present; d alone is accepted.
                if (FSecret && (((FFirstFactorCRTExponent == null) ? 0 : FFirstFactorCRTExponent.length) > 0 || 
                        ((FSecondFactorCRTExponent == null) ? 0 : FSecondFactorCRTExponent.length) > 0 || 
                        ((FFirstCRTCoefficient == null) ? 0 : FFirstCRTCoefficient.length) > 0 || 
                        ((FFirstPrimeFactor == null) ? 0 : FFirstPrimeFactor.length) > 0 || 
                        ((FSecondPrimeFactor == null) ? 0 : FSecondPrimeFactor.length) > 0)) {
                    checkNotEmpty("p", ((FFirstPrimeFactor == null) ? 0 : FFirstPrimeFactor.length) == 0);
                    checkNotEmpty("q", ((FSecondPrimeFactor == null) ? 0 : FSecondPrimeFactor.length) == 0);
                    checkNotEmpty("dp", ((FFirstFactorCRTExponent == null) ? 0 : FFirstFactorCRTExponent.length) == 0);
                    checkNotEmpty("dq", ((FSecondFactorCRTExponent == null) ? 0 : FSecondFactorCRTExponent.length) == 0);
                    checkNotEmpty("qi", ((FFirstCRTCoefficient == null) ? 0 : FFirstCRTCoefficient.length) == 0);
                }
                // Bits come from the modulus byte count, e.g. a 256-byte modulus gives 2048.
                FBits = ((FModulus == null) ? 0 : FModulus.length) << 3;
                break;
            }
            case jwkOctetSequence: {
                // An empty oct key is rejected, and an oct key always counts as both public and
                // secret.
                checkNotEmpty("k", ((FKey == null) ? 0 : FKey.length) == 0);
                FPublic = true;
                FSecret = true;
                FBits = ((FKey == null) ? 0 : FKey.length) << 3;
                break;
            }
            case jwkEllipticCurve: {
                // The curve must be known before the table lookup below, which indexes by curve
                // ordinal.
                checkNotEmpty("crv", getECCurve().fpcOrdinal() == TSBJWECCurve.jwecUnknown.fpcOrdinal());
                // Public is decided from x alone, secret from d; a key with neither is rejected.
                FPublic = ((FECX == null) ? 0 : FECX.length) > 0;
                FSecret = ((FECD == null) ? 0 : FECD.length) > 0;
                if (!FSecret && !FPublic) {
                    throw new EElJWCryptoError("Incomplete key information");
                }
                // EC bits come from the curve table, the same source as loadFromECKey.
                FBits = SBJWCrypto.ECCurveBits[FECCurve.fpcOrdinal()];
                break;
            }
        }
    }

    public int getBits() {
        return FBits;
    }

    public TSBJWECCurve getECCurve() {
        return FECCurve;
    }

    /**
     * The array getters return the internal arrays themselves, so changes to a returned array
     * change this key.
     */
    public byte[] getECD() {
        return FECD;
    }

    public byte[] getECX() {
        return FECX;
    }

    public byte[] getECY() {
        return FECY;
    }

    public byte[] getExponent() {
        return FExponent;
    }

    public byte[] getFirstCRTCoefficient() {
        return FFirstCRTCoefficient;
    }

    public byte[] getFirstFactorCRTExponent() {
        return FFirstFactorCRTExponent;
    }

    public byte[] getFirstPrimeFactor() {
        return FFirstPrimeFactor;
    }

    /**
     * These flags reflect the last validate() call, not the current arrays.
     */
    public boolean getIsPublic() {
        return FPublic;
    }

    public boolean getIsSecret() {
        return FSecret;
    }

    public String getKeyID() {
        return FKeyID;
    }

    public TSBJWKeyType getKeyType() {
        return FKeyType;
    }

    public TSBJWKeyUse getKeyUse() {
        return FKeyUse;
    }

    public byte[] getKeyValue() {
        return FKey;
    }

    public byte[] getModulus() {
        return FModulus;
    }

    public byte[] getPrivateExponent() {
        return FPrivateExponent;
    }

    public byte[] getSecondFactorCRTExponent() {
        return FSecondFactorCRTExponent;
    }

    public byte[] getSecondPrimeFactor() {
        return FSecondPrimeFactor;
    }

    public void setKeyID(String s) {
        FKeyID = s;
    }

    /**
     * Sets the use directly without validate(), so no check against the key's contents happens
     * here.
     */
    public void setKeyUse(TSBJWKeyUse use) {
        FKeyUse = use;
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast does nothing at runtime, so the original throwable is thrown as is.
        // The RuntimeException return type lets callers write "throw rethrow(e)" so the compiler
        // sees the method end.
        throw (T) thrown;
    }
}
