/*
 * List type for SamlArtifactData items: it creates empty lists and new items of that class, and
 * copies only from a list of the same class.
 */
package app.signing;

public class SamlArtifactDataFactory extends BaseItemList {

	@Override
	public BaseItemList createEmpty() {
		return new SamlArtifactDataFactory();
	}

	@Override
	public void copyFrom(BaseItemList source) {
		if (!(source instanceof SamlArtifactDataFactory))
			CoreUtils.throwInvalidObjectType();
		super.copyFrom(source);
	}

	@Override
	public Item createItem() {
		return new SamlArtifactData();
	}
}
