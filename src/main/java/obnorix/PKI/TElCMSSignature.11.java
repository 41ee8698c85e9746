package obnorix.PKI;

import org.freepascal.rtl.TObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCertificateLookup;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElMemoryCRLStorage;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElOCSPResponse;
import obnorix.Base.TElPKCS7Issuer;
import obnorix.Base.TElPKCS7Signer;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidator;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCMSAdvancedSignatureValidity;
import obnorix.Base.TSBCMSCertificateNeededEvent;
import obnorix.Base.TSBCMSSignatureValidity;

public class TElCMSSignature extends TObject
{
    protected TElPKCS7Signer FPKCS7Signer;

    protected byte[] FContentType;

    protected byte[] FContentIdentifier;

    protected ArrayList FCountersignatures;

    protected ArrayList FTimestamps;

    protected ArrayList FContentTimestamps;

    protected ArrayList FValidationTimestamps;

    protected TElCustomCertStorage FInternalCertStorage;

    protected TElCustomCertStorage FInternalTrustedCertStorage;

    protected TSBCMSAdvancedSignatureValidity FLastValidationResult;

    protected int FSigningOptions;

    protected TElCustomCertStorage FValCertificates;

    protected TElMemoryCRLStorage FValCRLs;

    protected ArrayList FValOCSPs;

