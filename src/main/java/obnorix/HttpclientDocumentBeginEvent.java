/*
 * Event with no data beyond its source, passed to documentBegin handlers.
 */
package obnorix;

public class HttpclientDocumentBeginEvent extends java.util.EventObject {


	HttpclientDocumentBeginEvent(Object source) {
		super(source);
	}

}
