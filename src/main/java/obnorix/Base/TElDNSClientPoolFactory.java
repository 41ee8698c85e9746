/*
 * Abstract factory that the pool calls to build a client for a given peer address.
 */
package obnorix.Base;

import org.freepascal.rtl.TObject;

public abstract class TElDNSClientPoolFactory extends TObject {
    static {
        fpc_init_typed_consts_helper();
    }

    public abstract TElCustomDNSClient createClient(String APeER);

    public static void fpc_init_typed_consts_helper() {
    }
}