    /**
     * Runs the basic signature check, finds the signer certificate, then runs the optional checks
     * selected by the Options bits. Returns the first failure found, or casvValid.
     * FLastValidationResult always holds the last value assigned, and normally that equals the
     * returned result.
     */
    protected final TSBCMSAdvancedSignatureValidity internalValidate(TElCustomCertStorage AExtCertStorage, TElCustomCertStorage ATrustedCerts, TSBCMSCertificateNeededEvent aHandleCertificateNeeded, TSBCMSCertificateTrustedEvent aHandleIsCertificateTrusted, TSBCMSCRLNeededEvent aHandleCRLNeeded, TSBCMSOCSPResponseNeededEvent aHandleOCSPResponseNeeded, TSBCMSItemValidatedEvent aHandleItemValidated, short Options, TElX509CertificateValidator aValidator)
    {
        SBCMSNestedVars nested = new SBCMSNestedVars();
        TSBBoolean boolResult = new TSBBoolean();

        TSBCMSAdvancedSignatureValidity result = TSBCMSAdvancedSignatureValidity.casvValid;
        TElCustomCertStorage OldCertStorage;
        TElCustomCertStorage OldTrustedCertStorage;
        TElCertificateLookup lookup;
        int idx;
        nested.hiddenCert = null;
        TSBCMSSignatureValidity v = TSBCMSSignatureValidity.csvValid;
        // Copies of the handlers go into the nested state, so the helpers and recursive calls all
        // share one set of handlers and the same validator.
        aHandleIsCertificateTrusted.fpcDeepCopy(nested.CertTrustHandler);
        nested.Validator = aValidator;
        aHandleCertificateNeeded.fpcDeepCopy(nested.CertNeededHandler);
        nested.Options = Options;
        aHandleOCSPResponseNeeded.fpcDeepCopy(nested.OCSPResponseNeededHandler);
        aHandleCRLNeeded.fpcDeepCopy(nested.CRLNeededHandler);
        nested.self = this;
        aHandleItemValidated.fpcDeepCopy(nested.ItemValidatedHandler);
        TSBCMSAdvancedSignatureValidity result1 = TSBCMSAdvancedSignatureValidity.casvValid;
        // The caller's storages are saved here and put back in the finally block, so a nested call
        // (countersignature or timestamp signature) cannot leave this object pointing at another
        // call's storages, even when validation throws.
        OldCertStorage = nested.self.FInternalCertStorage;
        OldTrustedCertStorage = nested.self.FInternalTrustedCertStorage;
        nested.self.FInternalCertStorage = AExtCertStorage;
        nested.self.FInternalTrustedCertStorage = ATrustedCerts;
        try 
        {
            // Map the basic signature validity onto the advanced result
            switch (nested.self.internalValidate(nested.CertNeededHandler).fpcOrdinal())
            {
                case 0:
                    nested.self.FLastValidationResult = TSBCMSAdvancedSignatureValidity.casvValid;
                    break;
                case 1:
                    nested.self.FLastValidationResult = TSBCMSAdvancedSignatureValidity.casvSignatureCorrupted;
                    break;
                case 2:
                    nested.self.FLastValidationResult = TSBCMSAdvancedSignatureValidity.casvSignerNotFound;
                    break;
                case 3:
                    nested.self.FLastValidationResult = TSBCMSAdvancedSignatureValidity.casvFailure;
                    break;
            }
            // Ordinal 0 is casvValid. Only a failing basic result is copied into the returned
            // value; later checks run only while the result is still valid, so the first failure
            // found is the one returned.
            if (0 != nested.self.FLastValidationResult.fpcOrdinal()) result = nested.self.FLastValidationResult;
            lookup = new TElCertificateLookup(null);
            try 
            {
                lookup.setOptions((short)0x02);
                // When the signing options ask for it, lookup option 0x0004 is added on top of the
                // base value 0x02.
                if (SBCMS.csoCompareRDNAsStrings == (nested.self.FSigningOptions&SBCMS.csoCompareRDNAsStrings)) lookup.setOptions((short)(lookup.getOptions()|0x0004));
                // A non-zero issuer type selects lookup by subject key identifier. Otherwise the
                // certificate is matched by issuer RDN and serial number.
                if (0 != nested.self.FPKCS7Signer.getIssuer().getIssuerType().fpcOrdinal())
                {
                    lookup.setCriteria(0x0080);
                    lookup.setSubjectKeyIdentifier(nested.self.FPKCS7Signer.getIssuer().getSubjectKeyIdentifier());
                }
                else
                {
                    lookup.setCriteria(0x0401);
                    lookup.getIssuerRDN().assign(nested.self.FPKCS7Signer.getIssuer().getIssuer());
                    lookup.setSerialNumber(nested.self.FPKCS7Signer.getIssuer().getSerialNumber());
                }
                idx = nested.self.FInternalCertStorage.findFirst(lookup);
            }
            finally
            {
                Object[] values = { lookup };
                SBUtils.freeAndNil(values);
                lookup = (TElCertificateLookup)values[(0)];
            }
            // A negative index means no certificate in the active storage matched the signer's
            // issuer. In that case the time and chain checks are skipped.
            if (idx<0)
            {
                nested.self.FLastValidationResult = TSBCMSAdvancedSignatureValidity.casvSignerNotFound;
                result = nested.self.FLastValidationResult;
            }
            else
            {
                nested.Cert = nested.self.FInternalCertStorage.getCertificate(idx);
                double t = SBDateUtils.dateTimeToOADate(nested.self.getSigningTime());
                // The validity period is checked only when a signing time is present (an OLE date
                // of 0 means none), option bit 0x0004 is set, and nothing has failed yet. A time
                // before ValidFrom or after ValidTo gives casvCertificateExpired.
                if ((0 != t) && ((0x0004 == (nested.Options&0x0004)) && (0 == ((int)result.fpcOrdinal())))) if (((int)(nested.self.getSigningTime().compareTo(nested.Cert.getValidFrom()))<0) || ((int)(nested.self.getSigningTime().compareTo(nested.Cert.getValidTo()))>0))
                {
                    nested.self.FLastValidationResult = TSBCMSAdvancedSignatureValidity.casvCertificateExpired;
                    result = nested.self.FLastValidationResult;
                }
                if ((0x0002 == ((int)(nested.Options&0x0002))) && (0 == ((int)result.fpcOrdinal())))
                {
                    // The chain check runs only if every earlier step passed. It receives the
                    // shared nested state, so the caller's handlers and validator are used for the
                    // signer certificate.
                    nested.self.FLastValidationResult = validateChain(nested, nested.Cert, true, -1, SBDateUtils.dateTimeFromOADate(0.0));
                    result = nested.self.FLastValidationResult;
                }
            }
            // This check does not depend on the result so far, so with bit 0x0010 set a missing
            // timestamp overwrites any earlier failure with casvTimestampInfoNotFound.
            if ((0x0010 == ((int)(nested.Options&0x0010))) && (0 == nested.self.getTimestampCount()))
            {
                nested.self.FLastValidationResult = TSBCMSAdvancedSignatureValidity.casvTimestampInfoNotFound;
                result = nested.self.FLastValidationResult;
            }
            // Bit 0x0001 turns on recursive checks of countersignatures, signature timestamps and
            // validation timestamps. Content timestamps are not checked here.
            if (0x0001 == ((int)(nested.Options&0x0001)))
            {
                for (int i = 0, stop = nested.self.getCountersignatureCount() - 1; i <= stop; i++)
                {
                    // Each countersignature is checked with the same external storages, handlers,
                    // options and validator. Its own last result is stored on that
                    // countersignature, not on this one.
                    TSBCMSAdvancedSignatureValidity cntrsignval = nested.self.getCountersignature(i).internalValidate(AExtCertStorage, ATrustedCerts, nested.CertNeededHandler, nested.CertTrustHandler, nested.CRLNeededHandler, nested.OCSPResponseNeededHandler, nested.ItemValidatedHandler, nested.Options, nested.Validator);
                    // A failing child only changes the result if this signature was still valid.
                    // The loop still visits every child, so each one gets its own last result.
                    if ((0 == ((int)result.fpcOrdinal())) && (0 != ((int)cntrsignval.fpcOrdinal())))
                    {
                        nested.self.FLastValidationResult = TSBCMSAdvancedSignatureValidity.casvBadCountersignature;
                        result = nested.self.FLastValidationResult;
                    }
                }
                for (int i1 = 0, stop1 = nested.self.getTimestampCount() - 1; i1 <= stop1; i1++)
                {
                    // doValidateItem runs for every timestamp, even once the result has already
                    // failed, so the item-validated handler sees each timestamp.
                    TSBBoolean.assign(nested.self.getTimestamp(i1).validate()).fpcDeepCopy(boolResult);
                    doValidateItem(nested, TSBCMSItemType.citTimestamp, nested.self.getTimestamp(i1), boolResult);
                    if ((0 == ((int)result.fpcOrdinal())) && TSBBoolean.not(boolResult))
                    {
                        nested.self.FLastValidationResult = TSBCMSAdvancedSignatureValidity.casvBadTimestamp;
                        result = nested.self.FLastValidationResult;
                    }
                    for (int j = 0, stop2 = nested.self.getTimestamp(i1).getSignatureCount() - 1; j <= stop2; j++)
                    {
                        // A timestamp can hold several signatures. Any one of them failing reports
                        // casvBadTimestamp for this signature.
                        TSBCMSAdvancedSignatureValidity tsignval = nested.self.getTimestamp(i1).getSignature(j).internalValidate(AExtCertStorage, ATrustedCerts, nested.CertNeededHandler, nested.CertTrustHandler, nested.CRLNeededHandler, nested.OCSPResponseNeededHandler, nested.ItemValidatedHandler, nested.Options, nested.Validator);
                        if ((0 == ((int)result.fpcOrdinal())) && (0 != ((int)tsignval.fpcOrdinal())))
                        {
                            nested.self.FLastValidationResult = TSBCMSAdvancedSignatureValidity.casvBadTimestamp;
                            result = nested.self.FLastValidationResult;
                        }
                    }
                }
                for (int i2 = 0, stop3 = nested.self.getValidationTimestampCount() - 1; i2 <= stop3; i2++)
                {
                    TSBBoolean.assign(nested.self.getValidationTimestamp(i2).validate()).fpcDeepCopy(boolResult);
                    doValidateItem(nested, TSBCMSItemType.citTimestamp, nested.self.getValidationTimestamp(i2), boolResult);
                    if ((0 == ((int)result.fpcOrdinal())) && TSBBoolean.not(boolResult))
                    {
                        nested.self.FLastValidationResult = TSBCMSAdvancedSignatureValidity.casvBadTimestamp;
                        result = nested.self.FLastValidationResult;
                    }
                    for (int j1 = 0, stop4 = nested.self.getValidationTimestamp(i2).getSignatureCount() - 1; j1 <= stop4; j1++)
                    {
                        TSBCMSAdvancedSignatureValidity tsignval = nested.self.getValidationTimestamp(i2).getSignature(j1).internalValidate(AExtCertStorage, ATrustedCerts, nested.CertNeededHandler, nested.CertTrustHandler, nested.CRLNeededHandler, nested.OCSPResponseNeededHandler, nested.ItemValidatedHandler, nested.Options, nested.Validator);
                        if ((0 == ((int)result.fpcOrdinal())) && (0 != ((int)tsignval.fpcOrdinal())))
                        {
                            nested.self.FLastValidationResult = TSBCMSAdvancedSignatureValidity.casvBadTimestamp;
                            result = nested.self.FLastValidationResult;
                        }
                    }
                }
            }
        }
        finally
        {
            nested.self.FInternalCertStorage = OldCertStorage;
            nested.self.FInternalTrustedCertStorage = OldTrustedCertStorage;
        }
        return result;
    }

