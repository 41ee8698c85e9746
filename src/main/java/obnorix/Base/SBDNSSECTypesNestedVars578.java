package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Shared state for index walking; ints start at zero, arrays null.
 */
final class SBDNSSECTypesNestedVars578 extends FpcBaseRecordType {
  public int outerFirst;
  public int outerI;
  public int outerLast;
  public TElDNSNextSecureRecord owner;
  /**
   * Buffer and Index start null and must be assigned before any indexing.
   */
  public byte[][] Buffer;
  public int First;
  public int I;
  public int[] Index;
  public int Last;
  public SBDNSSECTypesNestedVars578(){ }

}
