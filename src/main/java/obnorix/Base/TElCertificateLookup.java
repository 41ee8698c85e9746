/*
 * Holds a set of certificate search criteria and tests X.509 certificates against them.
 * certMatches checks each criterion whose bit is set in FCriteria and either stops at the first
 * failed criterion or ORs the results, depending on FOptions. findNext walks a certificate storage
 * from the position after FLastIndex and returns the index of the next matching certificate, or -1
 * at the end. setCriteria rewinds that cursor, so a new search starts at index 0. The RDN and
 * e-mail list fields are created with the object and released in Destroy.
 */
package obnorix.Base;

import java.util.Date;

import org.freepascal.rtl.system;

public class TElCertificateLookup extends TSBBaseObject
{
    protected byte[] FAuthorityKeyIdentifier;
    protected byte[] FCertificateHash;
    protected int FCertificateHashAlgorithm;
    /**
     * Bit mask choosing which checks certMatches runs: 1 issuer RDN, 2 subject RDN, 4 validity
     * dates, 8 public key algorithm, 0x10 signature algorithm, 0x20 key size, 0x40 authority key
     * id, 0x80 subject key id, 0x100 key usage, 0x200 e-mail, 0x400 serial number, 0x800 public
     * key hash, 0x1000 certificate hash.
     */
    protected int FCriteria;
    protected short FDateLookupOptions;
    protected TSBKeySizeLookupOption FKeySizeLookupOption;
    protected int FKeyUsage;
    protected short FKeyUsageLookupOptions;
    /**
     * Bit 1 selects the strict RDN compare, bit 2 makes every selected criterion mandatory, and
     * bit 4 compares RDNs as strings.
     */
    protected short FOptions;
    protected int FPublicKeyAlgorithm;
    protected byte[] FPublicKeyHash;
    protected int FPublicKeySizeMax;
    protected int FPublicKeySizeMin;
    protected byte[] FSerialNumber;
    protected int FSignatureAlgorithm;
    protected byte[] FSubjectKeyIdentifier;
    protected Date FValidFrom;
    protected Date FValidTo;
    /**
     * Index of the last storage entry findNext examined; -1 means the next search begins at entry
     * 0.
     */
    protected int FLastIndex = -1;
    /**
     * Owned by this object and freed in Destroy; callers fill the wanted issuer values through
     * getIssuerRDN.
     */
    protected TElRelativeDistinguishedName FIssuerRDN = new TElRelativeDistinguishedName();
    protected TElRelativeDistinguishedName FSubjectRDN = new TElRelativeDistinguishedName();
    protected TElStringList FEmailAddresses = new TElStringList();
    protected int FPublicKeyHashAlgorithm = 28929;

    static
    {
        fpc_init_typed_consts_helper();
    }

    /**
     * Obj is ignored, but the field initializers still run after the implicit super(), so the RDNs
     * and e-mail list exist and FLastIndex is -1, just as with the no-argument constructor.
     */
    public TElCertificateLookup(TSBBaseObject Obj)
    {
    }

    public TElCertificateLookup()
    {
        super();
    }

    @Override
    public void Destroy()
    {
        {
            // freeAndNil takes a one-element array so that it can replace the reference; copying
            // o[0] back stores that result in the field.
            Object[] o = new Object[]{FIssuerRDN};
            SBUtils.freeAndNil(o);
            FIssuerRDN = (TElRelativeDistinguishedName)o[0];
        }

        {
            Object[] o = new Object[]{FSubjectRDN};
            SBUtils.freeAndNil(o);
            FSubjectRDN = (TElRelativeDistinguishedName)o[0];
        }

        {
            Object[] o = new Object[]{FEmailAddresses};
            SBUtils.freeAndNil(o);
            FEmailAddresses = (TElStringList)o[0];
        }

        super.Destroy();
    }

    public final void setAuthorityKeyIdentifier(byte[] Value)
    {
        FAuthorityKeyIdentifier = SBBufferUtils.cloneArray(Value);
    }

    public final void setSubjectKeyIdentifier(byte[] Value)
    {
        FSubjectKeyIdentifier = SBBufferUtils.cloneArray(Value);
    }

    public final void setSerialNumber(byte[] Value)
    {
        FSerialNumber = SBBufferUtils.cloneArray(Value);
    }

    public final void setPublicKeyHash(byte[] Value)
    {
        FPublicKeyHash = SBBufferUtils.cloneArray(Value);
    }

