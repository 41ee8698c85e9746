/*
 * Holds a list of SslSettings records: createItem makes fresh SslSettings entries, and copyFrom
 * accepts only another SslBlockSettings before the base copy.
 */
package app.signing;

public class SslBlockSettings extends BaseItemList {

	@Override
	public BaseItemList createEmpty() {
		return new SslBlockSettings();
	}

	@Override
	public void copyFrom(BaseItemList value) {
		if (!(value instanceof SslBlockSettings)) CoreUtils.throwInvalidObjectType();
		super.copyFrom(value);
	}

	@Override
	public Item createItem() {
		return new SslSettings();
	}
}
