/*
 * Holds an error code and description; Mailreader fills it for engine errors and for failures in
 * other event handlers.
 */
package obnorix;

public class MailreaderErrorEvent extends java.util.EventObject {


	
	public int errorCode = 0;
	
	public java.lang.String description = null;
	
	// Constructors

	
	MailreaderErrorEvent(Object source) {
	super(source);
}

	
}
