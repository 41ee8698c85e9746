/*
 * Event for decryption done outside the engine. The handler reads algorithm, pars and
 * encryptedData and sets data, which is copied back to the caller's array.
 */
package obnorix;

import java.util.EventObject;

public class MessagedecryptorExternalDecryptEvent extends EventObject { 


	public String operationId = null;

	public String algorithm = null;

	public String pars = null;

	public String encryptedData = null;

	public String data = null;

  MessagedecryptorExternalDecryptEvent(Object source) { super(source); }

}
