/*
 * Models a SAML 2.0 protocol StatusCode element as a Value string plus an optional nested code,
 * kept only as that child's Value in FSubValue. loadFromXML requires the local name StatusCode and
 * a Value attribute, then loads a child StatusCode in the protocol namespace into a temporary
 * instance just to read its Value. saveToXML reverses this, writing a nested StatusCode only when
 * FSubValue is not empty. Only one nested level survives a load, because the temporary instance
 * and its own sub value are discarded. Trace output goes to SBDumper.Dumper when it is set with a
 * nonzero level.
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

public class TElSAMLStatusCodeElement extends TElSAMLElement
{
    /**
     * Both fields start as SBStrUtils.EmptyString, and saveToXML compares FSubValue with that same
     * value to decide whether to write a child element.
     */
    protected String FValue = SBStrUtils.EmptyString;
    protected String FSubValue = SBStrUtils.EmptyString;

    public void Destroy() {
        cleanup();
        super.Destroy();
    }

    private void cleanup() {
        String[] t0 = new String[1];
        system.fpc_initialize_array_unicodestring(t0, 0);
        t0[0] /* FValue */ = this.FValue;
        SBUtils.releaseString(t0);
        this.FValue /* FValue */ = t0[0];
        String[] t1 = new String[1];
        system.fpc_initialize_array_unicodestring(t1, 0);
        t1[0] /* FSubValue */ = this.FSubValue;
        SBUtils.releaseString(t1);
        this.FSubValue /* FSubValue */ = t1[0];
    }

    /**
     * Any value that is not a TElSAMLStatusCodeElement is rejected before any state changes; then
     * the base copies its part, this object's strings are released, and Value and SubValue are
     * copied through the source's getters.
     */
    public void assign(TElSAMLElement value) {
        boolean typeMatches;
        if (value instanceof TElSAMLStatusCodeElement) {
            typeMatches = true;
        } else {
            typeMatches = false;
        }
        if (!(typeMatches)) {
            throw new EElSAMLError("Invalid type cast");
        }
        super.assign(value);
        cleanup();
        this.FValue /* FValue */ = ((TElSAMLStatusCodeElement)value).getValue();
        this.FSubValue /* FSubValue */ = ((TElSAMLStatusCodeElement)value).getSubValue();
    }

    public void clear() {
        cleanup();
        super.clear();
    }

    public void loadFromXML(TElXMLDOMElement Element) {
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && Element != null) {
            TElDumper dumper = SBDumper.Dumper;
            String[] msg = new String[1];
            system.fpc_initialize_array_unicodestring(msg, 0);
            msg[0] = "";
            system.fpc_unicodestr_concat(msg, "Element: ", Element.getInnerXML());
            dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLProtocol", "TElSAMLStatusCodeElement", "LoadFromXML", msg[0]);
        }
        if (Element == null) throw new EElSAMLError(725003, "No XML element available.");
        // Only the local name is compared, so a StatusCode in any namespace passes here; a nonzero
        // comparison result means the names differ and raises 725009.
        if (system.fpc_unicodestr_compare_equal(Element.getLocalName(), "StatusCode") != 0) throw new EElSAMLError(725009, "Invalid XML element.");
        // Clearing comes after both checks, so a wrong or null element leaves the current values
        // intact, but a missing Value attribute below is detected after the clear and leaves the
        // object cleared with FXMLElement already set.
        clear();
        super.FXMLElement = Element;
        TElXMLDOMNode attr = Element.getAttributes().getNamedItem("Value");
        if (attr != null) this.FValue /* FValue */ = ((TElXMLDOMAttr)attr).getValue(); else throw new EElSAMLError("Missing required attribute");

        TElSAMLStatusCodeElement subVal = null;
        // Unlike the check on the outer element, the child lookup requires the protocol namespace,
        // so a nested StatusCode in another namespace is ignored and FSubValue stays empty.
        TElXMLDOMElement sc = SBXMLSAMLCore.samlFindChildElement(Element, "StatusCode", "urn:oasis:names:tc:SAML:2.0:protocol");
        if (sc != null) {
            subVal = new TElSAMLStatusCodeElement();
            try {
                // The child is loaded by the same method, so a child without a Value attribute
                // makes the whole load throw; the finally block still frees the temporary
                // instance.
                subVal.loadFromXML(sc);
                // Example: the XML fragment StatusCode Value="A" containing StatusCode Value="B"
                // yields FValue "A" and FSubValue "B"; a third nested level would be read into the
                // temporary instance and then dropped.
                this.FSubValue /* FSubValue */ = subVal.getValue();
            } finally {
                Object[] t0 = new Object[1];
                t0[0] /* subval */ = subVal;
                SBUtils.freeAndNil(t0);
                subVal = (TElSAMLStatusCodeElement)t0[0];
            }
        }
    }

    public TElXMLDOMElement saveToXML(TElXMLDOMDocument Document, TElXMLCustomFormatter formatter) {
        TElXMLDOMElement result = null;
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && Document != null) {
            TElDumper dumper = SBDumper.Dumper;
            String[] msg = new String[1];
            system.fpc_initialize_array_unicodestring(msg, 0);
            msg[0] = "";
            system.fpc_unicodestr_concat(msg, "Document: ", Document.getInnerXML());
            dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLProtocol", "TElSAMLStatusCodeElement", "SaveToXML", msg[0]);
        }
        // The element is always written as StatusCode in the protocol namespace, and the Value
        // attribute is set even when FValue is empty.
        result = SBXMLSAMLCore.createElementNS(Document, "urn:oasis:names:tc:SAML:2.0:protocol", "StatusCode");
        result.setAttribute("Value", this.FValue /* FValue */);
        if ( !(SBStrUtils.stringEquals(this.FSubValue /* FSubValue */, SBStrUtils.EmptyString))) {
            // A temporary instance is reused to write the child; its own FSubValue stays
            // EmptyString, so the recursion stops after one level.
            TElSAMLStatusCodeElement subVal = new TElSAMLStatusCodeElement();
            try {
                subVal.setValue(this.FSubValue /* FSubValue */);
                result.appendChild(subVal.saveToXML(Document, formatter));
            } finally {
                Object[] t0 = new Object[1];
                t0[0] /* subval */ = subVal;
                SBUtils.freeAndNil(t0);
                subVal = (TElSAMLStatusCodeElement)t0[0];
            }
        }
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && result != null) {
            TElDumper dumper = SBDumper.Dumper;
            String[] msg = new String[1];
            system.fpc_initialize_array_unicodestring(msg, 0);
            msg[0] = "";
            system.fpc_unicodestr_concat(msg, "Result: ", result.getInnerXML());
            dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLProtocol", "TElSAMLStatusCodeElement", "SaveToXML", msg[0]);
        }
        return result;
    }

    public TElSAMLStatusCodeElement() {
    }

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }

    public String getSubValue()
    {
        return FSubValue;
    }

    public void setSubValue(String value)
    {
        FSubValue = value;
    }

    public String getValue()
    {
        return FValue;
    }

    public void setValue(String value)
    {
        FValue = value;
    }

}
