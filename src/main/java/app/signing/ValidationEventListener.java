package app.signing;

/**
 * The name under which the Authenticode signer component takes the signer's callbacks.
 */
public interface ValidationEventListener extends SignerListener {
}
