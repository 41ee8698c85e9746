/*
 * Builds TLS hello extensions through their setters and compares getExtensionData with wire bytes
 * written by hand. It then parses bytes back with setExtensionData and reads the fields. It also
 * checks the cipher-suite tables that SBSSLClient and SBSSLServer both hold, the alert and error
 * code conversions in SBSSLCommon, and a server connection info. No test opens a connection; hex
 * lets wire bytes be written with spaces between fields.
 */
package obnorix.SSLCommon;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.security.MessageDigest;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.Set;

import org.junit.Test;

import obnorix.Base.SBConstants;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElX509Certificate;
import obnorix.SSLClient.SBSSLClient;
import obnorix.SSLClient.TLSLoopbackTest;
import obnorix.SSLServer.SBSSLServer;
import obnorix.SSLServer.TElServerSSLConnectionInfo;

/**
 * The TLS rules that the handshake rests on and that run without the licence check: hello
 * extension bodies (RFC 6066 server_name and trusted_ca_keys, RFC 8422 supported groups, RFC 5246
 * signature_algorithms), the cipher-suite table (SB_SUITE id to IANA code) and the alert codes.
 */
public class SSLRulesTest {

	static byte[] hex(String s) {
		// Spaces are removed before parsing, so "000e 00 000b" becomes the five bytes 00 0E 00 00
		// 0B.
		return HexFormat.of().parseHex(s.replace(" ", ""));
	}

	@Test
	public void serverNameRoundTrip() {
		TElServerNameSSLExtension ext = new TElServerNameSSLExtension();
		ext.add();
		ext.getName(0).setNameType(TSBSSLServerNameType.ntHostName);
		ext.getName(0).setName("example.com");
		// The list length is 0x000E = 14, that is 1 name-type byte + 2 length bytes + 11 name
		// bytes. Name type 0 is host_name, and 0x000B = 11 is the length of the name. The 11 name
		// bytes are appended after these five header bytes.
		byte[] wire = hex("000e 00 000b") ;
		wire = java.util.Arrays.copyOf(wire, wire.length + 11);
		System.arraycopy("example.com".getBytes(), 0, wire, 5, 11);
		assertArrayEquals(wire, ext.getExtensionData());
		// Extension type 0 is server_name.
		assertEquals(0, ext.getExtensionType());

		TElServerNameSSLExtension back = new TElServerNameSSLExtension();
		// Parsing the same bytes must yield exactly one entry, with the host-name type and the
		// same name.
		back.setExtensionData(wire);
		assertEquals(1, back.getCount());
		assertEquals("example.com", back.getName(0).getName());
		assertEquals(TSBSSLServerNameType.ntHostName, back.getName(0).getNameType());
	}

	@Test
	public void supportedGroupsAndSignatureAlgorithmsRoundTrip() {
		TElECCurvesSSLExtension groups = new TElECCurvesSSLExtension();
		// Codes 23, 24 and 29 are secp256r1, secp384r1 and x25519. Enabling 23 a second time must
		// not add a duplicate: the list length 0x0006 covers exactly three 2-byte codes.
		groups.setCurves(23, true);
		groups.setCurves(24, true);
		groups.setCurves(29, true);
		groups.setCurves(23, true);
		assertArrayEquals(hex("0006 0017 0018 001d"), groups.getExtensionData());
		TElECCurvesSSLExtension groupsBack = new TElECCurvesSSLExtension();
		// The parsed list keeps the wire order, so curve 0 is 29 even though 23 is also enabled.
		groupsBack.setExtensionData(hex("0004 001d 0017"));
		assertEquals(2, groupsBack.getCurveCount());
		assertEquals(29, groupsBack.getCurve(0));
		assertTrue(groupsBack.isCurveEnabled(23));

		TElSignatureAlgorithmsSSLExtension sig = new TElSignatureAlgorithmsSSLExtension();
		// Entry 0 takes a TLS 1.3 code as a whole. Entry 1 is built from a hash and signature
		// pair, written hash first, so sha256 (4) and ecdsa (3) become 04 03. The list length is 4
		// bytes.
		sig.setCount(2);
		sig.setTLS13Algorithm(0, 0x0804); // rsa_pss_rsae_sha256
		sig.setHashAlgorithm(1, 4); // sha256
		sig.setSigAlgorithm(1, 3); // ecdsa
		assertArrayEquals(hex("0004 0804 0403"), sig.getExtensionData());
		TElSignatureAlgorithmsSSLExtension sigBack = new TElSignatureAlgorithmsSSLExtension();
		// When parsing, 0x0503 is read back whole through getTLS13Algorithm, and 04 01 splits into
		// hash 4 and signature 1.
		sigBack.setExtensionData(hex("0004 0503 0401"));
		assertEquals(2, sigBack.getCount());
		assertEquals(0x0503, sigBack.getTLS13Algorithm(0));
		assertEquals(4, sigBack.getHashAlgorithm(1));
		assertEquals(1, sigBack.getSigAlgorithm(1));
	}

