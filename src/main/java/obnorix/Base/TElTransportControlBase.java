/*
 * Abstract transport base declaring open, close, an active-state query and a data-available
 * notification, all left to subclasses.
 */
package obnorix.Base;

public abstract class TElTransportControlBase extends TSBBaseObject implements IElTransport
{
	static {
		fpc_init_typed_consts_helper();
	}

	public abstract void close(boolean immediate);
	public abstract boolean getActive();
	public abstract void open();
	public abstract void dataAvailable();
	
	public static void fpc_init_typed_consts_helper() {
	}
}
