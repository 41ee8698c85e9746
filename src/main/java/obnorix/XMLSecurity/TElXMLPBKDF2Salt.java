/*
 * Holds the salt bytes of a PBKDF2 parameter element and moves them between a Salt element in the
 * xmlenc11 namespace and a byte array. loadFromXML checks the element, finds its Specified child
 * and base64-decodes that child's text into the salt. saveToXML does the reverse and refuses to
 * write an empty salt.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.system;

import obnorix.Base.SBEncoding;
import obnorix.Base.SBUtils;
import obnorix.XML.EElXMLError;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomElement;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

/**
 *
 *  The class for the XML PBKDF2 Salt element.
 */
public class TElXMLPBKDF2Salt extends TElXMLCustomElement
{
	protected byte[] FSpecified = SBUtils.emptyArray();
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	@Override
	public void Destroy()
	{
		// The one-slot array is a holder, so releaseArray can replace the reference; the field
		// takes back whatever the call leaves in the slot.
		byte[][] tmpArray = new byte[1][];
		system.fpc_initialize_array_dynarr(tmpArray, 0);
		tmpArray[0] = FSpecified;
		SBUtils.releaseArray(tmpArray);
		FSpecified = tmpArray[0];
		super.Destroy();
	}
	
	@Override
	public void loadFromXML(TElXMLDOMElement value)
	{
		TElXMLDOMElement Node = null;
		if (value == null) 
		{
			throw new EElXMLError(725003, "No XML element available.");
		}
		
		// The element passes when its local name is "Salt" and either its namespace URI is the
		// xmlenc11 URI or its prefix is "xenc11". For example, local name "Salt" with prefix
		// "xenc11" but another namespace is still accepted.
		if ((system.fpc_unicodestr_compare_equal(value.getLocalName(), "Salt") != 0) || ((system.fpc_unicodestr_compare_equal(
				value.getNamespaceURI(),
				"http://www.w3.org/2009/xmlenc11#") != 0) && (system.fpc_unicodestr_compare_equal(value.getPrefix(),
						"xenc11") != 0))) 
		{
			throw new EElXMLError(725009, "Invalid XML element: expected %s:%s element", "xenc11", "Salt");
		}
		
		// A missing Specified child is rejected with code 725009 and leaves the previous salt
		// unchanged.
		Node = SBXMLUtils.findElementByName(value, "Specified", "http://www.w3.org/2009/xmlenc11#");
		if (Node == null) 
		{
			throw new EElXMLError(725009, "Invalid XML element.");
		}
		
		// Replaces any previous salt with the decoded bytes of the child's text.
		FSpecified = SBEncoding.base64DecodeArray(Node.getTextContent());
	}
	
	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument document, TElXMLCustomFormatter formatter)
	{
		TElXMLDOMElement result = null;
		TElXMLDOMElement Node = null;
		
		if (document == null) 
		{
			throw new EElXMLError(725002, "No XML document available.");
		}
		
		result = document.createElementNS("http://www.w3.org/2009/xmlenc11#", "Salt");
		// A null or zero-length salt throws 725003 after the Salt element was created but before
		// anything is appended to it, so no partial element is returned.
		if ((FSpecified != null ? FSpecified.length : 0) <= 0) 
		{
			throw new EElXMLError(725003, "No XML element available.");
		}
		
		Node = document.createElementNS("http://www.w3.org/2009/xmlenc11#", "Specified");
		Node.setTextContent(SBEncoding.base64EncodeArray(FSpecified, false));
		result.appendChild(Node);
		return result;
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	public byte[] getSpecified() {
		return FSpecified;
	}
	
	public void setSpecified(byte[] value) {
		FSpecified = value;
	}
}
