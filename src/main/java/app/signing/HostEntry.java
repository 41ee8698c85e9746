/*
 * Key/value pair with an index and a comment, used as the item type of HostEntryList. Key and
 * value start as empty strings and comment starts as null.
 */
package app.signing;

public class HostEntry extends Item {

    public String key = "";
    public String value = "";
    public int index;
    public String comment;

    public HostEntry() {
    }

    public HostEntry(String k, String v) {
        this.key = k;
        this.value = v;
    }

    public String getKey() {
        return key;
    }

    public void setIndex(int i) {
        this.index = i;
    }

    @Override
    public void copyFrom(Item record) {
        // Only key and value are taken from the source, so index and comment keep this entry's own
        // values. A source that is not a HostEntry goes to CoreUtils.throwInvalidObjectType first.
        boolean isValid = (record instanceof HostEntry);
        if (!isValid) {
            CoreUtils.throwInvalidObjectType();
        }

        HostEntry hostEntry = (!isValid) ? null : (HostEntry)record;
        this.key = hostEntry.key;
        HostEntry that = (isValid) ? (HostEntry)record : null;
        this.value = that.value;
    }

    public void setKey(String k) {
        this.key = k;
    }

    @Override
    public Item newInstance() {
        return new HostEntry();
    }

    public void setValue(String v) {
        this.value = v;
    }

    public String getValue() {
        return this.value;
    }

    public void setComment(String c) {
        this.comment = c;
    }

    public String getComment() {
        return this.comment;
    }

    public int getIndex() {
        return this.index;
    }
}
