/*
 * Models an XML Encryption CipherData element, which holds either raw cipher bytes or a nested
 * CipherReference, and converts it to and from a DOM element. loadFromXML resets the object and
 * checks the element. It then decodes a base64 CipherValue child and passes a CipherReference
 * child to a reference object that is created on demand. saveToXML goes the other way. Both
 * methods record the element they touch in FXMLElement. This object owns the reference: clear and
 * Destroy free it, and getCipherReference creates a fresh one whenever it is null.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.system;

import obnorix.Base.SBUtils;
import obnorix.XML.EElXMLEncryptedDataStructureError;
import obnorix.XML.EElXMLEncryptionError;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomElement;
import obnorix.XML.TElXMLCustomFormatter;

public class TElXMLCipherData extends TElXMLCustomElement
{
	/**
	 * Raw cipher bytes. An empty array marks no value, and isEmpty and saveToXML also treat null
	 * as empty.
	 */
	protected byte[] FCipherValue = new byte[0];
	protected TElXMLCipherReference FCipherReference = null;

	static {
		fpc_init_typed_consts_helper();
	}

	@Override
	public void Destroy()
	{
		// freeAndNil and releaseArray work on one-element holders
		Object[] referenceHolder = { FCipherReference };
		SBUtils.freeAndNil(referenceHolder);
		FCipherReference = (TElXMLCipherReference) referenceHolder[0];
		byte[][] valueHolder = new byte[1][];
		system.fpc_initialize_array_dynarr(valueHolder, 0);
		valueHolder[0] = FCipherValue;
		SBUtils.releaseArray(valueHolder);
		FCipherValue = valueHolder[0];
		super.Destroy();
	}
	
	/**
	 * Creates the reference on first access, so callers never get null. isEmpty and saveToXML read
	 * the field directly, so they never create an unused reference.
	 */
	public final TElXMLCipherReference getCipherReference()
	{
		if (FCipherReference == null)
			FCipherReference = new TElXMLCipherReference();
		return FCipherReference;
	}
	
	@Override
	public void clear()
	{
		super.clear();
		FCipherValue = new byte[0];
		Object[] referenceHolder = { FCipherReference };
		SBUtils.freeAndNil(referenceHolder);
		FCipherReference = (TElXMLCipherReference) referenceHolder[0];
	}
	
	public final boolean isEmpty()
	{
		// Empty only when there are no cipher bytes and the reference is absent or itself empty.
		// For example, a reference that carries a URI makes the whole object non-empty.
		return (FCipherValue == null ? 0 : FCipherValue.length) == 0 && (FCipherReference == null || FCipherReference.isEmpty());
	}
	
	@Override
	public void loadFromXML(obnorix.XML.TElXMLDOMElement element)
	{
		// The reset comes first, so a failed load leaves the object cleared rather than holding
		// earlier data.
		clear();
		if (element == null) {
      throw new EElXMLEncryptedDataStructureError(725003, "No XML element available.");
		}
		// The local name must match, and then either the xenc namespace or an xenc prefix is
		// enough. A CipherData in another namespace but with prefix xenc still passes.
		if (system.fpc_unicodestr_compare_equal(element.getLocalName(), "CipherData") != 0 ||
        (system.fpc_unicodestr_compare_equal(element.getNamespaceURI(), "http://www.w3.org/2001/04/xmlenc#") != 0 && system.fpc_unicodestr_compare_equal(element.getPrefix(), "xenc") != 0)) {
          throw new EElXMLEncryptedDataStructureError(725009, "Invalid XML element.");
		}
		FXMLElement = element;
		obnorix.XML.TElXMLDOMElement childElement = SBXMLSec.findChildElementEnc(element, "CipherValue");
		if (childElement != null) {
			// Both children may be present, and then both the value and the reference are loaded.
			FCipherValue = SBXMLUtils.convertFromBase64String(SBXMLUtils.getStrictTextFromXMLElement(childElement));
		}
		childElement = SBXMLSec.findChildElementEnc(element, "CipherReference");
		if (childElement != null) {
			getCipherReference().loadFromXML(childElement);
		}
	}
	
	@Override
	public obnorix.XML.TElXMLDOMElement saveToXML(obnorix.XML.TElXMLDOMDocument document, obnorix.XML.TElXMLCustomFormatter customFormatter)
	{
		obnorix.XML.TElXMLDOMElement tempElem0 = (obnorix.XML.TElXMLDOMElement)null;
    String s0 = "";
		if (document == null) {
      throw new EElXMLEncryptionError(725002, "No XML document available.");
		}
		obnorix.XML.TElXMLDOMElement element = document.createElementNS("http://www.w3.org/2001/04/xmlenc#", "CipherData");
		FXMLElement = element;
		try {
			// A non-empty value wins, and the reference is not written even if it holds data. With
			// neither present, the half-built element is freed and error 726041 is raised.
			if ((FCipherValue == null ? 0 : FCipherValue.length) > 0) {
				tempElem0 = document.createElementNS("http://www.w3.org/2001/04/xmlenc#", "CipherValue");
				s0 = SBXMLUtils.convertToBase64String(FCipherValue);
				obnorix.XML.TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, customFormatter, element, tempElem0, s0, (short)1);
			}
			else if (FCipherReference == null || FCipherReference.isEmpty()) {
				Object[] elementHolder = { element };
				SBUtils.freeAndNil(elementHolder);
        throw new EElXMLEncryptionError(726041, "CipherValue is missing");
			}
			else {
				obnorix.XML.TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, customFormatter, element, FCipherReference, document);
			}
		}
		finally {
			// The base64 text is released through a one-element holder whether or not appending
			// threw.
			String[] stringHolder = new String[1];
			system.fpc_initialize_array_unicodestring(stringHolder, 0);
			stringHolder[0] = s0;
			SBUtils.releaseString(stringHolder);
		}
		return element;
	}
	
	public byte[] getCipherValue()
	{
		return FCipherValue;
	}
	
	public void setCipherReference(TElXMLCipherReference newValue)
	{
		FCipherReference = newValue;
	}
	
	public void setCipherValue(byte[] newValue)
	{
		FCipherValue = newValue;
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}

}