	/** RFC 6066 trusted_ca_keys: pre_agreed(0), key_sha1_hash(1), x509_name(2), cert_sha1_hash(3). */
	@Test
	public void trustedCAKeysRoundTrip() throws Exception {
		// The four entries are added in the order of the identifier types, so the wire positions
		// below follow that order.
		TElX509Certificate ca = TLSLoopbackTest.selfSigned("Test CA");
		byte[] keyHash = hex("00112233445566778899aabbccddeeff00112233");
		TElTrustedCAsSSLExtension ext = new TElTrustedCAsSSLExtension();
		ext.getTrustedCA(ext.add()).setIdentifierType(TSBCAIdentifierType.itPreAgreed);
		int k = ext.add();
		ext.getTrustedCA(k).setIdentifierType(TSBCAIdentifierType.itKeyHash);
		ext.getTrustedCA(k).setValue(keyHash);
		int n = ext.add();
		ext.getTrustedCA(n).setIdentifierType(TSBCAIdentifierType.itRDN);
		ext.getTrustedCA(n).import_(ca);
		int c = ext.add();
		ext.getTrustedCA(c).setIdentifierType(TSBCAIdentifierType.itCertHash);
		ext.getTrustedCA(c).import_(ca);
		// The expected hash is computed separately with the JDK's SHA-1 over the certificate's
		// binary form, so import_ with itCertHash must produce the same 20 bytes.
		byte[] certSha1 = MessageDigest.getInstance("SHA-1").digest(ca.getCertificateBinary());
		assertArrayEquals("cert_sha1_hash is the SHA-1 of the certificate", certSha1, ext.getTrustedCA(c).getValue());

		byte[] wire = ext.getExtensionData();
		// The first two bytes are a big-endian length that covers every byte after them.
		assertEquals(wire.length - 2, ((wire[0] & 0xFF) << 8) | (wire[1] & 0xFF));
		// pre_agreed is a single type byte 0 with no data, so key_sha1_hash starts at index 3 and
		// its 20 bytes fill 4 to 23.
		assertEquals(0, wire[2]);
		assertEquals(1, wire[3]);
		assertArrayEquals(keyHash, java.util.Arrays.copyOfRange(wire, 4, 24));
		assertEquals("x509_name", 2, wire[24]);
		// The x509_name entry has its type at 24, a 2-byte name length at 25 and 26, and the DER
		// Name from 27. The cert hash type byte follows at 27 + nameLen, and its 20 bytes follow
		// after that. The total is 2+1+1+20+1+2+nameLen+1+20 = 48 + nameLen.
		int nameLen = ((wire[25] & 0xFF) << 8) | (wire[26] & 0xFF);
		assertEquals("a DER Name follows its length", 0x30, wire[27] & 0xFF);
		assertEquals("cert_sha1_hash", 3, wire[27 + nameLen]);
		assertArrayEquals(certSha1, java.util.Arrays.copyOfRange(wire, 28 + nameLen, 48 + nameLen));
		assertEquals(wire.length, 48 + nameLen);

		TElTrustedCAsSSLExtension back = new TElTrustedCAsSSLExtension();
		// Parsing must give back all four entries in order. The RDN entry decodes to a name whose
		// common name is again "Test CA".
		back.setExtensionData(wire);
		assertEquals(4, back.getCount());
		assertEquals(TSBCAIdentifierType.itPreAgreed, back.getTrustedCA(0).getIdentifierType());
		assertEquals(TSBCAIdentifierType.itKeyHash, back.getTrustedCA(1).getIdentifierType());
		assertArrayEquals(keyHash, back.getTrustedCA(1).getValue());
		assertEquals(TSBCAIdentifierType.itRDN, back.getTrustedCA(2).getIdentifierType());
		assertEquals("Test CA", back.getTrustedCA(2).getRDN()
			.getFirstStringValueByOID(TByteArrayConst.assign(SBConstants.SB_CERT_OID_COMMON_NAME)));
		assertEquals(TSBCAIdentifierType.itCertHash, back.getTrustedCA(3).getIdentifierType());
		assertArrayEquals(certSha1, back.getTrustedCA(3).getValue());
	}

