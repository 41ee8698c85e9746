/*
 * Parses a SAML metadata EntityDescriptor element into fields, and writes those fields back out as
 * a new DOM element. loadFromXML first calls clear, which runs cleanup, so loading again replaces
 * the earlier children rather than adding to them. It then fills the scalar attributes, an
 * optional signature, extensions, and either one affiliation descriptor or a list of role
 * descriptors. It finishes with an organization, contact persons and additional metadata
 * locations. saveToXML emits the same parts in that order. A signature is checked on load and
 * applied on save only when the inherited handler is a TElSAMLSignatureHandler.
 */
package obnorix.SAMLCommon;

import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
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
import obnorix.XML.TElXMLNamespaceMap;
import obnorix.XML.TElXMLNodeSet;
import obnorix.XMLSecurity.TElXMLSignature;

public class TElSAMLEntityDescriptorElement extends TElSAMLMetadataRootElement 
{

	/**
	 * Local name that loadFromXML requires and saveToXML emits. Only Destroy releases it, so it
	 * survives clear and cleanup.
	 */
	protected String FElementName = "EntityDescriptor";
	protected String FEntityID = SBStrUtils.EmptyString;
	/**
	 * An empty date means the attribute is absent, and saveToXML then omits validUntil.
	 */
	protected java.util.Date FValidUntil = SBDateUtils.emptyDateTime();
	protected String FCacheDuration = SBStrUtils.EmptyString;
	protected String FID = SBStrUtils.EmptyString;
	protected TElXMLSignature FSignature = null;
	/**
	 * Set when a Signature child is found on load; on save it decides whether the handler is asked
	 * to protect the output.
	 */
	protected boolean FSigned;
	/**
	 * Each list holds TElSAMLElement children owned by this object: cleanup frees the items and
	 * Destroy frees the list objects.
	 */
	protected ArrayList FExtensions = new ArrayList();
	protected ArrayList FDescriptors = new ArrayList();
	protected ArrayList FContactPersons = new ArrayList();
	protected TElSAMLOrganizationElement FOrganization;
	protected ArrayList FAdditionalMetadataLocations = new ArrayList();
	/**
	 * When non-null, saveToXML writes this in place of FDescriptors; loadFromXML fills only one of
	 * the two.
	 */
	protected TElSAMLAffiliationDescriptorElement FAffiliationDescriptor;
	
	@Override
	public void Destroy()
	{
		// cleanup must run before the lists are freed, because it hands those same list objects to
		// freeList.
		cleanup();
		// The one-element array lets the helper reset the variable, and the result is copied back
		// into the field; the same pattern recurs for every freeAndNil below.
		String[] ss = {FElementName};
		SBUtils.releaseString(ss);
		FElementName = ss[0];
		Object[] os = {FExtensions};
		SBUtils.freeAndNil(os);
		FExtensions = (ArrayList) os[0];
		Object[] os1 = {FDescriptors};
		SBUtils.freeAndNil(os1);
		FDescriptors = (ArrayList) os1[0];
		Object[] os2 = {FContactPersons};
		SBUtils.freeAndNil(os2);
		FContactPersons = (ArrayList) os2[0];
		Object[] os3 = {FAdditionalMetadataLocations};
		SBUtils.freeAndNil(os3);
		FAdditionalMetadataLocations = (ArrayList) os3[0];
		super.Destroy();
	}

	@Override
	public void clear()
	{
		cleanup();
		super.clear();
	}

