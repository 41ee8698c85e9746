/*
 * Source-only event with no fields, passed to HttpclientEventListener.headersPrepared handlers.
 */
package obnorix;

public class HttpclientHeadersPreparedEvent extends java.util.EventObject {


	HttpclientHeadersPreparedEvent(Object source) {
		super(source);
	}

}
