package obnorix.SSHCommon;

import org.freepascal.rtl.TObject;

/**
* Custom dynamic data for SSH tunnels.
*/
public  class TElCustomSSHTunnelParams extends TObject 
{
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
}
