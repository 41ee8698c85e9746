/*
 * Loads SAML protocol and metadata elements from XML strings, saves them, and checks what the
 * saved XML keeps, usually by parsing it back into a new element. The gzip test builds a member
 * with an extra field by hand and feeds it to the compressed processor in many chunk sizes. Reload
 * tests load a valid message, then a second one into the same object, so state left from the first
 * load must not affect the second.
 */
package obnorix.SAMLCommon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import org.junit.Test;

import obnorix.Base.TSBBoolean;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

/**
 * SAML elements loaded from and saved to XML, and the GZIP decoder of the SAML bindings.
 */
public class SAMLElementsTest {
	private static final String A = "urn:oasis:names:tc:SAML:2.0:assertion";
	private static final String P = "urn:oasis:names:tc:SAML:2.0:protocol";
	private static final String M = "urn:oasis:names:tc:SAML:2.0:metadata";
	/**
	 * Shared ID, Version and IssueInstant for the request and response roots; it declares both
	 * samlp and saml so their children parse.
	 */
	private static final String REQ = " xmlns:samlp=\"" + P + "\" xmlns:saml=\"" + A + "\" ID=\"_r1\" Version=\"2.0\""
		+ " IssueInstant=\"2026-01-01T00:00:00Z\"";
	/**
	 * An IdP descriptor with one sign-on service and one saml:Attribute; saml is not declared
	 * here, so each element embedding it must declare it.
	 */
	private static final String IDP = "<md:IDPSSODescriptor protocolSupportEnumeration=\"" + P + "\">"
		+ "<md:SingleSignOnService Binding=\"urn:oasis:names:tc:SAML:2.0:bindings:HTTP-Redirect\" Location=\"https://idp/sso\"/>"
		+ "<saml:Attribute Name=\"mail\"/></md:IDPSSODescriptor>";

	static TElXMLDOMElement parse(String xml) {
		return SBXMLUtils.parseElementFromXMLString(xml, new TElXMLDOMDocument());
	}

	/**
	 * Saves into a fresh document with a null second argument and returns the outer XML, which
	 * tests search or parse back.
	 */
	static String save(TElSAMLElement element) {
		return element.saveToXML(new TElXMLDOMDocument(), null).getOuterXML();
	}

