/*
 * Names the tar file found, and proceed is copied back as the handler's answer.
 */
package obnorix;

import java.util.EventObject;

public class PgpreaderMultipleFilesFoundEvent extends EventObject {


	public String tarFilename = null;


	public boolean proceed = false;

	PgpreaderMultipleFilesFoundEvent(Object source) {
		super(source);
	}
}