	/**
	 * Resets every per-load field to its empty state while keeping the four list objects, so the
	 * element can be reused after clear.
	 */
	private void cleanup()
	{
		String[] ss = {FEntityID};
		SBUtils.releaseString(ss);
		FEntityID = ss[0];
		String[] ss1 = {FID};
		SBUtils.releaseString(ss1);
		FID = ss1[0];
		FValidUntil = SBDateUtils.emptyDateTime();
		String[] ss2 = {FCacheDuration};
		SBUtils.releaseString(ss2);
		FCacheDuration = ss2[0];
		Object[] os = {FSignature};
		SBUtils.freeAndNil(os);
		FSignature = (TElXMLSignature) os[0];
		FSigned = false;
		// Only the list contents are handed over here; the lists stay assigned for the next load.
		SBXMLSAMLCore.freeList(FExtensions);
		SBXMLSAMLCore.freeList(FDescriptors);
		SBXMLSAMLCore.freeList(FContactPersons);
		SBXMLSAMLCore.freeList(FAdditionalMetadataLocations);
		Object[] os1 = {FOrganization};
		SBUtils.freeAndNil(os1);
		FOrganization = (TElSAMLOrganizationElement) os1[0];
		Object[] os2 = {FAffiliationDescriptor};
		SBUtils.freeAndNil(os2);
		FAffiliationDescriptor = (TElSAMLAffiliationDescriptorElement) os2[0];
	}

	@Override
	public void loadFromXML(TElXMLDOMElement aElement)
	{

if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && aElement != null) SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLMetadata", "TElSAMLEntityDescriptorElement", "LoadFromXML", "Element: " + aElement.getInnerXML());

		TElXMLDOMElement el = null;
		// Both checks run before clear, so a rejected element leaves the current state untouched.
		if (aElement == null)
		throw new EElSAMLError(725003, "No XML element available.");
	    // A nonzero result means the local name differs; the namespace is not checked here.
	    if  (system.fpc_unicodestr_compare_equal(aElement.getLocalName(), this.FElementName) != 0)
		throw new EElSAMLError(725009, "Invalid XML element.");

		this.clear();
		this.FXMLElement = aElement;
		// Only the SAML 2.0 or 1.1 metadata URI is kept as the child namespace. Any other value,
		// including none, falls back to the 2.0 URI, so an element in "urn:example" is searched
		// for 2.0 children.
		String aNamespace = (aElement.getNamespaceURI() == null ? 0 : aElement.getNamespaceURI().length()) != 0 && ((SBStrUtils.stringEquals(aElement.getNamespaceURI(), "urn:oasis:names:tc:SAML:2.0:metadata")) 
				|| (SBStrUtils.stringEquals(aElement.getNamespaceURI(), "urn:oasis:names:tc:SAML:1.1:metadata"))) ? aElement.getNamespaceURI() : "urn:oasis:names:tc:SAML:2.0:metadata";

		// Signature
		el = SBXMLSAMLCore.samlFindChildElement(aElement, "Signature", "http://www.w3.org/2000/09/xmldsig#");
		if (el != null)
		{
			this.FSigned = true;

			// The signature is parsed even when no signature handler is set; verification happens
			// only in the branch below.
			this.FSignature = new TElXMLSignature();
			this.FSignature.loadFromXML(el);
			if (this.FHandler != null && (this.FHandler instanceof TElSAMLSignatureHandler))
			{
				TElXMLDOMElement[] outActualElement2 = new TElXMLDOMElement[1];
				// A false result from unprotect aborts the whole load with an error after the
				// signature has already been stored.
				if (!this.FHandler.unprotect(aElement.getOwnerDocument(), aElement, outActualElement2)) 
				{
					el = outActualElement2[0];
					throw new EElSAMLError("Element signature is invalid");
				}
				else
				{
					el = outActualElement2[0];
				}
			}
		}

		// EntityID
		TElXMLDOMNode attr = aElement.getAttributes().getNamedItem("entityID");
		// entityID is mandatory; without it the load fails with the same code as a wrong element
		// name.
		if (attr != null)
		this.FEntityID = ((TElXMLDOMAttr)attr).getValue();
		else
		throw new EElSAMLError(725009, "Invalid XML element.");

		// Valid until
		attr = aElement.getAttributes().getNamedItem("validUntil");
		if (attr != null)
		this.FValidUntil = SBXMLUtils.xmlStringToDateTime(((TElXMLDOMAttr)attr).getValue());

		// Cache duration
		attr = aElement.getAttributes().getNamedItem("cacheDuration");
		if (attr != null)
		this.FCacheDuration = ((TElXMLDOMAttr)attr).getValue();

