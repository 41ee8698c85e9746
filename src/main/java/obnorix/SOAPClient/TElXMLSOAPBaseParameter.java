/*
 * The base for SOAP parameters whose value is the text content of one XML element, kept in
 * FStringValue. loadFromXML and saveToXML let the custom base handle the element itself and then
 * read or append the text. clear resets the text to the empty XML string, and clone_2 rebuilds a
 * copy from name, namespace, attributes and text. Creating from XML accepts any element without
 * element children.
 */
package obnorix.SOAPClient;

import org.freepascal.rtl.system;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBUtils;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElXMLSOAPBaseParameter extends TElXMLSOAPCustomParameter 
{
    /**
     * Starts as SBXMLDefs.EmptyXMLString, and clear sets it back to that, so it is only null if
     * setStringValue stores null.
     */
    protected String FStringValue = SBXMLDefs.EmptyXMLString;

    public TElXMLSOAPBaseParameter() {
        super();
    }

    /**
     * Passes the text to SBUtils.releaseString in a one-element array so the call can replace it.
     * It writes the result back, then runs the base Destroy.
     */
    @Override
    public void /* virtual */ Destroy() {
        String[] FStringValue_ = new String[1];
        system.fpc_initialize_array_unicodestring(FStringValue_, 0);
        FStringValue_[0] = this.FStringValue;
        SBUtils.releaseString(FStringValue_);
        this.FStringValue = FStringValue_[0];
        super.Destroy();
    }

    /**
     * The base load runs before the text is read, and the old text is replaced, not appended to.
     */
    @Override
    public void /* virtual */ loadFromXML(TElXMLDOMElement DOMElement) {
        super.loadFromXML(DOMElement);
        this.FStringValue = SBXMLUtils.getTextFromXMLElement(DOMElement);
    }

    public static TElXMLSOAPCustomParameter createFromXML(Class c, TElXMLDOMElement DOMElement)  {
        return TElXMLSOAPCustomParameter.<TElXMLSOAPBaseParameter>createFromXML(c, DOMElement);
    }

    public static TElXMLSOAPCustomParameter createFromXML__fpcvirtualclassmethod__(Class c, TElXMLDOMElement DOMElement)  {
        // only elements without child elements hold a plain value
        TElXMLDOMNode child = DOMElement.getFirstChild();
        while (child != null) {
            if (child.getNodeType() == 1)
                return null;
            child = child.getNextSibling();
        }

        TElXMLSOAPBaseParameter Result = new TElXMLSOAPBaseParameter();
        try {
            // Unlike the Base64 subclass, nothing validates the text. Only an exception from
            // loadFromXML reaches the catch, which frees the object and returns null unless
            // defaultExceptionHandler asks for a rethrow.
            Result.loadFromXML(DOMElement);
            return Result;
        } catch (java.lang.Exception e) {
            if (SBBaseClasses.defaultExceptionHandler(e, ""))
                throw e;
            Object[] Result_ = {Result};
            SBUtils.freeAndNil(Result_);
            Result = (TElXMLSOAPBaseParameter) Result_[0];
        }
        return null;
    }

    /**
     * The base builds and returns the element. The text is added as its content through the
     * formatter's static appendText, and that same element is returned.
     */
    @Override
    public TElXMLDOMElement /* virtual */ saveToXML(TElXMLDOMDocument NewDocument, TElXMLCustomFormatter formatter) {
        TElXMLDOMElement DOMElement = super.saveToXML(NewDocument, formatter);
        TElXMLCustomFormatter.appendText(TElXMLCustomFormatter.class, formatter, DOMElement, this.FStringValue, (short) 0);
        return DOMElement;
    }

    /**
     * Copies name, namespace, attributes and text; the copy is always of this base type, even when
     * called on a subclass that does not override clone_2.
     */
    @Override
    public TElXMLSOAPCustomParameter /* virtual */ clone_2() {
        TElXMLSOAPBaseParameter cloned = new TElXMLSOAPBaseParameter();
        cloned.setParameterName(this.FParameterName);
        cloned.setParameterNamespaceURI(this.FParameterNamespaceURI);
        this.cloneAttributes(cloned);
        cloned.setStringValue(this.FStringValue);
        return cloned;
    }

    @Override
    public void /* virtual */ clear() {
        super.clear();
        this.FStringValue = SBXMLDefs.EmptyXMLString;
    }

    public String getStringValue() {
        return this.FStringValue;
    }

    public void setStringValue(String s) {
        this.FStringValue = s;
    }

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {}

}
