/*
 * Passes SOAP envelopes straight to TElXMLSOAPClient.processReply as in-memory streams with an
 * HTTP status. It checks how response parameters and faults are counted across repeated calls. It
 * also fills TElXMLSOAPCompoundParameter templates from an XML element, deletes and clears them,
 * and clones a compound parameter. The stream and values helpers supply the input bytes and a
 * comparable string of the parameter values.
 */
package obnorix.SOAPClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

import obnorix.Base.TElMemoryStream;
import obnorix.XML.TElXMLDOMDocument;

/**
 * Replies handed to TElXMLSOAPClient.processReply by the caller, without an HTTP client, and
 * response parameters loaded into templates of a TElXMLSOAPCompoundParameter.
 */
public class SOAPClientTest {

	/**
	 * String.format puts the body content in place of %s inside a SOAP 1.1 envelope and body.
	 */
	static final String ENVELOPE = "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>%s</s:Body></s:Envelope>";

	/**
	 * The memory stream wraps the whole UTF-8 byte array, from offset 0 for its full length.
	 */
	static TElMemoryStream stream(String xml) {
		byte[] b = xml.getBytes(StandardCharsets.UTF_8);
		return new TElMemoryStream(b, 0, b.length);
	}

	/**
	 * Each item's string value is followed by ';', so three items give for example "12;15;EUR;"
	 * and an empty parameter gives "".
	 */
	static String values(TElXMLSOAPCompoundParameter p) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < p.getCount(); i++)
			sb.append(((TElXMLSOAPBaseParameter) p.getItems(i)).getStringValue()).append(';');
		return sb.toString();
	}

	@Test
	public void replyIsProcessedWithoutHTTPClientAndAgainWithoutDuplicates() {
		TElXMLSOAPClient client = new TElXMLSOAPClient();
		client.setOperationName("GetPrice");
		// The response element has two children, so two response parameters are expected.
		client.processReply(200, stream(String.format(ENVELOPE,
			"<m:GetPriceResponse xmlns:m=\"urn:x\"><m:Price>12</m:Price><m:Currency>EUR</m:Currency></m:GetPriceResponse>")));
		assertEquals(2, client.getResponseParameterCount());
		// A second 200 call with a null stream must leave the count at 2, not add the two again.
		client.processReply(200, null);
		assertEquals(2, client.getResponseParameterCount());
		// A 500 reply carrying a Fault yields one fault and clears the response parameters. The
		// following null 500 call must not add a second fault.
		client.processReply(500, stream(String.format(ENVELOPE,
			"<s:Fault><faultcode>s:Server</faultcode><faultstring>busy</faultstring></s:Fault>")));
		client.processReply(500, null);
		assertEquals(1, client.getFaultCount());
		assertEquals(0, client.getResponseParameterCount());
	}

	@Test
	public void templatesAreFilledOnceAndDeletedTemplatesStayDeleted() {
		TElXMLSOAPCompoundParameter p = new TElXMLSOAPCompoundParameter();
		// Two templates share the name Price. loadFromXML fills them in document order, the first
		// with 12 and the second with 15, and Currency with EUR.
		p.addString("Price", "urn:x", "", false);
		p.addString("Price", "urn:x", "", false);
		p.addString("Currency", "urn:x", "", false);
		TElXMLDOMDocument d = new TElXMLDOMDocument();
		d.loadFromStream(stream("<m:R xmlns:m=\"urn:x\"><m:Price>12</m:Price><m:Price>15</m:Price><m:Currency>EUR</m:Currency></m:R>"));
		p.loadFromXML(d.getDocumentElement());
		assertEquals("12;15;EUR;", values(p));
		// delete(0) removes one of the three templates. clear then leaves the other two in place,
		// so the count is 2: not 3, because the deleted template does not come back, and not 0.
		p.delete(0);
		p.clear();
		assertEquals(2, p.getCount());
	}

	@Test
	public void cloneKeepsEachParameterType() {
		TElXMLSOAPCompoundParameter p = new TElXMLSOAPCompoundParameter();
		p.addBoolean("Paid", "urn:x", true);
		p.addBase64Binary("Scan", "urn:x", new byte[] { 1, 2 });
		// clone_2 must keep the concrete parameter subclass of each item at the same index, and
		// the same string values.
		TElXMLSOAPCompoundParameter copy = (TElXMLSOAPCompoundParameter) p.clone_2();
		assertTrue(copy.getItems(0) instanceof TElXMLSOAPBooleanParameter);
		assertTrue(copy.getItems(1) instanceof TElXMLSOAPBase64BinaryParameter);
		assertEquals(values(p), values(copy));
	}
}
