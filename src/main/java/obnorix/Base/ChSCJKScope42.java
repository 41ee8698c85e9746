/*
 * A record pairing a byte buffer with an int offset; the buffer starts null and the offset starts
 * at zero.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

final class ChSCJKScope42 extends FpcBaseRecordType {
  public byte[] Buffer;
  public int Offset;

  public ChSCJKScope42() {
    super();
  }

}
