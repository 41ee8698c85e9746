/*
 * Adds to an endpoint a required integer index and an optional isDefault flag. loadFromXML lets
 * the base endpoint read its part, then requires an index attribute, throwing EElSAMLError 725009
 * when it is absent, and reads isDefault only when present. saveToXML always writes index and
 * writes isDefault only while FUseDefault is set, so a flag absent on load stays absent on save.
 */
package obnorix.SAMLCommon;

import org.freepascal.rtl.system;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMAttr;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElSAMLIndexedEndpointType extends TElSAMLEndpointType
{
    /**
     * -1 until loaded or set; saveToXML writes it unchanged, so an unset index is written as
     * index="-1".
     */
    protected int FIndex = -1;
    protected boolean FIsDefault = false;
    /**
     * Gates output of isDefault; set by loadFromXML only when the attribute exists.
     */
    protected boolean FUseDefault = false;
    /**
     * Within this class it is only read and written through its accessors and reset by clear().
     */
    protected boolean FExplicitIndex = false;

    static
    {
        fpc_init_typed_consts_helper();
    }

    public TElSAMLIndexedEndpointType()
    {

    }

    @Override
    public void Destroy()
    {
        super.Destroy();
    }

    @Override
    public void clear()
    {
        // Restores the constructor defaults before the base endpoint clears its own fields.
        FIndex = -1;
        FIsDefault = false;
        FUseDefault = false;
        FExplicitIndex = false;
        super.clear();
    }

    @Override
    public void loadFromXML(TElXMLDOMElement Element)
    {
        super.loadFromXML(Element);
        TElXMLDOMNode AttrNode = Element.getAttributes().getNamedItem("index");
        if (AttrNode == null)
            throw new EElSAMLError(725009, "Invalid XML element.");
        
        // The attribute text is converted with SBStrUtils.strToInt, for example "0" becomes 0.
        FIndex = SBStrUtils.strToInt(((TElXMLDOMAttr)(AttrNode)).getValue());
        AttrNode = Element.getAttributes().getNamedItem("isDefault");
        if (AttrNode != null)
        {
            FIsDefault = SBXMLSAMLCore.xmlStrToBool(((TElXMLDOMAttr)(AttrNode)).getValue());
            FUseDefault = true;
        }

    }

    @Override
    public TElXMLDOMElement saveToXML(TElXMLDOMDocument Document, TElXMLCustomFormatter Format)
    {
        TElXMLDOMElement Result = null;
        Result = super.saveToXML(Document, Format);
        Result.setAttribute("index", SBStrUtils.intToStr(FIndex));
        if (FUseDefault)
            Result.setAttribute("isDefault", SBXMLSAMLCore.boolToXMLStr(FIsDefault));
        
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && Result != null)
        {
            String[] message = new String[1];
            system.fpc_initialize_array_unicodestring(message, 0);
            message[0] = "";
            system.fpc_unicodestr_concat(message, "Result: ", Result.getInnerXML());
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLMetadata", "TElSAMLIndexedEndpointType", "SaveToXML", message[0]);
        }
        
        return Result;
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    public boolean getExplicitIndex()
    {
        return FExplicitIndex;
    }

    public boolean getIsDefault()
    {
        return FIsDefault;
    }

    public boolean getUseDefault()
    {
        return FUseDefault;
    }

    public int get_Index()
    {
        return FIndex;
    }

    public void setExplicitIndex(boolean value)
    {
        FExplicitIndex = value;
    }

    public void setIsDefault(boolean value)
    {
        FIsDefault = value;
    }

    public void setUseDefault(boolean value)
    {
        FUseDefault = value;
    }

    public void set_Index(int value)
    {
        FIndex = value;
    }

}
