/*
 * Cadessigner event whose kind, certificate and CA RDNs, location and action are public fields,
 * starting at zero or null.
 */
package obnorix;

import java.util.EventObject;

public class CadessignerChainElementDownloadEvent extends EventObject {
	public int kind = 0;
	public String certRDN = null;
	public String CACertRDN = null;
	public String location = null;
	public int action = 0;

	CadessignerChainElementDownloadEvent(Object source) {
		super(source);
	}
}
