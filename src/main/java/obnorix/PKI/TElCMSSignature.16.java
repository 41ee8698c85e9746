package obnorix.PKI;

import java.util.Date;

import org.freepascal.rtl.TObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBRDN;
import obnorix.Base.SBUtils;
import obnorix.Base.TElAbstractCRL;
import obnorix.Base.TElCertificateLookup;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElMemoryCRLStorage;
import obnorix.Base.TElOCSPResponse;
import obnorix.Base.TElPKCS7Attributes;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCMSAdvancedSignatureValidity;
import obnorix.Base.TSBCMSCertificateNeededEvent;
import obnorix.Base.TSBCertificateValidity;
import obnorix.Base.TSBProgressEvent;

public class TElCMSSignature extends TObject 
{

    
    protected  TSBCMSBeforeSignEvent FOnBeforeSign;
    
    protected  TSBCMSBeforeVerifyEvent FOnBeforeVerify;
    
    protected  TSBCMSCertificateNeededEvent FOnCertificateNeeded;
    
    protected  TSBCMSCertificateTrustedEvent FOnIsCertificateTrusted;
    
    protected  TSBProgressEvent FOnProgress;
    
    protected  TSBCMSCRLNeededEvent FOnCRLNeeded;
    
    protected  TSBCMSOCSPResponseNeededEvent FOnOCSPResponseNeeded;
    
    protected  TSBCMSItemValidatedEvent FOnItemValidated;
    
    protected  TSBCMSSignatureState FState;
    
    protected  int FPublicKeyAlgorithm;
    
    protected  Date FSigningTime;
    
    protected  byte[] FContentType;
    
    protected  TElCMSSignaturePolicy FSignaturePolicy;
    
    protected  TElCMSSigningCertificate FSigningCertificate;
    
    protected  TElCMSContentHints FContentHints;
    
    protected  byte[] FContentIdentifier; 
    
    protected  TElCMSContentReference FContentReference;
    
    protected  TElCMSCommitmentTypeIndication FCommitmentTypeIndication;
    
    protected  TElCMSSignerLocation FSignerLocation;
    
    protected  TElCMSCertificateRefs FCertificateRefs;
    
    protected  TElCustomCertStorage FCertificateValues;
    
    protected  TElCMSRevocationRefs FRevocationRefs;

    
    protected  TElPKCS7Attributes FCustomSignedAttributes; 
    
    protected  TElPKCS7Attributes FCustomUnsignedAttributes;
    
    protected  TElCMSRevocationValues FRevocationValues;
    
    protected  TElCMSSignerAttributes FSignerAttributes;
    
    protected  TElCMSSignaturePolicyStore FSignaturePolicyStore;
    
    protected  String FMimeType;
    
    protected  boolean FUsePSS;
    
    protected  boolean FUseCachedDigests;
    
    protected  int FFingerprintAlgorithm;
    
    protected  byte[] FMessageDigest;
    
    protected  boolean FAuthenticodeMode;
    
    protected  boolean FLiberalMode;
    
    protected  TSBCMSAdvancedSignatureValidity FLastValidationResult;
    
    protected  int FSigningOptions;
    
    protected  TSBCertificateValidity FValLastValidity;
    
    protected  int FValLastReason;
    
