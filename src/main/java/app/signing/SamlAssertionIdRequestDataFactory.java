/*
 * List type for SamlAssertionIdRequestData items. createItem and createEmpty fix the item and list
 * classes, and copyFrom accepts only the same list class.
 */
package app.signing;

public class SamlAssertionIdRequestDataFactory extends BaseItemList {

	@Override
	public BaseItemList createEmpty() {
		return new SamlAssertionIdRequestDataFactory();
	}

	@Override
	public void copyFrom(BaseItemList source) {
		if (!(source instanceof SamlAssertionIdRequestDataFactory))
			CoreUtils.throwInvalidObjectType();
		super.copyFrom(source);
	}

	@Override
	public Item createItem() {
		return new SamlAssertionIdRequestData();
	}
}
