package app.signing;

/**
 * Node whose items are SamlAttributeData records.
 */
public class SamlAttributeItem extends BaseNode {

    public SamlAttributeItem() {
        super();
    }

    @Override
    public BaseNode createEmpty() {
        return new SamlAttributeItem();
    }

    @Override
    public void copyFrom(BaseNode source) {
        // Only another SamlAttributeItem is accepted before the shared copy runs.
        if (!(source instanceof SamlAttributeItem)) {
            CoreUtils.throwInvalidObjectType();
        }

        super.copyFrom(source);
    }

    @Override
    public BaseRecord createItem() {
        return new SamlAttributeData();
    }

}
