/*
 * Holds the message texts for security errors, a helper that compares relative distinguished names
 * (RDNs), and one-time setup. The setup registers the password and public-key security handler
 * classes with SBPDF. Loading the class runs its static block, which calls initialize. initialize
 * fills SB_OID_ADBE_REVOCATION_INFO_ARCHIVAL and registers both handlers, and the Initialized flag
 * stops a repeat call from registering them twice. internalFinalize unregisters the same two
 * classes.
 */
package obnorix.PDF;

import org.freepascal.rtl.AnsistringClass;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBRDN;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElRelativeDistinguishedName;

public final class SBPDFSecurity
{
  /**
   * Texts containing %d or %s expect an error code or detail string when formatted; the others
   * have no placeholders.
   */
  final static String SPDFUnsupportedHashAlgorithm = "Hash algorithm not supported";
  final static String SFPDFInvalidPKCS7Data = "Invalid PKCS#7 data (error %d)";
  final static String SFPDFSigningFailedCodeInfo = "Signing failed (error %d %s)";
  final static String SFPDFEncryptionFailed = "Encryption failed (error %d)";
  final static String SPDFInvalidSigningCertificateChain = "Invalid signing certificate chain";
  final static String SPDFNotBoundToDocument = "Security handler is not bound to PDF document";
  final static String SPDFSignerCertificateNotFound = "Signer certificate not found";
  public final static String SPDFNoSigningCertificate = "No signing certificate found";
  final static String SPDFNoCertificateForEncryptionFound = "No proper certificate for encryption found";
  public final static String SPDFInvalidPKCS7Data = "Invalid PKCS#7 data";
  final static String SPDFUnsupportedSignatureType = "Unsupported signature type";
  public final static String SPDFTSPClientNotFound = "TSP client component not found";
  final static String SPDFFailedToGenerateEncryptionKey = "Failed to generate encryption key";
  final static String SPDFFailedToVerifyPermissions = "Failed to verify permissions";
  final static String SPDFInvalidPasswordInfo = "Invalid password info";
  final static String SPDFUnexpectedCipherInfo = "Unexpected cipher info";
  final static String SPDFUnsupportedFeature = "Unsupported feature";
  final static String SFPDFUnsupportedRevision = "Unsupported revision: %d";
  final static String SFPDFUnsupportedAlgorithm = "Unsupported algorithm: %d";
  final static String SFPDFUnsupportedKeyEncryptionAlgorithm = "Unsupported key encryption algorithm: %d";

  // Checks that each of the first min(count) attributes of ar1 is present somewhere in ar2
  final static boolean compareRDNARBug(TElRelativeDistinguishedName ar1, TElRelativeDistinguishedName ar2) {
    int count, last, i, j;
    byte[] oid_1, val_1;
    int tag_1;
    boolean found;
    boolean result = false;
    SBUtils.emptyArray();
    SBUtils.emptyArray();
    // Only the first count attributes of ar1 are checked: with 3 in ar1 and 2 in ar2, ar1's third
    // is never examined, and if either side is empty count is 0 and the result is false.
    count = (int)SBUtils.min((long)ar1.getCount(), (long)ar2.getCount());
    if (count != 0) {
      for (i = 0; i <= count - 1; i++) {
        oid_1 = ar1.getOID(i);
        val_1 = ar1.getValue(i);
        tag_1 = ar1.getTag(i) & 0xff;
        last = ar2.getCount() - 1;
        found = false;
        // Each ar1 attribute is searched across all of ar2, so order is irrelevant and one ar2
        // entry can match several ar1 entries; tags compare by low byte only, or not at all when
        // SBRDN.IgnoreTagsWhenComparingRDNs is set.
        for (j = 0; j <= last; j++) {
          if (SBBufferUtils.compareContent(ar2.getOID(j), oid_1) &&
            SBBufferUtils.compareContent(ar2.getValue(j), val_1) &&
            ((ar2.getTag(j) & 0xff) == tag_1 || SBRDN.IgnoreTagsWhenComparingRDNs)) {
            found = true;
            break;
          }
        }
        if (!found)
          return result;
      }
      result = true;
    }
    return result;
  }

  /**
   * Must stay above the static block: static initializers run in textual order, so declared below
   * it this field would still be null when internalInitialize fills it.
   */
  public static TByteArrayConst SB_OID_ADBE_REVOCATION_INFO_ARCHIVAL = new TByteArrayConst();
  final static String SB_OID_ADBE_REVOCATION_INFO_ARCHIVAL_STR = "";

  final static void internalInitialize() {
    TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes(SB_OID_ADBE_REVOCATION_INFO_ARCHIVAL_STR, (short)0))).fpcDeepCopy(SB_OID_ADBE_REVOCATION_INFO_ARCHIVAL);
    SBPDF.registerSecurityHandler(TElPDFPasswordSecurityHandler.class);
    SBPDF.registerSecurityHandler(TElPDFPublicKeySecurityHandler.class);
  }

  final static void internalFinalize() {
    SBPDF.unregisterSecurityHandler(TElPDFPasswordSecurityHandler.class);
    SBPDF.unregisterSecurityHandler(TElPDFPublicKeySecurityHandler.class);
  }

  /**
   * Also must precede the static block, or its = false initializer would run after initialize and
   * reset the flag.
   */
  static boolean Initialized = false;
  public final static void initialize() {
    if (!Initialized) {
      // Set before internalInitialize, so a call that re-enters initialize during setup returns at
      // once.
      Initialized = true;
      internalInitialize();
    }
  }
  private static final void SBPDFSECURITY_$$_finalize() {
    internalFinalize();
  }
  static {
    initialize();
  }
}
