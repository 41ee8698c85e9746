package app.signing;

/**
 * A list of keys.
 */
public class KeyList extends ItemList2 {

    @Override
    public ItemList2 createEmpty() {
        return new KeyList();
    }

    @Override
    public void copyFrom(ItemList2 value) {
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
