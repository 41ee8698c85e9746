/*
 * Models a SAML status-response element: it reads its attributes and child elements from a DOM
 * element, writes them back to a new element, and picks the concrete response subclass for a
 * response name or a request object. loadFromXML first clears the object. It then reads the ID,
 * InResponseTo, Version, IssueInstant, Destination and Consent attributes, and then the Issuer,
 * Signature, Extensions and Status children. clear and Destroy share cleanup, which releases the
 * string fields and frees the child objects held in fields. FElementName must be set before
 * loading or saving, because loading compares the element's local name with it and saving uses it
 * as the tag name.
 */
package obnorix.SAMLCommon;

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
import obnorix.XMLSecurity.TElXMLSignature;

public  class TElSAMLStatusResponseType extends TElSAMLElement
{
	/**
	 * Starts as the empty string, so saveToXML leaves out the Consent attribute unless a value is
	 * set or loaded.
	 */
	protected String FConsent = SBStrUtils.EmptyString;
	/**
	 * Has no initializer, so it is null until set or loaded.
	 */
	protected String FDestination;
	/**
	 * Used both as the expected local name in loadFromXML and as the tag name in saveToXML;
	 * nothing in this class assigns it except setElementName.
	 */
	protected String FElementName;
	protected TElSAMLExtensionsElement FExtensions;
	
	protected String FID;
	protected String FInResponseTo = SBStrUtils.EmptyString;
	/**
	 * Set to the current UTC time when the object is built; loadFromXML replaces it with the
	 * parsed IssueInstant attribute.
	 */
	protected java.util.Date FIssueInstant = SBDateUtils.dateTimeUtcNow();
	protected TElSAMLIssuerElement FIssuer;
	protected TElXMLSignature FSignature;
	/**
	 * Set to true by loadFromXML when a Signature child is found; doAfterSave reads it to decide
	 * whether the handler protects the saved element.
	 */
	protected boolean FSigned = false;
	protected TElSAMLStatusElement FStatus;
	
	/**
	 * cleanup does not reset this field, so a load without a Version attribute keeps whatever
	 * value the object already had.
	 */
	protected String FVersion = "2.0";
	
	
    /**
     * Releases each string field and frees each child object through a one-element array, because
     * the helpers work on the array slot; each field then takes back whatever the helper left in
     * its slot. FVersion, FIssueInstant and FElementName are not touched here.
     */
    private final void cleanup()
	{
		String[] strRef = new String[] {FID};
		SBUtils.releaseString(strRef);
		FID = strRef[0];
		strRef = new String[] {FInResponseTo};
		SBUtils.releaseString(strRef);
		FInResponseTo = strRef[0];
		strRef = new String[] {FDestination};
		SBUtils.releaseString(strRef);
		FDestination = strRef[0];
		strRef = new String[] {FConsent};
		SBUtils.releaseString(strRef);
		FConsent = strRef[0];
		
		// The setters store the given objects as they are, so an Issuer, Signature, Extensions or
		// Status object handed to this instance is freed by the next clear or Destroy.
		Object[] objRef = new Object[] {FIssuer};
		SBUtils.freeAndNil(objRef);
		FIssuer = (TElSAMLIssuerElement) objRef[0];
		objRef = new Object[] {FSignature};
		SBUtils.freeAndNil(objRef);
		FSignature = (TElXMLSignature) objRef[0];
		objRef = new Object[] {FExtensions};
		SBUtils.freeAndNil(objRef);
		FExtensions = (TElSAMLExtensionsElement) objRef[0];
		objRef = new Object[] {FStatus};
		SBUtils.freeAndNil(objRef);
		FStatus = (TElSAMLStatusElement) objRef[0];
		
		// Resets Consent to the empty string so that a later save leaves the attribute out, and
		// clears the signed flag.
		FConsent = SBStrUtils.EmptyString;
		FSigned = false;
	}
	
    /**
     * Holds the local names of the base child elements, filled in the constructor in the order
     * Issuer, Signature, Extensions, Status.
     */
    protected String[] FBaseElementNames;
	
