/*
 * Source-only event with no fields, passed to HttpclientEventListener.headersReceived handlers.
 */
package obnorix;

public class HttpclientHeadersReceivedEvent extends java.util.EventObject {


	HttpclientHeadersReceivedEvent(Object source) {
		super(source);
	}

}
