/*
 * Cadesverifier event with signature and chain validation results, chain details, and last and
 * proceed flags, all zero or false by default.
 */
package obnorix;

import java.util.EventObject;

public class CadesverifierSignatureProcessedEvent extends EventObject {
	public int validationResult = 0;
	public int chainValidationResult = 0;
	public int chainValidationDetails = 0;
	public boolean last = false;
	public boolean proceed = false;

	CadesverifierSignatureProcessedEvent(Object source) {
		super(source);
	}
}
