/*
 * Subclass of TElJAdESCustomRevocationValues adding only an empty static helper.
 */
package obnorix.PKI;

public class TElJAdESAttrRevocationValues extends TElJAdESCustomRevocationValues  {

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }
}
