package obnorix.Base;
import java.util.Date;

import org.freepascal.rtl.system;

public class TElX509Certificate extends TSBBaseObject {
    protected int FAllSize;
    protected boolean FNegativeSerial;
    protected byte[] FSignatureValue;
    protected TName FIssuerName = new TName();
    protected TName FSubjectName = new TName();
    protected TElTBSCertificate FtbsCertificate = new TElTBSCertificate();
    protected byte[] FPData;
    protected TElCertificateExtensions FCertificateExtensions;
    protected TElRelativeDistinguishedName FIssuerRDN;
    protected TElRelativeDistinguishedName FSubjectRDN;
    protected int FCertificateSize;
    protected int FCertificateOffset;
    protected boolean FStrictMode;
    protected boolean FIgnoreVersion;
    protected byte[] FEncodedIssuer;

    public static final void readTBSCertificate(SBX509FpcNestedVars vars, TElASN1ConstrainedTag Cert) {
        vars.cert.FtbsCertificate.clear();
        int i = (int) Cert.getTagOffset();
        vars.cert.FCertificateOffset = i;
        i = (int) Cert.getTagSize();
        vars.cert.FCertificateSize = i;
        i = 0;
        // The explicit [0] version tag is optional; the stored version is one-based
        if (!Cert.getField(0).checkType((byte) -96, true) || (((TElASN1ConstrainedTag) (Cert).getField(0)).getCount() != 1) || !(((TElASN1ConstrainedTag) (Cert).getField(0)).getField(0).checkType((byte) 2, false))) {
            vars.cert.FtbsCertificate.FVersion = 1;
        } else {
            byte[] VValue = ((TElASN1SimpleTag) ((TElASN1ConstrainedTag) (Cert).getField(0)).getField(0)).getContent();
            if ((VValue != null ? VValue.length : 0) <= 0) {
                vars.cert.FtbsCertificate.FVersion  = 1;
            } else {
                vars.cert.FtbsCertificate.FVersion  = (byte) ((VValue[0] & 0xff) + 1 & 0xff);
            }
            i = 1;
        }
        // From here on i indexes the next expected TBS field; it is 1 when the version tag was
        // present and 0 otherwise, so each later field is found by position.
        if (Cert.getCount() <= i) {
            throw new EElCertificateError(20493, "Invalid certificate data");
        }
        if (!Cert.getField(i).checkType((byte) 2, false)) {
            throw new EElCertificateError(20493, "Invalid certificate data");
        }
        vars.cert.FtbsCertificate.FSerialNumber  = SBBufferUtils.cloneArray(((TElASN1SimpleTag) (Cert).getField(i)).getContent());
        vars.cert.FNegativeSerial = false;
        byte[] bytes = vars.cert.FtbsCertificate.FSerialNumber ;
        int length = bytes != null ? bytes.length : 0;
        int i17 = 1;
        // An empty serial INTEGER is replaced by a single zero byte, so the top-bit check below
        // always has a first byte to read.
        if (length < i17) {
            vars.cert.FtbsCertificate.FSerialNumber  = (byte[]) system.fpc_setlength_dynarr_generic(vars.cert.FtbsCertificate.FSerialNumber , new byte[1], false, true);
            vars.cert.FtbsCertificate.FSerialNumber [0] = 0;
        }
        bytes = vars.cert.FtbsCertificate.FSerialNumber ;
        int length1 = bytes != null ? bytes.length : 0;
        int i18 = 1;
        int i1 = 128;
        // A serial with the top bit set gets a leading zero byte so it reads as positive
        if ((length1 >= i18) && ((int) (vars.cert.FtbsCertificate.FSerialNumber [0] & 0xff) >= i1) && (((boolean)SBX509.NegativeSerialWorkaround))) {
            byte[] s = SBBufferUtils.sbConcatArrays((byte) 0, vars.cert.FtbsCertificate.FSerialNumber );
            vars.cert.FtbsCertificate.FSerialNumber  = s;
            vars.cert.FNegativeSerial = true;
        }
        i = i + 1;
        if (Cert.getCount() <= i) {
            throw new EElCertificateError(20493, "Invalid certificate data");
        }
        if (!Cert.getField(i).checkType((byte) 48, true)) {
            throw new EElCertificateError(20493, "Invalid certificate data");
        }
        try {
            TElAlgorithmIdentifier AlgID = TElAlgorithmIdentifier.createFromTag(TElAlgorithmIdentifier.class, (TElASN1ConstrainedTag) Cert.getField(i));
            vars.cert.FtbsCertificate.FSignatureIdentifier = AlgID;
        } catch (EElAlgorithmIdentifierError e) {
            if (SBBaseClasses.defaultExceptionHandler(e, vars.cert.getInternalObjectID()))
                throw e;
        }
        i = i + 1;
        if (Cert.getCount() <= i) {
            throw new EElCertificateError(20493, "Invalid certificate data");
        }
        if (!Cert.getField(i).checkType((byte) 48, true)) {
            throw new EElCertificateError(20493, "Invalid certificate data");
        }
        readRDNSequence(vars,(TElASN1ConstrainedTag) Cert.getField(i),vars.cert.FIssuerRDN);
        int VTo23;
        VTo23 = (vars.cert.FIssuerRDN.getCount() - 1);
        if (VTo23 >= 0) {
            int z;
            z = -1;
            do {
                z += 1;
                // Every issuer RDN entry is copied into FIssuerName with its OID, tag and value,
                // in order; an empty RDN sequence adds nothing.
                vars.cert.addFieldByOID(vars.cert.FIssuerName, vars.cert.FIssuerRDN.getOID(z),
                  (byte) (vars.cert.FIssuerRDN.getTag(z) & 0xff), vars.cert.FIssuerRDN.getValue(z));
            } while (!(VTo23 == z));
        }
        // FEncodedIssuer gets the raw issuer bytes cut from FPData by tag offset and size, so
        // FPData must still hold the buffer the tags were parsed from.
        vars.cert.FEncodedIssuer  = (byte[]) system.fpc_setlength_dynarr_generic(vars.cert.FEncodedIssuer ,
          new byte[(int) ((TElASN1ConstrainedTag) Cert.getField(i)).getTagSize()], false, true);
        SBBufferUtils.sbMove(vars.cert.FPData , (int) (((TElASN1ConstrainedTag) Cert.getField(i)).getTagOffset()),
          vars.cert.FEncodedIssuer , 0, vars.cert.FEncodedIssuer != null ? vars.cert.FEncodedIssuer.length : 0);
        i = i + 1;
        if (Cert.getCount() <= i) {
            throw new EElCertificateError(20493, "Invalid certificate data");
        }
        if (!Cert.getField(i).checkType((byte) 48, true)) {
            throw new EElCertificateError(20493, "Invalid certificate data");
        }
        // Validity must hold exactly two times, NotBefore then NotAfter.
        if (!(((TElASN1ConstrainedTag) (Cert).getField(i)).getCount() == 2)) {
            throw new EElCertificateError(20493, "Invalid certificate data");
        }
        Date DTime = readTime(vars, ((TElASN1ConstrainedTag) Cert.getField(i)).getField(0));
        vars.cert.FtbsCertificate.FValidity.NotBefore = DTime;
        DTime = readTime(vars, ((TElASN1ConstrainedTag) Cert.getField(i)).getField(1));
        vars.cert.FtbsCertificate.FValidity.NotAfter = DTime;
        i = i + 1;
        if (Cert.getCount() <= i) {
            throw new EElCertificateError(20493, "Invalid certificate data");
        }
        if (!Cert.getField(i).checkType((byte) 48, true)) {
            throw new EElCertificateError(20493, "Invalid certificate data");
        }
        readRDNSequence(vars,(TElASN1ConstrainedTag) Cert.getField(i), vars.cert.FSubjectRDN);
        int VTo24;
        VTo24 = (vars.cert.FSubjectRDN.getCount() - 1);
        if (VTo24 >= 0) {
            int z1;
            z1 = -1;
            do {
                z1 += 1;
                vars.cert.addFieldByOID(vars.cert.FSubjectName, vars.cert.FSubjectRDN.getOID(z1),
                (byte) (vars.cert.FSubjectRDN.getTag(z1) & 0xff), vars.cert.FSubjectRDN.getValue(z1));
            } while (!(VTo24 == z1));
        }
        i = i + 1;
        if (Cert.getCount() <= i) {
            throw new EElCertificateError(20493, "Invalid certificate data");
        }
        if (!Cert.getField(i).checkType((byte) 48, true)) {
            throw new EElCertificateError(20493, "Invalid certificate data");
        }
        readSPKI(vars,(TElASN1ConstrainedTag) Cert.getField(i));
        i = i + 1;
        // Version 1 certificates may not carry anything after the public key info unless
        // FIgnoreVersion is set.
        if (!vars.cert.FIgnoreVersion && ((int) (vars.cert.FtbsCertificate.FVersion & 0xff) <= 1) && (Cert.getCount() > i)) {
            throw new EElCertificateError(20493, "Invalid certificate data");
        }
        if (Cert.getCount() > i) {
            // The implicit [1] issuer unique ID is optional; a leading zero byte, the BIT STRING
            // unused-bits count, is dropped from its content.
            if ((Cert.getField(i).checkType((byte) -127, false))) {
                byte[] Val = ((TElASN1SimpleTag) Cert.getField(i)).getContent();
                vars.cert.FtbsCertificate.FIssuerUniqueID  = Val;
                bytes = vars.cert.FtbsCertificate.FIssuerUniqueID ;
                length = bytes != null ? bytes.length : 0;
                i17 = 0;
                i18 = 1;
                if ((length > i17) && ((int) (vars.cert.FtbsCertificate.FIssuerUniqueID [i17] & 0xff) == 0)) {
                    bytes = vars.cert.FtbsCertificate.FIssuerUniqueID ;
                    length = bytes != null ? bytes.length : 0;
                    vars.cert.FtbsCertificate.FIssuerUniqueID  = SBStrUtils.sbCopy(vars.cert.FtbsCertificate.FIssuerUniqueID , i18, length - i18);
                }
                i = i + 1;
            }
            if (Cert.getCount() > i) {
                // The implicit [2] subject unique ID follows the same rule as the issuer ID and is
                // also optional.
                if (Cert.getField(i).checkType((byte) -126, false)) {
                    byte[] Val = ((TElASN1SimpleTag) Cert.getField(i)).getContent();
                    vars.cert.FtbsCertificate.FSubjectUniqueID  = Val;
                    bytes = vars.cert.FtbsCertificate.FSubjectUniqueID ;
                    length = bytes != null ? bytes.length : 0;
                    i17 = 0;
                    i18 = 1;
                    if ((length > i17) && ((int) (vars.cert.FtbsCertificate.FSubjectUniqueID [i17] & 0xff) == 0)) {
                        bytes = vars.cert.FtbsCertificate.FSubjectUniqueID ;
                        length = bytes != null ? bytes.length : 0;
                        vars.cert.FtbsCertificate.FSubjectUniqueID  = SBStrUtils.sbCopy(vars.cert.FtbsCertificate.FSubjectUniqueID , i18, length - i18);
                    }
                    i = i + 1;
                }
                // Extensions are allowed only from version 3 on, unless FIgnoreVersion is set.
                if (!vars.cert.FIgnoreVersion && ((int) (vars.cert.FtbsCertificate.FVersion & 0xff) <= 2) && (Cert.getCount() > i)) {
                    throw new EElCertificateError(20493, "Invalid certificate data");
                }
                if (Cert.getCount() > i) {
                    // Whatever field remains must be the explicit [3] wrapper holding exactly one
                    // SEQUENCE of extensions.
                    if (!Cert.getField(i).checkType((byte) -93, true)) {
                        throw new EElCertificateError(20493, "Invalid certificate data");
                    }
                    if ((((TElASN1ConstrainedTag) Cert.getField(i)).getCount() != 1) || !(((TElASN1ConstrainedTag) Cert.getField(i)).getField(0)
                      .checkType((byte) 48, true))) {
                        throw new EElCertificateError(20493, "Invalid certificate data");
                    }
                    // The reader is always freed in the finally block, even when an extension is
                    // malformed and parsing throws.
                    TElExtensionReader reader = new TElExtensionReader(vars.cert.FCertificateExtensions, vars.cert.FStrictMode);
                    try
                    {
                      int VTo25;
                      VTo25 = (((TElASN1ConstrainedTag) ((TElASN1ConstrainedTag) Cert.getField(i)).getField(0)).getCount() - 1);
                      if (VTo25 >= 0) {
                        int z2;
                        z2 = -1;
                        do {
                            z2 += 1;
                            if (!((TElASN1ConstrainedTag) ((TElASN1ConstrainedTag) Cert.getField(i)).getField(0)).getField(z2)
                              .checkType((byte) 48, true)) {
                                throw new EElCertificateError(20493, "Invalid certificate data");
                            }
                            TElASN1ConstrainedTag Ext = (TElASN1ConstrainedTag) (((TElASN1ConstrainedTag) ((TElASN1ConstrainedTag) Cert.getField(i)).getField(0))
                              .getField(z2));
                            // Each extension must start with its OID; a missing or non-OID first
                            // field is rejected.
                            if ((Ext.getCount() <= 0) || !(Ext.getField(0).checkType((byte) 6, false))) {
                                throw new EElCertificateError(20493, "Invalid certificate data");
                            }
                            byte[] CertID = ((TElASN1SimpleTag) Ext.getField(0)).getContent();
                            // The critical flag is optional; the extension value follows it
                            int dataIndex = 1;
                            boolean Crit = false;
                            if (Ext.getCount() > 1) {
                                if ((Ext.getField(1).checkType((byte) 1, false))) {
                                    TElASN1SimpleTag BooleanTag = (TElASN1SimpleTag) Ext.getField(1);
                                    byte[] Temp = BooleanTag.getContent();
                                    // Critical is true only for a one-byte BOOLEAN with value FF;
                                    // any other content counts as not critical.
                                    Crit = ((Temp != null && Temp.length == 1) && ((int) (BooleanTag.getContent()[0] & 0xff) == 255));
                                    dataIndex = 2;
                                }
                            }
                            // The OCTET STRING value is required and must sit right after the OID
                            // or after the critical flag.
                            if ((Ext.getCount() <= dataIndex) || !(Ext.getField(dataIndex).checkType((byte) 4, false))) {
                                throw new EElCertificateError(20493, "Invalid certificate data");
                            }
                            reader.parseExtension(CertID,Crit,((TElASN1SimpleTag) Ext.getField(dataIndex)).getContent());
                        } while (!(VTo25 == z2));
                      }
                    } finally {
                      Object[] os = {reader};
                      SBUtils.freeAndNil(os);
                    }
                    // Nothing may follow the extensions; trailing fields make the certificate
                    // invalid.
                    if (Cert.getCount() > (i + 1)) {
                        throw new EElCertificateError(20493, "Invalid certificate data");
                    }
                }
            }
        }
    }

