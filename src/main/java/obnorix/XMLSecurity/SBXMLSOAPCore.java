/*
 * Provides SOAP helpers that map a version code to its envelope namespace URI and that read or
 * write an element's Id attribute. Both Id methods use the same matching rule: an attribute node
 * whose local name is Id, ID or id and whose namespace is the SOAP security namespace or empty.
 * The setter therefore updates the same attribute the getter would return.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.system;

import obnorix.Base.SBStrUtils;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public final class SBXMLSOAPCore {
    public static final String SSOAPEnvelopeBodyElementExists = "SOAP envelope already contain a Body element";
    public static final String SSOAPEnvelopeHeaderElementExists = "SOAP envelope already contain a Header element";
    public static final String SSOAPHeaderBlockNotLoaded = "Header block is not loaded";
    public static final String SSOAPHeaderElementNotLoaded = "Header element is not loaded";
    public static final String SSOAPDocumentElementExists = "The XML document already contains a DocumentElement";
    public static final String SSOAPBodyElementNotLoaded = "Body element is not loaded";
    public static final String SSOAPUnsupportedOperation = "This operation is not supported";
    /**
     * Version codes read by getSOAPNamespaceURI; only 2 selects SOAP 1.2.
     */
    public static final short SOAP_v1_1 = 1;
    public static final short SOAP_v1_2 = 2;


    /**
     * Starts from the SOAP 1.1 namespace and switches only for version 2, which takes the default
     * version of the SOAP 1.2 namespace from SBXMLDefs. Any other code, for example 0, 1 or 3,
     * returns the 1.1 URI.
     */
    public static final String getSOAPNamespaceURI(short SOAPVersion) {
        String result = "http://schemas.xmlsoap.org/soap/envelope/";
        if (SOAPVersion >= 1 && SOAPVersion != 1) {
            switch ((int) SOAPVersion) {
                case 2:
                    result = SBXMLDefs.xmlSOAPEnvelopeNamespace_v1_2.getDefaultVersion();
                    break;
            }
        }
        return result;
    }


    /**
     * Throws error 725003 for a null element. Otherwise it returns the value of the first matching
     * attribute, or an empty string when none matches.
     */
    public static final String soapSecGetElementId(TElXMLDOMElement element) {
        String result = "";
        if (element == null) {
            throw new EElXMLSOAPError(725003, "No XML element available.");
        }
        for (int i = 0, Last1 = element.getAttributes().getCount() - 1; i <= Last1; i++) {
            TElXMLDOMNode attr = element.getAttributes().getItem_2(i);
            // Node type 2 is the DOM attribute node type. The local name is compared with three
            // exact spellings, so a name such as iD does not match.
            if (attr.getNodeType() == 2 && (system.fpc_unicodestr_compare_equal(attr.getLocalName(), "Id") == 0 || system.fpc_unicodestr_compare_equal(attr.getLocalName(), "ID") == 0 || system.fpc_unicodestr_compare_equal(attr.getLocalName(), "id") == 0) && (system.fpc_unicodestr_compare_equal(attr.getNamespaceURI(), "http://schemas.xmlsoap.org/soap/security/2000-12") == 0 || SBStrUtils.stringIsEmpty(attr.getNamespaceURI()))) {
                result = attr.getNodeValue();
                break;
            }
        }
        return result;
    }


    /**
     * Overwrites the first matching Id attribute and returns. Only when none matches does it add a
     * new Id attribute in the SOAP security namespace, so an existing unqualified id keeps its
     * unqualified form.
     */
    public static final void soapSecSetElementId(TElXMLDOMElement element, String idValue) {
        TElXMLDOMNode attr;
        if (element == null) {
            throw new EElXMLSOAPError(725003, "No XML element available.");
        }
        for (int i = 0, Last1 = element.getAttributes().getCount() - 1; i <= Last1; i++) {
            attr = element.getAttributes().getItem_2(i);
            if (attr.getNodeType() == 2 && (system.fpc_unicodestr_compare_equal(attr.getLocalName(), "Id") == 0 || system.fpc_unicodestr_compare_equal(attr.getLocalName(), "ID") == 0 || system.fpc_unicodestr_compare_equal(attr.getLocalName(), "id") == 0) && (system.fpc_unicodestr_compare_equal(attr.getNamespaceURI(), "http://schemas.xmlsoap.org/soap/security/2000-12") == 0 || SBStrUtils.stringIsEmpty(attr.getNamespaceURI()))) {
                attr.setNodeValue(idValue);
                return;
            }
        }

        element.setAttributeNS("http://schemas.xmlsoap.org/soap/security/2000-12", "Id", idValue);
    }


}
