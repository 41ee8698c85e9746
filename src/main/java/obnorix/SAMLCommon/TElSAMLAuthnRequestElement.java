/*
 * Models an authentication request that sits on top of the inherited request handling. It adds
 * attributes (ForceAuthn, IsPassive, ProtocolBinding, two service indexes, the consumer URL and
 * ProviderName) and five optional child elements. loadFromXML lets the parent read first, then
 * fills each field that has a matching attribute or child. saveToXML extends the parent's element
 * and writes only the parts that are set: boolean flags only when their Use flag is true, indexes
 * only when not -1, strings only when they differ from EmptyString, and children only when
 * non-null. clear and Destroy reset state through cleanup.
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

public class TElSAMLAuthnRequestElement extends TElSAMLRequestAbstractType 
{
	
	public TElSAMLAuthnRequestElement() {
		super();
		FElementName = "AuthnRequest";
		FProviderName = obnorix.Base.SBStrUtils.EmptyString;
		FProtocolBinding = obnorix.Base.SBStrUtils.EmptyString;
		FAssertionConsumerServiceURL = obnorix.Base.SBStrUtils.EmptyString;
		// -1 marks an index as unset. The setters reject negatives, so this value can only come
		// from the constructor or cleanup.
		FAssertionConsumerServiceIndex = -1;
		FAttributeConsumingServiceIndex = -1;
	}

	public void Destroy()
	{
		cleanup();
		super.Destroy();
	}

	/**
	 * Accepts 0 to 65535 inclusive. For example, 3 is stored and later written as "3", while 70000
	 * or -1 throws EElSAMLError and leaves the field unchanged. Because the field cannot be set
	 * back to -1 here, clear is the way to unset it.
	 */
	public final void setAssertionConsumerServiceIndex(int value)
	{
		if ((value < 0) || (value > 65535))
			throw new EElSAMLError("Invalid attribute value");
		else
			FAssertionConsumerServiceIndex = value;
	}

	public final void setAttributeConsumingServiceIndex(int value)
	{
		if ((value < 0) || (value > 65535))
			throw new EElSAMLError("Invalid attribute value");
		else
			FAttributeConsumingServiceIndex = value;
	}

	/**
	 * Releases the three strings with the same wrap-and-copy-back pattern, passes each of the five
	 * child elements to freeAndNil, and writes the result back into its field. It then restores
	 * the index sentinels and turns off both Use flags. FForceAuthn and FIsPassive keep their
	 * values, but saveToXML will no longer emit them.
	 */
	private void cleanup()
	{
		String[] protocolBinding = new String[1];
		system.fpc_initialize_array_unicodestring(protocolBinding, 0);
		protocolBinding[0] = FProtocolBinding;
		obnorix.Base.SBUtils.releaseString(protocolBinding);
		FProtocolBinding = protocolBinding[0];
		String[] assertionConsumerServiceURL = new String[1];
		system.fpc_initialize_array_unicodestring(assertionConsumerServiceURL, 0);
		assertionConsumerServiceURL[0] = FAssertionConsumerServiceURL;
		obnorix.Base.SBUtils.releaseString(assertionConsumerServiceURL);
		FAssertionConsumerServiceURL = assertionConsumerServiceURL[0];
		String[] providerName = new String[1];
		system.fpc_initialize_array_unicodestring(providerName, 0);
		providerName[0] = FProviderName;
		obnorix.Base.SBUtils.releaseString(providerName);
		FProviderName = providerName[0];
		// Children assigned through the setters are passed to freeAndNil here as well, so an
		// object handed to setSubject and similar setters should not be freed separately after
		// clear or Destroy.
		Object[] subject = {FSubject};
		obnorix.Base.SBUtils.freeAndNil(subject);
		FSubject = (TElSAMLSubjectElement)subject[0];
		Object[] nameIDPolicy = {FNameIDPolicy};
		obnorix.Base.SBUtils.freeAndNil(nameIDPolicy);
		FNameIDPolicy = (TElSAMLNameIDPolicyElement)nameIDPolicy[0];
		Object[] conditions = {FConditions};
		obnorix.Base.SBUtils.freeAndNil(conditions);
		FConditions = (TElSAMLConditionsElement)conditions[0];
		Object[] requestedAuthnContext = {FRequestedAuthnContext};
		obnorix.Base.SBUtils.freeAndNil(requestedAuthnContext);
		FRequestedAuthnContext = (TElSAMLRequestedAuthnContextElement)requestedAuthnContext[0];
		Object[] scoping = {FScoping};
		obnorix.Base.SBUtils.freeAndNil(scoping);
		FScoping = (TElSAMLScopingElement)scoping[0];
		FAssertionConsumerServiceIndex = -1;
		FAttributeConsumingServiceIndex = -1;
		FUseForceAuthn = false;
		FUseIsPassive = false;
	}

	public void clear()
	{
		cleanup();
		super.clear();
	}
    
	public void loadFromXML(TElXMLDOMElement element)
	{
		super.loadFromXML(element);

		TElXMLDOMNode ForceAuthnNode = element.getAttributes().getNamedItem("ForceAuthn");

		// Reading the attribute also sets the Use flag, so a loaded ForceAuthn is written back by
		// saveToXML even when its value is false.
		if (ForceAuthnNode != null)
		{
			FForceAuthn = SBXMLSAMLCore.xmlStrToBool(((TElXMLDOMAttr)ForceAuthnNode).getValue());
			FUseForceAuthn = true;
		}

		TElXMLDOMNode IsPassiveNode = element.getAttributes().getNamedItem("IsPassive"); 

		if (IsPassiveNode != null)
		{
			FIsPassive = SBXMLSAMLCore.xmlStrToBool(((TElXMLDOMAttr)IsPassiveNode).getValue());
			FUseIsPassive = true;
		}

		TElXMLDOMNode ProtocolBindingNode = element.getAttributes().getNamedItem("ProtocolBinding");
                
		if (ProtocolBindingNode != null)
			FProtocolBinding = ((TElXMLDOMAttr)ProtocolBindingNode).getValue();

		TElXMLDOMNode AssertionConsumerServiceIndexNode = element.getAttributes().getNamedItem("AssertionConsumerServiceIndex");

		// The parsed value goes through the validating setter, so an attribute such as "70000"
		// makes loading throw EElSAMLError after the earlier attributes have already been stored.
		if (AssertionConsumerServiceIndexNode != null)
			setAssertionConsumerServiceIndex(obnorix.Base.SBStrUtils.strToInt(((TElXMLDOMAttr)AssertionConsumerServiceIndexNode).getValue()));

		TElXMLDOMNode AssertionConsumerServiceURLNode = element.getAttributes().getNamedItem("AssertionConsumerServiceURL");

		if (AssertionConsumerServiceURLNode != null)
			FAssertionConsumerServiceURL = ((TElXMLDOMAttr)AssertionConsumerServiceURLNode).getValue();

		TElXMLDOMNode AttributeConsumingServiceIndexNode = element.getAttributes().getNamedItem("AttributeConsumingServiceIndex");

		if (AttributeConsumingServiceIndexNode != null)
			setAttributeConsumingServiceIndex(obnorix.Base.SBStrUtils.strToInt(((TElXMLDOMAttr)AttributeConsumingServiceIndexNode).getValue()));

		TElXMLDOMNode ProviderNameNode = element.getAttributes().getNamedItem("ProviderName");

		if (ProviderNameNode != null)
			FProviderName = ((TElXMLDOMAttr)ProviderNameNode).getValue();
		
		// Subject and Conditions are looked up in the SAML 2.0 assertion namespace. NameIDPolicy,
		// RequestedAuthnContext and Scoping are looked up in the protocol namespace.
		TElXMLDOMElement SubjectNode = SBXMLSAMLCore.samlFindChildElement(element, "Subject", "urn:oasis:names:tc:SAML:2.0:assertion");

		if (SubjectNode != null)
		{
			// Each child found creates a fresh object that replaces the current field, and the
			// previous reference is not passed to cleanup here.
			FSubject = new TElSAMLSubjectElement();
			FSubject.loadFromXML(SubjectNode);
		}

		TElXMLDOMElement NameIDPolicyNode = SBXMLSAMLCore.samlFindChildElement(element, "NameIDPolicy", "urn:oasis:names:tc:SAML:2.0:protocol");

		if (NameIDPolicyNode != null)
		{
			FNameIDPolicy = new TElSAMLNameIDPolicyElement();
			FNameIDPolicy.loadFromXML(NameIDPolicyNode);
		}

		TElXMLDOMElement ConditionsNode = SBXMLSAMLCore.samlFindChildElement(element, "Conditions", "urn:oasis:names:tc:SAML:2.0:assertion");

		if (ConditionsNode != null)
		{
			FConditions = new TElSAMLConditionsElement();
			FConditions.loadFromXML(ConditionsNode);
		}

		TElXMLDOMElement RequestedAuthnContextNode = SBXMLSAMLCore.samlFindChildElement(element, "RequestedAuthnContext", "urn:oasis:names:tc:SAML:2.0:protocol");

		if (RequestedAuthnContextNode != null)
		{
			FRequestedAuthnContext = new TElSAMLRequestedAuthnContextElement();
			FRequestedAuthnContext.loadFromXML(RequestedAuthnContextNode);
		}

		TElXMLDOMElement ScopingNode = SBXMLSAMLCore.samlFindChildElement(element, "Scoping", "urn:oasis:names:tc:SAML:2.0:protocol");

		if (ScopingNode != null)
		{
			FScoping = new TElSAMLScopingElement();
			FScoping.loadFromXML(ScopingNode);
		}
	}

	public TElXMLDOMElement saveToXML(TElXMLDOMDocument doc, TElXMLCustomFormatter formatter)
	{
		TElXMLDOMElement element = super.saveToXML(doc, formatter);

		// Only the Use flag decides whether the attribute appears. Calling setForceAuthn(true)
		// without setUseForceAuthn(true) leaves ForceAuthn out of the output.
		if (FUseForceAuthn)
			element.setAttribute("ForceAuthn", SBXMLSAMLCore.boolToXMLStr(FForceAuthn));
                
		if (FUseIsPassive)
			element.setAttribute("IsPassive", SBXMLSAMLCore.boolToXMLStr(FIsPassive));

		if (system.fpc_unicodestr_compare_equal(FProtocolBinding, obnorix.Base.SBStrUtils.EmptyString) != 0)
			element.setAttribute("ProtocolBinding", FProtocolBinding);
                
		// -1 is the only value skipped. Every other value the field can hold came through the
		// setter, so it is within 0 to 65535.
		if (FAssertionConsumerServiceIndex != -1)
			element.setAttribute("AssertionConsumerServiceIndex", obnorix.Base.SBStrUtils.intToStr(FAssertionConsumerServiceIndex));

		if (system.fpc_unicodestr_compare_equal(FAssertionConsumerServiceURL, obnorix.Base.SBStrUtils.EmptyString) != 0)
			element.setAttribute("AssertionConsumerServiceURL", FAssertionConsumerServiceURL);

		if (FAttributeConsumingServiceIndex != -1)
			element.setAttribute("AttributeConsumingServiceIndex", obnorix.Base.SBStrUtils.intToStr(FAttributeConsumingServiceIndex));

		if (system.fpc_unicodestr_compare_equal(FProviderName, obnorix.Base.SBStrUtils.EmptyString) != 0)
			element.setAttribute("ProviderName", FProviderName);

		// Children are appended in a fixed order after the attributes: Subject, NameIDPolicy,
		// Conditions, RequestedAuthnContext, then Scoping.
		if (FSubject != null)
			element.appendChild(FSubject.saveToXML(doc, formatter));

		if (FNameIDPolicy != null)
			element.appendChild(FNameIDPolicy.saveToXML(doc, formatter));

		if (FConditions != null)
			element.appendChild(FConditions.saveToXML(doc, formatter));

		if (FRequestedAuthnContext != null)
			element.appendChild(FRequestedAuthnContext.saveToXML(doc, formatter));

		if (FScoping != null)
			element.appendChild(FScoping.saveToXML(doc, formatter));

		// doAfterSave receives the element only after all attributes and children have been added,
		// and it runs before the trace output.
		doAfterSave(doc, element);

		// Tracing requires an installed dumper whose level ordinal is non-zero. The message is
		// "Result: " plus the element's inner XML.
		if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && element != null)
		{
			String[] message = new String[1];
			system.fpc_initialize_array_unicodestring(message, 0);
			message[0] = "";
			system.fpc_unicodestr_concat(message, "Result: ", element.getInnerXML());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLProtocol", "TElSAMLAuthnRequestElement", "SaveToXML", message[0]);
		}
		
		return element;
	}

	protected boolean FForceAuthn;
	protected boolean FIsPassive;
	/**
	 * When true, the matching boolean is written on save. Loading sets it when the attribute is
	 * present, and cleanup clears it.
	 */
	protected boolean FUseForceAuthn;
	protected boolean FUseIsPassive;
	protected String FProviderName;
	protected String FProtocolBinding;
	protected String FAssertionConsumerServiceURL;
	/**
	 * Holds -1 when unset, otherwise a value from 0 to 65535 accepted by the setter.
	 */
	protected int FAssertionConsumerServiceIndex;
	protected int FAttributeConsumingServiceIndex;
	protected TElSAMLSubjectElement FSubject;
	protected TElSAMLNameIDPolicyElement FNameIDPolicy;
	protected TElSAMLConditionsElement FConditions;
	protected TElSAMLRequestedAuthnContextElement FRequestedAuthnContext;
	protected TElSAMLScopingElement FScoping;
    
	static {
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() {
	}

	public int getAssertionConsumerServiceIndex()
	{
		return this.FAssertionConsumerServiceIndex;
	}

	public String getAssertionConsumerServiceURL()
	{
		return this.FAssertionConsumerServiceURL;
	}

	public int getAttributeConsumingServiceIndex()
	{
		return this.FAttributeConsumingServiceIndex;
	}

	public TElSAMLConditionsElement getConditions()
	{
		return this.FConditions;
	}

	public boolean getForceAuthn()
	{
		return this.FForceAuthn;
	}

	public boolean getIsPassive()
	{
		return this.FIsPassive;
	}

	public TElSAMLNameIDPolicyElement getNameIDPolicy()
	{
		return this.FNameIDPolicy;
	}

	public String getProtocolBinding()
	{
		return this.FProtocolBinding;
	}

	public String getProviderName()
	{
		return this.FProviderName;
	}

	public TElSAMLRequestedAuthnContextElement getRequestedAuthnContext()
	{
		return this.FRequestedAuthnContext;
	}

	public TElSAMLScopingElement getScoping()
	{
		return this.FScoping;
	}

	public TElSAMLSubjectElement getSubject()
	{
		return this.FSubject;
	}

	public boolean getUseForceAuthn()
	{
		return this.FUseForceAuthn;
	}

	public boolean getUseIsPassive()
	{
		return this.FUseIsPassive;
	}

	public void setAssertionConsumerServiceURL(String value)
	{
		this.FAssertionConsumerServiceURL = value;
	}

	public void setConditions(TElSAMLConditionsElement value)
	{
		this.FConditions = value;
	}

	/**
	 * Only stores the value. Whether it is serialized still depends on FUseForceAuthn.
	 */
	public void setForceAuthn(boolean value)
	{
		this.FForceAuthn = value;
	}

	/**
	 * Only stores the value. Whether it is serialized still depends on FUseIsPassive.
	 */
	public void setIsPassive(boolean value)
	{
		this.FIsPassive = value;
	}

	public void setNameIDPolicy(TElSAMLNameIDPolicyElement value)
	{
		this.FNameIDPolicy = value;
	}

	public void setProtocolBinding(String value)
	{
		this.FProtocolBinding = value;
	}

	public void setProviderName(String value)
	{
		this.FProviderName = value;
	}

	public void setRequestedAuthnContext(TElSAMLRequestedAuthnContextElement value)
	{
		this.FRequestedAuthnContext = value;
	}

	public void setScoping(TElSAMLScopingElement value)
	{
		this.FScoping = value;
	}

	/**
	 * Replaces the reference without touching the previous Subject. The object assigned here is
	 * later handed to freeAndNil by cleanup.
	 */
	public void setSubject(TElSAMLSubjectElement value)
	{
		this.FSubject = value;
	}

	/**
	 * Setting this to false hides ForceAuthn from saveToXML without changing FForceAuthn.
	 */
	public void setUseForceAuthn(boolean value)
	{
		this.FUseForceAuthn = value;
	}

	/**
	 * Setting this to false hides IsPassive from saveToXML without changing FIsPassive.
	 */
	public void setUseIsPassive(boolean value)
	{
		this.FUseIsPassive = value;
	}

}
