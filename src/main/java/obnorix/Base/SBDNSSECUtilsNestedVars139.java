/*
 * Record of B, Data and Start fields in outer and plain pairs, plus unpaired Buffer and Index
 * arrays left null.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

final class SBDNSSECUtilsNestedVars139 extends FpcBaseRecordType {
  public byte outerB;
  public byte[] outerData;
  public int outerStart;
  public byte B;
  public byte[][] Buffer;
  public byte[] Data;
  public int[] Index;
  public int Start;
  public SBDNSSECUtilsNestedVars139(){ }

}
