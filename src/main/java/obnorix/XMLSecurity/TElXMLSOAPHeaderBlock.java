/*
 * Wraps one element inside a SOAP Header and exposes its actor, encodingStyle, mustUnderstand,
 * relay and role attributes, which are read and written in the SOAP namespace URI given at
 * construction. Loading only stores the element reference, so the setters change the DOM element
 * in place. Every accessor throws 729104 until loadFromXML has stored an element. saveToXML is not
 * supported and always throws.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.system;

import obnorix.Base.SBUtils;
import obnorix.XML.TElXMLCustomElement;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElXMLSOAPHeaderBlock extends TElXMLCustomElement
{
    static
    {
        fpc_init_typed_consts_helper();
    }

    /**
     * Namespace that every getter and setter uses for its attribute; the no-argument constructor
     * leaves it null.
     */
    String FSOAPNamespaceURI; // string

    public  TElXMLSOAPHeaderBlock(String namespaceURI)
    {
        FSOAPNamespaceURI = namespaceURI;
    }

    @Override
    public void Destroy()
    {
        // releaseString takes a one-element holder so it can update the string, and the result is
        // written back to the field before the superclass is destroyed.
        String[] uriRef = new String[1];
        system.fpc_initialize_array_unicodestring(uriRef, 0);
        uriRef[0] = FSOAPNamespaceURI;
        SBUtils.releaseString(uriRef);
        FSOAPNamespaceURI = uriRef[0];
        super.Destroy();
    }

    public final String getActor()
    {
        if (FXMLElement == null)
        {
            throw new EElXMLSOAPError(729104, "Header block is not loaded");
        }
        // Returns whatever getAttributeNS yields for an absent attribute; no default is supplied
        // here.
        return FXMLElement.getAttributeNS(FSOAPNamespaceURI, "actor");
    }

    public final String getEncodingStyle()
    {
        if (FXMLElement == null)
        {
            throw new EElXMLSOAPError(729104, "Header block is not loaded");
        }
        return FXMLElement.getAttributeNS(FSOAPNamespaceURI, "encodingStyle");
    }

    public final String getMustUnderstand()
    {
        if (FXMLElement == null)
        {
            throw new EElXMLSOAPError(729104, "Header block is not loaded");
        }
        return FXMLElement.getAttributeNS(FSOAPNamespaceURI, "mustUnderstand");
    }

    public final String getRelay()
    {
        if (FXMLElement == null)
        {
            throw new EElXMLSOAPError(729104, "Header block is not loaded");
        }
        return FXMLElement.getAttributeNS(FSOAPNamespaceURI, "relay");
    }

    public final String getRole()
    {
        if (FXMLElement == null)
        {
            throw new EElXMLSOAPError(729104, "Header block is not loaded");
        }
        return FXMLElement.getAttributeNS(FSOAPNamespaceURI, "role");
    }

    @Override
    public void loadFromXML(TElXMLDOMElement element)
    {
        // clear runs before the null check, so a null element still discards the previous state
        // before 725003 is thrown.
        clear();
        if (element == null)
        {
            throw new EElXMLSOAPError(725003, "No XML element available.");
        }
        // The element is stored by reference, not copied, so later edits through the setters land
        // in the caller's DOM tree.
        FXMLElement = element;
    }

    @Override
    public TElXMLDOMElement saveToXML(TElXMLDOMDocument document, TElXMLCustomFormatter formatter)
    {
        // Always throws 729093; changes made through the setters already live in the wrapped DOM
        // element.
        throw new EElXMLSOAPError(729093, "This operation is not supported");
    }

    public final void setActor(String Value)
    {
        if (FXMLElement == null)
        {
            throw new EElXMLSOAPError(729104, "Header block is not loaded");
        }
        // Writes straight into the wrapped element, so the change appears in the document that
        // owns it; Value is passed on as given.
        FXMLElement.setAttributeNS(FSOAPNamespaceURI, "actor", Value);
    }

    public final void setEncodingStyle(String Value)
    {
        if (FXMLElement == null)
        {
            throw new EElXMLSOAPError(729104, "Header block is not loaded");
        }
        FXMLElement.setAttributeNS(FSOAPNamespaceURI, "encodingStyle", Value);
    }

    public final void setMustUnderstand(String Value)
    {
        if (FXMLElement == null)
        {
            throw new EElXMLSOAPError(729104, "Header block is not loaded");
        }
        FXMLElement.setAttributeNS(FSOAPNamespaceURI, "mustUnderstand", Value);
    }

    public final void setRelay(String Value)
    {
        if (FXMLElement == null)
        {
            throw new EElXMLSOAPError(729104, "Header block is not loaded");
        }
        FXMLElement.setAttributeNS(FSOAPNamespaceURI, "relay", Value);
    }

    public final void setRole(String Value)
    {
        if (FXMLElement == null)
        {
            throw new EElXMLSOAPError(729104, "Header block is not loaded");
        }
        FXMLElement.setAttributeNS(FSOAPNamespaceURI, "role", Value);
    }

    public TElXMLSOAPHeaderBlock()
    {
        super();

    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    public String getSOAPNamespaceURI()
    {
        return FSOAPNamespaceURI;
    }

}
