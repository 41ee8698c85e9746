/*
 * Carries an operation ID, an identifier and an object, copied from fireSupercoreIntercept's
 * arguments.
 */
package obnorix;

import java.util.EventObject;

public class PasswordvaultSupercoreInterceptEvent extends EventObject
{
  public int opId;
  public String id;
  public Object obj;

  PasswordvaultSupercoreInterceptEvent(Object source) { super(source); };

}
