/*
 * A record holding an eight-int buffer, allocated fresh and zeroed for each instance.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

final class ExpandKeyState extends FpcBaseRecordType {
  public int[] Buf = new int[8];

  public ExpandKeyState() {
    super();
  }

}
