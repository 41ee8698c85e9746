/*
 * Maps a SignatureInfoV2 element in the digsig namespace to two address strings. loadFromXML
 * clears both strings, validates the element's name and namespace, and then reads the text of the
 * optional Address1 and Address2 children. saveToXML always writes both children, so an empty
 * value becomes an empty element. The constructor and clear set the same empty defaults.
 */
package obnorix.Office;

import org.freepascal.rtl.system;

import obnorix.Base.SBUtils;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomElement;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElOfficeXMLSignatureInfoV2 extends TElXMLCustomElement
{
	String FAddress1;
	String FAddress2;

	static
	{
		fpc_init_typed_consts_helper();
	}

	@Override
	public void clear()
	{
		super.clear();
		this.FAddress1 = SBXMLDefs.EmptyXMLString;
		this.FAddress2 = SBXMLDefs.EmptyXMLString;
	}

	@Override
	public void Destroy()
	{
		// Each string goes through a one-element holder so that SBUtils.releaseString can replace
		// the reference. The slot's value is written back before super.Destroy runs.
		String[] address1Ref = new String[1];
		system.fpc_initialize_array_unicodestring(address1Ref, 0);
		address1Ref[0] = this.FAddress1;
		SBUtils.releaseString(address1Ref);
		this.FAddress1 = address1Ref[0];
		String[] address2Ref = new String[1];
		system.fpc_initialize_array_unicodestring(address2Ref, 0);
		address2Ref[0] = this.FAddress2;
		SBUtils.releaseString(address2Ref);
		this.FAddress2 = address2Ref[0];
		super.Destroy();
	}

	@Override
	public void loadFromXML(TElXMLDOMElement node)
	{
		TElXMLDOMElement childNode = null;
		// Clearing first means that an absent Address1 or Address2 child leaves an empty string
		// rather than the previous value.
		clear();
		if (node == null)
			throw new EElOfficeXMLParseError(734211, "No XML element available");
		if (!(node instanceof TElXMLDOMElement) || system.fpc_unicodestr_compare_equal( node.getLocalName(), "SignatureInfoV2") != 0 || system.fpc_unicodestr_compare_equal( node.getNamespaceURI(), "http://schemas.microsoft.com/office/2006/digsig") != 0)
			throw new EElOfficeXMLParseError(734210, "Invalid XML element");
		FXMLElement = node;
		// Children are matched by local name in the digsig namespace, and other children are
		// ignored.
		childNode = SBXMLUtils.findChildElement( node, "Address1", "http://schemas.microsoft.com/office/2006/digsig", "");
		if (childNode != null)
			FAddress1 = SBXMLUtils.getStrictTextFromXMLElement( childNode);
		childNode = SBXMLUtils.findChildElement( node, "Address2", "http://schemas.microsoft.com/office/2006/digsig", "");
		if (childNode != null)
			FAddress2 = SBXMLUtils.getStrictTextFromXMLElement( childNode);
	}

	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument doc, TElXMLCustomFormatter formatter)
	{
		TElXMLDOMElement result = null;
		if (doc == null)
			throw new EElOfficeXMLError(734212, "No XML document available");
		result = doc.createElementNS( "http://schemas.microsoft.com/office/2006/digsig", "SignatureInfoV2");
		FXMLElement = result;
		// Both children are written even when their text is empty. Saving a freshly constructed
		// object therefore still produces Address1 and Address2 elements.
		TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, formatter, result, doc.createElementNS( "http://schemas.microsoft.com/office/2006/digsig", "Address1"), FAddress1, (short)0);
		TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, formatter, result, doc.createElementNS( "http://schemas.microsoft.com/office/2006/digsig", "Address2"), FAddress2, (short)0);
		return result;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	// getters
	public String getAddress1() { return FAddress1; }
	public String getAddress2() { return FAddress2; }

	// setters
	public void setAddress1(String newValue) { FAddress1 = newValue; }
	public void setAddress2(String newValue) { FAddress2 = newValue; }

	public TElOfficeXMLSignatureInfoV2()
	{
		super();
		// These defaults must match clear, because clear is what loadFromXML uses to reset the
		// object.
		this.FAddress1 = SBXMLDefs.EmptyXMLString;
		this.FAddress2 = SBXMLDefs.EmptyXMLString;
	}
}
