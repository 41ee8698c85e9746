/*
 * FpcBaseRecordType subclass with one public TElWebDAVServer reference, self, null after
 * construction.
 */
package obnorix.DAVServer;

import org.freepascal.rtl.FpcBaseRecordType;

final class NestedVars1460 extends FpcBaseRecordType
{
  public TElWebDAVServer self;

  /** empty default ctor */
  public NestedVars1460()
  {
  }

}
