/*
 * Holds a SAML Conditions element: optional NotBefore and NotOnOrAfter time bounds plus a list of
 * condition objects. loadFromXML clears the current state, reads the two date attributes, then
 * walks the child elements. For each child it creates an audience-restriction, one-time-use or
 * proxy-restriction object, chosen by local name and namespace, loads it from that node and
 * appends it to the list. saveToXML does the reverse: it builds a Conditions element in the SAML
 * 2.0 assertion namespace and appends each condition's own XML in list order. cleanup frees the
 * stored conditions and empties the list, and both clear and Destroy go through it.
 */
package obnorix.SAMLCommon;

import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMAttr;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElSAMLConditionsElement extends TElSAMLElement 
{
	static 
	{
		fpc_init_typed_consts_helper();
	}	

	protected java.util.Date FNotBefore;

	protected java.util.Date FNotOnOrAfter;

	/**
	 * Holds TElSAMLConditionAbstractType items that this element owns: cleanup frees each one, so
	 * anything passed to addCondition is released with this element.
	 */
	protected ArrayList FConditions;

	public TElSAMLConditionsElement()
	{
		super();
		
		FConditions = new ArrayList();
	}

	public void Destroy()
	{
		cleanup();
		
		// freeAndNil works on an array slot, and the field is copied back from that slot, so
		// afterwards it holds whatever freeAndNil left there.
		Object[] TempObjects30 = new Object[]{FConditions};
		SBUtils.freeAndNil(TempObjects30);
		FConditions = (ArrayList) TempObjects30[0];
	}

	private void cleanup()
	{
		int i = 0;
		// Inclusive upper bound; an empty list gives -1, and the guard below then skips the
		// do-while completely.
		int tempForEndVar1 = FConditions.getCount() - 1;
		if (i <= tempForEndVar1)
		{
			do
			{
				Object[] TempObjects31 = new Object[]{(TElSAMLConditionAbstractType) FConditions.getItem(i)};
				SBUtils.freeAndNil(TempObjects31);
				
				i++;
			}
			while (!(i > tempForEndVar1));
		}
		
		FConditions.clear();	
	}

	public void clear()
	{
		cleanup();
		
		super.clear();
	}

	public final TElSAMLOneTimeUseElement getOneTimeUse()
	{
		TElSAMLOneTimeUseElement result = null;
		
		// The item is returned only when it is the only condition in the list; for example, a list
		// holding an audience restriction followed by a one-time-use element yields null.
		if ((FConditions.getCount() == 1) && (FConditions.getItem(0) instanceof TElSAMLOneTimeUseElement))
		{
			result = (TElSAMLOneTimeUseElement) FConditions.getItem(0);
		}
		else
		{
			result = null;
		}
		
		return result;
	}

	public final TElSAMLProxyRestrictionElement getProxyRestriction()
	{
		TElSAMLProxyRestrictionElement result = null;
		
		if ((FConditions.getCount() == 1) && (FConditions.getItem(0) instanceof TElSAMLProxyRestrictionElement))
		{
			result = (TElSAMLProxyRestrictionElement) FConditions.getItem(0);
		}
		else
		{
			result = null;
		}
		
		return result;
	}

	public final TElSAMLConditionAbstractType getCondition(int index)
	{
		TElSAMLConditionAbstractType result = null;
		
		// An out-of-range index, negative or at least the count, returns null instead of throwing.
		if ((index < 0) || (FConditions.getCount() <= index))
		{
			result = null;
		}
		else
		{
			result = (TElSAMLConditionAbstractType) FConditions.getItem(index);
		}
		
		return result;
	}

	public final int getConditionCount()
	{
		int result = 0;
		
		result = FConditions.getCount();
		
		return result;
	}

	public final int addCondition(TElSAMLConditionAbstractType Condition)
	{
		int result = 0;
		
		result = FConditions.add_2(Condition);
		
		return result;
	}

	public final void removeCondition(int Index)
	{
		// Out-of-range indexes are ignored without an error.
		if ((Index >= 0) && (FConditions.getCount() > Index))
		{
			FConditions.removeAt(Index);
		}
	}

	public void loadFromXML(TElXMLDOMElement Element)
	{
		TElXMLDOMNode node = null;
		TElSAMLElement element = null;
		// Trace output is written only when a dumper is installed and its level is not zero.
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (Element != null))
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLCore", "TElSAMLConditionsElement", "LoadFromXML", ("Element: " + Element.getInnerXML()));
		}
		
		if (Element == null)
		{
			throw new EElSAMLError(725003, "No XML element available.");
		}
		
		// Only the local name is checked here, so a Conditions element from any namespace is
		// accepted.
		if (system.fpc_unicodestr_compare_equal(Element.getLocalName(),"Conditions") != 0)
		{
			throw new EElSAMLError(725009, "Invalid XML element.");
		}
		
		// The reset runs before the element is stored, so the clear chain cannot discard the
		// FXMLElement assigned next.
		clear();
		
		FXMLElement = Element;
		
		node = Element.getAttributes().getNamedItem("NotBefore");
		if (node != null)
		{
			// The dates are assigned only when the attribute is present; cleanup does not touch
			// them.
			FNotBefore = SBXMLUtils.xmlStringToDateTime(((TElXMLDOMAttr) node).getValue());
		}
		
		node = Element.getAttributes().getNamedItem("NotOnOrAfter");
		if (node != null)
		{
			FNotOnOrAfter = SBXMLUtils.xmlStringToDateTime(((TElXMLDOMAttr) node).getValue());
		}
		
		for (node = Element.getFirstChild(); node != null; node = node.getNextSibling())
		{
			// Text, comment and other non-element children are skipped.
			if (node instanceof TElXMLDOMElement)
			{
				// AudienceRestriction in the 2.0 namespace and AudienceRestrictionCondition in the
				// 1.0 namespace both become audience restriction elements. OneTimeUse and
				// ProxyRestriction are accepted only in the 2.0 namespace. Any other child element
				// throws 725009, and conditions appended before it stay in the list.
				if (((system.fpc_unicodestr_compare_equal(node.getLocalName(),"AudienceRestriction") != 0) || (system.fpc_unicodestr_compare_equal(node.getNamespaceURI(),"urn:oasis:names:tc:SAML:2.0:assertion") != 0)) && ((system.fpc_unicodestr_compare_equal(node.getLocalName(),"AudienceRestrictionCondition") != 0) || (system.fpc_unicodestr_compare_equal(node.getNamespaceURI(),"urn:oasis:names:tc:SAML:1.0:assertion") != 0)))
				{
					if (((system.fpc_unicodestr_compare_equal(node.getLocalName(),"OneTimeUse") != 0) || (system.fpc_unicodestr_compare_equal(node.getNamespaceURI(),"urn:oasis:names:tc:SAML:2.0:assertion") != 0)))
					{
						if (((system.fpc_unicodestr_compare_equal(node.getLocalName(),"ProxyRestriction") != 0) || (system.fpc_unicodestr_compare_equal(node.getNamespaceURI(),"urn:oasis:names:tc:SAML:2.0:assertion") != 0)))
						{
							throw new EElSAMLError(725009, "Invalid XML element.");
						}
						else
						{
							element = new TElSAMLProxyRestrictionElement();
						}
					}
					else
					{
						element = new TElSAMLOneTimeUseElement();
					}
				}
				else
				{
					element = new TElSAMLAudienceRestrictionElement();
				}
				
				element.loadFromXML((TElXMLDOMElement) node);
				FConditions.add_2(element);
				// The object now belongs to FConditions.
				element = null;
			}
		}	
	}

	public TElXMLDOMElement saveToXML(TElXMLDOMDocument Document, TElXMLCustomFormatter Formatter)
	{
		TElXMLDOMElement result = null;
		int i = 0;
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (Document != null))
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLCore", "TElSAMLConditionsElement", "SaveToXML", ("Document: " + Document.getInnerXML()));
		}
		
		result = SBXMLSAMLCore.createElementNS(Document, "urn:oasis:names:tc:SAML:2.0:assertion", "Conditions");
		// Each date attribute is written only when isEmptyDateTime reports that a value is set.
		if (!SBDateUtils.isEmptyDateTime(FNotBefore))
		{
			result.setAttribute("NotBefore", SBXMLSAMLCore.dateTimeToString(FNotBefore));
		}
		
		if (!SBDateUtils.isEmptyDateTime(FNotOnOrAfter))
		{
			result.setAttribute("NotOnOrAfter", SBXMLSAMLCore.dateTimeToString(FNotOnOrAfter));
		}
		
		// Children are written in list order after the attributes, so a load followed by a save
		// keeps the original order of the conditions.
		for (i = 0; i <= (FConditions.getCount() - 1); i++)
		{
			result.appendChild(((TElSAMLConditionAbstractType) FConditions.getItem(i)).saveToXML(Document, Formatter));
		}
		
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (result != null))
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLCore", "TElSAMLConditionsElement", "SaveToXML", ("Result: " + result.getInnerXML()));
		}
		
		return result;	
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	public java.util.Date getNotBefore()
	{
		return FNotBefore;
	}

	public java.util.Date getNotOnOrAfter()
	{
		return FNotOnOrAfter;
	}

	public void setNotBefore(java.util.Date value)
	{
		FNotBefore = value;
	}

	public void setNotOnOrAfter(java.util.Date value)
	{
		FNotOnOrAfter = value;
	}
}
