/*
 * Holds a list of references, an optional Id, and the DOM element it was last read from or written
 * to, and converts between that state and a ds:Manifest element. loadFromXML clears everything,
 * checks the element, then builds one TElXMLReference per matching Reference child in document
 * order. saveToXML does the reverse, adding an Id attribute and appending each reference through
 * the formatter.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.system;

import obnorix.Base.SBUtils;
import obnorix.XML.EElXMLSecurityError;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElXMLManifest extends TElXMLReferenceList
{

    /**
     * A collection of references.
     * Class:        TElXMLManifest
     * <p>
     * The TElXMLManifest class implements a Manifest element within the
     * XML Signature specification.
     */

    protected String FID;
    /**
     * Element last loaded or produced. clear and Destroy reset it to null, and both loadFromXML
     * and saveToXML overwrite it.
     */
    protected TElXMLDOMElement FXMLElement;

    public TElXMLManifest() {
        super();
        FID = SBXMLDefs.EmptyXMLString;
        FXMLElement = null;
    }

    public void clear() {
        super.clear();
        FID = SBXMLDefs.EmptyXMLString;
        FXMLElement = null;
    }

    public void Destroy() {
        // The Id goes through a one-slot array so SBUtils.releaseString can act on the field by
        // reference, and the result is written back before the ancestor Destroy runs.
        String[] idHolder = new String[1];
        system.fpc_initialize_array_unicodestring(idHolder, 0);
        idHolder[0] = FID;
        SBUtils.releaseString(idHolder);
        FID = idHolder[0];
        FXMLElement = null;
        super.Destroy();
    }

    public void setID(String newValue) {
        FID = newValue;
    }

    public void setXMLElement(TElXMLDOMElement newValue) {
        FXMLElement = newValue;
    }

    public String getID() {
        return FID;
    }

    public TElXMLDOMElement getXMLElement() {
        return FXMLElement;
    }

    public final boolean isEmpty() {
        // A null Id counts as length 0, so the manifest is empty only with no Id and a count of 0
        // or less; any non-empty Id makes it non-empty whatever the references.
        if ((FID == null ? 0 : FID.length()) == 0)
        {
            long temp = getCount();

            return (temp <= 0);
        }

        return false;
    }

    public final void loadFromXML(TElXMLDOMElement elem) {
        // The list is cleared before validation, so a rejected element leaves an empty manifest
        // with no Id and no element.
        clear();
        if (elem != null) {
            // check if tag and namespace matches
            if ((system.fpc_unicodestr_compare_equal(elem.getLocalName(), "Manifest") != 0) ||
                    ((system.fpc_unicodestr_compare_equal(elem.getNamespaceURI(), "http://www.w3.org/2000/09/xmldsig#") != 0) &&
                            (system.fpc_unicodestr_compare_equal(elem.getPrefix(), "ds") != 0))) {
                // Reached when the local name is not Manifest, or when the namespace is not the
                // XML Signature URI and the prefix is not ds; either the namespace or a ds prefix
                // alone is enough.
                throw new EElXMLSecurityError(725009, "Invalid XML element: expected %s:%s element", "ds", "Manifest");
            }

            FXMLElement = elem;

            TElXMLDOMNode node = elem.getFirstChild();
            while (node != null) {
                // Only element nodes (type 1) are examined; text, comments and elements other than
                // Reference are skipped without error.
                if (node.getNodeType() == 1) {
                    // load each ds:Reference child element
                    if ((system.fpc_unicodestr_compare_equal(node.getLocalName(), "Reference") == 0) && ((system.fpc_unicodestr_compare_equal(node.getNamespaceURI(), "http://www.w3.org/2000/09/xmldsig#") == 0) ||
                            (system.fpc_unicodestr_compare_equal(node.getPrefix(), "ds") == 0))) {
                        // The reference is added before it parses its element, so if its
                        // loadFromXML throws it stays in the list.
                        TElXMLReference elref = new TElXMLReference();
                        add(elref);
                        elref.loadFromXML((TElXMLDOMElement) (node));
                    }

                }
                node = node.getNextSibling();
            }
        } else {
            throw new EElXMLSecurityError(725006, "No XML element available.");
        }
    }

    public final TElXMLDOMElement saveToXML(TElXMLDOMDocument doc, TElXMLCustomFormatter formatter) {
        long i;
        TElXMLDOMElement result;
        Class<TElXMLCustomFormatter> classref;
        TElXMLReference aref;

        if (doc != null) // create the element
        {
            result = doc.createElementNS("http://www.w3.org/2000/09/xmldsig#", "Manifest");
            FXMLElement = result;

            // set tag attributes
            if ((FID == null ? 0 : FID.length()) > 0) {
                // The Id attribute is written only when non-empty, matching how isEmpty treats a
                // null or empty Id.
                result.setAttribStrings("Id", FID);
            }

            // append the references
            for (i = 0; i <= (getCount() - 1); i++) {
                classref = TElXMLCustomFormatter.class;

                aref = getReference((int) i);
                TElXMLCustomFormatter.appendElement(classref, formatter, result, aref, doc);

            }

        } else {
            throw new EElXMLSecurityError(725002, "No XML document available.");
        }

        return result;
    }

    public static void fpc_init_typed_consts_helper() {
    }

    static {
        fpc_init_typed_consts_helper();
    }

}
