/*
 * Loads XML from UTF-8 bytes into TElXMLDOMDocument through memory streams, and checks the tree
 * with checkTree both before and after a save and reload. The saved text must come out the same
 * when saved a second time. Smaller tests cover XPath comparisons, variables, filter expressions
 * and numbers, splitText, attribute maps, an external entity declaration, a character above the
 * BMP, TElXMLBufferingStream and delay-loaded text. The load and save helpers send every document
 * through the same stream calls.
 */
package obnorix.XML;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

import obnorix.Base.TElMemoryStream;
import obnorix.Base.TSBSeekOrigin;

/**
 * A document made in the test, loaded by TElXMLDOMDocument.loadFromStream and saved by
 * saveToStream as XmlEncryptor and XmlVerifierComponent load and save theirs: elements,
 * attributes, namespaces, predefined and character entities (in text and in attribute values)
 * come through as their characters, a reference to an internal DTD entity stays a reference that
 * the document type resolves, and the saved text parses back to the same tree, with an element
 * added in the test escaped and read back.
 */
public class XMLDocumentTest {

	/**
	 * The root binds prefix b and also a default namespace, so the unprefixed note and empty
	 * elements fall in the default namespace. count is quoted with single quotes. The item text
	 * mixes predefined entities with &co;, which is declared in the internal subset. note has
	 * decimal and hex character references in both an attribute and its text.
	 */
	static final String DOC = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
		+ "<!DOCTYPE b:items [<!ENTITY co \"Bratanex\">]>\n"
		+ "<b:items xmlns:b=\"urn:bratanex:items\" xmlns=\"urn:default\" count='2'>"
		+ "<b:item id=\"BX-4711\" b:state=\"checked\">Box &amp; lid &lt;12&gt; &co;</b:item>"
		+ "<note xml:lang=\"fr\" by=\"caf&#233;&#x2713;\">caf&#233; &#x2713;</note><empty/></b:items>";

	static TElXMLDOMDocument load(byte[] xml) {
		TElXMLDOMDocument document = new TElXMLDOMDocument();
		// The stream covers the whole byte array, from offset 0 for its full length.
		document.loadFromStream(new TElMemoryStream(xml, 0, xml.length));
		return document;
	}

	static byte[] save(TElXMLDOMDocument document) {
		TElMemoryStream out = new TElMemoryStream();
		document.saveToStream(out);
		return out.toByteArray();
	}

	/**
	 * Skips siblings that are not elements, such as text nodes, and returns null when none remain;
	 * the cast lets that null through.
	 */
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
		// getAttribute works without a namespace for the unprefixed count attribute, while state
		// is prefixed and is read by namespace and local name below.
		assertEquals("2", root.getAttribute("count"));

		TElXMLDOMElement item = nextElement(root.getFirstChild());
		assertEquals("item", item.getLocalName());
		assertEquals("urn:bratanex:items", item.getNamespaceURI());
		assertEquals("BX-4711", item.getAttribute("id"));
		assertEquals("checked", item.getAttributeNS("urn:bratanex:items", "state"));
		// the text keeps the reference to the internal entity, which the document type resolves
		assertEquals("Box & lid <12> &co;", item.getTextContent());
		// The entity name is resolved through the document's internal DTD subset, which maps co to
		// its declared text.
		assertEquals("Bratanex", document.lookupEntityByRef("co"));

		TElXMLDOMElement note = nextElement(item.getNextSibling());
		assertEquals("note", note.getLocalName());
		assertEquals("urn:default", note.getNamespaceURI());
		// The xml prefix is bound to this fixed namespace without any declaration, so lang is
		// found under it.
		assertEquals("fr", note.getAttributeNS("http://www.w3.org/XML/1998/namespace", "lang"));
		// &#233; is U+00E9 and &#x2713; is U+2713. The attribute has no space between them, while
		// the text has one.
		assertEquals("caf\u00e9\u2713", note.getAttribute("by"));
		assertEquals("caf\u00e9 \u2713", note.getTextContent());

