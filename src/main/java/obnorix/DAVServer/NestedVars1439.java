/*
 * FpcBaseRecordType subclass carrying public self server and Header references, both null after
 * construction.
 */
package obnorix.DAVServer;

import org.freepascal.rtl.FpcBaseRecordType;

final class NestedVars1439 extends FpcBaseRecordType
{
  public TElWebDAVServer self;
  public TElWebDAVIfHeader Header;

  /** empty default ctor */
  public NestedVars1439()
  {
  }

}
