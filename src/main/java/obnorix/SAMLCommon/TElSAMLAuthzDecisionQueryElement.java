/*
 * Holds a SAML protocol authorization decision query: a resource, a list of actions and optional
 * evidence, on top of the subject query base type. loadFromXML lets the base type read its part
 * first, then reads the resource, actions and evidence. saveToXML takes the element built by the
 * base type and adds the same three parts. FActions is created in the constructor and owned here,
 * emptied by cleanup and released by Destroy.
 */
package obnorix.SAMLCommon;

import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMAttr;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;
import obnorix.XML.TElXMLNamespaceMap;
import obnorix.XML.TElXMLNodeSet;

public class TElSAMLAuthzDecisionQueryElement extends TElSAMLSubjectQueryAbstractType {
  	protected ArrayList FActions;
	protected TElSAMLEvidenceElement FEvidence;
	protected String FResource;

	/**
	 * Empties this query's own parts: the resource, the action list (passed to freeList) and the
	 * evidence. FActions keeps its list object, which only Destroy releases.
	 */
	private final void cleanup() 
	{
		String[] ss = {FResource};
		SBUtils.releaseString(ss);
		FResource = ss[0];
		SBXMLSAMLCore.freeList(FActions);
		Object[] os = {FEvidence};
		SBUtils.freeAndNil(os);
		FEvidence = (TElSAMLEvidenceElement) os[0];
	}

	public TElSAMLAuthzDecisionQueryElement() 
	{
		super();
		FActions = new ArrayList();
		// Stored in FElementName, a field of the base type, before any load or save can run.
		FElementName = "AuthzDecisionQuery";

	}

	public void Destroy() 
	{
		cleanup();
		Object[] os = {FActions};
		SBUtils.freeAndNil(os);
		FActions = (ArrayList) os[0];
		super.Destroy();

	}

	public void clear() 
	{
		cleanup();
		super.clear();

	}

	/**
	 * Returns null for an index outside 0 to count minus 1 instead of failing; with two actions,
	 * index 2 gives null.
	 */
	public final TElSAMLActionElement getAction(int index) 
	{
		return (index >= 0) && (FActions.getCount() > index) ? (TElSAMLActionElement)(FActions.getItem(index)) : null;

	}

	public final int getActionCount() 
	{
		return FActions.getCount();

	}

	/**
	 * Appends a new, empty action and returns what add_2 gives back for it; callers fill the
	 * action through getAction.
	 */
	public final int addAction() 
	{
		return FActions.add_2(new TElSAMLActionElement());

	}

	/**
	 * Out-of-range indexes are ignored silently.
	 */
	public final void removeAction(int index) 
	{
		if ((index >= 0) && (FActions.getCount() > index))
			FActions.removeAt(index);

	}

	public void loadFromXML(TElXMLDOMElement element) 
	{
		TElXMLDOMNode attr;
		TElXMLNamespaceMap map = null;
		TElXMLNodeSet set = null;
		
		// The base type reads its part of the element first; after that the Resource attribute is
		// required.
		super.loadFromXML(element);
		attr = element.getAttributes().getNamedItem("Resource");
		if (attr == null)
			throw new EElSAMLError("Missing required attribute");
		FResource = ((TElXMLDOMAttr)(attr)).getValue();
		// Binding saml to the SAML 2.0 assertion namespace makes the query match only Action
		// children in that namespace.
		map = new TElXMLNamespaceMap();
		try 
		{
			map.addNamespace("saml", "urn:oasis:names:tc:SAML:2.0:assertion");
			set = element.selectNodes("saml:Action", map);
			if (set != null)
				for(int i = 0, stop_17 = set.getCount() - 1; i <= stop_17; i++) {
					TElSAMLActionElement action = new TElSAMLActionElement();
					action.loadFromXML((TElXMLDOMElement)(set.getNode(i)));
					FActions.add_2(action);
				}
		} 

		finally
		{
			// The node set and namespace map are released here even when loading an action throws.
			Object[] os = {set};
			SBUtils.freeAndNil(os);
			Object[] os1 = {map};
			SBUtils.freeAndNil(os1);
		}
		TElXMLDOMElement evidenceElement = SBXMLSAMLCore.samlFindChildElement(element, "Evidence", "urn:oasis:names:tc:SAML:2.0:assertion");
		// Evidence is optional (minOccurs 0), as saveToXML writes it only when it is set.
		if (evidenceElement != null)
		{
			FEvidence = new TElSAMLEvidenceElement();
			FEvidence.loadFromXML(evidenceElement);
		}

	}

	public TElXMLDOMElement saveToXML(TElXMLDOMDocument document, TElXMLCustomFormatter formatter) 
	{
		TElXMLDOMElement result;
		
		result = super.saveToXML(document, formatter);
		// Resource is written as it stands; actions follow in list order, and evidence comes last.
		result.setAttribute("Resource", FResource);
		for(int i = 0, stop_18 = FActions.getCount() - 1; i <= stop_18; i++)
			result.appendChild(((TElSAMLActionElement)(FActions.getItem(i))).saveToXML(document, formatter));
		if (FEvidence != null)
			result.appendChild(FEvidence.saveToXML(document, formatter));
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && result != null)
		{
			String[] ss = {""};
			system.fpc_unicodestr_concat(ss, "Result: ", result.getInnerXML());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLProtocol", "TElSAMLAuthzDecisionQueryElement", "SaveToXML", ss[0]);
		}
		return result;

	}

	public TElSAMLEvidenceElement getEvidence() {
		return FEvidence;
	}

	public String getResource() {
		return FResource;
	}

	public void setEvidence(TElSAMLEvidenceElement value) {
		FEvidence = value;
	}

	public void setResource(String value) {
		FResource = value;
	}

	static {
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() {
	}

}
