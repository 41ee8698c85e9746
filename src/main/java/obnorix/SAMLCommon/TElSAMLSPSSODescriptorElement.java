/*
 * Models a SAML 2.0 metadata SPSSODescriptor element with two optional boolean attributes and two
 * lists of child service elements. Each attribute has a Use flag that records whether it was
 * present on load and decides whether it is written on save. loadFromXML reads the base content,
 * then the attributes, then child elements in the metadata namespace, and saveToXML writes them
 * back in the same order. Both directions fail with error 725009 when there is no
 * AssertionConsumerService. cleanup resets the flags and passes both lists to freeList, and both
 * clear and Destroy run it.
 */
package obnorix.SAMLCommon;

import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMAttr;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;
import obnorix.XML.TElXMLNamespaceMap;
import obnorix.XML.TElXMLNodeSet;

public class TElSAMLSPSSODescriptorElement extends TElSAMLSSODescriptorType
{
	protected boolean FAuthnRequestsSigned;
	/**
	 * When false, saveToXML omits AuthnRequestsSigned whatever FAuthnRequestsSigned holds; the
	 * same pairing applies to the WantAssertionsSigned fields.
	 */
	protected boolean FUseAuthnRequestsSigned;
	protected boolean FWantAssertionsSigned;
	protected boolean FUseWantAssertionsSigned;
	/**
	 * Both lists are allocated in the constructor and set to null by freeAndNil in Destroy.
	 */
	protected ArrayList FAssertionConsumerServices;
	protected ArrayList FAttributeConsumingServices;

	@Override
	public void Destroy()
	{
		// cleanup must come first because it passes both lists to freeList, and freeAndNil sets
		// them to null right after.
		cleanup();
		Object[] tempVar = new Object[] { FAssertionConsumerServices };
		SBUtils.freeAndNil(tempVar);
		FAssertionConsumerServices = (ArrayList)tempVar[0];
		Object[] tempVar2 = new Object[] { FAttributeConsumingServices };
		SBUtils.freeAndNil(tempVar2);
		FAttributeConsumingServices = (ArrayList)tempVar2[0];
		String[] tempVar3 = new String[1];
		system.fpc_initialize_array_unicodestring(tempVar3, 0);
		tempVar3[0] = FElementName;
		SBUtils.releaseString(tempVar3);
		FElementName = tempVar3[0];
		super.Destroy();
	}

	/**
	 * All flags start false, so a new element writes neither optional attribute until a Use flag
	 * is set.
	 */
	public TElSAMLSPSSODescriptorElement()
	{
		FElementName = "SPSSODescriptor";
		FAuthnRequestsSigned = false;
		FUseAuthnRequestsSigned = false;
		FWantAssertionsSigned = false;
		FUseWantAssertionsSigned = false;
		FAssertionConsumerServices = new ArrayList();
		FAttributeConsumingServices = new ArrayList();
	}

	private void cleanup()
	{
		FAuthnRequestsSigned = false;
		FUseAuthnRequestsSigned = false;
		FWantAssertionsSigned = false;
		FUseWantAssertionsSigned = false;
		SBXMLSAMLCore.freeList(FAssertionConsumerServices);
		SBXMLSAMLCore.freeList(FAttributeConsumingServices);
	}

	@Override
	public void clear()
	{
		cleanup();
		super.clear();
	}

