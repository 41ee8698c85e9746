/*
 * Models one Override entry of an Open XML content-types part, which pairs a part name with a
 * content type. loadFromXML reads the two attributes from a matching element, and saveToXML writes
 * them into a new element. The setters mark the object modified. Both strings start empty, and
 * clear resets them to empty.
 */
package obnorix.Office;

import org.freepascal.rtl.system;

import obnorix.Base.SBUtils;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElOfficeOpenXMLOverride extends TElOfficeOpenXMLElement
{
    String FContentType;
    String FPartName;

    @Override
    public  void clear()
    {
        super.clear();
        FContentType = SBXMLDefs.EmptyXMLString;
        FPartName = SBXMLDefs.EmptyXMLString;
    }

    @Override
    public void Destroy()
    {
        String[] tmpRefParam0 = new String[]{FPartName};
        SBUtils.releaseString(tmpRefParam0);
        FPartName = tmpRefParam0[0];
        String[] tmpRefParam1 = new String[]{FContentType};
        SBUtils.releaseString(tmpRefParam1);
        FContentType = tmpRefParam1[0];
        super.Destroy();
    }

    @Override
    public  void loadFromXML(TElXMLDOMElement value)
    {
        // Clearing first means a rejected element leaves both fields empty rather than holding a
        // previous value.
        clear();
        if (value == null)
            throw new EElOfficeXMLParseError(734211, "No XML element available");

        // Both the local name Override and the content-types namespace must match; a nonzero
        // compare result means they differ.
        if (!(value instanceof TElXMLDOMElement) || 
            system.fpc_unicodestr_compare_equal(value.getLocalName(), "Override") != 0 ||
            system.fpc_unicodestr_compare_equal(value.getNamespaceURI(), "http://schemas.openxmlformats.org/package/2006/content-types") != 0)
            throw new EElOfficeXMLParseError(734210, "Invalid XML element");

        // The element is kept as the backing node before its attributes are read.
        FXMLElement = value;
        FPartName = value.getAttribStrings("PartName");
        FContentType = value.getAttribStrings("ContentType");
    }

    @Override
    public  TElXMLDOMElement saveToXML(TElXMLDOMDocument value, TElXMLCustomFormatter msg)
    {
        if (value == null)
            throw new EElOfficeXMLError(734212, "No XML document available");

        // Each call creates a new element and makes it the backing node; FModified is left
        // unchanged.
        TElXMLDOMElement tmpRefParam0 = value.createElementNS("http://schemas.openxmlformats.org/package/2006/content-types", 
            "Override");
        FXMLElement = tmpRefParam0;
        tmpRefParam0.setAttribStrings("PartName", FPartName);
        tmpRefParam0.setAttribStrings("ContentType", FContentType);
        return tmpRefParam0;
    }

    public final void setContentType(String value)
    {
        // Marks the object modified even when the value is unchanged.
        FContentType = value;
        FModified = true;
    }

    public final void setPartName(String value)
    {
        FPartName = value;
        FModified = true;
    }

    static
    {
        fpc_init_typed_consts_helper();
    }

    public String getContentType()
    {
        return FContentType;
    }

    public String getPartName()
    {
        return FPartName;
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    public TElOfficeOpenXMLOverride()
    {
        FContentType = SBXMLDefs.EmptyXMLString;
        FPartName = SBXMLDefs.EmptyXMLString;
    }

}
