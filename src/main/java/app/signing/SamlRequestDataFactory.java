package app.signing;

/**
 * Supplies empty factories and new SamlRequestData items, and refuses to copy from any other
 * factory type.
 */
public class SamlRequestDataFactory extends BaseNode {

	@Override
	public BaseNode createEmpty() {
		return new SamlRequestDataFactory();
	}

	@Override
	public void copyFrom(BaseNode source) {
		if (!(source instanceof SamlRequestDataFactory))
			CoreUtils.throwInvalidObjectType();
		super.copyFrom(source);
	}

	@Override
	public BaseRecord createItem() {
		return new SamlRequestData();
	}
}