		TElXMLDOMElement empty = nextElement(note.getNextSibling());
		assertEquals("empty", empty.getLocalName());
		assertEquals("urn:default", empty.getNamespaceURI());
		// <empty/> has no children, so it has no first child.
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
		// The saved text keeps the predefined-entity escapes and the &co; reference as written,
		// the namespace declaration on the root, and the internal ENTITY declaration.
		assertTrue(text, text.contains("Box &amp; lid &lt;12&gt; &co;"));
		assertTrue(text, text.contains("xmlns:b=\"urn:bratanex:items\""));
		assertTrue(text, text.contains("<!ENTITY co \"Bratanex\">"));
		TElXMLDOMDocument again = load(saved);
		checkTree(again);
		// appendChild put the new element after every existing child, so it is the last child
		// after reloading as well.
		TElXMLDOMElement extra = (TElXMLDOMElement) again.getDocumentElement().getLastChild();
		assertEquals("extra", extra.getLocalName());
		assertEquals("urn:bratanex:items", extra.getNamespaceURI());
		assertEquals("a\"<&'", extra.getAttribute("code"));
		assertEquals("x < y & z > w", extra.getTextContent());
		// Saving the reloaded document must give the identical text, so a second save changes
		// nothing.
		assertEquals(text, new String(save(again), StandardCharsets.UTF_8));
	}

	@Test
	public void xpathComparesNodeListsByAnyPair() {
		TElXMLDOMDocument document = load("<r><a>1</a><a>2</a><b>2</b><c>3</c></r>".getBytes(StandardCharsets.UTF_8));
		assertEquals(1, document.selectNodes("/r[a = b]").getCount());
		assertEquals(0, document.selectNodes("/r[a = c]").getCount());
		assertEquals(1, document.selectNodes("/r[a != b]").getCount());
		assertEquals(1, document.selectNodes("/r[a = '2']").getCount());
		assertEquals(1, document.selectNodes("/r[a != '2']").getCount());
		assertEquals(0, document.selectNodes("/r[b != '2']").getCount());
	}

	@Test
	public void splitTextAndSetAttributeValue() {
		TElXMLDOMDocument document = load("<!DOCTYPE r [<!ENTITY co \"X\">]><r a=\"x&amp;y&co;z\">abcdef</r>".getBytes(StandardCharsets.UTF_8));
		TElXMLDOMElement root = document.getDocumentElement();
		// splitText(2) leaves "ab" in the original node and returns a new "cdef" node placed after
		// it, so the root's text content is unchanged.
		TElXMLDOMText tail = ((TElXMLDOMText) root.getFirstChild()).splitText(2);
		assertEquals("cdef", tail.getData());
		assertEquals("abcdef", root.getTextContent());
		// The old value contains an entity reference; setAttribute replaces the whole value with
		// plain text.
		root.setAttribute("a", "new");
		assertEquals("new", root.getAttribute("a"));
	}

	@Test
	public void namedNodeMapRemovesByName() {
		TElXMLDOMDocument document = load("<r xmlns:p=\"urn:p\" a=\"1\" p:b=\"2\" c=\"3\"/>".getBytes(StandardCharsets.UTF_8));
		TElXMLDOMNamedNodeMap attributes = document.getDocumentElement().getAttributes();
		// The xmlns:p declaration may or may not be counted as an attribute here, so the test
		// measures the change relative to the starting length.
		int count = attributes.getLength();
		// a is removed by its name, and p:b by its namespace URI and local name. Each call returns
		// the removed node, and the count then drops by exactly 2.
		assertEquals("1", attributes.removeNamedItem("a").getNodeValue());
		assertEquals("2", attributes.removeNamedItemNS("urn:p", "b").getNodeValue());
		assertEquals(count - 2, attributes.getLength());
		assertEquals(null, attributes.getNamedItem("a"));
		assertEquals(null, attributes.getNamedItemNS("urn:p", "b"));
		// c must end up at the last relative index in the map once a and p:b are gone.
		assertEquals(attributes.getLength() - 1, attributes.getNamedItem("c").getRelativeIndex());
	}

	@Test
	public void loadsExternalEntityWithoutNData() {
		// The declared external entity has no NDATA part and is never referenced. Loading must
		// still succeed and produce the root element r.
		String doc = "<!DOCTYPE r [<!ENTITY ext SYSTEM \"ext.xml\">]><r/>";
		TElXMLDOMDocument document = load(doc.getBytes(StandardCharsets.UTF_8));
		assertEquals("r", document.getDocumentElement().getNodeName());
	}

	@Test
	public void keepsCharacterReferenceAboveBmp() {
		TElXMLDOMDocument document = load("<r a=\"&#x1F600;\">&#x1F600;</r>".getBytes(StandardCharsets.UTF_8));
		// U+1F600 lies above the BMP, so in Java it is the surrogate pair D83D DE00, both in the
		// text and in the attribute value.
		assertEquals("\uD83D\uDE00", document.getDocumentElement().getTextContent());
		assertEquals("\uD83D\uDE00", document.getDocumentElement().getAttribute("a"));
		TElMemoryStream out = new TElMemoryStream();
		document.saveToStream(out, (short) 1);
		// Any U+FEFF byte order mark is removed before comparing. The output must hold the
		// character itself, not a character reference.
		assertEquals("<r a=\"\uD83D\uDE00\">\uD83D\uDE00</r>", new String(out.toByteArray(), StandardCharsets.UTF_8).replace("\uFEFF", ""));
	}

	@Test
	public void bufferingStreamOverwritesAtPosition() {
		TElMemoryStream target = new TElMemoryStream();
		TElXMLBufferingStream stream = new TElXMLBufferingStream();
		stream.setStream(target);
		// The buffering stream sits in front of target. Six bytes are written, then the position
		// is moved to 2 and two bytes are overwritten in place.
		stream.write("abcdef".getBytes(StandardCharsets.US_ASCII), 0, 6);
		stream.seek(2, TSBSeekOrigin.soFromBeginning);
		stream.write("XY".getBytes(StandardCharsets.US_ASCII), 0, 2);
		// Seeking to the end returns the size, which is still 6, so the overwrite did not make the
		// data longer.
		assertEquals(6, stream.seek(0, TSBSeekOrigin.soFromEnd));
		stream.flush();
		// The target receives the data on flush, with XY over cd.
		assertEquals("abXYef", new String(target.toByteArray(), StandardCharsets.US_ASCII));
	}

	@Test
	public void xpathResolvesVariableReference() {
		TElXMLDOMDocument document = load("<r><a>1</a><a>2</a></r>".getBytes(StandardCharsets.UTF_8));
		TElXMLVarMap variables = new TElXMLVarMap();
		// $n is a number, and a numeric predicate means position() = n, so [$n] picks the second a
		// element.
		variables.addNumber("n", 2);
		TElXMLNodeSet found = new TElXMLNodeSet(false);
		new TElXPath().processQuery("/r/a[$n]", found, document, new TElXMLNamespaceMap(), variables);
		assertEquals(1, found.getCount());
		assertEquals("2", ((TElXMLDOMElement) found.getNode(0)).getTextContent());
	}

	@Test
	public void xpathFilterExpressionTakesChildAndDescendantSteps() {
		TElXMLDOMDocument document = load("<r><a><b>1</b></a><a><c><b>2</b></c></a></r>".getBytes(StandardCharsets.UTF_8));
		// /c finds c only under the second a, /b finds b only directly under the first, and //b
		// finds a b under each a, giving 2. A trailing / with no step gives an empty result, and
		// no exception is expected.
		assertEquals(1, document.selectNodes("(/r/a)/c").getCount());
		assertEquals(1, document.selectNodes("(/r/a)/b").getCount());
		assertEquals(2, document.selectNodes("(/r/a)//b").getCount());
		assertEquals(0, document.selectNodes("(/r/a)/").getCount());
	}

	@Test
	public void xpathComputesLargeAndFractionalNumbers() {
		TElXMLDOMDocument document = load("<r><a>1</a><a>2</a></r>".getBytes(StandardCharsets.UTF_8));
		// count(a) is 2, so the product has to be exactly 20000000. 10 div 3 is 3.333..., so the
		// second predicate holds only if the division keeps its fraction.
		assertEquals(1, document.selectNodes("/r[count(a) * 10000000 = 20000000]").getCount());
		assertEquals(1, document.selectNodes("/r[10 div 3 > 3.33]").getCount());
	}

	@Test
	public void delayLoadedTextReadsBackAndKeepsSetValue() {
		byte[] xml = "<r>hello<x/>world</r>".getBytes(StandardCharsets.UTF_8);
		TElXMLDOMDocument document = new TElXMLDOMDocument();
		// The true argument and the LoadNoData flag are passed as given. Even so, the first text
		// node must still report length 5 and the data "hello" when read.
		document.loadFromStream(new TElMemoryStream(xml, 0, xml.length), true, SBXMLCore.LoadNoData);
		TElXMLDOMText text = (TElXMLDOMText) document.getDocumentElement().getFirstChild();
		assertEquals(5, text.getLength());
		assertEquals("hello", text.getData());
		TElXMLDOMText last = (TElXMLDOMText) document.getDocumentElement().getLastChild();
		// After setNodeValue the last text node must return the new value, not the data loaded
		// from the stream.
		last.setNodeValue("bye");
		assertEquals("bye", last.getData());
	}
}
