package obnorix.XMLSecurity;

public enum TransformProperty {
	tpConcatenate,
	tpC14NCommutative;

	public int fpcOrdinal() {
		return ordinal();
	}

	public static TransformProperty fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
