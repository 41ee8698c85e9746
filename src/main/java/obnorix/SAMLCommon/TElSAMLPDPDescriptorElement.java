/*
 * Holds a PDP descriptor as three owned collections: AuthzService elements,
 * AssertionIDRequestService elements and NameIDFormat strings, next to what the role-descriptor
 * base class keeps. loadFromXML lets the base class read the element first, then fills each
 * collection from matching children in the SAML 2.0 metadata namespace. saveToXML appends them to
 * the base class's output in that fixed order. Both directions reject a descriptor with no
 * AuthzService. The getters hand out the live collections, so entries added through them are later
 * passed to cleanup by clear or Destroy.
 */
package obnorix.SAMLCommon;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLNamespaceMap;
import obnorix.XML.TElXMLNodeSet;

/**
 * SAML 2.0 Policy Decision Point descriptor XML element representation.
 *
 * This element represents PDP descriptor.
 */
public class TElSAMLPDPDescriptorElement extends TElSAMLRoleDescriptorElement
{
	/**
	 * AuthzService element array.
	 */
	protected ArrayList FAuthzServices = new ArrayList();

	/**
	 * AssertionIDRequestService element array.
	 */
	protected ArrayList FAssertionIDRequestServices = new ArrayList();

	/**
	 * NameIDFormat element array.
	 */
	protected TElStringList FNameIDFormats = new TElStringList();

    /**
     * Constructs the TElSAMLPDPDescriptorElement object.
     */
	public TElSAMLPDPDescriptorElement()
	{
		super();
		FElementName = "PDPDescriptor";
	}

	public void Destroy()
	{
		cleanup();
		// freeAndNil takes a one-slot array so it can replace the reference, and reading slot 0
		// back stores that result in the field; cleanup runs first so the contained elements are
		// released before their lists.
		Object[] os = {FAuthzServices};
		SBUtils.freeAndNil(os);
		FAuthzServices = (ArrayList)os[0];
		Object[] os1 = {FAssertionIDRequestServices};
		SBUtils.freeAndNil(os1);
		FAssertionIDRequestServices = (ArrayList)os1[0];
		Object[] os2 = {FNameIDFormats};
		SBUtils.freeAndNil(os2);
		FNameIDFormats = (TElStringList)os2[0];
		super.Destroy();
	}

	public void clear()
	{
		cleanup();
		super.clear();
	}
	
	/**
	 * Shared by clear and Destroy; the element lists go through SBXMLSAMLCore.freeList, while the
	 * format list holds only strings and just needs clearing.
	 */
	private void cleanup()
	{
		SBXMLSAMLCore.freeList(FAuthzServices);
		SBXMLSAMLCore.freeList(FAssertionIDRequestServices);
		FNameIDFormats.clear();
	}

