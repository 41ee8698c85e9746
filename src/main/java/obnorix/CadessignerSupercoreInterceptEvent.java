/*
 * Cadessigner event whose opId, id and obj have no initializers and so take Java's defaults, 0 and
 * null.
 */
package obnorix;

import java.util.EventObject;

public class CadessignerSupercoreInterceptEvent extends EventObject {
	public int opId;
	public String id;
	public Object obj;

	CadessignerSupercoreInterceptEvent(Object source) {
		super(source);
	}
}
