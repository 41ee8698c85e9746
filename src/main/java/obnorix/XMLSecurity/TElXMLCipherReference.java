/*
 * Models an XML Encryption CipherReference: a URI attribute plus an optional Transforms chain,
 * read from and written to a DOM element. loadFromXML clears state, checks the element, takes the
 * URI attribute and passes a Transforms child to a chain that is created on demand. saveToXML
 * writes the URI only when it is non-empty and the chain only when it has content. FCipherValue is
 * set and read only through its accessors and is released together with the other fields in
 * Destroy.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.XML.EElXMLEncryptedDataStructureError;
import obnorix.XML.EElXMLEncryptionError;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.TElXMLCustomElement;
import obnorix.XML.TElXMLCustomFormatter;

public class TElXMLCipherReference
		  extends
		  TElXMLCustomElement
{
	/**
	 * An empty string means no URI, and saveToXML then leaves out the attribute.
	 */
	protected String FURI = SBXMLDefs.EmptyXMLString;
	protected byte[] FCipherValue = new byte[0];
	protected TElXMLTransformChain FTransformChain = null;

	static {
		fpc_init_typed_consts_helper();
	}

	@Override
	public void clear()
	{
		super.clear();
		FURI = obnorix.XML.SBXMLDefs.EmptyXMLString;
		FCipherValue = new byte[0];
		Object[] chainHolder = { FTransformChain };
		SBUtils.freeAndNil(chainHolder);
		FTransformChain = (TElXMLTransformChain) chainHolder[0];
	}
	
	@Override
	public void Destroy()
	{
		// freeAndNil, releaseArray and releaseString work on one-element holders
		Object[] chainHolder = { FTransformChain };
		SBUtils.freeAndNil(chainHolder);
		FTransformChain = (TElXMLTransformChain) chainHolder[0];
		// The chain, the cipher bytes and the URI are each released and written back from their
		// holders before the base class is destroyed.
		byte[][] valueHolder = new byte[1][];
		system.fpc_initialize_array_dynarr(valueHolder, 0);
		valueHolder[0] = FCipherValue;
		SBUtils.releaseArray(valueHolder);
		FCipherValue = valueHolder[0];
		String[] uriHolder = new String[1];
		system.fpc_initialize_array_unicodestring(uriHolder, 0);
		uriHolder[0] = FURI;
		SBUtils.releaseString(uriHolder);
		FURI = uriHolder[0];
		super.Destroy();
	}
	
	/**
	 * Created on demand with the xenc namespace. loadFromXML relies on this when it finds a
	 * Transforms child.
	 */
	public final TElXMLTransformChain getTransformChain()
	{
		if (FTransformChain == null)
			FTransformChain = new TElXMLTransformChain("http://www.w3.org/2001/04/xmlenc#");
		return FTransformChain;
	}
	
	public final boolean isEmpty()
	{
		// Checks only the URI and the transform chain. A null URI counts as empty, just like a
		// zero-length one.
		return (FURI == null ? 0 : FURI.length()) == 0 && (FTransformChain == null || FTransformChain.isEmpty());
	}
	
	@Override
	public void loadFromXML(obnorix.XML.TElXMLDOMElement element)
	{
		obnorix.XML.TElXMLDOMElement tempElem0 = (obnorix.XML.TElXMLDOMElement)null;
		clear();
		if (element == null) {
      throw new EElXMLEncryptedDataStructureError(725003, "No XML element available.");
		}
		// As in CipherData, a matching local name is accepted in the xenc namespace or with an
		// xenc prefix.
		if (system.fpc_unicodestr_compare_equal(element.getLocalName(), "CipherReference") != 0 ||
        (system.fpc_unicodestr_compare_equal(element.getNamespaceURI(), "http://www.w3.org/2001/04/xmlenc#") != 0 && system.fpc_unicodestr_compare_equal(element.getPrefix(), "xenc") != 0)) {
      throw new EElXMLEncryptedDataStructureError(725009, "Invalid XML element.");
		}
		FXMLElement = element;
		FURI = element.getAttribStrings("URI");
		tempElem0 = SBXMLSec.findChildElementEnc(element, "Transforms");
		if (tempElem0 != null) {
			getTransformChain().loadFromXML(tempElem0);
		}
	}
	
	@Override
	public obnorix.XML.TElXMLDOMElement saveToXML(obnorix.XML.TElXMLDOMDocument document, obnorix.XML.TElXMLCustomFormatter customFormatter)
	{
		if (document == null) {
      throw new EElXMLEncryptionError(725002, "No XML document available.");
		}
		obnorix.XML.TElXMLDOMElement element = document.createElementNS("http://www.w3.org/2001/04/xmlenc#", "CipherReference");
		FXMLElement = element;
		if ((FURI == null ? 0 : FURI.length()) > 0) {
			element.setAttribStrings("URI", FURI);
		}
		try {
			// An absent or empty chain writes no Transforms child at all.
			if (FTransformChain != null && !FTransformChain.isEmpty()) {
				obnorix.XML.TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, customFormatter, element, FTransformChain, document);
			}
			return element;
		}
		catch (Throwable t) {
			Object[] elementHolder = { element };
			SBUtils.freeAndNil(elementHolder);
			throw t;
		}
	}
	
	public byte[] getCipherValue()
	{
		return FCipherValue;
	}
	
	public String getURI()
	{
		return FURI;
	}
	
	public final void setCipherValue(byte[] newValue)
	{
		// Stores the result of cloneArray rather than the caller's array itself.
		FCipherValue = SBBufferUtils.cloneArray(newValue);
	}
	
	public void setTransformChain(TElXMLTransformChain newValue)
	{
		FTransformChain = newValue;
	}
	
	public void setURI(String newValue)
	{
		FURI = newValue;
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}

}
