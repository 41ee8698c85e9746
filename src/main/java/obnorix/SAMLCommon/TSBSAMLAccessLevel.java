package obnorix.SAMLCommon;

/**
 * fpcOrdinal equals ordinal(), so a constant added before salDomain would change its number.
 */
public enum TSBSAMLAccessLevel {
	salDomain;

	public int fpcOrdinal() {
		return ordinal();
	}
}
