/*
 * Declares a record type with no fields, only a no-argument constructor.
 */
package obnorix.PKIPDF;

import org.freepascal.rtl.FpcBaseRecordType;

final class SBPAdESNestedVars104 extends FpcBaseRecordType {
   public SBPAdESNestedVars104() {
   }
}
