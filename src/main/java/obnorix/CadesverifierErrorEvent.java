/*
 * Cadesverifier error event with an integer code and a description, 0 and null by default.
 */
package obnorix;

import java.util.EventObject;

public class CadesverifierErrorEvent extends EventObject {
	public int errorCode = 0;
	public String description = null;

	CadesverifierErrorEvent(Object source) {
		super(source);
	}
}
