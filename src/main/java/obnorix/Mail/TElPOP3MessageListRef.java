/*
 * Holds an array of TSBPOP3MessageSize records in one public, reassignable field.
 */
package obnorix.Mail;

import org.freepascal.rtl.TObject;

public class TElPOP3MessageListRef extends TObject {
    public TSBPOP3MessageSize[] Value;

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }
}
