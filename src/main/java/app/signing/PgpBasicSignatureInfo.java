/*
 * List of PgpSignatureInfo items; createEmpty and createItem produce this type, and copyFrom
 * rejects any other list type.
 */
package app.signing;

public class PgpBasicSignatureInfo extends BaseItemList {
	@Override
	public BaseItemList createEmpty() {
		return new PgpBasicSignatureInfo();
	}
	@Override
	public void copyFrom(BaseItemList srcList) {
		if (!(srcList instanceof PgpBasicSignatureInfo)) CoreUtils.throwInvalidObjectType();
		super.copyFrom(srcList);
	}
	@Override
	public Item createItem() {
		return new PgpSignatureInfo();
	}
}
