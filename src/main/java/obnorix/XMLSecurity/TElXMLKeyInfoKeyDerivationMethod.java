/*
 * Models a key derivation method element in the xenc11 namespace and stores only its Algorithm
 * attribute. loadFromXML checks the element's name, and its namespace or prefix, before reading
 * the attribute. saveToXML writes the element back with that attribute. derive is the hook that
 * subclasses such as the PBKDF2 method override.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.system;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.XML.EElXMLError;
import obnorix.XML.TElXMLCustomElement;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElXMLKeyInfoKeyDerivationMethod extends TElXMLCustomElement
{
    protected String FAlgorithm;

    static {
        fpc_init_typed_consts_helper();
    }
    
    @Override
    public void Destroy () {
        // Passes FAlgorithm through a one-element array so releaseString can replace it, and
        // stores the result back before base cleanup.
        String[] tempObject1 = new String[1];
        system.fpc_initialize_array_unicodestring(tempObject1, 0);
        tempObject1[0] = FAlgorithm;
        SBUtils.releaseString(tempObject1);
        FAlgorithm = tempObject1[0];
        super.Destroy();
    }
    
    @Override
    public void loadFromXML(TElXMLDOMElement AElement)
    {
        if (AElement == null)
        {
            throw new EElXMLError(725003, "No XML element available.");
        }
        // A wrong local name always fails. Otherwise the element passes if either its namespace
        // URI matches or its prefix is xenc11, so a KeyDerivationMethod with prefix xenc11 in
        // another namespace is accepted.
        if ((org.freepascal.rtl.system.fpc_unicodestr_compare_equal(AElement.getLocalName(), "KeyDerivationMethod"))!= 0 || ((org.freepascal.rtl.system.fpc_unicodestr_compare_equal(AElement.getNamespaceURI(), "http://www.w3.org/2009/xmlenc11#"))!= 0 &&(org.freepascal.rtl.system.fpc_unicodestr_compare_equal(AElement.getPrefix(), "xenc11"))!= 0 ))
        {
            throw new EElXMLError(725009, "Invalid XML element: expected %s:%s element", "xenc11", "KeyDerivationMethod");
        }
        // Overwrites FAlgorithm with whatever the attribute holds, and subclasses validate it
        // after this call.
        FAlgorithm = AElement.getAttribStrings("Algorithm");
    }
    
    @Override
    public TElXMLDOMElement saveToXML(TElXMLDOMDocument ADocument, TElXMLCustomFormatter AFormatter)
    {
        if (ADocument == null)
        {
            throw new EElXMLError(725002, "No XML document available.");
        }
        TElXMLDOMElement AElement;
        // The element is created with no prefix, and FAlgorithm is written as it stands.
        AElement = ADocument.createElementNS("http://www.w3.org/2009/xmlenc11#", "KeyDerivationMethod");
        AElement.setAttribute("Algorithm", FAlgorithm);
        return AElement;
    }
    
    public static void fpc_init_typed_consts_helper() {
    }


    public TElXMLKeyInfoKeyDerivationMethod() {
        super();
        FAlgorithm = SBStrUtils.EmptyString;
    }

    public byte [] derive(byte [] APassphrase, int AKeyLength)
    {
        // The base version ignores both arguments and returns an empty array.
        return new byte[0];
    }

    public String getAlgorithm()
    {
        return FAlgorithm;
    }



}
