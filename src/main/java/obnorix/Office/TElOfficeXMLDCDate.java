/*
 * Wraps a single date element in the Dublin Core elements namespace and keeps its content as the
 * raw text string rather than a parsed date. setValueUTC formats a Date into that string using the
 * current format and time-zone setting, and getValueUTC parses the string back on each call.
 * loadFromXML fills the string from an existing element, and saveToXML builds a new element and
 * remembers it in FXMLElement.
 */
package obnorix.Office;

import java.util.Date;

import org.freepascal.rtl.system;

import obnorix.Base.SBUtils;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TSBXMLDateTimeFormat;

public class TElOfficeXMLDCDate extends TElOfficeOpenXMLElement
{
	String FValue;
	TSBXMLDateTimeFormat FDateTimeFormat;
	boolean FIncludeTimeZone;


	@Override
	public void clear()
	{
		super.clear();
		FValue = SBXMLDefs.EmptyXMLString;
	}

	@Override
	public void Destroy()
	{
		{
			final String[] holder = new String[]{ FValue };
			SBUtils.releaseString(holder);
			FValue = holder[0];
		}
		super.Destroy();
	}

	public final Date getValueUTC()
	{
		return SBXMLUtils.xmlStringToDateTime(FValue);
	}

	public final void setValueUTC(Date value)
	{
		// When the time zone is excluded, an extra short argument is passed to the formatter.
		// Changing FDateTimeFormat or FIncludeTimeZone later does not reformat a value that is
		// already stored.
		if (!FIncludeTimeZone)
			FValue = SBXMLUtils.dateTimeToXMLString(value, FDateTimeFormat, (short)(-1000));
		else
			FValue = SBXMLUtils.dateTimeToXMLString(value, FDateTimeFormat);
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
		// Null and zero-length strings both count as empty.
		return (FValue != null ? FValue.length() : 0) == 0;
	}


	@Override
	public void loadFromXML(TElXMLDOMElement element)
	{
		// clear() runs before the null and name checks, so a failed load still leaves an empty
		// value.
		clear();
		if (element == null)
			throw new EElOfficeXMLParseError(734211, "No XML element available");
		if ((!(element instanceof TElXMLDOMElement)) || (system.fpc_unicodestr_compare_equal(element.getLocalName(), "date") != 0) || (system.fpc_unicodestr_compare_equal(element.getNamespaceURI(), "http://purl.org/dc/elements/1.1/") != 0))
			throw new EElOfficeXMLParseError(734210, "Invalid XML element");
		FXMLElement = element;
		FValue = SBXMLUtils.getStrictTextFromXMLElement(element);
	}

	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument document, TElXMLCustomFormatter formatter)
	{
		if (document == null)
			throw new EElOfficeXMLError(734212, "No XML document available");
		TElXMLDOMElement element = document.createElementNS("http://purl.org/dc/elements/1.1/", "date");
		FXMLElement = element;
		// An empty or null value produces an element with no text child.
		if ((FValue != null ? FValue.length() : 0) > 0)
			TElXMLCustomFormatter.appendText(TElXMLCustomFormatter.class, formatter, element, FValue, (short)0);
		return element;
	}

	public TElOfficeXMLDCDate()
	{
		super();
		FValue = SBXMLDefs.EmptyXMLString;
	}

	public TSBXMLDateTimeFormat getDateTimeFormat()
	{
		return FDateTimeFormat;
	}

	public void setDateTimeFormat(TSBXMLDateTimeFormat value)
	{
		FDateTimeFormat = value;
	}

	public boolean getIncludeTimeZone()
	{
		return FIncludeTimeZone;
	}

	public void setIncludeTimeZone(boolean value)
	{
		FIncludeTimeZone = value;
	}



	public static void fpc_init_typed_consts_helper()
	{
	}

	{
		// These defaults apply before any constructor body runs: the second-fraction date-time
		// format, with the time zone included.
		FValue = SBXMLDefs.EmptyXMLString;
		FDateTimeFormat = TSBXMLDateTimeFormat.xdfDateTimeWithSecondFraction;
		FIncludeTimeZone = true;
	}

	static
	{
		fpc_init_typed_consts_helper();
	}
}
