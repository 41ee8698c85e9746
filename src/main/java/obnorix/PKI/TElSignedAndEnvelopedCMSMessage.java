package obnorix.PKI;

import org.freepascal.rtl.system;

import obnorix.Base.EObnoRixError;
import obnorix.Base.SBASN1Tree;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBPKCS7;
import obnorix.Base.SBRDN;
import obnorix.Base.SBRandom;
import obnorix.Base.SBUtils;
import obnorix.Base.SBX509;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1DataSource;
import obnorix.Base.TElASN1SimpleTag;
import obnorix.Base.TElAlgorithmIdentifier;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElCustomCryptoProviderManager;
import obnorix.Base.TElGOST2001KeyMaterial;
import obnorix.Base.TElGOST2001PublicKeyCrypto;
import obnorix.Base.TElGOST28147SymmetricCrypto;
import obnorix.Base.TElGOST3410AlgorithmIdentifier;
import obnorix.Base.TElKeyMaterial;
import obnorix.Base.TElMemoryCRLStorage;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElOCSPResponseStorage;
import obnorix.Base.TElPKCS7EncryptedContent;
import obnorix.Base.TElPKCS7Issuer;
import obnorix.Base.TElPKCS7Message;
import obnorix.Base.TElPKCS7Recipient;
import obnorix.Base.TElPKCS7SignedAndEnvelopedData;
import obnorix.Base.TElPublicKeyCrypto;
import obnorix.Base.TElPublicKeyCryptoFactory;
import obnorix.Base.TElRSAKeyMaterial;
import obnorix.Base.TElRSAOAEPAlgorithmIdentifier;
import obnorix.Base.TElRSAPublicKeyCrypto;
import obnorix.Base.TElSymmetricCrypto;
import obnorix.Base.TElSymmetricCryptoFactory;
import obnorix.Base.TElSymmetricKeyAndBlockLengths;
import obnorix.Base.TElSymmetricKeyMaterial;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBPKCS7ContentType;
import obnorix.Base.TSBRSAPublicKeyCryptoType;
import obnorix.Base.TSBSymmetricCipherPadding;
import obnorix.Base.TSBSymmetricCryptoMode;

public class TElSignedAndEnvelopedCMSMessage extends TElSignedCMSMessage {

    protected int FBitsInKey;
    protected TElCustomCryptoProviderManager FCryptoProviderManager;
    protected byte[] FGOSTParamSet;
    protected TElCustomCertStorage FRecipients;
    protected int FAlgorithm;
    protected boolean FUseImplicitContentEncoding;
    protected boolean FUseOAEP;
    protected boolean FAlignEncryptedKey;

    public TElSignedAndEnvelopedCMSMessage() {
        super();
        FRecipients = new TElMemoryCertStorage(null);
        byte[] tmp = new byte[0];
        tmp = (byte[]) (system.fpc_setlength_dynarr_generic(tmp, new byte[12], false, true));
        int ticks = (int) SBDateUtils.getTickCount();
        long moment = SBDateUtils.now().getTime();
        SBBufferUtils.sbMove(SBBufferUtils.getByteArrayFromDWordLE(ticks), 0, tmp, 0, 4);
        SBBufferUtils.sbMove(SBBufferUtils.getByteArrayFromInt64LE(moment), 0, tmp, 4, 8);
        FAlgorithm = 28675;
        FUseImplicitContentEncoding = false;
        FUseOAEP = false;
        FAlignEncryptedKey = false;
    }

    @Override
    public void Destroy() {
        Object[] tmp = new Object[]{FRecipients};
        SBUtils.freeAndNil(tmp);
        TElCustomCertStorage tmpref0 = (TElCustomCertStorage) (tmp[0]);
        FRecipients = null;
        super.Destroy();
    }

    @Override
    protected void afterLoad() {
        TElPKCS7Recipient recip = null;
        byte[] key = new byte[0];
        TElX509Certificate cert = null;
        TElSymmetricKeyMaterial keyMat = null;
        int certInd = 0;
        boolean keyDecrypted = false;
        if (FMessage.getContentType().fpcOrdinal() != 3) {
            throw new EElCMSError(9254, "No signed and enveloped data found");
        }
        setupSignatureRefs();

        if (FRecipients.getCount() != 0) {
            while (true) {
                TElPKCS7Recipient[] tmpref1 = new TElPKCS7Recipient[]{recip};
                int[] tmpref2 = new int[]{certInd};
                cert = findRecipientCertificate(FMessage, tmpref1, tmpref2);
                recip = tmpref1[0];
                certInd = tmpref2[0];
                if (cert == null) {
                    throw new EElCMSError(9253, "No recipients certificate found");
                }
                byte[][] tmpref3 = new byte[][]{key};
                keyDecrypted = decryptKey(cert, recip, tmpref3);
                key = tmpref3[0];
                if (!keyDecrypted) {
                    TElSymmetricKeyMaterial[] tmpref7 = new TElSymmetricKeyMaterial[]{keyMat};
                    boolean diff = importEncryptedSymmetricKey(cert, recip, FMessage, tmpref7);
                    keyMat = tmpref7[0];
                    if (diff) {
                        keyDecrypted = true;
                    } else {
                        certInd++;
                    }
                } else {
                    keyDecrypted = true;
                }
                if (keyDecrypted || FRecipients.getCount() <= certInd) {
                    break;
                }
            }
            if (!keyDecrypted) {
                throw new EElCMSError(9250, "No decryption key found");
            }
            try {
                int rv = decryptContentAndSignersDigest(key, keyMat);
                if (rv != 0) {
                    throw new EElCMSError(9267, rv, "Error decryption content");
                }
            } finally {
                if (keyMat != null) {
                    Object[] tmp = new Object[]{keyMat};
                    SBUtils.freeAndNil(tmp);
                    TElSymmetricKeyMaterial tmpref0 = (TElSymmetricKeyMaterial) (tmp[0]);
                }
            }
        } else {
            if (FContent == null) {
                FContent = new TElCMSContent(FMessage.getSignedAndEnvelopedData());
            }
        }
        if (FContent.getSize() != 0) {
            FDetached = false;
        } else {
            FDetached = true;
        }
        FContentType = SBBufferUtils.cloneArray(FMessage.getSignedAndEnvelopedData().getEncryptedContent().getContentType());
        FContentVersion = FMessage.getSignedAndEnvelopedData().getVersion();
    }

    public static final boolean $beforeSave$3184$adjustKeyAndIVLengths(CMSVars1203 $SBCMS$$_fpc_nestedvars, byte[][] cKey, byte[][] cIV) {
        boolean result = false;
        int i;
        int min;
        int max;
        boolean any;
        TElSymmetricKeyAndBlockLengths cLengths;
        min = 40;
        max = 256;
        // "any" marks algorithms whose key length is taken from FBitsInKey
        switch ($SBCMS$$_fpc_nestedvars.$self.FAlgorithm) {
            case 28673:
                any = true;
                break;
            case 28676:
                any = true;
                max = 240;
                break;
            case 28688:
                any = true;
                min = 32;
                max = 448;
                break;
            case 28689:
            case 28690:
            case 28693:
                any = true;
                min = 128;
                break;
            default:
                any = false;
                min = 8;
                max = 512;
                break;
        }
        TElSymmetricCryptoFactory factory = new TElSymmetricCryptoFactory();
        try {
            factory.setCryptoProviderManager($SBCMS$$_fpc_nestedvars.$self.FCryptoProviderManager);
            cLengths = new TElSymmetricKeyAndBlockLengths();
            result = factory.getDefaultKeyAndBlockLengths(
                $SBCMS$$_fpc_nestedvars.$self.FAlgorithm,
                cLengths
            );
        } finally {
            Object[] tmp = new Object[]{factory};
            SBUtils.freeAndNil(tmp);
            TElSymmetricCryptoFactory tmpref0 = (TElSymmetricCryptoFactory) (tmp[0]);
        }
        if (any) {
            if (($SBCMS$$_fpc_nestedvars.$self.FBitsInKey & 0x7) != 0) {
                $SBCMS$$_fpc_nestedvars.$self.FBitsInKey = $SBCMS$$_fpc_nestedvars.$self.FBitsInKey >>> 3 << 3;
            }
            if (!(($SBCMS$$_fpc_nestedvars.$self.FBitsInKey) >= (min) && ($SBCMS$$_fpc_nestedvars.$self.FBitsInKey) <= (max))) {
                throw new EElCMSError(9233, "Invalid key length");
            }
            i = $SBCMS$$_fpc_nestedvars.$self.FBitsInKey >>> 3;
        } else {
            i = cLengths.KeyLen;
        }
        cKey[0] = (byte[]) (system.fpc_setlength_dynarr_generic(cKey[0], new byte[i], false, true));
        cIV[0] = (byte[]) (system.fpc_setlength_dynarr_generic(cIV[0], new byte[cLengths.BlockLen], false, true));
        return result;
    }

