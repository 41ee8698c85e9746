/*
 * Carries an intercept's operation number, identifier and payload object. Only classes in this
 * package can construct it.
 */
package obnorix;

import java.util.EventObject;

public class PgpkeymanagerSupercoreInterceptEvent extends EventObject {
  public int opId;
  public String id;
  public Object obj;

	PgpkeymanagerSupercoreInterceptEvent(Object source){
		super(source);

	}
}