    /**
     * Validates against storages built from the message itself. The message's certificates go into
     * a temporary store, and the trusted store starts out empty. Both stores are freed and the
     * fields are cleared on exit, so the internal storages are null after this returns. Throws
     * EElCMSError 9251 when the signature has no signed message.
     */
    public final TSBCMSAdvancedSignatureValidity validate(TElX509CertificateValidator aValidator, short Options)
    {
        TSBCMSAdvancedSignatureValidity result = TSBCMSAdvancedSignatureValidity.casvValid;
        ((java.lang.Runnable)() -> { if ((SBUtils.getTimeLen() & 0xFFFFFFFFL) != 1) SBCMS.tickCounter(); }).run();
        TElSignedCMSMessage message = getMessage();
        if (null == message) throw new EElCMSError(9251, "No signed message found");
        TElMemoryCertStorage CMSMessageCertStore = new TElMemoryCertStorage(null);
        try
        {
            TElMemoryCertStorage CMSMessageTrustedStore = new TElMemoryCertStorage(null);
            try
            {
                FInternalCertStorage = CMSMessageCertStore;
                FInternalTrustedCertStorage = CMSMessageTrustedStore;
                message.extractAllCertificates(CMSMessageCertStore);
                // Validation elements are loaded into the validator only when a validator is
                // given. Without one, prepareValidator is never called.
                if (null != aValidator) prepareValidator(message, aValidator, Options);
                // The handlers passed here route requests from nested items back to this
                // signature's handleChildren* methods, which are bound by name and parameter
                // types.
                return internalValidate(CMSMessageCertStore, CMSMessageTrustedStore, (TSBCMSCertificateNeededEvent) new TSBCMSCertificateNeededEvent(this, "handleChildrenCertificateNeeded", new Class[] {TObject.class, TElCertificateLookup.class}), (TSBCMSCertificateTrustedEvent) new TSBCMSCertificateTrustedEvent(this, "handleChildrenIsCertificateTrusted", new Class[] {TObject.class, TElX509Certificate.class, TSBBoolean.class}), (TSBCMSCRLNeededEvent) new TSBCMSCRLNeededEvent(this, "handleChildrenCRLNeeded", new Class[] {TObject.class, TElCMSCRLValidatedID.class, TElX509Certificate.class}), (TSBCMSOCSPResponseNeededEvent) new TSBCMSOCSPResponseNeededEvent(this, "handleChildrenOCSPResponseNeeded", new Class[] {TObject.class, TElCMSOCSPResponsesID.class, TElX509Certificate.class}), (TSBCMSItemValidatedEvent) new TSBCMSItemValidatedEvent(this, "handleChildrenItemValidated", new Class[] {TObject.class, TSBCMSItemType.class, TObject.class, TSBBoolean.class}), Options, aValidator);
            }
            finally
            {
                Object[] values = { CMSMessageTrustedStore };
                SBUtils.freeAndNil(values);
                CMSMessageTrustedStore = (TElMemoryCertStorage)values[(0)];
                FInternalTrustedCertStorage = null;
            }
        }
        finally
        {
            Object[] values = { CMSMessageCertStore };
            SBUtils.freeAndNil(values);
            CMSMessageCertStore = (TElMemoryCertStorage)values[(0)];
            FInternalCertStorage = null;
        }
    }

