package obnorix.DAVCommon;

/**
 * fpcOrdinal follows this order, from wptNone at 0 to wptPropertyGroup at 8.
 */
public enum TSBPrincipalType {
	wptNone,
	wptAll,
	wptAuthenticated,
	wptUnauthenticated,
	wptSelf,
	wptHref,
	wptProperty,
	wptPropertyOwner,
	wptPropertyGroup;

	/**
	 * Returns ordinal(), so reordering constants changes the values callers receive.
	 */
	public int fpcOrdinal() {
		return ordinal();
	}
}
