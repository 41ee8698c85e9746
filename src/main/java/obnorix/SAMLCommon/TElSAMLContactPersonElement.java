/*
 * Reads and writes a SAML metadata ContactPerson element, which has a required contactType,
 * optional Extensions children, Company, GivenName and SurName text, and repeated email and
 * telephone entries. loadFromXML validates the element, clears the previous state, and fills each
 * field from the matching child elements in the metadata namespace. saveToXML writes them back in
 * a fixed order: the contactType attribute, Extensions, Company, GivenName, SurName, every
 * EmailAddress, then every TelephoneNumber. cleanup releases the three strings, frees the
 * extension objects and empties the two string lists. Both clear and Destroy run it, and Destroy
 * then frees the list objects before calling the base Destroy.
 */
package obnorix.SAMLCommon;

import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMAttr;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;
import obnorix.XML.TElXMLNamespaceMap;
import obnorix.XML.TElXMLNodeSet;

public class TElSAMLContactPersonElement extends TElSAMLElement 
{
	static 
	{
		fpc_init_typed_consts_helper();
	}	

	protected TSBSAMLContactType FContactType;

	/**
	 * Holds generic TElSAMLElement objects loaded from the Extensions child; cleanup releases them
	 * through SBXMLSAMLCore.freeList.
	 */
	protected ArrayList FExtensions;

	protected String FCompany;

	protected String FGivenName;

	protected String FSurName;

	protected TElStringList FEmailAddresses;

	protected TElStringList FTelephoneNumbers;

	public TElSAMLContactPersonElement()
	{
		super();
		
		FExtensions = new ArrayList();
		FCompany = SBStrUtils.EmptyString;
		FGivenName = SBStrUtils.EmptyString;
		FSurName = SBStrUtils.EmptyString;
		FEmailAddresses = new TElStringList();
		FTelephoneNumbers = new TElStringList();
	}

	public void Destroy()
	{
		cleanup();
		
		Object[] TempObjects79 = new Object[]{FEmailAddresses};
		SBUtils.freeAndNil(TempObjects79);
		FEmailAddresses = (TElStringList) TempObjects79[0];
		
		Object[] TempObjects80 = new Object[]{FTelephoneNumbers};
		SBUtils.freeAndNil(TempObjects80);
		FTelephoneNumbers = (TElStringList) TempObjects80[0];
		
		Object[] TempObjects81 = new Object[]{FExtensions};
		SBUtils.freeAndNil(TempObjects81);
		FExtensions = (ArrayList) TempObjects81[0];
		
		// This object's own lists are freed first, and the base teardown runs last.
		super.Destroy();
	}

	private void cleanup()
	{
		// Each string field goes through a one-element array so releaseString can replace it; the
		// field is then reassigned from that slot.
		String[] TempObjects82 = new String[1];
		system.fpc_initialize_array_unicodestring(TempObjects82, 0);
		TempObjects82[0] = FCompany;
		SBUtils.releaseString(TempObjects82);
		FCompany = TempObjects82[0];
		
		String[] TempObjects83 = new String[1];
		system.fpc_initialize_array_unicodestring(TempObjects83, 0);
		TempObjects83[0] = FGivenName;
		SBUtils.releaseString(TempObjects83);
		FGivenName = TempObjects83[0];
		
		String[] TempObjects84 = new String[1];
		system.fpc_initialize_array_unicodestring(TempObjects84, 0);
		TempObjects84[0] = FSurName;
		SBUtils.releaseString(TempObjects84);
		FSurName = TempObjects84[0];
		
		SBXMLSAMLCore.freeList(FExtensions);	
		
		// The string lists are emptied, not freed, so the same instances returned by the getters
		// stay valid after clear.
		FEmailAddresses.clear();	
		
		FTelephoneNumbers.clear();	
	}

	public void clear()
	{
		cleanup();
		
		super.clear();
	}

