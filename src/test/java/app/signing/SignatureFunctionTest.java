/*
 * Checks that SignatureFunction.verify, called without a key, throws XmlSecurityException and
 * leaves the output encoding set before the call unchanged.
 */
package app.signing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;

import org.junit.Test;

public class SignatureFunctionTest {
    @Test
    public void aVerifyWithoutAKeyKeepsTheOutputEncoding() {
        SignatureFunction function = new SignatureFunction(null, null);
        // Any value would do; 2 is read back after the failed verify.
        function.setOutputEncoding(2);
        try {
            function.verify(new ByteArrayInputStream(new byte[] {1}), new ByteArrayInputStream(new byte[] {2}));
            fail("expected the missing key to be reported");
        } catch (XmlSecurityException noKey) {
            assertEquals(2, function.getOutputEncoding());
        }
    }
}
