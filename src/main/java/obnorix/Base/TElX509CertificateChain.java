/*
 * Holds an ordered certificate chain in which each new certificate must be the issuer of the one
 * before it. A match means the new subject RDN equals the issuer RDN of the current last entry.
 * Certificates are copied on add when FCloneCertificates is true, and only in that mode does
 * Destroy free them. validate walks the list from its first entry, checking each certificate's
 * dates and its signature against the next entry, and treats a self-signed last entry as the root.
 */
package obnorix.Base;

public class TElX509CertificateChain extends TSBBaseObject
{
    
    protected ArrayList FCertificates = new ArrayList();

    
    /**
     * Read at each add and again in Destroy, so changing it after certificates are added changes
     * which entries Destroy frees.
     */
    protected boolean FCloneCertificates = true;

    
    protected final void doAdd(TElX509Certificate certificate)
    {
        TElX509Certificate cl;
        // In both modes the stored certificate gets FChain pointing at this chain; in cloning mode
        // the stored object is a new copy.
        if (!FCloneCertificates)
        {
            certificate.FChain = this;
            FCertificates.add_2(certificate);
        }
        else
        {
            cl = new TElX509Certificate(null);
            certificate.clone(cl, true);
            cl.FChain = this;
            FCertificates.add_2(cl);
        }
    }

    
    public final boolean add(TElX509Certificate certificate)
    {
        boolean result;
        result = false;
        if (certificate != null)
        {
            // The first certificate is accepted without a check; each later one is rejected with
            // false unless its subject RDN equals the last entry's issuer RDN.
            if (FCertificates.getCount() > 0)
            {
                if (! SBRDN.compareRDN(((TElX509Certificate) FCertificates.getItem(FCertificates.getCount() - 1)).getIssuerRDN(), certificate.getSubjectRDN()))
                {
                    return result;
                }
            }
            doAdd(certificate);
            result = true;
        }
        return result;
    }

    
    public final boolean add(TElX509Certificate certificate, boolean skipChainCheck)
    {
        boolean result;
        result = false;
        // Passing true appends without either the null check or the issuer check.
        if (!skipChainCheck)
        {
            if (certificate == null)
                return result;
            if (FCertificates.getCount() > 0)
            {
                if (! SBRDN.compareRDN(((TElX509Certificate) FCertificates.getItem(FCertificates.getCount() - 1)).getIssuerRDN(), certificate.getSubjectRDN()))
                {
                    return result;
                }
            }
        }
        doAdd(certificate);
        result = true;
        return result;
    }

    
    public final TElX509Certificate  getCertificate(int index)
    {
        return (TElX509Certificate) FCertificates.getItem(index);
    }

    
    public void Destroy()
    {
        Object[] buf;
        TElX509Certificate cert;
        // Entries are removed from the end, and each is freed only in cloning mode, because
        // otherwise the chain did not create it.
        while (FCertificates.getCount() > 0)
        {
            cert = (TElX509Certificate) FCertificates.getItem(FCertificates.getCount() - 1);
            if (FCloneCertificates)
            {
                buf = new Object[1];
                buf[0] = cert;
                SBUtils.freeAndNil(buf);
                cert = (TElX509Certificate) buf[0];
            }
            FCertificates.removeAt(FCertificates.getCount() - 1);
        }
        buf = new Object[1];
        buf[0] = FCertificates;
        SBUtils.freeAndNil(buf);
        FCertificates = (ArrayList) buf[0];
        super.Destroy();
    }

    
    public final boolean getComplete()
    {
        boolean result;
        result = false;
        // Complete means the chain is non-empty and its last entry is self-signed, so an empty
        // chain is never complete.
        if (getCount() > 0)
        {
            if (getCertificate(getCount() - 1).getSelfSigned())
                result = true;
            else
                ;
        }
        else
            ;
        return result;
    }

    
    public final int getCount()
    {
        int result;
        result = FCertificates.getCount();
        return result;
    }

    
    public final TElCertificateValidityInfo validate(java.util.Date when)
    {
        TElCertificateValidityInfo result;
        int[] buf;
        TSBCertificateValidity a0;
        buf = new int[1];
        result = new TElCertificateValidityInfo();
        buf[0] = result.Reason;
        // Delegates with checkRevocation false and packs the validity and reason into one object.
        a0 = validate(buf, when);
        result.Reason = buf[0];
        result.Validity = a0;
        return result;
    }

    
    public final TElCertificateValidityInfo validate(boolean checkRevocation, java.util.Date when)
    {
        TElCertificateValidityInfo result;
        int[] buf;
        TSBCertificateValidity a0;
        buf = new int[1];
        result = new TElCertificateValidityInfo();
        buf[0] = result.Reason;
        a0 = validate(buf, checkRevocation, when);
        result.Reason = buf[0];
        result.Validity = a0;
        return result;
    }

    
    public final TSBCertificateValidity validate(int[] reason, java.util.Date when)
    {
        TSBCertificateValidity result;
        int[] buf;
        result = TSBCertificateValidity.cvOk;
        buf = new int[1];
        buf[0] = reason[0];
        result = validate(buf, false, when);
        reason[0] = buf[0];
        return result;
    }

    
    public final TSBCertificateValidity validate(int[] reason, boolean checkRevocation, java.util.Date when)
    {
        TSBCertificateValidity result;
        TSBCertificateValidity curResult;
        TElX509Certificate cert;
        double dWhen;
        double dIssued;
        double dExpires;
        int last;
        int i;
        result = TSBCertificateValidity.cvOk;
        curResult = TSBCertificateValidity.cvOk;
        // Reason is a bit set: 32 stays set until a verdict is reached, 4 marks a certificate not
        // yet valid, 8 an expired one, and 16 a failed signature check. An empty chain returns
        // cvOk with reason 32.
        reason[0] = 32;
        dWhen = SBDateUtils.dateTimeToOADate(when);
        // A when that converts to 0 means the current UTC time is used.
        if (0 == dWhen)
            dWhen = SBDateUtils.dateTimeToOADate(SBDateUtils.utcNow());
        last = FCertificates.getCount() - 1;
        if (last >= 0)
        {
            i = -1;
            do
            {
                i++;
                cert = (TElX509Certificate) FCertificates.getItem(i);
                dIssued = SBDateUtils.dateTimeToOADate(cert.getValidFrom());
                dExpires = SBDateUtils.dateTimeToOADate(cert.getValidTo());
                if (dIssued > dWhen)
                {
                    reason[0] = reason[0] | 4;
                    curResult = TSBCertificateValidity.cvInvalid;
                }
                if (dExpires < dWhen)
                {
                    reason[0] = reason[0] | 8;
                    curResult = TSBCertificateValidity.cvInvalid;
                }
                // Any date failure ends the walk at once with cvInvalid, so later certificates are
                // not examined.
                if (curResult.fpcOrdinal() == TSBCertificateValidity.cvInvalid.fpcOrdinal())
                {
                    result = curResult;
                    reason[0] = reason[0] & (~32);
                    return result;
                }
                // The last entry has no issuer in the list, so it is judged only when self-signed;
                // otherwise the result from the previous step stands. A single entry that is not
                // self-signed returns cvOk with reason still 32.
                if (FCertificates.getCount() - 1 <= i)
                {
                    if (cert.getSelfSigned())
                    {
                        result = curResult;
                        if (result != TSBCertificateValidity.cvInvalid)
                            result = TSBCertificateValidity.cvSelfSigned;
                        reason[0] = reason[0] & (~32);
                        // The root's own signature check runs; if it fails, the result becomes
                        // cvInvalid with bit 16 set.
                        if (! cert.validate())
                        {
                            result = TSBCertificateValidity.cvInvalid;
                            reason[0] = reason[0] | 16;
                        }
                        else
                            ;
                    }
                    else
                        ;
                }
                else
                {
                    // Each entry before the last is verified against the next one as its CA. For a
                    // leaf, intermediate and root that are all in date and correctly signed, steps
                    // 0 and 1 give cvOk with reason 0, and step 2 ends with cvSelfSigned.
                    if (!cert.validateWithCA((TElX509Certificate) FCertificates.getItem(i + 1)))
                    {
                        result = TSBCertificateValidity.cvInvalid;
                        reason[0] = reason[0] | 16;
                        reason[0] = reason[0] & (~32);
                        return result;
                    }
                    else
                    {
                        reason[0] = reason[0] & (~16);
                        reason[0] = reason[0] & (~32);
                        result = TSBCertificateValidity.cvOk;
                    }
                }
            }
            while (! (last <= i));
        }
        else
            ;
        return result;
    }

    public TElX509CertificateChain(TSBBaseObject tmpdyn)
    {
        super();
    }

    public TElX509CertificateChain()
    {
        super();
    }

    static {
        fpc_init_typed_consts_helper();
    }
    public static void fpc_init_typed_consts_helper() {
    }

    public boolean getCloneCertificates()
    {
        return FCloneCertificates;
    }

    public void setCloneCertificates(boolean value)
    {
        FCloneCertificates = value;
    }
}
