/*
 * Typed list of ConnectionOptions: createItem supplies new entries, createEmpty supplies a fresh
 * list, and copyFrom takes only another ConnectionOptionsList before the base copy.
 */
package app.signing;

public class ConnectionOptionsList extends BaseItemList {

    @Override
    public BaseItemList createEmpty() {
        return new ConnectionOptionsList();
    }

    @Override
    public void copyFrom(BaseItemList source) {
        if (!(source instanceof ConnectionOptionsList)) {
            CoreUtils.throwInvalidObjectType();
        }
        super.copyFrom(source);
    }

    @Override
    public Item createItem() {
        return new ConnectionOptions();
    }
}
