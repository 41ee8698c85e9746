/*
 * Copies one option bit group from the engine onto a CMS signature. The bits are set when all are
 * in optionFlags, otherwise cleared when all are in optionClearFlags, otherwise left unchanged;
 * config and signature must be assigned first.
 */
package app.signing;

import obnorix.PKI.TElCMSSignature;

final class SigningOptionsSetter {
    public SigningOptionsSetter() {
    }

    public CadesSigningEngine config;
    public TElCMSSignature signature;

    public void applySigningOption(int param) {
        if ((config.optionFlags & param) == param) {
            signature.setSigningOptions(signature.getSigningOptions() | param);
        } else if ((config.optionClearFlags & param) == param) {
            signature.setSigningOptions(signature.getSigningOptions() & (~param));
        }
    }

}
