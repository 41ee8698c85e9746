package obnorix.HTTPCommon;

public enum TGZHeaderSkipped {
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
