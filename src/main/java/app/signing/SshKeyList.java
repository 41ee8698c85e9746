/*
 * Typed item list of SshKey entries: the factory overrides let the base list build matching lists
 * and keys, copyFrom refuses other list types, and getKeyAt and getSshKey both cast the base fetch
 * result to SshKey.
 */
package app.signing;

/**
 * A list of SSH keys.
 */
public class SshKeyList extends BaseItemList {

    @Override
    public BaseItemList createEmpty() {
        return new SshKeyList();
    }

    @Override
    public Item createItem() {
        return new SshKey();
    }

    @Override
    public void copyFrom(BaseItemList value) {
        if (!(value instanceof SshKeyList)) {
            CoreUtils.throwInvalidObjectType();
        }
        super.copyFrom(value);
    }

    public SshKey getKeyAt(int index) {
        return getSshKey(index);
    }

    public SshKey getSshKey(int index) {
        return (SshKey) fetch(index);
    }
}
