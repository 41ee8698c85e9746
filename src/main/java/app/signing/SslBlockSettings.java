package app.signing;

/**
 * Node whose items are SslSettings records; createItem and createEmpty keep both kinds fixed.
 */
public class SslBlockSettings extends BaseNode {

	@Override
	public BaseNode createEmpty() {
		return new SslBlockSettings();
	}

	@Override
	public void copyFrom(BaseNode value) {
		// Checked first, so base state is only copied between SslBlockSettings nodes.
		if (!(value instanceof SslBlockSettings)) CoreUtils.throwInvalidObjectType();
		super.copyFrom(value);
	}

	@Override
	public BaseRecord createItem() {
		return new SslSettings();
	}
}
