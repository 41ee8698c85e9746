/*
 * Abstract element that is loaded from and saved to the XML DOM, keeping a reference to a DOM
 * element that clear and Destroy set to null.
 */
package obnorix.XML;

import org.freepascal.rtl.TObject;

public abstract class TElXMLCustomElement extends TObject
{
    protected TElXMLDOMElement FXMLElement = null;

    static
    {
        fpc_init_typed_consts_helper();
    }

    @Override
    public void Destroy() {
        FXMLElement = null;
        super.Destroy();
    }

    public abstract void loadFromXML(TElXMLDOMElement element);

    public abstract TElXMLDOMElement saveToXML(TElXMLDOMDocument document, TElXMLCustomFormatter escaper);

    /**
     * Saves with a null formatter argument.
     */
    public final TElXMLDOMElement saveToXML(TElXMLDOMDocument document) {
        return saveToXML(document, null);
    }

    public static void fpc_init_typed_consts_helper() {
    }

    public void clear() {
        FXMLElement = null;
    }

    public TElXMLDOMElement getXMLElement() {
        return FXMLElement;
    }

    public void setXMLElement(TElXMLDOMElement value) {
        FXMLElement = value;
    }
}
