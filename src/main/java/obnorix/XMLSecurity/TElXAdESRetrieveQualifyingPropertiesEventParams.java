package obnorix.XMLSecurity;

import org.freepascal.rtl.TObject;

import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

/**
 * Parameters of an event that supplies qualifying properties, giving the element and the document
 * it belongs to.
 */
public class TElXAdESRetrieveQualifyingPropertiesEventParams extends TObject 
{
    /**
     *  The retrieved XML document
     *  
     */
    public TElXMLDOMDocument Document;
    /**
     *  The retrieved qualifying properties element
     *  
     */
    public TElXMLDOMElement PropElement;
    /**
     *  Controls whether the retrieved document will be deleted.
     *  
     */
    public boolean ReleaseObj;
    
    /*Entry point to static constructor*/
    static{
        fpc_init_typed_consts_helper();
    }
    public static void fpc_init_typed_consts_helper(){

    }
}