	/**
	 * Searches TLS1Suites linearly for the internal id and combines the two code bytes at the same
	 * index, first byte high: first 0xC0 and second 0x2C give 0xC02C. An id that is not in the
	 * table gives -1.
	 */
	static int iana(short suite) {
		for (int i = 0; i < SBSSLClient.TLS1Suites.length; i++)
			if (SBSSLClient.TLS1Suites[i] == suite)
				return ((SBSSLClient.TLS1SuitesFirsts[i] & 0xFF) << 8) | (SBSSLClient.TLS1SuitesSeconds[i] & 0xFF);
		return -1;
	}

	@Test
	public void preSharedKeyBinderThatFillsTheBodyIsRead() {
		// RFC 8446 4.2.11: identities ("abc", age 0), then binders (one of 32 bytes)
		byte[] body = hex("0009 0003 616263 00000000 0021 20" + "ab".repeat(32));
		// The identities list length 0x0009 is 2 + 3 identity bytes + 4 age bytes. The binders
		// length 0x0021 = 33 is one length byte 0x20 (32) plus 32 binder bytes. The single binder
		// therefore ends exactly at the last byte of the body.
		TElPreSharedKeySSLExtension ext = new TElPreSharedKeySSLExtension();
		ext.setExtensionData(body);
		assertEquals(1, ext.getCount());
		assertArrayEquals(hex("ab".repeat(32)), ext.getIdentities(0).getBinder());
	}

	@Test
	public void certificateStatusAssignKeepsTheSourceRequests() throws Exception {
		TElCertificateStatusSSLExtension copy = new TElCertificateStatusSSLExtension();
		copy.assign(new TElCertificateStatusSSLExtension());
		// After assign from a newly made extension, the copy holds one OCSP status request. Its
		// type is 5, status_request in RFC 6066.
		assertEquals(1, copy.getOCSPStatusRequestCount());
		assertEquals(5, copy.getExtensionType());
	}

	@Test
	public void cipherSuiteTableGivesIanaCodes() {
		// The expected values are codes from the IANA TLS cipher-suite registry, for example
		// 0x002F for TLS_RSA_WITH_AES_128_CBC_SHA and 0x1301 for TLS_AES_128_GCM_SHA256.
		assertEquals(0x002F, iana(SBSSLConstants.SB_SUITE_RSA_AES128_SHA));
		assertEquals(0x006B, iana(SBSSLConstants.SB_SUITE_DHE_RSA_AES256_SHA256));
		assertEquals(0x009D, iana(SBSSLConstants.SB_SUITE_RSA_AES256_GCM_SHA384));
		assertEquals(0xC02C, iana(SBSSLConstants.SB_SUITE_ECDHE_ECDSA_AES256_GCM_SHA384));
		assertEquals(0xC02F, iana(SBSSLConstants.SB_SUITE_ECDHE_RSA_AES128_GCM_SHA256));
		assertEquals(0xCCA8, iana(SBSSLConstants.SB_SUITE_ECDHE_RSA_CHACHA20_POLY1305_SHA256));
		assertEquals(0xCCA9, iana(SBSSLConstants.SB_SUITE_ECDHE_ECDSA_CHACHA20_POLY1305_SHA256));
		assertEquals(0x1301, iana(SBSSLConstants.SB_SUITE_AES128_GCM_SHA256));
		assertEquals(0x1302, iana(SBSSLConstants.SB_SUITE_AES256_GCM_SHA384));
		assertEquals(0x1303, iana(SBSSLConstants.SB_SUITE_CHACHA20_POLY1305_SHA256));
		assertEquals(0x1304, iana(SBSSLConstants.SB_SUITE_AES128_CCM_SHA256));
		// one code per suite, and the server reads the same table as the client
		int n = SBSSLClient.TLS1Suites.length;
		// The three tables are parallel arrays indexed together, so they must have equal lengths.
		// iana returns the code at the first index that matches, so an id listed twice would also
		// show up here as a duplicate code.
		assertEquals(n, SBSSLClient.TLS1SuitesFirsts.length);
		assertEquals(n, SBSSLClient.TLS1SuitesSeconds.length);
		Set<Integer> codes = new HashSet<>();
		for (int i = 0; i < n; i++)
			assertTrue("duplicate code at " + i, codes.add(iana(SBSSLClient.TLS1Suites[i])));
		// The server's tables must match the client's element by element, so a suite added to one
		// side must be added to the other as well.
		assertArrayEquals(SBSSLClient.TLS1Suites, SBSSLServer.TLS1Suites);
		assertArrayEquals(SBSSLClient.TLS1SuitesFirsts, SBSSLServer.TLS1SuitesFirsts);
		assertArrayEquals(SBSSLClient.TLS1SuitesSeconds, SBSSLServer.TLS1SuitesSeconds);
	}

