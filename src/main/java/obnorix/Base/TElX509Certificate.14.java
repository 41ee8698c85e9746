package obnorix.Base;

import org.freepascal.rtl.system;

// This file shows part of the class TElX509Certificate. This part sets up the public key material from the
// certificate's subject key data, sets the PKCS#11 object ID, returns the private key flag, and builds the serial
// number, the subject key identifier extension and the issuer name.
// Members used here from other parts of the class:
//   public final int getPublicKeyAlgorithm()
//   public final TElAlgorithmIdentifier getPublicKeyAlgorithmIdentifier()
//   public boolean getUseUTF8()
public class TElX509Certificate extends TSBBaseObject {
    protected TName FNewIssuer = new TName();
    protected TElTBSCertificate FtbsCertificate = new TElTBSCertificate();
    protected TElCertificateExtensions FCertificateExtensions;
    protected TElRelativeDistinguishedName FIssuerRDN;
    protected TElRelativeDistinguishedName FSubjectRDN;
    protected TElCustomCryptoProviderManager FCryptoProviderManager;
    protected TElCustomCryptoProvider FCryptoProvider;
    protected TElPublicKeyMaterial FKeyMaterial;

    protected byte[] FPKCS11ObjectID;

    protected final void setupKeyMaterial() {
        byte[] data = new byte[0];
        String s = "";
        if ((FtbsCertificate.FSubjectPublicKeyInfo.FRawData != null ? FtbsCertificate.FSubjectPublicKeyInfo.FRawData.length : 0) > 0)
        {
            // the key data without its leading byte
            data = (byte[]) system.fpc_setlength_dynarr_generic(data, new byte[((FtbsCertificate.FSubjectPublicKeyInfo.FRawData != null ? FtbsCertificate.FSubjectPublicKeyInfo.FRawData.length : 0))-(1)], false, true);
            SBBufferUtils.sbMove(FtbsCertificate.FSubjectPublicKeyInfo.FRawData, 1, data, 0, (data != null ? data.length : 0));
            if (FKeyMaterial != null)
            {
                Object[] os = {FKeyMaterial};
                SBUtils.freeAndNil(os);
                FKeyMaterial = (TElPublicKeyMaterial) os[0];
            }
            try
            {
                s = FSubjectRDN.saveToDNString();
                if ((FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithmIdentifier() instanceof  TElRSAAlgorithmIdentifier) || (FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithmIdentifier() instanceof  TElRSAPSSAlgorithmIdentifier) || (FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithmIdentifier() instanceof  TElRSAOAEPAlgorithmIdentifier))
                {
                    FKeyMaterial = new TElRSAKeyMaterial(FCryptoProviderManager, FCryptoProvider);
                    ((TElRSAKeyMaterial)FKeyMaterial).setRawPublicKey(true);
                    ((TElRSAKeyMaterial)FKeyMaterial).loadPublic(data, 0, (data != null ? data.length : 0));
                    FKeyMaterial.loadParameters(FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithmIdentifier());
                }
                else if (FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithmIdentifier() instanceof  TElDSAAlgorithmIdentifier)
                {
                    FKeyMaterial = new TElDSAKeyMaterial(FCryptoProviderManager, FCryptoProvider);
                    FKeyMaterial.loadParameters(FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithmIdentifier());
                    TElASN1ConstrainedTag _dsaTag = TElASN1ConstrainedTag.createInstance();
                    try
                    {
                        _dsaTag.loadFromBuffer(data, 0, (data != null ? data.length : 0));
                        if ((_dsaTag.getCount() == 1) && _dsaTag.getField(0).checkType((byte)2, false))
                            ((TElDSAKeyMaterial)FKeyMaterial).setY(((TElASN1SimpleTag)_dsaTag.getField(0)).getContent());
                        else if ((_dsaTag.getCount() == 1) && _dsaTag.getField(0).checkType((byte)48, true))
                        {
                            TElASN1ConstrainedTag tmpTag = (TElASN1ConstrainedTag)_dsaTag.getField(0);
                            if (( tmpTag.getCount() == 4 ) &&
                                tmpTag.getField(0).checkType((byte)2, false) &&
                                tmpTag.getField(1).checkType((byte)2, false) &&
                                tmpTag.getField(2).checkType((byte)2, false) &&
                                tmpTag.getField(3).checkType((byte)2, false))
                            {
                                ((TElDSAKeyMaterial)FKeyMaterial).setP(((TElASN1SimpleTag)tmpTag.getField(0)).getContent());
                                ((TElDSAKeyMaterial)FKeyMaterial).setQ(((TElASN1SimpleTag)tmpTag.getField(1)).getContent());
                                ((TElDSAKeyMaterial)FKeyMaterial).setG(((TElASN1SimpleTag)tmpTag.getField(2)).getContent());
                                ((TElDSAKeyMaterial)FKeyMaterial).setY(((TElASN1SimpleTag)tmpTag.getField(3)).getContent());
                            }
                            else
                                throw new EElX509Error(20496, "Invalid or unsupported public key in certificate <%s>", s);
                        }
                        else
                            throw new EElX509Error(20496, "Invalid or unsupported public key in certificate <%s>", s);
                    }
                    finally
                    {
                        Object[] os = {_dsaTag};
                        SBUtils.freeAndNil(os);
                        _dsaTag = (TElASN1ConstrainedTag) os[0];
                    }
                }
                else if (FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithmIdentifier() instanceof  TElECAlgorithmIdentifier)
                {
                    if ((FtbsCertificate.FSubjectPublicKeyInfo.FRawData[0] & 0xFF) != 0)
                        data = FtbsCertificate.FSubjectPublicKeyInfo.FRawData;
                    FKeyMaterial = new TElECKeyMaterial(FCryptoProviderManager, FCryptoProvider);
                    FKeyMaterial.loadParameters(FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithmIdentifier());
                    ((TElECKeyMaterial)FKeyMaterial).loadPublic(data, 0, (data != null ? data.length : 0));
                }
                else if (getPublicKeyAlgorithm() == 23)
                {
                    FKeyMaterial = new TElGOST94KeyMaterial(FCryptoProviderManager, FCryptoProvider);
                    FKeyMaterial.loadParameters(getPublicKeyAlgorithmIdentifier());
                    TElASN1ConstrainedTag _gost94Tag = TElASN1ConstrainedTag.createInstance();
                    try
                    {
                        _gost94Tag.loadFromBuffer(data, 0, (data != null ? data.length : 0));
                        if ((_gost94Tag.getCount() == 1) && _gost94Tag.getField(0).checkType((byte)4, false))
                        {
                            ((TElGOST94KeyMaterial)FKeyMaterial).setY(
                                SBBufferUtils.getReverseByteArray(
                                    ((TElASN1SimpleTag)_gost94Tag.getField(0)).getContent()));
                        }
                        else
                            throw new EElX509Error(20496, "Invalid or unsupported public key in certificate <%s>", s);
                    }
                    finally
                    {
                        Object[] os = {_gost94Tag};
                        SBUtils.freeAndNil(os);
                        _gost94Tag = (TElASN1ConstrainedTag) os[0];
                    }
                }
                else if (getPublicKeyAlgorithm() == 24)
                {
                    FKeyMaterial = new TElGOST2001KeyMaterial(FCryptoProviderManager, FCryptoProvider);
                    FKeyMaterial.loadParameters(getPublicKeyAlgorithmIdentifier());
                    TElASN1ConstrainedTag _gost2001Tag = TElASN1ConstrainedTag.createInstance();
                    try
                    {
                        _gost2001Tag.loadFromBuffer(data, 0, (data != null ? data.length : 0));
                        if ((_gost2001Tag.getCount() == 1) && _gost2001Tag.getField(0).checkType((byte)4, false))
                        {
                            ((TElGOST2001KeyMaterial)FKeyMaterial).setQ(((TElASN1SimpleTag)_gost2001Tag.getField(0)).getContent());
                        }
                        else
                            throw new EElX509Error(20496, "Invalid or unsupported public key in certificate <%s>", s);
                    }
                    finally
                    {
                        Object[] os = {_gost2001Tag};
                        SBUtils.freeAndNil(os);
                        _gost2001Tag = (TElASN1ConstrainedTag) os[0];
                    }
                }
                else if ((FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithmIdentifier() instanceof  TElEdDSAAlgorithmIdentifier))
                {
                    FKeyMaterial = new TElEdDSAKeyMaterial(FCryptoProviderManager, FCryptoProvider);
                    FKeyMaterial.loadParameters(FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithmIdentifier());
                    ((TElEdDSAKeyMaterial)FKeyMaterial).loadPublic(data, 0, (data != null ? data.length : 0));
                }
                else if (FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithmIdentifier() instanceof  TElDHAlgorithmIdentifier)
                {
                    FKeyMaterial = new TElDHKeyMaterial(FCryptoProviderManager, FCryptoProvider);
                    FKeyMaterial.loadParameters(FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithmIdentifier());
                    TElASN1ConstrainedTag _dhTag = TElASN1ConstrainedTag.createInstance();
                    try
                    {
                        _dhTag.loadFromBuffer(data, 0, (data != null ? data.length : 0));
                        if ((_dhTag.getCount() == 1) && _dhTag.getField(0).checkType((byte)2, false))
                        {
                            ((TElDHKeyMaterial)FKeyMaterial).setY(((TElASN1SimpleTag)_dhTag.getField(0)).getContent());
                        }
                        else
                        {
                            throw new EElX509Error(20496, "Invalid or unsupported public key in certificate <%s>", s);
                        }
                    }
                    finally
                    {
                        Object[] os = {_dhTag};
                        SBUtils.freeAndNil(os);
                        _dhTag = (TElASN1ConstrainedTag) os[0];
                    }
                }
            }
            catch (java.lang.Exception __e)
            {
                try
                {
                    if (!SBBaseClasses.defaultExceptionHandler(__e, this.getInternalObjectID()))
                        throw new EElX509Error(20496, "Invalid or unsupported public key in certificate <%s>", s, __e.getMessage());
                    else
                        throw __e;
                }
                catch (java.lang.Exception __e2)
                {
                    if (!SBBaseClasses.defaultExceptionHandler(__e2, this.getInternalObjectID()))
                    {
                        if (FKeyMaterial != null)
                        {
                            Object[] os = {FKeyMaterial};
                            SBUtils.freeAndNil(os);
                            FKeyMaterial = (TElPublicKeyMaterial) os[0];
                        }
                    }
                    else
                        throw __e2;
                }
            }
        }
    }

