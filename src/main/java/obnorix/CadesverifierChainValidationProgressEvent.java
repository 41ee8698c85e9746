/*
 * Cadesverifier progress event with eventKind, certificate and CA RDN strings and an int action,
 * starting null or zero.
 */
package obnorix;

import java.util.EventObject;

public class CadesverifierChainValidationProgressEvent extends EventObject {
	public String eventKind = null;
	public String certRDN = null;
	public String CACertRDN = null;
	public int action = 0;

	CadesverifierChainValidationProgressEvent(Object source) {
		super(source);
	}
}
