package app.signing;

/**
 * Node whose items are SamlStatementData records.
 */
public class SamlStatementItem extends BaseNode {

    public SamlStatementItem() {
        super();
    }

    @Override
    public BaseNode createEmpty() {
        return new SamlStatementItem();
    }

    @Override
    public void copyFrom(BaseNode source) {
        // Only another SamlStatementItem is accepted before the shared copy runs.
        if (!(source instanceof SamlStatementItem)) {
            CoreUtils.throwInvalidObjectType();
        }

        super.copyFrom(source);
    }

    @Override
    public BaseRecord createItem() {
        return new SamlStatementData();
    }

}
