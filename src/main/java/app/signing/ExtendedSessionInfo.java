package app.signing;

/**
 * Collection node whose items are SessionInfo records.
 */
public class ExtendedSessionInfo extends BaseNode {
    @Override
    public BaseNode createEmpty() {
        return new ExtendedSessionInfo();
    }

    @Override
    public void copyFrom(BaseNode source) {
        // Rejects other node types before the base copy runs.
        if (!(source instanceof ExtendedSessionInfo)) {
            ConvertUtil.throwInvalidObjectType();
        }

        super.copyFrom(source);
    }

    @Override
    public BaseRecord createItem() {
        return new SessionInfo();
    }
}
