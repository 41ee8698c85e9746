/*
 * Validates the first certificate chain in a storage and records its validity code, reason code
 * and validator log in fields inherited from ValidationConfig. validateChain builds a new
 * validator for each call, wires it to the chain builder, empties all of its trusted, blocked and
 * known lists, and applies the configuration before validating. The finally block detaches the
 * validator, releases it, sets the field back to null and clears the loaded stores, even when
 * loading or validation throws.
 */
package app.signing;

import java.util.Date;

import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TElX509CertificateValidator;
import obnorix.Base.TSBCertificateValidity;

public class ChainValidator  extends ValidationConfig {
    protected TElX509CertificateValidator validator;

    public void validateChain(TElCustomCertStorage sourceStorage, Date dateValid) {
        TSBCertificateValidity validity = null;
        TElX509CertificateValidateResult actResult = null;
        int res = 0;
        reset();
        // This default stays in place when the storage holds no chain; in that case the three
        // result fields are not written at all.
        validity = TSBCertificateValidity.cvChainUnvalidated;
        validator = new TElX509CertificateValidator();
        try {
            loadStores();
            chainBuilder.attachToValidator(validator);
            // The lists are cleared before configureValidator runs, so anything the configuration
            // adds to the validator is kept rather than wiped.
            validator.clearTrustedCertificates();
            validator.clearBlockedCertificates();
            validator.clearKnownCertificates();
            validator.clearKnownCRLs();
            validator.clearKnownOCSPResponses();
            configureValidator(validator);
            validator.setLookupCRLByNameIfDPNotPresent(true);
            int chainIdx = -1;
            // Only the first chain is checked; getChain(0) yields the index of the certificate
            // passed to validate, and -1 marks that nothing was found.
            if (sourceStorage.getChainCount() > 0)
                chainIdx = sourceStorage.getChain(0);
            else 
                chainIdx = -1;
            if (chainIdx > -1) {
                actResult = new TElX509CertificateValidateResult();
                try {
                    validator.validate(sourceStorage.getCertificate(chainIdx), null, false, dateValid, actResult);
                    validity = actResult.Validity;
                    res = actResult.Reason;
                }
                finally {
                    CoreUtils.ignore(actResult);
                }
                // The validity enum and the numeric reason are turned into this class's own codes
                // only after the result object has been released.
                chainValidationResult = HashAlgorithms.certValidityCode(validity);
                chainValidationDetails = HashAlgorithms.sameCode(res);
                validationLog = validator.getInternalLogger().getLog().getText();
            }
        }
        finally {
            chainBuilder.attachDefaultValidator(validator);
            CoreUtils.ignore(validator);
            validator = null;
            clearStores();
        }
    }

    public ChainValidator() {
        super();
        {
            validator = null;
        };
    }
}
