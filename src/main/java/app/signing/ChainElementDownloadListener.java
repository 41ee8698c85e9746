/*
 * Callback raised for a chain element download from a location, with action passed as an int
 * array.
 */
package app.signing;

public interface ChainElementDownloadListener {
  void fireChainElementDownload(int kind, String certRDN, String caCertRDN, String location, int[] action);
}
