/*
 * Cadesverifier event giving a subject RDN with an integer validation result and details,
 * defaulting to null and zero.
 */
package obnorix;

import java.util.EventObject;

public class CadesverifierChainValidatedEvent extends EventObject {
	public String subjectRDN = null;
	public int validationResult = 0;
	public int validationDetails = 0;

	CadesverifierChainValidatedEvent(Object source) {
		super(source);
	}
}