    public final boolean getPrivateKeyExists()
    {
        return (FKeyMaterial == null) ? false : FKeyMaterial.getSecretKey();
    }

    public final void setPKCS11ObjectID(byte[] value)
    {
        FPKCS11ObjectID = SBBufferUtils.cloneArray(value);
    }

    public final byte[] writeSerialNumber()
    {
        byte[] result;
        byte[] tmp1 = FtbsCertificate.getSerialNumber();
        if ((tmp1 != null ? tmp1.length : 0) > 0)
        {
            tmp1 = FtbsCertificate.getSerialNumber();
            result = SBASN1.writeInteger(tmp1, (byte)2);
        }
        else
        {
            result = SBASN1.writeInteger(0, (byte)2);
        }
        return result;
    }

    public final byte[] writeExtensionSubjectKeyIdentifier()
    {
        byte[] result;
        TElExtensionWriter _writer = new TElExtensionWriter(FCertificateExtensions, true);
        try
        {
            result = _writer.writeExtensionSubjectKeyIdentifier();
        }
        finally
        {
            Object[] os = {_writer};
            SBUtils.freeAndNil(os);
            _writer = (TElExtensionWriter) os[0];
        }
        return result;
    }

    public byte[] writeIssuer()
    {
        byte[] result;
        // OID and value of one attribute
        byte[][] rdnItem = new byte[0][];
        system.fpc_initialize_array_dynarr(rdnItem, 0);
        // the encoded attribute sequence wrapped into a set
        byte[][] tmpRnd = new byte[0][];
        system.fpc_initialize_array_dynarr(tmpRnd, 0);
        byte[][] _tmpRdn = new byte[2][];
        system.fpc_initialize_array_dynarr(_tmpRdn, 0);
        rdnItem = (byte[][])system.fpc_setlength_dynarr_generic(rdnItem, _tmpRdn, false, true);
        byte[][] _tmpR = new byte[1][];
        system.fpc_initialize_array_dynarr(_tmpR, 0);
        tmpRnd = (byte[][])system.fpc_setlength_dynarr_generic(tmpRnd, _tmpR, false, true);
        byte[][] rdns = new byte[0][];
        system.fpc_initialize_array_dynarr(rdns, 0);

        if (FIssuerRDN.getCount() != 0)
        {
            byte[][] _grown = new byte[FIssuerRDN.getCount()][];
            system.fpc_initialize_array_dynarr(_grown, 0);
            rdns = (byte[][])system.fpc_setlength_dynarr_generic(rdns, _grown, false, true);
            for (int i = 0; i <= FIssuerRDN.getCount() - 1; i++)
            {
                rdnItem[0] = SBASN1.writeOID(FIssuerRDN.getOID(i));
                if ((FIssuerRDN.getTag(i) & 0xff) != 0)
                {
                    rdnItem[1] = SBASN1.writePrimitive((byte)(FIssuerRDN.getTag(i) & 0xff), FIssuerRDN.getValue(i));
                }
                else
                {
                    if (SBBufferUtils.compareContent(SBConstants.SB_CERT_OID_EMAIL, FIssuerRDN.getOID(i)))
                        rdnItem[1] = SBASN1.writeIA5String(FIssuerRDN.getValue(i));
                    else
                    {
                        if (!getUseUTF8())
                        {
                            rdnItem[1] = SBASN1.writePrintableString(FIssuerRDN.getValue(i));
                        }
                        else
                        {
                            rdnItem[1] = SBASN1.writeUTF8String(FIssuerRDN.getValue(i));
                        }
                    }
                }
                tmpRnd[0] = SBASN1.writeArraySequence(rdnItem);
                rdns[i] = SBASN1.writeSet(tmpRnd);
            }
        }
        else
        {
            //country
            if ((FNewIssuer.Country == null ? 0 : FNewIssuer.Country.length()) > 0)
            {
                rdnItem[0] = SBASN1.writeOID(SBUtils.bytesOfString("U\u0004\u0006"));
                if (!getUseUTF8())
                {
                    rdnItem[1] = SBASN1.writePrintableString(FNewIssuer.Country);
                }
                else
                {
                    rdnItem[1] = SBASN1.writeUTF8String(FNewIssuer.Country);
                }

                tmpRnd[0] = SBASN1.writeArraySequence(rdnItem);
                byte[][] _grown = new byte[1][];
                system.fpc_initialize_array_dynarr(_grown, 0);
                rdns = (byte[][])system.fpc_setlength_dynarr_generic(rdns, _grown, false, true);
                rdns[0] = SBASN1.writeSet(tmpRnd);
            }
            //state or province
            if ((FNewIssuer.StateOrProvince == null ? 0 : FNewIssuer.StateOrProvince.length()) > 0)
            {
                rdnItem[0] = SBASN1.writeOID(SBUtils.bytesOfString("U\u0004\b"));
                if (!getUseUTF8())
                {
                    rdnItem[1] = SBASN1.writePrintableString(FNewIssuer.StateOrProvince);
                }
                else
                {
                    rdnItem[1] = SBASN1.writeUTF8String(FNewIssuer.StateOrProvince);
                }

                tmpRnd[0] = SBASN1.writeArraySequence(rdnItem);
                int length = (rdns != null ? rdns.length : 0);
                byte[][] _grown = new byte[length + 1][];
                system.fpc_initialize_array_dynarr(_grown, 0);
                rdns = (byte[][])system.fpc_setlength_dynarr_generic(rdns, _grown, false, true);
                rdns[length] = SBASN1.writeSet(tmpRnd);
            }
            //locality
            if ((FNewIssuer.Locality == null ? 0 : FNewIssuer.Locality.length()) > 0)
            {
                rdnItem[0] = SBASN1.writeOID(SBUtils.bytesOfString("U\u0004\u0007"));
                if (!getUseUTF8())
                {
                    rdnItem[1] = SBASN1.writePrintableString(FNewIssuer.Locality);
                }
                else
                {
                    rdnItem[1] = SBASN1.writeUTF8String(FNewIssuer.Locality);
                }

                tmpRnd[0] = SBASN1.writeArraySequence(rdnItem);
                int length = (rdns != null ? rdns.length : 0);
                byte[][] _grown = new byte[length + 1][];
                system.fpc_initialize_array_dynarr(_grown, 0);
                rdns = (byte[][])system.fpc_setlength_dynarr_generic(rdns, _grown, false, true);
                rdns[length] = SBASN1.writeSet(tmpRnd);
            }
            //organization
            if ((FNewIssuer.Organization == null ? 0 : FNewIssuer.Organization.length()) > 0)
            {
                rdnItem[0] = SBASN1.writeOID(SBUtils.bytesOfString("U\u0004\n"));
                if (!getUseUTF8())
                {
                    rdnItem[1] = SBASN1.writePrintableString(FNewIssuer.Organization);
                }
                else
                {
                    rdnItem[1] = SBASN1.writeUTF8String(FNewIssuer.Organization);
                }

                tmpRnd[0] = SBASN1.writeArraySequence(rdnItem);
                int length = (rdns != null ? rdns.length : 0);
                byte[][] _grown = new byte[length + 1][];
                system.fpc_initialize_array_dynarr(_grown, 0);
                rdns = (byte[][])system.fpc_setlength_dynarr_generic(rdns, _grown, false, true);
                rdns[length] = SBASN1.writeSet(tmpRnd);
            }
            //org unit
            if ((FNewIssuer.OrganizationUnit == null ? 0 : FNewIssuer.OrganizationUnit.length()) > 0)
            {
                rdnItem[0] = SBASN1.writeOID(SBUtils.bytesOfString("U\u0004\u000b"));
                if (!getUseUTF8())
                {
                    rdnItem[1] = SBASN1.writePrintableString(FNewIssuer.OrganizationUnit);
                }
                else
                {
                    rdnItem[1] = SBASN1.writeUTF8String(FNewIssuer.OrganizationUnit);
                }

                tmpRnd[0] = SBASN1.writeArraySequence(rdnItem);
                int length = (rdns != null ? rdns.length : 0);
                byte[][] _grown = new byte[length + 1][];
                system.fpc_initialize_array_dynarr(_grown, 0);
                rdns = (byte[][])system.fpc_setlength_dynarr_generic(rdns, _grown, false, true);
                rdns[length] = SBASN1.writeSet(tmpRnd);
            }
            // common name
            if ((FNewIssuer.CommonName == null ? 0 : FNewIssuer.CommonName.length()) > 0)
            {
                rdnItem[0] = SBASN1.writeOID(TByteArrayConst.assign(SBConstants.SB_CERT_OID_COMMON_NAME));
                if (!getUseUTF8())
                {
                    rdnItem[1] = SBASN1.writePrintableString(FNewIssuer.CommonName);
                }
                else
                {
                    rdnItem[1] = SBASN1.writeUTF8String(FNewIssuer.CommonName);
                }

                tmpRnd[0] = SBASN1.writeArraySequence(rdnItem);
                int length = (rdns != null ? rdns.length : 0);
                byte[][] _grown = new byte[length + 1][];
                system.fpc_initialize_array_dynarr(_grown, 0);
                rdns = (byte[][])system.fpc_setlength_dynarr_generic(rdns, _grown, false, true);
                rdns[length] = SBASN1.writeSet(tmpRnd);
            }
            //e-mail
            if ((FNewIssuer.EMailAddress == null ? 0 : FNewIssuer.EMailAddress.length()) > 0)
            {
                rdnItem[0] = SBASN1.writeOID(TByteArrayConst.assign(SBConstants.SB_CERT_OID_EMAIL));
                rdnItem[1] = SBASN1.writeIA5String(FNewIssuer.EMailAddress);

                tmpRnd[0] = SBASN1.writeArraySequence(rdnItem);
                int length = (rdns != null ? rdns.length : 0);
                byte[][] _grown = new byte[length + 1][];
                system.fpc_initialize_array_dynarr(_grown, 0);
                rdns = (byte[][])system.fpc_setlength_dynarr_generic(rdns, _grown, false, true);
                rdns[length] = SBASN1.writeSet(tmpRnd);
            }
            if ((rdns != null ? rdns.length : 0) == 0)
                throw new EElCertificateError(20490, "Issuer fields are empty");
        }

        result = SBASN1.writeArraySequence(rdns);
        return result;
    }

}
