/*
 * Models an XML Encryption EncryptedKey element: the shared encrypted-type base handles the common
 * attributes and children, and this class adds the Recipient attribute and a CarriedKeyName child.
 * Loading and saving both run the base first, then handle the two extra values.
 */
package obnorix.XMLSecurity;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElXMLEncryptedKey extends TElXMLEncryptedType
{
    protected String FRecipient;
    protected String FCarriedKeyName;

    @Override
    public void clear()
    {
        super.clear();
        // FName is left alone, so a cleared key still accepts only EncryptedKey elements when
        // loaded.
        FRecipient = SBXMLDefs.EmptyXMLString;
        FCarriedKeyName = SBXMLDefs.EmptyXMLString;
    }

    public TElXMLEncryptedKey()
    {
        super();
        FName = "EncryptedKey";
        FRecipient = SBXMLDefs.EmptyXMLString;
        FCarriedKeyName = SBXMLDefs.EmptyXMLString;
    }

    @Override
    public void Destroy()
    {
        String[] value = {FRecipient};
        SBUtils.releaseString(value);
        FRecipient = value[0];
        value = new String[] {FCarriedKeyName};
        SBUtils.releaseString(value);
        FCarriedKeyName = value[0];
        
        super.Destroy();
    }

    @Override
    public boolean isEmpty()
    {
        // A null string counts as length zero, here and in saveToXML.
        return super.isEmpty() && ((FRecipient == null ? 0 : FRecipient.length()) == 0) && 
            ((FCarriedKeyName == null ? 0 : FCarriedKeyName.length()) == 0);
    }

    @Override
    public void loadFromXML(TElXMLDOMElement element)
    {
        // The base call clears the object and rejects a null element or one not named EncryptedKey
        // in the encryption namespace or with the xenc prefix, before any attribute is read.
        super.loadFromXML(element);
        FRecipient = element.getAttribStrings("Recipient");
        TElXMLDOMElement n = SBXMLSec.findChildElementEnc(element, "CarriedKeyName");
        if (n != null)
            FCarriedKeyName = SBStrUtils.stringTrim(SBXMLUtils.getStrictTextFromXMLElement(n));
    }

    @Override
    public TElXMLDOMElement saveToXML(TElXMLDOMDocument document, TElXMLCustomFormatter formatter)
    {
        TElXMLDOMElement result = super.saveToXML(document, formatter);
        if ((FRecipient == null ? 0 : FRecipient.length()) > 0)
            result.setAttribStrings("Recipient", FRecipient);
        if ((FCarriedKeyName == null ? 0 : FCarriedKeyName.length()) > 0)
        {
            // Created after the base has appended all its children, so CarriedKeyName comes last,
            // after EncryptionProperties.
            TElXMLDOMElement keyNameNode = document.createElementNS("http://www.w3.org/2001/04/xmlenc#", 
                "CarriedKeyName");
            result.appendChild(keyNameNode);
            SBXMLUtils.addTextToXMLElement(FCarriedKeyName, keyNameNode);
        }
        return result;
    }

    public String getCarriedKeyName()
    {
        return FCarriedKeyName;
    }

    public String getRecipient()
    {
        return FRecipient;
    }

    public void setCarriedKeyName(String value)
    {
        FCarriedKeyName = value;
    }

    public void setRecipient(String value)
    {
        FRecipient = value;
    }

    static
    {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

}
