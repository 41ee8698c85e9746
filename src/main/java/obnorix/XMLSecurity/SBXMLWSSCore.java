/*
 * Reads and writes the WS-Security Id attribute of an element and maps a token type to its X.509
 * token profile URI, and also declares message texts and reference-kind codes. wsuGetElementId and
 * wsuSetElementId use the same attribute-matching test, so the attribute one reads is the one the
 * other updates.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.system;

import obnorix.Base.SBStrUtils;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public final class SBXMLWSSCore {
    static final String SWSSBinarySecurityTokenNotLoaded = "BinarySecurityToken is not loaded";
    static final String SWSSDateTimeNotLoaded = "DateTime is not loaded";
    static final String SWSSElementNotLoaded = "Element is not loaded";
    static final String SWSSFailedToAddToken = "Cannot add/move token element";
    static final String SWSSInvalidValueType = "Invalid value type";
    static final String SWSSNoHeaderBlockAvailable = "No header block available.";
    static final String SWSSNonceNotLoaded = "Nonce is not loaded";
    static final String SWSSPasswordNotLoaded = "Password is not loaded";
    static final String SWSSTimestampCreatedElementExists = "Timestamp element already contains a Created element";
    static final String SWSSTimestampExpiresElementExists = "Timestamp element already contains a Expires element";
    static final String SWSSTokenNotLoaded = "Token is not loaded";
    static final String SWSSUsernameTokenCreatedElementExists = "UsernameToken element already contains a Created element";
    static final String SWSSUsernameTokenNonceElementExists = "UsernameToken element already contains a Nonce element";
    static final String SWSSUsernameTokenPasswordElementExists = "UsernameToken element already contains a Password element";
    static final String SWSSUsernameTokenUsernameElementExists = "UsernameToken element already contains a Username element";
    public static final short wsrtEmbeddedReference = 3;
    public static final short wsrtKeyIdentifier = 2;
    public static final short wsrtNone = 0;
    public static final short wsrtReference = 1;

    /**
     * Scans the attributes in order and returns the value of the first one that matches on local
     * name and whose namespace is the WSS utility namespace, the WSS secext namespace, or no
     * namespace. Returns an empty string when none matches. A null element raises EElXMLWSSError.
     */
    public static final String wsuGetElementId(TElXMLDOMElement elem) {
        String result;
        if (elem == null) {
            throw new EElXMLWSSError(725003, "No XML element available.");
        }
        {
            int i = 0;
            int stop = elem.getAttributes().getCount() - 1;
            if (i <= stop) {
                do {
                    TElXMLDOMNode tempAttr = elem.getAttributes().getItem_2(i);
                    // Node type 2 is the DOM attribute node type.
                    if ((tempAttr.getNodeType() == 2) && ((system.fpc_unicodestr_compare_equal(tempAttr.getLocalName(), "") == 0) || (system.fpc_unicodestr_compare_equal(tempAttr.getLocalName(), "") == 0) || (system.fpc_unicodestr_compare_equal(tempAttr.getLocalName(), "") == 0)) && ((system.fpc_unicodestr_compare_equal(tempAttr.getNamespaceURI(), "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd") == 0) || SBStrUtils.stringIsEmpty(tempAttr.getNamespaceURI()) || (system.fpc_unicodestr_compare_equal(tempAttr.getNamespaceURI(), "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd") == 0))) {
                        result = tempAttr.getNodeValue();
                        return result;
                    }
                } while (i++ != stop);
            }
        } 
        result = "";
        return result;
    }

    /**
     * Changes the value of the first matching attribute in place, leaving its namespace as it was.
     * A new attribute in the utility namespace is added only when no attribute matches. A null
     * element raises EElXMLWSSError.
     */
    public static final void wsuSetElementId(TElXMLDOMElement elem, String value) {
        if (elem == null) {
            throw new EElXMLWSSError(725003, "No XML element available.");
        }
        {
            int i = 0;
            int stop = elem.getAttributes().getCount() - 1;
            if (i <= stop) {
                do {
                    TElXMLDOMNode tempAttr = elem.getAttributes().getItem_2(i);
                    if ((tempAttr.getNodeType() == 2) && ((system.fpc_unicodestr_compare_equal(tempAttr.getLocalName(), "") == 0) || (system.fpc_unicodestr_compare_equal(tempAttr.getLocalName(), "") == 0) || (system.fpc_unicodestr_compare_equal(tempAttr.getLocalName(), "") == 0)) && ((system.fpc_unicodestr_compare_equal(tempAttr.getNamespaceURI(), "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd") == 0) || SBStrUtils.stringIsEmpty(tempAttr.getNamespaceURI()) || (system.fpc_unicodestr_compare_equal(tempAttr.getNamespaceURI(), "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd") == 0))) {
                        tempAttr.setNodeValue(value);
                        return;
                    }
                } while (i++ != stop);
            }
        }
        elem.setAttributeNS("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd", "", value);
    }

    /**
     * Maps ordinals 0, 1 and 2 to the X509v3, PKCS7 and X509PKIPathv1 token profile URIs. Any
     * other ordinal yields SBXMLDefs.EmptyXMLString. tokenType must be non-null.
     */
    public static final String wsseTokenTypeToURI(TSBXMLWSSETokenType tokenType) {
        String result;
        result = (tokenType.fpcOrdinal() == 0) ? "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-x509-token-profile-1.0#X509v3" :
             (tokenType.fpcOrdinal() == 1) ? "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-x509-token-profile-1.0#PKCS7" :
             (tokenType.fpcOrdinal() == 2) ? "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-x509-token-profile-1.0#X509PKIPathv1" : SBXMLDefs.EmptyXMLString;
        return result;
    }
}
