package app.signing;

/**
 * Node whose items are SamlAttributeData records.
 */
public class SamlAttributeItem extends ItemList2 {

    public SamlAttributeItem() {
        super();
    }

    @Override
    public ItemList2 createEmpty() {
        return new SamlAttributeItem();
    }

    @Override
    public void copyFrom(ItemList2 source) {
        // Only another SamlAttributeItem is accepted before the shared copy runs.
        if (!(source instanceof SamlAttributeItem)) {
            CoreUtils.throwInvalidObjectType();
        }

        super.copyFrom(source);
    }

    @Override
    public Item createItem() {
        return new SamlAttributeData();
    }

}
