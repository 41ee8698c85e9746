/*
 * A record of six int arrays created with each instance, three of 101 slots and three of 4, plus
 * sp, its twin and a pointer field.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

final class Bzip2CommonScope92 extends FpcBaseRecordType {
  public int[] stackLo = new int[101];
  public int[] stackHi = new int[101];
  public int[] stackD = new int[101];
  public int[] nextHi = new int[4];
  public int[] nextLo = new int[4];
  public int[] nextD = new int[4];
  public int sp;
  public int hiddensp;
  public TSBUInt32ArrayPointer ptr;

  public Bzip2CommonScope92() {
    super();
  }

}
