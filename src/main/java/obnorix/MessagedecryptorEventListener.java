/*
 * Callback interface for the decryptor's five events. Messagedecryptor holds one implementation at
 * a time and reports failures from every handler except error through error.
 */
package obnorix;

import java.util.EventListener;

public interface MessagedecryptorEventListener extends EventListener {

	public void error(MessagedecryptorErrorEvent e);

	public void externalDecrypt(MessagedecryptorExternalDecryptEvent e);

	public void notification(MessagedecryptorNotificationEvent e);

	public void recipientFound(MessagedecryptorRecipientFoundEvent e);

	public void supercoreIntercept(MessagedecryptorSupercoreInterceptEvent e);

}
