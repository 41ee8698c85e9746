/*
 * Record of outer and plain fields for a byte buffer, cur, h2, h3 and a TElMatchFinderMt
 * reference, all starting zero or null.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

final class SBLzmaCommonNestedVars864 extends FpcBaseRecordType {
  public byte[] outerBufBase;
  public int outerCur;
  public int outerH2;
  public int outerH3;
  public TElMatchFinderMt outerP;
  public byte[] bufBase;
  public int cur;
  public int h2;
  public int h3;
  public TElMatchFinderMt p;
  public SBLzmaCommonNestedVars864(){ }

}
