package obnorix.XMLSecurity;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

import obnorix.Base.TElMemoryStream;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

/**
 * Canonicalization through TElXMLC14NTransform, as XmlReference and XadesSigningEngine put it in a
 * reference's transform chain, against the known forms: those of the W3C C14N 1.0 and Exclusive
 * C14N specifications (the n1:elem2 example of Exclusive C14N section 2.2), which the JDK's XML
 * signature transforms give as well.
 */
public class XMLSecurityC14NTest {

	static final String DOC = "<?xml version=\"1.0\"?>\n"
		+ "<doc xmlns=\"urn:d\" b='2' a=\"1&amp;&lt;\">  <e1   />\n"
		+ "<e2 xmlns:p=\"urn:p\" p:z=\"z\" p:y=\"y\" x=\"x\">A &gt; B &#233;</e2></doc>";

	static final String DOC_C14N = "<doc xmlns=\"urn:d\" a=\"1&amp;&lt;\" b=\"2\">  <e1></e1>\n"
		+ "<e2 xmlns:p=\"urn:p\" x=\"x\" p:y=\"y\" p:z=\"z\">A &gt; B \u00e9</e2></doc>";

	static final String NESTED = "<n0:local xmlns:n0=\"foo:bar\" xmlns:n3=\"ftp://example.org\">"
		+ "<n1:elem2 xmlns:n1=\"http://example.net\" xml:lang=\"en\"><n3:stuff xmlns:n3=\"ftp://example.org\"/></n1:elem2></n0:local>";

	static TElXMLDOMDocument load(String xml) {
		byte[] data = xml.getBytes(StandardCharsets.UTF_8);
		TElXMLDOMDocument document = new TElXMLDOMDocument();
		document.loadFromStream(new TElMemoryStream(data, 0, data.length));
		return document;
	}

	static String canonical(short method, TElXMLDOMNode node) {
		TElXMLC14NTransform transform = new TElXMLC14NTransform(method);
		assertEquals(1, transform.transformData(node, null));
		return new String(transform.getTransformedData(), StandardCharsets.UTF_8);
	}

	@Test
	public void canonicalizesADocument() {
		TElXMLDOMDocument document = load(DOC);
		assertEquals(DOC_C14N, canonical(SBXMLDefs.xcmCanon, document));
		assertEquals(DOC_C14N, canonical(SBXMLDefs.xcmExclCanon, document.getDocumentElement()));
	}

	@Test
	public void inclusiveKeepsAndExclusiveDropsInheritedNamespaces() {
		TElXMLDOMElement elem2 = (TElXMLDOMElement) load(NESTED).getDocumentElement().getFirstChild();
		assertEquals("<n1:elem2 xmlns:n0=\"foo:bar\" xmlns:n1=\"http://example.net\" xmlns:n3=\"ftp://example.org\" xml:lang=\"en\">"
			+ "<n3:stuff></n3:stuff></n1:elem2>", canonical(SBXMLDefs.xcmCanon, elem2));
		assertEquals("<n1:elem2 xmlns:n1=\"http://example.net\" xml:lang=\"en\">"
			+ "<n3:stuff xmlns:n3=\"ftp://example.org\"></n3:stuff></n1:elem2>", canonical(SBXMLDefs.xcmExclCanon, elem2));
	}
}
