/*
 * Scans a certificate storage for the next certificate, after the last index returned, that passes
 * the criteria selected in the FCriteria bit mask, and returns its index or -1 once the storage is
 * exhausted. The lookup parameters and the FLastIndex cursor come from the base class, so repeated
 * findNext calls on the same storage walk it forward one hit at a time. Each enabled criterion
 * computes its own match flag. With bit 2 of FOptions set, any failing criterion skips the
 * certificate (AND semantics); otherwise one matching criterion is enough (OR semantics).
 */
package obnorix.Base;

import org.freepascal.rtl.system;

/**
 * Concrete lookup whose one method tests the inherited criteria against a universal certificate
 * storage; both constructors only pass through to the base class.
 */
public class TElUniversalCertificateLookup extends TElCertificateLookup 
{
    /**
     * Returns the storage index of the next matching certificate, or -1. If FCriteria is zero no
     * block sets criteriaResult, so every certificate is passed over and the scan ends at -1.
     * Criteria run in fixed bit order 1, 2, 4 up to 4096, so in AND mode a failing cheap check
     * skips the later hash computations for that certificate.
     */
    protected final int findNext(TElUniversalCertStorage storage) 
    {
        // Result is never reassigned, so leaving the loop always yields -1.
        int Result = -1;
        for (;;) 
        {
            // Stops once FLastIndex + 1 is past the last certificate; with 3 certificates and
            // FLastIndex 2, the test 3 > 3 fails and the loop exits.
            if (!(storage.getCount() > FLastIndex + 1))
                break;
            // The cursor moves before the tests, so each continue below goes on to the next
            // certificate, and a returned index is not tested again by the following call.
            FLastIndex++;
            TElX509Certificate curCert = storage.getCertificates(FLastIndex);
            // Carries OR semantics: it turns true as soon as any enabled criterion matches and
            // never turns back to false.
            boolean criteriaResult = false;
            if ((FCriteria & (1)) == (1)) 
            {
                boolean match;
                // Bit 4 of FOptions selects comparing the RDNs as strings, and bit 1 selects the
                // strict compare over the nonstrict one; the subject block repeats the same
                // four-way choice.
                if ((short)(FOptions & (4)) == (4)) 
                {
                    if ((short)(FOptions & (1)) == (1)) 
                        match = SBRDN.compareRDNAsStrings(FIssuerRDN, curCert.getIssuerRDN());
                    else 
                        match = SBRDN.nonstrictCompareRDNAsStrings(FIssuerRDN, curCert.getIssuerRDN());
                } 
                else 
                {
                    if ((short)(FOptions & (1)) == (1)) 
                        match = SBRDN.compareRDN(FIssuerRDN, curCert.getIssuerRDN());
                    else 
                        match = SBRDN.nonstrictCompareRDN(FIssuerRDN, curCert.getIssuerRDN());
                }
                // In AND mode (bit 2) a mismatch abandons this certificate at once; in OR mode it
                // only adds nothing to criteriaResult.
                if (!match && (short)(FOptions & (2)) == (2))
                    continue;
                if (match)
                    criteriaResult = true;
            }
            if ((FCriteria & (2)) == (2)) 
            {
                boolean match;
                if ((short)(FOptions & (4)) == (4)) 
                {
                    if ((short)(FOptions & (1)) == (1)) 
                        match = SBRDN.compareRDNAsStrings(FSubjectRDN, curCert.getSubjectRDN());
                    else 
                        match = SBRDN.nonstrictCompareRDNAsStrings(FSubjectRDN, curCert.getSubjectRDN());
                } 
                else 
                {
                    if ((short)(FOptions & (1)) == (1)) 
                        match = SBRDN.compareRDN(FSubjectRDN, curCert.getSubjectRDN());
                    else 
                        match = SBRDN.nonstrictCompareRDN(FSubjectRDN, curCert.getSubjectRDN());
                }
                if (!match && (short)(FOptions & (2)) == (2))
                    continue;
                // Same effect as setting criteriaResult when match is true; an earlier true is
                // kept either way.
                if (criteriaResult || match)
                    criteriaResult = true;
            }
            if ((FCriteria & (4)) == (4)) 
            {
                boolean match;
                // Option 1 needs both validity bounds on or before FValidFrom; 2 needs both on or
                // after FValidTo; 3 needs the certificate to end by FValidFrom or start at or
                // after FValidTo; 4 needs its validity inside FValidFrom..FValidTo; 5 needs
                // FValidFrom inside its validity; 6 needs it to start on or after FValidFrom and
                // end on or after FValidTo; 7 needs its validity to cover the whole range.
                switch (FDateLookupOptions) 
                {
                    case 1:
                        match = curCert.getValidFrom().compareTo(FValidFrom) <= 0 && curCert.getValidTo().compareTo(FValidFrom) <= 0;
                        break; 
                    case 2:
                        match = curCert.getValidFrom().compareTo(FValidTo) >= 0 && curCert.getValidTo().compareTo(FValidTo) >= 0;
                        break; 
                    case 3:
                        match = curCert.getValidTo().compareTo(FValidFrom) <= 0 || curCert.getValidFrom().compareTo(FValidTo) >= 0;
                        break; 
                    case 4:
                        match = curCert.getValidFrom().compareTo(FValidFrom) >= 0 && curCert.getValidTo().compareTo(FValidTo) <= 0;
                        break; 
                    case 5:
                        match = curCert.getValidFrom().compareTo(FValidFrom) <= 0 && curCert.getValidTo().compareTo(FValidFrom) >= 0;
                        break; 
                    case 6:
                        match = curCert.getValidFrom().compareTo(FValidFrom) >= 0 && curCert.getValidTo().compareTo(FValidTo) >= 0;
                        break; 
                    case 7:
                        match = curCert.getValidFrom().compareTo(FValidFrom) <= 0 && curCert.getValidTo().compareTo(FValidTo) >= 0;
                        break; 
                    default:
                        // Any other option value, 0 included, counts as a match, so the date
                        // criterion then never excludes a certificate.
                        match = true;
                        break;
                }
                if (!match && (short)(FOptions & (2)) == (2))
                    continue;
                if (criteriaResult || match)
                    criteriaResult = true;
            }
            if ((FCriteria & (8)) == (8)) 
            {
                boolean match = curCert.getPublicKeyAlgorithm() == FPublicKeyAlgorithm;
                if (!match && (short)(FOptions & (2)) == (2))
                    continue;
                if (criteriaResult || match)
                    criteriaResult = true;
            }
            if ((FCriteria & (16)) == (16)) 
            {
                boolean match = curCert.getSignatureAlgorithm() == FSignatureAlgorithm;
                if (!match && (short)(FOptions & (2)) == (2))
                    continue;
                if (criteriaResult || match)
                    criteriaResult = true;
            }
            if ((FCriteria & (32)) == (32)) 
            {
                boolean match;
                // By ordinal: 0 accepts sizes up to FPublicKeySizeMin, 1 accepts sizes from
                // FPublicKeySizeMax up, and 2 accepts the inclusive range. For example, with Min
                // 1024 and Max 2048, a 2048-bit key matches under 2 and a 4096-bit key does not.
                // Any other ordinal never matches.
                switch (FKeySizeLookupOption.fpcOrdinal()) 
                {
                    case 0:
                        match = curCert.getPublicKeySize() <= FPublicKeySizeMin;
                        break; 
                    case 1:
                        match = curCert.getPublicKeySize() >= FPublicKeySizeMax;
                        break; 
                    case 2:
                        match = !(curCert.getPublicKeySize() > FPublicKeySizeMax || curCert.getPublicKeySize() < FPublicKeySizeMin);
                        break; 
                    default:
                        match = false;
                        break;
                }
                if (!match && (short)(FOptions & (2)) == (2))
                    continue;
                if (criteriaResult || match)
                    criteriaResult = true;
            }
            if ((FCriteria & (64)) == (64)) 
            {
                // Needs the extension flagged by bit 1 of getIncluded; short-circuit evaluation
                // reads the authority key identifier only when that extension is present.
                boolean match = (curCert.getExtensions().getIncluded() & (1)) == (1)
                    && SBBufferUtils.compareContent(FAuthorityKeyIdentifier, curCert.getExtensions().getAuthorityKeyIdentifier().getKeyIdentifier());
                if (!match && (short)(FOptions & (2)) == (2))
                    continue;
                if (criteriaResult || match)
                    criteriaResult = true;
            }
            if ((FCriteria & (128)) == (128)) 
            {
                // Same pattern with bit 2 of getIncluded guarding the subject key identifier.
                boolean match = (curCert.getExtensions().getIncluded() & (2)) == (2)
                    && SBBufferUtils.compareContent(FSubjectKeyIdentifier, curCert.getExtensions().getSubjectKeyIdentifier().getKeyIdentifier());
                if (!match && (short)(FOptions & (2)) == (2))
                    continue;
                if (criteriaResult || match)
                    criteriaResult = true;
            }
            if ((FCriteria & (256)) == (256)) 
            {
                boolean match;
                // Bit 1 of FKeyUsageLookupOptions requires every usage bit set in FKeyUsage to be
                // present. For example, FKeyUsage 5 needs both digital signature and key
                // encipherment, and FKeyUsage 0 reduces to the key usage extension being present.
                // Without that bit, any one requested usage is enough.
                if ((short)(FKeyUsageLookupOptions & (1)) == (1)) 
                {
                    match = (
                        (curCert.getExtensions().getIncluded() & (4)) == (4)
                        && ((FKeyUsage & 1) != 1 || curCert.getExtensions().getKeyUsage().getDigitalSignature())
                        && ((FKeyUsage & 2) != 2 || curCert.getExtensions().getKeyUsage().getNonRepudiation())
                        && ((FKeyUsage & 4) != 4 || curCert.getExtensions().getKeyUsage().getKeyEncipherment())
                        && ((FKeyUsage & 8) != 8 || curCert.getExtensions().getKeyUsage().getDataEncipherment())
                        && ((FKeyUsage & 16) != 16 || curCert.getExtensions().getKeyUsage().getKeyAgreement())
                        && ((FKeyUsage & 32) != 32 || curCert.getExtensions().getKeyUsage().getKeyCertSign())
                        && ((FKeyUsage & 64) != 64 || curCert.getExtensions().getKeyUsage().getCRLSign())
                        && ((FKeyUsage & 128) != 128 || curCert.getExtensions().getKeyUsage().getEncipherOnly())
                        && ((FKeyUsage & 256) != 256 || curCert.getExtensions().getKeyUsage().getDecipherOnly())
                    );
                } 
                else 
                {
                    // the included-extension check only guards the first usage bit
                    match = (
                        ((curCert.getExtensions().getIncluded() & (4)) == (4)
                            && (FKeyUsage & 1) == 1 && curCert.getExtensions().getKeyUsage().getDigitalSignature())
                        || ((FKeyUsage & 2) == 2 && curCert.getExtensions().getKeyUsage().getNonRepudiation())
                        || ((FKeyUsage & 4) == 4 && curCert.getExtensions().getKeyUsage().getKeyEncipherment())
                        || ((FKeyUsage & 8) == 8 && curCert.getExtensions().getKeyUsage().getDataEncipherment())
                        || ((FKeyUsage & 16) == 16 && curCert.getExtensions().getKeyUsage().getKeyAgreement())
                        || ((FKeyUsage & 32) == 32 && curCert.getExtensions().getKeyUsage().getKeyCertSign())
                        || ((FKeyUsage & 64) == 64 && curCert.getExtensions().getKeyUsage().getCRLSign())
                        || ((FKeyUsage & 128) == 128 && curCert.getExtensions().getKeyUsage().getEncipherOnly())
                        || ((FKeyUsage & 256) == 256 && curCert.getExtensions().getKeyUsage().getDecipherOnly())
                    );
                }
                if (!match && (short)(FOptions & (2)) == (2))
                    continue;
                if (criteriaResult || match)
                    criteriaResult = true;
            }
            if ((FCriteria & (512)) == (512)) 
            {
                boolean match = false;
                // Email values come from the subject RDN first; the break leaves only the inner
                // loop, and the outer loop keeps running with match already true.
                TElByteArrayList emails = new TElByteArrayList();
                curCert.getSubjectRDN().getValuesByOID(TByteArrayConst.assign(SBConstants.SB_CERT_OID_EMAIL), emails);
                for (int i = 0; i <= emails.getCount() - 1; i++) 
                {
                    for (int j = 0; j <= FEmailAddresses.getCount() - 1; j++) 
                    {
                        // Each configured address is turned into bytes with bytesOfString and
                        // compared byte for byte with the RDN value.
                        if (SBBufferUtils.compareMem(SBUtils.bytesOfString(FEmailAddresses.getString(j)), emails.getItem(i)))
                        {
                            match = true;
                            break;
                        }
                    }
                }
                // Only when the subject RDN gave no hit and the extension flagged by bit 64 is
                // present are its RFC 822 names compared; null or empty names are skipped.
                if (!match && (curCert.getExtensions().getIncluded() & (64)) == (64))                 
                {
                    for (int i = 0; i <= curCert.getExtensions().getSubjectAlternativeName().getContent().getCount() - 1; i++) 
                    {
                        String rfc822Name = curCert.getExtensions().getSubjectAlternativeName().getContent().getName(i).getRFC822Name();
                        if ((rfc822Name == null ? 0 : rfc822Name.length()) > 0) 
                        {
                            for (int j = 0; j <= FEmailAddresses.getCount() - 1; j++) 
                            {
                                // compareStr returning 0 counts as equality; any other result
                                // moves on to the next address.
                                if (SBStrUtils.compareStr(curCert.getExtensions().getSubjectAlternativeName().getContent().getName(i).getRFC822Name(), FEmailAddresses.getString(j)) != 0)
                                    continue;
                                match = true;
                                break;
                            }
                            if (match)
                                break;
                        }
                    }
                }
                if (!match && (short)(FOptions & (2)) == (2))
                    continue;
                if (criteriaResult || match)
                    criteriaResult = true;
            }
            if ((FCriteria & (1024)) == (1024)) 
            {
                boolean match = SBX509.serialNumberCorresponds(curCert, FSerialNumber);
                if (!match && (short)(FOptions & (2)) == (2))
                    continue;
                if (criteriaResult || match)
                    criteriaResult = true;
            }
            if ((FCriteria & (2048)) == (2048)) 
            {
                boolean match;
                // Hashes the public key blob with FPublicKeyHashAlgorithm and compares the digest
                // to FPublicKeyHash.
                byte[] mdValue = SBUtils.emptyArray();
                {
                    TElHashFunction md = null;
                    try 
                    {
                        md = new TElHashFunction(FPublicKeyHashAlgorithm, (TElCustomCryptoProvider) null);
                        try
                        {
                            int size = 0;
                            byte[][] probeBufRef = new byte[1][];
                            probeBufRef[0] = mdValue;
                            int[] probeSizeRef = new int[1];
                            probeSizeRef[0] = size;
                            // The first call, with an empty buffer, only reports the needed size
                            // through probeSizeRef; the buffer is then sized to that length and
                            // the second call fills it.
                            curCert.getPublicKeyBlob(probeBufRef, probeSizeRef);
                            mdValue = probeBufRef[0];
                            size = probeSizeRef[0];
                            mdValue = (byte[])(system.fpc_setlength_dynarr_generic(mdValue, new byte[size], false, true));
                            {
                                byte[][] bufRef = new byte[1][];
                                bufRef[0] = mdValue;
                                int[] sizeRef = new int[1];
                                sizeRef[0] = size;
                                curCert.getPublicKeyBlob(bufRef, sizeRef);
                                mdValue = bufRef[0];
                                size = sizeRef[0];
                            }
                            // Only the size bytes reported by the filling call are hashed, and
                            // finish then replaces the blob in mdValue with the digest.
                            md.update(mdValue, 0, size);
                            mdValue = md.finish();
                        }
                        finally 
                        {
                            {
                                // The hash object is freed in finally, so it is released whether
                                // hashing succeeds or throws.
                                Object[] mdRef = new Object[1];
                                mdRef[0] = md;
                                SBUtils.freeAndNil(mdRef);
                                md = (TElHashFunction)(mdRef[0]);
                            }
                        }
                    } 
                    catch (java.lang.Exception __e) 
                    {
                        // The handler decides whether the error propagates; if it returns false
                        // the exception is dropped, and the comparison below runs on mdValue as it
                        // stood at that point.
                        if (SBBaseClasses.defaultExceptionHandler(__e, getInternalObjectID()))
                        throw __e;
                    }
                }
                match = SBBufferUtils.compareContent(mdValue, FPublicKeyHash);
                if (!match && (short)(FOptions & (2)) == (2))
                    continue;
                if (criteriaResult || match)
                    criteriaResult = true;
            }
            if ((FCriteria & (4096)) == (4096)) 
            {
                boolean match;
                // Same probe, size and fill sequence as the public key hash, but over the whole
                // certificate encoding from saveToBuffer, hashed with FCertificateHashAlgorithm
                // and compared to FCertificateHash.
                byte[] mdValue = SBUtils.emptyArray();
                {
                    TElHashFunction md = null;
                    try 
                    {
                        md = new TElHashFunction(FCertificateHashAlgorithm, (TElCustomCryptoProvider) null);
                        try
                        {
                            int size = 0;
                            byte[][] probeBufRef = new byte[1][];
                            probeBufRef[0] = mdValue;
                            int[] probeSizeRef = new int[1];
                            probeSizeRef[0] = size;
                            curCert.saveToBuffer(probeBufRef, probeSizeRef);
                            mdValue = probeBufRef[0];
                            size = probeSizeRef[0];
                            mdValue = (byte[])(system.fpc_setlength_dynarr_generic(mdValue, new byte[size], false, true));
                            {
                                byte[][] bufRef = new byte[1][];
                                bufRef[0] = mdValue;
                                int[] sizeRef = new int[1];
                                sizeRef[0] = size;
                                curCert.saveToBuffer(bufRef, sizeRef);
                                mdValue = bufRef[0];
                                size = sizeRef[0];
                            }
                            md.update(mdValue, 0, size);
                            mdValue = md.finish();
                        }
                        finally 
                        {
                            {
                                Object[] mdRef = new Object[1];
                                mdRef[0] = md;
                                SBUtils.freeAndNil(mdRef);
                                md = (TElHashFunction)(mdRef[0]);
                            }
                        }
                    } 
                    catch (java.lang.Exception __e) 
                    {
                        if (SBBaseClasses.defaultExceptionHandler(__e, getInternalObjectID()))
                        throw __e;
                    }
                }
                match = SBBufferUtils.compareContent(mdValue, FCertificateHash);
                if (!match && (short)(FOptions & (2)) == (2))
                    continue;
                if (criteriaResult || match)
                    criteriaResult = true;
            }
            // Reached only when no AND-mode check skipped the certificate. In OR mode this needs
            // at least one match; in AND mode every enabled check has passed.
            if (criteriaResult)
                return FLastIndex;
        }
        return Result;
    }

    public TElUniversalCertificateLookup() 
    {
    }

    /**
     * Passes the owner to the base constructor; no lookup state is set here.
     */
    public TElUniversalCertificateLookup(TSBBaseObject AOwner) 
    {
        super(AOwner);
    }

    public static void fpc_init_typed_consts_helper() 
    {
    }
    
    /**
     * Runs the empty helper once when the class is loaded.
     */
    static 
    {
        fpc_init_typed_consts_helper();
    }

}