		// ID
		attr = aElement.getAttributes().getNamedItem("ID");
		if (attr != null)
		this.FID = ((TElXMLDOMAttr)attr).getValue();

		// Extensions
		TElXMLDOMNode ext = SBXMLSAMLCore.samlFindChildElement(aElement, "Extensions", aNamespace);
		if (ext != null)
		{
			attr = ext.getFirstChild();
			while (attr != null)
			{
				// Keeps only element children whose namespace differs from the metadata namespace,
				// so text nodes and md-namespaced children are skipped.
				if ((attr instanceof TElXMLDOMElement) && system.fpc_unicodestr_compare_equal(attr.getNamespaceURI(), aNamespace) != 0)
				{
					TElSAMLElement samleOut = new TElSAMLElement();
					samleOut.loadFromXML((TElXMLDOMElement)attr);
					this.FExtensions.add_2(samleOut);
				}
				attr = attr.getNextSibling();
			}
		}

		// AffiliationDescriptor or RoleDescriptors
		el = SBXMLSAMLCore.samlFindChildElement(aElement, "AffiliationDescriptor", aNamespace);
		// An AffiliationDescriptor excludes role descriptors: when one is found, the sibling scan
		// below never runs.
		if (el == null)
		{
			attr = aElement.getFirstChild();
			while (attr != null)
			{
				if (attr instanceof TElXMLDOMElement)
				{
					// Accepts either metadata namespace or none at all, independent of aNamespace.
					// For example, a 1.1 child inside a 2.0 parent is still read.
					if ((!(attr.getNamespaceURI() == null)) && (attr.getNamespaceURI().equals("urn:oasis:names:tc:SAML:2.0:metadata") 
							|| attr.getNamespaceURI().equals("urn:oasis:names:tc:SAML:1.1:metadata")) || (attr.getNamespaceURI() == null ? 0 : attr.getNamespaceURI().length()) == 0)
					{

						// Dispatches by local name to the matching descriptor class, keeping
						// document order; unrecognised names are silently skipped.
						if (attr.getLocalName().equals("RoleDescriptor"))
						{
							TElSAMLElement aDescriptor1 = new TElSAMLRoleDescriptorElement();
							aDescriptor1.loadFromXML((TElXMLDOMElement)attr);
							this.FDescriptors.add_2(aDescriptor1);
						}
						else if (attr.getLocalName().equals("IDPSSODescriptor"))
						{
							TElSAMLElement aDescriptor2 = new TElSAMLIDPSSODescriptorElement();
							aDescriptor2.loadFromXML((TElXMLDOMElement)attr);
							this.FDescriptors.add_2(aDescriptor2);
						}
						else if (attr.getLocalName().equals("SPSSODescriptor"))
						{
							TElSAMLElement aDescriptor3 = new TElSAMLSPSSODescriptorElement();
							aDescriptor3.loadFromXML((TElXMLDOMElement)attr);
							this.FDescriptors.add_2(aDescriptor3);
						}
						else if (attr.getLocalName().equals("AuthnAuthorityDescriptor"))
						{
							TElSAMLElement aDescriptor4 = new TElSAMLAuthnAuthorityDescriptorElement();
							aDescriptor4.loadFromXML((TElXMLDOMElement)attr);
							this.FDescriptors.add_2(aDescriptor4);
						}
						else
						{
							if (attr.getLocalName().equals("AttributeAuthorityDescriptor"))
							{
								TElSAMLElement aDescriptor5 = new TElSAMLAttributeAuthorityDescriptorElement();
								aDescriptor5.loadFromXML((TElXMLDOMElement)attr);
								this.FDescriptors.add_2(aDescriptor5);
							}
							else
							{
								if (attr.getLocalName().equals("PDPDescriptor"))
								{
									TElSAMLElement aDescriptor6 = new TElSAMLPDPDescriptorElement();
									aDescriptor6.loadFromXML((TElXMLDOMElement)attr);
									this.FDescriptors.add_2(aDescriptor6);
								}
							}
						}
					}
				}
				attr = attr.getNextSibling();
			}
		}
		else
		{
			this.FAffiliationDescriptor = new TElSAMLAffiliationDescriptorElement();
			this.FAffiliationDescriptor.loadFromXML(el);
		}