    public void loadFromXML(TElXMLDOMElement element)
	{
		// The base class reads its own part first; the three passes below only append to the
		// collections, each with its own namespace map and node set that the finally block
		// releases even when a child fails to load.
		super.loadFromXML(element);
		
		TElXMLNamespaceMap nsm = new TElXMLNamespaceMap();
        TElXMLNodeSet nodes = null;
		try
		{
			nsm.addNamespace("md", "urn:oasis:names:tc:SAML:2.0:metadata");

			int i;
			TElXMLDOMElement node;

			// A relative query with the md prefix bound above, so AuthzService elements in other
			// namespaces are not picked up.
			nodes = element.selectNodes("md:AuthzService", nsm);

			if (nodes != null)
			{
				for (i = 0; i <= nodes.getCount() - 1; i++)
				{
					node = (TElXMLDOMElement)nodes.getNode(i);
					TElSAMLAuthzServiceElement Authz_service = new TElSAMLAuthzServiceElement();
					Authz_service.loadFromXML(node);
					FAuthzServices.add_2(Authz_service);
				}
			}
		}
		finally
		{
			Object[] os = {nodes};
			SBUtils.freeAndNil(os);
			nodes = (TElXMLNodeSet)os[0];
			Object[] os1 = {nsm};
			SBUtils.freeAndNil(os1);
			nsm = (TElXMLNamespaceMap)os1[0];
		}

		// Checked after the first pass, so a descriptor without any AuthzService fails with 725009
		// before the optional lists are read; two AuthzService children leave a count of 2 and
		// loading continues.
		if (FAuthzServices.getCount() < 1)
			throw new EElSAMLError(725009, "Invalid XML element.");
		
        nsm = new TElXMLNamespaceMap();
        try {
            nsm.addNamespace("md", "urn:oasis:names:tc:SAML:2.0:metadata");

			int i;
			TElXMLDOMElement node;

			nodes = element.selectNodes("md:AssertionIDRequestService", nsm);

			if (nodes != null)
			{
				for (i = 0; i <= nodes.getCount() - 1; i++)
				{
					node = (TElXMLDOMElement)nodes.getNode(i);
					TElSAMLAssertionIDRequestServiceElement AssertionIDRequest_service = new TElSAMLAssertionIDRequestServiceElement();
					AssertionIDRequest_service.loadFromXML(node);
					FAssertionIDRequestServices.add_2(AssertionIDRequest_service);
				}
			}
		}
		finally
		{
			Object[] os = {nodes};
			SBUtils.freeAndNil(os);
			nodes = (TElXMLNodeSet)os[0];
			Object[] os1 = {nsm};
			SBUtils.freeAndNil(os1);
			nsm = (TElXMLNamespaceMap)os1[0];
		}
		
        nsm = new TElXMLNamespaceMap();
        nodes = null;
		try
		{
			nsm.addNamespace("md", "urn:oasis:names:tc:SAML:2.0:metadata");

			int i;
			TElXMLDOMElement node;

			nodes = element.selectNodes("md:NameIDFormat", nsm);

			if (nodes != null)
			{
				for (i = 0; i <= nodes.getCount() - 1; i++)
				{
					node = (TElXMLDOMElement)nodes.getNode(i);
					// Only the text content is kept, e.g. <NameIDFormat>x</NameIDFormat> adds the
					// string x.
					FNameIDFormats.add(node.getTextContent());
				}
			}
		}
		finally
		{
			Object[] os = {nodes};
			SBUtils.freeAndNil(os);
			nodes = (TElXMLNodeSet)os[0];
			Object[] os1 = {nsm};
			SBUtils.freeAndNil(os1);
			nsm = (TElXMLNamespaceMap)os1[0];
		}
	}

	public TElXMLDOMElement saveToXML(TElXMLDOMDocument doc, TElXMLCustomFormatter formatter)
	{
		int i;

		TElXMLDOMElement result = super.saveToXML(doc, formatter);
		// The same rule as on load, checked after the base element is built but before any child
		// is appended.
		if (FAuthzServices.getCount() < 1)
			throw new EElSAMLError(725009, "Invalid XML element.");

		// Children go in this order: AuthzService, then AssertionIDRequestService, then one
		// NameIDFormat element per stored string; the nested saves receive only the document, not
		// the formatter.
		for (i = 0; i <= FAuthzServices.getCount() - 1; i++)
			result.appendChild(((TElSAMLElement)FAuthzServices.getItem(i)).saveToXML(doc));
		
		for (i = 0; i <= FAssertionIDRequestServices.getCount() - 1; i++)
			result.appendChild(((TElSAMLElement)FAssertionIDRequestServices.getItem(i)).saveToXML(doc));

		TElXMLDOMElement NameIDFormat_el = null;
		for (i = 0; i <= FNameIDFormats.getCount() - 1; i++)
		{
			NameIDFormat_el = SBXMLSAMLCore.createElementNS(doc, "urn:oasis:names:tc:SAML:2.0:metadata", "NameIDFormat");
			NameIDFormat_el.setTextContent(FNameIDFormats.getString(i));
			result.appendChild(NameIDFormat_el);
		}	
		
		// Trace output runs only with a dumper installed at a nonzero level, and only then is the
		// inner XML built.
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			if (result != null && SBDumper.Dumper != null)
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLMetadata", 
					"TElSAMLPDPDescriptorElement", "SaveToXML", "Result: " + result.getInnerXML());
			}
		}
		return result;
	}
	
	/**
	 * Returns the array of AssertionIDRequestService elements of the element.
	 */
	public ArrayList getAssertionIDRequestServices()
	{
		return FAssertionIDRequestServices;
	}

	/**
	 * Returns the array of AuthzService elements of the element.
	 */
	public ArrayList getAuthzServices()
	{
		// The live list is returned; elements added to it are owned by this object and reach
		// freeList through clear or Destroy.
		return FAuthzServices;
	}

	/**
	 * Returns the list of NameIDFormat values of the element.
	 */
	public TElStringList getNameIDFormats()
	{
		return FNameIDFormats;
	}
}
