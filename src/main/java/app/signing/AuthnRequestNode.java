/*
 * Item list for SamlAuthnRequest entries: createItem builds them, createEmpty makes the same node
 * type, and copyFrom rejects other list types.
 */
package app.signing;

public class AuthnRequestNode extends BaseItemList {

	@Override
	public BaseItemList createEmpty() {
		return new AuthnRequestNode();
	}

	@Override
	public void copyFrom(BaseItemList source) {
		if (!(source instanceof AuthnRequestNode)) {
			CoreUtils.throwInvalidObjectType();
		}

		super.copyFrom(source);
	}

	@Override
	public Item createItem() {
		return (Item) new SamlAuthnRequest();
	}
	
	
}
