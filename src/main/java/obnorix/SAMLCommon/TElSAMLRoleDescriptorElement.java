/*
 * Holds one SAML metadata role descriptor and converts it to and from XML DOM elements.
 * loadFromXML checks an element, then reads its ID, validity, cache duration, error URL, protocol
 * list, signature, organization, extensions, contact persons and key descriptors into the fields.
 * saveToXML builds a new element from those fields in the SAML 2.0 metadata namespace. On load, a
 * signature is checked through the inherited handler's unprotect; on save, protect runs when
 * FSigned is set, but only if that handler is a TElSAMLSignatureHandler. clear and Destroy both go
 * through cleanup, which frees the owned children and puts the fields back to their defaults.
 */
package obnorix.SAMLCommon;

import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMAttr;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;
import obnorix.XML.TElXMLNamespaceMap;
import obnorix.XML.TElXMLNodeSet;
import obnorix.XMLSecurity.TElXMLSignature;

public class TElSAMLRoleDescriptorElement extends TElSAMLElement 
{
	/**
	 * True when the loaded element carried a Signature child or the setter turned it on; saveToXML
	 * then passes the built element to the handler's protect.
	 */
	protected boolean FSigned;
	/**
	 * Local name that loadFromXML requires on its input and that saveToXML gives the element it
	 * creates.
	 */
	protected String FElementName = "RoleDescriptor";
	protected String FID;
	/**
	 * The empty date from SBDateUtils.emptyDateTime() means no validUntil, so saveToXML leaves
	 * that attribute out.
	 */
	protected java.util.Date FValidUntil;
	protected String FCacheDuration;
	/**
	 * Owned list of protocol URNs, starting with the SAML 2.0 protocol entry until a load replaces
	 * it with the document's own tokens.
	 */
	protected TElStringList FProtocolSupportEnumeration;
	protected String FErrorURL;
	protected TElXMLSignature FSignature;
	protected TElSAMLOrganizationElement FOrganization;
	/**
	 * Owned lists of TElSAMLElement children; cleanup frees their items through
	 * SBXMLSAMLCore.freeList.
	 */
	protected ArrayList FExtensions;
	protected ArrayList FKeyDescriptors;
	protected ArrayList FContactPersons;
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public TElSAMLRoleDescriptorElement()
	{
		super();
		
		FID = SBStrUtils.EmptyString;
		FValidUntil = SBDateUtils.emptyDateTime();
		FCacheDuration = SBStrUtils.EmptyString;
		FProtocolSupportEnumeration = new TElStringList();
		FProtocolSupportEnumeration.add("urn:oasis:names:tc:SAML:2.0:protocol");
		FErrorURL = SBStrUtils.EmptyString;
		FSignature = null;
		FOrganization = null;
		FExtensions = new ArrayList();
		FKeyDescriptors = new ArrayList();
		FContactPersons = new ArrayList();
	}
	
	@Override
	public void Destroy()
	{
		// cleanup must run while the lists still exist, because it clears and fills the protocol
		// list and empties the other three; only after that are the list objects themselves freed.
		cleanup();
		Object[] extensionsRef = {FExtensions}; SBUtils.freeAndNil(extensionsRef); FExtensions = (ArrayList) extensionsRef[0];
		Object[] protocolsRef = {FProtocolSupportEnumeration}; SBUtils.freeAndNil(protocolsRef); FProtocolSupportEnumeration = (TElStringList) protocolsRef[0];
		Object[] contactsRef = {FContactPersons}; SBUtils.freeAndNil(contactsRef); FContactPersons = (ArrayList) contactsRef[0];
		Object[] keyDescriptorsRef = {FKeyDescriptors}; SBUtils.freeAndNil(keyDescriptorsRef); FKeyDescriptors = (ArrayList) keyDescriptorsRef[0];
		String[] elementNameRef = new String[1]; system.fpc_initialize_array_unicodestring(elementNameRef,0); elementNameRef[0] = FElementName; obnorix.Base.SBUtils.releaseString(elementNameRef); FElementName = elementNameRef[0];
		super.Destroy();
	}
	
	@Override
	public void clear()
	{
		cleanup();
		super.clear();
	}
	
