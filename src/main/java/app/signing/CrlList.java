package app.signing;

/**
 * List of CrlWrapper entries; items are created through createItem.
 */
public class CrlList extends ItemList2 
{
    @Override
    public ItemList2 createEmpty() {
        return new CrlList();
    }

    @Override
    public void copyFrom(ItemList2 o) {
        if (!(o instanceof CrlList)) {
            CoreUtils.throwInvalidObjectType();
        }

        super.copyFrom(o);
    }

    /**
     * Returns null when the slot holds something other than a CrlWrapper.
     */
    protected CrlWrapper getCrlEntry(int index) {
        Object item = fetch(index);
        return (!(item instanceof CrlWrapper) ? null : (CrlWrapper)item);
    }

    @Override
    public Item createItem() {
        return new CrlWrapper();
    }

    public CrlWrapper getCrlAt(int index) {
        return getCrlEntry(index);
    }

}
