/*
 * Subclass of TElJAdESCustomCertificateValues adding only an empty static helper method.
 */
package obnorix.PKI;

public class TElJAdESAttrCertificateValues extends TElJAdESCustomCertificateValues  {

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }
}
