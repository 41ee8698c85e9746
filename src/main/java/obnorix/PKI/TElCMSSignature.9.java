package obnorix.PKI;

import java.util.Date;

import org.freepascal.rtl.TObject;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElAbstractCRL;
import obnorix.Base.TElCertificateLookup;
import obnorix.Base.TElOCSPResponse;
import obnorix.Base.TElOCSPSingleResponse;
import obnorix.Base.TElRevocationItem;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCMSAdvancedSignatureValidity;
import obnorix.Base.TSBCMSCertificateNeededEvent;
import obnorix.Base.TSBCertificateValidity;

/**
 * Validates a CMS signature's certificates against CRLs and OCSP responses, using only this
 * object's stored revocation values plus CRL, OCSP and item-validated events raised through
 * CmsNestedVars handlers.
 */
public class TElCMSSignature extends TObject
{

    protected TSBCMSCRLNeededEvent FOnCRLNeeded = new TSBCMSCRLNeededEvent();
    protected TSBCMSOCSPResponseNeededEvent FOnOCSPResponseNeeded = new TSBCMSOCSPResponseNeededEvent();
    protected TSBCMSItemValidatedEvent FOnItemValidated = new TSBCMSItemValidatedEvent();


    /**
     * Forwards a child's CRL request to this object's own event, passing this object as sender in
     * place of the child; returns null when no handler is assigned.
     */
    protected final TElAbstractCRL handleChildrenCRLNeeded(  TObject sender,   TElCMSCRLValidatedID id,   TElX509Certificate certificate)
    {
        TElAbstractCRL Result = null;
        if (FOnCRLNeeded.method.code != null)
            Result = FOnCRLNeeded.invoke(this, id, certificate);
        return Result;
    }

    protected final TElOCSPResponse handleChildrenOCSPResponseNeeded(  TObject sender,   TElCMSOCSPResponsesID id,   TElX509Certificate certificate)
    {
        TElOCSPResponse Result = null;
        if (FOnOCSPResponseNeeded.method.code != null)
            Result = FOnOCSPResponseNeeded.invoke(this, id, certificate);
        return Result;
    }

    protected final void handleChildrenItemValidated(  TObject sender,   TSBCMSItemType itemType,    TObject item,   TSBBoolean valid)
    {
        if (FOnItemValidated.method.code != null)
            FOnItemValidated.invoke(this, itemType, item, valid);
    }

    /**
     * Reports each CRL or OCSP response that was checked, with its validity, to the handler in
     * vars; does nothing when none is assigned.
     */
    public static final void doValidateItem(CmsNestedVars vars,   TSBCMSItemType itemType,    TObject item,   TSBBoolean valid)
    {
        if (vars.ItemValidatedHandler.method.code != null)
            vars.ItemValidatedHandler.invoke(vars.owner, itemType, item, valid);
    }

    /**
     * Stored CRLs are searched first, and the first one matching id wins. Only if none matches is
     * the handler asked. A CRL it returns that does not match id is dropped, so the result is
     * either null or matches id.
     */
    public static final TElAbstractCRL findCRLByID(CmsNestedVars vars,   TElCMSCRLValidatedID id, TElX509Certificate certificate)
    {
        TElAbstractCRL Result;
        int CrlCount;
        int i;

        Result = null;
        for (i = 0, CrlCount = vars.owner.getRevocationValues().getCRLCount(); i < CrlCount; i++)
        {
            if (id.crlMatches(vars.owner.getRevocationValues().getCRL(i)))
            {
                Result = vars.owner.getRevocationValues().getCRL(i);
                return Result;
            }
        }

        if (Result == null)
        {
            if (vars.CRLNeededHandler.method.code != null)
            {
                Result = vars.CRLNeededHandler.invoke(vars.owner, id, certificate);
                if ((Result != null) && (!id.crlMatches(Result)))
                    Result = null;
            }
        }
        return Result;
    }

