/*
 * Models the SAML metadata AdditionalMetadataLocation element: a namespace attribute held in
 * FNamespace plus a URI taken from the base element's text value. loadFromXML checks the incoming
 * element and reads the attribute. saveToXML builds a new element in the metadata namespace from
 * the same two values. Both write trace output to the global dumper when one is set with a nonzero
 * level.
 */
package obnorix.SAMLCommon;

import org.freepascal.rtl.system;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMAttr;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElSAMLAdditionalMetadataLocationElement extends TElSAMLElement 
{
    /**
     * Required on load: loadFromXML throws when the attribute is absent.
     */
    protected String FNamespace;

    public TElSAMLAdditionalMetadataLocationElement() {
        super();
        FNamespace = SBStrUtils.EmptyString;
    }

    /**
     * Releases only the namespace string; clear and Destroy both call it before their base
     * versions.
     */
    private final void cleanup()
    {
        String[] tempStringArray0 = new String[1];
        system.fpc_initialize_array_unicodestring(tempStringArray0, 0);
        tempStringArray0[0] = FNamespace;
        SBUtils.releaseString(tempStringArray0);
        FNamespace = tempStringArray0[0];
    }

    public void Destroy()
    {
        cleanup();
        super.Destroy();
    }

    /**
     * Delegates to the base element's text value; this class keeps no separate field for the URI.
     */
    public final String getURI()
    {
        return getTextValue();
    }

    public void clear()
    {
        cleanup();
        super.clear();
    }

    public void loadFromXML(TElXMLDOMElement element)
    {
        // Trace logging of the incoming markup happens only when a dumper exists, its level
        // ordinal is not 0 and the element is not null.
        TElDumper tempObject0 = SBDumper.Dumper;
        if (tempObject0 != null && element != null)
        {
            if (tempObject0.getLevel().fpcOrdinal() != 0)
            {
                String[] tempStringArray0 = new String[1];
                system.fpc_initialize_array_unicodestring(tempStringArray0, 0);
                tempStringArray0[0] = "";
                system.fpc_unicodestr_concat(tempStringArray0, "Element: ", element.getInnerXML());
                tempObject0.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLMetadata", "TElSAMLAdditionalMetadataLocationElement", "LoadFromXML", tempStringArray0[0]);
            }
        }
        // A null element fails with code 725003; a wrong local name or a missing namespace
        // attribute fails with 725009.
        if (element == null)
        {
            throw new EElSAMLError(725003, "No XML element available.");
        }
        if (system.fpc_unicodestr_compare_equal(element.getLocalName(), "AdditionalMetadataLocation") != 0)
        {
            throw new EElSAMLError(725009, "Invalid XML element.");
        }
        // clear runs before the element is stored, and the element stays stored even if the
        // namespace check below throws.
        clear();
        FXMLElement = element;
        TElXMLDOMNode tempObject1 = element.getAttributes().getNamedItem("namespace");
        if (tempObject1 == null)
        {
            throw new EElSAMLError(725009, "Invalid XML element.");
        }
        FNamespace = ((TElXMLDOMAttr) tempObject1).getValue();
    }

    public TElXMLDOMElement saveToXML(TElXMLDOMDocument document, TElXMLCustomFormatter format)
    {
        TElDumper tempObject0 = SBDumper.Dumper;
        if (tempObject0 != null && document != null)
        {
            if (tempObject0.getLevel().fpcOrdinal() != 0)
            {
                String[] tempStringArray0 = new String[1];
                system.fpc_initialize_array_unicodestring(tempStringArray0, 0);
                tempStringArray0[0] = "";
                system.fpc_unicodestr_concat(tempStringArray0, "Document: ", document.getInnerXML());
                tempObject0.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLMetadata", "TElSAMLAdditionalMetadataLocationElement", "SaveToXML", tempStringArray0[0]);
            }
        }
        // The namespace attribute is written here, and the URI is set as the element text.
        TElXMLDOMElement xmlElement = SBXMLSAMLCore.createElementNS(document, "urn:oasis:names:tc:SAML:2.0:metadata", "AdditionalMetadataLocation");
        xmlElement.setAttribute("namespace", FNamespace);
        xmlElement.setInnerXML(getURI());
        // The built element is logged as well, so one save can write two trace lines: the input
        // document and the result.
        TElDumper tempObject1 = SBDumper.Dumper;
        if (tempObject1 != null && xmlElement != null)
        {
            if (tempObject1.getLevel().fpcOrdinal() != 0)
            {
                String[] tempStringArray1 = new String[1];
                system.fpc_initialize_array_unicodestring(tempStringArray1, 0);
                tempStringArray1[0] = "";
                system.fpc_unicodestr_concat(tempStringArray1, "Result: ", xmlElement.getInnerXML());
                tempObject1.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLMetadata", "TElSAMLAdditionalMetadataLocationElement", "SaveToXML", tempStringArray1[0]);
            }
        }
        return xmlElement;
    }

    public String get_Namespace()
    {
        return FNamespace;
    }

    public void set_Namespace(String value)
    {
        // Stores the value unchecked; saveToXML writes it as the namespace attribute.
        FNamespace = value;
    }

    public static void initTypedConsts()
    {
    }

    static
    {
        initTypedConsts();
    }
}
