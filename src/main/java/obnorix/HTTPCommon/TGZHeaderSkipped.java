package obnorix.HTTPCommon;

/**
 * fpcOrdinal returns the declaration position, so reordering constants changes every value.
 */
public enum TGZHeaderSkipped {
	gzNone,
	gzMagic,
	gzMethod,
	gzFlags,
	gzTimeXFlagsOSCode,
	gzExtra,
	gzName,
	gzComment,
	gzHeaderCRC,
	gzAll;

	public int fpcOrdinal() {
		return ordinal();
	}
}
