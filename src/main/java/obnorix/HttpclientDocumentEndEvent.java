/*
 * Source-only event with no fields, given to documentEnd handlers.
 */
package obnorix;

public class HttpclientDocumentEndEvent extends java.util.EventObject {


	HttpclientDocumentEndEvent(Object source) {
		super(source);
	}

}
