package app.signing;

/**
 * What a CAdES verification checks for one signature: nothing, the signature, the chain, or both.
 */
public enum ValidationAction {
    /**
     * The last constant stands for the two checks before it combined.
     */
    cvoDontValidate,
    cvoValidateSignature,
    cvoValidateChain,
    cvoValidateSignatureAndChain
}