    /**
     * Same as the two-argument overload, with no certificate validator.
     */
    public final TSBCMSAdvancedSignatureValidity validate(short Options)
    {
        TSBCMSAdvancedSignatureValidity result = TSBCMSAdvancedSignatureValidity.casvValid;
        result = validate(null, Options);
        return result;
    }

    /**
     * Clears the buffers first, so elements from an earlier validation are not added a second
     * time. The validator then gets every certificate, CRL and OCSP response in the message.
     */
    protected final void prepareValidator(TElSignedCMSMessage SignedMessage, TElX509CertificateValidator aValidator, short Options)
    {
        FValCertificates.clear();
        FValCRLs.clear();
        FValOCSPs.clear();
        SignedMessage.extractAllValidationElements(FValCertificates, FValCRLs, FValOCSPs);
        aValidator.addKnownCertificates(FValCertificates);
        aValidator.addKnownCRLs(FValCRLs);
        for (int i = 0, stop = FValOCSPs.getCount() - 1; i <= stop; i++) aValidator.addKnownOCSPResponses((TElOCSPResponse)FValOCSPs.getItem(i));
    }

    public final TElSignedCMSMessage getSignedCMSMessage()
    {
        TElSignedCMSMessage result = null;
        result = getMessage();
        return result;
    }

