package app.signing;

/**
 * Collection of SignedPartInfo items.
 */
public class SignedPartList extends ItemList2 {

	public SignedPartList() {
		super();
	}

	@Override
	public ItemList2 createEmpty() {
		return new SignedPartList();
	}

	@Override
	public void copyFrom(ItemList2 list) {
		// Only another SignedPartList is accepted; other types throw before copying.
		if (!(list instanceof SignedPartList)) {
			CoreUtils.throwInvalidObjectType();
		}
		super.copyFrom(list);
	}

	@Override
	public Item createItem() {
		return new SignedPartInfo();
	}

	public SignedPartInfo getEntry(int index) {
		return (SignedPartInfo)fetch(index);
	}

}
