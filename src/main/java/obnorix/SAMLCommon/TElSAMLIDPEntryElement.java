/*
 * Holds the three attributes of a SAML protocol IDPEntry element and converts them to and from
 * XML. loadFromXML validates the element name and resets the strings through clear. It then
 * requires ProviderID and reads Name and Loc only if present. saveToXML always writes ProviderID
 * and writes the other two only when nonempty, so an empty string stands for an absent optional
 * attribute in both directions.
 */
package obnorix.SAMLCommon;

import org.freepascal.rtl.system;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMAttr;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElSAMLIDPEntryElement extends TElSAMLElement {
	/**
	 * Each field starts empty, which is the value saveToXML treats as absent for Name and Loc.
	 */
	protected String FProviderID = SBStrUtils.EmptyString;
	protected String FName = SBStrUtils.EmptyString;
	protected String FLoc = SBStrUtils.EmptyString;
	
	static {
		fpc_init_typed_consts_helper();
	}
	
	public void Destroy() {
		cleanup();
		super.Destroy();
	}
	
	private final void cleanup() {
		// Each field goes through releaseString inside a one-element array and takes back whatever
		// the call leaves there, so all three are reset the same way.
		String[] providerIdRef = new String[1];
		system.fpc_initialize_array_unicodestring(providerIdRef, 0);
		providerIdRef[0] = FProviderID;
		SBUtils.releaseString(providerIdRef);
		FProviderID = providerIdRef[0];

		String[] nameRef = new String[1];
		system.fpc_initialize_array_unicodestring(nameRef, 0);
		nameRef[0] = FName;
		SBUtils.releaseString(nameRef);
		FName = nameRef[0];

		String[] locRef = new String[1];
		system.fpc_initialize_array_unicodestring(locRef, 0);
		locRef[0] = FLoc;
		SBUtils.releaseString(locRef);
		FLoc = locRef[0];
	}
	
	/**
	 * Resets the attribute strings before the base state; loadFromXML relies on this so that
	 * attributes missing from a new element do not keep old values.
	 */
	public void clear() {
		cleanup();
		super.clear();
	}

	public void loadFromXML(TElXMLDOMElement Element) {
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && Element != null) {
			String[] ss = new String[1];
			system.fpc_initialize_array_unicodestring(ss, 0);
			ss[0] = "";
			system.fpc_unicodestr_concat(ss, "Element: ", Element.getInnerXML());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLProtocol", "TElSAMLIDPEntryElement", "LoadFromXML", ss[0]);
		}
		TElXMLDOMNode Node;
		if (Element==null) {
			throw new EElSAMLError(725003, "No XML element available.");
		}
		if (system.fpc_unicodestr_compare_equal(Element.getLocalName(), "IDPEntry")!=0) {
			throw new EElSAMLError(725009, "Invalid XML element.");
		}
		clear();
		FXMLElement = Element;
		// The looked-up node is cast to TElXMLDOMAttr to read its value.
		Node = Element.getAttributes().getNamedItem("ProviderID");
		if (Node != null) {
			FProviderID = ((TElXMLDOMAttr)Node).getValue();
		} else {
			// A missing ProviderID throws after clear has already run, leaving the strings reset
			// and FXMLElement set to this element.
			throw new EElSAMLError("Missing required attribute");
		}
		// Name and Loc are optional; when either is absent its field stays empty from clear.
		Node = Element.getAttributes().getNamedItem("Name");
		if (Node != null) {
			FName = ((TElXMLDOMAttr)Node).getValue();
		}
		Node = Element.getAttributes().getNamedItem("Loc");
		if (Node != null) {
			FLoc = ((TElXMLDOMAttr)Node).getValue();
		}
	}

	public TElXMLDOMElement saveToXML(TElXMLDOMDocument Document, TElXMLCustomFormatter Formatter) {
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && Document != null) {
			String[] ss = new String[1];
			system.fpc_initialize_array_unicodestring(ss, 0);
			ss[0] = "";
			system.fpc_unicodestr_concat(ss, "Document: ", Document.getInnerXML());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLProtocol", "TElSAMLIDPEntryElement", "SaveToXML", ss[0]);
		}
		TElXMLDOMElement result;
		// The element is created in the SAML 2.0 protocol namespace, unlike Evidence, which uses
		// the assertion namespace.
		result = SBXMLSAMLCore.createElementNS(Document, "urn:oasis:names:tc:SAML:2.0:protocol", "IDPEntry");
		// ProviderID is written unconditionally, matching load, which requires it; an empty value
		// produces an empty attribute.
		result.setAttribute("ProviderID", FProviderID);
		// compare_equal is nonzero for unequal strings, so the attribute is written only for a
		// nonempty value; for example, FName "" produces no Name attribute.
		if (system.fpc_unicodestr_compare_equal(FName, SBStrUtils.EmptyString)!=0) {
			result.setAttribute("Name", FName);
		}
		if (system.fpc_unicodestr_compare_equal(FLoc, SBStrUtils.EmptyString)!=0) {
			result.setAttribute("Loc", FLoc);
		}
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && result != null) {
			String[] ss = new String[1];
			system.fpc_initialize_array_unicodestring(ss, 0);
			ss[0] = "";
			system.fpc_unicodestr_concat(ss, "Result: ", result.getInnerXML());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLProtocol", "TElSAMLIDPEntryElement", "SaveToXML", ss[0]);
		}
		return result;
	}

	public static void fpc_init_typed_consts_helper() {
		
	}

	public String getLoc() {
		return FLoc;
	}

	public String getName() {
		return FName;
	}

	public String getProviderID() {
		return FProviderID;
	}

	public void setLoc(String Value) {
		FLoc = Value;
	}

	public void setName(String Value) {
		FName = Value;
	}

	public void setProviderID(String Value) {
		FProviderID = Value;
	}

}
