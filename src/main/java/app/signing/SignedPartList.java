/*
 * Collection whose items are SignedPartInfo. createItem and createEmpty produce this type,
 * copyFrom rejects any other list type, and getEntry casts the fetched item.
 */
package app.signing;

public class SignedPartList extends BaseItemList {

	public SignedPartList() {
		super();
	}

	@Override
	public BaseItemList createEmpty() {
		return new SignedPartList();
	}

	@Override
	public void copyFrom(BaseItemList list) {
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
