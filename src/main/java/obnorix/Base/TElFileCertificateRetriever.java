/*
 * Looks up certificates by handing each request to the OnCertificateNeeded handler.
 * supportsLocation accepts every location. retrieveCertificate returns whatever the handler
 * returns, or null when no handler code is set. The getter and setter deep-copy the event record,
 * so callers work on a separate copy rather than the stored field.
 */
package obnorix.Base;

public class TElFileCertificateRetriever extends TElCustomCertificateRetriever {
   protected TSBCertificateRetrievalEvent FOnCertificateNeeded = new TSBCertificateRetrievalEvent();

   static {
      fpc_init_typed_consts_helper();
   }

   @Override
   public boolean supportsLocation(TSBGeneralName cdpType, String location) {
      return true;
   }

   @Override
   public TElX509Certificate retrieveCertificate(TElX509Certificate certificate, TSBGeneralName name, String location) {
      // The handler gets this retriever plus the certificate, name and location exactly as passed
      // in.
      return FOnCertificateNeeded.method.code != null ? FOnCertificateNeeded.invoke(this, certificate, name, location) : null;
   }

   public TElFileCertificateRetriever() {
   }

   public TElFileCertificateRetriever(TSBBaseObject created) {
      super(created);
   }

   public static void fpc_init_typed_consts_helper() {
   }

   public TSBCertificateRetrievalEvent getOnCertificateNeeded() {
      TSBCertificateRetrievalEvent ev = new TSBCertificateRetrievalEvent();
      FOnCertificateNeeded.fpcDeepCopy(ev);
      return ev;
   }

   public void setOnCertificateNeeded(TSBCertificateRetrievalEvent ev) {
      ev.fpcDeepCopy(FOnCertificateNeeded);
   }
}
