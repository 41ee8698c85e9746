/*
 * Record holding a single byte array, null until a caller assigns it.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

final class SBEdMathNestedVars110 extends FpcBaseRecordType {
  public byte[] s;
  public SBEdMathNestedVars110(){ }

}