	private void  cleanup()
	{
		// Resets every parsed value so a reused instance carries nothing from an earlier load; the
		// signature and organization objects are freed and set to null.
		String[] idRef = new String[1]; system.fpc_initialize_array_unicodestring(idRef,0); idRef[0] = FID; obnorix.Base.SBUtils.releaseString(idRef); FID = idRef[0];
		FValidUntil = SBDateUtils.emptyDateTime();
		String[] cacheDurationRef = new String[1]; system.fpc_initialize_array_unicodestring(cacheDurationRef,0); cacheDurationRef[0] = FCacheDuration; obnorix.Base.SBUtils.releaseString(cacheDurationRef); FCacheDuration = cacheDurationRef[0];
		// The default SAML 2.0 protocol entry is put back, so a cleared instance saves with a
		// valid protocolSupportEnumeration.
		FProtocolSupportEnumeration.clear();
		FProtocolSupportEnumeration.add("urn:oasis:names:tc:SAML:2.0:protocol");
		String[] errorUrlRef = new String[1]; system.fpc_initialize_array_unicodestring(errorUrlRef,0); errorUrlRef[0] = FErrorURL; obnorix.Base.SBUtils.releaseString(errorUrlRef); FErrorURL = errorUrlRef[0];
		Object[] signatureRef = {FSignature}; SBUtils.freeAndNil(signatureRef); FSignature = (TElXMLSignature) signatureRef[0];
		Object[] organizationRef = {FOrganization}; SBUtils.freeAndNil(organizationRef); FOrganization = (TElSAMLOrganizationElement) organizationRef[0];
		FSigned = false;
		SBXMLSAMLCore.freeList(FExtensions);
		SBXMLSAMLCore.freeList(FKeyDescriptors);
		SBXMLSAMLCore.freeList(FContactPersons);
	}
	
