/*
 * Carries signing key IDs and signature type from fireSigned; nothing is read back.
 */
package obnorix;

import java.util.EventObject;

public class PgpreaderSignedEvent extends EventObject {


	public String keyIDs = null;


	public int signatureType = 0;

	PgpreaderSignedEvent(Object source) {
		super(source);
	}
}
