/*
 * Typed item list of SSHSessionInfo records: the two factory overrides let the base list build
 * matching lists and entries, and copyFrom rejects other list types before the base copy.
 */
package app.signing;

/**
 * A list of SSH session info records.
 */
public class SSHSessionInfoList extends BaseItemList {

    @Override
    public BaseItemList createEmpty() {
        return new SSHSessionInfoList();
    }

    @Override
    public Item createItem() {
        return new SSHSessionInfo();
    }

    @Override
    public void copyFrom(BaseItemList value) {
        if (!(value instanceof SSHSessionInfoList)) {
            CoreUtils.throwInvalidObjectType();
        }
        super.copyFrom(value);
    }

}
