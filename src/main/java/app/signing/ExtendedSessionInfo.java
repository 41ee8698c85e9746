/*
 * A list of SessionInfo records. createEmpty and createItem give the base list fresh instances,
 * and copyFrom rejects a source of any other list type before the base copy runs.
 */
package app.signing;

public class ExtendedSessionInfo extends BaseItemList {
    @Override
    public BaseItemList createEmpty() {
        return new ExtendedSessionInfo();
    }

    @Override
    public void copyFrom(BaseItemList source) {
        if (!(source instanceof ExtendedSessionInfo)) {
            CoreUtils.throwInvalidObjectType();
        }

        super.copyFrom(source);
    }

    @Override
    public Item createItem() {
        return new SessionInfo();
    }
}
