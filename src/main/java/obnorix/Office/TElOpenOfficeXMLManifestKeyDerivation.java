/*
 * Models the key-derivation element of a manifest's encryption data: derivation name, iteration
 * count, optional key size and salt. loadFromXML clears the object, validates the element's name
 * and namespace, then parses the attributes and decodes the salt from Base64. saveToXML creates a
 * fresh element with the same attributes. Each setter marks the object modified so the owning
 * encryption data reports the change.
 */
package obnorix.Office;

import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElOpenOfficeXMLManifestKeyDerivation extends TElOfficeOpenXMLElement
{
	/**
	 * The iteration count defaults to 0 and, unlike the key size, has no absent state: saveToXML
	 * always writes it.
	 */
	int FIterationCount = 0;
	String FKeyDerivationName = SBXMLDefs.EmptyXMLString;
	/**
	 * Key size -1 means unset and the attribute is then omitted on save; 0 or more is written.
	 */
	int FKeySize = -1;
	byte[] FSalt = new byte[0];

	static {
		fpc_init_typed_consts_helper();
	}

	public void clear() {
		super.clear();
		FIterationCount = 0;
		FKeyDerivationName = SBXMLDefs.EmptyXMLString;
		FKeySize = -1;
		FSalt = new byte[0];
	}

	public void Destroy()  {
		{
			// The salt and name are released through one-element arrays so the helper can replace
			// each reference before it is written back.
			byte[][] a = {FSalt};SBUtils.releaseArray(a);FSalt = a[0];}
		{
			String[] s = {FKeyDerivationName};SBUtils.releaseString(s);FKeyDerivationName = s[0];}
		super.Destroy();
	}

	public void loadFromXML(TElXMLDOMElement data) {
		// Clearing first keeps a rejected element from leaving behind values from an earlier load.
		clear();
		if (data == null) {
			throw new EElOfficeXMLParseError(734211, "No XML element available");
		}
		if (!(data instanceof TElXMLDOMElement) || system.fpc_unicodestr_compare_equal(data.getLocalName(),"key-derivation") != 0 || system.fpc_unicodestr_compare_equal(data.getNamespaceURI(),"urn:oasis:names:tc:opendocument:xmlns:manifest:1.0") != 0) {
			throw new EElOfficeXMLParseError(734210, "Invalid XML element");
		}
		FXMLElement = data;
		// Numeric attributes are converted with the same defaults that clear uses: 0 for the
		// iteration count and -1 for the key size.
		FIterationCount = SBStrUtils.strToIntDef(SBOfficeXMLCore.getManifestAttribute(data, "iteration-count"),0);
		FKeyDerivationName = SBOfficeXMLCore.getManifestAttribute(data, "key-derivation-name");
		FKeySize = SBStrUtils.strToIntDef(SBOfficeXMLCore.getManifestAttribute(data, "key-size"),-1);
		FSalt = SBXMLUtils.convertFromBase64String(SBOfficeXMLCore.getManifestAttribute(data, "salt"));
	}

	public TElXMLDOMElement saveToXML(TElXMLDOMDocument document, TElXMLCustomFormatter formatter)  {
		TElXMLDOMElement Result;
		TElXMLDOMElement e;
		if (document == null) {
			throw new EElOfficeXMLError(734212, "No XML document available");
		}
		Result = document.createElementNS("urn:oasis:names:tc:opendocument:xmlns:manifest:1.0","key-derivation");
		FXMLElement = Result;
		e = Result;
		e.setAttributeNS("urn:oasis:names:tc:opendocument:xmlns:manifest:1.0","iteration-count",SBStrUtils.intToStr(FIterationCount));
		e.setAttributeNS("urn:oasis:names:tc:opendocument:xmlns:manifest:1.0","key-derivation-name",FKeyDerivationName);
		if (FKeySize >= 0) {
			e.setAttributeNS("urn:oasis:names:tc:opendocument:xmlns:manifest:1.0","key-size",SBStrUtils.intToStr(FKeySize));
		}
		// The salt is always written, Base64-encoded, even when it is the empty array left by
		// clear.
		e.setAttributeNS("urn:oasis:names:tc:opendocument:xmlns:manifest:1.0","salt",SBXMLUtils.convertToBase64String(FSalt));
		return Result;
	}

	public final void setIterationCount(int value) {
		FIterationCount = value;
		FModified = true;
	}

	public final void setKeyDerivationName(String value) {
		FKeyDerivationName = value;
		FModified = true;
	}

	public final void setKeySize(int value) {
		FKeySize = value;
		FModified = true;
	}

	public final void setSalt(byte[] value) {
		FSalt = SBBufferUtils.cloneArray(value);
		FModified = true;
	}

	public static void fpc_init_typed_consts_helper() {
	}

	public int getIterationCount() {
		return FIterationCount;
	}
	public String getKeyDerivationName() {
		return FKeyDerivationName;
	}
	public int getKeySize() {
		return FKeySize;
	}
	public byte[] getSalt() {
		return FSalt;
	}

}
