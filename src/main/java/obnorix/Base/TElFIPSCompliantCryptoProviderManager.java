/*
 * Crypto provider manager whose teardown drops the default provider reference before the base
 * class runs its own deinit, and whose isProviderAllowed accepts every provider it is given.
 */
package obnorix.Base;

public class TElFIPSCompliantCryptoProviderManager extends TElCustomCryptoProviderManager {

    static {
        fpc_init_typed_consts_helper();
    }

    protected TElCustomCryptoProvider FFIPSCompliantCryptoProvider;

    @Override
    public void init() {
        super.init();
    }

    @Override
    public void deinit() {
        FDefaultProvider = null;
        super.deinit();
    }

    @Override
    public boolean isProviderAllowed(TElCustomCryptoProvider provider) {
        return true;
    }

    public static void fpc_init_typed_consts_helper() {
    }
}
