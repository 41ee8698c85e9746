package app.signing;

/**
 * Node whose items are SamlAuthnQueryData records.
 */
public class SamlAuthnQueryItem extends BaseNode {

    public SamlAuthnQueryItem() {
        super();
    }

    @Override
    public BaseNode createEmpty() {
        return new SamlAuthnQueryItem();
    }

    @Override
    public void copyFrom(BaseNode source) {
        // Only another SamlAuthnQueryItem is accepted before the shared copy runs.
        if (!(source instanceof SamlAuthnQueryItem)) {
            CoreUtils.throwInvalidObjectType();
        }

        super.copyFrom(source);
    }

    @Override
    public BaseRecord createItem() {
        return new SamlAuthnQueryData();
    }

}
