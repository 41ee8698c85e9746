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

class TElPKCS11CryptoKey extends TElCustomCryptoKey {
    static int importSecretTplCount = 2;
    static byte normalizeCurveOIDAsn1Object = 6;
    protected boolean FDisposeTokenObject;
    protected boolean FRawPublicKey;
    protected byte[] FPrivateKeyBlob;
    protected byte[] FPublicKeyBlob;
    protected byte[] FRSAM;
    protected byte[] FRSAE;
    protected byte[] FDSAP;
    protected byte[] FDSAQ;
    protected byte[] FDSAG;
    protected byte[] FDSAY;
    protected byte[] FKeyID;
    protected byte[] FKeySubject;
    protected byte[] FIV;
    protected int FAlgorithm;
    protected boolean FInMemoryPublicKey;
    protected long FHandle;
    protected long FSessionHandle;
    protected TElPKCS11CryptoKeyContainer FKeyContainer;
    protected long FPubHandle;
    protected TElECDomainParameters FECDomainParameters;
    protected byte[] FCurveOID;
    protected byte[] FECQ;
    protected byte[] FECD;
    protected byte[] FECQX;
    protected byte[] FECQY;
    protected boolean FECCompressPoints;
    protected boolean FECHybridPoints;

    static {
        fpc_init_typed_consts_helper();
    }

    public TElPKCS11CryptoKey(TElCustomCryptoProvider newCryptoProvider) {
        super(newCryptoProvider);
        this.FHandle = 0L;
        this.FSessionHandle = 0L;
        // The domain parameters object must exist before reset, which calls its reset method.
        this.FECDomainParameters = new TElECDomainParameters();
        this.reset();
    }

    @Override
    public void Destroy() {
        this.reset();
        // Destroy calls reset first, so any token object is dropped before the buffers are
        // released.
        Object[] self = {this.FECDomainParameters};
        SBUtils.freeAndNil(self);
        this.FECDomainParameters = (TElECDomainParameters) self[0];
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
        super.Destroy();
    }

