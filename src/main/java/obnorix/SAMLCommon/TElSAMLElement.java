/*
 * A base for SAML elements that wraps one DOM element and an optional security handler. A flag
 * decides whether the handler is freed when the element is destroyed. loadFromXML clears the
 * element and then stores the given node. saveToXML returns that same stored node rather than
 * building a new one, so text access and output both work on the wrapped element. Trace output is
 * written only when a dumper exists and its level is non-zero.
 */
package obnorix.SAMLCommon;

import org.freepascal.rtl.TObject;

import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.TElXMLCustomElement;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMElement;

public class TElSAMLElement extends TElXMLCustomElement
{
	/**
	 * Shared with subclasses; assign copies this reference, so two elements can point at the same
	 * handler.
	 */
	protected TElSAMLSecurityHandler FHandler;
	protected boolean FOwnHandler;
	protected TObject FTag;
	static 
	{
		fpc_init_typed_consts_helper();
	}

	@Override
	public void Destroy()
	{
		// The handler is freed only when this element owns it; a borrowed handler is left to its
		// owner.
		if (FOwnHandler)
		{
			if (FHandler != null)
			{
				Object[] refs = new Object[]{FHandler};
				obnorix.Base.SBUtils.freeAndNil(refs);
				FHandler = (TElSAMLSecurityHandler) refs[0];
			}
		}
		super.Destroy();
	}

	public void assign(TElSAMLElement element)
	{
		// Copies the references only; this element's ownership flag is left as it is, so ownership
		// stays with whichever element already had it.
		FHandler = element.FHandler;
		FXMLElement = element.getXMLElement();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	public final String getTextValue()
	{
		return FXMLElement == null ? obnorix.Base.SBStrUtils.EmptyString : FXMLElement.getInnerXML();
	}

	public final void setTextValue(String value)
	{
		// Requires a wrapped element, unlike the getter, which returns an empty string when none
		// is set.
		FXMLElement.setInnerXML(value);
	}

	@Override
	public void loadFromXML(obnorix.XML.TElXMLDOMElement element)
	{
		if ((obnorix.Base.SBDumper.Dumper != null) && obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && element != null)
		{
			obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLCore", "TElSAMLElement", "LoadFromXML", "Element: " + element.getInnerXML());
		}

		;
		if (element == null)
		{
			throw new EElSAMLError(725003, "No XML element available.");
		}

		;
		// clear runs before the new element is stored, so subclass overrides can release state
		// built from the previous element.
		clear();
		FXMLElement = element;
	}

	@Override
	public TElXMLDOMElement saveToXML(obnorix.XML.TElXMLDOMDocument document, TElXMLCustomFormatter formatter)
	{
		obnorix.XML.TElXMLDOMElement result = FXMLElement;
		if ((obnorix.Base.SBDumper.Dumper != null) && obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && result != null)
		{
			obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLCore", "TElSAMLElement", "SaveToXML", "Result: " + result.getInnerXML());
		}

		;
		return result;
	}

	public TElSAMLSecurityHandler getHandler()
	{
		return FHandler;
	}

	public void setHandler(TElSAMLSecurityHandler value)
	{
		FHandler = value;
	}

	public boolean getOwnHandler()
	{
		return FOwnHandler;
	}

	public void setOwnHandler(boolean value)
	{
		FOwnHandler = value;
	}

	public TObject getTag()
	{
		return FTag;
	}

	public void setTag(TObject value)
	{
		FTag = value;
	}

	public TElSAMLElement()
	{
		super();
		FHandler = null;
		FOwnHandler = false;
	}

}