    public final void setCertificateHash(byte[] Value)
    {
        FCertificateHash = SBBufferUtils.cloneArray(Value);
    }

    // Option bit 2 requires every selected criterion to match; otherwise any match is enough.
    public final boolean certMatches(TElX509Certificate Cert)
    {
        // Stays false unless a selected criterion matches, so a lookup with FCriteria 0 never
        // matches anything.
        boolean Result = false;
        boolean S = false;
        int I = 0;
        int K = 0;
        int J = 0;
        int P = 0;
        String R = "";
        byte[] H = null;
        TElHashFunction HF = null;
        byte[] hashBuffer = null;
        int Size = 0;

        // issuer RDN
        if ((FCriteria & 1) == 1)
        {
            // Bit 4 chooses the string-based RDN compare and bit 1 the strict variant, which gives
            // four combinations; the subject block below repeats the same choice.
            if ((FOptions & 4) == 4)
            {
                if ((FOptions & 1) != 1)
                    S = SBRDN.nonstrictCompareRDNAsStrings(FIssuerRDN, Cert.getIssuerRDN());
                else
                    S = SBRDN.compareRDNAsStrings(FIssuerRDN, Cert.getIssuerRDN());
            }
            else
            {
                if ((FOptions & 1) != 1)
                    S = SBRDN.nonstrictCompareRDN(FIssuerRDN, Cert.getIssuerRDN());
                else
                    S = SBRDN.compareRDN(FIssuerRDN, Cert.getIssuerRDN());
            }
            // In all-must-match mode, the first failed criterion ends the test at once, and later
            // criteria are never evaluated.
            if (!S && (FOptions & 2) == 2)
                return false;
            Result = Result || S;
        }
        // S is cleared before each criterion so that an unselected block cannot carry a true value
        // forward.
        S = false;
        // subject RDN
        if ((FCriteria & 2) == 2)
        {
            if ((FOptions & 4) == 4)
            {
                if ((FOptions & 1) != 1)
                    S = SBRDN.nonstrictCompareRDNAsStrings(FSubjectRDN, Cert.getSubjectRDN());
                else
                    S = SBRDN.compareRDNAsStrings(FSubjectRDN, Cert.getSubjectRDN());
            }
            else
            {
                if ((FOptions & 1) != 1)
                    S = SBRDN.nonstrictCompareRDN(FSubjectRDN, Cert.getSubjectRDN());
                else
                    S = SBRDN.compareRDN(FSubjectRDN, Cert.getSubjectRDN());
            }
            if (!S && (FOptions & 2) == 2)
                return false;
            Result = Result || S;
        }
        S = false;
        // validity dates
        if ((FCriteria & 4) == 4)
        {
            // Modes: 1, the certificate ends on or before FValidFrom; 2, it starts on or after
            // FValidTo; 3, either of those; 4, it lies inside FValidFrom..FValidTo; 5, it spans
            // FValidFrom; 6, it starts on or after FValidFrom and ends on or after FValidTo; 7, it
            // covers the whole range. Example: a certificate valid 1 Mar–1 Jun against 1 Apr–1 May
            // fails mode 4 but passes mode 7.
            switch (FDateLookupOptions)
            {
                case 1:
                    S = (Cert.getValidFrom().compareTo(FValidFrom) <= 0) && (Cert.getValidTo().compareTo(FValidFrom) <= 0);
                    break;
                case 2:
                    S = (Cert.getValidFrom().compareTo(FValidTo) >= 0) && (Cert.getValidTo().compareTo(FValidTo) >= 0);
                    break;
                case 3:
                    S = (Cert.getValidTo().compareTo(FValidFrom) <= 0) || (Cert.getValidFrom().compareTo(FValidTo) >= 0);
                    break;
                case 4:
                    S = (Cert.getValidFrom().compareTo(FValidFrom) >= 0) && (Cert.getValidTo().compareTo(FValidTo) <= 0);
                    break;
                case 5:
                    S = (Cert.getValidFrom().compareTo(FValidFrom) <= 0) && (Cert.getValidTo().compareTo(FValidFrom) >= 0);
                    break;
                case 6:
                    S = (Cert.getValidFrom().compareTo(FValidFrom) >= 0) && (Cert.getValidTo().compareTo(FValidTo) >= 0);
                    break;
                case 7:
                    S = (Cert.getValidFrom().compareTo(FValidFrom) <= 0) && (Cert.getValidTo().compareTo(FValidTo) >= 0);
                    break;
                default:
                    // Any other option value, including 0, accepts every certificate on dates.
                    S = true;
                    break;
            }
            if (!S && (FOptions & 2) == 2)
                return false;
            Result = Result || S;
        }
        S = false;
        // public key algorithm
        if ((FCriteria & 8) == 8)
        {
            S = Cert.getPublicKeyAlgorithm() == FPublicKeyAlgorithm;
            if (!S && (FOptions & 2) == 2)
                return false;
            Result = Result || S;
        }
        S = false;
        // signature algorithm
        if ((FCriteria & 0x10) == 0x10)
        {
            S = Cert.getSignatureAlgorithm() == FSignatureAlgorithm;
            if (!S && (FOptions & 2) == 2)
                return false;
            Result = Result || S;
        }
        S = false;
        // public key size
        if ((FCriteria & 0x20) == 0x20)
        {
            // Ordinal 0 tests size against FPublicKeySizeMin as an upper bound, ordinal 1 tests
            // FPublicKeySizeMax as a lower bound, and ordinal 2 needs Min ≤ size ≤ Max. Example:
            // with Min 1024 and ordinal 0, a 2048-bit key fails.
            switch (FKeySizeLookupOption.fpcOrdinal())
            {
                case 0:
                    S = Cert.getPublicKeySize() <= FPublicKeySizeMin;
                    break;
                case 1:
                    S = Cert.getPublicKeySize() >= FPublicKeySizeMax;
                    break;
                case 2:
                    S = (Cert.getPublicKeySize() <= FPublicKeySizeMax) && (Cert.getPublicKeySize() >= FPublicKeySizeMin);
                    break;
                default:
                    S = false;
                    break;
            }
            if (!S && (FOptions & 2) == 2)
                return false;
            Result = Result || S;
        }
        S = false;
        // authority key identifier
        if ((FCriteria & 0x40) == 0x40)
        {
            // Included bit 1 marks the authority key identifier extension; the || short-circuits,
            // so a certificate without it fails without its identifier being read.
            if (((Cert.getExtensions().getIncluded() & 1) != 1) || (!SBBufferUtils.compareContent(FAuthorityKeyIdentifier, Cert.getExtensions().getAuthorityKeyIdentifier().getKeyIdentifier())))
                S = false;
            else
                S = true;
            if (!S && (FOptions & 2) == 2)
                return false;
            Result = Result || S;
        }
        S = false;
        // subject key identifier
        if ((FCriteria & 0x80) == 0x80)
        {
            // Same pattern as above, with included bit 2 for the subject key identifier.
            if (((Cert.getExtensions().getIncluded() & 2) != 2) || (!SBBufferUtils.compareContent(FSubjectKeyIdentifier, Cert.getExtensions().getSubjectKeyIdentifier().getKeyIdentifier())))
                S = false;
            else
                S = true;
            if (!S && (FOptions & 2) == 2)
                return false;
            Result = Result || S;
        }
        S = false;
        // key usage
        if ((FCriteria & 0x100) == 0x100)
        {
            // With bit 1 of the key usage options, every requested usage bit must be set in the
            // certificate.
            if ((FKeyUsageLookupOptions & 1) == 1)
            {
                // All mode: the key usage extension (included bit 4) must be present, and each
                // requested bit must be set in it. Example: FKeyUsage 0x21 needs both digital
                // signature and key cert sign. With FKeyUsage 0, any certificate that has the
                // extension passes.
                S = ((Cert.getExtensions().getIncluded() & 4) == 4)
                    && (((FKeyUsage & 1) != 1) || Cert.getExtensions().getKeyUsage().getDigitalSignature())
                    && (((FKeyUsage & 2) != 2) || Cert.getExtensions().getKeyUsage().getNonRepudiation())
                    && (((FKeyUsage & 4) != 4) || Cert.getExtensions().getKeyUsage().getKeyEncipherment())
                    && (((FKeyUsage & 8) != 8) || Cert.getExtensions().getKeyUsage().getDataEncipherment())
                    && (((FKeyUsage & 0x10) != 0x10) || Cert.getExtensions().getKeyUsage().getKeyAgreement())
                    && (((FKeyUsage & 0x20) != 0x20) || Cert.getExtensions().getKeyUsage().getKeyCertSign())
                    && (((FKeyUsage & 0x40) != 0x40) || Cert.getExtensions().getKeyUsage().getCRLSign())
                    && (((FKeyUsage & 0x80) != 0x80) || Cert.getExtensions().getKeyUsage().getEncipherOnly())
                    && (((FKeyUsage & 0x100) != 0x100) || Cert.getExtensions().getKeyUsage().getDecipherOnly());
            }
            else
            {
                // Any mode: one requested usage found in the certificate is enough, so FKeyUsage 0
                // never matches.
                S = (((Cert.getExtensions().getIncluded() & 4) == 4) && ((FKeyUsage & 1) == 1) && Cert.getExtensions().getKeyUsage().getDigitalSignature())
                    || (((FKeyUsage & 2) == 2) && Cert.getExtensions().getKeyUsage().getNonRepudiation())
                    || (((FKeyUsage & 4) == 4) && Cert.getExtensions().getKeyUsage().getKeyEncipherment())
                    || (((FKeyUsage & 8) == 8) && Cert.getExtensions().getKeyUsage().getDataEncipherment())
                    || (((FKeyUsage & 0x10) == 0x10) && Cert.getExtensions().getKeyUsage().getKeyAgreement())
                    || (((FKeyUsage & 0x20) == 0x20) && Cert.getExtensions().getKeyUsage().getKeyCertSign())
                    || (((FKeyUsage & 0x40) == 0x40) && Cert.getExtensions().getKeyUsage().getCRLSign())
                    || (((FKeyUsage & 0x80) == 0x80) && Cert.getExtensions().getKeyUsage().getEncipherOnly())
                    || (((FKeyUsage & 0x100) == 0x100) && Cert.getExtensions().getKeyUsage().getDecipherOnly());
            }
            if (!S && (FOptions & 2) == 2)
                return false;
            Result = Result || S;
        }
        S = false;
        // e-mail address, in the subject RDN or the subject alternative name
        if ((FCriteria & 0x200) == 0x200)
        {
            TElByteArrayList Emails = new TElByteArrayList();
            // Subject RDN e-mail values are compared byte for byte with the byte form of each
            // configured address, and the first hit ends both loops.
            Cert.getSubjectRDN().getValuesByOID(TByteArrayConst.assign(SBConstants.SB_CERT_OID_EMAIL), Emails);
            for (J = 0; J <= Emails.getCount() - 1; J++)
            {
                for (K = 0; K <= FEmailAddresses.getCount() - 1; K++)
                {
                    H = SBUtils.bytesOfString(FEmailAddresses.getString(K));
                    if (SBBufferUtils.compareMem(H, Emails.getItem(J)))
                    {
                        S = true;
                        break;
                    }
                }
                if (S)
                    break;
            }
            // Only when the RDN gave no hit and the subject alternative name extension (bit 0x40)
            // is present are its RFC 822 names checked; empty names are skipped, and a match needs
            // compareStr to return 0. An empty FEmailAddresses list never matches.
            if (!S && (Cert.getExtensions().getIncluded() & 0x40) == 0x40)
            {
                for (I = 0; I <= Cert.getExtensions().getSubjectAlternativeName().getContent().getCount() - 1; I++)
                {
                    R = Cert.getExtensions().getSubjectAlternativeName().getContent().getName(I).getRFC822Name();
                    if ((R == null ? 0 : R.length()) > 0)
                    {
                        for (P = 0; P <= FEmailAddresses.getCount() - 1; P++)
                        {
                            if (SBStrUtils.compareStr(Cert.getExtensions().getSubjectAlternativeName().getContent().getName(I).getRFC822Name(), FEmailAddresses.getString(P)) == 0)
                            {
                                S = true;
                                break;
                            }
                        }
                    }
                    if (S)
                        break;
                }
            }
            if (!S && (FOptions & 2) == 2)
                return false;
            Result = Result || S;
        }
        S = false;
        // serial number
        if ((FCriteria & 0x400) == 0x400)
        {
            // The serial comparison is left entirely to SBX509.serialNumberCorresponds.
            S = SBX509.serialNumberCorresponds(Cert, FSerialNumber);
            if (!S && (FOptions & 2) == 2)
                return false;
            Result = Result || S;
        }
        S = false;
        // public key hash
        if ((FCriteria & 0x800) == 0x800)
        {
            hashBuffer = SBUtils.emptyArray();
            try
            {
                // The hash is computed with FPublicKeyHashAlgorithm, whose initial value is set in
                // its field declaration.
                HF = new TElHashFunction(FPublicKeyHashAlgorithm, (TElCustomCryptoProvider)null);
                try
                {
                    // query the required size, then fill the buffer
                    {
                        // A first call with length 0 only reports the size needed in len; the
                        // buffer is then sized and the second call fills it.
                        byte[][] o = new byte[][]{hashBuffer};
                        int[] len = new int[]{0};
                        Cert.getPublicKeyBlob(o, len);
                        hashBuffer = o[0];
                        Size = len[0];
                    }
                    // Grows hashBuffer to Size bytes so that the second getPublicKeyBlob call has
                    // room to write the key.
                    hashBuffer = (byte[])system.fpc_setlength_dynarr_generic(hashBuffer, new byte[Size], false, true);
                    {
                        byte[][] o = new byte[][]{hashBuffer};
                        int[] len = new int[]{Size};
                        Cert.getPublicKeyBlob(o, len);
                        hashBuffer = o[0];
                        Size = len[0];
                    }
                    HF.update(hashBuffer, 0, Size);
                    hashBuffer = HF.finish();
                }
                finally
                {
                    // The hash object is freed in finally, so it is released even if reading the
                    // blob or hashing throws.
                    Object[] o = new Object[]{HF};
                    SBUtils.freeAndNil(o);
                    HF = (TElHashFunction)o[0];
                }
            }
            catch (Exception __ex)
            {
                // The exception is rethrown only if the default handler returns true; otherwise
                // execution goes on and the comparison uses whatever hashBuffer holds at that
                // point, at first the empty array.
                if (SBBaseClasses.defaultExceptionHandler(__ex, getInternalObjectID()))
                    throw rethrowUnchecked(__ex);
            }

            // compareContent compares the digest with the expected hash set through
            // setPublicKeyHash.
            S = SBBufferUtils.compareContent(hashBuffer, FPublicKeyHash);
            if (!S && (FOptions & 2) == 2)
                return false;
            Result = Result || S;
        }
        S = false;
        // certificate hash
        if ((FCriteria & 0x1000) == 0x1000)
        {
            hashBuffer = SBUtils.emptyArray();
            try
            {
                // Same two-call sizing and hashing as the public key hash, but over the
                // certificate's saved encoding and with FCertificateHashAlgorithm.
                HF = new TElHashFunction(FCertificateHashAlgorithm, (TElCustomCryptoProvider)null);
                try
                {
                    // query the required size, then fill the buffer
                    {
                        byte[][] o = new byte[][]{hashBuffer};
                        int[] len = new int[]{0};
                        Cert.saveToBuffer(o, len);
                        hashBuffer = o[0];
                        Size = len[0];
                    }
                    hashBuffer = (byte[])system.fpc_setlength_dynarr_generic(hashBuffer, new byte[Size], false, true);
                    {
                        byte[][] o = new byte[][]{hashBuffer};
                        int[] len = new int[]{Size};
                        Cert.saveToBuffer(o, len);
                        hashBuffer = o[0];
                        Size = len[0];
                    }
                    HF.update(hashBuffer, 0, Size);
                    hashBuffer = HF.finish();
                }
                finally
                {
                    Object[] o = new Object[]{HF};
                    SBUtils.freeAndNil(o);
                    HF = (TElHashFunction)o[0];
                }
            }
            catch (Exception __ex)
            {
                if (SBBaseClasses.defaultExceptionHandler(__ex, getInternalObjectID()))
                    throw rethrowUnchecked(__ex);
            }

            S = SBBufferUtils.compareContent(hashBuffer, FCertificateHash);
            if (!S && (FOptions & 2) == 2)
                return false;
            Result = Result || S;
        }
        // In all mode, reaching here means no selected criterion failed; in any mode, at least one
        // matched.
        return Result;
    }

