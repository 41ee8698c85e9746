/*
 * Models the root encryption element, which owns three child parts: key data, data integrity and
 * key encryptors. The children are created once when the object is built, reset together by
 * clear() and freed in Destroy, and the getters return those owned instances for callers to fill.
 * loadFromXML finds each child by local name and namespace and hands it to that child's own
 * loader. saveToXML builds the root and appends the children in a fixed order.
 */
package obnorix.Office;

import org.freepascal.rtl.system;

import obnorix.Base.SBUtils;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomElement;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElOfficeXMLEncryption extends TElXMLCustomElement
{
	TElOfficeXMLDataIntegrity FDataIntegrity;
	TElOfficeXMLKeyData FKeyData;
	TElOfficeXMLKeyEncryptors FKeyEncryptors;


	@Override
	public void clear()
	{
		super.clear();
		FDataIntegrity.clear();
		FKeyData.clear();
		FKeyEncryptors.clear();
	}

	@Override
	public void Destroy()
	{
		{
			final Object[] holder = new Object[]{ FDataIntegrity };
			SBUtils.freeAndNil(holder);
			FDataIntegrity = (TElOfficeXMLDataIntegrity)(holder[0]);
		}
		{
			final Object[] holder = new Object[]{ FKeyData };
			SBUtils.freeAndNil(holder);
			FKeyData = (TElOfficeXMLKeyData)(holder[0]);
		}
		{
			final Object[] holder = new Object[]{ FKeyEncryptors };
			SBUtils.freeAndNil(holder);
			FKeyEncryptors = (TElOfficeXMLKeyEncryptors)(holder[0]);
		}
		super.Destroy();
	}

	public TElOfficeXMLDataIntegrity getDataIntegrity()
	{
		return FDataIntegrity;
	}

	public TElOfficeXMLKeyData getKeyData()
	{
		return FKeyData;
	}

	public TElOfficeXMLKeyEncryptors getKeyEncryptors()
	{
		return FKeyEncryptors;
	}


	@Override
	public void loadFromXML(TElXMLDOMElement element)
	{
		// Because every child is cleared first, a child element missing from the XML leaves that
		// part empty instead of keeping values from an earlier load.
		clear();
		if (element == null)
			throw new EElOfficeXMLParseError(734211, "No XML element available");
		if ((!(element instanceof TElXMLDOMElement)) || (system.fpc_unicodestr_compare_equal(element.getLocalName(), "encryption") != 0) || (system.fpc_unicodestr_compare_equal(element.getNamespaceURI(), "http://schemas.microsoft.com/office/2006/encryption") != 0))
			throw new EElOfficeXMLParseError(734210, "Invalid XML element");
		FXMLElement = element;
		// Lookup is by name and namespace, so the order of the children in the source does not
		// matter.
		TElXMLDOMElement childElement = SBXMLUtils.findChildElement(element, "keyData", "http://schemas.microsoft.com/office/2006/encryption", "");
		if (childElement != null)
			FKeyData.loadFromXML(childElement);
		childElement = SBXMLUtils.findChildElement(element, "dataIntegrity", "http://schemas.microsoft.com/office/2006/encryption", "");
		if (childElement != null)
			FDataIntegrity.loadFromXML(childElement);
		childElement = SBXMLUtils.findChildElement(element, "keyEncryptors", "http://schemas.microsoft.com/office/2006/encryption", "");
		if (childElement != null)
			FKeyEncryptors.loadFromXML(childElement);
	}

	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument document, TElXMLCustomFormatter formatter)
	{
		if (document == null)
			throw new EElOfficeXMLError(734212, "No XML document available");
		TElXMLDOMElement element = document.createElementNS("http://schemas.microsoft.com/office/2006/encryption", "encryption");
		FXMLElement = element;
		// The prefix p is declared on the root for the password key-encryptor namespace before any
		// child is appended.
		SBXMLUtils.addPrefixes(element, "p", "http://schemas.microsoft.com/office/2006/keyEncryptor/password");
		// Output order is keyData, then the optional dataIntegrity, then keyEncryptors, whatever
		// order they had when loaded.
		TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, element, FKeyData, document);
		// data integrity is written only when it carries a key or a value
		if (((FDataIntegrity.getEncryptedHmacKey() != null ? FDataIntegrity.getEncryptedHmacKey().length : 0) > 0) || ((FDataIntegrity.getEncryptedHmacValue() != null ? FDataIntegrity.getEncryptedHmacValue().length : 0) > 0))
			TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, element, FDataIntegrity, document);
		TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, element, FKeyEncryptors, document);
		return element;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	{
		// The children exist from construction onward, so clear(), load and save call them without
		// null checks, and Destroy releases each one through freeAndNil.
		FDataIntegrity = new TElOfficeXMLDataIntegrity();
		FKeyData = new TElOfficeXMLKeyData();
		FKeyEncryptors = new TElOfficeXMLKeyEncryptors();
	}

	static
	{
		fpc_init_typed_consts_helper();
	}
}
