/*
 * Wraps keys held on a PKCS#11 token behind the generic crypto-key interface and tracks the token
 * objects by handle: FHandle for the private or secret key, FPubHandle for the public key, and
 * FSessionHandle for the session they live in. Key material reaches the token through generate
 * (which dispatches to the RSA, DSA, EC and secret-key generators), importPublic, importSecret and
 * setValue. Each of these builds PKCS#11 attribute templates, shows them to a provider event
 * through doAttributesPrepared, and then creates or generates objects between the provider's
 * enterCS and leaveCS calls. After generation or a handle change, reloadPublicKeyInfo reads the
 * public components back into cached fields, which getBits, getKeyProp, exportPublic, equals and
 * matches use without calling the token. getSession needs FSessionHandle to match an open session
 * of the provider's module and throws otherwise, and dropObject removes a token object only when
 * this key is marked as its owner.
 */
package obnorix.PKI;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBCryptoProv;
import obnorix.Base.SBCryptoProvUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElCPParameters;
import obnorix.Base.TElCustomCryptoKey;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElECDomainParameters;
import obnorix.Base.TSBProgressFunc;
import obnorix.Base.JNI;
import obnorix.Base.SBDSA;
import obnorix.Base.SBDynStruct;
import obnorix.Base.TSBMathProgressFunc;
import obnorix.Base.SBASN1Tree;
import obnorix.Base.SBRSA;
import obnorix.Base.TElASN1SimpleTag;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBECCommon;
import obnorix.Base.EElCryptoKeyError;
import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import obnorix.Base.TElCustomCryptoKeyContainer;
import obnorix.Base.TSBBoolean;

/**
 * Key whose material lives in PKCS#11 objects; a zero in FHandle or FPubHandle means there is no
 * such object. The cached RSA, DSA and EC fields mirror the token objects and are refreshed by
 * reloadPublicKeyInfo, which setKeyProp calls itself once a session handle and an object handle
 * are both known.
 */
class TElPKCS11CryptoKey extends TElCustomCryptoKey {
    static int importSecretTplCount = 2;
    static byte normalizeCurveOIDAsn1Object = 6;
    /**
     * Set only when this key created the token object itself (createSecretKeyObject,
     * generateSecretKey); while it is true dropObject removes the object from the session,
     * otherwise dropObject just forgets the handle and the object stays.
     */
    protected boolean FDisposeTokenObject;
    /**
     * Passed to SBRSA when the RSA public key blob is encoded or decoded, and reported through
     * SB_KEYPROP_RSA_RAWKEY; setKeyProp sets it and reset clears it.
     */
    protected boolean FRawPublicKey;
    /**
     * Exportability depends on this buffer alone: getIsExportable is true only when it is
     * non-empty, and exportSecret copies exactly these bytes.
     */
    protected byte[] FPrivateKeyBlob;
    /**
     * Encoded RSA public key built by reloadPublicKeyInfo or recalculatePublicKeyBlob, or the raw
     * input kept by importPublic; getBits reports a size only while this buffer is non-empty.
     */
    protected byte[] FPublicKeyBlob;
    /**
     * RSA modulus bytes, passed through trimParams after each load; getBits multiplies their count
     * by eight.
     */
    protected byte[] FRSAM;
    /**
     * RSA public exponent; reloadPublicKeyInfo substitutes the provider's default exponent when
     * the token reports none.
     */
    protected byte[] FRSAE;
    /**
     * DSA prime, subprime, base and public value, filled from the token by reloadPublicKeyInfo or
     * through setKeyProp, and trimmed together by trimDSAParams.
     */
    protected byte[] FDSAP;
    protected byte[] FDSAQ;
    protected byte[] FDSAG;
    protected byte[] FDSAY;
    /**
     * Value for the ID attribute (258), added to templates only when non-empty; getKeyProp reads
     * it from the token the first time it is asked for while still empty and caches it here.
     */
    protected byte[] FKeyID;
    /**
     * Subject value, handled like FKeyID: added to templates when non-empty and fetched lazily by
     * getKeyProp under attribute 257.
     */
    protected byte[] FKeySubject;
    /**
     * Initialisation vector; setIV stores a copy, while getIV hands out this array itself.
     */
    protected byte[] FIV;
    /**
     * Algorithm code that selects the branch in nearly every method here; reset sets it to 32767,
     * the generators set their own code, and generate reads it before calling reset.
     */
    protected int FAlgorithm;
    /**
     * True when importPublic kept the public key only in FPublicKeyBlob without creating a token
     * object; getPublic then forces the import, and getIsPublic reports this flag when both
     * handles are zero.
     */
    protected boolean FInMemoryPublicKey;
    /**
     * Handle of the private or secret key object, or of the public object after getPublic falls
     * back to it; zero means no object.
     */
    protected long FHandle;
    /**
     * Session handle; getSession scans the module's sessions for this value and throws when none
     * matches.
     */
    protected long FSessionHandle;
    protected TElPKCS11CryptoKeyContainer FKeyContainer;
    /**
     * Handle of the companion public key object, zero when there is none.
     */
    protected long FPubHandle;
    /**
     * Curve description owned by this key: created in the constructor, reset by reset, rebuilt
     * from FCurveOID and FECQ by updateECDomainParameters, and freed in Destroy.
     */
    protected TElECDomainParameters FECDomainParameters;
    /**
     * Curve OID as left by reloadPublicKeyInfo, without its ASN.1 tag and length;
     * normalizeCurveOID adds them back before the OID goes into a template.
     */
    protected byte[] FCurveOID;
    /**
     * Encoded EC public point; its first byte selects the point flags in updateECDomainParameters,
     * and exportPublic returns it unchanged.
     */
    protected byte[] FECQ;
    /**
     * EC private value, set through setKeyProp and returned by getKeyProp.
     */
    protected byte[] FECD;
    /**
     * X and Y coordinates decoded from FECQ by updateECDomainParameters, sized to the lengths the
     * decoder reports.
     */
    protected byte[] FECQX;
    protected byte[] FECQY;
    /**
     * Point-encoding flags derived from the first byte of FECQ and passed to
     * SBECCommon.pointToBuffer when getKeyProp encodes the base point.
     */
    protected boolean FECCompressPoints;
    protected boolean FECHybridPoints;

    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * Both handles are zeroed before reset so that reset has no object to drop, and the domain
     * parameters object must exist before reset because reset calls its reset method.
     */
    public TElPKCS11CryptoKey(TElCustomCryptoProvider newCryptoProvider) {
        super(newCryptoProvider);
        this.FHandle = 0L;
        this.FSessionHandle = 0L;
        this.FECDomainParameters = new TElECDomainParameters();
        this.reset();
    }

    /**
     * Order matters here: reset runs first so an object this key owns is removed from its session
     * while the provider and module are still reachable, then the domain parameters are freed, the
     * byte buffers released, and the base class torn down last.
     */
    @Override
    public void Destroy() {
        this.reset();
        // freeAndNil works through a one-element holder and writes the cleared reference back into
        // it, which is why the field is read back from the holder afterwards.
        Object[] self = {this.FECDomainParameters};
        SBUtils.freeAndNil(self);
        this.FECDomainParameters = (TElECDomainParameters) self[0];
        // Each buffer is placed in a one-element holder so releaseArrays can replace it in place;
        // the fields are read back from the holders after the call.
        byte[][] b1 = new byte[1][];
        system.fpc_initialize_array_dynarr(b1, 0);
        b1[0] = this.FPrivateKeyBlob;
        byte[][] b2 = new byte[1][];
        system.fpc_initialize_array_dynarr(b2, 0);
        b2[0] = this.FPublicKeyBlob;
        byte[][] b3 = new byte[1][];
        system.fpc_initialize_array_dynarr(b3, 0);
        b3[0] = this.FRSAM;
        byte[][] b4 = new byte[1][];
        system.fpc_initialize_array_dynarr(b4, 0);
        b4[0] = this.FRSAE;
        byte[][] b5 = new byte[1][];
        system.fpc_initialize_array_dynarr(b5, 0);
        b5[0] = this.FDSAP;
        byte[][] b6 = new byte[1][];
        system.fpc_initialize_array_dynarr(b6, 0);
        b6[0] = this.FDSAQ;
        byte[][] b7 = new byte[1][];
        system.fpc_initialize_array_dynarr(b7, 0);
        b7[0] = this.FDSAG;
        byte[][] b8 = new byte[1][];
        system.fpc_initialize_array_dynarr(b8, 0);
        b8[0] = this.FDSAY;
        // Releases the first eight buffers in one call; the holders are then reused for six more
        // fields in a second call.
        SBUtils.releaseArrays(b1, b2, b3, b4, b5, b6, b7, b8);
        this.FPrivateKeyBlob = b1[0];
        this.FPublicKeyBlob = b2[0];
        this.FRSAM = b3[0];
        this.FRSAE = b4[0];
        this.FDSAP = b5[0];
        this.FDSAQ = b6[0];
        this.FDSAG = b7[0];
        this.FDSAY = b8[0];
        b1 = new byte[1][];
        system.fpc_initialize_array_dynarr(b1, 0);
        b1[0] = this.FIV;
        b2 = new byte[1][];
        system.fpc_initialize_array_dynarr(b2, 0);
        b2[0] = this.FKeyID;
        b3 = new byte[1][];
        system.fpc_initialize_array_dynarr(b3, 0);
        b3[0] = this.FKeySubject;
        b4 = new byte[1][];
        system.fpc_initialize_array_dynarr(b4, 0);
        b4[0] = this.FCurveOID;
        b5 = new byte[1][];
        system.fpc_initialize_array_dynarr(b5, 0);
        b5[0] = this.FECQ;
        b6 = new byte[1][];
        system.fpc_initialize_array_dynarr(b6, 0);
        b6[0] = this.FECD;
        SBUtils.releaseArrays(b1, b2, b3, b4, b5, b6);
        this.FIV = b1[0];
        this.FKeyID = b2[0];
        this.FKeySubject = b3[0];
        this.FCurveOID = b4[0];
        this.FECQ = b5[0];
        this.FECD = b6[0];
        // The base class is destroyed only after every field of this class has been released.
        super.Destroy();
    }

    /**
     * Answers from the token objects, not from the cached fields. With both handles zero it
     * reports the in-memory flag; with only FPubHandle it checks that object's type. With FHandle
     * set, an RSA key (29697) counts as public when its object is either a public or a private key
     * object, while other algorithms need that object, or else the FPubHandle object, to be a
     * public key object. Every acquired object is released in a finally block.
     */
    @Override
    public boolean getIsPublic() {
        boolean result = false;
        if (this.FHandle == 0L) {
            if (this.FPubHandle == 0L) {
                result = this.FInMemoryPublicKey;


            } else {
                TElPKCS11SessionInfo sess = this.getSession();
                // Acquire and release are paired through the same session object; releaseObject
                // takes a one-element holder so it can clear the reference.
                TElPKCS11Object obj = sess.acquireObject(this.FPubHandle);
                try {
                    result = obj instanceof TElPKCS11PublicKeyObject;
                } finally {
                    TElPKCS11Object[] p1 = new TElPKCS11Object[1];
                    p1[0] = obj;
                    sess.releaseObject(p1);
                    obj = p1[0];
                }


            }
        } else {
            TElPKCS11SessionInfo sess = this.getSession();
            TElPKCS11Object obj = sess.acquireObject(this.FHandle);
            try {
                // For every algorithm except RSA a private key object alone is not enough, so the
                // object under FPubHandle is consulted next when it exists.
                if (this.FAlgorithm != 29697) {
                    result = obj instanceof TElPKCS11PublicKeyObject;
                    if (!result) {
                        if (this.FPubHandle != 0L) {
                            // The object fetched by handle is kept apart, so the finally block
                            // releases only the object acquired above.
                            TElPKCS11Object pubObj = sess.getObjectByHandle(this.FPubHandle);
                            result = pubObj instanceof TElPKCS11PublicKeyObject;
                        }


                    }
                } else {
                    result = obj instanceof TElPKCS11PublicKeyObject || obj instanceof TElPKCS11PrivateKeyObject;
                }


            } finally {
                TElPKCS11Object[] p2 = new TElPKCS11Object[1];
                p2[0] = obj;
                sess.releaseObject(p2);
                obj = p2[0];
            }


        }
        return result;
    }

    /**
     * True only when FHandle names a private or secret key object; a zero handle gives false
     * without touching the session.
     */
    @Override
    public boolean getIsSecret() {
        boolean result = false;
        if (this.FHandle != 0L) {
            TElPKCS11SessionInfo sess = this.getSession();
            TElPKCS11Object obj = sess.acquireObject(this.FHandle);
            try {
                result = obj instanceof TElPKCS11PrivateKeyObject || obj instanceof TElPKCS11SecretKeyObject;


            } finally {
                TElPKCS11Object[] p1 = new TElPKCS11Object[1];
                p1[0] = obj;
                sess.releaseObject(p1);
                obj = p1[0];
            }


        }
        return result;
    }

    /**
     * A key counts as exportable only through its in-memory private key blob; token objects are
     * never read here, so a key that exists only as a handle reports false.
     */
    @Override
    public boolean getIsExportable() {
        byte[] self = this.FPrivateKeyBlob;
        return (self != null ? self.length : 0) > 0;
    }

    /**
     * Looks up the bit size of the curve named by FCurveOID in the PKCS#11 EC parameter directory;
     * the context object only carries the key instance.
     */
    public static final int getECKeyBits(CryptoProvPKCS11Vars390 _ctx) {
        return SBCryptoProvPKCS11.pkcs11ECParamsDirectory().getKeyBits(_ctx.self.FCurveOID);
    }

    /**
     * The EC codes 29701 and 29702 take their size from the curve. Otherwise a size is reported
     * only while FPublicKeyBlob is non-empty: the byte length of the RSA modulus or the DSA prime
     * times eight, so a 256-byte modulus gives 2048. Any other algorithm, or an empty blob, gives
     * 0.
     */
    @Override
    public int getBits() {
        CryptoProvPKCS11Vars390 _ctx = new CryptoProvPKCS11Vars390();
        int result;
        _ctx.self = this;
        result = 0;
        if (_ctx.self.FAlgorithm != 29701 && _ctx.self.FAlgorithm != 29702) {
            if ((_ctx.self.FPublicKeyBlob != null ? _ctx.self.FPublicKeyBlob.length : 0) > 0) {
                if (_ctx.self.FAlgorithm == 29697) {
                    result = _ctx.self.FRSAM != null ? _ctx.self.FRSAM.length : 0;
                } else {
                    if (_ctx.self.FAlgorithm == 29698) {
                        result = _ctx.self.FDSAP != null ? _ctx.self.FDSAP.length : 0;
                    } else {
                        // Algorithms other than RSA and DSA leave here before the shift, so they
                        // return 0.
                        return result;
                    }
                }
                // Bytes to bits: a 128-byte prime becomes 1024.
                result = result << 3;
            }
        } else {
            result = TElPKCS11CryptoKey.getECKeyBits(_ctx);
        }
        return result;
    }

    /**
     * Token keys have no cipher mode; both the getter and the setter always throw error 88066.
     */
    @Override
    public int getMode() {
        throw new EElPKCS11CryptoProviderError(88066, "Feature not available");
    }

    @Override
    public void setMode(int value) {
        throw new EElPKCS11CryptoProviderError(88066, "Feature not available");
    }

    /**
     * Stores a copy, so later changes to the caller's array do not reach the key.
     */
    @Override
    public void setIV(byte[] value) {
        this.FIV = SBBufferUtils.cloneArray(value);
    }

    /**
     * Only symmetric and MAC algorithms have a readable value; other algorithms throw 88103 before
     * the handle is checked. A zero handle yields an empty array; otherwise attribute 17 of the
     * secret key object is copied out, and an object of any other kind throws 88102.
     */
    @Override
    public byte[] getValue() {
        byte[] result = new byte[0];
        if (!SBConstants.isSymmetricKeyAlgorithm(this.FAlgorithm)
                && !SBConstants.isMACAlgorithm(this.FAlgorithm)) {
            throw new EElPKCS11CryptoProviderError(88103, "Cannot access value for a non-symmetric key algorithm");
        }
        if (this.FHandle == 0L) {
            result = SBUtils.emptyArray();
        } else {
            TElPKCS11Object obj = this.getSession().acquireObject(this.FHandle);
            try {
                if (!(obj instanceof TElPKCS11SecretKeyObject)) {
                    throw new EElPKCS11CryptoProviderError(88102, "Object is not a secret key");
                }
                result = SBBufferUtils.cloneArray(((TElPKCS11SecretKeyObject) obj).getAttribute(17L));


            } finally {
                // The session is looked up afresh for the release, so the release also depends on
                // FSessionHandle still matching an open session.
                TElPKCS11SessionInfo p11 = this.getSession();
                TElPKCS11Object[] p2 = new TElPKCS11Object[1];
                p2[0] = obj;
                p11.releaseObject(p2);
                obj = p2[0];
            }


        }
        return result;
    }

    /**
     * Requires that no object is held yet and throws 88108 otherwise. For symmetric and MAC
     * algorithms it builds a template with key type 16 and the given value, raises the attributes
     * event, adds the object under the provider lock, records its handle and marks it for
     * disposal. Public-key algorithms create nothing and return quietly; any other algorithm
     * throws 88081. The persistent flag is handed straight to addObject.
     */
    public static final void createSecretKeyObject(CryptoProvPKCS11Vars398 _ctx, boolean persistent, byte[] value) {
        int keyObj;
        byte[] t;
        t = new byte[0];
        if (_ctx.self.FHandle != 0L) {
            throw new EElPKCS11CryptoProviderError(88108, "Object already acquired");
        }
        TElPKCS11SessionInfo session = _ctx.self.getSession();
        if (SBConstants.isSymmetricKeyAlgorithm(_ctx.self.FAlgorithm) ||
                SBConstants.isMACAlgorithm(_ctx.self.FAlgorithm)) {
            TElPKCS11AttributeList attrList = new TElPKCS11AttributeList(
                    ((TElPKCS11CryptoProvider) _ctx.self.FCryptoProvider).FModule.getPlatformAlignment(),
                    ((TElPKCS11CryptoProvider) _ctx.self.FCryptoProvider).FModule.getPlatformPointerSize(),
                    ((TElPKCS11CryptoProvider) _ctx.self.FCryptoProvider).FModule.getPlatformLongIntSize(),
                    ((TElPKCS11CryptoProvider) _ctx.self.FCryptoProvider).FModule.getAnsiCPaddingMode());
            try {
                // The key type attribute (256) is 16, the generic secret type that isGenericSecret
                // checks for, whatever the key's own algorithm code is.
                attrList.add(256L, 16L);
                // an empty value is replaced by 32 zero bytes
                if ((value != null ? value.length : 0) <= 0) {
                    t = (byte[]) system.fpc_setlength_dynarr_generic(t, new byte[32], false, true);
                    SBBufferUtils.fillByteArray(t, 0, 32, (byte) 0);
                    value = t;
                }
                attrList.add(17L, value);
                // The list goes in as the second event argument with null as the first, the same
                // shape importSecret uses for private keys.
                _ctx.self.doAttributesPrepared(TSBPKCS11CryptoObjectOperation.pcooCreateSecretKey, null, attrList);
                ((TElPKCS11CryptoProvider) _ctx.self.FCryptoProvider).enterCS();
                try {
                    // The lock covers only the token call; template building and the event run
                    // outside it.
                    keyObj = session.addObject(
                            TSBPKCS11ObjectType.otSecretKey,
                            persistent,
                            true,
                            true,
                            attrList);
                } finally {
                    ((TElPKCS11CryptoProvider) _ctx.self.FCryptoProvider).leaveCS();
                }
                // From here on the key owns the object, so dropObject, reached from reset and
                // setValue, will remove it from the session.
                _ctx.self.FDisposeTokenObject = true;
            } finally {
                Object[] self = {attrList};
                SBUtils.freeAndNil(self);
                attrList = (TElPKCS11AttributeList) self[0];
            }
            // addObject returns an index into the session's object list, not a handle; the object
            // at that index supplies the handle.
            TElPKCS11Object x = session.getObject(keyObj);
            _ctx.self.FHandle = x.getHandle();
        } else {
            // Public-key algorithms fall through without an error and without an object.
            if (!SBConstants.isPublicKeyAlgorithm(_ctx.self.FAlgorithm)) {
                throw new EElPKCS11CryptoProviderError(88081, _ctx.self.getAlgorithm(),
                        "Unsupported algorithm (%d)", _ctx.self.getAlgorithm());
            }
        }
    }

    /**
     * Any held object is dropped first, because createSecretKeyObject refuses to run while FHandle
     * is set. The new object is always created as a session object (persistent false);
     * persistentiate can copy it to the token later.
     */
    @Override
    public void setValue(byte[] value) {
        CryptoProvPKCS11Vars398 _ctx = new CryptoProvPKCS11Vars398();
        _ctx.self = this;
        if (!SBConstants.isSymmetricKeyAlgorithm(_ctx.self.FAlgorithm)
                && !SBConstants.isMACAlgorithm(_ctx.self.FAlgorithm)) {
            throw new EElPKCS11CryptoProviderError(88103, "Cannot access value for a non-symmetric key algorithm");
        }
        if (_ctx.self.FHandle != 0L) {
            _ctx.self.dropObject();
        }
        TElPKCS11CryptoKey.createSecretKeyObject(_ctx, false, value);
    }