	protected final void doAfterSave(TElXMLDOMDocument doc, TElXMLDOMElement elem)
	{
		// Acts only when the object is flagged as signed and the inherited handler is a SAML
		// signature handler; the handler receives both the document and the element that was just
		// saved.
		if ((FSigned) && (FHandler != null) && (FHandler instanceof TElSAMLSignatureHandler))
			FHandler.protect(doc, elem);
	}
	

	
	@Override
	public void clear()
	{
		// Releases this class's fields before the base class clears its own state.
		cleanup();
		super.clear();
	}
	
	
	/**
	 * <p>Local name of the represented XML element.</p>
	 */
	public String getElementName()
	{
		return FElementName;
	}
	
	/**
	 * <p>Local name of the represented XML element.</p>
	 */
	public void setElementName(String Value)
	{
		FElementName = Value;
	}
	
	
	
	
	@Override
	public void loadFromXML(TElXMLDOMElement elem)
	{
		String attVal = "";
		// Trace output is written only when a dumper exists and its level is not zero; the inner
		// null test keeps getInnerXML from being called on a null element.
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			if (elem != null)
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLProtocol", "TElSAMLStatusResponseType", "LoadFromXML", 
					"Element: " +
					elem.getInnerXML());
		
		if (elem == null)
			throw new EElSAMLError(725003, "No XML element available.");
		
		// The local name must match FElementName exactly; for example, FElementName
		// "LogoutResponse" with an element named "Response" fails with code 725009.
		if (system.fpc_unicodestr_compare_equal(elem.getLocalName(), FElementName) != 0)
			throw new EElSAMLError(725009, "Invalid XML element.");
		
		// Frees any previously loaded children before the new ones are read, so an error thrown
		// later leaves the object partly loaded from the new element.
		clear();
		FXMLElement = elem;
		
		// A missing ID is accepted only in the SAML 1.0 or 1.1 protocol namespaces. In that case
		// substituteID returns the identifier and writes the name of the attribute it used into
		// idAttrName, and attVal keeps that name for the signature handler. When ID is present,
		// attVal stays "".
		TElXMLDOMNode att= elem.getAttributes().getNamedItem("ID");
		if (att == null)
		{
			// has to be SAML 1.x
			if (system.fpc_unicodestr_compare_equal(elem.getNamespaceURI(), "urn:oasis:names:tc:SAML:1.1:protocol") != 0 && 
				system.fpc_unicodestr_compare_equal(elem.getNamespaceURI(), "urn:oasis:names:tc:SAML:1.0:protocol") != 0)
				throw new EElSAMLError("Missing required attribute");
			
			// the name of the ID attribute actually used is returned through the array
			String[] idAttrName = new String[] {""};
			FID = SBXMLSAMLProtocol.substituteID(elem, idAttrName);
			attVal = idAttrName[0];
		}
		else
			FID = ((TElXMLDOMAttr) att).getValue();
		
		
		att = elem.getAttributes().getNamedItem("InResponseTo");
		if (att != null)
		{
			FInResponseTo = ((TElXMLDOMAttr) att).getValue();
		}
		
		// Version may be missing only in the SAML 1.x protocol namespaces, and then FVersion keeps
		// its earlier value, such as "2.0" for a new object.
		att = elem.getAttributes().getNamedItem("Version");
		if (att == null)
		{
			// has to be SAML 1.x
			if (system.fpc_unicodestr_compare_equal(elem.getNamespaceURI(), "urn:oasis:names:tc:SAML:1.1:protocol") != 0 && 
				system.fpc_unicodestr_compare_equal(elem.getNamespaceURI(), "urn:oasis:names:tc:SAML:1.0:protocol") != 0)
				throw new EElSAMLError("Missing required attribute");
			
		}
		else
			FVersion = ((TElXMLDOMAttr) att).getValue();
		
		// IssueInstant is required in every namespace, and its text is converted with the XML
		// date-time parser.
		att = elem.getAttributes().getNamedItem("IssueInstant");
		if (att == null)
			throw new EElSAMLError("Missing required attribute");
		else
			FIssueInstant = SBXMLUtils.xmlStringToDateTime(((TElXMLDOMAttr) att).getValue());
		
		att = elem.getAttributes().getNamedItem("Destination");
		if (att != null)
		{
			FDestination = ((TElXMLDOMAttr) att).getValue();
		}
		
		att = elem.getAttributes().getNamedItem("Consent");
		if (att != null)
		{
			FConsent = ((TElXMLDOMAttr) att).getValue();
		}
		
