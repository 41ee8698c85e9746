/*
 * Carries the operation PIN for smart card providers on top of the base options. init starts it
 * empty, and assign copies it only when the source is also smart card options, otherwise the
 * current PIN is kept.
 */
package obnorix.PKI;

import obnorix.Base.TElCustomCryptoProviderOptions;

public class TElSmartCardCryptoProviderOptions extends TElCustomCryptoProviderOptions {
    protected String FOperationPIN;

    static {
        fpc_init_typed_consts_helper();
    }

    @Override
    protected void init() {
        super.init();
        FOperationPIN = "";
    }

    @Override
    public void assign(TElCustomCryptoProviderOptions Source) {
        super.assign(Source);
        if (Source instanceof TElSmartCardCryptoProviderOptions) {
            FOperationPIN = ((TElSmartCardCryptoProviderOptions) Source).FOperationPIN;
        }
    }

    public String getOperationPIN() {
        return FOperationPIN;
    }

    public void setOperationPIN(String Value) {
        FOperationPIN = Value;
    }

    public static void fpc_init_typed_consts_helper() {
    }
}
