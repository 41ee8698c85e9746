/*
 * Event object carrying opId, id and obj fields, built through a package-private constructor.
 */
package obnorix;

import java.util.EventObject;

public class WebsocketserverSupercoreInterceptEvent extends EventObject {
	public int opId;
	public String id;
	public Object obj;

	WebsocketserverSupercoreInterceptEvent(Object source) {
		super(source);
	}
}