    /**
     * Returns a key for the public half, or null when none is found. With FHandle set, a new key
     * is created through the provider and pointed at the public object: the object itself if it is
     * a public key, else the public object matching the private key's subject or ID, or the
     * FPubHandle object when both are empty. Without FHandle the key repoints itself at FPubHandle
     * and returns itself; an in-memory public key is first imported to the token.
     */
    protected final TElCustomCryptoKey getPublic() {
        TElCustomCryptoKey result = null;
        TElPKCS11Object handle = null, objPub = null;
        byte[] pubSubj;
        byte[] pubKeyID;
        TElCPParameters cpParams;
        if (!this.FInMemoryPublicKey) {
            TElPKCS11SessionInfo session = this.getSession();
            if (this.FHandle != 0L) {
                handle = session.acquireObject(this.FHandle);
                try {
                    if (handle instanceof TElPKCS11PublicKeyObject) {
                        objPub = handle;
                        // objPub takes over the reference and handle is cleared, so the finally
                        // block releases this object only once, through objPub.
                        handle = null;
                    } else {
                        // A secret key object, or any object that is neither public nor private,
                        // has no public counterpart here and throws 88102.
                        if (!(handle instanceof TElPKCS11PrivateKeyObject)) {
                            throw new EElPKCS11CryptoProviderError(88102, "Object is not a private key");
                        }
                        pubSubj = ((TElPKCS11PrivateKeyObject) handle).getSubject();
                        if ((pubSubj != null ? pubSubj.length : 0) > 0) {
                            // With a subject present the lookup uses both subject and ID; the
                            // branch below passes the same arguments when only an ID exists.
                            objPub = session.acquireObjectBySubjectOrID(TSBPKCS11ObjectType.otPublicKey,
                                    ((TElPKCS11PrivateKeyObject) handle).getSubject(),
                                    ((TElPKCS11PrivateKeyObject) handle).getKeyID());
                        } else {
                            // use only ID if subject is not set
                            pubKeyID = ((TElPKCS11PrivateKeyObject) handle).getKeyID();
                            if ((pubKeyID != null ? pubKeyID.length : 0) > 0) {
                                objPub = session.acquireObjectBySubjectOrID(TSBPKCS11ObjectType.otPublicKey,
                                        ((TElPKCS11PrivateKeyObject) handle).getSubject(),
                                        ((TElPKCS11PrivateKeyObject) handle).getKeyID());
                            } else {
                                // no ID or subject set
                                if (this.FPubHandle != 0L) {
                                    objPub = session.acquireObject(this.FPubHandle);
                                }
                            }
                        }
                    }
                    if (objPub != null) {
                        // The new key receives only the public object's handle through setKeyProp;
                        // whether its cached values are reloaded depends on that key's session
                        // handle.
                        result = this.getCryptoProvider().createKey(this.FAlgorithm, 0, null);
                        if (result != null) {
                            ((TElPKCS11CryptoKey) result).setKeyProp(
                                    TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_PKCS11_KEY_HANDLE),
                                    SBCryptoProvUtils.getBufferFromInt64(objPub.getHandle()));
                        }
                    }
                } finally {
                    TElPKCS11Object[] p2 = new TElPKCS11Object[1];
                    p2[0] = handle;
                    session.releaseObject(p2);
                    handle = p2[0];
                    TElPKCS11Object[] p3 = new TElPKCS11Object[1];
                    p3[0] = objPub;
                    session.releaseObject(p3);
                    objPub = p3[0];
                }
                return result;
            } else {
                // fall back to the separately stored public key handle
                if (this.FPubHandle == 0L) {
                    return result;


                } else {
                    // The key now points its main handle at the public object and falls through to
                    // return itself.
                    this.FHandle = this.FPubHandle;
                }


            }
        } else {
            // try to import public part from in-memory key blob
            cpParams = new TElCPParameters();
            try {
                // Forcing object creation makes importPublic create the token object even when
                // delayed public key import is enabled, and turning persistence off makes it a
                // session object.
                cpParams.add(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_PKCS11_FORCE_OBJECT_CREATION),
                        SBCryptoProvUtils.getBufferFromBool(true), (byte) 0);
                cpParams.add(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_PKCS11_PERSISTENT),
                        SBCryptoProvUtils.getBufferFromBool(false), (byte) 0);
                this.importPublic(this.FPublicKeyBlob, 0, this.FPublicKeyBlob != null ? this.FPublicKeyBlob.length : 0, cpParams);
                // importPublic stores the new object's handle in FPubHandle; copying it to FHandle
                // lets token operations on this key use the public object.
                this.FHandle = this.FPubHandle;
            } finally {
                Object[] self = {cpParams};
                SBUtils.freeAndNil(self);
                cpParams = (TElCPParameters) self[0];
            }
        }
        // Both the FPubHandle fallback and the in-memory import end here and return this key
        // itself, not a copy.
        result = this;
        return result;
    }

    /**
     * Drops the held object first (it is removed from the session only if this key owns it), then
     * returns every field to its empty state. The algorithm code is cleared too, so callers that
     * need it afterwards, such as generate, must read it before calling reset. The domain
     * parameters object is reset, not replaced, so it stays owned by this key.
     */
    @Override
    public void reset() {
        if (this.FHandle != 0L) {
            this.dropObject();
        }
        this.FHandle = 0L;
        this.FPubHandle = 0L;
        this.FSessionHandle = 0L;
        this.FPrivateKeyBlob = new byte[0];
        this.FPublicKeyBlob = new byte[0];
        this.FRawPublicKey = false;
        // 32767 matches none of the algorithm case labels used in this class.
        this.FAlgorithm = 32767;
        this.FDisposeTokenObject = false;
        this.FIV = new byte[0];
        this.FInMemoryPublicKey = false;
        this.FCurveOID = SBUtils.emptyArray();
        this.FECQ = new byte[0];
        this.FECD = new byte[0];
        this.FECDomainParameters.reset();
        this.FECCompressPoints = false;
        this.FECHybridPoints = false;
        this.FECQX = new byte[0];
        this.FECQY = new byte[0];
    }

    /**
     * Checks the provider's public key size limit, saves the algorithm, session and curve OID
     * because reset clears them, then dispatches on the saved algorithm. RSA and DSA use
     * bitsCount, the two EC codes use the saved curve OID and ignore bitsCount, and symmetric or
     * MAC algorithms get a secret key; anything else throws 88066.
     */
    @Override
    public void generate(int bitsCount, TElCPParameters cpParams, TSBProgressFunc OnProgress, TObject Tag) {
        OnProgress.fpcDeepCopy(new TSBProgressFunc());
        // A limit of zero disables the check; with a limit of 2048, a request for 4096 bits throws
        // 88071 before anything is reset.
        if (this.FCryptoProvider != null && this.FCryptoProvider.getOptions().getMaxPublicKeySize() > 0
                && this.FCryptoProvider.getOptions().getMaxPublicKeySize() < bitsCount) {
            throw new EElPKCS11CryptoProviderError(88071, "Public key is too long");
        }
        int alg = this.FAlgorithm;
        long session = this.FSessionHandle;
        byte[] curveOID = this.FCurveOID;
        // The reset happens before generation, so any object this key owned is dropped even if
        // generation then fails.
        this.reset();
        // alg minus 29697 selects RSA (0) or DSA (1); the second switch, offset by 29698, maps 3
        // and 4 to the EC codes 29701 and 29702. Each generator call returns at once, so only
        // unmatched codes reach the secret-key test.
        if (alg >= 29697) {
            switch (alg - 29697) {
                case 0: {
                    this.generateRSA(bitsCount, session, cpParams);
                    return;
                }
                case 1: {
                    this.generateDSA(bitsCount, session, cpParams);
                    return;
                }
            }
            switch (alg - 29698) {
                case 3:
                case 4: {
                    this.generateECDSA(curveOID, session, cpParams);
                    return;
                }
            }
        }
        // && binds tighter than ||, so a symmetric algorithm is accepted without asking the
        // provider, while a MAC algorithm also needs isOperationSupported(8, ...) to return true.
        if (SBConstants.isSymmetricKeyAlgorithm(alg) ||
                SBConstants.isMACAlgorithm(alg) &&
                        this.FCryptoProvider.isOperationSupported(8, alg, 0, null, cpParams)
        ) {
            this.generateSecretKey(bitsCount, session, cpParams);
        } else {
            throw new EElPKCS11CryptoProviderError(88066, "Feature not available");
        }
    }

    // This file shows part of the TElPKCS11CryptoKey class: the RSA and DSA key pair
    // generation routines that create the key objects on a PKCS#11 token.
    // Members used here but declared in other parts of the class:
    //   protected final void reloadPublicKeyInfo()
    //   protected final void doAttributesPrepared(TSBPKCS11CryptoObjectOperation operation, TElPKCS11AttributeList list, TElPKCS11AttributeList list1)
    //   protected final TElPKCS11Module getModule()
    //   private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T
    protected final void generateRSA(int modulusBits, long sessionHandle, TElCPParameters parameters) {
        // Builds a key pair mechanism and two templates, serialises each into native memory, calls
        // C_GenerateKeyPair under the provider lock, then records the handles, registers the
        // objects with the session unless free objects were requested, and reloads modulus and
        // exponent from the token. Native buffers are freed and the templates and mechanism
        // released in finally blocks, so a failure at any step still frees them; any throwable,
        // checked or not, leaves through rethrow$.
        try {
            boolean freeObject;

            if (parameters == null) {
                freeObject = false;
            } else {
                // With SB_KEYPROP_PKCS11_CREATE_FREE_OBJECT true, the new objects are not added to
                // the session's generated-object list; a missing parameter list or value counts as
                // false.
                freeObject = SBCryptoProvUtils.getBoolFromBuffer(parameters.getFirstValueByOID(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_PKCS11_CREATE_FREE_OBJECT)), false);
            }

            long keyPairResult;

            // generate key pair using C_GenerateKeyPair and get the handles.
            TElPKCS11Module localModule = getModule();
            // The mechanism and both lists are laid out for the module's alignment, pointer size,
            // long size and padding mode, so their native form matches what the loaded library
            // expects.
            SB_CK_MECHANISM tmpMechanism = new SB_CK_MECHANISM(localModule.getPlatformAlignment(),
                    localModule.getPlatformPointerSize(),
                    localModule.getPlatformLongIntSize(),
                    localModule.getAnsiCPaddingMode());

            TElPKCS11AttributeList publicTemplate = new TElPKCS11AttributeList(localModule.getPlatformAlignment(),
                    localModule.getPlatformPointerSize(),
                    localModule.getPlatformLongIntSize(),
                    localModule.getAnsiCPaddingMode());
            TElPKCS11AttributeList privateTemplate = new TElPKCS11AttributeList(localModule.getPlatformAlignment(),
                    localModule.getPlatformPointerSize(),
                    localModule.getPlatformLongIntSize(),
                    localModule.getAnsiCPaddingMode());

            JNI.Pointer tmpMechanismPtr;
            JNI.Pointer publicTemplatePtr;
            JNI.Pointer privateTemplatePtr;

            int publicTemplateSize;
            int privateTemplateSize;
            int tmpLength;

            long hLib;
            long hSession;
            // One-element arrays receive the two object handles written by the native call.
            long[] publicObjectHandle = new long[]{0L};
            long[] privateObjectHandle = new long[]{0L};
            long publicTemplateAttribute;
            long privateTemplateAttribute;

            try
            {
                tmpMechanism.mechanism = 0L; // CKM_RSA_PKCS_KEY_PAIR_GEN
                tmpMechanism.pParameter = SBDynStruct.nullPtr();
                tmpMechanism.ulParameterLen = 0L;
                tmpMechanismPtr = tmpMechanism.getPointer();

                publicTemplate.add(1L, true); // CKA_TOKEN
                publicTemplate.add(289L, modulusBits); // CKA_MODULUS_BITS
                // The public exponent is always 65537; no parameter changes it.
                publicTemplate.addIntegerOptEnc(290L, 65537L); // CKA_PUBLIC_EXPONENT
                publicTemplate.add(260L, true); // CKA_ENCRYPT
                publicTemplate.add(266L, true); // CKA_VERIFY
                // An empty ID is left out rather than sent as an empty attribute; the subject
                // below follows the same rule.
                if ((FKeyID != null ? FKeyID.length : 0) > 0) {
                    publicTemplate.add(258L, FKeyID); // CKA_ID
                }

                privateTemplate.add(1L, true); // CKA_TOKEN
                privateTemplate.add(2L, true); // CKA_PRIVATE
                if ((FKeyID != null ? FKeyID.length : 0) > 0) {
                    privateTemplate.add(258L, FKeyID); // CKA_ID
                }
                privateTemplate.add(261L, true); // CKA_DECRYPT
                privateTemplate.add(264L, true); // CKA_SIGN

                if ((FKeySubject != null ? FKeySubject.length : 0) > 0) {
                    publicTemplate.add(257L, FKeySubject); // CKA_SUBJECT
                    privateTemplate.add(257L, FKeySubject);
                }

                // The event runs after both templates are complete and before serialisation, so
                // whatever the lists hold when the handler returns is what reaches the token.
                doAttributesPrepared(TSBPKCS11CryptoObjectOperation.pcooGenerateKeyPair, publicTemplate, privateTemplate);

                // get the size of the serialized public template.
                tmpLength = 0;
                int[] tmpLengthPtrLengthRef = new int[]{tmpLength};
                // Serialising to a null pointer only reports the byte size, which then decides how
                // much native memory is allocated.
                publicTemplate.serialize(SBDynStruct.nullPtr(), tmpLengthPtrLengthRef);
                publicTemplateSize = tmpLengthPtrLengthRef[0];

                // get the size of the serialized private template.
                int[] tmpLengthPtr2Ref = new int[]{tmpLength};
                privateTemplate.serialize(SBDynStruct.nullPtr(), tmpLengthPtr2Ref);
                privateTemplateSize = tmpLengthPtr2Ref[0];

                // allocate memory for serializing the public template.
                publicTemplatePtr = JNI.Pointer.getInstance(publicTemplateSize);

                try {
                    // allocate memory for serializing the private template.
                    privateTemplatePtr = JNI.Pointer.getInstance(privateTemplateSize);

                    try {
                        // serialize public template.
                        tmpLength = publicTemplateSize;
                        // The second pass writes into the allocated memory; the size holder passed
                        // here is not read again.
                        publicTemplate.serialize(publicTemplatePtr, new int[]{tmpLength});

                        // serialize private template.
                        tmpLength = privateTemplateSize;
                        privateTemplate.serialize(privateTemplatePtr, new int[]{tmpLength});

                        ((TElPKCS11CryptoProvider) FCryptoProvider).enterCS();

                        try {
                            // generate key pair.
                            hLib = localModule.getHLib();
                            hSession = sessionHandle;
                            // The counts passed are attribute counts taken from the lists, not the
                            // serialised byte sizes.
                            keyPairResult = SBPKCS11Base.c_GenerateKeyPair(hLib, hSession, tmpMechanismPtr, publicTemplatePtr,
                                    publicTemplate.getCount(), privateTemplatePtr, privateTemplate.getCount(),
                                    publicObjectHandle, privateObjectHandle);

                            // The handles are read before the error check throws on a failed call,
                            // so the key fields assigned further down keep their old values on
                            // failure.
                            publicTemplateAttribute = publicObjectHandle[0];
                            privateTemplateAttribute = privateObjectHandle[0];

                            SBPKCS11Base.pkcs11CheckError(hLib, 59, keyPairResult);
                        } finally {
                            ((TElPKCS11CryptoProvider) FCryptoProvider).leaveCS();
                        }
                    } finally {
                        // The native buffers are freed inner first, after the lock has already
                        // been released.
                        privateTemplatePtr.free();
                    }
                } finally {
                    publicTemplatePtr.free();
                }

                // everything done, assign vars.
                FAlgorithm = 29697; // RSA
                // The private object becomes the key's main handle and the public one its
                // companion; the session handle is the one the caller passed.
                FHandle = privateTemplateAttribute;
                FPubHandle = publicTemplateAttribute;
                FSessionHandle = sessionHandle;

                // register generated objects with the session unless they are to be left free
                if (!freeObject) {
                    // If the module has no session with this handle, registration is skipped
                    // without an error.
                    TElPKCS11SessionInfo tmpSessionInfo = localModule.getSessionByHandle(sessionHandle);

                    if (tmpSessionInfo != null) {
                        tmpSessionInfo.addGeneratedObject(publicTemplateAttribute);
                        tmpSessionInfo.addGeneratedObject(privateTemplateAttribute);
                    }
                }

                // Reads the modulus and exponent back from the private object and rebuilds
                // FPublicKeyBlob, so getBits and exportPublic work straight after generation.
                reloadPublicKeyInfo();
            }
            finally
            {
                // Each release goes through a holder so freeAndNil can clear the reference.
                Object[] tmpObjectArray = {publicTemplate};
                SBUtils.freeAndNil(tmpObjectArray);
                publicTemplate = (TElPKCS11AttributeList) tmpObjectArray[0];

                Object[] tmpObjectArray1 = {privateTemplate};
                SBUtils.freeAndNil(tmpObjectArray1);
                privateTemplate = (TElPKCS11AttributeList) tmpObjectArray1[0];

                Object[] tmpObjectArray2 = {tmpMechanism};
                SBUtils.freeAndNil(tmpObjectArray2);
                tmpMechanism = (SB_CK_MECHANISM) tmpObjectArray2[0];
            }
        } catch (Throwable undeclared$) {
            // rethrow$ lets checked exceptions from the native layer leave a method that declares
            // none.
            throw rethrow$(undeclared$);
        }
    }

    protected final void generateDSA(int privateKeyBits, long sessionHandle, TElCPParameters parameters) {
        // The domain parameters come from SBDSA.generateEx with a 160-bit subprime, called twice:
        // once to learn the sizes and once to fill sized buffers. Only P, Q and G go into the
        // public template, and the token generates the key pair on them. The rest follows
        // generateRSA: two-pass serialisation, C_GenerateKeyPair under the lock, handle
        // bookkeeping, registration unless free objects were requested, then a reload of P, Q, G
        // and Y from the token.
        try {
            byte[] P = new byte[]{};
            byte[] Q = new byte[]{};
            byte[] G = new byte[]{};
            byte[] X = new byte[]{};
            byte[] Y = new byte[]{};

            boolean freeObject;

            TElPKCS11Module localModule;
            SB_CK_MECHANISM tmpMechanism;
            JNI.Pointer tmpMechanismPtr;
            TElPKCS11AttributeList publicTemplate;
            TElPKCS11AttributeList privateTemplate;

            JNI.Pointer publicTemplatePtr;
            JNI.Pointer privateTemplatePtr;

            int publicTemplateSize;
            int privateTemplateSize;
            int tmpLength;

            long hLib;
            long hSession;
            long[] publicObjectHandle;
            long[] privateObjectHandle;

            long publicTemplateAttribute;
            long privateTemplateAttribute;
            long keyPairResult;

            if (parameters == null) {
                freeObject = false;
            } else {
                freeObject = SBCryptoProvUtils.getBoolFromBuffer(parameters.getFirstValueByOID(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_PKCS11_CREATE_FREE_OBJECT)), false);
            }

            localModule = getModule();

            // Each output travels through one holder for the buffer and another for its length,
            // since the generator writes both back.
            byte[][] Pref = new byte[][]{P};
            int[] Plen = new int[]{0};

            byte[][] Qref = new byte[][]{Q};
            int[] Qlen = new int[]{0};

            byte[][] Gref = new byte[][]{G};
            int[] Glen = new int[]{0};

            byte[][] Xref = new byte[][]{X};
            int[] Xlen = new int[]{0};

            byte[][] Yref = new byte[][]{Y};
            int[] Ylen = new int[]{0};

            // first call with empty buffers to obtain the required sizes
            SBDSA.generateEx(privateKeyBits, 160, Pref, Plen, Qref, Qlen,
                    Gref, Glen, Xref, Xlen, Yref, Ylen,
                    new TSBMathProgressFunc(), null);
            P = Pref[0];
            Q = Qref[0];
            G = Gref[0];
            X = Xref[0];
            Y = Yref[0];

            // The buffers are resized to the lengths the first call reported before the second
            // call fills them.
            P = (byte[]) system.fpc_setlength_dynarr_generic(P, new byte[Plen[0]], false, true);
            Q = (byte[]) system.fpc_setlength_dynarr_generic(Q, new byte[Qlen[0]], false, true);
            G = (byte[]) system.fpc_setlength_dynarr_generic(G, new byte[Glen[0]], false, true);
            X = (byte[]) system.fpc_setlength_dynarr_generic(X, new byte[Xlen[0]], false, true);
            Y = (byte[]) system.fpc_setlength_dynarr_generic(Y, new byte[Ylen[0]], false, true);

            Pref[0] = P;
            Qref[0] = Q;
            Gref[0] = G;
            Xref[0] = X;
            Yref[0] = Y;

            // The second call fills the sized buffers and reports the lengths actually written,
            // which the resizing below applies.
            SBDSA.generateEx(privateKeyBits, 160, Pref, Plen, Qref, Qlen,
                    Gref, Glen, Xref, Xlen, Yref, Ylen,
                    new TSBMathProgressFunc(), null);
            P = Pref[0];
            Q = Qref[0];
            G = Gref[0];
            X = Xref[0];
            Y = Yref[0];

            // trim the buffers to the actual lengths
            P = (byte[]) system.fpc_setlength_dynarr_generic(P, new byte[Plen[0]], false, true);
            Q = (byte[]) system.fpc_setlength_dynarr_generic(Q, new byte[Qlen[0]], false, true);
            G = (byte[]) system.fpc_setlength_dynarr_generic(G, new byte[Glen[0]], false, true);
            X = (byte[]) system.fpc_setlength_dynarr_generic(X, new byte[Xlen[0]], false, true);
            Y = (byte[]) system.fpc_setlength_dynarr_generic(Y, new byte[Ylen[0]], false, true);

            tmpMechanism = new SB_CK_MECHANISM(localModule.getPlatformAlignment(),
                    localModule.getPlatformPointerSize(),
                    localModule.getPlatformLongIntSize(),
                    localModule.getAnsiCPaddingMode());

            publicTemplate = new TElPKCS11AttributeList(localModule.getPlatformAlignment(),
                    localModule.getPlatformPointerSize(),
                    localModule.getPlatformLongIntSize(),
                    localModule.getAnsiCPaddingMode());
            privateTemplate = new TElPKCS11AttributeList(localModule.getPlatformAlignment(),
                    localModule.getPlatformPointerSize(),
                    localModule.getPlatformLongIntSize(),
                    localModule.getAnsiCPaddingMode());

            publicObjectHandle = new long[]{0L};
            privateObjectHandle = new long[]{0L};

            try
            {
                tmpMechanism.mechanism = 16L; // CKM_DSA_KEY_PAIR_GEN
                tmpMechanism.pParameter = SBDynStruct.nullPtr();
                tmpMechanism.ulParameterLen = 0L;
                tmpMechanismPtr = tmpMechanism.getPointer();

                // Both templates mark their objects as token objects and private; the public key
                // may verify but may not encrypt or wrap.
                publicTemplate.add(1L, true); // CKA_TOKEN
                publicTemplate.add(2L, true); // CKA_PRIVATE
                publicTemplate.add(260L, false); // CKA_ENCRYPT
                publicTemplate.add(266L, true); // CKA_VERIFY
                publicTemplate.add(262L, false); // CKA_WRAP
                // The token receives the locally computed domain parameters as prime, subprime and
                // base.
                publicTemplate.add(304L, P); // CKA_PRIME
                publicTemplate.add(305L, Q); // CKA_SUBPRIME
                publicTemplate.add(306L, G); // CKA_BASE

                privateTemplate.add(1L, true); // CKA_TOKEN
                privateTemplate.add(2L, true); // CKA_PRIVATE
                // The private key is sensitive and may sign but may not decrypt or unwrap.
                privateTemplate.add(259L, true); // CKA_SENSITIVE
                privateTemplate.add(261L, false); // CKA_DECRYPT
                privateTemplate.add(264L, true); // CKA_SIGN
                privateTemplate.add(263L, false); // CKA_UNWRAP

                // ID and subject go into both templates, and only when non-empty.
                if ((FKeyID != null ? FKeyID.length : 0) > 0) {
                    publicTemplate.add(258L, FKeyID); // CKA_ID
                    privateTemplate.add(258L, FKeyID);
                }

                if ((FKeySubject != null ? FKeySubject.length : 0) > 0) {
                    publicTemplate.add(257L, FKeySubject); // CKA_SUBJECT
                    privateTemplate.add(257L, FKeySubject);
                }

                doAttributesPrepared(TSBPKCS11CryptoObjectOperation.pcooGenerateKeyPair, publicTemplate, privateTemplate);

                // to get the public template size.
                tmpLength = 0;
                int[] tmpLengthPtrLengthRef = new int[]{tmpLength};
                // Same two-pass serialisation as in generateRSA: a null target only reports the
                // size.
                publicTemplate.serialize(null, tmpLengthPtrLengthRef);
                publicTemplateSize = tmpLengthPtrLengthRef[0];

                // to get the private template size.
                int[] tmpLengthPtr2Ref = new int[]{tmpLength};
                privateTemplate.serialize(null, tmpLengthPtr2Ref);
                privateTemplateSize = tmpLengthPtr2Ref[0];

                // allocate memory for serializing the public template.
                publicTemplatePtr = JNI.Pointer.getInstance(publicTemplateSize);

                try {
                    // serialize public template.
                    tmpLength = publicTemplateSize;
                    // The public template is written before the private buffer is allocated; the
                    // outer finally frees the public buffer even if that allocation fails.
                    publicTemplate.serialize(publicTemplatePtr, new int[]{tmpLength});

                    // allocate memory for serializing the private template.
                    privateTemplatePtr = JNI.Pointer.getInstance(privateTemplateSize);

                    try {
                        // serialize private template.
                        tmpLength = privateTemplateSize;
                        privateTemplate.serialize(privateTemplatePtr, new int[]{tmpLength});

                        ((TElPKCS11CryptoProvider) FCryptoProvider).enterCS();

                        try {
                            hLib = localModule.getHLib();
                            hSession = sessionHandle;
                            keyPairResult = SBPKCS11Base.c_GenerateKeyPair(
                                    hLib, hSession, tmpMechanismPtr, publicTemplatePtr,
                                    publicTemplate.getCount(), privateTemplatePtr,
                                    privateTemplate.getCount(),
                                    publicObjectHandle, privateObjectHandle);

                            // Handles are captured before the error check, so a failed call leaves
                            // the key fields untouched.
                            publicTemplateAttribute = publicObjectHandle[0];
                            privateTemplateAttribute = privateObjectHandle[0];

                            SBPKCS11Base.pkcs11CheckError(hLib, 59, keyPairResult);
                        } finally {
                            ((TElPKCS11CryptoProvider) FCryptoProvider).leaveCS();
                        }
                    } finally {
                        privateTemplatePtr.free();
                    }
                } finally {
                    publicTemplatePtr.free();
                }

                // everything done, assign vars.
                FAlgorithm = 29698; // DSA
                // The private object becomes FHandle and the public one FPubHandle, both in the
                // caller's session.
                FHandle = privateTemplateAttribute;
                FPubHandle = publicTemplateAttribute;
                FSessionHandle = sessionHandle;

                // register generated objects with the session unless they are to be left free
                if (!freeObject) {
                    TElPKCS11SessionInfo tmpSessionInfo = localModule.getSessionByHandle(sessionHandle);

                    if (tmpSessionInfo != null) {
                        tmpSessionInfo.addGeneratedObject(publicTemplateAttribute);
                        tmpSessionInfo.addGeneratedObject(privateTemplateAttribute);
                    }
                }

                // Loads P, Q and G from the private object and Y from the public object, then
                // trims all four.
                reloadPublicKeyInfo();
            }
            finally
            {
                Object[] tmpObjectArray0 = {publicTemplate};
                SBUtils.freeAndNil(tmpObjectArray0);
                publicTemplate = (TElPKCS11AttributeList) tmpObjectArray0[0];

                Object[] tmpObjectArray1 = {privateTemplate};
                SBUtils.freeAndNil(tmpObjectArray1);
                privateTemplate = (TElPKCS11AttributeList) tmpObjectArray1[0];

                Object[] tmpObjectArray2 = {tmpMechanism};
                SBUtils.freeAndNil(tmpObjectArray2);
                tmpMechanism = (SB_CK_MECHANISM) tmpObjectArray2[0];
            }
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

	/**
	 * Generates an EC key pair on the token for the given curve OID, which normalizeCurveOID wraps
	 * as an ASN.1 OBJECT IDENTIFIER for the public template's EC parameters. The steps follow
	 * generateRSA: templates, event, two-pass serialisation, C_GenerateKeyPair under the provider
	 * lock, handle bookkeeping and optional registration. The curve OID and public point are then
	 * read back from the token by reloadPublicKeyInfo, which also rebuilds the domain parameters
	 * and point coordinates.
	 */
	protected final void generateECDSA(byte[] oid, long sessionHandle, TElCPParameters cpParameters)
	{
		try {
		byte[] oidBuf = new byte[0];
		
		// A missing parameter list or a missing free-object value both mean the objects are
		// registered with the session.
		boolean freeObject = cpParameters == null ? false : SBCryptoProvUtils.getBoolFromBuffer(cpParameters.getFirstValueByOID(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_PKCS11_CREATE_FREE_OBJECT)), false);
		
		TElPKCS11Module module = getModule();
		SB_CK_MECHANISM mech = new SB_CK_MECHANISM(module.getPlatformAlignment(), module.getPlatformPointerSize(), module.getPlatformLongIntSize(), module.getAnsiCPaddingMode());
		TElPKCS11AttributeList attrs1 = new TElPKCS11AttributeList(module.getPlatformAlignment(), module.getPlatformPointerSize(), module.getPlatformLongIntSize(), module.getAnsiCPaddingMode());
		TElPKCS11AttributeList attrs2 = new TElPKCS11AttributeList(module.getPlatformAlignment(), module.getPlatformPointerSize(), module.getPlatformLongIntSize(), module.getAnsiCPaddingMode());
		try {
			mech.mechanism = 4160L; // CKM_EC_KEY_PAIR_GEN
			mech.pParameter = SBDynStruct.nullPtr();
			mech.ulParameterLen = 0;
			JNI.Pointer pMech = mech.getPointer();
			
			// public key template
			attrs1.add(1L, true); // CKA_TOKEN
			attrs1.add(2L, true); // CKA_PRIVATE
			attrs1.add(266L, true); // CKA_VERIFY
			// The OID may arrive with or without its tag and length bytes; normalizeCurveOID makes
			// the template value carry them either way.
			attrs1.add(384L, normalizeCurveOID(oid)); // CKA_EC_PARAMS
			
			// private key template
			attrs2.add(1L, true); // CKA_TOKEN
			attrs2.add(2L, true); // CKA_PRIVATE
			// The private key is sensitive and limited to signing.
			attrs2.add(259L, true); // CKA_SENSITIVE
			attrs2.add(264L, true); // CKA_SIGN
	
			if ((FKeyID != null ? FKeyID.length : 0) > 0) {
				attrs1.add(258L, FKeyID); // CKA_ID
				attrs2.add(258L, FKeyID);
			}
	
			if ((FKeySubject != null ? FKeySubject.length : 0) > 0) {
				attrs1.add(257L, FKeySubject); // CKA_SUBJECT
				attrs2.add(257L, FKeySubject);
			}
			
			// The event sees both templates before serialisation, as in the other generators.
			doAttributesPrepared(TSBPKCS11CryptoObjectOperation.pcooGenerateKeyPair, attrs1, attrs2);
			
			int sz1 = 0, sz2 = 0;
			int [] _sz1 = new int[] { 0 };
			// A null target only reports the size needed for each template.
			attrs1.serialize(null, _sz1);
			sz1 = _sz1[0];
			int [] _sz2 = new int[] { 0 };
			attrs2.serialize(null, _sz2);
			sz2 = _sz2[0];
			
			long hPubKey = 0, hPrivKey = 0;
	        JNI.Pointer pAttrs1 = JNI.Pointer.getInstance(sz1);
	        try {
		        int [] _sz1_ = new int[] { sz1 };
	            // The second pass writes the public template into the allocated memory.
	            attrs1.serialize(pAttrs1, _sz1_);
	            sz1 = _sz1_[0];
	            
		        JNI.Pointer pAttrs2 = JNI.Pointer.getInstance(sz2);
		        try {
		            int [] _sz2_ = new int[] { sz2 };
	                attrs2.serialize(pAttrs2, _sz2_);
	                sz2 = _sz2_[0];
	                
	                ((TElPKCS11CryptoProvider)FCryptoProvider).enterCS();
	                try {
	                    long hLib = module.getHLib();
	                    long[] _hPubKey = new long[] { 0L };
	                    long[] _hPrivKey = new long[] { 0L };
	                    long rc = SBPKCS11Base.c_GenerateKeyPair(
								module.getHLib(), 
								sessionHandle, 
								pMech, 
								pAttrs1, 
								attrs1.getCount(), 
								pAttrs2, 
								attrs2.getCount(), 
								_hPubKey, 
								_hPrivKey);
	                    // Handles are captured before the error check, so on failure the key's
	                    // fields keep their old values.
	                    hPubKey = _hPubKey[0];
	                    hPrivKey = _hPrivKey[0];
	                    SBPKCS11Base.pkcs11CheckError(hLib, 59, rc);
	                }
	                finally {
	                	((TElPKCS11CryptoProvider)FCryptoProvider).leaveCS();
	                }
		        }
		        finally {
		        	pAttrs2.free();
		        }
	        }
	        finally {
	        	pAttrs1.free();
	        }
	        
			// Both EC codes accepted by generate end up stored as 29702.
			FAlgorithm = 29702;
			FHandle = hPrivKey;
			FPubHandle = hPubKey;
			FSessionHandle = sessionHandle;
			FCurveOID = SBBufferUtils.cloneArray(oidBuf);
			
			if (!freeObject)
			{
				// Registration is skipped without error when no session matches the handle.
				TElPKCS11SessionInfo sess = module.getSessionByHandle(sessionHandle);
				if (sess != null) {
					sess.addGeneratedObject(hPubKey);
					sess.addGeneratedObject(hPrivKey);
				}
			}
			// Reads the curve OID from the private object and the point from it or from the public
			// object, then decodes the point into FECQX and FECQY.
			reloadPublicKeyInfo();
		}
		finally {
			// Throwaway holders release the lists and the mechanism; the local variables are not
			// used afterwards.
			SBUtils.freeAndNil(new Object[] { attrs1 });
			SBUtils.freeAndNil(new Object[] { attrs2 });
			SBUtils.freeAndNil(new Object[] { mech });
		}
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}

	/**
	 * Drops any held object, then finds the session by scanning the module for sessionHandle and
	 * throws 88104 if none matches. It generates a private session object with encrypt and decrypt
	 * rights and a value length of bits shifted right by three, so 256 bits give 32 bytes. The
	 * object is registered unless free objects were requested and is marked for disposal; the
	 * algorithm code then becomes 28706 whatever algorithm was requested.
	 */
	protected final void generateSecretKey(int bits, long sessionHandle, TElCPParameters cpParameters)
	{
		try {
		long hKey = 0;
		
		boolean freeObject = cpParameters == null ? false : SBCryptoProvUtils.getBoolFromBuffer(cpParameters.getFirstValueByOID(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_PKCS11_CREATE_FREE_OBJECT)), false);
		
		if (FHandle != 0)
			dropObject();

		TElPKCS11Module module = getModule();
		TElPKCS11SessionInfo sess = null;
		// A linear scan in which the first session with a matching handle wins.
		for (int i = 0; i <= module.getSessionCount() - 1; i++)
			if (module.getSession(i).getHandle() == sessionHandle) {
				sess = module.getSession(i);
				break;
			}
		
		if (sess == null)
			throw new EElPKCS11CryptoProviderError(88104, "PKCS#11 session not found");

		SB_CK_MECHANISM mech = new SB_CK_MECHANISM(module.getPlatformAlignment(), module.getPlatformPointerSize(), module.getPlatformLongIntSize(), module.getAnsiCPaddingMode());
		TElPKCS11AttributeList attrs = new TElPKCS11AttributeList(module.getPlatformAlignment(), module.getPlatformPointerSize(), module.getPlatformLongIntSize(), module.getAnsiCPaddingMode());
		int objNdx = 0;
		try {
			mech.mechanism = 4224L; // CKM_AES_KEY_GEN
			mech.pParameter = SBDynStruct.nullPtr();
			mech.ulParameterLen = 0;
			JNI.Pointer pMech = mech.getPointer();
	
			// CKA_TOKEN false makes this a session object rather than a token object;
			// persistentiate can copy it to the token later.
			attrs.add(1L, false); // CKA_TOKEN
			attrs.add(2L, true); // CKA_PRIVATE
			attrs.add(0L, 4L); // CKA_CLASS = CKO_SECRET_KEY
			attrs.add(260L, true); // CKA_ENCRYPT
			attrs.add(261L, true); // CKA_DECRYPT
	
			if ((FKeyID != null ? FKeyID.length : 0) > 0)
				attrs.add(258L, FKeyID); // CKA_ID

			if ((FKeySubject != null ? FKeySubject.length : 0) > 0)
				attrs.add(257L, FKeySubject); // CKA_SUBJECT

			// CKA_VALUE_LEN, key length in bytes
			attrs.add(353L, bits >>> 3);
			
			// Here the template is the first event argument and the second is null.
			doAttributesPrepared(TSBPKCS11CryptoObjectOperation.pcooGenerateKey, attrs, null);
			
			long rc;

			int sz = 0;
			int [] _sz = new int[] { 0 };
			// A null target only reports the serialised size.
			attrs.serialize(null, _sz);
			sz = _sz[0];
			
	        JNI.Pointer pAttrs = JNI.Pointer.getInstance(sz);
	        try {
	        	int [] _sz_ = new int[] { sz };
	            attrs.serialize(pAttrs, _sz_);
	            sz = _sz_[0];
    
				((TElPKCS11CryptoProvider)FCryptoProvider).enterCS();
				try {
				    long hLib = module.getHLib();
				    long[] _hKey = new long[] { 0L };
					// C_GenerateKey receives the attribute count, not the byte size.
					rc = SBPKCS11Base.c_GenerateKey(
							module.getHLib(),
							sessionHandle,
							pMech,
							pAttrs,
							attrs.getCount(),
							_hKey );
						// The handle is captured before the error check, so a failed call never
						// reaches the field assignments below.
						hKey = _hKey[0];
						SBPKCS11Base.pkcs11CheckError(
								hLib, 
								58, 
								rc);
	            }
	            finally {
	            	((TElPKCS11CryptoProvider)FCryptoProvider).leaveCS();
	            }
	        }
	        finally {
	        	pAttrs.free();
	        }
	        
			// addGeneratedObject returns the object's index in the session list, which is used
			// below to fetch the handle.
			if (!freeObject)
				objNdx = sess.addGeneratedObject(hKey);
			// Set for free objects too, so dropObject will try to remove the object when this key
			// is reset or destroyed.
			FDisposeTokenObject = true;
		} 
		finally {
			SBUtils.freeAndNil(new Object[] { attrs });
			SBUtils.freeAndNil(new Object[] { mech });
		}

		// Registered objects take their handle from the session entry; free objects use the raw
		// handle returned by the library.
		if (!freeObject)
			FHandle = sess.getObject(objNdx).getHandle();
		else
			FHandle = hKey;

		FSessionHandle = sessionHandle;
		FAlgorithm = 28706;
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}

	/**
	 * Token keys cannot change algorithm; this always throws 88066.
	 */
	@Override
	public void changeAlgorithm(int algorithm)
	{
		throw new EElPKCS11CryptoProviderError(88066, "Feature not available");
	}

  /**
   * Value chooseNextTemplate returns to stop the smart-import retries; it equals
   * SMART_MODE_TPL_COUNT, so importSecret treats it as out of range.
   */
  static int smartModeTplCount = 2;

  /**
   * The input is first copied into FPublicKeyBlob and RSA values are refreshed from it, before the
   * check that no public object exists yet, so a rejected call still replaces the blob. A token
   * object is created when the import is persistent or forced or delayed import is off; otherwise
   * only FInMemoryPublicKey is set and getPublic finishes the job later. Label and ID fall back
   * from the PKCS#11 property to the generic one, and the algorithm decides the key attributes.
   */
  @Override
  public void importPublic(byte[] buffer, int index, int size, TElCPParameters parameters)
  {
    byte[] ModulusArray = new byte[0];
    byte[] PubExpArray = new byte[0];
    byte[] AdditionalBufferArray = new byte[0];
    int LenModulus;
    int LenPubExp;
    // The blob is resized to exactly size bytes before the copy.
    FPublicKeyBlob = (byte[]) system.fpc_setlength_dynarr_generic(FPublicKeyBlob, new byte[size], false, true);
    SBBufferUtils.sbMove(buffer, index, FPublicKeyBlob, 0, FPublicKeyBlob != null ? FPublicKeyBlob.length : 0);
    refreshPublicKeyValues();
    if (FPubHandle != 0L) throw new EElPKCS11CryptoProviderError(88079, "Cannot import public key to an existing key object");
    TElPKCS11SessionInfo sess = this.getSession();
    boolean persistent = SBCryptoProvUtils.getBoolParameter(parameters, TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_PKCS11_PERSISTENT), false);
    boolean forceImport = SBCryptoProvUtils.getBoolParameter(parameters, TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_PKCS11_FORCE_OBJECT_CREATION), false);
    // Example: a non-persistent, unforced import with delayed import enabled creates no token
    // object and takes the else branch at the end.
    if ((persistent) || (!((TElPKCS11CryptoProviderOptions) ((TElPKCS11CryptoProvider) FCryptoProvider).getOptions()).FDelayedPublicKeyImport) || (forceImport))
    {
      TElPKCS11AttributeList attrs = new TElPKCS11AttributeList(((TElPKCS11CryptoProvider) FCryptoProvider).FModule.getPlatformAlignment(), ((TElPKCS11CryptoProvider) FCryptoProvider).FModule.getPlatformPointerSize(), ((TElPKCS11CryptoProvider) FCryptoProvider).FModule.getPlatformLongIntSize(), ((TElPKCS11CryptoProvider) FCryptoProvider).FModule.getAnsiCPaddingMode());
      try
      {
        byte[] Label = SBCryptoProvUtils.getBufferTypeParameter(parameters, TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_PKCS11_LABEL), SBUtils.emptyArray());
        // max(length, 0) is just the length, so this tests for an empty label.
        if (StrictMath.max((Label != null ? Label.length : 0), 0) == 0)
        {
          Label = SBCryptoProvUtils.getBufferTypeParameter(parameters, TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_LABEL), SBUtils.emptyArray());
        }
        // The label goes in under attribute type 3, and only when non-empty.
        if (StrictMath.max((Label != null ? Label.length : 0), 0) > 0) attrs.add(3L, Label);
        byte[] ID = SBCryptoProvUtils.getBufferTypeParameter(parameters, TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_PKCS11_ID), SBUtils.emptyArray());
        if (StrictMath.max((ID != null ? ID.length : 0), 0) == 0)
        {
          ID = SBCryptoProvUtils.getBufferTypeParameter(parameters, TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_ID), SBUtils.emptyArray());
        }
        // With no ID given under either property and auto-generation enabled, the provider makes
        // one.
        if ((StrictMath.max((ID != null ? ID.length : 0), 0) == 0) && (FCryptoProvider.getOptions().getAutoGenerateKeyIDs()))
        {
          ID = ((TElPKCS11CryptoProvider) FCryptoProvider).generateKeyID();
        }
        if (StrictMath.max((ID != null ? ID.length : 0), 0) > 0) attrs.add(258L, ID);
        // A copy of the input range is what the RSA decoder reads.
        byte[] T = SBBufferUtils.cloneArray(buffer, index, size);
        switch (FAlgorithm)
        {
          case 29697:
          {
            // The key type attribute (256) gets 0 in the RSA branch.
            attrs.add(256L, 0L);
            // the first pass only reports the sizes of the key components
            byte[][] modulusRef = new byte[1][];
            system.fpc_initialize_array_dynarr(modulusRef, 0);
            modulusRef[0] = ModulusArray;
            int[] lenModulusRef = {0};
            byte[][] pubExpRef = new byte[1][];
            system.fpc_initialize_array_dynarr(pubExpRef, 0);
            pubExpRef[0] = PubExpArray;
            int[] lenPubExpRef = {0};
            byte[][] additionalRef = new byte[1][];
            system.fpc_initialize_array_dynarr(additionalRef, 0);
            additionalRef[0] = AdditionalBufferArray;
            // The first decode only reports the modulus and exponent lengths; the buffers are
            // sized from them and the second decode fills them.
            SBRSA.decodePublicKey(T, modulusRef, lenModulusRef, pubExpRef, lenPubExpRef, additionalRef, true);
            ModulusArray = modulusRef[0];
            LenModulus = lenModulusRef[0];
            PubExpArray = pubExpRef[0];
            LenPubExp = lenPubExpRef[0];
            AdditionalBufferArray = additionalRef[0];
            ModulusArray = (byte[]) system.fpc_setlength_dynarr_generic(ModulusArray, new byte[LenModulus], false, true);
            PubExpArray = (byte[]) system.fpc_setlength_dynarr_generic(PubExpArray, new byte[LenPubExp], false, true);
            modulusRef = new byte[1][];
            system.fpc_initialize_array_dynarr(modulusRef, 0);
            modulusRef[0] = ModulusArray;
            lenModulusRef = new int[] {LenModulus};
            pubExpRef = new byte[1][];
            system.fpc_initialize_array_dynarr(pubExpRef, 0);
            pubExpRef[0] = PubExpArray;
            lenPubExpRef = new int[] {LenPubExp};
            additionalRef = new byte[1][];
            system.fpc_initialize_array_dynarr(additionalRef, 0);
            additionalRef[0] = AdditionalBufferArray;
            SBRSA.decodePublicKey(T, modulusRef, lenModulusRef, pubExpRef, lenPubExpRef, additionalRef, true);
            ModulusArray = modulusRef[0];
            LenModulus = lenModulusRef[0];
            PubExpArray = pubExpRef[0];
            LenPubExp = lenPubExpRef[0];
            AdditionalBufferArray = additionalRef[0];
            // truncateZeros receives each buffer with its reported length; the results become the
            // modulus (288) and exponent (290) attributes.
            byte[] M = SBCryptoProvPKCS11.truncateZeros(ModulusArray, LenModulus);
            byte[] E = SBCryptoProvPKCS11.truncateZeros(PubExpArray, LenPubExp);
            attrs.add(288L, M);
            attrs.add(290L, E);
            attrs.add(260L, true);
            attrs.add(266L, true);
            break;
          }
          case 29698:
          {
            // Each caller parameter passes through setKeyProp, which is how P, Q and G reach
            // FDSAP, FDSAQ and FDSAG for the template below; handle properties in the list take
            // effect as well.
            if (parameters != null)
            {
              int last = parameters.getCount() - 1;
              for (int ii = 0; ii <= last; ii++)
              {
                setKeyProp(parameters.getOID(ii), parameters.getValue(ii));
              }
            }
            byte[] Encoded = SBBufferUtils.cloneArray(buffer, index, size);
            int[] tagRef = new int[1];
            // The input is an ASN.1-encoded value; unformatAttributeValue strips its tag and
            // length, reports the tag through tagRef, and the content becomes Y.
            byte[] Y = SBASN1Tree.unformatAttributeValue(Encoded, tagRef);
            setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_Y), Y);
            attrs.add(256L, 1L);
            attrs.add(304L, FDSAP);
            attrs.add(305L, FDSAQ);
            attrs.add(306L, FDSAG);
            // Y is stored as the value attribute (17) of the public object.
            attrs.add(17L, FDSAY);
            attrs.add(266L, true);
            break;
          }
          case 29701:
          case 29702:
          {
            // Caller parameters go through setKeyProp first, which is how the curve OID reaches
            // FCurveOID before it is normalised below.
            if (parameters != null)
            {
              int last = parameters.getCount() - 1;
              for (int ii = 0; ii <= last; ii++)
              {
                setKeyProp(parameters.getOID(ii), parameters.getValue(ii));
              }
            }
            // The raw input is the point Q; it is stored through setKeyProp and then wrapped as an
            // OCTET STRING (tag 4) for the EC point attribute (385).
            byte[] Q = SBBufferUtils.cloneArray(buffer, index, size);
            setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_Q), Q);
            byte[] Encoded = SBASN1Tree.formatAttributeValue(4, FECQ);
            attrs.add(256L, 3L);
            attrs.add(384L, normalizeCurveOID(FCurveOID));
            attrs.add(385L, Encoded);
            attrs.add(266L, true);
            break;
          }
          default:
            // Any other algorithm throws 88085 before a token object is made.
            throw new EElPKCS11CryptoProviderError(88085, "Unsupported public key format");
        }
        // Only the public template exists here, so it is the first event argument.
        this.doAttributesPrepared(TSBPKCS11CryptoObjectOperation.pcooCreatePublicKey, attrs, null);
        ((TElPKCS11CryptoProvider) FCryptoProvider).enterCS();
        try
        {
          // addObject returns a list index; the handle is taken from the object at that index.
          this.FPubHandle = sess.getObject(sess.addObject(TSBPKCS11ObjectType.otPublicKey, persistent, false, true, attrs)).getHandle();
        }
        finally
        {
          ((TElPKCS11CryptoProvider) FCryptoProvider).leaveCS();
        }
        // The public key now lives on the token, so getPublic and getIsPublic no longer treat it
        // as in-memory.
        FInMemoryPublicKey = false;
      }
      finally
      {
        Object[] holder = {attrs};
        SBUtils.freeAndNil(holder);
        attrs = (TElPKCS11AttributeList) holder[0];
      }
    }
    else
    {
      // No token object is made: the key only remembers that its public part is held in
      // FPublicKeyBlob.
      FInMemoryPublicKey = true;
    }
  }

  /**
   * Template 0 leaves the private key attributes as built. Template 1 toggles the sensitivity pair
   * in vars.Attrs: attribute 259 is removed if present and otherwise added with vars.Sensitive,
   * and attribute 354 likewise, added with the opposite value. So an attempt made with both
   * attributes is retried without them, and one made without them is retried with them.
   */
  public static final void setupSmartModeTemplate(ImportSecretVars vars, int tplIdx, TElPKCS11AttributeList tplA, TElPKCS11AttributeList tplB)
  {
    switch (tplIdx)
    {
      case 0: 
        break;        
      case 1: 
        {
          // toggle the sensitivity attributes of the second template
          int i = vars.Attrs.indexOf(259L);
          if (i < 0) 
          {
            vars.Attrs.add(259L, vars.Sensitive);
          }
          else 
          {
            vars.Attrs.remove(i);
          }
          i = vars.Attrs.indexOf(354L);
          if (i < 0) 
          {
            vars.Attrs.add(354L, !vars.Sensitive);
          }
          else 
          {
            vars.Attrs.remove(i);
          }
          break;        
        }
    }
  }

  /**
   * Moves to the next template only when smart key import is enabled and the error code is one of
   * 7, 18, 19, 208 or 209; anything else returns smartModeTplCount, which ends the retries.
   * Example: a failure on template 0 with code 18 gives 1, and the same failure on template 1
   * gives 2, which importSecret treats as out of range and rethrows.
   */
  public static final int chooseNextTemplate(ImportSecretVars vars, int tplIdx, EElPKCS11Error E)
  {
    int result = 0;
    if (((E.getErrorCode() == 7) || (E.getErrorCode() == 19) || (E.getErrorCode() == 18) || (E.getErrorCode() == 208) || (E.getErrorCode() == 209)) && (((TElPKCS11CryptoProviderOptions) ((TElPKCS11CryptoProvider) vars.key.FCryptoProvider).getOptions()).FSmartKeyImport))
    result = tplIdx + 1;
    else
    result = smartModeTplCount;
    return result;
  }

    /**
     * Number of smart-import templates; importSecret rethrows once the next template index reaches
     * it.
     */
    static int SMART_MODE_TPL_COUNT = 2;

    /**
     * Builds two templates side by side: vars.Attrs for the private key and Template for the
     * public key or, for Diffie-Hellman, the domain parameters. Label and ID go into both, the key
     * material is decoded per algorithm, and the objects are created under the provider lock, the
     * public one before or after the private one as SB_KEYPROP_PKCS11_PUBLIC_KEY_FIRST says and
     * only if SB_KEYPROP_PKCS11_CREATE_PUBLIC allows it. Throws 88079 when a key object is already
     * held.
     */
    @Override
    public void importSecret(byte[] key, int index, int count, obnorix.Base.TElCPParameters parameters) {
        try
        {
        // $o carries the key and the private template to the static helpers setupSmartModeTemplate
        // and chooseNextTemplate.
        ImportSecretVars $o = new ImportSecretVars();
        obnorix.PKI.TElPKCS11SessionInfo Session = null;
        byte[] Label = obnorix.Base.SBUtils.emptyArray();
        byte[] ID = obnorix.Base.SBUtils.emptyArray();
        boolean Public = false;
        boolean Priv = false;
        byte[] KeyBytes = obnorix.Base.SBUtils.emptyArray();
        byte[] modulus = obnorix.Base.SBUtils.emptyArray();
        int modulusLen = 0;
        byte[] publicExponent = obnorix.Base.SBUtils.emptyArray();
        int publicExponentLen = 0;
        byte[] privateExponent = obnorix.Base.SBUtils.emptyArray();
        int privateExponentLen = 0;
        byte[] prime1 = obnorix.Base.SBUtils.emptyArray();
        int prime1Len = 0;
        byte[] prime2 = obnorix.Base.SBUtils.emptyArray();
        int prime2Len = 0;
        byte[] exponent1 = obnorix.Base.SBUtils.emptyArray();
        int exponent1Len = 0;
        byte[] exponent2 = obnorix.Base.SBUtils.emptyArray();
        int exponent2Len = 0;
        byte[] coefficient = obnorix.Base.SBUtils.emptyArray();
        int coefficientLen = 0;
        byte[] prime = obnorix.Base.SBUtils.emptyArray();
        int primeLen = 0;
        byte[] subPrime = obnorix.Base.SBUtils.emptyArray();
        int subPrimeLen = 0;
        byte[] base = obnorix.Base.SBUtils.emptyArray();
        int baseLen = 0;
        byte[] xval = obnorix.Base.SBUtils.emptyArray();
        int xvalLen = 0;
        byte[] yval = obnorix.Base.SBUtils.emptyArray();
        int yvalLen = 0;
        int I = 0;
        $o.hiddenAttrs = null;
        $o.hiddenSensitive = false;
        obnorix.PKI.TElPKCS11Object ObjInfo = null;
        int Idx = 0;
        long Handle = 0;
        $o.key = this;
        boolean publicKeyFirst = false;
        obnorix.PKI.TElPKCS11AttributeList Template = null;
        // Defaults to false, so without the property the private object is created first.
        publicKeyFirst = obnorix.Base.SBCryptoProvUtils.getBoolParameter(parameters, obnorix.Base.TByteArrayConst.assign(obnorix.Base.SBCryptoProv.SB_KEYPROP_PKCS11_PUBLIC_KEY_FIRST), false);
        if ($o.key.FHandle != 0) 
        {
            throw new obnorix.PKI.EElPKCS11CryptoProviderError(88079, "Cannot import secret key to an existing key object");
        }
        Session = $o.key.getSession();
        // Both lists are freed in the outer finally block whatever happens.
        $o.Attrs = new obnorix.PKI.TElPKCS11AttributeList(((obnorix.PKI.TElPKCS11CryptoProvider) ($o.key.FCryptoProvider)).FModule.getPlatformAlignment(), ((obnorix.PKI.TElPKCS11CryptoProvider) ($o.key.FCryptoProvider)).FModule.getPlatformPointerSize(), ((obnorix.PKI.TElPKCS11CryptoProvider) ($o.key.FCryptoProvider)).FModule.getPlatformLongIntSize(), ((obnorix.PKI.TElPKCS11CryptoProvider) ($o.key.FCryptoProvider)).FModule.getAnsiCPaddingMode());
        Template = new obnorix.PKI.TElPKCS11AttributeList(((obnorix.PKI.TElPKCS11CryptoProvider) ($o.key.FCryptoProvider)).FModule.getPlatformAlignment(), ((obnorix.PKI.TElPKCS11CryptoProvider) ($o.key.FCryptoProvider)).FModule.getPlatformPointerSize(), ((obnorix.PKI.TElPKCS11CryptoProvider) ($o.key.FCryptoProvider)).FModule.getPlatformLongIntSize(), ((obnorix.PKI.TElPKCS11CryptoProvider) ($o.key.FCryptoProvider)).FModule.getAnsiCPaddingMode());
        try 
        {
            Label = obnorix.Base.SBCryptoProvUtils.getBufferTypeParameter(parameters, obnorix.Base.TByteArrayConst.assign(obnorix.Base.SBCryptoProv.SB_KEYPROP_PKCS11_LABEL), obnorix.Base.SBUtils.emptyArray());
            if ((Label == null ? 0 : Label.length) == 0) 
            {
                Label = obnorix.Base.SBCryptoProvUtils.getBufferTypeParameter(parameters, obnorix.Base.TByteArrayConst.assign(obnorix.Base.SBCryptoProv.SB_KEYPROP_LABEL), obnorix.Base.SBUtils.emptyArray());
            }
            if ((Label == null ? 0 : Label.length) > 0) 
            {
                // The label goes into both templates so the two objects carry the same label.
                $o.Attrs.add(3, Label);
                Template.add(3, Label);
            }
            ID = obnorix.Base.SBCryptoProvUtils.getBufferTypeParameter(parameters, obnorix.Base.TByteArrayConst.assign(obnorix.Base.SBCryptoProv.SB_KEYPROP_PKCS11_ID), obnorix.Base.SBUtils.emptyArray());
            if ((ID == null ? 0 : ID.length) == 0) 
            {
                ID = obnorix.Base.SBCryptoProvUtils.getBufferTypeParameter(parameters, obnorix.Base.TByteArrayConst.assign(obnorix.Base.SBCryptoProv.SB_KEYPROP_ID), obnorix.Base.SBUtils.emptyArray());
            }
            if ((ID == null ? 0 : ID.length) == 0) 
            {
                if ($o.key.FCryptoProvider.getOptions().getAutoGenerateKeyIDs()) 
                {
                    ID = ((obnorix.PKI.TElPKCS11CryptoProvider) ($o.key.FCryptoProvider)).generateKeyID();
                }
            }
            if ((ID == null ? 0 : ID.length) > 0) 
            {
                // The ID goes into both templates; getPublic later finds the public object by
                // subject or ID.
                $o.Attrs.add(258, ID);
                Template.add(258, ID);
            }
            // The sensitivity pair is added only when the caller supplies the sensitive property;
            // otherwise smart template 1 is the only place it can come from.
            if (parameters != null && parameters.indexOf(obnorix.Base.TByteArrayConst.assign(obnorix.Base.SBCryptoProv.SB_KEYPROP_PKCS11_SENSITIVE)) >= 0) 
            {
                // A present property with an unreadable value defaults to sensitive.
                $o.Sensitive = obnorix.Base.SBCryptoProvUtils.getBoolParameter(parameters, obnorix.Base.TByteArrayConst.assign(obnorix.Base.SBCryptoProv.SB_KEYPROP_PKCS11_SENSITIVE), true);
                $o.Attrs.add(259, $o.Sensitive);
                $o.Attrs.add(354, !$o.Sensitive);
            }
            // Public holds the persistent flag (default false) and is passed to addObject as the
            // persistent argument for every object created below; Priv defaults to true.
            Public = obnorix.Base.SBCryptoProvUtils.getBoolParameter(parameters, obnorix.Base.TByteArrayConst.assign(obnorix.Base.SBCryptoProv.SB_KEYPROP_PKCS11_PERSISTENT), false);
            Priv = obnorix.Base.SBCryptoProvUtils.getBoolParameter(parameters, obnorix.Base.TByteArrayConst.assign(obnorix.Base.SBCryptoProv.SB_KEYPROP_PKCS11_PRIVATE), true);
            // CreatePublic defaults to true; when false only the private object is made.
            boolean CreatePublic = obnorix.Base.SBCryptoProvUtils.getBoolParameter(parameters, obnorix.Base.TByteArrayConst.assign(obnorix.Base.SBCryptoProv.SB_KEYPROP_PKCS11_CREATE_PUBLIC), true);
            // A copy of the key range is what the RSA and DSA decoders read.
            KeyBytes = obnorix.Base.SBBufferUtils.cloneArray(key, index, count);
            switch($o.key.FAlgorithm) {
                // RSA
                case 29697:
                    {
                        // The key type attribute (256) gets 0 in both templates.
                        $o.Attrs.add(256, 0);
                        Template.add(256, 0);
                        modulus = new byte[0];
                        modulusLen = 0;
                        publicExponent = new byte[0];
                        publicExponentLen = 0;
                        privateExponent = new byte[0];
                        privateExponentLen = 0;
                        prime1 = new byte[0];
                        prime1Len = 0;
                        prime2 = new byte[0];
                        prime2Len = 0;
                        exponent1 = new byte[0];
                        exponent1Len = 0;
                        exponent2 = new byte[0];
                        exponent2Len = 0;
                        coefficient = new byte[0];
                        coefficientLen = 0;
                        // the first call reports the component sizes, the second fills buffers of those sizes
                        byte[][] modulusRef = {modulus};
                        int[] modulusLenRef = {modulusLen};
                        byte[][] publicExponentRef = {publicExponent};
                        int[] publicExponentLenRef = {publicExponentLen};
                        byte[][] privateExponentRef = {privateExponent};
                        int[] privateExponentLenRef = {privateExponentLen};
                        byte[][] prime1Ref = {prime1};
                        int[] prime1LenRef = {prime1Len};
                        byte[][] prime2Ref = {prime2};
                        int[] prime2LenRef = {prime2Len};
                        byte[][] exponent1Ref = {exponent1};
                        int[] exponent1LenRef = {exponent1Len};
                        byte[][] exponent2Ref = {exponent2};
                        int[] exponent2LenRef = {exponent2Len};
                        byte[][] coefficientRef = {coefficient};
                        int[] coefficientLenRef = {coefficientLen};
                        // The first decode, with empty buffers, reports each component's length.
                        obnorix.Base.SBRSA.decodePrivateKey(KeyBytes, modulusRef, modulusLenRef, publicExponentRef, publicExponentLenRef, privateExponentRef, privateExponentLenRef, prime1Ref, prime1LenRef, prime2Ref, prime2LenRef, exponent1Ref, exponent1LenRef, exponent2Ref, exponent2LenRef, coefficientRef, coefficientLenRef);
                        modulus = modulusRef[0];
                        modulusLen = modulusLenRef[0];
                        publicExponent = publicExponentRef[0];
                        publicExponentLen = publicExponentLenRef[0];
                        privateExponent = privateExponentRef[0];
                        privateExponentLen = privateExponentLenRef[0];
                        prime1 = prime1Ref[0];
                        prime1Len = prime1LenRef[0];
                        prime2 = prime2Ref[0];
                        prime2Len = prime2LenRef[0];
                        exponent1 = exponent1Ref[0];
                        exponent1Len = exponent1LenRef[0];
                        exponent2 = exponent2Ref[0];
                        exponent2Len = exponent2LenRef[0];
                        coefficient = coefficientRef[0];
                        coefficientLen = coefficientLenRef[0];
                        // Each buffer is resized to its reported length before the second decode.
                        modulus = java.util.Arrays.copyOf(modulus, modulusLen);
                        publicExponent = java.util.Arrays.copyOf(publicExponent, publicExponentLen);
                        privateExponent = java.util.Arrays.copyOf(privateExponent, privateExponentLen);
                        prime1 = java.util.Arrays.copyOf(prime1, prime1Len);
                        prime2 = java.util.Arrays.copyOf(prime2, prime2Len);
                        exponent1 = java.util.Arrays.copyOf(exponent1, exponent1Len);
                        exponent2 = java.util.Arrays.copyOf(exponent2, exponent2Len);
                        coefficient = java.util.Arrays.copyOf(coefficient, coefficientLen);
                        modulusRef[0] = modulus;
                        publicExponentRef[0] = publicExponent;
                        privateExponentRef[0] = privateExponent;
                        prime1Ref[0] = prime1;
                        prime2Ref[0] = prime2;
                        exponent1Ref[0] = exponent1;
                        exponent2Ref[0] = exponent2;
                        coefficientRef[0] = coefficient;
                        // The second decode fills the buffers and reports the lengths used for the
                        // zero truncation below.
                        obnorix.Base.SBRSA.decodePrivateKey(KeyBytes, modulusRef, modulusLenRef, publicExponentRef, publicExponentLenRef, privateExponentRef, privateExponentLenRef, prime1Ref, prime1LenRef, prime2Ref, prime2LenRef, exponent1Ref, exponent1LenRef, exponent2Ref, exponent2LenRef, coefficientRef, coefficientLenRef);
                        modulusLen = modulusLenRef[0];
                        publicExponentLen = publicExponentLenRef[0];
                        privateExponentLen = privateExponentLenRef[0];
                        prime1Len = prime1LenRef[0];
                        prime2Len = prime2LenRef[0];
                        exponent1Len = exponent1LenRef[0];
                        exponent2Len = exponent2LenRef[0];
                        coefficientLen = coefficientLenRef[0];
                        modulus = obnorix.PKI.SBCryptoProvPKCS11.truncateZeros(modulusRef[0], modulusLen);
                        publicExponent = obnorix.PKI.SBCryptoProvPKCS11.truncateZeros(publicExponentRef[0], publicExponentLen);
                        privateExponent = obnorix.PKI.SBCryptoProvPKCS11.truncateZeros(privateExponentRef[0], privateExponentLen);
                        prime1 = obnorix.PKI.SBCryptoProvPKCS11.truncateZeros(prime1Ref[0], prime1Len);
                        prime2 = obnorix.PKI.SBCryptoProvPKCS11.truncateZeros(prime2Ref[0], prime2Len);
                        exponent1 = obnorix.PKI.SBCryptoProvPKCS11.truncateZeros(exponent1Ref[0], exponent1Len);
                        exponent2 = obnorix.PKI.SBCryptoProvPKCS11.truncateZeros(exponent2Ref[0], exponent2Len);
                        coefficient = obnorix.PKI.SBCryptoProvPKCS11.truncateZeros(coefficientRef[0], coefficientLen);
                        // The private template gets the full set of RSA components with decrypt
                        // and sign rights; the public template gets only modulus and exponent,
                        // with encrypt and verify.
                        $o.Attrs.add(288, modulus);
                        $o.Attrs.add(290, publicExponent);
                        $o.Attrs.add(291, privateExponent);
                        $o.Attrs.add(292, prime1);
                        $o.Attrs.add(293, prime2);
                        $o.Attrs.add(294, exponent1);
                        $o.Attrs.add(295, exponent2);
                        $o.Attrs.add(296, coefficient);
                        $o.Attrs.add(261, true);
                        $o.Attrs.add(264, true);
                        Template.add(288, modulus);
                        Template.add(290, publicExponent);
                        Template.add(260, true);
                        Template.add(266, true);
                        break;
                    }
                // DSA
                case 29698:
                    {
                        // The key type attribute gets 1 in both templates.
                        $o.Attrs.add(256, 1);
                        Template.add(256, 1);
                        prime = new byte[0];
                        primeLen = 0;
                        subPrime = new byte[0];
                        subPrimeLen = 0;
                        base = new byte[0];
                        baseLen = 0;
                        xval = new byte[0];
                        xvalLen = 0;
                        yval = new byte[0];
                        yvalLen = 0;
                        // the first call reports the component sizes, the second fills buffers of those sizes
                        byte[][] primeRef = {prime};
                        int[] primeLenRef = {primeLen};
                        byte[][] subPrimeRef = {subPrime};
                        int[] subPrimeLenRef = {subPrimeLen};
                        byte[][] baseRef = {base};
                        int[] baseLenRef = {baseLen};
                        byte[][] xvalRef = {xval};
                        int[] xvalLenRef = {xvalLen};
                        byte[][] yvalRef = {yval};
                        int[] yvalLenRef = {yvalLen};
                        // The first decode reports the lengths of the five DSA values.
                        obnorix.Base.SBDSA.decodePrivateKey(KeyBytes, primeRef, primeLenRef, subPrimeRef, subPrimeLenRef, baseRef, baseLenRef, xvalRef, xvalLenRef, yvalRef, yvalLenRef);
                        primeLen = primeLenRef[0];
                        subPrimeLen = subPrimeLenRef[0];
                        baseLen = baseLenRef[0];
                        xvalLen = xvalLenRef[0];
                        yvalLen = yvalLenRef[0];
                        prime = java.util.Arrays.copyOf(primeRef[0], primeLen);
                        subPrime = java.util.Arrays.copyOf(subPrimeRef[0], subPrimeLen);
                        base = java.util.Arrays.copyOf(baseRef[0], baseLen);
                        xval = java.util.Arrays.copyOf(xvalRef[0], xvalLen);
                        // the last value is right-aligned in a buffer of at least 20 bytes
                        if (yvalLen >= 20) 
                        {
                            Idx = 0;
                        }
                        else
                        {
                            // Example: a value reported as 18 bytes gives Idx = 2, so its buffer
                            // is 20 bytes long.
                            Idx = 20 - yvalLen;
                        }
                        yval = java.util.Arrays.copyOf(yvalRef[0], yvalLen + Idx);
                        primeRef[0] = prime;
                        subPrimeRef[0] = subPrime;
                        baseRef[0] = base;
                        xvalRef[0] = xval;
                        yvalRef[0] = yval;
                        // The second decode fills the sized buffers and reports the final lengths.
                        obnorix.Base.SBDSA.decodePrivateKey(KeyBytes, primeRef, primeLenRef, subPrimeRef, subPrimeLenRef, baseRef, baseLenRef, xvalRef, xvalLenRef, yvalRef, yvalLenRef);
                        prime = primeRef[0];
                        primeLen = primeLenRef[0];
                        subPrime = subPrimeRef[0];
                        subPrimeLen = subPrimeLenRef[0];
                        base = baseRef[0];
                        baseLen = baseLenRef[0];
                        xval = xvalRef[0];
                        xvalLen = xvalLenRef[0];
                        yval = yvalRef[0];
                        yvalLen = yvalLenRef[0];
                        // Shifts the decoded value right by Idx bytes so it ends at the end of its
                        // buffer.
                        obnorix.Base.SBBufferUtils.sbMove(yval, 0, yval, Idx, yvalLen);
                        obnorix.Base.SBBufferUtils.fillChar(yval, Idx, (byte)0, 0);
                        // Every component is copied at its reported length, so the templates hold
                        // no spare bytes.
                        $o.Attrs.add(304, obnorix.Base.SBBufferUtils.cloneArray(prime, 0, primeLen));
                        $o.Attrs.add(305, obnorix.Base.SBBufferUtils.cloneArray(subPrime, 0, subPrimeLen));
                        $o.Attrs.add(306, obnorix.Base.SBBufferUtils.cloneArray(base, 0, baseLen));
                        $o.Attrs.add(17, obnorix.Base.SBBufferUtils.cloneArray(yval, 0, yvalLen + Idx));
                        Template.add(304, obnorix.Base.SBBufferUtils.cloneArray(prime, 0, primeLen));
                        Template.add(305, obnorix.Base.SBBufferUtils.cloneArray(subPrime, 0, subPrimeLen));
                        Template.add(306, obnorix.Base.SBBufferUtils.cloneArray(base, 0, baseLen));
                        Template.add(17, obnorix.Base.SBBufferUtils.cloneArray(xval, 0, xvalLen));
                        // The private object may sign and the public one may verify.
                        $o.Attrs.add(264, true);
                        Template.add(266, true);
                        break;
                    }
                // elliptic curve keys
                case 29701:
                case 29702:
                    {
                        obnorix.Base.TElASN1ConstrainedTag ecasn = null;
                        byte[] ecdval = obnorix.Base.SBUtils.emptyArray();
                        byte[] ecqval = obnorix.Base.SBUtils.emptyArray();

                        // Caller parameters pass through setKeyProp first; this is how the curve
                        // OID that both templates need reaches FCurveOID.
                        if (parameters != null)
                        {
                            for (int i = 0, stop_i = parameters.getCount() - 1; i <= stop_i; i++)
                            {
                                $o.key.setKeyProp(parameters.getOID(i), parameters.getValue(i));
                            }
                        }

                        ecasn = obnorix.Base.TElASN1ConstrainedTag.createInstance();

                        try 
                        {
                            obnorix.Base.SBBufferUtils.sbMove(key, index, new byte[count], 0, count);

                            // The key must parse as ASN.1 and hold exactly one top-level element,
                            // otherwise 88070 is thrown.
                            if (!ecasn.loadFromBuffer(key, index, count))
                            {
                                throw new obnorix.Base.EElCryptoKeyError(88070, "Invalid secret key");
                            }

                            if (ecasn.getCount() != 1)
                            {
                                throw new obnorix.Base.EElCryptoKeyError(88070, "Invalid secret key");
                            }

                            obnorix.Base.TElASN1ConstrainedTag p = ((obnorix.Base.TElASN1ConstrainedTag)(ecasn.getField(0)));
                            // The element must be a SEQUENCE (tag 48) with at least three fields:
                            // an INTEGER (2), an OCTET STRING (4) and a constructed context tag
                            // [1] (0xA1, which is -95 as a signed byte).
                            if (!(p.checkType((byte)48, true) && (p.getCount() >= 3) && p.getField(0).checkType((byte)2, false) && p.getField(1).checkType((byte)4, false) && p.getField(2).checkType((byte)-95, true)))
                            {
                                throw new obnorix.Base.EElCryptoKeyError(88070, "Invalid secret key");
                            }
                            else
                            {
                                // The leading INTEGER must equal 1.
                                if (obnorix.Base.SBASN1Tree.asn1ReadInteger(((obnorix.Base.TElASN1SimpleTag)(p.getField(0)))) != 1)
                                {
                                    throw new obnorix.Base.EElCryptoKeyError(88070, "Invalid secret key");
                                }
                                else
                                {
                                    // The OCTET STRING content is the private value d.
                                    ecdval = obnorix.Base.SBBufferUtils.cloneArray(((obnorix.Base.TElASN1SimpleTag)(p.getField(1))).getContent());

                                    obnorix.Base.TElASN1ConstrainedTag publicKeyTag = (obnorix.Base.TElASN1ConstrainedTag) p.getField(2);
                                    // The [1] wrapper must hold exactly one BIT STRING (tag 3),
                                    // which carries the public point.
                                    if (publicKeyTag.getCount() != 1 || !publicKeyTag.getField(0).checkType((byte)3, false))
                                    {
                                        throw new obnorix.Base.EElCryptoKeyError(88070, "Invalid secret key");
                                    }

                                    // The BIT STRING content goes through trimLeadingZeros and
                                    // becomes Q; d and Q are stored through setKeyProp, so FECD
                                    // and FECQ change as well.
                                    ecqval = obnorix.Base.SBBufferUtils.trimLeadingZeros(((obnorix.Base.TElASN1SimpleTag)(publicKeyTag.getField(0))).getContent());
                                    $o.key.setKeyProp(obnorix.Base.TByteArrayConst.assign(obnorix.Base.SBCryptoProv.SB_KEYPROP_EC_D), ecdval);
                                    $o.key.setKeyProp(obnorix.Base.TByteArrayConst.assign(obnorix.Base.SBCryptoProv.SB_KEYPROP_EC_Q), ecqval);
                                }
                            }
                        }
                        finally
                        {
                            // The parsed tree is freed whether or not validation succeeded.
                            Object[] ecasnRef = {ecasn};
                            obnorix.Base.SBUtils.freeAndNil(ecasnRef);
                            ecasn = (obnorix.Base.TElASN1ConstrainedTag) ecasnRef[0];
                        }

                        // The key type attribute gets 3 in both templates.
                        $o.Attrs.add(256, 3);
                        Template.add(256, 3);
                        $o.Attrs.add(384, $o.key.normalizeCurveOID($o.key.FCurveOID));
                        // The private template takes d with sign rights; the public template takes
                        // Q wrapped as an OCTET STRING under the EC point attribute (385), with
                        // verify rights.
                        $o.Attrs.add(17, ecdval);
                        $o.Attrs.add(264, true);
                        Template.add(384, $o.key.normalizeCurveOID($o.key.FCurveOID));
                        Template.add(385, obnorix.Base.SBASN1Tree.formatAttributeValue(4, ecqval));
                        Template.add(266, true);
                        break;
                    }
                // Diffie-Hellman
                case 29703:
                    {
                        // The public-side template is cleared, dropping the label and ID added
                        // earlier, so the domain parameters object gets only the key type, P and
                        // G.
                        Template.clear();
                        $o.Attrs.add(256, 2);
                        Template.add(256, 2);
                        // P and G come from caller properties; missing ones become empty arrays.
                        $o.Attrs.add(304, obnorix.Base.SBCryptoProvUtils.getBufferTypeParameter(parameters, obnorix.Base.TByteArrayConst.assign(obnorix.Base.SBCryptoProv.SB_KEYPROP_DH_P), obnorix.Base.SBUtils.emptyArray()));
                        $o.Attrs.add(306, obnorix.Base.SBCryptoProvUtils.getBufferTypeParameter(parameters, obnorix.Base.TByteArrayConst.assign(obnorix.Base.SBCryptoProv.SB_KEYPROP_DH_G), obnorix.Base.SBUtils.emptyArray()));
                        // The private value is the raw key range itself.
                        $o.Attrs.add(17, obnorix.Base.SBBufferUtils.cloneArrayPtr(key, index, count));
                        Template.add(304, obnorix.Base.SBCryptoProvUtils.getBufferTypeParameter(parameters, obnorix.Base.TByteArrayConst.assign(obnorix.Base.SBCryptoProv.SB_KEYPROP_DH_P), obnorix.Base.SBUtils.emptyArray()));
                        Template.add(306, obnorix.Base.SBCryptoProvUtils.getBufferTypeParameter(parameters, obnorix.Base.TByteArrayConst.assign(obnorix.Base.SBCryptoProv.SB_KEYPROP_DH_G), obnorix.Base.SBUtils.emptyArray()));
                        $o.Attrs.add(268, true);
                        break;
                    }
                // Any other algorithm adds nothing, so the objects are created with only the
                // label, ID and sensitivity attributes.
                default:
                    {
                        break;
                    }
            }
            ((obnorix.PKI.TElPKCS11CryptoProvider) ($o.key.FCryptoProvider)).enterCS();
            try 
            {
                // With publicKeyFirst the public or domain parameters object is created first, and
                // FPubHandle is set even if creating the private object then fails.
                if (CreatePublic && publicKeyFirst) 
                {
                    if ($o.key.FAlgorithm == 29703) 
                    {
                        $o.key.doAttributesPrepared(TSBPKCS11CryptoObjectOperation.pcooCreateDomainParams, Template, null);
                        I = Session.addObject(TSBPKCS11ObjectType.otDomainParameters, Public, false, true, Template);
                    }
                    else
                    {
                        $o.key.doAttributesPrepared(TSBPKCS11CryptoObjectOperation.pcooCreatePublicKey, Template, null);
                        I = Session.addObject(TSBPKCS11ObjectType.otPublicKey, Public, false, true, Template);
                    }
                    ObjInfo = Session.getObject(I);
                    Handle = ObjInfo.getHandle();
                    $o.key.FPubHandle = Handle;
                }
                // Without smart import the private object is created in a single attempt and any
                // failure propagates.
                if (!(((obnorix.PKI.TElPKCS11CryptoProviderOptions) (((obnorix.PKI.TElPKCS11CryptoProvider) ($o.key.FCryptoProvider)).getOptions())).FSmartKeyImport)) 
                {
                    $o.key.doAttributesPrepared(TSBPKCS11CryptoObjectOperation.pcooCreatePrivateKey, null, $o.Attrs);
                    I = Session.addObject(TSBPKCS11ObjectType.otPrivateKey, Public, Priv, true, $o.Attrs);
                }
                else
                {
                    // try the smart-import templates one after another until the token accepts one
                    Idx = 0;
                    // Each pass applies the template for the current index, raises the event and
                    // tries the creation; success leaves the loop.
                    while (true) 
                    {
                        try 
                        {
                            setupSmartModeTemplate($o, Idx, $o.Attrs, Template);
                            $o.key.doAttributesPrepared(TSBPKCS11CryptoObjectOperation.pcooCreatePrivateKey, null, $o.Attrs);
                            I = Session.addObject(TSBPKCS11ObjectType.otPrivateKey, Public, Priv, true, $o.Attrs);
                            break;
                        }
                        catch (EElPKCS11Error e)
                        {
                            // chooseNextTemplate decides whether another template is worth trying;
                            // an index out of range rethrows the original error.
                            Idx = chooseNextTemplate($o, Idx, e);
                            if ((Idx < 0) || (Idx >= TElPKCS11CryptoKey.SMART_MODE_TPL_COUNT)) 
                            {
                                throw e;
                            }
                        }
                        catch (Exception e) 
                        {
                            throw e;
                        }
                    }
                }
                ObjInfo = Session.getObject(I);
                Handle = ObjInfo.getHandle();
                $o.key.FHandle = Handle;
                // Without publicKeyFirst the public or domain parameters object follows the
                // private one.
                if (CreatePublic && !publicKeyFirst) 
                {
                    if ($o.key.FAlgorithm == 29703) 
                    {
                        $o.key.doAttributesPrepared(TSBPKCS11CryptoObjectOperation.pcooCreateDomainParams, Template, null);
                        I = Session.addObject(TSBPKCS11ObjectType.otDomainParameters, Public, false, true, Template);
                    }
                    else
                    {
                        $o.key.doAttributesPrepared(TSBPKCS11CryptoObjectOperation.pcooCreatePublicKey, Template, null);
                        I = Session.addObject(TSBPKCS11ObjectType.otPublicKey, Public, false, true, Template);
                    }
                    ObjInfo = Session.getObject(I);
                    Handle = ObjInfo.getHandle();
                    $o.key.FPubHandle = Handle;
                }
            }
            finally
            {
                ((obnorix.PKI.TElPKCS11CryptoProvider) ($o.key.FCryptoProvider)).leaveCS();
            }
        }
        finally
        {
            // Both templates are released through holders, even when object creation failed.
            Object[] attrsRef = {$o.Attrs};
            obnorix.Base.SBUtils.freeAndNil(attrsRef);
            $o.Attrs = (obnorix.PKI.TElPKCS11AttributeList) attrsRef[0];
            Object[] templateRef = {Template};
            obnorix.Base.SBUtils.freeAndNil(templateRef);
            Template = (obnorix.PKI.TElPKCS11AttributeList) templateRef[0];
        }
        }
        catch (Throwable thrown)
        {
            // Checked exceptions leave through rethrow$ without a throws clause.
            throw rethrow$(thrown);
        }

    }

	/**
	 * Follows a size protocol: when size[0] or the target buffer is empty, only the needed length
	 * is written to size[0]; otherwise the output must fit or 88080 is thrown. EC keys export FECQ
	 * as stored, DSA keys their Y value encoded as an ASN.1 INTEGER, and other algorithms
	 * FPublicKeyBlob after recalculatePublicKeyBlob rebuilds it for RSA. Example: size[0] = 0 with
	 * a 65-byte point returns 65 and copies nothing.
	 */
	@Override
	public void exportPublic(byte[][] blob, int blob_offset, int [] size, TElCPParameters cpParams)
{
	
	byte[] t = new byte[0];
	switch (FAlgorithm)
	{
		// elliptic curve keys
		case 29701:
		case 29702:
		{
			if (size[0] != 0 && (blob[0] == null ? 0 : blob[0].length) != 0)
			{
				if ((FECQ == null ? 0 : FECQ.length) > size[0])
				{
					throw new EElPKCS11CryptoProviderError(88080, "Buffer is too small");
				}
				// On success size[0] becomes the number of bytes written.
				size[0] = (FECQ == null ? 0 : FECQ.length);
				SBBufferUtils.sbMove(FECQ, 0, blob[0], blob_offset, size[0]);
				return;
			}
			size[0] = (FECQ == null ? 0 : FECQ.length);
			return;
		}
		// DSA: the public value is exported as an ASN.1 INTEGER
		case 29698:
		{
			TElASN1SimpleTag tmp = null;
			tmp = TElASN1SimpleTag.createInstance();
			try
			{
				tmp.setTagId((byte)2);
				tmp.setContent(FDSAY);
				byte[][] buf = new byte[][] { t };
				int[] needed = new int[] { 0 };
				// the first call only reports the encoded size
				tmp.saveToBuffer(buf, needed);
				t = buf[0];
				// A size of zero asks for the length only, while a non-zero size below the encoded
				// length throws. Example: with 132 bytes needed, size 0 returns 132 and size 100
				// throws 88080.
				if (size[0] < needed[0])
				{
					if (size[0] != 0)
					{
						throw new EElPKCS11CryptoProviderError(88080, "Buffer is too small");
					}
					size[0] = needed[0];
				}
				else
				{
					// The buffer is sized to the needed length and the tag is encoded a second
					// time into it before the copy.
					t = (byte[])system.fpc_setlength_dynarr_generic(t, new byte[needed[0]], false, true);
					byte[][] encoded = new byte[][] { t };
					int[] written = new int[] { size[0] };
					tmp.saveToBuffer(encoded, written);
					t = encoded[0];
					size[0] = written[0];
					SBBufferUtils.sbMove(t, 0, blob[0], blob_offset, size[0]);
				}
			}
			finally
			{
				Object[] holder = new Object[] { tmp };
				SBUtils.freeAndNil(holder);
			}
			return;
		}
		default:
		{
			// The blob is rebuilt from the cached modulus and exponent first, honouring
			// FRawPublicKey.
			recalculatePublicKeyBlob(FRawPublicKey);
			if (size[0] != 0 && (blob[0] == null ? 0 : blob[0].length) != 0)
			{
				if ((FPublicKeyBlob == null ? 0 : FPublicKeyBlob.length) > size[0])
				{
					throw new EElPKCS11CryptoProviderError(88080, "Buffer is too small");
				}
				size[0] = (FPublicKeyBlob == null ? 0 : FPublicKeyBlob.length);
				SBBufferUtils.sbMove(FPublicKeyBlob, 0, blob[0], blob_offset, size[0]);
				return;
			}
			size[0] = (FPublicKeyBlob == null ? 0 : FPublicKeyBlob.length);
			return;
		}
	}
}
	/**
	 * Exports the in-memory private key blob with the same size protocol as exportPublic. A key
	 * that is not exportable reports size 0 and writes nothing, without an error.
	 */
	@Override
	public void exportSecret(byte[][] blob, int blob_offset, int [] size, TElCPParameters cpParams)
{
	if (getIsExportable())
	{
		if (size[0] != 0 && (blob[0] == null ? 0 : blob[0].length) != 0)
		{
			if ((FPrivateKeyBlob == null ? 0 : FPrivateKeyBlob.length) > size[0])
			{
				throw new EElPKCS11CryptoProviderError(88080, "Buffer is too small");
			}
			size[0] = (FPrivateKeyBlob == null ? 0 : FPrivateKeyBlob.length);
			SBBufferUtils.sbMove(FPrivateKeyBlob, 0, blob[0], blob_offset, size[0]);
			return;
		}
		size[0] = (FPrivateKeyBlob == null ? 0 : FPrivateKeyBlob.length);
	}
	else
	{
		size[0] = 0;
	}
}
	/**
	 * Creates a key of the same algorithm through the provider and copies every cached buffer and
	 * flag. Handles are then shared: for an ordinary session they go in through setKeyProp,
	 * session first, so setting the key handle triggers reloadPublicKeyInfo on the copy; for an
	 * on-demand session the copy first drops any object it owns and then takes the handle fields
	 * directly, with no reload. FDisposeTokenObject is not copied from this key.
	 */
	@Override
	public TElCustomCryptoKey clone(TElCPParameters cp_params)
{
	TElCustomCryptoKey result = null;
	result = (TElPKCS11CryptoKey)getCryptoProvider().createKey(FAlgorithm, 0, cp_params);
	((TElPKCS11CryptoKey)result).FPrivateKeyBlob = SBBufferUtils.cloneArray(FPrivateKeyBlob);
	((TElPKCS11CryptoKey)result).FPublicKeyBlob = SBBufferUtils.cloneArray(FPublicKeyBlob);
	((TElPKCS11CryptoKey)result).FRawPublicKey = FRawPublicKey;
	((TElPKCS11CryptoKey)result).FIV = SBBufferUtils.cloneArray(FIV);
	((TElPKCS11CryptoKey)result).FRSAM = SBBufferUtils.cloneArray(FRSAM);
	((TElPKCS11CryptoKey)result).FRSAE = SBBufferUtils.cloneArray(FRSAE);
	((TElPKCS11CryptoKey)result).FDSAP = SBBufferUtils.cloneArray(FDSAP);
	((TElPKCS11CryptoKey)result).FDSAQ = SBBufferUtils.cloneArray(FDSAQ);
	((TElPKCS11CryptoKey)result).FDSAG = SBBufferUtils.cloneArray(FDSAG);
	((TElPKCS11CryptoKey)result).FDSAY = SBBufferUtils.cloneArray(FDSAY);
	((TElPKCS11CryptoKey)result).FKeyID = SBBufferUtils.cloneArray(FKeyID);
	((TElPKCS11CryptoKey)result).FKeySubject = SBBufferUtils.cloneArray(FKeySubject);
	((TElPKCS11CryptoKey)result).FInMemoryPublicKey = FInMemoryPublicKey;
	((TElPKCS11CryptoKey)result).FCurveOID = SBBufferUtils.cloneArray(FCurveOID);
	((TElPKCS11CryptoKey)result).FECQ = SBBufferUtils.cloneArray(FECQ);
	((TElPKCS11CryptoKey)result).FECD = SBBufferUtils.cloneArray(FECD);
	((TElPKCS11CryptoKey)result).FECDomainParameters.assign(FECDomainParameters);
	((TElPKCS11CryptoKey)result).FECCompressPoints = FECCompressPoints;
	((TElPKCS11CryptoKey)result).FECHybridPoints = FECHybridPoints;
	((TElPKCS11CryptoKey)result).FECQX = SBBufferUtils.cloneArray(FECQX);
	((TElPKCS11CryptoKey)result).FECQY = SBBufferUtils.cloneArray(FECQY);
	if (!getSession().getIsOnDemandSession())
	{
		// The session handle is set before the key handles, because setKeyProp reloads only when a
		// session handle is already known.
		result.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_PKCS11_SESSION_HANDLE), SBCryptoProvUtils.getBufferFromInt64(FSessionHandle));
		result.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_PKCS11_KEY_HANDLE), SBCryptoProvUtils.getBufferFromInt64(FHandle));
		result.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_PKCS11_PUBKEY_HANDLE), SBCryptoProvUtils.getBufferFromInt64(FPubHandle));
	}
	else
	{
		// The copy's own disposable object, if any, is removed before its handle is overwritten.
		if (((TElPKCS11CryptoKey)result).FDisposeTokenObject)
		{
			((TElPKCS11CryptoKey)result).dropObject();
		}
		((TElPKCS11CryptoKey)result).FInMemoryPublicKey = false;
		((TElPKCS11CryptoKey)result).FSessionHandle = FSessionHandle;
		((TElPKCS11CryptoKey)result).FHandle = FHandle;
		((TElPKCS11CryptoKey)result).FPubHandle = FPubHandle;
	}
	return result;
}
	/**
	 * Keys of different algorithms are never equal, and a secret that cannot be exported on either
	 * side throws 88107. RSA compares MGF and key format properties, modulus, exponent and private
	 * exponent; DSA compares P, Q, G, X and Y; EC compares the curve OID and, when both sides have
	 * one, the public point. Any other algorithm gives false.
	 */
	@Override
	public boolean equals(TElCustomCryptoKey cryptoKey, boolean privateKey, TElCPParameters cpParams)
{
	boolean result = false;
	byte[] buf1 = null;
	byte[] buf2 = null;
	result = false;
	if (cryptoKey.getAlgorithm() != getAlgorithm())
	{
		return result;
	}
	if (cryptoKey.getIsSecret() && !cryptoKey.getIsExportable() || getIsSecret() && !getIsExportable())
	{
		throw new EElPKCS11CryptoProviderError(88107, "Failed to export secret key");
	}
	switch (getAlgorithm())
	{
		// RSA
		case 29697:
		{
			// the property buffers are compared by content
			result = SBBufferUtils.compareContent(cryptoKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_MGF_ALGORITHM), null), getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_MGF_ALGORITHM), null)) && SBBufferUtils.compareContent(cryptoKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_KEYFORMAT), null), getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_KEYFORMAT), null));
			// Each component must match in length before compareMem runs, so differing lengths
			// fail at once.
			buf1 = cryptoKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_RSA_M), null);
			result = result && (buf1 == null ? 0 : buf1.length) == (FRSAM == null ? 0 : FRSAM.length) && SBBufferUtils.compareMem(FRSAM, 0, buf1, 0, (FRSAM == null ? 0 : FRSAM.length));
			buf1 = cryptoKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_RSA_E), null);
			result = result && (buf1 == null ? 0 : buf1.length) == (FRSAE == null ? 0 : FRSAE.length) && SBBufferUtils.compareMem(FRSAE, 0, buf1, 0, (FRSAE == null ? 0 : FRSAE.length));
			buf1 = cryptoKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_RSA_D), null);
			buf2 = getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_RSA_D), null);
			result = result && (buf1 == null ? 0 : buf1.length) == (buf2 == null ? 0 : buf2.length) && SBBufferUtils.compareMem(buf2, 0, buf1, 0, (buf2 == null ? 0 : buf2.length));
			return result;
		}
		// DSA
		case 29698:
		{
			buf1 = cryptoKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_P), null);
			result = (buf1 == null ? 0 : buf1.length) == (FDSAP == null ? 0 : FDSAP.length) && SBBufferUtils.compareMem(FDSAP, 0, buf1, 0, (FDSAP == null ? 0 : FDSAP.length));
			buf1 = cryptoKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_Q), null);
			result = result && (buf1 == null ? 0 : buf1.length) == (FDSAQ == null ? 0 : FDSAQ.length) && SBBufferUtils.compareMem(FDSAQ, 0, buf1, 0, (FDSAQ == null ? 0 : FDSAQ.length));
			buf1 = cryptoKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_G), null);
			result = result && (buf1 == null ? 0 : buf1.length) == (FDSAG == null ? 0 : FDSAG.length) && SBBufferUtils.compareMem(FDSAG, 0, buf1, 0, (FDSAG == null ? 0 : FDSAG.length));
			buf1 = cryptoKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_X), null);
			buf2 = getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_X), null);
			result = result && (buf1 == null ? 0 : buf1.length) == (buf2 == null ? 0 : buf2.length) && SBBufferUtils.compareMem(buf2, 0, buf1, 0, (buf2 == null ? 0 : buf2.length));
			buf1 = cryptoKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_Y), null);
			result = result && (buf1 == null ? 0 : buf1.length) == (FDSAY == null ? 0 : FDSAY.length) && SBBufferUtils.compareMem(FDSAY, 0, buf1, 0, (FDSAY == null ? 0 : FDSAY.length));
			return result;
		}
		default:
		{
			// elliptic curve keys
			if ((FAlgorithm == 29701) || (FAlgorithm == 29702))
			{
				buf1 = cryptoKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_CURVE), null);
				result = SBBufferUtils.compareContent(FCurveOID, buf1);
				if (result)
				{
					buf1 = cryptoKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_Q), null);
					// A missing point on either side is not compared, so a matching curve is
					// enough.
					if ((buf1 == null ? 0 : buf1.length) > 0 && (FECQ == null ? 0 : FECQ.length) > 0)
					{
						result = SBBufferUtils.compareContent(buf1, FECQ);
					}
				}
			}
			return result;
		}
	}
}
	/**
	 * Like equals but limited to public parts: RSA compares format properties, modulus and
	 * exponent, DSA P, Q, G and Y, and EC the curve and point. There is no exportability check, so
	 * secret keys never cause an error here.
	 */
	@Override
	public boolean matches(TElCustomCryptoKey cryptoKey, TElCPParameters cpParams)
{
	boolean result = false;
	byte[] buf1 = null;
	result = false;
	if (cryptoKey.getAlgorithm() != getAlgorithm())
	{
		return result;
	}
	switch (getAlgorithm())
	{
		// RSA
		case 29697:
		{
			// the property buffers are compared by content
			result = SBBufferUtils.compareContent(cryptoKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_MGF_ALGORITHM), null), getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_MGF_ALGORITHM), null)) && SBBufferUtils.compareContent(cryptoKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_KEYFORMAT), null), getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_KEYFORMAT), null));
			buf1 = cryptoKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_RSA_M), null);
			result = result && (buf1 == null ? 0 : buf1.length) == (FRSAM == null ? 0 : FRSAM.length) && SBBufferUtils.compareMem(FRSAM, 0, buf1, 0, (FRSAM == null ? 0 : FRSAM.length));
			buf1 = cryptoKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_RSA_E), null);
			result = result && (buf1 == null ? 0 : buf1.length) == (FRSAE == null ? 0 : FRSAE.length) && SBBufferUtils.compareMem(FRSAE, 0, buf1, 0, (FRSAE == null ? 0 : FRSAE.length));
			return result;
		}
		// DSA
		case 29698:
		{
			buf1 = cryptoKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_P), null);
			result = (buf1 == null ? 0 : buf1.length) == (FDSAP == null ? 0 : FDSAP.length) && SBBufferUtils.compareMem(FDSAP, 0, buf1, 0, (FDSAP == null ? 0 : FDSAP.length));
			buf1 = cryptoKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_Q), null);
			result = result && (buf1 == null ? 0 : buf1.length) == (FDSAQ == null ? 0 : FDSAQ.length) && SBBufferUtils.compareMem(FDSAQ, 0, buf1, 0, (FDSAQ == null ? 0 : FDSAQ.length));
			buf1 = cryptoKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_G), null);
			result = result && (buf1 == null ? 0 : buf1.length) == (FDSAG == null ? 0 : FDSAG.length) && SBBufferUtils.compareMem(FDSAG, 0, buf1, 0, (FDSAG == null ? 0 : FDSAG.length));
			buf1 = cryptoKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_Y), null);
			result = result && (buf1 == null ? 0 : buf1.length) == (FDSAY == null ? 0 : FDSAY.length) && SBBufferUtils.compareMem(FDSAY, 0, buf1, 0, (FDSAY == null ? 0 : FDSAY.length));
			return result;
		}
		default:
		{
			// elliptic curve keys
			if ((FAlgorithm == 29701) || (FAlgorithm == 29702))
			{
				buf1 = cryptoKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_CURVE), null);
				result = SBBufferUtils.compareContent(FCurveOID, buf1);
				if (result)
				{
					buf1 = cryptoKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_Q), null);
					if ((buf1 == null ? 0 : buf1.length) > 0 && (FECQ == null ? 0 : FECQ.length) > 0)
					{
						result = SBBufferUtils.compareContent(buf1, FECQ);
					}
				}
			}
			return result;
		}
	}
}

    /**
     * A public clone is a full clone, private handle included.
     */
    @Override
    public TElCustomCryptoKey clonePublic(TElCPParameters cpParams){
        return clone(cpParams);
    }

    /**
     * Clears everything, the private key handle included, not just the public part.
     */
    @Override
    public void clearPublic(){
        reset();
    }

    /**
     * Checks id0 against each known property in turn and returns a fresh copy of the matching
     * cached value; an unknown id returns val unchanged, so the caller's default comes back.
     * Handles are encoded as 64-bit buffers. ID and subject are read from the token the first time
     * they are requested while empty, and then cached.
     */
    @Override
    public byte[] getKeyProp(byte[] id0, byte[] val) {
        if (SBBufferUtils.compareContent(id0, SBCryptoProv.SB_KEYPROP_PKCS11_KEY_HANDLE))
            val = SBCryptoProvUtils.getBufferFromInt64(FHandle);
        else
        {
            if (SBBufferUtils.compareContent(id0, SBCryptoProv.SB_KEYPROP_PKCS11_SESSION_HANDLE))
                val = SBCryptoProvUtils.getBufferFromInt64(FSessionHandle);
            else
            {
                if (SBBufferUtils.compareContent(id0, SBCryptoProv.SB_KEYPROP_PKCS11_PUBKEY_HANDLE))
                    val = SBCryptoProvUtils.getBufferFromInt64(FPubHandle);
                else
                {
                    // Always the PKCS#1 key format constant, whatever the algorithm.
                    if (SBBufferUtils.compareContent(id0, SBCryptoProv.SB_KEYPROP_KEYFORMAT))
                        val = TByteArrayConst.assign(SBCryptoProvPKCS11.SB_KEYPROP_RSA_KEYFORMAT_PKCS1);
                    else
                    {
                        if (SBBufferUtils.compareContent(id0, SBCryptoProv.SB_KEYPROP_RSA_RAWKEY))
                            val = SBCryptoProvUtils.getBufferFromBool(FRawPublicKey);
                        else
                        {
                            if (SBBufferUtils.compareContent(id0, SBCryptoProv.SB_KEYPROP_RSA_M))
                                val = SBBufferUtils.cloneArray(FRSAM);
                            else
                            {
                                if (SBBufferUtils.compareContent(id0, SBCryptoProv.SB_KEYPROP_RSA_E))
                                    val = SBBufferUtils.cloneArray(FRSAE);
                                else
                                {
                                    if (SBBufferUtils.compareContent(id0, SBCryptoProv.SB_KEYPROP_DSA_P))
                                        val = SBBufferUtils.cloneArray(FDSAP);
                                    else
                                    {
                                        if (SBBufferUtils.compareContent(id0, SBCryptoProv.SB_KEYPROP_DSA_Q))
                                            val = SBBufferUtils.cloneArray(FDSAQ);
                                        else
                                        {
                                            if (SBBufferUtils.compareContent(id0, SBCryptoProv.SB_KEYPROP_DSA_G))
                                                val = SBBufferUtils.cloneArray(FDSAG);
                                            else
                                            {
                                                if (SBBufferUtils.compareContent(id0, SBCryptoProv.SB_KEYPROP_DSA_Y))
                                                    val = SBBufferUtils.cloneArray(FDSAY);
                                                else
                                                {
                                                    // Bit length of Q: a 20-byte Q gives 160.
                                                    if (SBBufferUtils.compareContent(id0, SBCryptoProv.SB_KEYPROP_DSA_QBITS))
                                                    {
                                                        byte[] buf = FDSAQ;
                                                        int buflen = 0;
                                                        if (buf != null)
                                                            buflen = buf.length;
                                                        val = SBCryptoProvUtils.getBufferFromInteger(buflen << 3);
                                                    }
                                                    else
                                                    {
                                                        // Always the SHA-1 OID, whatever the algorithm.
                                                        if (SBBufferUtils.compareContent(id0, SBCryptoProv.SB_KEYPROP_HASH_ALGORITHM))
                                                            val = TByteArrayConst.assign(SBConstants.SB_OID_SHA1);
                                                        else
                                                        {
                                                            if (SBBufferUtils.compareContent(id0, SBCryptoProv.SB_KEYPROP_EC_CURVE))
                                                                val = SBBufferUtils.cloneArray(FCurveOID);
                                                            else
                                                            {
                                                                if (SBBufferUtils.compareContent(id0, SBCryptoProv.SB_KEYPROP_EC_Q))
                                                                    val = SBBufferUtils.cloneArray(FECQ);
                                                                else
                                                                {
                                                                    if (SBBufferUtils.compareContent(id0, SBCryptoProv.SB_KEYPROP_EC_D))
                                                                        val = SBBufferUtils.cloneArray(FECD);
                                                                    else
                                                                    {
                                                                        if (SBBufferUtils.compareContent(id0, SBCryptoProv.SB_KEYPROP_EC_CURVE_INT))
                                                                            val = SBCryptoProvUtils.getBufferFromInteger(FECDomainParameters.getCurve());
                                                                        else
                                                                        {
                                                                            if (SBBufferUtils.compareContent(id0, SBCryptoProv.SB_KEYPROP_EC_FIELD_TYPE))
                                                                            {
                                                                                // 24577: prime field, 24578: binary field
                                                                                if (FECDomainParameters.getFieldType() == 24577)
                                                                                    val = TByteArrayConst.assign(SBConstants.SB_OID_FLD_TYPE_FP);
                                                                                else
                                                                                {
                                                                                    if (FECDomainParameters.getFieldType() == 24578)
                                                                                        val = TByteArrayConst.assign(SBConstants.SB_OID_FLD_TYPE_F2M);
                                                                                    else
                                                                                        val = new byte[0];
                                                                                }
                                                                            }
                                                                            else
                                                                            {
                                                                                if (SBBufferUtils.compareContent(id0, SBCryptoProv.SB_KEYPROP_EC_FIELD_TYPE_INT))
                                                                                    val = SBCryptoProvUtils.getBufferFromInteger(FECDomainParameters.getFieldType());
                                                                                else
                                                                                {
                                                                                    if (SBBufferUtils.compareContent(id0, SBCryptoProv.SB_KEYPROP_EC_FIELD_BITS))
                                                                                        val = SBCryptoProvUtils.getBufferFromInteger(FECDomainParameters.getFieldBits());
                                                                                    else
                                                                                    {
                                                                                        if (SBBufferUtils.compareContent(id0, SBCryptoProv.SB_KEYPROP_EC_SUBGROUP_BITS))
                                                                                            val = SBCryptoProvUtils.getBufferFromInteger(FECDomainParameters.getSubgroupBits());
                                                                                        else
                                                                                        {
                                                                                            if (SBBufferUtils.compareContent(id0, SBCryptoProv.SB_KEYPROP_EC_FIELD))
                                                                                            {
                                                                                                // 24832: custom field
                                                                                                if (FECDomainParameters.getField() == 24832)
                                                                                                    val = TByteArrayConst.assign(SBConstants.SB_OID_FLD_CUSTOM);
                                                                                                else
                                                                                                    val = new byte[0];
                                                                                            }
                                                                                            else
                                                                                            {
                                                                                                if (SBBufferUtils.compareContent(id0, SBCryptoProv.SB_KEYPROP_EC_FIELD_INT))
                                                                                                    val = SBCryptoProvUtils.getBufferFromInteger(FECDomainParameters.getField());
                                                                                                else
                                                                                                {
                                                                                                    // Empty curve buffers come back as empty arrays
                                                                                                    // rather than null.
                                                                                                    if (SBBufferUtils.compareContent(id0, SBCryptoProv.SB_KEYPROP_EC_P))
                                                                                                    {
                                                                                                        byte[] _p = FECDomainParameters.getP();
                                                                                                        int _pLen = 0;
                                                                                                        if (_p != null)
                                                                                                            _pLen = _p.length;
                                                                                                        if (_pLen > 0)
                                                                                                            val = SBBufferUtils.cloneArray(FECDomainParameters.getP());
                                                                                                        else
                                                                                                            val = new byte[0];
                                                                                                    }
                                                                                                    else
                                                                                                    {
                                                                                                        if (SBBufferUtils.compareContent(id0, SBCryptoProv.SB_KEYPROP_EC_M))
                                                                                                            val = SBCryptoProvUtils.getBufferFromInteger(FECDomainParameters.getM());
                                                                                                        else
                                                                                                        {
                                                                                                            if (SBBufferUtils.compareContent(id0, SBCryptoProv.SB_KEYPROP_EC_K1))
                                                                                                                val = SBCryptoProvUtils.getBufferFromInteger(FECDomainParameters.getK1());
                                                                                                            else
                                                                                                            {
                                                                                                                if (SBBufferUtils.compareContent(id0, SBCryptoProv.SB_KEYPROP_EC_K2))
                                                                                                                    val = SBCryptoProvUtils.getBufferFromInteger(FECDomainParameters.getK2());
                                                                                                                else
                                                                                                                {
                                                                                                                    if (SBBufferUtils.compareContent(id0, SBCryptoProv.SB_KEYPROP_EC_K3))
                                                                                                                        val = SBCryptoProvUtils.getBufferFromInteger(FECDomainParameters.getK3());
                                                                                                                    else
                                                                                                                    {
                                                                                                                        if (SBBufferUtils.compareContent(id0, SBCryptoProv.SB_KEYPROP_EC_A))
                                                                                                                        {
                                                                                                                            byte[] _a = FECDomainParameters.getA();
                                                                                                                            int _aLen = 0;
                                                                                                                            if (_a != null)
                                                                                                                                _aLen = _a.length;
                                                                                                                            if (_aLen > 0)
                                                                                                                                val = SBBufferUtils.cloneArray(FECDomainParameters.getA());
                                                                                                                            else
                                                                                                                                val = new byte[0];
                                                                                                                        }
                                                                                                                        else
                                                                                                                        {
                                                                                                                            if (SBBufferUtils.compareContent(id0, SBCryptoProv.SB_KEYPROP_EC_B))
                                                                                                                            {
                                                                                                                                byte[] _b = FECDomainParameters.getB();
                                                                                                                                int _bLen = 0;
                                                                                                                                if (_b != null)
                                                                                                                                    _bLen = _b.length;
                                                                                                                                if (_bLen > 0)
                                                                                                                                    val = SBBufferUtils.cloneArray(FECDomainParameters.getB());
                                                                                                                                else
                                                                                                                                    val = new byte[0];
                                                                                                                            }
                                                                                                                            else
                                                                                                                            {
                                                                                                                                if (SBBufferUtils.compareContent(id0, SBCryptoProv.SB_KEYPROP_EC_N))
                                                                                                                                {
                                                                                                                                    byte[] _n = FECDomainParameters.getN();
                                                                                                                                    int _nLen = 0;
                                                                                                                                    if (_n != null)
                                                                                                                                        _nLen = _n.length;
                                                                                                                                    if (_nLen > 0)
                                                                                                                                        val = SBBufferUtils.cloneArray(FECDomainParameters.getN());
                                                                                                                                    else
                                                                                                                                        val = new byte[0];
                                                                                                                                }
                                                                                                                                else
                                                                                                                                {
                                                                                                                                    if (SBBufferUtils.compareContent(id0, SBCryptoProv.SB_KEYPROP_EC_H))
                                                                                                                                        val = SBCryptoProvUtils.getBufferFromInteger(FECDomainParameters.getH());
                                                                                                                                    else
                                                                                                                                    {
                                                                                                                                        if (SBBufferUtils.compareContent(id0, SBCryptoProv.SB_KEYPROP_EC_SEED))
                                                                                                                                            val = SBBufferUtils.cloneArray(FECDomainParameters.getSeed());
                                                                                                                                        else
                                                                                                                                        {
                                                                                                                                            if (SBBufferUtils.compareContent(id0, SBCryptoProv.SB_KEYPROP_EC_X))
                                                                                                                                            {
                                                                                                                                                byte[] _x1 = FECDomainParameters.getX();
                                                                                                                                                int _x1Len = 0;
                                                                                                                                                if (_x1 != null)
                                                                                                                                                    _x1Len = _x1.length;
                                                                                                                                                if (_x1Len > 0)
                                                                                                                                                    val = SBBufferUtils.cloneArray(FECDomainParameters.getX());
                                                                                                                                                else
                                                                                                                                                    val = new byte[0];
                                                                                                                                            }
                                                                                                                                            else
                                                                                                                                            {
                                                                                                                                                if (SBBufferUtils.compareContent(id0, SBCryptoProv.SB_KEYPROP_EC_Y))
                                                                                                                                                {
                                                                                                                                                    byte[] _y1 = FECDomainParameters.getY();
                                                                                                                                                    int _y1Len = 0;
                                                                                                                                                    if (_y1 != null)
                                                                                                                                                        _y1Len = _y1.length;
                                                                                                                                                    if (_y1Len > 0)
                                                                                                                                                        val = SBBufferUtils.cloneArray(FECDomainParameters.getY());
                                                                                                                                                    else
                                                                                                                                                        val = new byte[0];
                                                                                                                                                }
                                                                                                                                                else
                                                                                                                                                {
                                                                                                                                                    // The base point is encoded from the domain
                                                                                                                                                    // parameters' X and Y with the current point flags,
                                                                                                                                                    // by a size query followed by the real encoding;
                                                                                                                                                    // empty coordinates give an empty array.
                                                                                                                                                    if (SBBufferUtils.compareContent(id0, SBCryptoProv.SB_KEYPROP_EC_BP))
                                                                                                                                                    {
                                                                                                                                                        byte[] _x2 = FECDomainParameters.getX();
                                                                                                                                                        int _x2Len = 0;
                                                                                                                                                        if (_x2 != null)
                                                                                                                                                            _x2Len = _x2.length;
                                                                                                                                                        byte[] _y2 = FECDomainParameters.getY();
                                                                                                                                                        int _y2Len = 0;
                                                                                                                                                        if (_y2 != null)
                                                                                                                                                            _y2Len = _y2.length;
                                                                                                                                                        if ((_x2Len > 0) && (_y2Len > 0))
                                                                                                                                                        {
                                                                                                                                                            byte[] x = FECDomainParameters.getX();
                                                                                                                                                            byte[] y = FECDomainParameters.getY();
                                                                                                                                                            byte[] bufTmp;
                                                                                                                                                            int bufLen;
                                                                                                                                                            // first call only queries the required buffer size
                                                                                                                                                            byte[][] tmp1 = { new byte[0] };
                                                                                                                                                            int[] tmp2 = { 0 };
                                                                                                                                                            SBECCommon.pointToBuffer(x, y, FECDomainParameters, tmp1, tmp2, FECCompressPoints, FECHybridPoints);
                                                                                                                                                            val = tmp1[0];
                                                                                                                                                            bufLen = tmp2[0];
                                                                                                                                                            // A zero size from the first call leaves val as that
                                                                                                                                                            // call returned it.
                                                                                                                                                            if (bufLen != 0)
                                                                                                                                                            {
                                                                                                                                                                bufTmp = (byte[]) system.fpc_setlength_dynarr_generic(val, new byte[bufLen], false, true);
                                                                                                                                                                tmp1[0] = bufTmp;
                                                                                                                                                                tmp2[0] = bufLen;
                                                                                                                                                                SBECCommon.pointToBuffer(x, y, FECDomainParameters, tmp1, tmp2, FECCompressPoints, FECHybridPoints);
                                                                                                                                                                // Cut to the length the second call wrote.
                                                                                                                                                                val = (byte[]) system.fpc_setlength_dynarr_generic(tmp1[0], new byte[tmp2[0]], false, true);
                                                                                                                                                            }
                                                                                                                                                        }
                                                                                                                                                        else
                                                                                                                                                            val = new byte[0];
                                                                                                                                                    }
                                                                                                                                                    else
                                                                                                                                                    {
                                                                                                                                                        if (SBBufferUtils.compareContent(id0, SBCryptoProv.SB_KEYPROP_EC_QX))
                                                                                                                                                        {
                                                                                                                                                            int FQXlen = 0;
                                                                                                                                                            if (FECQX != null)
                                                                                                                                                                FQXlen = FECQX.length;
                                                                                                                                                            if (FQXlen > 0)
                                                                                                                                                                val = SBBufferUtils.cloneArray(FECQX);
                                                                                                                                                            else
                                                                                                                                                                val = new byte[0];
                                                                                                                                                        }
                                                                                                                                                        else
                                                                                                                                                        {
                                                                                                                                                            if (SBBufferUtils.compareContent(id0, SBCryptoProv.SB_KEYPROP_EC_QY))
                                                                                                                                                            {
                                                                                                                                                                int FQYlen = 0;
                                                                                                                                                                if (FECQY != null)
                                                                                                                                                                    FQYlen = FECQY.length;
                                                                                                                                                                if (FQYlen > 0)
                                                                                                                                                                    val = SBBufferUtils.cloneArray(FECQY);
                                                                                                                                                                else
                                                                                                                                                                    val = new byte[0];
                                                                                                                                                            }
                                                                                                                                                            else
                                                                                                                                                            {
                                                                                                                                                                if (SBBufferUtils.compareContent(id0, SBCryptoProv.SB_KEYPROP_EC_COMPRESS_POINTS))
                                                                                                                                                                    val = SBCryptoProvUtils.getBufferFromBool(FECCompressPoints);
                                                                                                                                                                else
                                                                                                                                                                {
                                                                                                                                                                    if (SBBufferUtils.compareContent(id0, SBCryptoProv.SB_KEYPROP_EC_HYBRID_POINTS))
                                                                                                                                                                        val = SBCryptoProvUtils.getBufferFromBool(FECHybridPoints);
                                                                                                                                                                    else
                                                                                                                                                                    {
                                                                                                                                                                        if ((SBBufferUtils.compareContent(id0, SBCryptoProv.SB_KEYPROP_PKCS11_ID)) || (SBBufferUtils.compareContent(id0, SBCryptoProv.SB_KEYPROP_ID)))
                                                                                                                                                                        {
                                                                                                                                                                            int buflen = 0;
                                                                                                                                                                            if (FKeyID != null)
                                                                                                                                                                                buflen = FKeyID.length;
                                                                                                                                                                            // Only an empty cached ID triggers a token read,
                                                                                                                                                                            // from the key object if there is one, else from the
                                                                                                                                                                            // public object.
                                                                                                                                                                            if (buflen == 0)
                                                                                                                                                                            {
                                                                                                                                                                                long h;
                                                                                                                                                                                if (FHandle != 0)
                                                                                                                                                                                    h = FHandle;
                                                                                                                                                                                else
                                                                                                                                                                                    h = FPubHandle;
                                                                                                                                                                                if (h != 0)
                                                                                                                                                                                {
                                                                                                                                                                                    // The read uses the provider's session handle, not
                                                                                                                                                                                    // FSessionHandle; a failure goes to the default
                                                                                                                                                                                    // exception handler, which decides whether to
                                                                                                                                                                                    // rethrow, and otherwise FKeyID stays as it was.
                                                                                                                                                                                    try
                                                                                                                                                                                    {
                                                                                                                                                                                        // 258 = CKA_ID
                                                                                                                                                                                        FKeyID = TElPKCS11Utils.getObjectAttribute(TElPKCS11Utils.class, ((TElPKCS11CryptoProvider)(FCryptoProvider)).FModule, ((TElPKCS11CryptoProvider)(FCryptoProvider)).FSessionHandle, h, 258L);
                                                                                                                                                                                    }
                                                                                                                                                                                    catch (Exception E)
                                                                                                                                                                                    {
                                                                                                                                                                                        if (SBBaseClasses.defaultExceptionHandler(E, getInternalObjectID()))
                                                                                                                                                                                            throw E;
                                                                                                                                                                                    }
                                                                                                                                                                                }
                                                                                                                                                                            }
                                                                                                                                                                            // A copy is returned while the cache keeps the
                                                                                                                                                                            // original.
                                                                                                                                                                            val = SBBufferUtils.cloneArray(FKeyID);
                                                                                                                                                                        }
                                                                                                                                                                        else
                                                                                                                                                                        {
                                                                                                                                                                            if ((SBBufferUtils.compareContent(id0, SBCryptoProv.SB_KEYPROP_PKCS11_SUBJECT)) || (SBBufferUtils.compareContent(id0, SBCryptoProv.SB_KEYPROP_SUBJECT)))
                                                                                                                                                                            {
                                                                                                                                                                                int buflen = 0;
                                                                                                                                                                                if (FKeySubject != null)
                                                                                                                                                                                    buflen = FKeySubject.length;
                                                                                                                                                                                // The subject is fetched the same way as the ID,
                                                                                                                                                                                // under attribute 257.
                                                                                                                                                                                if (buflen == 0)
                                                                                                                                                                                {
                                                                                                                                                                                    long h;
                                                                                                                                                                                    if (FHandle != 0)
                                                                                                                                                                                        h = FHandle;
                                                                                                                                                                                    else
                                                                                                                                                                                        h = FPubHandle;
                                                                                                                                                                                    if (h != 0)
                                                                                                                                                                                    {
                                                                                                                                                                                        try
                                                                                                                                                                                        {
                                                                                                                                                                                            // 257 = CKA_SUBJECT
                                                                                                                                                                                            FKeySubject = TElPKCS11Utils.getObjectAttribute(TElPKCS11Utils.class, ((TElPKCS11CryptoProvider)(FCryptoProvider)).FModule, ((TElPKCS11CryptoProvider)(FCryptoProvider)).FSessionHandle, h, 257L);
                                                                                                                                                                                        }
                                                                                                                                                                                        catch (Exception E)
                                                                                                                                                                                        {
                                                                                                                                                                                            if (SBBaseClasses.defaultExceptionHandler(E, getInternalObjectID()))
                                                                                                                                                                                                throw E;
                                                                                                                                                                                        }
                                                                                                                                                                                    }
                                                                                                                                                                                }
                                                                                                                                                                                val = SBBufferUtils.cloneArray(FKeySubject);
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
            }
        }
        // For unknown ids this is the caller's val, unchanged.
        return val;
    }

/**
 * Stores handles and copies of known values; unknown keys are ignored. Changing the key or session
 * handle reloads the cached public values as soon as a session handle and a key handle are both
 * non-zero, so setting the session first and the key handle second reloads once per call.
 */
@Override
public void setKeyProp(byte[] key, byte[] value)
{
	long val = 0;
	if (SBBufferUtils.compareContent(key, SBCryptoProv.SB_KEYPROP_PKCS11_KEY_HANDLE))
	{
		// The handle is decoded as a 64-bit value from offset 0 of the buffer.
		FHandle = SBCryptoProvUtils.getInt64PropFromBuffer(value, 0);
		if ((FSessionHandle != 0) && (FHandle != 0))
		{
			reloadPublicKeyInfo();
		}
	}
	else if (SBBufferUtils.compareContent(key, SBCryptoProv.SB_KEYPROP_PKCS11_SESSION_HANDLE))
	{
		FSessionHandle = SBCryptoProvUtils.getInt64PropFromBuffer(value, 0);
		if ((FSessionHandle != 0) && (FHandle != 0))
		{
			reloadPublicKeyInfo();
		}
	}
	else if (SBBufferUtils.compareContent(key, SBCryptoProv.SB_KEYPROP_PKCS11_PUBKEY_HANDLE))
	{
		val = SBCryptoProvUtils.getInt64PropFromBuffer(value, 0);
		FPubHandle = val;
		// Unlike the two cases above, a non-zero public handle triggers the reload even when
		// FHandle is zero.
		if ((FSessionHandle != 0) && ((FHandle != 0) || (val != 0)))
		{
			reloadPublicKeyInfo();
		}
	}
	else if (SBBufferUtils.compareContent(key, SBCryptoProv.SB_KEYPROP_RSA_RAWKEY))
	{
		FRawPublicKey = SBCryptoProvUtils.getBoolFromBuffer(value, false);
	}
	else if (SBBufferUtils.compareContent(key, SBCryptoProv.SB_KEYPROP_DSA_P))
	{
		// Copies are stored, so the caller's arrays stay independent of the key.
		FDSAP = SBBufferUtils.cloneArray(value);
	}
	else if (SBBufferUtils.compareContent(key, SBCryptoProv.SB_KEYPROP_DSA_Q))
	{
		FDSAQ = SBBufferUtils.cloneArray(value);
	}
	else if (SBBufferUtils.compareContent(key, SBCryptoProv.SB_KEYPROP_DSA_G))
	{
		FDSAG = SBBufferUtils.cloneArray(value);
	}
	else if (SBBufferUtils.compareContent(key, SBCryptoProv.SB_KEYPROP_DSA_Y))
	{
		FDSAY = SBBufferUtils.cloneArray(value);
	}
	else if (SBBufferUtils.compareContent(key, SBCryptoProv.SB_KEYPROP_PKCS11_ID) || SBBufferUtils.compareContent(key, SBCryptoProv.SB_KEYPROP_ID))
	{
		FKeyID = SBBufferUtils.cloneArray(value);
	}
	else if (SBBufferUtils.compareContent(key, SBCryptoProv.SB_KEYPROP_PKCS11_SUBJECT) || SBBufferUtils.compareContent(key, SBCryptoProv.SB_KEYPROP_SUBJECT))
	{
		FKeySubject = SBBufferUtils.cloneArray(value);
	}
	else if (SBBufferUtils.compareContent(key, SBCryptoProv.SB_KEYPROP_EC_CURVE))
	{
		FCurveOID = SBBufferUtils.cloneArray(value);
	}
	else if (SBBufferUtils.compareContent(key, SBCryptoProv.SB_KEYPROP_EC_Q))
	{
		FECQ = SBBufferUtils.cloneArray(value);
	}
	else if (SBBufferUtils.compareContent(key, SBCryptoProv.SB_KEYPROP_EC_D))
	{
		FECD = SBBufferUtils.cloneArray(value);
	}
}

/**
 * Rebuilds the curve description from scratch: it is reset, FCurveOID is applied when present, and
 * FECQ is decoded against it into FECQX and FECQY. The first byte of FECQ sets the point flags,
 * but only when both coordinates decode to non-zero lengths; otherwise the flags keep their
 * previous values.
 */
protected final void updateECDomainParameters()
{
	FECDomainParameters.reset();
	int lenp = (FCurveOID != null ? FCurveOID.length : 0);
	if (lenp > 0)
	{
		FECDomainParameters.setCurveOID(FCurveOID);
	}
	lenp = (FECQ != null ? FECQ.length : 0);
	if (lenp > 0)
	{
		// The format byte is read before decoding.
		int format = (FECQ[0] & 0xFF);
		byte[][] _FECQX = new byte[1][];
		system.fpc_initialize_array_dynarr(_FECQX, 0);
		_FECQX[0] = FECQX;
		int[] lenx = {0};
		byte[][] _FECQY = new byte[1][];
		system.fpc_initialize_array_dynarr(_FECQY, 0);
		_FECQY[0] = FECQY;
		int[] leny = {0};
		// first call only determines the coordinate sizes
		SBECCommon.bufferToPoint(FECQ, FECDomainParameters, _FECQX, lenx, _FECQY, leny);
		// The first call only reports the coordinate lengths.
		FECQX = _FECQX[0];
		FECQY = _FECQY[0];
		if ((lenx[0] != 0) && (leny[0] != 0))
		{
			FECQX = (byte[])system.fpc_setlength_dynarr_generic(FECQX, new byte[lenx[0]], false, true);
			FECQY = (byte[])system.fpc_setlength_dynarr_generic(FECQY, new byte[leny[0]], false, true);
			_FECQX = new byte[1][];
			system.fpc_initialize_array_dynarr(_FECQX, 0);
			_FECQX[0] = FECQX;
			_FECQY = new byte[1][];
			system.fpc_initialize_array_dynarr(_FECQY, 0);
			_FECQY[0] = FECQY;
			// The second call fills the sized buffers, which are then cut to the lengths it
			// reports.
			SBECCommon.bufferToPoint(FECQ, FECDomainParameters, _FECQX, lenx, _FECQY, leny);
			FECQX = _FECQX[0];
			FECQY = _FECQY[0];
			FECQX = (byte[])system.fpc_setlength_dynarr_generic(FECQX, new byte[lenx[0]], false, true);
			FECQY = (byte[])system.fpc_setlength_dynarr_generic(FECQY, new byte[leny[0]], false, true);
			// point encoding: 2/3 compressed, 6/7 hybrid
			switch (format)
			{
				case 2: 
				case 3: 
					FECCompressPoints = true;
					break;
				case 6: 
				case 7: 
					FECCompressPoints = true;
					FECHybridPoints = true;
					break;
				// Any other format, such as 4, clears both flags.
				default: 
					FECCompressPoints = false;
					FECHybridPoints = false;
					break;
			}
		}
	}
}

/**
 * Refreshes the cached public values from the token; an object this key owns is dropped first and
 * the in-memory flag is cleared. DSA reads P, Q and G from FHandle and Y from FPubHandle; RSA
 * reads modulus and exponent from FHandle and rebuilds FPublicKeyBlob; EC reads curve and point
 * and rebuilds the domain parameters. Reads run under the provider lock, and other algorithms
 * change nothing.
 */
protected final void reloadPublicKeyInfo()
{
	byte[] attr = null;
	byte[] curveoid = null;
	if (FDisposeTokenObject)
	{
		dropObject();
	}
	FInMemoryPublicKey = false;
	switch (FAlgorithm)
	{
		case 29698: // DSA
			byte[] _FDSAP;
			byte[] _FDSAQ;
			byte[] _FDSAG;
			byte[] _FDSAY;
			((TElPKCS11CryptoProvider)(FCryptoProvider)).enterCS();
			try
			{
				// CKA_PRIME, CKA_SUBPRIME, CKA_BASE
				_FDSAP = TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, ((TElPKCS11CryptoProvider)getCryptoProvider()).FModule, FSessionHandle, FHandle, 304L, SBUtils.emptyArray());
				_FDSAQ = TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, ((TElPKCS11CryptoProvider)getCryptoProvider()).FModule, FSessionHandle, FHandle, 305L, SBUtils.emptyArray());
				_FDSAG = TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, ((TElPKCS11CryptoProvider)getCryptoProvider()).FModule, FSessionHandle, FHandle, 306L, SBUtils.emptyArray());
				// Without a public object, Y is left empty.
				if (FPubHandle != 0)
				{
					// CKA_VALUE of the public key object
					_FDSAY = TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, ((TElPKCS11CryptoProvider)getCryptoProvider()).FModule, FSessionHandle, FPubHandle, 17L, SBUtils.emptyArray());
				}
				else
				{
					_FDSAY = SBUtils.emptyArray();
				}
			}
			finally
			{
				((TElPKCS11CryptoProvider)(FCryptoProvider)).leaveCS();
			}
			// The DSA fields are assigned only after all four reads have succeeded.
			FDSAP = _FDSAP;
			FDSAQ = _FDSAQ;
			FDSAG = _FDSAG;
			FDSAY = _FDSAY;
			trimDSAParams();
			break;
		case 29697: // RSA
			byte[] _FRSAM;
			byte[] _FRSAE;
			((TElPKCS11CryptoProvider)(FCryptoProvider)).enterCS();
			try
			{
				// CKA_MODULUS, CKA_PUBLIC_EXPONENT
				_FRSAM = TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, ((TElPKCS11CryptoProvider)getCryptoProvider()).FModule, FSessionHandle, FHandle, 288L, SBUtils.emptyArray());
				_FRSAE = TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, ((TElPKCS11CryptoProvider)getCryptoProvider()).FModule, FSessionHandle, FHandle, 290L, SBUtils.emptyArray());
			}
			finally
			{
				((TElPKCS11CryptoProvider)(FCryptoProvider)).leaveCS();
			}
			FRSAM = _FRSAM;
			FRSAE = _FRSAE;
			// An empty exponent, or a single zero byte, is replaced by the provider's default RSA
			// exponent.
			if ((FRSAE != null ? FRSAE.length : 0) == 0 || ((FRSAE != null && FRSAE.length == 1) && (FRSAE[0] & 0xFF) == 0))
			{
				FRSAE = SBBufferUtils.cloneArray(((TElPKCS11CryptoProviderOptions)getCryptoProvider().getOptions()).getDefaultRSAPublicExponent());
			}
			// Trimming happens before encoding, so the blob is built from the trimmed values.
			trimParams();
			byte[][] _FPublicKeyBlob = new byte[1][];
			system.fpc_initialize_array_dynarr(_FPublicKeyBlob, 0);
			_FPublicKeyBlob[0] = FPublicKeyBlob;
			int[] blobSize = {0};
			// first call only determines the blob size
			SBRSA.encodePublicKey(FRSAM, FRSAE, TByteArrayConst.assign(SBConstants.SB_OID_RSAENCRYPTION), _FPublicKeyBlob, blobSize, FRawPublicKey);
			// The first encoding reports the blob size; the blob is resized, encoded again and cut
			// to the reported length.
			FPublicKeyBlob = _FPublicKeyBlob[0];
			FPublicKeyBlob = (byte[])system.fpc_setlength_dynarr_generic(FPublicKeyBlob, new byte[blobSize[0]], false, true);
			_FPublicKeyBlob = new byte[1][];
			system.fpc_initialize_array_dynarr(_FPublicKeyBlob, 0);
			_FPublicKeyBlob[0] = FPublicKeyBlob;
			SBRSA.encodePublicKey(FRSAM, FRSAE, TByteArrayConst.assign(SBConstants.SB_OID_RSAENCRYPTION), _FPublicKeyBlob, blobSize, FRawPublicKey);
			FPublicKeyBlob = _FPublicKeyBlob[0];
			FPublicKeyBlob = (byte[])system.fpc_setlength_dynarr_generic(FPublicKeyBlob, new byte[blobSize[0]], false, true);
			break;
		case 29701: // EC
		case 29702: 
			((TElPKCS11CryptoProvider)(FCryptoProvider)).enterCS();
			try
			{
				// CKA_EC_PARAMS
				curveoid = TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, ((TElPKCS11CryptoProvider)getCryptoProvider()).FModule, FSessionHandle, FHandle, 384L, SBUtils.emptyArray());
				// An empty EC parameters attribute leaves FCurveOID as it was; otherwise tag and
				// length are stripped, so a value starting 06 08 yields the 8-byte OID body.
				if ((curveoid != null ? curveoid.length : 0) > 0)
				{
					int[] curveOidTag = new int[1];
					curveoid = SBASN1Tree.unformatAttributeValue(curveoid, curveOidTag);
					FCurveOID = curveoid;
				}
				// CKA_EC_POINT, taken from the public key object if the key itself has none
				attr = TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, ((TElPKCS11CryptoProvider)getCryptoProvider()).FModule, FSessionHandle, FHandle, 385L, SBUtils.emptyArray());
				// When the key object has no point, the public object is asked.
				if ((attr != null ? attr.length : 0) == 0 && FPubHandle != 0)
				{
					attr = TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, ((TElPKCS11CryptoProvider)getCryptoProvider()).FModule, FSessionHandle, FPubHandle, 385L, SBUtils.emptyArray());
				}
			}
			finally
			{
				((TElPKCS11CryptoProvider)(FCryptoProvider)).leaveCS();
			}
			int[] pointTag = new int[1];
			// The point attribute is unwrapped from its ASN.1 header before it becomes FECQ.
			attr = SBASN1Tree.unformatAttributeValue(attr, pointTag);
			FECQ = attr;
			// Decodes the new point and sets the flags from its first byte.
			updateECDomainParameters();
			break;
		default: 
			break;
	}
}

/**
 * Decodes modulus and exponent from FPublicKeyBlob for RSA keys only, in two passes: sizes, then
 * values. A blob that reports a zero length for either part, or fails the second decode, empties
 * both fields; a non-RSA key or an empty blob leaves them untouched.
 */
protected final void refreshPublicKeyValues()
{
	byte[] oid = new byte[]{};
	byte[] temp = new byte[]{};
	int lenp = (FPublicKeyBlob != null ? FPublicKeyBlob.length : 0);
	if ((lenp > 0) && (getAlgorithm() == 29697))
	{
		byte[][] _FRSAM = new byte[1][];
		system.fpc_initialize_array_dynarr(_FRSAM, 0);
		_FRSAM[0] = temp;
		int[] lenm = {0};
		byte[][] _FRSAE = new byte[1][];
		system.fpc_initialize_array_dynarr(_FRSAE, 0);
		_FRSAE[0] = temp;
		int[] lene = {0};
		byte[][] _oid = new byte[1][];
		system.fpc_initialize_array_dynarr(_oid, 0);
		_oid[0] = oid;
		// first call only determines the component sizes
		SBRSA.decodePublicKey(FPublicKeyBlob, _FRSAM, lenm, _FRSAE, lene, _oid, FRawPublicKey);
		oid = _oid[0];
		// Both lengths must be positive before buffers are sized and decoded.
		if ((lenm[0] > 0) && (lene[0] > 0))
		{
			FRSAM = (byte[])system.fpc_setlength_dynarr_generic(FRSAM, new byte[lenm[0]], false, true);
			FRSAE = (byte[])system.fpc_setlength_dynarr_generic(FRSAE, new byte[lene[0]], false, true);
			_FRSAM = new byte[1][];
			system.fpc_initialize_array_dynarr(_FRSAM, 0);
			_FRSAM[0] = FRSAM;
			_FRSAE = new byte[1][];
			system.fpc_initialize_array_dynarr(_FRSAE, 0);
			_FRSAE[0] = FRSAE;
			_oid = new byte[1][];
			system.fpc_initialize_array_dynarr(_oid, 0);
			_oid[0] = oid;
			boolean decoded = SBRSA.decodePublicKey(FPublicKeyBlob, _FRSAM, lenm, _FRSAE, lene, _oid, FRawPublicKey);
			FRSAM = _FRSAM[0];
			FRSAE = _FRSAE[0];
			if (!decoded)
			{
				FRSAM = new byte[0];
				FRSAE = new byte[0];
			}
			else
			{
				FRSAM = (byte[])system.fpc_setlength_dynarr_generic(FRSAM, new byte[lenm[0]], false, true);
				FRSAE = (byte[])system.fpc_setlength_dynarr_generic(FRSAE, new byte[lene[0]], false, true);
				// Trimmed like values read from the token.
				trimParams();
			}
		}
		else
		{
			FRSAM = new byte[0];
			FRSAE = new byte[0];
		}
	}
}

/**
 * Runs modulus and exponent through SBCryptoProvPKCS11.trimParam, so values from the token and
 * from blobs take the same form.
 */
protected final void trimParams()
{
	FRSAM = SBCryptoProvPKCS11.trimParam(FRSAM);
	FRSAE = SBCryptoProvPKCS11.trimParam(FRSAE);
}

/**
 * Runs all four DSA values through SBCryptoProvPKCS11.trimParam.
 */
protected final void trimDSAParams()
{
	FDSAP = SBCryptoProvPKCS11.trimParam(FDSAP);
	FDSAQ = SBCryptoProvPKCS11.trimParam(FDSAQ);
	FDSAG = SBCryptoProvPKCS11.trimParam(FDSAG);
	FDSAY = SBCryptoProvPKCS11.trimParam(FDSAY);
}

/**
 * Not supported for token keys; always throws 88066, as does prepareForSigning.
 */
@Override
public void prepareForEncryption(boolean useSHA256)
{
	throw new EElPKCS11CryptoProviderError(88066, "Unsupported feature");
}

@Override
public void prepareForSigning(boolean useSHA256)
{
	throw new EElPKCS11CryptoProviderError(88066, "Unsupported feature");
}

/**
 * Rebuilds FPublicKeyBlob from FRSAM and FRSAE for RSA; other algorithms keep their blob. The size
 * pass always passes false as the flag, the real encoding passes the given flag, and a failed
 * encoding throws 88094.
 */
protected final void recalculatePublicKeyBlob(boolean doNotNormalizeRSAOAEP)
{
	if (FAlgorithm == 29697)
	{
		byte[][] _FPublicKeyBlob = new byte[1][];
		system.fpc_initialize_array_dynarr(_FPublicKeyBlob, 0);
		_FPublicKeyBlob[0] = FPublicKeyBlob;
		int[] blobSize = {0};
		// first call only determines the blob size
		SBRSA.encodePublicKey(FRSAM, FRSAE, TByteArrayConst.assign(SBConstants.SB_OID_RSAENCRYPTION), _FPublicKeyBlob, blobSize, false);
		FPublicKeyBlob = _FPublicKeyBlob[0];
		FPublicKeyBlob = (byte[])system.fpc_setlength_dynarr_generic(FPublicKeyBlob, new byte[blobSize[0]], false, true);
		_FPublicKeyBlob = new byte[1][];
		system.fpc_initialize_array_dynarr(_FPublicKeyBlob, 0);
		_FPublicKeyBlob[0] = FPublicKeyBlob;
		boolean encoded = SBRSA.encodePublicKey(FRSAM, FRSAE, TByteArrayConst.assign(SBConstants.SB_OID_RSAENCRYPTION), _FPublicKeyBlob, blobSize, doNotNormalizeRSAOAEP);
		FPublicKeyBlob = _FPublicKeyBlob[0];
		if (!encoded)
		{
			throw new EElCryptoKeyError(88094, "Primitive operation failed");
		}
		// Cut to the length the second encoding reported.
		FPublicKeyBlob = (byte[])system.fpc_setlength_dynarr_generic(FPublicKeyBlob, new byte[blobSize[0]], false, true);
	}
}

   // ASN.1 OBJECT IDENTIFIER tag
   static byte asn1ObjectTag = 6;

   /**
    * <p>Tries to normalize a curve OID.</p>
    *
    * @param oidBlob OID blob possibly without the leading ID/len bytes.
    * @return Normalized form of OID.
    */
   protected final byte[] normalizeCurveOID(byte[] oidBlob) {
   // The input counts as already wrapped when it has at least two bytes, starts with tag 6 and its
   // second byte equals the remaining length; it is then copied. Otherwise tag and length are
   // prepended: an 8-byte OID body becomes 10 bytes starting 06 08, and null becomes the two bytes
   // 06 00.
   byte[] result;
   boolean lenOK;
   result = new byte[0];
   lenOK = (oidBlob != null) && (oidBlob.length >= 2) && (asn1ObjectTag & 0xff) == (oidBlob[0] & 0xff)
      && (oidBlob[1] & 0xff) == oidBlob.length - 2;
   if (!lenOK) {
      result = (byte[]) org.freepascal.rtl.system.fpc_setlength_dynarr_generic(result, new byte[(oidBlob != null ? oidBlob.length : 0) + 2]
         
         , false, true);
      result[0] = (byte)(asn1ObjectTag & 0xff);
      result[1] = (byte)((oidBlob != null ? oidBlob.length : 0) & 0xff);
      obnorix.Base.SBBufferUtils.sbMove(oidBlob, 0, result, 2, oidBlob != null ? oidBlob.length : 0);
   } else {
      result = obnorix.Base.SBBufferUtils.cloneArray(oidBlob);
   }
   return result;
   }

   /**
    * <p>Raises the {@link TElPKCS11CryptoProvider#FOnAttributesPrepared} event.</p>
    *
    * <p> If the crypto provider is a PKCS#11 provider and a handler is assigned,
    * the event is raised with this key, the operation being performed and
    * both attribute lists.</p>
    */
   protected final void doAttributesPrepared(TSBPKCS11CryptoObjectOperation operation, TElPKCS11AttributeList aArgs, TElPKCS11AttributeList aAttrs) {
      if (FCryptoProvider instanceof TElPKCS11CryptoProvider) {
         // A handler counts as assigned when its method code is non-null; this key is passed both
         // as sender and as the key argument.
         if (((TElPKCS11CryptoProvider)FCryptoProvider).FOnAttributesPrepared.method.code != null) {
            ((TElPKCS11CryptoProvider)FCryptoProvider).FOnAttributesPrepared.invoke(this, this, operation, aArgs, aAttrs);
         }
      }
   }

   /**
    * Empty string for a zero handle, otherwise the 64-bit handle rendered as a string.
    */
   @Override
   public String getKeyHandle() {
      return (FHandle == 0) ? "" : obnorix.Base.SBCryptoProvUtils.getStringFromInt64(FHandle);
   }

   /**
    * <p>Returns the module container.</p>
    *
    * <p> This method returns the parent provider PKCS#11 module. If this
    * crypto object does not have a provider attached or the provider has no
    * module attached, an exception is raised. Otherwise, this method returns
    * the attached PKCS#11 module.</p>
    *
    * @return The PKCS#11 module instance.
    * @throws EElPKCS11CryptoProviderError
    */
   protected final TElPKCS11Module getModule() {
   TElPKCS11Module result;
   if ((FCryptoProvider instanceof TElPKCS11CryptoProvider) && ((TElPKCS11CryptoProvider)FCryptoProvider).FModule != null) {
      result = ((TElPKCS11CryptoProvider)FCryptoProvider).FModule;
   } else {
      result = null;
   }
   if (result == null) {
      throw new EElPKCS11CryptoProviderError(88105, "PKCS#11 module not found");
   }
   return result;
   }

   /**
    * <p>Returns the session container.</p>
    *
    * <p> This method looks up the session of the parent provider PKCS#11 module
    * whose handle matches this key's session handle. If no such session
    * exists, an exception is raised.</p>
    *
    * @return The PKCS#11 session instance.
    * @throws EElPKCS11CryptoProviderError
    */
   protected final TElPKCS11SessionInfo getSession() {
   TElPKCS11SessionInfo result;
   TElPKCS11Module m;
   int Index = 0;
   m = getModule();
   {Index = 0; while (Index < m.getSessionCount()) {
      // Linear scan of the module's sessions in which the first matching handle wins; a module
      // with no sessions, or no match, reaches the throw below.
      if (m.getSession(Index).getHandle() == FSessionHandle) {
         result = m.getSession(Index);
         return result;
      }
      {Index++; if (Index == m.getSessionCount()) break;}
   }}
   result = null;
   if (result == null) {
      throw new EElPKCS11CryptoProviderError(88104, "PKCS#11 session not found");
   }
   return result;
   }

   /**
    * <p>Releases the underlying PKCS#11 object.</p>
    *
    * <p> The object is removed from the session only if FDisposeTokenObject
    * is set; otherwise only the handle is cleared.</p>
    */
   protected final void dropObject() {
   TElPKCS11SessionInfo session;
   TElPKCS11Object pkcobj;
   if (FHandle != 0) {
      if (!FDisposeTokenObject) {
         // For objects this key does not own, the handle is just forgotten and the token object
         // stays.
         FHandle = 0;
      } else {
         // The session is looked up before the lock is taken, so a missing session throws before
         // anything changes.
         session = getSession();
         ((TElPKCS11CryptoProvider)FCryptoProvider).enterCS();
         try {
            pkcobj = session.acquireObject(FHandle);
            try {
               session.removeObject(pkcobj);
            } finally {
               // Handle and ownership flag are cleared even when removal throws; FPubHandle is
               // left alone.
               FHandle = 0;
               FDisposeTokenObject = false;
            }
         } finally {
            ((TElPKCS11CryptoProvider)FCryptoProvider).leaveCS();
         }
      }
   }
   }

   /**
    * Copies the session object behind FHandle to a token object and switches FHandle to the copy;
    * the public object, if any and not already on the token, is copied the same way. A zero handle
    * throws 88097, and an object already on the token throws 88109. The original session objects
    * are not removed here, and every acquired or copied object is released in finally blocks.
    */
   @Override
   public void persistentiate(TElCPParameters parameters) {
      TElPKCS11SessionInfo session;
      TElPKCS11Object srcobj;
      TElPKCS11Object dstobj;
      TElPKCS11Object srcobjPub;
      TElPKCS11Object dstobjPub;
      TElPKCS11Object[] objRef;
      dstobj = null;
      dstobjPub = null;
      session = getSession();
      if (FHandle == 0) {
         throw new EElPKCS11CryptoProviderError(88097, "Key material has not been initialized");
      }
      srcobj = session.acquireObject(FHandle);
      try {
         if (srcobj.getToken()) {
            throw new EElPKCS11CryptoProviderError(88109, "Object is already persistent");
         }
         ((TElPKCS11CryptoProvider)FCryptoProvider).enterCS();
         try {
            objRef = new TElPKCS11Object[] {null};
            // copyObject returns the new object through objRef.
            session.copyObject(srcobj, true, true, true, null, objRef);
            dstobj = objRef[0];
            FHandle = dstobj.getHandle();
            if (FPubHandle != 0) {
               srcobjPub = session.acquireObject(FPubHandle);
               try {
                  // A public object already on the token is not copied and keeps its handle.
                  if (!srcobjPub.getToken()) {
                     objRef = new TElPKCS11Object[] {null};
                     session.copyObject(srcobjPub, true, true, true, null, objRef);
                     dstobjPub = objRef[0];
                  }
                  if (dstobjPub == null) {
                     // When no public copy was made, the public object is already on the
                     // token and keeps its own handle.
                     FPubHandle = srcobjPub.getHandle();
                  } else {
                     FPubHandle = dstobjPub.getHandle();
                  }
               } finally {
                  objRef = new TElPKCS11Object[] {srcobjPub};
                  session.releaseObject(objRef);
                  objRef = new TElPKCS11Object[] {dstobjPub};
                  session.releaseObject(objRef);
               }
            }
         } finally {
            ((TElPKCS11CryptoProvider)FCryptoProvider).leaveCS();
         }
      } finally {
         objRef = new TElPKCS11Object[] {srcobj};
         session.releaseObject(objRef);
         objRef = new TElPKCS11Object[] {dstobj};
         session.releaseObject(objRef);
      }
   }

   /**
    * True only when the object behind FHandle is a secret key whose key type is 16; the object is
    * released through a second getSession lookup.
    */
   protected final boolean isGenericSecret() {
      boolean result;
      TElPKCS11Object pkcobj;
      result = false;
      pkcobj = getSession().acquireObject(FHandle);
      try {
         // 16 is CKK_GENERIC_SECRET
         if ((pkcobj instanceof TElPKCS11SecretKeyObject) && (((TElPKCS11SecretKeyObject)pkcobj).getPKCS11KeyType() == 16L))  {
            result = true;
         }
         return result;
      } finally {
         TElPKCS11Object[] objRef = new TElPKCS11Object[] {pkcobj};
         getSession().releaseObject(objRef);
      }
   }

   /**
    * <p>Creates a copy of a key as a real secret key.</p>
    *
    * <p> This class can store "anonymous" key material as a generic secret. This
    * method can be used to create a copy of such "anonymous" key material as
    * a real secret key of a particular algorithm.</p>
    *
    * <note type="caution">This method is applicable only if this object
    * (this key) is a generic secret.</note>
    *
    * @return PKCS#11 handle of an object created.
    * @throws EElPKCS11CryptoProviderError
    */
   protected final long createRealSymmetricKeyCopy(int algCode, int paramsCode) {
   long result;
   byte[] keyBytes;
   TElPKCS11SessionInfo session;
   int algoEntry;
   TElPKCS11AlgorithmInfo algoInfo;
   TElPKCS11AttributeList Attrs;
   boolean defaultParams;
   // Only a generic secret can be copied; anything else throws 88103.
   if (!isGenericSecret()) {
      throw new EElPKCS11CryptoProviderError(88103, "Object is not a generic secret key");
   }
   session = getSession();
   session.getObjectByHandle(FHandle);
   // getValue reads the raw bytes and throws for keys whose algorithm code is neither symmetric
   // nor MAC, even if the object is a generic secret.
   keyBytes = obnorix.Base.SBBufferUtils.cloneArray(getValue());
   // Parameter codes 0 and 2 ask the converter to accept default parameters.
   defaultParams = (paramsCode == 0) || (paramsCode == 2);
   // A negative index means the converter has no entry for this algorithm and parameters pair,
   // which gives 88081.
   algoEntry = SBPKCS11Base.pkcs11AlgorithmConverter().find(algCode, paramsCode, 1, defaultParams);
   if (algoEntry < 0) {
      throw new EElPKCS11CryptoProviderError(88081, algCode, "Unsupported algorithm (%d)", algCode);
   }
   algoInfo = SBPKCS11Base.pkcs11AlgorithmConverter().getAlgorithmInfo(algoEntry);
   Attrs = new TElPKCS11AttributeList(((TElPKCS11CryptoProvider)FCryptoProvider).FModule.getPlatformAlignment(),  ((TElPKCS11CryptoProvider)FCryptoProvider).FModule.getPlatformPointerSize(),  ((TElPKCS11CryptoProvider)FCryptoProvider).FModule.getPlatformLongIntSize(),  ((TElPKCS11CryptoProvider)FCryptoProvider).FModule.getAnsiCPaddingMode());
   try {
      // 256 is CKA_KEY_TYPE, 17 is CKA_VALUE
      Attrs.add(256L, algoInfo.getKeyMechanism());
      // The copy gets the converter's key type and the same value bytes.
      Attrs.add(17L, keyBytes);
      doAttributesPrepared(TSBPKCS11CryptoObjectOperation.pcooCreateSecretKey, null, Attrs);
      ((TElPKCS11CryptoProvider)FCryptoProvider).enterCS();
      try {
         // The new session object's handle is only returned; FHandle and FDisposeTokenObject stay
         // unchanged, so nothing in this key removes the copy later.
         result = session.getObject(session.addObject(TSBPKCS11ObjectType.otSecretKey, false, true, true, Attrs)).getHandle();
      } finally {
         ((TElPKCS11CryptoProvider)FCryptoProvider).leaveCS();
      }
   } finally {
      Object[] attrsRef = new Object[] {Attrs};
      SBUtils.freeAndNil(attrsRef);
   }
   return result;
   }

   /**
    * Sets no fields and does not run reset.
    */
   public TElPKCS11CryptoKey() {}
   // Dispatches to the virtual class constructor of cls.
   public static TElPKCS11CryptoKey create(Class<? extends TElCustomCryptoKey> cls, TElCustomCryptoProvider aProvider) {
      // Binds a callable to cls's create__fpcvirtualclassmethod__ by name, copies it into creator
      // and invokes it with the provider.
      VirtualClassCreator creator = new VirtualClassCreator();
      new VirtualClassCreator(cls, "create__fpcvirtualclassmethod__", new Class<?>[]{Class.class, TElCustomCryptoProvider.class}).fpcDeepCopy(creator);
      return creator.invoke(aProvider);
   }
   /**
    * This version ignores cls and always constructs this class.
    */
   public static TElPKCS11CryptoKey create__fpcvirtualclassmethod__(Class<? extends TElCustomCryptoKey> cls, TElCustomCryptoProvider aProvider) {
      return new TElPKCS11CryptoKey(aProvider);
   }

   /**
    * No asynchronous work exists here, so this always reports false.
    */
   @Override
   public boolean asyncOperationFinished() {
      return false;
   }

   @Override
   public void cancelPreparation() { }

   /**
    * Clears only the in-memory private blob, which makes the key non-exportable; the token object
    * is untouched.
    */
   @Override
   public void clearSecret() {
      FPrivateKeyBlob = new byte[0];
   }

   @Override
   public void commit(TElCPParameters parameters) { }

   @Override
   public int getAlgorithm() {
      return FAlgorithm;
   }

   /**
    * Returns the stored array itself, so changes made by the caller alter the key's IV.
    */
   @Override
   public byte[] getIV() {
      return FIV;
   }

   /**
    * Always true, whatever the token flag of the underlying object.
    */
   @Override
   public boolean getIsPersistent() {
      return true;
   }

   /**
    * Always true; no handle or value is checked.
    */
   @Override
   public boolean getIsValid() {
      return true;
   }

   /**
    * Always an empty array; setKeyAttribute below stores nothing.
    */
   @Override
   public byte[] getKeyAttribute(byte[] name, TSBBoolean flag, byte[] defaultValue) {
      return new byte[0];
   }

   /**
    * Always null; FKeyContainer is not consulted.
    */
   @Override
   public TElCustomCryptoKeyContainer getKeyContainer() {
      return null;
   }

   @Override
   public void setKeyAttribute(byte[] name, byte[] value, boolean flag) { }

   @Override
   public void update(TElCPParameters parameters) { }

   // Procedure variable used to call the virtual class constructor.
   private static final class VirtualClassCreator extends FpcBaseProcVarType {
      public VirtualClassCreator() {}

      public VirtualClassCreator(Object target, String methodName, Class[] paramTypes) {
         super(target, methodName, paramTypes);
      }

      public VirtualClassCreator(TMethod method) {
         super(method);
      }

      public final TElPKCS11CryptoKey invoke(TElCustomCryptoProvider provider) {
         return (TElPKCS11CryptoKey) invokeObjectFunc(new Object[]{provider});
      }
   }

	// rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T
	{
		// The cast to T is erased at run time, so any throwable leaves unchanged while callers see
		// an unchecked return type.
		throw (T) thrown;
	}
}
