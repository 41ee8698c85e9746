package app.signing;

/**
 * Supplies empty factories and new SamlAssertionIdRequestData items, and refuses to copy from any
 * other factory type.
 */
public class SamlAssertionIdRequestDataFactory extends BaseNode {

	@Override
	public BaseNode createEmpty() {
		return new SamlAssertionIdRequestDataFactory();
	}

	@Override
	public void copyFrom(BaseNode source) {
		if (!(source instanceof SamlAssertionIdRequestDataFactory))
			CoreUtils.throwInvalidObjectType();
		super.copyFrom(source);
	}

	@Override
	public BaseRecord createItem() {
		return new SamlAssertionIdRequestData();
	}
}
