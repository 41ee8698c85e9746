/*
 * An encrypted SAML attribute whose outer element is loaded into an "EncryptedAttribute" wrapper.
 * decrypt turns the wrapper's content into a plain attribute, which the attribute base class
 * parses. Saving is handed entirely to the wrapper.
 */
package obnorix.SAMLCommon;

import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMElement;

public class TElSAMLEncryptedAttributeElement extends TElSAMLAttributeElement
{
	protected TElSAMLEncryptedElement FEncryptedElement;
	static 
	{
		fpc_init_typed_consts_helper();
	}

	@Override
	public void Destroy()
	{
		this.cleanup();
		super.Destroy();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	private void cleanup()
	{
		Object[] refs = new Object[]{FEncryptedElement};
		obnorix.Base.SBUtils.freeAndNil(refs);
		FEncryptedElement = (TElSAMLEncryptedElement) refs[0];
	}

	@Override
	public void clear()
	{
		this.cleanup();
		super.clear();
	}

	@Override
	public void loadFromXML(TElXMLDOMElement element)
	{
		// The wrapper gets no handler here, so loading leaves its content encrypted. decrypt takes
		// effect only after a handler is set on the wrapper obtained from getEncryptedElement.
		clear();
		super.FXMLElement = element;
		FEncryptedElement = new TElSAMLEncryptedElement();
		FEncryptedElement.setElementName("EncryptedAttribute");
		FEncryptedElement.loadFromXML(element);
	}

	@Override
	public TElXMLDOMElement saveToXML(obnorix.XML.TElXMLDOMDocument document, TElXMLCustomFormatter formatter)
	{
		// Requires a loaded or assigned wrapper.
		return FEncryptedElement.saveToXML(document, formatter);
	}

	public final void decrypt()
	{
		if (FEncryptedElement == null)
		{
			throw new EElSAMLError(725009, "Invalid XML element.");
		}

		FEncryptedElement.decrypt();
		if (FEncryptedElement.getDecrypted())
		{
			super.loadFromXML(FEncryptedElement.getXMLElement());
		}

	}

	public TElSAMLEncryptedElement getEncryptedElement()
	{
		return FEncryptedElement;
	}

	public void setEncryptedElement(TElSAMLEncryptedElement value)
	{
		FEncryptedElement = value;
	}

	public TElSAMLEncryptedAttributeElement()
	{
		super();
	}

}
