package app.signing;

/**
 * Node whose items are AuthzDecisionQuery records.
 */
public class AuthzDecisionQueryNode extends BaseNode {
	
	@Override
	public BaseNode createEmpty() {
		return new AuthzDecisionQueryNode();
	}

	@Override
	public void copyFrom(BaseNode source) {
		// Only a node of the same type is accepted before copying the shared node state.
		if (!(source instanceof AuthzDecisionQueryNode)) {
			CoreUtils.throwInvalidObjectType();
		}

		super.copyFrom(source);
	}

	@Override
	public BaseRecord createItem() {
		return (BaseRecord) new AuthzDecisionQuery();
	}
	
}
