/*
 * Reads and writes a SAML 2.0 metadata AttributeConsumingService element. Its state is an integer
 * index, an optional isDefault flag, and three ordered lists of child elements for service names,
 * service descriptions and requested attributes. loadFromXML checks the element and clears the
 * object, then fills each list by selecting the matching md: children and loading one child object
 * per node. saveToXML walks the same lists in the same order to rebuild the element. Both paths
 * require at least one service name, and the getters hand the lists themselves to callers.
 */
package obnorix.SAMLCommon;

import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDumper;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMAttr;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;
import obnorix.XML.TElXMLNamespaceMap;
import obnorix.XML.TElXMLNodeSet;

public class TElSAMLAttributeConsumingServiceElement extends TElSAMLElement 
{
	/**
	 * Starts from a generated value rather than zero, so an element built in code has an index
	 * before setIndex is called; cleanup never resets it, and loadFromXML overwrites it from the
	 * required index attribute.
	 */
	protected int FIndex = SBRandom.sbRndGenerate(65536);
	protected boolean FIsDefault = false;
	/**
	 * Decides whether isDefault is written at all; when this is false, saveToXML ignores
	 * FIsDefault, so calling only setIsDefault(true) produces no attribute.
	 */
	protected boolean FUseIsDefault = false;
	/**
	 * Entries must be TElSAMLElement objects, because saveToXML casts every item in all three
	 * lists to that type before saving it.
	 */
	protected ArrayList FServiceNames = new ArrayList();
	protected ArrayList FServiceDescriptions = new ArrayList();
	protected ArrayList FRequestedAttributes = new ArrayList();
	
	
	/**
	 * Shared by clear and Destroy: it resets the isDefault pair and hands each list to
	 * SBXMLSAMLCore.freeList, leaving FIndex unchanged.
	 */
	private final void cleanup() 
	{
		FIsDefault = false;
		FUseIsDefault = false;
		SBXMLSAMLCore.freeList(FServiceNames);
		SBXMLSAMLCore.freeList(FServiceDescriptions);
		SBXMLSAMLCore.freeList(FRequestedAttributes);
	}
	
	@Override
    public void Destroy()
	{
		Object[] freeingObject;
		// cleanup runs first so the list contents are dealt with before the lists themselves go to
		// freeAndNil.
		cleanup();
		// The one-element array lets freeAndNil replace the reference, and the field is then
		// reassigned from the array so it holds whatever freeAndNil left there.
		freeingObject = new Object[] { FServiceNames }; 
		SBUtils.freeAndNil(freeingObject);
		FServiceNames = (ArrayList)freeingObject[0];
		freeingObject = new Object[] { FServiceDescriptions }; 
		SBUtils.freeAndNil(freeingObject);
		FServiceDescriptions = (ArrayList)freeingObject[0];
		freeingObject = new Object[] { FRequestedAttributes }; 
		SBUtils.freeAndNil(freeingObject);
		FRequestedAttributes = (ArrayList)freeingObject[0];
		super.Destroy();                            
	}

	@Override
    public void clear()
	{
		cleanup();
		super.clear();
	}
	
	@Override
    public void loadFromXML(TElXMLDOMElement value)
	{
		TElXMLNamespaceMap nMap = null;
		TElXMLNodeSet ns = null;

		// The trace text, including the serialized inner XML, is built only when a dumper exists
		// with a nonzero level.
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && value != null)
		{
			String /* UnicodeString */ locArr1 [] = new String /* UnicodeString */ [1];system.fpc_initialize_array_unicodestring(locArr1,0);
			locArr1[0] = "";
			system.fpc_unicodestr_concat(locArr1, "Element: ", value.getInnerXML());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLMetadata", "TElSAMLAttributeConsumingServiceElement", "LoadFromXML", locArr1[0]);
		}

