/*
 * An empty record type with no fields; its construction only runs the base constructor.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

final class ChSUnicodeScope46 extends FpcBaseRecordType {

  public ChSUnicodeScope46() {
    super();
  }

}
