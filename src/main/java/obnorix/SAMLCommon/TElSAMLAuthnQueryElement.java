/*
 * Models a subject query that adds an optional SessionIndex attribute and an optional
 * RequestedAuthnContext child element to the inherited subject-query handling. loadFromXML lets
 * the parent read the element first, then picks up these two parts. saveToXML takes the element
 * built by the parent, adds them, and may trace-log the resulting XML. clear and Destroy both run
 * cleanup before the parent's own step, so the held child and the session index are released each
 * time.
 */
package obnorix.SAMLCommon;

import org.freepascal.rtl.system;

import obnorix.Base.SBDumper;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMAttr;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElSAMLAuthnQueryElement extends TElSAMLSubjectQueryAbstractType 
{
	
	public TElSAMLAuthnQueryElement() {
		super();
		FElementName = "AuthnQuery";
		FSessionIndex = obnorix.Base.SBStrUtils.EmptyString;
	}

	public void Destroy()
	{
		cleanup();
		super.Destroy();
	}

	private void cleanup()
	{
		// The field goes in as a one-element array so freeAndNil can replace the reference, and
		// the possibly changed slot is copied back. Whatever object was assigned through
		// setRequestedAuthnContext is handed to it here.
		Object[] requestedAuthnContext = {FRequestedAuthnContext};
		obnorix.Base.SBUtils.freeAndNil(requestedAuthnContext);
		FRequestedAuthnContext = (TElSAMLRequestedAuthnContextElement)requestedAuthnContext[0];
		// The same wrap, release and copy-back pattern is used for the string, so the field ends
		// up holding whatever releaseString left in the slot.
		String[] sessionIndex = new String[1];
		system.fpc_initialize_array_unicodestring(sessionIndex, 0);
		sessionIndex[0] = FSessionIndex;
		obnorix.Base.SBUtils.releaseString(sessionIndex);
		FSessionIndex = sessionIndex[0];
	}
	
	public void clear()
	{
		cleanup();
		super.clear();
	}

	public void loadFromXML(TElXMLDOMElement element)
	{
		super.loadFromXML(element);

		// When the attribute is absent, FSessionIndex keeps its current value and is not reset.
		TElXMLDOMNode SessionIndexNode = element.getAttributes().getNamedItem("SessionIndex");

		if (SessionIndexNode != null)
			FSessionIndex = ((TElXMLDOMAttr)SessionIndexNode).getValue();
		
		// Only a RequestedAuthnContext child in the SAML 2.0 protocol namespace is matched. A
		// child with the same local name in another namespace is ignored.
		TElXMLDOMElement RequestedAuthnContextNode = SBXMLSAMLCore.samlFindChildElement(element, "RequestedAuthnContext", "urn:oasis:names:tc:SAML:2.0:protocol");

		if (RequestedAuthnContextNode != null)
		{
			// A new child object is created on every load that finds the element, and it replaces
			// whatever the field held before.
			FRequestedAuthnContext = new TElSAMLRequestedAuthnContextElement();
			FRequestedAuthnContext.loadFromXML(RequestedAuthnContextNode);
		}
	}

	public TElXMLDOMElement saveToXML(TElXMLDOMDocument doc, TElXMLCustomFormatter formatter)
	{
		TElXMLDOMElement element = super.saveToXML(doc, formatter);

		// SessionIndex is written only when the comparison with EmptyString returns non-zero. The
		// constructor starts the field at EmptyString.
		if (system.fpc_unicodestr_compare_equal(FSessionIndex, obnorix.Base.SBStrUtils.EmptyString) != 0)
			element.setAttribute("SessionIndex", FSessionIndex);

		if (FRequestedAuthnContext != null)
			element.appendChild(FRequestedAuthnContext.saveToXML(doc, formatter));

		// Tracing runs only when a dumper is installed and its level ordinal is non-zero. The
		// message is "Result: " followed by the element's inner XML.
		if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && element != null)
		{
			String[] message = new String[1];
			system.fpc_initialize_array_unicodestring(message, 0);
			message[0] = "";
			system.fpc_unicodestr_concat(message, "Result: ", element.getInnerXML());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLProtocol", "TElSAMLAuthnQueryElement", "SaveToXML", message[0]);
		}

		return element;
	}

	protected TElSAMLRequestedAuthnContextElement FRequestedAuthnContext;
	protected String FSessionIndex;
    
	static {
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() {
	}

	public TElSAMLRequestedAuthnContextElement getRequestedAuthnContext()
	{
		return this.FRequestedAuthnContext;
	}

	public String getSessionIndex()
	{
		return this.FSessionIndex;
	}

	public void setRequestedAuthnContext(TElSAMLRequestedAuthnContextElement value)
	{
		this.FRequestedAuthnContext = value;
	}

	public void setSessionIndex(String value)
	{
		this.FSessionIndex = value;
	}

}
