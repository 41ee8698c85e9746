/*
 * Holds a SAML authorization decision statement: a resource, a Permit, Deny or Indeterminate
 * decision, a list of actions and optional evidence. loadFromXML checks the element and clears old
 * state. It then reads the required Resource and Decision attributes before the evidence and
 * action children. saveToXML writes the same parts into a new AuthzDecisionStatement element in
 * the SAML 2.0 assertion namespace. strToDecision and decisionToStr map the decision between its
 * attribute text and the enum, and the action list is created in the constructor and released in
 * Destroy.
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

public class TElSAMLAuthzDecisionStatementElement extends TElSAMLStatementAbstractType {
  	protected ArrayList FActions;
	protected TSBSAMLDecision FDecision;
	protected TElSAMLEvidenceElement FEvidence;
	protected String FResource;

	/**
	 * Each action object is freed before the list is emptied, so no entries remain afterwards;
	 * FDecision is not reset here and keeps its last value.
	 */
	private final void cleanup() 
	{
		
		for(int i = 0, stop_20 = FActions.getCount() - 1; i <= stop_20; i++) {
			Object[] os = {(TElSAMLActionElement)(FActions.getItem(i))};
			SBUtils.freeAndNil(os);
		}
		FActions.clear();
		Object[] os = {FEvidence};
		SBUtils.freeAndNil(os);
		FEvidence = (TElSAMLEvidenceElement) os[0];
		String[] ss = {FResource};
		SBUtils.releaseString(ss);
		FResource = ss[0];

	}

	public TElSAMLAuthzDecisionStatementElement() 
	{
		super();
		FActions = new ArrayList();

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

	protected final TSBSAMLDecision strToDecision(String value) 
	{
		// Only the three exact texts map to a value, and the initial Permit is either overwritten
		// or the method throws. For example, Deny gives sadnDeny and Allow throws error 725009.
		TSBSAMLDecision result = TSBSAMLDecision.sadnPermit;
		if (system.fpc_unicodestr_compare_equal(value, "Permit")==0)
			result = TSBSAMLDecision.sadnPermit;
		else if (system.fpc_unicodestr_compare_equal(value, "Deny")==0)
			result = TSBSAMLDecision.sadnDeny;
		else if (system.fpc_unicodestr_compare_equal(value, "Indeterminate")==0)
			result = TSBSAMLDecision.sadnIndeterminate;
		else
			throw new EElSAMLError(725009, "Invalid XML element.");
		return result;

	}

	protected final String decisionToStr(TSBSAMLDecision value) 
	{
		String result;
		
		switch (value) 
		{
			case sadnPermit: 
				result = "Permit";
				break;
			case sadnDeny: 
				result = "Deny";
				break;
			case sadnIndeterminate: 
				result = "Indeterminate";
				break;
			// Any constant outside the three cases gives an empty string. A Java switch on a null
			// enum reference throws NullPointerException, so FDecision must be set before
			// saveToXML runs.
			default: 
				result = "";
				break;
		}
		return result;

	}

	public final TElSAMLActionElement getAction(int index) 
	{
		// Same range rule as the query class: null for an index below 0 or at or beyond the count.
		return (index < 0) || (FActions.getCount() <= index) ? null : (TElSAMLActionElement)(FActions.getItem(index));

	}

	public final int getActionCount() 
	{
		return FActions.getCount();

	}

	/**
	 * Appends a new, empty action and returns add_2's result for it.
	 */
	public final int addAction() 
	{
		return FActions.add_2(new TElSAMLActionElement());

	}

	/**
	 * Indexes outside the list are ignored.
	 */
	public final void removeAction(int index) 
	{
		if ((index >= 0) && (FActions.getCount() > index))
			FActions.removeAt(index);

	}

	public void loadFromXML(TElXMLDOMElement element) 
	{
		TElXMLNamespaceMap map;
		TElXMLNodeSet set;
		
		if (element == null)
			throw new EElSAMLError(725003, "No XML element available.");
			
		// Only the AuthzDecisionStatement local name is accepted; no older name is mapped here.
		if (system.fpc_unicodestr_compare_equal(element.getLocalName(), "AuthzDecisionStatement")!=0)
			throw new EElSAMLError(725009, "Invalid XML element.");

		// Clearing before reading keeps actions, evidence and the resource from an earlier load
		// out of this one.
		clear();
		FXMLElement = element;

		TElXMLDOMNode resourceAttr = element.getAttributes().getNamedItem("Resource");
		if (resourceAttr == null)
			throw new EElSAMLError("Missing required attribute");
		FResource = ((TElXMLDOMAttr)(resourceAttr)).getValue();

		// Decision is required too, and its text must be one of the three values strToDecision
		// knows, or loading stops with an error.
		TElXMLDOMNode decisionAttr = element.getAttributes().getNamedItem("Decision");
		if (decisionAttr == null)
			throw new EElSAMLError("Missing required attribute");
		FDecision = strToDecision(((TElXMLDOMAttr)(decisionAttr)).getValue());

		// Evidence is optional here, as in the decision query.
		TElXMLDOMElement evidenceElement = SBXMLSAMLCore.samlFindChildElement(element, "Evidence", "urn:oasis:names:tc:SAML:2.0:assertion");
		if (evidenceElement != null) 
		{
			FEvidence = new TElSAMLEvidenceElement();
			FEvidence.loadFromXML(evidenceElement);
		}
		// The map binds saml to the SAML 2.0 assertion namespace for the Action query, and the
		// finally block releases the set and map even if an action fails to load.
		map = new TElXMLNamespaceMap();
		set = null;
		try 
		{
			map.addNamespace("saml", "urn:oasis:names:tc:SAML:2.0:assertion");
			set = element.selectNodes("saml:Action", map);
			if (set != null)
			for(int i = 0, stop_21 = set.getCount() - 1; i <= stop_21; i++) {
				TElSAMLActionElement action;
				action = new TElSAMLActionElement();
				action.loadFromXML((TElXMLDOMElement)(set.getNode(i)));
				FActions.add_2(action);
			}
		} 

		finally
		{
			Object[] os = {set};
			SBUtils.freeAndNil(os);
			Object[] os1 = {map};
			SBUtils.freeAndNil(os1);
		}

	}

	public TElXMLDOMElement saveToXML(TElXMLDOMDocument document, TElXMLCustomFormatter formatter) 
	{
		TElXMLDOMElement result;
		
		// Traces the target document's inner XML before building, and the result's inner XML after
		// it.
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && document != null)
		{
			String[] ss = {""};
			system.fpc_unicodestr_concat(ss, "Document: ", document.getInnerXML());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLCore", "TElSAMLAuthzDecisionStatementElement", "SaveToXML", ss[0]);
		}
		// Resource and Decision are always written; evidence, when set, is appended before the
		// actions, which keep list order.
		result = SBXMLSAMLCore.createElementNS(document, "urn:oasis:names:tc:SAML:2.0:assertion", "AuthzDecisionStatement");
		result.setAttribute("Resource", FResource);
		result.setAttribute("Decision", decisionToStr(FDecision));
		if (FEvidence != null)
			result.appendChild(FEvidence.saveToXML(document, formatter));
		for(int i = 0, stop_22 = FActions.getCount() - 1; i <= stop_22; i++)
			result.appendChild(((TElSAMLActionElement)(FActions.getItem(i))).saveToXML(document, formatter));
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && result != null)
		{
			String[] ss = {""};
			system.fpc_unicodestr_concat(ss, "Result: ", result.getInnerXML());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLCore", "TElSAMLAuthzDecisionStatementElement", "SaveToXML", ss[0]);
		}
		return result;

	}

	public TSBSAMLDecision getDecision() {
		return FDecision;
	}

	public TElSAMLEvidenceElement getEvidence() {
		return FEvidence;
	}

	public String getResource() {
		return FResource;
	}

	public void setDecision(TSBSAMLDecision value) {
		FDecision = value;
	}

	public void setEvidence(TElSAMLEvidenceElement value) {
		FEvidence = value;
	}

	public void setResource(String value) {
		FResource = value;
	}

	static {
		// Runs the empty initialiser once, when the class is loaded.
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() {
	}

}
