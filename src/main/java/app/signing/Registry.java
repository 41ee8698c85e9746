/*
 * Keeps one shared Registry, created lazily under the library's global lock and stored in
 * SingletonHolder. initialize then registers the HTTP certificate, CRL and OCSP factories and the
 * LDAP certificate and CRL factories once, and only when RuntimeContext reports it is enabled; a
 * registration that fails is skipped without stopping the others.
 */
package app.signing;

import obnorix.Base.SBUtils;
import obnorix.HTTPClient.SBHTTPCRL;
import obnorix.HTTPClient.SBHTTPCertRetriever;
import obnorix.HTTPClient.SBHTTPOCSPClient;
import obnorix.LDAP.SBLDAPCRL;
import obnorix.LDAP.SBLDAPCertRetriever;

public class Registry {
   private boolean initialized;

   public static Registry getInstance() {
      // Double-checked: the unlocked test skips locking once the instance exists, and the test
      // under the lock keeps two threads from both creating it.
      if (SingletonHolder.instance == null) {
         SBUtils.acquireGlobalLock();
         Throwable error = null;

         try {
            if (SingletonHolder.instance == null) {
               SingletonHolder.instance = new Registry();
               SBUtils.registerGlobalObject(SingletonHolder.instance);
            }
         } catch (Throwable caught) {
            error = caught;
         } finally {
            // The lock is released before any caught error is rethrown.
            SBUtils.releaseGlobalLock();
            if (error != null) {
               throw sneakyThrow(error);
            }
         }
      }

      return SingletonHolder.instance;
   }

   // Each factory is optional; a failing registration is skipped.
   private void registerFactories() {
      // When the runtime context is disabled, nothing is registered.
      if (RuntimeContext.getInstance().isEnabled()) {
         try {
            this.registerHttpCertRetriever();
         } catch (Throwable ignored) {
         }

         try {
            this.registerHttpCrlRetriever();
         } catch (Throwable ignored) {
         }

         try {
            this.registerHttpOcspClient();
         } catch (Throwable ignored) {
         }

         try {
            this.registerLdapCertRetriever();
         } catch (Throwable ignored) {
         }

         try {
            this.registerLdapCrlRetriever();
         } catch (Throwable ignored) {
         }
      }
   }

   private void registerHttpCertRetriever() {
      SBHTTPCertRetriever.registerHTTPCertificateRetrieverFactory();
   }

   private void registerHttpCrlRetriever() {
      SBHTTPCRL.registerHTTPCRLRetrieverFactory();
   }

   private void registerHttpOcspClient() {
      SBHTTPOCSPClient.registerHTTPOCSPClientFactory();
   }

   private void registerLdapCertRetriever() {
      SBLDAPCertRetriever.registerLDAPCertificateRetrieverFactory();
   }

   private void registerLdapCrlRetriever() {
      SBLDAPCRL.registerLDAPCRLRetrieverFactory();
   }

   public void initialize() {
      // registerFactories catches its own failures, so initialized becomes true after the first
      // call even when nothing was registered, including when the context is disabled; later calls
      // then do nothing.
      if (!this.initialized) {
         SBUtils.acquireGlobalLock();
         Throwable error = null;

         try {
            if (!this.initialized) {
               try {
                  this.registerFactories();
                  this.initialized = true;
               } catch (Throwable ignored) {
               }
            }
         } catch (Throwable caught) {
            error = caught;
         } finally {
            // Releasing in finally keeps the global lock from staying held when registration
            // throws.
            SBUtils.releaseGlobalLock();
            if (error != null) {
               throw sneakyThrow(error);
            }
         }
      }

   }

   // Rethrows any throwable without declaring it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
