/*
 * Holds an XML-DSig SignatureValue, which has an optional Id attribute and the raw signature
 * bytes; the bytes travel as Base64 text in the element body. loadFromXML checks and decodes an
 * element, and saveToXML builds a fresh one in the dsig namespace.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.XML.EElXMLSecurityError;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomElement;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElXMLSignatureValue extends TElXMLCustomElement {

	protected String FID;
	protected byte[] FValue;
	
	public TElXMLSignatureValue() {
		super();
		FID = SBXMLDefs.EmptyXMLString;
		FValue = new byte[0];
	}

	public void clear() {
		super.clear();
		FID = SBXMLDefs.EmptyXMLString;
		FValue = new byte[0];
	}

	public void Destroy() {
		String[] s = {FID};
		SBUtils.releaseString(s);
		FID = s[0];
		byte[][] b = {FValue};
		SBUtils.releaseArray(b);
		FValue = b[0];
		super.Destroy();
	}

	public final boolean isEmpty() {
		return (FID == null ? 0 : FID.length()) == 0 && (FValue == null ? 0 : FValue.length) == 0;
	}

	public void loadFromXML(TElXMLDOMElement root) {
		// Clearing comes first, so a load that throws leaves the Id empty and the value
		// zero-length.
		clear();
		if (root == null) { throw new EElXMLSecurityError(725006, "No XML element available."); }
		// Any local name other than SignatureValue is rejected. A different namespace is rejected
		// only when the prefix is also not ds, so an element with the ds prefix passes the
		// namespace test.
		if ((system.fpc_unicodestr_compare_equal(root.getLocalName(), "SignatureValue") != 0) || ((system.fpc_unicodestr_compare_equal(root.getNamespaceURI(), "http://www.w3.org/2000/09/xmldsig#") != 0) && (system.fpc_unicodestr_compare_equal(root.getPrefix(), "ds") != 0))) {throw new EElXMLSecurityError(725009, "Invalid XML element: expected %s:%s element", "ds", "SignatureValue"); }
		
		FXMLElement = root;
		FID = root.getAttribStrings("Id");
		FValue = SBXMLUtils.convertFromBase64String(SBXMLUtils.getStrictTextFromXMLElement(root));
	}

	public TElXMLDOMElement saveToXML(TElXMLDOMDocument parentDoc, TElXMLCustomFormatter formatter) {
		String str = "";
		if (parentDoc == null) throw new EElXMLSecurityError(725002, "No XML document available.");
		
		TElXMLDOMElement result = parentDoc.createElementNS("http://www.w3.org/2000/09/xmldsig#", "SignatureValue");
		FXMLElement = result;

		// A null or zero-length Id writes no attribute, and an empty value writes no text, so an
		// empty object saves as a bare element.
		if ((FID == null? 0 : FID.length()) > 0)
			result.setAttribStrings("Id", FID);
		try {
			if ((FValue == null? 0 : FValue.length) > 0) {
				str = SBXMLUtils.convertToBase64String(FValue);
				TElXMLCustomFormatter.appendText(TElXMLCustomFormatter.class, formatter, result, str, (short) 1);
			}
		} finally {
			String[] strRef = {str};
			SBUtils.releaseString(strRef);
		}
		return result;
	}

	public final void setValue(byte[] value) {
		// Stores a copy, so later changes to the caller's array do not reach the signature;
		// getValue, by contrast, returns the held array itself.
		FValue = SBBufferUtils.cloneArray(value);
	}

	public String getID() {
		return FID;
	}

	public byte[] getValue() {
		return FValue;
	}

	public void setID(String value) {
		FID = value;
	}
	
   // initialization / finalization
   public static void fpc_init_typed_consts_helper() {
   }
   static {fpc_init_typed_consts_helper();}
}
