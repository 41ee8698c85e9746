package obnorix.KMIPClient;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Record that carries the enclosing TElKMIPSession as session for nested routines.
 */
final class AddEditAttributeContext extends FpcBaseRecordType
{
  /**
   * Starts null; nothing in this record assigns it.
   */
  public TElKMIPSession session;
  public AddEditAttributeContext()
  {
  }
}
