package obnorix.SAMLCommon;

/**
 * fpcOrdinal is the declaration position, so inserting or reordering constants changes it.
 */
public enum TSAMLGZHeaderSkipped {
	gzNone,
	gzMagic,
	gzMethod,
	gzFlags,
	gzTimeXFlagsOSCode,
	gzExtra,
	gzAll;

	public int fpcOrdinal() {
		return ordinal();
	}
}
