/*
 * Represents one text-valued element in the Dublin Core elements namespace, with an optional
 * xml:lang language tag; its local name is fixed when the object is built. The same FName is used
 * to match the element on load and to name the element created on save. Setting the language or
 * the value marks the object modified, and clear() resets both but keeps FName.
 */
package obnorix.Office;

import org.freepascal.rtl.system;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElOfficeXMLDCSimpleLiteral extends TElOfficeOpenXMLElement
{
	String FName;
	String FLanguage;
	String FValue;


	@Override
	public void clear()
	{
		super.clear();
		FLanguage = SBStrUtils.EmptyString;
		FValue = SBXMLDefs.EmptyXMLString;
	}

	@Override
	public void Destroy()
	{
		{
			final String[] holder = new String[]{ FName };
			SBUtils.releaseString(holder);
			FName = holder[0];
		}
		{
			final String[] holder = new String[]{ FLanguage };
			SBUtils.releaseString(holder);
			FLanguage = holder[0];
		}
		{
			final String[] holder = new String[]{ FValue };
			SBUtils.releaseString(holder);
			FValue = holder[0];
		}
		super.Destroy();
	}

	public String getLanguage()
	{
		return FLanguage;
	}

	public final void setLanguage(String value)
	{
		FLanguage = value;
		FModified = true;
	}

	public String getValue()
	{
		return FValue;
	}

	public final void setValue(String value)
	{
		FValue = value;
		FModified = true;
	}

	public final boolean isEmpty()
	{
		return (FLanguage != null ? FLanguage.length() : 0) == 0 || (FValue != null ? FValue.length() : 0) == 0;
	}


	@Override
	public void loadFromXML(TElXMLDOMElement element)
	{
		// The reset happens first, and FName must already be set, because it is the only local
		// name the check below accepts.
		clear();
		if (element == null)
			throw new EElOfficeXMLParseError(734211, "No XML element available");
		if ((!(element instanceof TElXMLDOMElement)) || (system.fpc_unicodestr_compare_equal(element.getLocalName(), FName) != 0) || (system.fpc_unicodestr_compare_equal(element.getNamespaceURI(), "http://purl.org/dc/elements/1.1/") != 0))
			throw new EElOfficeXMLParseError(734210, "Invalid XML element");
		FXMLElement = element;
		// The language is taken from the lang attribute in the XML namespace, and
		// saveToXML writes it back to that same namespace.
		FLanguage = element.getAttributeNS("http://www.w3.org/XML/1998/namespace", "lang");
		// Example: an object built with "title" that loads a title element with xml:lang "en" and
		// text "Report" ends with FLanguage "en" and FValue "Report".
		FValue = SBXMLUtils.getStrictTextFromXMLElement(element);
	}

	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument document, TElXMLCustomFormatter formatter)
	{
		if (document == null)
			throw new EElOfficeXMLError(734212, "No XML document available");
		TElXMLDOMElement element = document.createElementNS("http://purl.org/dc/elements/1.1/", FName);
		FXMLElement = element;
		// The language attribute and the text are each written only when non-empty, so an empty
		// literal saves as a bare element.
		if ((FLanguage != null ? FLanguage.length() : 0) > 0)
			element.setAttributeNS("http://www.w3.org/XML/1998/namespace", "xml:lang", FLanguage);
		if ((FValue != null ? FValue.length() : 0) > 0)
			TElXMLCustomFormatter.appendText(TElXMLCustomFormatter.class, formatter, element, FValue, (short)0);
		return element;
	}

	public TElOfficeXMLDCSimpleLiteral()
	{
		super();
	}

	/**
	 * The element name given here is kept for the object's lifetime, since no setter or clear()
	 * changes it.
	 */
	public TElOfficeXMLDCSimpleLiteral(String elementName)
	{
		super();
		FName = elementName;
		FLanguage = SBStrUtils.EmptyString;
		FValue = SBXMLDefs.EmptyXMLString;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	static
	{
		fpc_init_typed_consts_helper();
	}
}
