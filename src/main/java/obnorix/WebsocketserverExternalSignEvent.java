/*
 * Event object with connectionID, operationId, hashAlgorithm, pars and data strings, plus a
 * signedData string that starts null.
 */
package obnorix;

import java.util.EventObject;

public class WebsocketserverExternalSignEvent extends EventObject {
	public long connectionID = 0;
	public String operationId = null;
	public String hashAlgorithm = null;
	public String pars = null;
	public String data = null;
	public String signedData = null;

	WebsocketserverExternalSignEvent(Object source) {
		super(source);
	}
}