    @Override
    public boolean getIsPublic() {
        boolean result = false;
        if (this.FHandle == 0L) {
            if (this.FPubHandle == 0L) {
                result = this.FInMemoryPublicKey;


            } else {
                TElPKCS11SessionInfo sess = this.getSession();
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
                // For algorithm 29697 a private key object also counts as public, since its public
                // part is reported as available; other algorithms fall back to the separate public
                // handle.
                if (this.FAlgorithm != 29697) {
                    result = obj instanceof TElPKCS11PublicKeyObject;
                    if (!result) {
                        if (this.FPubHandle != 0L) {
                            // This reassigns obj to an object fetched by handle, so the finally
                            // block releases that object, not the one acquired above.
                            obj = sess.getObjectByHandle(this.FPubHandle);
                            result = obj instanceof TElPKCS11PublicKeyObject;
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

    @Override
    public boolean getIsExportable() {
        byte[] self = this.FPrivateKeyBlob;
        return (self != null ? self.length : 0) > 0;
    }

    public static final int getECKeyBits(BitsContext _ctx) {
        return SBCryptoProvPKCS11.pkcs11ECParamsDirectory().getKeyBits(_ctx.self.FCurveOID);
    }

    @Override
    public int getBits() {
        BitsContext _ctx = new BitsContext();
        int result;
        _ctx.self = this;
        result = 0;
        // EC algorithms 29701 and 29702 take their size from the curve OID; other algorithms need
        // a public key blob.
        if (_ctx.self.FAlgorithm != 29701 && _ctx.self.FAlgorithm != 29702) {
            if ((_ctx.self.FPublicKeyBlob != null ? _ctx.self.FPublicKeyBlob.length : 0) > 0) {
                if (_ctx.self.FAlgorithm == 29697) {
                    // The modulus or prime length is in bytes; the shift converts it to bits, e.g.
                    // a 256-byte modulus gives 2048.
                    result = _ctx.self.FRSAM != null ? _ctx.self.FRSAM.length : 0;
                } else {
                    if (_ctx.self.FAlgorithm == 29698) {
                        result = _ctx.self.FDSAP != null ? _ctx.self.FDSAP.length : 0;
                    } else {
                        // Any other algorithm with a blob reports 0 bits.
                        return result;
                    }
                }
                result = result << 3;
            }
        } else {
            result = TElPKCS11CryptoKey.getECKeyBits(_ctx);
        }
        return result;
    }

    @Override
    public int getMode() {
        throw new EElPKCS11CryptoProviderError(88066, "Feature not available");
    }

    @Override
    public void setMode(int value) {
        throw new EElPKCS11CryptoProviderError(88066, "Feature not available");
    }

    @Override
    public void setIV(byte[] value) {
        this.FIV = SBBufferUtils.cloneArray(value);
    }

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
            // Every acquired object is released in finally, even when the type check throws.
            TElPKCS11Object obj = this.getSession().acquireObject(this.FHandle);
            try {
                if (!(obj instanceof TElPKCS11SecretKeyObject)) {
                    throw new EElPKCS11CryptoProviderError(88102, "Object is not a secret key");
                }
                // Attribute 17 holds the key value; the copy leaves the session object's buffer
                // untouched.
                result = SBBufferUtils.cloneArray(((TElPKCS11SecretKeyObject) obj).getAttribute(17L));


            } finally {
                TElPKCS11SessionInfo p11 = this.getSession();
                TElPKCS11Object[] p2 = new TElPKCS11Object[1];
                p2[0] = obj;
                p11.releaseObject(p2);
                obj = p2[0];
            }


        }
        return result;
    }

    public static final void createSecretKeyObject(ValueContext _ctx, boolean persistent, byte[] value) {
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
                attrList.add(256L, 16L);
                // an empty value is replaced by 32 zero bytes
                if ((value != null ? value.length : 0) <= 0) {
                    // Example: a null or zero-length value yields a 32-byte all-zero key value, so
                    // the token always receives a nonempty value attribute.
                    t = (byte[]) system.fpc_setlength_dynarr_generic(t, new byte[32], false, true);
                    SBBufferUtils.fillByteArray(t, 0, 32, (byte) 0);
                    value = t;
                }
                attrList.add(17L, value);
                _ctx.self.doAttributesPrepared(TSBPKCS11CryptoObjectOperation.pcooCreateSecretKey, null, attrList);
                ((TElPKCS11CryptoProvider) _ctx.self.FCryptoProvider).enterCS();
                try {
                    keyObj = session.addObject(
                            TSBPKCS11ObjectType.otSecretKey,
                            persistent,
                            true,
                            true,
                            attrList);
                } finally {
                    ((TElPKCS11CryptoProvider) _ctx.self.FCryptoProvider).leaveCS();
                }
                // The key now owns a session object created here, so later disposal may destroy it
                // on the token.
                _ctx.self.FDisposeTokenObject = true;
            } finally {
                Object[] self = {attrList};
                SBUtils.freeAndNil(self);
                attrList = (TElPKCS11AttributeList) self[0];
            }
            // addObject returns an index into the session's object list; the token handle is read
            // from that object.
            TElPKCS11Object x = session.getObject(keyObj);
            _ctx.self.FHandle = x.getHandle();
        } else {
            // Public-key algorithms fall through without creating anything; only algorithms in
            // none of the three groups raise an error.
            if (!SBConstants.isPublicKeyAlgorithm(_ctx.self.FAlgorithm)) {
                throw new EElPKCS11CryptoProviderError(88081, _ctx.self.getAlgorithm(),
                        "Unsupported algorithm (%d)", _ctx.self.getAlgorithm());
            }
        }
    }

    @Override
    public void setValue(byte[] value) {
        ValueContext _ctx = new ValueContext();
        _ctx.self = this;
        if (!SBConstants.isSymmetricKeyAlgorithm(_ctx.self.FAlgorithm)
                && !SBConstants.isMACAlgorithm(_ctx.self.FAlgorithm)) {
            throw new EElPKCS11CryptoProviderError(88103, "Cannot access value for a non-symmetric key algorithm");
        }
        // Replacing the value drops the current token object, so the new key is always created as
        // a fresh non-persistent object.
        if (_ctx.self.FHandle != 0L) {
            _ctx.self.dropObject();
        }
        TElPKCS11CryptoKey.createSecretKeyObject(_ctx, false, value);
    }

    protected final TElCustomCryptoKey getPublic() {
        TElCustomCryptoKey result = null;
        TElPKCS11Object handle = null, objPub = null;
        byte[] pubSubj;
        byte[] pubKeyID;
        TElCPParameters cpParams;
        // Without an in-memory public key, the public part is looked up on the token: the object
        // itself if it is public, otherwise a public key matched to the private key by subject or
        // ID.
        if (!this.FInMemoryPublicKey) {
            TElPKCS11SessionInfo session = this.getSession();
            if (this.FHandle != 0L) {
                handle = session.acquireObject(this.FHandle);
                try {
                    if (handle instanceof TElPKCS11PublicKeyObject) {
                        objPub = handle;
                        // Clearing handle keeps the finally block from releasing the same object
                        // twice through both variables.
                        handle = null;
                    } else {
                        if (!(handle instanceof TElPKCS11PrivateKeyObject)) {
                            throw new EElPKCS11CryptoProviderError(88102, "Object is not a private key");
                        }
                        pubSubj = ((TElPKCS11PrivateKeyObject) handle).getSubject();
                        if ((pubSubj != null ? pubSubj.length : 0) > 0) {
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
                        // The result is a new key bound to the public object's handle; this key is
                        // left unchanged on this path.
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
                    // With no primary handle but a public handle, this key becomes its own public
                    // part by adopting that handle.
                    this.FHandle = this.FPubHandle;
                }


            }
        } else {
            // try to import public part from in-memory key blob
            cpParams = new TElCPParameters();
            try {
                // The public blob is imported as a forced, non-persistent session object, so it
                // disappears with the session.
                cpParams.add(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_PKCS11_FORCE_OBJECT_CREATION),
                        SBCryptoProvUtils.getBufferFromBool(true), (byte) 0);
                cpParams.add(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_PKCS11_PERSISTENT),
                        SBCryptoProvUtils.getBufferFromBool(false), (byte) 0);
                this.importPublic(this.FPublicKeyBlob, 0, this.FPublicKeyBlob != null ? this.FPublicKeyBlob.length : 0, cpParams);
                // importPublic sets FPubHandle; copying it into FHandle lets this key return
                // itself as the public key.
                this.FHandle = this.FPubHandle;
            } finally {
                Object[] self = {cpParams};
                SBUtils.freeAndNil(self);
                cpParams = (TElCPParameters) self[0];
            }
        }
        result = this;
        return result;
    }

    @Override
    public void reset() {
        // Any bound token object is dropped before the handles are cleared, so reset never leaves
        // one behind without a reference.
        if (this.FHandle != 0L) {
            this.dropObject();
        }
        this.FHandle = 0L;
        this.FPubHandle = 0L;
        this.FSessionHandle = 0L;
        this.FPrivateKeyBlob = new byte[0];
        this.FPublicKeyBlob = new byte[0];
        this.FRawPublicKey = false;
        // 32767 marks the key as having no algorithm until one is set.
        this.FAlgorithm = 32767;
        this.FDisposeTokenObject = false;
        this.FIV = new byte[0];
        this.FInMemoryPublicKey = false;
        this.FCurveOID = SBUtils.emptyArray();
        this.FECQ = new byte[0];
        this.FECD = new byte[0];
        // Domain parameters are reset in place, not replaced; the instance made in the constructor
        // lives until Destroy.
        this.FECDomainParameters.reset();
        this.FECCompressPoints = false;
        this.FECHybridPoints = false;
        this.FECQX = new byte[0];
        this.FECQY = new byte[0];
    }

    @Override
    public void generate(int bitsCount, TElCPParameters cpParams, TSBProgressFunc OnProgress, TObject Tag) {
        OnProgress.fpcDeepCopy(new TSBProgressFunc());
        // A size limit of 0 or less means no limit.
        if (this.FCryptoProvider != null && this.FCryptoProvider.getOptions().getMaxPublicKeySize() > 0
                && this.FCryptoProvider.getOptions().getMaxPublicKeySize() < bitsCount) {
            throw new EElPKCS11CryptoProviderError(88071, "Public key is too long");
        }
        // Algorithm, session and curve are saved before reset wipes them, then passed to the
        // generator.
        int alg = this.FAlgorithm;
        long session = this.FSessionHandle;
        byte[] curveOID = this.FCurveOID;
        this.reset();
        if (alg >= 29697) {
            // 29697 is RSA and 29698 DSA; the second switch maps 29701 and 29702 to ECDSA
            // generation using the saved curve OID.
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
        // By operator precedence any symmetric algorithm is accepted outright, while a MAC
        // algorithm also needs the provider to report operation 8 as supported.
        if (SBConstants.isSymmetricKeyAlgorithm(alg) ||
                SBConstants.isMACAlgorithm(alg) &&
                        this.FCryptoProvider.isOperationSupported(8, alg, 0, null, cpParams)
        ) {
            this.generateSecretKey(bitsCount, session, cpParams);
        } else {
            throw new EElPKCS11CryptoProviderError(88066, "Feature not available");
        }
    }
}