		// Both checks run before clear, so a null or wrongly named element leaves the current
		// contents untouched.
		if (value == null)
			throw new EElSAMLError(725003, "No XML element available.");
		if (system.fpc_unicodestr_compare_equal(value.getLocalName(), "AttributeConsumingService") != 0)
			throw new EElSAMLError(725009, "Invalid XML element.");
		// From here on a failure leaves the object partly loaded; for example, a missing index
		// attribute throws after clear, with FXMLElement already pointing at the new element.
		clear();
		FXMLElement = value;

		TElXMLDOMNode nd = value.getAttributes().getNamedItem("index");
		if (nd == null)
			throw new EElSAMLError(725009, "Invalid XML element.");
		FIndex = SBStrUtils.strToInt(((TElXMLDOMAttr) nd).getValue());

		// isDefault is optional, and FUseIsDefault is set only when it is present, so a later save
		// writes it back exactly when it was read.
		nd = value.getAttributes().getNamedItem("isDefault");
		if (nd != null)
		{
			FIsDefault = SBXMLSAMLCore.xmlStrToBool(((TElXMLDOMAttr) nd).getValue());
			FUseIsDefault = true;
		}

		// Each of the three passes builds its own map binding md to the metadata namespace, and
		// its finally block frees both the node set and the map even if a child load throws.
		nMap = new TElXMLNamespaceMap();
		try
		{
			nMap.addNamespace("md", "urn:oasis:names:tc:SAML:2.0:metadata");
			ns = value.selectNodes("md:ServiceName", nMap);

			// A null node set is treated the same as no matches.
			if (ns != null)
			{
				for (int i = 0, stop = ns.getCount() - 1; i <= stop; i++)
				{
					TElSAMLElement sn = new TElSAMLServiceNameElement();
					sn.loadFromXML((TElXMLDOMElement) ns.getNode(i));
					FServiceNames.add_2(sn);
				}
			}
		}
		finally
		{
			Object[] freeingObject = { ns }; 
			SBUtils.freeAndNil(freeingObject);
			ns = (TElXMLNodeSet)freeingObject[0];
			freeingObject = new Object[] { nMap }; 
			SBUtils.freeAndNil(freeingObject);
			nMap = (TElXMLNamespaceMap)freeingObject[0];
		}
		// At least one ServiceName is required; the check runs after the names pass, so
		// descriptions and requested attributes are never loaded when it fails.
		if (FServiceNames.getCount() < 1)
			throw new EElSAMLError(725009, "Invalid XML element.");

		nMap = new TElXMLNamespaceMap();
		try
		{
			nMap.addNamespace("md", "urn:oasis:names:tc:SAML:2.0:metadata");
			ns = value.selectNodes("md:ServiceDescription", nMap);

			if (ns != null)
			{
				for (int i = 0, stop = ns.getCount() - 1; i <= stop; i++)
				{
					TElSAMLElement sd = new TElSAMLServiceDescriptionElement();
					sd.loadFromXML((TElXMLDOMElement) ns.getNode(i));
					FServiceDescriptions.add_2(sd);
				}
			}
		}
		finally
		{
			Object[] freeingObject = { ns }; 
			SBUtils.freeAndNil(freeingObject);
			ns = (TElXMLNodeSet)freeingObject[0];
			freeingObject = new Object[] { nMap }; 
			SBUtils.freeAndNil(freeingObject);
			nMap = (TElXMLNamespaceMap)freeingObject[0];
		}

