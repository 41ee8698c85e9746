/*
 * A record holding a single String field, with default construction only.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

final class Argon2Scope15 extends FpcBaseRecordType {
  public String Str;

  public Argon2Scope15() {
    super();
  }

}
