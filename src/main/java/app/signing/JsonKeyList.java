/*
 * List of JsonKeyInfo items that creates empty lists and new items of its own types and refuses to
 * copy from any other list type.
 */
package app.signing;

public class JsonKeyList extends BaseItemList {

	public JsonKeyList() {
		super();
	}

	@Override
	public BaseItemList createEmpty() {
		return new JsonKeyList();
	}

	@Override
	public void copyFrom(BaseItemList source) {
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
