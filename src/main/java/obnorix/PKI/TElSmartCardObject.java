/*
 * Empty base type whose static block calls a helper that does nothing.
 */
package obnorix.PKI;

import org.freepascal.rtl.TObject;

public class TElSmartCardObject extends TObject {
    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }
}
