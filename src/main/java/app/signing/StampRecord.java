/*
 * Plain record of a level, a time held as a long and a label string, with copyFrom and newInstance
 * so a generic list can create and duplicate entries.
 */
package app.signing;

public class StampRecord extends Item {

    protected int level;
    protected long time;
    protected String label;

    /**
     * Defaults are 0, 0 and an empty string; the constructor and copyFrom with null both apply
     * them.
     */
    protected void reset() {
        level = 0;
        time = 0L;
        label = CoreUtils.emptyString();
    }

    public void setLevel(int value) {
        level = value;
    }

    public void setTime(long value) {
        time = value;
    }

    public StampRecord() {
        super();
        reset();
    }

    @Override
    public void copyFrom(Item item) {
        if (item == null) {
            reset();
            return;
        }
        final boolean validKind = item instanceof StampRecord;
        if (!validKind) {
            CoreUtils.throwInvalidObjectType();
        }
        // Any object that is not a StampRecord goes to throwInvalidObjectType; otherwise the base
        // state and all three fields are copied.
        super.copyFrom(item);
        this.level = (validKind ? (StampRecord) item : (StampRecord) null).level;
        this.time = (validKind ? (StampRecord) item : (StampRecord) null).time;
        this.label = (validKind ? (StampRecord) item : (StampRecord) null).label;
    }

    @Override
    public Item newInstance() {
        return new StampRecord();
    }

    public void setLabel(String value) {
        label = value;
    }

    public int getLevel() {
        return level;
    }

    public long getTime() {
        return time;
    }

    public String getLabel() {
        return label;
    }
}
