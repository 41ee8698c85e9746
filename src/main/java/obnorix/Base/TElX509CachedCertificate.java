/*
 * Extends a certificate with a list of past validation results, which it frees on Destroy and on
 * removal. addValidationResult either merges a result into a stored one with equal parameters or
 * appends it. isRevoked and isPermanentlyInvalid inspect the first stored result.
 * findResultByValidityMoment searches for a result validated shortly before a given moment.
 */
package obnorix.Base;

public class TElX509CachedCertificate extends TElX509Certificate
{
    
    protected ArrayList FValidationResults = new ArrayList();

    
    /**
     * Any index outside the list, including every index on an empty list, gives null instead of
     * throwing.
     */
    protected final TElX509CertificateValidationResult  getValidationResult(int index)
    {
        if ( (index < 0) || (FValidationResults.getCount() <= index) )
            return null;
        else
            return (TElX509CertificateValidationResult) FValidationResults.getItem(index);
    }

    
    public void Destroy()
    {
        TElX509CertificateValidationResult vr;
        Object[] buf;
        int last;
        int i;
        
        last = FValidationResults.getCount() - 1;
        if (last >= 0)
        {
            i = -1;
            do
            {
                i++;
                buf = new Object[1];
                buf[0] = (TElX509CertificateValidationResult) FValidationResults.getItem(i);
                SBUtils.freeAndNil(buf);
                vr = (TElX509CertificateValidationResult) buf[0];
            }
            while (! (last <= i));
        }
        buf = new Object[1];
        buf[0] = FValidationResults;
        SBUtils.freeAndNil(buf);
        FValidationResults = (ArrayList) buf[0];
        super.Destroy();
    }

    
    public final int getValidationResultCount()
    {
        int result;
        result = FValidationResults.getCount();
        return result;
    }

    
    public final int addValidationResult(TElX509CertificateValidationResult vr)
    {
        int result;
        int last;
        int i;
        result = -1;
        last = FValidationResults.getCount() - 1;
        if (last >= 0)
        {
            i = -1;
            do
            {
                i++;
                // On a match, the stored result takes vr's validity, reason and time, vr itself is
                // not stored, and -1 is returned instead of an index.
                if (vr.equalParams((TElX509CertificateValidationResult) FValidationResults.getItem(i)))
                {
                    getValidationResults(i).setValidity(vr.getValidity());
                    getValidationResults(i).setReason(vr.getReason());
                    getValidationResults(i).setLastValidatedTime(vr.getLastValidatedTime());
                    return result;
                }
            }
            while (! (last <= i));
        }
        // Once appended, vr is freed by this object in Destroy or removeValidationResult.
        result = FValidationResults.add_2(vr);
        return result;
    }

    
    public final void removeValidationResult(int index)
    {
        TElX509CertificateValidationResult vr;
        Object[] buf;
        // Indices outside the list are ignored without error.
        if ( (index >= 0) && (FValidationResults.getCount() > index) )
        {
            vr = (TElX509CertificateValidationResult) FValidationResults.getItem(index);
            FValidationResults.removeAt(index);
            buf = new Object[1];
            buf[0] = vr;
            SBUtils.freeAndNil(buf);
            vr = (TElX509CertificateValidationResult) buf[0];
        }
    }

    
    public final boolean isRevoked(java.util.Date when)
    {
        boolean result;
        result = false;
        // True only when the first result is invalid, was validated before when, and has bit 2 set
        // in its reason.
        if ( (getValidationResults(0).getValidity().fpcOrdinal() == TSBCertificateValidity.cvInvalid.fpcOrdinal())
            && (SBDateUtils.dateTimeCompare(getValidationResults(0).getLastValidatedTime(), when) < 0)
            && 0 != ((getValidationResults(0).getReason() & 2)) )
            result = true;
        return result;
    }

    
    public final boolean isPermanentlyInvalid()
    {
        boolean result;
        result = false;
        // Requires exactly one stored result, which must be invalid with bit 1 set in its reason.
        if ( (getValidationResultCount() == 1)
            && (getValidationResults(0).getValidity().fpcOrdinal() == TSBCertificateValidity.cvInvalid.fpcOrdinal()) )
        {
            if ( (0 != ((getValidationResults(0).getReason() & 1)))
                || (0 != ((getValidationResults(0).getReason() & 1))) )
                result = true;
        }
        return result;
    }

    
    public final TElX509CertificateValidationResult findResultByValidityMoment(java.util.Date when, int epsilon)
    {
        TElX509CertificateValidationResult result;
        int last;
        int idx;
        result = null;
        last = FValidationResults.getCount() - 1;
        if (last >= 0)
        {
            idx = -1;
            do
            {
                idx++;
                // Picks the first result in list order with a non-empty time t such that t <= when
                // < t + epsilon milliseconds. With t at 10:00:00 and epsilon 5000, a moment of
                // 10:00:04 matches and 10:00:05 does not.
                if ( (!SBDateUtils.isEmptyDateTime(getValidationResults(idx).getLastValidatedTime()))
                    && (SBDateUtils.dateTimeCompare(when, getValidationResults(idx).getLastValidatedTime()) >= 0)
                    && (SBDateUtils.dateTimeCompare(when, SBDateUtils.dateTimeAddMillis(getValidationResults(idx).getLastValidatedTime(), epsilon)) < 0) )
                {
                    result = getValidationResults(idx);
                    break;
                }
            }
            while (! (last <= idx));
        }
        return result;
    }

    public TElX509CachedCertificate(TSBBaseObject tmpdyn)
    {
        // The argument is not used; both constructors build the same empty cache.
        super();
    }

    public TElX509CachedCertificate()
    {
        super();
    }

    static {
        fpc_init_typed_consts_helper();
    }
    public static void fpc_init_typed_consts_helper() {
    }

    public final TElX509CertificateValidationResult getValidationResults(int index)
    {
        return getValidationResult(index);
    }
}
