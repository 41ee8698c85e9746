package obnorix;

import java.util.EventObject;

/**
 * <p>The event is fired after successful SSL handshake.</p>
 */
public class SmtpclientTLSEstablishedEvent extends EventObject {
	/**
	 * Package-private constructor; setting abort to true ends a connection that has already been
	 * established, and connectionId is a raw byte array.
	 */
	SmtpclientTLSEstablishedEvent(Object source) {
		super(source);
	}

	/**
	 *<i>The SMTP server's host name.</i>
	 */
	public String host = null;
	/**
	 * <i>SSL version of the established connection.</i>
	 */
	public String version = null;
	/**
	 *<i>Cipher used in the established connection.</i>
	 */
	public String ciphersuite = null;
	/**
	 * <i>Session identifier.</i>
	 */
	public byte[] connectionId = null;
	/**
	 *<i>Supply True to the event parameter to force the component to terminate
	 * the connection.
	 * False by default.</i>
	 */
	public boolean abort = false;
}
