package obnorix.XML;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

import obnorix.Base.TElMemoryStream;

/**
 * A document made in the test, loaded by TElXMLDOMDocument.loadFromStream and saved by
 * saveToStream as XmlEncryptor and XmlVerifierComponent load and save theirs: elements,
 * attributes, namespaces, predefined and character entities (in text and in attribute values)
 * come through as their characters, a reference to an internal DTD entity stays a reference that
 * the document type resolves, and the saved text parses back to the same tree, with an element
 * added in the test escaped and read back.
 */
public class XMLDocumentTest {

	static final String DOC = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
		+ "<!DOCTYPE b:items [<!ENTITY co \"Bratanex\">]>\n"
		+ "<b:items xmlns:b=\"urn:bratanex:items\" xmlns=\"urn:default\" count='2'>"
		+ "<b:item id=\"BX-4711\" b:state=\"checked\">Box &amp; lid &lt;12&gt; &co;</b:item>"
		+ "<note xml:lang=\"fr\" by=\"caf&#233;&#x2713;\">caf&#233; &#x2713;</note><empty/></b:items>";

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

	static TElXMLDOMElement nextElement(TElXMLDOMNode node) {
		while (node != null && !(node instanceof TElXMLDOMElement))
			node = node.getNextSibling();
		return (TElXMLDOMElement) node;
	}

	static void checkTree(TElXMLDOMDocument document) {
		TElXMLDOMElement root = document.getDocumentElement();
		assertEquals("items", root.getLocalName());
		assertEquals("b", root.getPrefix());
		assertEquals("urn:bratanex:items", root.getNamespaceURI());
		assertEquals("2", root.getAttribute("count"));

		TElXMLDOMElement item = nextElement(root.getFirstChild());
		assertEquals("item", item.getLocalName());
		assertEquals("urn:bratanex:items", item.getNamespaceURI());
		assertEquals("BX-4711", item.getAttribute("id"));
		assertEquals("checked", item.getAttributeNS("urn:bratanex:items", "state"));
		// the text keeps the reference to the internal entity, which the document type resolves
		assertEquals("Box & lid <12> &co;", item.getTextContent());
		assertEquals("Bratanex", document.lookupEntityByRef("co"));

		TElXMLDOMElement note = nextElement(item.getNextSibling());
		assertEquals("note", note.getLocalName());
		assertEquals("urn:default", note.getNamespaceURI());
		assertEquals("fr", note.getAttributeNS("http://www.w3.org/XML/1998/namespace", "lang"));
		assertEquals("caf\u00e9\u2713", note.getAttribute("by"));
		assertEquals("caf\u00e9 \u2713", note.getTextContent());

		TElXMLDOMElement empty = nextElement(note.getNextSibling());
		assertEquals("empty", empty.getLocalName());
		assertEquals("urn:default", empty.getNamespaceURI());
		assertEquals(null, empty.getFirstChild());
	}

	@Test
	public void parsesAndSavesARoundTrip() {
		TElXMLDOMDocument document = load(DOC.getBytes(StandardCharsets.UTF_8));
		checkTree(document);
		// an element made in the test, whose attribute and text need escaping when written
		TElXMLDOMElement added = document.createElementNS("urn:bratanex:items", "b:extra");
		added.setAttribute("code", "a\"<&'");
		added.appendChild(document.createTextNode("x < y & z > w"));
		document.getDocumentElement().appendChild(added);

		byte[] saved = save(document);
		String text = new String(saved, StandardCharsets.UTF_8);
		assertTrue(text, text.contains("Box &amp; lid &lt;12&gt; &co;"));
		assertTrue(text, text.contains("xmlns:b=\"urn:bratanex:items\""));
		assertTrue(text, text.contains("<!ENTITY co \"Bratanex\">"));
		TElXMLDOMDocument again = load(saved);
		checkTree(again);
		TElXMLDOMElement extra = (TElXMLDOMElement) again.getDocumentElement().getLastChild();
		assertEquals("extra", extra.getLocalName());
		assertEquals("urn:bratanex:items", extra.getNamespaceURI());
		assertEquals("a\"<&'", extra.getAttribute("code"));
		assertEquals("x < y & z > w", extra.getTextContent());
		assertEquals(text, new String(save(again), StandardCharsets.UTF_8));
	}
}
