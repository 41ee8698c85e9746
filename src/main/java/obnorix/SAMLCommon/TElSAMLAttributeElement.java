/*
 * Holds a SAML 2.0 assertion Attribute: its Name, optional NameFormat and FriendlyName, a list of
 * AttributeValue objects and a list of cloned extra XML attributes. loadFromXML validates and
 * clears the object, copies the three named attributes, and clones every attribute outside the
 * assertion namespace into the extra list. It then loads one TElSAMLAttributeValue per
 * saml:AttributeValue child. saveToXML rebuilds the element from the same state, writing the
 * optional attributes only when non-empty and filtering the extra ones so they cannot replace the
 * named ones. The index-based accessors return null or do nothing when the index is out of range.
 */
package obnorix.SAMLCommon;

import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDumper;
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

public class TElSAMLAttributeElement extends TElSAMLAttributeType 
{
	protected String FFriendlyName;
	protected String FName;
	protected String FNameFormat;
	/**
	 * Entries are TElSAMLAttributeValue objects; getValue and saveToXML both cast to that type.
	 */
	protected ArrayList FValues = new ArrayList();
	/**
	 * Holds TElXMLDOMAttr nodes, either cloned in loadFromXML or passed to addArbitraryAttribute;
	 * getArbitraryAttribute and saveToXML cast entries to TElXMLDOMAttr.
	 */
	protected ArrayList FArbitraryAttributes = new ArrayList();
	
	
	/**
	 * Frees both lists through SBXMLSAMLCore.freeList and passes each string field to
	 * SBUtils.releaseString through a one-element array, reassigning the field from the array
	 * afterwards.
	 */
	private final void cleanup()
	{
		SBXMLSAMLCore.freeList(FArbitraryAttributes);
		SBXMLSAMLCore.freeList(FValues);
		String /* UnicodeString */ locStr [] = new String /* UnicodeString */ [1];system.fpc_initialize_array_unicodestring(locStr,0);
		locStr[0] = FName;
		SBUtils.releaseString(locStr);
		FName = locStr[0];
		String /* UnicodeString */ locStr1 [] = new String /* UnicodeString */ [1];system.fpc_initialize_array_unicodestring(locStr1,0);
		locStr1[0] = FNameFormat;
		SBUtils.releaseString(locStr1);
		FNameFormat = locStr1[0];
		String /* UnicodeString */ locStr2 [] = new String /* UnicodeString */ [1];system.fpc_initialize_array_unicodestring(locStr2,0);
		locStr2[0] = FFriendlyName;
		SBUtils.releaseString(locStr2);
		FFriendlyName = locStr2[0];
	}

	@Override
    public void Destroy()
	{
		Object[] freeingObject;
		cleanup();
		freeingObject = new Object[] { FValues };
		SBUtils.freeAndNil(freeingObject);
		FValues = (ArrayList) freeingObject[0];
		freeingObject = new Object[] { FArbitraryAttributes };
		SBUtils.freeAndNil(freeingObject);
		FArbitraryAttributes = (ArrayList) freeingObject[0];
		super.Destroy();
	}

	@Override
    public void clear()
	{
		cleanup();
		super.clear();
	}

	/**
	 * A negative index or one at or past the count returns null instead of throwing; with 2
	 * entries, index 2 gives null.
	 */
	public final TElXMLDOMAttr getArbitraryAttribute(int Index)
	{
		TElXMLDOMAttr result = null;
		if (Index < 0 || FArbitraryAttributes.getCount() <= Index)
		{
			result = null;
			return result;
		}
		result = (TElXMLDOMAttr) FArbitraryAttributes.getItem(Index);
		return result;
	}

	public final int getArbitraryAttributeCount()
	{
		int result = 0;
		result = FArbitraryAttributes.getCount();
		return result;
	}

	public final TElSAMLAttributeValue getValue(int Index)
	{
		TElSAMLAttributeValue result = null;
		if (Index < 0 || FValues.getCount() <= Index)
		{
			result = null;
			return result;
		}
		result = (TElSAMLAttributeValue) FValues.getItem(Index);
		return result;
	}

	public final int getValueCount()
	{
		int result = 0;
		result = FValues.getCount();
		return result;
	}

