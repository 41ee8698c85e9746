/*
 * Validates that a DOM element is a SAML Extensions element and records it as the backing element
 * after resetting prior state; its content is not parsed into any fields.
 */
package obnorix.SAMLCommon;

import org.freepascal.rtl.system;

import obnorix.Base.SBDumper;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.TElXMLDOMElement;

public class TElSAMLExtensionsElement extends TElSAMLElement {

	static {
		fpc_init_typed_consts_helper();
	}

	public void loadFromXML(TElXMLDOMElement Element) {
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && Element != null) {
			String[] ss = new String[1];
			system.fpc_initialize_array_unicodestring(ss, 0);
			ss[0] = "";
			system.fpc_unicodestr_concat(ss, "Element: ", Element.getInnerXML());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLProtocol", "TElSAMLExtensionsElement", "LoadFromXML", ss[0]);
		}
		if (Element==null) {
			throw new EElSAMLError(725003, "No XML element available.");
		}
		// Only the local name is compared, not the namespace.
		if (system.fpc_unicodestr_compare_equal(Element.getLocalName(), "Extensions")!=0) {
			throw new EElSAMLError(725009, "Invalid XML element.");
		}
		// clear runs only after both checks pass, so a rejected element leaves the earlier state
		// untouched.
		clear();
		FXMLElement = Element;
	}

	public static void fpc_init_typed_consts_helper() {
		
	}

}
