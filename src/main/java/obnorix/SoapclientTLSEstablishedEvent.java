package obnorix;

import java.util.EventObject;

/**
 * <p>The event is fired after successful SSL handshake.</p>
 */
public class SoapclientTLSEstablishedEvent extends EventObject {
	/**
	 * Package-private constructor; setting abort to true ends a connection that has already been
	 * established, and connectionId is a raw byte array.
	 */
	SoapclientTLSEstablishedEvent(Object source) {
		super(source);
	}

	/**
	 *<i>The host name client has connected to.</i>
	 */
	public String host = null;
	/**
	 * <i>SSL protocol version.</i>
	 */
	public String version = null;
	/**
	 *<i>Cipher suite used in the established connection.</i>
	 */
	public String ciphersuite = null;
	/**
	 * <i>Session identifier.</i>
	 */
	public byte[] connectionId = null;
	/**
	 * <i>When Abort is True, the connection will be terminated.</i>
	 */
	public boolean abort = false;
}
