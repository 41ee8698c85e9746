/*
 * An encrypted SAML identifier whose outer element is loaded into an "EncryptedID" wrapper. Once
 * the wrapper's content is decrypted, createByName picks an identifier class from the decrypted
 * element's local name, and the result is parsed into FID. Saving serializes FID into the wrapper
 * and marks it decrypted so the wrapper can protect it again; with no identifier, the wrapper's
 * current content is written instead. Comparison works only when the identifiers on both sides are
 * decrypted.
 */
package obnorix.SAMLCommon;

import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMElement;

public class TElSAMLEncryptedIDElement extends TElSAMLID
{
	protected TElSAMLEncryptedElement FEncryptedElement;
	/**
	 * The decrypted identifier; null while the content is encrypted or when createByName returns
	 * no instance for the element name.
	 */
	protected TElSAMLID FID;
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
		// Frees both the wrapper and the decrypted identifier, so clear drops all state left from
		// a previous load.
		Object[] refs = new Object[]{FEncryptedElement};
		obnorix.Base.SBUtils.freeAndNil(refs);
		FEncryptedElement = (TElSAMLEncryptedElement)refs[0];
		refs = new Object[] {FID};
		obnorix.Base.SBUtils.freeAndNil(refs);
		FID = (TElSAMLID)refs[0];
	}

	@Override
	public void clear()
	{
		this.cleanup();
		super.clear();
	}

	public final void encrypt()
	{
		// no op
	}

	public final void decrypt()
	{
		if (FEncryptedElement == null)
		{
			throw new EElSAMLError(725009, "Invalid XML element.");
		}

		// The wrapper's decrypt leaves it unchanged when it has no encryption handler, so FID is
		// built only if the content is now plain.
		FEncryptedElement.decrypt();
		if (FEncryptedElement.getDecrypted())
		{
			FID = TElSAMLID.createByName(TElSAMLID.class, FEncryptedElement.getXMLElement().getLocalName());
			if (FID != null)
			{
				FID.loadFromXML(FEncryptedElement.getXMLElement());
			}

		}

	}

	@Override
	public void loadFromXML(obnorix.XML.TElXMLDOMElement element)
	{
		if ((obnorix.Base.SBDumper.Dumper != null) && obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && element != null)
		{
			obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLCore", "TElSAMLEncryptedIDElement", "LoadFromXML", "Element: " + element.getInnerXML());
		}

		;
		clear();
		FXMLElement = element;
		FEncryptedElement = new TElSAMLEncryptedElement();
		FEncryptedElement.setElementName("EncryptedID");
		// The wrapper is created without a handler, so after this call its content stays encrypted
		// and FID stays null. The identifier appears only after decrypt, once a handler has been
		// set on the wrapper.
		FEncryptedElement.loadFromXML(element);
		if (FEncryptedElement.getDecrypted())
		{
			FID = TElSAMLID.createByName(TElSAMLID.class, FEncryptedElement.getXMLElement().getLocalName());
			if (FID != null)
			{
				FID.loadFromXML(FEncryptedElement.getXMLElement());
			}

		}

	}

	@Override
	public TElXMLDOMElement saveToXML(obnorix.XML.TElXMLDOMDocument document, TElXMLCustomFormatter formatter)
	{
		TElXMLDOMElement result;
		if ((obnorix.Base.SBDumper.Dumper != null) && obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && document != null)
		{
			obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLCore", "TElSAMLEncryptedIDElement", "SaveToXML", "Document: " + document.getInnerXML());
		}

		;
		// When an identifier is held, its new serialization replaces the wrapper's content and the
		// flag is forced to true, so the wrapper protects it on save if it has an encryption
		// handler.
		if (FID != null)
		{
			FEncryptedElement.setXMLElement(FID.saveToXML(document, formatter));
			FEncryptedElement.setDecrypted(true);
		}

		;
		result = FEncryptedElement.saveToXML(document, formatter);
		if (FID != null)
		{
			Object[] refs = new Object[]{FEncryptedElement.getXMLElement()};
			obnorix.Base.SBUtils.freeAndNil(refs);
			obnorix.XML.TElXMLDOMElement tmpval = (TElXMLDOMElement) refs[0];
		}

		;
		if ((obnorix.Base.SBDumper.Dumper != null) && obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && result != null)
		{
			obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLCore", "TElSAMLEncryptedIDElement", "SaveToXML", "Result: " + result.getInnerXML());
		}

		;
		return result;
	}

	@Override
	public boolean compareTo(TElSAMLID element)
	{
		boolean result;
		TElSAMLEncryptedIDElement e;
		result = false;
		// Returns false for a null argument, an identifier of another class, or when either side
		// is still encrypted; otherwise the two decrypted identifiers decide the result.
		if (element != null && (element instanceof TElSAMLEncryptedIDElement))
		{
			e = (TElSAMLEncryptedIDElement) element;
			if (getEncryptedElement().getDecrypted() && e.getEncryptedElement().getDecrypted())
			{
				if (FID != null)
				{
					result = FID.compareTo(e.FID);
				}

			}

		}

		;
		return result;
	}

	public TElSAMLEncryptedElement getEncryptedElement()
	{
		return FEncryptedElement;
	}

	public void setEncryptedElement(TElSAMLEncryptedElement value)
	{
		FEncryptedElement = value;
	}

	public TElSAMLID getID()
	{
		return FID;
	}

	public void setID(TElSAMLID value)
	{
		FID = value;
	}

	public TElSAMLEncryptedIDElement()
	{
		super();
	}

}
