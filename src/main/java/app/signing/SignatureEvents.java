/*
 * Found and validated callbacks for a signature; the found callback answers through two boolean
 * arrays.
 */
package app.signing;

public interface SignatureEvents {

    void fireSignatureFound(String pIssuer, byte[] pCertSN, byte[] pCertSKI, boolean pCertFound, boolean[] pValidateSignature, boolean[] pValidateChain);

    void fireSignatureValidated(String pIssuer, byte[] pCertSN, byte[] pCertSKI, int pValidationResult);

}
