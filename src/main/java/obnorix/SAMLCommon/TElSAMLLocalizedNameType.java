/*
 * Reads and writes a SAML metadata element that holds an xml:lang attribute and a text value,
 * under a local name taken from FElementName. FElementName must be set through setElementName
 * before loadFromXML or saveToXML, because both use it as the element name. cleanup releases only
 * the language and the value, so the name survives clear() and only Destroy releases it. Loading
 * checks the name, clears, records the element and then reads the attribute and the text.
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

public class TElSAMLLocalizedNameType extends TElSAMLElement {
	protected String FElementName;
	protected String FLang = SBStrUtils.EmptyString;
	protected String FValue = SBStrUtils.EmptyString;

	static {
		fpc_init_typed_consts_helper();
	}

	public void Destroy() {
		cleanup();
		String[] holder = {FElementName};
		SBUtils.releaseString(holder);
		FElementName = holder[0];
		super.Destroy();
	}

	/**
	 * FElementName is left out on purpose. loadFromXML calls clear() after its name check, and the
	 * name is still needed afterwards by saveToXML.
	 */
	private void cleanup() {
		String[] langHolder = {FLang};
		SBUtils.releaseString(langHolder);
		FLang = langHolder[0];
		String[] valueHolder = {FValue};
		SBUtils.releaseString(valueHolder);
		FValue = valueHolder[0];
	}

	public void clear() {
		cleanup();
		super.clear();
	}

	public void loadFromXML(TElXMLDOMElement element) {
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && element != null) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLMetadata", "TElSAMLLocalizedNameType", "LoadFromXML", "Element: " + element.getInnerXML());
		}
		if (element == null) {
			throw new EElSAMLError(725003, "No XML element available.");
		}
		// The expected name comes from FElementName, so a null or wrong name makes every element
		// fail with error 725009.
		if ((system.fpc_unicodestr_compare_equal(element.getLocalName(),FElementName) != 0)) {
			throw new EElSAMLError(725009, "Invalid XML element.");
		}
		clear();
		FXMLElement = element;
		TElXMLDOMNode node = element.getAttributes().getNamedItemNS("http://www.w3.org/XML/1998/namespace", "lang");
		// A missing xml:lang is rejected with the same code as a wrong element name. FXMLElement
		// has already been set at this point, while FLang and FValue stay cleared.
		if (node == null) {
			throw new EElSAMLError(725009, "Invalid XML element.");
		}
		FLang = ((TElXMLDOMAttr) node).getValue();
		// FXMLElement is the element stored two statements above, so this reads the text content
		// of the loaded element.
		FValue = FXMLElement.getTextContent();
	}

	public TElXMLDOMElement saveToXML(TElXMLDOMDocument document, TElXMLCustomFormatter formatter) {
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && document != null) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLMetadata", "TElSAMLLocalizedNameType", "SaveToXML", "Document: " + document.getInnerXML());
		}
		TElXMLDOMElement res = SBXMLSAMLCore.createElementNS(document,"urn:oasis:names:tc:SAML:2.0:metadata", FElementName);
		// xml:lang is always written, even when FLang is empty, so a saved element always passes
		// the attribute check in loadFromXML.
		res.setAttributeNS("http://www.w3.org/XML/1998/namespace","xml:lang",FLang);
		res.setTextContent(FValue);
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && res != null) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLMetadata", "TElSAMLLocalizedNameType", "SaveToXML", "Result: " + res.getInnerXML());
		}
		return res;
	}

	public static void fpc_init_typed_consts_helper() {
	}

	public String getElementName() {
		return FElementName;
	}

	public String getLang() {
		return FLang;
	}

	public String getValue() {
		return FValue;
	}

	public void setElementName(String value) {
		FElementName = value;
	}

	public void setLang(String value) {
		FLang = value;
	}

	public void setValue(String value) {
		FValue = value;
	}

}
