/*
 * Tests two parts of TimestampTask. Its TLS certificate-validator callback stores the validity it
 * is given as a setting. Its execute leaves the input file unchanged and creates the output file,
 * even when no timestamp server answers the request.
 */
package app.signing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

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
        // The callback stores this validity in the TLSChainValidationResult setting, which reads
        // back as "1" for cvSelfSigned.
        result.Validity = TSBCertificateValidity.cvSelfSigned;
        task.tsbsslCertValidatorFinishedEventCallback(new TElHTTPSClient(), new TElX509CertificateValidator(), null, result);
        assertEquals("1", task.readSetting("TLSChainValidationResult"));
    }

    @Test
    public void theInputFileIsReadAndTheOutputFileCreated() throws Exception {
        File input = File.createTempFile("tsa-in", ".bin");
        File output = new File(input.getPath() + ".out");
        input.deleteOnExit();
        output.deleteOnExit();
        Files.write(input.toPath(), new byte[] {1, 2, 3});
        TimestampTask task = new TimestampTask(null, null);
        task.setInputFileName(input.getPath());
        task.setOutputFileName(output.getPath());
        // No server answers at this address in the test, so execute may throw; only the two files
        // are checked after it.
        task.setTspUrl("virtual://tsa");
        try {
            task.execute();
        } catch (RuntimeException noTimestampGiven) {
            // no listener answers the request here
        }
        // The input must still hold exactly the three bytes written before execute.
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(input.toPath()));
        assertTrue(output.exists());
    }
}
