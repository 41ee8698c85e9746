package obnorix.PKIPDF;

import org.freepascal.rtl.FpcBaseRecordType;

import obnorix.PKI.TElCMSSignature;

/**
 * Record of variables shared with a nested routine, with owner as the owning handler.
 */
final class SBPAdESNestedVars100 extends FpcBaseRecordType {
   public TElCMSSignature hiddenSig;
   public TElPDFAdvancedPublicKeySecurityHandler owner;
   public TElCMSSignature Sig;

   public SBPAdESNestedVars100() {
   }
}
