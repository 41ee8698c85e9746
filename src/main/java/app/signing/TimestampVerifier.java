/*
 * Checks one CMS timestamp for a host verifier and reports the outcome back to it. The host first
 * sets two flags from the timestamp's signer info; if it clears the first flag, verification stops
 * there. Otherwise the code checks the timestamp's signature and looks up its signer certificate.
 * It validates the certificate chain when the second flag is still set, then passes the results to
 * host.applyTimestampInfo. A timestamp that passes these checks can also move state.signingDate
 * earlier.
 */
package app.signing;

import obnorix.Base.SBDateUtils;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TElX509CertificateValidator;
import obnorix.Base.TSBBoolean;
import obnorix.PKI.TElCMSTimestamp;

final class TimestampVerifier 
{
    /**
     * Both fields must be assigned before verify is called.
     */
    public BaseVerifier host;
    public SignatureSettings state;
    
    public TimestampVerifier()
    {
        super();
    }
    
    public void verify(TElCMSTimestamp timestamp, int count)
    {
        String chainLog;
        TSBBoolean timestampCertificateIsMissing = new TSBBoolean();
        TSBBoolean timestampNonceIsMissing = new TSBBoolean();
        // Both flags start true and applyTimestampSignerInfo may clear either. If it clears the
        // first, verify returns without calling applyTimestampInfo.
        timestampCertificateIsMissing.value = true;
        timestampNonceIsMissing.value = true;
        host.applyTimestampSignerInfo(timestamp.getInfo(), count, timestampCertificateIsMissing, timestampNonceIsMissing);
        if (!timestampCertificateIsMissing.value)
            return;
        
        int signatureValidityStatus;
        int certificateValidityStatus;
        int certificateConsistencyCode;
        TElX509Certificate certificate;
        TElX509CertificateValidator validator;
        TElX509CertificateValidateResult certificateValidateResult;
        
        // A failed overall validation gives status 2 when signer info exists and 4 when it does
        // not. On success, the status is the first signature's result mapped by toCmsCode.
        if (!timestamp.validate())
        {
            if (timestamp.getInfo() != null)
                signatureValidityStatus = 2;
            else
                signatureValidityStatus = 4;
        }
        else
            signatureValidityStatus = host.toCmsCode(timestamp.getSignature(0).validate());
        
        certificate = host.findCertificate(timestamp.getInfo().getSignerID());
        // the signer's chain is checked only when requested and a certificate was found
        if (timestampNonceIsMissing.value && certificate != null)
        {
            validator = new TElX509CertificateValidator();
            try
            {
                // The validator is attached to the host's certificate validator and configured by
                // the host before the CRL lookup option is set.
                host.certificateValidator.attachToValidator(validator);
                host.configureValidator(validator);
                validator.setLookupCRLByNameIfDPNotPresent(true);
                certificateValidateResult = new TElX509CertificateValidateResult();
                try
                {
                    // The host's signingTime is passed as the validation time, along with the
                    // certificates carried in the timestamp's signer info.
                    validator.validate(certificate, timestamp.getInfo().getCertificates(), host.forceCompleteChainValidation, host.signingTime, certificateValidateResult);
                    certificateValidityStatus = HashAlgorithms.certValidityCode(certificateValidateResult.Validity);
                    certificateConsistencyCode = HashAlgorithms.certReasonCode(certificateValidateResult.Reason);
                    chainLog = validator.getInternalLogger().getLog().getText();
                }
                finally
                {
                    CoreUtils.ignore(certificateValidateResult);
                }
            }
            finally
            {
                // detached whether or not the validation throws
                host.certificateValidator.attachDefaultValidator(validator);
                CoreUtils.ignore(validator);
            }
        }
        else
        {
            // Without chain validation, consistency is 0 when a certificate was found and 32 when
            // it was not, validity is fixed at 3, and the log is empty.
            certificateConsistencyCode = (certificate != null) ? 0 : 32;
            certificateValidityStatus = 3;
            chainLog = "";
        }

        // Example: signature status 0, together with either a cleared second flag or chain
        // validity 0, makes the timestamp count. Its time then replaces state.signingDate when
        // that date is unset or later.
        if (timestamp.getInfo() != null 
            && signatureValidityStatus == 0 
            && (!timestampNonceIsMissing.value || certificateValidityStatus == 0))
        {
            if (CoreUtils.isNullOrZero(state.signingDate) || SBDateUtils.dateTimeBefore(timestamp.getInfo().getTime(), state.signingDate))
                state.signingDate = timestamp.getInfo().getTime();
        }
        
        // Reached on every path past the early return that does not throw, so the host receives
        // the computed statuses and the chain log.
        host.applyTimestampInfo(timestamp.getInfo(), signatureValidityStatus, certificateValidityStatus, certificateConsistencyCode, chainLog);
    }
}
