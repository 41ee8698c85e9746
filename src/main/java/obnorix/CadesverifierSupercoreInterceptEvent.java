/*
 * Cadesverifier intercept event; opId, id and obj have no initializers, so they start as 0 and
 * null.
 */
package obnorix;

import java.util.EventObject;

public class CadesverifierSupercoreInterceptEvent extends EventObject {
	public int opId;
	public String id;
	public Object obj;

	CadesverifierSupercoreInterceptEvent(Object source) {
		super(source);
	}
}
