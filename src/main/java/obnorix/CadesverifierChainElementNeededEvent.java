/*
 * Cadesverifier event with public kind, certificate RDN and CA RDN fields, zero and null until
 * set.
 */
package obnorix;

import java.util.EventObject;

public class CadesverifierChainElementNeededEvent extends EventObject {
	public int kind = 0;
	public String certRDN = null;
	public String CACertRDN = null;

	CadesverifierChainElementNeededEvent(Object source) {
		super(source);
	}
}
