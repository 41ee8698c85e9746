/*
 * Models a SAML protocol IDPList as an ordered list of IDPEntry children plus an optional
 * GetComplete text value. loadFromXML clears prior state and reads a GetComplete child found by
 * samlFindChildElement. It then selects IDPEntry children through a namespace map and loads each
 * one into a new entry object. saveToXML writes the entries followed by GetComplete. FIDPs is
 * shared by the index accessors and both directions, and Destroy empties it through cleanup before
 * freeing the list.
 */
package obnorix.SAMLCommon;

import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLNamespaceMap;
import obnorix.XML.TElXMLNodeSet;

public class TElSAMLIDPListElement extends TElSAMLElement {
	/**
	 * Entries are created by this class in addIDPEntry and loadFromXML, and cleanup hands the
	 * whole list to freeList.
	 */
	protected ArrayList FIDPs = new ArrayList();
	/**
	 * Holds the GetComplete text; an empty value means the element is omitted on save.
	 */
	protected String FGetComplete = SBStrUtils.EmptyString;
	static {
		fpc_init_typed_consts_helper();
	}
	
	public void Destroy() {
		cleanup();
		Object[] idpsRef = new Object[]{FIDPs};
		SBUtils.freeAndNil(idpsRef);
		FIDPs = (ArrayList) idpsRef[0];
		super.Destroy();
	}
	
	private final void cleanup() {
		// freeList receives the list object itself, which is why Destroy calls cleanup before
		// releasing FIDPs.
		SBXMLSAMLCore.freeList(FIDPs);
		String[] getCompleteRef = new String[1];
		system.fpc_initialize_array_unicodestring(getCompleteRef, 0);
		getCompleteRef[0] = FGetComplete;
		SBUtils.releaseString(getCompleteRef);
		FGetComplete = getCompleteRef[0];
	}
	
	public void clear() {
		cleanup();
		super.clear();
	}
	
	public final TElSAMLIDPEntryElement getIDPEntry(int Index) {
		return Index >= 0 && FIDPs.getCount() > Index ? (TElSAMLIDPEntryElement)FIDPs.getItem(Index) : null;
	}
	
	public final int getIDPEntryCount() {
		return FIDPs.getCount();
	}
	
	/**
	 * Creates a blank entry and returns its index; callers then fetch it with getIDPEntry at that
	 * index to set ProviderID and the optional fields.
	 */
	public final int addIDPEntry() {
		int result;
		TElSAMLIDPEntryElement Entry;
		Entry = new TElSAMLIDPEntryElement();
		result = FIDPs.add_2(Entry);
		return result;
	}
	
	public final void removeIDPEntry(int Index) {
		// An out-of-range index is silently ignored.
		if (Index >= 0 && FIDPs.getCount() > Index) {
			FIDPs.removeAt(Index);
		}
	}
	
