/*
 * Represents a SAML protocol Response: the status-response content handled by the base class, plus
 * an ordered list of assertion objects. getInstance chooses the response class from the root
 * element's local name but does not load it. loadFromXML lets the base class read the shared
 * parts, then builds one assertion object per Assertion or EncryptedAssertion child. saveToXML
 * writes the base element and appends the assertions in list order.
 */
package obnorix.SAMLCommon;

import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElSAMLResponseElement extends TElSAMLStatusResponseType {
	/**
	 * Holds TElSAMLAssertionType objects; cleanup hands them to SBXMLSAMLCore.freeList when the
	 * object is cleared or destroyed.
	 */
	protected ArrayList FAssertions; 
	
	public TElSAMLResponseElement() {
		super(); 
		FAssertions = new ArrayList(); 
		// Element name used by the base class when it saves.
		FElementName = "Response"; 
	}
	
	@Override
	public void Destroy() {
		cleanup(); 
		Object[] os = {FAssertions};
		SBUtils.freeAndNil(os);
		FAssertions = (ArrayList)os[0];
		super.Destroy(); 
	}
	
	/**
	 * Only the document element's local name is compared; for example a root named
	 * "LogoutResponse" gives a TElSAMLLogoutResponseElement, and an unknown name gives null. The
	 * caller still has to call loadFromXML.
	 */
	public static TElSAMLStatusResponseType getInstance(TElXMLDOMDocument doc) {
		TElXMLDOMNode node = doc.getDocumentElement();
		if (system.fpc_unicodestr_compare_equal(node.getLocalName(), "Response") == 0) { 
			return new TElSAMLResponseElement();
		}
		else if (system.fpc_unicodestr_compare_equal(node.getLocalName(), "LogoutResponse") == 0) { 
			return new TElSAMLLogoutResponseElement();
		}
		else if (system.fpc_unicodestr_compare_equal(node.getLocalName(), "ArtifactResponse") == 0) { 
			return new TElSAMLArtifactResponseElement();
		}
		else if (system.fpc_unicodestr_compare_equal(node.getLocalName(), "NameIDMappingResponse") == 0) { 
			return new TElSAMLNameIDMappingResponseElement();
		}
		else return null;
	}
	
	private final void cleanup() {
		SBXMLSAMLCore.freeList(FAssertions); 
	}
	
	@Override
	public void clear() {
		cleanup(); 
		super.clear(); 
	}
	
	/**
	 * An index out of range returns null instead of throwing.
	 */
	public final TElSAMLAssertionType getAssertion(int index) {
		TElSAMLAssertionType result = null; 
		if ((index >= 0) && (FAssertions.getCount() > index)) { 
			result = (TElSAMLAssertionType)FAssertions.getItem(index); 
		}
		return result;
	}
	
	public final int getAssertionCount() {
		return FAssertions.getCount();
	}
	
	public final int addAssertion(TElSAMLAssertionType assertion) {
		int result; 
		result = FAssertions.add_2((Object)assertion); 
		return result;
	}
	
	/**
	 * An index out of range is ignored silently.
	 */
	public final void removeAssertion(int index) {
		if ((index >= 0) && (FAssertions.getCount() > index)) { 
			FAssertions.removeAt(index); 
		}
	}
	
	@Override
	public void loadFromXML(TElXMLDOMElement element) {
		// The base class reads and checks the shared response content first; the loop then looks
		// only at direct children.
		super.loadFromXML(element); 
		TElSAMLAssertionType assertion = null; 
		TElXMLDOMNode child = element.getFirstChild();
		while (child != null) {
			if (child instanceof TElXMLDOMElement) {
				// Both the SAML 2.0 and SAML 1.0 assertion namespaces are accepted; other
				// children, text nodes and other local names are skipped.
				if ((system.fpc_unicodestr_compare_equal(child.getNamespaceURI(), "urn:oasis:names:tc:SAML:2.0:assertion") == 0) || 
						(system.fpc_unicodestr_compare_equal(child.getNamespaceURI(), "urn:oasis:names:tc:SAML:1.0:assertion") == 0)) { 
					assertion = null;
					if (system.fpc_unicodestr_compare_equal(child.getLocalName(), "Assertion") == 0) {
						assertion = new TElSAMLAssertionElement();
					}
					else if (system.fpc_unicodestr_compare_equal(child.getLocalName(), "EncryptedAssertion") == 0) {
						assertion = new TElSAMLEncryptedAssertionElement();
					}
					if (assertion != null) {
						if (FHandler != null) {
							// Each assertion gets its own clone of the handler and is marked as
							// owning it, so it does not share the response's handler instance.
							assertion.setHandler((TElSAMLSecurityHandler)FHandler.clone_2());
							assertion.setOwnHandler(true); 
						}
						assertion.loadFromXML((TElXMLDOMElement)child); 
						// The assertion is added only after its own load succeeds, so a failing
						// child throws before it is added to the list.
						FAssertions.add_2((Object)assertion); 
					}
				}
			}
			child = child.getNextSibling();
		}
	}
	
	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument document, TElXMLCustomFormatter formatter) {
		TElXMLDOMElement result = super.saveToXML(document, formatter); 
		int iterator_to = FAssertions.getCount() - 1;
		if (iterator_to >= 0) {
			int iterator = -1;
			do {
				iterator++;
				// Assertions are appended after the content the base class wrote, in list order.
				result.appendChild(((TElSAMLAssertionType)FAssertions.getItem(iterator)).saveToXML(document, formatter));
			}
			while (!(iterator_to <= iterator));
		}
		// Runs only after all assertions are in place, so it is given the finished element.
		doAfterSave(document, result); 
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && result != null)
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLProtocol", 
					"TElSAMLResponseElement", "SaveToXML", "Result: " + result.getInnerXML()); 
		return result;
	}
	
	public final ArrayList getAssertions() {
		return FAssertions;
	}
	
	static {
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper() {}
}
