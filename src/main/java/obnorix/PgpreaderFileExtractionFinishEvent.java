/*
 * Reports a finished file extraction by file name and timestamp; it is read-only for the handler.
 */
package obnorix;

import java.util.EventObject;

public class PgpreaderFileExtractionFinishEvent extends EventObject {


	public String filename = null;


	public String timestamp = null;

	PgpreaderFileExtractionFinishEvent(Object source) {
		super(source);
	}
}
