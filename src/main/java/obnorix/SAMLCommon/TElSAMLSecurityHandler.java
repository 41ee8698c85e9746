/*
 * Abstract base for handlers of a SAML XML element. protect returns an element, while unprotect
 * returns a boolean and passes its element back through the one-element result array.
 */
package obnorix.SAMLCommon;

import org.freepascal.rtl.TObject;

import obnorix.Base.TSBBaseObject;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public abstract class TElSAMLSecurityHandler extends TSBBaseObject
{
	public abstract TObject clone_2();
	public abstract TElXMLDOMElement protect(TElXMLDOMDocument doc, TElXMLDOMElement elem);
	public abstract boolean unprotect(TElXMLDOMDocument doc, TElXMLDOMElement elem, TElXMLDOMElement[] result);

	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

}
