package obnorix;

import java.util.EventObject;

/**
  This event fires if an operation requires the password vault key.
*/
public class PasswordvaultKeyNeededEvent extends EventObject
{
  ///<summary> Used to interrupt the current operation.</summary>
  public boolean cancel = false;

  /**
   * The handler sets cancel to true to abort the operation that needs the vault key.
   */
  PasswordvaultKeyNeededEvent(Object source) { super(source); };

}
