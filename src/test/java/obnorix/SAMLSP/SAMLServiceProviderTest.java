package obnorix.SAMLSP;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TSBCertificateValidity;

/**
 * The SAML service provider's own handling of the HTTPS clients it uses towards the IdP.
 */
public class SAMLServiceProviderTest {

	/** The check the provider gives its HTTPS clients does not pass an IdP server certificate. */
	@Test
	public void idpServerCertificateIsNotPassedByTheProvidersCheck() {
		TElSAMLServiceProvider sp = new TElSAMLServiceProvider();
		TElX509CertificateValidateResult result = new TElX509CertificateValidateResult();
		result.Validity = TSBCertificateValidity.cvInvalid;
		result.Reason = 0;
		sp.doCertificateValidate(null, new TElX509Certificate(), result);
		assertEquals(TSBCertificateValidity.cvInvalid, result.Validity);
	}
}
