package obnorix;

import java.util.EventObject;

/**
  This event fires if an operation requires an entry key.
*/
public class PasswordvaultEntryKeyNeededEvent extends EventObject
{
  ///<summary> Entry name.</summary>
  public String entryName = null;
  ///<summary> A parameter defining whether operation should be interrupted.</summary>
  public boolean cancel = false;

  /**
   * The handler sets cancel to true to abort the operation that needs the key.
   */
  PasswordvaultEntryKeyNeededEvent(Object source) { super(source); };
}
