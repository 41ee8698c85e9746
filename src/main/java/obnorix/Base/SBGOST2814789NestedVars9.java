/*
 * Record of N1 and N2 integers with outer twins and a TElGOST owner; integers start at zero.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

final class SBGOST2814789NestedVars9 extends FpcBaseRecordType {
  public int outerN1;
  public int outerN2;
  public TElGOST owner;
  public int N1;
  public int N2;
  public SBGOST2814789NestedVars9(){ }

}
