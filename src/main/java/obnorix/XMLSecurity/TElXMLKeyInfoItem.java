/*
 * Base key-info item: loadFromXML does nothing and saveToXML returns null. Subclasses such as
 * TElXMLKeyInfoNode override both to read and write a DOM node.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.TObject;

import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMNode;

public class TElXMLKeyInfoItem extends TObject
{

    static {
        fpc_init_typed_consts_helper();
    }

    protected static void fpc_init_typed_consts_helper() {
    }


    protected void loadFromXML(TElXMLDOMNode ANode)
    {
    }
    
    protected TElXMLDOMNode saveToXML(TElXMLDOMDocument ADocument, TElXMLCustomFormatter AFormatter)
    {
       return null;
    }

}
