/*
 * Models a SAML 2.0 protocol RequestedAuthnContext: an optional Comparison code plus a list of
 * reference strings, which are either all class references or all declaration references.
 * loadFromXML fills the list from the element's AuthnContextClassRef children, and falls back to
 * AuthnContextDeclRef children only when there are none. saveToXML rebuilds the element from the
 * same three fields. clear and Destroy both reset the fields through cleanup. comparisonToStr and
 * strToComparison convert between the stored code and the attribute text.
 */
package obnorix.SAMLCommon;

import org.freepascal.rtl.system;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMAttr;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;
import obnorix.XML.TElXMLNamespaceMap;
import obnorix.XML.TElXMLNodeSet;

public class TElSAMLRequestedAuthnContextElement extends TElSAMLElement  
{
	/**
	 * Text content of each reference child, in document order; FRefType says which child tag the
	 * strings belong to.
	 */
	protected TElStringList FList;
	/**
	 * Comparison code; 0 means no Comparison attribute.
	 */
	protected short FComparison;
	/**
	 * Reference kind: 1 means AuthnContextClassRef, 2 means AuthnContextDeclRef, 0 means unset;
	 * saveToXML rejects any other value.
	 */
	protected short FRefType;
	
	public TElSAMLRequestedAuthnContextElement()
	{
		super();
		FList = new TElStringList();
		FComparison = 0;
		FRefType = 0;
	}
	
