/*
 * Item list for AuthzDecisionQuery entries: createItem and createEmpty supply the item and list
 * types, and copyFrom rejects other list types before the base copy.
 */
package app.signing;

public class AuthzDecisionQueryNode extends BaseItemList {
	
	@Override
	public BaseItemList createEmpty() {
		return new AuthzDecisionQueryNode();
	}

	@Override
	public void copyFrom(BaseItemList source) {
		if (!(source instanceof AuthzDecisionQueryNode)) {
			CoreUtils.throwInvalidObjectType();
		}

		super.copyFrom(source);
	}

	@Override
	public Item createItem() {
		return (Item) new AuthzDecisionQuery();
	}
	
}
