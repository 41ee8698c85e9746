package obnorix.SAMLCommon;

/**
 * fpcOrdinal follows declaration order, with skuNone as 0.
 */
public enum TSBSAMLKeyUse {
	skuNone,
	skuEncryption,
	skuSigning;

	public int fpcOrdinal() {
		return ordinal();
	}
}
