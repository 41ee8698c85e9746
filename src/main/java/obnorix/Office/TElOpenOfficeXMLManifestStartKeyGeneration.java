/*
 * Models the optional start-key-generation element inside manifest encryption data, which holds a
 * generation name and an optional key size. loadFromXML clears the object, validates the element's
 * name and namespace and reads both attributes; saveToXML writes them to a new element. The owning
 * encryption data appends this element only when the name is non-empty.
 */
package obnorix.Office;

import org.freepascal.rtl.system;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElOpenOfficeXMLManifestStartKeyGeneration extends TElOfficeOpenXMLElement
{
	/**
	 * Key size -1 means unset and is left out on save; 0 or more is written.
	 */
	int FKeySize = -1;
	String FStartKeyGenerationName = SBXMLDefs.EmptyXMLString;

	static {
		fpc_init_typed_consts_helper();
	}

	public void clear() {
		super.clear();
		FKeySize = -1;
		FStartKeyGenerationName = SBXMLDefs.EmptyXMLString;
	}

	public void Destroy()  {
		{
			String[] s = {FStartKeyGenerationName};SBUtils.releaseString(s);FStartKeyGenerationName = s[0];}
		super.Destroy();
	}

	public void loadFromXML(TElXMLDOMElement data) {
		// Clearing before validation leaves a rejected element with the -1 key size and an empty
		// name, rather than earlier values.
		clear();
		if (data == null) {
			throw new EElOfficeXMLParseError(734211, "No XML element available");
		}
		if (!(data instanceof TElXMLDOMElement) || system.fpc_unicodestr_compare_equal(data.getLocalName(),"start-key-generation") != 0 || system.fpc_unicodestr_compare_equal(data.getNamespaceURI(),"urn:oasis:names:tc:opendocument:xmlns:manifest:1.0") != 0) {
			throw new EElOfficeXMLParseError(734210, "Invalid XML element");
		}

		FXMLElement = data;
		// -1 is passed as the conversion default, matching the unset value that clear sets.
		FKeySize = SBStrUtils.strToIntDef(SBOfficeXMLCore.getManifestAttribute(data, "key-size"),-1);
		FStartKeyGenerationName = SBOfficeXMLCore.getManifestAttribute(data, "start-key-generation-name");
	}

	public TElXMLDOMElement saveToXML(TElXMLDOMDocument document, TElXMLCustomFormatter formatter)  {
		TElXMLDOMElement Result;
		TElXMLDOMElement e;
		if (document == null) {
			throw new EElOfficeXMLError(734212, "No XML document available");
		}
		Result = document.createElementNS("urn:oasis:names:tc:opendocument:xmlns:manifest:1.0","start-key-generation");
		FXMLElement = Result;
		e = Result;
		if (FKeySize >= 0) {
			e.setAttributeNS("urn:oasis:names:tc:opendocument:xmlns:manifest:1.0","key-size",SBStrUtils.intToStr(FKeySize));
		}
		// The name is written unconditionally; the non-empty check lives in the encryption data's
		// saveToXML.
		e.setAttributeNS("urn:oasis:names:tc:opendocument:xmlns:manifest:1.0","start-key-generation-name",FStartKeyGenerationName);
		return Result;
	}

	public final void setKeySize(int value) {
		FKeySize = value;
		FModified = true;
	}

	public final void setStartKeyGenerationName(String value) {
		FStartKeyGenerationName = value;
		FModified = true;
	}

	public static void fpc_init_typed_consts_helper() {
	}

	public int getKeySize() {
		return FKeySize;
	}
	public String getStartKeyGenerationName() {
		return FStartKeyGenerationName;
	}

}
