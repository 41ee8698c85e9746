/*
 * Carries an error code and its description, both set by Passwordvault before delivery.
 */
package obnorix;

import java.util.EventObject;

public class PasswordvaultErrorEvent extends EventObject
{
  public int errorCode = 0;
  public String description = null;

  PasswordvaultErrorEvent(Object source) { super(source); };

}
