/*
 * Holds a single public integer, Modes; the static block calls an empty helper.
 */
package obnorix.SFTPCommon;

import org.freepascal.rtl.TObject;

public class TSBSftpOpenRequestInfo extends TObject {

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }

    public int Modes;
}
