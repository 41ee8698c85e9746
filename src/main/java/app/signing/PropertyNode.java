/*
 * A list whose new items are ClaimInfo records; copyFrom accepts only another PropertyNode before
 * delegating to the base copy.
 */
package app.signing;

public class PropertyNode extends BaseItemList {
	@Override
	public BaseItemList createEmpty() {
		return new PropertyNode();
	}
	@Override
	public void copyFrom(BaseItemList other) {
		if (!(other instanceof PropertyNode)) {
			CoreUtils.throwInvalidObjectType();
		}
		super.copyFrom(other);
	}
	@Override
	public Item createItem() {
		return new ClaimInfo();
	}
}
