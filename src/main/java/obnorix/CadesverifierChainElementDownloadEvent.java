/*
 * Cadesverifier event with the same kind, RDN, location and action fields as the Cadessigner
 * download event, at zero or null.
 */
package obnorix;

import java.util.EventObject;

public class CadesverifierChainElementDownloadEvent extends EventObject {
	public int kind = 0;
	public String certRDN = null;
	public String CACertRDN = null;
	public String location = null;
	public int action = 0;

	CadesverifierChainElementDownloadEvent(Object source) {
		super(source);
	}
}
