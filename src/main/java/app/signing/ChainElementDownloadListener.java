package app.signing;

/**
 * Callback raised for each chain element download.
 */
public interface ChainElementDownloadListener {
  void fireChainElementDownload(int index, String url, String certType, String requestMethod, int[] status);
}
