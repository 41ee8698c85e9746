package app.signing;

/**
 * Copying is accepted only from another JsonKeyList; its items are JsonKeyInfo records.
 */
public class JsonKeyList extends ItemList2 {

	public JsonKeyList() {
		super();
	}

	@Override
	public ItemList2 createEmpty() {
		return new JsonKeyList();
	}

	@Override
	public void copyFrom(ItemList2 source) {
		if (!(source instanceof JsonKeyList)) {
			CoreUtils.throwInvalidObjectType();
		}
		super.copyFrom(source);
	}

	@Override
	public Item createItem() {
		return new JsonKeyInfo();
	}

}
