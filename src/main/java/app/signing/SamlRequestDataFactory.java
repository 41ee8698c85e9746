/*
 * List type for SamlRequestData items. It makes new items and empty lists of the matching classes
 * and copies only from its own class.
 */
package app.signing;

public class SamlRequestDataFactory extends BaseItemList {

	@Override
	public BaseItemList createEmpty() {
		return new SamlRequestDataFactory();
	}

	@Override
	public void copyFrom(BaseItemList source) {
		if (!(source instanceof SamlRequestDataFactory))
			CoreUtils.throwInvalidObjectType();
		super.copyFrom(source);
	}

	@Override
	public Item createItem() {
		return new SamlRequestData();
	}
}
