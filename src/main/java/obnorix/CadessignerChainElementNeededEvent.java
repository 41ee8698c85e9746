/*
 * Cadessigner event with public kind, certificate RDN and CA RDN fields, defaulting to zero and
 * null.
 */
package obnorix;

import java.util.EventObject;

public class CadessignerChainElementNeededEvent extends EventObject {
	public int kind = 0;
	public String certRDN = null;
	public String CACertRDN = null;

	CadessignerChainElementNeededEvent(Object source) {
		super(source);
	}
}
