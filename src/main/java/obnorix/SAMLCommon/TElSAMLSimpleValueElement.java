/*
 * Holds one XML element's local name, namespace URI and raw inner XML as three strings, so an
 * arbitrary element can be read and written back without interpreting its content. loadFromXML
 * clears the object, keeps the source element in the inherited FXMLElement and copies the three
 * strings; saveToXML rebuilds an element from them through SBXMLSAMLCore.createElementNS and
 * setInnerXML. The accessors let a caller fill the strings directly before saving. Trace output
 * goes to the shared SBDumper.Dumper only when it is set and its level ordinal is nonzero.
 */
package obnorix.SAMLCommon;

import org.freepascal.rtl.system;

import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElSAMLSimpleValueElement extends TElSAMLElement
{
    protected String FTagName;
    protected String FTagNamespace;
    protected String FTagContent;

    public void Destroy() {
        cleanup();
        super.Destroy();
    }

    /**
     * Each string field is placed in a one-element array, passed to SBUtils.releaseString as a
     * by-reference argument, and whatever that call leaves in the slot is written back; clear and
     * Destroy both run this before the base class does its part.
     */
    private void cleanup() {
        String[] t0 = new String[1];
        system.fpc_initialize_array_unicodestring(t0, 0);
        t0[0] /* FTagName */ = this.FTagName;
        SBUtils.releaseString(t0);
        this.FTagName /* FTagName */ = t0[0];
        String[] t1 = new String[1];
        system.fpc_initialize_array_unicodestring(t1, 0);
        t1[0] /* FTagNamespace */ = this.FTagNamespace;
        SBUtils.releaseString(t1);
        this.FTagNamespace /* FTagNamespace */ = t1[0];
        String[] t2 = new String[1];
        system.fpc_initialize_array_unicodestring(t2, 0);
        t2[0] /* FTagContent */ = this.FTagContent;
        SBUtils.releaseString(t2);
        this.FTagContent /* FTagContent */ = t2[0];
    }

    public void clear() {
        cleanup();
        super.clear();
    }

    public void loadFromXML(TElXMLDOMElement element) {
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && element != null) {
            TElDumper dumper = SBDumper.Dumper;
            String[] msg = new String[1];
            system.fpc_initialize_array_unicodestring(msg, 0);
            msg[0] = "";
            system.fpc_unicodestr_concat(msg, "Element: ", element.getInnerXML());
            dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLCore", "TElSAMLSimpleValueElement", "LoadFromXML", msg[0]);
        }
        // The trace above already skips a null element, so this check is the first place a null
        // element fails, with code 725003, before any state is cleared.
        if (element == null) throw new EElSAMLError(725003, "No XML element available.");
        // No local name or namespace is checked, so any element is accepted; clearing first drops
        // the previous strings before the new ones are copied in.
        clear();
        super.FXMLElement = element;
        this.FTagName /* FTagName */ = element.getLocalName();
        // Child markup is kept as text rather than parsed into objects, and saveToXML hands the
        // same text back to setInnerXML.
        this.FTagContent /* FTagContent */ = element.getInnerXML();
        this.FTagNamespace /* FTagNamespace */ = element.getNamespaceURI();
    }

    public TElXMLDOMElement saveToXML(TElXMLDOMDocument document, TElXMLCustomFormatter formatter) {
        TElXMLDOMElement result = null;
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && document != null) {
            TElDumper dumper = SBDumper.Dumper;
            String[] msg = new String[1];
            system.fpc_initialize_array_unicodestring(msg, 0);
            msg[0] = "";
            system.fpc_unicodestr_concat(msg, "Document: ", document.getInnerXML());
            dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLCore", "TElSAMLSimpleValueElement", "SaveToXML", msg[0]);
        }
        // The element is built only from the three stored strings, so whatever loadFromXML read or
        // the setters supplied is written; the formatter argument is not used here.
        result = SBXMLSAMLCore.createElementNS(document, this.FTagNamespace /* FTagNamespace */, this.FTagName /* FTagName */);
        result.setInnerXML(this.FTagContent /* FTagContent */);
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && result != null) {
            TElDumper dumper = SBDumper.Dumper;
            String[] msg = new String[1];
            system.fpc_initialize_array_unicodestring(msg, 0);
            msg[0] = "";
            system.fpc_unicodestr_concat(msg, "Result: ", result.getInnerXML());
            dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLCore", "TElSAMLSimpleValueElement", "SaveToXML", msg[0]);
        }
        return result;
    }

    public TElSAMLSimpleValueElement() {
    }

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }

    public String getTagContent()
    {
        return FTagContent;
    }

    public void setTagContent(String value)
    {
        FTagContent = value;
    }

    public String getTagName()
    {
        return FTagName;
    }

    public void setTagName(String value)
    {
        FTagName = value;
    }

    public String getTagNamespace()
    {
        return FTagNamespace;
    }

    public void setTagNamespace(String value)
    {
        FTagNamespace = value;
    }

}
