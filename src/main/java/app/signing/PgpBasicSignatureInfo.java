package app.signing;

/**
 * List whose items are always PgpSignatureInfo, because createItem builds that type.
 */
public class PgpBasicSignatureInfo extends ItemList2 {
	@Override
	public ItemList2 createEmpty() {
		return new PgpBasicSignatureInfo();
	}
	@Override
	public void copyFrom(ItemList2 srcList) {
		// Only lists of the same type are accepted, so every copied item is a PgpSignatureInfo.
		if (!(srcList instanceof PgpBasicSignatureInfo)) CoreUtils.throwInvalidObjectType();
		super.copyFrom(srcList);
	}
	@Override
	public Item createItem() {
		return new PgpSignatureInfo();
	}
}