		// Organization
		el = SBXMLSAMLCore.samlFindChildElement(aElement, "Organization", aNamespace);
		if (el != null)
		{
			this.FOrganization = new TElSAMLOrganizationElement();
			this.FOrganization.loadFromXML(el);
		}

		//ContactPersons
		TElXMLNamespaceMap nsMap = null;
		TElXMLNodeSet nlSet = null;
		try
		{
			// Binds the prefix md to the chosen namespace so selectNodes finds ContactPerson
			// children in it.
			nsMap = new TElXMLNamespaceMap();
			nsMap.addNamespace("md", aNamespace);
			nlSet = aElement.selectNodes("md:ContactPerson", nsMap);
			if (nlSet != null)
			for (int i = 0, stop_0 = (nlSet.getCount() - 1); i <= stop_0; i++)
			{
				TElSAMLElement aElementOut1 = new TElSAMLContactPersonElement();
				aElementOut1.loadFromXML((TElXMLDOMElement)nlSet.getNode(i));
				this.FContactPersons.add_2(aElementOut1);
			}
		}
		finally
		{
			// Runs even if a child load throws, freeing the node set and map; resetting both to
			// null lets the next block reuse the variables.
			Object[] os = {nlSet};
			SBUtils.freeAndNil(os);
			nlSet = (TElXMLNodeSet) os[0];
			Object[] os1 = {nsMap};
			SBUtils.freeAndNil(os1);
			nsMap = (TElXMLNamespaceMap) os1[0];
		}
		//AdditionalMetadataLocations
		try
		{
			nsMap = new TElXMLNamespaceMap();
			nsMap.addNamespace("md", aNamespace);
			nlSet = aElement.selectNodes("md:AdditionalMetadataLocation", nsMap);
			if (nlSet != null)
			for (int i = 0, stop_1 = (nlSet.getCount() - 1); i <= stop_1; i++)
			{
				TElSAMLElement aElementOut2 = new TElSAMLAdditionalMetadataLocationElement();
				aElementOut2.loadFromXML((TElXMLDOMElement)nlSet.getNode(i));
				this.FAdditionalMetadataLocations.add_2(aElementOut2);
			}
		}
		finally
		{
			Object[] os2 = {nlSet};
			SBUtils.freeAndNil(os2);
			nlSet = (TElXMLNodeSet) os2[0];
			Object[] os3 = {nsMap};
			SBUtils.freeAndNil(os3);
			nsMap = (TElXMLNamespaceMap) os3[0];
		}

	}

	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument aDocument, TElXMLCustomFormatter aFormatter)
	{

if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && aDocument != null) SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLMetadata", "TElSAMLEntityDescriptorElement", "SaveToXML", "Document: " + aDocument.getInnerXML());

		TElXMLDOMNode aExtensions = null;
		// Always uses the 2.0 metadata namespace, even when the element was loaded from a 1.1
		// document.
		TElXMLDOMElement result = SBXMLSAMLCore.createElementNS(aDocument, "urn:oasis:names:tc:SAML:2.0:metadata", this.FElementName);
		// EntityID
		result.setAttribute("entityID", this.FEntityID);
		// Valid-until
		if (!SBDateUtils.dateTimeEquals(this.FValidUntil, SBDateUtils.emptyDateTime()))
		result.setAttribute("validUntil", SBXMLSAMLCore.dateTimeToString(this.FValidUntil));
		// A null or empty cache duration is treated as absent and no attribute is written.
		if ((this.FCacheDuration == null ? 0 : this.FCacheDuration.length()) > 0)
		result.setAttribute("cacheDuration", this.FCacheDuration);
		// ID
		if ((this.FID == null ? 0 : this.FID.length()) > 0)
		result.setAttribute("ID", this.FID);
		// Extensions
		if (this.FExtensions.getCount() > 0)
		{
			// Extensions are wrapped in a single Extensions element that is created only when at
			// least one item exists.
			aExtensions = SBXMLSAMLCore.createElementNS(aDocument, "urn:oasis:names:tc:SAML:2.0:metadata", "Extensions");
			result.appendChild(aExtensions);
			for (int i = 0, stop_2 = (this.FExtensions.getCount() - 1); i <= stop_2; i++)
			aExtensions.appendChild(((TElSAMLElement)this.FExtensions.getItem(i)).saveToXML(aDocument));
		}
		// RoleDescriptors
		if (this.FAffiliationDescriptor == null)
		for (int j = 0, stop_3 = (this.FDescriptors.getCount() - 1); j <= stop_3; j++)
		result.appendChild(((TElSAMLElement)this.FDescriptors.getItem(j)).saveToXML(aDocument));
		else
		result.appendChild(this.FAffiliationDescriptor.saveToXML(aDocument));
		// Organization
		if (this.FOrganization != null)
		result.appendChild(this.FOrganization.saveToXML(aDocument));
		// ContactPersons
		for (int i = 0, stop_4 = (this.FContactPersons.getCount() - 1); i <= stop_4; i++)
		result.appendChild(((TElSAMLElement)this.FContactPersons.getItem(i)).saveToXML(aDocument));
		// AdditionalMetadataLocations
		for (int i = 0, stop_5 = (this.FAdditionalMetadataLocations.getCount() - 1); i <= stop_5; i++)
		result.appendChild(((TElSAMLElement)this.FAdditionalMetadataLocations.getItem(i)).saveToXML(aDocument));
		// Signature
		if (this.FSigned && this.FHandler != null && (this.FHandler instanceof TElSAMLSignatureHandler))
		this.FHandler.protect(aDocument, result);

