/*
 * Cadesverifier event holding a timestamp validation result and a proceed flag, 0 and false by
 * default.
 */
package obnorix;

import java.util.EventObject;

public class CadesverifierTimestampValidatedEvent extends EventObject {
	public int validationResult = 0;
	public boolean proceed = false;

	CadesverifierTimestampValidatedEvent(Object source) {
		super(source);
	}
}
