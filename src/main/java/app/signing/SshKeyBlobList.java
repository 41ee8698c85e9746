/*
 * Typed list of SshKeyBlob items. getKey and getKeyAt return the same cast element for a given
 * index.
 */
package app.signing;

public class SshKeyBlobList extends BaseItemList {

    @Override
    public BaseItemList createEmpty() {
        return new SshKeyBlobList();
    }

    @Override
    public Item createItem() {
        return new SshKeyBlob();
    }

    public SshKeyBlob getKey(int idx) {
        return (SshKeyBlob) fetch(idx);
    }

    public SshKeyBlob getKeyAt(int idx) {
        return getKey(idx);
    }
}
