/*
 * List type for SamlConditionData items. It creates new items and empty lists of the matching
 * classes and copies only from the same list class.
 */
package app.signing;

public class SamlConditionDataFactory extends BaseItemList {

	@Override
	public BaseItemList createEmpty() {
		return new SamlConditionDataFactory();
	}

	@Override
	public void copyFrom(BaseItemList source) {
		if (!(source instanceof SamlConditionDataFactory))
			CoreUtils.throwInvalidObjectType();
		super.copyFrom(source);
	}

	@Override
	public Item createItem() {
		return new SamlConditionData();
	}
}
