package app.signing;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TElX509CertificateValidator;
import obnorix.Base.TSBCertificateValidity;
import obnorix.HTTPClient.TElHTTPSClient;

public class TimestampTaskTest {
    @Test
    public void theTlsValidatorFinishedCallbackRecordsTheResult() {
        TimestampTask task = new TimestampTask(null, null);
        TElX509CertificateValidateResult result = new TElX509CertificateValidateResult();
        result.Validity = TSBCertificateValidity.cvSelfSigned;
        task.tsbsslCertValidatorFinishedEventCallback(new TElHTTPSClient(), new TElX509CertificateValidator(), null, result);
        assertEquals("1", task.readSetting("TLSChainValidationResult"));
    }
}
