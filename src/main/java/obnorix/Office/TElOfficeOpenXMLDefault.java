/*
 * Represents one Default entry of an Office Open XML content-types document, which maps a file
 * extension to a content type. loadFromXML clears both values, checks that the element is a
 * Default in the content-types namespace and reads the Extension and ContentType attributes.
 * saveToXML creates a new Default element and writes both attributes back. The setters raise the
 * inherited modified flag.
 */
package obnorix.Office;

import org.freepascal.rtl.system;

import obnorix.Base.SBUtils;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElOfficeOpenXMLDefault
	extends TElOfficeOpenXMLElement
{
	public TElOfficeOpenXMLDefault()
	{
	}


	String FExtension = SBXMLDefs.EmptyXMLString;
	
	String FContentType = SBXMLDefs.EmptyXMLString;
	public void clear ()
    {
        super.clear();
        FExtension = SBXMLDefs.EmptyXMLString;
        FContentType = SBXMLDefs.EmptyXMLString;
    }

	
    /**
     * Releases both strings through one-element arrays so that releaseString can replace each
     * slot, writes the slot back to the field, then runs the inherited teardown.
     */
    public void Destroy ()
    {
        String[] stackvar_0 = new String[1];
        system.fpc_initialize_array_unicodestring(stackvar_0, 0);
        stackvar_0[0] = FExtension;
        SBUtils.releaseString(stackvar_0);
        FExtension = stackvar_0[0];
        stackvar_0 = new String[1];
        system.fpc_initialize_array_unicodestring(stackvar_0, 0);
        stackvar_0[0] = FContentType;
        SBUtils.releaseString(stackvar_0);
        FContentType = stackvar_0[0];
        super.Destroy();
    }

	
	public void loadFromXML (TElXMLDOMElement element)
	{
		// Errors 734211 (null element) and 734210 (wrong name or namespace) are thrown after
		// clear, so the previous values are already gone.
		clear();
		if (element == null)
			throw new EElOfficeXMLParseError(734211, "No XML element available");
		
		if ((!(element instanceof TElXMLDOMElement)) || (system.fpc_unicodestr_compare_equal(element.getLocalName(), "Default") != 0) || (system.fpc_unicodestr_compare_equal(element.getNamespaceURI(), "http://schemas.openxmlformats.org/package/2006/content-types") != 0))
			throw new EElOfficeXMLParseError(734210, "Invalid XML element");
		
		FXMLElement = element;
		// Attribute values are taken exactly as getAttribStrings returns them, with no check that
		// either attribute is present or non-empty.
		FExtension = element.getAttribStrings("Extension");
		FContentType = element.getAttribStrings("ContentType");
	}

	
	/**
	 * Stores the new element as the backing element in place of any loaded one, and writes both
	 * attributes even when they are empty, unlike the core properties, which omit empty values.
	 */
	public TElXMLDOMElement saveToXML (TElXMLDOMDocument doc, TElXMLCustomFormatter formatter)
	{
		if (doc == null)
			throw new EElOfficeXMLError(734212, "No XML document available");
		
		TElXMLDOMElement item = doc.createElementNS("http://schemas.openxmlformats.org/package/2006/content-types", "Default");
		FXMLElement = item;
		item.setAttribStrings("Extension", FExtension);
		item.setAttribStrings("ContentType", FContentType);
		return item;
	}

	
	public final void setContentType (String Value)
	{
		FContentType = Value;
		FModified = true;
	}

	
	public final void setExtension (String Value)
	{
		FExtension = Value;
		FModified = true;
	}

	
	public static void fpc_init_typed_consts_helper ()
	{
	}

	static
	{
		fpc_init_typed_consts_helper();
	}

	/**
	 * <p>The file type's content type as defined in the Office OOXML specification.</p>
	 */
	public String getContentType()
	{
		return FContentType;
	}

	/**
	 * <p>The content type's file type as defined in the Office OOXML specification.</p>
	 */
	public String getExtension()
	{
		return FExtension;
	}

}
