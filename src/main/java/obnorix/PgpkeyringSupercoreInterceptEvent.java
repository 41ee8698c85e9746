/*
 * Intercept event. Pgpkeyring sets opId, id and obj after constructing it, then dispatches it.
 */
package obnorix;

import java.util.EventObject;

public class PgpkeyringSupercoreInterceptEvent extends EventObject {
  public int opId;
  public String id;
  public Object obj;

	PgpkeyringSupercoreInterceptEvent(Object source){
		super(source);

	}
}
