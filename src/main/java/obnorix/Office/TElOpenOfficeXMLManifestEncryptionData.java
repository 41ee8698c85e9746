/*
 * Holds the encryption-data element of an OpenDocument manifest entry: a checksum type, a
 * Base64-decoded checksum and three child objects for the algorithm, key-derivation and
 * start-key-generation elements. loadFromXML clears everything, checks the element's local name
 * and manifest namespace, and reads the two attributes. It then hands each child element it finds
 * to the matching child object, and saveToXML builds a new element the other way round. The child
 * objects live as long as this object, are reset by clear and are freed by Destroy. Modified state
 * spans the whole tree: getIsModified reports a change anywhere in it, and setIsModified(false)
 * resets all four flags.
 */
package obnorix.Office;

import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElOpenOfficeXMLManifestEncryptionData extends TElOfficeOpenXMLElement
{
	/**
	 * The three child objects are created once with this object and reused across loads; clear
	 * resets them in place rather than replacing them.
	 */
	TElOpenOfficeXMLManifestAlgorithm FAlgorithm = new TElOpenOfficeXMLManifestAlgorithm();
	TElOpenOfficeXMLManifestKeyDerivation FKeyDerivation = new TElOpenOfficeXMLManifestKeyDerivation();
	TElOpenOfficeXMLManifestStartKeyGeneration FStartKeyGeneration = new TElOpenOfficeXMLManifestStartKeyGeneration();
	/**
	 * Raw checksum bytes, an empty array after clear; saveToXML writes them back as Base64.
	 */
	byte[] FChecksum = new byte[0];
	String FChecksumType = SBXMLDefs.EmptyXMLString;

	static {
		fpc_init_typed_consts_helper();
	}

	public void clear() {
		super.clear();
		FAlgorithm.clear();
		FKeyDerivation.clear();
		FStartKeyGeneration.clear();
		FChecksum = new byte[0];
		FChecksumType = SBXMLDefs.EmptyXMLString;
	}

	/**
	 * Frees the children before the inherited teardown. Each field goes into a one-element array
	 * so the helper can replace the reference, and the array slot is then copied back to the
	 * field.
	 */
	public void Destroy()  {
		{
			Object[] v = {FStartKeyGeneration};SBUtils.freeAndNil(v);FStartKeyGeneration = (TElOpenOfficeXMLManifestStartKeyGeneration) v[0];}
		{
			Object[] v = {FKeyDerivation};SBUtils.freeAndNil(v);FKeyDerivation = (TElOpenOfficeXMLManifestKeyDerivation) v[0];}
		{
			Object[] v = {FAlgorithm};SBUtils.freeAndNil(v);FAlgorithm = (TElOpenOfficeXMLManifestAlgorithm) v[0];}
		{
			byte[][] a = {FChecksum};SBUtils.releaseArray(a);FChecksum = a[0];}
		{
			String[] s = {FChecksumType};SBUtils.releaseString(s);FChecksumType = s[0];}
		super.Destroy();
	}

	/**
	 * Checks this object's own flag first and asks the children only when it is false; the ||
	 * chain stops at the first child that reports a change.
	 */
	public boolean getIsModified()  {
		boolean Result;
		boolean res;
		res = super.getIsModified();
		if (!res) {
			res = FAlgorithm.getIsModified() || FKeyDerivation.getIsModified() || FStartKeyGeneration.getIsModified();
		}
		Result = res;
		return Result;
	}

	public void loadFromXML(TElXMLDOMElement data) {
		// Clearing before validation means a rejected element leaves the object empty rather than
		// holding values from an earlier load. A child element that is absent leaves that child at
		// its cleared defaults.
		clear();
		if (data == null) {
			throw new EElOfficeXMLParseError(734211, "No XML element available");
		}
		if (!(data instanceof TElXMLDOMElement) || system.fpc_unicodestr_compare_equal(data.getLocalName(),"encryption-data") != 0 || system.fpc_unicodestr_compare_equal(data.getNamespaceURI(),"urn:oasis:names:tc:opendocument:xmlns:manifest:1.0") != 0) {
			throw new EElOfficeXMLParseError(734210, "Invalid XML element");
		}
		// Binds this object to the element it was read from; saveToXML rebinds it to the element
		// it creates.
		FXMLElement = data;
		FChecksumType = SBOfficeXMLCore.getManifestAttribute(data, "checksum-type");
		FChecksum = SBXMLUtils.convertFromBase64String(SBOfficeXMLCore.getManifestAttribute(data, "checksum"));
		{
			TElXMLDOMElement p = SBXMLUtils.findChildElement(data,"algorithm","urn:oasis:names:tc:opendocument:xmlns:manifest:1.0","manifest");
			if (p != null) {
				FAlgorithm.loadFromXML(p);
			}	
		}
		{
			TElXMLDOMElement p = SBXMLUtils.findChildElement(data,"key-derivation","urn:oasis:names:tc:opendocument:xmlns:manifest:1.0","manifest");
			if (p != null) {
				FKeyDerivation.loadFromXML(p);
			}	
		}
		{
			TElXMLDOMElement p = SBXMLUtils.findChildElement(data,"start-key-generation","urn:oasis:names:tc:opendocument:xmlns:manifest:1.0","manifest");
			if (p != null) {
				FStartKeyGeneration.loadFromXML(p);
			}	
		}
	}

	public TElXMLDOMElement saveToXML(TElXMLDOMDocument document, TElXMLCustomFormatter formatter)  {
		TElXMLDOMElement Result;
		TElXMLDOMElement e;
		if (document == null) {
			throw new EElOfficeXMLError(734212, "No XML document available");
		}
		Result = document.createElementNS("urn:oasis:names:tc:opendocument:xmlns:manifest:1.0","encryption-data");
		FXMLElement = Result;
		e = Result;
		e.setAttributeNS("urn:oasis:names:tc:opendocument:xmlns:manifest:1.0","checksum-type",FChecksumType);
		e.setAttributeNS("urn:oasis:names:tc:opendocument:xmlns:manifest:1.0","checksum",SBXMLUtils.convertToBase64String(FChecksum));
		// The algorithm and key-derivation children are always appended, even when they hold only
		// cleared defaults.
		TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, (formatter), e, FAlgorithm, document);
		TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, (formatter), e, FKeyDerivation, document);
		// Start-key-generation is optional: it is appended only when its name has non-zero length,
		// and a null name counts as empty.
		if ((( FStartKeyGeneration.getStartKeyGenerationName() ==null) ? 0 :  FStartKeyGeneration.getStartKeyGenerationName().length()) > 0) {
			TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, (formatter), e, FStartKeyGeneration, document);
		}	
		return Result;
	}

	public final void setChecksum(byte[] value) {
		FChecksum = SBBufferUtils.cloneArray(value);
		FModified = true;
	}

	public final void setChecksumType(String value) {
		FChecksumType = value;
		FModified = true;
	}

	/**
	 * Only a false value is passed down to the children. Setting true marks just this object,
	 * which is enough because getIsModified checks its own flag first.
	 */
	public void setIsModified(boolean value) {
		super.setIsModified(value);
		if (!value) {
			FAlgorithm.setIsModified(false);
			FKeyDerivation.setIsModified(false);
			FStartKeyGeneration.setIsModified(false);
		}
	}

	public static void fpc_init_typed_consts_helper() {
	}

	public TElOpenOfficeXMLManifestAlgorithm getAlgorithm() {
		return FAlgorithm;
	}
	public byte[] getChecksum() {
		return FChecksum;
	}
	public String getChecksumType() {
		return FChecksumType;
	}
	public TElOpenOfficeXMLManifestKeyDerivation getKeyDerivation() {
		return FKeyDerivation;
	}
	public TElOpenOfficeXMLManifestStartKeyGeneration getStartKeyGeneration() {
		return FStartKeyGeneration;
	}

}