	@Override
	public void loadFromXML(TElXMLDOMElement element)
	{
		// Nothing here empties the lists, so a second load without clear appends to the services
		// from the first load.
		super.loadFromXML(element);
		TElXMLDOMNode attr = element.getAttributes().getNamedItem("AuthnRequestsSigned");
		if (attr != null)
		{
			// An absent attribute leaves both the value and its Use flag as they were.
			FAuthnRequestsSigned = SBXMLSAMLCore.xmlStrToBool(((TElXMLDOMAttr)attr).getValue());
			FUseAuthnRequestsSigned = true;
		}
		attr = element.getAttributes().getNamedItem("WantAssertionsSigned");
		if (attr != null)
		{
			FWantAssertionsSigned = SBXMLSAMLCore.xmlStrToBool(((TElXMLDOMAttr)attr).getValue());
			FUseWantAssertionsSigned = true;
		}
		int i;
		TElXMLNamespaceMap nsMgr = new TElXMLNamespaceMap();
		try
		{
			nsMgr.addNamespace("md", "urn:oasis:names:tc:SAML:2.0:metadata");
			TElXMLNodeSet nl = null;
			try
			{
				// The md prefix is mapped to the SAML 2.0 metadata namespace, so only
				// AssertionConsumerService elements in that namespace are matched.
				nl = element.selectNodes("md:AssertionConsumerService", nsMgr);
				if (nl != null)
				{
					for (i = 0; i <= nl.getCount() - 1; i++)
					{
						TElSAMLAssertionConsumerServiceElement assertionConsumer;
						assertionConsumer = new TElSAMLAssertionConsumerServiceElement();
						assertionConsumer.loadFromXML((TElXMLDOMElement)nl.getNode(i));
						FAssertionConsumerServices.add_2(assertionConsumer);
					}
				}
			}
			finally
			{
				Object[] tempVar = new Object[] { nl };
				SBUtils.freeAndNil(tempVar);
				nl = (TElXMLNodeSet)tempVar[0];
			}
		}
		finally
		{
			Object[] tempVar2 = new Object[] { nsMgr };
			SBUtils.freeAndNil(tempVar2);
			nsMgr = (TElXMLNamespaceMap)tempVar2[0];
		}
		// At least one AssertionConsumerService is required; the error is raised after the
		// attributes have been read, while AttributeConsumingService entries are optional.
		if (FAssertionConsumerServices.getCount() < 1)
			throw new EElSAMLError(725009, "Invalid XML element.");
		// A fresh map is created because the previous one was freed in the finally block above.
		nsMgr = new TElXMLNamespaceMap();
		try
		{
			nsMgr.addNamespace("md", "urn:oasis:names:tc:SAML:2.0:metadata");
			TElXMLNodeSet nl = null;
			try
			{
				nl = element.selectNodes("md:AttributeConsumingService", nsMgr);
				if (nl != null)
				{
					for (i = 0; i <= nl.getCount() - 1; i++)
					{
						TElSAMLAttributeConsumingServiceElement attributeConsumer;
						attributeConsumer = new TElSAMLAttributeConsumingServiceElement();
						attributeConsumer.loadFromXML((TElXMLDOMElement)nl.getNode(i));
						FAttributeConsumingServices.add_2(attributeConsumer);
					}
				}
			}
			finally
			{
				Object[] tempVar3 = new Object[] { nl };
				SBUtils.freeAndNil(tempVar3);
				nl = (TElXMLNodeSet)tempVar3[0];
			}
		}
		finally
		{
			Object[] tempVar4 = new Object[] { nsMgr };
			SBUtils.freeAndNil(tempVar4);
			nsMgr = (TElXMLNamespaceMap)tempVar4[0];
		}
	}

	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument document, TElXMLCustomFormatter customFormatter)
	{
		TElXMLDOMElement result = super.saveToXML(document, customFormatter);
		if (FUseAuthnRequestsSigned)
			result.setAttribute("AuthnRequestsSigned", SBXMLSAMLCore.boolToXMLStr(FAuthnRequestsSigned));
		if (FUseWantAssertionsSigned)
			result.setAttribute("WantAssertionsSigned", SBXMLSAMLCore.boolToXMLStr(FWantAssertionsSigned));
		// The same rule is checked on save, after the attributes have already been set on result.
		if (FAssertionConsumerServices.getCount() < 1)
			throw new EElSAMLError(725009, "Invalid XML element.");
		// A do-while runs over indexes 0 through count and is guarded by count >= j, so an empty
		// list runs no iterations.
		int count = FAssertionConsumerServices.getCount() - 1;
		int j = 0;
		if (count >= j)
		{
			int i = j - 1;
			do
			{
				i++;
				// services without an explicit index get their one-based position
				if (FAutoAssignIndexes && !((TElSAMLAssertionConsumerServiceElement)FAssertionConsumerServices.getItem(i)).getExplicitIndex())
				{
					int newIndex;
					// For example, with auto-assignment on, the third service (i = 2) with no
					// explicit index gets Index 3, while explicit indexes are kept unchecked.
					newIndex = i + 1;
					((TElSAMLAssertionConsumerServiceElement)FAssertionConsumerServices.getItem(i)).set_Index(newIndex);
				}
				result.appendChild((TElXMLDOMNode)((TElSAMLElement)FAssertionConsumerServices.getItem(i)).saveToXML(document));
			}
			while (count > i);
		}
		// j is reused from 0, and an empty list of attribute consuming services writes nothing.
		count = FAttributeConsumingServices.getCount() - 1;
		if (count >= j)
		{
			j = j - 1;
			do
			{
				j++;
				result.appendChild((TElXMLDOMNode)((TElSAMLElement)FAttributeConsumingServices.getItem(j)).saveToXML(document));
			}
			while (count > j);
		}
		// The trace output is built only when a dumper exists and its level is non-zero.
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && result != null)
		{
			String[] tempVar = new String[1];
			system.fpc_initialize_array_unicodestring(tempVar, 0);
			tempVar[0] = "";
			system.fpc_unicodestr_concat(tempVar, "Result: ", result.getInnerXML());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLMetadata", "TElSAMLSPSSODescriptorElement", "SaveToXML", tempVar[0]);
		}
		return result;
	}


	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	/**
	 * Returns the live list, so a caller's changes affect what saveToXML writes and what cleanup
	 * passes to freeList.
	 */
	public ArrayList getAssertionConsumerServices()
	{
		return FAssertionConsumerServices;
	}

	public ArrayList getAttributeConsumingServices()
	{
		return FAttributeConsumingServices;
	}

	public boolean getAuthnRequestsSigned()
	{
		return FAuthnRequestsSigned;
	}

	public boolean getUseAuthnRequestsSigned()
	{
		return FUseAuthnRequestsSigned;
	}

	public boolean getUseWantAssertionsSigned()
	{
		return FUseWantAssertionsSigned;
	}

	public boolean getWantAssertionsSigned()
	{
		return FWantAssertionsSigned;
	}

	public void setAuthnRequestsSigned(boolean value)
	{
		FAuthnRequestsSigned = value;
	}

	public void setUseAuthnRequestsSigned(boolean value)
	{
		FUseAuthnRequestsSigned = value;
	}

	public void setUseWantAssertionsSigned(boolean value)
	{
		FUseWantAssertionsSigned = value;
	}

	public void setWantAssertionsSigned(boolean value)
	{
		FWantAssertionsSigned = value;
	}
}