    public static final void readSignatureAlgorithmIdentifier(SBX509FpcNestedVars vars, TElASN1ConstrainedTag Cert) {
        // Any previous algorithm is freed first so a reload does not keep the old identifier.
        if (vars.cert.FSignatureAlgorithm != null) {
            Object[] os = {vars.cert.FSignatureAlgorithm};
            SBUtils.freeAndNil(os);
            vars.cert.FSignatureAlgorithm = (TElAlgorithmIdentifier) os[0];
        }
        try {
            TElAlgorithmIdentifier ai = TElAlgorithmIdentifier.createFromTag(TElAlgorithmIdentifier.class,Cert);
            vars.cert.FSignatureAlgorithm = ai;
        } catch (EElAlgorithmIdentifierError e) {
            if (SBBaseClasses.defaultExceptionHandler(e, vars.cert.getInternalObjectID()))
                throw e;
        }
    }

    protected final void readCertificateFromASN() {
        SBX509FpcNestedVars vars = new SBX509FpcNestedVars();
        vars.cert = this;
        TElASN1ConstrainedTag VCert = TElASN1ConstrainedTag.createInstance();
        try {
            // A result of -1 means the buffer did not parse as a single ASN.1 element.
            int i = VCert.loadFromBufferSingle(FPData,0,FAllSize);
            if (i == -1) {
                throw new EElCertificateError(20493, "Invalid certificate data");
            }
            // FAllSize and FPData are cut down to the length actually parsed, so trailing bytes
            // after the certificate are dropped.
            FAllSize = i;
            FPData  = (byte[]) system.fpc_setlength_dynarr_generic(FPData, new byte[FAllSize], false, true);
            // The outer element must be a SEQUENCE before its three children are checked.
            if ((VCert.getCount() < 1) || !VCert.getField(0).checkType((byte) 48, true)) {
                throw new EElCertificateError(20493, "Invalid certificate data");
            }
            // Expect exactly: TBSCertificate, signature algorithm, signature value
            if ((((TElASN1ConstrainedTag) (VCert).getField(0)).getCount() != 3) ||
            !(((TElASN1ConstrainedTag) (VCert).getField(0)).getField(0).checkType((byte) 48, true)) ||
            !(((TElASN1ConstrainedTag) (VCert).getField(0)).getField(1).checkType((byte) 48, true)) ||
            !(((TElASN1ConstrainedTag) (VCert).getField(0)).getField(2).checkType((byte) 3, false))) {
                throw new EElCertificateError(20493, "Invalid certificate data");
            }
            // The TBS part is read before the outer signature algorithm; FSignatureValue is set
            // only when the BIT STRING is not empty.
            readTBSCertificate(vars,(TElASN1ConstrainedTag) ((TElASN1ConstrainedTag) VCert.getField(0)).getField(0));
            readSignatureAlgorithmIdentifier(vars,(TElASN1ConstrainedTag) ((TElASN1ConstrainedTag) VCert.getField(0)).getField(1));
            byte[] Temp = ((TElASN1SimpleTag) ((TElASN1ConstrainedTag) (VCert).getField(0)).getField(2)).getContent();
            int i1 = (Temp != null ? Temp.length : 0);
            if (i1 > 0)
            {
                // Skip the unused-bits byte of the BIT STRING
                byte[] signature = SBBufferUtils.cloneArray(Temp,1,(Temp != null ? Temp.length : 0) - 1);
                FSignatureValue = signature;
            }
            // Key material is set up only after all fields parsed; the tag tree is freed in
            // finally in every case.
            setupKeyMaterial();
        } finally {
            Object[] os = {VCert};
            SBUtils.freeAndNil(os);
        }
    }
    /**
     * Returns the RSA parameters.
     * 
     * @return The RSA parameters that holds the modulus and the public exponent.
     */
    public final TElRSAParams getRSAParams() {
        // Two-pass query: the first call fills only the lengths, the buffers are sized to them,
        // and the second call fills the bytes.
        TElRSAParams result = new TElRSAParams();
        byte[][] ModBuf = {result.RSAModulus};
        int[] ModLen = {0};
        byte[][] ExpBuf = {result.RSAPublicKey};
        int[] ExpLen = {0};
        // First call only queries the required sizes
        getRSAParams(ModBuf,ModLen,ExpBuf,ExpLen);
        result.RSAModulus = ModBuf[0];
        result.RSAPublicKey = ExpBuf[0];
        // Buffers are sized from the lengths the first call reported; a length of zero leaves an
        // empty array.
        result.RSAModulus = (byte[]) system.fpc_setlength_dynarr_generic(result.RSAModulus, new byte[ModLen[0]], false, true);
        result.RSAPublicKey = (byte[]) system.fpc_setlength_dynarr_generic(result.RSAPublicKey, new byte[ExpLen[0]], false, true);
        ModBuf[0] = result.RSAModulus;
        ExpBuf[0] = result.RSAPublicKey;
        getRSAParams(ModBuf,ModLen,ExpBuf,ExpLen);
        result.RSAModulus = ModBuf[0];
        result.RSAPublicKey = ExpBuf[0];
        return result;
    }