	public void loadFromXML(TElXMLDOMElement Element) {
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && Element != null) {
			String[] ss = new String[1];
			system.fpc_initialize_array_unicodestring(ss, 0);
			ss[0] = "";
			system.fpc_unicodestr_concat(ss, "Element: ", Element.getInnerXML());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLProtocol", "TElSAMLIDPListElement", "LoadFromXML", ss[0]);
		}
		TElSAMLIDPEntryElement Entry;
		TElXMLDOMElement GetCompleteElement;
		TElXMLNamespaceMap NsManager;
		TElXMLNodeSet IDPs;
		int r;
		int c;
		if (Element==null) {
			throw new EElSAMLError(725003, "No XML element available.");
		}
		if (system.fpc_unicodestr_compare_equal(Element.getLocalName(), "IDPList")!=0) {
			throw new EElSAMLError(725009, "Invalid XML element.");
		}
		clear();
		FXMLElement = Element;
		// GetComplete is searched for in the protocol namespace; when absent, FGetComplete stays
		// empty from clear.
		GetCompleteElement = SBXMLSAMLCore.samlFindChildElement(Element, "GetComplete", "urn:oasis:names:tc:SAML:2.0:protocol");
		if (GetCompleteElement != null) {
			FGetComplete = GetCompleteElement.getTextContent();
		}
		// The query string below uses the samlp prefix, which this map binds to the protocol
		// namespace.
		NsManager = new TElXMLNamespaceMap();
		// IDPs starts as null before the try, so the finally block can pass it to freeAndNil even
		// when selectNodes throws.
		IDPs = null;
		try {
			NsManager.addNamespace("samlp", "urn:oasis:names:tc:SAML:2.0:protocol");
			IDPs = Element.selectNodes("samlp:IDPEntry", NsManager);
			if (IDPs != null) {
				// The loop has the same shape as elsewhere: c is count-1 and the body is skipped
				// for an empty set; two nodes give r = 0, 1.
				c = IDPs.getCount() - 1;
				r = -1;
				if (c >= 0) {
					do {
						r += 1;
						Entry = new TElSAMLIDPEntryElement();
						// Each node is loaded before it is added, so an entry missing ProviderID
						// throws and is not kept, while earlier entries remain in FIDPs.
						Entry.loadFromXML((TElXMLDOMElement)IDPs.getNode(r));
						FIDPs.add_2(Entry);
					} while (c > r);
				}
			}
		} finally {
			// The finally block releases the node set and the namespace map on both normal and
			// exceptional exit; the references returned from freeAndNil are only held in locals.
			Object[] setRef = new Object[]{IDPs};
			SBUtils.freeAndNil(setRef);
			TElXMLNodeSet set= (TElXMLNodeSet)setRef[0];
			
			Object[] namespaceMapRef = new Object[]{NsManager};
			SBUtils.freeAndNil(namespaceMapRef);
			TElXMLNamespaceMap namespaceMap= (TElXMLNamespaceMap)namespaceMapRef[0];
		}
	}
	
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument Document, TElXMLCustomFormatter Formatter) {
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && Document != null) {
			String[] ss = new String[1];
			system.fpc_initialize_array_unicodestring(ss, 0);
			ss[0] = "";
			system.fpc_unicodestr_concat(ss, "Document: ", Document.getInnerXML());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLProtocol", "TElSAMLIDPListElement", "SaveToXML", ss[0]);
		}
		TElXMLDOMElement result;
		TElXMLDOMElement E;
		int r;
		int c;
		// The list element and GetComplete are both created in the protocol namespace.
		result = SBXMLSAMLCore.createElementNS(Document, "urn:oasis:names:tc:SAML:2.0:protocol", "IDPList");
		c = FIDPs.getCount() - 1;
		r = -1;
		if (c >= 0) {
			do {
				r += 1;
				// Entries are serialized in list order, each through its own saveToXML with the
				// same Document and Formatter.
				result.appendChild(((TElSAMLIDPEntryElement)FIDPs.getItem(r)).saveToXML(Document, Formatter));
			} while (c > r);
		}
		// GetComplete is written after the entries, with an empty value treated as absent.
		if (system.fpc_unicodestr_compare_equal(FGetComplete, SBStrUtils.EmptyString)!=0) {
			E = SBXMLSAMLCore.createElementNS(Document, "urn:oasis:names:tc:SAML:2.0:protocol", "GetComplete");
			E.setTextContent(FGetComplete);
			result.appendChild(E);
		}
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && result != null) {
			String[] ss = new String[1];
			system.fpc_initialize_array_unicodestring(ss, 0);
			ss[0] = "";
			system.fpc_unicodestr_concat(ss, "Result: ", result.getInnerXML());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLProtocol", "TElSAMLIDPListElement", "SaveToXML", ss[0]);
		}
		return result;
	}
	
	public static void fpc_init_typed_consts_helper() {
		
	}
	/**
	 * Returns the stored text, which is empty when nothing was read or set.
	 */
	public String getGetComplete() {
		return FGetComplete;
	}
	
	public void setGetComplete(String Value) {
		FGetComplete = Value;
	}
	
}
