/*
 * Event object with public id, opId and obj fields, assigned after construction.
 */
package obnorix;

import java.util.EventObject;

public class RndSupercoreInterceptEvent extends EventObject{

	public String id;
	public int opId;
	public Object obj;
	RndSupercoreInterceptEvent(Object source)
	{
		super( source );
	}

}
