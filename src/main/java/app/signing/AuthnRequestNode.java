package app.signing;

/**
 * Node whose items are SamlAuthnRequest records.
 */
public class AuthnRequestNode extends BaseNode {

	@Override
	public BaseNode createEmpty() {
		return new AuthnRequestNode();
	}

	@Override
	public void copyFrom(BaseNode source) {
		// Only a node of the same type is accepted before copying the shared node state.
		if (!(source instanceof AuthnRequestNode)) {
			CoreUtils.throwInvalidObjectType();
		}

		super.copyFrom(source);
	}

	@Override
	public BaseRecord createItem() {
		return (BaseRecord) new SamlAuthnRequest();
	}
	
	
}
