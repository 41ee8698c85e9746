/*
 * Holds the error code and description sent to a listener's error method.
 */
package obnorix;

import java.util.EventObject;

public class PgpreaderErrorEvent extends EventObject {


	public int errorCode = 0;


	public String description = null;

	PgpreaderErrorEvent(Object source) {
		super(source);
	}
}
