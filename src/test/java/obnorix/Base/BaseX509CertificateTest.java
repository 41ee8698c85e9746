/*
 * Loads one self-signed RSA certificate into TElX509Certificate, both from PEM text and from the
 * DER bytes decoded out of it, and puts both through the same field checks, using the JDK's own
 * parse for the reference modulus. It also checks DNS name-constraint matching and RDN comparison
 * as strings. Finally it has TElJKS read a keystore built here in memory, from a buffer and from a
 * stream, with the storage-digest check on and ignored.
 */
package obnorix.Base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.time.Instant;
import java.util.Base64;
import java.util.Date;
import java.util.HexFormat;

import org.junit.Test;

/**
 * An X.509 certificate loaded by TElX509Certificate from PEM and from DER, its subject, issuer,
 * serial, validity and key read back. The certificate is a self-signed one made for this test with
 * {@code openssl req -x509 -newkey rsa:1024 -days 10000 -subj "/C=FR/O=Obnorix Test/CN=Base Test Certificate"}:
 * notBefore is a UTCTime and notAfter (2054) a GeneralizedTime.
 */
public class BaseX509CertificateTest {

	static final String PEM = String.join("",
		"-----BEGIN CERTIFICATE-----\n",
		"MIICZjCCAc+gAwIBAgIUMEBVqdctYJsZU3oCu6XolIJ2IVswDQYJKoZIhvcNAQEL\n",
		"BQAwRDELMAkGA1UEBhMCRlIxFTATBgNVBAoMDE9ibm9yaXggVGVzdDEeMBwGA1UE\n",
		"AwwVQmFzZSBUZXN0IENlcnRpZmljYXRlMCAXDTI2MTIxMjE4NTY0MloYDzIwNTQw\n",
		"NDI5MTg1NjQyWjBEMQswCQYDVQQGEwJGUjEVMBMGA1UECgwMT2Jub3JpeCBUZXN0\n",
		"MR4wHAYDVQQDDBVCYXNlIFRlc3QgQ2VydGlmaWNhdGUwgZ8wDQYJKoZIhvcNAQEB\n",
		"BQADgY0AMIGJAoGBAKc9QriO2uPYwXO8uDNqgr8XV7Va/D3hY2e3vEmBnf0rnaIH\n",
		"6o2c/fivQ4M8yjubyVc4ffSkOO/NRzfed7g/iju5culyLtMyxHkCNBcCMefROoDi\n",
		"bpUstTimx2KoLDJMxSuW6S7GYY8t717WYmbw+QHSIsG5aYKvb8SVwBXm03LPAgMB\n",
		"AAGjUzBRMB0GA1UdDgQWBBQB+gzqc1B6eyep86smmvEgc4p1oTAfBgNVHSMEGDAW\n",
		"gBQB+gzqc1B6eyep86smmvEgc4p1oTAPBgNVHRMBAf8EBTADAQH/MA0GCSqGSIb3\n",
		"DQEBCwUAA4GBAHiS/nQYwHm4Soxh7XeV3ercfTIDKqvEeSiZuzeRZXgYchs1Al4L\n",
		"sbxCAa+9qhJxVF1579aMIUFFBxFOzqwKvzipTy4nZZ5H54r1phS3K2RAsBTGiHZj\n",
		"w26ag4EVtpkX06oo78nMgDNucoNOl2cpdi64WK5v1hLPCCKp0IsTr0f1\n",
		"-----END CERTIFICATE-----\n");

	static byte[] der() {
		// Only the marker text is removed; the MIME decoder skips the newlines left in the body,
		// which the basic Base64 decoder would reject.
		String body = PEM.replace("-----BEGIN CERTIFICATE-----", "").replace("-----END CERTIFICATE-----", "");
		return Base64.getMimeDecoder().decode(body);
	}

	static byte[] oid(TByteArrayConst value) {
		// TByteArrayConst.assign turns the library's OID constant into the plain byte array that
		// getFirstStringValueByOID and add take.
		return TByteArrayConst.assign(value);
	}

	static void checkFields(TElX509Certificate cert) throws Exception {
		TElRelativeDistinguishedName subject = cert.getSubjectRDN();
		assertEquals("Base Test Certificate", subject.getFirstStringValueByOID(oid(SBConstants.SB_CERT_OID_COMMON_NAME)));
		assertEquals("Obnorix Test", subject.getFirstStringValueByOID(oid(SBConstants.SB_CERT_OID_ORGANIZATION)));
		assertEquals("FR", subject.getFirstStringValueByOID(oid(SBConstants.SB_CERT_OID_COUNTRY)));
		assertEquals("Base Test Certificate",
			cert.getIssuerRDN().getFirstStringValueByOID(oid(SBConstants.SB_CERT_OID_COMMON_NAME)));
		// getSerialNumber's array must equal these 20 bytes exactly.
		assertArrayEquals(HexFormat.of().parseHex("304055A9D72D609B19537A02BBA5E8948276215B"), cert.getSerialNumber());
		// Instant.parse with a trailing Z fixes both instants in UTC, so these checks don't depend
		// on the machine's time zone.
		assertEquals(Date.from(Instant.parse("2026-12-12T18:56:42Z")), cert.getValidFrom());
		assertEquals(Date.from(Instant.parse("2054-04-29T18:56:42Z")), cert.getValidTo());
		// the key is the one the JDK reads from the same certificate
		X509Certificate jdk = (X509Certificate) CertificateFactory.getInstance("X.509")
			.generateCertificate(new ByteArrayInputStream(der()));
		// The library's modulus bytes are read with signum 1 so they compare against the JDK's
		// positive modulus even when their top bit is set.
		BigInteger modulus = ((RSAPublicKey) jdk.getPublicKey()).getModulus();
		assertTrue(cert.getKeyMaterial() instanceof TElRSAKeyMaterial);
		assertEquals(modulus, new BigInteger(1, ((TElRSAKeyMaterial) cert.getKeyMaterial()).getPublicModulus()));
	}

