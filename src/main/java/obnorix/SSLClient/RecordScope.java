package obnorix.SSLClient;

import org.freepascal.rtl.FpcBaseRecordType;

import obnorix.SSLCommon.TSSL3ContentType;

/**
 * Record carrying a client and per-record state as public fields.
 */
final class RecordScope extends FpcBaseRecordType {
    public TElSSLClient client;
    public TSSL3ContentType ContentType;
    public boolean Encrypted;
    public int Epoch;

    public RecordScope() {
        super();
        // ContentType starts at ctChangeCipherSpec rather than null.
        ContentType = TSSL3ContentType.ctChangeCipherSpec;
    }
}
