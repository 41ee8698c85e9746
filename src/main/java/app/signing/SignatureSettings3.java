package app.signing;

/**
 * A list of SSH session info records.
 */
public class SignatureSettings3 extends BaseItemList {

    @Override
    public BaseItemList createEmpty() {
        return new SignatureSettings3();
    }

    @Override
    public Item createItem() {
        // Entries made for this list are SSHSessionInfo records.
        return new SSHSessionInfo();
    }

    @Override
    public void copyFrom(BaseItemList value) {
        // Only another list of this same type may be copied in; anything else is refused before
        // the base copy.
        if (!(value instanceof SignatureSettings3)) {
            CoreUtils.throwInvalidObjectType();
        }
        super.copyFrom(value);
    }

}
