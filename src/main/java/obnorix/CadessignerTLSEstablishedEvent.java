/*
 * Cadessigner TLS event with host, version, cipher suite and connection id bytes, plus an abort
 * flag that starts false.
 */
package obnorix;

import java.util.EventObject;

public class CadessignerTLSEstablishedEvent extends EventObject {
	public String host = null;
	public String version = null;
	public String ciphersuite = null;
	public byte[] connectionId = null;
	public boolean abort = false;

	CadessignerTLSEstablishedEvent(Object source) {
		super(source);
	}
}