	@Test
	public void loadsFromPem() throws Exception {
		TElX509Certificate cert = new TElX509Certificate(null);
		// A result of 0 is the success code this check expects.
		assertEquals(0, cert.loadFromBufferPEM(PEM.getBytes(StandardCharsets.US_ASCII), ""));
		checkFields(cert);
	}

	@Test
	public void loadsFromDer() throws Exception {
		TElX509Certificate cert = new TElX509Certificate(null);
		// loadFromBuffer's result isn't checked; a bad load would show up as a failure inside
		// checkFields.
		cert.loadFromBuffer(der());
		checkFields(cert);
	}

	@Test
	public void dnsNameConstraintIgnoresCase() {
		// RFC 5280 4.2.1.10: DNS names compare without regard to case, exact name and subdomains alike
		TElNameConstraintsExtension ext = new TElNameConstraintsExtension();
		assertTrue(ext.dnsNameCorresponds("Example.ORG", "example.org"));
		assertTrue(ext.dnsNameCorresponds("Example.ORG", "www.example.org"));
	}

	@Test
	public void rdnCompareAsStringsIgnoresCaseSpacesAndMappedOutCharacters() {
		// RFC 4518: a soft hyphen is mapped out, a no-break space is a space, case and repeated
		// or outer spaces do not count
		byte[] cn = oid(SBConstants.SB_CERT_OID_COMMON_NAME);
		TElRelativeDistinguishedName a = new TElRelativeDistinguishedName();
		// This value has outer spaces, a no-break space next to a space, and a soft hyphen inside
		// the last word; once mapped and folded it matches b.
		a.add(cn, " Base\u00a0 Test Certifi\u00adcate ".getBytes(StandardCharsets.UTF_8), SBASN1Tree.SB_ASN1_UTF8STRING);
		TElRelativeDistinguishedName b = new TElRelativeDistinguishedName();
		// b is a PrintableString, so the comparison also crosses string types.
		b.add(cn, "base test CERTIFICATE".getBytes(StandardCharsets.US_ASCII), SBASN1Tree.SB_ASN1_PRINTABLESTRING);
		TElRelativeDistinguishedName c = new TElRelativeDistinguishedName();
		// c differs only by a trailing s, which no mapping removes, so it must compare unequal.
		c.add(cn, "Base Test Certificates".getBytes(StandardCharsets.US_ASCII), SBASN1Tree.SB_ASN1_PRINTABLESTRING);
		assertTrue(SBRDN.compareRDNAsStrings(a, b));
		// The non-strict form is called with the arguments swapped, so both orders of the pair are
		// covered.
		assertTrue(SBRDN.nonstrictCompareRDNAsStrings(b, a));
		assertFalse(SBRDN.compareRDNAsStrings(a, c));
	}

	// one trusted certificate entry, its type left empty as this reader expects; the storage
	// digest covers the UTF-16BE password, "Mighty Aphrodite" and the content
	static byte[] jks() throws Exception {
		// DataOutputStream writes ints and longs big-endian, and writeUTF puts a two-byte length
		// before each string.
		ByteArrayOutputStream content = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(content);
		// A magic value, the version and an entry count of 1 open the store; then come the entry's
		// tag, alias, a zero timestamp, the empty type, the DER length and the DER bytes.
		out.writeInt(0xFEEDFEED);
		out.writeInt(2);
		out.writeInt(1);
		out.writeInt(2);
		out.writeUTF("test");
		out.writeLong(0);
		out.writeUTF("");
		out.writeInt(der().length);
		out.write(der());
		MessageDigest sha = MessageDigest.getInstance("SHA-1");
		sha.update("changeit".getBytes(StandardCharsets.UTF_16BE));
		sha.update("Mighty Aphrodite".getBytes(StandardCharsets.US_ASCII));
		// The digest is taken over the bytes written so far and then appended, so it covers
		// everything except itself.
		out.write(sha.digest(content.toByteArray()));
		return content.toByteArray();
	}

	@Test
	public void jksStorageLoadsFromStreamAsFromBuffer() throws Exception {
		byte[] jks = jks();
		// Only the buffer load's return code is checked; the one-element int array is just passed
		// along.
		assertEquals(0, new TElJKS().loadFromBuffer(jks, jks.length, new int[] {0}, "changeit"));
		TElJKS fromStream = new TElJKS();
		// The stream load must also succeed and then give back the certificate with the known
		// serial.
		assertEquals(0, fromStream.loadFromStream(new ByteArrayInputStream(jks), "changeit"));
		assertArrayEquals(HexFormat.of().parseHex("304055A9D72D609B19537A02BBA5E8948276215B"),
			fromStream.getTrustedCertificate(0).getSerialNumber());
	}

	@Test
	public void jksStorageFromStreamHonoursIgnoreBadStorageSignature() throws Exception {
		TElJKS fromStream = new TElJKS();
		fromStream.setIgnoreBadStorageSignature(true);
		// The digest was made with "changeit", so it doesn't match under this password; with the
		// flag set, the load is still expected to return 0.
		assertEquals(0, fromStream.loadFromStream(new ByteArrayInputStream(jks()), "another password"));
	}
}