	public void loadFromXML(TElXMLDOMElement Element)
	{
		TElXMLDOMNode node = null;
		TElXMLDOMElement emailAddress = null;
		TElXMLDOMElement telephoneNumber = null;
		TElSAMLElement samlElement = null;
		TElXMLNodeSet nodes = null;
		int i = 0;
		TElXMLNamespaceMap nsMap = null;
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (Element != null))
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLMetadata", "TElSAMLContactPersonElement", "LoadFromXML", ("Element: " + Element.getInnerXML()));
		}
		
		if (Element == null)
		{
			throw new EElSAMLError(725003, "No XML element available.");
		}
		
		// Only the local name is checked; the namespace of the ContactPerson element itself is not
		// validated.
		if (system.fpc_unicodestr_compare_equal(Element.getLocalName(),"ContactPerson") != 0)
		{
			throw new EElSAMLError(725009, "Invalid XML element. (ContactPerson tag expected)");
		}
		
		// clear runs before FXMLElement is assigned, so the reset cannot discard the new element.
		clear();
		
		FXMLElement = Element;
		
		node = Element.getAttributes().getNamedItem("contactType");
		// contactType is mandatory. When it is missing, 725009 is thrown after clear has already
		// emptied the fields.
		if (node == null)
		{
			throw new EElSAMLError(725009, "Invalid XML element. (contactType is empty)");
		}
		
		FContactType = SBXMLSAMLMetadata.strToContactType(((TElXMLDOMAttr) node).getValue());
		node = SBXMLSAMLCore.samlFindChildElement(Element, "Extensions", "urn:oasis:names:tc:SAML:2.0:metadata");
		if (node != null)
		{
			// Only element children in the metadata namespace are kept, each loaded as a plain
			// TElSAMLElement; extension children from other namespaces are dropped.
			for (node = node.getFirstChild(); node != null; node = node.getNextSibling())
			{
				if ((node instanceof TElXMLDOMElement) && (system.fpc_unicodestr_compare_equal(node.getNamespaceURI(),"urn:oasis:names:tc:SAML:2.0:metadata") != 0))
				{
					samlElement = new TElSAMLElement();
					samlElement.loadFromXML((TElXMLDOMElement) node);
					FExtensions.add_2(samlElement);
					samlElement = null;
				}
			}
		}
		
		// When Company, GivenName or SurName is absent, the field keeps the value left by cleanup.
		node = SBXMLSAMLCore.samlFindChildElement(Element, "Company", "urn:oasis:names:tc:SAML:2.0:metadata");
		if (node != null)
		{
			FCompany = ((TElXMLDOMElement) node).getTextContent();
		}
		
		node = SBXMLSAMLCore.samlFindChildElement(Element, "GivenName", "urn:oasis:names:tc:SAML:2.0:metadata");
		if (node != null)
		{
			FGivenName = ((TElXMLDOMElement) node).getTextContent();
		}
		
		node = SBXMLSAMLCore.samlFindChildElement(Element, "SurName", "urn:oasis:names:tc:SAML:2.0:metadata");
		if (node != null)
		{
			FSurName = ((TElXMLDOMElement) node).getTextContent();
		}
		
		nodes = null;
		// The md prefix in the query only resolves through this map. A new map is built for each
		// query, and the finally block frees both the node set and the map even when selectNodes
		// or a cast throws.
		nsMap = new TElXMLNamespaceMap();
		try
		{
			nsMap.addNamespace("md", "urn:oasis:names:tc:SAML:2.0:metadata");
			nodes = Element.selectNodes("md:EmailAddress", nsMap);
			if (nodes != null)
			{
				for (i = 0; i <= (nodes.getCount() - 1); i++)
				{
					// The cast relies on md:EmailAddress selecting only element nodes; the entries
					// are added in document order.
					emailAddress = (TElXMLDOMElement) nodes.getNode(i);
					FEmailAddresses.add(emailAddress.getTextContent());
				}
			}
		}
		finally
		{
			Object[] TempObjects1 = new Object[]{nodes};
			SBUtils.freeAndNil(TempObjects1);
			nodes = (TElXMLNodeSet) TempObjects1[0];
			
			Object[] TempObjects2 = new Object[]{nsMap};
			SBUtils.freeAndNil(TempObjects2);
			nsMap = (TElXMLNamespaceMap) TempObjects2[0];
		}
		
		nodes = null;
		nsMap = new TElXMLNamespaceMap();
		try
		{
			nsMap.addNamespace("md", "urn:oasis:names:tc:SAML:2.0:metadata");
			nodes = Element.selectNodes("md:TelephoneNumber", nsMap);
			if (nodes != null)
			{
				for (i = 0; i <= (nodes.getCount() - 1); i++)
				{
					telephoneNumber = (TElXMLDOMElement) nodes.getNode(i);
					FTelephoneNumbers.add(telephoneNumber.getTextContent());
				}
			}
		}
		finally
		{
			Object[] TempObjects3 = new Object[]{nodes};
			SBUtils.freeAndNil(TempObjects3);
			nodes = (TElXMLNodeSet) TempObjects3[0];
			
			Object[] TempObjects4 = new Object[]{nsMap};
			SBUtils.freeAndNil(TempObjects4);
			nsMap = (TElXMLNamespaceMap) TempObjects4[0];
		}
	}

	public TElXMLDOMElement saveToXML(TElXMLDOMDocument Document, TElXMLCustomFormatter Formatter)
	{
		TElXMLDOMElement result = null;
		TElXMLDOMElement emailAddress = null;
		TElXMLDOMElement telephoneNumber = null;
		int i = 0;
		TElXMLDOMNode extensions = null;
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (Document != null))
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLMetadata", "TElSAMLContactPersonElement", "SaveToXML", ("Document: " + Document.getInnerXML()));
		}
		
		result = SBXMLSAMLCore.createElementNS(Document, "urn:oasis:names:tc:SAML:2.0:metadata", "ContactPerson");
		result.setAttribute("contactType", SBXMLSAMLMetadata.contactTypeToStr(FContactType));
		// The Extensions wrapper is written only when at least one extension exists, so an empty
		// list produces no empty Extensions element.
		if (FExtensions.getCount() > 0)
		{
			extensions = SBXMLSAMLCore.createElementNS(Document, "urn:oasis:names:tc:SAML:2.0:metadata", "Extensions");
			result.appendChild(extensions);
			for (i = 0; i <= (FExtensions.getCount() - 1); i++)
			{
				extensions.appendChild(((TElSAMLElement) FExtensions.getItem(i)).saveToXML(Document));
			}
		}
		
		// A null or zero-length string is left out; this check is also used for GivenName and
		// SurName below.
		if ((FCompany == null ? 0 : FCompany.length()) > 0)
		{
			emailAddress = SBXMLSAMLCore.createElementNS(Document, "urn:oasis:names:tc:SAML:2.0:metadata", "Company");
			emailAddress.setTextContent(FCompany);
			result.appendChild(emailAddress);
		}
		
		if ((FGivenName == null ? 0 : FGivenName.length()) > 0)
		{
			emailAddress = SBXMLSAMLCore.createElementNS(Document, "urn:oasis:names:tc:SAML:2.0:metadata", "GivenName");
			emailAddress.setTextContent(FGivenName);
			result.appendChild(emailAddress);
		}
		
		if ((FSurName == null ? 0 : FSurName.length()) > 0)
		{
			emailAddress = SBXMLSAMLCore.createElementNS(Document, "urn:oasis:names:tc:SAML:2.0:metadata", "SurName");
			emailAddress.setTextContent(FSurName);
			result.appendChild(emailAddress);
		}
		
		// One element is written per list entry, in list order; all email addresses come before
		// any telephone number.
		for (i = 0; i <= (FEmailAddresses.getCount() - 1); i++)
		{
			emailAddress = SBXMLSAMLCore.createElementNS(Document, "urn:oasis:names:tc:SAML:2.0:metadata", "EmailAddress");
			emailAddress.setTextContent(FEmailAddresses.getString(i));
			result.appendChild(emailAddress);
		}
		
		for (i = 0; i <= (FTelephoneNumbers.getCount() - 1); i++)
		{
			telephoneNumber = SBXMLSAMLCore.createElementNS(Document, "urn:oasis:names:tc:SAML:2.0:metadata", "TelephoneNumber");
			telephoneNumber.setTextContent(FTelephoneNumbers.getString(i));
			result.appendChild(telephoneNumber);
		}
		
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (result != null))
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLMetadata", "TElSAMLContactPersonElement", "SaveToXML", ("Result: " + result.getInnerXML()));
		}
		
		return result;	
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	public String getCompany()
	{
		return FCompany;
	}

	public TSBSAMLContactType getContactType()
	{
		// The default is overwritten at once, so the method returns exactly the stored field.
		TSBSAMLContactType result = TSBSAMLContactType.sctTechnical;
		result = FContactType;
		return result;
	}

	/**
	 * The live list is returned, so adding to it or removing from it changes what saveToXML
	 * writes.
	 */
	public TElStringList getEmailAddresses()
	{
		return FEmailAddresses;
	}

	public ArrayList getExtensions()
	{
		// The live list is returned; anything added must be a TElSAMLElement, because saveToXML
		// casts each item to that type.
		return FExtensions;
	}

	public String getGivenName()
	{
		return FGivenName;
	}

	public String getSurName()
	{
		return FSurName;
	}

	public TElStringList getTelephoneNumbers()
	{
		return FTelephoneNumbers;
	}

	public void setCompany(String value)
	{
		FCompany = value;
	}

	public void setContactType(TSBSAMLContactType value)
	{
		FContactType = value;
	}

	public void setGivenName(String value)
	{
		FGivenName = value;
	}

	public void setSurName(String value)
	{
		FSurName = value;
	}
}