    /**
     * Same order as findCRLByID: stored responses first, then the handler, whose answer is kept
     * only if it matches id.
     */
    public static final TElOCSPResponse findOCSPByID(CmsNestedVars vars,   TElCMSOCSPResponsesID id, TElX509Certificate certificate)
    {
        TElOCSPResponse Result;
        int OcspCount;
        int i;

        for (i = 0, OcspCount = vars.owner.getRevocationValues().getOCSPResponseCount(); i < OcspCount; i++)
        {
            if (id.ocspResponseMatches(vars.owner.getRevocationValues().getOCSPResponse(i)))
            {
                Result = vars.owner.getRevocationValues().getOCSPResponse(i);
                return Result;
            }
        }

        Result = null;
        if (Result == null)
        {
            if (vars.OCSPResponseNeededHandler.method.code != null)
            {
                Result = vars.OCSPResponseNeededHandler.invoke(vars.owner, id, certificate);
                if ((Result != null) && (!id.ocspResponseMatches(Result)))
                    Result = null;
            }
        }
        return Result;
    }

    /**
     * Returns true only when the CRL is valid and does not list certificateIn, and the caller may
     * stop looking. When certificateIn is listed, valid is true only if the revocation date is at
     * or before latestUpdateRef[0]; latestUpdateRef is a one-element array so the new date reaches
     * the caller.
     */
    public static final boolean checkCertAgainstCRL(CmsNestedVars vars,   TElX509Certificate certificateIn,   TElX509Certificate certificate, TElAbstractCRL crl,
                    Date[] latestUpdateRef,   TSBBoolean valid)
    {
        boolean Result;
        TElRevocationItem item;
        TSBBoolean itemValid = new TSBBoolean();

        Result = false;
        // valid starts false so every early exit reports it as not set.
        TSBBoolean.assign(false).fpcDeepCopy(valid);

        TSBBoolean.assign(crl.validate(certificate) == 0).fpcDeepCopy(itemValid);
        // With option bit 4 set, a CRL also counts only if its thisUpdate falls strictly inside
        // the certificate's validity period.
        if ((TSBBoolean.assign(itemValid)) && ((short)(vars.Options & 4) == 4))
            TSBBoolean.assign((crl.getThisUpdate().compareTo(certificate.getValidFrom()) > 0) && (crl.getThisUpdate().compareTo(certificate.getValidTo()) < 0)).fpcDeepCopy(itemValid);

        doValidateItem(vars, TSBCMSItemType.citCRL, crl, itemValid);

        if (TSBBoolean.assign(itemValid))
        {
            item = crl.getCertItem(certificateIn);
            // With bit 4 set, a CRL issued no later than the latest update already seen takes this
            // branch. If it does not list the certificate, nothing is changed and the result stays
            // false.
            if (((crl.getThisUpdate().compareTo(latestUpdateRef[0]) <= 0) && ((short)(vars.Options & 4) != 0)) || (item != null))
            {
                if (item != null)
                {
                    TSBBoolean.assign(item.getRevocationDate().compareTo(latestUpdateRef[0]) <= 0).fpcDeepCopy(valid);
                    latestUpdateRef[0] = crl.getThisUpdate();
                    SBUtils.freeAndNil(new Object[] {item});
                }
            }
            else
            {
                // A newer CRL that does not list the certificate moves latestUpdateRef[0] forward
                // to its thisUpdate.
                latestUpdateRef[0] = crl.getThisUpdate();
                Result = true;
            }
        }

        return Result;
    }

