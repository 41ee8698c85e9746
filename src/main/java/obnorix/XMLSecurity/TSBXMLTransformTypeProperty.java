package obnorix.XMLSecurity;

public enum TSBXMLTransformTypeProperty {
	tpConcatenate,
	tpC14NCommutative;

	public int fpcOrdinal() {
		return ordinal();
	}

	public static TSBXMLTransformTypeProperty fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
