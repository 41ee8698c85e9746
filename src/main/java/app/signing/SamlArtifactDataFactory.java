package app.signing;

/**
 * Supplies empty factories and new SamlArtifactData items, and refuses to copy from any other
 * factory type.
 */
public class SamlArtifactDataFactory extends BaseNode {

	@Override
	public BaseNode createEmpty() {
		return new SamlArtifactDataFactory();
	}

	@Override
	public void copyFrom(BaseNode source) {
		if (!(source instanceof SamlArtifactDataFactory))
			CoreUtils.throwInvalidObjectType();
		super.copyFrom(source);
	}

	@Override
	public BaseRecord createItem() {
		return new SamlArtifactData();
	}
}
