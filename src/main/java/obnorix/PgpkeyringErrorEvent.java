/*
 * Error event. Pgpkeyring sets errorCode and description after constructing it.
 */
package obnorix;

import java.util.EventObject;

public class PgpkeyringErrorEvent extends EventObject{
  public int errorCode = 0;
  public String description = null;

	PgpkeyringErrorEvent(Object source){
		super(source);

	}
}
