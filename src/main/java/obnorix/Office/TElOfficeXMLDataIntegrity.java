/*
 * Holds two binary values, an encrypted HMAC key and an encrypted HMAC value, and maps them to the
 * two attributes of a dataIntegrity element in the encryption namespace. The bytes are
 * Base64-encoded when saved and decoded when loaded, so the element itself carries only text. Both
 * arrays start as zero-length and clear() returns them to that state, which lets an owner test
 * their lengths to see whether anything was set.
 */
package obnorix.Office;

import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomElement;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElOfficeXMLDataIntegrity extends TElXMLCustomElement
{
	byte[] FEncryptedHmacKey;
	byte[] FEncryptedHmacValue;


	@Override
	public void clear()
	{
		super.clear();
		FEncryptedHmacKey = new byte[0];
		FEncryptedHmacValue = new byte[0];
	}

	@Override
	public void Destroy()
	{
		{
			final byte[][] holder = new byte[][]{ FEncryptedHmacKey };
			SBUtils.releaseArray(holder);
			FEncryptedHmacKey = holder[0];
		}
		{
			final byte[][] holder = new byte[][]{ FEncryptedHmacValue };
			SBUtils.releaseArray(holder);
			FEncryptedHmacValue = holder[0];
		}
		super.Destroy();
	}

	public byte[] getEncryptedHmacKey()
	{
		return FEncryptedHmacKey;
	}

	public final void setEncryptedHmacKey(byte[] value)
	{
		// The caller's array goes through SBBufferUtils.cloneArray before it is stored, while the
		// getters hand back the stored array itself.
		FEncryptedHmacKey = SBBufferUtils.cloneArray(value);
	}

	public byte[] getEncryptedHmacValue()
	{
		return FEncryptedHmacValue;
	}

	public final void setEncryptedHmacValue(byte[] value)
	{
		FEncryptedHmacValue = SBBufferUtils.cloneArray(value);
	}


	@Override
	public void loadFromXML(TElXMLDOMElement element)
	{
		// Clearing before validation means a rejected element leaves both arrays empty rather than
		// holding earlier data.
		clear();
		if (element == null)
			throw new EElOfficeXMLParseError(734211, "No XML element available");
		if ((!(element instanceof TElXMLDOMElement)) || (system.fpc_unicodestr_compare_equal(element.getLocalName(), "dataIntegrity") != 0) || (system.fpc_unicodestr_compare_equal(element.getNamespaceURI(), "http://schemas.microsoft.com/office/2006/encryption") != 0))
			throw new EElOfficeXMLParseError(734210, "Invalid XML element");
		FXMLElement = element;
		FEncryptedHmacKey = SBXMLUtils.convertFromBase64String(element.getAttribStrings("encryptedHmacKey"));
		FEncryptedHmacValue = SBXMLUtils.convertFromBase64String(element.getAttribStrings("encryptedHmacValue"));
	}

	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument document, TElXMLCustomFormatter formatter)
	{
		if (document == null)
			throw new EElOfficeXMLError(734212, "No XML document available");
		TElXMLDOMElement element = document.createElementNS("http://schemas.microsoft.com/office/2006/encryption", "dataIntegrity");
		FXMLElement = element;
		// Both attributes are set on every save, even when an array is zero-length.
		element.setAttribStrings("encryptedHmacKey", SBXMLUtils.convertToBase64String(FEncryptedHmacKey));
		element.setAttribStrings("encryptedHmacValue", SBXMLUtils.convertToBase64String(FEncryptedHmacValue));
		return element;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	{
		FEncryptedHmacKey = new byte[0];
		FEncryptedHmacValue = new byte[0];
	}

	static
	{
		fpc_init_typed_consts_helper();
	}
}
