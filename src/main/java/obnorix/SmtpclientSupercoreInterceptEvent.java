package obnorix;

import java.util.EventObject;

/**
 * <i><b>SupercoreIntercept</b> event represents low level callback produced by SBCore library.
 * You should only use this event handler if asked by the ObnoRix support team and asked
 * to provide the screenshot of this event content.</i>
 */
public class SmtpclientSupercoreInterceptEvent extends EventObject {
	/**
	 * Unlike the other events, these fields have no explicit initializers, so they hold Java
	 * defaults: null for id and obj, zero for opId.
	 */
	SmtpclientSupercoreInterceptEvent(Object source) {
		super(source);
	}

	public String id;
	public Object obj;
	public int opId;
}
