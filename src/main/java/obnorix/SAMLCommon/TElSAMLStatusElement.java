/*
 * Holds a SAML status, made of a required status code plus an optional message and detail, and
 * converts it to and from XML DOM elements. loadFromXML clears the current children and records
 * the source element. It then builds each child object from the matching child element and lets
 * that child parse it. saveToXML does the reverse: it asks each present child for its own element
 * and appends them in the order code, message, detail. This instance owns the three child objects,
 * and assign, clear and Destroy release them through cleanup before they are replaced or dropped.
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
 * Represents the basic SAML status element functionality.
 */

public class TElSAMLStatusElement extends TElSAMLElement
{
    /**
     * Must be set before saveToXML; loadFromXML either fills it or throws.
     */
    protected TElSAMLStatusCodeElement FStatusCode;
    protected TElSAMLStatusDetailElement FStatusDetail;
    protected TElSAMLStatusMessageElement FStatusMessage;
    
    @Override
    public void Destroy()
    {
        cleanup();
        super.Destroy();
    }
    
    private void cleanup()
    {
        // Each field goes into a one-element array so the helper can replace the reference, and
        // the field is then read back from that array.
        Object[] tempVar = new Object[]{FStatusCode};
        SBUtils.freeAndNil(tempVar);
        FStatusCode = (TElSAMLStatusCodeElement) tempVar[0];
        Object[] tempVar1 = new Object[]{FStatusMessage};
        SBUtils.freeAndNil(tempVar1);
        FStatusMessage = (TElSAMLStatusMessageElement) tempVar1[0];
        Object[] tempVar2 = new Object[]{FStatusDetail};
        SBUtils.freeAndNil(tempVar2);
        FStatusDetail = (TElSAMLStatusDetailElement) tempVar2[0];
    }
    
    @Override
    public void assign(TElSAMLElement Element)
    {
        // The type check runs first, so a wrong element type throws before any state here or in
        // the base class is touched.
        if (!(Element instanceof TElSAMLStatusElement))
            throw new EElSAMLError("Invalid type cast");
        
        super.assign(Element);
        // Children are released and then rebuilt as new objects filled by assign, so this object
        // does not share child instances with the source; a child that is null in the source stays
        // null here.
        cleanup();
        TElSAMLStatusElement El = (TElSAMLStatusElement) Element;
        
        if (El.getStatusCode() != null)
        {
            FStatusCode = new TElSAMLStatusCodeElement();
            FStatusCode.assign(El.getStatusCode());
        }
        
        if (El.getStatusMessage() != null)
        {
            FStatusMessage = new TElSAMLStatusMessageElement();
            FStatusMessage.assign(El.getStatusMessage());
        }
        
        if (El.getStatusDetail() != null)
        {
            FStatusDetail = new TElSAMLStatusDetailElement();
            FStatusDetail.assign(El.getStatusDetail());
        }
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
        // Tracing runs only when a dumper exists and its level ordinal is nonzero, and only then
        // is the inner XML text built.
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && 
        (Element != null))
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLProtocol", 
            "TElSAMLStatusElement", "LoadFromXML", "Element: "+Element.getInnerXML());
        
        if (Element == null)
            throw new EElSAMLError(725003, "No XML element available.");
        
        // Only the local name is compared, so a Status element in any namespace passes this check.
        if (system.fpc_unicodestr_compare_equal(Element.getLocalName(), "Status") != 0)
            throw new EElSAMLError(725009, "Invalid XML element.");
        
        clear();
        FXMLElement = Element;
        
        // The status code is searched in the 2.0, then 1.1, then 1.0 protocol namespace, and the
        // first match wins. For example, a 1.1 Status whose StatusCode is in the 1.1 namespace
        // loads here, but its StatusMessage would not, because message and detail are looked up
        // only in 2.0.
        TElXMLDOMElement XMLStatusCode = SBXMLSAMLCore.samlFindChildElement(Element, "StatusCode",
        "urn:oasis:names:tc:SAML:2.0:protocol");
        if (XMLStatusCode == null)
            XMLStatusCode = SBXMLSAMLCore.samlFindChildElement(Element, "StatusCode",
            "urn:oasis:names:tc:SAML:1.1:protocol");
        if (XMLStatusCode == null)
            XMLStatusCode = SBXMLSAMLCore.samlFindChildElement(Element, "StatusCode",
            "urn:oasis:names:tc:SAML:1.0:protocol");
        
        // A missing status code is reported with the same error code as a wrong element name.
        if (XMLStatusCode == null)
            throw new EElSAMLError(725009, "Invalid XML element.");
        
        FStatusCode = new TElSAMLStatusCodeElement();
        FStatusCode.loadFromXML(XMLStatusCode);
        
        TElXMLDOMElement XMLStatusMessage = SBXMLSAMLCore.samlFindChildElement(Element, 
        "StatusMessage", "urn:oasis:names:tc:SAML:2.0:protocol");
        if (XMLStatusMessage != null)
        {
            FStatusMessage = new TElSAMLStatusMessageElement();
            FStatusMessage.loadFromXML(XMLStatusMessage);
        }
        
        TElXMLDOMElement XMLStatusDetail = SBXMLSAMLCore.samlFindChildElement(Element, 
        "StatusDetail", "urn:oasis:names:tc:SAML:2.0:protocol");
        if (XMLStatusDetail != null)
        {
            FStatusDetail = new TElSAMLStatusDetailElement();
            FStatusDetail.loadFromXML(XMLStatusDetail);
        }
    }
    
    @Override
    public TElXMLDOMElement saveToXML(TElXMLDOMDocument Document, TElXMLCustomFormatter Formatter)
    {
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && 
        (Document != null))
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLProtocol", 
            "TElSAMLStatusElement", "SaveToXML", "Document: "+Document.getInnerXML());
        TElXMLDOMElement el;
        // Output always uses the 2.0 protocol namespace, whichever namespace the status was loaded
        // from.
        el = SBXMLSAMLCore.createElementNS(Document, "urn:oasis:names:tc:SAML:2.0:protocol", "Status");
        // Unlike message and detail, the status code is not null-checked before it is used.
        el.appendChild(FStatusCode.saveToXML(Document, Formatter));
        if (FStatusMessage != null)
            el.appendChild(FStatusMessage.saveToXML(Document, Formatter));
        if (FStatusDetail != null)
            el.appendChild(FStatusDetail.saveToXML(Document, Formatter));
        
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (el !=
             null))
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLProtocol", 
            "TElSAMLStatusElement", "SaveToXML", "Result: "+el.getInnerXML());
        return el;
    }
    
    public static void fpc_init_typed_consts_helper()
    {}
    
    public TElSAMLStatusCodeElement getStatusCode()
    {
        return FStatusCode;
    }
    
    public TElSAMLStatusDetailElement getStatusDetail()
    {
        return FStatusDetail;
    }
    
    public TElSAMLStatusMessageElement getStatusMessage()
    {
        return FStatusMessage;
    }
    
    /**
     * Setters store the given reference as is, so that object becomes a child that cleanup later
     * passes to freeAndNil.
     */
    public void setStatusCode(TElSAMLStatusCodeElement value)
    {
        FStatusCode = value;
    }
    
    public void setStatusDetail(TElSAMLStatusDetailElement value)
    {
        FStatusDetail = value;
    }
    
    public void setStatusMessage(TElSAMLStatusMessageElement value)
    {
        FStatusMessage = value;
    }
    
    static
    {
        fpc_init_typed_consts_helper();
    }
}
