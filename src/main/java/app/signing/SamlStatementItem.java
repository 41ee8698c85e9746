package app.signing;

/**
 * Node whose items are SamlStatementData records.
 */
public class SamlStatementItem extends ItemList2 {

    public SamlStatementItem() {
        super();
    }

    @Override
    public ItemList2 createEmpty() {
        return new SamlStatementItem();
    }

    @Override
    public void copyFrom(ItemList2 source) {
        // Only another SamlStatementItem is accepted before the shared copy runs.
        if (!(source instanceof SamlStatementItem)) {
            CoreUtils.throwInvalidObjectType();
        }

        super.copyFrom(source);
    }

    @Override
    public Item createItem() {
        return new SamlStatementData();
    }

}
