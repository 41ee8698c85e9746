/*
 * A list of authentication-query records: createItem produces SamlAuthnQueryData entries, and
 * copyFrom rejects other list types before the base class copies.
 */
package app.signing;

public class SamlAuthnQueryItem extends BaseItemList {

    public SamlAuthnQueryItem() {
        super();
    }

    @Override
    public BaseItemList createEmpty() {
        return new SamlAuthnQueryItem();
    }

    @Override
    public void copyFrom(BaseItemList source) {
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
