/*
 * A record holding a single DState reference, which stays null until assigned.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

final class BzlibScope150 extends FpcBaseRecordType {
  public DState s;

  public BzlibScope150() {
    super();
  }

}
