/*
 * Holds timestamp-related values as an Item with getters only. Outside this class and its
 * subclasses, the values change only through copyFrom from another instance or through reset.
 * reset gives three retries, hash mode 1, enabled and nonce use off, index 0 and empty strings.
 */
package app.signing;

import java.util.Date;

import obnorix.Base.SBDateUtils;

public class TimestampSettings extends Item {
    protected int index;
    protected int maxRetries;
    protected Date time;
    protected boolean enabled;
    protected String server;
    protected String policy;
    protected int hashMode;
    protected boolean useNonce;
    protected String nonce;

    public TimestampSettings() {
        reset();
    }

    protected void reset() {
        index = 0;
        maxRetries = 3;
        time = CoreUtils.defaultDate();
        enabled = false;
        server = CoreUtils.emptyString();
        policy = CoreUtils.emptyString();
        hashMode = 1;
        useNonce = false;
        nonce = CoreUtils.emptyString();
    }

    @Override
    public void copyFrom(Item source) {
        // A null source resets to defaults, and a source that is not a TimestampSettings throws
        // before any field changes.
        if (source == null) {
            reset();
            return;
        }
        if (!(source instanceof TimestampSettings)) {
            CoreUtils.throwInvalidObjectType();
        }
        super.copyFrom(source);
        index = ((source instanceof TimestampSettings) ? ((TimestampSettings) source) : null).index;
        maxRetries = ((source instanceof TimestampSettings) ? ((TimestampSettings) source) : null).maxRetries;
        // Cloned with SBDateUtils.dateTimeClone rather than assigned, unlike the other fields.
        time = SBDateUtils.dateTimeClone(((source instanceof TimestampSettings) ? ((TimestampSettings) source) : null).time);
        enabled = ((source instanceof TimestampSettings) ? ((TimestampSettings) source) : null).enabled;
        server = ((source instanceof TimestampSettings) ? ((TimestampSettings) source) : null).server;
        policy = ((source instanceof TimestampSettings) ? ((TimestampSettings) source) : null).policy;
        hashMode = ((source instanceof TimestampSettings) ? ((TimestampSettings) source) : null).hashMode;
        useNonce = ((source instanceof TimestampSettings) ? ((TimestampSettings) source) : null).useNonce;
        nonce = ((source instanceof TimestampSettings) ? ((TimestampSettings) source) : null).nonce;
    }

    @Override
    public Item newInstance() {
        return new TimestampSettings();
    }

    public int getIndex() {
        return index;
    }

    public int getMaxRetries() {
        return maxRetries;
    }

    /**
     * Returns the date as text through CoreUtils.dateToString, not the Date itself.
     */
    public String getTime() {
        return CoreUtils.dateToString(time);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getServer() {
        return server;
    }

    public String getPolicy() {
        return policy;
    }

    public int getHashMode() {
        return hashMode;
    }

    public boolean isUseNonce() {
        return useNonce;
    }

    public String getNonce() {
        return nonce;
    }

}
