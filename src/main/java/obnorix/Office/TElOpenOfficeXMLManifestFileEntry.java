/*
 * Represents one file-entry element of an OpenDocument manifest: the path, media type, optional
 * view mode, size and version of a package member, plus an owned encryption-data object.
 * loadFromXML clears the entry, validates the element name and manifest namespace, reads the
 * attributes and loads the encryption-data child when present. saveToXML writes the attributes
 * back and leaves out the optional ones that hold their empty or -1 defaults. Whether an entry
 * counts as encrypted is derived from the nested algorithm name, and the same test decides whether
 * encryption data is written. Modified state combines this entry's flag with that of the
 * encryption data.
 */
package obnorix.Office;

import org.freepascal.rtl.system;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElOpenOfficeXMLManifestFileEntry extends TElOfficeOpenXMLElement
{
	TElOpenOfficeXMLManifestEncryptionData FEncryptionData = new TElOpenOfficeXMLManifestEncryptionData();
	String FFullPath = SBXMLDefs.EmptyXMLString;
	String FMediaType = SBXMLDefs.EmptyXMLString;
	String FPreferredViewMode = SBXMLDefs.EmptyXMLString;
	String FVersion = SBXMLDefs.EmptyXMLString;
	/**
	 * Size -1 means no size is known; saveToXML writes the attribute only for values of zero or
	 * more.
	 */
	int FSize = -1;

	static {
		fpc_init_typed_consts_helper();
	}

	public void clear() {
		super.clear();
		FEncryptionData.clear();
		FFullPath = SBXMLDefs.EmptyXMLString;
		FMediaType = SBXMLDefs.EmptyXMLString;
		FPreferredViewMode = SBXMLDefs.EmptyXMLString;
		FVersion = SBXMLDefs.EmptyXMLString;
		FSize = -1;
	}

	/**
	 * Frees the owned encryption data and releases the strings before the inherited teardown. Each
	 * goes through a one-element array that lets the helper replace the reference before it is
	 * written back.
	 */
	public void Destroy()  {
		{
			Object[] v = {FEncryptionData};SBUtils.freeAndNil(v);FEncryptionData = (TElOpenOfficeXMLManifestEncryptionData) v[0];}
		{
			String[] s = {FFullPath};SBUtils.releaseString(s);FFullPath = s[0];}
		{
			String[] s = {FMediaType};SBUtils.releaseString(s);FMediaType = s[0];}
		{
			String[] s = {FPreferredViewMode};SBUtils.releaseString(s);FPreferredViewMode = s[0];}
		{
			String[] s = {FVersion};SBUtils.releaseString(s);FVersion = s[0];}
		super.Destroy();
	}

	/**
	 * Encryption is inferred, not stored: the entry counts as encrypted exactly when the nested
	 * algorithm name is non-null and non-empty. Setting checksum or key-derivation values alone
	 * does not make this true.
	 */
	public final boolean getIsEncrypted()  {
		boolean Result;
		Result = (( getEncryptionData().getAlgorithm().getAlgorithmName() ==null) ? 0 :  getEncryptionData().getAlgorithm().getAlgorithmName().length()) > 0;
		return Result;
	}

	public boolean getIsModified()  {
		boolean Result;
		boolean res = super.getIsModified();
		// The encryption data is consulted only when this entry's own flag is false.
		Result = (!res ? FEncryptionData.getIsModified() : res);
		return Result;
	}

	public void loadFromXML(TElXMLDOMElement data) {
		// Clearing first resets all fields and the encryption data. An entry with no
		// encryption-data child therefore ends up unencrypted, even if it was encrypted before the
		// load.
		clear();
		if (data == null) {
			throw new EElOfficeXMLParseError(734211, "No XML element available");
		}
		if (!(data instanceof TElXMLDOMElement) || system.fpc_unicodestr_compare_equal(data.getLocalName(),"file-entry") != 0 || system.fpc_unicodestr_compare_equal(data.getNamespaceURI(),"urn:oasis:names:tc:opendocument:xmlns:manifest:1.0") != 0) {
			throw new EElOfficeXMLParseError(734210, "Invalid XML element");
		}

		FXMLElement = data;
		FFullPath = SBOfficeXMLCore.getManifestAttribute(data, "full-path");
		FMediaType = SBOfficeXMLCore.getManifestAttribute(data, "media-type");
		FPreferredViewMode = SBOfficeXMLCore.getManifestAttribute(data, "preferred-view-mode");
		// The size text is converted with -1 passed as the default, the same value that clear sets
		// and that saveToXML treats as unsized.
		FSize = SBStrUtils.strToIntDef(SBOfficeXMLCore.getManifestAttribute(data, "size"),-1);
		FVersion = SBOfficeXMLCore.getManifestAttribute(data, "version");
		{
			TElXMLDOMElement p = SBXMLUtils.findChildElement(data,"encryption-data","urn:oasis:names:tc:opendocument:xmlns:manifest:1.0","manifest");
			if (p != null) {
				FEncryptionData.loadFromXML(p);
			}	
		}
	}

	public TElXMLDOMElement saveToXML(TElXMLDOMDocument document, TElXMLCustomFormatter formatter)  {
		TElXMLDOMElement Result;
		TElXMLDOMElement e;
		if (document == null) {
			throw new EElOfficeXMLError(734212, "No XML document available");
		}
		Result = document.createElementNS("urn:oasis:names:tc:opendocument:xmlns:manifest:1.0","file-entry");
		FXMLElement = Result;
		e = Result;
		// Full path and media type are always written, even when empty; the three attributes that
		// follow are optional.
		e.setAttributeNS("urn:oasis:names:tc:opendocument:xmlns:manifest:1.0","full-path",FFullPath);
		e.setAttributeNS("urn:oasis:names:tc:opendocument:xmlns:manifest:1.0","media-type",FMediaType);
		if ((( FPreferredViewMode ==null) ? 0 :  FPreferredViewMode.length()) > 0) {
			e.setAttributeNS("urn:oasis:names:tc:opendocument:xmlns:manifest:1.0","preferred-view-mode",FPreferredViewMode);
		}
		// A size of 0 is still written as "0"; only negative values, such as the -1 default, are
		// left out.
		if (FSize >= 0) {
			e.setAttributeNS("urn:oasis:names:tc:opendocument:xmlns:manifest:1.0","size",SBStrUtils.intToStr(FSize));
		}
		if ((( FVersion ==null) ? 0 :  FVersion.length()) > 0) {
			e.setAttributeNS("urn:oasis:names:tc:opendocument:xmlns:manifest:1.0","version",FVersion);
		}
		// Uses the same algorithm-name test as getIsEncrypted, so encryption data with an empty
		// algorithm name is dropped from the output even if it holds a checksum.
		if ( getIsEncrypted()) {
			TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, (formatter), e, FEncryptionData, document);
		}
		return Result;
	}

	public final void setFullPath(String value) {
		FFullPath = value;
		FModified = true;
	}

	/**
	 * Clearing the flag cascades into the encryption data and, through its own setIsModified, into
	 * that object's children. A true value marks only this entry.
	 */
	public void setIsModified(boolean value) {
		super.setIsModified(value);
		if (!value) {
			FEncryptionData.setIsModified(false);
		}
	}

	public final void setMediaType(String value) {
		FMediaType = value;
		FModified = true;
	}

	public final void setPreferredViewMode(String value) {
		FPreferredViewMode = value;
		FModified = true;
	}

	public final void setSize(int value) {
		FSize = value;
		FModified = true;
	}

	public final void setVersion(String value) {
		FVersion = value;
		FModified = true;
	}

	public static void fpc_init_typed_consts_helper() {
	}

	public TElOpenOfficeXMLManifestEncryptionData getEncryptionData() {
		return FEncryptionData;
	}
	public String getFullPath() {
		return FFullPath;
	}
	public String getMediaType() {
		return FMediaType;
	}
	public String getPreferredViewMode() {
		return FPreferredViewMode;
	}
	public int getSize() {
		return FSize;
	}
	public String getVersion() {
		return FVersion;
	}

}
