/*
 * Holds option bit flags and message strings, and registers TElPDFAdvancedPublicKeySecurityHandler
 * with SBPDF when the class loads. The static block calls initialize, which sets the Initialized
 * flag before registering. A repeat call to initialize does nothing while that flag is true.
 */
package obnorix.PKIPDF;

import obnorix.PDF.SBPDF;

public final class SBPAdES {
   /**
    * Each option is a distinct power of two, so options combine with bitwise OR; for example,
    * poUseSigningCertificateV2 | poCompressDSS gives 1 + 32 = 33.
    */
   public static int poUseSigningCertificateV2 = 1;
   public static int poIncludeAllRevInfoToDSS = 2;
   public static int poCreateVRIDictionaries = 4;
   public static int poCompressDSS = 32;
   public static int poTolerateMissingSigningCertificate = 16;
   public static int poUseUndefBEREncoding = 8;
   public static int poCreatePBADCompatibleSignature = 64;
   static boolean Initialized;
   /**
    * The %d slot takes one integer argument when the text is formatted.
    */
   static final String SFPDFTimestampingFailedCode = "Timestamping failed (failure info is %d)";
   static final String SPDFBadPresignature = "Pre-signature is bad";
   static final String SPDFBadSignatureType = "Bad signature type (only PKCS#7/CMS signatures are supported by this handler)";
   static final String SPDFBadSigningCertificateAttribute = "Bad signing certificate attribute";
   static final String SPDFChainValidationFailed = "Chain validation failed";
   static final String SPDFExactlyOneSignatureIsAllowed = "Exactly one signature is allowed";
   static final String SPDFInvalidCMSData = "Invalid CMS data";
   static final String SPDFInvalidTSPData = "Invalid TSP data";
   static final String SPDFSignatureNotFound = "Signature not found";

   static void internalInitialize() {
      SBPDF.registerSecurityHandler(TElPDFAdvancedPublicKeySecurityHandler.class);
   }

   static void internalFinalize() {
      SBPDF.unregisterSecurityHandler(TElPDFAdvancedPublicKeySecurityHandler.class);
   }

   public static void initialize() {
      if (!Initialized) {
         Initialized = true;
         internalInitialize();
      }

   }

   private static void finalizeUnit() {
      internalFinalize();
   }

   static {
      initialize();
   }
}
