/*
 * Progress counts for the current item and overall; fireProgress copies back a cancel value set by
 * the handler.
 */
package obnorix;

import java.util.EventObject;

public class ArchivereaderProgressEvent extends EventObject {
	public long processed = 0;
	public long total = 0;
	public long overallProcessed = 0;
	public long overallTotal = 0;
	public boolean cancel = false;

	ArchivereaderProgressEvent(Object source) {
		super(source);
	}
}
