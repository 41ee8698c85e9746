package obnorix.XMLSecurity;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * obnorix.Soapsigner numbers the certificate embedding with int constants; each enum constant
 * must have the ordinal of its component constant.
 */
public class XMLSecurityEnumOrdinalsTest {

	@Test
	public void ordinalsMatchComponentConstants() {
		// Soapsigner.cwecInSignature .. cwecNone
		assertEquals(0, TSBXMLWSSEmbedCertificate.wecInSignature.fpcOrdinal());
		assertEquals(1, TSBXMLWSSEmbedCertificate.wecInBinarySecurityToken.fpcOrdinal());
		assertEquals(2, TSBXMLWSSEmbedCertificate.wecInSignedBinarySecurityToken.fpcOrdinal());
		assertEquals(3, TSBXMLWSSEmbedCertificate.wecInBinarySecurityTokenAndSignature.fpcOrdinal());
		assertEquals(4, TSBXMLWSSEmbedCertificate.wecNone.fpcOrdinal());
	}
}
