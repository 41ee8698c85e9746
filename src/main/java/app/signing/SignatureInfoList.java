/*
 * Collection whose items are SignatureInfoSettings. createItem and createEmpty produce this type,
 * copyFrom rejects any other list type, and getSettings casts the fetched item.
 */
package app.signing;

public class SignatureInfoList extends XadesSettingsCollection {

	public SignatureInfoList() {
		super();
	}

	@Override
	public BaseItemList createEmpty() {
		return new SignatureInfoList();
	}

	@Override
	public void copyFrom(BaseItemList list) {
		if (!(list instanceof SignatureInfoList)) {
			CoreUtils.throwInvalidObjectType();
		}
		super.copyFrom(list);
	}

	@Override
	public Item createItem() {
		return new SignatureInfoSettings();
	}

	public SignatureInfoSettings getSettings(int index) {
		return (SignatureInfoSettings)fetch(index);
	}

}
