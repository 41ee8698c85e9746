package obnorix.PKIPDF;

import org.freepascal.rtl.FpcBaseRecordType;

import obnorix.PKI.TElCMSSignature;

/**
 * Record of variables shared with a nested routine, with self as the owning handler.
 */
final class SBPAdESNestedVars100 extends FpcBaseRecordType {
   public TElCMSSignature hiddenSig;
   public TElPDFAdvancedPublicKeySecurityHandler self;
   public TElCMSSignature Sig;

   public SBPAdESNestedVars100() {
   }
}
