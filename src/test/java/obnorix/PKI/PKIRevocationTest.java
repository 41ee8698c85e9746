package obnorix.PKI;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.Base64;
import java.util.Date;
import java.util.HexFormat;

import org.junit.Test;

import obnorix.Base.SBConstants;
import obnorix.Base.SBDateUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElAuthorityKeyIdentifierCRLExtension;
import obnorix.Base.TElCertificateRevocationList;
import obnorix.Base.TElOCSPResponse;
import obnorix.Base.TElOCSPSingleResponse;
import obnorix.Base.TElRelativeDistinguishedName;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBCMSSignatureValidity;

/**
 * A CRL and an OCSP response loaded as CertLoader and OcspManager load them, their entries read
 * back. Both were made for this test with openssl by a test CA ("PKI Test Signer") that revoked
 * the certificate with serial 1234ABCD (reason keyCompromise): {@code openssl ca -revoke},
 * {@code openssl ca -gencrl} (DER) and {@code openssl ocsp -index ... -reqin req.der -respout} for
 * that certificate.
 */
public class PKIRevocationTest {

	static final String CA_PEM = String.join("",
		"-----BEGIN CERTIFICATE-----\n",
		"MIICWjCCAcOgAwIBAgIUHCRMgkkucnAIYs3kpd1TiCmgxvowDQYJKoZIhvcNAQEL\n",
		"BQAwPjELMAkGA1UEBhMCRlIxFTATBgNVBAoMDE9ibm9yaXggVGVzdDEYMBYGA1UE\n",
		"AwwPUEtJIFRlc3QgU2lnbmVyMCAXDTI2MTIxMjE5MDk0N1oYDzIwNTQwNDI5MTkw\n",
		"OTQ3WjA+MQswCQYDVQQGEwJGUjEVMBMGA1UECgwMT2Jub3JpeCBUZXN0MRgwFgYD\n",
		"VQQDDA9QS0kgVGVzdCBTaWduZXIwgZ8wDQYJKoZIhvcNAQEBBQADgY0AMIGJAoGB\n",
		"AL/W5RgSGpswWDVNy63UW7opThbHvMOjtGr6lzWNHqK8MGlEFpLJmbj02Nft89Bf\n",
		"TblYejiEyQGdI6mKPkT2m+wPjctajyiVc1G1eh3YD0dJa1LlKZ6DwEhPdPV6c6GM\n",
		"RZl6ASpSUlCnfj8co2krGD/ltSqLP+WRfQzIZ3B4cIiZAgMBAAGjUzBRMB0GA1Ud\n",
		"DgQWBBSjYwWnSWZw7atYWZUv1AETWorBUTAfBgNVHSMEGDAWgBSjYwWnSWZw7atY\n",
		"WZUv1AETWorBUTAPBgNVHRMBAf8EBTADAQH/MA0GCSqGSIb3DQEBCwUAA4GBAIZH\n",
		"lAdvWm3oEbMpYvd+EhkmkZ1R3A3OrzEeW1COiDzLMbWhY7FRRqc9HvpuTlBkuRK0\n",
		"O1j22rUCXBGFko6CV/lz0KFg2KDFeII77YuJwWNhBd6msvjaqt2A0IVjGtAv24Dd\n",
		"TF5DZNe32w7nP4DuFiBvy+I+coRRZJibOkC5x2Il\n",
		"-----END CERTIFICATE-----\n");

	static final String REVOKED_PEM = String.join("",
		"-----BEGIN CERTIFICATE-----\n",
		"MIIB7zCCAVgCBBI0q80wDQYJKoZIhvcNAQELBQAwPjELMAkGA1UEBhMCRlIxFTAT\n",
		"BgNVBAoMDE9ibm9yaXggVGVzdDEYMBYGA1UEAwwPUEtJIFRlc3QgU2lnbmVyMCAX\n",
		"DTI2MTIxMjE5MTAyNFoYDzIwNTQwNDI5MTkxMDI0WjA9MQswCQYDVQQGEwJGUjEV\n",
		"MBMGA1UECgwMT2Jub3JpeCBUZXN0MRcwFQYDVQQDDA5SZXZva2VkIEVudGl0eTCB\n",
		"nzANBgkqhkiG9w0BAQEFAAOBjQAwgYkCgYEAyMWTJ8ZRYTCvVtoCg0TGoJwEf8kc\n",
		"mgRfLCufKZilxZ1TNPIjaa869CaAhIDUMADMOiZt3A2LyJWN28gjKZz63jXEwtKG\n",
		"paF+IUpSQesikzHA+Tin/JnFr5O4TF7k1crtLmaerLUKhYVXeGJcoJbYFDR4OMVZ\n",
		"WXVoh5FXhpEjBhUCAwEAATANBgkqhkiG9w0BAQsFAAOBgQCNaDLSz3on/XRWzoi0\n",
		"i8VRXcFHWW9oWM18WPeFJWqNO7ZGL9/OQ7QH6quFPPSjPtM8QapAL4JC6W57Y0BR\n",
		"xicyQu5Fv5FWvXBREBOvkADfldHlcv0O5bFL+pcZRADHnqVP44AIZkhg7VX6oqug\n",
		"MJAhCaiZKh0Tm0RbepTKcZX+KQ==\n",
		"-----END CERTIFICATE-----\n");

