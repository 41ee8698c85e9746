package obnorix.PKI;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.HexFormat;

import org.junit.Test;

import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElJsonArray;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TSBCMSSignatureValidity;
import obnorix.Base.TSBInteger;

/**
 * CMC control attributes, a CRMF certificate template and a Key Vault certificate policy, built or
 * read the way the full PKI request/response and Key Vault classes do it; CMS signer attributes;
 * and a detached CMS signature whose content starts at an offset in its stream.
 */
public class PKIAttributesTest {

	@Test
	public void controlAttributeIsAddedToAFullPKIResponse() throws Exception {
		TElSenderNonceAttribute nonce = new TElSenderNonceAttribute();
		nonce.setNonce(new byte[] { 1, 2, 3 });
		TElFullPKIResponse response = new TElFullPKIResponse();
		assertEquals(0, response.addControlAttribute(nonce));
		assertEquals(1, response.getControlAttributeCount());
		assertTrue(response.getControlAttribute(0) instanceof TElSenderNonceAttribute);
	}

	@Test
	public void dataReturnIsWrittenAtTheGivenOffset() {
		TElDataReturnAttribute attribute = new TElDataReturnAttribute();
		attribute.setDataReturn(new byte[] { 9, 9, 9 });
		byte[] buffer = { 7, 7, 7, 7, 7, 7, 7, 7 };
		TSBInteger size = new TSBInteger();
		size.value = 5;
		assertTrue(attribute.saveToBuffer(buffer, 3, size));
		assertEquals(5, size.value);
		assertArrayEquals(new byte[] { 7, 7, 7, 4, 3, 9, 9, 9 }, buffer);
	}

	@Test
	public void certTemplateReadsAnExtensionWithoutTheCriticalFlag() {
		// SEQUENCE { [9] { SEQUENCE { subjectKeyIdentifier OID, OCTET STRING { 01020304 } } } }:
		// DER leaves out critical FALSE
		byte[] der = HexFormat.of().parseHex("3011A90F300D0603551D0E0406040401020304");
		TElASN1ConstrainedTag tag = TElASN1ConstrainedTag.createInstance();
		assertTrue(tag.loadFromBuffer(der, 0, der.length));
		TElCertTemplate template = new TElCertTemplate();
		template.loadFromTag((TElASN1ConstrainedTag) tag.getField(0));
		assertEquals(2, template.getExtensions().getIncluded() & 2);
		assertFalse(template.getExtensions().getSubjectKeyIdentifier().getCritical());
		assertArrayEquals(new byte[] { 1, 2, 3, 4 }, template.getExtensions().getSubjectKeyIdentifier().getKeyIdentifier());
	}

	@Test
	public void keyVaultKeyUsageNamesSetTheirOwnFlags() {
		TElKeyVaultCertificate certificate = new TElKeyVaultCertificate(null);
		TElJsonArray usages = new TElJsonArray();
		usages.append("digitalSignature");
		usages.append("keyEncipherment");
		usages.append("nonRepudiation");
		certificate.loadKeyUsage(usages);
		assertEquals(8 | 128 | 256, certificate.getKeyUsage());
	}

	@Test
	public void detachedContentIsReadFromItsOffset() {
		byte[] content = "content stored after a header".getBytes(StandardCharsets.US_ASCII);
		byte[] cms = PKICMSSignatureTest.signDetached(content);
		byte[] stored = new byte[6 + content.length];
		System.arraycopy(content, 0, stored, 6, content.length);
		TElSignedCMSMessage message = new TElSignedCMSMessage();
		message.open(new TElMemoryStream(cms, 0, cms.length), new TElMemoryStream(stored, 0, stored.length), 6, content.length);
		assertEquals(TSBCMSSignatureValidity.csvValid, message.getSignature(0).validate());
	}

	@Test
	public void typedCertifiedSignerAttributesSurviveAReload() {
		byte[] certified = HexFormat.of().parseHex("30030201FF");
		TElCMSSignerAttributes attributes = new TElCMSSignerAttributes();
		attributes.setVersion(TSBCMSSignerAttributesVersion.saVersion2);
		attributes.setAttributeCertificateType(new byte[] { 0x2A, 0x03, 0x04 });
		attributes.setCertifiedAttributesBinary(certified);
		TElCMSSignerAttributes reloaded = new TElCMSSignerAttributes();
		reloaded.setVersion(TSBCMSSignerAttributesVersion.saVersion2);
		reloaded.setValue(attributes.getValue());
		assertArrayEquals(certified, reloaded.getCertifiedAttributesBinary());
	}
}
