/*
 * Reads and writes a localized SAML metadata element with an xml:lang attribute and a text value
 * used as a URI. The element name comes from the protected field FElementName. This class has no
 * accessor for it, so it must be set by a subclass or by code in the same package before loading
 * or saving. clear() releases only the language and the value, which keeps the name for the next
 * load. Only Destroy releases the name.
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

public class TElSAMLLocalizedURIType extends TElSAMLElement {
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
	 * FElementName is not touched here, because loadFromXML needs it again after it calls clear().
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
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLMetadata", "TElSAMLLocalizedURIType", "LoadFromXML", "Element: " + element.getInnerXML());
		}
		if (element == null) {
			throw new EElSAMLError(725003, "No XML element available.");
		}
		// The name check uses FElementName as it was set, so an unset name makes every load fail
		// with 725009.
		if ((system.fpc_unicodestr_compare_equal(element.getLocalName(),FElementName) != 0)) {
			throw new EElSAMLError(725009, "Invalid XML element.");
		}
		clear();
		FXMLElement = element;
		TElXMLDOMNode node = element.getAttributes().getNamedItemNS("http://www.w3.org/XML/1998/namespace", "lang");
		// Without xml:lang the load fails after clear() has already run and the element has been
		// recorded, so the language and the value end up empty.
		if (node == null) {
			throw new EElSAMLError(725009, "Invalid XML element.");
		}
		FLang = ((TElXMLDOMAttr) node).getValue();
		// The text is taken as it stands. Nothing here checks that it is a valid URI.
		FValue = element.getTextContent();
	}

	public TElXMLDOMElement saveToXML(TElXMLDOMDocument document, TElXMLCustomFormatter formatter) {
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && document != null) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLMetadata", "TElSAMLLocalizedURIType", "SaveToXML", "Document: " + document.getInnerXML());
		}
		TElXMLDOMElement res = SBXMLSAMLCore.createElementNS(document, "urn:oasis:names:tc:SAML:2.0:metadata", FElementName);
		// The attribute is written even when FLang is empty. This keeps the output loadable,
		// because loadFromXML requires xml:lang.
		res.setAttributeNS("http://www.w3.org/XML/1998/namespace","xml:lang",FLang);
		res.setTextContent(FValue);
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && res != null) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLMetadata", "TElSAMLLocalizedURIType", "SaveToXML", "Result: " + res.getInnerXML());
		}
		return res;
	}

	public static void fpc_init_typed_consts_helper() {
	}

	public String getLang() {
		return FLang;
	}

	public String getValue() {
		return FValue;
	}

	public void setLang(String value) {
		FLang = value;
	}

	public void setValue(String value) {
		FValue = value;
	}

}
