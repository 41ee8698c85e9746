package app.signing;

/**
 * A list of keys.
 */
public class KeyList extends BaseItemList {

    @Override
    public BaseItemList createEmpty() {
        return new KeyList();
    }

    @Override
    public void copyFrom(BaseItemList value) {
        // Only a KeyList may be copied in, which keeps every item a KeyHolder for getItem's cast.
        if (!(value instanceof KeyList)) {
            CoreUtils.throwInvalidObjectType();
        }
        super.copyFrom(value);
    }

    @Override
    public Item createItem() {
        return new KeyHolder();
    }

    public KeyHolder getItem(int index) {
        return (KeyHolder) fetch(index);
    }
}
