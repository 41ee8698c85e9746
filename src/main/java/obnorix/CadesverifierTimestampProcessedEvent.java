/*
 * Cadesverifier event with timestamp and chain validation results, chain details, and last and
 * proceed flags, all zero or false at first.
 */
package obnorix;

import java.util.EventObject;

public class CadesverifierTimestampProcessedEvent extends EventObject {
	public int validationResult = 0;
	public int chainValidationResult = 0;
	public int chainValidationDetails = 0;
	public boolean last = false;
	public boolean proceed = false;

	CadesverifierTimestampProcessedEvent(Object source) {
		super(source);
	}
}
