package obnorix.SSLClient;

import org.freepascal.rtl.FpcBaseRecordType;

import obnorix.SSLCommon.TSSL3ContentType;

/**
 * Record carrying a owner and per-record state as public fields.
 */
final class SendFragmentedState extends FpcBaseRecordType {
    public TElSSLClient owner;
    public TSSL3ContentType ContentType;
    public boolean Encrypted;
    public int Epoch;

    /**
     * owner, Encrypted and Epoch keep the Java defaults (null, false, 0) until a caller assigns
     * them.
     */
    public SendFragmentedState() {
        super();
        // ContentType starts at ctChangeCipherSpec rather than null.
        ContentType = TSSL3ContentType.ctChangeCipherSpec;
    }
}