	@Override
	public void loadFromXML(TElXMLDOMElement element)
	{
		String[] noStrings = new String[0];
		system.fpc_initialize_array_unicodestring(noStrings,0);
		// Tracing only happens when a dumper exists and its level is above zero.
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && element != null)
		{
			String[] message = new String[1]; system.fpc_initialize_array_unicodestring(message,0); message[0] = ""; system.fpc_unicodestr_concat(message,"Element: ",element.getInnerXML());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLMetadata", "TElSAMLRoleDescriptorElement", "LoadFromXML", message[0]);
		}
		// Both checks come before clear(), so a null element or one with the wrong local name
		// throws and leaves the current state untouched.
		if (element == null)
			throw new EElSAMLError(725003, "No XML element available.");
		if (system.fpc_unicodestr_compare_equal(element.getLocalName(),FElementName) != 0)
			throw new EElSAMLError(725009, "Invalid XML element.");
		clear();
		FXMLElement = element;
		String namespace = "";
		// Unknown or missing metadata namespaces fall back to SAML 2.0 metadata
		if ((element.getNamespaceURI() == null?0:element.getNamespaceURI().length()) == 0 || (!obnorix.Base.SBStrUtils.stringEquals(element.getNamespaceURI(),"urn:oasis:names:tc:SAML:2.0:metadata") && !obnorix.Base.SBStrUtils.stringEquals(element.getNamespaceURI(),"urn:oasis:names:tc:SAML:1.1:metadata")))
		{
			namespace = "urn:oasis:names:tc:SAML:2.0:metadata";
		}
		else
		{
			namespace = element.getNamespaceURI();
		}
		// The Signature child is searched in the XML-DSig namespace. Only a
		// TElSAMLSignatureHandler verifies it, and an invalid result throws. With any other
		// handler, or none, the signature is loaded but not checked.
		TElXMLDOMElement signatureElement = SBXMLSAMLCore.samlFindChildElement(element,"Signature","http://www.w3.org/2000/09/xmldsig#");
		if (signatureElement != null)
		{
			FSigned = true;
			FSignature = new TElXMLSignature();
			FSignature.loadFromXML(signatureElement);
			if (FHandler != null && FHandler instanceof TElSAMLSignatureHandler)
			{
				TElXMLDOMElement[] unprotectedElements = {null};
				boolean valid;
				valid = FHandler.unprotect(element.getOwnerDocument(),element, unprotectedElements);
				TElXMLDOMElement signedElement = unprotectedElements[0];
				if (!valid)
					throw new EElSAMLError("Element signature is invalid");
			}
		}
		TElXMLDOMNode validUntilAttr;
		// Each optional attribute overwrites its field only when present; missing ones keep the
		// defaults clear() just set.
		validUntilAttr = element.getAttributes().getNamedItem("validUntil"); 
		if (validUntilAttr != null)
			FValidUntil = SBXMLUtils.xmlStringToDateTime(((TElXMLDOMAttr) validUntilAttr).getValue());
		TElXMLDOMNode cacheDurationAttr = element.getAttributes().getNamedItem("cacheDuration"); 
		if (cacheDurationAttr != null)
			FCacheDuration = ((TElXMLDOMAttr) cacheDurationAttr).getValue();
		TElXMLDOMNode idAttr = element.getAttributes().getNamedItem("ID"); 
		if (idAttr != null)
			FID = ((TElXMLDOMAttr) idAttr).getValue();
		TElXMLDOMNode errorUrlAttr = element.getAttributes().getNamedItem("errorURL"); 
		if (errorUrlAttr != null)
			FErrorURL = ((TElXMLDOMAttr) errorUrlAttr).getValue();
		TElXMLDOMNode protocolsAttr = element.getAttributes().getNamedItem("protocolSupportEnumeration"); 
		// protocolSupportEnumeration is required, and the error is raised after clear(), so the
		// instance is left holding whatever was read before this point.
		if (protocolsAttr == null)
			throw new EElSAMLError(725009, "Invalid XML element.");
		// Split on single spaces; for "urn:a  urn:b" the flag passed here decides whether the
		// empty token between the two spaces is kept. The default SAML 2.0 entry that clear()
		// re-adds is dropped first, so the list holds exactly the tokens the document lists.
		String[] protocols = obnorix.Base.SBStrUtils.stringSplit(((TElXMLDOMAttr) protocolsAttr).getValue(),((char)(32)),true);
		FProtocolSupportEnumeration.clear();
		boolean supported = false;
		int lastProtocol;
		// The do-while runs only for a non-empty array: with three tokens, lastProtocol is 2 and i
		// takes 0, 1, 2. Every token is kept, even an unknown one.
		lastProtocol = (protocols != null?protocols.length:0) - 1;
		int i = -1;
		if (lastProtocol >= 0)
			do {
				i++;
				FProtocolSupportEnumeration.add(protocols[i]);
				if (obnorix.Base.SBStrUtils.stringEquals(protocols[i],"urn:oasis:names:tc:SAML:2.0:protocol") || obnorix.Base.SBStrUtils.stringEquals(protocols[i],"urn:oasis:names:tc:SAML:1.1:protocol"))
					supported = true;
			}
			while (lastProtocol > i);
		// At least one token must name the SAML 2.0 or 1.1 protocol. For example "urn:x
		// urn:oasis:names:tc:SAML:1.1:protocol" passes, but "urn:x" alone throws.
		if (!supported)
			throw new EElSAMLError(725009, "Invalid XML element.");
		// Extensions are searched only in the SAML 2.0 metadata namespace, whatever namespace was
		// worked out above.
		TElXMLDOMNode extensionsNode = SBXMLSAMLCore.samlFindChildElement(element,"Extensions","urn:oasis:names:tc:SAML:2.0:metadata");
		if (extensionsNode != null)
		{
			TElXMLDOMNode extension = extensionsNode.getFirstChild();
			while (extension != null)
			{
				// Only element children outside the metadata namespace become extensions; text
				// nodes and metadata-namespace elements are skipped.
				if ((extension instanceof TElXMLDOMElement) && system.fpc_unicodestr_compare_equal(extension.getNamespaceURI(),"urn:oasis:names:tc:SAML:2.0:metadata") != 0)
				{
					TElSAMLElement ext = new TElSAMLElement();
					ext.loadFromXML((TElXMLDOMElement) extension);
					FExtensions.add_2(ext);
				}
				extension = extension.getNextSibling();
			}
		}
		TElXMLDOMElement organizationElement = SBXMLSAMLCore.samlFindChildElement(element, "Organization", "urn:oasis:names:tc:SAML:2.0:metadata");
		if (organizationElement != null)
		{
			FOrganization = new TElSAMLOrganizationElement();
			FOrganization.loadFromXML(organizationElement);
		}
		// ContactPerson children are selected with a fixed 2.0 metadata prefix binding, while
		// KeyDescriptor below uses the namespace worked out from the element, so a 1.1 element
		// yields key descriptors but no contact persons.
		TElXMLNamespaceMap namespaces = new TElXMLNamespaceMap();
		TElXMLNodeSet elements = null;
		try
		{
			namespaces.addNamespace("md", "urn:oasis:names:tc:SAML:2.0:metadata");
			elements = element.selectNodes("md:ContactPerson",namespaces);
			if (elements != null)
			{
				int lastContact;
				lastContact = elements.getCount() - 1;
				// i is reused from the protocol loop, so it is reset to -1 before each new
				// do-while.
				i = -1;
				if (lastContact >= 0)
					do {
						i++;
						TElSAMLElement contactPersonInstance = new TElSAMLContactPersonElement();
						contactPersonInstance.loadFromXML((TElXMLDOMElement) (elements.getNode(i)));
						FContactPersons.add_2(contactPersonInstance);
					}
					while (lastContact > i);
			}
		}
		finally
		{
			// The finally frees the node set and namespace map even when a child's loadFromXML
			// throws; the map is then created again for the second query.
			Object[] elementsRef = {elements}; obnorix.Base.SBUtils.freeAndNil(elementsRef); elements = (TElXMLNodeSet) elementsRef[0];
			Object[] namespacesRef = {namespaces}; obnorix.Base.SBUtils.freeAndNil(namespacesRef); namespaces = (TElXMLNamespaceMap) namespacesRef[0];
		}
		namespaces = new TElXMLNamespaceMap();
		try
		{
			namespaces.addNamespace("md", namespace);
			elements = element.selectNodes("md:KeyDescriptor",namespaces);
			if (elements != null)
			{
				int lastKeyDescriptor;
				lastKeyDescriptor = elements.getCount() - 1;
				i = -1;
				if (lastKeyDescriptor >= 0)
					do {
						i++;
						TElSAMLElement keyDescrInstance = new TElSAMLKeyDescriptorElement();
						keyDescrInstance.loadFromXML((TElXMLDOMElement) (elements.getNode(i)));
						FKeyDescriptors.add_2(keyDescrInstance);
					}
					while (lastKeyDescriptor > i);
			}
		}
		finally
		{
			Object[] elementsRef = {elements}; obnorix.Base.SBUtils.freeAndNil(elementsRef); elements = (TElXMLNodeSet) elementsRef[0];
			Object[] namespacesRef = {namespaces}; obnorix.Base.SBUtils.freeAndNil(namespacesRef); namespaces = (TElXMLNamespaceMap) namespacesRef[0];
		}
	}
	
	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument document, obnorix.XML.TElXMLCustomFormatter formatter)
	{
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && document != null)
		{
			String[] message = new String[1]; system.fpc_initialize_array_unicodestring(message,0); message[0] = ""; system.fpc_unicodestr_concat(message,"Document: ",document.getInnerXML());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLMetadata", "TElSAMLRoleDescriptorElement", "SaveToXML", message[0]);
		}
		// The element is always created in the SAML 2.0 metadata namespace, even if it was loaded
		// from 1.1 metadata.
		TElXMLDOMElement roleDescriptorElement = SBXMLSAMLCore.createElementNS(document, "urn:oasis:names:tc:SAML:2.0:metadata", FElementName);
		int lastProtocol;
		lastProtocol = FProtocolSupportEnumeration.getCount() - 1;
		int i = -1;
		String protocols = "";
		// Space-separated list, no trailing space after the last entry
		if (lastProtocol >= 0)
			do {
				i++;
				// True only on the last entry. For ["a","b"], i=0 gives "a " and i=1 gives "a b".
				if (FProtocolSupportEnumeration.getCount() - 1 <= i)
				{
					String[] joined = new String[1]; system.fpc_initialize_array_unicodestring(joined,0); joined[0] = protocols; system.fpc_unicodestr_concat(joined,protocols,FProtocolSupportEnumeration.getString(i));
					protocols = joined[0];
				}
				else
				{
					String[] joined = new String[1]; system.fpc_initialize_array_unicodestring(joined,0); joined[0] = protocols; String[] parts = new String[3]; system.fpc_initialize_array_unicodestring(parts,0); parts[0] = protocols; parts[1] = FProtocolSupportEnumeration.getString(i); parts[2] = " "; system.fpc_unicodestr_concat_multi(joined,parts);
					protocols = joined[0];
				}
			}
			while (lastProtocol > i);
		// An empty protocol list leaves lastProtocol at -1, so the attribute is written as an
		// empty string.
		roleDescriptorElement.setAttribute("protocolSupportEnumeration", protocols);
		String[] protocolsRef = new String[1]; system.fpc_initialize_array_unicodestring(protocolsRef,0); protocolsRef[0] = protocols; obnorix.Base.SBUtils.releaseString(protocolsRef); protocols = protocolsRef[0];
		if (!SBDateUtils.dateTimeEquals(FValidUntil,SBDateUtils.emptyDateTime()))
			roleDescriptorElement.setAttribute("validUntil", SBXMLSAMLCore.dateTimeToString(FValidUntil));
		else
		{
			if ((FCacheDuration == null?0:FCacheDuration.length()) > 0)
				roleDescriptorElement.setAttribute("cacheDuration", FCacheDuration);
		}
		if ((FID == null?0:FID.length()) > 0)
			roleDescriptorElement.setAttribute("ID", FID);
		if ((FErrorURL == null?0:FErrorURL.length()) > 0)
			roleDescriptorElement.setAttribute("errorURL", FErrorURL);
		// The Extensions wrapper is created only when there is at least one extension, so no empty
		// wrapper is written.
		if (FExtensions.getCount() > 0)
		{
			// Children are appended in the order Extensions, Organization, ContactPerson,
			// KeyDescriptor. Changing the order changes the output document.
			TElXMLDOMElement extensionsElement = SBXMLSAMLCore.createElementNS(document, "urn:oasis:names:tc:SAML:2.0:metadata", "Extensions");
			roleDescriptorElement.appendChild(extensionsElement);
			int lastExtension;
			lastExtension = FExtensions.getCount() - 1;
			i = -1;
			if (lastExtension >= 0)
				do {
					i++;
					// Each stored item is cast to TElSAMLElement, so anything else placed in the
					// list through getExtensions fails here with a ClassCastException.
					extensionsElement.appendChild(((TElSAMLElement) (FExtensions.getItem(i))).saveToXML(document));
				}
				while (lastExtension > i);
		}
		if (FOrganization != null)
			roleDescriptorElement.appendChild(FOrganization.saveToXML(document));
		int lastContact;
		lastContact = FContactPersons.getCount() - 1;
		i = -1;
		if (lastContact >= 0)
			do {
				i++;
				roleDescriptorElement.appendChild(((TElSAMLElement) (FContactPersons.getItem(i))).saveToXML(document));
			}
			while (lastContact > i);
		int lastKeyDescriptor;
		lastKeyDescriptor = FKeyDescriptors.getCount() - 1;
		i = -1;
		if (lastKeyDescriptor >= 0)
			do {
				i++;
				roleDescriptorElement.appendChild(((TElSAMLElement) (FKeyDescriptors.getItem(i))).saveToXML(document));
			}
			while (lastKeyDescriptor > i);
		// protect runs only after every attribute and child has been added, so it works on the
		// finished element.
		if (FSigned)
		{
			if (FHandler != null && FHandler instanceof TElSAMLSignatureHandler)
				FHandler.protect(document, roleDescriptorElement);
		}
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && roleDescriptorElement != null)
		{
			String[] resultMessage = new String[1]; system.fpc_initialize_array_unicodestring(resultMessage,0); resultMessage[0] = ""; system.fpc_unicodestr_concat(resultMessage,"Result: ",roleDescriptorElement.getInnerXML());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLMetadata", "TElSAMLRoleDescriptorElement", "SaveToXML", resultMessage[0]);
		}
		return roleDescriptorElement;
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}

	public String getCacheDuration()
	{
		return FCacheDuration;
	}
	
	/**
	 * Returns the live list, not a copy, so changes made by callers show up in the next saveToXML.
	 */
	public ArrayList getContactPersons()
	{
		return FContactPersons;
	}
	
	public String getErrorURL()
	{
		return FErrorURL;
	}
	
	public ArrayList getExtensions()
	{
		return FExtensions;
	}
	
	public String getID()
	{
		return FID;
	}
	
	public ArrayList getKeyDescriptors()
	{
		return FKeyDescriptors;
	}
	
	public TElSAMLOrganizationElement getOrganization()
	{
		return FOrganization;
	}
	
	public TElStringList getProtocolSupportEnumeration()
	{
		return FProtocolSupportEnumeration;
	}
	
	public TElXMLSignature getSignature()
	{
		return FSignature;
	}
	
	public boolean getSigned()
	{
		return FSigned;
	}
	
	public java.util.Date getValidUntil()
	{
		return FValidUntil;
	}
	
	public void setCacheDuration(String value)
	{
		FCacheDuration = value;
	}
	
	public void setErrorURL(String value)
	{
		FErrorURL = value;
	}
	
	public void setID(String value)
	{
		FID = value;
	}
	
	/**
	 * Stores the reference as given, and cleanup later frees whatever it points to.
	 */
	public void setOrganization(TElSAMLOrganizationElement value)
	{
		FOrganization = value;
	}
	
	/**
	 * Setting true asks saveToXML to protect the element; it has an effect only if the handler is
	 * a TElSAMLSignatureHandler.
	 */
	public void setSigned(boolean value)
	{
		FSigned = value;
	}
	
	/**
	 * Passing SBDateUtils.emptyDateTime() makes saveToXML leave out validUntil.
	 */
	public void setValidUntil(java.util.Date value)
	{
		FValidUntil = value;
	}
	
}
