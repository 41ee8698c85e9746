/*
 * Callback reporting a needed chain element by its kind, certificate name and issuer name.
 */
package app.signing;

public interface ChainElementNeededListener {
  void fireChainElementNeeded(int kind, String certRDN, String caCertRDN);
}
