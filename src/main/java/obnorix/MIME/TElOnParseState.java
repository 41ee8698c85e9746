package obnorix.MIME;

public enum TElOnParseState {
	pstBefore(0),
	pstAfter(1),
	/**
	 * 4 and 5 match astBodyBefore and astBodyAfter of TElOnAssembleState; 15 comes after its last
	 * value, 14.
	 */
	pstBodyBefore(4),
	pstBodyAfter(5),
	pstDecode(15);

	private final int value;

	TElOnParseState(int value) {
		this.value = value;
	}

	public int fpcOrdinal() {
		return value;
	}

	public static TElOnParseState fpcValueOf(int ordinal) {
		for (TElOnParseState v : values()) {
			if (v.value == ordinal) {
				return v;
			}
		}
		throw new IllegalArgumentException("No TElOnParseState with ordinal " + ordinal);
	}
}
