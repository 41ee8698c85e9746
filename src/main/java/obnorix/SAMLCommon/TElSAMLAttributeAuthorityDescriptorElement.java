/*
 * Models a SAML metadata AttributeAuthorityDescriptor: a role descriptor plus five collections.
 * loadFromXML lets the superclass read the role descriptor first and then makes five passes. Each
 * pass uses a new namespace map and node set, both freed in finally blocks, and fills one
 * collection. At least one AttributeService is required, both when loading and when saving;
 * otherwise error 725009 is thrown. saveToXML appends the children in a fixed order: attribute
 * services, assertion ID request services, NameIDFormat, AttributeProfile, then attributes.
 * cleanup, which clear and Destroy share, frees the owned objects and empties the string lists.
 */
package obnorix.SAMLCommon;

import org.freepascal.rtl.system;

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

public class TElSAMLAttributeAuthorityDescriptorElement extends TElSAMLRoleDescriptorElement
{
	/**
	 * TElSAMLAttributeServiceElement items; at least one is required for loadFromXML and saveToXML
	 * to succeed.
	 */
	protected ArrayList FAttributeServices;
	/**
	 * TElSAMLAssertionIDRequestServiceElement items; this list may be empty.
	 */
	protected ArrayList FAssertionIDRequestServices;
	/**
	 * Text of each md:NameIDFormat child, one string per element.
	 */
	protected TElStringList FNameIDFormats;
	protected TElStringList FAttributeProfiles;
	/**
	 * TElSAMLAttributeElement items read from the SAML assertion namespace, not the metadata
	 * namespace.
	 */
	protected ArrayList FAttributes;

	static
	{
		fpc_init_typed_consts_helper();
	}

	/**
	 * Returns the field itself, so a caller that edits the list changes this descriptor and what
	 * saveToXML writes.
	 */
	public ArrayList getAssertionIDRequestServices()
	{
		return FAssertionIDRequestServices;
	}

	public TElStringList getAttributeProfiles()
	{
		return FAttributeProfiles;
	}

	public ArrayList getAttributeServices()
	{
		return FAttributeServices;
	}

	public ArrayList getAttributes()
	{
		return FAttributes;
	}

	public TElStringList getNameIDFormats()
	{
		return FNameIDFormats;
	}

	public TElSAMLAttributeAuthorityDescriptorElement()
	{
		super();
		FElementName = "AttributeAuthorityDescriptor";
		FAttributeServices = new ArrayList();
		FAssertionIDRequestServices = new ArrayList();
		FNameIDFormats = new TElStringList();
		FAttributeProfiles = new TElStringList();
		FAttributes = new ArrayList();
	}

	/**
	 * cleanup empties the collections before the collections themselves are freed; super.Destroy
	 * runs last.
	 */
	public void Destroy()
	{
		Object[] stub_1 = new Object[1];
		stub_1[0] = null;
		cleanup();
		stub_1[0] = FAttributeServices;
		SBUtils.freeAndNil(stub_1);
		FAttributeServices = (ArrayList)stub_1[0];
		stub_1[0] = FAssertionIDRequestServices;
		SBUtils.freeAndNil(stub_1);
		FAssertionIDRequestServices = (ArrayList)stub_1[0];
		stub_1[0] = FNameIDFormats;
		SBUtils.freeAndNil(stub_1);
		FNameIDFormats = (TElStringList)stub_1[0];
		stub_1[0] = FAttributeProfiles;
		SBUtils.freeAndNil(stub_1);
		FAttributeProfiles = (TElStringList)stub_1[0];
		stub_1[0] = FAttributes;
		SBUtils.freeAndNil(stub_1);
		FAttributes = (ArrayList)stub_1[0];
		super.Destroy();
	}

	public void clear()
	{
		cleanup();
		super.clear();
	}

	/**
	 * The object lists go through SBXMLSAMLCore.freeList, while the string lists only need clear
	 * because they hold no objects to release.
	 */
	private final void cleanup()
	{
		SBXMLSAMLCore.freeList(FAttributeServices);
		SBXMLSAMLCore.freeList(FAssertionIDRequestServices);
		FNameIDFormats.clear();
		FAttributeProfiles.clear();
		SBXMLSAMLCore.freeList(FAttributes);
	}

