package app.signing;

/**
 * Copying is accepted only from another JsonKeyList; its items are JsonKeyInfo records.
 */
public class JsonKeyList extends BaseNode {

	public JsonKeyList() {
		super();
	}

	@Override
	public BaseNode createEmpty() {
		return new JsonKeyList();
	}

	@Override
	public void copyFrom(BaseNode source) {
		if (!(source instanceof JsonKeyList)) {
			CoreUtils.throwInvalidObjectType();
		}
		super.copyFrom(source);
	}

	@Override
	public BaseRecord createItem() {
		return new JsonKeyInfo();
	}

}