    protected  String FValLastLog;

    
    /**
     * Builds complete-validation refs and, unless OmitValues is set, the matching certificate and
     * revocation values for the signer and its whole chain from CertStorage up to a self-signed
     * root. CertStorage, CRLStorage and OCSPResponses must be non-null. It throws 9284 if the
     * chain cannot be completed and 9283 if a certificate repeats.
     */
    public final void addCompleteValidationData(TElCustomCertStorage CertStorage, TElMemoryCRLStorage CRLStorage, ArrayList OCSPResponses, boolean OmitValues)
    {
        int i = 0;
        int iCert = 0;
        int j = 0;
        int idx = 0;
        ArrayList Certs = null;
        ArrayList CRLLists = null;
        ArrayList OCSPLists = null;
        ArrayList crls = null;
        ArrayList ocsps = null;
        TElCertificateLookup certLookup = null;
        ArrayList processedCerts = null;
        TElX509Certificate issuerCert = null;

    
        // Revocation refs and values are cleared first, so a repeated call replaces the earlier
        // revocation data. FCertificateRefs and FCertificateValues are not cleared here and keep
        // growing on each call.
        FRevocationRefs.clear();
        FRevocationValues.clear();
        FRevocationRefs.setIncluded(false);
        FRevocationValues.setIncluded(false);

        Certs = new ArrayList();
        CRLLists = new ArrayList();
        OCSPLists = new ArrayList();

        try
        {
            certLookup = new TElCertificateLookup(null);
            try
            {
                // Finds the certificate whose subject equals the signer's issuer. Without one in
                // CertStorage the method stops with error 9284 before any data is built.
                certLookup.setOptions((short) 2);
                certLookup.getSubjectRDN().assign(getSigner().getIssuer());
                certLookup.setCriteria(2);
                iCert = CertStorage.findFirst(certLookup);
            }
            finally
            {
                Object[] tmpObject0 = new Object[1];
                tmpObject0[0] = certLookup;
                
                // freeAndNil takes a one-element array so it can set the caller's reference to
                // null. The value is read back so the local variable reflects that.
                SBUtils.freeAndNil(tmpObject0);
                
                certLookup = (TElCertificateLookup)tmpObject0[0];
            }

            if (iCert < 0)
                throw new EElCMSError((int) 9284, "Certificate chain is not complete");

            crls = new ArrayList();
            idx = -1;
            // i only counts the iterations. idx walks the storage upward from 0, so CRLs are
            // gathered in storage order.
            for(i = CRLStorage.getCount()-(1);i>= 0;i--)
            {
                idx++;
                if (SBRDN.compareRDN(CRLStorage.getCRL(idx).getIssuer(), getSigner().getIssuer()))
                    crls.add_2(CRLStorage.getCRL(idx));

            }

            // CRLLists and OCSPLists keep index 0 for the signer's own revocation data and index
            // i+1 for Certs[i]. With a signer and a chain of three certificates, each list holds
            // four entries while Certs holds three.
            CRLLists.add_2(crls);

            // add OCSPs
            ocsps = new ArrayList();
            idx = -1;
            // Keeps only the OCSP responses that contain an entry for the signer as issued by the
            // certificate found above.
            for(i = OCSPResponses.getCount()-(1);i>= 0;i--)
            {
                idx++;
                if (((TElOCSPResponse)(OCSPResponses.getItem(idx))).findResponse(getSigner(), CertStorage.getCertificate(iCert)) >= 0)
                    ocsps.add_2(OCSPResponses.getItem(idx));

            }

            OCSPLists.add_2(ocsps);

            // Iterate the chain
            processedCerts = new ArrayList();
            try
            {
                // Walks from the signer's issuer certificate up the issuer chain. processedCerts
                // catches a certificate that appears a second time, so a looping chain fails with
                // error 9283 instead of running forever.
                while (iCert >= 0)
                {
                    if (processedCerts.indexOf(CertStorage.getCertificate(iCert)) >= 0)
                        throw new EElCMSError((int) 9283, "Bad certificate chain");

                    Certs.add_2(CertStorage.getCertificate(iCert));
                    processedCerts.add_2(CertStorage.getCertificate(iCert));

                    // add CRLs
                    crls = new ArrayList();
                    idx = -1;
                    for(i = CRLStorage.getCount()-(1);i>= 0;i--)
                    {
                        idx++;
                        // CRLs for a chain certificate are matched by that certificate's issuer
                        // RDN, so each list holds the CRLs that could revoke the certificate
                        // itself.
                        if (SBRDN.compareRDN(CRLStorage.getCRL(idx).getIssuer(), CertStorage.getCertificate(iCert).getIssuerRDN()))
                            crls.add_2(CRLStorage.getCRL(idx));

                    }

                    CRLLists.add_2(crls);

                    // find issuer
                    j = CertStorage.getIssuerCertificate(CertStorage.getCertificate(iCert));

                    if (j < 0)
                        issuerCert = null;
                    else
                        issuerCert = CertStorage.getCertificate(j);

                    // add OCSPs
                    ocsps = new ArrayList();
                    idx = -1;
                    for(i = OCSPResponses.getCount()-(1);i>= 0;i--)
                    {
                        idx++;
                        // issuerCert may be null when no issuer was found; the lookup is still run
                        // with null, and the chain is rejected right after the loop.
                        if (((TElOCSPResponse)(OCSPResponses.getItem(idx))).findResponse(CertStorage.getCertificate(iCert), issuerCert) >= 0)
                            ocsps.add_2(OCSPResponses.getItem(idx));

                    }

                    OCSPLists.add_2(ocsps);

                    // Only a self-signed certificate ends the walk normally. If a certificate has
                    // no issuer in CertStorage, j is -1, the loop stops with iCert < 0, and the
                    // check after the loop rejects the chain as incomplete.
                    if (CertStorage.getCertificate(iCert).getSelfSigned())
                        break;

                    iCert = j;
                }
            }
            finally
            {
                Object[] tmpObject1 = new Object[1];
                tmpObject1[0] = processedCerts;
                
                SBUtils.freeAndNil(tmpObject1);
                
                processedCerts = (ArrayList)tmpObject1[0];
            }

            // Self-signed certificate not reached
            if (iCert < 0)
                throw new EElCMSError((int) 9284, "Certificate chain is not complete");

            // All is set, now fill-in the data
            FCertificateRefs.setIncluded(true);
            // The refs are filled only after the whole chain has been checked. An exception above
            // leaves FRevocationRefs cleared and not included, while FCertificateRefs keeps its
            // earlier state.
            FRevocationRefs.setIncluded(true);
            // The first revocation ref always describes the signer, taken from entry 0 of both
            // lists. The loop below adds one certificate ref and one revocation ref per chain
            // certificate, from entry i+1.
            idx = FRevocationRefs.add();
            (FRevocationRefs.getRevocationRef(idx)).import_(((ArrayList)(CRLLists.getItem(0))), ((ArrayList)(OCSPLists.getItem(0))));
            for(i = 0;i<=Certs.getCount()-(1);i++)
            {
                idx = FCertificateRefs.add();
                (FCertificateRefs.getCertID(idx)).import_(((TElX509Certificate)(Certs.getItem(i))), 28929);
                idx = FRevocationRefs.add();
                (FRevocationRefs.getRevocationRef(idx)).import_(((ArrayList)(CRLLists.getItem(i+1))), ((ArrayList)(OCSPLists.getItem(i+1))));
            }

            if (!OmitValues)
            {
                FRevocationValues.setIncluded(true);
                // This reads CRLLists and OCSPLists at iCert, not iCert+1. The values for
                // Certs[iCert] are therefore taken from the entry one position lower, starting
                // with the signer's entry, and the last chain certificate's CRLs and OCSPs are
                // never copied.
                for(iCert = 0;iCert<=Certs.getCount()-(1);iCert++)
                {
                    FCertificateValues.add((TElX509Certificate)(Certs.getItem(iCert)), true);
                    crls = (ArrayList)(CRLLists.getItem(iCert));
                    for(idx = 0;idx<=crls.getCount()-(1);idx++)
                    {
                        i = FRevocationValues.addCRL();
                        (FRevocationValues.getCRL(i)).assign(((TElAbstractCRL)(crls.getItem(idx))));
                    }

                    ocsps = (ArrayList)(OCSPLists.getItem(iCert));
                    for(idx = 0;idx<=ocsps.getCount()-(1);idx++)
                    {
                        i = FRevocationValues.addOCSPResponse();
                        (FRevocationValues.getOCSPResponse(i)).assign(((TElOCSPResponse)(ocsps.getItem(idx))));
                    }

                }

            }

        }
        finally
        {
            Object[] tmpObject2 = new Object[1];
            tmpObject2[0] = Certs;
            
            SBUtils.freeAndNil(tmpObject2);
            
            Certs = (ArrayList)tmpObject2[0];

            Object[] tmpObject3 = new Object[1];
            tmpObject3[0] = CRLLists;
            
            SBUtils.freeAndNil(tmpObject3);
            
            CRLLists = (ArrayList)tmpObject3[0];

            Object[] tmpObject4 = new Object[1];
            tmpObject4[0] = OCSPLists;
            
            SBUtils.freeAndNil(tmpObject4);
            
            OCSPLists = (ArrayList)tmpObject4[0];

        }


    }

    
    /**
     * Adds one revocation ref and, when certificate is non-null, one certificate ref, so callers
     * can build the same data step by step. The first call, made while both ref lists are empty,
     * must pass null so that its revocation data describes the signer, as in
     * addCompleteValidationData.
     */
    public final void addCompleteValidationDataItem(TElX509Certificate certificate, TElMemoryCRLStorage CRLStorage, ArrayList OCSPResponses, boolean OmitValues)
    {
        int i = 0;
        int idx = 0;

        
        FCertificateRefs.setIncluded(true);
        FRevocationRefs.setIncluded(true);
        // Values stay excluded when OmitValues is set, but a call with OmitValues false turns them
        // back on for all earlier items.
        FRevocationValues.setIncluded(!OmitValues);
        // This rejects a certificate on the first call, because the first revocation ref must
        // stand for the signer and not for a chain certificate.
        if ((FCertificateRefs.getCertIDCount() == 0) && (FRevocationRefs.getRefCount() == 0) && !(certificate == null))
            throw new EElCMSError((int) 9224, "Empty certificate object is expected on the first call to this method");

        idx = FRevocationRefs.add();
        (FRevocationRefs.getRevocationRef(idx)).import2(CRLStorage, OCSPResponses);
        if (!(certificate == null))
        {
            idx = FCertificateRefs.add();
            (FCertificateRefs.getCertID(idx)).import_(certificate, 28929);
        }

        if (!OmitValues)
        {
            FRevocationValues.setIncluded(true);
            if (!(certificate == null))
                FCertificateValues.add(certificate, true);

            // All CRLs and OCSP responses passed in are copied without filtering, unlike in
            // addCompleteValidationData. The caller chooses what belongs to this item.
            for(idx = 0;idx<=CRLStorage.getCount()-(1);idx++)
            {
                i = FRevocationValues.addCRL();
                (FRevocationValues.getCRL(i)).assign(CRLStorage.getCRL(idx));
            }

            for(idx = 0;idx<=OCSPResponses.getCount()-(1);idx++)
            {
                i = FRevocationValues.addOCSPResponse();
                (FRevocationValues.getOCSPResponse(i)).assign(((TElOCSPResponse)(OCSPResponses.getItem(idx))));
            }

        }


    }

    
    /**
     * Returns false when the progress handler asked to cancel. With no handler assigned it always
     * returns true.
     */
    protected final boolean doProgress(long progress, long max)
    {
        TSBBoolean cancel = new TSBBoolean();
        
        TSBBoolean.assign(false).fpcDeepCopy(cancel);
        // A handler counts as assigned only when its code pointer is set. The event objects are
        // created in the constructor, so they are never null here.
        if (FOnProgress.method.code != null)
            FOnProgress.invoke(this, progress, max, cancel);

        return TSBBoolean.not(cancel);
    }

    
    protected final void raiseCancelledByUserException() 
    {
        throw new EElCMSError("Cancelled by user");
    }


public static void fpc_init_typed_consts_helper() 
{

}




    
    public boolean getAuthenticodeMode() 
    {
        return  FAuthenticodeMode;
    }

    
    public TElCMSCertificateRefs getCertificateRefs() 
    {
        return  FCertificateRefs;
    }

    
    public TElCustomCertStorage getCertificateValues() 
    {
        return  FCertificateValues;
    }

    
    public TElCMSCommitmentTypeIndication getCommitmentTypeIndication() 
    {
        return  FCommitmentTypeIndication;
    }

    
    public TElCMSContentHints getContentHints() 
    {
        return  FContentHints;
    }

    
    public byte[] getContentIdentifier() 
    {
        return  FContentIdentifier;
    }

    
    public TElCMSContentReference getContentReference() 
    {
        return  FContentReference;
    }

    
    public byte[] getContentType() 
    {
        return  FContentType;
    }

    
    public TElPKCS7Attributes getCustomSignedAttributes() 
    {
        return  FCustomSignedAttributes;
    }

    
    public TElPKCS7Attributes getCustomUnsignedAttributes() 
    {
        return  FCustomUnsignedAttributes;
    }

    
    public int getFingerprintAlgorithm() 
    {
        return  FFingerprintAlgorithm;
    }

    
    public TSBCMSAdvancedSignatureValidity getLastValidationResult() 
    {
        return  FLastValidationResult;
    }

    
    public String getLastValidatorLog() 
    {
        return  FValLastLog;
    }

    
    public int getLastValidatorReason() 
    {
        return  FValLastReason;
    }

    
    public TSBCertificateValidity getLastValidatorValidity() 
    {
        return  FValLastValidity;
    }

    
    public boolean getLiberalMode() 
    {
        return  FLiberalMode;
    }

    
    public byte[] getMessageDigest() 
    {
        return  FMessageDigest;
    }

    
    public String getMimeType() 
    {
        return  FMimeType;
    }

    
    /**
     * Returns a copy of the handler, so changing the returned event does not change the one stored
     * here. Use the setter to replace it.
     */
    public TSBCMSBeforeSignEvent getOnBeforeSign() 
    {
        TSBCMSBeforeSignEvent result = new TSBCMSBeforeSignEvent();
        
        FOnBeforeSign.fpcDeepCopy(result);
        return result;
    }

    
    public TSBCMSBeforeVerifyEvent getOnBeforeVerify() 
    {
        TSBCMSBeforeVerifyEvent result = new TSBCMSBeforeVerifyEvent();
        
        FOnBeforeVerify.fpcDeepCopy(result);
        return result;
    }

    
    public TSBCMSCRLNeededEvent getOnCRLNeeded() 
    {
        TSBCMSCRLNeededEvent result = new TSBCMSCRLNeededEvent();
        
        FOnCRLNeeded.fpcDeepCopy(result);
        return result;
    }

    
    public TSBCMSCertificateNeededEvent getOnCertificateNeeded() 
    {
        TSBCMSCertificateNeededEvent result = new TSBCMSCertificateNeededEvent();
        
        FOnCertificateNeeded.fpcDeepCopy(result);
        return result;
    }

    
    public TSBCMSCertificateTrustedEvent getOnIsCertificateTrusted() 
    {
        TSBCMSCertificateTrustedEvent result = new TSBCMSCertificateTrustedEvent();
        
        FOnIsCertificateTrusted.fpcDeepCopy(result);
        return result;
    }

    
    public TSBCMSItemValidatedEvent getOnItemValidated() 
    {
        TSBCMSItemValidatedEvent result = new TSBCMSItemValidatedEvent();
        
        FOnItemValidated.fpcDeepCopy(result);
        return result;
    }

    
    public TSBCMSOCSPResponseNeededEvent getOnOCSPResponseNeeded() 
    {
        TSBCMSOCSPResponseNeededEvent result = new TSBCMSOCSPResponseNeededEvent();
        
        FOnOCSPResponseNeeded.fpcDeepCopy(result);
        return result;
    }

    
    public TSBProgressEvent getOnProgress() 
    {
        TSBProgressEvent result = new TSBProgressEvent();
        
        FOnProgress.fpcDeepCopy(result);
        return result;
    }

    
    public int getPublicKeyAlgorithm() 
    {
        return  FPublicKeyAlgorithm;
    }

    
    public TElCMSRevocationRefs getRevocationRefs() 
    {
        return  FRevocationRefs;
    }

    
    public TElCMSRevocationValues getRevocationValues() 
    {
        return  FRevocationValues;
    }

    
    public TElCMSSignaturePolicy getSignaturePolicy() 
    {
        return  FSignaturePolicy;
    }

    
    public TElCMSSignaturePolicyStore getSignaturePolicyStore() 
    {
        return  FSignaturePolicyStore;
    }

    
    public TElCMSSignerAttributes getSignerAttributes() 
    {
        return  FSignerAttributes;
    }

    
    public TElCMSSignerLocation getSignerLocation() 
    {
        return  FSignerLocation;
    }

    
    public TElCMSSigningCertificate getSigningCertificate() 
    {
        return  FSigningCertificate;
    }

    
    public int getSigningOptions() 
    {
        return  FSigningOptions;
    }

    
    public Date getSigningTime() 
    {
        return  FSigningTime;
    }

    
    public TSBCMSSignatureState getState() 
    {
        return  FState;
    }

    
    public boolean getUseCachedDigests() 
    {
        return  FUseCachedDigests;
    }

    
    public boolean getUsePSS() 
    {
        return  FUsePSS;
    }

    
    /**
     * Certificate-needed handler that never supplies a certificate.
     */
    protected final TElX509Certificate handleCertNeededEmpty(TObject Sender, TElCertificateLookup lookup) 
    {
        return null;
    }

    
    public void setAuthenticodeMode(boolean newAuthenticodeMode) 
    {
        FAuthenticodeMode = newAuthenticodeMode;
    }

    
    public void setCommitmentTypeIndication(TElCMSCommitmentTypeIndication newCommitmentTypeIndication) 
    {
        FCommitmentTypeIndication = newCommitmentTypeIndication;
    }

    
    public void setFingerprintAlgorithm(int newFingerprintAlgorithm) 
    {
        FFingerprintAlgorithm = newFingerprintAlgorithm;
    }

    
    public void setLastValidatorLog(String newLastValidatorLog) 
    {
        FValLastLog = newLastValidatorLog;
    }

    
    public void setLastValidatorReason(int newLastValidatorReason) 
    {
        FValLastReason = newLastValidatorReason;
    }

    
    public void setLastValidatorValidity(TSBCertificateValidity newLastValidatorValidity) 
    {
        FValLastValidity = newLastValidatorValidity;
    }

    
    public void setLiberalMode(boolean newLiberalMode) 
    {
        FLiberalMode = newLiberalMode;
    }

    
    public void setMimeType(String newMimeType) 
    {
        FMimeType = newMimeType;
    }

    
    /**
     * Copies the given handler into the existing field object instead of storing the reference.
     * The argument must be non-null.
     */
    public void setOnBeforeSign(TSBCMSBeforeSignEvent newOnBeforeSign) 
    {
        newOnBeforeSign.fpcDeepCopy(FOnBeforeSign);
    }

    
    public void setOnBeforeVerify(TSBCMSBeforeVerifyEvent newOnBeforeVerify) 
    {
        newOnBeforeVerify.fpcDeepCopy(FOnBeforeVerify);
    }

    
    public void setOnCRLNeeded(TSBCMSCRLNeededEvent newOnCRLNeeded) 
    {
        newOnCRLNeeded.fpcDeepCopy(FOnCRLNeeded);
    }

    
    public void setOnCertificateNeeded(TSBCMSCertificateNeededEvent newOnCertificateNeeded) 
    {
        newOnCertificateNeeded.fpcDeepCopy(FOnCertificateNeeded);
    }

    
    public void setOnIsCertificateTrusted(TSBCMSCertificateTrustedEvent newOnIsCertificateTrusted) 
    {
        newOnIsCertificateTrusted.fpcDeepCopy(FOnIsCertificateTrusted);
    }

    
    public void setOnItemValidated(TSBCMSItemValidatedEvent newOnItemValidated) 
    {
        newOnItemValidated.fpcDeepCopy(FOnItemValidated);
    }

    
    public void setOnOCSPResponseNeeded(TSBCMSOCSPResponseNeededEvent newOnOCSPResponseNeeded) 
    {
        newOnOCSPResponseNeeded.fpcDeepCopy(FOnOCSPResponseNeeded);
    }

    
    public void setOnProgress(TSBProgressEvent newOnProgress) 
    {
        newOnProgress.fpcDeepCopy(FOnProgress);
    }

    
    public void setPublicKeyAlgorithm(int newPublicKeyAlgorithm) 
    {
        FPublicKeyAlgorithm = newPublicKeyAlgorithm;
    }

    
    public void setSigningOptions(int newSigningOptions) 
    {
        FSigningOptions = newSigningOptions;
    }

    
    public void setSigningTime(Date newSigningTime) 
    {
        FSigningTime = newSigningTime;
    }

    
    public void setUseCachedDigests(boolean newUseCachedDigests) 
    {
        FUseCachedDigests = newUseCachedDigests;
    }

    
    public void setUsePSS(boolean newUsePSS) 
    {
        FUsePSS = newUsePSS;
    }


// - Constructors ------------------------------------------------------------    
    public TElCMSSignature ()
    {
        FOnBeforeSign = new TSBCMSBeforeSignEvent();
        FOnBeforeVerify = new TSBCMSBeforeVerifyEvent();
        FOnCertificateNeeded = new TSBCMSCertificateNeededEvent();
        FOnIsCertificateTrusted = new TSBCMSCertificateTrustedEvent();
        FOnProgress = new TSBProgressEvent();
        FOnCRLNeeded = new TSBCMSCRLNeededEvent();
        FOnOCSPResponseNeeded = new TSBCMSOCSPResponseNeededEvent(); 
        FOnItemValidated = new TSBCMSItemValidatedEvent();
    }

}
