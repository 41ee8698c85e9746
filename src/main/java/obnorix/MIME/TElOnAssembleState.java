package obnorix.MIME;

public enum TElOnAssembleState {
	astBefore(0),
	astHeaderBefore(1),
	astHeaderFieldsBefore(2),
	astHeaderFieldItem(3),
	astAddressFieldBefore(4),
	astAddressFieldItem(5),
	astAddressFieldAfter(6),
	astHeaderFieldsAfter(7),
	astHeaderAfter(8),
	astBodyBefore(9),
	astBodyAfterFirstBoundary(10),
	astBodyPartBefore(11),
	astBodyPartAfter(12),
	astBodyAfter(13),
	astAfter(14);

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
