/*
 * Stores the assertion-type children of a SAML Evidence element in one ordered list and converts
 * them to and from XML. loadFromXML checks the element name and calls clear to free existing
 * entries. It then walks the direct child elements in the SAML 2.0 assertion namespace, builds one
 * child object per recognized local name, loads it and appends it. saveToXML emits an Evidence
 * element with each stored entry serialized in list order. The accessors and both conversion
 * directions share FAssertions, and Destroy frees the entries before the list itself.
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

public class TElSAMLEvidenceElement extends TElSAMLElement {
	/**
	 * The entries are owned here: cleanup passes each one to freeAndNil before the list is
	 * emptied.
	 */
	protected ArrayList FAssertions = new ArrayList();
	
	static {
		fpc_init_typed_consts_helper();
	}
	
	public void Destroy() {
		// cleanup must run before the list is released, because it needs the list to reach each
		// entry.
		cleanup();
		// freeAndNil receives a one-element array, and whatever it leaves in slot 0 is written
		// back to FAssertions.
		Object[] assertionsRef = new Object[]{FAssertions};
		SBUtils.freeAndNil(assertionsRef);
		FAssertions = (ArrayList) assertionsRef[0];
		super.Destroy();
	}
	
	private final void cleanup() {
		int r;
		int c;
		// The loop runs r from 0 to count-1. With an empty list c is -1 and the do-while is
		// skipped entirely; three items give c=2 and r steps through 0, 1, 2.
		c = FAssertions.getCount() - 1;
		r = -1;
		if (c >= 0) {
			do {
				r += 1;
				// freeAndNil works on a temporary array, so the list slot keeps its old reference
				// until clear below empties the list.
				Object[] assertionRef = new Object[]{(TElSAMLAssertionType)FAssertions.getItem(r)};
				SBUtils.freeAndNil(assertionRef);
				TElSAMLAssertionType assertion= (TElSAMLAssertionType)assertionRef[0];
			} while (c > r);
		}
		// Emptying the list drops every reference just passed to freeAndNil, so getAssertion then
		// returns null instead of one of those objects.
		FAssertions.clear();
	}
	
	public void clear() {
		cleanup();
		super.clear();
	}
	
	public final TElSAMLAssertionType getAssertion(int Index) {
		// A negative index or one at or past the count yields null rather than an exception.
		return Index >= 0 && FAssertions.getCount() > Index ? (TElSAMLAssertionType)FAssertions.getItem(Index) : null;
	}
	
	public final int getAssertionCount() {
		return FAssertions.getCount();
	}
	
	public final int addAssertion(TElSAMLAssertionType Assertion) {
		return FAssertions.add_2(Assertion);
	}
	
	public final void removeAssertion(int Index) {
		// An out-of-range index is silently ignored.
		if (Index >= 0 && FAssertions.getCount() > Index) {
			FAssertions.removeAt(Index);
		}
	}
	
	public void loadFromXML(TElXMLDOMElement Element) {
		// The inner XML is serialized for tracing only when a dumper exists and its level ordinal
		// is nonzero. A null Element skips the trace and reaches the null check below.
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && Element != null) {
			String[] ss = new String[1];
			system.fpc_initialize_array_unicodestring(ss, 0);
			ss[0] = "";
			system.fpc_unicodestr_concat(ss, "Element: ", Element.getInnerXML());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLCore", "TElSAMLEvidenceElement", "LoadFromXML", ss[0]);
		}
		TElXMLDOMNode Node;
		TElSAMLElement child;
		if (Element==null) {
			throw new EElSAMLError(725003, "No XML element available.");
		}
		// Only the local name is compared; compare_equal returns 0 on a match, so nonzero means a
		// different name. The element's own namespace is not checked.
		if (system.fpc_unicodestr_compare_equal(Element.getLocalName(), "Evidence")!=0) {
			throw new EElSAMLError(725009, "Invalid XML element.");
		}
		// clear runs only after both checks pass, so a rejected element leaves the previous
		// content intact.
		clear();
		FXMLElement = Element;
		Node = Element.getFirstChild();
		while (Node != null) {
			// Text, comment and other non-element nodes are skipped.
			if (!(Node instanceof TElXMLDOMElement)) {
				Node = Node.getNextSibling();
				continue;
			}
			// Elements outside the assertion namespace are skipped silently, while one inside it
			// with an unknown local name aborts the whole load below.
			if (system.fpc_unicodestr_compare_equal(Node.getNamespaceURI(), "urn:oasis:names:tc:SAML:2.0:assertion")!=0) {
				Node = Node.getNextSibling();
				continue;
			}
			if (system.fpc_unicodestr_compare_equal(Node.getLocalName(), "AssertionIDRef")==0) {
				child = new TElSAMLAssertionIDRefElement();
			}
			else if (system.fpc_unicodestr_compare_equal(Node.getLocalName(), "AssertionURIRef")==0) {
				child = new TElSAMLAssertionURIRefElement();
			}
			else if (system.fpc_unicodestr_compare_equal(Node.getLocalName(), "Assertion")==0) {
				child = new TElSAMLAssertionElement();
			}
			else if (system.fpc_unicodestr_compare_equal(Node.getLocalName(), "EncryptedAssertion")==0) {
				child = new TElSAMLEncryptedAssertionElement();
			}
			else {
				throw new EElSAMLError(725009, "Invalid XML element.");
			}
			// The child parses its own subtree before it is appended, so a child that throws is
			// never added; children added before it stay in the list.
			child.loadFromXML((TElXMLDOMElement)Node);
			FAssertions.add_2(child);
			Node = Node.getNextSibling();
		}
	}
	
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument Document, TElXMLCustomFormatter Formatter) {
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && Document != null) {
			String[] ss = new String[1];
			system.fpc_initialize_array_unicodestring(ss, 0);
			ss[0] = "";
			system.fpc_unicodestr_concat(ss, "Document: ", Document.getInnerXML());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLCore", "TElSAMLEvidenceElement", "SaveToXML", ss[0]);
		}
		TElXMLDOMElement result;
		int r;
		int c;
		// Each entry's saveToXML receives Formatter unchanged, and each entry's element is
		// appended in list order, preserving the loaded or added order.
		result = SBXMLSAMLCore.createElementNS(Document, "urn:oasis:names:tc:SAML:2.0:assertion", "Evidence");
		c = FAssertions.getCount() - 1;
		r = -1;
		if (c >= 0) {
			do {
				r += 1;
				result.appendChild(((TElSAMLAssertionType)FAssertions.getItem(r)).saveToXML(Document, Formatter));
			} while (c > r);
		}
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && result != null) {
			String[] ss = new String[1];
			system.fpc_initialize_array_unicodestring(ss, 0);
			ss[0] = "";
			system.fpc_unicodestr_concat(ss, "Result: ", result.getInnerXML());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLCore", "TElSAMLEvidenceElement", "SaveToXML", ss[0]);
		}
		return result;
	}
	
	public static void fpc_init_typed_consts_helper() {
		
	}
	
	/**
	 * Returns the live list itself, so changes made through it bypass the index checks in the add
	 * and remove methods.
	 */
	public final ArrayList getAssertions() {
		return FAssertions;
	}
	
}
