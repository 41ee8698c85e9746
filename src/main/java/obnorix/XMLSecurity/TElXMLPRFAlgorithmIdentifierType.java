/*
 * Represents a PRF element in the xmlenc11 namespace that names a pseudo-random function by URI in
 * its Algorithm attribute. The value defaults to the HMAC-SHA256 URI. loadFromXML replaces it with
 * the attribute's value, and saveToXML writes it back unchanged.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.system;

import obnorix.Base.SBUtils;
import obnorix.XML.EElXMLError;
import obnorix.XML.TElXMLCustomElement;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

/**
 *
 *  The class for the XML PRFAlgorithmIdentifierType element.
 */
public class TElXMLPRFAlgorithmIdentifierType extends TElXMLCustomElement
{
	protected String FAlgorithm = "http://www.w3.org/2001/04/xmldsig-more#hmac-sha256";
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	@Override
	public void Destroy()
	{
		// The one-slot array is a holder, so releaseString can replace the reference before the
		// field takes it back.
		String[] tmpStr = new String[1];
		system.fpc_initialize_array_unicodestring(tmpStr, 0);
		tmpStr[0] = FAlgorithm;
		SBUtils.releaseString(tmpStr);
		FAlgorithm = tmpStr[0];
		super.Destroy();
	}
	
	@Override
	public void loadFromXML(TElXMLDOMElement value)
	{
		if (value == null) 
		{
			throw new EElXMLError(725003, "No XML element available.");
		}
		
		// Accepts local name "PRF" when the namespace URI is the xmlenc11 URI or the prefix is
		// "xenc11"; any other element throws 725009.
		if ((system.fpc_unicodestr_compare_equal(value.getLocalName(), "PRF") != 0) || ((
				system.fpc_unicodestr_compare_equal(value.getNamespaceURI(),
				"http://www.w3.org/2009/xmlenc11#") != 0) && (
				system.fpc_unicodestr_compare_equal(value.getPrefix(), "xenc11") != 0))) 
		{
			throw new EElXMLError(725009, "Invalid XML element: expected %s:%s element", "xenc11", "PRF");
		}
		
		// Overwrites the default with whatever the attribute lookup returns, so after a load the
		// default no longer applies.
		FAlgorithm = value.getAttribStrings("Algorithm");
	}
	
	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument document, TElXMLCustomFormatter formatter)
	{
		TElXMLDOMElement result = null;
		
		if (document == null) 
		{
			throw new EElXMLError(725002, "No XML document available.");
		}
		
		result = document.createElementNS("http://www.w3.org/2009/xmlenc11#", "PRF");
		// The attribute is always written, even when FAlgorithm has been set to an empty string.
		result.setAttribute("Algorithm", FAlgorithm);
		return result;
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	public String getAlgorithm() {
		return FAlgorithm;
	}
	
	public void setAlgorithm(String value) {
		FAlgorithm = value;
	}
}
