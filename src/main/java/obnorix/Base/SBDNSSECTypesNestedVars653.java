package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Shared block state; BlockSize starts at zero until a caller sets it.
 */
final class SBDNSSECTypesNestedVars653 extends FpcBaseRecordType {
  public int outerBN;
  public int outerBlockSize;
  public int outerI;
  public TElDNSNextSecure3Record owner;
  public int BN;
  public int BlockSize;
  /**
   * Buffer and Index start null and must be assigned before any indexing.
   */
  public byte[][] Buffer;
  public int I;
  public int[] Index;
  public SBDNSSECTypesNestedVars653(){ }

}
