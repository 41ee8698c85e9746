package obnorix.XMLSecurity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.Test;

import obnorix.Base.SBConstants;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElRelativeDistinguishedName;
import obnorix.Base.TElX509Certificate;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

/**
 * XAdES building blocks used directly, as the signer and the production place code use them: the
 * certificate caches of the certified roles lists, DN strings read by
 * TElXMLDescriptorMap (and by TElRDNConverter), key info items and the formatter path. The two
 * certificates are self-signed P-256 ones made for this test
 * ({@code openssl req -x509 -newkey ec -subj "/CN=A"}, and "/CN=B").
 */
public class XMLSecurityXAdESElementsTest {

	static final byte[] CERT_A = Base64.getDecoder().decode("MIIBbzCCARWgAwIBAgIUZZ53CuEjZTVrYe2M+onpTE+PJhYwCgYIKoZIzj0EAwIwDDEKMAgGA1UEAwwBQTAgFw0yNjEyMTQxMDU5MTFaGA8yMDU0MDUwMTEwNTkxMVowDDEKMAgGA1UEAwwBQTBZMBMGByqGSM49AgEGCCqGSM49AwEHA0IABB+pI2OKPhpqskk3gjMt1CBqDR+wmPVGuiC1cxkRDWmIdn/MmPxyxxPs+N3grLDRTqHyCzWGerWn6lDRFjWl4vGjUzBRMB0GA1UdDgQWBBRLrPDR+kzjpR1OAL8P0fU1J/EnZTAfBgNVHSMEGDAWgBRLrPDR+kzjpR1OAL8P0fU1J/EnZTAPBgNVHRMBAf8EBTADAQH/MAoGCCqGSM49BAMCA0gAMEUCIHF8kzKaXcwiXWu2bf6ZL1pOD7bu3erd56DS4JFZStNAAiEAl6oq76cMMnqWFs03lGXZgmx0+V69+i6IL4JHU/cLa3U=");

	static final byte[] CERT_B = Base64.getDecoder().decode("MIIBbzCCARWgAwIBAgIUawYYJO2LRacZsaWVM/2yKTZP/MwwCgYIKoZIzj0EAwIwDDEKMAgGA1UEAwwBQjAgFw0yNjEyMTQxMDU5MTFaGA8yMDU0MDUwMTEwNTkxMVowDDEKMAgGA1UEAwwBQjBZMBMGByqGSM49AgEGCCqGSM49AwEHA0IABMpetpfvqChFpt19M1Vun9Y/BC/RcVfcBSGP5oaYvCSaugFiWM10/3Wj6iw2Z3fiIsRFyU5Euy+zQBsqp1ozCMqjUzBRMB0GA1UdDgQWBBRquu24Bd26xlGu0X+45snJoHkykjAfBgNVHSMEGDAWgBRquu24Bd26xlGu0X+45snJoHkykjAPBgNVHRMBAf8EBTADAQH/MAoGCCqGSM49BAMCA0gAMEUCIHJwBOZbe0Xj+MMxD8V54p22PEZJj7HJbYEIMfzEZJrcAiEAx1hFaRstjEavUbS5WTQWR/8L+aSo34YORYWI2b2gP4o=");

	static String cn(TElX509Certificate cert) {
		return cert.getSubjectRDN().getFirstStringValueByOID(TByteArrayConst.assign(SBConstants.SB_CERT_OID_COMMON_NAME));
	}

	static TElXMLCertifiedRoleV2 role(byte[] cert) {
		TElXMLCertifiedRoleV2 role = new TElXMLCertifiedRoleV2((short) 3);
		role.getX509AttributeCertificate().setData(cert);
		return role;
	}

	static TElXMLEncapsulatedPKIData pkiData(byte[] cert) {
		TElXMLEncapsulatedPKIData data = new TElXMLEncapsulatedPKIData((short) 3);
		data.setData(cert);
		return data;
	}

