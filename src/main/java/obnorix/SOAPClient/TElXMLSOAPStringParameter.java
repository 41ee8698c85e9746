/*
 * Models a SOAP parameter whose content is a plain string, kept in the inherited FStringValue
 * field and read and written by getValue and setValue. createFromXML__fpcvirtualclassmethod__
 * first scans the element's direct children and gives up if any of them is an element; otherwise
 * it loads a new instance from the element. clone_2 builds a copy that carries the name, namespace
 * URI, attributes and string value. createFromXML only hands off to the base class version.
 */
package obnorix.SOAPClient;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBUtils;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElXMLSOAPStringParameter extends TElXMLSOAPBaseParameter {
    static {
        fpc_init_typed_consts_helper();
    }

    public String getValue() {
        return FStringValue;
    }
    public void setValue(String value) {
        FStringValue = value;
    }

    public static TElXMLSOAPCustomParameter createFromXML__fpcvirtualclassmethod__(Class __self, TElXMLDOMElement element) {
        TElXMLSOAPCustomParameter result = null;
         {
                // a string parameter must not contain child elements (node type 1)
                TElXMLDOMNode child = element.getFirstChild();
                while (child != null) {
                    if (child.getNodeType() == 1) {
                        // Returns null before any object is created, so nothing needs releasing on
                        // this path.
                        return null;
                    }
                    child = child.getNextSibling();
                }
            }

        TElXMLSOAPBaseParameter sp = new TElXMLSOAPStringParameter();
        try {
            sp.loadFromXML(element);
            return sp;
        } catch (Exception ex) {
            // Rethrows when the handler returns true; otherwise sp is released through a
            // one-element holder array and the still-null result is returned.
            if (SBBaseClasses.defaultExceptionHandler(ex, "")) throw ex;
            Object[] holder = {sp};
            SBUtils.freeAndNil(holder);
        }
        return result;
    }

    @Override
    public TElXMLSOAPCustomParameter clone_2() {
        TElXMLSOAPStringParameter result = new TElXMLSOAPStringParameter();
        result.setParameterName(FParameterName);
        result.setParameterNamespaceURI(FParameterNamespaceURI);
        cloneAttributes(result);
        result.setStringValue(FStringValue);
        return result;
    }

    public static TElXMLSOAPCustomParameter createFromXML(Class __self, TElXMLDOMElement element) {
        return TElXMLSOAPBaseParameter.createFromXML(__self, element);
    }

    public static void fpc_init_typed_consts_helper() {
    }

}
