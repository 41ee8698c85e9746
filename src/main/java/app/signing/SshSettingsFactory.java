package app.signing;

/**
 * A list of SSH algorithm settings records.
 */
public class SshSettingsFactory extends BaseNode {

    @Override
    public BaseNode createEmpty() {
        return new SshSettingsFactory();
    }

    @Override
    public BaseRecord newInstance() {
        // Entries made for this list are SshAlgorithmSettings records.
        return new SshAlgorithmSettings();
    }

    @Override
    public void copyFrom(BaseNode value) {
        // Only another settings list of this type may be copied in.
        if (!(value instanceof SshSettingsFactory)) {
            CoreUtils.throwInvalidObjectType();
        }
        super.copyFrom(value);
    }

}
