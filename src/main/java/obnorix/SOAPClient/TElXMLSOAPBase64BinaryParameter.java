/*
 * A SOAP parameter whose text holds Base64. setValue encodes bytes into the inherited string value
 * and getValue decodes it again on each call, so the stored form is always text. Creating from XML
 * accepts only elements without element children whose text decodes; otherwise it yields null.
 */
package obnorix.SOAPClient;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBUtils;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElXMLSOAPBase64BinaryParameter extends TElXMLSOAPBaseParameter 
{
    public TElXMLSOAPBase64BinaryParameter() {
        super();
    }

    /**
     * If decoding throws and defaultExceptionHandler returns true, the original exception is
     * rethrown. Otherwise control falls through to the parameter error built with code 729863, the
     * message pattern and the raw text in the parname slot.
     */
    public final byte[] getValue() {
        try {
            return SBXMLUtils.convertFromBase64String(this.FStringValue);
        } catch (java.lang.Exception e) {
            if (SBBaseClasses.defaultExceptionHandler(e, ""))
                throw e;
        }

        throw new EElXMLSOAPParameterError(729863,
            "Parameter value '%s' is not a Base64 encoded binary", this.FStringValue);
    }

    public static TElXMLSOAPCustomParameter createFromXML(Class c, TElXMLDOMElement DOMElement)  {
        return TElXMLSOAPBaseParameter.<TElXMLSOAPBase64BinaryParameter>createFromXML(c, DOMElement);
    }

    public static TElXMLSOAPCustomParameter createFromXML__fpcvirtualclassmethod__(Class c, TElXMLDOMElement DOMElement)  {
        // only elements without child elements hold a plain value
        TElXMLDOMNode child = DOMElement.getFirstChild();
        while (child != null) {
            if (child.getNodeType() == 1)
                return null;
            child = child.getNextSibling();
        }

        TElXMLSOAPBase64BinaryParameter Result = new TElXMLSOAPBase64BinaryParameter();
        try {
            Result.loadFromXML(DOMElement);
            // Decodes once only to validate, and the bytes are discarded. A failure lands in the
            // catch, which frees the half-built object through a one-element holder and returns
            // null.
            Result.getValue();
            return Result;
        } catch (java.lang.Exception e) {
            if (SBBaseClasses.defaultExceptionHandler(e, ""))
                throw e;
            Object[] Result_ = {Result};
            SBUtils.freeAndNil(Result_);
            Result = (TElXMLSOAPBase64BinaryParameter) Result_[0];
        }
        return null;
    }

    /**
     * Builds a new object rather than calling super.clone_2, so the copy keeps this Base64 type
     * instead of the base type.
     */
    @Override
    public TElXMLSOAPCustomParameter /* virtual */ clone_2() {
        TElXMLSOAPBase64BinaryParameter cloned = new TElXMLSOAPBase64BinaryParameter();
        cloned.setParameterName(this.FParameterName);
        cloned.setParameterNamespaceURI(this.FParameterNamespaceURI);
        this.cloneAttributes(cloned);
        cloned.setStringValue(this.FStringValue);
        return cloned;
    }

    public final void setValue(byte[] a) {
        this.FStringValue = SBXMLUtils.convertToBase64String(a);
    }

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {}

}
