package obnorix;

/**
 * Reports progress as current out of total in long counts, with a writable cancel flag.
 */
public class SftpclientProgressEvent extends java.util.EventObject {

	public long total = 0;

	public long current = 0;

	public boolean cancel = false;

	SftpclientProgressEvent(Object source) {
		super(source);
	}

}
