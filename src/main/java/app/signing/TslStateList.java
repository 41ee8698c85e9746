/*
 * Typed list of TslState entries: createEmpty and createItem supply new lists and items, and
 * copyFrom accepts only another TslStateList before the base copy.
 */
package app.signing;

public class TslStateList extends BaseItemList {

    @Override
    public BaseItemList createEmpty() {
        return new TslStateList();
    }

    @Override
    public void copyFrom(BaseItemList c) {
        final boolean sc = c instanceof TslStateList;
        if (!(sc)) {
            CoreUtils.throwInvalidObjectType();
        }
        super.copyFrom(c);
    }

    @Override
    public Item createItem() {
        return new TslState();
    }

}