		TElXMLDOMElement el;
		// Issuer is looked up only in the SAML 2.0 assertion namespace.
		el = SBXMLSAMLCore.samlFindChildElement(elem, "Issuer", "urn:oasis:names:tc:SAML:2.0:assertion");
		if (el != null)
		{
			FIssuer = new TElSAMLIssuerElement();
			FIssuer.loadFromXML(el);
		}
		
		// When a signature is present, the object is marked as signed and the signature is loaded.
		// A signature handler then gets the ID attribute name found above ("" when ID was present)
		// before it unprotects the element within its owner document.
		el = SBXMLSAMLCore.samlFindChildElement(elem, "Signature", "http://www.w3.org/2000/09/xmldsig#");
		if (el != null)
		{
			FSigned = true;
			FSignature = new TElXMLSignature();
			FSignature.loadFromXML(el);
			if ((FHandler != null) && (FHandler instanceof TElSAMLSignatureHandler))
			{
				((TElSAMLSignatureHandler) FHandler).setIDAttrName(attVal);
				TElXMLDOMElement[] unprotected = new TElXMLDOMElement[1];
				FHandler.unprotect(elem.getOwnerDocument(), elem, unprotected);
			}
			
		}
		
		el = SBXMLSAMLCore.samlFindChildElement(elem, "Extensions", "urn:oasis:names:tc:SAML:2.0:protocol");
		if (el != null)
		{
			FExtensions = new TElSAMLExtensionsElement();
			FExtensions.loadFromXML(el);
		}
		
		// Status is looked up in the SAML 2.0, then 1.1, then 1.0 protocol namespace, and the
		// first match wins; with no match the load fails with the same code 725009 used for a
		// wrong element name.
		el = SBXMLSAMLCore.samlFindChildElement(elem, "Status", "urn:oasis:names:tc:SAML:2.0:protocol");
		if (el == null)
			el = SBXMLSAMLCore.samlFindChildElement(elem, "Status", "urn:oasis:names:tc:SAML:1.1:protocol");
		
		if (el == null)
			el = SBXMLSAMLCore.samlFindChildElement(elem, "Status", "urn:oasis:names:tc:SAML:1.0:protocol");
		
