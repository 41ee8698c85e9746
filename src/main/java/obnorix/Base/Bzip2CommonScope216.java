/*
 * A record with an int pair and two int arrays, of 261 and 517 slots, allocated for each instance.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

final class Bzip2CommonScope216 extends FpcBaseRecordType {
  public int nHeap;
  public int hiddennHeap;
  public int[] heap = new int[261];
  public int[] weight = new int[517];

  public Bzip2CommonScope216() {
    super();
  }

}
