/*
 * Contract for holding certificate type handlers: add, remove, look up by TElSSLCertificateType,
 * and return the TElSSLClass control.
 */
package obnorix.SSLCommon;

public interface IElSSLCertificateHandlerContainer {
  public abstract TElSSLClass getControl();
  
  void addCertTypeHandler(TElSSLCertificateTypeHandler handler);
  void removeCertTypeHandler(TElSSLCertificateTypeHandler handler);
  
  TElSSLCertificateTypeHandler getCertTypeHandler(TElSSLCertificateType certType);
}