		if (el != null)
		{
			FStatus = new TElSAMLStatusElement();
			FStatus.loadFromXML(el);
		}
		else
			throw new EElSAMLError(725009, "Invalid XML element.");
		
		
		
	}
	
	
	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument doc, TElXMLCustomFormatter format)
	{
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			if (doc != null)
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLProtocol", "TElSAMLStatusResponseType", "SaveToXML", 
					"Document: " +
					doc.getInnerXML());
		
		// The element is always created in the SAML 2.0 protocol namespace. ID, Version and
		// IssueInstant are always written, while InResponseTo, Destination and Consent are written
		// only when they differ from the empty string.
		TElXMLDOMElement tmpEl = SBXMLSAMLCore.createElementNS(doc, "urn:oasis:names:tc:SAML:2.0:protocol", FElementName);
		tmpEl.setAttribute("ID", FID);
		tmpEl.setAttribute("Version", FVersion);
		tmpEl.setAttribute("IssueInstant", SBXMLSAMLCore.dateTimeToString(FIssueInstant));
		if (system.fpc_unicodestr_compare_equal(FInResponseTo, SBStrUtils.EmptyString) != 0)
			tmpEl.setAttribute("InResponseTo", FInResponseTo);
		
		if (system.fpc_unicodestr_compare_equal(FDestination, SBStrUtils.EmptyString) != 0)
			tmpEl.setAttribute("Destination", FDestination);
		
		if (system.fpc_unicodestr_compare_equal(FConsent, SBStrUtils.EmptyString) != 0)
			tmpEl.setAttribute("Consent", FConsent);
		
		// Children are appended in the order Issuer, Extensions, Status, and this method appends
		// no Signature child.
		if (FIssuer != null)
			tmpEl.appendChild(FIssuer.saveToXML(doc, format));
		
		if (FExtensions != null)
			tmpEl.appendChild(FExtensions.saveToXML(doc, format));
		
		// Status is required here: a null FStatus ends in a NullPointerException.
		tmpEl.appendChild(FStatus.saveToXML(doc, format));
		
		// Logs the finished element at trace level before it is returned.
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			if (tmpEl != null)
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLProtocol", "TElSAMLStatusResponseType", "SaveToXML", 
					"Result: " +
					tmpEl.getInnerXML());
		
		return tmpEl;
	}
	
	
	/**
	 * <p>Consent attribute of the response.</p>
	 */
	public String getConsent()
	{
		return FConsent;
	}
	
	/**
	 * <p>Consent attribute of the response.</p>
	 */
	public void setConsent(String Value)
	{
		FConsent = Value;
	}
	
	
	/**
	 * <p>Intended destination of this SAML response (the URL).</p>
	 */
	public String getDestination()
	{
		return FDestination;
	}
	
	/**
	 * <p>Intended destination of this SAML response (the URL).</p>
	 */
	public void setDestination(String Value)
	{
		FDestination = Value;
	}
	
	
	/**
	 * <p>Contains wrapped extension elements.</p>
	 */
	public TElSAMLExtensionsElement getExtensions()
	{
		return FExtensions;
	}
	
	/**
	 * <p>Contains wrapped extension elements.</p>
	 */
	public void setExtensions(TElSAMLExtensionsElement Value)
	{
		FExtensions = Value;
	}
	
	
	/**
	 * <p>SAML identifier.</p>
	 */
	public String getID()
	{
		return FID;
	}
	
	/**
	 * <p>SAML identifier.</p>
	 */
	public void setID(String Value)
	{
		FID = Value;
	}
	
	
	/**
	 * <p>If the request that this response corresponds to contained an ID, this property is set to the request ID instance string, otherwise it is an empty string.</p>
	 */
	public String getInResponseTo()
	{
		return FInResponseTo;
	}
	
	/**
	 * <p>If the request that this response corresponds to contained an ID, this property is set to the request ID instance string, otherwise it is an empty string.</p>
	 */
	public void setInResponseTo(String Value)
	{
		FInResponseTo = Value;
	}
	
	
	/**
	 * <p>Time of issuing the SAML entity.</p>
	 */
	public java.util.Date getIssueInstant()
	{
		return FIssueInstant;
	}
	
	/**
	 * <p>Time of issuing the SAML entity.</p>
	 */
	public void setIssueInstant(java.util.Date Value)
	{
		FIssueInstant = Value;
	}
	
	
	/**
	 * <p>Contains information about the SAML entity issuer.</p>
	 */
	public TElSAMLIssuerElement getIssuer()
	{
		return FIssuer;
	}
	
	/**
	 * <p>Contains information about the SAML entity issuer.</p>
	 */
	public void setIssuer(TElSAMLIssuerElement Value)
	{
		FIssuer = Value;
	}
	
	
	/**
	 * <p>XML signature created by the element issuer. After loading an element with a signature the signature can be accessed and verified through this property.</p>
	 */
	public TElXMLSignature getSignature()
	{
		return FSignature;
	}
	
	
	/**
	 * <p>Set this property to true to sign an element.</p>
	 */
	public boolean getSigned()
	{
		return FSigned;
	}
	
	/**
	 * <p>Set this property to true to sign an element.</p>
	 */
	public void setSigned(boolean Value)
	{
		// Only sets the flag; the handler applies protection in doAfterSave.
		FSigned = Value;
	}
	
	
	/**
	 * <p>Contains the status of the SAML response.</p>
	 */
	public TElSAMLStatusElement getStatus()
	{
		return FStatus;
	}
	
	/**
	 * <p>Contains the status of the SAML response.</p>
	 */
	public void setStatus(TElSAMLStatusElement Value)
	{
		FStatus = Value;
	}
	
	
	/**
	 * <p>SAML version. Defaults to &quot;2.0&quot;.</p>
	 */
	public String getVersion()
	{
		return FVersion;
	}
	
	/**
	 * <p>SAML version. Defaults to &quot;2.0&quot;.</p>
	 */
	public void setVersion(String Value)
	{
		FVersion = Value;
	}
	
	
	/**
	 * Maps the five response names to their subclasses with stringEquals, so "LogoutResponse"
	 * yields a TElSAMLLogoutResponseElement; any other name, including an empty one, throws "Wrong
	 * response name".
	 */
	public static TElSAMLStatusResponseType createByName(Class<? extends TElSAMLStatusResponseType> targetClass, String name)
	{
		TElSAMLStatusResponseType result;
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "SAMLCommon", "SBXMLSAMLProtocol", "TElSAMLStatusResponseType", "CreateByName", 
				"Name: " +
				name);
		
		if (SBStrUtils.stringEquals(name, "Response"))
			result = new TElSAMLResponseElement();
		else if (SBStrUtils.stringEquals(name, "LogoutResponse"))
			result = new TElSAMLLogoutResponseElement();
		else if (SBStrUtils.stringEquals(name, "ArtifactResponse"))
			result = new TElSAMLArtifactResponseElement();
		else if (SBStrUtils.stringEquals(name, "ManageNameIDResponse"))
			result = new TElSAMLManageNameIDResponseElement();
		else if (SBStrUtils.stringEquals(name, "NameIDMappingResponse"))
			result = new TElSAMLNameIDMappingResponseElement();
		else
			throw new EElSAMLError("Wrong response name");
		
		return result;
	}
	
	
	/**
	 * The request's runtime type chooses the response. Logout, artifact resolve, manage-name-ID
	 * and name-ID-mapping requests get their own response classes, while authentication requests,
	 * the query types and assertion-ID requests all get a TElSAMLResponseElement. A null request
	 * fails every instanceof test and reaches the "Wrong request type" error.
	 */
	public static TElSAMLStatusResponseType createByRequest(Class<? extends TElSAMLStatusResponseType> targetClass, TElSAMLRequestAbstractType req)
	{
		TElSAMLStatusResponseType result;
		if (!(req instanceof TElSAMLAuthnRequestElement))
		{
			if (!(req instanceof TElSAMLLogoutRequestElement))
			{
				if (!(req instanceof TElSAMLAuthnQueryElement))
				{
					if (!(req instanceof TElSAMLAttributeQueryElement))
					{
						if (!(req instanceof TElSAMLAuthzDecisionQueryElement))
						{
							if (!(req instanceof TElSAMLSubjectQueryElement))
							{
								if (!(req instanceof TElSAMLArtifactResolveElement))
								{
									if (!(req instanceof TElSAMLManageNameIDRequestElement))
									{
										if (!(req instanceof TElSAMLNameIDMappingRequestElement))
										{
											if (!(req instanceof TElSAMLAssertionIDRequestElement))
											{
												throw new EElSAMLError("Wrong request type");
											}
											else
											{
												result = new TElSAMLResponseElement();
											}
											
										}
										else
											result = new TElSAMLNameIDMappingResponseElement();
										
									}
									else
										result = new TElSAMLManageNameIDResponseElement();
									
								}
								else
									result = new TElSAMLArtifactResponseElement();
								
							}
							else
								result = new TElSAMLResponseElement();
							
						}
						else
							result = new TElSAMLResponseElement();
						
					}
					else
						result = new TElSAMLResponseElement();
					
				}
				else
					result = new TElSAMLResponseElement();
				
			}
			else
				result = new TElSAMLLogoutResponseElement();
			
		}
		else
			result = new TElSAMLResponseElement();
		
		return result;
	}
	
	
	/**
	 * Initializes the names of the base child elements.
	 */
	public TElSAMLStatusResponseType()
	{
		// Initializes InResponseTo to the empty string so a new response omits that attribute when
		// saved.
		FInResponseTo = SBStrUtils.EmptyString;
		
		{
			// Four slots, indexed 0 to 3.
			FBaseElementNames = new String[3 +1];
			FBaseElementNames[0] = "Issuer";
			FBaseElementNames[1] = "Signature";
			FBaseElementNames[2] = "Extensions";
			FBaseElementNames[3] = "Status";
		}
		
	}
	
	/**
	 * Runs the same release steps as clear and then also releases FVersion, which cleanup leaves
	 * alone so that a cleared object keeps its version.
	 */
	@Override
	public void Destroy()
	{
		cleanup();
		String[] strRef = new String[] {FVersion};
		SBUtils.releaseString(strRef);
		FVersion = strRef[0];
		super.Destroy();
	}
	
	static {
			// Runs the helper once when the class loads; the helper's body is empty.
			fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
}