	@Test
	public void alertDescriptionsMapToWireCodes() {
		// The results are TLS alert wire codes: close_notify 0, bad_certificate 42, unknown_ca 48,
		// protocol_version 70, inappropriate_fallback 86, unsupported_extension 110.
		assertEquals(0, SBSSLCommon.convertAlertDescriptionToSSLError(TSBAlertDescription.adCloseNotify));
		assertEquals(42, SBSSLCommon.convertAlertDescriptionToSSLError(TSBAlertDescription.adBadCertificate));
		assertEquals(48, SBSSLCommon.convertAlertDescriptionToSSLError(TSBAlertDescription.adUnknownCA));
		assertEquals(70, SBSSLCommon.convertAlertDescriptionToSSLError(TSBAlertDescription.adProtocolVersion));
		assertEquals(86, SBSSLCommon.convertAlertDescriptionToSSLError(TSBAlertDescription.adInappropriateFallback));
		assertEquals(110, SBSSLCommon.convertAlertDescriptionToSSLError(TSBAlertDescription.adUnsupportedExtension));
		Set<Integer> codes = new HashSet<>();
		Set<Integer> errors = new HashSet<>();
		// For every enum value, the wire code must be unique, must map back to the same alert
		// through convertSSLError after the byte cast, and must give a unique error code.
		for (TSBAlertDescription a : TSBAlertDescription.values()) {
			int code = SBSSLCommon.convertAlertDescriptionToSSLError(a);
			assertTrue("one wire code per alert: " + a, codes.add(code));
			assertEquals(a, SBSSLCommon.convertSSLError((byte) code));
			assertTrue("one error code per alert: " + a, errors.add(SBSSLCommon.convertAlertDescriptionToErrorCode(a)));
		}
		assertEquals(TSBAlertDescription.adUnknownCA, SBSSLCommon.convertSSLError((byte) 48));
		// The error code for unknown_ca counts as a certificate validation error, while the one
		// for handshake_failure does not.
		assertTrue(SBSSLCommon.isCertificateValidationError(
			SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adUnknownCA)));
		assertTrue(!SBSSLCommon.isCertificateValidationError(
			SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure)));
	}

	/** A TLS 1.2 server connection on an RSA suite with a certificate chain counts the server authenticated. */
	@Test
	public void serverConnectionInfoOnAnRSASuiteIsServerAuthenticated() throws Exception {
		TElMemoryCertStorage chain = new TElMemoryCertStorage();
		chain.add(TLSLoopbackTest.selfSigned("127.0.0.1"), false);
		TElServerSSLConnectionInfo info = new TElServerSSLConnectionInfo(null);
		info.initialize((short) 16, SBSSLConstants.SB_SUITE_RSA_AES128_SHA, chain, null, new byte[0], false);
		assertEquals(TSBSignatureAlgorithm.saRSA, info.getSignatureAlgorithm());
		assertTrue(info.getServerAuthenticated());
	}
}