    /**
     * Applies pending changes through the message's beforeSave. Throws if the signature has no
     * message.
     */
    public final void updateCMS()
    {
        getSignedCMSMessage().beforeSave();
    }

    /**
     * The index must be between 0 and getCountersignatureCount() - 1.
     */
    public final TElCMSSignature getCountersignature(int Index)
    {
        TElCMSSignature result = null;
        result = (TElCMSSignature)FCountersignatures.getItem(Index);
        return result;
    }

    public final int getCountersignatureCount()
    {
        int result = 0;
        result = FCountersignatures.getCount();
        return result;
    }

    /**
     * The index must be between 0 and getTimestampCount() - 1.
     */
    public final TElCMSTimestamp getTimestamp(int Index)
    {
        TElCMSTimestamp result = null;
        result = (TElCMSTimestamp)FTimestamps.getItem(Index);
        return result;
    }

    public final int getTimestampCount()
    {
        int result = 0;
        result = FTimestamps.getCount();
        return result;
    }

    public final TElCMSTimestamp getContentTimestamp(int Index)
    {
        TElCMSTimestamp result = null;
        result = (TElCMSTimestamp)FContentTimestamps.getItem(Index);
        return result;
    }

    public final int getContentTimestampCount()
    {
        int result = 0;
        result = FContentTimestamps.getCount();
        return result;
    }

    /**
     * The index must be between 0 and getValidationTimestampCount() - 1.
     */
    public final TElCMSTimestamp getValidationTimestamp(int Index)
    {
        TElCMSTimestamp result = null;
        result = (TElCMSTimestamp)FValidationTimestamps.getItem(Index);
        return result;
    }

    public final int getValidationTimestampCount()
    {
        int result = 0;
        result = FValidationTimestamps.getCount();
        return result;
    }

    public final TElPKCS7Issuer getSigner()
    {
        TElPKCS7Issuer result = null;
        result = FPKCS7Signer.getIssuer();
        return result;
    }

    public final boolean getSignedAttributesPresent()
    {
        boolean result = false;
        // Reports true only when at least one authenticated attribute is present.
        result = ((int)FPKCS7Signer.getAuthenticatedAttributes().getCount()>0);
        return result;
    }

    /**
     * Keeps a copy, so later changes to the caller's array do not affect this signature.
     */
    public final void setContentType(byte[] newValue)
    {
        FContentType = SBBufferUtils.cloneArray(newValue);
    }

    /**
     * Copied for the same reason as the content type.
     */
    public final void setContentIdentifier(byte[] newValue)
    {
        FContentIdentifier = SBBufferUtils.cloneArray(newValue);
    }

    public final byte[] getContent()
    {
        byte[] result = null;
        result = FPKCS7Signer.getContent();
        return result;
    }

    /**
     * The OID may name a signature algorithm instead of a plain hash. In that case the hash is
     * taken from the signature algorithm. The result stays 32767 when neither lookup knows the
     * OID.
     */
    public final int getDigestAlgorithm()
    {
        int result = 0;
        result = SBConstants.getHashAlgorithmByOID(FPKCS7Signer.getDigestAlgorithm());
        // 32767 marks an unknown algorithm; fall back to the signature algorithm's hash
        if (result == 32767)
        {
            result = SBConstants.getSigAlgorithmByOID(FPKCS7Signer.getDigestAlgorithm());
            if (result != 32767) result = SBConstants.getHashAlgorithmBySigAlgorithm(result);
        }
        return result;
    }

    public final byte[] getEncryptedDigest()
    {
        byte[] result = null;
        result = FPKCS7Signer.getEncryptedDigest();
        return result;
    }

    /**
     * Stores the OID for the given hash constant. Reading it back through getDigestAlgorithm maps
     * the OID back to a hash constant.
     */
    public final void setDigestAlgorithm(int newValue)
    {
        FPKCS7Signer.setDigestAlgorithm(SBConstants.getOIDByHashAlgorithm(newValue));
    }

    public final int getSignatureAlgorithm()
    {
        int result = 0;
        // The false argument is passed straight to SBConstants.getAlgorithmByOID.
        result = SBConstants.getAlgorithmByOID(FPKCS7Signer.getDigestEncryptionAlgorithm(), false);
        return result;
    }

}