    /**
     * Resumes from FLastIndex + 1 and records each examined index, so repeated calls return
     * successive matches. Example: with three certificates where only index 2 matches, the first
     * call visits 0, 1 and 2 and returns 2; the next call starts at 3 and returns -1.
     */
    protected int findNext(TElCustomCertStorage Storage)
    {
        int Result = 0;
        Result = FLastIndex;
        do
        {
            Result++;
            if (Storage.getCount() <= Result)
            {
                // FLastIndex keeps the last examined index, so further calls keep returning -1
                // until setCriteria resets it.
                Result = -1;
                return Result;
            }
            // Updated before the match test, so a thrown exception or a later call continues after
            // this entry.
            FLastIndex = Result;
        }
        while (!certMatches(Storage.getCertificate(Result)));
        return Result;
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    public byte[] getAuthorityKeyIdentifier()
    {
        return FAuthorityKeyIdentifier;
    }

    public byte[] getCertificateHash()
    {
        return FCertificateHash;
    }

    public int getCertificateHashAlgorithm()
    {
        return FCertificateHashAlgorithm;
    }

    public int getCriteria()
    {
        return FCriteria;
    }

    public short getDateLookupOptions()
    {
        return FDateLookupOptions;
    }

    /**
     * Returns the owned list that the e-mail criterion reads; addresses are added to it rather
     * than set.
     */
    public TElStringList getEmailAddresses()
    {
        return FEmailAddresses;
    }

    /**
     * Returns the owned RDN itself, which the issuer criterion compares against.
     */
    public TElRelativeDistinguishedName getIssuerRDN()
    {
        return FIssuerRDN;
    }

    public TSBKeySizeLookupOption getKeySizeLookupOption()
    {
        TSBKeySizeLookupOption ksloSmaller = TSBKeySizeLookupOption.ksloSmaller;
        return FKeySizeLookupOption;
    }

    public int getKeyUsage()
    {
        return FKeyUsage;
    }

    public short getKeyUsageLookupOptions()
    {
        return FKeyUsageLookupOptions;
    }

    public short getOptions()
    {
        return FOptions;
    }

    public int getPublicKeyAlgorithm()
    {
        return FPublicKeyAlgorithm;
    }

    public byte[] getPublicKeyHash()
    {
        return FPublicKeyHash;
    }

    public int getPublicKeyHashAlgorithm()
    {
        return FPublicKeyHashAlgorithm;
    }

    public int getPublicKeySizeMax()
    {
        return FPublicKeySizeMax;
    }

    public int getPublicKeySizeMin()
    {
        return FPublicKeySizeMin;
    }

    public byte[] getSerialNumber()
    {
        return FSerialNumber;
    }

    public int getSignatureAlgorithm()
    {
        return FSignatureAlgorithm;
    }

    public byte[] getSubjectKeyIdentifier()
    {
        return FSubjectKeyIdentifier;
    }

    public TElRelativeDistinguishedName getSubjectRDN()
    {
        return FSubjectRDN;
    }

    public Date getValidFrom()
    {
        return FValidFrom;
    }

    public Date getValidTo()
    {
        return FValidTo;
    }

    public void setCertificateHashAlgorithm(int Value)
    {
        FCertificateHashAlgorithm = Value;
    }

    public final void setCriteria(int Value)
    {
        // Changing the criteria restarts findNext from the first certificate.
        FCriteria = Value;
        FLastIndex = -1;
    }

    public void setDateLookupOptions(short Value)
    {
        FDateLookupOptions = Value;
    }

    public void setKeySizeLookupOption(TSBKeySizeLookupOption Value)
    {
        FKeySizeLookupOption = Value;
    }

    public void setKeyUsage(int Value)
    {
        FKeyUsage = Value;
    }

    public void setKeyUsageLookupOptions(short Value)
    {
        FKeyUsageLookupOptions = Value;
    }

    public void setOptions(short Value)
    {
        FOptions = Value;
    }

    public void setPublicKeyAlgorithm(int Value)
    {
        FPublicKeyAlgorithm = Value;
    }

    public void setPublicKeyHashAlgorithm(int Value)
    {
        FPublicKeyHashAlgorithm = Value;
    }

    public void setPublicKeySizeMax(int Value)
    {
        FPublicKeySizeMax = Value;
    }

    public void setPublicKeySizeMin(int Value)
    {
        FPublicKeySizeMin = Value;
    }

    public void setSignatureAlgorithm(int Value)
    {
        FSignatureAlgorithm = Value;
    }

    public void setValidFrom(Date Value)
    {
        FValidFrom = Value;
    }

    public void setValidTo(Date Value)
    {
        FValidTo = Value;
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T
    {
        // T is inferred as RuntimeException at the call sites, so checked exceptions pass without
        // a throws clause; the return type lets callers write throw to end the path.
        throw (T) thrown;
    }

}
