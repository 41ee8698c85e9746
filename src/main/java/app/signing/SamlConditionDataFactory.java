package app.signing;

/**
 * Supplies empty factories and new SamlConditionData items, and refuses to copy from any other
 * factory type.
 */
public class SamlConditionDataFactory extends ItemList2 {

	@Override
	public ItemList2 createEmpty() {
		return new SamlConditionDataFactory();
	}

	@Override
	public void copyFrom(ItemList2 source) {
		if (!(source instanceof SamlConditionDataFactory))
			CoreUtils.throwInvalidObjectType();
		super.copyFrom(source);
	}

	@Override
	public Item createItem() {
		return new SamlConditionData();
	}
}
