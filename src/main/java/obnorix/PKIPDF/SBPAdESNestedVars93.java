/*
 * A record type holding one handler reference, self, initially null.
 */
package obnorix.PKIPDF;

import org.freepascal.rtl.FpcBaseRecordType;

final class SBPAdESNestedVars93 extends FpcBaseRecordType {
   public TElPDFAdvancedPublicKeySecurityHandler self;

   public SBPAdESNestedVars93() {
   }
}
