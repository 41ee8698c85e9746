package obnorix.KMIPClient;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Record that carries the enclosing TElKMIPSession as Self for nested routines.
 */
final class NestedVars232 extends FpcBaseRecordType
{
  public TElKMIPSession Self;
  public NestedVars232()
  {
  }
}
