/*
 * Reads and writes a SAML metadata RequestedAttribute element with its isRequired, Name and
 * NameFormat attributes. FUseIsRequired records whether isRequired was loaded or set, so saving
 * writes that attribute only in that case. loadFromXML checks the element, clears the object, then
 * reads each attribute if present. saveToXML writes only the values that are set, in the metadata
 * namespace.
 */
package obnorix.SAMLCommon;

import org.freepascal.rtl.system;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMAttr;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElSAMLRequestedAttributeElement extends TElSAMLAttributeType {
	protected boolean FIsRequired = false;
	/**
	 * Only when this is true is FIsRequired written to XML; a false FIsRequired alone does not
	 * show whether the attribute existed.
	 */
	protected boolean FUseIsRequired = false;
	protected String FName = SBStrUtils.EmptyString;
	protected String FNameFormat = SBStrUtils.EmptyString;
	protected String FFriendlyName;

	@Override
	public void Destroy() {
		cleanup();
		super.Destroy();
	}

	/**
	 * Leaves FFriendlyName unchanged, so it survives clear().
	 */
	private void cleanup() {
		FIsRequired = false;
		FUseIsRequired = false;
		String[] name = {FName};
		SBUtils.releaseString(name);
		FName = name[0];
		String[] nameFormat = {FNameFormat};
		SBUtils.releaseString(nameFormat);
		FNameFormat = nameFormat[0];
	}

	@Override
	public void clear() {
		cleanup();
		super.clear();
	}

	@Override
	public void loadFromXML(TElXMLDOMElement Element) {
		TElXMLDOMNode Attr;
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			if (Element != null) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLMetadata", "TElSAMLRequestedAttributeElement", "LoadFromXML", "Element: " + Element.getInnerXML());
			}
		}

		// The checks run before clear(), so bad input throws without changing the object.
		if (Element == null)
			throw new EElSAMLError(725003, "No XML element available.");
		if (system.fpc_unicodestr_compare_equal(Element.getLocalName(), "RequestedAttribute") != 0)
			throw new EElSAMLError(725009, "Invalid XML element.");

		clear();

		FXMLElement = Element;

		// loading isRequired
		Attr = Element.getAttributes().getNamedItem("isRequired");
		// Presence alone sets FUseIsRequired. For example, isRequired="false" gives FIsRequired
		// false and FUseIsRequired true, and that false is written back on save.
		if (Attr != null) {
			FIsRequired = SBXMLSAMLCore.xmlStrToBool(((TElXMLDOMAttr) Attr).getValue());
			FUseIsRequired = true;
		}
			
		// Name and NameFormat are optional; when absent they keep the values cleanup left.
		Attr = Element.getAttributes().getNamedItem("Name");
		if (Attr != null)
			FName = ((TElXMLDOMAttr) Attr).getValue();

		Attr = Element.getAttributes().getNamedItem("NameFormat");
		if (Attr != null)
			FNameFormat = ((TElXMLDOMAttr) Attr).getValue();
	}

	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument Document, TElXMLCustomFormatter Formatter) {
		TElXMLDOMElement result;

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			if (Document != null) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLMetadata", "TElSAMLRequestedAttributeElement", "SaveToXML", "Document: " + Document.getInnerXML());
			}
		}

		// Always created in the SAML 2.0 metadata namespace.
		result = SBXMLSAMLCore.createElementNS(Document, "urn:oasis:names:tc:SAML:2.0:metadata", "RequestedAttribute");

		if (FUseIsRequired)
			result.setAttribute("isRequired", SBXMLSAMLCore.boolToXMLStr(FIsRequired));

		// Null and empty strings both count as length 0, so neither writes the attribute.
		if ((FName != null ? FName.length() : 0) > 0)
			result.setAttribute("Name", FName);

		if ((FNameFormat != null ? FNameFormat.length() : 0) > 0)
			result.setAttribute("NameFormat", FNameFormat);

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			if (result != null) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLMetadata", "TElSAMLRequestedAttributeElement", "SaveToXML", "Result: " + result.getInnerXML());
			}
		}

		return result;
	}

	public String getFriendlyName() {
		return FFriendlyName;
	}

	public boolean getIsRequired() {
		return FIsRequired;
	}

	public String getName() {
		return FName;
	}

	public String getNameFormat() {
		return FNameFormat;
	}

	public boolean getUseIsRequired() {
		return FUseIsRequired;
	}

	public void setFriendlyName(String Value) {
		FFriendlyName = Value;
	}

	public void setIsRequired(boolean Value) {
		FIsRequired = Value;
	}

	public void setName(String Value) {
		FName = Value;
	}

	public void setNameFormat(String Value) {
		FNameFormat = Value;
	}

	/**
	 * Must be true for a value given to setIsRequired to appear in saveToXML output.
	 */
	public void setUseIsRequired(boolean Value) {
		FUseIsRequired = Value;
	}

	static {
		// Runs the empty helper at class load; no static state is set up.
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() {
	}
}
