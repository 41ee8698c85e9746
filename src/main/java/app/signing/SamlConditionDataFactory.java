package app.signing;

/**
 * Supplies empty factories and new SamlConditionData items, and refuses to copy from any other
 * factory type.
 */
public class SamlConditionDataFactory extends BaseNode {

	@Override
	public BaseNode createEmpty() {
		return new SamlConditionDataFactory();
	}

	@Override
	public void copyFrom(BaseNode source) {
		if (!(source instanceof SamlConditionDataFactory))
			CoreUtils.throwInvalidObjectType();
		super.copyFrom(source);
	}

	@Override
	public BaseRecord createItem() {
		return new SamlConditionData();
	}
}