    /**
     * Checks certificateIn against one OCSP response and verifies its responder. The response's
     * own certificate-needed handler is swapped for vars.CertNeededHandler for the duration and
     * always restored in the finally block, even when validation throws.
     */
    public static final boolean checkCertAgainstOCSPResponse(CmsNestedVars vars,   TElX509Certificate certificateIn,   TElX509Certificate certificate, TElOCSPResponse response, int level,
                    Date[] latestUpdateRef,   TSBBoolean valid)
    {
        boolean Result;
        int i;
        TElCertificateLookup lookup = null;
        TSBCMSCertificateNeededEvent internalHandler = new TSBCMSCertificateNeededEvent();
        TElOCSPSingleResponse sresp = null;
        TElX509Certificate respcert = null;
        byte[] respCertHash = SBUtils.emptyArray();
        byte[] certHash = SBUtils.emptyArray();
        TSBBoolean itemValid = new TSBBoolean();

        Result = false;
        TSBBoolean.assign(false).fpcDeepCopy(valid);

        response.getOnCertificateNeeded().fpcDeepCopy(internalHandler);
        try
        {
            response.setOnCertificateNeeded(vars.CertNeededHandler);
            TSBBoolean.assign(response.validate().fpcOrdinal() == 0).fpcDeepCopy(itemValid);
            // Option bit 4 holds producedAt strictly inside the certificate's validity period, as
            // thisUpdate is for CRLs.
            if ((TSBBoolean.assign(itemValid)) && ((short)(vars.Options & 4) == 4))
                TSBBoolean.assign((response.getProducedAt().compareTo(certificate.getValidFrom()) > 0) && (response.getProducedAt().compareTo(certificate.getValidTo()) < 0)).fpcDeepCopy(itemValid);
            doValidateItem(vars, TSBCMSItemType.citOCSPResponse, response, itemValid);

            if (TSBBoolean.assign(itemValid))
            {
                // A negative index means the response has no entry for this certificate, and the
                // result stays false.
                i = response.findResponse(certificateIn, certificate);
                if (i >= 0)
                {
                    sresp = response.getResponse(i);
                    // Status 0 is accepted when latestUpdateRef[0] is at or before thisUpdate, or
                    // when option bit 4 is clear. It is also accepted when latestUpdateRef[0] lies
                    // after thisUpdate and before a nextUpdate that is set; the OADate 0 date
                    // stands for "not set". Status 1 passes in both time orders, so any revoked
                    // entry goes on to the responder check.
                    if (((sresp.getCertStatus() == 0)
                            && ((((latestUpdateRef[0].compareTo(sresp.getThisUpdate()) > 0) && (sresp.getNextUpdate().compareTo(SBDateUtils.dateTimeFromOADate(0d)) != 0) && (latestUpdateRef[0].compareTo(sresp.getNextUpdate()) < 0))
                            || (latestUpdateRef[0].compareTo(sresp.getThisUpdate()) <= 0) || ((short)(vars.Options & 4) == 0)))) || ((sresp.getCertStatus() == 1) 
                            && (sresp.getRevocationTime().compareTo(latestUpdateRef[0]) > 0)) || ((sresp.getCertStatus() == 1) && (sresp.getRevocationTime().compareTo(latestUpdateRef[0]) <= 0)))
                    {
                        // find the responder certificate
                        lookup = new TElCertificateLookup(null);
                        try
                        {
                            // Criteria bit 0x800 matches by public key hash and bit 2 by subject
                            // name. Each is added only when the responder ID carries that field.
                            lookup.setCriteria( 0);
                            lookup.setOptions((short) 2);

                            byte[] keyHash = response.getResponderID().getSHA1KeyHash();
                            if ((keyHash != null ? keyHash.length : 0) > 0)
                            {
                                lookup.setCriteria( lookup.getCriteria() | 0x800);
                                lookup.setPublicKeyHash(response.getResponderID().getSHA1KeyHash());
                                lookup.setPublicKeyHashAlgorithm(28929);
                            }

                            if (response.getResponderID().getName().getCount() >  0)
                            {
                                lookup.setCriteria(2 | lookup.getCriteria());
                                lookup.getSubjectRDN().assign(response.getResponderID().getName());
                            }

                            // The owner's internal storage is searched before the certificates
                            // embedded in the response.
                            i = vars.owner.FInternalCertStorage.findFirst(lookup);
                            if (i < 0)
                            {
                                i = response.getCertificates().findFirst(lookup);
                                if (i >= 0)
                                    respcert = response.getCertificates().getCertificate(i);
                            }
                            else
                                respcert = vars.owner.FInternalCertStorage.getCertificate(i);
                        }
                        finally
                        {
                            SBUtils.freeAndNil(new Object[] {lookup});
                        }

                        if (respcert != null)
                        {
                            respCertHash = SBBufferUtils.digestToByteArray160(respcert.getHashSHA1());
                            certHash = SBBufferUtils.digestToByteArray160(certificate.getHashSHA1());
                            // If the responder certificate is the certificate under check, matched
                            // by size and SHA-1, it is accepted without building its chain. This
                            // avoids validating a chain against itself. Otherwise its chain must
                            // validate as of producedAt.
                            if ((certificate.getCertificateSize() != respcert.getCertificateSize()) || (!SBBufferUtils.compareContent(respCertHash ,  certHash)))
                                Result = validateChain(vars, respcert, false, level, response.getProducedAt()).fpcOrdinal() == 0;
                            else
                                Result = true;

                            SBUtils.releaseArrays(new byte[][] {respCertHash}, new byte[][] {certHash});

                            // valid becomes true only for a verified revocation dated at or before
                            // latestUpdateRef[0]. Unlike the CRL path, latestUpdateRef is never
                            // advanced here.
                            if ((Result) && (sresp.getCertStatus() == 1) && (sresp.getRevocationTime().compareTo(latestUpdateRef[0]) <= 0))
                            {
                                TSBBoolean.assign(true).fpcDeepCopy(valid);
                                Result = true;
                            }
                        }
                    }
                }
            }
        }
        finally
        {
            response.setOnCertificateNeeded(internalHandler);
        }

        return Result;
    }

