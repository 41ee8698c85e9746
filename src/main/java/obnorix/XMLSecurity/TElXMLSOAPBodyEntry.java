/*
 * Wraps a SOAP body entry around an existing DOM element and reads or writes its encodingStyle
 * attribute in the namespace given at construction. An element must be loaded with loadFromXML
 * before getEncodingStyle or setEncodingStyle is called, because both raise an error while none is
 * held. Saving to XML is not supported.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.system;

import obnorix.Base.SBUtils;
import obnorix.XML.TElXMLCustomElement;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElXMLSOAPBodyEntry extends TElXMLCustomElement
{

/**
 * Namespace used for the encodingStyle attribute; it stays null when the no-argument constructor
 * is used.
 */
String FNamespaceURI;

static
{
	fpc_init_typed_consts_helper();
}

public static void fpc_init_typed_consts_helper()
{
}

/**
* <b>Constructs</b> SOAP Body entry object base.
* <p><b>Parameters:</b><br><u>namespaceURI</u> SOAP namespace URI for the version used.</p>
*/
public TElXMLSOAPBodyEntry(String namespaceURI) 
{
	super();
	this.FNamespaceURI = namespaceURI;
}

/**
* <b>Gets</b> the SOAP namespace URI.
*/
public String getNamespaceURI()
{
	return FNamespaceURI;
}

public void Destroy() 
{
	String[] ss = new String[1];
	system.fpc_initialize_array_unicodestring(ss, 0);
	ss[0] = FNamespaceURI;
	SBUtils.releaseString(ss);
	FNamespaceURI = ss[0];
	super.Destroy();
}

public TElXMLSOAPBodyEntry()
{
}

public final String getEncodingStyle() 
{
	if (FXMLElement == null) 
	{
		throw new EElXMLSOAPError(729104, "Header block is not loaded");
	}
	return FXMLElement.getAttributeNS(FNamespaceURI, "encodingStyle");
}

public void loadFromXML(TElXMLDOMElement element) 
{
	// Clearing runs before the null check, so base state is cleared even when a null argument then
	// raises the error; any non-null element is accepted without checking its name or namespace.
	clear();
	if (element == null) 
	{
		throw new EElXMLSOAPError(725003, "No XML element available.");
	}
	this.FXMLElement = element;
}

public TElXMLDOMElement saveToXML(TElXMLDOMDocument document, TElXMLCustomFormatter formatter) 
{
	throw new EElXMLSOAPError(729093, "This operation is not supported");
}

public final void setEncodingStyle(String AValue) 
{
	if (FXMLElement == null) 
	{
		throw new EElXMLSOAPError(729104, "Header block is not loaded");
	}
	FXMLElement.setAttributeNS(FNamespaceURI, "encodingStyle", AValue);
}

}