    @Override
    protected void beforeSave() {
        CMSVars1203 $SBCMS$$_fpc_nestedvars = new CMSVars1203();
        TSBInteger rv2String = new TSBInteger();
        int rvLength = 0;
        int index = 0;
        byte[] cIV = new byte[0];
        byte[] cKey = new byte[0];
        byte[] cEncrypted = new byte[0];
        byte[] cMessage = null;
        boolean needSKI = false;
        int i = 0;
        int i0 = 0;

        $SBCMS$$_fpc_nestedvars.$self = this;
        $SBCMS$$_fpc_nestedvars.$self.FMessage.setContentType(TSBPKCS7ContentType.ctSignedAndEnvelopedData);
        while ($SBCMS$$_fpc_nestedvars.$self.FMessage.getSignedAndEnvelopedData().getSignerCount() > 0) {
            $SBCMS$$_fpc_nestedvars.$self.FMessage.getSignedAndEnvelopedData().removeSigner(0);
        }
        i = $SBCMS$$_fpc_nestedvars.$self.getSignatureCount() - 1;
        if (i >= 0) {
            i0 = -1;
            do {
                i0 = i0 + 1;
                $SBCMS$$_fpc_nestedvars.$self.getSignature(i0).beforeSave();
                index = $SBCMS$$_fpc_nestedvars.$self.FMessage.getSignedAndEnvelopedData().addSigner();
                $SBCMS$$_fpc_nestedvars.$self.FMessage.getSignedAndEnvelopedData().getSigner(index).assign($SBCMS$$_fpc_nestedvars.$self.getSignature(i0).FPKCS7Signer);
                if ($SBCMS$$_fpc_nestedvars.$self.FMessage.getSignedAndEnvelopedData().getSigner(index).getIssuer().getIssuerType().fpcOrdinal() != 0) {
                    needSKI = true;
                }
            } while (!(i0 >= i));
        }
        if ($SBCMS$$_fpc_nestedvars.$self.FContentVersion == 0) {
            if ((!needSKI) && SBBufferUtils.compareContent($SBCMS$$_fpc_nestedvars.$self.FContentType, SBPKCS7.SB_OID_PKCS7_DATA)) {
                $SBCMS$$_fpc_nestedvars.$self.FMessage.getSignedAndEnvelopedData().setVersion(1);
            } else {
                $SBCMS$$_fpc_nestedvars.$self.FMessage.getSignedAndEnvelopedData().setVersion(3);
            }
        } else {
            $SBCMS$$_fpc_nestedvars.$self.FMessage.getSignedAndEnvelopedData().setVersion($SBCMS$$_fpc_nestedvars.$self.FContentVersion);
        }
        $SBCMS$$_fpc_nestedvars.$self.FMessage.getSignedAndEnvelopedData().getEncryptedContent().setContentType($SBCMS$$_fpc_nestedvars.$self.FContentType);
        if ($SBCMS$$_fpc_nestedvars.$self.FNew || $SBCMS$$_fpc_nestedvars.$self.FSerializeContentOnUpdate) {
            byte[][] tmpref0 = new byte[][]{cKey};
            byte[][] tmpref1 = new byte[][]{cIV};
            boolean adjusted = $beforeSave$3184$adjustKeyAndIVLengths($SBCMS$$_fpc_nestedvars, tmpref0, tmpref1);
            cKey = tmpref0[0];
            cIV = tmpref1[0];
            if (adjusted) {
                $SBCMS$$_fpc_nestedvars.$self.generateContentKey(tmpref0, tmpref1);
                cKey = tmpref0[0];
                cIV = tmpref1[0];
                i = $SBCMS$$_fpc_nestedvars.$self.FRecipients.getCount() - 1;
                if (i >= 0) {
                    i0 = -1;
                    do {
                        i0 = i0 + 1;
                        index = $SBCMS$$_fpc_nestedvars.$self.FMessage.getSignedAndEnvelopedData().addRecipient();
                        TElPKCS7Recipient tmpref2 = $SBCMS$$_fpc_nestedvars.$self.FMessage.getSignedAndEnvelopedData().getRecipient(index);
                        boolean tmpref3 = $SBCMS$$_fpc_nestedvars.$self.fillRecipient(tmpref2, $SBCMS$$_fpc_nestedvars.$self.FRecipients.getCertificate(i0), cKey);
                        if (!tmpref3) {
                            $SBCMS$$_fpc_nestedvars.$self.FMessage.getSignedAndEnvelopedData().removeRecipient(index);
                        }
                    } while (!(i0 >= i));
                }
                if ($SBCMS$$_fpc_nestedvars.$self.FMessage.getSignedAndEnvelopedData().getRecipientCount() <= 0) {
                    $SBCMS$$_fpc_nestedvars.$self.FMessage.getSignedAndEnvelopedData().getEncryptedContent().clearContentParts();
                    if (!$SBCMS$$_fpc_nestedvars.$self.getDetached()) {
                        i = $SBCMS$$_fpc_nestedvars.$self.getContent().getSourceCount() - 1;
                        if (i >= 0) {
                            i0 = -1;
                            do {
                                i0 = i0 + 1;
                                index = $SBCMS$$_fpc_nestedvars.$self.FMessage.getSignedAndEnvelopedData().getEncryptedContent().addContentPart();
                                $SBCMS$$_fpc_nestedvars.$self.getContent().getSource(i0).clone($SBCMS$$_fpc_nestedvars.$self.FMessage.getSignedAndEnvelopedData().getEncryptedContent().getEncryptedContentPart(index));
                            } while (!(i0 >= i));
                        }
                    }
                } else {
                    $SBCMS$$_fpc_nestedvars.$self.FMessage.getSignedAndEnvelopedData().getEncryptedContent().setContentEncryptionAlgorithm(SBConstants.getOIDByAlgorithm($SBCMS$$_fpc_nestedvars.$self.FAlgorithm));
                    $SBCMS$$_fpc_nestedvars.$self.FMessage.getSignedAndEnvelopedData().getEncryptedContent().setUseImplicitContentEncoding($SBCMS$$_fpc_nestedvars.$self.FUseImplicitContentEncoding);
                    $SBCMS$$_fpc_nestedvars.$self.setupAlgorithmParams($SBCMS$$_fpc_nestedvars.$self.FMessage.getSignedAndEnvelopedData(), cKey, cIV);
                    i = $SBCMS$$_fpc_nestedvars.$self.FMessage.getSignedAndEnvelopedData().getSignerCount() - 1;
                    if (i >= 0) {
                        i0 = -1;
                        do {
                            i0 = i0 + 1;
                            cMessage = SBBufferUtils.cloneArray($SBCMS$$_fpc_nestedvars.$self.FMessage.getSignedAndEnvelopedData().getSigner(i0).getEncryptedDigest());
                            rvLength = (cIV != null ? cIV.length : 0) << 1;
                            TSBInteger.assign((cMessage != null ? cMessage.length : 0) + rvLength).fpcDeepCopy(rv2String);
                            byte[] tmpref3 = (byte[]) (system.fpc_setlength_dynarr_generic(cEncrypted, new byte[TSBInteger.assign(rv2String)], false, true));
                            boolean tmpref5 = $SBCMS$$_fpc_nestedvars.$self.encryptContent(cMessage, tmpref3, rv2String, cKey, cIV);
                            if (!tmpref5) {
                                throw new EObnoRixError("Error encrypting content");
                            }
                            cEncrypted = (byte[]) (system.fpc_setlength_dynarr_generic(tmpref3, new byte[TSBInteger.assign(rv2String)], false, true));
                            $SBCMS$$_fpc_nestedvars.$self.FMessage.getSignedAndEnvelopedData().getSigner(i0).setEncryptedDigest(SBBufferUtils.cloneArray(cEncrypted));
                        } while (!(i0 >= i));
                    }
                    $SBCMS$$_fpc_nestedvars.$self.FMessage.getSignedAndEnvelopedData().getEncryptedContent().clearContentParts();
                    if (!$SBCMS$$_fpc_nestedvars.$self.getDetached()) {
                        i = $SBCMS$$_fpc_nestedvars.$self.getContent().getSourceCount() - 1;
                        if (i >= 0) {
                            i0 = -1;
                            do {
                                i0 = i0 + 1;
                                index = $SBCMS$$_fpc_nestedvars.$self.FMessage.getSignedAndEnvelopedData().getEncryptedContent().addContentPart();
                                cMessage = $SBCMS$$_fpc_nestedvars.$self.getContent().getSource(i0).toBuffer();
                                rvLength = (cIV != null ? cIV.length : 0) << 1;
                                TSBInteger.assign((cMessage != null ? cMessage.length : 0) + rvLength).fpcDeepCopy(rv2String);
                                byte[] tmpref6 = (byte[]) (system.fpc_setlength_dynarr_generic(cEncrypted, new byte[TSBInteger.assign(rv2String)], false, true));
                                boolean tmpref8 = $SBCMS$$_fpc_nestedvars.$self.encryptContent(cMessage, tmpref6, rv2String, cKey, cIV);
                                if (!tmpref8) {
                                    throw new EObnoRixError("Error encrypting content");
                                }
                                cEncrypted = (byte[]) (system.fpc_setlength_dynarr_generic(tmpref6, new byte[TSBInteger.assign(rv2String)], false, true));
                                $SBCMS$$_fpc_nestedvars.$self.FMessage.getSignedAndEnvelopedData().getEncryptedContent().getEncryptedContentPart(index).init(cEncrypted);
                            } while (!(i0 >= i));
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void reset() {
        if (FSignatures != null) {
            clearSignatures();
        }
        super.reset();
        FMessage.setContentType(TSBPKCS7ContentType.ctSignedAndEnvelopedData);
        FMessage.getSignedAndEnvelopedData().setVersion(1);
        FMessage.getSignedAndEnvelopedData().getEncryptedContent().setContentType(TByteArrayConst.assign(SBPKCS7.SB_OID_PKCS7_DATA));
    }

    @Override
    protected void setupSignatureRefs() {
        TElCMSSignature currSign = null;
        int i = 0;
        int i0 = 0;

        i = FMessage.getSignedAndEnvelopedData().getSignerCount() - 1;
        if (i >= 0) {
            i0 = -1;
            do {
                i0 = i0 + 1;
                currSign = new TElCMSSignature(this, FMessage.getSignedAndEnvelopedData().getSigner(i0));
                FSignatures.add_2(currSign);
            } while (!(i0 >= i));
        }
    }

    @Override
    public TElCustomCertStorage getCertificates() {
        return (this.FMessage == null) || (this.FMessage.getSignedAndEnvelopedData() == null) ? null : ((this.FMessage.getSignedAndEnvelopedData().getCertificates() == null) ? null : this.FMessage.getSignedAndEnvelopedData().getCertificates());
    }

    @Override
    public TElMemoryCRLStorage getCRLs() {
        return (this.FMessage == null) || (this.FMessage.getSignedAndEnvelopedData() == null) ? null : ((this.FMessage.getSignedAndEnvelopedData().getCRLs() == null) ? null : this.FMessage.getSignedAndEnvelopedData().getCRLs());
    }

    @Override
    public TElOCSPResponseStorage getOCSPResponses() {
        return (this.FMessage == null) || (this.FMessage.getSignedAndEnvelopedData() == null) ? null : ((this.FMessage.getSignedAndEnvelopedData().getOCSPs() == null) ? null : this.FMessage.getSignedAndEnvelopedData().getOCSPs());
    }

    protected final boolean encryptKey(byte[] cKey, TElX509Certificate cCert, byte[][] cEncrypted) {
        boolean result = false;
        if ((cCert.getPublicKeyAlgorithm() == 12) || ((cCert.getPublicKeyAlgorithm() == 0) && FUseOAEP)) {
            result = encryptRSAOAEP(cKey, cCert, cEncrypted);
        } else if (cCert.getPublicKeyAlgorithm() == 0) {
            result = encryptRSA(cKey, cCert, cEncrypted);
        } else if (cCert.getPublicKeyAlgorithm() == 24) {
            result = encryptGOST2001(cKey, cCert, cEncrypted);
        }
        return result;
    }

    protected final boolean decryptKey(TElX509Certificate cCert, TElPKCS7Recipient recipient, byte[][] key) {
        boolean result = false;
        switch (SBConstants.getPKAlgorithmByOID(recipient.getKeyEncryptionAlgorithm())) {
            case 24:
                result = decryptGOST2001(cCert, recipient, key);
                break;
            case 12:
                result = decryptRSAOAEP(cCert, recipient, key);
                break;
            case 0:
                result = decryptRSA(cCert, recipient, key);
                break;
            default:
                break;
        }
        return result;
    }

    protected final boolean importEncryptedSymmetricKey(TElX509Certificate cCert, TElPKCS7Recipient recipient, TElPKCS7Message envelope, TElSymmetricKeyMaterial[] key) {
        boolean result = true;
        try {
            TElSymmetricKeyMaterial keyMaterial = null;
            TElPublicKeyCrypto publicKeyCrypto = null;
            TElPublicKeyCryptoFactory pkcFactory = null;
            byte[] encKey = new byte[0];
            pkcFactory = new TElPublicKeyCryptoFactory(FCryptoProviderManager, null);
            try {
                publicKeyCrypto = pkcFactory.createInstance(recipient.getKeyEncryptionAlgorithm());
            } finally {
                Object[] tmp = new Object[]{pkcFactory};
                SBUtils.freeAndNil(tmp);
                TElPublicKeyCryptoFactory tmpref0 = (TElPublicKeyCryptoFactory) (tmp[0]);
            }
            TElKeyMaterial tmpref0 = null;
            try {
                publicKeyCrypto.setKeyMaterial(cCert.getKeyMaterial());
                encKey = SBBufferUtils.cloneArray(recipient.getEncryptedKey());
                TElKeyMaterial tmpref1 = publicKeyCrypto.decryptKey(
                    encKey,
                    0,
                    (encKey != null ? encKey.length : 0),
                    envelope.getSignedAndEnvelopedData().getEncryptedContent().getContentEncryptionAlgorithm(),
                    envelope.getSignedAndEnvelopedData().getEncryptedContent().getContentEncryptionAlgorithmParams()
                );
                tmpref0 = tmpref1;
                if (!(tmpref0 instanceof TElSymmetricKeyMaterial)) {
                    throw new EObnoRixError("");
                }
                keyMaterial = (TElSymmetricKeyMaterial) tmpref0;
            } finally {
                Object[] tmp = new Object[]{publicKeyCrypto};
                SBUtils.freeAndNil(tmp);
                TElPublicKeyCrypto tmpref1 = (TElPublicKeyCrypto) (tmp[0]);
            }
            key[0] = keyMaterial;
        } catch (Exception exception) {
            if (SBBaseClasses.defaultExceptionHandler(exception, getInternalObjectID())) {
                throw exception;
            }
            result = false;
            key[0] = null;
        }
        return result;
    }

    protected final byte[] alignEncrypted(byte[] es, TElX509Certificate cert) {
        byte[] source = new byte[0];
        if (FAlignEncryptedKey) {
            byte[] modulus = ((TElRSAKeyMaterial) cert.getKeyMaterial()).getPublicModulus();
            if ((es != null ? es.length : 0) < (modulus != null ? modulus.length : 0)) {
                byte[] modulus1 = ((TElRSAKeyMaterial) cert.getKeyMaterial()).getPublicModulus();
                int modulusLength = modulus1 != null ? modulus1.length : 0;
                int pos = modulusLength - (es != null ? es.length : 0);
                source = (byte[]) (system.fpc_setlength_dynarr_generic(source, new byte[modulusLength], false, true));
                system.fillchar(source, source != null ? source.length : 0, (byte) (0));
                SBBufferUtils.sbMove(es, 0, source, pos, (es != null ? es.length : 0));
                return source;
            }
        }
        source = SBBufferUtils.cloneArray(es);
        return source;
    }

    protected final boolean fillRecipient(TElPKCS7Recipient recipient, TElX509Certificate cert, byte[] contentKey) {
        int i;
        byte[] ukm = new byte[0];
        recipient.setVersion(0);
        byte[] serialNumber = SBX509.getOriginalSerialNumber(cert);
        recipient.getIssuer().setSerialNumber(serialNumber);
        recipient.getIssuer().getIssuer().setCount(cert.getIssuerRDN().getCount());
        i = cert.getIssuerRDN().getCount() - 1;
        if (i >= 0) {
            int i0 = -1;
            do {
                i0 = i0 + 1;
                recipient.getIssuer().getIssuer().setOID(i0, SBBufferUtils.cloneArray(cert.getIssuerRDN().getOID(i0)));
                recipient.getIssuer().getIssuer().setValue(i0, SBBufferUtils.cloneArray(cert.getIssuerRDN().getValue(i0)));
                recipient.getIssuer().getIssuer().setTag(i0, (byte) (cert.getIssuerRDN().getTag(i0) & 0xFF));
                recipient.getIssuer().getIssuer().setGroup(i0, cert.getIssuerRDN().getGroup(i0));
            } while (!(i0 >= i));
        }
        if ((cert.getPublicKeyAlgorithm() == 12) || ((cert.getPublicKeyAlgorithm() == 0) && FUseOAEP)) {
            byte[] tmp = new byte[0];
            TElRSAOAEPAlgorithmIdentifier ai = new TElRSAOAEPAlgorithmIdentifier();
            try {
                int hashAlgorithm = SBConstants.hashAlgorithmByMGF1(((TElRSAKeyMaterial) cert.getKeyMaterial()).getMGFAlgorithm());
                ai.assign(cert.getPublicKeyAlgorithmIdentifier());
                ai.setMGF(513);
                ai.setMGFHashAlgorithm(hashAlgorithm);
                ai.setHashAlgorithm(hashAlgorithm);
                ai.setWriteDefaults(true);
                recipient.setKeyEncryptionAlgorithm(TByteArrayConst.assign(SBConstants.SB_OID_RSAOAEP));
                recipient.setKeyEncryptionAlgorithmParams(ai.writeParameters());
            } finally {
                Object[] tmp1 = new Object[]{ai};
                SBUtils.freeAndNil(tmp1);
                TElRSAOAEPAlgorithmIdentifier tmpref1 = (TElRSAOAEPAlgorithmIdentifier) (tmp1[0]);
            }
            byte[] tmpref0 = tmp;
            byte[][] tmpref1 = new byte[][]{tmpref0};
            boolean tmpref2 = encryptKey(contentKey, cert, tmpref1);
            tmpref0 = tmpref1[0];
            if (!tmpref2) {
                return false;
            }
            recipient.setEncryptedKey(alignEncrypted(tmpref0, cert));
        } else if (cert.getPublicKeyAlgorithm() == 0) {
            recipient.setKeyEncryptionAlgorithm(SBConstants.getOIDByPKAlgorithm(0));
            recipient.setKeyEncryptionAlgorithmParams(SBUtils.emptyArray());

            byte[] tmpref6 = ukm;
            byte[][] tmpref7 = new byte[][]{tmpref6};
            boolean tmpref8 = encryptKey(contentKey, cert, tmpref7);
            tmpref6 = tmpref7[0];
            if (!tmpref8) {
                return false;
            }
            recipient.setEncryptedKey(alignEncrypted(tmpref6, cert));
        } else if (cert.getPublicKeyAlgorithm() == 24) {
            byte[] fee = new byte[0];
            recipient.setKeyEncryptionAlgorithmIdentifier(new TElGOST3410AlgorithmIdentifier());
            recipient.getKeyEncryptionAlgorithmIdentifier().assign(cert.getPublicKeyAlgorithmIdentifier());
            recipient.setKeyEncryptionAlgorithm(recipient.getKeyEncryptionAlgorithmIdentifier().getAlgorithmOID());
            recipient.setKeyEncryptionAlgorithmParams(recipient.getKeyEncryptionAlgorithmIdentifier().writeParameters());

            if ((FGOSTParamSet != null ? FGOSTParamSet.length : 0) == 0) {
                FGOSTParamSet = ((TElGOST3410AlgorithmIdentifier) cert.getPublicKeyAlgorithmIdentifier()).getEncryptionParamSet();
            }
            byte[] tmpref3 = fee;
            byte[][] tmpref4 = new byte[][]{tmpref3};
            boolean tmpref5 = encryptKey(contentKey, cert, tmpref4);
            tmpref3 = tmpref4[0];
            if (!tmpref5) {
                return false;
            }
            recipient.setEncryptedKey(tmpref3);
        } else {
            return false;
        }
        return true;
    }

    protected final boolean certCorrespondsToIssuer(TElX509Certificate cCert, TElPKCS7Issuer issuer) {
        boolean result = false;
        switch (issuer.getIssuerType().fpcOrdinal()) {
            case 0:
                if (SBRDN.compareRDN(cCert.getIssuerRDN(), issuer.getIssuer())) {
                    result = SBX509.serialNumberCorresponds(cCert, issuer.getSerialNumber());
                }
                break;
            case 1:
                result = SBBufferUtils.compareContent(issuer.getSubjectKeyIdentifier(), cCert.getExtensions().getSubjectKeyIdentifier().getKeyIdentifier());
                break;
            default:
                break;
        }
        return result;
    }

    protected final TElX509Certificate findRecipientCertificate(TElPKCS7Message envelope, TElPKCS7Recipient[] recipient, int[] certInd) {
        int i;
        int j;
        i = envelope.getSignedAndEnvelopedData().getRecipientCount() - 1;
        if (i >= 0) {
            j = -1;
            do {
                j = j + 1;
                int i0 = FRecipients.getCount() - 1;
                int i1 = certInd[0];
                if (i0 >= i1) {
                    i1 = i1 - 1;
                    do {
                        i1 = i1 + 1;
                        if (FRecipients.getCertificate(i1).getPrivateKeyExists() && certCorrespondsToIssuer(FRecipients.getCertificate(i1), envelope.getSignedAndEnvelopedData().getRecipient(j).getIssuer())) {
                            TElX509Certificate found = FRecipients.getCertificate(i1);
                            recipient[0] = envelope.getSignedAndEnvelopedData().getRecipient(j);
                            certInd[0] = i1;
                            return found;
                        }
                    } while (!(i1 >= i0));
                }
            } while (!(j >= i));
        }
        return null;
    }

    protected final byte[] fillRC2Params(int keyLength, byte[] iv) {
        int SBRealParamLength = 0;
        byte[] rc2params = null;
        if (keyLength != 4) {
            rc2params = SBUtils.bytesOfString("\u0002\u0002\0");
            rc2params = SBBufferUtils.sbConcatArrays(rc2params, (byte) (SBCMS.RC2KeyLength2Identifiers[keyLength << 3] & 0xFF));
            rc2params = SBBufferUtils.sbConcatArrays(rc2params, SBUtils.bytesOfString("\u0004\b"), iv);
            SBRealParamLength = (rc2params != null ? rc2params.length : 0);
            rc2params = SBBufferUtils.sbConcatArrays(SBBufferUtils.getByteArrayFromByte((byte) 0x30), SBBufferUtils.getByteArrayFromByte((byte) (SBRealParamLength & 0xFF)), rc2params);
        } else {
            rc2params = SBBufferUtils.sbConcatArrays(SBUtils.bytesOfString("\u0004\b"), iv);
        }
        return rc2params;
    }

    protected final boolean extractRC2KeyParameters(TElPKCS7EncryptedContent eContent, byte[] key, byte[][] iv) {
        boolean result = false;
        TElASN1ConstrainedTag tag = TElASN1ConstrainedTag.createInstance();
        try {
            iv[0] = (byte[]) (system.fpc_setlength_dynarr_generic(iv[0], new byte[8], false, true));
            if (tag.loadFromBuffer(eContent.getContentEncryptionAlgorithmParams())) {
                if (tag.getCount() < 1) {
                    return false;
                } else if (!tag.getField(0).getIsConstrained()) {
                    TElASN1SimpleTag ivTag = (TElASN1SimpleTag) ((tag.getField(0)));
                    if ((0xFF & ivTag.getTagId()) != 0x04) {
                        return false;
                    }
                    if (ivTag.getContent() == null || (ivTag.getContent().length != 8)) {
                        return false;
                    }
                    if (key == null || key.length != 4) {
                        return false;
                    }
                    SBBufferUtils.sbMove(ivTag.getContent(), 0, iv[0], 0, 8);
                } else {
                    if ((0xFF & tag.getField(0).getTagId()) != 0x30 || (((TElASN1ConstrainedTag) ((tag.getField(0)))).getCount() != 2)) {
                        return false;
                    }
                    if (((TElASN1ConstrainedTag) ((tag.getField(0)))).getField(0).getIsConstrained() || ((TElASN1ConstrainedTag) ((tag.getField(0)))).getField(1).getIsConstrained()) {
                        return false;
                    }
                    TElASN1SimpleTag versionTag = ((TElASN1SimpleTag) (((TElASN1ConstrainedTag) ((tag.getField(0)))).getField(0)));
                    if ((0xFF & versionTag.getTagId()) != 0x02) {
                        return false;
                    }
                    int effectiveKeyLen = SBCMS.getRC2KeyLengthByIdentifier(versionTag.getContent()) >>> 3;
                    TElASN1SimpleTag ivTag = ((TElASN1SimpleTag) (((TElASN1ConstrainedTag) ((tag.getField(0)))).getField(1)));
                    if ((0xFF & ivTag.getTagId()) != 0x04) {
                        return false;
                    }
                    if (ivTag.getContent() == null || ivTag.getContent().length != 8) {
                        return false;
                    }
                    if ((key != null ? key.length : 0) != effectiveKeyLen) {
                        return false;
                    }
                    SBBufferUtils.sbMove(ivTag.getContent(), 0, iv[0], 0, 8);
                }
                result = true;
            }
        } finally {
            Object[] tmp = new Object[]{tag};
            SBUtils.freeAndNil(tmp);
            TElASN1ConstrainedTag tmpref0 = (TElASN1ConstrainedTag) (tmp[0]);
        }
        return result;
    }

    protected final void setupAlgorithmParams(TElPKCS7SignedAndEnvelopedData data, byte[] key, byte[] iv) {
        int i = 0;
        byte[] params = new byte[0];
        switch (FAlgorithm) {
            case 28707:
                {
                    TElASN1ConstrainedTag tag = TElASN1ConstrainedTag.createInstance();
                    try {
                        tag.setTagId((byte) (0x30));
                        TElASN1SimpleTag ivTag = ((TElASN1SimpleTag) (tag.getField(tag.addField(false))));
                        ivTag.setTagId((byte) (0x04));
                        ivTag.setContent(iv);
                        TElASN1SimpleTag oidTag = ((TElASN1SimpleTag) (tag.getField(tag.addField(false))));
                        oidTag.setTagId((byte) (0x06));
                        oidTag.setContent(FGOSTParamSet);
                        byte[][] tmpref0 = new byte[][]{params};
                        int[] tmpref1 = new int[]{i};
                        tag.saveToBuffer(tmpref0, 0, tmpref1);
                        params = tmpref0[0];
                        i = tmpref1[0];
                        params = (byte[]) (system.fpc_setlength_dynarr_generic(params, new byte[(i)], false, true));
                        tmpref0 = new byte[][]{params};
                        tmpref1 = new int[]{i};
                        tag.saveToBuffer(tmpref0, 0, tmpref1);
                        params = tmpref0[0];
                        i = tmpref1[0];
                        params = (byte[]) (system.fpc_setlength_dynarr_generic(params, new byte[(i)], false, true));
                        data.getEncryptedContent().setContentEncryptionAlgorithmParams(params);
                    } finally {
                        Object[] tmp0 = new Object[]{tag};
                        SBUtils.freeAndNil(tmp0);
                        TElASN1ConstrainedTag tmpref0 = (TElASN1ConstrainedTag) (tmp0[0]);
                    }
                    break;
                }
            case 28676:
                data.getEncryptedContent().setContentEncryptionAlgorithmParams(fillRC2Params((key != null ? key.length : 0), iv));
                break;
            case 28673:
                data.getEncryptedContent().setContentEncryptionAlgorithmParams(SBUtils.bytesOfString("\u0005\0"));
                break;
            default:
                data.getEncryptedContent().setContentEncryptionAlgorithmParams(SBBufferUtils.sbConcatArrays((byte) 0x4, (byte) (0xFF & (iv != null ? iv.length : 0)), iv));
                break;
        }
    }

    protected final void generateContentKey(byte[][] cKey, byte[][] cIV) {
        int i = 0;
        int parity = 0;
        byte chr = (byte) 0;
        SBRandom.sbRndGenerate(cKey[0], 0, (cKey[0] != null ? cKey[0].length : 0));
        SBRandom.sbRndGenerate(cIV[0], 0, (cIV[0] != null ? cIV[0].length : 0));
        if ((FAlgorithm == 28674) || (FAlgorithm == 28675)) {
            // give every key byte odd parity
            i = (cKey[0] != null ? cKey[0].length : 0) - 1;
            if (i >= 0) {
                int idx = -1;
                do {
                    idx = idx + 1;
                    int i0 = -1;
                    parity = 0;
                    do {
                        i0 = i0 + 1;
                        chr = cKey[0][idx];
                        if ((0xFF & chr & (1 << i0)) > 0) {
                            if (parity == 0) {
                                parity = 1;
                            } else {
                                parity = 0;
                            }
                        }
                    } while (!(i0 >= 7));
                    if (parity == 0) {
                        cKey[0][idx] = (byte) (((0xFF & chr) ^ 0x01) & 0xFF);
                    }
                } while (!(idx >= i));
            }
        }
    }

    protected final boolean encryptContent(byte[] contentOctets, byte[] contentSerialized, TSBInteger length, byte[] key, byte[] iv) {
        boolean result = false;
        TElSymmetricCryptoFactory ciphFactory = null;
        TElSymmetricCrypto cipher = null;
        TElSymmetricKeyMaterial cKey = null;
        TSBSymmetricCryptoMode cipherMode = TSBSymmetricCryptoMode.cmDefault;
        try {
            ciphFactory = new TElSymmetricCryptoFactory();
            try {
                ciphFactory.setCryptoProviderManager(FCryptoProviderManager);
                cipherMode = FAlgorithm != 28707
                        ? (FAlgorithm == 28673 ? TSBSymmetricCryptoMode.cmDefault : TSBSymmetricCryptoMode.cmCBC)
                        : TSBSymmetricCryptoMode.cmCFB8;
                cipher = ciphFactory.createInstance(FAlgorithm, cipherMode);
            } finally {
                Object[] tmp = new Object[]{ciphFactory};
                SBUtils.freeAndNil(tmp);
                TElSymmetricCryptoFactory tmpref0 = (TElSymmetricCryptoFactory) (tmp[0]);
            }
            if (cipher == null) {
                return result;
            }
            try {
                cKey = new TElSymmetricKeyMaterial(null);
                try {
                    cKey.setKey(key);
                    cKey.setIV(iv);
                    if (FAlgorithm == 28707) {
                        ((TElGOST28147SymmetricCrypto) cipher).setParamSet(FGOSTParamSet);
                        ((TElGOST28147SymmetricCrypto) cipher).setUseKeyMeshing(true);
                    }
                    cipher.setKeyMaterial(cKey);
                    cipher.setPadding(TSBSymmetricCipherPadding.cpPKCS5);
                    int len = contentOctets != null ? contentOctets.length : 0;
                    byte[][] tmpref1 = new byte[][]{contentSerialized};
                    int tmpref2 = cipher.encrypt(contentOctets, 0, len, tmpref1, 0, TSBInteger.assign(length));
                    length.value = tmpref2;
                } finally {
                    Object[] tmp = new Object[]{cKey};
                    SBUtils.freeAndNil(tmp);
                    TElSymmetricKeyMaterial tmpref0 = (TElSymmetricKeyMaterial) (tmp[0]);
                }
            } finally {
                Object[] tmp = new Object[]{cipher};
                SBUtils.freeAndNil(tmp);
                TElSymmetricCrypto tmpref1 = (TElSymmetricCrypto) (tmp[0]);
            }
            return true;
        } catch (Exception exception) {
            if (SBBaseClasses.defaultExceptionHandler(exception, getInternalObjectID())) {
                throw exception;
            }
        }
        return result;
    }

    protected final int decryptContentAndSignersDigest(byte[] key, TElSymmetricKeyMaterial keyMaterial) {
        int result = -1;

        TElPKCS7EncryptedContent eContent = null;
        TElSymmetricCryptoFactory ciphFactory = null;
        TElSymmetricCrypto cipher = null;
        TElSymmetricKeyMaterial cKey = null;
        TSBSymmetricCryptoMode cipherMode = TSBSymmetricCryptoMode.cmDefault;
        long partsSize = 0;
        int contentSize = 0;
        byte[] plainText = new byte[0];
        byte[] tmpBuffer = new byte[0];
        boolean doDecrypt = false;
        byte[] iv = new byte[0];
        byte[] group = new byte[0];
        byte[] contentBuffer = new byte[0];
        TElASN1DataSource cPart = null;
        int i = 0;
        int part = 0;

        eContent = FMessage.getSignedAndEnvelopedData().getEncryptedContent();

        byte[] encryptedData = FMessage.getSignedAndEnvelopedData().getEncryptedContent().getEncryptedContent();
        contentSize = encryptedData != null ? encryptedData.length : 0;
        tmpBuffer = (byte[]) (system.fpc_setlength_dynarr_generic(tmpBuffer, new byte[contentSize], false, true));
        part = -1;
        i = eContent.getEncryptedContentPartCount() - 1;
        if (i >= 0) {
            do {
                part = part + 1;
                partsSize += eContent.getEncryptedContentPart(part).getSize();
            } while (!(part >= i));
        }
        if (contentSize < partsSize) {
            return 9288;
        }
        FAlgorithm = SBConstants.getAlgorithmByOID(eContent.getContentEncryptionAlgorithm(), false);

        FBitsInKey = (key != null ? key.length : 0) << 3;
        try {
            // a supplied key material is used as is and not freed here
            doDecrypt = keyMaterial != null;
            ciphFactory = new TElSymmetricCryptoFactory();
            try {
                ciphFactory.setCryptoProviderManager(FCryptoProviderManager);
                cipherMode = FAlgorithm != 28707
                        ? (FAlgorithm == 28673 ? TSBSymmetricCryptoMode.cmDefault : TSBSymmetricCryptoMode.cmCBC)
                        : TSBSymmetricCryptoMode.cmCFB8;
                cipher = ciphFactory.createInstance(eContent.getContentEncryptionAlgorithm(), cipherMode);
            } finally {
                Object[] tmp = new Object[]{ciphFactory};
                SBUtils.freeAndNil(tmp);
                TElSymmetricCryptoFactory tmpref0 = (TElSymmetricCryptoFactory) (tmp[0]);
            }
            if (cipher == null) {
                return 9248;
            }
            try {
                cKey = (keyMaterial != null) ? keyMaterial : new TElSymmetricKeyMaterial(null);
                try {
                    if (!doDecrypt) {
                        cKey.setKey(key);

                        if ((FAlgorithm == 28673) || (FAlgorithm == 28676)) {
                            if (FAlgorithm != 28676) {
                                iv = new byte[0];
                            } else {
                                byte[] tmpref5 = iv;
                                byte[][] tmpref6 = new byte[][]{tmpref5};
                                boolean tmpref7 = extractRC2KeyParameters(eContent, key, tmpref6);
                                tmpref5 = tmpref6[0];
                                iv = tmpref5;
                                if (!tmpref7) {
                                    return 9233;
                                }
                            }
                        } else {
                            if (FAlgorithm == 28707) {
                                byte[] group2 = group;
                                byte[][] tmpref8 = new byte[][]{group2};
                                byte[] iv0 = iv;
                                byte[][] tmpref9 = new byte[][]{iv0};
                                boolean tmpref10 = extractGOSTKeyParameters(eContent, tmpref8, tmpref9);
                                group2 = tmpref8[0];
                                iv0 = tmpref9[0];
                                group = group2;
                                iv = iv0;
                                if (!tmpref10) {
                                    return 9233;
                                } else {
                                    ((TElGOST28147SymmetricCrypto) cipher).setParamSet(group);
                                    ((TElGOST28147SymmetricCrypto) cipher).setUseKeyMeshing(true);
                                }
                            } else {
                                if (!((cipher.getBlockSize()) <= ((eContent.getContentEncryptionAlgorithmParams() != null ? eContent.getContentEncryptionAlgorithmParams().length : 0)))) {
                                    return 9233;
                                }
                                iv = (byte[]) (system.fpc_setlength_dynarr_generic(iv, new byte[cipher.getBlockSize()], false, true));
                                SBBufferUtils.sbMove(eContent.getContentEncryptionAlgorithmParams(), (eContent.getContentEncryptionAlgorithmParams() != null ? eContent.getContentEncryptionAlgorithmParams().length : 0) - cipher.getBlockSize(), iv, 0, cipher.getBlockSize());
                            }
                        }
                        cKey.setIV(iv);
                    }
                    cipher.setKeyMaterial(cKey);
                    cipher.setPadding(TSBSymmetricCipherPadding.cpPKCS5);
                    if (FContent == null) {
                        cipher.initializeDecryption();
                        plainText = (byte[]) (system.fpc_setlength_dynarr_generic(plainText, new byte[32768], false, true));
                        contentBuffer = (byte[]) (system.fpc_setlength_dynarr_generic(contentBuffer, new byte[32768], false, true));
                        long decryptedSize = 0;
                        part = -1;
                        i = eContent.getEncryptedContentPartCount() - 1;
                        if (i >= 0) {
                            do {
                                part = part + 1;
                                long partOffset = 0;
                                while (eContent.getEncryptedContentPart(part).getSize() > partOffset) {
                                    cPart = eContent.getEncryptedContentPart(part);
                                    int bufSize = plainText != null ? plainText.length : 0;
                                    long readSize = TSBInteger.assign_2(cPart.read(plainText, 0, bufSize, partOffset));
                                    partOffset += readSize;
                                    int outSize = contentBuffer != null ? contentBuffer.length : 0;
                                    byte[][] tmpref11 = new byte[][]{contentBuffer};
                                    int decrypted = cipher.decryptUpdate(plainText, 0, (int) readSize, tmpref11, 0, outSize);
                                    contentBuffer = tmpref11[0];
                                    SBBufferUtils.sbMove(contentBuffer, 0, tmpBuffer, (int) decryptedSize, decrypted);
                                    decryptedSize += decrypted;
                                }
                            } while (!(part >= i));
                        }
                        int outSize = contentBuffer != null ? contentBuffer.length : 0;
                        byte[][] tmpref12 = new byte[][]{contentBuffer};
                        int finalSize = cipher.finalizeDecryption(tmpref12, 0, outSize);
                        contentBuffer = tmpref12[0];
                        SBBufferUtils.sbMove(contentBuffer, 0, tmpBuffer, (int) decryptedSize, finalSize);
                        contentSize = (int) (decryptedSize + finalSize);
                        FContent = new TElCMSContent();
                        FContent.init(tmpBuffer, 0, contentSize);
                    }
                    part = -1;
                    i = FSignatures.getCount() - 1;
                    if (i >= 0) {
                        do {
                            part = part + 1;
                            byte[] digest = ((TElCMSSignature) (FSignatures.getItem(part))).FPKCS7Signer.getEncryptedDigest();
                            int digestSize = digest != null ? digest.length : 0;
                            byte[] tmpref13 = (byte[]) (system.fpc_setlength_dynarr_generic(tmpBuffer, new byte[digestSize], false, true));
                            digest = ((TElCMSSignature) (FSignatures.getItem(part))).FPKCS7Signer.getEncryptedDigest();
                            byte[][] tmpref14 = new byte[][]{tmpref13};
                            contentSize = cipher.decrypt(digest, 0, digestSize, tmpref14, 0, digestSize);
                            tmpBuffer = (byte[]) (system.fpc_setlength_dynarr_generic(tmpref14[0], new byte[contentSize], false, true));
                            ((TElCMSSignature) (FSignatures.getItem(part))).FPKCS7Signer.setEncryptedDigest(SBBufferUtils.cloneArray(tmpBuffer));
                        } while (!(part >= i));
                    }
                    result = 0;
                } finally {
                    if (!doDecrypt) {
                        Object[] tmp = new Object[]{cKey};
                        SBUtils.freeAndNil(tmp);
                        TElSymmetricKeyMaterial tmpref0 = (TElSymmetricKeyMaterial) (tmp[0]);
                    }
                    byte[][] tmpref4 = new byte[][]{plainText};
                    byte[][] tmpref15 = new byte[][]{contentBuffer};
                    SBUtils.releaseArrays(tmpref4, tmpref15);
                }
            } finally {
                Object[] tmp = new Object[]{cipher};
                SBUtils.freeAndNil(tmp);
                TElSymmetricCrypto tmpref1 = (TElSymmetricCrypto) (tmp[0]);
            }
        } catch (Exception exception) {
            if (SBBaseClasses.defaultExceptionHandler(exception, getInternalObjectID())) {
                throw exception;
            }
        }
        return result;
    }

    protected final boolean encryptRSA(byte[] cKey, TElX509Certificate cCert, byte[][] cEncrypted) {
        boolean result = false;
        TElRSAPublicKeyCrypto publicKeyCrypto = null;
        TElRSAKeyMaterial keyMaterial = null;

        try {
            publicKeyCrypto = new TElRSAPublicKeyCrypto(FCryptoProviderManager, null);
            try {
                keyMaterial = new TElRSAKeyMaterial(FCryptoProviderManager, null);
                try {
                    keyMaterial.assign(cCert.getKeyMaterial());
                    publicKeyCrypto.setKeyMaterial(keyMaterial);
                    publicKeyCrypto.setCryptoType(TSBRSAPublicKeyCryptoType.rsapktPKCS1);
                    int tmpref1 = publicKeyCrypto.encrypt(cKey, 0, (cKey != null ? cKey.length : 0), cEncrypted[0], 0, 0);
                    cEncrypted[0] = (byte[]) (system.fpc_setlength_dynarr_generic(cEncrypted[0], new byte[(tmpref1)], false, true));
                    tmpref1 = publicKeyCrypto.encrypt(cKey, 0, (cKey != null ? cKey.length : 0), cEncrypted[0], 0, tmpref1);
                    cEncrypted[0] = (byte[]) (system.fpc_setlength_dynarr_generic(cEncrypted[0], new byte[(tmpref1)], false, true));
                } finally {
                    Object[] tmp = new Object[]{keyMaterial};
                    SBUtils.freeAndNil(tmp);
                    TElRSAKeyMaterial tmpref0 = (TElRSAKeyMaterial) (tmp[0]);
                }
            } finally {
                Object[] tmp = new Object[]{publicKeyCrypto};
                SBUtils.freeAndNil(tmp);
                TElRSAPublicKeyCrypto tmpref1 = (TElRSAPublicKeyCrypto) (tmp[0]);
            }
            result = true;
        } catch (Exception exception) {
            if (SBBaseClasses.defaultExceptionHandler(exception, getInternalObjectID())) {
                throw exception;
            }
        }
        return result;
    }

    protected final boolean encryptRSAOAEP(byte[] cKey, TElX509Certificate cCert, byte[][] cEncrypted) {
        boolean result = false;
        TElRSAPublicKeyCrypto publicKeyCrypto = null;
        TElRSAKeyMaterial keyMaterial = null;

        try {
            publicKeyCrypto = new TElRSAPublicKeyCrypto(FCryptoProviderManager, null);
            try {
                keyMaterial = new TElRSAKeyMaterial(FCryptoProviderManager, null);
                try {
                    keyMaterial.assign(cCert.getKeyMaterial());
                    publicKeyCrypto.setKeyMaterial(keyMaterial);
                    publicKeyCrypto.setCryptoType(TSBRSAPublicKeyCryptoType.rsapktOAEP);
                    int tmpref1 = publicKeyCrypto.encrypt(cKey, 0, (cKey != null ? cKey.length : 0), cEncrypted[0], 0, 0);
                    cEncrypted[0] = (byte[]) (system.fpc_setlength_dynarr_generic(cEncrypted[0], new byte[(tmpref1)], false, true));
                    tmpref1 = publicKeyCrypto.encrypt(cKey, 0, (cKey != null ? cKey.length : 0), cEncrypted[0], 0, tmpref1);
                    cEncrypted[0] = (byte[]) (system.fpc_setlength_dynarr_generic(cEncrypted[0], new byte[(tmpref1)], false, true));
                } finally {
                    Object[] tmp = new Object[]{keyMaterial};
                    SBUtils.freeAndNil(tmp);
                    TElRSAKeyMaterial tmpref0 = (TElRSAKeyMaterial) (tmp[0]);
                }
            } finally {
                Object[] tmp = new Object[]{publicKeyCrypto};
                SBUtils.freeAndNil(tmp);
                TElRSAPublicKeyCrypto tmpref1 = (TElRSAPublicKeyCrypto) (tmp[0]);
            }
            result = true;
        } catch (Exception exception) {
            if (SBBaseClasses.defaultExceptionHandler(exception, getInternalObjectID())) {
                throw exception;
            }
        }
        return result;
    }

    protected final boolean encryptGOST2001(byte[] cKey, TElX509Certificate cCert, byte[][] cEncrypted) {
        boolean result = false;
        TElGOST2001KeyMaterial ephKeyMaterial = null;
        TElGOST2001PublicKeyCrypto publicKeyCrypto = null;
        byte[] cekMAC = new byte[0];
        byte[] ukm = new byte[0];
        byte[] contentEnc = new byte[0];
        byte[] ephemeralKey = new byte[0];
        byte[] ASN1Encoded = new byte[0];
        TSBInteger temp = new TSBInteger();

        try {
            ephKeyMaterial = new TElGOST2001KeyMaterial();
            publicKeyCrypto = new TElGOST2001PublicKeyCrypto();
            try {
                ephKeyMaterial.setParamSet(((TElGOST2001KeyMaterial) cCert.getKeyMaterial()).getParamSet());
                ephKeyMaterial.setDigestParamSet(((TElGOST2001KeyMaterial) cCert.getKeyMaterial()).getDigestParamSet());
                ephKeyMaterial.setEncryptionParamSet(((TElGOST2001KeyMaterial) cCert.getKeyMaterial()).getEncryptionParamSet());
                ephKeyMaterial.generate();
                publicKeyCrypto.setKeyMaterial(ephKeyMaterial);
                TSBInteger.assign(64).fpcDeepCopy(temp);
                ephemeralKey = (byte[]) (system.fpc_setlength_dynarr_generic(ephemeralKey, new byte[TSBInteger.assign(temp)], false, true));
                ((TElGOST2001KeyMaterial) cCert.getKeyMaterial()).savePublic(ephemeralKey, 0, temp);
                publicKeyCrypto.setEphemeralKey(ephemeralKey);
                TSBInteger.assign(0).fpcDeepCopy(temp);
                TSBInteger.assign(publicKeyCrypto.encrypt(cKey, 0, (cKey != null ? cKey.length : 0), contentEnc, 0, TSBInteger.assign(temp))).fpcDeepCopy(temp);
                contentEnc = (byte[]) (system.fpc_setlength_dynarr_generic(contentEnc, new byte[TSBInteger.assign(temp)], false, true));
                TSBInteger.assign(publicKeyCrypto.encrypt(cKey, 0, (cKey != null ? cKey.length : 0), contentEnc, 0, TSBInteger.assign(temp))).fpcDeepCopy(temp);
                contentEnc = (byte[]) (system.fpc_setlength_dynarr_generic(contentEnc, new byte[TSBInteger.assign(temp)], false, true));
                if (TSBInteger.equal(temp, 0)) {
                    return false;
                }
                cekMAC = publicKeyCrypto.getCEKMAC();
                ukm = publicKeyCrypto.getUKM();
                TSBInteger.assign(64).fpcDeepCopy(temp);
                ephemeralKey = (byte[]) (system.fpc_setlength_dynarr_generic(ephemeralKey, new byte[TSBInteger.assign(temp)], false, true));
                ephKeyMaterial.savePublic(ephemeralKey, 0, temp);
                if (TSBInteger.not_equal(temp, 64)) {
                    return false;
                }
            } finally {
                Object[] tmp10 = new Object[]{ephKeyMaterial};
                SBUtils.freeAndNil(tmp10);
                TElGOST2001KeyMaterial tmpref3 = (TElGOST2001KeyMaterial) (tmp10[0]);
                Object[] tmp11 = new Object[]{publicKeyCrypto};
                SBUtils.freeAndNil(tmp11);
                TElGOST2001PublicKeyCrypto tmpref4 = (TElGOST2001PublicKeyCrypto) (tmp11[0]);
            }
            TElASN1ConstrainedTag tag = TElASN1ConstrainedTag.createInstance();
            try {
                tag.setTagId((byte) (0x30));
                TElASN1ConstrainedTag encryptedKeySeq = ((TElASN1ConstrainedTag) (tag.getField(tag.addField(true))));
                encryptedKeySeq.setTagId((byte) (0x30));
                TElASN1SimpleTag encryptedKeyTag = ((TElASN1SimpleTag) (encryptedKeySeq.getField(encryptedKeySeq.addField(false))));
                encryptedKeyTag.setTagId((byte) (0x04));
                encryptedKeyTag.setContent(contentEnc);
                TElASN1SimpleTag macKeyTag = ((TElASN1SimpleTag) (encryptedKeySeq.getField(encryptedKeySeq.addField(false))));
                macKeyTag.setTagId((byte) (0x04));
                macKeyTag.setContent(cekMAC);
                TElASN1ConstrainedTag transportParams = ((TElASN1ConstrainedTag) (tag.getField(tag.addField(true))));
                transportParams.setTagId((byte) (0xA0));
                TElASN1SimpleTag paramSetTag = ((TElASN1SimpleTag) (transportParams.getField(transportParams.addField(false))));
                paramSetTag.setTagId((byte) (0x06));
                paramSetTag.setContent(((TElGOST2001KeyMaterial) cCert.getKeyMaterial()).getEncryptionParamSet());
                TElASN1ConstrainedTag ephemeralKeyInfo = ((TElASN1ConstrainedTag) (transportParams.getField(transportParams.addField(true))));
                ephemeralKeyInfo.setTagId((byte) (0xA0));
                ephemeralKeyInfo.addField(true);
                TElASN1ConstrainedTag algorithmTag = ((TElASN1ConstrainedTag) (ephemeralKeyInfo.getField(0)));
                cCert.getPublicKeyAlgorithmIdentifier().saveToTag(algorithmTag);
                TElASN1SimpleTag publicKeyTag = ((TElASN1SimpleTag) (ephemeralKeyInfo.getField(ephemeralKeyInfo.addField(false))));
                publicKeyTag.setTagId((byte) (0x03));
                ASN1Encoded = (byte[]) (system.fpc_setlength_dynarr_generic(ASN1Encoded, new byte[((ephemeralKey != null ? ephemeralKey.length : 0)) + 3], false, true));
                SBBufferUtils.sbMove(ephemeralKey, 0, ASN1Encoded, 3, (ephemeralKey != null ? ephemeralKey.length : 0));
                ASN1Encoded[0] = 0x00;
                ASN1Encoded[1] = (byte) (0x04);
                ASN1Encoded[2] = (byte) (0xFF & (ephemeralKey != null ? ephemeralKey.length : 0));
                publicKeyTag.setContent(ASN1Encoded);
                TElASN1SimpleTag ukmTag = ((TElASN1SimpleTag) (transportParams.getField(transportParams.addField(false))));
                ukmTag.setTagId((byte) (0x04));
                ukmTag.setContent(SBBufferUtils.cloneArray(ukm));
                TSBInteger.assign(0).fpcDeepCopy(temp);
                tag.saveToBuffer(cEncrypted[0], 0, temp);
                cEncrypted[0] = (byte[]) (system.fpc_setlength_dynarr_generic(cEncrypted[0], new byte[TSBInteger.assign(temp)], false, true));
                tag.saveToBuffer(cEncrypted[0], 0, temp);
                cEncrypted[0] = (byte[]) (system.fpc_setlength_dynarr_generic(cEncrypted[0], new byte[TSBInteger.assign(temp)], false, true));
                result = true;
            } finally {
                Object[] tmp9 = new Object[]{tag};
                SBUtils.freeAndNil(tmp9);
                TElASN1ConstrainedTag tmpref2 = (TElASN1ConstrainedTag) (tmp9[0]);
            }
        } finally {
            byte[][] tmpref5 = new byte[][]{contentEnc};
            byte[][] tmpref6 = new byte[][]{ukm};
            byte[][] tmpref7 = new byte[][]{cekMAC};
            byte[][] tmpref8 = new byte[][]{ephemeralKey};
            byte[][] tmpref9 = new byte[][]{ASN1Encoded};
            SBUtils.releaseArrays(tmpref5, tmpref6, tmpref7, tmpref8, tmpref9);
        }
        return result;
    }

    public void setGOSTParamSet(byte[] value) {
        FGOSTParamSet = SBBufferUtils.cloneArray(value);
    }

    protected final boolean decryptRSA(TElX509Certificate cCert, TElPKCS7Recipient recipient, byte[][] decrypted) {
        boolean result = false;
        try {
            TElRSAPublicKeyCrypto publicKeyCrypto = null;
            TElRSAKeyMaterial keyMaterial = null;
            publicKeyCrypto = new TElRSAPublicKeyCrypto(FCryptoProviderManager, null);
            try {
                result = true;
                keyMaterial = new TElRSAKeyMaterial(FCryptoProviderManager, null);
                try {
                    keyMaterial.assign(cCert.getKeyMaterial());
                    publicKeyCrypto.setKeyMaterial(keyMaterial);
                    byte[] encKey = SBBufferUtils.cloneArray(recipient.getEncryptedKey());
                    int tmpref1 = publicKeyCrypto.decrypt(encKey, 0, (encKey != null ? encKey.length : 0), decrypted[0], 0, 0);
                    decrypted[0] = (byte[]) (system.fpc_setlength_dynarr_generic(decrypted[0], new byte[(tmpref1)], false, true));
                    tmpref1 = publicKeyCrypto.decrypt(encKey, 0, (encKey != null ? encKey.length : 0), decrypted[0], 0, tmpref1);
                    decrypted[0] = (byte[]) (system.fpc_setlength_dynarr_generic(decrypted[0], new byte[(tmpref1)], false, true));
                } finally {
                    Object[] tmp = new Object[]{keyMaterial};
                    SBUtils.freeAndNil(tmp);
                    TElRSAKeyMaterial tmpref0 = (TElRSAKeyMaterial) (tmp[0]);
                }
            } finally {
                Object[] tmp = new Object[]{publicKeyCrypto};
                SBUtils.freeAndNil(tmp);
                TElRSAPublicKeyCrypto tmpref1 = (TElRSAPublicKeyCrypto) (tmp[0]);
            }
        } catch (Exception exception) {
            result = false;
            if (SBBaseClasses.defaultExceptionHandler(exception, getInternalObjectID())) {
                throw exception;
            }
        }
        return result;
    }

    protected final boolean decryptRSAOAEP(TElX509Certificate cCert, TElPKCS7Recipient recipient, byte[][] decrypted) {
        boolean result = false;
        try {
            TElRSAPublicKeyCrypto publicKeyCrypto = null;
            TElRSAKeyMaterial keyMaterial = null;
            publicKeyCrypto = new TElRSAPublicKeyCrypto(FCryptoProviderManager, null);
            try {
                keyMaterial = new TElRSAKeyMaterial(FCryptoProviderManager, null);
                try {
                    keyMaterial.assign(cCert.getKeyMaterial());
                    if (recipient.getKeyEncryptionAlgorithmIdentifier() instanceof TElRSAOAEPAlgorithmIdentifier) {
                        TElRSAOAEPAlgorithmIdentifier oaepAI = (TElRSAOAEPAlgorithmIdentifier) recipient.getKeyEncryptionAlgorithmIdentifier();
                        keyMaterial.setMGFAlgorithm(SBConstants.mgf1AlgorithmByHash(oaepAI.getMGFHashAlgorithm()));
                        keyMaterial.setHashAlgorithm(oaepAI.getHashAlgorithm());
                    }
                    publicKeyCrypto.setKeyMaterial(keyMaterial);
                    publicKeyCrypto.setCryptoType(TSBRSAPublicKeyCryptoType.rsapktOAEP);
                    byte[] encKey = SBBufferUtils.cloneArray(recipient.getEncryptedKey());
                    int tmpref1 = publicKeyCrypto.decrypt(encKey, 0, (encKey != null ? encKey.length : 0), decrypted[0], 0, 0);
                    decrypted[0] = (byte[]) (system.fpc_setlength_dynarr_generic(decrypted[0], new byte[(tmpref1)], false, true));
                    tmpref1 = publicKeyCrypto.decrypt(encKey, 0, (encKey != null ? encKey.length : 0), decrypted[0], 0, tmpref1);
                    decrypted[0] = (byte[]) (system.fpc_setlength_dynarr_generic(decrypted[0], new byte[(tmpref1)], false, true));
                } finally {
                    Object[] tmp = new Object[]{keyMaterial};
                    SBUtils.freeAndNil(tmp);
                    TElRSAKeyMaterial tmpref0 = (TElRSAKeyMaterial) (tmp[0]);
                }
            } finally {
                Object[] tmp = new Object[]{publicKeyCrypto};
                SBUtils.freeAndNil(tmp);
                TElRSAPublicKeyCrypto tmpref1 = (TElRSAPublicKeyCrypto) (tmp[0]);
            }
            result = true;
        } catch (Exception exception) {
            if (SBBaseClasses.defaultExceptionHandler(exception, getInternalObjectID())) {
                throw exception;
            }
            result = false;
        }
        return result;
    }

    protected final boolean decryptGOST2001(TElX509Certificate cCert, TElPKCS7Recipient recipient, byte[][] decrypted) {
        boolean result = false;
        byte[] encKey = new byte[0];
        byte[] contentEnc = new byte[0];
        byte[] cekMAC = new byte[0];
        byte[] ukm = new byte[0];
        byte[] parameters = new byte[0];
        byte[] tmpBuffer = new byte[0];
        boolean paramsMatch = false;
        TElASN1ConstrainedTag tmpCTag = null;
        TElAlgorithmIdentifier ai = null;
        TElGOST2001PublicKeyCrypto publicKeyCrypto = null;

        encKey = SBBufferUtils.cloneArray(recipient.getEncryptedKey());
        TElASN1ConstrainedTag tag = TElASN1ConstrainedTag.createInstance();
        try {
            if (tag.loadFromBufferSingle(encKey, 0, (encKey != null ? encKey.length : 0)) < 0) {
                return result;
            }
            if (tag.getCount() != 1) {
                return result;
            }
            if (!tag.getField(0).checkType((byte) (0x30), true)) {
                return result;
            }
            if (((TElASN1ConstrainedTag) ((tag.getField(0)))).getCount() != 2) {
                return result;
            }
            if (!((TElASN1ConstrainedTag) ((tag.getField(0)))).getField(0).checkType((byte) (0x30), true) || !((TElASN1ConstrainedTag) ((tag.getField(0)))).getField(1).checkType((byte) (0xA0), true)) {
                return result;
            }

            if (!(((TElASN1ConstrainedTag) (((TElASN1ConstrainedTag) ((tag.getField(0)))).getField(0))).getCount() >= 2 && ((TElASN1ConstrainedTag) (((TElASN1ConstrainedTag) ((tag.getField(0)))).getField(0))).getCount() <= 3)) {
                return result;
            }
            if (!(((TElASN1ConstrainedTag) (((TElASN1ConstrainedTag) ((tag.getField(0)))).getField(0))).getField(0).checkType((byte) (0x04), false))) {
                return result;
            }
            contentEnc = ((TElASN1SimpleTag) (((TElASN1ConstrainedTag) (((TElASN1ConstrainedTag) ((tag.getField(0)))).getField(0))).getField(0))).getContent();
            if (!(((TElASN1ConstrainedTag) (((TElASN1ConstrainedTag) ((tag.getField(0)))).getField(0))).getField(1).checkType((byte) (0x04), false))) {
                return result;
            }
            cekMAC = ((TElASN1SimpleTag) (((TElASN1ConstrainedTag) (((TElASN1ConstrainedTag) ((tag.getField(0)))).getField(0))).getField(1))).getContent();
            TElASN1ConstrainedTag tmpCTag2 = ((TElASN1ConstrainedTag) (((TElASN1ConstrainedTag) ((tag.getField(0)))).getField(1)));
            if (!(tmpCTag2.getCount() == 3)) {
                return result;
            }
            if (!tmpCTag2.getField(0).checkType((byte) (0x06), false)) {
                return result;
            }
            // the encryption parameter set is read but not used
            ((TElASN1SimpleTag) (tmpCTag2.getField(0))).getContent();
            if (!tmpCTag2.getField(2).checkType((byte) (0x04), false)) {
                return result;
            }
            ukm = ((TElASN1SimpleTag) (tmpCTag2.getField(2))).getContent();

            if (!tmpCTag2.getField(1).checkType((byte) (0xA0), true)) {
                return result;
            }
            tmpCTag = ((TElASN1ConstrainedTag) (tmpCTag2.getField(1)));
            if (!(tmpCTag.getCount() == 2)) {
                return result;
            }
            if (!tmpCTag.getField(0).checkType((byte) (0x30), true)) {
                return result;
            }
            if (!tmpCTag.getField(1).checkType((byte) (0x03), false)) {
                return result;
            }
            ai = TElAlgorithmIdentifier.createFromTag(TElAlgorithmIdentifier.class, (TElASN1ConstrainedTag) (tmpCTag.getField(0)));
            if (ai == null) {
                return result;
            }
            try {
                if (ai instanceof TElGOST3410AlgorithmIdentifier) {
                    TElGOST3410AlgorithmIdentifier keyEncryptionAI = (TElGOST3410AlgorithmIdentifier) recipient.getKeyEncryptionAlgorithmIdentifier();
                    if (SBBufferUtils.compareContent(((TElGOST3410AlgorithmIdentifier) ai).getPublicKeyParamSet(), keyEncryptionAI.getPublicKeyParamSet())
                            && SBBufferUtils.compareContent(((TElGOST3410AlgorithmIdentifier) ai).getEncryptionParamSet(), keyEncryptionAI.getEncryptionParamSet())
                            && SBBufferUtils.compareContent(((TElGOST3410AlgorithmIdentifier) ai).getDigestParamSet(), keyEncryptionAI.getDigestParamSet())) {
                        paramsMatch = true;
                    }
                }
            } finally {
                Object[] tmp = new Object[]{ai};
                SBUtils.freeAndNil(tmp);
                TElAlgorithmIdentifier tmpref0 = (TElAlgorithmIdentifier) (tmp[0]);
            }
            if (!paramsMatch) {
                return result;
            }
            tmpBuffer = ((TElASN1SimpleTag) (tmpCTag.getField(1))).getContent();
            tmpBuffer = SBBufferUtils.trimLeadingZeros(tmpBuffer);
            int[] rv1 = new int[]{0};
            parameters = SBASN1Tree.asn1ReadSimpleValue(tmpBuffer, rv1);
            if (!(parameters != null && parameters.length == 64)) {
                return result;
            }
            publicKeyCrypto = new TElGOST2001PublicKeyCrypto();
            try {
                publicKeyCrypto.setKeyMaterial(cCert.getKeyMaterial());
                publicKeyCrypto.setEphemeralKey(parameters);
                publicKeyCrypto.setUKM(ukm);
                publicKeyCrypto.setCEKMAC(cekMAC);
                int tmpref0 = publicKeyCrypto.decrypt(contentEnc, 0, (contentEnc != null ? contentEnc.length : 0), decrypted[0], 0, 0);
                decrypted[0] = (byte[]) (system.fpc_setlength_dynarr_generic(decrypted[0], new byte[(tmpref0)], false, true));
                tmpref0 = publicKeyCrypto.decrypt(contentEnc, 0, (contentEnc != null ? contentEnc.length : 0), decrypted[0], 0, tmpref0);
                decrypted[0] = (byte[]) (system.fpc_setlength_dynarr_generic(decrypted[0], new byte[(tmpref0)], false, true));
                result = tmpref0 > 0;
            } finally {
                Object[] tmp = new Object[]{publicKeyCrypto};
                SBUtils.freeAndNil(tmp);
                TElGOST2001PublicKeyCrypto tmpref2 = (TElGOST2001PublicKeyCrypto) (tmp[0]);
            }
        } finally {
            Object[] tmp = new Object[]{tag};
            SBUtils.freeAndNil(tmp);
            TElASN1ConstrainedTag tmpref3 = (TElASN1ConstrainedTag) (tmp[0]);
        }
        return result;
    }

    protected final boolean extractGOSTKeyParameters(TElPKCS7EncryptedContent eContent, byte[][] key, byte[][] iv) {
        boolean result = false;
        TElASN1ConstrainedTag tag = TElASN1ConstrainedTag.createInstance();
        try {
            if (!tag.loadFromBuffer(eContent.getContentEncryptionAlgorithmParams())) {
                return result;
            }
            if (!(tag.getCount() == 1)) {
                return result;
            }
            if (!tag.getField(0).getIsConstrained()) {
                return result;
            }
            if (!(((TElASN1ConstrainedTag) ((tag.getField(0)))).getCount() == 2)) {
                return result;
            }
            if (!((TElASN1ConstrainedTag) ((tag.getField(0)))).getField(0).checkType((byte) (0x04), false)) {
                return result;
            }
            if (!((TElASN1ConstrainedTag) ((tag.getField(0)))).getField(1).checkType((byte) (0x06), false)) {
                return result;
            }
            iv[0] = ((TElASN1SimpleTag) (((TElASN1ConstrainedTag) ((tag.getField(0)))).getField(0))).getContent();
            key[0] = ((TElASN1SimpleTag) (((TElASN1ConstrainedTag) ((tag.getField(0)))).getField(1))).getContent();
            result = true;
        } finally {
            Object[] tmp = new Object[]{tag};
            SBUtils.freeAndNil(tmp);
            TElASN1ConstrainedTag tmpref0 = (TElASN1ConstrainedTag) (tmp[0]);
        }
        return result;
    }

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }

    public int getAlgorithm() {
        return FAlgorithm;
    }

    public boolean getAlignEncryptedKey() {
        return FAlignEncryptedKey;
    }

    public int getBitsInKey() {
        return FBitsInKey;
    }

    public TElCustomCryptoProviderManager getCryptoProviderManager() {
        return FCryptoProviderManager;
    }

    public byte[] getGOSTParamSet() {
        return FGOSTParamSet;
    }

    public TElCustomCertStorage getRecipients() {
        return FRecipients;
    }

    public boolean getUseImplicitContentEncoding() {
        return FUseImplicitContentEncoding;
    }

    public boolean getUseOAEP() {
        return FUseOAEP;
    }

    public void setAlgorithm(int value) {
        FAlgorithm = value;
    }

    public void setAlignEncryptedKey(boolean value) {
        FAlignEncryptedKey = value;
    }

    public void setBitsInKey(int value) {
        FBitsInKey = value;
    }

    public final void setCryptoProviderManager(TElCustomCryptoProviderManager value) {
        FCryptoProviderManager = value;
    }

    public final void setRecipients(TElCustomCertStorage value) {
        FRecipients = value;
    }

    public void setUseImplicitContentEncoding(boolean value) {
        FUseImplicitContentEncoding = value;
    }

    public void setUseOAEP(boolean value) {
        FUseOAEP = value;
    }
}
