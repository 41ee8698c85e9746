/*
 * Carries current and total progress counts, and cancel is read back after the handler.
 */
package obnorix;

import java.util.EventObject;

public class PgpreaderProgressEvent extends EventObject {


	public long current = 0;


	public long total = 0;


	public boolean cancel = false;

	PgpreaderProgressEvent(Object source) {
		super(source);
	}
}