    /**
     * Returns the DSS parameters.
     * 
     * @return The DSS parameters that holds P, Q, G and Y.
     */
    public final TElDSSParams getDSSParams() {
        // Same two-pass pattern as the RSA parameters, applied to P, Q, G and Y together.
        TElDSSParams result = new TElDSSParams();
        byte[][] PBuf = {result.DSSP};
        int[] PLen = {0};
        byte[][] QBuf = {result.DSSQ};
        int[] QLen = {0};
        byte[][] GBuf = {result.DSSG};
        int[] GLen = {0};
        byte[][] YBuf = {result.DSSY};
        int[] YLen = {0};
        // First call only queries the required sizes
        getDSSParams(PBuf,PLen,QBuf,QLen,GBuf,GLen,YBuf,YLen);
        result.DSSP = PBuf[0];
        result.DSSQ = QBuf[0];
        result.DSSG = GBuf[0];
        result.DSSY = YBuf[0];
        // All four buffers are sized before the second call, which fills them in one pass.
        result.DSSP = (byte[]) system.fpc_setlength_dynarr_generic(result.DSSP, new byte[PLen[0]], false, true);
        result.DSSQ = (byte[]) system.fpc_setlength_dynarr_generic(result.DSSQ, new byte[QLen[0]], false, true);
        result.DSSG = (byte[]) system.fpc_setlength_dynarr_generic(result.DSSG, new byte[GLen[0]], false, true);
        result.DSSY = (byte[]) system.fpc_setlength_dynarr_generic(result.DSSY, new byte[YLen[0]], false, true);
        PBuf[0] = result.DSSP;
        QBuf[0] = result.DSSQ;
        GBuf[0] = result.DSSG;
        YBuf[0] = result.DSSY;
        getDSSParams(PBuf,PLen,QBuf,QLen,GBuf,GLen,YBuf,YLen);
        result.DSSP = PBuf[0];
        result.DSSQ = QBuf[0];
        result.DSSG = GBuf[0];
        result.DSSY = YBuf[0];
        return result;
    }
}