	public void loadFromXML(TElXMLDOMElement element)
	{
		int i;
		TElSAMLElement e;
		TElXMLNamespaceMap nsm;
		TElXMLNodeSet nl;
		nl = null;
		// nl starts as null so that each finally block has a defined value to free even if
		// selectNodes throws.
		super.loadFromXML(element);
		nsm = new TElXMLNamespaceMap();
		try
		{
			// Every pass builds its own map holding only the prefix it queries: md for metadata
			// elements and saml for Attribute.
			nsm.addNamespace("md", "urn:oasis:names:tc:SAML:2.0:metadata");
			try
			{
				nl = element.selectNodes("md:AttributeService", nsm);
				if (nl != null)
				{
					int stop = nl.getCount() - 1; 
					i = -1;
					if (stop >= 0) do 
					{
						i++;
						e = new TElSAMLAttributeServiceElement();
						// If a child fails to parse, the exception propagates after the node set
						// is freed, and entries added earlier in this pass stay in the list.
						e.loadFromXML((TElXMLDOMElement)nl.getNode(i));
						FAttributeServices.add_2(e);
					}
					while (!(stop <= i));
				}
			}
			finally
			{
				Object[] stub_1 = new Object[1];
				stub_1[0] = nl;
				SBUtils.freeAndNil(stub_1);
				nl = (TElXMLNodeSet)stub_1[0];
			}
		}
		finally
		{
			Object[] stub_2 = new Object[1];
			stub_2[0] = nsm;
			SBUtils.freeAndNil(stub_2);
			nsm = (TElXMLNamespaceMap)stub_2[0];
		}
		// Checked right after the first pass; with no AttributeService children, error 725009 is
		// thrown and the remaining four passes never run.
		if (FAttributeServices.getCount() < 1)
			throw new EElSAMLError(725009, "Invalid XML element.");
		nsm = new TElXMLNamespaceMap();
		try
		{
			nsm.addNamespace("md", "urn:oasis:names:tc:SAML:2.0:metadata");
			try
			{
				nl = element.selectNodes("md:AssertionIDRequestService", nsm);
				if (nl != null)
				{
					int stop = nl.getCount() - 1; 
					i = -1;
					if (stop >= 0) do 
					{
						i++;
						e = new TElSAMLAssertionIDRequestServiceElement();
						e.loadFromXML((TElXMLDOMElement)nl.getNode(i));
						FAssertionIDRequestServices.add_2(e);
					}
					while (!(stop <= i));
				}
			}
			finally
			{
				Object[] stub_3 = new Object[1];
				stub_3[0] = nl;
				SBUtils.freeAndNil(stub_3);
				nl = (TElXMLNodeSet)stub_3[0];
			}
		}
		finally
		{
			Object[] stub_4 = new Object[1];
			stub_4[0] = nsm;
			SBUtils.freeAndNil(stub_4);
			nsm = (TElXMLNamespaceMap)stub_4[0];
		}
		nsm = new TElXMLNamespaceMap();
		try
		{
			nsm.addNamespace("md", "urn:oasis:names:tc:SAML:2.0:metadata");
			try
			{
				nl = element.selectNodes("md:NameIDFormat", nsm);
				if (nl != null)
				{
					int stop = nl.getCount() - 1; 
					i = -1;
					if (stop >= 0) do 
					{
						i++;
						// The text is stored as read, with no validation of the format value.
						FNameIDFormats.add(((TElXMLDOMElement)nl.getNode(i)).getTextContent());
					}
					while (!(stop <= i));
				}
			}
			finally
			{
				Object[] stub_5 = new Object[1];
				stub_5[0] = nl;
				SBUtils.freeAndNil(stub_5);
				nl = (TElXMLNodeSet)stub_5[0];
			}
		}
		finally
		{
			Object[] stub_6 = new Object[1];
			stub_6[0] = nsm;
			SBUtils.freeAndNil(stub_6);
			nsm = (TElXMLNamespaceMap)stub_6[0];
		}
		nsm = new TElXMLNamespaceMap();
		try
		{
			nsm.addNamespace("md", "urn:oasis:names:tc:SAML:2.0:metadata");
			try
			{
				nl = element.selectNodes("md:AttributeProfile", nsm);
				if (nl != null)
				{
					int stop = nl.getCount() - 1; 
					i = -1;
					if (stop >= 0) do 
					{
						i++;
						FAttributeProfiles.add(((TElXMLDOMElement)nl.getNode(i)).getTextContent());
					}
					while (!(stop <= i));
				}
			}
			finally
			{
				Object[] stub_7 = new Object[1];
				stub_7[0] = nl;
				SBUtils.freeAndNil(stub_7);
				nl = (TElXMLNodeSet)stub_7[0];
			}
		}
		finally
		{
			Object[] stub_8 = new Object[1];
			stub_8[0] = nsm;
			SBUtils.freeAndNil(stub_8);
			nsm = (TElXMLNamespaceMap)stub_8[0];
		}
		nsm = new TElXMLNamespaceMap();
		try
		{
			nsm.addNamespace("saml", "urn:oasis:names:tc:SAML:2.0:assertion");
			try
			{
				// Attribute lives in the assertion namespace, so this pass maps the saml prefix
				// instead of md.
				nl = element.selectNodes("saml:Attribute", nsm);
				if (nl != null)
				{
					int stop = nl.getCount() - 1; 
					i = -1;
					if (stop >= 0) do 
					{
						i++;
						e = new TElSAMLAttributeElement();
						e.loadFromXML((TElXMLDOMElement)nl.getNode(i));
						FAttributes.add_2(e);
					}
					while (!(stop <= i));
				}
			}
			finally
			{
				Object[] stub_9 = new Object[1];
				stub_9[0] = nl;
				SBUtils.freeAndNil(stub_9);
				nl = (TElXMLNodeSet)stub_9[0];
			}
		}
		finally
		{
			Object[] stub_10 = new Object[1];
			stub_10[0] = nsm;
			SBUtils.freeAndNil(stub_10);
			nsm = (TElXMLNamespaceMap)stub_10[0];
		}
	}

