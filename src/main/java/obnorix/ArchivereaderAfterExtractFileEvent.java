/*
 * Event carrying the path, size and data source of an entry, sent by fireAfterExtractFile.
 */
package obnorix;

import java.util.EventObject;

public class ArchivereaderAfterExtractFileEvent extends EventObject {
	public String path = null;
	public long fileSize = 0;
	public int dataSource = 0;

	ArchivereaderAfterExtractFileEvent(Object source) {
		super(source);
	}
}
