/*
 * Reports an extraction about to start, and skip is read back as the handler's decision.
 */
package obnorix;

import java.util.EventObject;

public class PgpreaderFileExtractionStartEvent extends EventObject {


	public String filename = null;


	public String timestamp = null;


	public boolean skip = false;

	PgpreaderFileExtractionStartEvent(Object source) {
		super(source);
	}
}
