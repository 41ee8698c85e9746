/*
 * Record of outer and plain fields for a byte buffer, cur, h2 and a TElMatchFinderMt reference,
 * all starting zero or null.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

final class SBLzmaCommonNestedVars858 extends FpcBaseRecordType {
  public byte[] outerBufBase;
  public int outerCur;
  public int outerH2;
  public TElMatchFinderMt outerP;
  public byte[] bufBase;
  public int cur;
  public int h2;
  public TElMatchFinderMt p;
  public SBLzmaCommonNestedVars858(){ }

}
