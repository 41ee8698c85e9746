/*
 * A record type holding one owner reference, null until assigned.
 */
package obnorix.PKIPDF;

import org.freepascal.rtl.FpcBaseRecordType;

final class SBPAdESNestedVars106 extends FpcBaseRecordType {
   public TElPDFAdvancedPublicKeySecurityHandler owner;

   public SBPAdESNestedVars106() {
   }
}
