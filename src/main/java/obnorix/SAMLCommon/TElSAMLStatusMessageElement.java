/*
 * Holds the text of a SAML status message and converts it to and from a StatusMessage XML element.
 * loadFromXML checks the element's local name, clears the current text and takes the element's
 * text content. saveToXML writes the stored text into a new element in the 2.0 protocol namespace.
 * Whenever assign, clear or Destroy replaces or discards the string, it is first released through
 * cleanup.
 */
package obnorix.SAMLCommon;

import org.freepascal.rtl.system;

import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

/**
 * Represents the basic SAML status message element functionality.
 */

public class TElSAMLStatusMessageElement extends TElSAMLElement
{
    protected String FStatusMessage;
    
    @Override
    public void Destroy()
    {
        cleanup();
        super.Destroy();
    }
    
    private void cleanup()
    {
        // The string goes through a one-element array, initialized first, so the release helper
        // can replace it; the field then takes back whatever the array holds.
        String[] tempVar = new String[1];
        system.fpc_initialize_array_unicodestring(tempVar, 0);
        tempVar[0] = FStatusMessage;
        SBUtils.releaseString(tempVar);
        FStatusMessage = tempVar[0];
    }
    
    @Override
    public void assign(TElSAMLElement Element)
    {
        // The type check comes first, so a wrong element throws before base or local state
        // changes; copying the text by reference is enough because Java strings are immutable.
        if (!(Element instanceof TElSAMLStatusMessageElement))
            throw new EElSAMLError("Invalid type cast");
        
        super.assign(Element);
        cleanup();
        FStatusMessage = ((TElSAMLStatusMessageElement) Element).getStatusMessage();
    }
    
    @Override
    public void clear()
    {
        cleanup();
        super.clear();
    }
    
    @Override
    public void loadFromXML(TElXMLDOMElement Element)
    {
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && 
        (Element != null))
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLProtocol", 
            "TElSAMLStatusMessageElement", "LoadFromXML", "Element: "+Element.getInnerXML());
        
        if (Element == null)
            throw new EElSAMLError(725003, "No XML element available.");
        
        // Only the local name is compared; the element's namespace is not checked.
        if (system.fpc_unicodestr_compare_equal(Element.getLocalName(), "StatusMessage") != 0)
            throw new EElSAMLError(725009, "Invalid XML element.");
        
        clear();
        // The source element is recorded only after clear() has reset the stored text and base
        // state.
        FXMLElement = Element;
        
        // The element's text content becomes the message, with no trimming or other change here.
        FStatusMessage = Element.getTextContent();
    }
    
    @Override
    public TElXMLDOMElement saveToXML(TElXMLDOMDocument Document, TElXMLCustomFormatter Formatter)
    {
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && 
        (Document != null))
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLProtocol", 
            "TElSAMLStatusMessageElement", "SaveToXML", "Document: "+Document.getInnerXML());
        TElXMLDOMElement el;
        el = SBXMLSAMLCore.createElementNS(Document, "urn:oasis:names:tc:SAML:2.0:protocol", "StatusMessage");
        // The stored text is written as is; if it was never set, the field's current value,
        // possibly null, is passed on.
        el.setTextContent(FStatusMessage);
        
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (el !=
             null))
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLProtocol", 
            "TElSAMLStatusMessageElement", "SaveToXML", "Result: "+el.getInnerXML());
        return el;
    }
    
    public String getStatusMessage()
    {
        return FStatusMessage;
    }
    
    public void setStatusMessage(String value)
    {
        FStatusMessage = value;
    }
    
    public static void fpc_init_typed_consts_helper()
    {}
    
    static
    {
        fpc_init_typed_consts_helper();
    }
}