    /**
     * Runs vars.Validator at the current time and turns its outcome into a signature validity. The
     * raw validity, reason flags and log are kept on the owner for later inspection.
     */
    public static final TSBCMSAdvancedSignatureValidity validateChainWithValidator(CmsNestedVars vars,   TElX509Certificate certificate)
    {
        TSBCMSAdvancedSignatureValidity Result;
        TElX509CertificateValidateResult res;
        int i;

        Result = TSBCMSAdvancedSignatureValidity.casvValid;
        TSBCertificateValidity valRes = TSBCertificateValidity.cvOk;
        res = new TElX509CertificateValidateResult();
        try
        {
            vars.Validator.validate(certificate, null, true, new Date(), res);
            valRes = res.Validity;
            i = res.Reason;
        }
        finally
        {
            SBUtils.freeAndNil(new Object[] {res});
        }

        // map the validator outcome and its reason flags to a signature validity
        switch (valRes.fpcOrdinal())
        {
            case 0:

                Result = TSBCMSAdvancedSignatureValidity.casvValid;
                break;

            case 1:

                Result = TSBCMSAdvancedSignatureValidity.casvUntrustedCA;
                break;

            // Outcomes 2 and 4 look at the reason flags in a fixed order, and the first set bit
            // wins. For example, reason 0x0A (bits 2 and 8) gives casvCertificateRevoked, not
            // casvCertificateExpired. Outcome 4 with none of these bits set falls back to
            // casvIncompleteChain.
            case 2:
            case 4:

                if ((i & 1) == 1)
                    Result = TSBCMSAdvancedSignatureValidity.casvCertificateCorrupted;
                else if ((i & 2) == 2)
                    Result = TSBCMSAdvancedSignatureValidity.casvCertificateRevoked;
                else if ((i & 8) == 8)
                    Result = TSBCMSAdvancedSignatureValidity.casvCertificateExpired;
                else if ((i & 0x10) == 0x10)
                    Result = TSBCMSAdvancedSignatureValidity.casvSignatureCorrupted;
                else if ((i & 0x20) == 0x20)
                    Result = TSBCMSAdvancedSignatureValidity.casvIncompleteChain;
                else if ((i & 0x40) == 0x40)
                    Result = TSBCMSAdvancedSignatureValidity.casvUntrustedCA;
                else if ((i & 0x80) == 0x80)
                    Result = TSBCMSAdvancedSignatureValidity.casvRevInfoNotFound;
                else if ((i & 0x400) == 0x400)
                    Result = TSBCMSAdvancedSignatureValidity.casvCertificateMalformed;
                else if ((i & 0x800) == 0x800)
                    Result = TSBCMSAdvancedSignatureValidity.casvCertificateRevoked;
                else if (valRes.fpcOrdinal() == 4)
                    Result = TSBCMSAdvancedSignatureValidity.casvIncompleteChain;
                else
                    Result = TSBCMSAdvancedSignatureValidity.casvUnknown;
                break;

            default:

                Result = TSBCMSAdvancedSignatureValidity.casvFailure;
                break;
        }

        vars.owner.FValLastValidity = valRes;
        vars.owner.FValLastReason = i;
        vars.owner.FValLastLog = vars.Validator.getInternalLogger().getLog().getText();
        return Result;
    }

}