	public TElXMLDOMElement saveToXML(TElXMLDOMDocument document, TElXMLCustomFormatter formatter)
	{
		TElXMLDOMElement result;
		int i;
		TElXMLDOMElement e;
		// The superclass builds the descriptor element first, and every collection is appended to
		// it afterwards.
		result = super.saveToXML(document, formatter);
		// Throws before any child is appended, so an empty service list produces no partial
		// children.
		if (FAttributeServices.getCount() < 1)
			throw new EElSAMLError(725009, "Invalid XML element.");
		int stop = FAttributeServices.getCount() - 1; 
		i = -1;
		if (stop >= 0) do 
		{
			i++;
			// Children are saved with the one-argument saveToXML, so formatter is not passed on to
			// them.
			result.appendChild(((TElSAMLElement)FAttributeServices.getItem(i)).saveToXML(document));
		}
		while (!(stop <= i));
		stop = FAssertionIDRequestServices.getCount() - 1; 
		i = -1;
		if (stop >= 0) do 
		{
			i++;
			result.appendChild(((TElSAMLElement)FAssertionIDRequestServices.getItem(i)).saveToXML(document));
		}
		while (!(stop <= i));
		stop = FNameIDFormats.getCount() - 1; 
		i = -1;
		if (stop >= 0) do 
		{
			i++;
			// Each string becomes its own md:NameIDFormat element; for example, two formats
			// produce two sibling elements in list order.
			e = SBXMLSAMLCore.createElementNS(document, "urn:oasis:names:tc:SAML:2.0:metadata", "NameIDFormat");
			e.setTextContent(FNameIDFormats.getString(i));
			result.appendChild(e);
		}
		while (!(stop <= i));
		stop = FAttributeProfiles.getCount() - 1; 
		i = -1;
		if (stop >= 0) do 
		{
			i++;
			e = SBXMLSAMLCore.createElementNS(document, "urn:oasis:names:tc:SAML:2.0:metadata", "AttributeProfile");
			e.setTextContent(FAttributeProfiles.getString(i));
			result.appendChild(e);
		}
		while (!(stop <= i));
		stop = FAttributes.getCount() - 1; 
		i = -1;
		if (stop >= 0) do 
		{
			i++;
			result.appendChild(((TElSAMLElement)FAttributes.getItem(i)).saveToXML(document));
		}
		while (!(stop <= i));
		// Traces the finished element only when a dumper is active with a nonzero level.
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (result != null))
		{
			String[] stub_1 = new String[1];
			stub_1[0] = "";
			system.fpc_unicodestr_concat(stub_1, "Result: ", result.getInnerXML());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLMetadata", "TElSAMLAttributeAuthorityDescriptorElement", "SaveToXML", stub_1[0]);
		}
		return result;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

}
