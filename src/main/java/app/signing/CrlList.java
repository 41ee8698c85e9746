/*
 * A typed list that creates CrlWrapper items, accepts copyFrom only from another CrlList, and
 * hands back its entries by index.
 */
package app.signing;

public class CrlList extends BaseItemList 
{
    @Override
    public BaseItemList createEmpty() {
        return new CrlList();
    }

    @Override
    public void copyFrom(BaseItemList o) {
        if (!(o instanceof CrlList)) {
            CoreUtils.throwInvalidObjectType();
        }

        super.copyFrom(o);
    }

    /**
     * Yields null rather than a cast failure when the item fetched at index is not a CrlWrapper;
     * getCrlAt exposes this publicly.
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
