/*
 * Event for an entry about to be extracted; fireBeforeExtractFile copies back any handler changes
 * to dataSource, extractionPath and skip.
 */
package obnorix;

import java.util.EventObject;

public class ArchivereaderBeforeExtractFileEvent extends EventObject {
	public String path = null;
	public long fileSize = 0;
	public int dataSource = 0;
	public String extractionPath = null;
	public boolean skip = false;

	ArchivereaderBeforeExtractFileEvent(Object source) {
		super(source);
	}
}
