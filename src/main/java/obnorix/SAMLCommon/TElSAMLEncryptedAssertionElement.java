/*
 * An encrypted SAML assertion that holds an inner "EncryptedAssertion" wrapper. The wrapper takes
 * the raw element and, when its handler can decrypt, yields the plain assertion, which the
 * assertion base class then parses. Loading stores the outer element, builds the wrapper and
 * parses the decrypted content at once if it can. Otherwise decrypt can be called later, once an
 * encryption handler has been set. Saving serializes the plain assertion through the base class
 * and then passes it to the wrapper, which encrypts it when it holds decrypted content and an
 * encryption handler.
 */
package obnorix.SAMLCommon;

import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMElement;

public class TElSAMLEncryptedAssertionElement extends TElSAMLAssertionElement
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
		// Shared by clear and Destroy; the null check lets it run more than once without effect.
		if (FEncryptedElement != null)
		{
			Object[] refs = new Object[]{FEncryptedElement};
			obnorix.Base.SBUtils.freeAndNil(refs);
			FEncryptedElement = (TElSAMLEncryptedElement) refs[0];
		}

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
		if (element == null)
		{
			throw new EElSAMLError(725003, "No XML element available.");
		}

		clear();
		FXMLElement = element;
		FEncryptedElement = new TElSAMLEncryptedElement();
		// If the wrapper fails to load, for example on a decryption error, it is freed before the
		// exception is rethrown, so no half-built wrapper is kept.
		try
		{
			FEncryptedElement.setElementName("EncryptedAssertion");
			FEncryptedElement.setHandler(FHandler);
			FEncryptedElement.loadFromXML(element);
		}
		catch (Throwable e)
		{
			Object[] refs0 = new Object[]{FEncryptedElement};
			obnorix.Base.SBUtils.freeAndNil(refs0);
			FEncryptedElement = (TElSAMLEncryptedElement) refs0[0];
			throw e;
		}

		// Only decrypted content is parsed as an assertion; encrypted content stays in the wrapper
		// until decrypt is called.
		if (FEncryptedElement != null && FEncryptedElement.getDecrypted())
		{
			super.loadFromXML(FEncryptedElement.getXMLElement(), false);
		}

	}

	@Override
	public TElXMLDOMElement saveToXML(obnorix.XML.TElXMLDOMDocument document, TElXMLCustomFormatter formatter)
	{
		TElXMLDOMElement result;
		obnorix.XML.TElXMLDOMElement tmp;
		tmp = super.saveToXML(document, formatter);
		// The wrapper is created on demand for an assertion built in code rather than loaded, and
		// it reuses this element's current handler.
		if (FEncryptedElement == null)
		{
			FEncryptedElement = new TElSAMLEncryptedElement();
			FEncryptedElement.setElementName("EncryptedAssertion");
			FEncryptedElement.setHandler(FHandler);
		}

		;
		FEncryptedElement.setXMLElement(tmp);
		result = FEncryptedElement.saveToXML(document, formatter);
		if ((obnorix.Base.SBDumper.Dumper != null) && obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && result != null)
		{
			obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLCore", "TElSAMLEncryptedAssertionElement", "SaveToXML", "Result: " + result.getInnerXML());
		}

		;
		return result;
	}

	public final void decrypt()
	{
		if (FEncryptedElement == null)
		{
			throw new EElSAMLError(725009, "Invalid XML element.");
		}

		;
		// An encryption handler set on this element after loading is passed on to the wrapper.
		if (FHandler instanceof TElSAMLEncryptionHandler)
		{
			FEncryptedElement.setHandler(FHandler);
		}

		FEncryptedElement.decrypt();
		if (FEncryptedElement.getDecrypted())
		{
			super.loadFromXML(FEncryptedElement.getXMLElement(), false);
		}

	}

	public TElSAMLEncryptedElement getEncryptedElement()
	{
		return FEncryptedElement;
	}

	public final boolean getDecrypted()
	{
		// Returns false when nothing has been loaded, because no wrapper exists yet.
		return FEncryptedElement != null && FEncryptedElement.getDecrypted();
	}

	public TElSAMLEncryptedAssertionElement()
	{
		super();
	}

}
