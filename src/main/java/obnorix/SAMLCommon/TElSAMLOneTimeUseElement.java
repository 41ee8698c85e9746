/*
 * Reads and writes the SAML 2.0 assertion OneTimeUse condition, which has no attributes or
 * children. loadFromXML rejects a null or wrongly named element, resets state via clear() and
 * keeps a reference to the DOM element. saveToXML builds an empty OneTimeUse element in the
 * assertion namespace. Both methods trace their input and result through the global dumper when it
 * is set at a nonzero level.
 */
package obnorix.SAMLCommon;

import org.freepascal.rtl.system;

import obnorix.Base.SBDumper;
import obnorix.Base.TElDumper;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElSAMLOneTimeUseElement extends TElSAMLConditionAbstractType 
{
	
	@Override
	public void loadFromXML(TElXMLDOMElement element)
	{
		// Tracing needs a dumper at a nonzero level and a non-null element, so a null element
		// reaches the error below without being traced.
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && element != null)
		{
			TElDumper dumper = SBDumper.Dumper;
			TSBDumperDetailLevel ddlTrace = TSBDumperDetailLevel.ddlTrace;
			String[] text = new String[1];
			system.fpc_initialize_array_unicodestring(text, 0);
			text[0] = "";
			system.fpc_unicodestr_concat(text, "Element: ", element.getInnerXML());
			dumper.writeString(ddlTrace, "", "SAMLCommon", "SBXMLSAMLCore", "TElSAMLOneTimeUseElement", "LoadFromXML", text[0]);
		}

		if (element == null)
		{
			throw new EElSAMLError(725003, "No XML element available.");
		}

		// A nonzero result means the names differ; only the local name is compared, so the
		// namespace of the element is not checked here.
		if (system.fpc_unicodestr_compare_equal(element.getLocalName(), "OneTimeUse") != 0)
		{
			throw new EElSAMLError(725009, "Invalid XML element.");
		}

		// clear() runs before FXMLElement is assigned, so whatever clear() resets cannot wipe out
		// the element just stored.
		clear();

		FXMLElement = element;

	}

	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument document, TElXMLCustomFormatter formatter)
	{
		TElXMLDOMElement Result = null;

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && document != null)
		{
			TElDumper dumper = SBDumper.Dumper;
			TSBDumperDetailLevel ddlTrace = TSBDumperDetailLevel.ddlTrace;
			String[] text = new String[1];
			system.fpc_initialize_array_unicodestring(text, 0);
			text[0] = "";
			system.fpc_unicodestr_concat(text, "Document: ", document.getInnerXML());
			dumper.writeString(ddlTrace, "", "SAMLCommon", "SBXMLSAMLCore", "TElSAMLOneTimeUseElement", "SaveToXML", text[0]);
		}

		// formatter is not used; the output element is always empty.
		Result = SBXMLSAMLCore.createElementNS(document, "urn:oasis:names:tc:SAML:2.0:assertion", "OneTimeUse");

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && Result != null)
		{
			TElDumper dumper = SBDumper.Dumper;
			TSBDumperDetailLevel ddlTrace = TSBDumperDetailLevel.ddlTrace;
			String[] text = new String[1];
			system.fpc_initialize_array_unicodestring(text, 0);
			text[0] = "";
			system.fpc_unicodestr_concat(text, "Result: ", Result.getInnerXML());
			dumper.writeString(ddlTrace, "", "SAMLCommon", "SBXMLSAMLCore", "TElSAMLOneTimeUseElement", "SaveToXML", text[0]);
		}
		return Result;
	}

	static
	{
		fpc_init_typed_consts_helper();
	}
	public static void fpc_init_typed_consts_helper() {}
}
