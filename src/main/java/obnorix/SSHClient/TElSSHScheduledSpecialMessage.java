/*
 * Holds a special message queued for later sending: an integer code plus a private copy of its
 * data slice.
 */
package obnorix.SSHClient;

import org.freepascal.rtl.TObject;

import obnorix.Base.SBBufferUtils;

public class TElSSHScheduledSpecialMessage extends TObject {
    protected int FCode;
    protected byte[] FData;

    static {
        fpc_init_typed_consts_helper();
    }

    public TElSSHScheduledSpecialMessage(int code, byte[] data, int dataOffset, int dataSize) {
        super();
        FCode = code;
        // Copies dataSize bytes starting at dataOffset, so later changes to the caller's buffer do
        // not alter the message.
        FData = SBBufferUtils.cloneArray(data, dataOffset, dataSize);
    }

    public TElSSHScheduledSpecialMessage() {}

    public static void fpc_init_typed_consts_helper() {}
}
