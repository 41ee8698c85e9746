package app.signing;

/**
 * Node whose items are SslSettings records; createItem and createEmpty keep both kinds fixed.
 */
public class SslBlockSettings extends ItemList2 {

	@Override
	public ItemList2 createEmpty() {
		return new SslBlockSettings();
	}

	@Override
	public void copyFrom(ItemList2 value) {
		// Checked first, so base state is only copied between SslBlockSettings nodes.
		if (!(value instanceof SslBlockSettings)) CoreUtils.throwInvalidObjectType();
		super.copyFrom(value);
	}

	@Override
	public Item createItem() {
		return new SslSettings();
	}
}
