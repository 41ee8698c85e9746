package obnorix.XMLSecurity;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElX509Certificate;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMNode;

/**
 * Loading XML signatures and key info as TElXMLVerifier and the SOAP handlers do, called directly
 * on the element classes (no licence check on this path): a XAdES ds:Object is written once after
 * load and save, and what a caller hands to a non-owning X509Data or SecurityTokenReference stays
 * usable after load, clear and Destroy.
 */
public class XMLSecurityLoadFromXMLTest {

	static final String WSSE = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd";

	static TElXMLDOMDocument load(String xml) {
		return XMLSecuritySignatureTest.load(xml.getBytes(StandardCharsets.UTF_8));
	}

	static TElX509Certificate cert() {
		TElX509Certificate cert = new TElX509Certificate(null);
		cert.loadFromBufferPEM(XMLSecuritySignatureTest.CERT_PEM.getBytes(StandardCharsets.US_ASCII), "");
		return cert;
	}

	static TElXMLDOMNode x509Data() {
		String pem = XMLSecuritySignatureTest.CERT_PEM;
		String b64 = pem.substring(pem.indexOf('\n') + 1, pem.indexOf("-----END")).replace("\n", "");
		return load("<ds:X509Data xmlns:ds=\"http://www.w3.org/2000/09/xmldsig#\"><ds:X509Certificate>" + b64
			+ "</ds:X509Certificate></ds:X509Data>").getDocumentElement();
	}

	@Test
	public void qualifyingPropertiesAreWrittenOnceAfterLoad() {
		TElXMLSignature signature = new TElXMLSignature();
		signature.loadFromXML(load("<ds:Signature xmlns:ds=\"http://www.w3.org/2000/09/xmldsig#\" Id=\"s\"><ds:Object>"
			+ "<xades:QualifyingProperties xmlns:xades=\"http://uri.etsi.org/01903/v1.3.2#\" Target=\"#s\">"
			+ "<xades:SignedProperties Id=\"sp\"/></xades:QualifyingProperties></ds:Object></ds:Signature>").getDocumentElement());
		TElXMLDOMDocument out = new TElXMLDOMDocument();
		out.appendChild(signature.saveToXML(out, null));
		String saved = new String(XMLSecuritySignatureTest.save(out), StandardCharsets.UTF_8);
		assertEquals(1, saved.split("<xades:QualifyingProperties", -1).length - 1);
	}

	@Test
	public void v141ArchiveDataIsWrittenAfterLoad() {
		TElXMLUnsignedSignatureProperties props = new TElXMLUnsignedSignatureProperties((short) 3);
		props.loadFromXML(load("<xades:UnsignedSignatureProperties xmlns:xades=\"http://uri.etsi.org/01903/v1.3.2#\""
			+ " xmlns:xadesv141=\"http://uri.etsi.org/01903/v1.4.1#\"><xadesv141:TimeStampValidationData/>"
			+ "<xadesv141:ArchiveTimeStamp><xades:EncapsulatedTimeStamp>AQID</xades:EncapsulatedTimeStamp>"
			+ "</xadesv141:ArchiveTimeStamp></xades:UnsignedSignatureProperties>").getDocumentElement());
		TElXMLDOMDocument out = new TElXMLDOMDocument();
		out.appendChild(props.saveToXML(out, null));
		props = new TElXMLUnsignedSignatureProperties((short) 3);
		props.loadFromXML(XMLSecuritySignatureTest.load(XMLSecuritySignatureTest.save(out)).getDocumentElement());
		assertEquals(1, props.getTimeStampValidationDataList().getCount());
		assertEquals(1, props.getArchiveTimestampsV141().getCount());
	}

	@Test
	public void callersCertStorageSurvivesDestroy() {
		TElMemoryCertStorage storage = new TElMemoryCertStorage(null);
		TElXMLKeyInfoX509Data keyData = new TElXMLKeyInfoX509Data(false);
		keyData.setCertStorage(storage);
		keyData.loadFromXML(x509Data());
		keyData.Destroy();
		assertEquals(1, storage.getCount());
	}

	@Test
	public void callersCertificateSurvivesLoad() {
		TElX509Certificate cert = cert();
		TElXMLKeyInfoX509Data keyData = new TElXMLKeyInfoX509Data(false);
		keyData.setCertificate(cert);
		keyData.loadFromXML(x509Data());
		assertEquals(2, keyData.getCertStorage().getCount());
		assertEquals(cert().getCertificateSize(), cert.getCertificateSize());
	}

	@Test
	public void callersEmbeddedNodeSurvivesClear() {
		TElXMLWSSESecurityTokenReference reference = new TElXMLWSSESecurityTokenReference(false);
		reference.loadFromXML(load("<wsse:SecurityTokenReference xmlns:wsse=\"" + WSSE
			+ "\"><wsse:Embedded><a/></wsse:Embedded></wsse:SecurityTokenReference>").getDocumentElement());
		TElXMLDOMNode own = load("<e><b/></e>").getDocumentElement();
		reference.setEmbeddedNode(own);
		reference.clear();
		assertEquals("e", own.getNodeName());
	}
}
