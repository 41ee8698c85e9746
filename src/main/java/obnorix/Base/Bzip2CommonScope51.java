/*
 * A record with one TSBUInt32Array field, bhtab, which stays null until assigned.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

final class Bzip2CommonScope51 extends FpcBaseRecordType {
  public TSBUInt32Array bhtab;

  public Bzip2CommonScope51() {
    super();
  }

}