	/**
	 * Returns the result of add_2 on the extra-attribute list.
	 */
	public final int addArbitraryAttribute(TElXMLDOMAttr attr)
	{
		int result = 0;
		result = FArbitraryAttributes.add_2(attr);
		return result;
	}

	/**
	 * Appends a new empty value object, which the caller reaches through getValue to fill in.
	 */
	public final int addValue()
	{
		int result = 0;
		result = FValues.add_2(new TElSAMLAttributeValue());
		return result;
	}

	/**
	 * Out-of-range indexes are ignored silently, matching the null-returning getters.
	 */
	public final void removeArbitraryAttribute(int Index)
	{
		if (Index >= 0 && FArbitraryAttributes.getCount() > Index)
		{
			FArbitraryAttributes.removeAt(Index);
		}
	}

	public final void removeValue(int Index)
	{
		if (Index >= 0 && FValues.getCount() > Index)
		{
			FValues.removeAt(Index);
		}
	}

	@Override
    public void loadFromXML(TElXMLDOMElement value)
	{
		TElXMLNamespaceMap namespaces = null;
		TElXMLDOMNode attr = null;
		TElXMLNodeSet ns = null;

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && value != null)
		{
			String /* UnicodeString */ locArr1 [] = new String /* UnicodeString */ [1];system.fpc_initialize_array_unicodestring(locArr1,0);
			locArr1[0] = "";
			system.fpc_unicodestr_concat(locArr1, "Element: ", value.getInnerXML());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLCore", "TElSAMLAttributeElement", "LoadFromXML", locArr1[0]);
		}

		if (value == null)
			throw new EElSAMLError(725003, "No XML element available.");
		// Only the local name is compared, so an element named Attribute passes whatever its
		// namespace.
		if (system.fpc_unicodestr_compare_equal(value.getLocalName(), "Attribute") != 0)
			throw new EElSAMLError(725009, "Invalid XML element.");
		// clear runs only after validation, so a rejected element leaves the current state intact.
		clear();
		FXMLElement = value;

        // Name is required; without it the error is thrown after clear, leaving the object emptied
        // with FXMLElement already set.
        attr = value.getAttributes().getNamedItem("Name");
		if (attr != null)
			FName = ((TElXMLDOMAttr) attr).getValue();
		else
			throw new EElSAMLError("Missing required attribute");

        // When NameFormat or FriendlyName is absent, the field keeps whatever cleanup left after
        // releaseString.
        attr = value.getAttributes().getNamedItem("NameFormat");
		if (attr != null)
			FNameFormat = ((TElXMLDOMAttr) attr).getValue();

        attr = value.getAttributes().getNamedItem("FriendlyName");
		if (attr != null)
			FFriendlyName = ((TElXMLDOMAttr) attr).getValue();

		// Every attribute whose namespace URI differs from the assertion namespace is cloned,
		// including unprefixed Name, NameFormat and FriendlyName, whose namespace URI is empty;
		// saveToXML filters those three out again.
		for (int i = 0, stop = value.getAttributes().getCount() - 1; i <= stop; i++)
			if (system.fpc_unicodestr_compare_equal(value.getAttributes().getItem_2(i).getNamespaceURI(), (String /*UnicodeString*/) "urn:oasis:names:tc:SAML:2.0:assertion") != 0)
				FArbitraryAttributes.add_2(value.getAttributes().getItem_2(i).cloneNode(true));

