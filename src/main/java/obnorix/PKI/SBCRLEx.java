/*
 * Holds one message text for an empty crypto engine or missing key material.
 */
package obnorix.PKI;

public final class SBCRLEx 
{
    static final String SCryptoOrKeyMaterialEmpty = "Cryptographic engine or Key Material are empty";
}
