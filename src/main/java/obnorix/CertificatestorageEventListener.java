/*
 * Receives the storage component's events; a throw from any of the other three handlers is
 * re-reported through error.
 */
package obnorix;

public interface CertificatestorageEventListener extends java.util.EventListener {
  public void supercoreIntercept(CertificatestorageSupercoreInterceptEvent e);
  public void error(CertificatestorageErrorEvent e);
  public void notification(CertificatestorageNotificationEvent e);
  public void passwordNeeded(CertificatestoragePasswordNeededEvent e);
}