	@Test
	public void certifiedRolesV2KeepTheirCertificatesAfterDeleteAndInsert() {
		TElXMLCertifiedRolesListV2 roles = new TElXMLCertifiedRolesListV2();
		roles.add(role(CERT_A));
		roles.add(role(CERT_B));
		assertEquals("A", cn(roles.getCertificate(0)));
		roles.delete(0);
		assertEquals("B", cn(roles.getCertificate(0)));
		roles.insert(0, role(CERT_A));
		assertEquals("A", cn(roles.getCertificate(0)));
		assertEquals("B", cn(roles.getCertificate(1)));
	}

	@Test
	public void certifiedRolesKeepTheirCertificatesAfterDeleteAndInsert() {
		TElXMLCertifiedRolesList roles = new TElXMLCertifiedRolesList();
		roles.add(pkiData(CERT_A));
		roles.add(pkiData(CERT_B));
		assertEquals("A", cn(roles.getCertificate(0)));
		roles.delete(0);
		assertEquals("B", cn(roles.getCertificate(0)));
		roles.insert(0, pkiData(CERT_A));
		assertEquals("A", cn(roles.getCertificate(0)));
		assertEquals("B", cn(roles.getCertificate(1)));
	}

	@Test
	public void dnStringWithUtf8HexEscapesIsReadAsText() {
		TElRelativeDistinguishedName rdn = new TElRelativeDistinguishedName();
		new TElXMLDescriptorMap().loadFromDNString(rdn, "CN=Jos\\C3\\A9 Caf\\E9");
		assertArrayEquals("José Café".getBytes(StandardCharsets.UTF_8), rdn.getValue(0));
		// the certificates' own DN reader, TElRDNConverter, reads them the same way
		rdn = new TElRelativeDistinguishedName();
		rdn.loadFromDNString("CN=Jos\\C3\\A9 Caf\\E9", true);
		assertArrayEquals("José Café".getBytes(StandardCharsets.UTF_8), rdn.getValue(0));
	}

	@Test
	public void productionPlaceV2WritesStreetAddressBeforeCity() {
		TElXMLSignatureProductionPlaceV2 place = new TElXMLSignatureProductionPlaceV2((short) 4);
		place.setCity("Paris");
		place.setStreetAddress("1 Rue A");
		TElXMLDOMDocument document = new TElXMLDOMDocument();
		TElXMLDOMElement element = place.saveToXML(document, null);
		assertEquals("StreetAddress", element.getFirstChild().getLocalName());
		assertEquals("City", element.getFirstChild().getNextSibling().getLocalName());
	}

	@Test
	public void appendedOrderIsRecorded() {
		TElXMLDescriptorMap map = new TElXMLDescriptorMap();
		byte[] oid = TByteArrayConst.assign(SBConstants.SB_CERT_OID_ORGANIZATION);
		map.clearOrders();
		map.setOrder(-1, oid);
		assertEquals(0, map.getOrder(oid));
	}

	@Test
	public void deletingTheKeyDataItemLeavesTheCallersKeyIntact() {
		TElXMLKeyInfo keyInfo = new TElXMLKeyInfo();
		TElXMLKeyInfoSymmetricData keyData = new TElXMLKeyInfoSymmetricData(true);
		keyData.getKey().setKey(new byte[16]);
		keyInfo.setKeyData(keyData);
		keyInfo.delete(0);
		assertNotNull(keyData.getKey());
		assertEquals(16, keyData.getKey().getKey().length);
	}

	@Test
	public void popAfterADecryptTransformElementRestoresThePath() {
		TElXMLDOMDocument document = new TElXMLDOMDocument();
		TElXMLFormatter formatter = new TElXMLFormatter();
		TElXMLCustomFormatter.push(TElXMLFormatter.class, formatter, document.createElementNS("http://www.w3.org/2000/09/xmldsig#", "ds:Transform"));
		TElXMLCustomFormatter.push(TElXMLFormatter.class, formatter, document.createElementNS("http://www.w3.org/2002/07/decrypt#", "dcrpt:Except"));
		TElXMLCustomFormatter.pop(TElXMLFormatter.class, formatter);
		assertEquals("/ds:Transform", formatter.getPath());
	}
}
