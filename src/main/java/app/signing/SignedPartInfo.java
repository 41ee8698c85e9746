/*
 * Describes one signed part of an Office document: digest and canonicalization methods, digest,
 * path, content type and whether it is a relationship part. Each of the three load methods first
 * calls reset and then copies only the fields its source entry carries. Fields the source lacks
 * keep the reset defaults.
 */
package app.signing;

import obnorix.Office.TElOfficeBinarySignedEntry;
import obnorix.Office.TElOfficeOpenXMLSignedPart;
import obnorix.Office.TElOpenOfficeSignedEntry;
import obnorix.XMLSecurity.SBXMLSec;

public class SignedPartInfo extends Item {
	public int kind;
	public short canonicalizationMethod;
	public int digestMethod;
	public byte[] digest;
	public String path;
	public String contentType;
	public boolean relationshipPart;
	public int order;

	public SignedPartInfo() {
		super();
		// Runs reset so a new item starts with the same defaults that the load methods begin from.
		reset();
	}

	public void reset() {
		kind = 0;
		canonicalizationMethod = 0;
		digestMethod = 3;
		path = "";
		contentType = "";
		relationshipPart = false;
		order = 1;
	}

	@Override
	public void copyFrom(Item source) {
		boolean goodType = source instanceof SignedPartInfo;
		if (!goodType) {
			CoreUtils.throwInvalidObjectType();
		}
		kind = (goodType ? ((SignedPartInfo)source).kind : null);
		canonicalizationMethod = (short)(goodType ? ((SignedPartInfo)source).canonicalizationMethod : null);
		digestMethod = (goodType ? ((SignedPartInfo)source).digestMethod : null);
		// The digest array is assigned by reference, so source and copy share one array.
		digest = (goodType ? ((SignedPartInfo)source).digest : null);
		path = (goodType ? ((SignedPartInfo)source).path : null);
		contentType = (goodType ? ((SignedPartInfo)source).contentType : null);
		relationshipPart = (goodType ? ((SignedPartInfo)source).relationshipPart : null);
		order = (goodType ? ((SignedPartInfo)source).order : null);
	}

	/**
	 * Binary entries carry no canonicalization method or relationship flag, so those stay 0 and
	 * false.
	 */
	public void loadBinaryEntry(TElOfficeBinarySignedEntry signedDesc) {
		reset();
		digestMethod = signedDesc.getDigestMethod();
		path = signedDesc.getPath();
		contentType = signedDesc.getContentType();
	}

	public void loadOpenXmlPart(TElOfficeOpenXMLSignedPart desc) {
		reset();
		canonicalizationMethod = desc.getCanonicalizationMethod();
		digestMethod = desc.getDigestMethod();
		path = desc.getURI();
		contentType = desc.getContentType();
		relationshipPart = desc.getIsRelationshipPart();
	}

	/**
	 * Only the digest method and path are set, so contentType stays the empty string from reset.
	 */
	public void loadOpenOfficeEntry(TElOpenOfficeSignedEntry signedDesc) {
		reset();
		digestMethod = signedDesc.getDigestMethod();
		path = signedDesc.getPath();
	}

	@Override
	public Item newInstance() {
		return new SignedPartInfo();
	}

	public int getKind() {
		return kind;
	}

	public String getDigestAlgorithm() {
		// The stored int is narrowed to short, mapped to a hash algorithm by SBXMLSec, then turned
		// into a name.
		return HashAlgorithms.hashAlgorithmName(SBXMLSec.digestMethodToHashAlgorithm((short)digestMethod));
	}

	public String getPath() {
		return path;
	}

	public String getContentType() {
		return contentType;
	}

	public boolean isRelationshipPart() {
		return relationshipPart;
	}

	public int getOrder() {
		return order;
	}

}
