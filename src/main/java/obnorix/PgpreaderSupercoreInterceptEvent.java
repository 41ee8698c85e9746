/*
 * Carries opId, id and obj from fireSupercoreIntercept; nothing is read back afterwards.
 */
package obnorix;

import java.util.EventObject;

public class PgpreaderSupercoreInterceptEvent extends EventObject {


	public int opId;


	public String id;


	public Object obj;

	PgpreaderSupercoreInterceptEvent(Object source) {
		super(source);
	}
}
