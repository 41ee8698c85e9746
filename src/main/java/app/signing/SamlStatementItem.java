/*
 * A list of statement records: createItem produces SamlStatementData entries, and copyFrom rejects
 * other list types before the base class copies.
 */
package app.signing;

public class SamlStatementItem extends BaseItemList {

    public SamlStatementItem() {
        super();
    }

    @Override
    public BaseItemList createEmpty() {
        return new SamlStatementItem();
    }

    @Override
    public void copyFrom(BaseItemList source) {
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