	/** A GZIP member whose header carries an extra field of xlen bytes. */
	static byte[] gzipWithExtra(byte[] plain, int xlen) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Gzip header: magic 1f 8b, method 8 (deflate), flags 4 (FEXTRA), four zero mtime octets,
		// XFL 0, OS 0xff, then XLEN little-endian; xlen zero octets follow as the extra field.
		out.writeBytes(new byte[]{0x1f, (byte) 0x8b, 8, 4, 0, 0, 0, 0, 0, (byte) 0xff, (byte) xlen, (byte) (xlen >> 8)});
		out.writeBytes(new byte[xlen]);
		// nowrap gives raw deflate with no zlib wrapper, the form gzip holds between header and
		// trailer.
		Deflater deflater = new Deflater(Deflater.DEFAULT_COMPRESSION, true);
		deflater.setInput(plain);
		deflater.finish();
		byte[] buffer = new byte[4096];
		out.write(buffer, 0, deflater.deflate(buffer));
		CRC32 crc = new CRC32();
		crc.update(plain);
		// Trailer: CRC-32, then input size, each as four little-endian octets.
		for (long v : new long[]{crc.getValue(), plain.length})
			for (int i = 0; i < 4; i++)
				out.write((int) (v >> (8 * i)));
		return out.toByteArray();
	}

	@Test(timeout = 10000)
	public void gzipWithExtraFieldDecodesInAnyChunks() {
		byte[] plain = "<samlp:Response>gzip with an extra field</samlp:Response>".getBytes(StandardCharsets.UTF_8);
		byte[] gz = gzipWithExtra(plain, 20);
		// Sizes run 1 through 40; at 40 the step adds gz.length and ends the loop. gz is over 40
		// bytes, as header, 20-byte extra field and trailer alone take 40. Size 1 feeds each byte,
		// the two XLEN octets included, in its own call.
		for (int chunk = 1; chunk <= gz.length; chunk += chunk < 40 ? 1 : gz.length) {
			// A new processor per size, so no state carries over from the last pass.
			TElSAMLCompressedProcessor processor = new TElSAMLCompressedProcessor();
			processor.initialize(false);
			processor.setGzipped(true);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Each call gets a fresh out-array and flag that are never read; only the returned
			// bytes are collected.
			for (int off = 0; off < gz.length; off += chunk)
				out.writeBytes(processor.decodeData(gz, off, Math.min(chunk, gz.length - off), new int[1], new TSBBoolean()));
			assertEquals("chunk " + chunk, new String(plain, StandardCharsets.UTF_8), out.toString(StandardCharsets.UTF_8));
		}
	}

	@Test
	public void subjectWithOnlyConfirmationsSaves() {
		TElSAMLSubjectElement subject = new TElSAMLSubjectElement();
		subject.loadFromXML(parse("<saml:Subject xmlns:saml=\"" + A + "\">"
			+ "<saml:SubjectConfirmation Method=\"urn:oasis:names:tc:SAML:2.0:cm:bearer\"/></saml:Subject>"));
		// The subject has no identifier, only a confirmation, and must still save it.
		assertTrue(save(subject).contains("SubjectConfirmation"));
	}

	@Test
	public void attributeSavesTheNameSetAfterLoading() {
		TElSAMLAttributeElement attribute = new TElSAMLAttributeElement();
		attribute.loadFromXML(parse("<saml:Attribute xmlns:saml=\"" + A + "\" Name=\"old\" FriendlyName=\"Old\"/>"));
		// Values set after loading must replace the loaded old and Old, checked by parsing the
		// saved XML into a second element.
		attribute.setName("new");
		attribute.setFriendlyName("New");
		TElSAMLAttributeElement saved = new TElSAMLAttributeElement();
		saved.loadFromXML(parse(save(attribute)));
		assertEquals("new", saved.getName());
		assertEquals("New", saved.getFriendlyName());
	}

	@Test
	public void metadataKeepsLocationAttributesAndDescriptors() {
		TElSAMLAdditionalMetadataLocationElement location = new TElSAMLAdditionalMetadataLocationElement();
		location.loadFromXML(parse("<md:AdditionalMetadataLocation xmlns:md=\"" + M + "\" namespace=\"urn:x\">https://idp/more</md:AdditionalMetadataLocation>"));
		TElSAMLAdditionalMetadataLocationElement saved = new TElSAMLAdditionalMetadataLocationElement();
		saved.loadFromXML(parse(save(location)));
		assertEquals("https://idp/more", saved.getURI());

		TElSAMLEntityDescriptorElement entity = new TElSAMLEntityDescriptorElement();
		entity.loadFromXML(parse("<md:EntityDescriptor xmlns:md=\"" + M + "\" entityID=\"urn:first\">"
			+ "<md:AffiliationDescriptor affiliationOwnerID=\"urn:o\"><md:AffiliateMember>urn:m</md:AffiliateMember></md:AffiliationDescriptor></md:EntityDescriptor>"));
		// The second load into the same entity must replace the affiliation descriptor; otherwise
		// item 0 is not the IdP descriptor and the cast fails.
		entity.loadFromXML(parse("<md:EntityDescriptor xmlns:md=\"" + M + "\" xmlns:saml=\"" + A + "\" entityID=\"urn:second\">" + IDP + "</md:EntityDescriptor>"));
		TElSAMLIDPSSODescriptorElement idp = (TElSAMLIDPSSODescriptorElement) entity.getDescriptors().getItem(0);
		assertEquals(1, idp.getAttributes().getCount());
		String xml = save(entity);
		assertTrue(xml, xml.contains("IDPSSODescriptor") && xml.contains("Name=\"mail\""));
	}

	@Test
	public void metadataValidUntilSavesAsDateTime() {
		// The same validUntil goes on the entities root, the first entity, its IdP descriptor and
		// the affiliation descriptor: four places.
		String v = " validUntil=\"2026-01-02T03:04:05Z\"";
		TElSAMLEntitiesDescriptorElement entities = new TElSAMLEntitiesDescriptorElement();
		entities.loadFromXML(parse("<md:EntitiesDescriptor xmlns:md=\"" + M + "\" xmlns:saml=\"" + A + "\"" + v + ">"
			+ "<md:EntityDescriptor entityID=\"urn:i\"" + v + ">" + IDP.replace("<md:IDPSSODescriptor", "<md:IDPSSODescriptor" + v) + "</md:EntityDescriptor>"
			+ "<md:EntityDescriptor entityID=\"urn:a\"><md:AffiliationDescriptor affiliationOwnerID=\"urn:o\"" + v + ">"
			+ "<md:AffiliateMember>urn:m</md:AffiliateMember></md:AffiliationDescriptor></md:EntityDescriptor></md:EntitiesDescriptor>"));
		String xml = save(entities);
		// Splitting with limit -1 keeps trailing empty parts, so parts minus 1 counts occurrences;
		// all four must be saved back with the same text.
		assertEquals(xml, 4, xml.split(v, -1).length - 1);
	}

	@Test
	public void idpListSavesGetCompleteAfterItsEntries() {
		TElSAMLIDPListElement list = new TElSAMLIDPListElement();
		list.loadFromXML(parse("<samlp:IDPList xmlns:samlp=\"" + P + "\"><samlp:IDPEntry ProviderID=\"urn:idp\"/>"
			+ "<samlp:GetComplete>https://sp/idps</samlp:GetComplete></samlp:IDPList>"));
		String xml = save(list);
		assertTrue(xml, xml.indexOf("IDPEntry") >= 0 && xml.indexOf("IDPEntry") < xml.indexOf("GetComplete"));
	}

	@Test
	public void reloadWithoutIdentifierIsRefused() {
		TElSAMLManageNameIDRequestElement manage = new TElSAMLManageNameIDRequestElement();
		manage.loadFromXML(parse("<samlp:ManageNameIDRequest" + REQ + "><saml:NameID>u</saml:NameID><samlp:Terminate/></samlp:ManageNameIDRequest>"));
		// Reloading without NameID must throw, so the NameID from the first load does not satisfy
		// the second.
		assertThrows(EElSAMLError.class, () -> manage.loadFromXML(parse("<samlp:ManageNameIDRequest" + REQ + "><samlp:Terminate/></samlp:ManageNameIDRequest>")));

		TElSAMLNameIDMappingRequestElement request = new TElSAMLNameIDMappingRequestElement();
		request.loadFromXML(parse("<samlp:NameIDMappingRequest" + REQ + "><saml:NameID>u</saml:NameID><samlp:NameIDPolicy Format=\"urn:f\"/></samlp:NameIDMappingRequest>"));
		assertThrows(EElSAMLError.class, () -> request.loadFromXML(parse("<samlp:NameIDMappingRequest" + REQ + "><samlp:NameIDPolicy Format=\"urn:f\"/></samlp:NameIDMappingRequest>")));

		String status = "<samlp:Status><samlp:StatusCode Value=\"urn:oasis:names:tc:SAML:2.0:status:Success\"/></samlp:Status>";
		TElSAMLNameIDMappingResponseElement response = new TElSAMLNameIDMappingResponseElement();
		response.loadFromXML(parse("<samlp:NameIDMappingResponse" + REQ + ">" + status + "<saml:NameID>u</saml:NameID></samlp:NameIDMappingResponse>"));
		assertThrows(EElSAMLError.class, () -> response.loadFromXML(parse("<samlp:NameIDMappingResponse" + REQ + ">" + status + "</samlp:NameIDMappingResponse>")));
	}

	@Test
	public void postFormRelayStateIsDecodedOnce() {
		String body = java.util.Base64.getEncoder().encodeToString("<samlp:Response/>".getBytes(StandardCharsets.UTF_8));
		// a%2541 decodes once to a%41, since %25 is the percent sign; decoding again would turn
		// %41 into A and give aA.
		String form = "<form method=\"post\" action=\"https://sp/acs\"><input type=\"hidden\" name=\"RelayState\" value=\"a%2541\"/>"
			+ "<input type=\"hidden\" name=\"SAMLResponse\" value=\"" + body + "\"/></form>";
		TElSAMLPOSTBinding binding = new TElSAMLPOSTBinding();
		assertEquals("<samlp:Response/>", binding.loadResponse(form));
		assertEquals("a%41", binding.getRelayState());
	}
}
