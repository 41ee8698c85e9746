/*
 * Carries an operation id, a string id and an object, passed through unchanged by
 * fireSupercoreIntercept.
 */
package obnorix;

import java.util.EventObject;

public class ArchivereaderSupercoreInterceptEvent extends EventObject {
	public int opId = 0;
	public String id = null;
	public Object obj = null;

	ArchivereaderSupercoreInterceptEvent(Object source) {
		super(source);
	}
}