		// Requested attributes, like descriptions, are optional; zero matches leaves the list
		// empty.
		nMap = new TElXMLNamespaceMap();
		try
		{
			nMap.addNamespace("md", "urn:oasis:names:tc:SAML:2.0:metadata");
			ns = value.selectNodes("md:RequestedAttribute", nMap);

			if (ns != null)
			{
				for (int i = 0, stop = ns.getCount() - 1; i <= stop; i++)
				{
					TElSAMLElement ra = new TElSAMLRequestedAttributeElement();
					ra.loadFromXML((TElXMLDOMElement) ns.getNode(i));
					FRequestedAttributes.add_2(ra);
				}
			}
		}
		finally
		{
			Object[] freeingObject = { ns }; 
			SBUtils.freeAndNil(freeingObject);
			ns = (TElXMLNodeSet)freeingObject[0];
			freeingObject = new Object[] { nMap }; 
			SBUtils.freeAndNil(freeingObject);
			nMap = (TElXMLNamespaceMap)freeingObject[0];
		}
	}

	@Override
    public TElXMLDOMElement saveToXML(TElXMLDOMDocument domDoc, TElXMLCustomFormatter customFormatter)
	{
		TElXMLDOMElement value = null;

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && domDoc != null)
		{
			String /* UnicodeString */ locArr1 [] = new String /* UnicodeString */ [1];system.fpc_initialize_array_unicodestring(locArr1,0);
			locArr1[0] = "";
			system.fpc_unicodestr_concat(locArr1, "Document: ", domDoc.getInnerXML());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLMetadata", "TElSAMLAttributeConsumingServiceElement", "SaveToXML", locArr1[0]);
		}

		value = SBXMLSAMLCore.createElementNS(domDoc, "urn:oasis:names:tc:SAML:2.0:metadata", "AttributeConsumingService");
		// index is always written, using FIndex even if it was never set explicitly.
		value.setAttribute("index", SBStrUtils.intToStr(FIndex));
		if (FUseIsDefault)
			value.setAttribute("isDefault", SBXMLSAMLCore.boolToXMLStr(FIsDefault));

		// The element already exists in domDoc when this throws, but it is not returned.
		if (FServiceNames.getCount() < 1)
			throw new EElSAMLError(725009, "Invalid XML element.");
		// Children are appended in the fixed order names, descriptions, requested attributes, each
		// saved with the single-argument saveToXML, so customFormatter is not passed on to them.
		for (int i = 0, stop = FServiceNames.getCount() - 1; i <= stop; i++)
			value.appendChild(((TElSAMLElement) FServiceNames.getItem(i)).saveToXML(domDoc));

		for (int i = 0, stop = FServiceDescriptions.getCount() - 1; i <= stop; i++)
			value.appendChild(((TElSAMLElement) FServiceDescriptions.getItem(i)).saveToXML(domDoc));

		for (int i = 0, stop = FRequestedAttributes.getCount() - 1; i <= stop; i++)
			value.appendChild(((TElSAMLElement) FRequestedAttributes.getItem(i)).saveToXML(domDoc));

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && value != null)
		{
			String /* UnicodeString */ locArr1 [] = new String /* UnicodeString */ [1];system.fpc_initialize_array_unicodestring(locArr1,0);
			locArr1[0] = "";
			system.fpc_unicodestr_concat(locArr1, "Result: ", value.getInnerXML());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLMetadata", "TElSAMLAttributeConsumingServiceElement", "SaveToXML", locArr1[0]);
		}

		return value;
	}

	
	public static void fpc_init_typed_consts_helper()
	{
		
	}

	public int getIndex()
	{
		return FIndex;
	}

	public boolean getIsDefault()
	{
		return FIsDefault;
	}

	/**
	 * Returns the list itself, not a copy; changes made through it show up in the next saveToXML.
	 */
	public ArrayList getRequestedAttributes()
	{
		return FRequestedAttributes;
	}

	public ArrayList getServiceDescriptions()
	{
		return FServiceDescriptions;
	}

	public ArrayList getServiceNames()
	{
		return FServiceNames;
	}

	public boolean getUseIsDefault()
	{
		return FUseIsDefault;
	}

	public void setIndex(int Value)
	{
		FIndex = Value;
	}

	/**
	 * Leaves FUseIsDefault alone; pair it with setUseIsDefault(true) for the value to be written.
	 */
	public void setIsDefault(boolean Value)
	{
		FIsDefault = Value;
	}

	public void setUseIsDefault(boolean Value)
	{
		FUseIsDefault = Value;
	}
	
	static
    {
			fpc_init_typed_consts_helper();
    } 

}
