/*
 * A general wrapper for an encrypted element that checks the element's local name against a
 * configured name. When its handler is an encryption handler, it decrypts on load and encrypts on
 * save. FXMLElement holds either plain content (FDecrypted true) or the still-encrypted element
 * (false), and encrypt and decrypt switch between the two in place. The element name must be set
 * before loading, because loadFromXML rejects an element with any other local name. Saving builds
 * a new element with the configured name in the SAML 2.0 assertion namespace and puts the content
 * inside it, either as it is or freshly protected.
 */
package obnorix.SAMLCommon;

import org.freepascal.rtl.system;

import obnorix.Base.SBStrUtils;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMElement;

public class TElSAMLEncryptedElement extends TElSAMLElement
{
	/**
	 * Starts true in the constructor and is set back to true by clear, so an empty wrapper counts
	 * as decrypted.
	 */
	protected boolean FDecrypted;
	protected String FElementName;
	static 
	{
		fpc_init_typed_consts_helper();
	}

	@Override
	public void Destroy()
	{
		this.cleanup();
		String[] name = new String[]{FElementName};
		obnorix.Base.SBUtils.releaseString(name);
		FElementName = name[0];
		super.Destroy();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	private void cleanup()
	{
		// Clearing resets only this flag.
		FDecrypted = true;
	}

	@Override
	public void clear()
	{
		this.cleanup();
		super.clear();
	}

	@Override
	public void loadFromXML(obnorix.XML.TElXMLDOMElement element)
	{
		TElSAMLEncryptionHandler handler;
		obnorix.XML.TElXMLDOMElement[] recipient;
		int rv;
		if ((obnorix.Base.SBDumper.Dumper != null) && obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && element != null)
		{
			obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLCore", "TElSAMLEncryptedElement", "LoadFromXML", "Element: " + element.getInnerXML());
		}

		;
		if (element == null)
		{
			throw new EElSAMLError(725003, "No XML element available.");
		}

		;
		// A non-zero result means the names differ, so an element named "EncryptedID" given to a
		// wrapper set to "EncryptedAssertion" is rejected.
		if (system.fpc_unicodestr_compare_equal(element.getLocalName(), FElementName) != 0)
		{
			throw new EElSAMLError(725009, "Invalid XML element.");
		}

		;
		clear();
		if (FHandler != null && (FHandler instanceof TElSAMLEncryptionHandler))
		{
			handler = (TElSAMLEncryptionHandler) FHandler;
			recipient = new TElXMLDOMElement[]{null};
			// unprotect places the decrypted element in recipient[0]; its boolean result is mapped
			// to 0 for success and 1 for failure.
			rv = (handler.unprotect(element.getOwnerDocument(), element, recipient)) ? 0 : 1;
			if (rv != 0)
			{
				// The handler's decryption result code is included in the message.
				throw new EElSAMLError(SBStrUtils.format("Decryption error %d", new Object[]{Integer.valueOf(handler.getDecryptionResult())}));
			}

			;
			FXMLElement = recipient[0];
			FDecrypted = true;
		}
		else
		{
			// Without an encryption handler the element is kept encrypted, and decrypt can be
			// called after a handler is set.
			FXMLElement = element;
			FDecrypted = false;
		}

	}

	@Override
	public TElXMLDOMElement saveToXML(obnorix.XML.TElXMLDOMDocument document, TElXMLCustomFormatter formatter)
	{
		TElXMLDOMElement result;
		obnorix.XML.TElXMLDOMElement tmp;
		if ((obnorix.Base.SBDumper.Dumper != null) && obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && document != null)
		{
			obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLCore", "TElSAMLEncryptedElement", "SaveToXML", "Document: " + document.getInnerXML());
		}

		;
		if (FXMLElement == null)
		{
			throw new EElSAMLError(725009, "Invalid XML element.");
		}

		;
		tmp = obnorix.SAMLCommon.SBXMLSAMLCore.createElementNS(document, "urn:oasis:names:tc:SAML:2.0:assertion", FElementName);
		// Content is protected only when it is decrypted and an encryption handler is present.
		// Otherwise it is appended unchanged, so encrypted content loaded without a handler is
		// written back as it was read.
		if (!FDecrypted || FHandler == null || !(FHandler instanceof TElSAMLEncryptionHandler))
		{
			tmp.appendChild(FXMLElement);
		}
		else
		{
			tmp.appendChild(((TElSAMLEncryptionHandler) FHandler).protect(document, FXMLElement));
		}
	
		result = tmp;
		if ((obnorix.Base.SBDumper.Dumper != null) && obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && result != null)
		{
			obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLCore", "TElSAMLEncryptedElement", "SaveToXML", "Result: " + result.getInnerXML());
		}

		;
		return result;
	}

	public final void encrypt()
	{
		TElSAMLEncryptionHandler handler;
		obnorix.XML.TElXMLDOMElement tmp;
		// Does nothing when the content is already encrypted or there is no encryption handler.
		if (FDecrypted && FHandler != null && (FHandler instanceof TElSAMLEncryptionHandler))
		{
			handler = (TElSAMLEncryptionHandler) FHandler;
			// Protection is done in the document that owns the current element, and the result
			// replaces the plain content held by this wrapper.
			tmp = handler.protect(FXMLElement.getOwnerDocument(), FXMLElement);
			if (tmp != null)
			{
				FXMLElement = tmp;
				FDecrypted = false;
			}
			else
			{
				throw new EElSAMLError("Encryption error");
			}

		}

		;
	}

	public final void decrypt()
	{
		TElSAMLEncryptionHandler handler;
		int rv;
		obnorix.XML.TElXMLDOMElement[] recipient;
		// Like encrypt, this leaves the state unchanged when the content is already decrypted or
		// there is no encryption handler, so callers check getDecrypted afterwards.
		if (!FDecrypted && FHandler != null && (FHandler instanceof TElSAMLEncryptionHandler))
		{
			handler = (TElSAMLEncryptionHandler) FHandler;
			recipient = new TElXMLDOMElement[]{null};
			rv = (handler.unprotect(FXMLElement.getOwnerDocument(), FXMLElement, recipient)) ? 0 : 1;
			if (rv == 0)
			{
				FXMLElement = recipient[0];
				FDecrypted = true;
			}
			else
			{
				throw new EElSAMLError(SBStrUtils.format("Decryption error %d", new Object[]{Integer.valueOf(handler.getDecryptionResult())}));
			}

		}

		;
	}

	public boolean getDecrypted()
	{
		return FDecrypted;
	}

	public void setDecrypted(boolean value)
	{
		FDecrypted = value;
	}

	public String getElementName()
	{
		return FElementName;
	}

	public void setElementName(String value)
	{
		FElementName = value;
	}

	public TElSAMLEncryptedElement()
	{
		super();
		FDecrypted = true;
	}

}