	static final String CRL_DER = String.join("",
		"MIIBQDCBqgIBATANBgkqhkiG9w0BAQsFADA+MQswCQYDVQQGEwJGUjEVMBMGA1UECgwMT2Jub3Jp",
		"eCBUZXN0MRgwFgYDVQQDDA9QS0kgVGVzdCBTaWduZXIXDTI2MTIxMjE5MTAyNFoYDzIwNTQwNDI5",
		"MTkxMDI0WjAlMCMCBBI0q80XDTI2MTIxMjE5MTAyNFowDDAKBgNVHRUEAwoBAaAPMA0wCwYDVR0U",
		"BAQCAhAAMA0GCSqGSIb3DQEBCwUAA4GBADVZ3qXvJMr0v3IyETNUqHraPEu7Gv5JIiJ7vXwyGOUp",
		"bg3magYcSyv2JyjLrbA/MUevVkBwr+YrjaoKq4/RKfkv2zMwy02B0tLJEcqWsrNYA1hniJZRJqBI",
		"rwNs/tIVUebyZEJ93MdD9zb9rWsShOT0UsixQSURHzNd7NqJaDOp");

	static final String OCSP_DER = String.join("",
		"MIID7AoBAKCCA+UwggPhBgkrBgEFBQcwAQEEggPSMIIDzjCB0qFAMD4xCzAJBgNVBAYTAkZSMRUw",
		"EwYDVQQKDAxPYm5vcml4IFRlc3QxGDAWBgNVBAMMD1BLSSBUZXN0IFNpZ25lchgPMjAyNjEyMTIx",
		"OTEwMjdaMH0wezA9MAkGBSsOAwIaBQAEFBfxJIJrfpnNgd/BJxPfHvYl49nrBBSjYwWnSWZw7atY",
		"WZUv1AETWorBUQIEEjSrzaEWGA8yMDI2MTIxMjE5MTAyNFqgAwoBARgPMjAyNjEyMTIxOTEwMjda",
		"oBEYDzIwNTQwNDI5MTkxMDI3WjANBgkqhkiG9w0BAQsFAAOBgQCLBplujuzQzSd7SLiYgYDtDt1b",
		"WfEitVb895rxRs0cBc322dBEyLVEBwJZXC4ry2cVdQsb9X/2SNUJYYDlGDW4jCH1WrZULBU7R8s+",
		"lNl3ea5JKgpJVHGWAMYgyQcv4q+tx8dkO5KNNzBiPFOhzZRCs1BhN56QIKlB6M2YDMruwKCCAmIw",
		"ggJeMIICWjCCAcOgAwIBAgIUHCRMgkkucnAIYs3kpd1TiCmgxvowDQYJKoZIhvcNAQELBQAwPjEL",
		"MAkGA1UEBhMCRlIxFTATBgNVBAoMDE9ibm9yaXggVGVzdDEYMBYGA1UEAwwPUEtJIFRlc3QgU2ln",
		"bmVyMCAXDTI2MTIxMjE5MDk0N1oYDzIwNTQwNDI5MTkwOTQ3WjA+MQswCQYDVQQGEwJGUjEVMBMG",
		"A1UECgwMT2Jub3JpeCBUZXN0MRgwFgYDVQQDDA9QS0kgVGVzdCBTaWduZXIwgZ8wDQYJKoZIhvcN",
		"AQEBBQADgY0AMIGJAoGBAL/W5RgSGpswWDVNy63UW7opThbHvMOjtGr6lzWNHqK8MGlEFpLJmbj0",
		"2Nft89BfTblYejiEyQGdI6mKPkT2m+wPjctajyiVc1G1eh3YD0dJa1LlKZ6DwEhPdPV6c6GMRZl6",
		"ASpSUlCnfj8co2krGD/ltSqLP+WRfQzIZ3B4cIiZAgMBAAGjUzBRMB0GA1UdDgQWBBSjYwWnSWZw",
		"7atYWZUv1AETWorBUTAfBgNVHSMEGDAWgBSjYwWnSWZw7atYWZUv1AETWorBUTAPBgNVHRMBAf8E",
		"BTADAQH/MA0GCSqGSIb3DQEBCwUAA4GBAIZHlAdvWm3oEbMpYvd+EhkmkZ1R3A3OrzEeW1COiDzL",
		"MbWhY7FRRqc9HvpuTlBkuRK0O1j22rUCXBGFko6CV/lz0KFg2KDFeII77YuJwWNhBd6msvjaqt2A",
		"0IVjGtAv24DdTF5DZNe32w7nP4DuFiBvy+I+coRRZJibOkC5x2Il");

