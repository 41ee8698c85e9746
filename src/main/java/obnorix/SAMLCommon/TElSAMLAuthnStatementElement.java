/*
 * Holds one authentication statement of a SAML assertion and converts it to and from XML DOM
 * elements. loadFromXML first calls clear, which runs cleanup to empty the context and subject and
 * drop the locality and session values. It then fills the fields from attributes and child
 * elements, while saveToXML builds a new element from the fields. The constructor creates the
 * context and subject objects that cleanup and Destroy call into, so both must be non-null
 * whenever either runs. When the shared dumper is active, loading and saving also write trace text
 * of the XML involved.
 */
package obnorix.SAMLCommon;

import java.util.Date;

import org.freepascal.rtl.system;

import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMAttr;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElSAMLAuthnStatementElement extends TElSAMLStatementAbstractType {
  	protected TElSAMLAuthnContextElement FAuthnContext;
	protected Date FAuthnInstant;
	protected String FSessionIndex;
	protected Date FSessionNotOnOrAfter;
	protected TElSAMLSubjectLocalityElement FSubjectLocality;
	protected TElSAMLSubjectElement FSubject;

	/**
	 * Resets everything except FAuthnInstant, which loadFromXML always overwrites; the context and
	 * subject objects are kept and emptied, while the locality is released. Each one-element array
	 * lets the helper replace the reference, and the field is then reassigned from it.
	 */
	private final void cleanup() 
	{
		FAuthnContext.clear();
		FSubject.clear();
		Object[] os = {FSubjectLocality};
		SBUtils.freeAndNil(os);
		FSubjectLocality = (TElSAMLSubjectLocalityElement) os[0];
		String[] ss = {FSessionIndex};
		SBUtils.releaseString(ss);
		FSessionIndex = ss[0];
		FSessionNotOnOrAfter = null;

	}

	public TElSAMLAuthnStatementElement() 
	{
		super();
		FAuthnContext = new TElSAMLAuthnContextElement();
		FSubject = new TElSAMLSubjectElement();

	}

	/**
	 * Runs cleanup while the context and subject still exist, since cleanup calls clear on them,
	 * and only after that releases those two objects before the base type's teardown.
	 */
	public void Destroy() 
	{
		cleanup();
		Object[] os = {FAuthnContext};
		SBUtils.freeAndNil(os);
		FAuthnContext = (TElSAMLAuthnContextElement) os[0];
		Object[] os1 = {FSubject};
		SBUtils.freeAndNil(os1);
		FSubject = (TElSAMLSubjectElement) os1[0];
		super.Destroy();

	}

	public void clear() 
	{
		cleanup();
		super.clear();

	}

	public void loadFromXML(TElXMLDOMElement element) 
	{
		TElXMLDOMElement subjectElement;
		TElXMLDOMElement contextElement;
		TElXMLDOMNode node;
		
		// Trace text is built only when a dumper exists and its level ordinal is non-zero, so the
		// inner XML is not turned into a string otherwise.
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && element != null)
		{
			String[] ss = {""};
			system.fpc_unicodestr_concat(ss, "Element: ", element.getInnerXML());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLCore", "TElSAMLAuthnStatementElement", "LoadFromXML", ss[0]);
		}
		if (element == null)
			throw new EElSAMLError(725003, "No XML element available.");
			
		// Both the SAML 2.0 name and the older AuthenticationStatement name pass; any other local
		// name is rejected before any field is touched.
		if ((system.fpc_unicodestr_compare_equal(element.getLocalName(), "AuthnStatement")!=0) && (system.fpc_unicodestr_compare_equal(element.getLocalName(), "AuthenticationStatement")!=0))
			throw new EElSAMLError(725009, "Invalid XML element.");

		// Clearing first keeps optional values from an earlier load, such as SessionIndex or the
		// locality, from surviving into this one.
		clear();
		FXMLElement = element;

		// The instant is required: AuthnInstant is tried first and AuthenticationInstant is the
		// fallback, so an element carrying both uses AuthnInstant.
		node = element.getAttributes().getNamedItem("AuthnInstant");
		if (node == null) 
		{
			node = element.getAttributes().getNamedItem("AuthenticationInstant");
		}
		if (node == null)
			throw new EElSAMLError("Missing required attribute");
		FAuthnInstant = SBXMLUtils.xmlStringToDateTime(((TElXMLDOMAttr)(node)).getValue());		
		node = element.getAttributes().getNamedItem("SessionIndex");
		if (node!=null)
			FSessionIndex = ((TElXMLDOMAttr)(node)).getValue();
		node = element.getAttributes().getNamedItem("SessionNotOnOrAfter");
		if (node!=null)
			FSessionNotOnOrAfter = SBXMLUtils.xmlStringToDateTime(((TElXMLDOMAttr)(node)).getValue());
		// Locality is looked up in the SAML 2.0 assertion namespace, while the subject below is
		// looked up in the SAML 1.0 one; either child may be absent.
		TElXMLDOMElement localityElement = SBXMLSAMLCore.samlFindChildElement(element, "SubjectLocality", "urn:oasis:names:tc:SAML:2.0:assertion");
		if (localityElement != null) 
		{
			FSubjectLocality = new TElSAMLSubjectLocalityElement();
			FSubjectLocality.loadFromXML(localityElement);
		}
		subjectElement = SBXMLSAMLCore.samlFindChildElement(element, "Subject", "urn:oasis:names:tc:SAML:1.0:assertion");
		// The subject is loaded into the object made by the constructor rather than into a new
		// one.
		if (subjectElement != null)
			FSubject.loadFromXML(subjectElement);
		contextElement = SBXMLSAMLCore.samlFindChildElement(element, "AuthnContext", "urn:oasis:names:tc:SAML:2.0:assertion");
		if (contextElement == null) 
		{
			// AuthnContext may only be absent in an AuthenticationStatement
			if (system.fpc_unicodestr_compare_equal(element.getLocalName(), "AuthenticationStatement")!=0)
				throw new EElSAMLError(725009, "Invalid XML element.");
		} else {
			// A found context replaces the constructor's object with a fresh one, which then reads
			// the child element.
			FAuthnContext = new TElSAMLAuthnContextElement();
			FAuthnContext.loadFromXML(contextElement);
		}

	}

	public TElXMLDOMElement saveToXML(TElXMLDOMDocument document, TElXMLCustomFormatter formatter) 
	{
		TElXMLDOMElement result;		

		
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && document != null)
		{
			String[] ss = {""};
			system.fpc_unicodestr_concat(ss, "Document: ", document.getInnerXML());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLCore", "TElSAMLAuthnStatementElement", "SaveToXML", ss[0]);
		}
		// Output always uses the SAML 2.0 AuthnStatement name, even when the statement was loaded
		// from an AuthenticationStatement element.
		result = SBXMLSAMLCore.createElementNS(document, "urn:oasis:names:tc:SAML:2.0:assertion", "AuthnStatement");
		result.setAttribute("AuthnInstant", SBXMLSAMLCore.dateTimeToString(FAuthnInstant));
		// Optional attributes are written only when set: SessionIndex when it differs from the
		// empty string, and SessionNotOnOrAfter when isEmptyDateTime reports a real date.
		if (system.fpc_unicodestr_compare_equal(FSessionIndex, SBStrUtils.EmptyString)!=0)
			result.setAttribute("SessionIndex", FSessionIndex);
		if (!SBDateUtils.isEmptyDateTime(FSessionNotOnOrAfter))
			result.setAttribute("SessionNotOnOrAfter", SBXMLSAMLCore.dateTimeToString(FSessionNotOnOrAfter));
		// Locality, when present, is appended before the context, which is always written.
		if (FSubjectLocality != null)
			result.appendChild(FSubjectLocality.saveToXML(document, formatter));
		result.appendChild(FAuthnContext.saveToXML(document, formatter));
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && result != null)
		{
			String[] ss = {""};
			system.fpc_unicodestr_concat(ss, "Result: ", result.getInnerXML());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLCore", "TElSAMLAuthnStatementElement", "SaveToXML", ss[0]);
		}
		return result;

	}

	public TElSAMLAuthnContextElement getAuthnContext() {
		return FAuthnContext;
	}

	public Date getAuthnInstant() {
		return FAuthnInstant;
	}

	public String getSessionIndex() {
		return FSessionIndex;
	}

	public Date getSessionNotOnOrAfter() {
		return FSessionNotOnOrAfter;
	}

	public TElSAMLSubjectElement getSubject() {
		return FSubject;
	}

	public TElSAMLSubjectLocalityElement getSubjectLocality() {
		return FSubjectLocality;
	}

	public void setAuthnContext(TElSAMLAuthnContextElement value) {
		FAuthnContext = value;
	}

	public void setAuthnInstant(Date value) {
		FAuthnInstant = value;
	}

	public void setSessionIndex(String value) {
		FSessionIndex = value;
	}

	public void setSessionNotOnOrAfter(Date value) {
		FSessionNotOnOrAfter = value;
	}

	public void setSubject(TElSAMLSubjectElement value) {
		FSubject = value;
	}

	public void setSubjectLocality(TElSAMLSubjectLocalityElement value) {
		FSubjectLocality = value;
	}

	static {
		// Runs the empty initialiser once, when the class is loaded.
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() {
	}

}
