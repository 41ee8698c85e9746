/*
 * Models a ProxyRestriction condition: an optional non-negative Count and an owned list of
 * Audience elements. loadFromXML checks the element, resets state through clear, then reads Count
 * and every element child as an Audience. saveToXML writes the same shape back in the SAML 2.0
 * assertion namespace. FCount uses -1 for an absent Count, and the constructor, cleanup, load and
 * save all follow that convention.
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

/**
 * SAML 2.0 ProxyRestriction condition element representation.
 */
public class TElSAMLProxyRestrictionElement extends TElSAMLConditionAbstractType
{
	/**
	 * Audience elements array.
	 */
	protected ArrayList FAudienceList = new ArrayList();

	/**
	 * Count element attribute.
	 */
	protected int FCount;

	/**
	 * Constructs the TElSAMLProxyRestrictionElement object.
	 */
	public TElSAMLProxyRestrictionElement()
	{
		super();
		// -1 marks Count as absent, so saveToXML omits the attribute until a value of 0 or more is
		// set.
		FCount = -1;
	}

	public void Destroy()
	{
		cleanup();
		Object[] os = {FAudienceList};
		SBUtils.freeAndNil(os);
		FAudienceList = (ArrayList)os[0];
		super.Destroy();
	}
	
	private void cleanup()
	{
		int i;

		// Each audience is freed through its own one-slot array; the list slots stay as they are
		// until clear below empties the list.
		for (i = 0; i <= FAudienceList.getCount() - 1; i++)
		{
			TElSAMLAudienceElement el = (TElSAMLAudienceElement)FAudienceList.getItem(i);
			Object[] os = {el};
			SBUtils.freeAndNil(os);
		}

		FAudienceList.clear();
		FCount = -1;
	}
	
	public void clear()
	{
		cleanup();
		super.clear();
	}
	
	/**
	 * Returns an Audience element.
	 * @param index Audience element index.
	 * @return TElSAMLAudienceElement instance, containing the Audience element.
	 */
	public final TElSAMLAudienceElement getAudience(int index)
	{
		// Out-of-range indices return null instead of throwing; on an empty list every index gives
		// null.
		if ((index < 0) || (FAudienceList.getCount() <= index))
			return null;
		else
			return(TElSAMLAudienceElement)FAudienceList.getItem(index);
	}

	/**
	 * Returns the count of Audience elements.
	 * @return Number of Audience elements in the object.
	 */
	public final int getAudienceCount()
	{
		return FAudienceList.getCount();
	}

	/**
	 * Adds a new Audience element to the list.
	 * @return Index of the added element.
	 */
	public final int addAudience()
	{
		// The new audience starts empty and is owned by this list; fill it through getAudience
		// with the returned index.
		return FAudienceList.add_2(new TElSAMLAudienceElement());
	}

	/**
	 * Deletes an Audience element from the list.
	 * @param index Audience element index.
	 */
	public final void removeAudience(int index)
	{
		// Out-of-range indices are ignored silently.
		if ((index >= 0) && (FAudienceList.getCount() > index))
			FAudienceList.removeAt(index);
	}

	public void loadFromXML(TElXMLDOMElement element)
	{
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			if (element != null && SBDumper.Dumper != null)
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLCore", 
					"TElSAMLProxyRestrictionElement", "LoadFromXML", "Element: " + element.getInnerXML());
			}
		}
		
		if (element == null)
			throw new EElSAMLError(725003, "No XML element available.");

		// Only the local name of the root is compared, not its namespace;
		// fpc_unicodestr_compare_equal returns 0 when the strings are equal.
		if ((0 != system.fpc_unicodestr_compare_equal(element.getLocalName(), "ProxyRestriction")))
			throw new EElSAMLError(725009, "Invalid XML element.");

		// Resetting first makes a repeated load replace earlier audiences and returns FCount to -1
		// when the new element has no Count attribute.
		clear();
		FXMLElement = element;

		TElXMLDOMNode node;
		TElXMLDOMAttr attr;

		node = element.getAttributes().getNamedItem("Count");

		if (node != null)
		{
			attr = (TElXMLDOMAttr)node;
			FCount = SBStrUtils.strToInt(attr.getValue());
			// For example, Count="2" stores 2, while Count="-1" throws 725009.
			if (FCount < 0)
				throw new EElSAMLError(725009, "Invalid XML element.");
		}

		node = element.getFirstChild();

		while (node != null)
		{
			// Text, comments and other non-element children are skipped; any element child that is
			// not an Audience in the assertion namespace aborts the load with 725009, leaving the
			// audiences read so far in the list.
			if (node instanceof TElXMLDOMElement)
			{
				if ((0 != system.fpc_unicodestr_compare_equal(node.getLocalName(), "Audience")) || (0 != system.fpc_unicodestr_compare_equal(node.getNamespaceURI(), "urn:oasis:names:tc:SAML:2.0:assertion")))
					throw new EElSAMLError(725009, "Invalid XML element.");

				TElSAMLAudienceElement aud_el = new TElSAMLAudienceElement();
				aud_el.loadFromXML((TElXMLDOMElement)node);
				FAudienceList.add_2(aud_el);
			}

			node = node.getNextSibling();
		}
	}

	public TElXMLDOMElement saveToXML(TElXMLDOMDocument doc, TElXMLCustomFormatter formatter)
	{
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			if (doc != null && SBDumper.Dumper != null)
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLCore", 
					"TElSAMLProxyRestrictionElement", "SaveToXML", "Document: " + doc.getInnerXML());
			}
		}
		
		TElXMLDOMElement element = SBXMLSAMLCore.createElementNS(doc, "urn:oasis:names:tc:SAML:2.0:assertion", "ProxyRestriction");
	
		// For example, FCount 3 writes Count="3", and the default -1 writes nothing.
		if (FCount >= 0)
			element.setAttribute("Count", SBStrUtils.intToStr(FCount));

		for (int i = 0; i <= FAudienceList.getCount() - 1; i++)
		{
			TElSAMLAudienceElement aud_el = (TElSAMLAudienceElement)FAudienceList.getItem(i);
			// super.saveToXML is not called here; the formatter is passed on to each audience.
			element.appendChild(aud_el.saveToXML(doc, formatter));
		}
		
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			if (element != null && SBDumper.Dumper != null)
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLCore", 
					"TElSAMLProxyRestrictionElement", "SaveToXML", "Result: " + element.getInnerXML());
			}
		}
		
		return element;
	}
	
	/**
	 * Returns the Count element attribute.
	 */
	public int getCount()
	{
		return FCount;
	}

	/**
	 * Sets the Count element attribute.
	 */
	public void setCount(int value)
	{
		FCount = value;
	}
}
