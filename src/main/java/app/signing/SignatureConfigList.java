/*
 * Keeps a list of SignatureConfig items: copyFrom accepts only another SignatureConfigList, and
 * getSignatureConfig casts the item it fetches.
 */
package app.signing;

public class SignatureConfigList extends BaseItemList {
	public SignatureConfigList() {
		super();
	}

	@Override
	public void copyFrom(BaseItemList value) {
		SignatureConfigList result;

		result = (value instanceof SignatureConfigList) ? (SignatureConfigList)value : null;
		if (result == null) CoreUtils.throwInvalidObjectType();

		super.copyFrom(value);
	}

	public SignatureConfig getSignatureConfig(int index) {
		return (SignatureConfig)fetch(index);
	}
}
