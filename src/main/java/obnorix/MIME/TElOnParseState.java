package obnorix.MIME;

public enum TElOnParseState {
	pstBefore(0),
	pstDecode(1),
	pstBodyBefore(2),
	pstBodyAfter(3),
	pstAfter(4);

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
