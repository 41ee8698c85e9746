/*
 * Gives an Issuer element a name identifier whose format falls back to the SAML 2.0 entity format,
 * both at construction and after loading.
 */
package obnorix.SAMLCommon;

import org.freepascal.rtl.system;

import obnorix.Base.SBStrUtils;
import obnorix.XML.TElXMLDOMElement;

public class TElSAMLIssuerElement extends TElSAMLNameIDElement
{
    static
    {
        fpc_init_typed_consts_helper();
    }

    public TElSAMLIssuerElement()
    {
        FElementName = "Issuer";
        FFormat = "urn:oasis:names:tc:SAML:2.0:nameid-format:entity";
    }

    @Override
    public void loadFromXML(TElXMLDOMElement Element)
    {
        super.loadFromXML(Element);
        // An empty format or the SAML 1.1 unspecified format read by the base loader is replaced
        // by the entity format; any other format is kept as loaded.
        if ((system.fpc_unicodestr_compare_equal(FFormat, SBStrUtils.EmptyString) == 0) || (system.fpc_unicodestr_compare_equal(FFormat, "urn:oasis:names:tc:SAML:1.1:nameid-format:unspecified") == 0))
            FFormat = "urn:oasis:names:tc:SAML:2.0:nameid-format:entity";
        
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

}
