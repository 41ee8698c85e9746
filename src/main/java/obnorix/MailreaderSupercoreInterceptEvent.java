/*
 * Carries an operation ID, a string ID and an arbitrary object from
 * Mailreader.fireSupercoreIntercept to the listener.
 */
package obnorix;

public class MailreaderSupercoreInterceptEvent extends java.util.EventObject {
	public int opId;
	public String id;
	public Object obj;
	
	// Constructors
	
	MailreaderSupercoreInterceptEvent(Object source) {
		super(source);
	}
}
