/*
 * Subclass of TElJAdESTimestampContainer adding only an empty static helper.
 */
package obnorix.PKI;

public class TElJAdESArchiveTimestamps extends TElJAdESTimestampContainer  {

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }
}
