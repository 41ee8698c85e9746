package obnorix.KMIPClient;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Record that carries the enclosing TElKMIPSession as Self for nested routines.
 */
final class NestedVars231 extends FpcBaseRecordType
{
  public TElKMIPSession Self;
  public NestedVars231()
  {
  }
}
