package obnorix.SAMLCommon;

/**
 * fpcOrdinal follows declaration order, from ssvValid 0 through ssvReferenceCorrupted 5.
 */
public enum TSBSAMLXMLSignatureValidity {
	ssvValid,
	ssvUnknown,
	ssvCorrupted,
	ssvSignerNotFound,
	ssvFailure,
	ssvReferenceCorrupted;

	public int fpcOrdinal() {
		return ordinal();
	}
}
