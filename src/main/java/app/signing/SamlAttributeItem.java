/*
 * A list of SAML attribute records: createItem produces SamlAttributeData entries, and copyFrom
 * rejects other list types before the base class copies.
 */
package app.signing;

public class SamlAttributeItem extends BaseItemList {

    public SamlAttributeItem() {
        super();
    }

    @Override
    public BaseItemList createEmpty() {
        return new SamlAttributeItem();
    }

    @Override
    public void copyFrom(BaseItemList source) {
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
