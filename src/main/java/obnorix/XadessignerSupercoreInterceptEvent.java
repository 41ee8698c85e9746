/*
 * Event object carrying an integer opId, a string id and an untyped Object, all zero or null when
 * constructed.
 */
package obnorix;

public class XadessignerSupercoreInterceptEvent extends java.util.EventObject
{
	public int opId;
	public String id;
	public Object obj;

	XadessignerSupercoreInterceptEvent(Object source)
	{
		super(source);
		opId = 0;
		id = null;
		obj = null;
	}
}
