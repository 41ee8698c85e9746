/*
 * Typed list of StampRecord entries; getEntry fetches by index and returns null when the stored
 * object is not a StampRecord.
 */
package app.signing;

public class StampRecordList extends BaseItemList {

    @Override
    public BaseItemList createEmpty() {
        return new StampRecordList();
    }

    @Override
    public Item createItem() {
        return new StampRecord();
    }

    protected StampRecord getEntry(int index) {
        final Object item = fetch(index);
        return item instanceof StampRecord ? (StampRecord) item : null;
    }
}
