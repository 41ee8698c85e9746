/*
 * Holds three public fields, Request, Id and ExtType, with no behaviour; the static block calls an
 * empty helper.
 */
package obnorix.SFTPCommon;

import org.freepascal.rtl.TObject;

public class TSBSftpRequestInfo extends TObject {

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }

    public int Request;
    public int Id;
    public String ExtType;
}