	protected final String comparisonToStr(short comparison) 
	{
		String result = "";
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "SAMLCommon", "SBXMLSAMLProtocol", 
					"TElSAMLRequestedAuthnContextElement", "ComparisonToStr", "C: " + SBStrUtils.intToStr(comparison)); 
		// 1 = exact, 2 = minimum, 3 = maximum, 4 = better; anything else yields an empty string
		switch (comparison) {
			case 1:
				result = "exact";
				break;
			case 2:
				result = "minimum";
				break;
			case 3:
				result = "maximum";
				break;
			case 4:
				result = "better";
				break;
		}
		return result;
	}
	
	/**
	 * Strict inverse of comparisonToStr: text outside the four known words raises EElSAMLError
	 * rather than falling back to a default, so loading an element with a bad Comparison attribute
	 * fails.
	 */
	protected final short strToComparison(String value) 
	{
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "SAMLCommon", "SBXMLSAMLProtocol", 
					"TElSAMLRequestedAuthnContextElement", "StrToComparison", "S: " + value); 
		short result = 1;
		if (SBStrUtils.stringEquals(value,"exact"))
			result = 1;
		else if (SBStrUtils.stringEquals(value,"minimum"))
			result = 2;
		else if (SBStrUtils.stringEquals(value,"maximum"))
			result = 3;
		else if (SBStrUtils.stringEquals(value, "better"))
			result = 4;
		else 
			throw new EElSAMLError("Invalid attribute value");
		return result;
	}
	
	@Override
	public void Destroy()
	{
		// The list is emptied before it is freed; freeAndNil receives it through a one-slot array
		// so the field can be set back to whatever reference the call leaves there.
		cleanup();
		Object[] os = {FList};
		SBUtils.freeAndNil(os);
		FList = (TElStringList)os[0];
		super.Destroy();
	}
	
	/**
	 * Shared by clear and Destroy, so a reused object starts from an empty list, no comparison and
	 * no reference kind.
	 */
	private final void cleanup()
	{
		FList.clear();
		FComparison = 0;
		FRefType = 0;
	}
	
	@Override
	public void clear()
	{
		cleanup();
		super.clear();
	}
	
	@Override
	public void loadFromXML(TElXMLDOMElement element)
	{
		if (element != null) {
			// Only the local name is checked here, so an element with this name in any namespace
			// is accepted.
			if (system.fpc_unicodestr_compare_equal(element.getLocalName(), "RequestedAuthnContext") == 0) {
				// Clearing first keeps strings from an earlier load from mixing with the new ones.
				clear();
				// The element is kept even if the checks below later throw.
				FXMLElement = element;
				// The Comparison attribute is unqualified; when it is absent the code stays 0 and
				// nothing is written on save.
				TElXMLDOMNode attr = element.getAttributes().getNamedItem("Comparison"); 
				if (attr != null) {
					FComparison = strToComparison(((TElXMLDOMAttr)attr).getValue());
				}
				TElXMLNamespaceMap mgr = new TElXMLNamespaceMap();
				try {
					mgr.addNamespace("saml", "urn:oasis:names:tc:SAML:2.0:assertion"); 
					// Only direct AuthnContextClassRef children in the SAML 2.0 assertion
					// namespace are matched, using the "saml" prefix bound just above.
					TElXMLNodeSet nodeSet = element.selectNodes("saml:AuthnContextClassRef", mgr); 
					try {
						if (nodeSet != null) {
							// The do/while runs from index 0 to count-1; the check of iterator_to
							// against 0 skips it for an empty set, e.g. 3 nodes give iterator 0,
							// 1, 2.
							int iterator_to = nodeSet.getCount() - 1;
							if (iterator_to >= 0) {
								int iterator = -1;
								do {
									iterator++;
									FList.add(((TElXMLDOMElement)nodeSet.getNode(iterator)).getTextContent());
								}
								while (!(iterator_to <= iterator));
							}
						}
						if (FList.getCount() > 0) {
							FRefType = 1;
						}
					}
					finally
					{
						Object[] os = {nodeSet};
						SBUtils.freeAndNil(os);
						nodeSet = (TElXMLNodeSet)os[0];
					}
				}
				finally
				{
					Object[] os = {mgr};
					SBUtils.freeAndNil(os);
					mgr = (TElXMLNamespaceMap)os[0];
				}
				// Declaration references are read only when no class reference was found, so an
				// element holding both kinds keeps only its class references.
				if (FRefType == 0) {
					mgr = new TElXMLNamespaceMap();
					try {
						mgr.addNamespace("saml", "urn:oasis:names:tc:SAML:2.0:assertion"); 
						TElXMLNodeSet nodeSet = element.selectNodes("saml:AuthnContextDeclRef", mgr); 
						try {
							if (nodeSet != null) {
								int iterator_to = nodeSet.getCount() - 1;
								if (iterator_to >= 0) {
									int iterator = -1;
									do {
										iterator++;
										FList.add(((TElXMLDOMElement)nodeSet.getNode(iterator)).getTextContent());
									}
									while (!(iterator_to <= iterator));
								}
							}
							if (FList.getCount() > 0) {
								FRefType = 2;
							}
						}
						finally
						{
							Object[] os = {nodeSet};
							SBUtils.freeAndNil(os);
							nodeSet = (TElXMLNodeSet)os[0];
						}
					}
					finally
					{
						Object[] os = {mgr};
						SBUtils.freeAndNil(os);
						mgr = (TElXMLNamespaceMap)os[0];
					}
				}
				// An element with neither kind of reference is rejected, and FRefType stays 0.
				if (FRefType == 0) {
					throw new EElSAMLError(725009, "Invalid XML element.");
				}
			}
			else
				throw new EElSAMLError(725009, "Invalid XML element.");
		}
		else
			throw new EElSAMLError(725003, "No XML element available.");
	}
	
	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument document, TElXMLCustomFormatter formatter)
	{
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && document != null)
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLProtocol", 
					"TElSAMLRequestedAuthnContextElement", "SaveToXML", "Document: " + document.getInnerXML()); 
		TElXMLDOMElement result = null;
		try {
			result = SBXMLSAMLCore.createElementNS(document, "urn:oasis:names:tc:SAML:2.0:protocol", "RequestedAuthnContext"); 
			// A code outside 1..4 that is not 0 still writes the attribute, with the empty string
			// that comparisonToStr returns for it.
			if (FComparison != 0) {
				result.setAttribute("Comparison", comparisonToStr(FComparison)); 
			}
			String tagName = "";
			// A RefType of 0 fails here even with an empty list, so setRefType must be called
			// before saving an object built by hand.
			if (FRefType != 1)
				if (FRefType == 2)
					tagName = "AuthnContextDeclRef";
				else
					throw new EElSAMLError(725009, "Invalid XML element.");
			else
				tagName = "AuthnContextClassRef";
			// One child element per list string, placed in the assertion namespace, while the
			// parent uses the protocol namespace.
			int iterator_to = FList.getCount() - 1;
			if (iterator_to >= 0) {
				int iterator = -1;
				do {
					iterator++;
					TElXMLDOMElement element = SBXMLSAMLCore.createElementNS(
							document, "urn:oasis:names:tc:SAML:2.0:assertion", tagName);
					element.setTextContent(FList.getString(iterator));
					result.appendChild(element);
				}
				while (!(iterator_to <= iterator));
			}
		}
		catch (Throwable e)
		{
			// On any failure the partly built element is freed and the same exception is thrown
			// again, so the caller never receives half an element.
			Object[] os = {result};
			SBUtils.freeAndNil(os);
			result = (TElXMLDOMElement)os[0];
			throw e;
		}
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && result != null)
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLProtocol", "TElSAMLRequestedAuthnContextElement", 
					"SaveToXML", "Result: " + result.getInnerXML()); 
		return result;
	}
	
	public short getComparison() {
		return FComparison;
	}
	
	/**
	 * Returns the live list; callers add or remove strings on it directly.
	 */
	public TElStringList getList() {
		return FList;
	}
	
	public short getRefType() {
		return FRefType;
	}
	
	public void setComparison(short value) {
		FComparison = value;
	}
	
	public void setRefType(short value) {
		FRefType = value;
	}
	
	static {
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper() {}
}