if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && result != null) SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLMetadata", "TElSAMLEntityDescriptorElement", "SaveToXML", "Result: " + result.getInnerXML());

		return result;
	}

	/**
	 * Returns the live list, so items added here are written by saveToXML and later freed by
	 * cleanup.
	 */
	public ArrayList getAdditionalMetadataLocations()
	{
		return FAdditionalMetadataLocations;
	}

	public TElSAMLAffiliationDescriptorElement getAffiliationDescriptor()
	{
		return FAffiliationDescriptor;
	}

	/**
	 * The assigned object is freed by the next clear, load or Destroy, and a non-null value makes
	 * saveToXML skip FDescriptors.
	 */
	public void setAffiliationDescriptor(TElSAMLAffiliationDescriptorElement value)
	{
		FAffiliationDescriptor = value;
	}

	public String getCacheDuration()
	{
		return FCacheDuration;
	}

	public void setCacheDuration(String value)
	{
		FCacheDuration = value;
	}

	public ArrayList getContactPersons()
	{
		return FContactPersons;
	}

	public ArrayList getDescriptors()
	{
		return FDescriptors;
	}

	public String getEntityID()
	{
		return FEntityID;
	}

	public void setEntityID(String value)
	{
		FEntityID = value;
	}

	public ArrayList getExtensions()
	{
		return FExtensions;
	}

	public String getID()
	{
		return FID;
	}

	public void setID(String value)
	{
		FID = value;
	}

	public TElSAMLOrganizationElement getOrganization()
	{
		return FOrganization;
	}

	/**
	 * The assigned object is freed by cleanup on the next clear, load or Destroy.
	 */
	public void setOrganization(TElSAMLOrganizationElement value)
	{
		FOrganization = value;
	}

	/**
	 * Only loadFromXML sets this; it stays null until a signed element is loaded.
	 */
	public TElXMLSignature getSignature()
	{
		return FSignature;
	}

	public boolean getSigned()
	{
		return FSigned;
	}

	/**
	 * True makes saveToXML call protect, but only when the handler is a TElSAMLSignatureHandler.
	 */
	public void setSigned(boolean value)
	{
		FSigned = value;
	}

	public java.util.Date getValidUntil()
	{
		return FValidUntil;
	}

	/**
	 * Passing the empty date from SBDateUtils makes saveToXML omit validUntil.
	 */
	public void setValidUntil(java.util.Date value)
	{
		FValidUntil = value;
	}

	
}
