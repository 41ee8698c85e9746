/*
 * Combines chain-validation progress and XML signature callbacks, and adds one element-store
 * callback.
 */
package app.signing;

public interface ChainEvents extends ChainValidationProgressListener, XmlSignatureEventListener {

    void fireChainElementStore(int kind, byte[] body, String[] uri);

}