	static TElX509Certificate cert(String pem) {
		TElX509Certificate cert = new TElX509Certificate(null);
		assertEquals(0, cert.loadFromBufferPEM(pem.getBytes(StandardCharsets.US_ASCII), ""));
		return cert;
	}

	static String cn(TElRelativeDistinguishedName rdn) {
		return rdn.getFirstStringValueByOID(TByteArrayConst.assign(SBConstants.SB_CERT_OID_COMMON_NAME));
	}

	@Test
	public void crlListsTheRevokedCertificate() {
		byte[] der = Base64.getDecoder().decode(CRL_DER);
		assertEquals(1, TElCertificateRevocationList.detectCRLFileFormat(der));
		TElCertificateRevocationList crl = new TElCertificateRevocationList(null);
		assertEquals(0, crl.loadFromBuffer(der, 0, der.length));
		assertEquals("PKI Test Signer", cn(crl.getIssuer()));
		assertEquals(1, crl.getCount());
		assertArrayEquals(HexFormat.of().parseHex("1234ABCD"), crl.getSerialNumber(0));
		assertEquals(Date.from(Instant.parse("2026-12-12T19:10:24Z")), crl.getRevocationDate(0));
		assertEquals(Date.from(Instant.parse("2054-04-29T19:10:24Z")), crl.getNextUpdate());
		assertTrue(crl.isPresent(cert(REVOKED_PEM)));
		assertFalse(crl.isPresent(cert(CA_PEM)));
	}

	@Test
	public void crlAuthorityKeyIdentifierKeepsItsIssuerNames() {
		// SEQUENCE { [0] key id 0102, [1] { dNSName "a.b" }, [2] serial 05 }
		byte[] value = HexFormat.of().parseHex("300e" + "80020102" + "a1058203612e62" + "820105");
		TElAuthorityKeyIdentifierCRLExtension ext = new TElAuthorityKeyIdentifierCRLExtension();
		ext.setValue(value);
		assertArrayEquals(value, ext.getValue());
	}

	@Test
	public void ocspResponseReportsRevokedAndIsSignedByTheResponder() {
		byte[] der = Base64.getDecoder().decode(OCSP_DER);
		TElOCSPResponse response = new TElOCSPResponse();
		response.load(der, 0, der.length);
		assertEquals("PKI Test Signer", cn(response.getResponderID().getName()));
		assertEquals(1, response.getResponseCount());
		TElOCSPSingleResponse single = response.getResponse(0);
		assertArrayEquals(HexFormat.of().parseHex("1234ABCD"), single.getSerialNumber());
		assertEquals(1, single.getCertStatus());
		assertEquals(Date.from(Instant.parse("2026-12-12T19:10:24Z")), single.getRevocationTime());
		assertEquals(0, response.findResponse(cert(REVOKED_PEM), cert(CA_PEM)));
		assertEquals(TSBCMSSignatureValidity.csvValid, response.validate(cert(CA_PEM)));
	}

	/** CRL_DER with its TBS changed by replacing from with to, and the two outer lengths set to the new size. */
	static byte[] crlVariant(String from, String to, String lengths) {
		String hex = HexFormat.of().formatHex(Base64.getDecoder().decode(CRL_DER));
		return HexFormat.of().parseHex(hex.replace(from, to).replace("308201403081aa", lengths));
	}

	@Test
	public void legacyCrlLoadWithoutNextUpdateDropsThePreviousOne() {
		TElCertificateRevocationList crl = new TElCertificateRevocationList(null);
		crl.setUseLegacyLoadMode(true);
		byte[] der = Base64.getDecoder().decode(CRL_DER);
		assertEquals(0, crl.loadFromBuffer(der, 0, der.length));
		byte[] noNext = crlVariant("180f32303534303432393139313032345a", "", "3082012f308199");
		assertEquals(0, crl.loadFromBuffer(noNext, 0, noNext.length));
		assertEquals(SBDateUtils.emptyDateTime(), crl.getNextUpdate());
	}

	@Test
	public void legacyCrlLoadRefusesABrokenRevokedList() {
		TElCertificateRevocationList crl = new TElCertificateRevocationList(null);
		crl.setUseLegacyLoadMode(true);
		// the entry's serial number is an OCTET STRING instead of an INTEGER
		byte[] der = crlVariant("302302041234abcd", "302304041234abcd", "308201403081aa");
		assertTrue(crl.loadFromBuffer(der, 0, der.length) != 0);
	}
}
