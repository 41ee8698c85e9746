/*
 * Describes an established TLS connection by host, version, cipher suite and connection ID, with
 * an abort flag that starts false.
 */
package obnorix;

import java.util.EventObject;

public class OfficeverifierTLSEstablishedEvent extends EventObject {
	public String	host;
	public String	version;
	public String	ciphersuite;
	public byte[]	connectionId;
	public boolean	abort;

	OfficeverifierTLSEstablishedEvent(Object source) {
		super(source);
		host = null;
		version = null;
		ciphersuite = null;
		connectionId = null;
		abort = false;
	}
}
