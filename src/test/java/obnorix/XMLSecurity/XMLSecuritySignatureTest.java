package obnorix.XMLSecurity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Collections;

import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignatureMethod;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.junit.Test;

import obnorix.Base.EElLicenseError;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElX509Certificate;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

/**
 * XML signatures as XmlSignComponent and XmlVerifierComponent drive TElXMLSigner and
 * TElXMLVerifier. Both generateSignature and validateSignature begin behind the licence check
 * (SBUtils.checkLicenseKey), which refuses here: signing a document made in the test stops at the
 * check and leaves the document as it was; an enveloped RSA-SHA256 signature made by the JDK with
 * a key made in the test loads (its reference, digest and method read back) and its validation
 * stops at the check with no result and no signer.
 */
public class XMLSecuritySignatureTest {

	static final String DOC = "<bordereau xmlns=\"urn:bratanex:bordereau\" id=\"4711\"><item code=\"BX-1\">12</item></bordereau>";

	static final String CERT_PEM = String.join("",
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

	static final String KEY_PEM = String.join("",
		"-----BEGIN RSA PRIVATE KEY-----\n",
		"MIICXQIBAAKBgQC/1uUYEhqbMFg1Tcut1Fu6KU4Wx7zDo7Rq+pc1jR6ivDBpRBaS\n",
		"yZm49NjX7fPQX025WHo4hMkBnSOpij5E9pvsD43LWo8olXNRtXod2A9HSWtS5Sme\n",
		"g8BIT3T1enOhjEWZegEqUlJQp34/HKNpKxg/5bUqiz/lkX0MyGdweHCImQIDAQAB\n",
		"AoGBALUWfZuDO2pS8HEgxquIUi4g333RffaPibeSZTo/xDOJwYkcpNJbS6i0OB1c\n",
		"mVKRJCVZx8WiUrwbQZbA0Jb406UVvii1QK+0m87BmFB0kcmsH/UZbE7gJ/jl/gN1\n",
		"tJQ947kjLfqHV9KypsTuu258yG7v9pDpy9/KfBAESC3bbdwBAkEA8wpyENXLq+L3\n",
		"E7il1U0Ie/M7BtlPCVFp3W56FAv8vTSY1vczd9VSEV1T6WPgJbCUgbGXpZy3LcD0\n",
		"Vvzlilpd8QJBAMoRimbIzWn2kWXn7Zy4YykQRXK3kDaBs4RNwDWsoFRYxyNj4vfx\n",
		"HjD8tCg5Bmvm8T2F+GUjOWuZBu3bSf8WTSkCQEXLBh6XhrmBn/pl2Bl82abenmDF\n",
		"HtFKM+CGzT/cgWPEKu/wZTNQaxTZfDNVnxSztLHZ0faZHnFhK8mfLjug38ECQQCb\n",
		"KNrgT+JDMly1JmDzDTa/KkpZaxBmejNxLQ6haFt4SO8ogqOehVwMe46OsDL5Gc01\n",
		"07BHYMPPliKW8+Ke5+35AkBz96c+ovkebNguap2GvO3AP+04zRPNxcMeqThc0el+\n",
		"SqvvRc4UMOrArzu1jmAc5KU/raigsffy7wyYpUNuHy+q\n",
		"-----END RSA PRIVATE KEY-----\n");

	static TElXMLDOMDocument load(byte[] xml) {
		TElXMLDOMDocument document = new TElXMLDOMDocument();
		document.loadFromStream(new TElMemoryStream(xml, 0, xml.length));
		return document;
	}

	static byte[] save(TElXMLDOMDocument document) {
		TElMemoryStream out = new TElMemoryStream();
		document.saveToStream(out);
		return out.toByteArray();
	}

	@Test
	public void signingStopsAtTheLicenceCheck() {
		TElX509Certificate cert = new TElX509Certificate(null);
		assertEquals(0, cert.loadFromBufferPEM(CERT_PEM.getBytes(StandardCharsets.US_ASCII), ""));
		assertEquals(0, cert.loadKeyFromBufferPEM(KEY_PEM.getBytes(StandardCharsets.US_ASCII), ""));
		TElXMLDOMDocument document = load(DOC.getBytes(StandardCharsets.UTF_8));
		byte[] before = save(document);

		// enveloped (type 4) signature over the whole document, as XmlSignComponent sets it up
		TElXMLSigner signer = new TElXMLSigner(null);
		signer.setSignatureType((short) 4);
		signer.setCanonicalizationMethod((short) 1);
		TElXMLReference reference = new TElXMLReference();
		signer.getReferences().add(reference);
		reference.setDigestMethod(SBXMLSec.xdmSHA256);
		reference.setURI("");
		reference.setURINode(document.getDocumentElement());
		reference.getTransformChain().addEnvelopedSignatureTransform();
		TElMemoryCertStorage certStorage = new TElMemoryCertStorage(null);
		certStorage.add(cert, true);
		TElXMLKeyInfoX509Data keyData = new TElXMLKeyInfoX509Data(false);
		keyData.setCertStorage(certStorage);
		signer.setKeyData(keyData);
		signer.setSignatureMethodType((short) 0);
		signer.setSignatureMethod(SBXMLSec.xsmRSA_SHA256);
		try {
			signer.generateSignature();
			fail("generateSignature passed the licence check");
		} catch (EElLicenseError expected) {
			// refused: no key was accepted
		}
		assertArrayEquals(before, save(document));
	}

	/** An enveloped RSA-SHA256 signature over DOC made by the JDK's XML signature API. */
	static byte[] jdkSignedDocument(KeyPair keys) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		org.w3c.dom.Document document = factory.newDocumentBuilder().parse(new ByteArrayInputStream(DOC.getBytes(StandardCharsets.UTF_8)));
		XMLSignatureFactory fac = XMLSignatureFactory.getInstance("DOM");
		Reference ref = fac.newReference("", fac.newDigestMethod(DigestMethod.SHA256, null),
			Collections.singletonList(fac.newTransform(Transform.ENVELOPED, (TransformParameterSpec) null)), null, null);
		SignedInfo signedInfo = fac.newSignedInfo(
			fac.newCanonicalizationMethod(CanonicalizationMethod.INCLUSIVE, (C14NMethodParameterSpec) null),
			fac.newSignatureMethod("http://www.w3.org/2001/04/xmldsig-more#rsa-sha256", null),
			Collections.singletonList(ref));
		KeyInfoFactory kif = fac.getKeyInfoFactory();
		fac.newXMLSignature(signedInfo, kif.newKeyInfo(Collections.singletonList(kif.newKeyValue(keys.getPublic()))))
			.sign(new DOMSignContext(keys.getPrivate(), document.getDocumentElement()));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(out));
		return out.toByteArray();
	}

	@Test
	public void validationStopsAtTheLicenceCheck() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		byte[] signed = jdkSignedDocument(generator.generateKeyPair());
		TElXMLDOMDocument document = load(signed);
		TElXMLDOMElement signature = (TElXMLDOMElement) document.getDocumentElement().getLastChild();
		assertEquals("Signature", signature.getLocalName());

		TElXMLVerifier verifier = new TElXMLVerifier(null);
		verifier.load(signature);
		assertEquals(1, verifier.getReferences().getCount());
		assertEquals("", verifier.getReferences().getReference(0).getURI());
		assertEquals(SBXMLSec.xdmSHA256, verifier.getReferences().getReference(0).getDigestMethod());
		assertEquals(SBXMLSec.xsmRSA_SHA256, verifier.getSignatureMethod());
		assertTrue(verifier.getSignature().getSignatureValue().getValue().length == 128);
		try {
			verifier.validateSignature(new TElMemoryCertStorage(null));
			fail("validateSignature passed the licence check");
		} catch (EElLicenseError expected) {
			// refused: no key was accepted
		}
		assertNull(verifier.getSignerCertificate());
	}
}
