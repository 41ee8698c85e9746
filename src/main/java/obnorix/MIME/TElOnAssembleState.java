package obnorix.MIME;

public enum TElOnAssembleState {
	/**
	 * The stored values equal declaration order, 0 to 14, and fpcValueOf looks them up by value
	 * rather than by position.
	 */
	astBefore(0),
	astAfter(1),
	astHeaderBefore(2),
	astHeaderAfter(3),
	astBodyBefore(4),
	astBodyAfter(5),
	astBodyAfterFirstBoundary(6),
	astHeaderFieldsBefore(7),
	astHeaderFieldItem(8),
	astHeaderFieldsAfter(9),
	astAddressFieldBefore(10),
	astAddressFieldItem(11),
	astAddressFieldAfter(12),
	astBodyPartBefore(13),
	astBodyPartAfter(14);

	private final int value;

	TElOnAssembleState(int value) {
		this.value = value;
	}

	public int fpcOrdinal() {
		return value;
	}

	public static TElOnAssembleState fpcValueOf(int ordinal) {
		for (TElOnAssembleState v : values()) {
			if (v.value == ordinal) {
				return v;
			}
		}
		throw new IllegalArgumentException("No TElOnAssembleState with ordinal " + ordinal);
	}
}
