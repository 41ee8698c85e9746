/*
 * Carries host, TLS version, cipher suite and connection id bytes, plus an abort flag that starts
 * false.
 */
package obnorix;

public class HttpclientTLSEstablishedEvent extends java.util.EventObject {

	public String host = null;

	public String version = null;

	public String ciphersuite = null;

	public byte[] connectionId = null;

	public boolean abort = false;


	HttpclientTLSEstablishedEvent(Object source) {
		super(source);
	}

}