		namespaces = new TElXMLNamespaceMap();
		try
		{
			namespaces.addNamespace("saml", "urn:oasis:names:tc:SAML:2.0:assertion");

			// Only children named AttributeValue in the assertion namespace become values; other
			// children are not kept.
			ns = value.selectNodes("saml:AttributeValue", namespaces);

			if (ns != null)
			{
				for (int i = 0, stop = ns.getCount() - 1; i <= stop; i++)
				{
					TElSAMLAttributeValue v = new TElSAMLAttributeValue();
					v.loadFromXML((TElXMLDOMElement) ns.getNode(i));
					FValues.add_2(v);
				}
			}
		}
		finally
		{
			// Frees the node set and the map even when loading a value throws.
			Object[] freeingObject = { ns };
			SBUtils.freeAndNil(freeingObject);
			ns = (TElXMLNodeSet) freeingObject[0];
			freeingObject = new Object[] { namespaces };
			SBUtils.freeAndNil(freeingObject);
			namespaces = (TElXMLNamespaceMap) freeingObject[0];
		}
	}

	@Override
    public TElXMLDOMElement saveToXML(TElXMLDOMDocument domDoc, TElXMLCustomFormatter customFormatter)
	{
		TElXMLDOMElement result = null;

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && domDoc != null)
		{
			String /* UnicodeString */ locArr1 [] = new String /* UnicodeString */ [1];system.fpc_initialize_array_unicodestring(locArr1,0);
			locArr1[0] = "";
			system.fpc_unicodestr_concat(locArr1, "Document: ", domDoc.getInnerXML());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLCore", "TElSAMLAttributeElement", "SaveToXML", locArr1[0]);
		}

		result = SBXMLSAMLCore.createElementNS(domDoc, "urn:oasis:names:tc:SAML:2.0:assertion", "Attribute");
		// Name is always written, whatever FName holds.
		result.setAttribute("Name", FName);
		// NameFormat and FriendlyName are written only when they differ from
		// SBStrUtils.EmptyString, so one that was present but empty is dropped on a round trip.
		if (system.fpc_unicodestr_compare_equal(FNameFormat, SBStrUtils.EmptyString) != 0)
			result.setAttribute("NameFormat", FNameFormat);
		if (system.fpc_unicodestr_compare_equal(FFriendlyName, SBStrUtils.EmptyString) != 0)
			result.setAttribute("FriendlyName", FFriendlyName);
		// Example: loading Attribute with Name="a" and x:k="v", where x is bound to another
		// namespace, clones both; here Name is skipped by the filter, while x:k is written back
		// through setAttributeNS.
		for (int i = 0, stop = FArbitraryAttributes.getCount() - 1; i <= stop; i++)
		{
			TElXMLDOMAttr aa = (TElXMLDOMAttr) FArbitraryAttributes.getItem(i);
			// Assertion-namespace attributes and unprefixed Name, NameFormat and FriendlyName are
			// skipped so they cannot override the attributes set above.
			if (system.fpc_unicodestr_compare_equal(aa.getNamespaceURI(), (String /*UnicodeString*/) "urn:oasis:names:tc:SAML:2.0:assertion") != 0
				&& !(system.fpc_unicodestr_compare_equal(aa.getNamespaceURI(), SBStrUtils.EmptyString) == 0
					&& (system.fpc_unicodestr_compare_equal(aa.getNodeName(), "Name") == 0
						|| system.fpc_unicodestr_compare_equal(aa.getNodeName(), "NameFormat") == 0
						|| system.fpc_unicodestr_compare_equal(aa.getNodeName(), "FriendlyName") == 0)))
				result.setAttributeNS(aa.getNamespaceURI(), aa.getNodeName(), aa.getNodeValue());
		}

		// Unlike the attribute list, values receive the same customFormatter passed to this
		// method.
		for (int i = 0, stop = FValues.getCount() - 1; i <= stop; i++)
			result.appendChild(((TElSAMLAttributeValue) FValues.getItem(i)).saveToXML(domDoc, customFormatter));

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && result != null)
		{
			String /* UnicodeString */ locArr1 [] = new String /* UnicodeString */ [1];system.fpc_initialize_array_unicodestring(locArr1,0);
			locArr1[0] = "";
			system.fpc_unicodestr_concat(locArr1, "Result: ", result.getInnerXML());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLCore", "TElSAMLAttributeElement", "SaveToXML", locArr1[0]);
		}

		return result;
	}

	
	public static void fpc_init_typed_consts_helper()
	{
		
	}

	public String getFriendlyName()
	{
		return FFriendlyName;
	}

	public String getName()
	{
		return FName;
	}

	public String getNameFormat()
	{
		return FNameFormat;
	}

	public void setFriendlyName(String Value)
	{
		FFriendlyName = Value;
	}

	/**
	 * No check is made here; saveToXML writes whatever FName holds as the required Name attribute.
	 */
	public void setName(String Value)
	{
		FName = Value;
	}

	public void setNameFormat(String Value)
	{
		FNameFormat = Value;
	}

	
	/**
	 * Runs the empty typed-constant helper once when the class loads.
	 */
	static
	{
		fpc_init_typed_consts_helper();
	}

}
