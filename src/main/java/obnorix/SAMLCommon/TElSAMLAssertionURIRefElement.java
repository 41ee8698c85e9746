/*
 * Holds the text value of a SAML AssertionURIRef element. loadFromXML rejects a null element or
 * one with the wrong local name, clears any earlier state, keeps the source DOM element and reads
 * its text into FValue. saveToXML creates a new AssertionURIRef element in the SAML 2.0 assertion
 * namespace that carries FValue as its text. When a dumper is active, both methods trace their
 * input and output. getValue and setValue read and write FValue directly.
 */
package obnorix.SAMLCommon;

import org.freepascal.rtl.system;

import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElSAMLAssertionURIRefElement extends TElSAMLAssertionType
{
	protected String FValue;

	static
	{
		fpc_init_typed_consts_helper();
	}

	/**
	 * Passes FValue through SBUtils.releaseString and stores the returned value back, so the field
	 * holds whatever that call leaves.
	 */
	private final void cleanup()
	{
		String[] stub_1 = new String[1];
		stub_1[0] = "";
		stub_1[0] = FValue;
		SBUtils.releaseString(stub_1);
		FValue = stub_1[0];
	}

	public void loadFromXML(TElXMLDOMElement element)
	{
		// The trace is guarded by element != null, so it runs before the null check without
		// failing on a null element.
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (element != null))
		{
			String[] stub_1 = new String[1];
			stub_1[0] = "";
			system.fpc_unicodestr_concat(stub_1, "Element: ", element.getInnerXML());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLCore", "TElSAMLAssertionURIRefElement", "LoadFromXML", stub_1[0]);
		}
		// Error 725003 signals a missing element; 725009 below signals an element with a different
		// local name.
		if (element == null)
			throw new EElSAMLError(725003, "No XML element available.");
		// Only the local name is compared, so an AssertionURIRef element is accepted whatever its
		// namespace or prefix.
		if (system.fpc_unicodestr_compare_equal(element.getLocalName(), "AssertionURIRef") != 0)
			throw new EElSAMLError(725009, "Invalid XML element.");
		// Clears the earlier value before anything new is stored, so a failed check above leaves
		// the old state untouched.
		clear();
		FXMLElement = element;
		// Keeps only the text content; any child markup contributes its text alone.
		FValue = element.getTextContent();
	}

	public TElXMLDOMElement saveToXML(TElXMLDOMDocument document, TElXMLCustomFormatter formatter)
	{
		TElXMLDOMElement result;
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (document != null))
		{
			String[] stub_1 = new String[1];
			stub_1[0] = "";
			system.fpc_unicodestr_concat(stub_1, "Document: ", document.getInnerXML());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLCore", "TElSAMLAssertionURIRefElement", "SaveToXML", stub_1[0]);
		}
		// The namespace is fixed here regardless of the namespace the value was loaded from.
		result = SBXMLSAMLCore.createElementNS(document, "urn:oasis:names:tc:SAML:2.0:assertion", "AssertionURIRef");
		result.setTextContent(FValue);
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (result != null))
		{
			String[] stub_2 = new String[1];
			stub_2[0] = "";
			system.fpc_unicodestr_concat(stub_2, "Result: ", result.getInnerXML());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLCore", "TElSAMLAssertionURIRefElement", "SaveToXML", stub_2[0]);
		}
		return result;
	}

	public void Destroy()
	{
		// Releases FValue before the superclass tears down its own state.
		cleanup();
		super.Destroy();
	}

	public void clear()
	{
		cleanup();
		super.clear();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	public String getValue()
	{
		return FValue;
	}

	public void setValue(String value)
	{
		FValue = value;
	}

}
