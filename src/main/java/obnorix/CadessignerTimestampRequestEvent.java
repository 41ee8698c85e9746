/*
 * Cadessigner event holding TSA, request and response strings, plus a suppressDefault flag that
 * starts false.
 */
package obnorix;

import java.util.EventObject;

public class CadessignerTimestampRequestEvent extends EventObject {
	public String TSA = null;
	public String timestampRequest = null;
	public String timestampResponse = null;
	public boolean suppressDefault = false;

	CadessignerTimestampRequestEvent(Object source) {
		super(source);
	}
}
