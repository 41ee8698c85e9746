package app.signing;

/**
 * Node whose items are SamlAuthnQueryData records.
 */
public class SamlAuthnQueryItem extends ItemList2 {

    public SamlAuthnQueryItem() {
        super();
    }

    @Override
    public ItemList2 createEmpty() {
        return new SamlAuthnQueryItem();
    }

    @Override
    public void copyFrom(ItemList2 source) {
        // Only another SamlAuthnQueryItem is accepted before the shared copy runs.
        if (!(source instanceof SamlAuthnQueryItem)) {
            CoreUtils.throwInvalidObjectType();
        }

        super.copyFrom(source);
    }

    @Override
    public Item createItem() {
        return new SamlAuthnQueryData();
    }

}
