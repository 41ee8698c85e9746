package obnorix.SAMLIDP;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TSBCertificateValidity;

/**
 * The session thread of the simple SAML IdP server and the checks it hands to its owner.
 */
public class SimpleSAMLIdPServerSessionTest {

	/** With no OnCertificateValidate handler on the owner, a peer certificate is not accepted. */
	@Test
	public void certificateIsRefusedWithNoOwnerHandler() {
		TElSimpleSAMLIdPServerSessionThread thread = new TElSimpleSAMLIdPServerSessionThread(true);
		thread.setOwner(new TElSimpleSAMLIdPServer());
		TElX509CertificateValidateResult result = new TElX509CertificateValidateResult();
		result.Validity = TSBCertificateValidity.cvInvalid;
		result.Reason = 0;
		thread.doSrvCertificateValidate(null, new TElX509Certificate(), result);
		assertEquals(TSBCertificateValidity.cvInvalid, result.Validity);
	}
}
