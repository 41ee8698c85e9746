/*
 * Models a SAML SubjectLocality element that holds two optional string attributes, Address and
 * DNSName. loadFromXML validates the element, resets both fields through clear, then copies
 * whichever attributes are present. saveToXML creates the element and writes back only the fields
 * that are not empty. The strings are released in cleanup, which both clear and Destroy use.
 */
package obnorix.SAMLCommon;

import org.freepascal.rtl.system;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMAttr;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElSAMLSubjectLocalityElement extends TElSAMLElement
{
    protected String FAddress;
    protected String FDNSName;

    static
    {
        fpc_init_typed_consts_helper();
    }
    
    public String getAddress()
    {
        return FAddress;
    }
    
    public String getDNSName()
    {
        return FDNSName;
    }
    
    public void setAddress(String Value)
    {
    	FAddress = Value;
    }
    
    public void setDNSName(String Value)
    {
    	FDNSName = Value;
    }

    private void cleanup()
    {
        // releaseString receives a holder array so it can replace the string, and the result is
        // copied back into each field.
        String[] addressHolder = {FAddress};
        SBUtils.releaseString(addressHolder);
        FAddress = addressHolder[0];
        String[] dnsNameHolder = {FDNSName};
        SBUtils.releaseString(dnsNameHolder);
        FDNSName = dnsNameHolder[0];
    }
    
    
    public void Destroy()
    {
        cleanup();
        super.Destroy();
    }
    
    public void clear()
    {
        cleanup();
        super.clear();
    }
    
    
    public void loadFromXML(TElXMLDOMElement el)
    {
        TElXMLDOMNode node;

        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && el != null)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", 
                    "SAMLCommon", "SBXMLSAMLCore", "TElSAMLSubjectLocalityElement",
                    "LoadFromXML", "Element: " + el.getInnerXML());

        if (el == null)
            throw new EElSAMLError(725003, "No XML element available.");

        // Only the local name is checked, so a SubjectLocality element in any namespace is
        // accepted.
        if (system.fpc_unicodestr_compare_equal(el.getLocalName(), "SubjectLocality") != 0)
            throw new EElSAMLError(725009, "Invalid XML element.");

        // Resetting first means an attribute missing from this element leaves its field as cleanup
        // left it, not as a previous load set it.
        clear();
        FXMLElement = el;

        node = el.getAttributes().getNamedItem("Address");
        // A null lookup means the attribute is absent, so the field is left untouched and each
        // attribute is optional.
        if (node != null)
            FAddress = ((TElXMLDOMAttr) node).getValue();

        node = el.getAttributes().getNamedItem("DNSName");

        if (node != null)
            FDNSName = ((TElXMLDOMAttr) node).getValue();
    }
    
    
    public TElXMLDOMElement saveToXML(TElXMLDOMDocument doc, TElXMLCustomFormatter fmtr)
    {
        TElXMLDOMElement result;

        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && doc != null)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", 
                    "SAMLCommon", "SBXMLSAMLCore", "TElSAMLSubjectLocalityElement",
                    "SaveToXML", "Document: " + doc.getInnerXML());

        // The element is always created in the SAML 2.0 assertion namespace, whatever namespace
        // was used on load.
        result = SBXMLSAMLCore.createElementNS(doc, "urn:oasis:names:tc:SAML:2.0:assertion", "SubjectLocality");

        // An attribute is written only when its field differs from SBStrUtils.EmptyString. A field
        // equal to it is omitted from the output instead of being written as an empty attribute.
        if (system.fpc_unicodestr_compare_equal(FAddress, SBStrUtils.EmptyString) != 0)
            result.setAttribute("Address", FAddress);
        if (system.fpc_unicodestr_compare_equal(FDNSName, SBStrUtils.EmptyString) != 0)
            result.setAttribute("DNSName", FDNSName);

        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && result != null)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", 
                    "SAMLCommon", "SBXMLSAMLCore", "TElSAMLSubjectLocalityElement",
                    "SaveToXML", "Result: " + result.getInnerXML());

        return result;
    }
    
    
    public static void fpc_init_typed_consts_helper()
    {
    }
    
}
