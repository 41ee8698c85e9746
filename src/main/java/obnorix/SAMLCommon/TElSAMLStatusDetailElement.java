/*
 * Models a SAML protocol StatusDetail element as a list of generic TElSAMLElement children.
 * loadFromXML wraps each element child in a new TElSAMLElement and skips text and other node
 * kinds; saveToXML writes StatusDetail in the protocol namespace and appends each item's saveToXML
 * output in list order. FList is created in the constructor and freed in Destroy. The list owns
 * its items: cleanup frees every listed item, so anything passed to addElement is freed on clear,
 * assign, load or Destroy, while removeElement takes an item out of the list without freeing it.
 */
package obnorix.SAMLCommon;

import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElSAMLStatusDetailElement extends TElSAMLElement
{
    protected ArrayList FList;

    /**
     * cleanup walks FList, so it must run before the list itself is freed.
     */
    public void Destroy() {
        cleanup();
        Object[] t0 = new Object[1];
        t0[0] /* FList */ = FList;
        SBUtils.freeAndNil(t0);
        FList = (ArrayList)t0[0];
        super.Destroy();
    }

    /**
     * The loop covers indexes 0 through count minus one, testing the bound after each free so the
     * last item is freed too; with 3 items _i is 2, items 0, 1 and 2 are freed and it stops at i =
     * 2, while an empty list gives _i = -1 and skips the body. Clearing afterwards drops the
     * references to the freed items.
     */
    private void cleanup() {
        int _i = FList.getCount() - 1;
        if (_i >= 0) {
            int i = 0;
            while (true) {
                Object[] t0 = new Object[1];
                TElSAMLElement elem = ((TElSAMLElement)FList.getItem(i));
                t0[0] /* elem */ = elem;
                SBUtils.freeAndNil(t0);
                elem = (TElSAMLElement)t0[0];
                if (_i <= i) break;
                i += 1;
            }
        }
        FList.clear();
    }

    /**
     * The copy is deep: each source item is copied into a new TElSAMLElement through assign, so
     * the two lists share no items, and every copy is a base TElSAMLElement whatever class the
     * source item had.
     */
    public void assign(TElSAMLElement value) {
        boolean typeMatches;
        if (value instanceof TElSAMLStatusDetailElement) typeMatches = true; else typeMatches = false;
        if (!(typeMatches)) throw new EElSAMLError("Invalid type cast");

        super.assign(value);
        cleanup();

        TElSAMLStatusDetailElement src = (TElSAMLStatusDetailElement)value;

        int _i = src.FList.getCount() - 1;
        if (_i >= 0) {
            int i = 0;
            while (true) {
                TElSAMLElement elem = new TElSAMLElement();
                elem.assign((((TElSAMLElement)src.FList.getItem(i))));
                FList.add_2(elem);
                if (_i <= i) break;
                i += 1;
            }
        }
    }

    public void clear() {
        cleanup();
        super.clear();
    }

    public TElSAMLElement getElement(int index)
    {
        TElSAMLElement result = null;
        // An out-of-range index returns null instead of throwing.
        if ( !((index >= 0) && (index < FList.getCount())) ) return null;
        result = (TElSAMLElement)(FList.getItem(index));
        return result;
    }

    public int getElementCount()
    {
        int result = 0;
        result = FList.getCount();
        return result;
    }

    public int addElement(TElSAMLElement element)
    {
        int result = 0;
        // The list takes ownership of the element, because cleanup frees every item still listed.
        result = FList.add_2(element);
        return result;
    }

    public void removeElement(int index)
    {
        // An out-of-range index is ignored without an error.
        if ( !((index >= 0) && (index < FList.getCount())) ) return;
        FList.removeAt(index);
    }

    public void loadFromXML(TElXMLDOMElement Element) {
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && Element != null) {
            TElDumper dumper = SBDumper.Dumper;
            String[] msg = new String[1];
            system.fpc_initialize_array_unicodestring(msg, 0);
            msg[0] = "";
            system.fpc_unicodestr_concat(msg, "Element: ", Element.getInnerXML());
            dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLProtocol", "TElSAMLStatusDetailElement", "LoadFromXML", msg[0]);
        }
        if (Element == null) throw new EElSAMLError(725003, "No XML element available.");
        // Only the local name is compared, so a StatusDetail in any namespace is accepted.
        if (system.fpc_unicodestr_compare_equal(Element.getLocalName(), "StatusDetail") != 0) throw new EElSAMLError(725009, "Invalid XML element.");
        clear();
        super.FXMLElement = Element;
        // Only direct children are walked; deeper content is handled by each child's own
        // loadFromXML.
        TElXMLDOMNode child = Element.getFirstChild();
        while (child != null) {
            if (child instanceof TElXMLDOMElement) {
                // Every element child becomes a base TElSAMLElement regardless of its name or
                // namespace.
                TElSAMLElement elem = new TElSAMLElement();
                elem.loadFromXML((TElXMLDOMElement)(child));
                this.FList.add_2(elem);
            }
            child = child.getNextSibling();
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
            dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLProtocol", "TElSAMLStatusDetailElement", "SaveToXML", msg[0]);
        }
        // The output element is always in the protocol namespace, even if the loaded one came from
        // elsewhere.
        result = SBXMLSAMLCore.createElementNS(Document, "urn:oasis:names:tc:SAML:2.0:protocol", "StatusDetail");

        int _i = FList.getCount() - 1;
        if (_i >= 0) {
            int i = 0;
            while (true) {
                // Children are appended in list order; an empty list yields an empty StatusDetail
                // element.
                result.appendChild(((TElSAMLElement)FList.getItem(i)).saveToXML(Document, formatter));
                if (_i <= i) break;
                i += 1;
            }
        }

        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && result != null) {
            TElDumper dumper = SBDumper.Dumper;
            String[] msg = new String[1];
            system.fpc_initialize_array_unicodestring(msg, 0);
            msg[0] = "";
            system.fpc_unicodestr_concat(msg, "Result: ", result.getInnerXML());
            dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLProtocol", "TElSAMLStatusDetailElement", "SaveToXML", msg[0]);
        }
        return result;
    }

    public TElSAMLStatusDetailElement() {
        super();
        FList = new ArrayList();

    }

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }
}
