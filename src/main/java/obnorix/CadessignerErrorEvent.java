/*
 * Cadessigner error event holding an error code and a description, 0 and null by default.
 */
package obnorix;

import java.util.EventObject;

public class CadessignerErrorEvent extends EventObject {
	public int errorCode = 0;
	public String description = null;

	CadessignerErrorEvent(Object source) {
		super(source);
	}
}
