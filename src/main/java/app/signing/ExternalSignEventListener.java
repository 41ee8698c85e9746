/*
 * Container callbacks plus hooks for external signing, answered through sig, and for timestamp
 * requests.
 */
package app.signing;

public interface ExternalSignEventListener extends ContainerEventListener {
  void fireExternalSign(String operationId, String hashAlgorithm, String pars, String data, String[] sig);
  void fireTimestampRequest(String tsa, String request, String[] response, boolean[] suppressDefault);
}
