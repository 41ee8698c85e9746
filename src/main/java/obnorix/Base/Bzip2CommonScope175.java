/*
 * A record with one TSBUInt32Array field, ftab, which stays null until assigned.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

final class Bzip2CommonScope175 extends FpcBaseRecordType {
  public TSBUInt32Array ftab;

  public Bzip2CommonScope175() {
    super();
  }

}
