/*
 * Holds one knock target: a port number and a protocol code, where 1 sends UDP and any other value
 * TCP.
 */
package obnorix.Base;

import org.freepascal.rtl.TObject;

public class TElPortKnockEntry extends TObject 
{
	protected int Port;

	protected int Protocol;

	static
	{
		fpc_init_typed_consts_helper();
	}

	protected static void fpc_init_typed_consts_helper() 
	{
	}
};
