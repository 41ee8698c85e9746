/*
 * Reports a recipient by issuer RDN, serial number and subject key ID, along with the certFound
 * flag as given.
 */
package obnorix;

import java.util.EventObject;

public class MessagedecryptorRecipientFoundEvent extends EventObject { 


	public String issuerRDN = null;

	public byte[] serialNumber = null;

	public byte[] subjectKeyID = null;

	public boolean certFound = false;

  MessagedecryptorRecipientFoundEvent(Object source) { super(source); }

}
