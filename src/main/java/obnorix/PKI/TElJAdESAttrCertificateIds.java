/*
 * Subclass of TElJAdESCustomCertificateIds adding only an empty static helper.
 */
package obnorix.PKI;

public class TElJAdESAttrCertificateIds extends TElJAdESCustomCertificateIds  {

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }
}
